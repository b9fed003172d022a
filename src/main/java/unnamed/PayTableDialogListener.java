/*
 * Closes the pay table dialog through the inherited close behaviour, adding nothing of its own.
 */
package unnamed;

import android.app.Dialog;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

public class PayTableDialogListener extends DialogCloseListener {
    public PayTableDialogListener(FlatGameActivity activity, Dialog dialog) {
        super(activity, dialog);
    }
}
