package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import team.starlight.tipperbridge.R;

/**
 * Typed references to the views of dialog_settings, whose root is a ScrollView. Every field is
 * non-null once bind returns.
 */
public final class DialogSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnSettingsCancel;

  @NonNull
  public final MaterialButton btnSettingsSave;

  @NonNull
  public final MaterialCardView connectionStatusCard;

  @NonNull
  public final MaterialSwitch settingsAutoConnect;

  @NonNull
  public final TextView settingsConnectionLabel;

  @NonNull
  public final TextInputEditText settingsKeyInput;

  @NonNull
  public final TextInputLayout settingsKeyLayout;

  @NonNull
  public final View settingsStatusDot;

  @NonNull
  public final TextInputEditText settingsUrlInput;

  @NonNull
  public final TextInputLayout settingsUrlLayout;

  @NonNull
  public final TextView settingsWorkspaceName;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private DialogSettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnSettingsCancel, @NonNull MaterialButton btnSettingsSave,
      @NonNull MaterialCardView connectionStatusCard, @NonNull MaterialSwitch settingsAutoConnect,
      @NonNull TextView settingsConnectionLabel, @NonNull TextInputEditText settingsKeyInput,
      @NonNull TextInputLayout settingsKeyLayout, @NonNull View settingsStatusDot,
      @NonNull TextInputEditText settingsUrlInput, @NonNull TextInputLayout settingsUrlLayout,
      @NonNull TextView settingsWorkspaceName) {
    this.rootView = rootView;
    this.btnSettingsCancel = btnSettingsCancel;
    this.btnSettingsSave = btnSettingsSave;
    this.connectionStatusCard = connectionStatusCard;
    this.settingsAutoConnect = settingsAutoConnect;
    this.settingsConnectionLabel = settingsConnectionLabel;
    this.settingsKeyInput = settingsKeyInput;
    this.settingsKeyLayout = settingsKeyLayout;
    this.settingsStatusDot = settingsStatusDot;
    this.settingsUrlInput = settingsUrlInput;
    this.settingsUrlLayout = settingsUrlLayout;
    this.settingsWorkspaceName = settingsWorkspaceName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only resolves layout params. Attach stays false so the returned view is the
    // ScrollView root that bind casts.
    View root = inflater.inflate(R.layout.dialog_settings, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id still in `id`.
    int id;
    missingId: {
      id = R.id.btn_settings_cancel;
      // Lookups run in this order. When several ids are missing, only the first in this order is
      // reported, and fixing it can reveal the next.
      MaterialButton btnSettingsCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsCancel == null) {
        break missingId;
      }

      id = R.id.btn_settings_save;
      MaterialButton btnSettingsSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsSave == null) {
        break missingId;
      }

      id = R.id.connection_status_card;
      MaterialCardView connectionStatusCard = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusCard == null) {
        break missingId;
      }

      id = R.id.settings_auto_connect;
      MaterialSwitch settingsAutoConnect = ViewBindings.findChildViewById(rootView, id);
      if (settingsAutoConnect == null) {
        break missingId;
      }

      id = R.id.settings_connection_label;
      TextView settingsConnectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsConnectionLabel == null) {
        break missingId;
      }

      id = R.id.settings_key_input;
      // The search covers all descendants of rootView, so the edit text may sit inside its
      // TextInputLayout at any depth.
      TextInputEditText settingsKeyInput = ViewBindings.findChildViewById(rootView, id);
      if (settingsKeyInput == null) {
        break missingId;
      }

      id = R.id.settings_key_layout;
      TextInputLayout settingsKeyLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsKeyLayout == null) {
        break missingId;
      }

      id = R.id.settings_status_dot;
      // Declared as a plain View, so any view class with this id is accepted.
      View settingsStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (settingsStatusDot == null) {
        break missingId;
      }

      id = R.id.settings_url_input;
      TextInputEditText settingsUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (settingsUrlInput == null) {
        break missingId;
      }

      id = R.id.settings_url_layout;
      TextInputLayout settingsUrlLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsUrlLayout == null) {
        break missingId;
      }

      id = R.id.settings_workspace_name;
      TextView settingsWorkspaceName = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkspaceName == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ScrollView.
      return new DialogSettingsBinding((ScrollView) rootView, btnSettingsCancel, btnSettingsSave,
          connectionStatusCard, settingsAutoConnect, settingsConnectionLabel, settingsKeyInput,
          settingsKeyLayout, settingsStatusDot, settingsUrlInput, settingsUrlLayout,
          settingsWorkspaceName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so code that wants to handle it must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
