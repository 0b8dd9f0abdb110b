/*
 * Shows a dialog where the user picks a time of day and a radio option, then records a screenshot
 * schedule both in a local database row and on a server. A tap on the set button builds an HH:MM
 * string, saves a ScreenshotSchedule row, keeps its id in the id field and starts
 * CallAddTimerSchedule, which sends a GET request off the main thread. onPostExecute then either
 * stores the server's timer_id in that row and relaunches the owning activity, or deletes the row
 * and re-enables the button. The row must be saved before the task starts, since every outcome of
 * the task looks it up by id.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.lorrirex.i3drc.ListScreenshotSchedule;
import com.lorrirex.i3drc.ORM.ScreenshotSchedule;
import com.lorrirex.i3drc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddScreenshotSchedule extends Dialog {
    Context context;
    ListScreenshotSchedule activity;
    String strTime = "";
    String keycode = "";
    String user_id = "";
    /**
     * Id of the row saved by the latest tap, 0 until then; onPostExecute uses it to update or
     * delete that same row.
     */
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
    private RadioGroup radioGroup;
    private RadioButton radioButton;

    public AddScreenshotSchedule(@NonNull Context context, final ListScreenshotSchedule activity, String keycode, String user_id, String server, String mac_address, String android_id, String cms_url, String fmt_name, String fmt_id) {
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

        setContentView(R.layout.add_schedule_screenshot);

        setTitle("Add Schedule");

        btnSet = findViewById(R.id.date_time_set);
        radioGroup = findViewById(R.id.radio);
        pb = findViewById(R.id.pBar);

        pb.setVisibility(ProgressBar.GONE);

        btnSet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With no option checked this is -1, and findViewById(-1) gives null, so
                // radioButton is null and the alert below is shown.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                radioButton = findViewById(selectedId);

                TimePicker timePicker = findViewById(R.id.time_picker);
                timePicker.is24HourView();
                // Same two-digit padding as a prefix-and-cut: hour 5 gives "005".substring(1) =
                // "05", hour 17 gives "0017".substring(2) = "17".
                String hour = ("00" + timePicker.getCurrentHour().toString()).substring(timePicker.getCurrentHour().toString().length());
                String minute = ("00" + timePicker.getCurrentMinute().toString()).substring(timePicker.getCurrentMinute().toString().length());

                strTime = hour + ":" + minute;

                // Both the local save and the request happen only when an option is checked;
                // otherwise nothing is stored and the alert asks for all fields.
                if(radioButton != null && strTime != null) {
                    pb.setVisibility(ProgressBar.VISIBLE);
                    // One request at a time: a second tap would save a second row and overwrite id.
                    btnSet.setEnabled(false);

                    // Store schedule into DB
                    ScreenshotSchedule ss = new ScreenshotSchedule("", "", "", keycode, strTime, "", server, android_id, mac_address, cms_url, fmt_name, fmt_id);
                    // save returns the new row's id, kept in the id field so onPostExecute can
                    // find this exact row after the network call and set its server id from the
                    // reply's timer_id.
                    id = ss.save();

                    // Started only after the row exists, because each branch of onPostExecute
                    // looks it up by id.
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

    private class CallAddTimerSchedule extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject result = null;

            // Unlike the power schedule request, this one also sends cms_url, fmt_name and fmt_id,
            // and no command or remark.
            String sendStatusApi = cms_url + "/api/i3mc_screenshot_schedule.php";
            ANRequest request = AndroidNetworking.get(sendStatusApi)
                    .addQueryParameter("keycode", keycode)
                    .addQueryParameter("user_id", user_id)
                    .addQueryParameter("timer", strTime)
                    .addQueryParameter("server", server)
                    .addQueryParameter("android_id", android_id)
                    .addQueryParameter("mac_address", mac_address)
                    .addQueryParameter("cms_url", cms_url)
                    .addQueryParameter("fmt_name", fmt_name)
                    .addQueryParameter("fmt_id", fmt_id)
                    .addQueryParameter("action", "add")
                    .setPriority(Priority.HIGH)
                    .build();
            // Blocking call, so it stays here on the background thread.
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

            // Request failed; the user has already been notified. The row saved for it is removed, as
            // on every failure below, and the set button takes a new try.
            if(response == null) {
                pb.setVisibility(ProgressBar.GONE);
                ScreenshotSchedule.findById(ScreenshotSchedule.class, id).delete();
                btnSet.setEnabled(true);
                return;
            }

            try {
                // On status "1" the local row is kept and linked to the server's schedule by
                // storing timer_id in it.
                if(response.getString("status").equals("1")) {
                    pb.setVisibility(ProgressBar.GONE);

                    ScreenshotSchedule updateSS = ScreenshotSchedule.findById(ScreenshotSchedule.class, id);
                    // If timer_id is missing, getString throws before the save, and the catch
                    // block deletes the row instead.
                    updateSS.setSs_id(response.getString("timer_id"));
                    updateSS.save();

                    // The activity is relaunched at once with no confirmation alert, and the set
                    // button is not re-enabled on this path because the activity is being
                    // finished.
                    activity.finish();
                    activity.startActivity(activity.getIntent());
                } else {
                    pb.setVisibility(ProgressBar.GONE);
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setMessage(activity.getString(R.string.product_key_status) + " " + response.getString("product_key_status"));
                    // The row is deleted before the alert is shown, so it is gone even if the user
                    // never taps OK.
                    ScreenshotSchedule.findById(ScreenshotSchedule.class, id).delete();
                    btnSet.setEnabled(true);
                    b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                }
            } catch (JSONException e) {
                pb.setVisibility(ProgressBar.GONE);
                // Reached when the reply lacks status, timer_id or product_key_status; the row is
                // removed and the button re-enabled just as on a failed request.
                ScreenshotSchedule.findById(ScreenshotSchedule.class, id).delete();
                btnSet.setEnabled(true);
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
