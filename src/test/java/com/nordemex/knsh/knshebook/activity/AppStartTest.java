/*
 * Robolectric tests of start-up and navigation. They cover the welcome screen's hand-off to
 * MainActivity, a MainActivity launched without a URL, the sign-in header with its close button,
 * and the back key moving through WebView history. The back-key test also checks that the
 * JavaScript bridge is gone from the page after navigating away and back again afterwards.
 */
package com.nordemex.knsh.knshebook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.nordemex.knsh.knshebook.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherStartsMainActivityWithHomePage() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome screen starts MainActivity inside onCreate, so the started intent is already
        // recorded once setup returns.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///android_asset/download.html", next.getStringExtra(MainActivity.EXTRA_NAME_WEB_VIEW_URL));
        assertTrue(welcome.isFinishing());

        // Now a real launch with that same intent, through the shared start helper.
        start();
        assertEquals("file:///android_asset/download.html", shadowOf(webView()).getLastLoadedUrl());
        assertNotNull(js);
        assertNotNull(activity.findViewById(R.id.close_btn));
        // The login header stays hidden on the home page.
        assertEquals(View.GONE, activity.findViewById(R.id.knsh_login_header).getVisibility());
    }

    @Test
    public void startedWithoutUrlShowsNothingAndDoesNotCrash() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Added to the list so tearDown destroys this activity as well.
        controllers.add(controller);
        // Without the URL extra, nothing is loaded at all.
        assertNull(shadowOf((WebView) controller.get().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void loginHeaderShowsOnSignInPageAndCloseGoesHome() {
        start();
        ShadowWebView web = shadowOf(webView());
        // Calls the WebView client as if a sign-in style page had just finished loading, which
        // makes the header appear.
        web.getWebViewClient().onPageFinished(webView(), "https://cloud.publisher.example/Auth/SignUp.asp");
        View header = activity.findViewById(R.id.knsh_login_header);
        assertEquals(View.VISIBLE, header.getVisibility());

        // Close reloads the home page and hides the header again.
        activity.findViewById(R.id.close_btn).performClick();
        assertEquals("file:///android_asset/download.html", web.getLastLoadedUrl());
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void backKeyGoesBackInWebViewHistory() {
        start();
        ShadowWebView web = shadowOf(webView());
        web.pushEntryToHistory("file:///android_asset/download.html");
        // With only the home page in history, back does not call goBack.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, web.getGoBackInvocations());
        // Navigating away through the client takes the bridge off the page, as the null check
        // below shows.
        web.getWebViewClient().shouldOverrideUrlLoading(webView(), "https://example.com/sign-in");
        web.pushEntryToHistory("https://example.com/sign-in");
        assertNull(web.getJavascriptInterface("JSInterface"));
        // Back is handled here once history holds a page to go back to.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        // After one goBack the original URL is the home page again, and the very same bridge
        // object is back on the page.
        assertEquals("file:///android_asset/download.html", webView().getOriginalUrl());
        assertSame(js, web.getJavascriptInterface("JSInterface"));
    }
}
