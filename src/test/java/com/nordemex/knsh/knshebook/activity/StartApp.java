/*
 * Boots the app under Robolectric as a launcher would. It sets up WelcomeActivity, takes the
 * Intent that activity started next and builds MainActivity from it. It then prints the started
 * class, the WebView's last loaded URL, whether a JSInterface object is registered, and what
 * AppTestBase.get returns for localhost:8080.
 */
package com.nordemex.knsh.knshebook.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.nordemex.knsh.knshebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: the host's part alone. It launches the manifest's launcher, follows it
 * to MainActivity and prints what that screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Robolectric records started activities instead of running them, so MainActivity is built
        // by hand from this Intent; if WelcomeActivity started none, next is null and printing its
        // component fails.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        WebView webView = main.get().findViewById(R.id.webView);
        System.out.println("Started:        " + next.getComponent().getShortClassName());
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("JSInterface:    " + (shadowOf(webView).getJavascriptInterface("JSInterface") != null ? "registered" : "missing"));
        System.out.println("localhost:8080: HTTP " + AppTestBase.get("http://localhost:8080/"));
        // Only MainActivity's controller is kept, so only MainActivity is destroyed here;
        // WelcomeActivity stays set up.
        main.destroy();
    }
}
