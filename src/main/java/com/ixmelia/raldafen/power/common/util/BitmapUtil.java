package com.ixmelia.raldafen.power.common.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

/**
 * Loads the face's image arrays and scales them to the surface.
 */
public class BitmapUtil {

    /**
     * Decodes every drawable of an array resource, in order, at its own pixel size (no density
     * scaling), so the face can scale all images by one factor. An entry that is not a drawable
     * gives null.
     */
    public static Bitmap[] loadBitmaps(int arrayResId, Resources resources) {
        TypedArray typedArray = resources.obtainTypedArray(arrayResId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap[] bitmaps = new Bitmap[typedArray.length()];
        for (int i = 0; i < bitmaps.length; i++) {
            int drawableId = typedArray.getResourceId(i, 0);
            if (drawableId != 0) {
                bitmaps[i] = BitmapFactory.decodeResource(resources, drawableId, options);
            }
        }
        typedArray.recycle();
        return bitmaps;
    }

    /**
     * Replaces each bitmap under its key by a copy scaled by scale, e.g. 480 px wide at 0.9458
     * becomes 454 px. The unscaled bitmap is recycled once its copy is in place; at scale 1 the
     * bitmap is kept as it is.
     */
    public static void scaleBitmaps(SparseArray<Bitmap> bitmaps, float scale) {
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.valueAt(i);
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) {
                bitmaps.setValueAt(i, scaled);
                bitmap.recycle();
            }
        }
    }

    /**
     * Frees every bitmap and empties the array.
     */
    public static void recycleBitmaps(SparseArray<Bitmap> bitmaps) {
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.valueAt(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }
}
