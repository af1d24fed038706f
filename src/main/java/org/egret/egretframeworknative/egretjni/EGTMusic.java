/*
 * Keeps at most one prepared MediaPlayer for background music and tracks its paused and stopped
 * state itself, since the player reports only whether it is playing. playBackgroundMusic loads
 * through preloadBackgroundMusic, which keeps the player for a path already loaded; otherwise it
 * releases the player through end and builds a new one. rewindBackgroundMusic then starts from
 * position zero. A failed load is logged and leaves _player null, and play, pause, resume, stop
 * and rewind then do nothing.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music on one MediaPlayer. A path starting with "/" is a file, anything else an asset.
 */
public class EGTMusic {

	private static final String TAG = "EGTMusic";

	private final Context _context;
	private MediaPlayer _player = null;
	private String _path = null;
	private boolean _isPaused = false;
	private boolean _isStopped = false;
	private float _volume = 1.0f;

	public EGTMusic(Context context) {
		_context = context;
	}

	public void preloadBackgroundMusic(String pPath) {
		// Playing the same path again keeps the current player instead of reloading. When _player
		// is null after a failed load, the same path is tried again.
		if (_player != null && pPath.equals(_path)) {
			return;
		}
		end();
		_player = createPlayer(pPath);
		_path = pPath;
	}

	public void playBackgroundMusic(String pPath, boolean isLoop) {
		preloadBackgroundMusic(pPath);
		if (_player == null) {
			return;
		}
		_player.setLooping(isLoop);
		rewindBackgroundMusic();
	}

	public void pauseBackgroundMusic() {
		if (_player != null && _player.isPlaying()) {
			_player.pause();
			_isPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (_player != null && _isPaused) {
			_player.start();
			_isPaused = false;
		}
	}

	public void stopBackgroundMusic() {
		if (_player != null && !_isStopped) {
			_player.stop();
			_isStopped = true;
			_isPaused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (_player == null) {
			return;
		}
		try {
			// A stopped MediaPlayer has to be prepared again before it can seek or start, which is
			// why stop sets _isStopped.
			if (_isStopped) {
				_player.prepare();
				_isStopped = false;
			}
			_player.seekTo(0);
			_player.start();
			_isPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "rewindBackgroundMusic: " + e);
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return _player != null && _player.isPlaying();
	}

	public float getBackgroundVolume() {
		return _volume;
	}

	public void setBackgroundVolume(float volume) {
		// Clamped to the range 0 to 1, so 1.5 becomes 1.0. The value is kept even with no player,
		// and createPlayer applies it to later players.
		_volume = Math.max(0.0f, Math.min(1.0f, volume));
		if (_player != null) {
			_player.setVolume(_volume, _volume);
		}
	}

	public void end() {
		if (_player != null) {
			_player.release();
		}
		_player = null;
		_path = null;
		_isPaused = false;
		_isStopped = false;
	}

	private MediaPlayer createPlayer(String pPath) {
		MediaPlayer player = new MediaPlayer();
		try {
			if (pPath.startsWith("/")) {
				player.setDataSource(pPath);
			} else {
				AssetFileDescriptor afd = _context.getAssets().openFd(pPath);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			player.prepare();
			player.setVolume(_volume, _volume);
			return player;
		} catch (Exception e) {
			Log.e(TAG, "can not play " + pPath + ": " + e);
			// The half-built player is released, and the null return tells callers that nothing is
			// loaded.
			player.release();
			return null;
		}
	}
}
