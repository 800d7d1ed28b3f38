// Stand-in for the Android support library's PreferenceScreen (android.support.v7.preference), built on the framework.
package android.support.v7.preference;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

/**
 * A nested screen in a preferences XML: one row in its parent's list; a click on it goes to the
 * host's OnPreferenceStartScreenCallback, which shows its preferences in a fragment of their own.
 * (The framework's PreferenceScreen is final, hence a PreferenceGroup.)
 */
public class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.preferenceScreenStyle);
    }

    @Override
    protected boolean isOnSameScreenAsChildren() {
        return false;
    }
}
