/*
 * Holds the views of a popup that shows either an image card or an empty upload area, plus a
 * strength slider. The constructor takes eleven references and then stores four of them again
 * under second names. getRoot returns the private ConstraintLayout root.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of popup_upload_image (the image-to-image popup of the Advanced screen).
 */
public final class ImportImageBinding implements ViewBinding {
  /**
   * Private, so the root is reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootLayout;
  @NonNull
  public final TextView btnClearImage;
  @NonNull
  public final LinearLayout btnUploadImage;
  @NonNull
  public final CardView cardPhoto;
  @NonNull
  public final ConstraintLayout frameContent;
  @NonNull
  public final FrameLayout frameImage;
  @NonNull
  public final ImageView imgPhoto;
  @NonNull
  public final ConstraintLayout layoutHasImage;
  @NonNull
  public final ConstraintLayout layoutNoImage;
  /**
   * The constructor sets no range or progress. Those come from the layout or from the caller.
   */
  @NonNull
  public final AppCompatSeekBar seekbarStrength;
  @NonNull
  public final TextView tvStrengthValue;
  /**
   * The same object as tvStrengthValue.
   */
  @NonNull
  public final TextView strengthLabel;
  /**
   * The same object as cardPhoto.
   */
  @NonNull
  public final CardView previewView;
  /**
   * emptyView holds the argument passed as layoutHasImage, and uploadView the one passed as
   * layoutNoImage. Code that shows emptyView therefore acts on layoutHasImage.
   */
  @NonNull
  public final ConstraintLayout emptyView;
  @NonNull
  public final ConstraintLayout uploadView;

  /**
   * The four second-name fields get no parameters of their own. They are filled from cardPhoto,
   * layoutHasImage, layoutNoImage and tvStrengthValue.
   */
  public ImportImageBinding(@NonNull final ConstraintLayout root, @NonNull final TextView btnClearImage, @NonNull final LinearLayout btnUploadImage, @NonNull final CardView cardPhoto, @NonNull final ConstraintLayout frameContent, @NonNull final FrameLayout frameImage, @NonNull final ImageView imgPhoto, @NonNull final ConstraintLayout layoutHasImage, @NonNull final ConstraintLayout layoutNoImage, @NonNull final AppCompatSeekBar seekbarStrength, @NonNull final TextView tvStrengthValue) {
    this.rootLayout = root;
    this.btnClearImage = btnClearImage;
    this.btnUploadImage = btnUploadImage;
    this.cardPhoto = cardPhoto;
    this.frameContent = frameContent;
    this.frameImage = frameImage;
    this.imgPhoto = imgPhoto;
    this.layoutHasImage = layoutHasImage;
    this.layoutNoImage = layoutNoImage;
    this.seekbarStrength = seekbarStrength;
    this.tvStrengthValue = tvStrengthValue;
    this.strengthLabel = tvStrengthValue;
    this.previewView = cardPhoto;
    this.emptyView = layoutHasImage;
    this.uploadView = layoutNoImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }
}
