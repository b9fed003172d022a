/*
 * Supplies the cells of one reel's strip. It copies the activity's symbol resource ids once, at
 * construction. Each getItem call then builds a new SymbolView at the activity's scaled symbol
 * size and fills it with the activity's cached bitmap for that symbol.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.ralnevex.casinoslotclassic2015.R;
import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

import java.util.ArrayList;

/**
 * The symbol strip of one reel: the nine symbols in the activity's order. The hidden item shows
 * as a blank cell.
 */
public class SymbolAdapter {
    private final FlatGameActivity activity;
    private final Context context;
    private final ArrayList<Integer> symbols = new ArrayList<>();
    private int hiddenItem = -1;

    public SymbolAdapter(FlatGameActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        for (int symbol : FlatGameActivity.getSymbolResIds(activity)) {
            symbols.add(symbol);
        }
    }

    public ArrayList<Integer> getSymbols() {
        return symbols;
    }

    public int getItemsCount() {
        return symbols.size();
    }

    /**
     * -1 hides none.
     */
    public void setHiddenItem(int index) {
        hiddenItem = index;
    }

    public SymbolView getItem(int index) {
        SymbolView view = new SymbolView(context);
        int width = FlatGameActivity.scaledWidth(activity, FlatGameActivity.getSymbolWidth(activity));
        int height = FlatGameActivity.scaledHeight(activity, FlatGameActivity.getSymbolHeight(activity));
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // With hiddenItem set to 4, getItem(4) shows the transparent drawable while 3 and 5 show
        // their symbols; the index must lie inside the symbol list.
        int resId = index == hiddenItem ? R.drawable.flat_transparent : symbols.get(index);
        view.setImageBitmap(activity.getCachedBitmap(resId));
        return view;
    }
}
