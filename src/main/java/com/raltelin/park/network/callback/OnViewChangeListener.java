/*
 * Listener told that the view changed, identified only by an int.
 */
package com.raltelin.park.network.callback;

public interface OnViewChangeListener {
    public void OnViewChange(int view);
}
