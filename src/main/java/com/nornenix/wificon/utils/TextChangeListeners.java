/*
 * Callback through which the AppUtils watchers hand back corrected text.
 */
package com.nornenix.wificon.utils;

public class TextChangeListeners {
    public interface TextChangeCallback {
        void onChanged(String text);
    }
}
