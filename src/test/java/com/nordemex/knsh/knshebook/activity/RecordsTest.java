/*
 * Tests user save records end to end through the page bridge: saving, listing, updating, deleting,
 * auto-saving, and deleting a book along with its records. Each test checks the bridge's replies
 * and the JSON files and picture folders under userRecord and userRecordAuto. Records are read
 * back by parsing the JSON list the app embeds in its setUserRecordFromApp reply. After a restart,
 * saved files are fetched through the local server on port 8080.
 */
package com.nordemex.knsh.knshebook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordemex.knsh.knshebook.model.Book;
import com.nordemex.knsh.knshebook.model.BookDtl;
import com.nordemex.knsh.knshebook.model.UserRecord;
import com.nordemex.knsh.knshebook.model.ormlite.BookCacheDao;
import com.nordemex.knsh.knshebook.model.ormlite.BookDtlCacheDao;

import org.junit.Test;

import java.util.List;

/** Save records, the book cache and the local server, through JSInterface as the page calls them. */
public class RecordsTest extends AppTestBase {

    private List<UserRecord> records(String bookId) {
        js.getANRecordList(bookId);
        String call = lastJs();
        String prefix = "javascript:window.ipcRenderer.send('setUserRecordFromApp', '";
        assertTrue(call, call.startsWith(prefix));
        // The list is the first quoted argument and ends at the next quote-comma-quote separator.
        String list = call.substring(prefix.length(), call.indexOf("', '", prefix.length()));
        // unquote undoes the JavaScript string escaping before Gson parses the list.
        return new Gson().fromJson(unquote(list), new TypeToken<List<UserRecord>>() {
        }.getType());
    }

    private UserRecord save(String bookId, String logName, String saveData) {
        // The user id is fixed to u1, and the save must reply success.
        js.saveANRecord("{\"book_id\":\"" + bookId + "\",\"log_name\":\"" + logName + "\",\"user_id\":\"u1\"}", saveData, "false");
        assertEquals("javascript:window.ipcRenderer.send('addUserRecordFinish', 'success')", lastJs());
        List<UserRecord> list = records(bookId);
        // The newest record is taken to be the last one in the list.
        return list.get(list.size() - 1);
    }

    @Test
    public void savedRecordKeepsItsPicturesAndIsServedAfterRestart() throws Exception {
        start();
        write(downloads("userTempImage/a.png"), "A");
        write(downloads("userTempImage/b.png"), "B");
        // A stale picture already sitting in the record's folder.
        write(downloads("userRecord/s1/log1/old.png"), "old");
        String saveData = "{\"images\":[\"a.png\"],\"page\":3}";
        UserRecord record = save("s1", "log1", saveData);

        // Ids are 32 characters long; a new record starts with status new and equal entry and
        // update times.
        assertEquals(32, record.id.length());
        assertEquals("new", record.save_staus);
        assertEquals(record.entry_time, record.update_time);
        // file_path is a URL on the local server, not a filesystem path.
        assertEquals("http://localhost:8080/userRecord/s1/log1.json", record.file_path);
        assertEquals(saveData, read(downloads("userRecord/s1/log1.json")));
        // Only pictures named in images are copied: a.png is copied, b.png is not, and old.png is
        // removed.
        assertTrue(downloads("userRecord/s1/log1/a.png").exists());
        assertFalse(downloads("userRecord/s1/log1/b.png").exists());
        assertFalse(downloads("userRecord/s1/log1/old.png").exists());

        restart();
        // The row is still in the database after the restart.
        assertEquals(record.id, records("s1").get(0).id);
        assertEquals(saveData, get(record.file_path));
        assertEquals("A", get("http://localhost:8080/userRecord/s1/log1/a.png"));
        assertEquals("404", get("http://localhost:8080/userRecord/s1/none.json"));
        // A ../ path that climbs out of the served folder gets 404.
        assertEquals("404", get("http://localhost:8080/../../../etc/passwd"));
    }

    @Test
    public void updateRewritesFileAndPicturesAndReportsMerge() throws Exception {
        start();
        write(downloads("userTempImage/a.png"), "A");
        // The Java literal puts backslash-escaped quotes into the JSON text, which Gson decodes to
        // a name holding both an apostrophe and real double quotes.
        UserRecord record = save("u1", "Tom's \\\"log\\\"", "{\"images\":[\"a.png\"]}");
        assertEquals("Tom's \"log\"", record.log_name);

        String update = "{\"id\":\"" + record.id + "\",\"update_time\":\"2030-01-01 00:00:00\"}";
        // With true, the page's update_time is kept and the reply is mergeCloudDataFinish.
        js.updateANRecord(update, "{\"images\":[],\"page\":9}", "true");
        // In the reply, the apostrophe is escaped for the single-quoted JavaScript string, while
        // the double quotes are left as they are.
        assertEquals("javascript:window.ipcRenderer.send('mergeCloudDataFinish', 'success', 'Tom\\'s \"log\"')", lastJs());
        assertEquals("{\"images\":[],\"page\":9}", read(downloads("userRecord/u1/Tom's \"log\".json")));
        // images is now empty, so a.png is removed from the record folder.
        assertFalse(downloads("userRecord/u1/Tom's \"log\"/a.png").exists());
        assertEquals("2030-01-01 00:00:00", records("u1").get(0).update_time);

        js.updateANRecord("{\"id\":\"" + record.id + "\"}", "{\"images\":[]}", "false");
        assertEquals("javascript:window.ipcRenderer.send('updateUserRecordFinish', 'success')", lastJs());
        // With false, update_time is set anew instead of coming from the page.
        assertNotEquals("2030-01-01 00:00:00", records("u1").get(0).update_time);
    }

