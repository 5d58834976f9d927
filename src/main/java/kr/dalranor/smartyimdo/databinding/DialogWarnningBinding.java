/*
 * Binds dialog_warnning: a FrameLayout root with one OK button and title and message TextViews.
 * inflate builds the tree and hands it to bind. bind checks the three children by ID in a fixed
 * order: OK button, then message, then title. It either returns a binding holding them all or
 * throws, naming the first absent ID.
 */
package kr.dalranor.smartyimdo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.dalranor.smartyimdo.R;

public final class DialogWarnningBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button dialogBtOk;

  @NonNull
  public final TextView dialogTvMessage;

  @NonNull
  public final TextView dialogTvTitle;

  private DialogWarnningBinding(@NonNull FrameLayout rootView, @NonNull Button dialogBtOk,
      @NonNull TextView dialogTvMessage, @NonNull TextView dialogTvTitle) {
    this.rootView = rootView;
    this.dialogBtOk = dialogBtOk;
    this.dialogTvMessage = dialogTvMessage;
    this.dialogTvTitle = dialogTvTitle;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWarnningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWarnningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater apply the parent's layout
    // parameters to the root without adding it. The addView below adds it only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.dialog_warnning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWarnningBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_bt_ok;
      Button dialogBtOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtOk == null) {
        break missingId;
      }

      id = R.id.dialog_tv_message;
      TextView dialogTvMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvMessage == null) {
        break missingId;
      }

      id = R.id.dialog_tv_title;
      TextView dialogTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvTitle == null) {
        break missingId;
      }

      return new DialogWarnningBinding((FrameLayout) rootView, dialogBtOk, dialogTvMessage,
          dialogTvTitle);
    }
    // The resource name, not the raw integer, goes into the exception message, so a missing title
    // is reported by a name ending in id/dialog_tv_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
