/*
 * Hosts a WebView-based e-book app. It loads the page URL passed in the starting Intent, serves
 * packaged assets and resources through a WebViewAssetLoader, and exposes a Java bridge named
 * JSInterface to the page. Page scripts call bridge methods to download and unzip book archives,
 * list and delete local books, save answer records with their images under the app's external
 * Downloads folder, store key-value pairs and post to web APIs; each result goes back as a
 * javascript: string that callWebJsFunction evaluates on the UI thread. MyWebViewClient decides
 * per URL whether a link stays in the WebView or opens externally, adds or removes the bridge, and
 * catches sign-in result URLs into mLoginParams for checkSingleLogin to hand over once. Downloads
 * run as AsyncTasks tracked in mTaskMap by content id so they can be cancelled, and a finished
 * archive is unzipped by a second task that then records the book in the caches.
 */
package com.nordemex.knsh.knshebook.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.databinding.DataBindingUtil;
import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.WebViewClientCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordemex.knsh.knshebook.R;
import com.nordemex.knsh.knshebook.databinding.ActivityMainBinding;
import com.nordemex.knsh.knshebook.model.Book;
import com.nordemex.knsh.knshebook.model.BookConfig;
import com.nordemex.knsh.knshebook.model.BookDtl;
import com.nordemex.knsh.knshebook.model.SaveData;
import com.nordemex.knsh.knshebook.model.UserRecord;
import com.nordemex.knsh.knshebook.model.ormlite.BookCacheDao;
import com.nordemex.knsh.knshebook.model.ormlite.BookDtlCacheDao;
import com.nordemex.knsh.knshebook.model.ormlite.UserRecordDao;
import com.nordemex.knsh.knshebook.server.WebServer;
import com.nordemex.knsh.knshebook.util.Tool;
import com.nordemex.knsh.knshebook.util.UnZipUtil;
import com.nordemex.knsh.knshebook.util.ZyoSharePreference;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Owns the WebView, three DAOs and a local WebServer for one screen; bridge methods run on the
 * WebView's background bridge thread while the clients and AsyncTask callbacks run on the UI
 * thread, and both touch the fields below.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Intent extra holding the first URL to load; without it onCreate returns before the WebView
     * is configured.
     */
    public static final String EXTRA_NAME_WEB_VIEW_URL = "EXTRA_NAME_WEB_VIEW_URL";
    private ActivityMainBinding mBinding;
    private BookCacheDao mBookCacheDao;
    private BookDtlCacheDao mBookDtlCacheDao;
    private UserRecordDao mUserRecordDao;
    private JSInterface mJSInterface;
    private WebServer mWebServer;
    /**
     * Running downloads keyed by book content_id: put from the bridge thread by
     * downloadOrUpdateFile and removed on the UI thread by downloadFinish or by cancelDownload,
     * hence a concurrent map.
     */
    private Map<String, JSInterface.DownloadZipFile> mTaskMap;
    /**
     * True while a book viewer page is shown (set in onPageStarted); then http links open in an
     * external app and the sign-in URL list no longer keeps links inside the WebView.
     */
    private boolean browseInBrowser;
    /**
     * Last sign-in result URL caught in onPageStarted; checkSingleLogin passes it to the page once
     * and then empties it.
     */
    private String mLoginParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(MainActivity.this, R.layout.activity_main);
        ZyoSharePreference.setValue(MainActivity.this, ZyoSharePreference.SP_KEY_LAST_OPEN_TIME, System.currentTimeMillis());
        mBookCacheDao = new BookCacheDao(MainActivity.this);
        mBookDtlCacheDao = new BookDtlCacheDao(MainActivity.this);
        mUserRecordDao = new UserRecordDao(MainActivity.this);

        // A failed server start is shown as a toast and logged, and setup of the WebView still
        // goes on.
        try {
            if (mWebServer == null) {
                mWebServer = new WebServer(MainActivity.this);
            }
            mWebServer.start();
            Log.d("Httpd", "Web server initialized.");
        } catch (IOException ioe) {
            Tool.toastMsg(MainActivity.this, ioe.getMessage());
            Log.e("Httpd", "The web server could not start.");
            ioe.printStackTrace();
        }

        mTaskMap = new ConcurrentHashMap<>();

        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_NAME_WEB_VIEW_URL);
        Log.d(TAG, "url = " + url);
        // With no URL the WebView gets no client, no bridge and no close-button listener, so
        // mJSInterface stays null, which onResume checks.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(this))
                .build();

        // The client is set before loadUrl so the first page's requests and navigation already go
        // through the asset loader and the URL rules.
        mBinding.webView.setWebViewClient(new MyWebViewClient(assetLoader));
        mBinding.webView.loadUrl(url);
        WebSettings settings = mBinding.webView.getSettings();
        //避免切換字型大小
        settings.setTextZoom(100);
        //允許載入JS
        settings.setJavaScriptEnabled(true);
        // Created here, inside onCreate, because its pickImageLauncher field calls
        // registerForActivityResult, which must run before the activity is started.
        mJSInterface = new JSInterface(MainActivity.this);
        // Added for the first page; exposeJSInterface later adds or removes it per URL.
        mBinding.webView.addJavascriptInterface(mJSInterface, "JSInterface");
        settings.setSupportZoom(false);        //支援縮放，预设为true。是下面那个的前提。
        settings.setBuiltInZoomControls(false);   //设置内置的缩放控件。若为false，则该WebView不可缩放
        //若上面是false，则该WebView不可缩放，这个不管设置什么都不能缩放。
        settings.setUseWideViewPort(true);//将图片调整到合适webview的大小
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        mBinding.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 為滾動設置自定義卷軸設定，
        // 可能是 SCROLLBARS_INSIDE_OVERLAY,
        // SCROLLBARS_INSIDE_INSET,
        // SCROLLBARS_OUTSIDE_OVERLAY 或者 SCROLLBARS_OUTSIDE_INSET.
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mBinding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //開啟本地DOM儲存
        settings.setDomStorageEnabled(true);
        //開啟資料庫資料儲存
        settings.setDatabaseEnabled(true);
        //設定預設頁面佈局 SDK21以上廢棄
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setEnableSmoothTransition(true);
        //允許媒體自動播放
        settings.setMediaPlaybackRequiresUserGesture(false);

        mBinding.webView.setVerticalScrollBarEnabled(true);
        // Only the default video poster is replaced; other chrome behaviour stays as the base
        // class has it.
        mBinding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {

                //None video poster but to avoid return null.
                try {
                    // A 1×1 ARGB_8888 bitmap serves as an empty poster so the page gets a non-null
                    // image; if creation throws, the WebView default is used.
                    final int width = 1;
                    final int height = 1;
                    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    return super.getDefaultVideoPoster();
                }
            }
        });

        hideSystemBars();
        mBinding.closeBtn.setOnClickListener(this);
    }

    /**
     * The bridge is attached before loading because WebView applies interface changes on the next
     * page load; the sign-in header is hidden only here.
     */
    private void backToHomePage() {
        exposeJSInterface(WelcomeActivity.HOME_PAGE_URL);
        mBinding.webView.loadUrl(WelcomeActivity.HOME_PAGE_URL);
        showKnshLoginHeader(false);
    }

    //JSInterface 只給 app 內的網頁使用：載入外部網頁 (例如登入頁) 前移除，回到 app 網頁前再加回
    private void exposeJSInterface(String url) {
        // App pages are recognised by the asset file scheme or the asset-loader host; any other
        // http or https URL loses the bridge, and other schemes such as javascript: or about:
        // leave it as it is. Changes only reach JavaScript on the next page load, so callers run
        // this before loading.
        if (url.startsWith("file:///android_asset/") || url.startsWith("https://appassets.androidplatform.net/")) {
            mBinding.webView.addJavascriptInterface(mJSInterface, "JSInterface");
        } else if (url.startsWith("http")) {
            mBinding.webView.removeJavascriptInterface("JSInterface");
        }
    }

    /**
     * onPageFinished shows the header for specific sign-in pages; backToHomePage is the only place
     * that hides it.
     */
    private void showKnshLoginHeader(boolean showFlag) {
        mBinding.knshLoginHeader.setVisibility(showFlag ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks the WebView history while there is any; only when it is exhausted does the
        // default handling finish the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mBinding.webView.canGoBack()) {
            //WebView Based App回上頁功能（避免直接關閉Activity)
            WebBackForwardList history = mBinding.webView.copyBackForwardList();
            // The bridge is set for the entry being returned to: at history index 3, the URL of
            // entry 2 decides whether JSInterface is present after goBack.
            exposeJSInterface(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            mBinding.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the state of WebView
        mBinding.webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore WebView
        mBinding.webView.restoreState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "----------onResume----------");
        // Tells the page the app came to the foreground, then resends the local book list so it
        // reflects downloads or deletions done meanwhile.
        String jsFunction = "javascript:onAppFocus()";
        callWebJsFunction(jsFunction);
        // Null when onCreate returned early for a missing URL.
        if (mJSInterface != null) {
            mJSInterface.localBookList();
        }
    }

    @Override
    protected void onDestroy() {
        // The page is replaced by empty content and its history cleared before the WebView is
        // destroyed.
        mBinding.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mBinding.webView.clearHistory();
        mBinding.webView.destroy();

        if (mWebServer != null) {
            mWebServer.stop();
            Log.d(TAG, "webServer stop");
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    class JSInterface {
        private Context mContext;
        /**
         * Maximum picked-image size in bytes, set by chooseImage and read when the picker result
         * arrives.
         */
        private int imageLimit;

        public JSInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void judgeBookVersion(String bookId) {
            // Opening a book discards any images left in the temporary image folder from an
            // earlier edit.
            deleteTempImage();
            File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String tempDirPath = dir + "/" + "books" + "/" + bookId + "/";
            File bookDir = new File(tempDirPath);
            String type = "";
            // Only the top level of books/<bookId> is scanned; a pageConfig.json there, in any
            // letter case, marks the book as type AN, otherwise the type is empty. Example:
            // books/12/pageConfig.json gives setEbookViewer('12', 'AN').
            if (bookDir.isDirectory()) {
                File[] files = bookDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File tmpFile : files) {
                        Log.d(TAG, "書本檔案(第一層): " + tmpFile.getName());
                        if (tmpFile.getName().equalsIgnoreCase("pageConfig.json")) {
                            type = "AN";
                        }
                    }
                }
            }
            String jsFunction = String.format("javascript:setEbookViewer('%s', '%s')", bookId, type);
            callWebJsFunction(jsFunction);
        }

        /**
         * Each name must resolve to a path strictly below the previous folder after '..' and links
         * are resolved. Example: base /d/userRecord with names ("7", "../x") resolves the second
         * step to /d/userRecord/x, which does not start with /d/userRecord/7/, so the result is
         * false; "." fails too because it stays in the same folder. A null name is tested as the
         * text "null", and an I/O error counts as outside.
         */
        private boolean isInside(File base, String... names) {
            try {
                File current = base;
                for (String name : names) {
                    File next = new File(current, String.valueOf(name));
                    if (!next.getCanonicalPath().startsWith(current.getCanonicalPath() + File.separator)) {
                        return false;
                    }
                    current = next;
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Creates the folder path/fileName with its parents and writes data to the sibling file
         * path/fileName.json, replacing earlier content. The folder holds that record's images,
         * which is why deletion removes both. Write errors are only logged.
         */
        private void writeJsonFile(String path, String fileName, String data) {
            File file = new File(path, fileName);
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                file = new File(path, fileName + ".json");
                FileWriter writer = new FileWriter(file);
                BufferedWriter bw = new BufferedWriter(writer);
                bw.write(data);
                bw.close();
            } catch (Exception e) {
                Log.d(TAG, "寫入json失敗" + e.getMessage());
            }
        }

        @JavascriptInterface
        public void getANRecordList(String book_id) {
            // Sends the stored records for the book together with the auto-save record kept in
            // preferences under <book_id>_autoSaveAN; both strings go through jsText before being
            // put in quotes.
            List<UserRecord> list = mUserRecordDao.GetRecordList(book_id);
            String listJson = new Gson().toJson(list);

            String key = book_id + "_autoSaveAN";
            String data = ZyoSharePreference.getStringValue(mContext, key);
            String jsFunction = String.format("javascript:window.ipcRenderer.send('setUserRecordFromApp', '%s', '%s')", jsText(listJson), jsText(data));
            callWebJsFunction(jsFunction);
        }

        @JavascriptInterface
        public void copyInsertImage(String imageName, String logName) {
            // Copies each image file of the saved record folder userRecord/<logName>/<imageName>
            // into userTempImage, where a later save can pick them up through checkImageWhenSave.
            File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String tempDirPath = "userRecord/" + logName + "/" + imageName;
            File file = new File(dir, tempDirPath); //要被複製的圖片資料夾
            File tempDir = new File(dir, "userTempImage"); //要複製的目標資料夾
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
            // Nothing is copied when either name would leave its parent folder or the source is
            // not a folder; a failed file is logged and the rest still copy.
            if (isInside(new File(dir, "userRecord"), logName, imageName) && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File tmp : files) {
                        Log.d(TAG, "當前開啟存檔中有的圖片名字: " + tmp.getName());
                        //把這些圖片複製到暫存資料夾
                        File tempFile = new File(tempDir, tmp.getName()); //複製的圖片目標路徑
                        try {
                            copyFile(tmp, tempFile);
                        } catch (IOException e) {
                            Log.d(TAG, "複製圖片時出錯: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Sent in every case, including when nothing was copied.
            String jsFunction = "javascript:window.ipcRenderer.send('copyInsertImageFinish')";
            callWebJsFunction(jsFunction);
        }


        @JavascriptInterface
        public void saveANRecord(String record, String saveData, String type) {
            // Creates a new record; book_id and log_name must each stay one level inside
            // userRecord, otherwise the call returns without replying to the page.
            UserRecord obj = new Gson().fromJson(record, UserRecord.class);
            File recordDir = new File(new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "userRecord");
            if (!isInside(recordDir, obj.book_id, obj.log_name)) {
                return;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date now = new Date();
            // A random UUID without dashes, 32 hex characters, becomes the record id and DAO key.
            String id = UUID.randomUUID().toString().replace("-", "");
            obj.id = id;
            // file_path points at the .json written below, addressed through localhost port 8080.
            obj.file_path = "http://localhost:8080/userRecord/" + obj.book_id + '/' + obj.log_name + ".json";
            String time = sdf.format(now);
            obj.entry_time = time;
            // An update_time sent by the page is kept; only a missing one takes the creation time.
            if (obj.update_time == null) {
                obj.update_time = time;
            }
            obj.save_staus = "new";
            Log.d(TAG, String.valueOf(obj));
            mUserRecordDao.addRecord(id, obj);
            File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String tempDirPath = dir + "/" + "userRecord" + "/" + obj.book_id + '/';
            // Writing the JSON first also creates the record's image folder, which
            // checkImageWhenSave needs as its copy target.
            writeJsonFile(tempDirPath, obj.log_name, saveData);  //把資料存進file

            // images in the save data lists the file names the record keeps; other files in its
            // folder are deleted and listed ones are copied in from userTempImage.
            SaveData saveDataObj = new Gson().fromJson(saveData, SaveData.class);
            String targetPath = "userRecord" + "/" + obj.book_id + '/' + obj.log_name;
            checkImageWhenSave(saveDataObj.images, targetPath);

            String jsFunction = "";
            // type is the text "false" for a plain save; any other value is treated as a cloud
            // merge and reports mergeCloudDataFinish with the escaped record name.
            if (type.equals("false")) { //一般存檔
                jsFunction = String.format("javascript:window.ipcRenderer.send('addUserRecordFinish', '%s')", "success");
            } else { //有合併資料要做
                jsFunction = String.format("javascript:window.ipcRenderer.send('mergeCloudDataFinish', '%s', '%s')", "success", jsText(obj.log_name));
            }
            callWebJsFunction(jsFunction);
        }

        @JavascriptInterface
        public void updateANRecord(String record, String saveData, String type) {
            // Only id and update_time of the incoming record are used: the DAO returns the stored
            // record, and its book_id and log_name choose the files, so a renamed log_name in the
            // request does not move files.
            UserRecord obj = new Gson().fromJson(record, UserRecord.class);
            if (obj.update_time == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date now = new Date();
                String time = sdf.format(now);
                obj.update_time = time;
            }
            UserRecord updateObj = mUserRecordDao.updateRecord(obj.id, obj.update_time);
            // Unknown id: returns without writing files or replying.
            if (updateObj == null) {
                return;
            }
            Log.d(TAG, "updateANRecord: " + updateObj.book_id);
            File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String tempDirPath = dir + "/" + "userRecord" + "/" + updateObj.book_id + '/';
            writeJsonFile(tempDirPath, updateObj.log_name, saveData);  //把資料存進file

            SaveData saveDataObj = new Gson().fromJson(saveData, SaveData.class);
            String targetPath = "userRecord" + "/" + updateObj.book_id + '/' + updateObj.log_name;
            checkImageWhenSave(saveDataObj.images, targetPath);

            String jsFunction = "";
            if (type.equals("false")) { //一般存檔
                jsFunction = String.format("javascript:window.ipcRenderer.send('updateUserRecordFinish', '%s')", "success");
            } else { //有合併資料要做
                jsFunction = String.format("javascript:window.ipcRenderer.send('mergeCloudDataFinish', '%s', '%s')", "success", jsText(updateObj.log_name));
            }
            callWebJsFunction(jsFunction);
        }

        @JavascriptInterface
        public void deleteANRecord(String id) {
            // Marks the row 'delete' with the current time instead of removing it, while the
            // record's files are removed at once.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date now = new Date();
            String time = sdf.format(now);
            UserRecord obj = mUserRecordDao.updateRecordStatus(id, "delete", time);
            deleteANRecordFile(obj);
        }

        @JavascriptInterface
        public void deleteANRecordFromDB(String id) {
            // Removes the row itself; deleteBookList uses this for each record of a book being
            // deleted.
            UserRecord obj = mUserRecordDao.deleteRecord(id);
            deleteANRecordFile(obj);
        }

        @JavascriptInterface
        public void deleteANRecordFile(UserRecord obj) {
            // Null when the DAO found no record; then nothing is deleted and no reply is sent.
            if (obj == null) {
                return;
            }
            //刪除
            File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Removes both the image folder <log_name> and the file <log_name>.json that
            // writeJsonFile created.
            String jsonPath = dir + "/" + "userRecord" + "/" + obj.book_id + '/' + obj.log_name;
            String delFilePath = jsonPath + ".json";
            Log.d(TAG, "刪除路徑: " + jsonPath);
            File delDir = new File(jsonPath);
            File file = new File(delFilePath);
            Tool.deleteFile(delDir);
            Tool.deleteFile(file);

            // Sent once per deleted record, so deleting a book sends it once for each of its
            // records.
            String jsFunction = "javascript:window.ipcRenderer.send('deleteUserRecordFinish')";
            callWebJsFunction(jsFunction);
        }

        private void deleteANRecordByBookId(String book_id) {
            File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Both folders must pass the check; if either would leave its parent, nothing is
            // deleted.
            if (!isInside(new File(dir, "userRecord"), book_id) || !isInside(new File(dir, "userRecordAuto"), book_id)) {
                return;
            }
            String delRecordPath = dir + "/" + "userRecord" + "/" + book_id;
            String delAutoPath = dir + "/" + "userRecordAuto" + "/" + book_id;
            File delDir = new File(delRecordPath);
            if (delDir.exists()) {
                Tool.deleteFile(delDir);
            }
            File delAutoDir = new File(delAutoPath);
            if(delAutoDir.exists()){
                Tool.deleteFile(delAutoDir);
            }
        }

        @JavascriptInterface
        public void autoSaveANRecord(String book_id, String saveData) {
            Log.d(TAG, "autoSaveANRecord");
            // One auto-save slot per book: its record lives as JSON in preferences under
            // <book_id>_autoSaveAN and its data in userRecordAuto/<book_id>/自動儲存.json, each call
            // overwriting the last.
            String key = book_id + "_autoSaveAN";
            UserRecord obj = new UserRecord();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date now = new Date();
            String time = sdf.format(now);
            String data = ZyoSharePreference.getStringValue(mContext, key);
            // An empty stored value means the first auto-save for this book: the record uses the
            // preference key as its id, status "new" and equal entry and update times. Later calls
            // reload it, bump update_time and set status "update".
            if (data.equals("")) {
                obj.id = key;
                obj.log_name = "自動儲存";
                obj.book_id = book_id;
                obj.user_id = "";
                obj.file_path = "http://localhost:8080/userRecordAuto/" + obj.book_id + '/' + obj.log_name + ".json";
                obj.entry_time = time;
                obj.update_time = time;
                obj.save_staus = "new";
            } else {
                obj = new Gson().fromJson(data, UserRecord.class);
                obj.update_time = time;
                obj.save_staus = "update";
            }
            File autoDir = new File(new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "userRecordAuto");
            // Checked after building the record so a reloaded record's names are checked too; on
            // failure nothing is saved and the page gets no autoSaveFinish.
            if (!isInside(autoDir, obj.book_id, obj.log_name)) {
                return;
            }
            // The preference is written before the file, so the record stays stored even if the
            // file write then fails and is only logged.
            String objStr = new Gson().toJson(obj);
            ZyoSharePreference.setValue(mContext, key, objStr);
            Log.d(TAG, key + "+" + objStr);

            File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String tempDirPath = dir + "/" + "userRecordAuto" + "/" + obj.book_id + '/';
            writeJsonFile(tempDirPath, obj.log_name, saveData);  //把資料存進file

            SaveData saveDataObj = new Gson().fromJson(saveData, SaveData.class);
            String targetPath = "userRecordAuto" + "/" + obj.book_id + '/' + obj.log_name;
            checkImageWhenSave(saveDataObj.images, targetPath);

            String jsFunction = "javascript:window.ipcRenderer.send('autoSaveFinish')";
            callWebJsFunction(jsFunction);
        }

        @JavascriptInterface
        public void chooseImage(String limit) {
            Log.d(TAG, limit);
            // limit must be a decimal integer in bytes; other text makes parseInt throw and no
            // picker opens.
            imageLimit = Integer.parseInt(limit);
            Intent intent = new Intent();

            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            pickImageLauncher.launch(intent);
        }

        /**
         * Registered when JSInterface is constructed in onCreate; the callback runs on the UI
         * thread when the picker returns.
         */
        ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled pick or a result without a Uri ends with no message to the page.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null && data.getData() != null) {
                            Uri uri = data.getData();
                            String path = Tool.getRealPathFromURI(mContext, uri, false);
                            // The extension is the text after the last dot of the last path
                            // segment: /DCIM/a.b.PNG gives PNG, accepted because the check ignores
                            // case. Other types stop here without notifying the page.
                            String[] paths = path.split("/");
                            String[] format = paths[paths.length - 1].split("\\.");
                            String extension = format[format.length - 1];
                            if (!Arrays.stream(new String[]{"jpg", "jpeg", "png"}).anyMatch(extension::equalsIgnoreCase)) {
                                Log.d(TAG, "format wrong!");
                                return;
                            }
                            File f = new File(path);
                            long size = f.length();
                            Log.d(TAG, "檔案大小: " + size + ", 限制大小: " + imageLimit);
                            // File.length is in bytes, so a 300000-byte image with limit 200000
                            // triggers mobileImageOverSize and is not copied.
                            if (size > imageLimit) {
                                String jsFunction = "javascript:window.ipcRenderer.send('mobileImageOverSize')";
                                callWebJsFunction(jsFunction);
                            } else {
                                //複製圖片，並且回傳給js
                                try {
                                    ContextWrapper cw = new ContextWrapper(mContext);
                                    File dir = cw.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                                    File tempDir = new File(dir, "userTempImage"); //暫存資料夾
                                    if (!tempDir.exists()) {
                                        tempDir.mkdirs();
                                    }
                                    // A fresh UUID name keeps the original extension, so picking
                                    // the same image twice gives two separate temp copies; the
                                    // page receives the name and the absolute path.
                                    UUID uuid = UUID.randomUUID();
                                    String uuidStr = uuid.toString().replace("-", "");
                                    String imageName = uuidStr + "." + extension;
                                    String imagePath = dir + "/userTempImage/" + imageName;
                                    File targetPath = new File(imagePath);
                                    copyFile(f, targetPath);
                                    String jsFunction = String.format("javascript:window.ipcRenderer.send('getCopiedImage', '%s', '%s')", imageName, imagePath);
                                    callWebJsFunction(jsFunction);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

        /**
         * Copies in 1024-byte chunks, creating or overwriting newFile; both streams are closed in
         * finally and errors go to the caller.
         */
        public void copyFile(File oldFile, File newFile) throws IOException {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(oldFile);
                out = new FileOutputStream(newFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }

        /**
         * Makes targetFilePath (relative to Downloads) hold exactly the listed images: files there
         * not in images are deleted first, then listed files found in userTempImage are copied in,
         * overwriting same-named ones. Example: images [a.png, c.png], folder {a.png, b.png}, temp
         * {c.png, d.png} ends as {a.png, c.png}. Temp files stay until deleteTempImage.
         */
        public void checkImageWhenSave(ArrayList<String> images, String targetFilePath) {
            File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File tempDir = new File(dir, "userTempImage"); //暫存資料夾的檔案
            File file = new File(dir, targetFilePath); //目標資料夾的檔案
            if (file.isDirectory()) {
                File[] delFiles = file.listFiles();
                if (delFiles != null && delFiles.length > 0) {
                    for (File tmp : delFiles) {
                        Log.d(TAG, "實際檔案中的圖片名字: " + tmp.getName());
                        if (!images.contains(tmp.getName())) {
                            tmp.delete();
                        }
                    }
                }
            }
            if (tempDir.isDirectory()) {
                File[] files = tempDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File tmp : files) {
                        Log.d(TAG, "暫存資料夾中的圖片名字: " + tmp.getName());
                        if (images.contains(tmp.getName())) {
                            //把這些圖片從暫存資料夾複製到目標資料夾
                            File tempFile = new File(file, tmp.getName()); //複製的圖片目標路徑
                            try {
                                copyFile(tmp, tempFile);
                            } catch (IOException e) {
                                Log.d(TAG, "複製圖片時出錯: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Called from judgeBookVersion when a book is opened; removes the whole temp folder with
         * its images.
         */
        private void deleteTempImage() {
            File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File delFile = new File(dir, "userTempImage");
            if (delFile.exists()) {
                Tool.deleteFile(delFile);
            }
        }


        @JavascriptInterface
        public void saveImageLocal(String bookId, String base64Name, String format, String base64Str) {
            // Base64.DEFAULT decoding accepts line breaks in the input; BitmapFactory returns null
            // for bytes it cannot decode.
            byte[] decodeString = Base64.decode(base64Str, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
            File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Decoding happens first, but nothing is written when either name would leave its
            // parent; the image goes to userRecord/<bookId>/<base64Name> in the given format.
            if (!isInside(new File(dir, "userRecord"), bookId, base64Name)) {
                return;
            }
            String savePath = dir + "/" + "userRecord" + "/" + bookId + "/" + base64Name;
            Tool.saveImageFile(mContext, savePath, format, bitmap);
        }

        private void downloadOrUpdateFile(String url, String book, String bookDtl) {
            // content_id names both <content_id>.zip and books/<content_id>, so it is checked
            // against both locations before any download starts.
            Book bookObj = new Gson().fromJson(book, Book.class);
            BookDtl bookDtlObj = new Gson().fromJson(bookDtl, BookDtl.class);
            File baseDir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (!isInside(baseDir, bookObj.content_id + ".zip") || !isInside(new File(baseDir, "books"), bookObj.content_id)) {
                return;
            }
            // Offline requests only show a toast; the page gets no reply.
            if (Tool.isNetworkAvailable(mContext)) {
                //下載書本
                DownloadZipFile downloadZipFile = new DownloadZipFile(bookObj, bookDtlObj);
                // Registered in mTaskMap by content_id so cancelDownload can find it;
                // downloadFinish removes it again.
                downloadZipFile.execute(url);
                mTaskMap.put(bookObj.content_id, downloadZipFile);
            } else {
                showToast("當前無網路，請稍後再試");
            }
        }

        @JavascriptInterface
        public void downloadFile(String bookId, String url, String book, String bookDtl){
            Log.d(TAG, "downloadFile");
            downloadOrUpdateFile(url, book, bookDtl);
        }

        @JavascriptInterface
        public void getFilePath(String bookId) {
            Log.d(TAG, "getFilePath");
            File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // The absolute folder path is sent whether or not the book has been downloaded.
            String filePath = dir + "/" + "books" + "/" + bookId + "/";
            Log.d(TAG, "filePath = " + filePath);
            String jsFunction = String.format("javascript:localFilePath('%s','%s')", bookId, filePath);
            callWebJsFunction(jsFunction);
        }

        @JavascriptInterface
        public void getBookList() {
            //取得本地電子書列表
            Log.d(TAG, "getBookList");
            localBookList();
        }

        @JavascriptInterface
        public void deleteBookList(String bookIdJson) {
            //刪除電子書列表
            Log.d(TAG, "deleteBookList");
            // Expects a JSON array of content ids such as ["b1","b2"]; a null or empty list goes
            // straight to resending the book list.
            List<String> books = new Gson().fromJson(bookIdJson, new TypeToken<List<String>>() {
            }.getType());

            if (books != null && books.size() > 0) {
                for (String id : books) {
                    File dir = new ContextWrapper(MainActivity.this).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    // An id that would leave the Downloads or books folder is skipped entirely,
                    // cache rows included.
                    if (!isInside(dir, id + ".zip") || !isInside(new File(dir, "books"), id)) {
                        continue;
                    }
                    String zipPaths = dir + "/" + id + ".zip";
                    String bookPaths = dir + "/" + "books" + "/" + id;
                    String bookConfigPath = bookPaths + "/" + "bookConfig.json";
                    File bookConfigFile = new File(bookConfigPath);
                    // bookConfig.json inside the extracted book holds the book_id that answer
                    // records use, which can differ from the content id; without the file the
                    // records are left alone.
                    if (bookConfigFile.exists()) { //刪除相關的作答記錄
                        //先取得電子書id
                        String bookIdStr;
                        try {
                            StringBuilder content = new StringBuilder();
                            InputStreamReader isr = new InputStreamReader(new FileInputStream(bookConfigFile));
                            BufferedReader burr = new BufferedReader(isr);
                            String ins;
                            while ((ins = burr.readLine()) != null) {
                                content.append(ins);
                            }
                            isr.close();
                            burr.close();

                            bookIdStr = content.toString();
                            BookConfig bookConfig = new Gson().fromJson(bookIdStr, BookConfig.class);

                            //連同作答記錄一起刪掉
                            List<UserRecord> list = mUserRecordDao.GetRecordList(bookConfig.book_id);
                            // Each row goes through deleteANRecordFromDB, which also removes its
                            // files and sends deleteUserRecordFinish; then the book's whole
                            // userRecord and userRecordAuto folders are removed.
                            for (UserRecord tmp : list) {
                                deleteANRecordFromDB(tmp.id);
                            }
                            deleteANRecordByBookId(bookConfig.book_id);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cache rows, the zip and the extracted folder are removed whether or not
                    // bookConfig.json could be read.
                    mBookCacheDao.delete(id);
                    mBookDtlCacheDao.delete(id);
                    Tool.deleteFile(new File(zipPaths));
                    Tool.deleteFile(new File(bookPaths));
                }
            }
            // Resends the remaining local books once, after every id has been handled.
            getBookList();
        }

        @JavascriptInterface
        public void pauseFile(String id) {
            //暫停下載
            Log.d(TAG, "pauseFile");
        }

        @JavascriptInterface
        public void exitApp() {
            //退出 app
            Log.d(TAG, "exitApp");
            // Finishing leads to onDestroy, which tears down the WebView and stops the local
            // server.
            MainActivity.this.finish();
        }

        @JavascriptInterface
        public void checkSingleLogin() {
            //單一登入
            Log.d(TAG, "checkSingleLogin");
            // The stored sign-in URL is handed out once and then cleared; with none pending
            // nothing is sent.
            if (!TextUtils.isEmpty(mLoginParams)) {
                String jsFunction = String.format("javascript:singleLoginResult('%s')", jsText(mLoginParams));
                callWebJsFunction(jsFunction);
                mLoginParams = "";
            }
        }

        @JavascriptInterface
        public void openUrl(String url) {
            //開啟其他網頁
            Log.d(TAG, "openUrl");
            // Always opens outside the app via ACTION_VIEW, regardless of browseInBrowser.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

        @JavascriptInterface
        public void loginKnsh(String url) {
            Log.d(TAG, "loginKnsh");
            // Runs on the bridge thread and blocks it, with 10-second connect and read timeouts;
            // the POST has no body. Response lines are joined without separators and sent to
            // knshLoginResult, and any failure sends an empty string.
            try {
                StringBuilder result = new StringBuilder();
                URL apiUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) apiUrl.openConnection();
                conn.setRequestProperty("Content-Type",
                        "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept",
                        "application/json");
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                InputStream in = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                String jsFunction = String.format("javascript:knshLoginResult('%s')", jsText(result.toString()));
                callWebJsFunction(jsFunction);
            } catch (Exception e) {
                System.out.println(e.getMessage());
                callWebJsFunction("javascript:knshLoginResult('')");
            }
        }

        @JavascriptInterface
        public void cancelDownload(String id) {
            Log.d(TAG, "cancelDownload");
            DownloadZipFile download = mTaskMap.get(id);
            // Sets the flag checked in the read loop and cancels the task; after cancel AsyncTask
            // skips onPostExecute, so a partial zip is not unzipped. Unknown ids get no reply.
            if (download != null) {
                download.cancelDownload = true;
                download.cancel(true);
                mTaskMap.remove(id);
                cancelFinish(id);
            }
        }

        /**
         * Generic preference storage for the page; getValueByKey replies through setAppValue with
         * the value escaped by jsText.
         */
        @JavascriptInterface
        public void saveValueByKey(String key, String value) {
            Log.d(TAG, "saveValueByKey");
            ZyoSharePreference.setValue(mContext, key, value);
        }

        @JavascriptInterface
        public void deleteValueByKey(String key) {
            Log.d(TAG, "deleteValueByKey");
            ZyoSharePreference.clearLocalData(mContext, key);
        }

        @JavascriptInterface
        public void getValueByKey(String key) {
            Log.d(TAG, "getValueByKey");
            String value = ZyoSharePreference.getStringValue(mContext, key);
            String jsFunction = String.format("javascript:setAppValue('%s','%s')", key, jsText(value));
            callWebJsFunction(jsFunction);
        }

        @JavascriptInterface
        public void saveRecordApi(String url, String param) {
            Log.d(TAG, "saveRecordApi");
            // Same request shape as loginKnsh but with param as the UTF-8 body; success calls
            // saveApiResponse(response, '') and any exception calls saveApiResponse('', '404')
            // whatever the actual cause.
            try {
                StringBuilder result = new StringBuilder();
                URL apiUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) apiUrl.openConnection();
                conn.setRequestProperty("Content-Type",
                        "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept",
                        "application/json");
                conn.setRequestMethod("POST");

                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                final OutputStream os = conn.getOutputStream();
                final DataOutputStream writer = new DataOutputStream(os);

                writer.write(param.getBytes(StandardCharsets.UTF_8));
                writer.flush();
                writer.close();
                os.close();

                //收取資料
                InputStream in = conn.getInputStream();
                //轉換成字元，才能被讀懂
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                String jsFunction = String.format("javascript:saveApiResponse('%s','')", jsText(result.toString()));
                callWebJsFunction(jsFunction);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                System.out.println(e.getMessage());
                String jsFunction = String.format("javascript:saveApiResponse('%s','%s')", "", "404");
                callWebJsFunction(jsFunction);
            }
        }

        private void cancelFinish(String bookID) {
            String jsFunction = String.format("javascript:cancelFinish('%s')", bookID);
            callWebJsFunction(jsFunction);
        }

        /**
         * Replies with three JSON arrays built from the caches: content ids, Book rows and BookDtl
         * rows, each escaped for a quoted JS argument. Called from onResume, getBookList and after
         * deletions.
         */
        private void localBookList() {
            //bookCache
            List<Book> books = mBookCacheDao.getAll();
            //bookDtlCache
            List<BookDtl> bookDtls = mBookDtlCacheDao.getAll();

            List<String> bookList = new ArrayList<>();
            for (Book book : books) {
                bookList.add(book.content_id);
            }

            String jsFunction = String.format("javascript:localBookList('%s','%s','%s')", jsText(new Gson().toJson(bookList)),
                    jsText(new Gson().toJson(books)), jsText(new Gson().toJson(bookDtls)));
            callWebJsFunction(jsFunction);
        }

        /**
         * Downloads one archive to <Downloads>/<content_id>.zip in doInBackground, reports
         * progress on the UI thread, and on success hands the file to UnZipTask for
         * books/<content_id>.
         */
        class DownloadZipFile extends AsyncTask<String, Double, String> {

            private final Book mBook;
            private final BookDtl mBookDtl;
            private final String savePath;
            private final String unZipPath;
            /**
             * Written in doInBackground and read in onPostExecute; AsyncTask makes the write
             * visible to the UI thread.
             */
            private boolean success;
            /**
             * Set by cancelDownload; the read loop stops at the next chunk.
             */
            private boolean cancelDownload;
            private double lastProgress;

            DownloadZipFile(Book book, BookDtl bookDtl) {
                mBook = book;
                mBookDtl = bookDtl;
                File dir = new ContextWrapper(mContext).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                savePath = dir + "/" + book.content_id + ".zip";
                unZipPath = dir + "/" + "books" + "/" + book.content_id;
            }

            /**
             * Tells the page the transfer ended and drops the task from mTaskMap; unzipping
             * follows and reports separately through unZipFinish.
             */
            private void downloadFinish() {
                String jsFunction = String.format("javascript:downloadFinish('%s')", mBook.content_id);
                callWebJsFunction(jsFunction);
                mTaskMap.remove(mBook.content_id);
            }

            private void downloadProgress(double progress) {
                // Formatted with two decimals in the default locale, so some locales write a comma
                // as the decimal mark.
                String jsFunction = String.format(Locale.getDefault(), "javascript:onProgress('%s', '%.2f')", mBook.content_id, progress);
                try {
                    lastProgress = progress;
                    callWebJsFunction(jsFunction);
                } catch (Exception e) {
                    //打印錯誤訊息
                    callWebJsFunction(jsFunction);
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * Downloading file in background thread
             */
            @Override
            protected String doInBackground(String... f_url) {
                try {
                    // Only the first URL argument is used.
                    URL url = new URL(f_url[0]);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // getting file length
                    long lengthOfFile = connection.getContentLengthLong();

                    // input stream to read file
                    InputStream input = connection.getInputStream();

                    // Output stream to write file
                    FileOutputStream output = new FileOutputStream(savePath);

                    byte[] data = new byte[1024];

                    double total = 0;
                    int lastPercent = 0;
                    long lastCall = System.currentTimeMillis();
                    int count;
                    // percent is in hundredths of a percent: 500000 of 2000000 bytes gives 2500
                    // and publishes 25.0. A value is published only when it changed and more than
                    // 100 ms passed since the last one, about ten updates per second at most.
                    while ((count = input.read(data)) != -1) {
                        // A cancelled download stops before writing the chunk just read.
                        if (cancelDownload) {
                            break;
                        }
                        // writing data to file
                        total += count;
                        int percent = (int) (10000.0 * total / lengthOfFile);
                        if (percent != lastPercent
                                && (System.currentTimeMillis() - lastCall > 100)) {
                            lastCall = System.currentTimeMillis();
                            publishProgress(percent / 100.0);
                            lastPercent = percent;
                        }
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.close();
                    // closing streams
                    input.close();
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                return null;
            }

            /**
             * Updating progress bar
             */
            @Override
            protected void onProgressUpdate(Double... params) {
                double data = params[0];
                Log.d("下載進度 => ", String.valueOf(data));
                downloadProgress(data);
            }


            /**
             * After completing background task
             **/
            @Override
            protected void onPostExecute(String file_url) {
                // Runs on the UI thread only for a task that was not cancelled; the page gets
                // downloadFinish before unzipping starts.
                if (success) {
                    Log.d(TAG, "下載完成");
                    downloadFinish();
                    try {
                        unzip(mBook, mBookDtl, savePath, unZipPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed download is reported to the user as a toast only.
                    showToast("下載失敗");
                }
            }
        }

        /**
         * Parameters go in the order content id, zip path, target folder, which
         * UnZipTask.doInBackground reads by position.
         */
        public void unzip(Book book, BookDtl bookDtl, String zipPath, String unZipPath) throws IOException {
            UnZipTask unZipTask = new UnZipTask(book, bookDtl);
            unZipTask.execute(book.content_id, zipPath, unZipPath);
        }

        /**
         * Extracts the archive with UnZipUtil into the target folder plus a trailing slash; on
         * success it stores the book and its details in the caches under content_id and sends
         * unZipFinish.
         */
        private class UnZipTask extends AsyncTask<String, Void, Boolean> {
            private Book book;
            private BookDtl bookDtl;

            UnZipTask(Book book, BookDtl bookDtl) {
                this.book = book;
                this.bookDtl = bookDtl;
            }

            private String contentId;
            private String filePath;
            private String destinationPath;

            @Override
            protected Boolean doInBackground(String... params) {
                contentId = params[0];
                filePath = params[1];
                destinationPath = params[2];
                try {
                    String tempDestinationFolder = destinationPath + "/";
                    UnZipUtil unZipUtil = new UnZipUtil(filePath, tempDestinationFolder);
                    unZipUtil.unzip();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Cache rows are written only after extraction succeeds, so localBookList lists a
                // book only once its files are in place.
                if (success) {
                    unZipFinish();
                } else {
                    showToast("下載失敗");
                }
            }

            private void unZipFinish() {
                mBookCacheDao.insert(book.content_id, book);
                mBookDtlCacheDao.insert(book.content_id, bookDtl);
                String jsFunction = String.format("javascript:unZipFinish('%s')", contentId);
                callWebJsFunction(jsFunction);
            }


            private void unzipEntry(ZipFile zipFile, ZipEntry entry, String outputDir) throws IOException {
                if (entry.isDirectory()) {
                    createDir(new File(outputDir, entry.getName()));
                    return;
                }

                File outputFile = new File(outputDir, entry.getName());
                if (!outputFile.getParentFile().exists()) {
                    createDir(outputFile.getParentFile());
                }

                BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

                outputStream.flush();

                outputStream.close();
                inputStream.close();
            }

            private void createDir(File dir) {
                if (dir.exists()) {
                    return;
                }
                if (!dir.mkdirs()) {
                    throw new RuntimeException("Can not create dir " + dir);
                }
            }
        }
    }

        /**
         * Applies per-URL rules for navigation, bridge exposure, the loading dialog, the sign-in
         * header and sign-in result capture, and serves asset URLs.
         */
        class MyWebViewClient extends WebViewClientCompat {
            private final WebViewAssetLoader mAssetLoader;

            MyWebViewClient(WebViewAssetLoader assetLoader) {
                mAssetLoader = assetLoader;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("shouldOverrideUrlLoading", url);
                // Sign-in, sign-out and app-store URLs stay in the WebView while no book viewer is
                // open; returning false lets the WebView load them itself.
                if ((url.equals("https://etextbook.publisher.example/ftp_data/singlelogin/index_app.html")
                        || url.equals("https://oidc.tanet.edu.tw/serviceclient")
                        || url.contains("cd.publisher.example")
                        || url.contains("cloud.publisher.example/Auth/")
                        || url.contains("uniwebview://message?")
                        || url.contains("oidc.tanet.edu.tw")
                        || url.contains("sso.edu.tw")
                        || url.contains("https://play.google.com/store/apps")
                        || url.contains("ac.publisher.example/oauth/logout"))
                        && !browseInBrowser
                ) {
                    //單一登入相關網址留在 WebView 內載入
                    exposeJSInterface(url);
                    return false;
                }
                // Inside a book viewer any http(s) link opens externally and the WebView stays on
                // the book; returning true stops the WebView load.
                if (browseInBrowser && url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Every other URL loads in the WebView after the bridge is added for app pages or
                // removed for outside http pages.
                exposeJSInterface(url);
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returns null for URLs outside /assets/ and /res/ on the asset host, which lets
                // the WebView fetch them normally.
                return mAssetLoader.shouldInterceptRequest(request.getUrl());
            }

            /**
             * String-based overload for API levels below 21, parsed into a Uri for the same
             * loader.
             */
            @SuppressWarnings("deprecation") // for API < 21
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return mAssetLoader.shouldInterceptRequest(Uri.parse(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each page start shows the loading dialog and each finish hides it.
                dismissProgressDialog();
                //登入畫面有自己的標題列，所以要設定
                if (url.equals("https://etextbook.publisher.example/ftp_data/singlelogin/index_app.html")
                        || url.equals("https://cloud.publisher.example/Auth/SignUp.asp")
                        || url.equals("https://cloud.publisher.example/Auth/sendpwd.asp")
                        || url.contains("https://play.google.com/store/apps")
                        || url.equals("https://ac.publisher.example/oauth/appAuth?client_id=YOUR_CLIENT_ID&no_header=true")
                ) {
                    // Only exact URLs and the app-store prefix match; the header then stays
                    // visible until backToHomePage.
                    showKnshLoginHeader(true);
                }
                // Sent after every page load, since each new page starts without these script
                // values.
                setAppVersion();
                String jsFunction = "javascript:window.isApp = true";
                callWebJsFunction(jsFunction);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog(R.string.loading);
                Log.d("onPageStarted", url);
                // Sign-in result or sign-out URLs are stored whole in mLoginParams before going
                // home, where the home page can fetch them with checkSingleLogin.
                if(url.contains("uniwebview://message?")
                    || url.equals("https://oidc.tanet.edu.tw/serviceclient")
                    || url.equals("https://digital.publisher.example/logout/")){
                    //保存登入結果並回到首頁
                    mLoginParams = url;
                    backToHomePage();
                }
                // Viewer pages turn external-browser mode on, the download and index pages turn it
                // off, and any other page keeps the current mode.
                if (url.startsWith("file:///android_asset/EBookViewer/Ebook.html") || url.startsWith("file:///android_asset/ANEBookViewer/index.html")) {
                    //在書本瀏覽器網頁中，http 連結改用外部瀏覽器開啟
                    browseInBrowser = true;
                } else if (url.startsWith("file:///android_asset/download.html") || url.startsWith("file:///android_asset/index.html")) {
                    browseInBrowser = false;
                }
            }
        }

        private void setAppVersion() {
            // Reports a fixed version string to the page.
            String jsFunction = String.format("javascript:appVersion('%s')", "2.6.9");
            callWebJsFunction(jsFunction);
        }

        //放進 js 單引號字串的文字：跳脫反斜線、單引號與換行
        private String jsText(String text) {
            // String.valueOf turns null into the text "null". Backslashes are doubled first so the
            // escapes added after them are not doubled again: a'b followed by a line break becomes
            // a\'b\n with a literal backslash.
            return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        }

        /**
         * Posts to the UI thread because the WebView may only be used there, while callers include
         * the bridge thread; the script result is ignored.
         */
        public void callWebJsFunction(String functionName) {
            Log.d("JSFunction => ", functionName);
            MainActivity.this.runOnUiThread(() -> {
                mBinding.webView.evaluateJavascript(functionName, null);
            });
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The listener is set only when onCreate received a URL; the close button returns to
            // the home page.
            if (v.getId() == R.id.close_btn) {
                backToHomePage();
            }
        }
    }
