package com.quabenex.blurbackground;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.UiLifecycleHelper;

/**
 * The app's start: shows an ImageShowFragment for the photo named by the Intent extra
 * "image_path", and holds the native image processing that the fragment calls with Mat addresses.
 */
public class MainActivity extends Activity {
	static {
		// Loaded when the class is initialized, so they are in place before any native method
		// below is called.
		System.loadLibrary("opencv_java");
		System.loadLibrary("blurbackground");
	}

	public UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper();
		setContentView(R.layout.activity_main);
		// On a restore the fragment manager recreates the fragment itself. Adding one here as well
		// would stack a second fragment in the container.
		if (savedInstanceState == null) {
			Fragment fragment = new ImageShowFragment();
			// The Intent's extras, including "image_path", become the fragment's arguments. With
			// no extras, the arguments are null.
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	/** The share dialog is started by this activity, so its result is handed on to the fragment. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getFragmentManager().findFragmentById(R.id.container).onActivityResult(requestCode, resultCode, data);
	}

	/** Splits image into background and foreground with grabCut. */
	public native void removeBackground(long image, long background, long foreground);

	/** Mode 0 replaces the background by its edges, mode 1 blurs it; dst is RGB. */
	public native void applyFilter(long background, long foreground, long dst, int mode);

	/** Splits image by the filled outer contours of the strokes in bwImage. */
	public native void fitContourToForeground(long image, long bwImage, long foreground, long background);

	public native void convertToRGB(long src, long dst);
}
