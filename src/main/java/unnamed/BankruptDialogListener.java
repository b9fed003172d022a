/*
 * Closes the bankrupt dialog through the inherited close behaviour, adding nothing of its own.
 */
package unnamed;

import android.app.Dialog;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

public class BankruptDialogListener extends DialogCloseListener {
    public BankruptDialogListener(FlatGameActivity activity, Dialog dialog) {
        super(activity, dialog);
    }
}
