/*
 * Tests power-switch and screenshot schedules. Schedules are seeded on StandInServer with
 * addOnServer, then the list screens fetch them and arm a daily AlarmManager alarm per schedule.
 * Those alarms' intents target OnOffPowerTimerSchedule or TimerSchedule, and screenshot schedules
 * are also stored as local rows. Other tests add schedules through the time-picker dialog, or call
 * the timer receivers directly to check the command sent, the switch poll, and the stored shot
 * with its notification. Stopping the server checks that failures keep the stored rows. nextTime
 * computes the next trigger for an "HH:mm" so alarm times can be compared exactly.
 */
package com.lorrirex.i3drc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.androidnetworking.AndroidNetworking;
import com.lorrirex.i3drc.ORM.NotificationHistory;
import com.lorrirex.i3drc.ORM.OnOffPowerSchedule;
import com.lorrirex.i3drc.ORM.ScreenshotSchedule;
import com.lorrirex.i3drc.broadcast.OnOffPowerTimerSchedule;
import com.lorrirex.i3drc.broadcast.ReadSwitchCommandStatus;
import com.lorrirex.i3drc.broadcast.TimerSchedule;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import standin.StandInServer;

public class SchedulesTest extends AppTest {

    /**
     * The add request runs synchronously on the test thread, so the schedule exists on the server
     * before any screen starts; every schedule belongs to USER_ID.
     */
    private static void addOnServer(String endpoint, String keycode, String timer) {
        AndroidNetworking.get(StandInServer.CMS + "/api/" + endpoint).addQueryParameter("action", "add")
                .addQueryParameter("keycode", keycode).addQueryParameter("user_id", StandInServer.USER_ID)
                .addQueryParameter("timer", timer).addQueryParameter("server", "http://reseller.example/reseller/")
                .addQueryParameter("cms_url", StandInServer.CMS).addQueryParameter("fmt_name", "Lobby")
                .build().executeForJSONObject();
    }

    /** The next "HH:mm" from now: today if still ahead, else tomorrow. */
    private static long nextTime(int hour, int minute) {
        // Example: at 10:00, nextTime(6, 30) gives 06:30 tomorrow and nextTime(23, 59) gives 23:59
        // today.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as past and moves to the next day.
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    private static ListView listOf(android.app.Activity activity, int rows) {
        ListView list = activity.findViewById(R.id.list);
        // Waits for exactly this many rows; any other final count times out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Sets the add dialog's time and presses its Set button. */
    private static void setTime(Dialog dialog, int hour, int minute) {
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.findViewById(R.id.date_time_set).performClick();
    }

    @Test
    public void powerSchedulesAreListedWithTheirDailyAlarms() {
        // Two schedules for the same keycode, so the list must arm two separate alarms.
        addOnServer("i3mc_switch_schedule.php", StandInServer.ONLINE_KEY, "06:30");
        addOnServer("i3mc_switch_schedule.php", StandInServer.ONLINE_KEY, "23:59");
        ListOnOffPowerSchedule activity = start(ListOnOffPowerSchedule.class,
                intent(ListOnOffPowerSchedule.class, CommandsTest.DEVICE));
        ListView list = listOf(activity, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoRecord).getVisibility());
        assertEquals("06:30", ((OnOffPowerSchedule) list.getAdapter().getItem(0)).getSchedule_time());

        List<ShadowAlarmManager.ScheduledAlarm> alarms = CommandsTest.alarms().getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(OnOffPowerTimerSchedule.class.getName(), intent.getComponent().getClassName());
            // Each alarm repeats once a day from its first trigger.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            String[] time = intent.getStringExtra("schedule_time").split(":");
            // The expected trigger is rebuilt from the alarm's own schedule_time extra, e.g.
            // "06:30" gives nextTime(6, 30).
            assertEquals(nextTime(Integer.parseInt(time[0]), Integer.parseInt(time[1])), alarm.triggerAtTime);
            assertEquals(StandInServer.CMS, intent.getStringExtra("cms_url"));
            assertEquals(StandInServer.ONLINE_KEY, intent.getStringExtra("keycode"));
            // The schedule id must reach the receiver under both extra names.
            assertEquals(intent.getStringExtra("id"), intent.getStringExtra("onoff_id"));
        }
    }

