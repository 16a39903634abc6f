/*
 * The constructor only builds and shows the yes/no dialog, and the work starts from its buttons.
 * Yes leads to enableBluetooth, which first tries a direct enable, then falls back to the system
 * request intent, and then starts the checkEnabled poll on the main-looper handler. Every outcome
 * goes through answer. Its answered flag ends the poll and blocks a second callback, so a late
 * tick or a cancel after a click has no effect.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Asks whether to switch Bluetooth on. On yes it asks the adapter to enable itself (or, where an
 * app may not do that, opens the system request) and then calls onSelect(true) only once the
 * adapter reports it is on. No, back, a failure or no adapter within ENABLE_TIMEOUT_MILLIS give
 * onSelect(false). The callback is called exactly once.
 */
public class ClassSelectorBluetoothEnable {
    /**
     * With 500 ms per tick, this allows roughly 60 checks before the answer becomes false.
     */
    static final long ENABLE_TIMEOUT_MILLIS = 30000;
    static final long ENABLE_POLL_MILLIS = 500;

    callbackInterface callBack;
    BluetoothAdapter bluetoothAdapter;
    /**
     * answer sets this once and nothing clears it, so one instance handles a single question.
     */
    boolean answered = false;
    /**
     * This is set just before the first poll, so the timeout counts from the enable request and
     * not from when the dialog opened.
     */
    long waitStartTime = 0;
    /**
     * The handler is bound to the main looper, so poll ticks run on the same thread as the
     * dialog's click handlers.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    public ClassSelectorBluetoothEnable(final Context context, BluetoothAdapter bluetoothAdapter_, callbackInterface callBack_) {
        callBack = callBack_;
        bluetoothAdapter = bluetoothAdapter_;

        final Dialog dialog_yes_no = new Dialog(context);
        dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
        TextView Body = (TextView) dialog_yes_no.findViewById(R.id.body);
        Body.setText(Html.fromHtml(context.getResources().getString(R.string.dialogs_bluetooth_enable)));
        TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
        TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);

        TV_YES.setOnTouchListener(PublicVoids.colorEffeTouchListener);
        TV_YES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_yes_no.dismiss();
                enableBluetooth(context);
            }
        });

        TV_NO.setOnTouchListener(PublicVoids.colorEffeTouchListener);
        TV_NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_yes_no.dismiss();
                answer(false);
            }
        });
        // A back press cancels the dialog and ends here. The No button dismisses rather than
        // cancels, so it calls answer itself.
        dialog_yes_no.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer(false);
            }
        });
        dialog_yes_no.show();
    }

    private void enableBluetooth(Context context) {
        if (bluetoothAdapter == null) {
            answer(false);
            return;
        }
        boolean requested = false;
        try {
            // enable() does nothing for apps from API 33 on and returns false there.
            requested = bluetoothAdapter.enable();
        } catch (SecurityException e) {
            requested = false;
        }
        // The intent is used only when enable() did not accept the request and the adapter is
        // still off. If the adapter was already on, the first poll tick answers true.
        if (!requested && !bluetoothAdapter.isEnabled()) {
            try {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // or startActivity throws.
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // This handles the case where no activity can take the request: the user sees the
                // reason and the caller gets false.
                PublicVoids.showToast(context, e.getMessage());
                answer(false);
                return;
            }
        }
        waitStartTime = System.currentTimeMillis();
        // The first check runs right away and later ones are posted. A refusal in the system
        // request is not reported here, so that case ends only through the timeout.
        checkEnabled.run();
    }

    /**
     * Polls the adapter until it is on or the timeout has passed.
     */
    final Runnable checkEnabled = new Runnable() {
        @Override
        public void run() {
            if (answered) return;
            boolean enabled = false;
            // An exception while reading the state counts as off, so the check is retried until
            // the timeout.
            try {
                enabled = bluetoothAdapter.isEnabled();
            } catch (Exception e) {
            }
            if (enabled) answer(true);
            else if (System.currentTimeMillis() - waitStartTime >= ENABLE_TIMEOUT_MILLIS) answer(false);
            else handler.postDelayed(checkEnabled, ENABLE_POLL_MILLIS);
        }
    };

    private void answer(boolean ok) {
        if (answered) return;
        answered = true;
        // This drops any queued tick, so none runs after the answer.
        handler.removeCallbacks(checkEnabled);
        if (callBack != null) callBack.onSelect(ok);
    }

    //*************************** callbackInterface ****************************************
    public interface callbackInterface {
        void onSelect(boolean ok);
    }
}
