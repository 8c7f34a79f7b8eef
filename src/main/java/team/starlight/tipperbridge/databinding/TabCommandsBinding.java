/*
 * Holds typed references to the commands tab: a command grid, a horizontally scrolling group of
 * recent chips with a label, and a scrolling result text area. The whole tab sits inside a
 * SwipeRefreshLayout. inflate builds the tab_commands layout and passes the root to bind. bind
 * resolves six children by id and uses the root itself as the swipe-refresh view.
 */
package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;

import team.starlight.tipperbridge.R;

public final class TabCommandsBinding implements ViewBinding {
  /**
   * The layout's root, which must be a SwipeRefreshLayout; it is the same object as swipeRefresh.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView commandGrid;

  @NonNull
  public final ChipGroup recentChipGroup;

  @NonNull
  public final TextView recentLabel;

  @NonNull
  public final HorizontalScrollView recentScroll;

  @NonNull
  public final TextView resultArea;

  @NonNull
  public final ScrollView resultScroll;

  /**
   * Refers to the same object as rootView, exposed under its own name so callers can reach it like
   * any other view.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private TabCommandsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView commandGrid, @NonNull ChipGroup recentChipGroup,
      @NonNull TextView recentLabel, @NonNull HorizontalScrollView recentScroll,
      @NonNull TextView resultArea, @NonNull ScrollView resultScroll,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.commandGrid = commandGrid;
    this.recentChipGroup = recentChipGroup;
    this.recentLabel = recentLabel;
    this.recentScroll = recentScroll;
    this.resultArea = resultArea;
    this.resultScroll = resultScroll;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabCommandsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabCommandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the tab's own root even when a parent is given; true would
    // return the parent instead and bind would inspect the wrong view.
    View root = inflater.inflate(R.layout.tab_commands, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabCommandsBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still holding the missing view's id, skipping the return
    // below.
    missingId: {
      id = R.id.commandGrid;
      RecyclerView commandGrid = ViewBindings.findChildViewById(rootView, id);
      if (commandGrid == null) {
        break missingId;
      }

      id = R.id.recentChipGroup;
      ChipGroup recentChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (recentChipGroup == null) {
        break missingId;
      }

      id = R.id.recentLabel;
      TextView recentLabel = ViewBindings.findChildViewById(rootView, id);
      if (recentLabel == null) {
        break missingId;
      }

      id = R.id.recentScroll;
      HorizontalScrollView recentScroll = ViewBindings.findChildViewById(rootView, id);
      if (recentScroll == null) {
        break missingId;
      }

      id = R.id.resultArea;
      TextView resultArea = ViewBindings.findChildViewById(rootView, id);
      if (resultArea == null) {
        break missingId;
      }

      id = R.id.resultScroll;
      ScrollView resultScroll = ViewBindings.findChildViewById(rootView, id);
      if (resultScroll == null) {
        break missingId;
      }

      // Taken from the root by cast rather than looked up, because the child-id lookup searches
      // only the root's descendants and would not match the root itself.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // Both the rootView and swipeRefresh arguments are the same instance; a root of any other
      // type fails at the cast above with ClassCastException.
      return new TabCommandsBinding((SwipeRefreshLayout) rootView, commandGrid, recentChipGroup,
          recentLabel, recentScroll, resultArea, resultScroll, swipeRefresh);
    }
    // Only reached after a break; the resource name of the missing id goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
