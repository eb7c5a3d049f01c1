/*
 * Applies pixel effects to bitmaps along two shared paths. Per-pixel rules go through eachPixel,
 * which splits each pixel into an rgb array, lets the rule change it and clamps the result. 3x3
 * kernels go through convolve. Both paths, like the reflection, run inside run, which copies the
 * source's pixels and turns any exception or out-of-memory error into null plus the int_effect_chk
 * flag.
 */
package com.brarotia.seaframes.utili;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * The editor's photo effects. Each one returns a new bitmap the size of its source (the
 * reflection's is taller) and leaves the source untouched; channels are clamped to 0..255 and
 * alpha is kept. A null source gives null. When an effect fails, int_effect_chk is set to 2 and
 * null is returned.
 */
public class LoadingEffect
{
	/**
	 * 2 after an effect failed; the editor sets it to 1 before each run.
	 */
	public int int_effect_chk = 1;

	private final Random random = new Random();

	private interface PixelRule
	{
		/** Changes one pixel's red, green and blue, given in rgb[0..2]. */
		void apply(int[] rgb);
	}

	private interface Effect
	{
		/**
		 * Gets a copy of the source's pixels in row order, width by height, and may change that
		 * copy in place.
		 */
		Bitmap apply(int[] pixels, int width, int height);
	}

	public Bitmap doGreyscale(Bitmap src)
	{
		return eachPixel(src, rgb -> {
			// Example: (200, 100, 50) weighs 59.8 + 58.7 + 5.7 = 124.2 and becomes grey 124.
			int grey = (int) Math.round(luminance(rgb));
			rgb[0] = rgb[1] = rgb[2] = grey;
		});
	}

	/**
	 * Each channel c becomes 255 * (c / 255) ^ (1 / gamma): above 1 brightens, below 1 darkens.
	 */
	public Bitmap doGamma(Bitmap src, double red, double green, double blue)
	{
		final double[] gamma = { red, green, blue };
		return eachPixel(src, rgb -> {
			for (int i = 0; i < 3; i++)
			{
				// Example: channel 64 with gamma 2 gives 255 * (64 / 255) ^ 0.5, about 127.75, so
				// 128.
				rgb[i] = (int) Math.round(255 * Math.pow(rgb[i] / 255.0, 1 / gamma[i]));
			}
		});
	}

	public Bitmap doColorFilter(Bitmap src, double red, double green, double blue)
	{
		final double[] factor = { red, green, blue };
		return eachPixel(src, rgb -> {
			for (int i = 0; i < 3; i++)
			{
				rgb[i] = (int) Math.round(rgb[i] * factor[i]);
			}
		});
	}

	/**
	 * Greyscale, then each channel raised by depth times its factor.
	 */
	public Bitmap createSepiaToningEffect(Bitmap src, int depth, double red, double green, double blue)
	{
		final double[] factor = { red, green, blue };
		return eachPixel(src, rgb -> {
			double grey = luminance(rgb);
			for (int i = 0; i < 3; i++)
			{
				rgb[i] = (int) Math.round(grey + depth * factor[i]);
			}
		});
	}

	/**
	 * Each channel rounded down to a multiple of step.
	 */
	public Bitmap decreaseColorDepth(Bitmap src, int step)
	{
		return eachPixel(src, rgb -> {
			for (int i = 0; i < 3; i++)
			{
				// Example: step 64 turns 200 into 192. A step of 0 throws ArithmeticException,
				// which run turns into null and int_effect_chk 2.
				rgb[i] -= rgb[i] % step;
			}
		});
	}

	public Bitmap doBrightness(Bitmap src, int value)
	{
		return eachPixel(src, rgb -> {
			for (int i = 0; i < 3; i++)
			{
				rgb[i] += value;
			}
		});
	}

	public Bitmap applyGaussianBlur(Bitmap src)
	{
		// The weights sum to 16 and the factor is 16, so a flat area keeps its colour.
		return convolve(src, new double[][] { { 1, 2, 1 }, { 2, 4, 2 }, { 1, 2, 1 } }, 16, 0);
	}

