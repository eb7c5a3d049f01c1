/*
 * Runs LoadingEffect's filters on 3x3 bitmaps and checks exact pixel values. It also checks that
 * the source bitmap is left unchanged, how the blur treats edges, the taller faded reflection, and
 * how int_effect_chk behaves on empty or failing input.
 */
package com.brarotia.seaframes.utili;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingEffectTest {

    private final LoadingEffect effect = new LoadingEffect();

    /** A 3x3 bitmap of one colour, with the middle pixel in another. */
    private static Bitmap square(int color, int middle) {
        int[] pixels = new int[9];
        java.util.Arrays.fill(pixels, color);
        pixels[4] = middle;
        return Bitmap.createBitmap(pixels, 3, 3, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void pixelRulesGiveTheRightValuesKeepAlphaAndLeaveTheSource() {
        int color = Color.argb(255, 100, 150, 200);
        Bitmap src = square(color, color);

        assertEquals(Color.argb(255, 141, 141, 141), effect.doGreyscale(src).getPixel(0, 0));
        // Each expected channel is 255 × (c/255)^(1/2). For example, 100 gives 159.7, which rounds
        // to 160.
        assertEquals(Color.argb(255, 160, 196, 226), effect.doGamma(src, 2, 2, 2).getPixel(1, 1));
        // The expected channels are 100+65 and 150+65, with 200+65 held at 255.
        assertEquals(Color.argb(255, 165, 215, 255), effect.doBrightness(src, 65).getPixel(2, 2));
        // Each expected channel is the largest multiple of 32 not above the input: 100 gives 96,
        // 150 gives 128 and 200 gives 192.
        assertEquals(Color.argb(255, 96, 128, 192), effect.decreaseColorDepth(src, 32).getPixel(0, 2));
        // Only red differs, as 100 plus 145.
        assertEquals(Color.argb(255, 245, 150, 200), effect.boost(src, 1, 145).getPixel(0, 0));
        assertEquals(color, src.getPixel(1, 1));
    }

    @Test
    public void convolutionsWeighNeighboursAndRepeatEdges() {
        Bitmap dot = square(Color.BLACK, Color.WHITE);
        Bitmap blurred = effect.applyGaussianBlur(dot);
        // These match weights of 4, 2 and 1 out of 16 on a white 255. For example, 255·4/16 rounds
        // to 64, and a corner has the white pixel only as its diagonal neighbour.
        assertEquals(64, Color.red(blurred.getPixel(1, 1)));
        assertEquals(32, Color.red(blurred.getPixel(1, 0)));
        assertEquals(16, Color.red(blurred.getPixel(0, 0)));
        // The width is unchanged, so no border is cropped.
        assertEquals(3, blurred.getWidth());

        int grey = Color.rgb(90, 90, 90);
        // A flat grey has no edges, and the expected result is mid-grey 128 rather than the input
        // 90.
        assertEquals(Color.rgb(128, 128, 128), effect.emboss(square(grey, grey)).getPixel(1, 1));
        assertEquals(Color.WHITE, dot.getPixel(1, 1));
    }

    @Test
    public void reflectionIsTallerAndFades() {
        Bitmap reflected = effect.applyReflection(square(Color.RED, Color.RED));
        // Three rows plus one reflected row gives 4. The last row keeps red at about half alpha.
        assertEquals(4, reflected.getHeight());
        assertEquals(Color.argb(127, 255, 0, 0), reflected.getPixel(0, 3));
    }

    @Test
    public void emptySlotGivesNullAndFailureMarksTheEffectNotApplied() {
        // A null input returns null and leaves the flag at its preset 1. Sharpening a recycled
        // bitmap fails, and that failure is what sets the flag to 2.
        effect.int_effect_chk = 1;
        assertNull(effect.doGreyscale(null));
        assertEquals(1, effect.int_effect_chk);

        Bitmap recycled = square(Color.RED, Color.RED);
        recycled.recycle();
        assertNull(effect.sharpen(recycled, 11));
        assertEquals(2, effect.int_effect_chk);
    }
}
