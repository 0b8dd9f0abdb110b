/*
 * Shows the remote-control actions for one device, identified by the keycode, server and related
 * values passed in the launching intent. Three buttons send a device command through
 * CallAddCommand, and one sends a switch-controller restart through
 * CallAddSwitchControllerOnOffCommand. Each task runs a GET request off the UI thread. When the
 * reply reports success, the task schedules a repeating one-minute broadcast alarm to a
 * status-reading receiver and shows a confirmation dialog. The other buttons open further screens
 * that receive the same device extras, and the tasks use the extras and progress bar set up in
 * onCreate.
 */
package com.lorrirex.i3drc;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.eqot.fontawesome.FontAwesome;
import com.lorrirex.i3drc.broadcast.ReadCommandStatus;
import com.lorrirex.i3drc.broadcast.ReadHidupCommandStatus;
import com.lorrirex.i3drc.broadcast.ReadSwitchCommandStatus;

import org.json.JSONObject;

public class RequestDeviceStatus extends Activity {

    SharedPreferences sharedpreferences;
    TextView tvKeycode, txt_title, back, action;
    /**
     * Device extras copied from the launching intent. Any of them is null if the caller did not
     * put it, and each is passed on unchanged to requests, receivers and child screens.
     */
    String keycode, server, mac_address, android_id, device_id, cms_url, fmt_id, fmt_name, domain;
    /**
     * Set to rerun, reboot or screenshot by the three command buttons, and copied by each new
     * CallAddCommand when it is constructed.
     */
    String command;
    /**
     * One bar shared by both task types. Any task shows it when it starts and hides it when it
     * ends, even if another request is still in flight.
     */
    ProgressBar pb;
    View icl_header;
    /**
     * Read from preferences in onCreate. Of these, only user_id is sent anywhere, as created_by of
     * the switch command, and it is an empty string when nothing is stored.
     */
    String name, user_id, email;
    Boolean login;
    LinearLayout llhistoryBtn;
    LinearLayout llrestartAppBtn,llrestartSwitchBtn,llrebootAppBtn,llscreenshotBtn,llramSettingBtn,
            llscreenshotScheduleBtn,llrestartSwitchScheduleBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_device_status_v2);

        Intent intent = getIntent();
        keycode = intent.getStringExtra("keycode");
        server = intent.getStringExtra("server");
        domain = intent.getStringExtra("domain");
        mac_address = intent.getStringExtra("mac_address");
        android_id = intent.getStringExtra("android_id");
        device_id = intent.getStringExtra("device_id");
        cms_url = intent.getStringExtra("cms_url");
        fmt_id = intent.getStringExtra("fmt_id");
        fmt_name = intent.getStringExtra("fmt_name");

        // check login info
        sharedpreferences = getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
        login = sharedpreferences.getBoolean("login", false);
        name = sharedpreferences.getString("name", "");
        user_id = sharedpreferences.getString("user_id", "");
        email = sharedpreferences.getString("email", "");

        icl_header = findViewById(R.id.header);
        txt_title = icl_header.findViewById(R.id.txt_title);
        back = icl_header.findViewById(R.id.back);
        action = icl_header.findViewById(R.id.action);

        tvKeycode = findViewById(R.id.tvKeycode);
        pb = findViewById(R.id.pBar);
        // Stays hidden until a request starts.
        pb.setVisibility(View.GONE);

        llrestartAppBtn = findViewById(R.id.llrestartAppBtn);
        llramSettingBtn = findViewById(R.id.llramSettingBtn);
        llrebootAppBtn = findViewById(R.id.llrebootAppBtn);
        llscreenshotBtn = findViewById(R.id.llscreenshotBtn);
        llhistoryBtn = findViewById(R.id.llhistoryBtn);
        llrestartSwitchBtn = findViewById(R.id.llrestartSwitchBtn);
        llscreenshotScheduleBtn = findViewById(R.id.llscreenshotScheduleBtn);
        llrestartSwitchScheduleBtn = findViewById(R.id.llrestartSwitchScheduleBtn);

        action.setText("");
        txt_title.setText("Request Device Status");
        FontAwesome.applyToAllViews(this, findViewById(R.id.back));
        FontAwesome.applyToAllViews(this, findViewById(R.id.action));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Without both keycode and server, no listener is attached below, so every action button
        // stays inert. The back arrow still works because it is wired above this check.
        if (keycode != null && server != null) {

            tvKeycode.setText(keycode);

            llrestartAppBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each task keeps the command set here, so a second tap before the first
                    // request finishes does not change the first one's.
                    command = "rerun";
                    new CallAddCommand().execute();
                }
            });
            llrebootAppBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    command = "reboot";
                    new CallAddCommand().execute();
                }
            });
            llscreenshotBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    command = "screenshot";
                    new CallAddCommand().execute();
                }
            });
            // The history, schedule and RAM screens all receive the same seven extras, and the RAM
            // screen device_id too; domain is not among them.
            llhistoryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RequestDeviceStatus.this,
                            ListNotificationHistory.class);
                    intent.putExtra("keycode", keycode);
                    intent.putExtra("server", server);
                    intent.putExtra("mac_address", mac_address);
                    intent.putExtra("android_id", android_id);
                    intent.putExtra("cms_url", cms_url);
                    intent.putExtra("fmt_id", fmt_id);
                    intent.putExtra("fmt_name", fmt_name);
                    startActivity(intent);
                }
            });
            llrestartSwitchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes no command value. This task always asks for a restart and posts to
                    // cms_url rather than to server.
                    new CallAddSwitchControllerOnOffCommand().execute();
                }
            });
            llrestartSwitchScheduleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RequestDeviceStatus.this,
                            ListOnOffPowerSchedule.class);
                    intent.putExtra("keycode", keycode);
                    intent.putExtra("server", server);
                    intent.putExtra("mac_address", mac_address);
                    intent.putExtra("android_id", android_id);
                    intent.putExtra("cms_url", cms_url);
                    intent.putExtra("fmt_id", fmt_id);
                    intent.putExtra("fmt_name", fmt_name);
                    startActivity(intent);
                }
            });
            llscreenshotScheduleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RequestDeviceStatus.this,
                            ListScreenshotSchedule.class);
                    intent.putExtra("keycode", keycode);
                    intent.putExtra("server", server);
                    intent.putExtra("mac_address", mac_address);
                    intent.putExtra("android_id", android_id);
                    intent.putExtra("cms_url", cms_url);
                    intent.putExtra("fmt_id", fmt_id);
                    intent.putExtra("fmt_name", fmt_name);
                    startActivity(intent);
                }
            });
            llramSettingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RequestDeviceStatus.this,
                            DeviceRamSetting.class);
                    intent.putExtra("keycode", keycode);
                    intent.putExtra("server", server);
                    intent.putExtra("mac_address", mac_address);
                    intent.putExtra("android_id", android_id);
                    intent.putExtra("device_id", device_id);
                    intent.putExtra("cms_url", cms_url);
                    intent.putExtra("fmt_id", fmt_id);
                    intent.putExtra("fmt_name", fmt_name);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Back is turned into onBackPressed. Every key, Back included, is then reported as not handled
     * by returning false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();

        }
        return false;
    }

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * Sends one of the three device commands to server, then arms the receiver that polls for the
     * command's result.
     */
    private class CallAddCommand extends AsyncTask<String, Void, JSONObject> {
        /**
         * This field shadows the outer command, so doInBackground and onPostExecute both read the
         * value captured when new CallAddCommand() ran.
         */
        private final String command = RequestDeviceStatus.this.command;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            // The path is appended directly to server. Device identity and the command travel as
            // query parameters on a GET.
            String sendApi = server + "/api/live/add_command";

            ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode", keycode)
                    .addQueryParameter("android_id", android_id)
                    .addQueryParameter("mac_address", mac_address)
                    .addQueryParameter("command", command)
                    .setPriority(Priority.HIGH)
                    .build();

            // executeForJSONObject blocks the calling thread until the reply is parsed or fails,
            // which is why it runs here on the background thread.
            ANResponse<JSONObject> response = request.executeForJSONObject();
            if (response.isSuccess()) {

                return response.getResult();
            } else {
                ANError error = response.getError();
                // An error code of 0 means no HTTP response arrived, so it is reported as a
                // network problem. Any other code is an HTTP status from the server.
                final int errorCode = error.getErrorCode();
                // toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            Toast.makeText(RequestDeviceStatus.this, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(RequestDeviceStatus.this, R.string.server_error, Toast.LENGTH_LONG).show();

                        }
                    }
                });

                // Null tells onPostExecute that the error was already reported and nothing else
                // should happen.
                return null;
            }
        } //doInBackground

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            try {
                // The bar is hidden before any JSON is read, so a missing field that throws below
                // still leaves it hidden.
                pb.setVisibility(View.GONE);

                if (response == null) {
                    return;
                }

                // A reply without a status string throws JSONException, which is caught at the
                // end, so no dialog and no alarm follow. Any status other than exactly OK gets the
                // failure dialog.
                if (response.getString("status").equals("OK")) {


                    Intent alarmIntent = null;
                    // The listeners only ever set screenshot, rerun or reboot, so one of two
                    // receivers is chosen. ReadCommandStatus handles screenshots, and
                    // ReadHidupCommandStatus handles both restart commands.
                    if (command.equals("screenshot")) {
                        alarmIntent = new Intent(getApplicationContext(), ReadCommandStatus.class);
                    }
                    else if (command.equals("rerun") || command.equals("reboot")){
                        alarmIntent = new Intent(getApplicationContext(), ReadHidupCommandStatus.class);
                    }

                    // get(...).toString() accepts a numeric or a string command_id. A reply
                    // lacking it throws, which skips both the alarm and the dialog.
                    alarmIntent.putExtra("command_id", response.get("command_id").toString());
                    alarmIntent.putExtra("command", command);
                    alarmIntent.putExtra("server", server);
                    alarmIntent.putExtra("cms_url", cms_url);
                    alarmIntent.putExtra("android_id", android_id);
                    alarmIntent.putExtra("mac_address", mac_address);
                    alarmIntent.putExtra("keycode", keycode);
                    alarmIntent.putExtra("fmt_id", fmt_id);
                    alarmIntent.putExtra("fmt_name", fmt_name);
                    // prepare pending intent
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(RequestDeviceStatus.this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    // set alarmmanager
                    AlarmManager am =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
                    // The pending intent uses request code 0 with FLAG_CANCEL_CURRENT, so an
                    // earlier one aimed at the same receiver class is cancelled and only the
                    // newest command's extras keep being delivered. Screenshot and restart
                    // receivers are different classes, so their alarms can run side by side. The
                    // alarm fires at once and then every 60 * 1000 = 60,000 ms, waking the device.
                    // On newer Android versions, repeating alarms are inexact.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, pendingIntent);
                    Log.d("ME", "Alarm started");

                    AlertDialog.Builder alertDialogbulider = new AlertDialog.Builder(RequestDeviceStatus.this);
                    alertDialogbulider.setMessage("Successful sent! , App will received the response shortly");

                    alertDialogbulider.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });

                    AlertDialog alertd = alertDialogbulider.create();
                    // A screen left before the reply arrived has no window for a dialog.
                    if (!isFinishing()) {
                        alertd.show();
                    }

                } else {
                    pb.setVisibility(View.GONE);
                    AlertDialog.Builder alertDialogbulider = new AlertDialog.Builder(RequestDeviceStatus.this);

                    // Any status other than OK lands here, including the same word in another
                    // letter case.
                    alertDialogbulider.setMessage(R.string.request_status_falied);

                    alertDialogbulider.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });

                    AlertDialog alertd = alertDialogbulider.create();
                    // A screen left before the reply arrived has no window for a dialog.
                    if (!isFinishing()) {
                        alertd.show();
                    }
                }
            } catch (org.json.JSONException e) {
            }
        } //onpost
    }

    /**
     * Asks the CMS to restart the device's power switch controller. On status 1 it arms
     * ReadSwitchCommandStatus to poll for the outcome.
     */
    private class CallAddSwitchControllerOnOffCommand extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            // Unlike CallAddCommand, this request goes to cms_url. It sends fixed values: command
            // restart, status 0, the stored user_id as created_by and a fixed remark.
            String sendApi = cms_url + "/api/i3mc_add_smart_switch_command.php";

            ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode", keycode)
                    .addQueryParameter("command", "restart")
                    .addQueryParameter("status", "0")
                    .addQueryParameter("created_by", user_id)
                    .addQueryParameter("remark", "Request from i3MC app")
                    .setPriority(Priority.HIGH)
                    .build();

            // The call blocks this background thread, and failures are reported by toast on the UI
            // thread, as in CallAddCommand.
            ANResponse<JSONObject> response = request.executeForJSONObject();
            if (response.isSuccess()) {

                return response.getResult();
            } else {
                ANError error = response.getError();
                final int errorCode = error.getErrorCode();
                // toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            Toast.makeText(RequestDeviceStatus.this, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(RequestDeviceStatus.this, R.string.server_error, Toast.LENGTH_LONG).show();

                        }
                    }
                });

                return null;
            }
        } //doInBackground

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            try {
                // The bar is hidden first, so a JSONException below still leaves it hidden.
                pb.setVisibility(View.GONE);

                if (response == null) {
                    return;
                }

                // This endpoint signals success with the string 1 rather than OK. A missing status
                // throws and is swallowed at the end.
                if (response.getString("status").equals("1")) {


                    Intent alarmIntent = new Intent(getApplicationContext(), ReadSwitchCommandStatus.class);
                    // getString coerces a numeric command_id to text, so the receiver gets a
                    // string extra, as in CallAddCommand.
                    alarmIntent.putExtra("command_id", response.getString("command_id"));
                    alarmIntent.putExtra("server", server);
                    alarmIntent.putExtra("cms_url", cms_url);
                    alarmIntent.putExtra("keycode", keycode);
                    alarmIntent.putExtra("fmt_id", fmt_id);
                    alarmIntent.putExtra("fmt_name", fmt_name);
                    // domain is passed here, while command, android_id and mac_address are not.
                    alarmIntent.putExtra("domain", domain);
                    // prepare pending intent
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(RequestDeviceStatus.this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    // set alarmmanager
                    AlarmManager am =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
                    // This is the same one-minute wake-up alarm as in CallAddCommand. Its intent
                    // targets a different receiver class, so FLAG_CANCEL_CURRENT replaces only an
                    // earlier switch-restart alarm and never a command alarm.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, pendingIntent);
                    Log.d("ME", "Alarm started");

                    AlertDialog.Builder alertDialogbulider = new AlertDialog.Builder(RequestDeviceStatus.this);
                    alertDialogbulider.setMessage("Request restart power switch controller sent!, App will received the response shortly");

                    alertDialogbulider.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });

                    AlertDialog alertd = alertDialogbulider.create();
                    // A screen left before the reply arrived has no window for a dialog.
                    if (!isFinishing()) {
                        alertd.show();
                    }

                } else {
                    pb.setVisibility(View.GONE);
                    AlertDialog.Builder alertDialogbulider = new AlertDialog.Builder(RequestDeviceStatus.this);

                    alertDialogbulider.setMessage(R.string.request_status_falied);

                    alertDialogbulider.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });

                    AlertDialog alertd = alertDialogbulider.create();
                    // A screen left before the reply arrived has no window for a dialog.
                    if (!isFinishing()) {
                        alertd.show();
                    }
                }
            } catch (org.json.JSONException e) {
            }
        } //onpost
    }


}
