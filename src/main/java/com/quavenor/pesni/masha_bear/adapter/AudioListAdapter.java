/*
 * Binds the static list MainActivity.audioItems to RecyclerView rows; the adapter keeps no list of
 * its own, so every change to that list needs a notify call before rows match it. Each bind reads
 * the item's flags: playing picks the stop or play icon, repeat shows the repeat mark, and
 * settingsOpen shows or hides the ringtone, alarm and notification containers together. The holder
 * sends taps on the play button, the settings button and the three containers to one listener,
 * which tells them apart by the view it is passed.
 */
package com.quavenor.pesni.masha_bear.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavenor.pesni.masha_bear.MainActivity;
import com.quavenor.pesni.masha_bear.R;
import com.quavenor.pesni.masha_bear.model.AudioItem;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * One row per item of MainActivity.audioItems. Taps on the row's controls reach the listener
 * with the row's position.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {

    /**
     * view is the tapped control, so the listener tells the actions apart by its id.
     */
    public interface OnAudioClickListener {
        void onAudioClick(int position, View view);
    }

    private final Context context;
    /**
     * Stays null until set; taps before then do nothing.
     */
    private OnAudioClickListener onAudioClickListener;

    public AudioListAdapter(Context context) {
        this.context = context;
    }

    public void setOnAudioClickListener(OnAudioClickListener onAudioClickListener) {
        this.onAudioClickListener = onAudioClickListener;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        // The position comes from RecyclerView, so it must lie within the static list's current
        // size, which holds only if every change to the list was notified.
        AudioItem item = MainActivity.audioItems.get(position);
        holder.titleView.setText(item.getTitle());
        holder.authorView.setText(item.getAuthor());
        // The image names a drawable; an unknown or missing name shows the placeholder.
        int imageId = item.getImage() == null ? 0 : context.getResources().getIdentifier(item.getImage(), "drawable", context.getPackageName());
        holder.imageView.setImageResource(imageId != 0 ? imageId : R.drawable.ic_audio_placeholder);
        // Each flag is applied in both directions because a recycled holder keeps the icon and
        // visibilities of the item it last showed.
        holder.playButton.setImageResource(item.isPlaying() ? R.drawable.ic_stop_24dp : R.drawable.ic_play_24dp);
        holder.repeatView.setVisibility(item.isRepeat() ? VISIBLE : GONE);
        // One visibility for all three containers, so the panel opens and closes as a unit.
        int settingsVisibility = item.isSettingsOpen() ? VISIBLE : GONE;
        holder.ringtoneContainer.setVisibility(settingsVisibility);
        holder.alarmContainer.setVisibility(settingsVisibility);
        holder.notificationContainer.setVisibility(settingsVisibility);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size at call time, which is what RecyclerView relies on after
        // each notify call.
        return MainActivity.audioItems.size();
    }

    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView titleView, authorView;
        final ImageView imageView, repeatView;
        final ImageButton playButton;
        final View ringtoneContainer, alarmContainer, notificationContainer;

        AudioViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            authorView = itemView.findViewById(R.id.tvAuthor);
            imageView = itemView.findViewById(R.id.ivImage);
            repeatView = itemView.findViewById(R.id.ivRepeat);
            playButton = itemView.findViewById(R.id.ibPlay);
            ringtoneContainer = itemView.findViewById(R.id.containerRingtone);
            alarmContainer = itemView.findViewById(R.id.containerAlarm);
            notificationContainer = itemView.findViewById(R.id.containerNotification);
            // All five click targets share this holder as their listener; the row view itself gets
            // none here, so a tap elsewhere on the row does nothing.
            playButton.setOnClickListener(this);
            itemView.findViewById(R.id.ibSettings).setOnClickListener(this);
            ringtoneContainer.setOnClickListener(this);
            alarmContainer.setOnClickListener(this);
            notificationContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onAudioClickListener != null) {
                // The position is read at tap time, not at bind time, so it stays correct after
                // drags that move rows without rebinding them.
                onAudioClickListener.onAudioClick(getAdapterPosition(), view);
            }
        }
    }
}
