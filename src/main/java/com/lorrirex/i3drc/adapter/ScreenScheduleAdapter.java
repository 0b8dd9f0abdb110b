/*
 * Lists a player's screenshot schedules and, when built, arms a daily repeating alarm for each one
 * that broadcasts to TimerSchedule. Every extra of the alarm, server and cms_url included, comes
 * from the schedule object itself, so no preferences are read. getView only shows each schedule's
 * time, keycode and channel name.
 */
package com.lorrirex.i3drc.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrirex.i3drc.ORM.ScreenshotSchedule;
import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.broadcast.TimerSchedule;
import com.lorrirex.i3drc.util.DateUtil;

import java.util.ArrayList;

/**
 * Screenshot schedules of one player. Each schedule listed gets its daily alarm, which runs
 * TimerSchedule at the schedule's time.
 */
public class ScreenScheduleAdapter extends ArrayAdapter<ScreenshotSchedule> {

    public ScreenScheduleAdapter(Context context, ArrayList<ScreenshotSchedule> data) {
        super(context, R.layout.list_screenshot_schedule_adapter, data);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each alarm is keyed by the hash of ss_id with FLAG_UPDATE_CURRENT, so a rebuilt adapter
        // refreshes an existing alarm's extras instead of adding one. The receiver class is part
        // of the match, so these alarms never replace power-schedule alarms whose ids hash the
        // same.
        for (ScreenshotSchedule schedule : data) {
            long trigger = DateUtil.getNextDailyMilis(schedule.getSchedule_time());
            Intent intent = new Intent(context, TimerSchedule.class);
            intent.putExtra("id", schedule.getSs_id());
            intent.putExtra("trigger_timer", DateUtil.getIsoFormatted(trigger));
            intent.putExtra("timer", schedule.getSchedule_time());
            intent.putExtra("keycode", schedule.getKeycode());
            intent.putExtra("user_id", schedule.getUser_id());
            intent.putExtra("ss_id", schedule.getSs_id());
            intent.putExtra("server", schedule.getServer());
            intent.putExtra("android_id", schedule.getAndroid_id());
            intent.putExtra("mac_address", schedule.getMac_address());
            intent.putExtra("cms_url", schedule.getCms_url());
            intent.putExtra("fmt_name", schedule.getFmt_name());
            intent.putExtra("fmt_id", schedule.getFmt_id());
            intent.putExtra("command_id", schedule.getCommand_id());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    schedule.getSs_id().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The first firing is at the time from DateUtil, then once every
            // AlarmManager.INTERVAL_DAY, which is 86,400,000 ms.
            am.setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views, and all three texts are set on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_screenshot_schedule_adapter, parent, false);
        }
        ScreenshotSchedule schedule = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(schedule.getSchedule_time());
        ((TextView) convertView.findViewById(R.id.keycode)).setText("Keycode: " + schedule.getKeycode());
        ((TextView) convertView.findViewById(R.id.fmt)).setText("Channel: " + schedule.getFmt_name());
        return convertView;
    }
}
