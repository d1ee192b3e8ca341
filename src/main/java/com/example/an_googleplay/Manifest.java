/*
 * Exposes one declared permission name as a compile-time string constant.
 */
package com.example.an_googleplay;

public final class Manifest {
    public static final class permission {
        /**
         * The prefix differs from this class's Java package.
         */
        public static final String C2D_MESSAGE = "com.Galromex.Game.permission.C2D_MESSAGE";
    }
}
