/*
 * Callback that receives a dialog together with its Bundle of parameters.
 */
package com.lormetix.common;

import android.content.DialogInterface;
import android.os.Bundle;

public interface TodayCallback {
    void onToday(DialogInterface dialog, Bundle params);
}
