package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import team.starlight.tipperbridge.R;

/**
 * Typed references to the views of fragment_commands, whose root is a CoordinatorLayout. All eight
 * fields are non-null once bind returns.
 */
public final class FragmentCommandsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView commandsRecycler;

  @NonNull
  public final FloatingActionButton fabVoice;

  @NonNull
  public final ChipGroup recentChipGroup;

  @NonNull
  public final LinearLayout recentSection;

  @NonNull
  public final ScrollView resultScroll;

  @NonNull
  public final LinearLayout resultSection;

  @NonNull
  public final TextView resultText;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private, so instances exist only after bind has found every view.
   */
  private FragmentCommandsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView commandsRecycler, @NonNull FloatingActionButton fabVoice,
      @NonNull ChipGroup recentChipGroup, @NonNull LinearLayout recentSection,
      @NonNull ScrollView resultScroll, @NonNull LinearLayout resultSection,
      @NonNull TextView resultText, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.commandsRecycler = commandsRecycler;
    this.fabVoice = fabVoice;
    this.recentChipGroup = recentChipGroup;
    this.recentSection = recentSection;
    this.resultScroll = resultScroll;
    this.resultSection = resultSection;
    this.resultText = resultText;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommandsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the CoordinatorLayout root; the parent only resolves
    // layout params.
    View root = inflater.inflate(R.layout.fragment_commands, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommandsBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id still in `id`.
    int id;
    missingId: {
      id = R.id.commands_recycler;
      // A view with this id but another class throws ClassCastException on this assignment, not
      // the missing-view error.
      RecyclerView commandsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (commandsRecycler == null) {
        break missingId;
      }

      id = R.id.fab_voice;
      FloatingActionButton fabVoice = ViewBindings.findChildViewById(rootView, id);
      if (fabVoice == null) {
        break missingId;
      }

      id = R.id.recent_chip_group;
      ChipGroup recentChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (recentChipGroup == null) {
        break missingId;
      }

      id = R.id.recent_section;
      LinearLayout recentSection = ViewBindings.findChildViewById(rootView, id);
      if (recentSection == null) {
        break missingId;
      }

      id = R.id.result_scroll;
      ScrollView resultScroll = ViewBindings.findChildViewById(rootView, id);
      if (resultScroll == null) {
        break missingId;
      }

      id = R.id.result_section;
      LinearLayout resultSection = ViewBindings.findChildViewById(rootView, id);
      if (resultSection == null) {
        break missingId;
      }

      id = R.id.result_text;
      TextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      // swipe_refresh is checked last, so its absence is reported only when every earlier id
      // exists.
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a CoordinatorLayout.
      return new FragmentCommandsBinding((CoordinatorLayout) rootView, commandsRecycler, fabVoice,
          recentChipGroup, recentSection, resultScroll, resultSection, resultText, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException; callers handling a missing view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
