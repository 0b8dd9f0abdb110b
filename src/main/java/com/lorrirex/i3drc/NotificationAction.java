package com.lorrirex.i3drc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eqot.fontawesome.FontAwesome;

/**
 * Shows one screenshot of a player, opened from a screenshot notification or from the history
 * list, with the RAM and CPU readings taken with it.
 */
public class NotificationAction extends Activity {

    View icl_header;
    TextView txt_title, back, action;
    TextView tvKeycode, tvChannelCode, tvChannelName, tvRam, tvCpu;
    ImageView ivImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not "notification_action": the support library has a layout of that name, and its
        // layout-v21 variant would win over the app's.
        setContentView(R.layout.activity_notification_action);

        icl_header = findViewById(R.id.header);
        txt_title = icl_header.findViewById(R.id.txt_title);
        back = icl_header.findViewById(R.id.back);
        action = icl_header.findViewById(R.id.action);
        tvKeycode = findViewById(R.id.tvKeycode);
        tvChannelCode = findViewById(R.id.tvChannelCode);
        tvChannelName = findViewById(R.id.tvChannelName);
        tvRam = findViewById(R.id.tvRam);
        tvCpu = findViewById(R.id.tvCpu);
        ivImg = findViewById(R.id.ivImg);

        txt_title.setText("Screenshot");
        action.setText("");
        FontAwesome.applyToAllViews(this, findViewById(R.id.back));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        tvKeycode.setText(intent.getStringExtra("keycode"));
        tvChannelCode.setText(intent.getStringExtra("fmt_id"));
        tvChannelName.setText(intent.getStringExtra("fmt_name"));
        tvRam.setText(intent.getStringExtra("current_ram"));
        tvCpu.setText(intent.getStringExtra("cpu_temperature"));

        Glide.with(this).load(intent.getStringExtra("file_path") + intent.getStringExtra("filename")).into(ivImg);
    }
}
