/*
 * Turns stored image bytes into bitmaps with rounded corners, and turns a bitmap back into PNG
 * bytes. Decoding feeds getRoundedCornerBitmap with a fixed radius, which masks the picture onto a
 * transparent canvas of the same size.
 */
package com.belvarel.medical.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public class ImageProcesser {

    /** Radius in pixels used for stored thumbnails. */
    private static final int THUMBNAIL_CORNER_RADIUS = 9;

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so the cut-off corners can stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The opaque rounded rectangle acts as a mask that defines which pixels survive.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps the photo's pixels only where the mask was drawn, leaving the corners
        // outside it transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** Decodes stored image bytes and rounds the corners; null or undecodable bytes give null. */
    public static Bitmap getbyteAsRoundedBitmap(byte[] data) {
        // An empty array is rejected here rather than passed to the decoder.
        if (data == null || data.length == 0) {
            return null;
        }
        return getRoundedCornerBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), THUMBNAIL_CORNER_RADIUS);
    }

    /** PNG bytes of the bitmap, as stored in the database. */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
