/*
 * Class with no state of its own, only a shared singleton INSTANCE.
 */
package app.net.okhttp;

public final class Defaults {

    public static final Defaults INSTANCE = new Defaults();
}
