/*
 * Decodes a bitmap resource at reduced resolution. decodeSampledBitmapFromResource first reads
 * only the image bounds, hands them to calculateInSampleSize to pick a power-of-two reduction
 * factor, and then decodes the pixels with that factor.
 */
package com.velveLia.CustomeView;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageFixer {

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already no larger than requested in both sides returns 1, meaning full size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // The factor doubles while the halved sizes divided by it still meet both requests.
            // Example: a 2000×1000 image requested at 500×250 gives halves of 1000×500; the factor
            // grows 1→2→4, then stops, so the decode is 500×250.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
