/*
 * Lists notification history for one device by merging up to 100 locally stored rows with rows
 * fetched from the device's CMS screenshot-log endpoint. onCreate takes the device context
 * (keycode, server, MAC address, Android id, CMS URL, fmt id and name) from the launching Intent
 * and the user id from the "Myi3MC" preferences. It then starts CallScreenshotLog and copies each
 * stored NotificationHistory into nHArrayList, which it binds to the list. The request's callback
 * appends each "log" entry to that same list and binds a new adapter. Back, from the header or the
 * system key, reopens RequestDeviceStatus with the same seven extras so that screen gets its
 * device context again.
 */
package com.lorrirex.i3drc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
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
import com.lorrirex.i3drc.ORM.NotificationHistory;
import com.lorrirex.i3drc.adapter.NotificationHistoryAdapter;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListNotificationHistory extends Activity {

    TextView action,back,txt_title,no_record;
    /**
     * Device context from the caller, forwarded unchanged on back; cms_url also forms the base of
     * the request address.
     */
    String keycode,server,mac_address,android_id,cms_url,fmt_id,fmt_name;
    String name,email,user_id;
    Boolean login;
    View icl_header;//Action bar
    SharedPreferences sharedpreferences;
    ListView listView;
    ProgressBar pb;
    /**
     * Raw query result; its rows are copied into nHArrayList, the list the adapter shows and the
     * callback extends.
     */
    List<NotificationHistory> nH;
    ArrayList<Keycode> keycodeArrayList;
    ArrayList<NotificationHistory> nHArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        keycode = intent.getStringExtra("keycode");
        server = intent.getStringExtra("server");
        mac_address = intent.getStringExtra("mac_address");
        android_id = intent.getStringExtra("android_id");
        cms_url = intent.getStringExtra("cms_url");
        fmt_id = intent.getStringExtra("fmt_id");
        fmt_name = intent.getStringExtra("fmt_name");

        // user_id is the only preference value the request uses; the defaults apply when nothing
        // was stored.
        sharedpreferences = getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
        login = sharedpreferences.getBoolean("login", false);
        name = sharedpreferences.getString("name", "");
        user_id = sharedpreferences.getString("user_id", "");
        email = sharedpreferences.getString("email", "");
        setContentView(R.layout.list_notification_history);
        icl_header = this.findViewById(R.id.header);//Action bar

        txt_title = icl_header.findViewById(R.id.txt_title);
        back = icl_header.findViewById(R.id.back);
        action = icl_header.findViewById(R.id.action);
        no_record = findViewById(R.id.tvNoRecord);
        listView = findViewById(R.id.list);
        pb = findViewById(R.id.pBar);

        keycodeArrayList = new ArrayList<>();

        txt_title.setText("Notification History");
        action.setText("");

        FontAwesome.applyToAllViews(this, findViewById(R.id.back));
        FontAwesome.applyToAllViews(this, findViewById(R.id.action));

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The back arrow does the same as onBackPressed: it reopens RequestDeviceStatus with all
        // seven extras and finishes this screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ListNotificationHistory.this, RequestDeviceStatus.class);
                i.putExtra("keycode",keycode);
                i.putExtra("server",server);
                i.putExtra("mac_address",mac_address);
                i.putExtra("android_id",android_id);
                i.putExtra("cms_url",cms_url);
                i.putExtra("fmt_id",fmt_id);
                i.putExtra("fmt_name",fmt_name);
                startActivity(i);
                finish();
            }
        });

        // limit("100") caps the local read at 100 rows; no order is requested, so the rows come in
        // the query's default order.
        Select<NotificationHistory> s = Select.from(NotificationHistory.class).limit("100");
        nH = s.list();
        nHArrayList = new ArrayList<>();
        // The request starts before the local rows are copied. Its callback appends server rows to
        // nHArrayList, the same list filled below, instead of replacing it.
        new CallScreenshotLog().execute();
        // With no stored rows only the spinner is hidden, and the list stays unbound until the
        // server answers. Otherwise each row is rebuilt as a new NotificationHistory from its
        // thirteen getters.
        if(nH.size() > 0){
            for(int i = 0 ; i < nH.size() ; i++){
                nHArrayList.add(new NotificationHistory(nH.get(i).getUser_id(),
                        nH.get(i).getCommand_id(),
                        nH.get(i).getCommand(),
                        nH.get(i).getKeycode(),
                        nH.get(i).getFilename(),
                        nH.get(i).getFile_path(),
                        nH.get(i).getCurrent_ram(),
                        nH.get(i).getCpu_temperature(),
                        nH.get(i).getCms_url(),
                        nH.get(i).getFmt_id(),
                        nH.get(i).getFmt_name(),
                        nH.get(i).getServer(),
                        nH.get(i).getDate_created()));
            }
            // The callback later binds a fresh adapter over this same list, so once it runs the
            // screen shows these rows followed by the server rows.
            NotificationHistoryAdapter adapter = new NotificationHistoryAdapter(this, nHArrayList);
            listView.setAdapter(adapter);
            pb.setVisibility(View.GONE);
            no_record.setVisibility(View.GONE);
        }else {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Any back-key press is routed to onBackPressed; false is returned for every key, back
     * included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * An extra left out here would reach RequestDeviceStatus as null from getStringExtra, so all
     * seven are passed on.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(ListNotificationHistory.this, RequestDeviceStatus.class);
        i.putExtra("keycode",keycode);
        i.putExtra("server",server);
        i.putExtra("mac_address",mac_address);
        i.putExtra("android_id",android_id);
        i.putExtra("cms_url",cms_url);
        i.putExtra("fmt_id",fmt_id);
        i.putExtra("fmt_name",fmt_name);
        startActivity(i);
        finish();
        super.onBackPressed();
    }

    /**
     * doInBackground only builds and enqueues the request; results come back through the listener,
     * not onPostExecute.
     */
    private class CallScreenshotLog extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Built from the cms_url extra; if the caller passed none, string concatenation makes
            // the address begin with the text "null".
            String sendStatusApi = cms_url+"/api/i3mc_screenshot_log.php";
            // Sends user_id and action=list as query parameters, queued at HIGH priority.
            ANRequest request = AndroidNetworking.get(sendStatusApi)
                    .addQueryParameter("user_id", user_id)
                    .addQueryParameter("action", "list")
                    .setPriority(Priority.HIGH)
                    .build();
            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String status = response.getString("status");
                        // Only the exact status text "1" adds rows; any other status just hides
                        // the spinner and leaves the local rows as they are.
                        if(status.equals("1")){
                            pb.setVisibility(View.GONE);
                            // Each of the thirteen fields is read by name from the entry. These
                            // locals shadow the activity fields of the same names, so user_id,
                            // keycode, server, cms_url, fmt_id and fmt_name here hold per-entry
                            // values, and the forwarded extras stay unchanged.
                            for (int i = 0; i < response.getJSONArray("log").length(); i++){
                                String user_id = response.getJSONArray("log").getJSONObject(i).
                                        getString("user_id");
                                String command_id = response.getJSONArray("log").getJSONObject(i).
                                        getString("command_id");
                                String command= response.getJSONArray("log").getJSONObject(i).
                                        getString("command");
                                String keycode = response.getJSONArray("log").getJSONObject(i).
                                        getString("keycode");
                                String filename = response.getJSONArray("log").getJSONObject(i).
                                        getString("filename");
                                String file_path = response.getJSONArray("log").getJSONObject(i).
                                        getString("file_path");
                                String current_ram = response.getJSONArray("log").getJSONObject(i).
                                        getString("current_ram");
                                String cpu_temperature = response.getJSONArray("log").getJSONObject(i).
                                        getString("cpu_temperature");
                                String cms_url = response.getJSONArray("log").getJSONObject(i).
                                        getString("cms_url");
                                String fmt_id = response.getJSONArray("log").getJSONObject(i).
                                        getString("fmt_id");
                                String fmt_name = response.getJSONArray("log").getJSONObject(i).
                                        getString("fmt_name");
                                String server = response.getJSONArray("log").getJSONObject(i).
                                        getString("server");
                                String date_created = response.getJSONArray("log").getJSONObject(i).
                                        getString("date_created");
                                // Each entry is appended after whatever nHArrayList already holds;
                                // it is not matched against the local rows.
                                nHArrayList.add(new NotificationHistory(user_id,
                                        command_id,
                                        command,
                                        keycode,
                                        filename,
                                        file_path,
                                        current_ram,
                                        cpu_temperature,
                                        cms_url,fmt_id,
                                        fmt_name,
                                        server,
                                        date_created));
                            }
                            // A new adapter over the grown list replaces the one that onCreate
                            // set.
                            NotificationHistoryAdapter adapter = new NotificationHistoryAdapter(ListNotificationHistory.this, nHArrayList);
                            listView.setAdapter(adapter);
                            pb.setVisibility(View.GONE);
                            no_record.setVisibility(View.GONE);
                        }else {
                            pb.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Error code 0 is treated as a connection problem and any other code as a server
                // error; each is shown as a long toast.
                @Override
                public void onError(ANError anError) {
                    if(anError.getErrorCode() == 0){
                        Toast.makeText(ListNotificationHistory.this, "Please check network connection", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(ListNotificationHistory.this, "Server Error", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Returned at once; the response is handled later by the listener above.
            return null;
        }
    }
}
