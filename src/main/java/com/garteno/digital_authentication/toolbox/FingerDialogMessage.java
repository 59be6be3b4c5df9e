/*
 * Builds and shows modal fingerprint dialogs that can shake their finger image and vibrate the
 * device. Each of the two wrapper classes inflates its own layout, keeps the finger image view and
 * the context, and gets a non-cancelable AlertDialog from a private builder. User actions reach
 * the caller only through a FingerDialogDelegate: Cancel calls onCancel, the OK button sends the
 * typed passcode, and the mode button asks to switch modes. vibrate() runs the device pattern and
 * the shake animation together, so it needs the dialog's view and context from construction.
 */
package com.garteno.digital_authentication.toolbox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;

import com.garteno.digital_authentication.R;

public class FingerDialogMessage {
    public static final boolean USE_PIN_CODE = true;

    /**
     * Shakes the view sideways: CycleInterpolator(7) traces sin(14πt), so with the offset of 16
     * (USE_PIN_CODE is true) and 1000 ms the view swings between -16 and 16 pixels seven times,
     * about 143 ms per swing, and ends back at 0. ViewPropertyAnimator starts on its own, so no
     * start() call is needed.
     */
    private static void vibrationDialog(View view, long duration) {
        view.animate()
                .translationX(USE_PIN_CODE ? 16 : 32)
                .setDuration(duration)
                .setInterpolator(new CycleInterpolator(7));
    }

    @SuppressLint("MissingPermission")
    private static Vibrator vibrateDevice(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern is off 0 ms, on 500 ms, off 500 ms; repeat index -1 plays it once.
        long[] pattern = { 0, 500, 500 };
        v.vibrate(pattern, -1);
        return v;
    }

    private static AlertDialog buildFingerDialogSimple(Context context, View view, FingerDialogDelegate listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(view);

        // Back and outside taps do not close the dialog, so the Cancel button is the only way to
        // reach onCancel.
        builder.setCancelable(false);

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onCancel();
                    }
                });

        return builder.create();
    }

    /**
     * Hides the passcode group at first and wires the OK and mode buttons to the delegate.
     */
    private static AlertDialog buildFingerDialog(Context context, View view, FingerDialogDelegate listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View imvFinger = view.findViewById(R.id.imv_finger);
        View vgPasscode = view.findViewById(R.id.vg_pass_code);
        EditText edPasscode = view.findViewById(R.id.ed_password);
        vgPasscode.setVisibility(View.GONE);

        Button bt = view.findViewById(R.id.bt_use);
        bt.setText(R.string.fingermodule_use_screen_lock_type);
        View btOK = view.findViewById(R.id.bt_ok);
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text as typed, then empties the field so the next attempt starts
                // blank.
                listener.onEnterPasscode(edPasscode.getText().toString());
                edPasscode.setText("");
            }
        });

        builder.setView(view);

        builder.setCancelable(false);

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onCancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always reports passcode mode as requested and passes the button's selected state
                // as the second value.
                listener.onSwitchMode(true, bt.isSelected());
            }
        });
        return alertDialog;
    }

    /**
     * Full dialog with the passcode controls; vFingerVibrate is the view shaken by vibrate().
     */
    public static class FingerAlertDialog {
        AlertDialog alertDialog;
        private Context mContext;
        View vFingerVibrate;
        public FingerAlertDialog(Context context, FingerDialogDelegate listener) {
            this.mContext = context;

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, so buildFingerDialog finds its buttons and field inside
            // this view.
            View view = inflater.inflate(R.layout.finger_dialog, null);
            vFingerVibrate = view.findViewById(R.id.imv_finger);
            alertDialog = FingerDialogMessage.buildFingerDialog(context, view, listener);
        }

        public boolean isShowing() {
            return this.alertDialog.isShowing();
        }

        public void show() {
            alertDialog.show();
        }

        public void dismiss() {
            alertDialog.dismiss();
        }

        public void vibrate() {
            FingerDialogMessage.vibrateDevice(mContext);
            FingerDialogMessage.vibrationDialog(vFingerVibrate, 1000);
        }
    }

    /**
     * Lighter dialog from the simple layout, with only a Cancel button wired to the delegate.
     */
    public static class FingerAlertDialogSimple {
        AlertDialog alertDialog;
        private Context mContext;
        View vFingerVibrate;
        View imvFingerSwipe;
        ViewGroup vFingerContainer;
        public FingerAlertDialogSimple(Context context, FingerDialogDelegate listener) {
            this.mContext = context;

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.finger_dialog_simple, null);
            vFingerVibrate = view.findViewById(R.id.imv_finger);
            imvFingerSwipe = view.findViewById(R.id.imv_finger_swipe);
            vFingerContainer = view.findViewById(R.id.vg_container);
            alertDialog = FingerDialogMessage.buildFingerDialogSimple(context, view, listener);
        }

        public boolean isShowing() {
            return this.alertDialog.isShowing();
        }

        public void show() {
            alertDialog.show();
        }

        public void dismiss() {
            alertDialog.dismiss();
        }

        public void vibrate() {
            FingerDialogMessage.vibrateDevice(mContext);
            FingerDialogMessage.vibrationDialog(vFingerVibrate, 1000);
        }
    }

    /**
     * Empty delegate, so a caller can extend it and override only the callbacks it needs.
     */
    public static class SimpleFingerDialogDelegate implements FingerDialogDelegate {
        @Override
        public void onCancel() {

        }

        @Override
        public void onEnterPasscode(String passcode) {

        }

        @Override
        public void onSwitchMode(boolean isPasscodeMode, boolean isPasscodeModeEnabled) {

        }
    }

    /**
     * Callbacks from the dialogs; onSwitchMode gets the requested mode and the mode button's
     * selected state.
     */
    public interface FingerDialogDelegate {
        void onCancel();
        void onEnterPasscode(String passcode);
        void onSwitchMode(boolean isPasscodeMode, boolean isPasscodeModeEnabled);
    }
}
