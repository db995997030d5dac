/*
 * Holds a single permission name string constant inside a nested class.
 */
package com.lorvito.fantaonline2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.fantaonline2.permission.C2D_MESSAGE";
    }
}
