/*
 * Robolectric tests of the v2 screens: email sign-in, password, channel list, player list, device
 * screen and device image upload. They run against the seeded data of StandInServer (its email,
 * password, user id and two player keys). The list and row helpers lay a RecyclerView out so that
 * its rows exist, and openChannel starts the player list of the seeded channel. Each test clicks
 * through a screen, uses waitFor where an answer arrives asynchronously, and then checks the next
 * started Intent through shadowOf, the shared preferences or the shown dialog text. The upload
 * test reads back through openChannel what it has just sent.
 */
package com.lorrirex.i3drc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrirex.i3drc.v2.ActivityChannel;
import com.lorrirex.i3drc.v2.ActivityDevice;
import com.lorrirex.i3drc.v2.ActivityKeycode;
import com.lorrirex.i3drc.v2.ActivityPassword;
import com.lorrirex.i3drc.v2.SignIn;
import com.lorrirex.i3drc.v2.adapter.KeycodeAdapter;
import com.lorrirex.i3drc.v2.model.Keycode;

import org.junit.Test;

import java.util.Arrays;

import standin.StandInServer;

public class V2ScreensTest extends AppTest {

    /**
     * A RecyclerView creates and binds its view holders only during layout. Measuring it at
     * exactly 1080 by 1920 and laying it out at that size makes the rows exist, so
     * findViewHolderForAdapterPosition can find them. Each call lays the list out again, so the
     * rows reflect adapter data that arrived after an earlier call.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The position must be among the rows that fit in the 1920-pixel height. For any other
     * position findViewHolderForAdapterPosition gives null, and the itemView access then throws.
     */
    private static View row(Activity activity, int position, int id) {
        RecyclerView list = list(activity);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private ActivityKeycode openChannel() {
        return start(ActivityKeycode.class, intent(ActivityKeycode.class, "fmt_id", "5", "fmt_name", "Lobby",
                "fmt_code", "LOBBY", "keycode_list_path", "http://cms.example/api/keycode_list.php"));
    }

    /**
     * The adapter is set only when the account answer arrives off the main thread, hence the
     * waitFor before counting. The seeded email has one account, and the email typed in is saved
     * under "email". Clicking that account's title then opens ActivityPassword carrying the
     * account's cms_url.
     */
    @Test
    public void signInListsTheAccountsOfAnEmail() {
        SignIn signIn = start(SignIn.class, intent(SignIn.class));
        ((EditText) signIn.findViewById(R.id.etEmail)).setText(StandInServer.EMAIL);
        signIn.findViewById(R.id.btSignIn).performClick();
        waitFor(() -> list(signIn).getAdapter() != null);
        assertEquals(1, list(signIn).getAdapter().getItemCount());
        assertEquals(StandInServer.EMAIL, prefs().getString("email", ""));

        row(signIn, 0, R.id.title).performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ActivityPassword.class.getName(), next.getComponent().getClassName());
        assertEquals("http://cms.example/content/demo", next.getStringExtra("cms_url"));
    }

    /**
     * With no email typed, the click shows the "Email is required." dialog that dialogMessage
     * reads.
     */
    @Test
    public void signInRefusesAnEmptyEmail() {
        SignIn signIn = start(SignIn.class, intent(SignIn.class));
        signIn.findViewById(R.id.btSignIn).performClick();
        assertEquals("Email is required.", dialogMessage());
    }

