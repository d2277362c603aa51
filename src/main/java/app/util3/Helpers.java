/*
 * Declares two static methods, initialize and release, whose bodies are empty, so calling them has
 * no effect.
 */
package app.util3;

public abstract class Helpers {

    public static void initialize() {
    }

    public static void release() {
    }
}
