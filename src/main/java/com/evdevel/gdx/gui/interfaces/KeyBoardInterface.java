/*
 * Platform keyboard that the game hands a field to edit, or shows and hides.
 */
package com.evdevel.gdx.gui.interfaces;

/**
 * 平台的键盘: 文本框获得焦点时把自己交给它
 */
public interface KeyBoardInterface {
	void setPassword(boolean res);

	void show(Editable editable);

	void show(boolean visiable);
}
