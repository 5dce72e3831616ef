/*
 * Holds process-wide game settings in one eagerly created instance: music volume and effect
 * volume, both starting at 1, and the platform services object, which stays null until setListener
 * is called, as DesktopLauncher does before the game starts.
 */
package com.evdevel.gdx.core;

import com.evdevel.gdx.core.interfaces.PlatformListener;

/**
 * 游戏的全局设置: 音乐与音效的音量, 平台服务
 */
public class GameManager {
	private static final GameManager instance = new GameManager();

	private float volume = 1;
	private float effect = 1;
	private PlatformListener listener;

	public static GameManager getInstance() {
		return instance;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public float getEffect() {
		return effect;
	}

	public void setEffect(float effect) {
		this.effect = effect;
	}

	public PlatformListener getListener() {
		return listener;
	}

	public void setListener(PlatformListener listener) {
		this.listener = listener;
	}
}
