/*
 * Shows one device's RAM warning and critical thresholds, with the action to take at each, and
 * sends changes to a CMS server. onCreate reads login details from shared preferences and device
 * identifiers from the launching Intent, and fills four spinners with fixed choices. If a network
 * is active, it runs CallRamSetting to fetch the saved settings and preselect the spinners. The
 * set button checks that all four spinners have a real choice, then runs CallUpdateRamSetting,
 * which turns the chosen labels into numeric strings and sends them as query parameters. On
 * success a dialog restarts this activity with the same extras; back navigation starts
 * RequestDeviceStatus with those identifiers.
 */
package com.lorrirex.i3drc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.eqot.fontawesome.FontAwesome;
import com.lorrirex.i3drc.ORM.ScreenshotSchedule;
import com.orm.SugarContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity's fields hold the state the click handlers and both background tasks share. All of
 * them are filled in onCreate or by spinner listeners.
 */
public class DeviceRamSetting extends Activity {

    View icl_header;
    TextView txt_title,back,action,tvNoRecord;
    ProgressBar pb;

    TextView tvChannelLogo,tvKeycodeName,tvCmpLink,tvChannelCode,tvChannelName;
    ListView listView;

    /**
     * Copied from the launching Intent's extras. They are used as request parameters and sent
     * again as extras when going back or refreshing the screen.
     */
    String keycode,server,mac_address,android_id,cms_url,fmt_id,fmt_name;

    SharedPreferences sharedpreferences;
    Boolean login;
    /**
     * device_id is filled from the Intent in onCreate, not from shared preferences like the other
     * three on this line.
     */
    String name,user_id, email, device_id;

    Spinner spinnerWarning,spinnerWarningAction;
    Spinner spinnerCritcal,spinnerCriticalAction;

    ArrayAdapter<String> adapterWarningLevel,adapterWarningAction;
    ArrayAdapter<String> adapterCriticalLevel,adapterCriticalAction;

    TextView set;
    LinearLayout llActionAdd;

    /**
     * Each holds the label last reported by its spinner's listener. CallUpdateRamSetting
     * overwrites these fields in place with the converted values it sends.
     */
    String selectedWarning,selectedWarningAction;
    String selectedCritical,selectedCriticalAction;

