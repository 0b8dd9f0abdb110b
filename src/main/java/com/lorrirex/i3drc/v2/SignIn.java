/*
 * Finds the client accounts (CMPs) tied to an email and lists them so the user can pick one. The
 * sign-in button checks the email, saves it to the Myi3MC preferences and starts CallListCmp,
 * which queues a GET with the email. Its listener fills cmpList from the response and gives it to
 * CmpAdapter, whose rows lead on to ActivityPassword. An empty email, no record and request errors
 * all end in onDialog.
 */
package com.lorrirex.i3drc.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.v2.adapter.CmpAdapter;
import com.lorrirex.i3drc.v2.model.Cmp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First screen of a new user: the client accounts (CMPs) of an email. A tap on one opens
 * ActivityPassword for it.
 */
public class SignIn extends AppCompatActivity {

    EditText email;
    Button signIn;
    ProgressBar pb;
    RecyclerView recyclerView;
    /**
     * Set by the button before the task starts, and read by the task as its query parameter.
     */
    String str_email;
    List<Cmp> cmpList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);
        email = findViewById(R.id.etEmail);
        signIn = findViewById(R.id.btSignIn);
        pb = findViewById(R.id.pBar);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_email = email.getText().toString();
                // Only an exactly empty field is refused; spaces or a malformed address pass and
                // are sent.
                if (str_email.equals("")) {
                    onDialog("Message", "Email is required.");
                } else {
                    // ActivityPassword signs in with this email.
                    SharedPreferences.Editor editor = getSharedPreferences("Myi3MC", Context.MODE_PRIVATE).edit();
                    editor.putString("email", str_email);
                    // Saved before the lookup, so it is stored even when no CMP is found.
                    editor.commit();
                    // Each tap starts a new lookup, and cmpList is rebuilt per response, so the
                    // list shows the last response received.
                    new CallListCmp().execute();
                }
            }
        });
    }

    public void onDialog(String title, String message) {
        // Hiding the progress bar here lets each failure path end the loading state with this one
        // call.
        pb.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private class CallListCmp extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ANRequest request = AndroidNetworking.get("http://api.example/staging/i3MC/api/list_cmp.php")
                    .addQueryParameter("email", str_email)
                    .setPriority(Priority.HIGH)
                    .build();
            // getAsJSONObject returns at once, and the library calls the listener on the main
            // thread, which is why the listener can touch views and show dialogs.
            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Any status other than "1" means no account for this email; a list from
                        // an earlier lookup stays shown under the dialog.
                        if (response.getString("status").equals("1")) {
                            pb.setVisibility(View.GONE);
                            cmpList = new ArrayList<>();
                            JSONArray cmps = response.getJSONArray("cmp");
                            for (int i = 0; i < cmps.length(); i++) {
                                JSONObject c = cmps.getJSONObject(i);
                                // Thirteen string fields per account, the database ones included,
                                // are all required. The progress bar is already hidden above, so a
                                // missing field throws JSONException, which is only logged, and
                                // leaves no list set and no message shown.
                                cmpList.add(new Cmp(c.getString("domain"), c.getString("client_code"),
                                        c.getString("login_path"), c.getString("client_name"),
                                        c.getString("client_logo"), c.getString("user_id"),
                                        c.getString("username"), c.getString("fullname"), c.getString("email"),
                                        c.getString("database_name"), c.getString("database_user"),
                                        c.getString("database_password"), c.getString("database_server")));
                            }
                            recyclerView.setAdapter(new CmpAdapter(SignIn.this, cmpList));
                        } else {
                            onDialog("Message", "No record found");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // Error code 0 means no HTTP response arrived and is shown as a network
                    // problem; any HTTP error status is shown as a server error.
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
