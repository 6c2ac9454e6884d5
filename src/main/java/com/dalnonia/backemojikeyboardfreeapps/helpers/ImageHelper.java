/*
 * Decodes bitmaps scaled down close to a requested size to save memory, and converts dp to pixels.
 * Both decode methods work in two passes. A bounds-only decode reads the dimensions,
 * calculateInSampleSize picks a power-of-two reduction factor, and a second decode with that
 * factor loads the pixels.
 */
package com.dalnonia.backemojikeyboardfreeapps.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class ImageHelper {

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // The factor doubles while both half-dimensions divided by it stay above the request. For
        // example, 4000x3000 with a 500x500 request gives halves of 2000x1500; they pass at 1 and
        // 2 but stop at 4 (500 is not above 500), so the result is 4 and the decoded size is
        // 1000x750.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag the decode only fills outWidth and outHeight and returns no pixels, so
        // nothing large is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // Calculate inSampleSize to next
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeResource(res, resId, options);

        return bmp;
    }

    public static Bitmap decodeSampledBitmapFromResource(String f, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The same two-pass decode, reading from a file path instead of a resource.
        BitmapFactory.decodeFile(f, options);
        // Calculate inSampleSize to next
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(f, options);

        return bmp;
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scaled against the 160 dpi baseline, so 10 dp at 480 dpi is 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
}
