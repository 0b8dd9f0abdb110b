/*
 * Lists the on/off power schedules of one keycode as fetched from the CMS server, keeping nothing
 * locally. onCreate reads the user from the "Myi3MC" preferences and the device details from the
 * launching intent, saves server and cms_url back into those preferences, wires the header and add
 * button, and starts CallOnOffPowerSchedule only when a network is up. Its doInBackground makes a
 * blocking GET and hands the JSON reply, or null on failure, to onPostExecute on the UI thread,
 * which builds the list. The system back key leads to RequestDeviceStatus with the same extras,
 * while the header arrow opens ListKeycode with none.
 */
package com.lorrirex.i3drc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.lorrirex.i3drc.ORM.OnOffPowerSchedule;
import com.lorrirex.i3drc.adapter.OnOffPowerScheduleAdapter;
import com.lorrirex.i3drc.dialog.AddOnOffPowerSchedule;
import com.orm.SugarContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListOnOffPowerSchedule extends Activity {
    SharedPreferences sharedpreferences;
    /**
     * Except device_id, the values from keycode to fmt_name are filled from the intent in onCreate
     * and carried into the add dialog and the back intent; name, user_id and email come from
     * preferences.
     */
    String name, user_id, email, server, mac_address, android_id, keycode, cms_url, device_id, fmt_id, fmt_name;
    Boolean login;
    ListView listView;
    List<OnOffPowerSchedule> onOffPowerScheduleList;
    /**
     * Made anew on each reply whose status is "1", and handed to a new adapter as it fills.
     */
    ArrayList<OnOffPowerSchedule> onOffPowerScheduleArrayList;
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
        setContentView(R.layout.list_onoffpower_schedule);
        // The same "Myi3MC" store gets server and cms_url written into it further down, so the
        // values read here were left by earlier screens.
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
        txt_title.setText("On/Off Power Schedule");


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

        // shared preferences
        SharedPreferences pref = getApplicationContext().getSharedPreferences("Myi3MC", MODE_PRIVATE); // 0 - for private mode
        // commit writes synchronously, so a screen started after this one sees the new server and
        // cms_url; a missing extra passes null, which removes that key.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("server", server);
        editor.putString("cms_url", cms_url);
        editor.commit();

        // initial txt
        tvKeycodeName.setText(keycode);
        tvCmpLink.setText(cms_url);
        tvChannelCode.setText(fmt_id);
        tvChannelName.setText(fmt_name);


        // Init ORM
        SugarContext.init(this);
        // The header arrow opens ListKeycode with no extras and closes this screen without going
        // through onBackPressed.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListOnOffPowerSchedule.this, ListKeycode.class);
                startActivity(i);
                finish();
            }
        });
        llActionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the device values this screen was opened with, plus the user_id
                // read from preferences.
                new AddOnOffPowerSchedule(ListOnOffPowerSchedule.this, ListOnOffPowerSchedule.this, keycode, user_id, server, mac_address, android_id, cms_url, fmt_name, fmt_id).show();
            }
        });

        // Only the presence of an active network is checked, and a connecting one counts, so the
        // request can still fail and is then handled in doInBackground.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            new CallOnOffPowerSchedule().execute();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(ListOnOffPowerSchedule.this);
            b.setMessage(R.string.please_check_network_connection);
            b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            b.create().show();
            // Offline, no request is made: the progress bar is hidden, the list stays empty and
            // tvNoRecord keeps the state the layout gives it.
            pb.setVisibility(View.GONE);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back key press is routed to onBackPressed; false is returned for every key, so the
        // event is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Reopens RequestDeviceStatus with the seven device extras received in onCreate, then
        // closes this screen.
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
     * Runs once per onCreate when online; the result travels through the return value, and myJson
     * only mirrors it.
     */
    private class CallOnOffPowerSchedule extends AsyncTask<String, Void, JSONObject> {
        JSONObject myJson;

        protected void onPreExecute() {
            super.onPreExecute();
        }


        protected JSONObject doInBackground(String... strings) {

            // A fresh random number is sent as rand so that each request URL differs from the one
            // before.
            String rand = String.valueOf(Math.random());
            String sendApi = cms_url + "/api/i3mc_switch_schedule.php";

            // Only keycode and rand are sent, so the reply holds the schedules of this keycode;
            // the API path is appended to cms_url exactly as received in the intent.
            ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode", keycode)
                    .addQueryParameter("rand", rand)
                    .setPriority(Priority.HIGH)
                    .build();

            // executeForJSONObject blocks until a reply or an error arrives, which is why it runs
            // here on the worker thread and not in onPostExecute.
            ANResponse<JSONObject> response = request.executeForJSONObject();
            if (response.isSuccess()) {
                myJson = response.getResult();
                return myJson;
            } else {
                // Toasts must be shown from the UI thread
                if (response.getError().getErrorCode() == 0) {
                    // Error code 0 is reported as a network problem and any other code as a server
                    // error; both paths fall through to return null.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ListOnOffPowerSchedule.this, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ListOnOffPowerSchedule.this, R.string.server_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            return null;
        }

        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // Null stands for every failed request, whose toast was already posted from
            // doInBackground.
            if (response == null) {
                pb.setVisibility(View.GONE);
                return;
            }
            try {
                // The status is compared as the string "1"; any other value only hides the
                // progress bar, and a JSONException, such as a missing status, is dropped without
                // a message.
                if (response.getString("status").equals("1")) {
                    pb.setVisibility(View.GONE);
                    onOffPowerScheduleArrayList = new ArrayList<>();
                    // The array is looked up again for every entry and every field; a missing
                    // field in entry i throws JSONException and ends the loop, leaving entries
                    // before i on screen.
                    for (int i = 0; i < response.getJSONArray("schedule").length(); i++) {

                        String onoff_id = response.getJSONArray("schedule").getJSONObject(i).getString("id");
                        String created_by = response.getJSONArray("schedule").getJSONObject(i).getString("created_by");
                        String command = response.getJSONArray("schedule").getJSONObject(i).getString("command");
                        // This local keycode shadows the activity field only inside the loop body.
                        String keycode = response.getJSONArray("schedule").getJSONObject(i).getString("keycode");
                        String schedule_time = response.getJSONArray("schedule").getJSONObject(i).getString("schedule_time");
                        String execution_time = response.getJSONArray("schedule").getJSONObject(i).getString("execution_time");
                        String status = response.getJSONArray("schedule").getJSONObject(i).getString("status");
                        String remark = response.getJSONArray("schedule").getJSONObject(i).getString("remark");
                        String date_created = response.getJSONArray("schedule").getJSONObject(i).getString("date_created");
                        String date_modified = response.getJSONArray("schedule").getJSONObject(i).getString("date_modified");

                        onOffPowerScheduleArrayList.add(new OnOffPowerSchedule(onoff_id, created_by, command, keycode, schedule_time, execution_time, status, remark, date_created, date_modified));
                        // A new adapter is set after each added entry: with two entries the first
                        // pass shows one row and the second replaces it with an adapter of both.
                        // An empty array sets no adapter and leaves tvNoRecord as it was.
                        OnOffPowerScheduleAdapter adapter = new OnOffPowerScheduleAdapter(ListOnOffPowerSchedule.this, onOffPowerScheduleArrayList);
                        listView.setAdapter(adapter);
                        pb.setVisibility(View.GONE);
                        tvNoRecord.setVisibility(View.GONE);
                    }
                } else {
                    pb.setVisibility(View.GONE);


                }
            } catch (JSONException e) {
            }
        }
    }

}
