package lcc.com.etefu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * JPEG helpers for the shop picture and photos; a missing picture (null) passes through.
 */
public class BitmapTools {

	/**
	 * Compresses the picture as JPEG at the given quality and returns the decoded result.
	 */
	public static Bitmap comp(Bitmap image, int quality) {
		if (image == null) {
			return null;
		}
		// A JPEG round trip: the returned bitmap carries the loss of this quality (0 to 100).
		byte[] jpeg = toJpeg(image, quality);
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/**
	 * The picture's JPEG bytes as base64 text, as the web service stores them; "" for no picture.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			// A missing picture is sent as an empty string, not as null.
			return "";
		}
		// Always at quality 100, whatever quality comp was given.
		return Base64.encodeToString(toJpeg(bitmap, 100), Base64.DEFAULT);
	}

	private static byte[] toJpeg(Bitmap image, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}
}