    @Test
    public void deleteMarksTheRowAndDeleteFromDbRemovesIt() throws Exception {
        start();
        write(downloads("userTempImage/a.png"), "A");
        UserRecord record = save("d1", "log", "{\"images\":[\"a.png\"]}");

        js.deleteANRecord(record.id);
        assertEquals("javascript:window.ipcRenderer.send('deleteUserRecordFinish')", lastJs());
        // deleteANRecord keeps the row marked delete but removes its JSON file and picture folder.
        assertEquals("delete", records("d1").get(0).save_staus);
        assertFalse(downloads("userRecord/d1/log.json").exists());
        assertFalse(downloads("userRecord/d1/log").exists());

        // deleteANRecordFromDB removes the row itself.
        js.deleteANRecordFromDB(record.id);
        assertEquals("javascript:window.ipcRenderer.send('deleteUserRecordFinish')", lastJs());
        assertTrue(records("d1").isEmpty());
    }

    @Test
    public void autoSaveIsNewThenUpdateAndListedWithRecords() throws Exception {
        start();
        // Each book has one fixed auto-save record: the first call creates it and the second
        // updates it.
        js.autoSaveANRecord("a1", "{\"images\":[],\"page\":1}");
        assertEquals("javascript:window.ipcRenderer.send('autoSaveFinish')", lastJs());
        js.autoSaveANRecord("a1", "{\"images\":[],\"page\":2}");
        assertEquals("{\"images\":[],\"page\":2}", read(downloads("userRecordAuto/a1/自動儲存.json")));

        restart();
        js.getANRecordList("a1");
        String call = lastJs();
        // The auto-save record follows the empty list as its own JSON; +7 skips the seven
        // characters of the empty list, the comma, the space and the opening quote, and -2 drops
        // the closing quote and parenthesis.
        UserRecord auto = new Gson().fromJson(call.substring(call.indexOf("'[]', '") + 7, call.length() - 2), UserRecord.class);
        // The id is the book id with _autoSaveAN appended, and after the second save the status is
        // update.
        assertEquals("a1_autoSaveAN", auto.id);
        assertEquals("update", auto.save_staus);
        assertEquals("http://localhost:8080/userRecordAuto/a1/自動儲存.json", auto.file_path);
        // The Chinese file name travels percent-encoded as UTF-8 in the request.
        assertEquals("{\"images\":[],\"page\":2}", get("http://localhost:8080/userRecordAuto/a1/%E8%87%AA%E5%8B%95%E5%84%B2%E5%AD%98.json"));
    }

    @Test
    public void deleteBookListRemovesBookCacheAndItsRecords() throws Exception {
        start();
        Book book = new Gson().fromJson("{\"content_id\":\"c1\",\"title\":\"T\"}", Book.class);
        // Seeds book and detail cache rows for content c1.
        new BookCacheDao(activity).insert("c1", book);
        new BookDtlCacheDao(activity).insert("c1", new Gson().fromJson("{\"content_id\":\"c1\"}", BookDtl.class));
        write(downloads("c1.zip"), "zip");
        // bookConfig.json ties content c1 to book id k1, whose records are removed along with it.
        write(downloads("books/c1/bookConfig.json"), "{\"book_id\":\"k1\"}");
        save("k1", "log", "{\"images\":[]}");
        js.autoSaveANRecord("k1", "{\"images\":[]}");

        js.getBookList();
        assertTrue(lastJs(), lastJs().startsWith("javascript:localBookList('[\"c1\"]','[{\"content_id\":\"c1\""));

        // Deleting c1 removes its zip, its folder, its cache rows and every record and auto-save
        // of k1; the reply is the now empty list.
        js.deleteBookList("[\"c1\"]");
        assertEquals("javascript:localBookList('[]','[]','[]')", lastJs());
        assertFalse(downloads("c1.zip").exists());
        assertFalse(downloads("books/c1").exists());
        assertTrue(records("k1").isEmpty());
        assertFalse(downloads("userRecord/k1").exists());
        assertFalse(downloads("userRecordAuto/k1").exists());
    }
}
