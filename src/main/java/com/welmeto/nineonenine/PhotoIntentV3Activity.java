package com.welmeto.nineonenine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a picture for the caller: makes a JPEG file named from the site's AtmId and the time in the
 * app's pictures folder, asks the camera app to fill it, and on OK returns its path in "File_Path".
 * This version hands the camera a file Uri.
 */
public class PhotoIntentV3Activity extends Activity {

	private static final int CAMERA_REQUEST = 1888;
	String m_strFilePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			m_strFilePath = savedInstanceState.getString("File_Path", "");
			return;
		}
		String l_strAtmId = getIntent().getStringExtra("p_AtmId");
		String l_strTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File l_objDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		l_objDir.mkdirs();
		File l_objFile = new File(l_objDir, l_strAtmId + "_" + l_strTime + ".jpg");
		m_strFilePath = l_objFile.getAbsolutePath();

		Intent l_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		l_intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(l_objFile));
		l_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(l_intent, CAMERA_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	Uri getPhotoUri(File file) {
		return Uri.fromFile(file);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("File_Path", m_strFilePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			Intent l_intent = new Intent();
			l_intent.putExtra("File_Path", m_strFilePath);
			setResult(RESULT_OK, l_intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
