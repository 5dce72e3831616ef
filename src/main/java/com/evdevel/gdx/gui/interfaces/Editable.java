/*
 * A text field the platform keyboard edits: value, hint, password flag, length limit and the next
 * field.
 */
package com.evdevel.gdx.gui.interfaces;

/**
 * 可由平台键盘编辑的文本框
 */
public interface Editable {
	void commit(String value);

	Editable next(boolean res);

	boolean hasNext(boolean res);

	String getValue();

	boolean isPassWord();

	int getMaxLength();

	String getHint();
}
