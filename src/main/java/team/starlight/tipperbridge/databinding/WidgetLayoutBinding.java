/*
 * Binds the views of the widget_layout resource to typed fields, so callers reach them without
 * repeated ID lookups. Both inflate overloads inflate the layout and pass its root to bind. bind
 * can also be called on a view that is already inflated. It finds each child by ID and builds the
 * holder through the private constructor, so an instance exists only once all eight children are
 * found.
 */
package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import team.starlight.tipperbridge.R;

public final class WidgetLayoutBinding implements ViewBinding {
  /**
   * Same object as widgetRoot: getRoot returns this one, and the public field exposes the same
   * view under its layout name.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView widgetBrand;

  @NonNull
  public final FrameLayout widgetBtnChat;

  @NonNull
  public final FrameLayout widgetBtnDiagnostics;

  @NonNull
  public final FrameLayout widgetBtnGitStatus;

  @NonNull
  public final FrameLayout widgetBtnRunTests;

  @NonNull
  public final FrameLayout widgetBtnSaveAll;

  @NonNull
  public final LinearLayout widgetRoot;

  @NonNull
  public final TextView widgetStatusDot;

  @NonNull
  public final TextView widgetStatusText;

  private WidgetLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView widgetBrand,
      @NonNull FrameLayout widgetBtnChat, @NonNull FrameLayout widgetBtnDiagnostics,
      @NonNull FrameLayout widgetBtnGitStatus, @NonNull FrameLayout widgetBtnRunTests,
      @NonNull FrameLayout widgetBtnSaveAll, @NonNull LinearLayout widgetRoot,
      @NonNull TextView widgetStatusDot, @NonNull TextView widgetStatusText) {
    this.rootView = rootView;
    this.widgetBrand = widgetBrand;
    this.widgetBtnChat = widgetBtnChat;
    this.widgetBtnDiagnostics = widgetBtnDiagnostics;
    this.widgetBtnGitStatus = widgetBtnGitStatus;
    this.widgetBtnRunTests = widgetBtnRunTests;
    this.widgetBtnSaveAll = widgetBtnSaveAll;
    this.widgetRoot = widgetRoot;
    this.widgetStatusDot = widgetStatusDot;
    this.widgetStatusText = widgetStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than the parent,
    // which bind needs. Attaching by hand afterwards gives the same result. A caller passing true
    // must also pass a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.widget_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching. On any break, id still holds the ID that failed, which
    // the code after the block turns into a message.
    missingId: {
      id = R.id.widget_brand;
      TextView widgetBrand = ViewBindings.findChildViewById(rootView, id);
      if (widgetBrand == null) {
        break missingId;
      }

      id = R.id.widget_btn_chat;
      FrameLayout widgetBtnChat = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnChat == null) {
        break missingId;
      }

      id = R.id.widget_btn_diagnostics;
      FrameLayout widgetBtnDiagnostics = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnDiagnostics == null) {
        break missingId;
      }

      id = R.id.widget_btn_git_status;
      FrameLayout widgetBtnGitStatus = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnGitStatus == null) {
        break missingId;
      }

      id = R.id.widget_btn_run_tests;
      FrameLayout widgetBtnRunTests = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnRunTests == null) {
        break missingId;
      }

      id = R.id.widget_btn_save_all;
      FrameLayout widgetBtnSaveAll = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnSaveAll == null) {
        break missingId;
      }

      // The root is used itself rather than searched for. If the inflated root is not a
      // LinearLayout, this cast throws ClassCastException instead of the missing-view error.
      LinearLayout widgetRoot = (LinearLayout) rootView;

      id = R.id.widget_status_dot;
      TextView widgetStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (widgetStatusDot == null) {
        break missingId;
      }

      id = R.id.widget_status_text;
      TextView widgetStatusText = ViewBindings.findChildViewById(rootView, id);
      if (widgetStatusText == null) {
        break missingId;
      }

      return new WidgetLayoutBinding((LinearLayout) rootView, widgetBrand, widgetBtnChat,
          widgetBtnDiagnostics, widgetBtnGitStatus, widgetBtnRunTests, widgetBtnSaveAll, widgetRoot,
          widgetStatusDot, widgetStatusText);
    }
    // getResourceName gives the full package:type/entry name of the failed ID, so the error names
    // the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
