/*
 * Binds the activity_web layout, whose root is itself a WebView, so getRoot and the wvMain field
 * return the same object. inflate creates the view tree and hands it to bind, which casts the root
 * instead of searching its children.
 */
package kr.dalranor.smartyimdo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import kr.dalranor.smartyimdo.R;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView wvMain;

  private ActivityWebBinding(@NonNull WebView rootView, @NonNull WebView wvMain) {
    this.rootView = rootView;
    this.wvMain = wvMain;
  }

  @NonNull
  @Override
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup happens here: wvMain is the root cast to WebView, so a layout whose root is
    // not a WebView fails with ClassCastException at this line.
    WebView wvMain = (WebView) rootView;

    return new ActivityWebBinding((WebView) rootView, wvMain);
  }
}
