package com.quabenex.blurbackground;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import com.quabenex.util.TouchImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts MainActivity as a user does, on a photo of a yellow square on red and blue stripes. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	/**
	 * Opaque ARGB ints, compared directly with Bitmap.getPixel.
	 */
	static final int RED = Color.RED, BLUE = Color.BLUE, SUBJECT = Color.YELLOW;
	MainActivity activity;

	/** A size x size PNG: 4 px wide vertical stripes, red first, with the subject in the middle third. */
	static File photo(int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// For size 60 the subject covers x and y 20 to 39. Stripes switch every 4 px: x 0
				// to 3 is red, 4 to 7 is blue.
				boolean subject = x >= size / 3 && x < 2 * size / 3 && y >= size / 3 && y < 2 * size / 3;
				image.setRGB(x, y, subject ? SUBJECT : (x / 4) % 2 == 0 ? RED : BLUE);
			}
		}
		File file = File.createTempFile("photo", ".png");
		// The file is removed when the JVM exits, not after each test.
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		return file;
	}

	MainActivity launch(File photo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// A null photo launches the activity without "image_path".
		if (photo != null) {
			intent.putExtra("image_path", photo.getPath());
		}
		// Drives the activity through creation to a resumed, visible state.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	ImageShowFragment fragment() {
		Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
		return (ImageShowFragment) fragment;
	}

	TouchImageView photoView() {
		return (TouchImageView) activity.findViewById(R.id.captured_photo);
	}

	Bitmap shown() {
		return ((BitmapDrawable) photoView().getDrawable()).getBitmap();
	}

	static void idle() {
		// Runs every task already posted to the main looper, including results that background
		// threads post back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void edit(int option) {
		activity.findViewById(R.id.edit_btn).performClick();
		// The edit button opens a dialog, and the option is clicked inside that latest dialog.
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
		idle();
	}

	/** Waits for a filter's background thread to show its result. */
	Bitmap awaitNewBitmap(Bitmap old) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		// This is an identity check, since a filter shows its result as a new Bitmap object. The
		// wait gives up after 60 s.
		while (shown() == old) {
			assertTrue("no new bitmap shown", System.currentTimeMillis() < end);
			Thread.sleep(10);
			// Results posted to the main looper run only when it is idled here.
			idle();
		}
		return shown();
	}

	/** Waits for the split that the screen starts on its own. */
	void awaitSplit() throws Exception {
		java.lang.reflect.Field done = ImageShowFragment.class.getDeclaredField("isBackgroundRemoved");
		done.setAccessible(true);
		long end = System.currentTimeMillis() + 60000;
		// Unlike awaitNewBitmap, this does not idle the main looper while it waits.
		while (!done.getBoolean(fragment())) {
			assertTrue("split not done", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The split's thread runs OpenCV, which aborts when the JVM exits under it. */
	@After
	public void awaitTheLastSplit() throws Exception {
		// Only a launch with a photo starts a split.
		if (activity != null && activity.getIntent().hasExtra("image_path")) {
			awaitSplit();
		}
	}

	/** Dispatches a touch with one pointer for each (x, y) pair. */
	void touch(int action, float... xy) {
		// Coordinates come in x, y pairs. An odd last value is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids 0, 1, and so on follow the order of the pairs.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times 0, then no meta or button state, precision 1, and device, edge
		// flags, source and flags all 0.
		photoView().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static boolean isEdgePixel(int color) {
		int r = Color.red(color);
		// Edge output is gray that is either pure black or pure white.
		return (r == 0 || r == 255) && r == Color.green(color) && r == Color.blue(color);
	}
}
