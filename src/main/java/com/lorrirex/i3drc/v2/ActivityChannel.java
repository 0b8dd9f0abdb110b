/*
 * Lists the channels of the signed-in account without any network call. onCreate parses the JSON
 * array saved under "channel" in the Myi3MC preferences into Channel objects and gives them to
 * ChannelAdapter. The title is the client name from the same preferences.
 */
package com.lorrirex.i3drc.v2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eqot.fontawesome.FontAwesome;
import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.v2.adapter.ChannelAdapter;
import com.lorrirex.i3drc.v2.model.Channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channels of the signed-in account, as saved at login. A tap on one opens its players.
 */
public class ActivityChannel extends Activity {

    View icl_header;
    TextView txt_title, back, action, no_record;
    RecyclerView recyclerView;
    List<Channel> channelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        icl_header = findViewById(R.id.header);
        txt_title = icl_header.findViewById(R.id.txt_title);
        back = icl_header.findViewById(R.id.back);
        action = icl_header.findViewById(R.id.action);
        no_record = findViewById(R.id.tvNoRecord);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // SplashScreen opens this screen with no extras, so all comes from the preferences.
        SharedPreferences sharedpreferences = getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
        txt_title.setText(sharedpreferences.getString("client_name", ""));
        action.setText("");
        FontAwesome.applyToAllViews(this, findViewById(R.id.back));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        channelList = new ArrayList<>();
        try {
            // A missing key gives "[]", so the list is empty. Text that is not a JSON array throws
            // here, which also leaves the list empty.
            JSONArray channels = new JSONArray(sharedpreferences.getString("channel", "[]"));
            for (int i = 0; i < channels.length(); i++) {
                // Every field must be present. A missing one throws, and the catch keeps the
                // channels added before it: if the third entry lacks fmt_name, the first two are
                // shown.
                JSONObject c = channels.getJSONObject(i);
                channelList.add(new Channel(c.getString("fmt_id"), c.getString("resolution_id"),
                        c.getString("fmt_code"), c.getString("fmt_name"), c.getString("last_update"),
                        c.getString("keycode_list_path")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recyclerView.setAdapter(new ChannelAdapter(this, channelList));
        // Decided after parsing, so a failure on the first entry also shows the no-record text.
        no_record.setVisibility(channelList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
