package com.welmeto.nineonenine;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Takes a picture like PhotoIntentV3Activity, but hands the camera a content Uri from the app's
 * FileProvider (declared in the manifest), as Android 7 and later require.
 */
public class PhotoIntentV4Activity extends PhotoIntentV3Activity {

	@Override
	Uri getPhotoUri(File file) {
		return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
	}
}
