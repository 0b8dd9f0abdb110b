package com.lorrirex.i3drc;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import standin.StandInServer;

public class KeycodeScreensTest extends AppTest {

    private static final String SERVER = "http://reseller.example/reseller/";

    @Test
    public void homeGridShowsEachKeycodeWithItsMarker() {
        prefs().edit().putString("user_id", StandInServer.USER_ID).commit();
        MainActivity activity = start(MainActivity.class, intent(MainActivity.class));
        GridView grid = activity.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null);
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

    @Test
    public void tapInTheListOpensTheResolvedKeycode() {
        ListKeycode activity = start(ListKeycode.class, intent(ListKeycode.class));
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(1, null, list).performClick();
        Intent detail = nextStarted(activity);
        assertEquals(KeycodeDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(StandInServer.OFFLINE_KEY, detail.getStringExtra("keycode"));
        assertEquals(SERVER, detail.getStringExtra("server"));
        assertEquals("http://reseller.example/", detail.getStringExtra("domain"));
    }

    @Test
    public void keycodeThatResolvesToNothingShowsTheDialog() {
        ListKeycode activity = start(ListKeycode.class, intent(ListKeycode.class));
        ArrayList<Keycode> keycodes = new ArrayList<>();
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
        waitFor(() -> text(activity, R.id.tvRamLogo).equals("72%"));
        waitFor(() -> text(activity, R.id.tvDeviceId).equals("D1"));
        assertEquals("online", text(activity, R.id.tvStatus));
        assertEquals(StandInServer.CMS, text(activity, R.id.tvCmpLink));
        assertEquals("Lobby", text(activity, R.id.tvChannelName));
        assertEquals(activity.getColor(R.color.warning), activity.<TextView>findViewById(R.id.tvRam)
                .getCurrentTextColor());

        activity.findViewById(R.id.llActionHidup).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestDeviceStatus.class.getName(), request.getComponent().getClassName());
        assertEquals(StandInServer.CMS, request.getStringExtra("cms_url"));
        assertEquals("00:11:22:33:44:01", request.getStringExtra("mac_address"));
    }

    @Test
    public void monitorWithoutAKeycodeReturnsHome() {
        KeycodeDetail activity = start(KeycodeDetail.class, intent(KeycodeDetail.class));
        assertEquals(activity.getString(R.string.no_record_found), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void invalidKeyShowsTheServersStatus() {
        start(KeycodeDetail.class, intent(KeycodeDetail.class, "keycode", "0012ZZZZ", "server", SERVER));
        assertTrue(dialogMessage().endsWith("Invalid"));
    }
}
