package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import team.starlight.tipperbridge.R;

/**
 * Holds typed references to the views of activity_main. Every field is non-null, because bind
 * throws instead of building an instance when any lookup fails.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabChatBinding chatTab;

  @NonNull
  public final TabCommandsBinding commandsTab;

  @NonNull
  public final FrameLayout editorFrame;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final TabLogBinding logTab;

  @NonNull
  public final TabSessionsBinding sessionsTab;

  @NonNull
  public final View statusDot;

  @NonNull
  public final View statusDotPulse;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is the only way to create an instance, and every field passed in has already
   * been checked.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TabChatBinding chatTab,
      @NonNull TabCommandsBinding commandsTab, @NonNull FrameLayout editorFrame,
      @NonNull FrameLayout frameContainer, @NonNull TabLogBinding logTab,
      @NonNull TabSessionsBinding sessionsTab, @NonNull View statusDot,
      @NonNull View statusDotPulse, @NonNull TabLayout tabLayout,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.chatTab = chatTab;
    this.commandsTab = commandsTab;
    this.editorFrame = editorFrame;
    this.frameContainer = frameContainer;
    this.logTab = logTab;
    this.sessionsTab = sessionsTab;
    this.statusDot = statusDot;
    this.statusDotPulse = statusDotPulse;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are resolved against it. Attach is
    // always false here, so inflate returns the layout root itself rather than the parent, which
    // is what bind needs.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id still in `id`.
    int id;
    missingId: {
      id = R.id.chatTab;
      View chatTab = ViewBindings.findChildViewById(rootView, id);
      if (chatTab == null) {
        break missingId;
      }
      // Included tab layouts go through their own bind. A view missing inside a tab fails there,
      // before any later id in this method is checked.
      TabChatBinding binding_chatTab = TabChatBinding.bind(chatTab);

      id = R.id.commandsTab;
      View commandsTab = ViewBindings.findChildViewById(rootView, id);
      if (commandsTab == null) {
        break missingId;
      }
      TabCommandsBinding binding_commandsTab = TabCommandsBinding.bind(commandsTab);

      id = R.id.editorFrame;
      FrameLayout editorFrame = ViewBindings.findChildViewById(rootView, id);
      if (editorFrame == null) {
        break missingId;
      }

      id = R.id.frameContainer;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.logTab;
      View logTab = ViewBindings.findChildViewById(rootView, id);
      if (logTab == null) {
        break missingId;
      }
      TabLogBinding binding_logTab = TabLogBinding.bind(logTab);

      id = R.id.sessionsTab;
      View sessionsTab = ViewBindings.findChildViewById(rootView, id);
      if (sessionsTab == null) {
        break missingId;
      }
      TabSessionsBinding binding_sessionsTab = TabSessionsBinding.bind(sessionsTab);

      id = R.id.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.statusDotPulse;
      View statusDotPulse = ViewBindings.findChildViewById(rootView, id);
      if (statusDotPulse == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout; any other root type throws ClassCastException
      // here.
      return new ActivityMainBinding((LinearLayout) rootView, binding_chatTab, binding_commandsTab,
          editorFrame, frameContainer, binding_logTab, binding_sessionsTab, statusDot,
          statusDotPulse, tabLayout, toolbar);
    }
    // getResourceName gives the package:type/entry name, so the message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
