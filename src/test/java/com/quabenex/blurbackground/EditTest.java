/*
 * Drives the edit dialog and touches on a 60 px photo, where the yellow subject fills x and y from
 * 20 to 39 and the rest is 4 px red and blue stripes. Filters run off the main thread, so tests
 * wait with awaitNewBitmap until another Bitmap object is shown.
 */
package com.quabenex.blurbackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Edge and blur backgrounds, marking the subject, the mark filters and reset. */
public class EditTest extends ScreenTest {
	@Test
	public void edgeBackgroundKeepsTheSubject() throws Exception {
		launch(photo(60));
		Bitmap before = shown();
		edit(R.id.edge_bg);
		Bitmap edged = awaitNewBitmap(before);
		// (30, 30) lies inside the subject square.
		assertEquals(SUBJECT, edged.getPixel(30, 30));
		boolean anyEdge = false;
		for (int x = 0; x < 60; x++) {
			// Row 3 is all stripes, and each of its pixels must be pure black or pure white; at
			// least one must be white, from a stripe border.
			assertTrue(isEdgePixel(edged.getPixel(x, 3)));
			anyEdge |= edged.getPixel(x, 3) == Color.WHITE;
		}
		assertTrue(anyEdge);
	}

	@Test
	public void blurBackgroundKeepsTheSubject() throws Exception {
		launch(photo(60));
		// Blurring needs the finished split, so the test waits for it first.
		awaitSplit();
		Bitmap before = shown();
		edit(R.id.blur_bg);
		Bitmap blurred = awaitNewBitmap(before);
		assertEquals(SUBJECT, blurred.getPixel(30, 30));
		int stripe = blurred.getPixel(5, 5);
		// (5, 5) is in a blue stripe (5 / 4 = 1, odd), so red spreading in from the blur lifts
		// both channels above 40.
		assertTrue(Color.red(stripe) > 40 && Color.blue(stripe) > 40);
	}

	@Test
	public void blurBeforeTheSplitDoesNothing() throws Exception {
		// A photo large enough that its split takes seconds.
		launch(photo(2000));
		Bitmap before = shown();
		edit(R.id.blur_bg);
		// Neither a progress dialog nor a new bitmap may appear while the split is still running.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertSame(before, shown());
	}

	@Test
	public void markDrawsGreenAndFillsTheMask() throws Exception {
		launch(photo(60));
		Switch mark = (Switch) activity.findViewById(R.id.mark_switch);
		mark.setChecked(true);
		touch(MotionEvent.ACTION_DOWN, 10, 5);
		touch(MotionEvent.ACTION_MOVE, 50, 5);
		touch(MotionEvent.ACTION_UP, 50, 5);
		// A mark is drawn green straight onto the shown bitmap.
		assertEquals(Color.GREEN, shown().getPixel(30, 5));
		byte[] mask = new byte[3];
		// Mat.get takes row then column, so this reads x = 30, y = 5; -1 is the byte 255, a filled
		// mask pixel.
		fragment().tmp_BWImage.get(5, 30, mask);
		assertEquals(-1, mask[0]);

		// With marking off, the same touches pan the image by 30 - 10 = 20.
		mark.setChecked(false);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_MOVE, 30, 10);
		float[] values = new float[9];
		photoView().getImageMatrix().getValues(values);
		assertEquals(20, values[Matrix.MTRANS_X], 0.01);
	}

	/** Draws a closed outline around the square from (4, 4) to (16, 16): red and blue stripes. */
	private void markCorner() {
		((Switch) activity.findViewById(R.id.mark_switch)).setChecked(true);
		touch(MotionEvent.ACTION_DOWN, 4, 4);
		touch(MotionEvent.ACTION_MOVE, 16, 4);
		touch(MotionEvent.ACTION_MOVE, 16, 16);
		touch(MotionEvent.ACTION_MOVE, 4, 16);
		touch(MotionEvent.ACTION_UP, 4, 16);
	}

	@Test
	public void markFiltersKeepTheOutlinedPart() throws Exception {
		launch(photo(60));
		markCorner();
		edit(R.id.mark_edge_bg);
		// (9, 9) is red (9 / 4 = 2, even) and (13, 9) blue (13 / 4 = 3); both lie inside the
		// outline and are kept.
		assertEquals(RED, shown().getPixel(9, 9));
		assertEquals(BLUE, shown().getPixel(13, 9));
		// Outside the outline everything becomes edge pixels, even the yellow subject at (30, 30).
		assertTrue(isEdgePixel(shown().getPixel(40, 50)));
		assertTrue(isEdgePixel(shown().getPixel(30, 30)));

		edit(R.id.mark_blur_bg);
		assertEquals(RED, shown().getPixel(9, 9));
		int outside = shown().getPixel(40, 50);
		// (40, 50) starts red (40 / 4 = 10), so blue in it means it was blurred.
		assertTrue(Color.red(outside) > 40 && Color.blue(outside) > 40);
	}

	@Test
	public void resetShowsTheOriginalAndForgetsTheMarks() throws Exception {
		launch(photo(60));
		Bitmap original = shown();
		markCorner();
		edit(R.id.mark_edge_bg);
		edit(R.id.reset_image);
		Bitmap reset = shown();
		// Every third pixel in both directions is compared with the original.
		for (int x = 0; x < 60; x += 3) {
			for (int y = 0; y < 60; y += 3) {
				assertEquals(original.getPixel(x, y), reset.getPixel(x, y));
			}
		}
		edit(R.id.mark_edge_bg);
		// After reset the outline is gone, so the mark filter keeps neither the corner nor the
		// subject.
		assertNotEquals(RED, shown().getPixel(9, 9));
		assertFalse(shown().getPixel(30, 30) == SUBJECT);
	}
}
