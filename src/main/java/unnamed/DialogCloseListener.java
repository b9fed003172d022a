package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

/**
 * The close button of a dialog: it closes that dialog.
 */
public class DialogCloseListener implements View.OnClickListener {
    private final Dialog dialog;

    public DialogCloseListener(FlatGameActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissing an already closed dialog does nothing, so repeat clicks change nothing.
        dialog.dismiss();
    }
}
