/*
 * Ties the onboarding carousel layout to typed fields. inflate builds the layout and passes its
 * root to bind. bind looks up each required child by id and, once all four are found, wraps them
 * together with the root. A missing child stops binding with an exception that names that id's
 * resource.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.caltabex.aiartgenerator.R;

/**
 * Binding of fragment_on_boarding_first (the sample-prompt carousel).
 */
public final class FragmentOnBoardingFirstBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final View btnContinue;
  @NonNull
  public final FrameLayout frameBackground;
  @NonNull
  public final TextView tvPreview;
  @NonNull
  public final ViewPager2 viewPager;

  private FragmentOnBoardingFirstBinding(@NonNull View rootView, @NonNull View btnContinue,
      @NonNull FrameLayout frameBackground, @NonNull TextView tvPreview,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.frameBackground = frameBackground;
    this.tvPreview = tvPreview;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnBoardingFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take layout params from it. With false, the call returns the
    // inflated root rather than parent, which is what bind needs. Attaching is done afterwards
    // through addView.
    View root = inflater.inflate(R.layout.fragment_on_boarding_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnBoardingFirstBinding bind(@NonNull View rootView) {
    // id always holds the id being searched, so after a failed lookup it names the first missing
    // view. The lookups nest in this order: btn_continue, frame_background, tv_preview,
    // view_pager.
    int id = R.id.btn_continue;
    View btnContinue = ViewBindings.findChildViewById(rootView, id);
    if (btnContinue != null) {
      id = R.id.frame_background;
      FrameLayout frameBackground = ViewBindings.findChildViewById(rootView, id);
      if (frameBackground != null) {
        id = R.id.tv_preview;
        TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
        if (tvPreview != null) {
          id = R.id.view_pager;
          ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
          if (viewPager != null) {
            return new FragmentOnBoardingFirstBinding(rootView, btnContinue, frameBackground,
                tvPreview, viewPager);
          }
        }
      }
    }
    // Reached only when a lookup returned null; getResourceName turns the int id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
