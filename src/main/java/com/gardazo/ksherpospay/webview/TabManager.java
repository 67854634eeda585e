/*
 * Keeps one shared, lazily created list of tab-selection listeners and forwards a selected
 * position to one of them, with every list access synchronized on the single instance.
 */
package com.gardazo.ksherpospay.webview;

import java.util.ArrayList;
import java.util.List;

public class TabManager {

    private List<TabCallback> mTabCallbacks;


    public static TabManager getInstance() {
        return Holder.instance;
    }

    /**
     * The instance is built when this class first loads, on the first getInstance call.
     */
    private static class Holder {
        private static TabManager instance = new TabManager();
    }

    public synchronized void registerTabCallback(TabCallback callback) {
        if (mTabCallbacks == null) {
            mTabCallbacks = new ArrayList<>();
        }
        // A callback already present keeps its old place, so registering it again does not make it
        // the dispatch target.
        if (!mTabCallbacks.contains(callback)) {
            mTabCallbacks.add(callback);
        }
    }

    public synchronized void unregisterTabCallback(TabCallback callback) {
        if (mTabCallbacks != null) {
            mTabCallbacks.remove(callback);
        }
    }

    // Only the most recently registered callback is notified.
    public synchronized void dispatchOnSelected(int position) {
        // Before any registration, or after all are removed, dispatch does nothing.
        if (mTabCallbacks != null && mTabCallbacks.size() > 0) {
            mTabCallbacks.get(mTabCallbacks.size() - 1).onSelected(position);
        }
    }

    public interface TabCallback {
        void onSelected(int position);
    }
}
