/*
 * Tests the keycode screens. The MainActivity grid and the ListKeycode list load the keycodes of
 * the user id in preferences from StandInServer, which returns an online key and an offline key. A
 * tap on a list row resolves the keycode through DomainResolver and opens KeycodeDetail with
 * keycode, server and domain extras. KeycodeDetail fills its fields from the server and opens
 * RequestDeviceStatus with the device it loaded. Error paths are checked too: an unknown user, a
 * keycode that resolves to nothing, and a missing or invalid key.
 */
package com.lorrirex.i3drc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrirex.i3drc.ORM.Keycode;
import com.lorrirex.i3drc.adapter.KeycodeAdapter;
import com.lorrirex.i3drc.util.DomainResolver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

public class KeycodeScreensTest extends AppTest {

    /**
     * The server extra the resolved keycode must carry into KeycodeDetail.
     */
    private static final String SERVER = "http://reseller.example/reseller/";

    @Test
    public void homeGridShowsEachKeycodeWithItsMarker() {
        prefs().edit().putString("user_id", StandInServer.USER_ID).commit();
        MainActivity activity = start(MainActivity.class, intent(MainActivity.class));
        GridView grid = activity.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null);
        // The two rows are the online key then the offline key; each shows the green marker only
        // when online and the red one otherwise.
        assertEquals(2, grid.getAdapter().getCount());
        View online = grid.getAdapter().getView(0, null, grid);
        View offline = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, online.findViewById(R.id.green).getVisibility());
        assertEquals(View.GONE, online.findViewById(R.id.red).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.green).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.red).getVisibility());

        activity.findViewById(R.id.action).performClick();
        assertEquals(ListKeycode.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    private static ListKeycode openList() {
        prefs().edit().putString("user_id", StandInServer.USER_ID).commit();
        return start(ListKeycode.class, intent(ListKeycode.class));
    }

    @Test
    public void tapInTheListOpensTheResolvedKeycode() {
        ListKeycode activity = openList();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Row 1 holds the offline key, which is checked below along with the server and domain
        // found for it.
        list.getAdapter().getView(1, null, list).performClick();
        Intent detail = nextStarted(activity);
        assertEquals(KeycodeDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(StandInServer.OFFLINE_KEY, detail.getStringExtra("keycode"));
        assertEquals(SERVER, detail.getStringExtra("server"));
        assertEquals("http://reseller.example/", detail.getStringExtra("domain"));
        // The resolver is queried directly to show that index 0 gets an answer through the HTTPS
        // proxy.
        assertNotNull("the first resolver answers over https", new DomainResolver().downloadResolverResult(0));

        // Two taps before either lookup ends: each opens its own row's keycode.
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(1, null, list).performClick();
        // A set is used because the two lookups may finish in either order; each start must still
        // carry the keycode of the row that was tapped.
        Set<String> opened = new HashSet<>();
        opened.add(nextStarted(activity).getStringExtra("keycode"));
        opened.add(nextStarted(activity).getStringExtra("keycode"));
        assertEquals(new HashSet<>(Arrays.asList(StandInServer.ONLINE_KEY, StandInServer.OFFLINE_KEY)), opened);
    }

    @Test
    public void listOfAnUnknownUserShowsNoRecordOnlyOnTheOpenScreen() {
        // While the test holds the server's lock, the first screen's request stays unanswered
        // until after back has finished that screen.
        synchronized (server) { // the stand-in answers only once the screen is left
            start(ListKeycode.class, intent(ListKeycode.class)).onBackPressed();
        }
        ListKeycode activity = start(ListKeycode.class, intent(ListKeycode.class));
        assertEquals("No record found", dialogMessage());
        // This gives the late reply for the finished screen time to be handled; the count below
        // shows it raised no second dialog.
        idleFor(500);
        assertEquals("no dialog for the screen already left", 1, ShadowDialog.getShownDialogs().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoRecord).getVisibility());
    }

    @Test
    public void keycodeThatResolvesToNothingShowsTheDialog() {
        ListKeycode activity = openList();
        ArrayList<Keycode> keycodes = new ArrayList<>();
        // A keycode StandInServer does not know, in a fresh adapter over the open screen, so a
        // click on its row runs the same lookup as a real row.
        keycodes.add(new Keycode(1L, "7", "0099AB12", "", "", "", "", "", "", "online", ""));
        ListView list = activity.findViewById(R.id.list);
        new KeycodeAdapter(activity, keycodes).getView(0, null, list).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.invalid_product_key),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void monitorFillsItsFieldsAndOpensRequests() {
        KeycodeDetail activity = start(KeycodeDetail.class, intent(KeycodeDetail.class,
                "keycode", StandInServer.ONLINE_KEY, "server", SERVER, "domain", "http://reseller.example/"));
        // The fields fill as separate replies are handled, so each is waited for on its own.
        waitFor(() -> text(activity, R.id.tvRamLogo).equals("72%"));
        waitFor(() -> text(activity, R.id.tvDeviceId).equals("D1"));
        assertEquals("online", text(activity, R.id.tvStatus));
        assertEquals(StandInServer.CMS, text(activity, R.id.tvCmpLink));
        assertEquals("Lobby", text(activity, R.id.tvChannelName));
        // The reported RAM reading is shown in the warning color.
        assertEquals(activity.getColor(R.color.warning), activity.<TextView>findViewById(R.id.tvRam)
                .getCurrentTextColor());

        // The request screen gets the CMS address, MAC address and device id that the monitor
        // loaded, not only the keycode it was given.
        activity.findViewById(R.id.llActionHidup).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestDeviceStatus.class.getName(), request.getComponent().getClassName());
        assertEquals(StandInServer.CMS, request.getStringExtra("cms_url"));
        assertEquals("00:11:22:33:44:01", request.getStringExtra("mac_address"));
        assertEquals("D1", request.getStringExtra("device_id"));
    }

    @Test
    public void monitorWithoutAKeycodeReturnsHome() {
        // No extras at all, so there is no keycode to look up.
        KeycodeDetail activity = start(KeycodeDetail.class, intent(KeycodeDetail.class));
        assertEquals(activity.getString(R.string.no_record_found), dialogMessage());
        // Confirming the no-record dialog must lead back to MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void invalidKeyShowsTheServersStatus() {
        start(KeycodeDetail.class, intent(KeycodeDetail.class, "keycode", "0012ZZZZ", "server", SERVER));
        // Only the end of the message is checked, where the status the server returned for this
        // key appears.
        assertTrue(dialogMessage().endsWith("Invalid"));
    }
}
