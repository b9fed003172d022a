package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * One cell of a reel.
 */
public class SymbolView extends ImageView {
    /**
     * WheelView measures and lays it out from its layout params.
     */
    public SymbolView(Context context) {
        super(context);
    }
}
