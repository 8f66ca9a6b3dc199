/*
 * Tests the picture features of the page bridge. chooseImage opens the gallery picker and copies
 * the picked file into userTempImage under a new 32-hex name that keeps the extension; it refuses
 * a GIF and a file over the given limit. copyInsertImage copies a record's saved pictures back
 * into that folder. saveImageLocal decodes base64 and writes PNG or JPEG according to the format
 * argument.
 */
package com.nordemex.knsh.knshebook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Pictures: picking from the gallery, copying a record's pictures, saving a page's picture. */
public class ImagesTest extends AppTestBase {

    private void pick(String limit, Uri picked) {
        js.chooseImage(limit);
        // The picker is started for a result, and answering it drives the activity's result
        // handling.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // Returns RESULT_OK with the picked URI as data, as the gallery would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void chosenImageIsCopiedOrRefused() throws Exception {
        start();
        File gallery = new File(activity.getCacheDir(), "gallery");
        write(new File(gallery, "photo.JPG"), "12345");
        write(new File(gallery, "anim.gif"), "1");

        pick("10", Uri.fromFile(new File(gallery, "photo.JPG")));
        String call = lastJs();
        // Splitting on quotes puts the message name at index 1 and the copied file name at index
        // 3.
        String name = call.split("'")[3];
        // 32 hex digits followed by the original extension, with its case kept.
        assertTrue(name.matches("[0-9a-f]{32}\\.JPG"));
        assertEquals("javascript:window.ipcRenderer.send('getCopiedImage', '" + name + "', '" + downloads("userTempImage/" + name) + "')", call);
        assertEquals("12345", read(downloads("userTempImage/" + name)));

        pick("10", Uri.fromFile(new File(gallery, "anim.gif")));
        // A GIF sends nothing new, so the last call is still the earlier one.
        assertEquals(call, lastJs());

        // The same 5-byte photo that passed with limit 10 is refused as oversize with limit 4.
        pick("4", Uri.fromFile(new File(gallery, "photo.JPG")));
        assertEquals("javascript:window.ipcRenderer.send('mobileImageOverSize')", lastJs());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri content = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = activity.getContentResolver().query(content, null, null, null, null)) {
            cursor.moveToFirst();
            // Writes 2 bytes at the path MediaStore assigned to the row.
            write(new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))), "12");
        }
        pick("10", content);
        name = lastJs().split("'")[3];
        assertTrue(name.endsWith(".png"));
        // Exactly 2 bytes copied shows the content URI was resolved to that file.
        assertEquals(2, downloads("userTempImage/" + name).length());
    }

    @Test
    public void recordPicturesAreCopiedToTheTemporaryFolder() throws Exception {
        start();
        // Pictures for record log of book b1 live in userRecord/b1/log.
        write(downloads("userRecord/b1/log/p.png"), "P");
        // Arguments are the log name, then the book id.
        js.copyInsertImage("log", "b1");
        assertEquals("javascript:window.ipcRenderer.send('copyInsertImageFinish')", lastJs());
        assertEquals("P", read(downloads("userTempImage/p.png")));
    }

    @Test
    public void pagePictureIsSavedInItsFormat() throws Exception {
        start();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The page sends base64, so the test encodes a real 4 by 4 PNG.
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);

        js.saveImageLocal("b1", "page.png", "png", base64);
        js.saveImageLocal("b1", "page.jpg", "jpg", base64);
        byte[] savedPng = Files.readAllBytes(downloads("userRecord/b1/page.png").toPath());
        byte[] savedJpg = Files.readAllBytes(downloads("userRecord/b1/page.jpg").toPath());
        // PNG files begin with 0x89 and JPEG files with 0xFF, so the jpg call re-encoded the same
        // PNG data as JPEG.
        assertEquals((byte) 0x89, savedPng[0]);
        assertEquals((byte) 0xFF, savedJpg[0]);
    }
}
