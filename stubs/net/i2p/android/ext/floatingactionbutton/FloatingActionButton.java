// Stand-in for the floating-action-button library's FloatingActionButton (net.i2p.android.ext): a framework ImageButton.
package net.i2p.android.ext.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    /**
     * Only the framework ImageButton attributes take effect here, while the library's button also
     * reads its own fab attributes, such as its icon and color.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
