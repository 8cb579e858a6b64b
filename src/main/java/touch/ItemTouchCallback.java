package touch;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.yourstock.edit.StockEditAdapter;

import common.AppConstants;

/**
 * Up/down drag for the stock edit list. A drag starts only from a row's handle (StockEditActivity
 * calls startDrag), so long press is off; each move reorders the adapter's lists. The dragged row is
 * tinted by theme, and after the drop every row is bound again so the row numbers follow the new order.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private StockEditAdapter adapter;
    private int themeMode;

    public ItemTouchCallback(StockEditAdapter adapter, int themeMode) {
        this.adapter = adapter;
        this.themeMode = themeMode;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag is up and down only. The swipe flags are 0, so onSwiped is never reached.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Off so that only startDrag from a row's handle begins a drag.
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Called for each row the drag crosses, so the adapter's lists follow the drag step by
        // step. true accepts the move.
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // viewHolder is null when the drag ends (the idle state), hence the check.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            viewHolder.itemView.setBackgroundColor(themeMode == AppConstants.THEME_WHITE ? Color.LTGRAY : Color.DKGRAY);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The tint is cleared here because the row view may be recycled for another item.
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        // This runs once, after the drop, so every row number matches the final order.
        adapter.notifyDataSetChanged();
    }
}
