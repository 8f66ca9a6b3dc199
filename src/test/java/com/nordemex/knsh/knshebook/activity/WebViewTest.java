/*
 * Drives MainActivity's WebViewClient and JavaScript bridge through AppTestBase's helpers, and
 * each test calls start() first. Tests then either feed the client page and URL events, or call
 * bridge methods on js and check the javascript: URLs the page receives through lastJs() and
 * jsCalls(). The client is read from the WebView's shadow, so it is the one the activity
 * installed. Network calls go to a local server from serve(), whose handler picks the status and
 * body per path.
 */
package com.nordemex.knsh.knshebook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Navigation, sign-in and the pages' other calls. */
public class WebViewTest extends AppTestBase {

    /**
     * True means the client takes the URL away from the WebView; false lets the WebView load it.
     */
    private boolean overrides(WebViewClient client, String url) {
        return client.shouldOverrideUrlLoading(webView(), url);
    }

    @Test
    public void linksOpenOutsideOnlyInsideBookViewers() {
        start();
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        assertFalse(overrides(client, "https://oidc.tanet.edu.tw/serviceclient"));
        assertFalse(overrides(client, "https://example.com/news"));

        // Starting a page under ANEBookViewer puts the client in book mode: outside links then
        // open in a browser via ACTION_VIEW, while asset files still load in the WebView.
        client.onPageStarted(webView(), "file:///android_asset/ANEBookViewer/index.html?id=1", null);
        assertTrue(overrides(client, "https://example.com/news"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        assertFalse(overrides(client, "file:///android_asset/ANEBookViewer/page2.html"));

        // Starting download.html leaves book mode again.
        client.onPageStarted(webView(), "file:///android_asset/download.html", null);
        assertFalse(overrides(client, "https://example.com/news"));
    }

    @Test
    public void signInResultGoesHomeAndIsHandedOnOnce() {
        start();
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        assertFalse(overrides(client, "https://cloud.publisher.example/Auth/SignUp.asp"));
        assertNull(shadowOf(webView()).getJavascriptInterface("JSInterface"));
        client.onPageStarted(webView(), "uniwebview://message?token=abc&name=O'Neil", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("file:///android_asset/download.html", shadowOf(webView()).getLastLoadedUrl());
        assertSame(js, shadowOf(webView()).getJavascriptInterface("JSInterface"));

        js.checkSingleLogin();
        // The apostrophe comes back as \' so the message stays inside the single-quoted JS string;
        // the second check must not repeat the call.
        assertEquals("javascript:singleLoginResult('uniwebview://message?token=abc&name=O\\'Neil')", lastJs());
        js.checkSingleLogin();
        assertEquals(1, jsCalls().stream().filter(call -> call.startsWith("javascript:singleLoginResult")).count());

        client.onPageFinished(webView(), "file:///android_asset/download.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> calls = jsCalls();
        // appVersion and then window.isApp must be the last two calls, in that order.
        assertEquals("javascript:appVersion('2.6.9')", calls.get(calls.size() - 2));
        assertEquals("javascript:window.isApp = true", lastJs());
    }

    @Test
    public void onlyAppAssetAddressesAreIntercepted() throws Exception {
        start();
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        WebResourceResponse icon = client.shouldInterceptRequest(webView(),
                "https://appassets.androidplatform.net/res/drawable/close_btn.png");
        assertEquals("image/png", icon.getMimeType());
        assertTrue(icon.getData().readAllBytes().length > 0);
        assertNull(client.shouldInterceptRequest(webView(), "https://appassets.androidplatform.net/assets/none.html"));
        assertNull(client.shouldInterceptRequest(webView(), "https://example.com/res/drawable/close_btn.png"));
    }

    @Test
    public void loginAndRecordApiPostAndHandOnTheAnswer() throws Exception {
        start();
        AtomicReference<String> received = new AtomicReference<>();
        // The server echoes method plus body, so a reply of POST proves loginKnsh sent a POST with
        // an empty body; the path /fail answers 500.
        String url = serve(exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.set(body);
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            answer(exchange, fail ? 500 : 200, (exchange.getRequestMethod() + body).getBytes(StandardCharsets.UTF_8));
        });
        js.loginKnsh(url + "login");
        assertEquals("javascript:knshLoginResult('POST')", lastJs());
        js.loginKnsh(url + "fail");
        assertEquals("javascript:knshLoginResult('')", lastJs());
        js.saveRecordApi(url + "save", "{\"a\":1}");
        // The second argument is the error field, empty on success.
        assertEquals("javascript:saveApiResponse('POST{\"a\":1}','')", lastJs());
        js.saveRecordApi(url + "save", "{\"a\":\"書\"}");
        // The non-ASCII body must reach the server byte for byte.
        assertEquals("{\"a\":\"書\"}", received.get());
        js.saveRecordApi(url + "fail", "{}");
        // A 500 from the server reaches the page as '404' with an empty body.
        assertEquals("javascript:saveApiResponse('','404')", lastJs());
    }

    @Test
    public void pageValuesAreSavedReadAndDeleted() {
        start();
        js.saveValueByKey("token", "t1");
        // The value comes back through setAppValue, and a deleted key comes back as an empty
        // string.
        js.getValueByKey("token");
        assertEquals("javascript:setAppValue('token','t1')", lastJs());
        js.deleteValueByKey("token");
        js.getValueByKey("token");
        assertEquals("javascript:setAppValue('token','')", lastJs());
    }

    @Test
    public void openUrlExitAndResume() {
        start();
        js.openUrl("https://example.com/help");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/help", browser.getDataString());

        // Resuming must send onAppFocus and then localBookList with three empty JSON arrays.
        controllers.get(0).pause().resume();
        List<String> calls = jsCalls();
        assertEquals("javascript:onAppFocus()", calls.get(calls.size() - 2));
        assertEquals("javascript:localBookList('[]','[]','[]')", calls.get(calls.size() - 1));

        js.exitApp();
        assertTrue(activity.isFinishing());
    }
}
