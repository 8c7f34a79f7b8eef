/*
 * Holds typed references to the views of one session message item, so calling code can fill them
 * without repeated id lookups. inflate builds the view tree from the item_session_message layout
 * and passes its root to bind. bind looks up each required child by id in a fixed order. It either
 * returns a binding holding all eleven views or throws, naming the first id it could not find.
 * Every field is set once in the constructor and never reassigned.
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

public final class ItemSessionMessageBinding implements ViewBinding {
  /**
   * Outermost view of the layout; bind casts the given root to LinearLayout before storing it
   * here, and getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout assistantBubbleFrame;

  @NonNull
  public final TextView assistantMessageText;

  @NonNull
  public final LinearLayout errorFrame;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView msgTimestamp;

  @NonNull
  public final LinearLayout toolResultFrame;

  @NonNull
  public final TextView toolResultText;

  @NonNull
  public final LinearLayout toolUseFrame;

  @NonNull
  public final TextView toolUseText;

  @NonNull
  public final FrameLayout userBubbleFrame;

  @NonNull
  public final TextView userMessageText;

  /**
   * Private, so instances come only from bind, after every child view has been found non-null.
   */
  private ItemSessionMessageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout assistantBubbleFrame, @NonNull TextView assistantMessageText,
      @NonNull LinearLayout errorFrame, @NonNull TextView errorText, @NonNull TextView msgTimestamp,
      @NonNull LinearLayout toolResultFrame, @NonNull TextView toolResultText,
      @NonNull LinearLayout toolUseFrame, @NonNull TextView toolUseText,
      @NonNull FrameLayout userBubbleFrame, @NonNull TextView userMessageText) {
    this.rootView = rootView;
    this.assistantBubbleFrame = assistantBubbleFrame;
    this.assistantMessageText = assistantMessageText;
    this.errorFrame = errorFrame;
    this.errorText = errorText;
    this.msgTimestamp = msgTimestamp;
    this.toolResultFrame = toolResultFrame;
    this.toolResultText = toolResultText;
    this.toolUseFrame = toolUseFrame;
    this.toolUseText = toolUseText;
    this.userBubbleFrame = userBubbleFrame;
    this.userMessageText = userMessageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSessionMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent; the caller must
    // attach it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSessionMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the parent supply layout params while still returning the
    // inflated root; with true the inflater would return the parent, and bind would then search
    // the wrong view.
    View root = inflater.inflate(R.layout.item_session_message, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSessionMessageBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up, so after a break it identifies the view
    // that was missing.
    int id;
    // Any null lookup breaks out of this labeled block and skips the return, so the constructor
    // runs only when all eleven views exist; if errorText is absent, id is R.id.errorText at the
    // break and the exception names that resource.
    missingId: {
      id = R.id.assistantBubbleFrame;
      LinearLayout assistantBubbleFrame = ViewBindings.findChildViewById(rootView, id);
      if (assistantBubbleFrame == null) {
        break missingId;
      }

      id = R.id.assistantMessageText;
      TextView assistantMessageText = ViewBindings.findChildViewById(rootView, id);
      if (assistantMessageText == null) {
        break missingId;
      }

      id = R.id.errorFrame;
      LinearLayout errorFrame = ViewBindings.findChildViewById(rootView, id);
      if (errorFrame == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.msgTimestamp;
      TextView msgTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (msgTimestamp == null) {
        break missingId;
      }

      id = R.id.toolResultFrame;
      LinearLayout toolResultFrame = ViewBindings.findChildViewById(rootView, id);
      if (toolResultFrame == null) {
        break missingId;
      }

      id = R.id.toolResultText;
      TextView toolResultText = ViewBindings.findChildViewById(rootView, id);
      if (toolResultText == null) {
        break missingId;
      }

      id = R.id.toolUseFrame;
      LinearLayout toolUseFrame = ViewBindings.findChildViewById(rootView, id);
      if (toolUseFrame == null) {
        break missingId;
      }

      id = R.id.toolUseText;
      TextView toolUseText = ViewBindings.findChildViewById(rootView, id);
      if (toolUseText == null) {
        break missingId;
      }

      id = R.id.userBubbleFrame;
      FrameLayout userBubbleFrame = ViewBindings.findChildViewById(rootView, id);
      if (userBubbleFrame == null) {
        break missingId;
      }

      id = R.id.userMessageText;
      TextView userMessageText = ViewBindings.findChildViewById(rootView, id);
      if (userMessageText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here rather than the missing-view error.
      return new ItemSessionMessageBinding((LinearLayout) rootView, assistantBubbleFrame,
          assistantMessageText, errorFrame, errorText, msgTimestamp, toolResultFrame,
          toolResultText, toolUseFrame, toolUseText, userBubbleFrame, userMessageText);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name so
    // the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