    List<ScreenshotSchedule> screenshotScheduleList;
    ArrayList<ScreenshotSchedule> screenshotScheduleArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_ram_setting);

        //get device shared preference
        sharedpreferences = getSharedPreferences("Myi3MC", MODE_PRIVATE);
        // A missing key gives false for login and an empty string for name, user_id and email.
        login = sharedpreferences.getBoolean("login", false);
        name = sharedpreferences.getString("name", "");
        user_id = sharedpreferences.getString("user_id", "");
        email = sharedpreferences.getString("email", "");

        icl_header = findViewById(R.id.header);
        txt_title = icl_header.findViewById(R.id.txt_title);
        back = icl_header.findViewById(R.id.back);
        action = icl_header.findViewById(R.id.action);

        pb  = findViewById(R.id.pBar);

        set = findViewById(R.id.set);
        spinnerWarning = findViewById(R.id.spinnerWarning);
        spinnerWarningAction = findViewById(R.id.spinnerWarningAction);
        spinnerCritcal = findViewById(R.id.spinnerCritcal);
        spinnerCriticalAction = findViewById(R.id.spinnerCriticalAction);

        //action item
        tvChannelLogo = findViewById(R.id.tvChannelLogo);
        tvKeycodeName = findViewById(R.id.tvKeycodeName);
        tvCmpLink = findViewById(R.id.tvCmpLink);
        tvChannelCode = findViewById(R.id.tvChannelCode);
        tvChannelName = findViewById(R.id.tvChannelName);
        tvNoRecord = findViewById(R.id.tvNoRecord);
        llActionAdd = findViewById(R.id.llActionAdd);
        listView = findViewById(R.id.list);
        //font awesome icon
        tvChannelLogo.setText("{fa-cog}");

        // Clears the header's action slot so nothing shows there on this screen.
        action.setText("");
        txt_title.setText("Device RAM Setting");

        FontAwesome.applyToAllViews(DeviceRamSetting.this, findViewById(R.id.back));
        FontAwesome.applyToAllViews(DeviceRamSetting.this, findViewById(R.id.action));
        FontAwesome.applyToAllViews(DeviceRamSetting.this, findViewById(R.id.tvChannelLogo));

        //get parcels
        Intent in = getIntent();
        // getStringExtra gives null for a missing extra. A null cms_url would turn each request
        // URL into "null/api/...".
        keycode = in.getStringExtra("keycode");
        server = in.getStringExtra("server");
        mac_address = in.getStringExtra("mac_address");
        android_id = in.getStringExtra("android_id");
        device_id = in.getStringExtra("device_id");
        cms_url = in.getStringExtra("cms_url");
        fmt_id = in.getStringExtra("fmt_id");
        fmt_name = in.getStringExtra("fmt_name");

        //display
        tvKeycodeName.setText(keycode);
        tvCmpLink.setText(cms_url);
        tvChannelCode.setText(fmt_id);
        tvChannelName.setText(fmt_name);

        // Sugar ORM needs this context initialised before any of its records are used.
        SugarContext.init(DeviceRamSetting.this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //back
                Intent i = new Intent(DeviceRamSetting.this, RequestDeviceStatus.class);
                // putExtras copies every extra this screen was started with, so
                // RequestDeviceStatus gets the same device identifiers. finish keeps this screen
                // off the back stack.
                i.putExtras(getIntent());
                startActivity(i);
                finish();
            }
        });

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getSelectedItem returns the label currently shown. Position 0 of every adapter
                // is "Please Select", so an untouched spinner fails the check below.
                String wP = spinnerWarning.getSelectedItem().toString();
                String wA = spinnerWarningAction.getSelectedItem().toString();

                String cP = spinnerCritcal.getSelectedItem().toString();
                String cA = spinnerCriticalAction.getSelectedItem().toString();

                // None of the four item arrays contains an empty string, so in practice only the
                // "Please Select" checks can reject a choice here.
                if(wP.equals("") || wA.equals("") || cP.equals("") || cA.equals("")
                        || wP.equals("Please Select") || wA.equals("Please Select")
                        || cP.equals("Please Select") || cA.equals("Please Select")){
                    //not selected
                    Toast.makeText(DeviceRamSetting.this, "Please select all item", Toast.LENGTH_LONG).show();
                }else{
                    //ok set
                    new CallUpdateRamSetting().execute();
                }

            }
        });

        llActionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Position 0 is the prompt and positions 1 to 10 are 10% to 100%. CallRamSetting finds a
        // position by text: a saved value of "30" becomes "30%", which is position 3.
        String itemsWarningLevel[] = new String[]{"Please Select", "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"};
        // Initializing an ArrayAdapter
        adapterWarningLevel = new ArrayAdapter<String>(DeviceRamSetting.this,android.R.layout.simple_spinner_item, itemsWarningLevel);
        adapterWarningLevel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWarning.setAdapter(adapterWarningLevel);
        // AdapterView.OnItemSelectedListener
        spinnerWarning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires when CallRamSetting changes the selection with setSelection, so the
                // field follows server-loaded values as well as user picks.
                selectedWarning = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both tasks map these labels to codes: Restart is "2" and Reboot is "3". Position 0
        // stands for any other code.
        String itemsWarningAction[] = new String[]{"Please Select", "Restart", "Reboot"};
        // Initializing an ArrayAdapter
        adapterWarningAction = new ArrayAdapter<String>(DeviceRamSetting.this,android.R.layout.simple_spinner_item, itemsWarningAction);
        adapterWarningAction.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWarningAction.setAdapter(adapterWarningAction);
        // AdapterView.OnItemSelectedListener
        spinnerWarningAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedWarningAction = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same choices as the warning level, so a saved critical value is looked up the same way.
        String itemsCriticalLevel[] = new String[]{"Please Select", "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"};
        // Initializing an ArrayAdapter
        adapterCriticalLevel = new ArrayAdapter<String>(DeviceRamSetting.this,android.R.layout.simple_spinner_item, itemsCriticalLevel);
        adapterCriticalLevel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCritcal.setAdapter(adapterCriticalLevel);
        // AdapterView.OnItemSelectedListener
        spinnerCritcal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCritical = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same labels and codes as the warning action list.
        String itemsCriticalAction[] = new String[]{"Please Select", "Restart", "Reboot"};
        // Initializing an ArrayAdapter
        adapterCriticalAction = new ArrayAdapter<String>(DeviceRamSetting.this,android.R.layout.simple_spinner_item, itemsCriticalAction);
        adapterCriticalAction.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCriticalAction.setAdapter(adapterCriticalAction);
        // AdapterView.OnItemSelectedListener
        spinnerCriticalAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCriticalAction = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only an active network that is connected or connecting starts the fetch. Otherwise every
        // spinner stays at "Please Select" and no message is shown.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            //get hidup status
            new CallRamSetting().execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is sent to onBackPressed. The method returns false for every key, back
        // included, so the event is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // Unlike the header back button, this builds the Intent from the eight named fields
        // instead of copying every extra of the current Intent.
        Intent i = new Intent(DeviceRamSetting.this, RequestDeviceStatus.class);

        i.putExtra("keycode",keycode);
        i.putExtra("server",server);
        i.putExtra("mac_address",mac_address);
        i.putExtra("android_id",android_id);
        i.putExtra("device_id",device_id);
        i.putExtra("cms_url",cms_url);
        i.putExtra("fmt_id",fmt_id);
        i.putExtra("fmt_name",fmt_name);
        startActivity(i);
        // finish runs before super.onBackPressed, so the new RequestDeviceStatus screen takes this
        // one's place.
        finish();
        super.onBackPressed();
    }

    /**
     * Sends the four chosen values and the device identifiers to hidupRamSetting.php. On a status
     * of "1" it shows a success dialog that reloads the screen.
     */
    private class CallUpdateRamSetting extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            // Strips the percent sign, so "20%" becomes "20", the plain number the server gets.
            selectedWarning = selectedWarning.replace("%","");
            selectedCritical = selectedCritical.replace("%","");

            // Restart becomes "2" and Reboot becomes "3"; any other value passes through
            // unchanged. Because the fields are overwritten, a later run finds "20" or "2" and
            // leaves them as they are.
            if(selectedWarningAction.equals("Restart")){
                selectedWarningAction = "2";
            }else if(selectedWarningAction.equals("Reboot")){
                selectedWarningAction = "3";
            }

            if(selectedCriticalAction.equals("Restart")){
                selectedCriticalAction = "2";
            }else if(selectedCriticalAction.equals("Reboot")){
                selectedCriticalAction = "3";
            }

            // A random double, sent as the rand parameter, gives each request URL a distinct
            // value.
            String rand = String.valueOf(Math.random());
            // The endpoint is built by concatenation, so cms_url must not end with a slash or the
            // path gets a double slash.
            String sendApi = cms_url+"/api/hidupRamSetting.php";
            ANRequest anRequest = AndroidNetworking.get(sendApi)
                    .addQueryParameter("android_id",android_id)
                    .addQueryParameter("device_id",device_id)
                    .addQueryParameter("mac_address",mac_address)
                    .addQueryParameter("keycode",keycode)
                    .addQueryParameter("warning_percentage",selectedWarning)
                    .addQueryParameter("warning_action",selectedWarningAction)
                    .addQueryParameter("critical_percentage",selectedCritical)
                    .addQueryParameter("critical_action",selectedCriticalAction)
                    .addQueryParameter("rand",rand)
                    .setPriority(Priority.HIGH)
                    .build();
            // executeForJSONObject blocks until the response arrives, which is why it runs in
            // doInBackground. On failure the method posts a toast and returns null.
            ANResponse<JSONObject> anResponse = anRequest.executeForJSONObject();
            if (anResponse.isSuccess()) {
                return anResponse.getResult();
            } else {
                final ANError error = anResponse.getError();
                // toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // In this networking library an error code of 0 means no HTTP status was
                        // received. That case is shown as a connection problem; any real status is
                        // shown as a server error.
                        if (error.getErrorCode() == 0) {
                            Toast.makeText(DeviceRamSetting.this, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(DeviceRamSetting.this, R.string.server_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            try {
                // The progress bar is hidden before the null check, so it also goes away when the
                // request failed.
                pb.setVisibility(View.GONE);
                if (response == null) {
                    return;
                }
                // A missing "status", or any status other than "1", is told as a failed request.
                String status = response.getString("status");
                if (status.equals("1")) {

                    Log.d("SAVE RAM SETTING", "SaveRamSetting success");

                    // setCancelable(false) means only OK closes the dialog. OK starts a fresh
                    // DeviceRamSetting with the same eight extras, which runs CallRamSetting again
                    // and shows the values just saved.
                    AlertDialog.Builder b = new AlertDialog.Builder(DeviceRamSetting.this);
                    b.setTitle("Success");
                    b.setMessage("RAM setting has been updated to server");
                    b.setCancelable(false);
                    b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();

                            //Refresh the activity after success
                            Intent i = new Intent(DeviceRamSetting.this, DeviceRamSetting.class);

                            i.putExtra("keycode",keycode);
                            i.putExtra("server",server);
                            i.putExtra("mac_address",mac_address);
                            i.putExtra("android_id",android_id);
                            i.putExtra("device_id",device_id);
                            i.putExtra("cms_url",cms_url);
                            i.putExtra("fmt_id",fmt_id);
                            i.putExtra("fmt_name",fmt_name);

                            startActivity(i);
                            // finish after startActivity leaves one instance of this screen on the
                            // stack, not two.
                            finish();
                        }
                    });
                    b.create().show();
                } else {
                    // A non-"1" status and a JSON parse failure both end in this same toast.
                    Toast.makeText(DeviceRamSetting.this, R.string.request_status_falied, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(DeviceRamSetting.this, R.string.request_status_falied, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the saved settings from dataHidup.php by keycode alone and moves each spinner to
     * match. Failures are reported only by the toast in doInBackground.
     */
    private class CallRamSetting extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            String rand = String.valueOf(Math.random());
            String sendApi = cms_url+"/api/dataHidup.php";
            ANRequest anRequest = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode",keycode)
                    .addQueryParameter("rand",rand)
                    .setPriority(Priority.HIGH)
                    .build();
            ANResponse<JSONObject> anResponse = anRequest.executeForJSONObject();
            if (anResponse.isSuccess()) {
                return anResponse.getResult();
            } else {
                final ANError error = anResponse.getError();
                // toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error.getErrorCode() == 0) {
                            Toast.makeText(DeviceRamSetting.this, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(DeviceRamSetting.this, R.string.server_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            try {
                pb.setVisibility(View.GONE);
                if (response == null) {
                    return;
                }
                // A missing status throws JSONException, and the empty catch below swallows it.
                // Any status other than "1" leaves the spinners unchanged with no message.
                String status = response.getString("status");
                if (status.equals("1")) {

                    // Each of the four settings is applied only if its string is non-empty. A
                    // missing hidup_settings object or key throws and skips every later setting.
                    if(response.getJSONObject("hidup_settings").getString("memory_warning_percentage").length() >0){

                        // The saved number gets a percent sign so it matches a spinner label. For
                        // example, "40" becomes "40%", which is position 4.
                        int spinnerWarningPos = adapterWarningLevel.getPosition(response.getJSONObject("hidup_settings").getString("memory_warning_percentage")+"%");
                        spinnerWarning.setSelection(spinnerWarningPos);
                    }

                    if(response.getJSONObject("hidup_settings").getString("memory_warning_action").length() >0){

                        String modeWarningAction = response.getJSONObject("hidup_settings").getString("memory_warning_action");
                        // Starts at 0, the "Please Select" prompt, so a code other than "2" or "3"
                        // leaves the prompt selected.
                        int spinnerWarningActionPos = 0;
                        if(modeWarningAction.equals("2")){
                            spinnerWarningActionPos = adapterWarningAction.getPosition("Restart");
                        }else if(modeWarningAction.equals("3")){
                            spinnerWarningActionPos = adapterWarningAction.getPosition("Reboot");
                        }
                        spinnerWarningAction.setSelection(spinnerWarningActionPos);
                    }

                    if(response.getJSONObject("hidup_settings").getString("memory_critical_percentage").length() >0){

                        // Uses the same percent-label lookup as the warning level: "90" becomes
                        // "90%", which is position 9.
                        int spinnerCriticalPos = adapterCriticalLevel.getPosition(response.getJSONObject("hidup_settings").getString("memory_critical_percentage")+"%");
                        spinnerCritcal.setSelection(spinnerCriticalPos);
                    }

                    if(response.getJSONObject("hidup_settings").getString("memory_critical_action").length() >0){

                        String modeCritcalAction = response.getJSONObject("hidup_settings").getString("memory_critical_action");
                        // Defaults to the prompt position when the code is neither "2" nor "3", as
                        // for the warning action.
                        int spinnerCriticalActionPos = 0;
                        if(modeCritcalAction.equals("2")){
                            spinnerCriticalActionPos  = adapterCriticalAction.getPosition("Restart");
                        }else if(modeCritcalAction.equals("3")){
                            spinnerCriticalActionPos  = adapterCriticalAction.getPosition("Reboot");
                        }
                        spinnerCriticalAction.setSelection(spinnerCriticalActionPos);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }
}
