/*
 * Shows the selected client account, asks for a password, posts the saved email and that password
 * to the account's login path, and opens the channel list on success. onCreate reads the account
 * details from the launching Intent and shows some of them. Before any login, it writes the
 * domain, both URLs, the client code and the name into the "Myi3MC" preferences. A tap on the
 * login button checks the inputs and runs CallLogin. The network callback then either saves the
 * returned user data to the same preferences and moves on to ActivityChannel, or reports the
 * failure through onDialog, which also hides the progress bar.
 */
package com.lorrirex.i3drc.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.lorrirex.i3drc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPassword extends AppCompatActivity {

    EditText password;
    Button login;

    private String LOG_TAG = ActivityPassword.class.getName();

    /**
     * str_email is read from preferences, not from the Intent's "email" extra, so it holds the
     * email saved by an earlier successful login; str_password is set again on each button tap.
     */
    String str_email;
    String str_password;
    SharedPreferences sharedpreferences;

    ProgressBar pb;
    TextView txt_client_code,txt_client_domain,txt_client_database,txt_client_username,txt_client_name;
    TextView txt_client_fullname;
    /**
     * Filled from the Intent in onCreate, then reused both when saving to preferences and when
     * building the extras for ActivityChannel.
     */
    String domain,cms_url,reseller_url,client_code,login_path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        password = findViewById(R.id.etPassword);
        login = findViewById(R.id.btLogin);
        pb = findViewById(R.id.pBar);
        pb.setVisibility(View.GONE);

        txt_client_name = findViewById(R.id.txt_client_name);
        txt_client_code = findViewById(R.id.txt_client_code);
        txt_client_domain = findViewById(R.id.txt_client_domain);
        txt_client_database = findViewById(R.id.txt_client_database);
        txt_client_username = findViewById(R.id.txt_client_username);
        txt_client_fullname = findViewById(R.id.txt_client_fullname);

        sharedpreferences = getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);


        // Falls back to the given default when no earlier login has saved an email, and that
        // default is what gets posted.
        str_email = sharedpreferences.getString("email","");

        Intent i = getIntent();
        domain = i.getStringExtra("domain");
        client_code = i.getStringExtra("client_code");
        login_path = i.getStringExtra("login_path");
        cms_url = i.getStringExtra("cms_url");
        reseller_url = i.getStringExtra("reseller_url");
        String client_name = i.getStringExtra("client_name");
        String client_logo = i.getStringExtra("client_logo");
        String user_id = i.getStringExtra("user_id");
        String username = i.getStringExtra("username");
        String fullname = i.getStringExtra("fullname");
        String email = i.getStringExtra("email");
        String database_name = i.getStringExtra("database_name");
        String database_user = i.getStringExtra("database_user");
        String database_password = i.getStringExtra("database_password");
        String database_server = i.getStringExtra("database_server");

        Log.d(LOG_TAG, "login_path = "+ login_path);

        // These calls need the client_name and client_code extras to be present; the upper-cased
        // name shown here is later read back from this view and passed on.
        txt_client_name.setText(client_name.toUpperCase());
        txt_client_code.setText(client_code.toUpperCase());
        txt_client_domain.setText(domain);
        // The view named for the database shows cms_url, not the database_name extra.
        txt_client_database.setText(cms_url);
        txt_client_username.setText(username);
        txt_client_fullname.setText(fullname);

        final SharedPreferences pref = getApplicationContext().getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        // commit writes synchronously, so these values are stored before the user can tap login,
        // and they stay stored even if login never succeeds.
        editor.putString("domain", domain);
        editor.putString("cms_url",cms_url);
        editor.putString("reseller_url",reseller_url);
        editor.putString("client_code",client_code);
        editor.putString("client_name",client_name);
        editor.commit();



        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected; a password made only of spaces is sent
                // as typed.
                if (!password.getText().toString().equals("")) {
                    str_password = password.getText().toString();

                    // An empty login path gets a dialog instead of a request with no URL.
                    if (login_path.length() > 0) {
                        new CallLogin().execute();
                    } else {
                        onDialog("Message","Invalid login path.");
                    }

                } else {
                    onDialog("Message","Password is required.");
                }
            }
        });
    }

    /**
     * Hides the progress bar first, so every error path also ends the loading state; the single OK
     * button only dismisses the dialog.
     */
    public void onDialog(String title, String message) {
        pb.setVisibility(View.GONE);
        // A screen left before a reply arrived has no window for a dialog.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);

        // add the OK button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The task only starts the request: getAsJSONObject queues it with the networking library and
     * returns, so doInBackground returns null at once and the outcome arrives in the listener
     * rather than in onPostExecute.
     */
    private class CallLogin extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The password goes in the POST body, kept out of the URL and so out of logs.
            ANRequest request = AndroidNetworking.post(login_path)
                    .addBodyParameter("email", str_email)
                    .addBodyParameter("password", str_password)
                    .setPriority(Priority.HIGH)
                    .build();

            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // Status "1" means success; any other status shows an authentication
                        // dialog and leaves the user here to retry.
                        if (response.getString("status").equals("1")) {
                            // The whole "user" value is saved as text, and the same key is then
                            // read as an object below. If it is not a JSON object, or any key is
                            // missing, a JSONException jumps to the Server Error dialog before
                            // commit, so nothing from this reply is saved.
                            String user=response.getString("user");
                            String channel= response.getString("channel");
                            Log.d(LOG_TAG,"user : "+user);
                            Log.d(LOG_TAG,"channel : "+channel);

                            //Save Login Detail
                            final SharedPreferences pref = getApplicationContext().getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor = pref.edit();

                            editor.putString("user",user);
                            editor.putString("channel",channel);
                            editor.putString("user_id",response.getJSONObject("user").getString("user_id"));
                            // Replaces the saved email with the server's user_email, which becomes
                            // str_email the next time this screen is created.
                            editor.putString("email",response.getJSONObject("user").getString("user_email"));
                            editor.putString("username",response.getJSONObject("user").getString("user_fullname"));
                            editor.commit();

                            pb.setVisibility(View.GONE);
                            // Start ActivityChannel
                            Intent i = new Intent(ActivityPassword.this, ActivityChannel.class);
                            // client_name is read back from the view, so ActivityChannel receives
                            // the upper-cased form.
                            i.putExtra("client_name",txt_client_name.getText().toString());
                            i.putExtra("domain",domain);
                            i.putExtra("cms_url",cms_url);
                            i.putExtra("reseller_url", reseller_url);
                            i.putExtra("client_code", client_code);
                            startActivity(i);
                            // Finishing removes this screen from the back stack, so Back from the
                            // channel list does not return to the password prompt.
                            ActivityPassword.this.finish();
                        } else {
                            onDialog("Authentication error", "Invalid Token.");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        onDialog("Message", "Server Error");
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // An error code of 0 is treated as a connection failure; any other code is
                    // treated as a server-side error.
                    if (anError.getErrorCode() == 0) {
                        onDialog("Message", "Please check network connection");
                    } else {
                        onDialog("Message", "Server Error");
                    }

                }
            });

            return null;
        }
    }
}
