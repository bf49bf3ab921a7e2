/*
 * Launches MainActivity on generated photos and checks the first screen. It covers the photo shown
 * pixel for pixel, the split into foreground that starts on its own, the tutorial shown only once,
 * drag and pinch, and a launch with no photo at all.
 */
package com.quabenex.blurbackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

import org.junit.Test;
import org.opencv.core.Mat;
import org.robolectric.shadows.ShadowDialog;

/** Opening a photo and splitting it, the first-launch tutorial, zoom and pan. */
public class StartTest extends ScreenTest {
	@Test
	public void opensThePhotoAndSplitsIt() throws Exception {
		launch(photo(60));
		Bitmap shown = shown();
		assertEquals(60, shown.getWidth());
		assertEquals(60, shown.getHeight());
		// (1, 1) is in the first stripe, x 0 to 3, which is red.
		assertEquals(RED, shown.getPixel(1, 1));
		assertEquals(SUBJECT, shown.getPixel(30, 30));

		// The split runs on its own thread, so the test polls its done flag.
		awaitSplit();
		java.lang.reflect.Field field = ImageShowFragment.class.getDeclaredField("foregroundImage");
		field.setAccessible(true);
		Mat foreground = (Mat) field.get(fragment());
		byte[] bgr = new byte[3];
		// The foreground Mat is BGR: yellow gives blue 0 and green and red 255, read back as
		// signed bytes 0, -1, -1.
		foreground.get(30, 30, bgr);
		assertEquals(0, bgr[0]);
		assertEquals(-1, bgr[1]);
		assertEquals(-1, bgr[2]);
		foreground.get(1, 1, bgr);
		// Index 2 is red; the red background at (1, 1) is empty in the foreground.
		assertEquals(0, bgr[2]);
	}

	@Test
	public void showsTheTutorialOnTheFirstLaunchOnly() throws Exception {
		launch(photo(30));
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(tutorial.isShowing());
		tutorial.findViewById(R.id.tutorial_close).performClick();
		assertFalse(tutorial.isShowing());

		launch(photo(30));
		// Both launches together show a single dialog, the first tutorial.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void dragMovesAndPinchScalesThePhoto() throws Exception {
		launch(photo(30));
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_MOVE, 30, 25);
		float[] values = new float[9];
		photoView().getImageMatrix().getValues(values);
		assertEquals(20, values[Matrix.MTRANS_X], 0.01);
		assertEquals(15, values[Matrix.MTRANS_Y], 0.01);

		// The second finger goes down at pointer index 1, 10 px from the first; moving it to 20 px
		// apart doubles the scale.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 25, 40, 25);
		touch(MotionEvent.ACTION_MOVE, 30, 25, 50, 25);
		photoView().getImageMatrix().getValues(values);
		assertEquals(2, values[Matrix.MSCALE_X], 0.01);
		assertEquals(2, values[Matrix.MSCALE_Y], 0.01);
	}

	@Test
	public void withoutAPhotoNothingIsLoaded() {
		launch(null);
		// With no "image_path" extra, nothing is shown and the edit button gets no listener.
		assertNull(photoView().getDrawable());
		assertFalse(activity.findViewById(R.id.edit_btn).hasOnClickListeners());
	}
}
