/*
 * Polls check_command_status, under the URL in the intent's server extra, to learn whether a
 * live-device command named by command_id has run. Each broadcast copies the preferences and
 * intent extras into fields and, with a network present, starts CallCommandStatus. Its background
 * step makes a blocking GET, and its main-thread step reads command.status from the reply. At
 * status 1 it removes the receiver's repeating alarm and posts a notification. The notification's
 * title and text depend on whether the intent's command was rerun or reboot, followed by the
 * execution time from the reply.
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
import android.content.SharedPreferences;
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
import com.lorrirex.i3drc.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class ReadHidupCommandStatus extends BroadcastReceiver {
    String command_id;
    String live_device_id;
    String cms_url;
    String keycode;
    String mac_address;
    String android_id;
    String fmt_name;
    String fmt_id;
    String server;
    String command;
    /**
     * Not read from the intent; it is set only from a non-empty execution_time in a status-1
     * reply.
     */
    String execution_time;
    Context context;
    SharedPreferences sharedpreferences;
    Boolean login;
    String name,email,user_id;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.sharedpreferences = context.getSharedPreferences("Myi3MC",Context.MODE_PRIVATE);
        login = sharedpreferences.getBoolean("login", false);
        this.name=sharedpreferences.getString("name","");
        this.user_id=sharedpreferences.getString("user_id","");
        this.email=sharedpreferences.getString("email","");
        this.context=context;
        this.command_id = intent.getStringExtra("command_id");
        this.command = intent.getStringExtra("command");
        // Unlike ReadCommandStatus, which queries cms_url, the status URL here is built from
        // server.
        this.server = intent.getStringExtra("server");
        this.cms_url = intent.getStringExtra("cms_url");
        this.keycode = intent.getStringExtra("keycode");
        this.fmt_id = intent.getStringExtra("fmt_id");
        this.fmt_name = intent.getStringExtra("fmt_name");
        this.mac_address = intent.getStringExtra("mac_address");
        this.android_id = intent.getStringExtra("android_id");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // Without a connected or connecting network, nothing is sent and no toast is shown.
        if(isConnected==true){
            new ReadHidupCommandStatus.CallCommandStatus().execute();
        }
    }
    /**
     * One status query per broadcast. onPostExecute runs on the main thread and reads the fields
     * onReceive filled before execute().
     */
    private class CallCommandStatus extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... strings) {
            // As in ReadCommandStatus, a random value gives each poll a distinct URL.
            String rand=String.valueOf(Math.random());
            String sendApi=server+"/api/live/check_command_status";
            ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode",keycode )
                    .addQueryParameter("android_id", android_id)
                    .addQueryParameter("mac_address", mac_address)
                    .addQueryParameter("command_id", command_id)
                    .addQueryParameter("rand", rand)
                    .setPriority(Priority.HIGH)
                    .build();
            // Synchronous call, so it waits for the reply on the AsyncTask worker thread.
            ANResponse<JSONObject> _response = request.executeForJSONObject();
            if (_response.isSuccess()) {
                return _response.getResult();
            } else {
                // Error code 0 means no HTTP response was received. Any other code is a server
                // reply.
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
                return null;

            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // A failed request delivers null here; its toast is already on its way.
            if (response == null) {
                return;
            }
            try{
                // A reply without "command", without its "status", or without "live_device_id" or
                // "execution_time" is logged, and no notification is shown.
                // The status sits inside the "command" object, unlike the top-level "status" in
                // ReadCommandStatus.
                String status = response.getJSONObject("command").getString("status");
                // The status is compared as text; only "1" leads to the alarm removal and the
                // notification, and other values change nothing.
                if (status.equals("1")) {
                    Log.d("ME","Notification started");
                    Intent myAlarm = new Intent(context, ReadHidupCommandStatus.class);
                    // Extras do not count in matching, so this targets any alarm for this receiver
                    // with request code 0. FLAG_CANCEL_CURRENT cancels the earlier PendingIntent,
                    // and the cancel call right after removes the alarm just set.
                    PendingIntent pendingIntentCommandStatus = PendingIntent.getBroadcast(context, 0, myAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TimeUnit.MINUTES.toMillis(1), pendingIntentCommandStatus);
                    am.cancel(pendingIntentCommandStatus);
                    // An empty live_device_id or execution_time leaves the field unchanged; a
                    // missing key throws JSONException after the alarm has already been cancelled.
                    if (!response.getJSONObject("command").getString("live_device_id").equals("")) {
                        live_device_id = response.getJSONObject("command").getString("live_device_id");
                    }
                    if (!response.getJSONObject("command").getString("execution_time").equals("")) {
                        execution_time = response.getJSONObject("command").getString("execution_time");
                    }

                    // For any command other than rerun or reboot, both stay null: the notification
                    // then has no title, and its text begins with the word null.
                    String title = null;
                    String msg = null;
                    if (command.equals("rerun")) {
                        title = context.getString(R.string.restart_i3d);
                        msg = context.getString(R.string.success_restart_i3d);
                    } else if (command.equals("reboot")) {
                        title = context.getString(R.string.reboot_device);
                        msg = context.getString(R.string.success_reboot_device);
                    }
                    /*Create notification*/
                    // One channel serves every notification of the app on API 26+.
                    String CHANNEL_ID = "i3MC";
                    // The text is the message, a space, then the execution time: a message Done
                    // with time 10:30 gives "Done 10:30". Unlike the screenshot notification, no
                    // content intent is attached.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext(),
                            CHANNEL_ID).setContentTitle(title)
                            .setContentText(msg + " " + execution_time).setTicker("i3MC")
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setSmallIcon(R.mipmap.ic_launcher_round);
                    // Id 0 is shared with ReadCommandStatus, so this replaces whichever of the two
                    // notifications was posted last.
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        String channelName = "Channel human readable title";
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel mChannel = new NotificationChannel(
                                CHANNEL_ID, channelName, importance);
                        // Re-creating the existing i3MC channel leaves any importance the user has
                        // set untouched.
                        mNotificationManager.createNotificationChannel(mChannel);
                        mBuilder.setChannelId(CHANNEL_ID);
                    }

                    // notificationID allows you to update the notification later on.
                    mNotificationManager.notify(0, mBuilder.build());

                }
            }catch(JSONException e){
                Log.e("ReadHidupCommandStatus", "Unreadable command status", e);
            }
        }
    }

}
