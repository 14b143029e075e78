/*
 * Plays the OPENING_MOVIE setting full-screen and leaves through next, which both completion and
 * any touch call; with no movie set it leaves at once.
 */
package com.solrodex.sgp.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.solrodex.sgp.SgpBaseActivity;

/**
 * オープニング動画（OPENING_MOVIE）を再生する。終わるかタップで、呼び出し元（request_code 1）か
 * ゲーム画面へ進む。
 */
public class SgpMovieActivity extends SgpBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				next();
			}
		});
		video.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				next();
				// Consuming the touch keeps the VideoView's own touch handling from running.
				return true;
			}
		});
		String movie = config.getString("OPENING_MOVIE");
		// An empty or blank setting skips playback and moves on straight away.
		if (movie == null || movie.trim().length() == 0) {
			next();
			return;
		}
		video.setVideoURI(Uri.parse(movie));
		video.start();
	}

	final void next() {
		// The touch listener sees each event of a tap; only the first one moves on.
		if (isFinishing()) {
			return;
		}
		// Only a request_code extra of 1 returns to the caller; without the extra it defaults to 0
		// and the game screen is opened.
		if (getIntent().getIntExtra("request_code", 0) != 1) {
			startActivity(new Intent(this, SgpWebviewActivity.class));
		}
		finish();
	}
}
