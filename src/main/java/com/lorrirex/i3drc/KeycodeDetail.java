/*
 * Shows monitoring details for the keycode passed in the launching intent by chaining three
 * requests. CallKeycodeCMP verifies the keycode with the server and reads the client's cms_url.
 * CallKeycodeMonitor then asks that CMS for the device record and fills the text views. Once that
 * reply succeeds, CallGetUsage fetches RAM and CPU figures and tints them by threshold. The tasks
 * pass data through the activity's fields rather than through parameters, and each one shows the
 * shared progress bar while it runs. The header back button and the back key both replace this
 * screen with MainActivity.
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
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.eqot.fontawesome.FontAwesome;

import org.json.JSONException;
import org.json.JSONObject;

public class KeycodeDetail extends Activity {
    SharedPreferences sharedpreferences;
    Boolean login;
    String name, user_id, email;
    View icl_header;
    /**
     * The *Logo views hold icon glyphs, except tvRamLogo and tvCpuLogo, which CallGetUsage fills
     * with the rounded usage figures and tints by threshold.
     */
    TextView tvChannelLogo, tvStatusLogo, tvDeviceLogo, tvContentLogo, tvRamLogo, tvCpuLogo, tvHidupLogo;
    TextView tvKeycodeName, tvStatus, tvCmpLink, tvChannelCode, tvChannelName, tvDeviceId, tvDeviceDesc, tvMacAddress, tvAndroidID, tvAPKVer, tvLastUpdateDate, tvContentStatusDate, tvContentLastUpdateDate, tvRam, tvCpu, tvLogo;
    ProgressBar pb;
    /**
     * keycode, server and domain come from the intent. cms_url comes from the verify reply.
     * mac_address, android_id, device_id, fmt_id and fmt_name come from the monitoring reply, so
     * each later request and the RequestDeviceStatus launch read values that an earlier step
     * wrote.
     */
    String keycode, domain, server, cms_url, mac_address, android_id, device_id, fmt_id, fmt_name;
    TextView txt_title, back, action;
    LinearLayout llActionHidup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keycode_detail);
        sharedpreferences = getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
        login = sharedpreferences.getBoolean("login", false);
        name = sharedpreferences.getString("name", "");
        user_id = sharedpreferences.getString("user_id", "");
        email = sharedpreferences.getString("email", "");

        icl_header = findViewById(R.id.header);

        tvChannelLogo = findViewById(R.id.tvChannelLogo); //Channel logo
        tvStatusLogo = findViewById(R.id.tvStatusLogo); //Status Logo
        tvDeviceLogo = findViewById(R.id.tvDeviceLogo); //Device Logo
        tvContentLogo = findViewById(R.id.tvContentLogo); //Content Logo
        tvRamLogo = findViewById(R.id.tvRamLogo); //RAM Logo
        tvCpuLogo = findViewById(R.id.tvCpuLogo); //CPU Logo
        tvHidupLogo = findViewById(R.id.tvHidupLogo); //Hidup Logo
        tvKeycodeName = findViewById(R.id.tvKeycodeName); //Keycode Name
        tvStatus = findViewById(R.id.tvStatus); //Device Status
        tvCmpLink = findViewById(R.id.tvCmpLink); //CMP Link
        tvChannelCode = findViewById(R.id.tvChannelCode); //Channel Code
        tvChannelName = findViewById(R.id.tvChannelName); //Channel Name
        tvDeviceId = findViewById(R.id.tvDeviceId); //Device ID
        tvDeviceDesc = findViewById(R.id.tvDeviceDesc); //Device Desc
        tvMacAddress = findViewById(R.id.tvMacAddress); //MAC Address
        tvAndroidID = findViewById(R.id.tvAndroidID); //Android ID
        tvAPKVer = findViewById(R.id.tvAPKVer); //APK Version
        tvLastUpdateDate = findViewById(R.id.tvLastUpdateDate); //Last Update Date
        tvContentStatusDate = findViewById(R.id.tvContentStatusDate); //Content Status
        tvContentLastUpdateDate = findViewById(R.id.tvContentLastUpdateDate); //Content Last Update Date
        tvRam = findViewById(R.id.tvRam); //RAM
        tvCpu = findViewById(R.id.tvCpu); //CPU

        llActionHidup = findViewById(R.id.llActionHidup);

        // The title, back and action views live inside the included header layout, so they are
        // looked up on icl_header rather than on the whole activity.
        txt_title = icl_header.findViewById(R.id.txt_title);
        back = icl_header.findViewById(R.id.back);
        action = icl_header.findViewById(R.id.action);
        pb = findViewById(R.id.pBar);

        // The icon tokens are written before FontAwesome.applyToAllViews runs on the same views
        // below. The status icon starts untinted and is coloured once the monitoring reply
        // arrives.
        tvStatusLogo.setText("{fa-circle}");
        tvDeviceLogo.setText("{fa-cog}");
        tvContentLogo.setText("{fa-cog}");
        tvChannelLogo.setText("{fa-cog}");
        tvHidupLogo.setText("{fa-cog}");

        // The header's action slot is emptied, so this screen shows no action there.
        action.setText("");

        txt_title.setText("Keycode Monitor");
        FontAwesome.applyToAllViews(this, findViewById(R.id.back));
        FontAwesome.applyToAllViews(this, findViewById(R.id.action));
        FontAwesome.applyToAllViews(this, findViewById(R.id.tvStatusLogo));
        FontAwesome.applyToAllViews(this, findViewById(R.id.tvDeviceLogo));
        FontAwesome.applyToAllViews(this, findViewById(R.id.tvContentLogo));
        FontAwesome.applyToAllViews(this, findViewById(R.id.tvChannelLogo));
        FontAwesome.applyToAllViews(this, findViewById(R.id.tvHidupLogo));

        // Starts a fresh MainActivity and finishes this screen instead of relying on the back
        // stack, which is the same path onBackPressed takes.
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i=new Intent(KeycodeDetail.this, MainActivity.class);
                KeycodeDetail.this.startActivity(i);
                KeycodeDetail.this.finish();
            }
        });

        Intent intent = getIntent();

        // Both keycode and server are required before any request is made, while domain is only
        // forwarded to RequestDeviceStatus.
        keycode = intent.getStringExtra("keycode");
        server = intent.getStringExtra("server");
        domain = intent.getStringExtra("domain");

        // Without both keycode and server no request URL can be built. The else branch shows the
        // same blocking dialog as the offline case, and it sends the user back to MainActivity.
        if (keycode != null && server != null) {
            tvKeycodeName.setText(keycode);

            //Check data connection
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as connected. Only in that case does the
            // verify request start the three-step chain.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            if (isConnected) {
                new CallKeycodeCMP().execute();
            } else {
                //No record found
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setMessage(R.string.no_record_found);
                b.setPositiveButton(R.string.ok, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Intent i2 = new Intent(KeycodeDetail.this, MainActivity.class);
                                KeycodeDetail.this.startActivity(i2);
                                KeycodeDetail.this.finish();
                            }
                        });
                // The dialog cannot be cancelled, so OK is the only way out, and it replaces this
                // screen with MainActivity.
                b.setCancelable(false);
                AlertDialog alertDialog = b.create();
                alertDialog.show();
            }
        } else {
            //No record found
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.no_record_found);
            b.setPositiveButton(R.string.ok, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent i2 = new Intent(KeycodeDetail.this, MainActivity.class);
                            KeycodeDetail.this.startActivity(i2);
                            KeycodeDetail.this.finish();
                        }
                    });
            b.setCancelable(false);
            AlertDialog alertDialog = b.create();
            alertDialog.show();
        }
    }

    //Routes the back key to onBackPressed, which returns to MainActivity
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent i=new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
        super.onBackPressed();

    }

    /**
     * First step of the chain. doInBackground blocks on the verify request. onPostExecute, which
     * runs on the UI thread, either hands cms_url to CallKeycodeMonitor or ends the chain with a
     * dialog.
     */
    private class CallKeycodeCMP extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // server is joined with no separator, so it must end with '/' for a well-formed path.
            // cms_url is joined later with a leading '/' instead.
            String sendStatusApi = server + "api/productkey/verify";

            ANRequest request = AndroidNetworking.get(sendStatusApi)
                    .addQueryParameter("product_key", keycode)
                    .setPriority(Priority.HIGH)
                    .build();
            // executeForJSONObject runs the request synchronously on this background thread. Any
            // unsuccessful response leaves result null, which onPostExecute treats as already
            // reported.
            ANResponse<JSONObject> _response = request.executeForJSONObject();
            JSONObject result = null;
            if (_response.isSuccess()) {
                result = _response.getResult();
            } else {
                final int message;
                // An error code of 0 is reported as a network problem and any other code as a
                // server error. CallKeycodeMonitor and CallGetUsage use the same mapping.
                if (_response.getError().getErrorCode() == 0) {
                    message = R.string.please_check_network_connection;
                } else {
                    message = R.string.server_error;
                }
                // Toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(KeycodeDetail.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            return result;
        }


        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // Null means the request failed and the toast has already been shown from
            // doInBackground. Only the spinner needs hiding here. A screen left before the reply
            // arrived has no window for a dialog.
            if (response == null || isFinishing()) {
                pb.setVisibility(View.GONE);
                return;
            }
            try {
                // Only the exact string "Valid" continues the chain. Any other status is shown to
                // the user after the product_key_status label.
                if (response.getString("product_key_status").equals("Valid")) {
                    // Only the first entry of client_cmses is consulted. A missing product_key,
                    // client or array, or an empty array, throws JSONException and ends in the
                    // same client-not-found dialog as a missing cms_url. The spinner stays visible
                    // on the success path because CallKeycodeMonitor shows it again and hides it
                    // itself.
                    if (response.getJSONObject("product_key").getJSONObject("client").getJSONArray("client_cmses").getJSONObject(0).has("cms_url")) {
                        cms_url = response.getJSONObject("product_key").getJSONObject("client").getJSONArray("client_cmses").getJSONObject(0).get("cms_url").toString();
                        new CallKeycodeMonitor().execute(cms_url);
                    }else{
                        pb.setVisibility(View.GONE);
                        AlertDialog.Builder b = new AlertDialog.Builder(KeycodeDetail.this);
                        b.setMessage(R.string.client_cmp_not_found);
                        b.setPositiveButton(R.string.ok, new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = b.create();
                        alertDialog.show();
                    }
                } else {
                    pb.setVisibility(View.GONE);
                    AlertDialog.Builder b = new AlertDialog.Builder(KeycodeDetail.this);
                    b.setMessage(getString(R.string.product_key_status) + " " + response.getString("product_key_status"));
                    b.setPositiveButton(R.string.ok, new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog alertDialog = b.create();
                    alertDialog.show();
                }
            } catch (JSONException e) {
                // This path is also reached when product_key_status itself is absent from the
                // reply, so it shows the client-not-found message in that case too.
                pb.setVisibility(View.GONE);
                AlertDialog.Builder b = new AlertDialog.Builder(KeycodeDetail.this);
                b.setMessage(R.string.client_cmp_not_found);
                b.setPositiveButton(R.string.ok, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                AlertDialog alertDialog = b.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Second step of the chain. doInBackground only queues getAsJSONObject and returns at once,
     * and the listener later handles the reply. So onPostExecute can wire the button before
     * onResponse has filled the device fields.
     */
    private class CallKeycodeMonitor extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // cms_url is joined with a leading '/', unlike server in the verify request.
            String sendApi = cms_url + "/api/i3mc_device_monitoring.php";

            ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode", keycode)
                    .setPriority(Priority.HIGH)
                    .build();
            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(final JSONObject response) {
                    // If the screen is already finishing when the reply comes back, nothing is
                    // updated and no dialog is opened.
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        // Only status "1" counts as success. For any other status, the message
                        // field from the reply is shown in a dialog.
                        if (response.getString("status").equals("1")) {
                            pb.setVisibility(View.GONE);
                            // The status text is the devices.style value. Only "online" gets the
                            // online colour, and every other value is coloured offline.
                            tvStatus.setText(response.getJSONObject("devices").get("style").toString());

                            if (response.getJSONObject("devices").get("style").toString().equals("online")) {
                                tvStatus.setTextColor(getResources().getColor(R.color.online));
                                tvStatusLogo.setTextColor(getResources().getColor(R.color.online));
                            } else {
                                tvStatus.setTextColor(getResources().getColor(R.color.offline));
                                tvStatusLogo.setTextColor(getResources().getColor(R.color.offline));
                            }

                            tvCmpLink.setText(cms_url);
                            tvCmpLink.setMovementMethod(LinkMovementMethod.getInstance());

                            tvChannelCode.setText(response.getJSONObject("devices").get("fmt_id").toString());
                            tvChannelName.setText(response.getJSONObject("devices").get("fmt_name").toString());

                            // These values are kept in fields because the RequestDeviceStatus
                            // launch forwards them.
                            fmt_id = response.getJSONObject("devices").get("fmt_id").toString();
                            fmt_name = response.getJSONObject("devices").get("fmt_name").toString();

                            android_id = response.getJSONObject("devices").get("android_id").toString();
                            // The reply key is read as "mac_adress", spelled as it stands.
                            mac_address = response.getJSONObject("devices").get("mac_adress").toString();
                            device_id = response.getJSONObject("devices").get("device_id").toString();
                            tvDeviceId.setText(device_id);
                            tvDeviceDesc.setText(response.getJSONObject("devices").get("device_description").toString());

                            tvMacAddress.setText(mac_address);
                            tvAndroidID.setText(android_id);
                            tvAPKVer.setText(response.getJSONObject("devices").get("version_id").toString());

                            tvLastUpdateDate.setText(response.getJSONObject("devices").get("fmt_last_update").toString());
                            tvContentStatusDate.setText(response.getJSONObject("devices").get("status").toString());
                            // Only the exact value "updated" colours the content status as online.
                            // Anything else is coloured offline.
                            if (response.getJSONObject("devices").get("status").toString().equals("updated")) {
                                tvContentStatusDate.setTextColor(getResources().getColor(R.color.online));
                            } else {
                                tvContentStatusDate.setTextColor(getResources().getColor(R.color.offline));
                            }

                            tvContentLastUpdateDate.setText(response.getJSONObject("devices").get("last_update_time").toString());

                            // The usage request needs the device_id and android_id read above.
                            new CallGetUsage().execute();
                        } else {
                            pb.setVisibility(View.GONE);
                            AlertDialog.Builder b = new AlertDialog.Builder(KeycodeDetail.this);
                            b.setMessage(response.getString("message"));
                            b.setPositiveButton("OK", new
                                    DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            AlertDialog alertDialog = b.create();
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        // A missing key in devices throws here partway through. Views already set
                        // keep their new text, CallGetUsage is never started, and a server error
                        // toast is shown.
                        e.printStackTrace();
                        pb.setVisibility(View.GONE);
                        Toast.makeText(KeycodeDetail.this, R.string.server_error, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // The spinner is hidden before the toast so that a failed monitoring request
                    // does not leave it spinning.
                    pb.setVisibility(View.GONE);
                    if (anError.getErrorCode() == 0) {
                        Toast.makeText(KeycodeDetail.this, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(KeycodeDetail.this, R.string.server_error, Toast.LENGTH_LONG).show();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The handler reads the fields when tapped, not when it is set. A tap before the
            // monitoring reply has filled them forwards null for those extras.
            llActionHidup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(KeycodeDetail.this, RequestDeviceStatus.class);
                    i.putExtra("keycode", keycode);
                    i.putExtra("server", server);
                    i.putExtra("mac_address", mac_address);
                    i.putExtra("android_id", android_id);
                    i.putExtra("device_id", device_id);
                    i.putExtra("cms_url", cms_url);
                    i.putExtra("domain", domain);
                    i.putExtra("fmt_id", fmt_id);
                    i.putExtra("fmt_name", fmt_name);
                    KeycodeDetail.this.startActivity(i);
                }
            });
        }
    }

    /**
     * Third step of the chain, started only after a successful monitoring reply. It sends keycode,
     * android_id and device_id with action=detail, and turns ram_usage and cpu_usage into rounded,
     * colour-coded figures.
     */
    private class CallGetUsage extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Concatenating with "" logs a null id as the text "null" instead of passing null to
            // Log.
            Log.i("device_id", "" + device_id);
            Log.i("keycode", "" + keycode);
            String sendApi = cms_url + "/api/hidupUsage.php";

            ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode", keycode)
                    .addQueryParameter("android_id", android_id)
                    .addQueryParameter("device_id", device_id)
                    .addQueryParameter("action", "detail")
                    .setPriority(Priority.HIGH)
                    .build();
            // As in CallKeycodeCMP, the request runs synchronously here. A failure gives null
            // after its toast has been posted to the UI thread.
            ANResponse<JSONObject> _response = request.executeForJSONObject();
            JSONObject result = null;
            if (_response.isSuccess()) {
                result = _response.getResult();
            } else {
                final int message;
                if (_response.getError().getErrorCode() == 0) {
                    message = R.string.please_check_network_connection;
                } else {
                    message = R.string.server_error;
                }
                // Toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(KeycodeDetail.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            try {
                // The spinner is hidden before the null check, so it also goes away when the
                // request failed and doInBackground already showed the toast.
                pb.setVisibility(View.GONE);
                if (response == null) {
                    return;
                }
                if (response.getString("status").equals("1")) {
                    // An empty ram_usage or cpu_usage falls back to "0", so an empty field shows 0
                    // rather than being parsed. A missing data object or key throws JSONException
                    // instead and ends in the server error toast.
                    String ram_usage = "0";
                    String cpu_usage = "0";
                    if ((response.getJSONObject("data").getString("ram_usage").equals("")) == false) {
                        ram_usage = response.getJSONObject("data").getString("ram_usage");
                    }
                    if ((response.getJSONObject("data").getString("cpu_usage").equals("")) == false) {
                        cpu_usage = response.getJSONObject("data").getString("cpu_usage");
                    }

                    double i_ram_usage = Double.parseDouble(ram_usage);
                    // The parsed value is rounded half away from zero, for example "72.6" parses
                    // to 72.6 and becomes 73.
                    int int_ram_usage = round(i_ram_usage);

                    double i_cpu_usage = Double.parseDouble(cpu_usage);
                    int int_cpu_usage = round(i_cpu_usage);

                    tvRamLogo.setText(int_ram_usage + "%");
                    // RAM is shown as a percentage and CPU with a "°c" suffix; both are the
                    // rounded integers.
                    tvCpuLogo.setText(int_cpu_usage + "°c");

                    // RAM at 80 or above is coloured offline, 61 to 79 is coloured warning, and 60
                    // or below keeps the view's existing colour. For example, 73 gets warning and
                    // 60 gets no change.
                    if (int_ram_usage >= 80) {
                        tvRamLogo.setTextColor(getResources().getColor(R.color.offline));
                        tvRam.setTextColor(getResources().getColor(R.color.offline));
                    } else {
                        if (int_ram_usage > 60 && int_ram_usage < 80) {
                            tvRamLogo.setTextColor(getResources().getColor(R.color.warning));
                            tvRam.setTextColor(getResources().getColor(R.color.warning));
                        }
                    }

                    // CPU uses the same bands as RAM. For example, 85 is coloured offline, 61
                    // warning, and 55 is left unchanged.
                    if (int_cpu_usage >= 80) {
                        tvCpuLogo.setTextColor(getResources().getColor(R.color.offline));
                        tvCpu.setTextColor(getResources().getColor(R.color.offline));
                    } else {
                        if (int_cpu_usage > 60 && int_cpu_usage < 80) {
                            tvCpuLogo.setTextColor(getResources().getColor(R.color.warning));
                            tvCpu.setTextColor(getResources().getColor(R.color.warning));
                        }
                    }
                } else {
                    // A status other than "1" shows zero figures without touching the colours.
                    pb.setVisibility(View.GONE);
                    tvRamLogo.setText("0%");
                    tvCpuLogo.setText("0°c");
                }
            } catch (JSONException e) {
                // The spinner was already hidden at the top of the try, so only the toast is
                // needed here.
                Toast.makeText(KeycodeDetail.this, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rounds half away from zero. The magnitude is truncated, its fraction is compared with 0.5,
     * and the sign is restored. For example, 2.5 gives i=2 and fraction 0.5, so it returns 3,
     * while -2.5 returns -3 and 79.4 returns 79. Magnitudes beyond the int range are clamped by
     * the cast before rounding.
     */
    private int round(double d) {
        double dAbs = Math.abs(d);
        int i = (int) dAbs;
        double result = dAbs - i;
        if (result < 0.5) {
            return d < 0 ? -i : i;
        } else {
            return d < 0 ? -(i + 1) : i + 1;
        }
    }
}
