package com.tornelor.fast.listener;

/**
 * Outcome of a module such as the carrier login gate.
 */
public interface ResultListener {

    /**
     * LaunchActivity posts this to the UI thread before showing the game; onClose finishes it.
     */
    void onSuccess();

    void onClose();
}
