package android.util;

/**
 * Receives the body of a {@link Network#request}, or null when the request failed.
 */
public interface OnRespondListener {
    void onRespond(String result);
}
