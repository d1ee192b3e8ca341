/*
 * Stand-in for the Unity engine's player view, which is not rebuilt here: a plain view that marks
 * where the game would draw.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x20, 0x40, 0x60));
    }
}
