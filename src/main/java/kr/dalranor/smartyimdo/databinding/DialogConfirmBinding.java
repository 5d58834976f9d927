/*
 * Binds the dialog_confirm layout: a FrameLayout root holding an OK button, a FrameLayout close
 * area and a message TextView. inflate builds the tree and passes it to bind. bind looks up each
 * required child by ID in a fixed order. It either returns a binding holding all three views or
 * throws a NullPointerException naming the first ID it could not find.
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

public final class DialogConfirmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button dialogBtOk;

  @NonNull
  public final FrameLayout dialogFlClose;

  @NonNull
  public final TextView dialogTvMessage;

  private DialogConfirmBinding(@NonNull FrameLayout rootView, @NonNull Button dialogBtOk,
      @NonNull FrameLayout dialogFlClose, @NonNull TextView dialogTvMessage) {
    this.rootView = rootView;
    this.dialogBtOk = dialogBtOk;
    this.dialogFlClose = dialogFlClose;
    this.dialogTvMessage = dialogTvMessage;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup returned null, for the error message below.
    int id;
    // Each failed lookup breaks out of this block straight to the throw. Reaching the return means
    // all three views were found, so the constructor never receives a null child.
    missingId: {
      id = R.id.dialog_bt_ok;
      Button dialogBtOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtOk == null) {
        break missingId;
      }

      id = R.id.dialog_fl_close;
      FrameLayout dialogFlClose = ViewBindings.findChildViewById(rootView, id);
      if (dialogFlClose == null) {
        break missingId;
      }

      id = R.id.dialog_tv_message;
      TextView dialogTvMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvMessage == null) {
        break missingId;
      }

      return new DialogConfirmBinding((FrameLayout) rootView, dialogBtOk, dialogFlClose,
          dialogTvMessage);
    }
    // getResourceName turns the int ID into its full name of the form package:id/name; for
    // example, a missing close area is reported with a name ending in id/dialog_fl_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
