/*
 * Stand-in for Play Core's review flow receiver (Play Core can't be had here): any result from
 * the dialog completes the flow task with null.
 */
package j1;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class d_2 extends ResultReceiver {
    private final i1.c_2 source;

    public d_2(Handler handler, i1.c_2 source) {
        super(handler);
        this.source = source;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        source.b(null);
    }
}
