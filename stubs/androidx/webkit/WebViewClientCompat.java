// Stand-in for androidx.webkit, which Maven Central does not serve.
package androidx.webkit;

import android.webkit.WebViewClient;

/**
 * A WebViewClient; the app overrides the platform callbacks it needs.
 */
public class WebViewClientCompat extends WebViewClient {
}
