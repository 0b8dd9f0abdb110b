/*
 * Lists a player's power-restart schedules and, as a side effect of construction, arms a daily
 * repeating alarm for each one. The constructor builds one broadcast intent per schedule for
 * OnOffPowerTimerSchedule and registers it with AlarmManager. Each intent carries the schedule's
 * fields plus the server and cms_url saved in the Myi3MC preferences. getView only shows each
 * schedule's time, command, status and remark.
 */
package com.lorrirex.i3drc.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrirex.i3drc.ORM.OnOffPowerSchedule;
import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.broadcast.OnOffPowerTimerSchedule;
import com.lorrirex.i3drc.util.DateUtil;

import java.util.ArrayList;

/**
 * Power-restart schedules of one player. Each schedule listed gets its daily alarm, which runs
 * OnOffPowerTimerSchedule at the schedule's time.
 */
public class OnOffPowerScheduleAdapter extends ArrayAdapter<OnOffPowerSchedule> {

    public OnOffPowerScheduleAdapter(Context context, ArrayList<OnOffPowerSchedule> data) {
        super(context, R.layout.list_onoffpower_schedule_adapter, data);

        // ListOnOffPowerSchedule saves the player's server and cms_url here for these alarms.
        SharedPreferences pref = context.getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Building the adapter again for the same schedules adds no alarms. The same receiver and
        // request code yield the same PendingIntent, FLAG_UPDATE_CURRENT puts in the new extras,
        // and AlarmManager replaces the alarm already set for that PendingIntent.
        for (OnOffPowerSchedule schedule : data) {
            long trigger = DateUtil.getNextDailyMilis(schedule.getSchedule_time());
            Intent intent = new Intent(context, OnOffPowerTimerSchedule.class);
            intent.putExtra("id", schedule.getOnoff_id());
            intent.putExtra("schedule_time", schedule.getSchedule_time());
            intent.putExtra("trigger_timer", DateUtil.getIsoFormatted(trigger));
            intent.putExtra("keycode", schedule.getKeycode());
            intent.putExtra("created_by", schedule.getCreated_by());
            intent.putExtra("onoff_id", schedule.getOnoff_id());
            intent.putExtra("command", schedule.getCommand());
            intent.putExtra("execution_time", schedule.getExecution_time());
            intent.putExtra("status", schedule.getStatus());
            intent.putExtra("remark", schedule.getRemark());
            intent.putExtra("date_created", schedule.getDate_created());
            intent.putExtra("date_modified", schedule.getDate_modified());
            // Both fall back to an empty string when the preferences hold no value.
            intent.putExtra("server", pref.getString("server", ""));
            intent.putExtra("cms_url", pref.getString("cms_url", ""));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    schedule.getOnoff_id().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP fires on wall-clock time and wakes the device. After the first trigger
            // the alarm repeats every 24 hours, and from API 19 on, repeating alarms may be
            // delivered somewhat late.
            am.setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a row is inflated only when convertView is null, and every bind sets
        // all four text views, so no text from an earlier schedule remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_onoffpower_schedule_adapter, parent, false);
        }
        OnOffPowerSchedule schedule = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(schedule.getSchedule_time());
        ((TextView) convertView.findViewById(R.id.command)).setText("Command: " + schedule.getCommand());
        ((TextView) convertView.findViewById(R.id.status)).setText("Status: " + schedule.getStatus());
        ((TextView) convertView.findViewById(R.id.remark)).setText(schedule.getRemark());
        return convertView;
    }
}
