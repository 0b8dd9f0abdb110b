/*
 * Checks which screen SplashScreen opens for given saved preferences. Each test writes its keys
 * with commit, so they are stored before route() starts the splash, takes the Intent that
 * nextStarted returns for it and compares that Intent's class name. A saved user alone leads to
 * SignIn, a user together with a channel list leads to ActivityChannel, and a true login flag
 * leads to MainActivity.
 */
package com.lorrirex.i3drc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lorrirex.i3drc.v2.ActivityChannel;
import com.lorrirex.i3drc.v2.SignIn;

import org.junit.Test;

public class SplashScreenTest extends AppTest {

    private String route() {
        SplashScreen splash = start(SplashScreen.class, intent(SplashScreen.class));
        Intent next = nextStarted(splash);
        return next.getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensSignInAndClearsPreferences() {
        prefs().edit().putString("user", "{}").commit();
        assertEquals(SignIn.class.getName(), route());
        // The preferences are cleared on the splash thread right after the start.
        waitFor(() -> !prefs().contains("user"));
    }

    @Test
    public void savedUserAndChannelOpenChannels() {
        prefs().edit().putString("user", "{}").putString("channel", "[]").commit();
        assertEquals(ActivityChannel.class.getName(), route());
    }

    @Test
    public void loginOpensMainActivity() {
        prefs().edit().putBoolean("login", true).commit();
        assertEquals(MainActivity.class.getName(), route());
    }
}
