/*
 * Binds the item_chat_ai layout: a LinearLayout root holding a message text view and a time text
 * view. inflate parses the layout and hands its root to bind. bind finds both text views by id and
 * wraps them, or throws naming the first one that is absent.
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

public final class ItemChatAiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView messageTime;

  private ItemChatAiBinding(@NonNull LinearLayout rootView, @NonNull TextView messageText,
      @NonNull TextView messageTime) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.messageTime = messageTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatAiBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the root carries no container layout params until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chat_ai, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatAiBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.messageText;
      // Uses the camelCase id messageText, while other chat item layouts here use message_text, so
      // R must define both spellings.
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.messageTime;
      TextView messageTime = ViewBindings.findChildViewById(rootView, id);
      if (messageTime == null) {
        break missingId;
      }

      return new ItemChatAiBinding((LinearLayout) rootView, messageText, messageTime);
    }
    // Reached only through a break; id then holds messageText or messageTime, whichever lookup
    // failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
