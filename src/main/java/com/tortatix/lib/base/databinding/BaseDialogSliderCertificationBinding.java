/*
 * Binds the base_dialog_slider_certification layout, whose root is a RelativeLayout, to the single
 * BridgeWebView inside it. The inflate methods pass the inflated root to bind, which returns a
 * binding only if the web view is found by id.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tortatix.lib.base.R;

public final class BaseDialogSliderCertificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * BridgeWebView comes from the jsbridge library; the view with id webView must be of that type
   * or a subclass.
   */
  @NonNull
  public final BridgeWebView webView;

  private BaseDialogSliderCertificationBinding(@NonNull RelativeLayout rootView,
      @NonNull BridgeWebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogSliderCertificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogSliderCertificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false; attaching is the separate addView below, which needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.base_dialog_slider_certification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogSliderCertificationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.webView;
      BridgeWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout, or this cast throws ClassCastException.
      return new BaseDialogSliderCertificationBinding((RelativeLayout) rootView, webView);
    }
    // Reached only when webView is absent, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
