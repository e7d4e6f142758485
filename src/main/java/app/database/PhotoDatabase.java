/*
 * Keeps the user's selected photos in a single SQLite table. Each row gets an auto-increment id
 * and holds a text image id, absolute file path and time. insertPhoto adds a row, getAllPhotos
 * reads the rows back in insertion order, and deletePhoto or deleteAll removes them.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PhotoDatabase extends SQLiteOpenHelper {

    public PhotoDatabase(Context context) {
        super(context, "passportphotouk.db", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table user_selected_photo_table(id INTEGER PRIMARY KEY AUTOINCREMENT, ppuk_image_id TEXT, ppuk_image_absolute_path TEXT, ppuk_image_time TEXT)");
    }

    /**
     * Any version change drops the table and recreates it, so every stored photo row is lost on
     * upgrade.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists user_selected_photo_table");
        db.execSQL("create table user_selected_photo_table(id INTEGER PRIMARY KEY AUTOINCREMENT, ppuk_image_id TEXT, ppuk_image_absolute_path TEXT, ppuk_image_time TEXT)");
    }

    public void deleteAll() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // A null where clause and null arguments remove every row.
        writableDatabase.delete("user_selected_photo_table", null, null);
        System.out.println("Deleted");
        writableDatabase.close();
    }

    public void deletePhoto(String strImageId) {

        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            // Removes every row that has this image id, since the column is not unique. Errors are
            // caught and dropped, so the caller gets no signal when a delete fails.
            writableDatabase.delete("user_selected_photo_table", "ppuk_image_id=?", new String[]{strImageId});
            Log.e("strImageId: ", strImageId);
            writableDatabase.close();
        } catch (Exception e) {
        }
    }

    public Cursor getAllPhotos() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        String[] columns = new String[]{"id", "ppuk_image_id", "ppuk_image_absolute_path", "ppuk_image_time"};
        // Ordering by the auto-increment id returns rows in insertion order. The caller owns the
        // returned cursor and must close it.
        return readableDatabase.query("user_selected_photo_table", columns, null, null, null, null, "id ASC");
    }

    public void insertPhoto(String strImageId, String strAbsolutePath, String strImageTime) {

        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // All three values are stored as text, and a null argument is stored as SQL NULL.
            contentValues.put("ppuk_image_id", strImageId);
            contentValues.put("ppuk_image_absolute_path", strAbsolutePath);
            contentValues.put("ppuk_image_time", strImageTime);
            writableDatabase.insert("user_selected_photo_table", null, contentValues);
            Log.e("strAbsolutePath", strAbsolutePath+"_");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
