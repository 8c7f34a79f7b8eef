/*
 * Holds typed references to the log tab's clear button and its list, both found as children of a
 * LinearLayout root. inflate builds the tab_log layout, and bind throws if either child is absent,
 * naming the first missing id.
 */
package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import team.starlight.tipperbridge.R;

public final class TabLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton logClearBtn;

  @NonNull
  public final RecyclerView logRecycler;

  /**
   * Private; called only from bind once both children have been found.
   */
  private TabLogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton logClearBtn,
      @NonNull RecyclerView logRecycler) {
    this.rootView = rootView;
    this.logClearBtn = logClearBtn;
    this.logRecycler = logRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with false keeps the returned view as the log tab root; a true flag here would
    // return the parent instead.
    View root = inflater.inflate(R.layout.tab_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabLogBinding bind(@NonNull View rootView) {
    int id;
    // logClearBtn is checked first, so if both views are missing the error names logClearBtn.
    missingId: {
      id = R.id.logClearBtn;
      MaterialButton logClearBtn = ViewBindings.findChildViewById(rootView, id);
      if (logClearBtn == null) {
        break missingId;
      }

      id = R.id.logRecycler;
      RecyclerView logRecycler = ViewBindings.findChildViewById(rootView, id);
      if (logRecycler == null) {
        break missingId;
      }

      // The cast requires the tab_log root to be a LinearLayout.
      return new TabLogBinding((LinearLayout) rootView, logClearBtn, logRecycler);
    }
    // Reached only through a break, with id holding whichever lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
