package com.brilevik;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Plays the host's media store: the picker's query answers with the picture file a test sets,
 * and a saved picture is written to a file the test can read, unless the test has it refuse.
 */
public class MediaProvider extends ContentProvider {
	static String picture;
	static File saved;
	static boolean refuse;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { picture });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return refuse ? null : ContentUris.withAppendedId(uri, 1);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		saved = new File(getContext().getCacheDir(), "saved.jpg");
		return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
