/*
 * Binds item_command_card, a card root with an icon, a title and a subtitle under snake_case ids.
 * bind exposes the root twice, as the private rootView and as the public commandCard field, and
 * both are the same object. It then resolves the three children by id and either builds the holder
 * or throws for the first one missing.
 */
package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import team.starlight.tipperbridge.R;

public final class ItemCommandCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same instance as rootView. It is taken directly from the root, because a findChildViewById
   * lookup searches only below the root.
   */
  @NonNull
  public final MaterialCardView commandCard;

  @NonNull
  public final ImageView commandIcon;

  @NonNull
  public final TextView commandSubtitle;

  @NonNull
  public final TextView commandTitle;

  private ItemCommandCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView commandCard, @NonNull ImageView commandIcon,
      @NonNull TextView commandSubtitle, @NonNull TextView commandTitle) {
    this.rootView = rootView;
    this.commandCard = commandCard;
    this.commandIcon = commandIcon;
    this.commandSubtitle = commandSubtitle;
    this.commandTitle = commandTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommandCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommandCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_command_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommandCardBinding bind(@NonNull View rootView) {
    // This cast runs before any id check, so a root that is not a MaterialCardView throws
    // ClassCastException before a missing child could be reported.
    MaterialCardView commandCard = (MaterialCardView) rootView;

    int id;
    missingId: {
      id = R.id.command_icon;
      ImageView commandIcon = ViewBindings.findChildViewById(rootView, id);
      if (commandIcon == null) {
        break missingId;
      }

      id = R.id.command_subtitle;
      TextView commandSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (commandSubtitle == null) {
        break missingId;
      }

      id = R.id.command_title;
      TextView commandTitle = ViewBindings.findChildViewById(rootView, id);
      if (commandTitle == null) {
        break missingId;
      }

      return new ItemCommandCardBinding((MaterialCardView) rootView, commandCard, commandIcon,
          commandSubtitle, commandTitle);
    }
    // id holds whichever of command_icon, command_subtitle or command_title failed first; once one
    // is missing, the later ones are not looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
