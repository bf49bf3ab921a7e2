// Stand-in for the Facebook SDK, a sign-in and sharing service that cannot be reached here: only
// the members that the app calls. The share dialog is the Facebook app's own: it can be presented
// only when that app is installed, and present() hands the photos to it.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;

public class FacebookDialog {
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static final String EXTRA_PHOTOS = "com.facebook.photos";
	private static final int REQUEST_CODE = 0xfb;

	public enum ShareDialogFeature {
		PHOTOS
	}

	private final Activity activity;
	private final ArrayList<Bitmap> photos;

	private FacebookDialog(Activity activity, ArrayList<Bitmap> photos) {
		this.activity = activity;
		this.photos = photos;
	}

	/**
	 * Here the features are ignored and any installed Facebook app counts. The SDK also checks
	 * that app's version.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public PendingCall present() {
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE)
				.putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static class PhotoShareDialogBuilder {
		private final Activity activity;
		private final ArrayList<Bitmap> photos = new ArrayList<Bitmap>();

		public PhotoShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
			this.photos.addAll(photos);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, photos);
		}
	}
}
