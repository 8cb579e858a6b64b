/*
 * Lets the edit list's adapter ask its activity to start dragging a row when its drag icon is
 * pressed.
 */
package com.lorrilix.yourstock.edit;

public interface StockItemCallback {
    /**
     * Called on touch-down; the activity hands the holder to ItemTouchHelper.startDrag.
     */
    void onStartDrag(StockEditAdapter.StockItemViewHolder holder);
}
