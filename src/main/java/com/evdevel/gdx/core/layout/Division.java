/*
 * A Table that can take a fixed size or a texture-region or nine-patch background, and can add a
 * cell sized to the actor's current size instead of its preferred size.
 */
package com.evdevel.gdx.core.layout;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * 布局块: 可带背景的表格
 */
public class Division extends Table {

	public Division() {
	}

	public Division(float width, float height) {
		setSize(width, height);
	}

	public Division(TextureRegion background) {
		setBackground(new TextureRegionDrawable(background));
	}

	public Division(NinePatch background) {
		setBackground(new NinePatchDrawable(background));
	}

	/**
	 * keepSize 为 true 时, 单元格取控件已设的大小
	 */
	public Cell<Actor> add(Actor actor, boolean keepSize) {
		Cell<Actor> cell = add(actor);
		if (keepSize) {
			// Example: an actor already sized 120x40 gets a 120x40 cell, whatever its preferred
			// size is.
			cell.size(actor.getWidth(), actor.getHeight());
		}
		return cell;
	}
}
