package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import team.starlight.tipperbridge.R;

/**
 * Typed references to the views of fragment_chat, whose root is a ConstraintLayout. All nine
 * fields are non-null once bind succeeds.
 */
public final class FragmentChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnAttach;

  @NonNull
  public final FloatingActionButton btnSend;

  @NonNull
  public final TextInputEditText chatInput;

  @NonNull
  public final TextInputLayout chatInputLayout;

  @NonNull
  public final RecyclerView chatRecycler;

  @NonNull
  public final ConstraintLayout inputContainer;

  @NonNull
  public final View inputDivider;

  @NonNull
  public final TextView thinkingDots;

  @NonNull
  public final LinearLayout thinkingIndicator;

  /**
   * Private, so only bind, after checking each view, can create an instance.
   */
  private FragmentChatBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnAttach,
      @NonNull FloatingActionButton btnSend, @NonNull TextInputEditText chatInput,
      @NonNull TextInputLayout chatInputLayout, @NonNull RecyclerView chatRecycler,
      @NonNull ConstraintLayout inputContainer, @NonNull View inputDivider,
      @NonNull TextView thinkingDots, @NonNull LinearLayout thinkingIndicator) {
    this.rootView = rootView;
    this.btnAttach = btnAttach;
    this.btnSend = btnSend;
    this.chatInput = chatInput;
    this.chatInputLayout = chatInputLayout;
    this.chatRecycler = chatRecycler;
    this.inputContainer = inputContainer;
    this.inputDivider = inputDivider;
    this.thinkingDots = thinkingDots;
    this.thinkingIndicator = thinkingIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so inflate hands back the layout root; the parent, if any, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id still in `id`.
    int id;
    missingId: {
      id = R.id.btn_attach;
      // Each result is cast to its declared type on assignment. An id that matches a view of
      // another class throws ClassCastException rather than the missing-view message.
      ImageButton btnAttach = ViewBindings.findChildViewById(rootView, id);
      if (btnAttach == null) {
        break missingId;
      }

      id = R.id.btn_send;
      FloatingActionButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.chat_input;
      TextInputEditText chatInput = ViewBindings.findChildViewById(rootView, id);
      if (chatInput == null) {
        break missingId;
      }

      id = R.id.chat_input_layout;
      TextInputLayout chatInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatInputLayout == null) {
        break missingId;
      }

      id = R.id.chat_recycler;
      RecyclerView chatRecycler = ViewBindings.findChildViewById(rootView, id);
      if (chatRecycler == null) {
        break missingId;
      }

      id = R.id.input_container;
      // A descendant with the same class as the root is found like any other view. The search goes
      // below rootView at any depth.
      ConstraintLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.input_divider;
      View inputDivider = ViewBindings.findChildViewById(rootView, id);
      if (inputDivider == null) {
        break missingId;
      }

      id = R.id.thinking_dots;
      TextView thinkingDots = ViewBindings.findChildViewById(rootView, id);
      if (thinkingDots == null) {
        break missingId;
      }

      id = R.id.thinking_indicator;
      LinearLayout thinkingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (thinkingIndicator == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new FragmentChatBinding((ConstraintLayout) rootView, btnAttach, btnSend, chatInput,
          chatInputLayout, chatRecycler, inputContainer, inputDivider, thinkingDots,
          thinkingIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException naming the first absent id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
