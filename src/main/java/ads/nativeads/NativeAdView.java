/*
 * FrameLayout for a native ad that keeps the scale type passed to setImageScaleType in a public
 * field, which stays null until that setter is called.
 */
package ads.nativeads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import v3.n_2;

public class NativeAdView extends FrameLayout {
    public ImageView.ScaleType imageScaleType;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    public void setMediaContent(n_2 mediaContent) {

    }
}
