/*
 * Turns a scheduled broadcast into a restart command for a power switch. onReceive copies the
 * intent's string extras into fields and starts a background task, but only when a network is
 * connected or connecting. The task calls add_switch_command.php under cms_url. When the reply has
 * status 1, onPostExecute passes the returned command_id, cms_url and keycode to
 * ReadSwitchCommandStatus through a repeating one-minute alarm and shows a toast. The fields are
 * the task's only input, so onReceive fills them before execute() is called.
 */
package com.lorrirex.i3drc.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class OnOffPowerTimerSchedule extends BroadcastReceiver {
    /**
     * Set from the intent extras in onReceive and read later by the task, which finishes after
     * onReceive returns; an absent extra leaves its field null.
     */
    String schedule_time,keycode,created_by,onoff_id,server_url,command;
    String execution_time,cms_url,status,remark,date_created,date_modified;
    String command_id;
    /**
     * Kept so that onPostExecute can set the polling alarm and show the toast after the request
     * returns.
     */
    Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        // Appending an empty string makes a missing extra print as null.
        Log.d("OnOff Power SCHEDULE ID", intent.getStringExtra("id") + "");
        Log.d("OnOff Power SCHEDULE", intent.getStringExtra("schedule_time") + "");
        Log.d("OnOff Power TRIGGER", intent.getStringExtra("trigger_timer") + "");
        this.schedule_time = intent.getStringExtra("schedule_time");
        this.keycode = intent.getStringExtra("keycode");
        this.created_by = intent.getStringExtra("created_by");
        this.onoff_id = intent.getStringExtra("onoff_id");
        this.server_url = intent.getStringExtra("server");
        this.command = intent.getStringExtra("command");
        this.execution_time = intent.getStringExtra("execution_time");
        this.cms_url = intent.getStringExtra("cms_url");
        this.status = intent.getStringExtra("status");
        this.remark = intent.getStringExtra("remark");
        this.date_created = intent.getStringExtra("date_created");
        this.date_modified = intent.getStringExtra("date_modified");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network, or one neither connected nor connecting, no request is sent and
        // nothing here retries it.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected == true) {
            new OnOffPowerTimerSchedule.CallAddCommandOnOffPowerSchedule().execute();
        }

    }
    private class CallAddCommandOnOffPowerSchedule extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... strings) {

            String sendApi=cms_url+"/api/add_switch_command.php";
            // The command parameter is always the fixed value restart with status 0, whatever the
            // command extra held.
            ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode", keycode)
                    .addQueryParameter("command", "restart")
                    .addQueryParameter("status", "0")
                    .addQueryParameter("created_by", created_by)
                    .addQueryParameter("remark", "i3MC OnOff Power Schedule")
                    .setPriority(Priority.HIGH)
                    .build();
            // executeForJSONObject is synchronous and blocks until the reply or error arrives,
            // which is why it runs in doInBackground.
            ANResponse<JSONObject> _response = request.executeForJSONObject();
            if (_response.isSuccess()) {
                return _response.getResult();
            } else {
                if(_response.getError().getErrorCode()==0){
                    Log.e("OnOffPower SCHEDULE","Network error");
                }else{
                    Log.e("OnOffPower SCHEDULE","Server Error");
                }
                return null;

            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // A failed request yields no response
            if (response == null) {
                return;
            }
            try{
                String status = response.getString("status");
                // Only status 1 starts polling; any other status ends here without a toast, and a
                // reply lacking status or command_id throws JSONException.
                if (status.equals("1")) {
                    command_id = response.getString("command_id");
                    Intent myAlarm = new Intent(context.getApplicationContext(), ReadSwitchCommandStatus.class);
                    myAlarm.putExtra("command_id", command_id);
                    myAlarm.putExtra("cms_url", cms_url);
                    myAlarm.putExtra("keycode", keycode);
                    // Extras do not count when PendingIntents are matched, so with request code 0,
                    // FLAG_CANCEL_CURRENT cancels any earlier one for ReadSwitchCommandStatus and
                    // only the newest command_id keeps being polled.
                    PendingIntent pendingIntentCommandStatus = PendingIntent.getBroadcast(context, 0, myAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // The first trigger is now, then every TimeUnit.MINUTES.toMillis(1) = 60000
                    // ms; RTC_WAKEUP wakes the device for each one.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TimeUnit.MINUTES.toMillis(1), pendingIntentCommandStatus);
                    Log.d("ME", "Alarm started");

                    // A receiver has no window for a dialog, so the message is a toast.
                    Toast.makeText(context, "Request restart power switch controller sent!, App will received the response shortly", Toast.LENGTH_LONG).show();
                }
            }catch(JSONException e){

            }
        }
    }

}
