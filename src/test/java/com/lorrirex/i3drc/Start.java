package com.lorrirex.i3drc;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The app's start in its host, Robolectric: {@code mvn -q test -Dtest=Start} launches the
 * manifest's launcher activity on a fresh install, against the stand-in server, and prints the
 * screen it opens. Not one of the tests (its name has no "Test"), so only that command runs it.
 */
public class Start extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        Intent next = nextStarted(splash);
        Activity screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        System.out.println(splash.getLocalClassName() + " opened " + screen.getLocalClassName()
                + " (stand-in server on 127.0.0.1:" + server.port() + ")");
    }
}
