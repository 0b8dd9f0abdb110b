/*
 * Shows a monitoring dashboard for one device, identified by the keycode passed in the launching
 * intent. onCreate binds the views and reads the server URLs and format data from private
 * preferences and the device keys from the intent. It then starts CallDevice, which asks the CMS
 * endpoint for that keycode. A successful reply goes to viewDashboard, which fills the text views,
 * stores device fields that the buttons later forward, and starts timed fill animations for RAM,
 * CPU and status; each animation is a worker thread posting steps to a main-thread Handler. A
 * failed or unmatched lookup goes through onDialog, whose OK closes the screen.
 */
package com.lorrirex.i3drc.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.eqot.fontawesome.FontAwesome;
import com.lorrirex.i3drc.AddDeviceImage;
import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.RequestDeviceStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDevice extends Activity{



    private String LOG_TAG = ActivityDevice.class.getName();
    String URL_DEVICE_PATH;
    SharedPreferences sharedpreferences;
    /**
     * Filled from preferences in onCreate; fmt_name and fmt_id are later overwritten by
     * viewDashboard with the server's values.
     */
    String domain,cms_url,reseller_url,fmt_name,product_key,fmt_id;
    String ram_usage,cpu_temperature,description,device_description,android_id;
    /**
     * Sources differ: client_code and client_name come from preferences, mac_address from the
     * server reply, and the rest from intent extras. device_id starts as an extra and is replaced
     * by the reply's value.
     */
    String client_code,client_name,channel_id,mac_address,batch_id,device_id,package_id,package_name,package_type,reseller_id,name;
    String fmt_code;
    /**
     * image holds the screenshot URL from the reply and is forwarded by the camera button; like
     * the other reply fields it stays null until a reply is shown.
     */
    String email,user_id,keycode,image;


    TextView txt_title,txt_ram,txt_cpu,txt_status,txt_back;
    TextView tvDeviceLogo,tvKeycodeName,tvContentLogo,tvDeviceId,tvDeviceDesc,tvMacAddress,tvAndroidID,tvAPKVer,tvLastUpdateDate,tvContentStatusDate,tvContentLastUpdateDate;
    ProgressBar progressBarRam,progressBarCpu,progressBarStatusOffline,progressBarStatusOnline;
    ImageView ivImg;

    /**
     * These are created while the activity is constructed on the main thread, so each Handler
     * posts to the main looper. The worker threads use them so that view updates run on the main
     * thread.
     */
    private Handler handler = new Handler();
    private Handler handlercpu = new Handler();
    private Handler handlerOnline = new Handler();
    private Handler handlerOffline = new Handler();

    Button btnCamera,btnRequest;

    //FAB BUTTON
    private FloatingActionButton fab_main, fab1_action, fab2_camera;
    private Animation fab_open, fab_close,fab_clock, fab_anticlock;

    /**
     * Step counters shared by each worker thread and the runnables it posts. They are never reset,
     * so a call made after a counter has passed 100 starts no steps.
     */
    int pRam = 0;
    int pCpu = 0;
    int pStatusoffline = 0;
    int pStatusonline = 0;

    Boolean isOpen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        txt_title = findViewById(R.id.txt_title);
        txt_back = findViewById(R.id.txt_back);

        tvKeycodeName = findViewById(R.id.tvKeycodeName);
        txt_ram = findViewById(R.id.txt_ram);
        txt_cpu = findViewById(R.id.txt_cpu);
        txt_status = findViewById(R.id.txt_status);
        progressBarRam = findViewById(R.id.progressBarRam);
        progressBarCpu = findViewById(R.id.progressBarCpu);
        progressBarStatusOffline = findViewById(R.id.progressBarStatusOffline);
        progressBarStatusOnline = findViewById(R.id.progressBarStatusOnline);

        ivImg = findViewById(R.id.ivImg);

        tvDeviceLogo = findViewById(R.id.tvDeviceLogo);
        tvContentLogo = findViewById(R.id.tvContentLogo);
        tvDeviceId = findViewById(R.id.tvDeviceId);
        tvDeviceDesc = findViewById(R.id.tvDeviceDesc);
        tvMacAddress = findViewById(R.id.tvMacAddress);
        tvAndroidID= findViewById(R.id.tvAndroidID);
        tvAPKVer = findViewById(R.id.tvAPKVer);
        tvLastUpdateDate = findViewById(R.id.tvLastUpdateDate);
        tvContentStatusDate = findViewById(R.id.tvContentStatusDate);
        tvContentLastUpdateDate = findViewById(R.id.tvContentLastUpdateDate);
        btnCamera = findViewById(R.id.btnCamera);
        btnRequest = findViewById(R.id.btnRequest);


        // The braces text is set before the apply calls below, which render it as an icon.
        tvDeviceLogo.setText("{fa-cog}");
        tvContentLogo.setText("{fa-cog}");



        FontAwesome.applyToAllViews(this, findViewById(R.id.tvDeviceLogo));
        FontAwesome.applyToAllViews(this, findViewById(R.id.tvContentLogo));
        FontAwesome.applyToAllViews(this, findViewById(R.id.txt_back));
        


        //SHARED PREFERENCES
        sharedpreferences = getSharedPreferences("Myi3MC", MODE_PRIVATE);
        domain = sharedpreferences.getString("domain","");
        cms_url = sharedpreferences.getString("cms_url","");
        reseller_url = sharedpreferences.getString("reseller_url","");
        client_code = sharedpreferences.getString("client_code","");
        client_name = sharedpreferences.getString("client_name","");

        fmt_id = sharedpreferences.getString("fmt_id","");
        fmt_code = sharedpreferences.getString("fmt_code","");
        fmt_name = sharedpreferences.getString("fmt_name","");

        // Extras absent from the intent read as null.
        Intent i = getIntent();
        batch_id = i.getStringExtra("batch_id");
        product_key = i.getStringExtra("product_key");
        package_id = i.getStringExtra("package_id");
        package_name = i.getStringExtra("package_name");
        package_type = i.getStringExtra("package_type");
        reseller_id = i.getStringExtra("reseller_id");
        device_id = i.getStringExtra("device_id");
        channel_id = i.getStringExtra("channel_id");



        description = i.getStringExtra("description");


        // Only a non-empty keycode starts the request; an empty one shows a dialog whose OK closes
        // the screen.
        if (product_key.length() > 0) {

            new CallDevice().execute();

        }else {
            onDialog("Message","Invalid login path.");
        }



        txt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Forwards values filled in from the server reply (description, image, mac_address,
        // android_id); pressed before viewDashboard runs, these extras are null. Unlike the
        // request button, it also finishes this screen, so returning does not land here.
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityDevice.this, AddDeviceImage.class);
                i.putExtra("desc", device_description);
                i.putExtra("device_image",image);
                i.putExtra("device_id",device_id);
                i.putExtra("keycode",product_key);
                i.putExtra("server",reseller_url);
                i.putExtra("mac_address",mac_address);
                i.putExtra("android_id",android_id);
                i.putExtra("cms_url",cms_url);
                i.putExtra("domain",domain);
                i.putExtra("fmt_id",fmt_id);
                i.putExtra("fmt_name",fmt_name);
                i.putExtra("fmt_code",fmt_code);
                startActivity(i);
                finish();

            }
        });
        // Sends the same identifiers without description, image and fmt_code, and keeps this
        // screen open beneath the new one.
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityDevice.this, RequestDeviceStatus.class);
                i.putExtra("keycode",product_key);
                i.putExtra("server",reseller_url);
                i.putExtra("mac_address",mac_address);
                i.putExtra("android_id",android_id);
                i.putExtra("device_id",device_id);
                i.putExtra("cms_url",cms_url);
                i.putExtra("domain",domain);
                i.putExtra("fmt_id",fmt_id);
                i.putExtra("fmt_name",fmt_name);
                startActivity(i);

            }
        });
    }

