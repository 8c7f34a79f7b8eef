/*
 * Holds typed references to the sessions tab, whose FrameLayout root contains two containers. One
 * holds the session list with a count, a swipe-refresh wrapper and a new-session button. The other
 * holds a detail area with title, status, a message list, an input field and back and send
 * buttons. inflate builds the tab_sessions layout and passes its root to bind. bind resolves all
 * twelve children by id and returns a binding only when every one exists, so both containers must
 * be present in the layout at the same time.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import team.starlight.tipperbridge.R;

public final class TabSessionsBinding implements ViewBinding {
  /**
   * The layout's root, stored after bind casts it to FrameLayout; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton sessionBackBtn;

  @NonNull
  public final TextView sessionCount;

  @NonNull
  public final LinearLayout sessionDetailContainer;

  @NonNull
  public final TextView sessionDetailStatus;

  @NonNull
  public final TextView sessionDetailTitle;

  @NonNull
  public final TextInputEditText sessionInput;

  @NonNull
  public final LinearLayout sessionListContainer;

  @NonNull
  public final RecyclerView sessionMessagesRecycler;

  @NonNull
  public final FloatingActionButton sessionNewFab;

  @NonNull
  public final FloatingActionButton sessionSendFab;

  @NonNull
  public final RecyclerView sessionsRecycler;

  /**
   * Unlike the commands tab, this swipe-refresh view is a descendant found by id, not the root
   * itself.
   */
  @NonNull
  public final SwipeRefreshLayout sessionsSwipeRefresh;

  /**
   * Private; every argument comes from bind after a non-null check, apart from the root, which is
   * only cast.
   */
  private TabSessionsBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton sessionBackBtn,
      @NonNull TextView sessionCount, @NonNull LinearLayout sessionDetailContainer,
      @NonNull TextView sessionDetailStatus, @NonNull TextView sessionDetailTitle,
      @NonNull TextInputEditText sessionInput, @NonNull LinearLayout sessionListContainer,
      @NonNull RecyclerView sessionMessagesRecycler, @NonNull FloatingActionButton sessionNewFab,
      @NonNull FloatingActionButton sessionSendFab, @NonNull RecyclerView sessionsRecycler,
      @NonNull SwipeRefreshLayout sessionsSwipeRefresh) {
    this.rootView = rootView;
    this.sessionBackBtn = sessionBackBtn;
    this.sessionCount = sessionCount;
    this.sessionDetailContainer = sessionDetailContainer;
    this.sessionDetailStatus = sessionDetailStatus;
    this.sessionDetailTitle = sessionDetailTitle;
    this.sessionInput = sessionInput;
    this.sessionListContainer = sessionListContainer;
    this.sessionMessagesRecycler = sessionMessagesRecycler;
    this.sessionNewFab = sessionNewFab;
    this.sessionSendFab = sessionSendFab;
    this.sessionsRecycler = sessionsRecycler;
    this.sessionsSwipeRefresh = sessionsSwipeRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabSessionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root without parent layout params until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabSessionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the tab's own root rather than the parent, which bind needs as
    // the tree to search.
    View root = inflater.inflate(R.layout.tab_sessions, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabSessionsBinding bind(@NonNull View rootView) {
    // Set before each lookup so that the exception below can report which view was missing.
    int id;
    // Lookups run in a fixed order and stop at the first null; with sessionInput missing, for
    // example, the later containers and buttons are never searched and the message names
    // sessionInput.
    missingId: {
      id = R.id.sessionBackBtn;
      MaterialButton sessionBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (sessionBackBtn == null) {
        break missingId;
      }

      id = R.id.sessionCount;
      TextView sessionCount = ViewBindings.findChildViewById(rootView, id);
      if (sessionCount == null) {
        break missingId;
      }

      id = R.id.sessionDetailContainer;
      LinearLayout sessionDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (sessionDetailContainer == null) {
        break missingId;
      }

      id = R.id.sessionDetailStatus;
      TextView sessionDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (sessionDetailStatus == null) {
        break missingId;
      }

      id = R.id.sessionDetailTitle;
      TextView sessionDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (sessionDetailTitle == null) {
        break missingId;
      }

      id = R.id.sessionInput;
      TextInputEditText sessionInput = ViewBindings.findChildViewById(rootView, id);
      if (sessionInput == null) {
        break missingId;
      }

      id = R.id.sessionListContainer;
      LinearLayout sessionListContainer = ViewBindings.findChildViewById(rootView, id);
      if (sessionListContainer == null) {
        break missingId;
      }

      id = R.id.sessionMessagesRecycler;
      RecyclerView sessionMessagesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (sessionMessagesRecycler == null) {
        break missingId;
      }

      id = R.id.sessionNewFab;
      FloatingActionButton sessionNewFab = ViewBindings.findChildViewById(rootView, id);
      if (sessionNewFab == null) {
        break missingId;
      }

      id = R.id.sessionSendFab;
      FloatingActionButton sessionSendFab = ViewBindings.findChildViewById(rootView, id);
      if (sessionSendFab == null) {
        break missingId;
      }

      id = R.id.sessionsRecycler;
      RecyclerView sessionsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (sessionsRecycler == null) {
        break missingId;
      }

      // Searched like any other child, so the layout must place the swipe-refresh view below the
      // root, not at it.
      id = R.id.sessionsSwipeRefresh;
      SwipeRefreshLayout sessionsSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (sessionsSwipeRefresh == null) {
        break missingId;
      }

      // The cast requires the tab_sessions root to be a FrameLayout; another type raises
      // ClassCastException rather than the missing-view error.
      return new TabSessionsBinding((FrameLayout) rootView, sessionBackBtn, sessionCount,
          sessionDetailContainer, sessionDetailStatus, sessionDetailTitle, sessionInput,
          sessionListContainer, sessionMessagesRecycler, sessionNewFab, sessionSendFab,
          sessionsRecycler, sessionsSwipeRefresh);
    }
    // Only reached through a break; getResourceName maps the numeric id to its name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
