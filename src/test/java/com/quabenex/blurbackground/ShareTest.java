/*
 * Checks the share button's Facebook choice: a toast when the Facebook package is absent, and
 * otherwise a started activity for result that carries the shown photo. The test also checks that
 * the fragment's saved state keeps the pending share only until that activity's result comes back.
 */
package com.quabenex.blurbackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing the current photo to the Facebook app. */
public class ShareTest extends ScreenTest {
	private void share() {
		activity.findViewById(R.id.share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_facebook_button).performClick();
		idle();
	}

	@Test
	public void withoutTheFacebookAppAToastShows() throws Exception {
		launch(photo(30));
		share();
		// Robolectric's package manager starts without the Facebook package, so the share is
		// refused with this toast.
		assertEquals(activity.getString(R.string.no_facebook_installed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void handsTheEditedPhotoToTheFacebookApp() throws Exception {
		launch(photo(60));
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = FacebookDialog.FACEBOOK_PACKAGE;
		// With the package installed, canPresentShareDialog finds it and the share goes ahead.
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		Bitmap before = shown();
		edit(R.id.edge_bg);
		Bitmap edited = awaitNewBitmap(before);

		share();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FacebookDialog.FACEBOOK_PACKAGE, started.intent.getPackage());
		List<Bitmap> photos = started.intent.getParcelableArrayListExtra(FacebookDialog.EXTRA_PHOTOS);
		assertEquals(1, photos.size());
		// The very Bitmap object on screen is handed over, not a copy.
		assertSame(edited, photos.get(0));

		Bundle state = new Bundle();
		fragment().onSaveInstanceState(state);
		// While the share is pending, the fragment saves it in its state.
		assertFalse(state.isEmpty());
		// The result goes through MainActivity.onActivityResult, which hands it on to the fragment
		// and ends the pending share.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		state = new Bundle();
		fragment().onSaveInstanceState(state);
		assertTrue(state.isEmpty());
	}
}
