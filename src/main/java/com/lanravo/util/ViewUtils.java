/*
 * Small view helpers: a findViewById that casts to the caller's view type, and a short toast.
 */
package com.lanravo.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T byId(View aView, int aId) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned.
        return (T) aView.findViewById(aId);
    }

    public static void placeholderToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
