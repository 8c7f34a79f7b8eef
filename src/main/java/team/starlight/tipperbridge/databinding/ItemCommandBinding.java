/*
 * Binds item_command, whose root is a MaterialCardView containing an icon, a title and a subtitle.
 * inflate parses the layout and hands the root to bind. bind looks up the icon, subtitle and title
 * in that order and wraps them, or throws naming the first one it cannot find.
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

public final class ItemCommandBinding implements ViewBinding {
  /**
   * Typed as the card itself, so getRoot gives callers the card's methods without a cast.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView commandIcon;

  @NonNull
  public final TextView commandSubtitle;

  @NonNull
  public final TextView commandTitle;

  private ItemCommandBinding(@NonNull MaterialCardView rootView, @NonNull ImageView commandIcon,
      @NonNull TextView commandSubtitle, @NonNull TextView commandTitle) {
    this.rootView = rootView;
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
  public static ItemCommandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params during inflation. Attaching happens afterwards
    // through addView, so inflate returns the card, not the parent.
    View root = inflater.inflate(R.layout.item_command, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommandBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.commandIcon;
      ImageView commandIcon = ViewBindings.findChildViewById(rootView, id);
      if (commandIcon == null) {
        break missingId;
      }

      id = R.id.commandSubtitle;
      TextView commandSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (commandSubtitle == null) {
        break missingId;
      }

      id = R.id.commandTitle;
      TextView commandTitle = ViewBindings.findChildViewById(rootView, id);
      if (commandTitle == null) {
        break missingId;
      }

      // The card cast comes after all lookups, so a root of another type passes every id check and
      // then throws ClassCastException.
      return new ItemCommandBinding((MaterialCardView) rootView, commandIcon, commandSubtitle,
          commandTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
