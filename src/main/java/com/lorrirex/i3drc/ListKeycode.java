/*
 * Shows the signed-in user's keycodes in a list fetched from a remote list endpoint. onCreate
 * reads the stored user id from the "Myi3MC" preferences and wires up the header. It starts
 * CallListKeycode only when a network is connected or connecting; otherwise it shows the no-record
 * label at once. The request's JSON callback turns each element of the "keycode" array into a
 * Keycode, collects them in keycodeArrayList and binds them through KeycodeAdapter, or shows a
 * dialog when the status is not "1". Both the header back arrow and the system back key start
 * MainActivity and finish this screen.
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
import com.lorrirex.i3drc.adapter.KeycodeAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListKeycode extends Activity {

    /**
     * Header views live in the included header layout, so they are looked up through icl_header
     * rather than the activity root.
     */
    TextView action,back,txt_title,no_record;
    String name,email,user_id;
    Boolean login;
    View icl_header;//Action bar
    SharedPreferences sharedpreferences;
    ListView listView;
    ProgressBar pb;

    /**
     * Filled only by the response callback; a new list is made in each onCreate, so rows from an
     * earlier visit never carry over.
     */
    ArrayList<Keycode> keycodeArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Of these values only user_id is used, as the request's query parameter; the given
        // defaults apply when nothing was stored.
        sharedpreferences = getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
        login = sharedpreferences.getBoolean("login", false);
            name = sharedpreferences.getString("name", "");
            user_id = sharedpreferences.getString("user_id", "");
            email = sharedpreferences.getString("email", "");
        setContentView(R.layout.list_keycode);
        icl_header = this.findViewById(R.id.header);//Action bar

        txt_title = icl_header.findViewById(R.id.txt_title);
        back = icl_header.findViewById(R.id.back);
        action = icl_header.findViewById(R.id.action);
        no_record = findViewById(R.id.tvNoRecord);
        listView = findViewById(R.id.list);
        pb = findViewById(R.id.pBar);

        keycodeArrayList = new ArrayList<>();

        txt_title.setText("List of Keycode");
        action.setText("");

        // Back and action text is drawn with the FontAwesome icon font, which is applied to just
        // these two header views.
        FontAwesome.applyToAllViews(this, findViewById(R.id.back));
        FontAwesome.applyToAllViews(this, findViewById(R.id.action));

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Goes back by starting MainActivity explicitly and finishing, the same path that
        // onBackPressed takes.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ListKeycode.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        // getActiveNetworkInfo returns null when no network is active, so the null check keeps
        // that case from reaching isConnectedOrConnecting.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        // The spinner shows first; with no network it is hidden straight away and the label
        // replaces it, and no request is made.
        pb.setVisibility(View.VISIBLE);
        if(isConnected){
            new CallListKeycode().execute();

            no_record.setVisibility(View.GONE);
        }else{
            no_record.setVisibility(View.VISIBLE);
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
     * Starts MainActivity and finishes this screen before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(ListKeycode.this, MainActivity.class);
        startActivity(i);
        finish();
        super.onBackPressed();
    }

    /**
     * doInBackground only builds and enqueues the request, so the task ends at once and the result
     * arrives later through the listener rather than through onPostExecute.
     */
    private class CallListKeycode extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String sendStatusApi = "http://api.example/staging/i3MC/api/list_keycode.php";
            // A GET with user_id in the query string, e.g. ...?user_id=42, queued at HIGH priority
            // in the networking library.
            ANRequest request = AndroidNetworking.get(sendStatusApi)
                    .addQueryParameter("user_id", user_id)
                    .setPriority(Priority.HIGH)
                    .build();
            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // A screen left before the reply arrived has no window for a dialog.
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        // Only the exact status text "1" counts as success; a missing status field
                        // throws JSONException, and then neither list nor dialog is shown.
                        String status = response.getString("status");
                        if(status.equals("1")){
                            pb.setVisibility(View.GONE);
                            // Each pass reads the array again from the response, so three elements
                            // yield three Keycode rows in order. A missing id or string field
                            // throws JSONException: the rows added so far are not bound, and the
                            // spinner is already hidden.
                            for (int i = 0; i < response.getJSONArray("keycode").length(); i++){
                                keycodeArrayList.add(new Keycode(response.getJSONArray("keycode").getJSONObject(i).getLong("id"),
                                        response.getJSONArray("keycode").getJSONObject(i).getString("user_id"),
                                        response.getJSONArray("keycode").getJSONObject(i).getString("keycode"),
                                        response.getJSONArray("keycode").getJSONObject(i).getString("android_id"),
                                        response.getJSONArray("keycode").getJSONObject(i).getString("mac_address"),
                                        response.getJSONArray("keycode").getJSONObject(i).getString("serial_no"),
                                        response.getJSONArray("keycode").getJSONObject(i).getString("domain"),
                                        response.getJSONArray("keycode").getJSONObject(i).getString("reseller_path"),
                                        response.getJSONArray("keycode").getJSONObject(i).getString("cms_url"),
                                        response.getJSONArray("keycode").getJSONObject(i).getString("cms_status"),
                                        response.getJSONArray("keycode").getJSONObject(i).getString("date_created")));
                            }
                            // The adapter is built once after the loop, so an empty "keycode"
                            // array binds an empty list without showing the no-record label.
                            KeycodeAdapter adapter = new KeycodeAdapter(ListKeycode.this, keycodeArrayList);
                            listView.setAdapter(adapter);
                        }else {
                            pb.setVisibility(View.GONE);
                            no_record.setVisibility(View.VISIBLE);
                            // The dialog's only button dismisses it; the screen stays open with
                            // the no-record label visible.
                            AlertDialog.Builder b = new AlertDialog.Builder(ListKeycode.this);
                            b.setMessage("No record found");
                            b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog d = b.create();
                            d.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(ANError anError) {
                    // Error code 0 is reported as a connection problem and any other code as a
                    // server error. The spinner gives way to the "no record" label.
                    pb.setVisibility(View.GONE);
                    no_record.setVisibility(View.VISIBLE);
                    if(anError.getErrorCode() == 0){
                        Toast.makeText(ListKeycode.this, "Please check network connection", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(ListKeycode.this, "Server Error", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Returned at once; the response is handled later by the listener above.
            return null;
        }
    }
}
