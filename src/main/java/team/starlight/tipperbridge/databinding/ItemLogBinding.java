/*
 * Binds item_log, a LinearLayout root holding a log message text view and a timestamp text view.
 * inflate builds the tree, and bind finds both by id, returning the holder or throwing with the
 * resource name of the first one missing.
 */
package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import team.starlight.tipperbridge.R;

public final class ItemLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView logMessage;

  @NonNull
  public final TextView logTimestamp;

  private ItemLogBinding(@NonNull LinearLayout rootView, @NonNull TextView logMessage,
      @NonNull TextView logTimestamp) {
    this.rootView = rootView;
    this.logMessage = logMessage;
    this.logTimestamp = logTimestamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is created detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.logMessage;
      // The message is looked up before the timestamp, so when both are absent the exception names
      // logMessage.
      TextView logMessage = ViewBindings.findChildViewById(rootView, id);
      if (logMessage == null) {
        break missingId;
      }

      id = R.id.logTimestamp;
      TextView logTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (logTimestamp == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout, which getRoot then returns with that type.
      return new ItemLogBinding((LinearLayout) rootView, logMessage, logTimestamp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
