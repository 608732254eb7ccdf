package com.weldenex.alnenix;

import android.app.Activity;

import com.weldenex.alnenix.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app under Robolectric, its host, from the manifest's
 * launcher against the stand-in server, follows each activity it starts and prints the screen it
 * reaches. -Dstart.run=first (default) leaves splash_check unset; -Dstart.run=later sets it, as a
 * later launch finds it. Not a test of its own (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        if ("later".equals(System.getProperty("start.run", "first"))) {
            App.getPref().put("splash_check", "YES");
        }
        System.out.println("stand-in server: " + AppHost.server().url());
        Activity screen = host.follow(host.launch());
        String png = System.getProperty("start.png", "target/start-screen.png");
        AppHost.writePng(screen, png);
        System.out.println("== screen reached: " + screen.getClass().getName());
        for (String text : AppHost.visibleTexts(screen)) {
            System.out.println("   " + text);
        }
        System.out.println("== picture: " + png);
    }
}
