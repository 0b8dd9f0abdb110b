/*
 * Polls the server for the result of a screenshot command. On each broadcast it reads the stored
 * user from the Myi3MC preferences and the command details from the intent. With a network
 * present, it queries hidupReadCommand.php on a background task. A reply with top-level status 1
 * removes this receiver's repeating alarm and copies the screenshot details from hidup_screenshot
 * into fields. It then starts a second task that records them through i3mc_screenshot_log.php and
 * posts a notification whose tap opens NotificationAction with the same details. Both tasks work
 * only from the receiver's fields, and a failed request shows a toast on the main thread and stops
 * there.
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
import com.lorrirex.i3drc.NotificationAction;
import com.lorrirex.i3drc.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class ReadCommandStatus extends BroadcastReceiver {
    /**
     * command_id, cms_url, keycode and the device identifiers come from the intent; filename,
     * file_path, current_ram, cpu_temperature and date_created are filled only from a status-1
     * reply, then go to the log request and the notification.
     */
    String command_id,cms_url,keycode,filename,file_path,current_ram;
    String cpu_temperature,android_id,date_created;
    String fmt_name,fmt_id,mac_address,server;
    SharedPreferences sharedpreferences;
    Context context;
    Boolean login;
    String name,email,user_id;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The preferences are read again on every broadcast; a missing key gives false or an empty
        // string, so user_id reaches the log endpoint empty when none is stored.
        this.sharedpreferences = context.getSharedPreferences("Myi3MC",Context.MODE_PRIVATE);
        login = sharedpreferences.getBoolean("login", false);
        this.name=sharedpreferences.getString("name","");
        this.user_id=sharedpreferences.getString("user_id","");
        this.email=sharedpreferences.getString("email","");
        this.context=context;
        this.command_id = intent.getStringExtra("command_id");
        // server is only passed on, to the log request and the notification; both request URLs
        // here are built from cms_url.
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
        if(isConnected==true){
            new ReadCommandStatus.CallCommandStatus().execute();
        }
    }
    /**
     * Started only from CallCommandStatus.onPostExecute, once the screenshot fields are set. It
     * sends the command, user, device and screenshot details to i3mc_screenshot_log.php with
     * action add.
     */
    private class CallInsertScreenshotLog extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... strings) {
            // A random value gives every request a different URL, so two otherwise identical calls
            // never share a query string.
            String rand=String.valueOf(Math.random());
            String sendApi=cms_url+"/api/i3mc_screenshot_log.php";
            ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("command_id", command_id)
                    .addQueryParameter("command", "i3MC Request Screenshot")
                    .addQueryParameter("user_id", user_id)
                    .addQueryParameter("keycode", keycode)
                    .addQueryParameter("filename", filename)
                    .addQueryParameter("file_path", file_path)
                    .addQueryParameter("current_ram", current_ram)
                    .addQueryParameter("cpu_temperature", cpu_temperature)
                    .addQueryParameter("cms_url", cms_url)
                    .addQueryParameter("fmt_id", fmt_id)
                    .addQueryParameter("fmt_name", fmt_name)
                    .addQueryParameter("server", server)
                    .addQueryParameter("date_created", date_created)
                    .addQueryParameter("action", "add")
                    .addQueryParameter("rand", rand)
                    .setPriority(Priority.HIGH)
                    .build();
            ANResponse<JSONObject> _response = request.executeForJSONObject();
            if (_response.isSuccess()) {
                return _response.getResult();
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
                String status = response.getString("status");
                // Status 1 only writes a log line; any other status ends silently.
                if (status.equals("1")) {
                    Log.d("ME","Success insert screenshot log");
                }
            }catch(JSONException e){

            }
        }
    }
    /**
     * Runs one status query per broadcast. Its onPostExecute is the one place that stops the
     * alarm, fills the screenshot fields and starts CallInsertScreenshotLog.
     */
    private class CallCommandStatus extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... strings) {
            String rand=String.valueOf(Math.random());
            String sendApi=cms_url+"/api/hidupReadCommand.php";
            ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode",keycode )
                    .addQueryParameter("android_id",android_id )
                    .addQueryParameter("mac_address", mac_address)
                    .addQueryParameter("command_id", command_id)
                    .addQueryParameter("rand", rand)
                    .setPriority(Priority.HIGH)
                    .build();
            ANResponse<JSONObject> _response = request.executeForJSONObject();
            if (_response.isSuccess()) {
                return _response.getResult();
            } else {
                // The toasts are chosen by the same rule as before: code 0 means no response came
                // back.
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
                String status = response.getString("status");
                if (status.equals("1")) {
                    Log.d("ME","Notification started");
                    Intent myAlarm = new Intent(context, ReadCommandStatus.class);
                    // Extras are ignored in matching, so this PendingIntent matches any earlier
                    // one for this receiver with request code 0, which FLAG_CANCEL_CURRENT
                    // cancels. The cancel call below then removes the alarm set just before it, so
                    // after a success no repeating alarm for this receiver with code 0 remains.
                    PendingIntent pendingIntentCommandStatus = PendingIntent.getBroadcast(context, 0, myAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TimeUnit.MINUTES.toMillis(1), pendingIntentCommandStatus);
                    am.cancel(pendingIntentCommandStatus);
                    // Each of these four values is kept only when the reply holds it non-empty; an
                    // empty string leaves the field as it was before this reply. A missing
                    // hidup_screenshot object or key throws JSONException after the alarm is
                    // already cancelled, so polling stops with no log entry and no notification.
                    if(!response.getJSONObject("hidup_screenshot").getString("filename").equals("")){
                        filename = response.getJSONObject("hidup_screenshot").getString("filename");
                    }
                    if(!response.getJSONObject("hidup_screenshot").getString("file_path").equals("")){
                        file_path = response.getJSONObject("hidup_screenshot").getString("file_path");
                    }
                    if(!response.getJSONObject("hidup_screenshot").getString("current_ram").equals("")){
                        current_ram = response.getJSONObject("hidup_screenshot").getString("current_ram");
                    }
                    if(!response.getJSONObject("hidup_screenshot").getString("cpu_temperature").equals("")){
                        cpu_temperature = response.getJSONObject("hidup_screenshot").getString("cpu_temperature");
                    }
                    // Unlike the four values above, date_created is copied even when empty.
                    date_created = response.getJSONObject("hidup_screenshot").getString("date_created");
                    // Started only after all five screenshot fields are set, because the task
                    // reads them from the fields when its background step runs.
                    new ReadCommandStatus.CallInsertScreenshotLog().execute();
                    /*Create notification*/
                    Intent intent = new Intent(context, NotificationAction.class);
                    intent.putExtra("keycode", keycode);
                    intent.putExtra("server", server);
                    intent.putExtra("cms_url", cms_url);
                    intent.putExtra("file_path", file_path);
                    intent.putExtra("filename", filename);
                    intent.putExtra("current_ram", current_ram);
                    intent.putExtra("cpu_temperature", cpu_temperature);
                    intent.putExtra("fmt_name", fmt_name);
                    intent.putExtra("fmt_id", fmt_id);
                    intent.putExtra("id", "1");
                    // FLAG_UPDATE_CURRENT with request code 0 rewrites the extras of any matching
                    // PendingIntent, so an older notification still on screen also opens
                    // NotificationAction with the newest details.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // One channel serves every notification of the app on API 26+.
                    String CHANNEL_ID = "i3MC";
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext(),
                            CHANNEL_ID).setContentTitle(context.getString(R.string.request_screenshot_device))
                            .setContentText(context.getString(R.string.success_request_screenshot_device) + " " + keycode).setTicker("i3MC")
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_launcher_round);
                    // Notification id 0 is also used by ReadHidupCommandStatus, so each new
                    // notification replaces whichever one was posted last under that id.
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        String channelName = "Channel human readable title";
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel mChannel = new NotificationChannel(
                                CHANNEL_ID, channelName, importance);
                        // Creating a channel that already exists does not reset the importance the
                        // user may have set, so this can run on every success.
                        mNotificationManager.createNotificationChannel(mChannel);
                        mBuilder.setChannelId(CHANNEL_ID);
                    }

                    // notificationID allows you to update the notification later on.
                    mNotificationManager.notify(0, mBuilder.build());

                }
            }catch(JSONException e){

            }
        }
    }

}
