/*
 * Lists screenshot schedules through the local ScreenshotSchedule table, using the server only to
 * refresh that table. onCreate gathers the user from preferences and the device from the intent,
 * initialises Sugar, and then either starts CallScreenhotSchedule or, offline, runs the same
 * keycode query and copy loop that onPostExecute runs after saving. SugarContext.init has to run
 * before either branch touches the table. Navigation and the add dialog work as on the power
 * schedule screen: system back reopens RequestDeviceStatus with the device extras, and the header
 * arrow opens ListKeycode.
 */
package com.lorrirex.i3drc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.eqot.fontawesome.FontAwesome;
import com.lorrirex.i3drc.ORM.ScreenshotSchedule;
import com.lorrirex.i3drc.adapter.ScreenScheduleAdapter;
import com.lorrirex.i3drc.dialog.AddScreenshotSchedule;
import com.orm.SugarContext;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the screenshot schedules for one keycode, backed by the local ScreenshotSchedule table.
 * Online, the server's rows are replaced by the server's list and read back. Offline, the rows left
 * from the last fetch are shown.
 */
public class ListScreenshotSchedule extends Activity {

    SharedPreferences sharedpreferences;
    /**
     * Except device_id, the values from keycode to fmt_name come from the intent and feed the add
     * dialog, the back intent and the keycode filter of every read.
     */
    String name, user_id, email, server, mac_address, android_id, keycode, cms_url, device_id, fmt_id, fmt_name;
    Boolean login;
    ListView listView;
    List<ScreenshotSchedule> screenshotScheduleList;
    /**
     * Holds fresh copies of the queried rows for the adapter and is made anew on each read.
     */
    ArrayList<ScreenshotSchedule> screenshotScheduleArrayList;

    View icl_header;
    TextView txt_title;
    TextView back;
    TextView action;

