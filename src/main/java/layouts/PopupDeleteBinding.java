/*
 * inflate builds the popup's view tree without a parent and binds both buttons. If the layout
 * lacks either id, it fails at once instead of returning a partly filled binding.
 */
package layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltabex.aiartgenerator.R;

/**
 * Binding of R.layout.popup_delete, the delete / report popup of the result strip.
 */
public final class PopupDeleteBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;
  @NonNull
  public final TextView btnDelete;
  @NonNull
  public final TextView btnReport;

  /**
   * The constructor is private, so instances come only from inflate, after both buttons were
   * found.
   */
  private PopupDeleteBinding(@NonNull LinearLayout root, @NonNull TextView btnDelete, @NonNull TextView btnReport) {
    this.root = root;
    this.btnDelete = btnDelete;
    this.btnReport = btnReport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PopupDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not applied; whoever shows the
    // popup places the root.
    View view = inflater.inflate(R.layout.popup_delete, null, false);
    // id tracks the lookup in progress so the exception names the missing view. For example, if
    // btn_delete is found and btn_report is missing, the message names btn_report.
    int id = R.id.btn_delete;
    TextView btnDelete = ViewBindings.findChildViewById(view, id);
    if (btnDelete != null) {
      id = R.id.btn_report;
      TextView btnReport = ViewBindings.findChildViewById(view, id);
      if (btnReport != null) {
        return new PopupDeleteBinding((LinearLayout) view, btnDelete, btnReport);
      }
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
