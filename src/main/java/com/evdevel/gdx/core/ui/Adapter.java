/*
 * Holds a ListView's items in insertion order; subclasses build the row actor shown for each
 * position.
 */
package com.evdevel.gdx.core.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 的数据与每行的视图
 */
public abstract class Adapter<T> {
	private final List<T> items = new ArrayList<T>();

	public abstract Actor getView(int position);

	public T getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
		return items.get(position);
	}

	public void addItem(T item) {
		items.add(item);
	}

	public int getCount() {
		return items.size();
	}
}
