/*
 * Passes ItemTouchHelper drag and swipe events on to a DragListener as adapter positions. Grid and
 * staggered grid layouts may drag in all four directions and cannot swipe; for other layouts the
 * listener chooses the movement flags. Call setListener before the helper runs onSwiped, onMove or
 * getMovementFlags on a non-grid layout, because listener is used with no null check.
 */
package com.alvoria.phone.view.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alvoria.phone.utils.LogUtils;

public class DragItemCallback extends ItemTouchHelper.Callback {
    private DragListener listener;

    public interface DragListener {
        void onItemSwiped(int position);

        int resolveMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        void onItemMoved(int fromPosition, int toPosition);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        LogUtils.logInfo("drag", "onSelectedChanged");
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        LogUtils.logInfo("drag", "clearView");
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        LogUtils.logInfo("drag", "onSwiped");
        // The position is read when the swipe finishes and is passed to the listener as is.
        int position = viewHolder.getAdapterPosition();
        listener.onItemSwiped(position);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        LogUtils.logInfo("drag", "onMove");
        int position = viewHolder.getAdapterPosition();
        int targetPosition = viewHolder1.getAdapterPosition();
        listener.onItemMoved(position, targetPosition);
        // Returning true tells ItemTouchHelper the move was applied, so dragging carries on from
        // the target position.
        return true;
    }

    public void setListener(DragListener dragListener) {
        listener = dragListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        LogUtils.logInfo("drag", "getMovementFlags");
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            // grids can be dragged in every direction
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            // Other layouts leave the drag and swipe directions entirely to the listener.
            return listener.resolveMovementFlags(recyclerView, viewHolder);
        }
    }
}
