/*
 * Shows a dialog where the user picks a time of day and asks a server to add an on/off power
 * schedule for it. A tap on the set button turns the picker's hour and minute into an HH:MM string
 * in strTime, shows the progress bar and starts CallAddTimerSchedule, which sends that string with
 * the stored device and account values as one GET request off the main thread. The reply comes
 * back to onPostExecute on the UI thread, which hides the progress bar and shows an alert chosen
 * by the reply's status field. A confirmed add relaunches the owning activity.
 */
package com.lorrirex.i3drc.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.lorrirex.i3drc.ListOnOffPowerSchedule;
import com.lorrirex.i3drc.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor copies every request value into fields because CallAddTimerSchedule, an inner
 * class, reads them later from its background thread, after the button has been tapped.
 */
public class AddOnOffPowerSchedule extends Dialog {
    Context context;
    ListOnOffPowerSchedule activity;
    /**
     * Written by the click handler and read by doInBackground; it is empty until the first tap and
     * then holds an HH:MM string.
     */
    String strTime = "";
    String keycode = "";
    String user_id = "";
    Long id = 0L;
    Button btnSet;
    ProgressDialog progressDialog;
    String server;
    String mac_address;
    String android_id;
    String cms_url;
    String fmt_name;
    String fmt_id;
    ProgressBar pb;

    public AddOnOffPowerSchedule(@NonNull Context context, final ListOnOffPowerSchedule activity, String keycode, String user_id, String server, String mac_address, String android_id, String cms_url, String fmt_name, String fmt_id) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.keycode = keycode;
        this.user_id = user_id;
        this.server = server;
        this.mac_address = mac_address;
        this.android_id = android_id;
        this.cms_url = cms_url;
        this.fmt_name = fmt_name;
        this.fmt_id = fmt_id;

        // The layout has to be in place before the findViewById calls below, or those lookups
        // would find no views.
        setContentView(R.layout.add_schedule_onoff_power);

        setTitle("Add Schedule");

        btnSet = findViewById(R.id.date_time_set);
        pb = findViewById(R.id.pBar);

        // The bar stays hidden until a request is in flight, and onPostExecute hides it again on
        // every outcome.
        pb.setVisibility(ProgressBar.GONE);

        btnSet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TimePicker timePicker = findViewById(R.id.time_picker);
                timePicker.is24HourView();
                // Left-pads to two digits by prefixing "00" and cutting off as many leading
                // characters as the raw number has: 7 gives "007".substring(1) = "07", and 13
                // gives "0013".substring(2) = "13".
                String hour = ("00" + timePicker.getCurrentHour().toString()).substring(timePicker.getCurrentHour().toString().length());
                String minute = ("00" + timePicker.getCurrentMinute().toString()).substring(timePicker.getCurrentMinute().toString().length());

                // getCurrentHour is in the 0 to 23 range whatever the display mode, so 9 hours and
                // 5 minutes become "09:05" and 21:30 stays "21:30".
                strTime = hour + ":" + minute;

                if(strTime != null) {
                    pb.setVisibility(ProgressBar.VISIBLE);

                    // The task reads strTime when doInBackground runs, so the value set just above
                    // is what gets sent.
                    new CallAddTimerSchedule().execute();
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setTitle("Failed");
                    b.setMessage("All field required");
                    b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                }
            }
        });
    }

    /**
     * Runs one add request: the network call in doInBackground, the UI reaction in onPostExecute,
     * with a null result passed between them to mean the request failed.
     */
    private class CallAddTimerSchedule extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject result = null;

            // The endpoint path is appended directly to cms_url.
            String sendStatusApi = cms_url + "/api/i3mc_switch_schedule.php";
            // All values go as query parameters of a GET; command, remark and action are fixed
            // strings, with action always "add".
            ANRequest request = AndroidNetworking.get(sendStatusApi)
                    .addQueryParameter("keycode", keycode)
                    .addQueryParameter("user_id", user_id)
                    .addQueryParameter("timer", strTime)
                    .addQueryParameter("server", server)
                    .addQueryParameter("android_id", android_id)
                    .addQueryParameter("mac_address", mac_address)
                    .addQueryParameter("command", "restart")
                    .addQueryParameter("remark", "I3MC Smart Switch On/Off Schedule")
                    .addQueryParameter("action", "add")
                    .setPriority(Priority.HIGH)
                    .build();
            // executeForJSONObject blocks until the reply arrives, which is why it runs in
            // doInBackground and not on the UI thread.
            ANResponse<JSONObject> _response = request.executeForJSONObject();

            if(_response.isSuccess()) {
                result = _response.getResult();
            } else {
                // Toasts must be shown on the UI thread
                if(_response.getError().getErrorCode() == 0) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, R.string.server_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            // Request failed; the user has already been notified
            if(response == null) {
                pb.setVisibility(ProgressBar.GONE);
                return;
            }

            try {
                // A status of "1" means the add succeeded; a reply without a status key throws
                // JSONException and lands in the catch block below.
                if(response.getString("status").equals("1")) {
                    pb.setVisibility(ProgressBar.GONE);
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setMessage("Successfully add on off power schedule.");
                    b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Finishing the activity and then starting it with its own intent
                            // relaunches it with the same extras, so it is built again from
                            // scratch.
                            activity.finish();
                            activity.startActivity(activity.getIntent());
                        }
                    });
                    b.create().show();
                } else {
                    pb.setVisibility(ProgressBar.GONE);
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    // Any other status shows the server's product_key_status text after a
                    // localized label; if that key is missing, getString throws and the catch
                    // block's message is shown instead.
                    b.setMessage(activity.getString(R.string.product_key_status) + " " + response.getString("product_key_status"));
                    b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                }
            } catch (JSONException e) {
                // Reached when the reply lacks status or, for a status other than "1",
                // product_key_status.
                pb.setVisibility(ProgressBar.GONE);
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setMessage(R.string.client_cmp_not_found);
                b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.create().show();
            }
        }
    }
}
