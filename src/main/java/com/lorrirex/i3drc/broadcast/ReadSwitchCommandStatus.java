/*
 * Polls the content server for the result of one switch command and, once the server reports it
 * done, stops the polling alarm and posts a notification. onReceive copies the intent extras into
 * fields and starts CallSwitchCommandStatus only when a network is connected or connecting. Its
 * background step reads those fields and sends one GET request, then passes the parsed JSON, or
 * null, to onPostExecute on the main thread. The cancel step builds a PendingIntent aimed at this
 * same receiver, so it matches the alarm that delivers these broadcasts.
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
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.lorrirex.i3drc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadSwitchCommandStatus extends BroadcastReceiver {

    /**
     * Filled from the intent on each onReceive and read later by the inner task through the
     * enclosing instance, so they must be set before execute is called.
     */
    String command_id, command_keycode, execution_time, command_name, keycode, server, cms_url,
            command_date_created, fmt_name, fmt_id, domain;
    String android_id, mac_address;
    /**
     * Kept from onReceive so the task can show toasts, read resources and reach system services
     * after onReceive has returned.
     */
    Context context;


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // getStringExtra returns null for any extra the intent lacks, and that null is what the
        // request below receives.
        command_id = intent.getStringExtra("command_id");
        server = intent.getStringExtra("server");
        cms_url = intent.getStringExtra("cms_url");
        keycode = intent.getStringExtra("keycode");
        fmt_id = intent.getStringExtra("fmt_id");
        fmt_name = intent.getStringExtra("fmt_name");
        domain = intent.getStringExtra("domain");

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection at all; in that case nothing is sent and the
        // broadcast ends with no feedback.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected){
            new CallSwitchCommandStatus().
                    execute();
        }
    }

    /**
     * Runs one status query: the blocking request runs in doInBackground, and its JSON, or null on
     * any failure, goes to onPostExecute on the main thread.
     */
    private class CallSwitchCommandStatus extends AsyncTask<String, Void, JSONObject> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {


            // A new Math.random value in [0, 1) goes out as the rand parameter, so each request
            // URL differs from the last.
            String rand = String.valueOf(Math.random());
            String sendApi = cms_url + "/api/i3mc_list_switch_command.php";
            final ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode", keycode)
                    .addQueryParameter("command_id", command_id)
                    .addQueryParameter("rand", rand)
                    .setPriority(Priority.HIGH)
                    .build();

            Log.d("URL_SWITCH", request.getUrl());

            // executeForJSONObject blocks until the reply arrives, which is why it may only run
            // here on the background thread.
            ANResponse<JSONObject> _response =  request.executeForJSONObject();

            JSONObject response;

            if (_response.isSuccess()) {
                response = _response.getResult();


            } else {

                // An error code of 0 means no HTTP response arrived, so it counts as a network
                // problem. Any other code came from the server.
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

                // Null makes onPostExecute return at once, after the toast has been queued.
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

                // Both the top-level status and the first entry of the command array must read
                // "1". A missing key or an empty array throws JSONException, which the empty catch
                // below swallows, so no notification appears and the alarm keeps running.
                if (response.getString("status").equals("1")) {

                    if(response.getJSONArray("command").getJSONObject(0).getString("status").equals("1")){

                        //Notification on
                        Log.d("ME", "Notification started");

                        // Stop the status polling alarm for this command
                        Intent intent = new Intent(context, ReadSwitchCommandStatus.class);
                        // The intent has no extras, but PendingIntent matching ignores extras, so
                        // with request code 0 it matches one built for this receiver with the
                        // polling extras.
                        PendingIntent pendingIntentCommandStatus = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60*1000, pendingIntentCommandStatus);

                        // cancel removes every alarm whose PendingIntent matches this one,
                        // including the one set just above, which ends the polling.
                        am.cancel(pendingIntentCommandStatus);

                        command_name = response.getJSONArray("command").getJSONObject(0).getString("status");
                        command_keycode = response.getJSONArray("command").getJSONObject(0).getString("keycode");
                        // execution_time is appended to the notification text after a single
                        // space.
                        execution_time = response.getJSONArray("command").getJSONObject(0).getString("execution_time");
                        command_date_created = response.getJSONArray("command").getJSONObject(0).getString("date_created");

                        // One channel serves every notification of the app.
                        String channelId = "i3MC";

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
                        mBuilder.setContentTitle(context.getString(R.string.request_on_off_switch));
                        mBuilder.setContentText(context.getString(R.string.success_reset_power_switch) + " " + execution_time);
                        mBuilder.setTicker("i3MC");
                        mBuilder.setWhen(System.currentTimeMillis());
                        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                        // Auto-cancel removes the notification from the shade once the user taps
                        // it.
                        mBuilder.setAutoCancel(true);
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);

                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Channels exist only from API 26. Creating the existing channel again
                        // changes nothing.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", importance);
                            mNotificationManager.createNotificationChannel(channel);
                            mBuilder.setChannelId(channelId);
                        }

                        // The fixed id 0 makes a later switch notification replace this one
                        // instead of stacking beside it.
                        mNotificationManager.notify(0, mBuilder.build());

                    }

                }
            } catch (JSONException e) {

            }


        }

    }


}
