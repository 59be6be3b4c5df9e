package com.garteno.utilities.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static String appendPath(String dir, String child) {
        return new File(dir, child).getPath();
    }

    /**
     * The file path of a path that may carry the file:// scheme.
     */
    public static String getRealFilePathFromCamera(Activity activity, String path) {
        if (path != null && path.startsWith(ContentResolver.SCHEME_FILE + "://")) {
            return Uri.parse(path).getPath();
        }
        return path;
    }

    /**
     * The file path behind a file:// uri or a MediaStore content uri, as the camera returns it.
     */
    public static String getRealFilePathFromCamera(Activity activity, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String data = queryColumn(activity, uri, MediaStore.MediaColumns.DATA);
            if (!TextUtils.isEmpty(data)) return data;
        }
        return uri.getPath();
    }

    /**
     * Like getRealFilePathFromCamera, but a content uri without a file behind it, as the system
     * document picker gives, is copied into the cache folder under its display name, so a path
     * always comes back.
     */
    public static String getRealFilePathFromCameraV2(Activity activity, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return uri.getPath();
        String data = queryColumn(activity, uri, MediaStore.MediaColumns.DATA);
        if (!TextUtils.isEmpty(data) && new File(data).canRead()) return data;
        String name = queryColumn(activity, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) name = uri.getLastPathSegment();
        File copy = new File(activity.getCacheDir(), new File(name).getName());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException | NullPointerException e) {
            Debug.e("FileUtil", "cannot copy " + uri, e);
        }
        return copy.getPath();
    }

    private static String queryColumn(Activity activity, Uri uri, String column) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (RuntimeException e) {
            Debug.e("FileUtil", "cannot read " + column + " of " + uri, e);
        }
        return null;
    }
}
