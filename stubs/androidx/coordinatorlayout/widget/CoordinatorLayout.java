package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for AndroidX's CoordinatorLayout (Google's repository, not served here), which
 * SmartRefreshLayout looks for around its content: a plain FrameLayout. The app has none in its
 * layouts.
 */
public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }
}
