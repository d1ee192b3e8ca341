package com.tornelor.fast.carrier;

import android.content.Context;

import com.tornelor.fast.listener.CallbackListener;
import com.tornelor.fast.listener.ResultListener;

/**
 * A module that runs before the game, such as the carrier login gate.
 */
public abstract class BaseModule {

    /**
     * Reports the outcome through listener: onSuccess to go on to the game, onClose to leave.
     */
    public abstract void start(Context context, ResultListener listener);

    public abstract void prepare(Context context, ResultListener listener, CallbackListener primaryCallback, CallbackListener secondaryCallback);
}
