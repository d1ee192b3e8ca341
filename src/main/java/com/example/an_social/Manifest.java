/*
 * Exposes one custom permission name as a constant string, so code can refer to it by field.
 */
package com.example.an_social;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.Galromex.Game.permission.C2D_MESSAGE";
    }
}
