/*
 * One eagerly created object holding the game's pause flag and the music and sound levels to
 * restore after muting; they start at 0 and false.
 */
package org.evdevel.xzxy.utils;

/**
 * 游戏状态: 静音前的音量, 暂停
 */
public class Singleton {
	private static final Singleton instance = new Singleton();

	private float lastMusic;
	private float lastSound;
	private boolean gamePause;

	public static Singleton getIntance() {
		return instance;
	}

	public float getLastMusic() {
		return lastMusic;
	}

	public void setLastMusic(float lastMusic) {
		this.lastMusic = lastMusic;
	}

	public float getLastSound() {
		return lastSound;
	}

	public void setLastSound(float lastSound) {
		this.lastSound = lastSound;
	}

	public boolean isGamePause() {
		return gamePause;
	}

	public void setGamePause(boolean gamePause) {
		this.gamePause = gamePause;
	}
}
