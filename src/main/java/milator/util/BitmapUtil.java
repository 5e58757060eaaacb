package milator.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Loads bitmaps from the app's assets.
 */
public class BitmapUtil {
	/**
	 * Returns null when the asset is missing or cannot be decoded.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String assetPath) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
