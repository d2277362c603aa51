/*
 * Callback interface that receives one string result through onText.
 */
package app.advanced;

public interface TextResultCallback {
    void onText(String text);
}
