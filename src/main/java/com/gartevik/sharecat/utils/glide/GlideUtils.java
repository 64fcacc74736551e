package com.gartevik.sharecat.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.utils.Utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Image loading through Glide: plain, circle (avatars), circle with a white ring, rounded corners
 * and animated GIFs. Avatars show the default avatar while loading and when there is none.
 */
public class GlideUtils {

    private static final int ROUNDED_CORNER_DP = 8;
    private static final int WHITE_RING_DP = 2;

    public static void showImageView(Context context, String url, ImageView imageView) {
        if (canLoad(context)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    public static void showImageViewToCircle(Context context, String url, ImageView imageView) {
        loadCircle(context, url, imageView);
    }

    public static void showImageViewToCircle(Context context, int resId, ImageView imageView) {
        loadCircle(context, resId, imageView);
    }

    public static void showImageViewToCircleWhite(Context context, String url, ImageView imageView) {
        loadCircleWhite(context, url, imageView);
    }

    public static void showImageViewToCircleWhite(Context context, int resId, ImageView imageView) {
        loadCircleWhite(context, resId, imageView);
    }

    public static void showImageViewToCircleWhite(Context context, byte[] bytes, ImageView imageView) {
        loadCircleWhite(context, bytes, imageView);
    }

    /**
     * Center-cropped with rounded corners; listener (may be null) hears when the load ends.
     */
    public static void showImageViewToRoundedCorners(Context context, String url, ImageView imageView,
                                                     RequestListener<Drawable> listener) {
        if (!canLoad(context)) {
            return;
        }
        int radius = Utils.dp2px(context, ROUNDED_CORNER_DP);
        Glide.with(context).load(url)
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .listener(listener)
                .into(imageView);
    }

    public static void showImageViewGif(Context context, int resId, ImageView imageView) {
        if (canLoad(context)) {
            Glide.with(context).asGif().load(resId).into(imageView);
        }
    }

    private static void loadCircle(Context context, Object model, ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        avatar(Glide.with(context).load(model))
                .transform(new CircleCrop())
                .into(imageView);
    }

    private static void loadCircleWhite(Context context, Object model, ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        avatar(Glide.with(context).load(model))
                .transform(new CircleWithRing(Utils.dp2px(context, WHITE_RING_DP), Color.WHITE))
                .into(imageView);
    }

    private static RequestBuilder<Drawable> avatar(RequestBuilder<Drawable> builder) {
        return builder.placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .fallback(R.mipmap.default_avatar);
    }

    /** Glide refuses loads for an activity that is gone. */
    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    /**
     * Circle crop with a ring of the given width and colour drawn along its edge.
     */
    static class CircleWithRing extends BitmapTransformation {
        private static final String ID = "com.gartevik.sharecat.utils.glide.GlideUtils.CircleWithRing";

        private final int ringWidth;
        private final int ringColor;

        CircleWithRing(int ringWidth, int ringColor) {
            this.ringWidth = ringWidth;
            this.ringColor = ringColor;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth);
            paint.setColor(ringColor);
            float radius = circle.getWidth() / 2f;
            Canvas canvas = new Canvas(circle);
            canvas.drawCircle(radius, radius, radius - ringWidth / 2f, paint);
            canvas.setBitmap(null);
            return circle;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CircleWithRing)) {
                return false;
            }
            CircleWithRing other = (CircleWithRing) o;
            return ringWidth == other.ringWidth && ringColor == other.ringColor;
        }

        @Override
        public int hashCode() {
            return ID.hashCode() * 31 * 31 + ringWidth * 31 + ringColor;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update((ID + ringWidth + ":" + ringColor).getBytes(Charset.forName("UTF-8")));
        }
    }
}
