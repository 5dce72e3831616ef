/*
 * A fixed-size, vertically scrolling list that builds one left-aligned row per adapter item, with
 * space left below each row.
 */
package com.evdevel.gdx.core.ui;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * 纵向滚动的列表, 每行是 adapter 的一个视图, 行间隔 space
 */
public class ListView extends ScrollPane {
	private final Table items = new Table();
	private final float space;

	public ListView(float width, float height, float space) {
		super(null);
		this.space = space;
		setActor(items);
		setSize(width, height);
		setScrollingDisabled(true, false);
		items.top().left();
	}

	public void setAdapter(Adapter<?> adapter) {
		// Rows from a previous adapter are removed before the new ones are added, so calling this
		// again replaces the list.
		items.clearChildren();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getView(i)).left().spaceBottom(space).row();
		}
	}

	@Override
	public float getPrefWidth() {
		// Preferred size is the size set in the constructor, so parent layouts keep it rather than
		// growing to fit the rows.
		return getWidth();
	}

	@Override
	public float getPrefHeight() {
		return getHeight();
	}
}
