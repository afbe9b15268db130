package com.tortatix.lib.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.encrypt.Base64;
import com.tortatix.lib.base.widget.AvatarView;

/**
 * Fills an AvatarView: a given bitmap, else the person's picture from the server with their
 * initial on a coloured disc while it loads or when there is none, else the default icon.
 * Usage: {@code AvatarViewHelper.with(context).nameAndEmail(name, email)
 * .networkIconFromEmail(email).level(3).defaultIcon(res).into(view)}.
 */
public class AvatarViewHelper {

    private static final int[] COLORS = {0xFF5124E8, 0xFF1E9C6C, 0xFFF5A623, 0xFF2F80ED, 0xFFE0457B, 0xFF8E5CD9};
    private static final int INITIAL_SIZE = 120;

    private final Context context;
    private String name;
    private String email;
    private String networkUrl;
    private int level = 1;
    private int defaultIcon;
    private boolean removeCache;
    private Bitmap bitmap;

    private AvatarViewHelper(Context context) {
        this.context = context;
    }

    public static AvatarViewHelper with(Context context) {
        return new AvatarViewHelper(context);
    }

    public AvatarViewHelper nameAndEmail(String name, String email) {
        this.name = name;
        this.email = email;
        return this;
    }

    /**
     * The picture at a full URL.
     */
    public AvatarViewHelper networkIcon(String url) {
        if (!TextUtils.isEmpty(url)) {
            networkUrl = url;
        }
        return this;
    }

    /**
     * The picture the server keeps for an address.
     */
    public AvatarViewHelper networkIconFromEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            networkUrl = EnvConfig.getAPIBaseURL() + "s/a/e-" + Base64.encode(email);
        }
        return this;
    }

    /**
     * The picture the server keeps for a user id.
     */
    public AvatarViewHelper networkIconFromUid(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            networkUrl = EnvConfig.getAPIBaseURL() + "s/a/u-" + uid;
        }
        return this;
    }

    /**
     * The size step of the drawn initial, 1 for small list avatars up to 6 for the profile page.
     */
    public AvatarViewHelper level(int level) {
        this.level = level;
        return this;
    }

    public AvatarViewHelper defaultIcon(int resId) {
        this.defaultIcon = resId;
        return this;
    }

    /**
     * Loads the picture again instead of taking a cached copy (after the user changed it).
     */
    public AvatarViewHelper removeCacheWithKey(boolean removeCache) {
        this.removeCache = removeCache;
        return this;
    }

    public AvatarViewHelper bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public void into(AvatarView view) {
        if (view == null) {
            return;
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        Drawable placeholder = placeholder();
        if (TextUtils.isEmpty(networkUrl)) {
            view.setImageDrawable(placeholder);
            return;
        }
        GlideUrl url = new GlideUrl(networkUrl, new LazyHeaders.Builder()
                .addHeader("Cookie", CookieUtils.getCookieSet(null)).build());
        Glide.with(context).load(url).asBitmap()
                .placeholder(placeholder)
                .error(placeholder)
                .skipMemoryCache(removeCache)
                .diskCacheStrategy(removeCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.RESULT)
                .into(view);
    }

    /**
     * The initial of the name (or address) on a disc, or the default icon without either.
     */
    private Drawable placeholder() {
        String text = !TextUtils.isEmpty(name) ? name : email;
        if (TextUtils.isEmpty(text)) {
            return defaultIcon == 0 ? null : ContextCompat.getDrawable(context, defaultIcon);
        }
        Bitmap initial = Bitmap.createBitmap(INITIAL_SIZE, INITIAL_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(initial);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String key = TextUtils.isEmpty(email) ? text : email;
        paint.setColor(COLORS[Math.abs(key.hashCode() % COLORS.length)]);
        canvas.drawCircle(INITIAL_SIZE / 2f, INITIAL_SIZE / 2f, INITIAL_SIZE / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(INITIAL_SIZE * (0.36f + 0.04f * Math.max(1, Math.min(level, 6))));
        float baseline = INITIAL_SIZE / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(CommonUtils.makeChar(text), INITIAL_SIZE / 2f, baseline, paint);
        return new BitmapDrawable(context.getResources(), initial);
    }
}
