/*
 * Shows the splash layout for SPLASH_TIME milliseconds on a worker thread, then routes by stored
 * preferences. A logged-in user goes to MainActivity, and a stored user and channel go to
 * ActivityChannel. Anyone else goes to SignIn, and all preferences are cleared.
 */
package com.lorrirex.i3drc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lorrirex.i3drc.v2.ActivityChannel;
import com.lorrirex.i3drc.v2.SignIn;

public class SplashScreen extends Activity {

    SharedPreferences sharedpreferences;
    Boolean login;
    String channel, user;
    String name, user_id, email;
    /**
     * 1000 ms, so the splash stays for about one second before routing.
     */
    private int SPLASH_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(SPLASH_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // check login info
                    sharedpreferences = getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
                    // Routing sits in the finally block, so it still runs if the sleep is
                    // interrupted. getBoolean returns a primitive, so login is never null here.
                    login = sharedpreferences.getBoolean("login", false);
                    name = sharedpreferences.getString("name", "");
                    user_id = sharedpreferences.getString("user_id", "");
                    email = sharedpreferences.getString("email", "");
                    user = sharedpreferences.getString("user", "");
                    channel = sharedpreferences.getString("channel", "");
                    if (login == true) {
                        Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (user.length() > 0 && channel.length() > 0) {
                        // Reached only when login is false and both user and channel are non-empty
                        // strings.
                        Intent intent = new Intent(SplashScreen.this, ActivityChannel.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        Intent intent = new Intent(SplashScreen.this, SignIn.class);
                        startActivity(intent);
                        // Clearing happens only on this path. commit writes synchronously, so
                        // stale user or channel values are gone before finish runs.
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.clear();
                        editor.commit();
                        finish();
                    }
                }
            }
        };
        timer.start();
    }
}
