/*
 * Loads the shared atlas and builds the UI skin on it, using a 24-pixel FreeType font.
 */
package org.evdevel.xzxy.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * 公共资源: 公共图集与界面皮肤
 */
public class LoadPubAssets {
	public static TextureAtlas atlas_public;
	public static Skin skin;

	public static void load() {
		atlas_public = new TextureAtlas(Gdx.files.internal("assets/public.atlas"));
		// 文泉驿微米黑: 中文与拉丁字符; 字形按需生成, 生成器随字体一直保留
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
				Gdx.files.internal("assets/wqy-microhei.ttc"));
		FreeTypeFontParameter parameter = new FreeTypeFontParameter();
		parameter.size = 24;
		parameter.incremental = true;
		BitmapFont font = generator.generateFont(parameter);
		// Order matters: the atlas is passed to the skin and the font is added as default-font
		// before skin.json loads, so the JSON can refer to both by name.
		skin = new Skin(atlas_public);
		skin.add("default-font", font);
		skin.load(Gdx.files.internal("assets/skin.json"));
	}
}
