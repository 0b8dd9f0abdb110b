/*
 * Shows the signed-in user's keycodes in a grid. onCreate reads user_id from the Myi3MC
 * preferences, wires the header's list and back buttons, then starts CallListKeycode once. That
 * task only queues an asynchronous GET; the response listener builds Keycode objects into
 * keycodeArrayList and hands them to GridKeycodeAdapter. The listener hides the progress bar,
 * because doInBackground returns as soon as the request is queued.
 */
package com.lorrirex.i3drc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.eqot.fontawesome.FontAwesome;
import com.lorrirex.i3drc.ORM.Keycode;
import com.lorrirex.i3drc.adapter.GridKeycodeAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: the user's keycodes in a grid, each with a green (online) or red marker. The header
 * action opens the keycode list.
 */
public class MainActivity extends Activity {

    TextView action, back, txt_title, no_record;
    String user_id;
    View icl_header;
    SharedPreferences sharedpreferences;
    GridView gridView;
    ProgressBar pb;

    /**
     * Filled once per screen, because CallListKeycode runs only from onCreate; a second run would
     * append to the entries already there.
     */
    ArrayList<Keycode> keycodeArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
        // Empty when no user_id was saved; the request is still sent, with an empty user_id.
        user_id = sharedpreferences.getString("user_id", "");
        setContentView(R.layout.activity_main);
        icl_header = findViewById(R.id.header);

        txt_title = icl_header.findViewById(R.id.txt_title);
        back = icl_header.findViewById(R.id.back);
        action = icl_header.findViewById(R.id.action);
        no_record = findViewById(R.id.tvNoRecord);
        gridView = findViewById(R.id.grid);
        pb = findViewById(R.id.pBar);

        keycodeArrayList = new ArrayList<>();

        txt_title.setText("i3MC");
        action.setText("{fa-list}");

        FontAwesome.applyToAllViews(this, findViewById(R.id.back));
        FontAwesome.applyToAllViews(this, findViewById(R.id.action));

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ListKeycode.class));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        new CallListKeycode().execute();
    }

    private class CallListKeycode extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String sendStatusApi = "http://api.example/staging/i3MC/api/list_keycode.php";
            ANRequest request = AndroidNetworking.get(sendStatusApi)
                    .addQueryParameter("user_id", user_id)
                    .setPriority(Priority.HIGH)
                    .build();
            // getAsJSONObject returns at once, and the library calls the listener later on the
            // main thread, which is why the listener's methods can touch views.
            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    pb.setVisibility(View.GONE);
                    try {
                        // A status other than "1" is taken to mean the user has no keycodes, and
                        // the no-record text is shown.
                        if (response.getString("status").equals("1")) {
                            JSONArray keycodes = response.getJSONArray("keycode");
                            for (int i = 0; i < keycodes.length(); i++) {
                                JSONObject k = keycodes.getJSONObject(i);
                                // id is read as a number and every other field as a string. A
                                // missing field throws JSONException and ends the loop before
                                // setAdapter, so nothing is shown, not even the entries already
                                // parsed.
                                keycodeArrayList.add(new Keycode(k.getLong("id"), k.getString("user_id"),
                                        k.getString("keycode"), k.getString("android_id"),
                                        k.getString("mac_address"), k.getString("serial_no"),
                                        k.getString("domain"), k.getString("reseller_path"),
                                        k.getString("cms_url"), k.getString("cms_status"),
                                        k.getString("date_created")));
                            }
                            gridView.setAdapter(new GridKeycodeAdapter(MainActivity.this, keycodeArrayList));
                            no_record.setVisibility(View.GONE);
                        } else {
                            no_record.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // Only logged: the progress bar is already hidden and the grid stays
                        // empty.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    pb.setVisibility(View.GONE);
                    // Error code 0 means no HTTP response came back and is shown as a connection
                    // problem. A response with an error status, such as 404, is reported as a
                    // server error.
                    if (anError.getErrorCode() == 0) {
                        Toast.makeText(MainActivity.this, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.server_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
            return null;
        }
    }
}
