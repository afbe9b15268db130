// Stand-in for skin-support's appcompat part (not served by the registry): only the members this app calls.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.SkinCompatManager;

/**
 * The AppCompat delegate of an activity that follows SkinCompatManager's skin: each view it
 * inflates keeps the resources of its android:background, android:textColor and android:src, and
 * gets them again, resolved for the current skin, whenever the skin changes.
 */
public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};
    private static final Map<Activity, SkinAppCompatDelegateImpl> DELEGATES = new WeakHashMap<>();

    private final List<SkinnedView> views = new ArrayList<>();
    private final Runnable applySkin = this::applySkin;

    private SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
        SkinCompatManager.getInstance().addObserver(applySkin);
    }

    /** The activity's delegate: one per activity, made on the first call. */
    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        SkinAppCompatDelegateImpl delegate = DELEGATES.get(activity);
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            DELEGATES.put(activity, delegate);
        }
        return delegate;
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        View view = super.createView(parent, name, context, attrs);
        if (view == null) {
            view = createPlatformView(name, context, attrs);
        }
        if (view != null) {
            SkinnedView skinned = new SkinnedView(view, attrs.getAttributeResourceValue(ANDROID, "background", 0),
                    attrs.getAttributeResourceValue(ANDROID, "textColor", 0),
                    attrs.getAttributeResourceValue(ANDROID, "src", 0));
            if (skinned.background != 0 || skinned.textColor != 0 || skinned.src != 0) {
                views.add(skinned);
                if (!SkinCompatManager.getInstance().getSkinName().isEmpty()) {
                    skinned.apply(SkinCompatManager.getInstance().getSkinName());
                }
            }
        }
        return view;
    }

    /** Makes the views AppCompat leaves to the LayoutInflater, so that they can be skinned too. */
    private static View createPlatformView(String name, Context context, AttributeSet attrs) {
        // Below Android 10 this returns null, so views that AppCompat does not make itself, such
        // as a plain View or FrameLayout, are inflated by the LayoutInflater and never skinned
        // here, unlike skin-support, whose own inflater makes and skins them on every API level;
        // the four-argument LayoutInflater.createView used below only exists from API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        String[] prefixes = name.indexOf('.') >= 0 ? new String[]{null} : PREFIXES;
        for (String prefix : prefixes) {
            try {
                return inflater.createView(context, name, prefix, attrs);
            } catch (ClassNotFoundException | RuntimeException e) {
                // Not in this package: try the next one.
            }
        }
        return null;
    }

    private void applySkin() {
        String skin = SkinCompatManager.getInstance().getSkinName();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (!views.get(i).apply(skin)) {
                views.remove(i);
            }
        }
    }

    private static final class SkinnedView {
        final WeakReference<View> view;
        final int background;
        final int textColor;
        final int src;

        SkinnedView(View view, int background, int textColor, int src) {
            this.view = new WeakReference<>(view);
            this.background = background;
            this.textColor = textColor;
            this.src = src;
        }

        /** Sets the skin's resources on the view; false once the view is gone. */
        boolean apply(String skin) {
            View v = view.get();
            if (v == null) {
                return false;
            }
            if (background != 0) {
                v.setBackgroundResource(resolve(v.getResources(), background, skin));
            }
            if (textColor != 0 && v instanceof TextView) {
                ((TextView) v).setTextColor(v.getResources().getColorStateList(resolve(v.getResources(), textColor, skin),
                        v.getContext().getTheme()));
            }
            if (src != 0 && v instanceof ImageView) {
                ((ImageView) v).setImageResource(resolve(v.getResources(), src, skin));
            }
            return true;
        }

        private static int resolve(Resources res, int id, String skin) {
            if (skin.isEmpty()) {
                return id;
            }
            try {
                int skinned = res.getIdentifier(res.getResourceEntryName(id) + "_" + skin, res.getResourceTypeName(id),
                        res.getResourcePackageName(id));
                return skinned != 0 ? skinned : id;
            } catch (Resources.NotFoundException e) {
                return id;
            }
        }
    }
}
