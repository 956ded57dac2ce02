/*
 * Resolves Uris to filesystem paths and builds output file paths for the editor. getPathFromUri
 * checks the Uri in a fixed order: a file Uri's own path, then a media documents Uri mapped to the
 * audio or video MediaStore table, then any other content Uri. The second and third cases read the
 * "_data" column through getDataColumn. makeFilename places output under a per-feature folder in
 * external storage and creates that folder on the way.
 */
package com.zalretra.audioeditor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public class UriUtils {

    /**
     * Authority of the media documents provider; only document Uris from it are mapped to a
     * MediaStore table.
     */
    private static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";
    /**
     * MediaStore column that holds a row's file path.
     */
    private static final String DATA = "_data";

    private UriUtils() {
    }

    /** The file path behind a file Uri, a media document Uri or a content Uri; null if unknown. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri) && MEDIA_DOCUMENTS.equals(uri.getAuthority())) {
            // The document id has the form "type:rowId"; for example "audio:42" queries the audio
            // table for _id 42.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            Uri contentUri;
            if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Media documents of any other type, such as images, give null.
                return null;
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Any other content Uri is queried directly for its _data column.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{DATA}, selection, selectionArgs, null)) {
            // Gives the first row's path, or null for a null cursor or no rows. try-with-resources
            // closes the cursor, and a null resource is allowed there.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** external storage/Music_XPro/folder/name+extension (extension with its dot); creates the folder. */
    public static String makeFilename(String folder, String name, String extension) {
        String dir = Environment.getExternalStorageDirectory() + "/Music_XPro/" + folder;
        File folderFile = new File(dir);
        if (!folderFile.exists()) {
            // mkdirs creates any missing parent folders too; its result is not checked.
            folderFile.mkdirs();
        }
        return dir + "/" + name + extension;
    }
}
