// Stand-in for androidx.activity, which Maven Central does not serve.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

/**
 * Turns an input into the Intent to start, and the result that comes back into an output.
 */
public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
