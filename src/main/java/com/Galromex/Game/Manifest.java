/*
 * Holds one permission name string as a compile-time constant for other code to reference.
 */
package com.Galromex.Game;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.Galromex.Game.permission.C2D_MESSAGE";
    }
}
