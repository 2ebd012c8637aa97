// Stand-in for FlycoLabelView (not served here): the corner label on the chosen item, a TextView
// that layouts inflate.
package com.flyco.labelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LabelView extends TextView {
    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
