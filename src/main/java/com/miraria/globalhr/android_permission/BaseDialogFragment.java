/*
 * Dialog fragment base whose show variant uses a fixed tag and logs instead of throwing on
 * IllegalStateException.
 */
package com.miraria.globalhr.android_permission;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.garteno.utilities.utils.Debug;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Show fragment, bo qua IllegalStateException
     * @param manager manager holder
     */
    public void show(FragmentManager manager) {
        // Showing after the host saved its state throws this; here it is only logged.
        try {
            super.show(manager, "BaseDialogFragment");
        }catch (IllegalStateException e){
            Debug.e("BaseDialogFragment", "Exception", e);
        }
    }
}
