package com.gardazo.ksherpospay.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * 获取文件路径的辅助类
 */
public class PathUtil {

    /**
     * Resolves a Uri to a filesystem path, or returns null when no path can be found; any query
     * failure is swallowed and also yields null.
     */
    public static String getPath(final Context context, final Uri uri) {
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        Uri fileUri = uri;
        String selection = null;
        String[] selectionArgs = null;

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), fileUri)) {
            if (isExternalStorageDocument(fileUri)) {
                final String docId = DocumentsContract.getDocumentId(fileUri);
                // A document id has the form "volume:relative/path"; an id without a colon makes
                // split[1] throw ArrayIndexOutOfBoundsException.
                final String[] split = docId.split(":");

                // The "primary" volume is external storage; any other volume is mounted under
                // /storage/ by its name, e.g. "1A2B-3C4D:DCIM/p.jpg" is /storage/1A2B-3C4D/DCIM/p.jpg.
                final String root = "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + split[0];
                return root + "/" + split[1];
            } else if (isDownloadsDocument(fileUri)) {
                final String id = DocumentsContract.getDocumentId(fileUri);
                // Only a plain number names a row of the public downloads; recent systems give
                // "raw:" and the file's path, or another id that the document Uri itself is
                // queried with below.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                } else if (TextUtils.isDigitsOnly(id)) {
                    fileUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                }
            } else if (isMediaDocument(fileUri)) {
                final String docId = DocumentsContract.getDocumentId(fileUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    // Media types other than image, video or audio leave fileUri as the document
                    // Uri, which is then queried with the "_id=?" selection.
                    fileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    fileUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    fileUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // The row is picked by the numeric part after the colon, e.g. "image:42" selects
                // _id 42 from the images table.
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }

        // Download and media documents fall through to here after being rewritten to a content
        // Uri.
        if ("content".equalsIgnoreCase(fileUri.getScheme())) {
            final String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(fileUri, projection, selection, selectionArgs, null);
                // Any exception here, including a null cursor, is caught below and the method
                // returns null; the cursor is closed either way.
                final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(fileUri.getScheme())) {
            return fileUri.getPath();
        }

        return null;

    }

    /**
     * @param uri The Uri to check.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
