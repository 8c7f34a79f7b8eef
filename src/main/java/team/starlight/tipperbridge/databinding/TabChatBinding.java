/*
 * Holds typed references to the chat tab's views: the message list, the text input and its
 * container, the send and mic buttons, and a typing indicator made of three dots. inflate builds
 * the tree from the tab_chat layout and hands the root to bind. bind resolves ten children by id
 * in a fixed order and builds the binding only if every one is found. Otherwise it throws, naming
 * the first id that was absent.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import team.starlight.tipperbridge.R;

public final class TabChatBinding implements ViewBinding {
  /**
   * The layout's outermost view, stored after bind casts it to LinearLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText chatInput;

  @NonNull
  public final LinearLayout chatInputBar;

  @NonNull
  public final TextInputLayout chatInputLayout;

  @NonNull
  public final RecyclerView chatRecycler;

  @NonNull
  public final FloatingActionButton chatSendFab;

  @NonNull
  public final MaterialButton micButton;

  /**
   * The three dots are typed as plain View, so callers get only View methods on them without
   * casting.
   */
  @NonNull
  public final View typingDot1;

  @NonNull
  public final View typingDot2;

  @NonNull
  public final View typingDot3;

  @NonNull
  public final LinearLayout typingIndicator;

  /**
   * Private; bind is the only caller and passes it views already checked for null.
   */
  private TabChatBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText chatInput,
      @NonNull LinearLayout chatInputBar, @NonNull TextInputLayout chatInputLayout,
      @NonNull RecyclerView chatRecycler, @NonNull FloatingActionButton chatSendFab,
      @NonNull MaterialButton micButton, @NonNull View typingDot1, @NonNull View typingDot2,
      @NonNull View typingDot3, @NonNull LinearLayout typingIndicator) {
    this.rootView = rootView;
    this.chatInput = chatInput;
    this.chatInputBar = chatInputBar;
    this.chatInputLayout = chatInputLayout;
    this.chatRecycler = chatRecycler;
    this.chatSendFab = chatSendFab;
    this.micButton = micButton;
    this.typingDot1 = typingDot1;
    this.typingDot2 = typingDot2;
    this.typingDot3 = typingDot3;
    this.typingIndicator = typingIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root receives no parent layout params until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with false keeps the returned view as the tab's own root even when a parent is
    // given; true would return the parent, and bind would look for children in the wrong tree.
    View root = inflater.inflate(R.layout.tab_chat, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabChatBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it still holds the id of the view that
    // was not found.
    int id;
    // The first null lookup breaks out and skips the return; with chatSendFab missing, for
    // example, the lookups for micButton and the typing views never run and the error names
    // chatSendFab.
    missingId: {
      id = R.id.chatInput;
      TextInputEditText chatInput = ViewBindings.findChildViewById(rootView, id);
      if (chatInput == null) {
        break missingId;
      }

      id = R.id.chatInputBar;
      LinearLayout chatInputBar = ViewBindings.findChildViewById(rootView, id);
      if (chatInputBar == null) {
        break missingId;
      }

      id = R.id.chatInputLayout;
      TextInputLayout chatInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatInputLayout == null) {
        break missingId;
      }

      id = R.id.chatRecycler;
      RecyclerView chatRecycler = ViewBindings.findChildViewById(rootView, id);
      if (chatRecycler == null) {
        break missingId;
      }

      id = R.id.chatSendFab;
      FloatingActionButton chatSendFab = ViewBindings.findChildViewById(rootView, id);
      if (chatSendFab == null) {
        break missingId;
      }

      id = R.id.micButton;
      MaterialButton micButton = ViewBindings.findChildViewById(rootView, id);
      if (micButton == null) {
        break missingId;
      }

      id = R.id.typingDot1;
      View typingDot1 = ViewBindings.findChildViewById(rootView, id);
      if (typingDot1 == null) {
        break missingId;
      }

      id = R.id.typingDot2;
      View typingDot2 = ViewBindings.findChildViewById(rootView, id);
      if (typingDot2 == null) {
        break missingId;
      }

      id = R.id.typingDot3;
      View typingDot3 = ViewBindings.findChildViewById(rootView, id);
      if (typingDot3 == null) {
        break missingId;
      }

      id = R.id.typingIndicator;
      LinearLayout typingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (typingIndicator == null) {
        break missingId;
      }

      // The cast requires the tab_chat root to be a LinearLayout; another root type raises
      // ClassCastException instead of the missing-view error.
      return new TabChatBinding((LinearLayout) rootView, chatInput, chatInputBar, chatInputLayout,
          chatRecycler, chatSendFab, micButton, typingDot1, typingDot2, typingDot3, typingIndicator);
    }
    // Only reachable through a break; the numeric id is turned into its resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
