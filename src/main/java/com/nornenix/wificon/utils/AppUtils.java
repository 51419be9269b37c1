/*
 * Makes TextWatchers that correct number input as it is typed and report the corrected text, plus
 * an event recorder. Both watchers share FixingWatcher, which calls back only when fix changed the
 * text.
 */
package com.nornenix.wificon.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

public class AppUtils {

    /**
     * A leading "." becomes "0.", and more than two digits after the point are cut to two. The
     * callback gets only a corrected text, since it sets the text back.
     */
    public static TextWatcher decimalWatcher(final TextChangeListeners.TextChangeCallback callback) {
        return new FixingWatcher(callback) {
            @Override
            String fix(String text) {
                if (text.startsWith(".")) {
                    text = "0" + text;
                }
                int point = text.indexOf('.');
                // point + 3 keeps the point and two digits: "3.14159" has its point at 1, is
                // longer than 4, and becomes "3.14".
                return (point >= 0 && text.length() > point + 3) ? text.substring(0, point + 3) : text;
            }
        };
    }

    /**
     * For the billing start day: a leading 0 is dropped and a day above 31 becomes "31".
     */
    public static TextWatcher numberWatcher(final TextChangeListeners.TextChangeCallback callback) {
        return new FixingWatcher(callback) {
            @Override
            String fix(String text) {
                if (text.startsWith("0")) {
                    // Only one zero goes per pass, so "005" becomes "05", and the pass after the
                    // text is set back gives "5".
                    return text.substring(1);
                }
                // More than two digits or a value above 31 gives "31": "45" and "123" both do,
                // while "7" and "" stay as they are.
                return (text.length() > 2 || (text.length() > 0 && Integer.parseInt(text) > 31)) ? "31" : text;
            }
        };
    }

    /**
     * Stands in for an analytics service: the event is only logged.
     */
    public static void recordEvent(Context context, String event) {
        Log.d("AppUtils", "event " + event);
    }

    private abstract static class FixingWatcher implements TextWatcher {
        private final TextChangeListeners.TextChangeCallback callback;

        FixingWatcher(TextChangeListeners.TextChangeCallback callback) {
            this.callback = callback;
        }

        abstract String fix(String text);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            String fixed = fix(text);
            // Unchanged text ends the cycle: after the callback sets the fixed text, the next pass
            // finds nothing to fix.
            if (!fixed.equals(text)) {
                callback.onChanged(fixed);
            }
        }
    }
}
