/*
 * Checks two pure rules without running any screen. Each adapter's NextRandom, called 2000 times
 * with a bound of 9, must return values from 0 to 8 and never the same value twice in a row.
 * ImageFixer.calculateInSampleSize must pick the expected downsampling factor for given source and
 * requested sizes.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import com.velveLia.Adapter.MemeAdapter;
import com.velveLia.Adapter.SearchAdapter;
import com.velveLia.CustomeView.ImageFixer;
import java.util.ArrayList;
import java.util.function.IntUnaryOperator;
import org.junit.Test;

/** Rules: NextRandom never repeats the previous value; ImageFixer.calculateInSampleSize. */
public class RulesTest extends AppTestBase {
    private static void neverRepeats(IntUnaryOperator next) {
        // -1 is outside the range, so the first value can never fail the repeat check.
        int previous = -1;
        for (int i = 0; i < 2000; i++) {
            int value = next.applyAsInt(9);
            assertTrue(value >= 0 && value <= 8);
            assertNotEquals(previous, value);
            previous = value;
        }
    }

    @Test
    public void nextRandomNeverRepeats() {
        // The adapters are built with a null context and an empty list, so NextRandom must not
        // need either.
        neverRepeats(new MemeAdapter(null, new ArrayList<>())::NextRandom);
        neverRepeats(new SearchAdapter(null, new ArrayList<>())::NextRandom);
    }

    private static int sample(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return ImageFixer.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void inSampleSize() {
        assertEquals(4, sample(4000, 3000, 1000, 750));
        assertEquals(1, sample(800, 600, 1000, 750));
        assertEquals(1, sample(1200, 600, 1000, 750));
        assertEquals(2, sample(4000, 1600, 1000, 750));
    }
}
