/*
 * Tests the device-command flows. Pressing a command button on RequestDeviceStatus sends a request
 * to StandInServer, and the reply must arm a one-minute repeating AlarmManager poll whose
 * PendingIntent targets one of the broadcast receivers. The tests then hand that intent to the
 * receiver directly, then check the notification it posts and that it cancels the alarm. Other
 * tests cover refused and failed commands, the screenshot screen, and the notification history
 * that merges locally saved rows with the server's log. The RAM setting screen is checked both
 * saving and reloading its values. DEVICE provides the extras every one of these screens is
 * started with.
 */
package com.lorrirex.i3drc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.androidnetworking.AndroidNetworking;
import com.lorrirex.i3drc.ORM.NotificationHistory;
import com.lorrirex.i3drc.broadcast.ReadCommandStatus;
import com.lorrirex.i3drc.broadcast.ReadHidupCommandStatus;
import com.lorrirex.i3drc.broadcast.ReadSwitchCommandStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class CommandsTest extends AppTest {

    /**
     * Key/value pairs for intent(). The keycode is StandInServer's online key, so command requests
     * get answered; SchedulesTest reuses this array.
     */
    static final String[] DEVICE = {"keycode", StandInServer.ONLINE_KEY, "server", "http://reseller.example/reseller/",
            "mac_address", "00:11:22:33:44:01", "android_id", "A1", "device_id", "D1", "cms_url", StandInServer.CMS,
            "fmt_id", "5", "fmt_name", "Lobby"};

    static ShadowAlarmManager alarms() {
        // The shadow records scheduled alarms and their PendingIntents, so tests read them without
        // any time passing.
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Presses a command button and returns the intent of the polling alarm that it set. */
    private Intent command(int button) {
        RequestDeviceStatus activity = start(RequestDeviceStatus.class, intent(RequestDeviceStatus.class, DEVICE));
        activity.findViewById(button).performClick();
        // The click only sends the request; the alarm appears when the reply is handled on the
        // main looper, hence the wait.
        waitFor(() -> alarms().peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The poll must repeat every 60 * 1000 ms, i.e. once a minute, until the receiver gets an
        // answer.
        assertEquals(60 * 1000, alarm.interval);
        // The saved intent is exactly what the receiver would get when the alarm fires.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** Hands the alarm's intent to its receiver, as Android would, and waits for the notification. */
    private Notification receive(BroadcastReceiver receiver, Intent alarmIntent) {
        // Calling onReceive directly replaces waiting for the alarm to fire; the receiver's own
        // request then runs in the background.
        receiver.onReceive(context(), alarmIntent);
        waitFor(() -> shadowOf(notifications()).getAllNotifications().size() > 0);
        // A remaining alarm would mean the receiver keeps polling every minute after it has
        // already reported.
        assertNull("the polling alarm is cancelled", alarms().peekNextScheduledAlarm());
        return shadowOf(notifications()).getAllNotifications().get(0);
    }

    @Test
    public void restartArmsTheHidupPollWhichNotifies() {
        Intent alarm = command(R.id.llrestartAppBtn);
        assertEquals(ReadHidupCommandStatus.class.getName(), alarm.getComponent().getClassName());
        // The command name and id travel in the alarm's extras so the receiver can ask for the
        // status of this command.
        assertEquals("rerun", alarm.getStringExtra("command"));
        assertEquals("100", alarm.getStringExtra("command_id"));
        Notification n = receive(new ReadHidupCommandStatus(), alarm);
        assertEquals("Restart", shadowOf(n).getContentTitle());
    }

    @Test
    public void rebootArmsTheHidupPoll() {
        Intent alarm = command(R.id.llrebootAppBtn);
        assertEquals(ReadHidupCommandStatus.class.getName(), alarm.getComponent().getClassName());
        assertEquals("reboot", alarm.getStringExtra("command"));
        assertEquals("Reboot", shadowOf(receive(new ReadHidupCommandStatus(), alarm)).getContentTitle());
    }

    @Test
    public void commandForAnUnknownPlayerIsRefused() {
        // The keycode is one StandInServer does not know, and only keycode and server are given.
        RequestDeviceStatus activity = start(RequestDeviceStatus.class, intent(RequestDeviceStatus.class,
                "keycode", "0012ZZZZ", "server", "http://reseller.example/reseller/"));
        activity.findViewById(R.id.llrebootAppBtn).performClick();
        // A refused command must show the failure dialog and arm no poll.
        assertEquals(context().getString(R.string.request_status_falied), dialogMessage());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void commandAnsweredAfterTheScreenIsLeftStillArmsItsPoll() {
        RequestDeviceStatus activity = start(RequestDeviceStatus.class, intent(RequestDeviceStatus.class, DEVICE));
        activity.findViewById(R.id.llrebootAppBtn).performClick();
        // Leaving the screen before the reply arrives must neither lose the poll nor raise a
        // dialog on the finished activity.
        activity.onBackPressed();
        waitFor(() -> alarms().peekNextScheduledAlarm() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedPollsAreToldWithoutACrash() {
        // With the server stopped, every receiver's status request fails.
        server.stop();
        BroadcastReceiver[] receivers = {new ReadCommandStatus(), new ReadHidupCommandStatus(),
                new ReadSwitchCommandStatus()};
        // Each of the three receivers is run in turn against the same unreachable server.
        for (int i = 0; i < receivers.length; i++) {
            receivers[i].onReceive(context(), intent(receivers[i].getClass(), DEVICE));
            // told is copied per pass because the lambda needs an effectively final value. The
            // waits for counts 1, 2 and 3 show each receiver adds exactly one toast.
            int told = i + 1;
            waitFor(() -> ShadowToast.shownToastCount() == told);
        }
        // Only the text of the last toast is checked; the counts above already show every receiver
        // reported.
        assertEquals(context().getString(R.string.please_check_network_connection), ShadowToast.getTextOfLatestToast());
    }

    /** The screenshots that the stand-in has logged for the user. */
    private static JSONArray serverLog() {
        try {
            return AndroidNetworking.get(StandInServer.CMS + "/api/i3mc_screenshot_log.php")
                    .addQueryParameter("action", "list").addQueryParameter("user_id", StandInServer.USER_ID)
                    .build().executeForJSONObject().getResult().getJSONArray("log");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void screenshotIsNotifiedLoggedAndListedInTheHistory() {
        // History and the screenshot log are kept per user, so user_id must be in preferences
        // before the command runs.
        prefs().edit().putString("user_id", StandInServer.USER_ID).commit();
        Intent alarm = command(R.id.llscreenshotBtn);
        assertEquals(ReadCommandStatus.class.getName(), alarm.getComponent().getClassName());
        assertEquals("100", alarm.getStringExtra("command_id"));
        Notification n = receive(new ReadCommandStatus(), alarm);
        // The notification opens NotificationAction, and the file name is built from the command
        // id: "100" becomes "100.png".
        Intent shown = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationAction.class.getName(), shown.getComponent().getClassName());
        assertEquals("100.png", shown.getStringExtra("filename"));
        // The receiver logs the shot to the server in the background, so the log is polled until
        // its single entry shows up.
        waitFor(() -> serverLog().length() == 1);

        ListNotificationHistory history = start(ListNotificationHistory.class,
                intent(ListNotificationHistory.class, DEVICE));
        ListView list = history.findViewById(R.id.list);
        // The history screen must list the shot that was just logged.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("100", ((NotificationHistory) list.getAdapter().getItem(0)).getCommand_id());
    }

    @Test
    public void powerSwitchRestartArmsItsPollWhichNotifies() {
        Intent alarm = command(R.id.llrestartSwitchBtn);
        assertEquals(ReadSwitchCommandStatus.class.getName(), alarm.getComponent().getClassName());
        assertEquals("100", alarm.getStringExtra("command_id"));
        Notification n = receive(new ReadSwitchCommandStatus(), alarm);
        assertEquals("Power switch", shadowOf(n).getContentTitle());
    }

    @Test
    public void screenshotScreenShowsWhatItWasGiven() {
        // Every field on this screen comes from the extras, so no reply from the server is needed.
        NotificationAction activity = start(NotificationAction.class, intent(NotificationAction.class,
                "keycode", StandInServer.ONLINE_KEY, "fmt_id", "5", "fmt_name", "Lobby", "current_ram", "72.4",
                "cpu_temperature", "45", "file_path", "http://cms.example/screenshots/", "filename", "1.png"));
        assertEquals("Screenshot", text(activity, R.id.txt_title));
        assertEquals(StandInServer.ONLINE_KEY, text(activity, R.id.tvKeycode));
        assertEquals("Lobby", text(activity, R.id.tvChannelName));
        assertEquals("72.4", text(activity, R.id.tvRam));
        assertEquals("45", text(activity, R.id.tvCpu));
    }

    @Test
    public void historyListsStoredAndServerRowsAndOpensTheShot() throws Exception {
        prefs().edit().putString("user_id", StandInServer.USER_ID).commit();
        // With the server down, the first history screen can only show a toast and its no-record
        // label.
        server.stop();
        ListNotificationHistory empty = start(ListNotificationHistory.class,
                intent(ListNotificationHistory.class, DEVICE));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoRecord).getVisibility());
        // A new server comes up for the rest of the test, with the proxy properties updated to its
        // port.
        startServer();
        // One row is saved locally (command "1") and one is logged on the server (command "2");
        // the history must show both, the local row as item 0 and the server row as item 1.
        new NotificationHistory(StandInServer.USER_ID, "1", "Request Screenshot", StandInServer.ONLINE_KEY, "1.png",
                "http://cms.example/screenshots/", "70", "40", StandInServer.CMS, "5", "Lobby", "s", "d").save();
        AndroidNetworking.get(StandInServer.CMS + "/api/i3mc_screenshot_log.php").addQueryParameter("action", "add")
                .addQueryParameter("user_id", StandInServer.USER_ID).addQueryParameter("command_id", "2")
                .build().executeForJSONObject();

        ListNotificationHistory history = start(ListNotificationHistory.class,
                intent(ListNotificationHistory.class, DEVICE));
        ListView list = history.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("2", ((NotificationHistory) list.getAdapter().getItem(1)).getCommand_id());
        assertEquals(View.GONE, history.findViewById(R.id.tvNoRecord).getVisibility());
        // A fresh row view is clicked, so the adapter's own click listener opens
        // NotificationAction with that row's channel fields.
        list.getAdapter().getView(0, null, list).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(NotificationAction.class.getName(), next.getComponent().getClassName());
        assertEquals("Lobby", next.getStringExtra("fmt_name"));
        assertEquals("5", next.getStringExtra("fmt_id"));
    }

    /** The RAM screen as the command screen opens it. */
    private DeviceRamSetting ramSetting() {
        RequestDeviceStatus request = start(RequestDeviceStatus.class, intent(RequestDeviceStatus.class, DEVICE));
        request.findViewById(R.id.llramSettingBtn).performClick();
        // Robolectric only records the intent the button starts, so the test launches
        // DeviceRamSetting from it itself.
        return start(DeviceRamSetting.class, shadowOf(request).getNextStartedActivity());
    }

    @Test
    public void ramSettingRoundTripsThroughTheServer() {
        DeviceRamSetting activity = ramSetting();
        ((Spinner) activity.findViewById(R.id.spinnerWarning)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.spinnerWarningAction)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinnerCritcal)).setSelection(9);
        ((Spinner) activity.findViewById(R.id.spinnerCriticalAction)).setSelection(2);
        // Spinner selections reach the activity through callbacks on the looper, so Set is pressed
        // only after the last one has landed.
        waitFor(() -> activity.selectedCriticalAction != null && activity.selectedCriticalAction.equals("Reboot"));
        activity.findViewById(R.id.set).performClick();
        assertEquals("RAM setting has been updated to server", dialogMessage());

        DeviceRamSetting reloaded = ramSetting();
        Spinner warning = reloaded.findViewById(R.id.spinnerWarning);
        // The reopened screen loads the saved values from the server and selects them
        // asynchronously. Warning position 3 must come back, critical position 9 reads "90%",
        // warning action position 1 reads "Restart" and critical action position 2 reads "Reboot".
        waitFor(() -> warning.getSelectedItemPosition() == 3);
        assertEquals("Restart", ((Spinner) reloaded.findViewById(R.id.spinnerWarningAction)).getSelectedItem());
        assertEquals("90%", ((Spinner) reloaded.findViewById(R.id.spinnerCritcal)).getSelectedItem());
        assertEquals("Reboot", ((Spinner) reloaded.findViewById(R.id.spinnerCriticalAction)).getSelectedItem());
    }

    @Test
    public void ramSettingRefusesAnUnsetSpinnerAndGoesBackWithItsDevice() {
        DeviceRamSetting activity = ramSetting();
        // Set is pressed with every spinner left untouched.
        activity.findViewById(R.id.set).performClick();
        assertEquals("Please select all item", ShadowToast.getTextOfLatestToast());

        // Back opens RequestDeviceStatus again with the device's extras rather than only finishing
        // this screen.
        activity.findViewById(R.id.back).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestDeviceStatus.class.getName(), back.getComponent().getClassName());
        assertEquals(StandInServer.ONLINE_KEY, back.getStringExtra("keycode"));
        assertEquals("D1", back.getStringExtra("device_id"));
    }
}