//json
    public void viewDashboard(String devices){

        // The devices text is wrapped in brackets so a single JSON object parses as a one-element
        // array. For text holding several comma-separated objects, each pass overwrites the shared
        // fields and views, so the last element's values remain.
        try {
            JSONArray json = new JSONArray("[" + devices + "]");

            if (json.length() > 0) {
                for (int i = 0; i < json.length();  i++) {
                    // Every key read with getString from here through image must be present: a
                    // missing one throws, the catch below logs it, and none of this element's
                    // views are set.
                    fmt_name = json.getJSONObject(i).getString("fmt_name");
                    String fmt_last_update = json.getJSONObject(i).getString("fmt_last_update");
                    device_id = json.getJSONObject(i).getString("device_id");
                    device_description = json.getJSONObject(i).getString("device_description");
                    // A local that hides the field: the view shows the server's keycode while the
                    // field keeps the intent's value, which the buttons send.
                    String product_key = json.getJSONObject(i).getString("product_key");
                    android_id = json.getJSONObject(i).getString("android_id");
                    mac_address = json.getJSONObject(i).getString("mac_adress");
                    fmt_id = json.getJSONObject(i).getString("fmt_id");
                    String version_id = json.getJSONObject(i).getString("version_id");
                    String last_update = json.getJSONObject(i).getString("last_update");
                    String last_sync = json.getJSONObject(i).getString("last_sync");
                    String ip_remote = json.getJSONObject(i).getString("ip_remote");
                    String ip_local = json.getJSONObject(i).getString("ip_local");
                    String status = json.getJSONObject(i).getString("status");
                    String last_update_time = json.getJSONObject(i).getString("last_update_time");
                    image = json.getJSONObject(i).getString("image");


                    txt_title.setText(fmt_name);
                    tvKeycodeName.setText(product_key);
                    tvDeviceId.setText(device_id);
                    tvDeviceDesc.setText(device_description);
                    tvMacAddress.setText(mac_address);
                    tvAndroidID.setText(android_id);
                    tvAPKVer.setText(version_id);
                    tvLastUpdateDate.setText(fmt_last_update);
                    tvContentStatusDate.setText(status);
                    tvContentLastUpdateDate.setText(last_update_time);

                    // The three keys below are optional. Without ram_usage or cpu_temperature the
                    // matching bar stays empty, and without style the status views stay as laid
                    // out.
                    if (json.getJSONObject(i).has("ram_usage")) {
                        ram_usage = json.getJSONObject(i).getString("ram_usage");
                        onProgressRam();
                    }
                    if (json.getJSONObject(i).has("cpu_temperature")) {
                        cpu_temperature = json.getJSONObject(i).getString("cpu_temperature");
                        onProgressCpu();
                    }
                    if (json.getJSONObject(i).has("style")) {
                        String style = json.getJSONObject(i).getString("style");
                        // Only the exact string "online" counts as online; any other value,
                        // including a different case, shows Offline.
                        if (style.equals("online")) {
                            txt_status.setText("Online");
                            progressBarStatusOffline.setVisibility(View.GONE);
                            progressBarStatusOnline.setVisibility(View.VISIBLE);
                            onProgressStatusOnline();
                        } else {
                            txt_status.setText("Offline");
                            onProgressStatusOffline();
                            progressBarStatusOffline.setVisibility(View.VISIBLE);
                            progressBarStatusOnline.setVisibility(View.GONE);
                        }
                    }


                    //render screen image
                    if(!image.equals("")  && !image.equals(null))
                    {
                        // The image goes into the thumbnail, and a full-screen popup preloaded
                        // with the same URL opens on tap and closes when its image is tapped.
                        Glide.with(this).load(image).into(ivImg);


                        final ImagePopup imagePopup = new ImagePopup(this);
                        imagePopup.setWindowHeight(800); // Optional
                        imagePopup.setWindowWidth(800); // Optional
                        imagePopup.setBackgroundColor(Color.BLACK);  // Optional
                        imagePopup.setFullScreen(true); // Optional
                        imagePopup.setHideCloseIcon(true);  // Optional
                        imagePopup.setImageOnClickClose(true);  // Optional
                        imagePopup.initiatePopupWithGlide(image); // Load image from URL
                        ivImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                imagePopup.viewPopup();
                            }
                        });
                    }



                    Log.d(LOG_TAG, "product_key : " + product_key);
                    Log.d(LOG_TAG, "fmt_name : " + fmt_name);

                }
            }
        }catch (Exception e){
            // Any failure in parsing or filling the views ends the pass here with only a debug
            // log; the user sees no dialog.
            Log.d(LOG_TAG,e.getMessage());
        }

    }

