/*
 * Loads the home-screen atlas into a static field; call load() before reading atlas_home.
 */
package org.evdevel.xzxy.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * 主界面资源
 */
public class LoadHomeAssets {
	public static TextureAtlas atlas_home;

	public static void load() {
		atlas_home = new TextureAtlas(Gdx.files.internal("assets/home.atlas"));
	}
}
