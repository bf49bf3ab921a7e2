// Replacement for OpenCV's Android helper org.opencv.android.Utils, which is not served for the
// JVM: only matToBitmap, copying an 8-bit Mat's pixels into a Bitmap of the same size.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.Mat;

public class Utils {
	/** Copies a 1-, 3- or 4-channel Mat (gray, RGB or RGBA) into bmp. */
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		// Unlike OpenCV, this checks neither the Mat type nor the sizes.
		int channels = mat.channels();
		byte[] data = new byte[(int) mat.total() * channels];
		mat.get(0, 0, data);
		int[] pixels = new int[(int) mat.total()];
		for (int i = 0; i < pixels.length; i++) {
			int p = i * channels;
			int r = data[p] & 0xff;
			int g = channels == 1 ? r : data[p + 1] & 0xff;
			int b = channels == 1 ? r : data[p + 2] & 0xff;
			int a = channels == 4 ? data[p + 3] & 0xff : 255;
			pixels[i] = Color.argb(a, r, g, b);
		}
		bmp.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
	}
}
