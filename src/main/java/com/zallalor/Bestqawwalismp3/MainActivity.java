/*
 * Keeps at most one MediaPlayer alive: each tap releases the current player before building a new
 * one, and destroying the screen releases whatever remains, so two rows never play at once.
 */
package com.zallalor.Bestqawwalismp3;

import android.app.ListActivity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;

/** The launcher screen: lists songlist.songs and streams songlist.urls[i] when row i is tapped. */
public class MainActivity extends ListActivity {

    /**
     * Null when nothing is loaded, after a failed data source, and after onDestroy.
     */
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, songlist.songs));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        release();
        player = new MediaPlayer();
        // Playback begins only when the asynchronous prepare started below completes.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(songlist.urls[position]);
            player.prepareAsync();
        } catch (IOException e) {
            // A failed setDataSource leaves player null, so the next tap starts from a clean
            // state.
            release();
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
