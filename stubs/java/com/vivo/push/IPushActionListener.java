package com.vivo.push;

/**
 * Stand-in for the Vivo push SDK's action listener.
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
