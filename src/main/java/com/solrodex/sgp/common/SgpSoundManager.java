/*
 * Constructing it makes the activity's volume keys control the music stream; it keeps no reference
 * afterward.
 */
package com.solrodex.sgp.common;

import android.media.AudioManager;

import com.solrodex.sgp.SgpBaseActivity;

/**
 * サウンド：音量キーがゲームの音量を操作するようにする
 */
public class SgpSoundManager {

	public SgpSoundManager(SgpBaseActivity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
