/*
 * Binds dialog_query: a FrameLayout root with yes and no buttons plus title and message TextViews.
 * inflate creates the tree and passes it to bind, which looks up the four children by ID in the
 * order no, yes, message, title. bind either returns a binding with all four set or throws a
 * NullPointerException naming the first missing ID. So the public fields of a returned object are
 * never null.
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

public final class DialogQueryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button dialogBtNo;

  @NonNull
  public final Button dialogBtYes;

  @NonNull
  public final TextView dialogTvMessage;

  @NonNull
  public final TextView dialogTvTitle;

  private DialogQueryBinding(@NonNull FrameLayout rootView, @NonNull Button dialogBtNo,
      @NonNull Button dialogBtYes, @NonNull TextView dialogTvMessage,
      @NonNull TextView dialogTvTitle) {
    this.rootView = rootView;
    this.dialogBtNo = dialogBtNo;
    this.dialogBtYes = dialogBtYes;
    this.dialogTvMessage = dialogTvMessage;
    this.dialogTvTitle = dialogTvTitle;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQueryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQueryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_query, parent, false);
    // The inflate call above passes false so that root is the inflated layout itself rather than
    // parent. Attaching happens here instead, and only on request.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQueryBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first missing view. If both the yes button and the title are missing, id
    // still holds dialog_bt_yes and only that name is reported.
    missingId: {
      id = R.id.dialog_bt_no;
      Button dialogBtNo = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtNo == null) {
        break missingId;
      }

      id = R.id.dialog_bt_yes;
      Button dialogBtYes = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtYes == null) {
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

      return new DialogQueryBinding((FrameLayout) rootView, dialogBtNo, dialogBtYes, dialogTvMessage,
          dialogTvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
