/*
 * Lists the players of one channel, fetched from the channel's own keycode_list_path. onCreate
 * takes the channel from the launching intent, saves its id, name and code to the Myi3MC
 * preferences and sets the title. onResume starts CallListKeycode, which queues a GET with fmt_id;
 * the response listener rebuilds keycodeList and sets a new KeycodeAdapter. Because onResume also
 * follows onCreate, the first load starts from there as well.
 */
package com.lorrirex.i3drc.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.eqot.fontawesome.FontAwesome;
import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.v2.adapter.KeycodeAdapter;
import com.lorrirex.i3drc.v2.model.Keycode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The players (keycodes) of one channel. The list is fetched again each time the screen shows, so
 * an image or description set meanwhile appears on return.
 */
public class ActivityKeycode extends Activity {

    View icl_header;
    TextView txt_title, back, action, no_record;
    ProgressBar pb;
    RecyclerView recyclerView;
    /**
     * Both come from the intent in onCreate and are read by every later fetch, so they stay fixed
     * for the screen's life.
     */
    String fmt_id, keycode_list_path;
    List<Keycode> keycodeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keycode);

        icl_header = findViewById(R.id.header);
        txt_title = icl_header.findViewById(R.id.txt_title);
        back = icl_header.findViewById(R.id.back);
        action = icl_header.findViewById(R.id.action);
        no_record = findViewById(R.id.tvNoRecord);
        pb = findViewById(R.id.pBar);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Intent i = getIntent();
        fmt_id = i.getStringExtra("fmt_id");
        String fmt_name = i.getStringExtra("fmt_name");
        keycode_list_path = i.getStringExtra("keycode_list_path");

        // The player cards and ActivityDevice read the channel from here.
        SharedPreferences.Editor editor = getSharedPreferences("Myi3MC", Context.MODE_PRIVATE).edit();
        editor.putString("fmt_id", fmt_id);
        editor.putString("fmt_name", fmt_name);
        editor.putString("fmt_code", i.getStringExtra("fmt_code"));
        // commit writes synchronously, so the values are stored before any screen opened from this
        // list reads them.
        editor.commit();

        txt_title.setText(fmt_name);
        action.setText("");
        FontAwesome.applyToAllViews(this, findViewById(R.id.back));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen sends a new request; if two are in flight, whichever response
        // arrives last sets the list.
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
            // The URL is used exactly as the channel data gives it, and only fmt_id is added as a
            // query parameter.
            ANRequest request = AndroidNetworking.get(keycode_list_path)
                    .addQueryParameter("fmt_id", fmt_id)
                    .setPriority(Priority.HIGH)
                    .build();
            // Returns at once, and the library runs the listener on the main thread later.
            // doInBackground therefore ends before the list arrives, and the progress bar is
            // hidden in the listener.
            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    pb.setVisibility(View.GONE);
                    try {
                        // When status is not "1", the no-record text shows, but any adapter set by
                        // an earlier load stays in place, so its list remains.
                        if (response.getString("status").equals("1")) {
                            // A fresh list per response, so reloading never duplicates players.
                            keycodeList = new ArrayList<>();
                            JSONArray keycodes = response.getJSONArray("keycode");
                            for (int i = 0; i < keycodes.length(); i++) {
                                JSONObject k = keycodes.getJSONObject(i);
                                // All thirteen fields are read as strings. A missing one throws
                                // JSONException before setAdapter, which leaves whatever list was
                                // shown before.
                                keycodeList.add(new Keycode(k.getString("id"), k.getString("batch_id"),
                                        k.getString("product_key"), k.getString("package_id"),
                                        k.getString("package_name"), k.getString("package_type"),
                                        k.getString("reseller_id"), k.getString("device_id"),
                                        k.getString("channel_id"), k.getString("description"),
                                        k.getString("image"), k.getString("android_id"),
                                        k.getString("mac_address")));
                            }
                            recyclerView.setAdapter(new KeycodeAdapter(ActivityKeycode.this, keycodeList));
                            no_record.setVisibility(View.GONE);
                        } else {
                            no_record.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    pb.setVisibility(View.GONE);
                    // 0 means no HTTP response came back and is shown as a connection problem; any
                    // HTTP error status is shown as a server error.
                    if (anError.getErrorCode() == 0) {
                        Toast.makeText(ActivityKeycode.this, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ActivityKeycode.this, R.string.server_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
            return null;
        }
    }
}
