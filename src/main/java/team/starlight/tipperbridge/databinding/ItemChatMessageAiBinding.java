/*
 * Binds item_chat_message_ai: a FrameLayout root with a message text, its time, and a card holding
 * a code text view. inflate creates the view tree and passes it to bind. bind resolves the four
 * children by id in a fixed order and either returns the holder or throws for the first one
 * missing.
 */
package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import team.starlight.tipperbridge.R;

public final class ItemChatMessageAiBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * codeBlockContainer and codeText come from separate lookups, so bind does not check that the
   * code text actually sits inside this card.
   */
  @NonNull
  public final MaterialCardView codeBlockContainer;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView messageTime;

  private ItemChatMessageAiBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView codeBlockContainer, @NonNull TextView codeText,
      @NonNull TextView messageText, @NonNull TextView messageTime) {
    this.rootView = rootView;
    this.codeBlockContainer = codeBlockContainer;
    this.codeText = codeText;
    this.messageText = messageText;
    this.messageTime = messageTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMessageAiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so parent only supplies layout params and the optional addView
    // does the attaching. That step throws NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.item_chat_message_ai, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageAiBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.code_block_container;
      MaterialCardView codeBlockContainer = ViewBindings.findChildViewById(rootView, id);
      if (codeBlockContainer == null) {
        break missingId;
      }

      id = R.id.code_text;
      TextView codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.message_time;
      TextView messageTime = ViewBindings.findChildViewById(rootView, id);
      if (messageTime == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; a different root throws ClassCastException even
      // though all four children were found.
      return new ItemChatMessageAiBinding((FrameLayout) rootView, codeBlockContainer, codeText,
          messageText, messageTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
