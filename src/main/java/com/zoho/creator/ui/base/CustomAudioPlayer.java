/*
 * Only the static show method is used. It prepares the player synchronously before building any
 * UI, so a bad path or an unreadable file ends with the player released, a short error toast and
 * no dialog. Once playback starts, the dialog owns the player: its dismiss listener releases it
 * however the dialog closes.
 */
package com.zoho.creator.ui.base;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;

/** Plays an audio file in a dialog whose neutral button pauses and resumes it; closing the dialog releases the player. */
final class CustomAudioPlayer {

    private CustomAudioPlayer() {
    }

    static void show(String filePath, Activity activity) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            ZCToast.makeText(activity, activity.getString(R.string.an_error_has_occured), Toast.LENGTH_SHORT).show();
            return;
        }
        player.start();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(new File(filePath).getName())
                .setNeutralButton(R.string.audioplayer_label_pause, null)
                .setNegativeButton(R.string.audioplayer_label_close, null)
                .setOnDismissListener(d -> player.release())
                .show();
        // Set after show() because the button exists only then. Replacing its click listener keeps
        // the dialog open on click, where the builder's button would otherwise dismiss it.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            // The label is read back after the toggle, so it names what the next click will do.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setText(player.isPlaying() ? R.string.audioplayer_label_pause : R.string.audioplayer_label_play);
        });
    }
}
