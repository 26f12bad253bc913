/*
 * Launches the capture intent once and waits for its answer. It then re-encodes the returned
 * bitmap as JPEG and finishes with that result. Callers pick the front camera by passing
 * CAMERA_FACE with the value CAMERA_FACE_FRONT.
 */
package com.fennevex.pepupsales.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

/**
 * Asks the device's camera app for a picture and returns it to the caller as JPEG bytes in the
 * extra "data", with result code RESULT_FIRST_USER. Without a picture the result has no extras.
 */
public class CameraActivity extends Activity {

	public static final String KEY_PHOTO_RESIZED_OR_NOT = "photo_resized_or_not";
	public static final String CAMERA_FACE = "camera_face";
	public static final int CAMERA_FACE_FRONT = 1;
	private static final int REQUEST_IMAGE_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity already has a capture in flight, so the intent is only sent on
		// first creation. Otherwise a rotation would open the camera twice.
		if (savedInstanceState == null) {
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (getIntent().getIntExtra(CAMERA_FACE, 0) == CAMERA_FACE_FRONT) {
				capture.putExtra("android.intent.extras.CAMERA_FACING", 1);
				capture.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
				capture.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
			}
			// With no app able to take pictures, the caller gets RESULT_CANCELED at once.
			try {
				startActivityForResult(capture, REQUEST_IMAGE_CAPTURE);
			} catch (ActivityNotFoundException e) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without an output location, ACTION_IMAGE_CAPTURE returns only a small bitmap in the
		// "data" extra. A cancelled capture, or one with no extras, leaves photo null.
		Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
				? (Bitmap) data.getExtras().get("data") : null;
		if (photo != null) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			// The code is RESULT_FIRST_USER, not RESULT_OK, so a caller must compare against that
			// value to find the picture.
			setResult(RESULT_FIRST_USER, new Intent().putExtra("data", jpeg.toByteArray()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
