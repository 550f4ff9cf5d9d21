package cn.com.cyrotor.twof.system;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI track at a time. play(path) loads a track (play(null) only frees the last one),
 * play() starts or resumes it, stop() stops it. The loop count, volume (0-100) and mute carry
 * over to every track. A failure to play is printed, never thrown.
 */
public final class MusicPlayer {
	private static Player player;
	private static PlayerListener listener;
	private static int loops = 1;
	private static int volume = 100;
	private static boolean muted;

	public static void play(String path) {
		if (player != null) {
			player.close();
			player = null;
		}
		if (path == null) {
			System.gc();
			return;
		}
		try {
			player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream(path), "audio/midi");
			player.realize();
			if (listener != null) {
				player.addPlayerListener(listener);
			}
		} catch (Throwable e) {
			player = null;
			System.out.println("MusicPlayer.play(" + path + "): " + e);
		}
	}

	public static void play() {
		try {
			if (player != null && player.getState() != Player.STARTED) {
				player.setLoopCount(loops);
				applyVolume();
				player.start();
			}
		} catch (Throwable e) {
			System.out.println("MusicPlayer.play(): " + e);
		}
	}

	public static void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Throwable e) {
			System.out.println("MusicPlayer.stop(): " + e);
		}
	}

	/** Times a track plays (-1: for ever), from its next start. */
	public static void setLoops(int count) {
		loops = count;
	}

	/** The listener of the tracks loaded from now on. */
	public static void setListener(PlayerListener l) {
		listener = l;
	}

	public static int getVolume() {
		return volume;
	}

	public static void setVolume(int level) {
		volume = level;
		applyVolume();
	}

	public static boolean isMuted() {
		return muted;
	}

	public static void setMuted(boolean mute) {
		muted = mute;
		applyVolume();
	}

	private static void applyVolume() {
		VolumeControl control = player == null ? null : (VolumeControl) player.getControl("VolumeControl");
		if (control != null) {
			control.setLevel(volume);
			control.setMute(muted);
		}
	}
}
