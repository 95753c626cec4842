/*
 * Stand-in for Realm: the served Realm needs Android's native library and a Gradle bytecode step and
 * cannot load on a JVM. Nothing in the app opens a Realm; init only has to run.
 */
package io.realm;

import android.content.Context;

public class Realm {
    public static void init(Context context) {
    }
}
