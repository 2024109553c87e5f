// Stand-in for androidx.appcompat.widget.AppCompatImageView (AppCompat library, not served here):
// the framework's android.widget.ImageView.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {

    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
