/*
 * Static audio facade that sends background-music calls to one EGTMusic and sound-effect calls to
 * one EGTSound. initEGTAudioEngine must run before any other method, because both delegates stay
 * null until then and every other call dereferences them. Calling init again replaces both
 * delegates with new instances for the given context. end releases both on a separate thread.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;

public class EGTAudioEngine {
	private static EGTMusic _egtmusic;

	private static EGTSound _egtsound;

	/**
	 * The context given to the most recent init call.
	 */
	private static Context _cur_context;

	public static void initEGTAudioEngine(Context context) {
		_cur_context = context;
		_egtmusic = new EGTMusic(context);
		_egtsound = new EGTSound(context);
	}

	// background management

	public static void preloadBackgroundMusic(String pPath) {
		_egtmusic.preloadBackgroundMusic(pPath);
	}

	public static void playBackgroundMusic(String pPath, boolean isLoop) {
		_egtmusic.playBackgroundMusic(pPath, isLoop);
	}

	public static void resumeBackgroundMusic() {
		_egtmusic.resumeBackgroundMusic();
	}

	public static void pauseBackgroundMusic() {
		_egtmusic.pauseBackgroundMusic();
	}

	public static void stopBackgroundMusic() {
		_egtmusic.stopBackgroundMusic();
	}

	public static void rewindBackgroundMusic() {
		_egtmusic.rewindBackgroundMusic();
	}

	public static boolean isBackgroundMusicPlaying() {
		return _egtmusic.isBackgroundMusicPlaying();
	}

	public static float getBackgroundMusicVolume() {
		return _egtmusic.getBackgroundVolume();
	}

	public static void setBackgroundMusicVolume(float volume) {
		_egtmusic.setBackgroundVolume(volume);
	}

	// effect management

	public static void preloadEffect(String path) {
		_egtsound.preloadEffect(path);
	}

	/**
	 * Path, loop flag, pitch, pan and gain are passed to EGTSound unchanged, and its int result is
	 * returned as is.
	 */
	public static int playEffect(String path, boolean isLoop, float pitch, float pan, float gain) {
		return _egtsound.playEffect(path, isLoop, pitch, pan, gain);
	}

	public static void resumeEffect(int soundId) {
		_egtsound.resumeEffect(soundId);
	}

	public static void pauseEffect(int soundId) {
		_egtsound.pauseEffect(soundId);
	}

	public static void stopEffect(int soundId) {
		_egtsound.stopEffect(soundId);
	}

	public static float getEffectsVolume() {
		return _egtsound.getEffectsVolume();
	}

	public static void setEffectsVolume(float volume) {
		_egtsound.setEffectsVolume(volume);
	}

	public static void unloadEffect(String path) {
		_egtsound.unloadEffect(path);
	}

	public static void pauseAllEffects() {
		_egtsound.pauseAllEffects();
	}

	public static void resumeAllEffects() {
		_egtsound.resumeAllEffects();
	}

	public static void stopAllEffects() {
		_egtsound.stopAllEffects();
	}

	// end

	public static void end() {
		// The caller returns at once. On the new thread, the music is ended before the sound
		// effects.
		new Thread(new Runnable() {
			public void run() {
				_egtmusic.end();
				_egtsound.end();
			}
		}).start();
	}
}
