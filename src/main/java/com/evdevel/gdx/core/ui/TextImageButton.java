/*
 * A skin-styled button whose only content is one image, sized on creation to fit that image within
 * its style.
 */
package com.evdevel.gdx.core.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * 以图片(图上带字)为内容的按钮
 */
public class TextImageButton extends Button {

	public TextImageButton(TextureRegion region, Skin skin, String styleName) {
		super(skin, styleName);
		add(new Image(region));
		setSize(getPrefWidth(), getPrefHeight());
	}
}