	public Bitmap sharpen(Bitmap src, double weight)
	{
		// The factor equals the kernel's sum, weight - 8, so flat areas keep their colour and only
		// differences at edges are strengthened.
		return convolve(src, new double[][] { { 0, -2, 0 }, { -2, weight, -2 }, { 0, -2, 0 } }, weight - 8, 0);
	}

	public Bitmap applyMeanRemoval(Bitmap src)
	{
		return convolve(src, new double[][] { { -1, -1, -1 }, { -1, 9, -1 }, { -1, -1, -1 } }, 1, 0);
	}

	public Bitmap smooth(Bitmap src, double value)
	{
		return convolve(src, new double[][] { { 1, 1, 1 }, { 1, value, 1 }, { 1, 1, 1 } }, value + 8, 0);
	}

	/**
	 * Edges lit from the top left stand out of a grey ground.
	 */
	public Bitmap emboss(Bitmap src)
	{
		// The weights sum to 0, so a flat area becomes 128 on each channel and only edges move
		// away from it.
		return convolve(src, new double[][] { { -1, -1, 0 }, { -1, 0, 1 }, { 0, 1, 1 } }, 1, 128);
	}

	/**
	 * Edges lit from the top left are cut into a grey ground.
	 */
	public Bitmap engrave(Bitmap src)
	{
		return convolve(src, new double[][] { { 1, 1, 0 }, { 1, 0, -1 }, { 0, -1, -1 } }, 1, 128);
	}

	/**
	 * type 1, 2 or 3 raises red, green or blue by percent.
	 */
	public Bitmap boost(Bitmap src, int type, float percent)
	{
		// Any other type indexes outside rgb, which run turns into null and int_effect_chk 2.
		// Example: percent 50 on red 100 gives 150.
		final int channel = type - 1;
		return eachPixel(src, rgb -> rgb[channel] = Math.round(rgb[channel] * (1 + percent / 100)));
	}

	/**
	 * Turns the hue by degrees; greys stay as they are.
	 */
	public Bitmap tintImage(Bitmap src, int degrees)
	{
		// Every row of m sums to 1 for any angle, which is why greys are unchanged; degrees 0
		// gives the identity.
		double cos = Math.cos(Math.toRadians(degrees)), sin = Math.sin(Math.toRadians(degrees));
		final double[][] m = {
				{ 0.213 + 0.787 * cos - 0.213 * sin, 0.715 - 0.715 * cos - 0.715 * sin, 0.072 - 0.072 * cos + 0.928 * sin },
				{ 0.213 - 0.213 * cos + 0.143 * sin, 0.715 + 0.285 * cos + 0.140 * sin, 0.072 - 0.072 * cos - 0.283 * sin },
				{ 0.213 - 0.213 * cos - 0.787 * sin, 0.715 - 0.715 * cos + 0.715 * sin, 0.072 + 0.928 * cos + 0.072 * sin } };
		return eachPixel(src, rgb -> {
			// The three inputs are read first because the loop overwrites rgb while later rows
			// still need the old values.
			int r = rgb[0], g = rgb[1], b = rgb[2];
			for (int i = 0; i < 3; i++)
			{
				rgb[i] = (int) Math.round(m[i][0] * r + m[i][1] * g + m[i][2] * b);
			}
		});
	}

	/**
	 * About one pixel in thirty becomes a speck of a random colour.
	 */
	public Bitmap applyFleaEffect(Bitmap src)
	{
		return eachPixel(src, rgb -> {
			if (random.nextInt(30) == 0)
			{
				for (int i = 0; i < 3; i++)
				{
					rgb[i] = random.nextInt(256);
				}
			}
		});
	}

	/**
	 * About one pixel in thirty becomes a white speck.
	 */
	public Bitmap applySnowEffect(Bitmap src)
	{
		return eachPixel(src, rgb -> {
			if (random.nextInt(30) == 0)
			{
				rgb[0] = rgb[1] = rgb[2] = 255;
			}
		});
	}

