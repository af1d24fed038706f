/*
 * Tests BitmapTool and EGTAudioEngine under Robolectric: bitmaps decoded from assets and files,
 * background music on asset and file paths, and sound effects with rate, pan, volume and looping.
 * Each test gets a fresh activity from launch, and tearDown destroys it and clears the default
 * uncaught-exception handler.
 */
package org.egret.egretframeworknative.egretjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.egret.java.GameFrameAndroid.GameFrameAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EgretjniTest {

	private ActivityController<GameFrameAndroid> app;

	@Before
	public void launch() {
		app = Robolectric.buildActivity(GameFrameAndroid.class).setup();
	}

	@After
	public void tearDown() {
		app.pause().stop().destroy();
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void bitmapsFromAssetsAndFiles() throws Exception {
		// Invalid data then fails to decode instead of yielding a placeholder bitmap, so the null
		// asserts below mean something.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		BitmapTool tool = new BitmapTool();
		// The asset is 2 pixels wide and 3 high at 4 bytes per ARGB pixel, so 24 bytes; a second
		// call gives the same size.
		assertEquals(2 * 3 * 4, tool.getBitMapData("icon.png").length);
		assertEquals(2 * 3 * 4, tool.getBitMapData("icon.png").length);
		// A file that is not an image gives null rather than throwing.
		assertNull(tool.getBitMapData("bgm.mp3"));

		// A relative name is read as an asset; the copy below is read from an absolute file path.
		Bitmap asset = BitmapTool.createWithFile("icon.png");
		assertEquals(Bitmap.Config.ARGB_8888, asset.getConfig());
		assertEquals(3, asset.getHeight());
		File png = File.createTempFile("icon", ".png");
		Files.copy(app.get().getAssets().open("icon.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Bitmap file = BitmapTool.createWithFile(png.getPath());
		assertEquals(Bitmap.Config.ARGB_8888, file.getConfig());
		assertEquals(2, file.getWidth());
		File noImage = File.createTempFile("noimage", ".png");
		Files.write(noImage.toPath(), "no image".getBytes());
		assertNull(BitmapTool.createWithFile(noImage.getPath()));
	}

	@Test
	public void backgroundMusicFromAnAssetAndAFile() throws Exception {
		final List<MediaPlayer> players = new ArrayList<>();
		// Every data source reports a 60-second track, so prepare succeeds for any path.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Collects each created player so its state can be inspected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		EGTAudioEngine.playBackgroundMusic("bgm.mp3", true);
		assertTrue(EGTAudioEngine.isBackgroundMusicPlaying());
		assertTrue(players.get(0).isLooping());
		EGTAudioEngine.pauseBackgroundMusic();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());
		EGTAudioEngine.resumeBackgroundMusic();
		assertTrue(EGTAudioEngine.isBackgroundMusicPlaying());
		EGTAudioEngine.stopBackgroundMusic();
		assertFalse(EGTAudioEngine.isBackgroundMusicPlaying());
		EGTAudioEngine.rewindBackgroundMusic();
		// Rewind after stop prepares again, returns to position 0 and plays.
		assertEquals(0, shadowOf(players.get(0)).getCurrentPositionRaw());
		assertTrue(EGTAudioEngine.isBackgroundMusicPlaying());
		EGTAudioEngine.playBackgroundMusic("bgm.mp3", false);
		// Playing the same path again reuses the loaded player instead of making a new one.
		assertEquals(1, players.size());

		EGTAudioEngine.playBackgroundMusic("/music/theme.ogg", false);
		assertEquals(DataSource.toDataSource("/music/theme.ogg"), shadowOf(players.get(1)).getDataSource());
		// Loading a new path released the old player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		EGTAudioEngine.setBackgroundMusicVolume(0.25f);
		assertEquals(0.25f, EGTAudioEngine.getBackgroundMusicVolume(), 0);
		// The new volume is applied at once to the current player.
		assertEquals(0.25f, shadowOf(players.get(1)).getLeftVolume(), 0);
		assertTrue(EGTAudioEngine.isBackgroundMusicPlaying());
	}

	@Test
	public void effectsPlayWithRateVolumesAndLoop() {
		// The engine's EGTSound and its pool are reached by reflection so the playbacks can be
		// inspected.
		EGTSound sound = ReflectionHelpers.getStaticField(EGTAudioEngine.class, "_egtsound");
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(sound, "_soundPool"));

		EGTAudioEngine.setEffectsVolume(0.5f);
		assertEquals(0.5f, EGTAudioEngine.getEffectsVolume(), 0);
		// Effects volume 0.5, pan 0.5 and gain 1 give left 0.25 and right 0.5, played once at rate
		// 1.5.
		int shot = EGTAudioEngine.playEffect("/sfx/shot.ogg", false, 1.5f, 0.5f, 1.0f);
		// A gain of 0.8 gives 0.4 on both sides, and looping plays with loop −1.
		int rain = EGTAudioEngine.playEffect("/sfx/rain.ogg", true, 1.0f, 0.0f, 0.8f);
		assertTrue(shot != 0 && rain != 0);
		ShadowSoundPool.Playback played = pool.getPathPlaybacks("/sfx/shot.ogg").get(0);
		assertEquals(1.5f, played.rate, 0);
		assertEquals(0.25f, played.leftVolume, 0.001);
		assertEquals(0.5f, played.rightVolume, 0.001);
		assertEquals(0, played.loop);
		assertEquals(-1, pool.getPathPlaybacks("/sfx/rain.ogg").get(0).loop);
		assertEquals(0.4f, pool.getPathPlaybacks("/sfx/rain.ogg").get(0).leftVolume, 0.001);

		EGTAudioEngine.pauseEffect(shot);
		EGTAudioEngine.resumeEffect(shot);
		EGTAudioEngine.stopEffect(shot);
		EGTAudioEngine.pauseAllEffects();
		EGTAudioEngine.resumeAllEffects();
		EGTAudioEngine.stopAllEffects();
		EGTAudioEngine.unloadEffect("/sfx/shot.ogg");
		EGTAudioEngine.playEffect("/sfx/shot.ogg", false, 1.0f, 0.0f, 1.0f);
		List<ShadowSoundPool.Playback> shots = pool.getPathPlaybacks("/sfx/shot.ogg");
		assertEquals(2, shots.size());
		// After unloadEffect the path loads again under a new sound id.
		assertTrue(shots.get(0).soundId != shots.get(1).soundId);
	}
}
