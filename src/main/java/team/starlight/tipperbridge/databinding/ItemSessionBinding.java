/*
 * Binds item_session, a card root holding a title, a status label and dot, a message count, a
 * cost, a client count and last-active text. inflate parses the layout and passes it to bind,
 * which resolves all seven children by id in a fixed order. The first one not found stops the
 * search and is reported in a NullPointerException. Otherwise the card and its children are
 * wrapped in one holder whose fields are final.
 */
package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import team.starlight.tipperbridge.R;

public final class ItemSessionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView sessionClients;

  @NonNull
  public final TextView sessionCost;

  @NonNull
  public final TextView sessionLastActive;

  @NonNull
  public final TextView sessionMessageCount;

  /**
   * Held as a plain View, so a view of any class with this id is accepted; the other six children
   * must be TextViews.
   */
  @NonNull
  public final View sessionStatusDot;

  @NonNull
  public final TextView sessionStatusLabel;

  @NonNull
  public final TextView sessionTitle;

  /**
   * Private; bind is the only caller and passes only views it has found non-null.
   */
  private ItemSessionBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView sessionClients, @NonNull TextView sessionCost,
      @NonNull TextView sessionLastActive, @NonNull TextView sessionMessageCount,
      @NonNull View sessionStatusDot, @NonNull TextView sessionStatusLabel,
      @NonNull TextView sessionTitle) {
    this.rootView = rootView;
    this.sessionClients = sessionClients;
    this.sessionCost = sessionCost;
    this.sessionLastActive = sessionLastActive;
    this.sessionMessageCount = sessionMessageCount;
    this.sessionStatusDot = sessionStatusDot;
    this.sessionStatusLabel = sessionStatusLabel;
    this.sessionTitle = sessionTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSessionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the card itself. With attachToParent true, a
    // null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSessionBinding bind(@NonNull View rootView) {
    int id;
    // Example: with only sessionCost absent, the block exits at the second lookup with id =
    // R.id.sessionCost, and the five lookups after it never run.
    missingId: {
      id = R.id.sessionClients;
      TextView sessionClients = ViewBindings.findChildViewById(rootView, id);
      if (sessionClients == null) {
        break missingId;
      }

      id = R.id.sessionCost;
      TextView sessionCost = ViewBindings.findChildViewById(rootView, id);
      if (sessionCost == null) {
        break missingId;
      }

      id = R.id.sessionLastActive;
      TextView sessionLastActive = ViewBindings.findChildViewById(rootView, id);
      if (sessionLastActive == null) {
        break missingId;
      }

      id = R.id.sessionMessageCount;
      TextView sessionMessageCount = ViewBindings.findChildViewById(rootView, id);
      if (sessionMessageCount == null) {
        break missingId;
      }

      id = R.id.sessionStatusDot;
      View sessionStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (sessionStatusDot == null) {
        break missingId;
      }

      id = R.id.sessionStatusLabel;
      TextView sessionStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (sessionStatusLabel == null) {
        break missingId;
      }

      id = R.id.sessionTitle;
      TextView sessionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sessionTitle == null) {
        break missingId;
      }

      // The cast to MaterialCardView runs only after all seven children are found, so a root of
      // another type throws ClassCastException here.
      return new ItemSessionBinding((MaterialCardView) rootView, sessionClients, sessionCost,
          sessionLastActive, sessionMessageCount, sessionStatusDot, sessionStatusLabel,
          sessionTitle);
    }
    // getResourceName gives the id in package:type/entry form, and the exception message appends
    // that name to its fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
