// Stand-in for the Android support library's AlertDialog (obfuscated as d) and its builder, built on the framework's.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class d {
    /** AlertDialog.Builder; creates a framework android.app.AlertDialog. */
    public static class a {
        private final android.app.AlertDialog.Builder builder;

        public a(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** setTitle */
        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** setTitle */
        public a a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** setView */
        public a b(View view) {
            builder.setView(view);
            return this;
        }

        /** setIcon */
        public a b(int iconId) {
            builder.setIcon(iconId);
            return this;
        }

        /** setPositiveButton */
        public a a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** setNegativeButton */
        public a b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** setNeutralButton */
        public a c(int textId, DialogInterface.OnClickListener listener) {
            builder.setNeutralButton(textId, listener);
            return this;
        }

        /** create */
        public android.app.AlertDialog b() {
            return builder.create();
        }
    }
}
