/*
 * HTTP server bound to localhost port 8080 that serves files from the app's external downloads
 * folder. Each request path is resolved against that folder. A path that lands outside it, is
 * missing, is a directory or fails to open gets a plain 404. Every response, found or not, carries
 * a header that lets any origin read it.
 */
package com.nordemex.knsh.knshebook.server;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * 在 http://localhost:8080/ 提供 app 下載資料夾中的檔案 (書本、存檔記錄與圖片)
 */
public class WebServer extends NanoHTTPD {
    private static final String TAG = "WebServer";
    private static final int PORT = 8080;
    private final File mRoot;

    public WebServer(Context context) {
        super("localhost", PORT);
        mRoot = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        // Default answer, replaced only when both path checks below pass.
        Response response = newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        try {
            File file = new File(mRoot, uri).getCanonicalFile();
            // The canonical form collapses ../ segments, so a request like /../../etc/passwd
            // resolves outside the root and fails this prefix test. The trailing separator stops a
            // sibling folder whose name merely starts with the root's name from matching.
            if (file.getPath().startsWith(mRoot.getCanonicalPath() + File.separator) && file.isFile()) {
                // The MIME type is guessed from the extension in the request path, and the stream
                // is sent with the file's length.
                response = newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(uri), new FileInputStream(file), file.length());
            }
        } catch (IOException e) {
            Log.d(TAG, "讀取檔案失敗: " + uri);
        }
        //讓從 file:// 載入的網頁也能讀取
        response.addHeader("Access-Control-Allow-Origin", "*");
        return response;
    }
}
