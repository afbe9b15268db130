/*
 * Edit text that round-trips rich content as HTML. setHtmlContent parses HTML with an image getter
 * that returns a placeholder drawable at once and fills it asynchronously through Glide.
 * getCharacters serializes the edited spans back to HTML. Cookie headers are attached only to
 * image requests aimed at the configured API server.
 */
package com.melletix.k9.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.Target;
import com.example.baselib.GlobalConfig;
import com.melletix.k9.DI;
import com.melletix.k9.Preferences;
import com.melletix.k9.util.AvatarViewHelper;

public class EolConvertingEditText extends EditText {

    public EolConvertingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Serializes the current spans with Html.toHtml, turns any raw newline left in the output into
     * a br tag, and strips every dir="ltr" attribute.
     */
    public String getCharacters() {
        String str = Html.toHtml(getText());
        str = str.replace("\n", "<br>");
        str = str.replace(" dir=\"ltr\"", "");
        return str;
    }

    /**
     * Plain-text setter with no HTML parsing: each CRLF pair becomes a single LF before the text
     * is set.
     */
    public void setCharacters(CharSequence text) {
        // Normalize CRLF line breaks to LF
        text = text.toString().replace("\r\n", "\n");
        setText(text);
    }

    public void setHtmlContent(CharSequence text) {
        // Normalize CRLF line breaks to LF
        text = text.toString().replace("\r\n", "\n");
        // No tag handler is given, so unknown tags get no special handling, and each img tag is
        // resolved through imageGetter.
        Spanned htmlText = Html.fromHtml(text.toString().replace("\r\n", "\n"), imageGetter, null);
        setText(htmlText);
    }

    /**
     * Matches scheme and host ignoring case, and port exactly. Uri.getPort gives -1 when no port
     * is written, so a base with :443 does not match an https URL without a port. Returns false
     * when the base has no host or no scheme.
     */
    private static boolean isApiServerUrl(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(GlobalConfig.getAPIBaseURL());
        return base.getHost() != null && base.getScheme() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Returned empty right away, and the bitmap is attached later, so the span shows
            // nothing until loading finishes.
            final LevelListDrawable drawable = new LevelListDrawable();
            String uri = source;
            // Relative sources are resolved against the API base URL
            if (!source.startsWith("http")) {
                // For example, a source of /img/a.png becomes the base URL followed by /img/a.png.
                uri = GlobalConfig.getAPIBaseURL() + source;
            }
            LazyHeaders.Builder headers = new LazyHeaders.Builder();
            // The account cookie is only sent to the API server
            if (isApiServerUrl(uri)) {
                // The cookie comes from the default account and is added only for the API server,
                // so other hosts never receive it.
                String cookie = DI.get(Preferences.class).getDefaultAccount().getCookieSet();
                headers.addHeader("Cookie", cookie);
            }
            final AvatarViewHelper.WMGlideUrl glideUrl = new AvatarViewHelper.WMGlideUrl(uri, headers.build());
            final AvatarViewHelper.WMRequestListener listener = new AvatarViewHelper.WMRequestListener<AvatarViewHelper.WMGlideUrl, Bitmap>() {

                @Override
                public boolean onException(Exception e, AvatarViewHelper.WMGlideUrl model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide, and the placeholder stays
                    // empty.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, AvatarViewHelper.WMGlideUrl model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);

                    // The bitmap becomes level 1 and the bounds take its pixel size, so the image
                    // is drawn at its original dimensions.
                    drawable.addLevel(1, 1, bitmapDrawable);
                    drawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
                    drawable.setLevel(1);

                    // Re-set the text so the loaded image is laid out
                    Editable t = getText();
                    setText(t);
                    refreshDrawableState();
                    return false;
                }

            };
            // Requests the bitmap at its original size; the result reaches the drawable only
            // through the listener, because the returned target is not kept.
            Glide.with(getContext())
                    .load(glideUrl)
                    .asBitmap()
                    .listener(listener)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            return drawable;
        }
    };
}
