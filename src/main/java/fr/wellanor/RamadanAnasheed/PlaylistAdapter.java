/*
 * Adapts a Playlist to a list view, where a row's position is its track index and the current
 * track is drawn in bold. setPlaylist swaps the shown list and triggers a redraw. A null playlist
 * shows as an empty list.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist in a list, one row per track, list position equal to playlist index. The row
 * layout is a TextView; it shows the title, else the uri, in bold for the current track.
 */
class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// The view redraws from the new playlist; the same call is needed whenever the current
		// index changes, or the bold row becomes stale.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across different playlists.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the cast requires the layout's root view to be a
		// TextView.
		TextView row = (TextView) (convertView != null ? convertView
				: inflater.inflate(rowLayoutId, parent, false));
		AudioItem item = getItem(position);
		row.setText(item.getTitle() != null ? item.getTitle() : item.getUri());
		// The typeface is set in both cases because a recycled row may still be bold from an
		// earlier track.
		row.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		return row;
	}
}
