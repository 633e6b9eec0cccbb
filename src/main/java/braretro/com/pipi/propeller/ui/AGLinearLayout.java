/*
 * Adds nothing to LinearLayout. Its two constructors let it be created in code and also inflated
 * from XML with attributes.
 */
package braretro.com.pipi.propeller.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The call's message bar; a plain LinearLayout.
 */
public class AGLinearLayout extends LinearLayout {
    public AGLinearLayout(Context context) {
        super(context);
    }

    public AGLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
