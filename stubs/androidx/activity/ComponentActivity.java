// Stand-in for androidx.activity, which Maven Central does not serve.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.function.BiConsumer;

/**
 * An Activity that hands the results of activities it started to the callbacks registered for them.
 */
public class ComponentActivity extends Activity {
    private static final int FIRST_REQUEST_CODE = 0x10000;
    private final SparseArray<BiConsumer<Integer, Intent>> mResultHandlers = new SparseArray<>();

    /**
     * Registering at any time is accepted here, unlike androidx, which throws
     * IllegalStateException once the activity has started.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
            ActivityResultCallback<O> callback) {
        int requestCode = FIRST_REQUEST_CODE + mResultHandlers.size();
        mResultHandlers.put(requestCode, (resultCode, data) -> callback.onActivityResult(contract.parseResult(resultCode, data)));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                startActivityForResult(contract.createIntent(ComponentActivity.this, input), requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = mResultHandlers.get(requestCode);
        if (handler != null) {
            handler.accept(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
