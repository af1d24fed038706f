/*
 * Plays sound effects on one SoundPool limited to five streams. Sound ids are cached by path so
 * each file loads once, and stream ids from playEffect are recorded so stopAllEffects can stop
 * them. playEffect loads on demand through preloadEffect and returns 0 when loading or playing
 * fails. end releases the pool and empties both tables.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound effects on one SoundPool. A path starting with "/" is a file, anything else an asset.
 */
public class EGTSound {

	private static final String TAG = "EGTSound";
	private static final int MAX_STREAMS = 5;

	private final Context _context;
	private final SoundPool _soundPool;
	private final HashMap<String, Integer> _soundIds = new HashMap<String, Integer>();
	private final ArrayList<Integer> _streamIds = new ArrayList<Integer>();
	private float _volume = 1.0f;

	public EGTSound(Context context) {
		_context = context;
		_soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
	}

	public int preloadEffect(String path) {
		Integer soundId = _soundIds.get(path);
		if (soundId != null) {
			return soundId;
		}
		// SoundPool uses 0 for a failed load. Only non-zero ids are cached, so a path that failed
		// is tried again on the next call.
		int id = 0;
		try {
			if (path.startsWith("/")) {
				id = _soundPool.load(path, 1);
			} else {
				id = _soundPool.load(_context.getAssets().openFd(path), 1);
			}
		} catch (Exception e) {
			Log.e(TAG, "can not load " + path + ": " + e);
		}
		if (id != 0) {
			_soundIds.put(path, id);
		}
		return id;
	}

	/**
	 * Pitch is the rate (0.5 to 2); pan from -1 (left) to 1 (right) lowers the other side; gain and
	 * the effects volume scale both sides. Returns the stream id, 0 on failure.
	 */
	public int playEffect(String path, boolean isLoop, float pitch, float pan, float gain) {
		int soundId = preloadEffect(path);
		if (soundId == 0) {
			return 0;
		}
		// Example: effects volume 0.5, gain 1 and pan 0.5 give volume 0.5, left 0.5 × (1 − 0.5) =
		// 0.25 and right 0.5. A pan of 0 leaves both sides at the full volume.
		float volume = clamp(_volume * gain, 0.0f, 1.0f);
		float left = volume * (pan > 0 ? 1.0f - clamp(pan, 0.0f, 1.0f) : 1.0f);
		float right = volume * (pan < 0 ? 1.0f + clamp(pan, -1.0f, 0.0f) : 1.0f);
		// Priority 1; a loop of −1 repeats until stopped and 0 plays once. The rate is clamped to
		// between 0.5 and 2.
		int streamId = _soundPool.play(soundId, left, right, 1, isLoop ? -1 : 0, clamp(pitch, 0.5f, 2.0f));
		if (streamId != 0) {
			_streamIds.add(streamId);
		}
		return streamId;
	}

	public void pauseEffect(int streamId) {
		_soundPool.pause(streamId);
	}

	public void resumeEffect(int streamId) {
		_soundPool.resume(streamId);
	}

	public void stopEffect(int streamId) {
		_soundPool.stop(streamId);
		// The id is boxed so that remove drops that value from the list instead of treating it as
		// an index.
		_streamIds.remove(Integer.valueOf(streamId));
	}

	public float getEffectsVolume() {
		return _volume;
	}

	public void setEffectsVolume(float volume) {
		// Changes only effects played later; streams already playing keep the volumes they were
		// given.
		_volume = clamp(volume, 0.0f, 1.0f);
	}

	public void unloadEffect(String path) {
		Integer soundId = _soundIds.remove(path);
		if (soundId != null) {
			_soundPool.unload(soundId);
		}
	}

	public void pauseAllEffects() {
		_soundPool.autoPause();
	}

	public void resumeAllEffects() {
		_soundPool.autoResume();
	}

	public void stopAllEffects() {
		// Reaches only streams started through playEffect and not yet removed by stopEffect.
		for (int streamId : _streamIds) {
			_soundPool.stop(streamId);
		}
		_streamIds.clear();
	}

	public void end() {
		_soundPool.release();
		_soundIds.clear();
		_streamIds.clear();
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