    @Test
    public void addedPowerScheduleIsListedAfterwards() {
        ListOnOffPowerSchedule activity = start(ListOnOffPowerSchedule.class,
                intent(ListOnOffPowerSchedule.class, CommandsTest.DEVICE));
        // The hidden progress bar marks the empty fetch as handled, so the no-record label can be
        // checked.
        waitFor(() -> activity.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoRecord).getVisibility());
        activity.findViewById(R.id.llActionAdd).performClick();
        // The picker is set to 7 and 5, which must be listed zero-padded as "07:05".
        setTime(ShadowDialog.getLatestDialog(), 7, 5);
        // This waits for the confirmation alert; its text is not checked.
        dialogMessage();
        // Confirming restarts the list screen; the test launches the recorded intent itself to see
        // the new row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ListOnOffPowerSchedule reopened = start(ListOnOffPowerSchedule.class, nextStarted(activity));
        ListView list = listOf(reopened, 1);
        assertEquals("07:05", ((OnOffPowerSchedule) list.getAdapter().getItem(0)).getSchedule_time());
    }

    @Test
    public void powerScheduleAlarmSendsTheCommandAndArmsTheSwitchPoll() {
        // The receiver is run directly with only the keycode, CMS address and creator it needs to
        // send the power command.
        new OnOffPowerTimerSchedule().onReceive(context(), intent(OnOffPowerTimerSchedule.class,
                "keycode", StandInServer.ONLINE_KEY, "cms_url", StandInServer.CMS, "created_by", StandInServer.USER_ID));
        waitFor(() -> CommandsTest.alarms().peekNextScheduledAlarm() != null);
        Intent poll = shadowOf(CommandsTest.alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ReadSwitchCommandStatus.class.getName(), poll.getComponent().getClassName());
        assertEquals("100", poll.getStringExtra("command_id"));
        assertEquals("Request restart power switch controller sent!, App will received the response shortly",
                ShadowToast.getTextOfLatestToast());
        // A receiver can only report through a toast, so no alert may appear.
        assertNull("a receiver has no window for a dialog", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void screenshotSchedulesAreStoredAndListedForThisPlayer() {
        prefs().edit().putString("user_id", StandInServer.USER_ID).commit();
        // Schedules for two keycodes; the screen lists only DEVICE's keycode, yet both must be
        // stored locally.
        addOnServer("i3mc_screenshot_schedule.php", StandInServer.ONLINE_KEY, "08:15");
        addOnServer("i3mc_screenshot_schedule.php", StandInServer.OFFLINE_KEY, "09:00");
        ListScreenshotSchedule activity = start(ListScreenshotSchedule.class,
                intent(ListScreenshotSchedule.class, CommandsTest.DEVICE));
        ListView list = listOf(activity, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoRecord).getVisibility());
        assertEquals("08:15", ((ScreenshotSchedule) list.getAdapter().getItem(0)).getSchedule_time());
        assertEquals(2, ScreenshotSchedule.count(ScreenshotSchedule.class));

        // The alarm for the listed schedule carries the server's ss_id, its time and the reseller
        // server.
        ShadowAlarmManager.ScheduledAlarm alarm = CommandsTest.alarms().getScheduledAlarms().get(0);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TimerSchedule.class.getName(), intent.getComponent().getClassName());
        assertEquals(nextTime(8, 15), alarm.triggerAtTime);
        assertEquals("100", intent.getStringExtra("ss_id"));
        assertEquals("08:15", intent.getStringExtra("timer"));
        assertEquals("http://reseller.example/reseller/", intent.getStringExtra("server"));
    }

    private ListScreenshotSchedule openAddScreenshot() {
        ListScreenshotSchedule activity = start(ListScreenshotSchedule.class,
                intent(ListScreenshotSchedule.class, CommandsTest.DEVICE));
        activity.findViewById(R.id.llActionAdd).performClick();
        return activity;
    }

    @Test
    public void addedScreenshotScheduleGetsItsServerId() {
        // The paused executor holds AsyncTask work until runAll, so both the list fetch and the
        // add are queued before either runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A local row with ss_id "99" that the list reply must replace.
        new ScreenshotSchedule("99", "", "", StandInServer.ONLINE_KEY, "08:15", "", "", "", "", "", "", "").save();
        ListScreenshotSchedule activity = openAddScreenshot();
        // The list reply has not run yet, so the screen still shows no record.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoRecord).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing daily is required; without it the add is refused, as the next test but one
        // shows.
        dialog.findViewById(R.id.daily).performClick();
        setTime(dialog, 10, 0);
        // Set is tapped before the list's reply is handled: the list's reply comes first, then the add's.
        background.runAll();
        assertEquals(ListScreenshotSchedule.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("the list replaced the server's rows only", 1, ScreenshotSchedule.count(ScreenshotSchedule.class));
        ScreenshotSchedule stored = ScreenshotSchedule.first(ScreenshotSchedule.class);
        // After both replies, the one remaining row holds the server's id "100" and the picked
        // time 10:00.
        assertEquals("100", stored.getSs_id());
        assertEquals("10:00", stored.getSchedule_time());
    }

    @Test
    public void failedScreenshotRequestsKeepTheStoredRowsAndAddNone() {
        // A stored row that must survive both failed requests below.
        new ScreenshotSchedule("100", StandInServer.USER_ID, "", StandInServer.ONLINE_KEY, "08:15", "",
                "http://reseller.example/reseller/", "A1", "00:11:22:33:44:01", StandInServer.CMS, "Lobby", "5").save();
        server.stop();
        openAddScreenshot();
        // The failed list fetch shows one toast and keeps the stored row.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(1, ScreenshotSchedule.count(ScreenshotSchedule.class));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.daily).performClick();
        setTime(dialog, 10, 0);
        // The failed add shows a second toast and stores nothing.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(1, ScreenshotSchedule.count(ScreenshotSchedule.class));
    }

    @Test
    public void screenshotScheduleWithoutAChoiceIsRefused() {
        openAddScreenshot();
        // The time is set but no repeat option is picked.
        setTime(ShadowDialog.getLatestDialog(), 10, 0);
        assertEquals("All field required", dialogMessage());
    }

    @Test
    public void screenshotScheduleAlarmEndsInAStoredShotAndANotification() {
        // The schedule is seeded on the server before the receiver runs its screenshot request.
        addOnServer("i3mc_screenshot_schedule.php", StandInServer.ONLINE_KEY, "08:15");
        new TimerSchedule().onReceive(context(), intent(TimerSchedule.class, "keycode", StandInServer.ONLINE_KEY,
                "user_id", StandInServer.USER_ID, "ss_id", "100", "server", "http://reseller.example/reseller/",
                "cms_url", StandInServer.CMS, "fmt_id", "5", "fmt_name", "Lobby"));
        waitFor(() -> shadowOf(CommandsTest.notifications()).getAllNotifications().size() > 0);
        // The stored shot takes its command id from the reply, "101", and its file name from that
        // id, "101.png".
        NotificationHistory shot = NotificationHistory.first(NotificationHistory.class);
        assertEquals("101", shot.getCommand_id());
        assertEquals("101.png", shot.getFilename());
        Notification n = shadowOf(CommandsTest.notifications()).getAllNotifications().get(0);
        // The notification must be posted on the "i3MC" channel and open NotificationAction.
        assertEquals("i3MC", n.getChannelId());
        Intent shown = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationAction.class.getName(), shown.getComponent().getClassName());
    }
}