    ProgressBar pb;
    TextView tvChannelLogo, tvKeycodeName, tvCmpLink, tvChannelCode, tvChannelName, tvNoRecord;
    LinearLayout llActionAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screenshot_schedule);
        // Unlike the power schedule screen, this one does not write server or cms_url back into
        // these preferences.
        sharedpreferences = getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);

        login = sharedpreferences.getBoolean("login", false);
        name = sharedpreferences.getString("name", "");
        user_id = sharedpreferences.getString("user_id", "");
        email = sharedpreferences.getString("email", "");

        //Header
        icl_header = findViewById(R.id.header);
        txt_title = icl_header.findViewById(R.id.txt_title);
        back = icl_header.findViewById(R.id.back);
        action = icl_header.findViewById(R.id.action);

        pb = findViewById(R.id.pBar);
        tvChannelLogo = findViewById(R.id.tvChannelLogo);
        tvKeycodeName = findViewById(R.id.tvKeycodeName);
        tvCmpLink = findViewById(R.id.tvCmpLink);
        tvChannelCode = findViewById(R.id.tvChannelCode);
        tvChannelName = findViewById(R.id.tvChannelName);
        tvNoRecord = findViewById(R.id.tvNoRecord);
        llActionAdd = findViewById(R.id.llActionAdd);
        listView = findViewById(R.id.list);

        tvChannelLogo.setText("{fa-cog}");
        action.setText("");
        txt_title.setText("Keycode Monitor");


        FontAwesome.applyToAllViews(this, findViewById(R.id.back));
        FontAwesome.applyToAllViews(this, findViewById(R.id.action));
        FontAwesome.applyToAllViews(this, findViewById(R.id.tvChannelLogo));
        //Intent data
        Intent intent = getIntent();
        keycode = intent.getStringExtra("keycode");
        server = intent.getStringExtra("server");
        mac_address = intent.getStringExtra("mac_address");
        android_id = intent.getStringExtra("android_id");
        cms_url = intent.getStringExtra("cms_url");
        fmt_id = intent.getStringExtra("fmt_id");
        fmt_name = intent.getStringExtra("fmt_name");

        // initial txt
        tvKeycodeName.setText(keycode);
        tvCmpLink.setText(cms_url);
        tvChannelCode.setText(fmt_id);
        tvChannelName.setText(fmt_name);


        // Init ORM
        SugarContext.init(this);
        // The header arrow opens ListKeycode with no extras and closes this screen, bypassing
        // onBackPressed.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListScreenshotSchedule.this, ListKeycode.class);
                startActivity(i);
                finish();
            }
        });
        llActionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the device values this screen was opened with, plus the user_id
                // read from preferences.
                new AddScreenshotSchedule(ListScreenshotSchedule.this, ListScreenshotSchedule.this, keycode, user_id, server, mac_address, android_id, cms_url, fmt_name, fmt_id).show();
            }
        });

        // A connected or connecting network starts the fetch; otherwise the stored rows are read
        // at once, with no alert, unlike the power schedule screen.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            new CallScreenhotSchedule().execute();
        } else {
            Select<ScreenshotSchedule> s = Select.from(ScreenshotSchedule.class)
                    .where("KEYCODE = ?", new String[]{String.valueOf(keycode)})
                    .limit("100");
            // Matches rows whose KEYCODE equals this screen's keycode, at most 100 of them;
            // String.valueOf turns a missing keycode into the text "null", which is then matched
            // literally.
            screenshotScheduleList = s.list();
            screenshotScheduleArrayList = new ArrayList<>();
            // With no matching rows, no adapter is set and tvNoRecord keeps its state; only the
            // progress bar is hidden.
            if (screenshotScheduleList.size() > 0) {
                for (int i = 0; i < screenshotScheduleList.size(); i++) {
                    // Each stored row is copied field by field into a new ScreenshotSchedule
                    // through the twelve-argument constructor, in the same argument order used
                    // when saving server entries.
                    screenshotScheduleArrayList.add(new ScreenshotSchedule(screenshotScheduleList.get(i).getSs_id(), screenshotScheduleList.get(i).getUser_id(), screenshotScheduleList.get(i).getCommand_id(),
                            screenshotScheduleList.get(i).getKeycode(), screenshotScheduleList.get(i).getSchedule_time(), screenshotScheduleList.get(i).getExecution_time(),
                            screenshotScheduleList.get(i).getServer(), screenshotScheduleList.get(i).getAndroid_id(), screenshotScheduleList.get(i).getMac_address(),
                            screenshotScheduleList.get(i).getCms_url(), screenshotScheduleList.get(i).getFmt_name(), screenshotScheduleList.get(i).getFmt_id()));
                }
                ScreenScheduleAdapter adapter = new ScreenScheduleAdapter(ListScreenshotSchedule.this, screenshotScheduleArrayList);
                listView.setAdapter(adapter);
                pb.setVisibility(View.GONE);
                tvNoRecord.setVisibility(View.GONE);
            } else {
                pb.setVisibility(View.GONE);
            }

        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back key press is routed to onBackPressed; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Reopens RequestDeviceStatus with the seven device extras it was given, then closes this
        // screen.
        Intent i = new Intent(this, RequestDeviceStatus.class);
        i.putExtra("keycode", keycode);
        i.putExtra("server", server);
        i.putExtra("mac_address", mac_address);
        i.putExtra("android_id", android_id);
        i.putExtra("cms_url", cms_url);
        i.putExtra("fmt_id", fmt_id);
        i.putExtra("fmt_name", fmt_name);
        startActivity(i);
        finish();
        super.onBackPressed();
    }


    /**
     * Runs once per onCreate when online: doInBackground does the blocking request, and
     * onPostExecute, on the UI thread, syncs the table and fills the list.
     */
    private class CallScreenhotSchedule extends AsyncTask<String, Void, JSONObject> {
        JSONObject myJson;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected JSONObject doInBackground(String... strings) {

            // rand makes each request URL differ from the previous one.
            String rand = String.valueOf(Math.random());
            String sendApi = cms_url + "/api/i3mc_screenshot_schedule.php";

            // The request is keyed by user_id with action "list" and carries no keycode, so the
            // reply can hold schedules of several keycodes; this is why the table stores all of
            // them and every read filters by keycode.
            ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("user_id", user_id)
                    .addQueryParameter("action", "list")
                    .addQueryParameter("rand", rand)
                    .setPriority(Priority.HIGH)
                    .build();

            // Blocks this worker thread until a reply or an error arrives.
            ANResponse<JSONObject> response = request.executeForJSONObject();
            if (response.isSuccess()) {
                myJson = response.getResult();
                return myJson;
            } else {
                // Toasts must be shown from the UI thread
                if (response.getError().getErrorCode() == 0) {
                    // Error code 0 is reported as a network problem and other codes as a server
                    // error; null is returned in both cases.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ListScreenshotSchedule.this, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ListScreenshotSchedule.this, R.string.server_error, Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
            return null;
        }

        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // Null means the request failed and the toast is already queued. The table keeps its
            // rows, and nothing is read back.
            if (response == null) {
                pb.setVisibility(View.GONE);
                return;
            }
            try {
                // Any status other than "1" saves nothing but still reads the stored rows below.
                if (response.getString("status").equals("1")) {
                    // Only once the server's list has come, every row for all keycodes that holds a
                    // server id is deleted, so the table holds the latest server list. The row of an
                    // add still under way has an empty ss_id until its timer_id comes, and stays. A
                    // failed delete is logged and the list is still saved.
                    //delete table
                    try {
                        // Every stored row is loaded only to test whether the table is empty
                        // before the delete runs.
                        List<ScreenshotSchedule> tm = ScreenshotSchedule.listAll(ScreenshotSchedule.class);
                        if (tm.size() > 0) {
                            ScreenshotSchedule.deleteAll(ScreenshotSchedule.class, "SSID != ?", "");
                        }
                    } catch (Exception e) {
                        Log.e("DELETE TIMER", "" + e);
                    }
                    // A reply with status "1" but no "schedule" key throws here after the delete
                    // has already run, so the server rows are gone and the list is not read back.
                    for (int i = 0; i < response.getJSONArray("schedule").length(); i++) {
                        String ss_id = response.getJSONArray("schedule").getJSONObject(i).getString("id");
                        String result_user_id = response.getJSONArray("schedule").getJSONObject(i).getString("user_id");
                        String command_id = response.getJSONArray("schedule").getJSONObject(i).getString("command_id");
                        // This keycode, like the server, android_id, mac_address, cms_url,
                        // fmt_name and fmt_id locals, shadows the activity field only inside the
                        // loop; the read-back after it uses the fields again.
                        String keycode = response.getJSONArray("schedule").getJSONObject(i).getString("keycode");
                        String schedule_time = response.getJSONArray("schedule").getJSONObject(i).getString("schedule_time");
                        String execution_time = response.getJSONArray("schedule").getJSONObject(i).getString("execution_time");
                        String server = response.getJSONArray("schedule").getJSONObject(i).getString("server");
                        String android_id = response.getJSONArray("schedule").getJSONObject(i).getString("android_id");
                        String mac_address = response.getJSONArray("schedule").getJSONObject(i).getString("mac_address");
                        String cms_url = response.getJSONArray("schedule").getJSONObject(i).getString("cms_url");
                        String fmt_name = response.getJSONArray("schedule").getJSONObject(i).getString("fmt_name");
                        String fmt_id = response.getJSONArray("schedule").getJSONObject(i).getString("fmt_id");

                        ScreenshotSchedule ss = new ScreenshotSchedule(ss_id, result_user_id, command_id, keycode, schedule_time, execution_time, server, android_id, mac_address, cms_url, fmt_name, fmt_id);
                        // Each entry becomes a new row. Because the server's rows were deleted first,
                        // repeated fetches do not pile up duplicates.
                        ss.save();
                    }

                }
                // The read-back is filtered to this screen's keycode and capped at 100 rows. A
                // JSONException during saving skips it, keeping rows saved so far, and is told as a
                // server error.
                Select<ScreenshotSchedule> s = Select.from(ScreenshotSchedule.class)
                        .where("KEYCODE = ?", new String[]{String.valueOf(keycode)})
                        .limit("100");
                // Runs the query, whose rows are then copied the same way as in the offline branch
                // of onCreate.
                screenshotScheduleList = s.list();
                screenshotScheduleArrayList = new ArrayList<>();
                if (screenshotScheduleList.size() > 0) {
                    for (int i = 0; i < screenshotScheduleList.size(); i++) {
                        screenshotScheduleArrayList.add(new ScreenshotSchedule(screenshotScheduleList.get(i).getSs_id(),
                                screenshotScheduleList.get(i).getUser_id(), screenshotScheduleList.get(i).getCommand_id(),
                                screenshotScheduleList.get(i).getKeycode(), screenshotScheduleList.get(i).getSchedule_time(),
                                screenshotScheduleList.get(i).getExecution_time(), screenshotScheduleList.get(i).getServer(),
                                screenshotScheduleList.get(i).getAndroid_id(), screenshotScheduleList.get(i).getMac_address(),
                                screenshotScheduleList.get(i).getCms_url(), screenshotScheduleList.get(i).getFmt_name(),
                                screenshotScheduleList.get(i).getFmt_id()));
                    }
                    ScreenScheduleAdapter adapter = new ScreenScheduleAdapter(ListScreenshotSchedule.this, screenshotScheduleArrayList);
                    listView.setAdapter(adapter);
                    pb.setVisibility(View.GONE);
                    tvNoRecord.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // The progress bar is hidden here because the exception skipped every other place
                // that hides it.
                pb.setVisibility(View.GONE);
                Toast.makeText(ListScreenshotSchedule.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
