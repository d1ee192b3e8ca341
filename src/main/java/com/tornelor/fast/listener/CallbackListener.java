package com.tornelor.fast.listener;

/**
 * Callback handed to BaseModule.prepare.
 */
public interface CallbackListener {
}
