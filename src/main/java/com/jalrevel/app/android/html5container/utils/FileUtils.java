/*
 * Maps a Uri to a filesystem path. A file Uri gives its own path, and a content Uri is queried for
 * its DATA column. Any other scheme, or a null or empty cursor, gives null; schemes are matched
 * without regard to case.
 */
package com.jalrevel.app.android.html5container.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// Throws if the provider leaves out the DATA column; the finally block
						// still closes the cursor.
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
}
