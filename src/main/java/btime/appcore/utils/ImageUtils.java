package btime.appcore.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import btime.appcore.R;

public class ImageUtils {

    /**
     * The drawable tinted in the app's colour.
     */
    public static Drawable getDrawableColored(Context context, int drawable) {
        Drawable colored = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawable).mutate());
        DrawableCompat.setTint(colored, ContextCompat.getColor(context, R.color.primary));
        return colored;
    }

    /**
     * Scales the picture read from path so that its longest side is at most max; a smaller one
     * and a missing one (null) come back as they are.
     */
    public static Bitmap scaleImage(String path, Bitmap bitmap, float max) {
        if (bitmap == null) {
            return null;
        }
        float ratio = max / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (ratio >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }

    /**
     * The file behind a gallery address, or the address's own path when the gallery doesn't say.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : uri.getPath();
        } finally {
            cursor.close();
        }
    }
}
