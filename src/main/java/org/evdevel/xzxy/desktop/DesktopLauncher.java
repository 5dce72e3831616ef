/*
 * Runs the game in a 960x540 desktop window, matching the size of the stage's viewport.
 */
package org.evdevel.xzxy.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.evdevel.gdx.core.GameManager;

import org.evdevel.xzxy.XzxyGame;

/**
 * 桌面启动, 代替手机: 960x540 的窗口
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		// The billing listener is set before the application starts, so the game can reach it from
		// its first frame.
		GameManager.getInstance().setListener(new SmsBillingStandIn());
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("魔域苍穹");
		config.setWindowedMode(960, 540);
		new Lwjgl3Application(new XzxyGame(), config);
	}
}
