/*
 * Lets ItemTouchHelper reorder and delete songs by editing the static MainActivity.audioItems and
 * then telling the adapter, which reads that same list, what changed. Drags are limited to up and
 * down, swipes to start and end. Each list edit must come before its notify call, since the
 * adapter rebinds from the list.
 */
package com.quavenor.pesni.masha_bear.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.quavenor.pesni.masha_bear.MainActivity;
import com.quavenor.pesni.masha_bear.adapter.AudioListAdapter;
import com.quavenor.pesni.masha_bear.model.AudioItem;

/**
 * A vertical drag moves a song within MainActivity.audioItems, a sideways swipe removes it.
 */
public class AudioTouchCallback extends ItemTouchHelper.Callback {

    private final AudioListAdapter adapter;

    public AudioTouchCallback(AudioListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag directions come first and swipe directions second; START and END follow the layout
        // direction, so a swipe either way counts.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Remove, then insert at the target: with from 0 and to 2 in [A, B, C], removing A gives
        // [B, C], and adding at index 2 gives [B, C, A].
        AudioItem item = MainActivity.audioItems.remove(from);
        MainActivity.audioItems.add(to, item);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // The item is dropped from the list with no undo; notifyItemRemoved then animates the row
        // out.
        MainActivity.audioItems.remove(position);
        adapter.notifyItemRemoved(position);
    }
}
