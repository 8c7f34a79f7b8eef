/*
 * Holds typed references to the views of the fragment_log layout: a LinearLayout root, two
 * buttons, a chip group with four chips, a scroll view with its text view, and a toolbar. Either
 * inflate call parses the layout and passes its root to bind. bind looks up every child by id and
 * either builds the holder or throws. Callers that already have an inflated view can call bind
 * directly.
 */
package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import team.starlight.tipperbridge.R;

public final class FragmentLogBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, so callers get the LinearLayout type without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClearLog;

  @NonNull
  public final MaterialButton btnCopyLog;

  @NonNull
  public final Chip chipAll;

  @NonNull
  public final Chip chipCommands;

  @NonNull
  public final Chip chipConnection;

  @NonNull
  public final Chip chipErrors;

  /**
   * Looked up separately from the four chips, so bind only proves that each exists somewhere under
   * the root, not that the chips sit inside this group.
   */
  @NonNull
  public final ChipGroup logFilterChips;

  @NonNull
  public final ScrollView logScroll;

  @NonNull
  public final TextView logText;

  @NonNull
  public final MaterialToolbar logToolbar;

  /**
   * Private, so instances come only from bind, after every argument has been found non-null.
   */
  private FragmentLogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnClearLog,
      @NonNull MaterialButton btnCopyLog, @NonNull Chip chipAll, @NonNull Chip chipCommands,
      @NonNull Chip chipConnection, @NonNull Chip chipErrors, @NonNull ChipGroup logFilterChips,
      @NonNull ScrollView logScroll, @NonNull TextView logText,
      @NonNull MaterialToolbar logToolbar) {
    this.rootView = rootView;
    this.btnClearLog = btnClearLog;
    this.btnCopyLog = btnCopyLog;
    this.chipAll = chipAll;
    this.chipCommands = chipCommands;
    this.chipConnection = chipConnection;
    this.chipErrors = chipErrors;
    this.logFilterChips = logFilterChips;
    this.logScroll = logScroll;
    this.logText = logText;
    this.logToolbar = logToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the returned view is the layout
    // root and parent only builds its layout params. If attachToParent is true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id naming the first missing view
    // in lookup order, and later views are never checked. Example: if btn_clear_log is present and
    // btn_copy_log is absent, the block exits at the second check with id = R.id.btn_copy_log.
    missingId: {
      id = R.id.btn_clear_log;
      // findChildViewById searches only below rootView. Its result is cast to the declared type,
      // so an id on a view of another class throws ClassCastException instead of breaking out.
      MaterialButton btnClearLog = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLog == null) {
        break missingId;
      }

      id = R.id.btn_copy_log;
      MaterialButton btnCopyLog = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyLog == null) {
        break missingId;
      }

      id = R.id.chip_all;
      Chip chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chip_commands;
      Chip chipCommands = ViewBindings.findChildViewById(rootView, id);
      if (chipCommands == null) {
        break missingId;
      }

      id = R.id.chip_connection;
      Chip chipConnection = ViewBindings.findChildViewById(rootView, id);
      if (chipConnection == null) {
        break missingId;
      }

      id = R.id.chip_errors;
      Chip chipErrors = ViewBindings.findChildViewById(rootView, id);
      if (chipErrors == null) {
        break missingId;
      }

      id = R.id.log_filter_chips;
      ChipGroup logFilterChips = ViewBindings.findChildViewById(rootView, id);
      if (logFilterChips == null) {
        break missingId;
      }

      id = R.id.log_scroll;
      ScrollView logScroll = ViewBindings.findChildViewById(rootView, id);
      if (logScroll == null) {
        break missingId;
      }

      id = R.id.log_text;
      TextView logText = ViewBindings.findChildViewById(rootView, id);
      if (logText == null) {
        break missingId;
      }

      id = R.id.log_toolbar;
      MaterialToolbar logToolbar = ViewBindings.findChildViewById(rootView, id);
      if (logToolbar == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException here,
      // after every child has been found.
      return new FragmentLogBinding((LinearLayout) rootView, btnClearLog, btnCopyLog, chipAll,
          chipCommands, chipConnection, chipErrors, logFilterChips, logScroll, logText, logToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
