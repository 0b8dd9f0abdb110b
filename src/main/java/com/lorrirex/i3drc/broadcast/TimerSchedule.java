/*
 * Carries out one scheduled screenshot request as a chain of three network calls. Each call is
 * started from the previous call's onPostExecute, so they run strictly in order. The first asks
 * the server at server_url to add a screenshot command and keeps the command_id it returns. The
 * second records that id against the schedule entry ss_id on the content server, then starts a
 * repeating alarm to ReadCommandStatus and launches the third call. The third cancels that alarm
 * once the status is 1, saves a NotificationHistory row and posts a tappable notification. All
 * calls share the receiver's fields, and a failed request, an unexpected status or a JSON error
 * ends the chain at that step.
 */
package com.lorrirex.i3drc.broadcast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.lorrirex.i3drc.NotificationAction;
import com.lorrirex.i3drc.ORM.NotificationHistory;
import com.lorrirex.i3drc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerSchedule extends BroadcastReceiver {

    /**
     * onReceive writes these fields and all three tasks read them. The first task overwrites
     * command_id with the id the server returns. filename, file_path, current_ram, cpu_temperature
     * and date_created are only ever set by the last task.
     */
    String timer, keycode, user_id, ss_id, server_url, android_id, mac_address, cms_url, filename,
            file_path, current_ram, cpu_temperature, command_id, date_created, fmt_id, fmt_name;

    /**
     * Kept from onReceive so the tasks can reach system services, resources and the notification
     * after onReceive has returned.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // Prefixing an empty string turns a missing extra into the text null, so each log call
        // always receives a non-null message.
        Log.d("TIMER SCHEDULE ID", ""+ intent.getStringExtra("id"));
        Log.d("TIMER SCHEDULE TIMER", ""+ intent.getStringExtra("timer"));
        Log.d("TRIGGER TIMER", ""+ intent.getStringExtra("trigger_timer"));
        timer = intent.getStringExtra("timer");
        keycode = intent.getStringExtra("keycode");
        user_id = intent.getStringExtra("user_id");
        ss_id = intent.getStringExtra("ss_id");
        server_url = intent.getStringExtra("server");
        // android_id and mac_address go out with the first and third requests. The second request
        // does not use them.
        android_id = intent.getStringExtra("android_id");
        mac_address = intent.getStringExtra("mac_address");
        cms_url = intent.getStringExtra("cms_url");
        fmt_name = intent.getStringExtra("fmt_name");
        fmt_id = intent.getStringExtra("fmt_id");
        command_id = intent.getStringExtra("command_id");

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Without an active connected or connecting network nothing is sent and the schedule run
        // is dropped silently.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected){

            new CallAddCommandScreenshot().
                    execute();

        }
    }

    /**
     * First link: registers a screenshot command and expects status OK with a new command_id.
     */
    private class CallAddCommandScreenshot extends AsyncTask<String, Void, JSONObject> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {


            // Unlike the two later calls, this one uses server_url as its base, not cms_url.
            String sendApi = server_url + "/api/live/add_command";
            final ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode", keycode)
                    .addQueryParameter("android_id", android_id)
                    .addQueryParameter("mac_address", mac_address)
                    .addQueryParameter("command", "screenshot")
                    .setPriority(Priority.HIGH)
                    .build();

            ANResponse<JSONObject> _response =  request.executeForJSONObject();

            JSONObject response;

            if (_response.isSuccess()) {
                response = _response.getResult();


            } else {

                // Failures in this chain are only logged, with no toast. An error code of 0 marks
                // a missing HTTP response, and any other code marks a server error.
                if(_response.getError().getErrorCode() == 0) {
                    Log.e("TIMERSCHEDULE", "Network error");
                }else {
                    Log.e("TIMERSCHEDULE", "Server Error");
                }

                response = null;
            }

            return response;
        }

        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            if (response == null) {
                return;
            }

            try {

                // Only the exact string OK continues. The second task must start after command_id
                // is replaced, because it reads that field when it sends its request.
                if (response.getString("status").equals("OK")) {

                    command_id = response.getString("command_id");

                    new CallUpdateCommandIDScreenshot().execute();

                }
            } catch (JSONException e) {

            }


        }

    }

    /**
     * Second link: ties the new command_id to the schedule entry ss_id with the fixed action
     * update.
     */
    private class CallUpdateCommandIDScreenshot extends AsyncTask<String, Void, JSONObject> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {


            String sendApi = cms_url + "/api/i3mc_screenshot_schedule.php";
            final ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("command_id", command_id)
                    .addQueryParameter("ss_id", ss_id)
                    .addQueryParameter("action", "update")
                    .setPriority(Priority.HIGH)
                    .build();

            ANResponse<JSONObject> _response =  request.executeForJSONObject();

            JSONObject response;

            if (_response.isSuccess()) {
                response = _response.getResult();


            } else {

                if(_response.getError().getErrorCode() == 0) {
                    Log.e("TIMERSCHEDULE", "Network error");
                }else {
                    Log.e("TIMERSCHEDULE", "Server Error");
                }

                response = null;
            }

            return response;
        }

        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            if (response == null) {
                return;
            }

            try {

                // Only status "1" starts polling; any other value ends the chain here.
                if (response.getString("status").equals("1")) {
                    // Poll the command status every two minutes
                    Intent intent = new Intent(context, ReadCommandStatus.class);

                    // ReadCommandStatus is a separate receiver, so it knows the command only
                    // through these extras.
                    intent.putExtra("command_id", command_id);
                    intent.putExtra("cms_url", cms_url);
                    intent.putExtra("keycode", keycode);
                    intent.putExtra("fmt_id", fmt_id);
                    intent.putExtra("fmt_name", fmt_name);

                    // Request code 0 with ReadCommandStatus as target; the cancel in
                    // CallCommandStatus rebuilds this pair without extras, and because extras play
                    // no part in matching it still finds this alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // The first trigger is the current time, so the alarm fires right away and
                    // then every 120 × 1000 = 120000 ms.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 120*1000, pendingIntent);

                    Log.d("ME", "Alarm started");

                    // Besides the alarm, the status is read once directly, so a result that is
                    // already there is picked up at once.
                    new CallCommandStatus().
                            execute();

                }

            } catch (JSONException e) {

            }


        }

    }

    /**
     * Third link: reads the command's status and, when it is "1", finishes the run.
     */
    private class CallCommandStatus extends AsyncTask<String, Void, JSONObject> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {


            // A new random value in [0, 1) makes each request URL differ from the last.
            String rand = String.valueOf(Math.random());
            String sendApi = cms_url + "/api/hidupReadCommand.php";
            final ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode", keycode)
                    .addQueryParameter("android_id", android_id)
                    .addQueryParameter("mac_address", mac_address)
                    .addQueryParameter("command_id", command_id)
                    .addQueryParameter("rand", rand)
                    .setPriority(Priority.HIGH)
                    .build();

            ANResponse<JSONObject> _response =  request.executeForJSONObject();

            JSONObject response;

            if (_response.isSuccess()) {
                response = _response.getResult();


            } else {

                // Toasts must be shown on the main thread
                final int errorCode = _response.getError().getErrorCode();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            Toast.makeText(context, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // Null makes onPostExecute return at once, so neither the alarm cancel nor the
                // notification happens on a failed request.
                response = null;
            }

            return response;
        }

        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            if (response == null) {
                return;
            }

            try {

                // Any status other than "1" leaves the repeating alarm running for
                // ReadCommandStatus to keep polling.
                if (response.getString("status").equals("1")) {
                    //Notification on
                    Log.d("ME", "Notification started");

                    // Stop the status polling alarm
                    Intent intent = new Intent(context, ReadCommandStatus.class);
                    PendingIntent pendingIntentCommandStatus = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 120*1000, pendingIntentCommandStatus);

                    // The alarm is cancelled before hidup_screenshot is read, so a JSON error
                    // further down still leaves polling stopped.
                    am.cancel(pendingIntentCommandStatus);


                    // An empty string leaves the field's earlier value, which is null unless set
                    // before on this instance. A missing key throws, which skips both the history
                    // save and the notification, and is logged.
                    if(!response.getJSONObject("hidup_screenshot").getString("filename").equals("")) {
                        filename = response.getJSONObject("hidup_screenshot").getString("filename");
                    }

                    if(!response.getJSONObject("hidup_screenshot").getString("file_path").equals("")) {
                        file_path = response.getJSONObject("hidup_screenshot").getString("file_path");
                    }

                    if(!response.getJSONObject("hidup_screenshot").getString("current_ram").equals("")) {
                        current_ram = response.getJSONObject("hidup_screenshot").getString("current_ram");
                    }

                    if(!response.getJSONObject("hidup_screenshot").getString("cpu_temperature").equals("")) {
                        cpu_temperature = response.getJSONObject("hidup_screenshot").getString("cpu_temperature");
                    }

                    // Unlike the four fields above, date_created is always replaced, even with an
                    // empty string.
                    date_created = response.getJSONObject("hidup_screenshot").getString("date_created");

                    // The row keeps the fixed label Request Screenshot with this command's fields;
                    // save runs here on the main thread.
                    NotificationHistory saveNotificationHistory = new NotificationHistory(
                            user_id, command_id, "Request Screenshot", keycode, filename, file_path, current_ram, cpu_temperature, cms_url, fmt_id, fmt_name, server_url, date_created
                    );

                    saveNotificationHistory.save();

                    // The cast keeps only the low 32 bits of the millisecond clock, so the id can
                    // be negative and repeats every 2^32 ms, about 49.7 days.
                    int requestID = (int) System.currentTimeMillis();

                    // These extras carry what the tapped notification hands to the
                    // NotificationAction activity.
                    Intent action1Intent = new Intent(context, NotificationAction.class);
                    action1Intent.putExtra("keycode", keycode);
                    action1Intent.putExtra("server", server_url);
                    action1Intent.putExtra("cms_url", cms_url);
                    action1Intent.putExtra("file_path", file_path);
                    action1Intent.putExtra("filename", filename);
                    action1Intent.putExtra("current_ram", current_ram);
                    action1Intent.putExtra("cpu_temperature", cpu_temperature);
                    action1Intent.putExtra("fmt_name", fmt_name);
                    action1Intent.putExtra("fmt_id", fmt_id);
                    action1Intent.putExtra("id", "1");

                    // The request code is the notification's own id, so each notification keeps
                    // its own PendingIntent and opens its own screenshot.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID,
                            action1Intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    String CHANNEL_ID = "i3MC";
                    NotificationManager notificationManager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Channels exist only from API 26, and creating the existing i3MC channel
                    // again changes nothing.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        notificationManager.createNotificationChannel(new NotificationChannel(
                                CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_HIGH));
                    }

                    Notification myNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setContentTitle(context.getString(R.string.request_screenshot_device))
                            .setContentText(context.getString(R.string.success_request_screenshot_device) + " " + keycode)
                            .setTicker("i3MC")
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(pendingIntent)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setAutoCancel(true)
                            .setSmallIcon(R.mipmap.ic_launcher_round)
                            .build();

                    // Because requestID is the notification id, each screenshot gets its own
                    // notification instead of replacing the last one, unless two share the same
                    // truncated millisecond value.
                    notificationManager.notify(requestID, myNotification);

                }

            } catch (JSONException e) {
                Log.e("TIMERSCHEDULE", "Unreadable screenshot status", e);
            }


        }

    }


}
