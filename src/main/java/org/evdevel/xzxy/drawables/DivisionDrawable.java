/*
 * A sized Group that draws a nine-patch background, then a border inset by the style's offsets,
 * then its children on top.
 */
package org.evdevel.xzxy.drawables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * 指定大小的一组控件, 先画九宫格背景, 再画样式的边框
 */
public class DivisionDrawable extends Group {
	private final NinePatch ninePatch;
	private final DivisionDrawableStyle style;

	public DivisionDrawable(NinePatch ninePatch, float width, float height, DivisionDrawableStyle style) {
		this.ninePatch = ninePatch;
		this.style = style;
		setSize(width, height);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color c = getColor();
		// The actor's tint and the parent's alpha apply to both patches.
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		ninePatch.draw(batch, getX(), getY(), getWidth(), getHeight());
		// Example: width 960 with offsetX 20 draws the border from x + 20 across 920 pixels.
		style.border.draw(batch, getX() + style.offsetX, getY() + style.offsetY,
				getWidth() - 2 * style.offsetX, getHeight() - 2 * style.offsetY);
		super.draw(batch, parentAlpha);
	}

	public static class DivisionDrawableStyle {
		public NinePatch border;
		/** 边框距背景边缘的距离 */
		public float offsetX, offsetY;

		public DivisionDrawableStyle(NinePatch border, float offsetX, float offsetY) {
			this.border = border;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
	}
}
