/*
 * Tests the book download path through the page bridge. downloadFile fetches a zip from a local
 * test server, reports progress and completion to the page and unzips into books/<id> under
 * downloads, after which getBookList lists the book. Other cases cover a server error and a body
 * that is not a zip: both show a toast, neither unzips and no book is listed. The rest cover
 * cancelling midway and refusing to start when no network is active.
 */
package com.nordemex.knsh.knshebook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Books download, unzip into the download folder, join the local list, and can be cancelled. */
public class BooksTest extends AppTestBase {
    /**
     * Minimal book JSON, where %s is the content id.
     */
    private static final String BOOK = "{\"content_id\":\"%s\",\"title\":\"T\"}";

    /**
     * Arguments alternate entry name and text; a name ending in / with empty text becomes a folder
     * entry.
     */
    private static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void downloadReportsProgressUnzipsAndListsTheBook() throws Exception {
        start();
        // Entries include a file, a nested file, a folder, a path that climbs out of the target
        // folder, and a large filler entry that keeps the stream going long enough for progress
        // calls.
        byte[] body = zip("pageConfig.json", "{}", "img/p1.png", "P", "audio/", "", "../../outside.txt", "x",
                "filler.bin", filler());
        String url = serve(exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Sends 1 KiB at a time with a 150 ms pause after each piece, so the download
                // lasts through several progress reports.
                for (int i = 0; i < body.length; i += 1024) {
                    out.write(body, i, Math.min(1024, body.length - i));
                    out.flush();
                    sleep(150);
                }
            }
        });
        // Arguments are the content id, the zip URL and two JSON strings for the book.
        js.downloadFile("c2", url + "c2.zip", String.format(BOOK, "c2"), "{\"content_id\":\"c2\"}");
        // The download and unzip end after this call returns, so the test waits until the page
        // call for the finished unzip appears in the log.
        waitFor(() -> jsCalls().contains("javascript:unZipFinish('c2')"));

        assertTrue(jsCalls().stream().anyMatch(call -> call.startsWith("javascript:onProgress('c2', '")));
        // downloadFinish has to be logged before unZipFinish.
        assertTrue(jsCalls().indexOf("javascript:downloadFinish('c2')") < jsCalls().indexOf("javascript:unZipFinish('c2')"));
        // The whole zip is kept as <id>.zip beside the books folder.
        assertEquals(body.length, downloads("c2.zip").length());
        assertEquals("{}", read(downloads("books/c2/pageConfig.json")));
        assertEquals("P", read(downloads("books/c2/img/p1.png")));
        assertTrue(downloads("books/c2/audio").isDirectory());
        // books/c2/../../outside.txt would resolve to downloads/outside.txt, so its absence shows
        // the climbing entry was not written there.
        assertFalse(downloads("outside.txt").exists());
        js.getBookList();
        assertTrue(lastJs().startsWith("javascript:localBookList('[\"c2\"]'"));

        js.getFilePath("c2");
        // The reported path is the book folder with a trailing slash.
        assertEquals("javascript:localFilePath('c2','" + downloads("books/c2") + "/')", lastJs());
        write(downloads("userTempImage/t.png"), "t");
        // Checking a downloaded book clears userTempImage and reports viewer type AN; an unknown
        // id gets an empty type.
        js.judgeBookVersion("c2");
        assertEquals("javascript:setEbookViewer('c2', 'AN')", lastJs());
        assertFalse(downloads("userTempImage").exists());
        js.judgeBookVersion("other");
        assertEquals("javascript:setEbookViewer('other', '')", lastJs());
    }

    @Test
    public void failedDownloadOrUnzipShowsToastAndListsNoBook() throws Exception {
        start();
        // Answers every request with status 500 and no body.
        String url = serve(exchange -> answer(exchange, 500, new byte[0]));
        js.downloadFile("c4", url, String.format(BOOK, "c4"), "{}");
        // Waits for the download-failed toast.
        waitFor(() -> "下載失敗".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(jsCalls().contains("javascript:unZipFinish('c4')"));

        ShadowToast.reset();
        String notZip = serve(exchange -> answer(exchange, 200, "not a zip".getBytes(StandardCharsets.UTF_8)));
        js.downloadFile("c6", notZip, String.format(BOOK, "c6"), "{}");
        waitFor(() -> "下載失敗".equals(ShadowToast.getTextOfLatestToast()));
        // The transfer itself worked, so downloadFinish is still sent; only the unzip fails.
        assertTrue(jsCalls().contains("javascript:downloadFinish('c6')"));
        assertFalse(jsCalls().contains("javascript:unZipFinish('c6')"));
        js.getBookList();
        // All three list arguments are empty, so neither failed book is listed.
        assertEquals("javascript:localBookList('[]','[]','[]')", lastJs());
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        start();
        // sent means the first 1 KiB is out, release lets the server finish, and done means the
        // handler has returned.
        CountDownLatch sent = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        String url = serve(exchange -> {
            // Declares 4096 bytes but sends only 1024 until released.
            exchange.sendResponseHeaders(200, 4096);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1024]);
                out.flush();
                sent.countDown();
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[3072]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                done.countDown();
            }
        });
        js.downloadFile("c3", url, String.format(BOOK, "c3"), "{}");
        assertTrue(sent.await(10, TimeUnit.SECONDS));

        // Cancels while the download is stalled mid-stream.
        js.cancelDownload("c3");
        // cancelFinish is reported at once.
        assertEquals("javascript:cancelFinish('c3')", lastJs());
        release.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Gives the stopped download time to settle before the second cancel.
        Thread.sleep(300);
        // A second cancel for a download that has ended must not report cancelFinish again, so it
        // is counted once.
        js.cancelDownload("c3");
        assertEquals(1, jsCalls().stream().filter("javascript:cancelFinish('c3')"::equals).count());
        // The partial file stays short of the declared 4096 bytes.
        assertTrue(downloads("c3.zip").length() < 4096);
        assertFalse(jsCalls().contains("javascript:downloadFinish('c3')"));
    }

    @Test
    public void noNetworkShowsToastAndStartsNoDownload() {
        start();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app's connectivity check reports offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        js.downloadFile("c5", "http://127.0.0.1:9/c5.zip", String.format(BOOK, "c5"), "{}");
        assertEquals("當前無網路，請稍後再試", ShadowToast.getTextOfLatestToast());
        // No download started, so cancel reports nothing.
        js.cancelDownload("c5");
        assertFalse(jsCalls().contains("javascript:cancelFinish('c5')"));
    }

    /**
     * 300 random UUID strings of 36 characters each make about 10.8 KB that compresses poorly, so
     * the zip is sent in many 1 KiB pieces.
     */
    private static String filler() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append(java.util.UUID.randomUUID());
        }
        return text.toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
