// Stand-in for the floating-action-button library's FloatingActionsMenu (net.i2p.android.ext), built on the framework.
package net.i2p.android.ext.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** A column of the buttons given in the layout, hidden until its own "+" button opens them. */
public class FloatingActionsMenu extends LinearLayout {
    private final Button mainButton;
    private boolean expanded;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        // This is a plain text Button, whereas the library's menu opens and closes from its own
        // round add button.
        mainButton = new Button(context);
        mainButton.setText("+");
        mainButton.setOnClickListener(v -> expand(!expanded));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mainButton);
        expand(false);
    }

    public void collapse() {
        expand(false);
    }

    /**
     * The other children are shown or hidden at once with no animation, whereas the library's menu
     * animates its buttons in and out.
     */
    private void expand(boolean open) {
        expanded = open;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) {
                child.setVisibility(open ? VISIBLE : GONE);
            }
        }
    }
}
