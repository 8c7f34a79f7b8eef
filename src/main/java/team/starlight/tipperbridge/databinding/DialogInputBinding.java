package team.starlight.tipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import team.starlight.tipperbridge.R;

/**
 * Typed references to the views of dialog_input. All four fields are non-null once an instance
 * exists.
 */
public final class DialogInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText inputEdit1;

  @NonNull
  public final TextInputEditText inputEdit2;

  @NonNull
  public final TextInputLayout inputLayout1;

  @NonNull
  public final TextInputLayout inputLayout2;

  private DialogInputBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText inputEdit1, @NonNull TextInputEditText inputEdit2,
      @NonNull TextInputLayout inputLayout1, @NonNull TextInputLayout inputLayout2) {
    this.rootView = rootView;
    this.inputEdit1 = inputEdit1;
    this.inputEdit2 = inputEdit2;
    this.inputLayout1 = inputLayout1;
    this.inputLayout2 = inputLayout2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so inflate returns the layout root; the parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.dialog_input, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id still in `id`.
    int id;
    missingId: {
      id = R.id.input_edit_1;
      // The lookup result is cast to the declared type on assignment. A view with this id but
      // another class throws ClassCastException, not the missing-view error.
      TextInputEditText inputEdit1 = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit1 == null) {
        break missingId;
      }

      id = R.id.input_edit_2;
      TextInputEditText inputEdit2 = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit2 == null) {
        break missingId;
      }

      id = R.id.input_layout_1;
      TextInputLayout inputLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout1 == null) {
        break missingId;
      }

      id = R.id.input_layout_2;
      TextInputLayout inputLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout2 == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new DialogInputBinding((LinearLayout) rootView, inputEdit1, inputEdit2, inputLayout1,
          inputLayout2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