    /**
     * Saves the seeded email in the preferences first, as SignIn does (see
     * signInListsTheAccountsOfAnEmail). The extras repeat the account fields that the sign-in
     * answer gives. It types the password and clicks login, and leaves the result to the caller.
     */
    private ActivityPassword password(String password) {
        prefs().edit().putString("email", StandInServer.EMAIL).commit();
        ActivityPassword activity = start(ActivityPassword.class, intent(ActivityPassword.class,
                "domain", "http://cms.example/", "client_code", "demo", "client_name", "Demo Signage",
                "login_path", "http://cms.example/api/login.php", "cms_url", "http://cms.example/content/demo"));
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btLogin).performClick();
        return activity;
    }

    /**
     * The user id, full name and email of the login answer are saved under user_id, username and
     * email, the whole user is saved under "user", and ActivityChannel opens next.
     */
    @Test
    public void rightPasswordSavesTheUserAndOpensChannels() {
        ActivityPassword activity = password(StandInServer.PASSWORD);
        assertEquals(ActivityChannel.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(StandInServer.USER_ID, prefs().getString("user_id", ""));
        assertEquals("Demo Operator", prefs().getString("username", ""));
        assertEquals(StandInServer.EMAIL, prefs().getString("email", ""));
        assertNotNull(prefs().getString("user", null));
    }

    @Test
    public void wrongPasswordIsRefused() {
        password("wrong");
        assertEquals("Invalid Token.", dialogMessage());
    }

    /**
     * The channel JSON is saved the way a login leaves it. The list is built from the preferences
     * without a request, so no waitFor is needed. Clicking the row's llChannel passes the
     * channel's fmt_id and keycode_list_path on to ActivityKeycode.
     */
    @Test
    public void savedChannelsAreListedAndOpenTheirPlayers() {
        prefs().edit().putString("client_name", "Demo Signage").putString("channel", "[{\"fmt_id\":\"5\","
                + "\"resolution_id\":\"1\",\"fmt_code\":\"LOBBY\",\"fmt_name\":\"Lobby\",\"last_update\":\"x\","
                + "\"keycode_list_path\":\"http://cms.example/api/keycode_list.php\"}]").commit();
        ActivityChannel activity = start(ActivityChannel.class, intent(ActivityChannel.class));
        assertEquals("Demo Signage", text(activity, R.id.txt_title));
        assertEquals(1, list(activity).getAdapter().getItemCount());

        row(activity, 0, R.id.llChannel).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityKeycode.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("fmt_id"));
        assertEquals("http://cms.example/api/keycode_list.php", next.getStringExtra("keycode_list_path"));
    }

    /**
     * Both seeded players are listed, with the online key first because it was seeded first.
     * Opening the channel also saves its fmt_name, fmt_code and fmt_id extras to the preferences.
     */
    @Test
    public void playersOfAChannelAreListed() {
        ActivityKeycode activity = openChannel();
        waitFor(() -> list(activity).getAdapter() != null);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(StandInServer.ONLINE_KEY, ((TextView) row(activity, 0, R.id.title)).getText().toString());
        assertEquals("Lobby", prefs().getString("fmt_name", ""));
        assertEquals("LOBBY", prefs().getString("fmt_code", ""));
        assertEquals("5", prefs().getString("fmt_id", ""));
    }

    /**
     * Sets cms_url in the preferences before the start. The monitoring answer for the online
     * player fills the screen: device D1, channel "Lobby", status "Online", version 3.2.1, Android
     * id A1. The request button then passes that device's MAC address and id to
     * RequestDeviceStatus.
     */
    @Test
    public void deviceScreenShowsTheMonitoredValuesAndOpensRequests() {
        prefs().edit().putString("cms_url", StandInServer.CMS).commit();
        ActivityDevice activity = start(ActivityDevice.class, intent(ActivityDevice.class,
                "product_key", StandInServer.ONLINE_KEY));
        waitFor(() -> text(activity, R.id.tvDeviceId).equals("D1"));
        assertEquals("Lobby", text(activity, R.id.txt_title));
        assertEquals("Online", text(activity, R.id.txt_status));
        assertEquals("3.2.1", text(activity, R.id.tvAPKVer));
        assertEquals("A1", text(activity, R.id.tvAndroidID));

        activity.findViewById(R.id.btnRequest).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestDeviceStatus.class.getName(), next.getComponent().getClassName());
        assertEquals("00:11:22:33:44:01", next.getStringExtra("mac_address"));
        assertEquals("D1", next.getStringExtra("device_id"));
    }

    /**
     * The offline player is seeded with empty RAM and CPU figures. idleFor(500) gives later
     * updates time to run, so the check sees the settled text "0 %" rather than text that is still
     * loading.
     */
    @Test
    public void deviceWithEmptyRamAndCpuFiguresShowsZero() {
        prefs().edit().putString("cms_url", StandInServer.CMS).commit();
        ActivityDevice activity = start(ActivityDevice.class, intent(ActivityDevice.class,
                "product_key", StandInServer.OFFLINE_KEY));
        waitFor(() -> text(activity, R.id.tvDeviceId).equals("D2"));
        idleFor(500);
        assertEquals("0 %", text(activity, R.id.txt_ram));
        assertEquals("0 %", text(activity, R.id.txt_cpu));
    }

    /**
     * One holder is bound in turn to a bare player (description "null", no image), then a full
     * one, then the bare one again. The second binding of the bare player must show the
     * add-description and add-image buttons. That holds only if each bind sets these visibilities
     * for both kinds of player.
     */
    @Test
    public void recycledPlayerCardShowsWhatItsNewPlayerHas() {
        Keycode bare = new Keycode("2", "B1", StandInServer.OFFLINE_KEY, "1", "Basic", "yearly", "3", "D2", "5",
                "null", "", "A2", "00:11:22:33:44:02");
        Keycode full = new Keycode("1", "B1", StandInServer.ONLINE_KEY, "1", "Basic", "yearly", "3", "D1", "5",
                "Lobby screen", "http://cms.example/device_images/1.jpg", "A1", "00:11:22:33:44:01");
        ActivityKeycode activity = openChannel();
        KeycodeAdapter adapter = new KeycodeAdapter(activity, Arrays.asList(bare, full));
        KeycodeAdapter.MyViewHolder card = adapter.onCreateViewHolder(list(activity), 0);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.count.getVisibility());
        assertEquals(View.VISIBLE, card.thumbnail.getVisibility());
        adapter.onBindViewHolder(card, 0);
        assertEquals(View.VISIBLE, card.btnAddDesc.getVisibility());
        assertEquals(View.VISIBLE, card.btnAddImg.getVisibility());
    }

    @Test
    public void photoAndDescriptionAreUploadedAndListed() {
        AddDeviceImage activity = start(AddDeviceImage.class, intent(AddDeviceImage.class,
                "keycode", StandInServer.OFFLINE_KEY, "device_id", "D2", "cms_url", StandInServer.CMS, "desc", "null"));
        activity.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, photo);
        ((EditText) activity.findViewById(R.id.etDescription)).setText("Entrance screen");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Device image has been updated.", dialogMessage());

        ActivityKeycode list = openChannel();
        waitFor(() -> list(list).getAdapter() != null);
        assertEquals("Entrance screen", ((TextView) row(list, 1, R.id.count)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 1, R.id.thumbnail).getVisibility());
    }

    /**
     * The save click shows "Description is required." when no description is typed.
     */
    @Test
    public void emptyDescriptionIsRefused() {
        AddDeviceImage activity = start(AddDeviceImage.class, intent(AddDeviceImage.class,
                "keycode", StandInServer.OFFLINE_KEY, "cms_url", StandInServer.CMS));
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Description is required.", dialogMessage());
    }
}
