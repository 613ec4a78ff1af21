package com.rendalin.dialog;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.rendalin.activities.R;

public class WheelSound {

	// sound pool to play click sounds
	private static SoundPool soundPool;
	private static int clickSoundId;

	
	/**
	 * Each instance releases and replaces the static pool and sound id used by all instances.
	 */
	public WheelSound(Context context){
		if (soundPool != null)
			soundPool.release();
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
		clickSoundId = soundPool.load(context, R.raw.click_sound, 1);
	}
	
	public void play(int nicksChanged){
		// At most three clicks per change. For example, a jump of 5 plays 3 and a jump of 0 plays
		// none.
		int sounds = Math.min(3, Math.abs(nicksChanged));
		for (int i = 0; i < sounds; ++i){
			soundPool.play(clickSoundId, (float) 0.03, (float) 0.03, 0, 0, 1);
		}
	}
}