//alert
    public void  onDialog(String title,String message){
        // A screen left before a reply arrived has no window for a dialog.
        if (isFinishing()) {
            return;
        }
        // Every message ends the screen: OK dismisses the dialog and finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDevice.this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    //animate
    public void onProgressRam() {
        // A worker thread steps the counter from its current value to 100, one step every 100 ms,
        // so about 10 seconds from 0. It posts each step to the main thread because views may only
        // be changed there.
        new Thread(new Runnable() {

            @Override
            public void run() {

                while (pRam <=100) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // The target is recomputed on each step from the latest value. For
                            // example, "42.7" gives 42, so the bar climbs to 42 and then stays
                            // while the counter runs on to 100.
                            // An empty or non-numeric value counts as 0.
                            double d = 0;
                            try {
                                d = Double.parseDouble(ram_usage);
                            } catch (NumberFormatException e) {
                                // d stays 0
                            }
                            int v = (int)Math.abs(d);
                            if(pRam <= v) {
                                txt_ram.setText(pRam + " %");
                                progressBarRam.setProgress(pRam);
                            }
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    pRam++;
                }
            }
        }).start();
    }

    public  void onProgressCpu(){
        // Same stepping as onProgressRam, driven by cpu_temperature and shown with a percent sign.
        new Thread(new Runnable() {

            @Override
            public void run() {

                while (pCpu <=100) {

                    handlercpu.post(new Runnable() {
                        @Override
                        public void run() {

                            double d = 0;
                            try {
                                d = Double.parseDouble(cpu_temperature);
                            } catch (NumberFormatException e) {
                                // d stays 0
                            }
                            // Negative readings count by size: "-3.9" gives 3, so the bar climbs
                            // to 3 and stops.
                            int v = (int)Math.abs(d);
                            if(pCpu <= v) {
                                txt_cpu.setText(pCpu + " %");
                                progressBarCpu.setProgress(pCpu);
                            }



                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    pCpu++;
                }
            }
        }).start();
    }

    public void onProgressStatusOffline(){

        // Fills the offline bar from 0 to 100 over about 10 seconds whatever the device reports;
        // this bar carries no reading, only the fill.
        new Thread(new Runnable() {

            @Override
            public void run() {

                while (pStatusoffline <= 100) {

                    handlerOffline.post(new Runnable() {
                        @Override
                        public void run() {

                            // The counter may already have moved past 100 when the last posted
                            // step runs, so this check skips that late step.
                            if(pStatusoffline <= 100)
                            {
                                progressBarStatusOffline.setProgress(pStatusoffline);
                            }


                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    pStatusoffline++;
                }
            }
        }).start();
    }

    public void onProgressStatusOnline(){

        // Same fill as the offline bar, for the online bar that viewDashboard makes visible.
        new Thread(new Runnable() {

            @Override
            public void run() {

                while (pStatusonline <= 100) {

                    handlerOnline.post(new Runnable() {
                        @Override
                        public void run() {

                            if(pStatusonline <= 100)
                            {
                                progressBarStatusOnline.setProgress(pStatusonline);
                            }


                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    pStatusonline++;
                }
            }
        }).start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }




    /**
     * doInBackground only builds and enqueues the GET request and returns at once. The reply is
     * handled later in the listener, not in onPostExecute.
     */
    private class CallDevice extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The URL is derived on each run from the stored cms_url plus a fixed endpoint path;
            // the keycode goes as a query parameter.
            URL_DEVICE_PATH = cms_url +"/api/i3mc_device_monitoring.php";

            ANRequest  request =AndroidNetworking.get(URL_DEVICE_PATH)
                    .addQueryParameter("keycode",product_key)
                    .setPriority(Priority.HIGH)
                    .build();
            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d(LOG_TAG,"response : "+response);
                        // A reply counts as found only when status is the string "1". Then a
                        // non-empty devices value is shown, and an empty one leaves the screen
                        // unfilled with no message.
                        if(response.getString("status").equals("1")){
                            // getString returns a nested object as its JSON text, which
                            // viewDashboard parses again.
                            String devices = response.getString("devices");
                            if (devices.length() > 0) {
                                viewDashboard(devices);
                            }

                        }else{
                            onDialog("Message","No Record Found.");

                        }


                    } catch ( JSONException e) {
                        // A reply missing status or devices lands here and shows Server Error.
                        e.printStackTrace();
                        onDialog("Message","Server Error");
                    }
                }
                @Override
                public void onError(ANError anError) {
                    // handle error
                    if (anError.getErrorCode() == 0) {
                        // An error code of 0 is treated as no HTTP response, so the message points
                        // at the network; any other code is reported as a server error.
                        onDialog("Message","Please check network connection");
                    }else{
                        onDialog("Message","Server Error");
                    }
                }
            });
            return null;


        }
    }
}
