/*
 * Base for dialogs whose whole content is laid out by the subclass's build(), which runs inside
 * this constructor.
 */
package com.evdevel.gdx.core.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;

/**
 * 对话框的基类: 创建时由子类的 build() 搭建内容
 */
public abstract class BaseDialog extends Dialog {
	/**
	 * All dialogs share one WindowStyle, made on first use with a default BitmapFont and a white
	 * title colour.
	 */
	private static WindowStyle style;

	public BaseDialog() {
		super("", style());
		// 内容全由 build() 添加: 不留标题栏与按钮栏的位置
		clearChildren();
		pad(0);
		// build() runs before subclass field initializers, so it must not rely on fields they set.
		build();
	}

	private static WindowStyle style() {
		if (style == null) {
			style = new WindowStyle(new BitmapFont(), Color.WHITE, null);
		}
		return style;
	}

	public abstract void build();
}
