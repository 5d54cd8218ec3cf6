package com.video.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's media store for tests: a content provider on the "media" authority backed by
 * SQLite, with one table for videos and one for images. The app's own queries (projection,
 * selection, arguments, order) run on it as they would on the device.
 */
public class FakeMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider for this test and returns it. */
    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "images"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT,"
                    + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER,"
                    + " _display_name TEXT, title TEXT, duration INTEGER, _size INTEGER,"
                    + " mime_type TEXT)");
        }
        return true;
    }

    /**
     * Adds a video file: writes {@code bytes} bytes at {@code path} and a media-store row whose
     * bucket is the file's folder. Returns the row's content Uri.
     */
    public Uri addVideo(String path, long dateTaken, int bytes) {
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, dateTaken, bytes);
    }

    public Uri addImage(String path, long dateTaken, int bytes) {
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, dateTaken, bytes);
    }

    private Uri add(Uri collection, String path, long dateTaken, int bytes) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("bucket_id", String.valueOf(file.getParent().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("datetaken", dateTaken);
        values.put("_display_name", file.getName());
        values.put("title", file.getName());
        values.put("_size", bytes);
        return insert(collection, values);
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().contains("images") ? "images" : "video";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        if (id != null) {
            selection = "_id = ?";
            selectionArgs = new String[]{id};
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    /**
     * MediaStore.scanFile, which Intent calls for the file:// output of a capture intent (apps
     * targeting API < 30): adds the file, a .jpg as an image and else as a video, and returns
     * the row's Uri under EXTRA_STREAM.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(arg.endsWith(".jpg")
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arg, System.currentTimeMillis(), 0));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
