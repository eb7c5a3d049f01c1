/*
 * Works out the target size from the aspect ratio, then scales once with filtering.
 */
package com.brarotia.seaframes.utili;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the editor.
 */
public class Utili
{
	/**
	 * Scales the image so that its longer side is maxSize, keeping its aspect ratio.
	 */
	public static Bitmap getResizedBitmap(Bitmap image, int maxSize)
	{
		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio = (float) width / (float) height;
		// Example: maxSize 500 turns 1000x600 into 500x300 and 300x600 into 250x500. A square
		// takes the else branch and becomes maxSize on both sides, and smaller images are
		// enlarged.
		if (bitmapRatio > 1)
		{
			width = maxSize;
			height = Math.round(width / bitmapRatio);
		}else
		{
			height = maxSize;
			width = Math.round(height * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}
}
