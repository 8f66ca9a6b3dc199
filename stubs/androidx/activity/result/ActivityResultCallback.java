// Stand-in for androidx.activity, which Maven Central does not serve.
package androidx.activity.result;

/**
 * Receives the parsed result of a started activity.
 */
public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
