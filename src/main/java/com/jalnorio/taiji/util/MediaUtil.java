/*
 * Reads audio metadata from the external MediaStore and probes the size of remote files. The two
 * query methods each return a map keyed by file path from the DATA column, to duration or to
 * title. On any failure they return whatever was collected so far, possibly an empty map, and the
 * finally block closes the cursor. getContentLength sends a GET request and reads the response's
 * Content-Length.
 */
package com.jalnorio.taiji.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class MediaUtil {
	public static HashMap<String, Long> getAudioDurations(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		HashMap<String, Long> map = new HashMap<String, Long>();

		try {

			// Asks for only two columns, with no selection and no sort, so every row in the
			// external audio table is read.
			cursor = cr.query(
					Uri.parse("content://media/external/audio/media"), new String[] {
							MediaStore.Audio.AudioColumns.DATA,
							MediaStore.Audio.AudioColumns.DURATION }, null, null,
					null);

			if (cursor != null) {
				int dataIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
				int durationIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);

				// The cursor is known to be non-null here, so in practice this returns the empty
				// map only when there are zero rows.
				if (cursor == null || cursor.getCount() == 0) {
					return map;
				}
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// A duplicate path overwrites the earlier value, so the last row for that path
					// wins.
					map.put(cursor.getString(dataIndex),
							cursor.getLong(durationIndex));
					cursor.moveToNext();
				}

			}

		} catch (Exception e) {
			// Any exception, including a missing column, yields the partly filled map instead of
			// propagating.
			return map;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return map;
	}
	public static HashMap<String, String> getAudioTitles(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		HashMap<String, String> map = new HashMap<String, String>();

		try {

			cursor = cr.query(
					Uri.parse("content://media/external/audio/media"), new String[] {
							MediaStore.Audio.AudioColumns.DATA,
							MediaStore.Audio.AudioColumns.TITLE }, null, null,
					null);

			if (cursor != null) {
				int dataIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
				int titleIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE);

				if (cursor == null || cursor.getCount() == 0) {
					return map;
				}
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					map.put(cursor.getString(dataIndex),
							cursor.getString(titleIndex));
					cursor.moveToNext();
				}

			}

		} catch (Exception e) {
			return map;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return map;
	}

	/**
	 * Returns 0 when the response code is not 200. For a 200 response without a known length it
	 * returns -1, because HttpURLConnection.getContentLength reports -1 in that case. Only the
	 * connect phase is bounded, at 5000 ms.
	 */
	public static long getContentLength(String urlStr) throws IOException, Exception{
		URL url = null;
		long contentLength = 0;

		try {
			url = new URL(urlStr);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setRequestMethod("GET");
			con.connect();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				contentLength = con.getContentLength();
			}
		} catch (IOException e1) {
			// IOException and other exceptions are rethrown unchanged to the caller.
			throw e1;
		} catch (Exception e2) {
			throw e2;
		}
		return contentLength;
	}
}
