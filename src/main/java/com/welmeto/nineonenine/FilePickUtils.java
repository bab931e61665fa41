/*
 * Resolves a Uri from a file or document picker to a path on disk. A file Uri gives its own path.
 * A document Uri from the external-storage or media provider is rewritten to a storage path or a
 * media content Uri, and whatever Uri remains is looked up in the provider's "_data" column. When
 * that gives no path, the content is copied into the app's cache and the copy's path is returned,
 * or null if the copy fails.
 */
package com.welmeto.nineonenine;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked document's Uri or a content Uri into a file path that the upload code can open.
 */
public class FilePickUtils {

	public static String getSmartFilePath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// A document id has the form type:rest, so "image:42" splits into ["image", "42"] and
			// "primary:DCIM/a.jpg" into ["primary", "DCIM/a.jpg"].
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equalsIgnoreCase(split[0])) {
				// The primary volume returns at once with no provider query, e.g. the external
				// storage directory followed by "/DCIM/a.jpg".
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				// Any type other than image or video falls to the audio table; "image:42" becomes
				// the images content Uri with 42 appended.
				Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						: "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				uri = ContentUris.withAppendedId(contentUri, Long.parseLong(split[1]));
			}
		}
		String l_strPath = getDataColumn(context, uri);
		return l_strPath != null ? l_strPath : copyToCache(context, uri);
	}

	private static String getDataColumn(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("_data");
				// Null when the provider has no "_data" column, which sends the caller to
				// copyToCache.
				return index >= 0 ? cursor.getString(index) : null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	// A provider that gives no file path: its content is copied into the app's cache under its name.
	private static String copyToCache(Context context, Uri uri) {
		String l_strName = "picked_" + System.currentTimeMillis();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			// The provider's display name replaces the time-based default when it gives one, so a
			// later pick with the same name overwrites the earlier cached copy.
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				l_strName = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		File l_objFile = new File(context.getCacheDir(), l_strName);
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(l_objFile);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return l_objFile.getAbsolutePath();
	}
}
