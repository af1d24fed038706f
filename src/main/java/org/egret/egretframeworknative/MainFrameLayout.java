/*
 * A FrameLayout with nothing of its own beyond a constructor that takes only a context.
 */
package org.egret.egretframeworknative;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Full-screen frame that holds the edit text and the GL view.
 */
public class MainFrameLayout extends FrameLayout {

    public MainFrameLayout(Context context) {
        super(context);
    }
}
