/*
 * Stand-in for Play Core's review dialog activity (the Play Store's dialog can't be had here):
 * it sends the confirmation intent, answers the result receiver and finishes.
 */
package com.google.android.play.core.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.ResultReceiver;

public class PlayCoreDialogWrapperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent confirmation =
                getIntent().getParcelableExtra("confirmation_intent", PendingIntent.class);
        ResultReceiver receiver =
                getIntent().getParcelableExtra("result_receiver", ResultReceiver.class);
        // Answers as soon as send returns, whereas Play Core's activity waits for the dialog's
        // result before answering.
        int resultCode = RESULT_OK;
        try {
            confirmation.send();
        } catch (PendingIntent.CanceledException e) {
            resultCode = RESULT_CANCELED;
        }
        receiver.send(resultCode, null);
        finish();
    }
}