	/**
	 * The image with the mirror image of its lower half below it, fading out downwards.
	 */
	public Bitmap applyReflection(Bitmap src)
	{
		return run(src, (pixels, width, height) -> {
			// Example: height 10 adds 5 mirrored rows for an output 15 tall; mirrored row y copies
			// source row height - 1 - y, so the bottom row comes first.
			int mirror = height / 2;
			int[] out = new int[width * (height + mirror)];
			// The top of out is the unchanged source, since pixels holds exactly width * height
			// values.
			System.arraycopy(pixels, 0, out, 0, pixels.length);
			for (int y = 0; y < mirror; y++)
			{
				// The fade runs from 0.5 on the first mirrored row to 0.5 / mirror on the last,
				// e.g. 0.5 down to 0.1 when mirror is 5; it scales only alpha.
				double fade = 0.5 * (mirror - y) / mirror;
				for (int x = 0; x < width; x++)
				{
					int pixel = pixels[(height - 1 - y) * width + x];
					out[(height + y) * width + x] = (pixel & 0x00FFFFFF) | ((int) (Color.alpha(pixel) * fade) << 24);
				}
			}
			return Bitmap.createBitmap(out, width, height + mirror, Bitmap.Config.ARGB_8888);
		});
	}

	private Bitmap eachPixel(Bitmap src, PixelRule rule)
	{
		return run(src, (pixels, width, height) -> {
			int[] rgb = new int[3];
			for (int i = 0; i < pixels.length; i++)
			{
				rgb[0] = Color.red(pixels[i]);
				rgb[1] = Color.green(pixels[i]);
				rgb[2] = Color.blue(pixels[i]);
				rule.apply(rgb);
				// Writing back into pixels leaves the source alone because the array is run's
				// copy; alpha is carried over unchanged.
				pixels[i] = Color.argb(Color.alpha(pixels[i]), clamp(rgb[0]), clamp(rgb[1]), clamp(rgb[2]));
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		});
	}

	/**
	 * Each channel becomes the 3x3 kernel's weighted sum of its neighbours, divided by factor,
	 * plus offset. Pixels past the edges repeat the edge.
	 */
	private Bitmap convolve(Bitmap src, double[][] kernel, double factor, double offset)
	{
		return run(src, (pixels, width, height) -> {
			// Results go to a separate array so that every sum reads the original neighbours, not
			// ones already changed.
			int[] out = new int[pixels.length];
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					double[] sum = new double[3];
					for (int ky = 0; ky < 3; ky++)
					{
						for (int kx = 0; kx < 3; kx++)
						{
							// Clamping the coordinates repeats edge pixels: at x = 0 the left
							// column reads x = 0 again.
							int xx = Math.min(width - 1, Math.max(0, x + kx - 1));
							int yy = Math.min(height - 1, Math.max(0, y + ky - 1));
							int pixel = pixels[yy * width + xx];
							sum[0] += kernel[ky][kx] * Color.red(pixel);
							sum[1] += kernel[ky][kx] * Color.green(pixel);
							sum[2] += kernel[ky][kx] * Color.blue(pixel);
						}
					}
					out[y * width + x] = Color.argb(Color.alpha(pixels[y * width + x]),
							clamp((int) Math.round(sum[0] / factor + offset)),
							clamp((int) Math.round(sum[1] / factor + offset)),
							clamp((int) Math.round(sum[2] / factor + offset)));
				}
			}
			return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
		});
	}

	/**
	 * Hands the effect a copy of the source's pixels. A null source gives null; a failure sets
	 * int_effect_chk to 2 and gives null.
	 */
	private Bitmap run(Bitmap src, Effect effect)
	{
		if (src == null)
		{
			return null;
		}
		try
		{
			int width = src.getWidth(), height = src.getHeight();
			int[] pixels = new int[width * height];
			src.getPixels(pixels, 0, width, 0, 0, width, height);
			return effect.apply(pixels, width, height);
		}catch (Exception | OutOfMemoryError e)
		{
			// OutOfMemoryError is caught as well, so an image too large to copy also ends as null
			// with the flag; nothing here sets the flag back to 1.
			int_effect_chk = 2;
			return null;
		}
	}

	private static double luminance(int[] rgb)
	{
		// The weights sum to 1, so white stays 255 and black stays 0.
		return 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2];
	}

	private static int clamp(int value)
	{
		return Math.max(0, Math.min(255, value));
	}
}
