// Stand-in for androidx.webkit, which Maven Central does not serve.
package androidx.webkit;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Answers https://appassets.androidplatform.net/&lt;prefix&gt;… with the file that the prefix's
 * handler finds, and null for any other address.
 */
public final class WebViewAssetLoader {
    private static final String DEFAULT_DOMAIN = "appassets.androidplatform.net";
    private final Map<String, PathHandler> mHandlers;

    private WebViewAssetLoader(Map<String, PathHandler> handlers) {
        mHandlers = handlers;
    }

    public interface PathHandler {
        WebResourceResponse handle(String path);
    }

    public WebResourceResponse shouldInterceptRequest(Uri url) {
        String path = url.getPath();
        // The domain is fixed and only https matches here; androidx's builder can set another
        // domain and allow http.
        if (!"https".equals(url.getScheme()) || !DEFAULT_DOMAIN.equals(url.getAuthority()) || path == null) {
            return null;
        }
        for (Map.Entry<String, PathHandler> entry : mHandlers.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                WebResourceResponse response = entry.getValue().handle(path.substring(entry.getKey().length()));
                if (response != null) {
                    return response;
                }
            }
        }
        return null;
    }

    private static WebResourceResponse open(String path, Callable<InputStream> opener) {
        try {
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), null, opener.call());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serves the app's assets folder.
     */
    public static final class AssetsPathHandler implements PathHandler {
        private final Context mContext;

        public AssetsPathHandler(Context context) {
            mContext = context;
        }

        @Override
        public WebResourceResponse handle(String path) {
            return open(path, () -> mContext.getAssets().open(path));
        }
    }

    /**
     * Serves the app's res/ files, addressed as &lt;type&gt;/&lt;name&gt;.&lt;extension&gt;.
     */
    public static final class ResourcesPathHandler implements PathHandler {
        private final Context mContext;

        public ResourcesPathHandler(Context context) {
            mContext = context;
        }

        @Override
        public WebResourceResponse handle(String path) {
            String[] parts = path.split("/", 2);
            if (parts.length < 2) {
                return null;
            }
            int dot = parts[1].lastIndexOf('.');
            String name = dot < 0 ? parts[1] : parts[1].substring(0, dot);
            int id = mContext.getResources().getIdentifier(name, parts[0], mContext.getPackageName());
            return id == 0 ? null : open(path, () -> mContext.getResources().openRawResource(id));
        }
    }

    public static final class Builder {
        private final Map<String, PathHandler> mHandlers = new LinkedHashMap<>();

        /**
         * Any prefix is accepted here; androidx throws IllegalArgumentException unless the path
         * starts and ends with a slash.
         */
        public Builder addPathHandler(String path, PathHandler handler) {
            mHandlers.put(path, handler);
            return this;
        }

        public WebViewAssetLoader build() {
            return new WebViewAssetLoader(mHandlers);
        }
    }
}
