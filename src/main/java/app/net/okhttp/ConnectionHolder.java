/*
 * Interface exposing a connection, and a call state through getCodec.
 */
package app.net.okhttp;

public interface ConnectionHolder {
    ActivityUtils getConnection();
    CallState getCodec();
}
