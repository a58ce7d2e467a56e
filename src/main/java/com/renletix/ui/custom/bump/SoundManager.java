package com.renletix.ui.custom.bump;

import android.content.Context;
import android.util.SparseIntArray;

import com.renletix.hbusiness.RenleTixService;

/**
 * Plays raw sound resources registered under an index. The sound goes through
 * RenleTixService.playSound, the same player the bump panel uses.
 */
public class SoundManager {
	private Context context;
	private SparseIntArray sounds;

	public void initSounds(Context context) {
		this.context = context;
		sounds = new SparseIntArray();
	}

	/**
	 * Registers rawResId under index; an index added twice keeps the last resource.
	 */
	public void addSound(int index, int rawResId) {
		sounds.put(index, rawResId);
	}

	/**
	 * Stops whatever RenleTixService is playing and plays the sound registered under index.
	 */
	public void playSound(int index) {
		RenleTixService.playSound(context, sounds.get(index));
	}
}
