// Stand-in for androidx.activity, which Maven Central does not serve.
package androidx.activity.result;

import android.content.Intent;

/**
 * A result code and the Intent that came back with it.
 */
public final class ActivityResult {
    private final int mResultCode;
    private final Intent mData;

    public ActivityResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mData = data;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getData() {
        return mData;
    }
}
