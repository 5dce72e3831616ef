/*
 * Robolectric tests drive EditInterface with an in-memory Editable. show fills the view only after
 * a touch has been received. The IME action is NEXT when a next field exists and DONE otherwise,
 * and a password field switches the input type. Sensitive words are masked in both the view and
 * the field, a soft keyboard is shown inside an activity, and a recycled touch event still leaves
 * the view pressed.
 */
package com.evdevel.libgdx.android.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evdevel.gdx.gui.interfaces.Editable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditInterfaceTest {
	EditInterface edit;

	/** A libGDX text field as the game hands it over. */
	static class Field implements Editable {
		String value, hint;
		boolean password;
		/**
		 * hasNext and next ignore res and follow only this link.
		 */
		Field next;

		Field(String value, String hint, boolean password, Field next) {
			this.value = value;
			this.hint = hint;
			this.password = password;
			this.next = next;
		}

		public void commit(String value) {
			this.value = value;
		}

		public Editable next(boolean res) {
			return next;
		}

		public boolean hasNext(boolean res) {
			return next != null;
		}

		public String getValue() {
			return value;
		}

		public boolean isPassWord() {
			return password;
		}

		public int getMaxLength() {
			return 20;
		}

		public String getHint() {
			return hint;
		}
	}

	@Before
	public void create() {
		// A fresh view is built on the application context for each test.
		edit = new EditInterface(RuntimeEnvironment.getApplication());
	}

	/**
	 * Sends an ACTION_UP at (1,1) first because show does nothing before a touch; show posts its
	 * work, so the main looper is idled before any check.
	 */
	void touchAndShow(Editable field) {
		long now = SystemClock.uptimeMillis();
		edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		edit.show(field);
		shadowOf(Looper.getMainLooper()).idle();
	}

	int imeOptions() {
		EditorInfo info = new EditorInfo();
		edit.onCreateInputConnection(info);
		// Keeps only the action bits of imeOptions.
		return info.imeOptions & EditorInfo.IME_MASK_ACTION;
	}

	@Test
	public void showFillsTheFieldAfterATouch() {
		Field password = new Field("secret", "密码", true, null);
		touchAndShow(new Field("tom", "用户名", false, password));
		assertEquals("tom", edit.getValue());
		assertEquals("用户名", edit.getHint().toString());
		assertEquals(EditorInfo.IME_ACTION_NEXT, imeOptions());

		// After moving to the password field through NEXT there is no further field, so the action
		// becomes DONE.
		edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("secret", edit.getValue());
		assertEquals(EditorInfo.IME_ACTION_DONE, imeOptions());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
	}

	@Test
	public void aTapOnAPlainFieldOpensTheKeyboardInTheActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		edit = new EditInterface(activity);
		FrameLayout layout = new FrameLayout(activity);
		layout.addView(new View(activity)); // the game's view
		// The view sits in a real activity layout so that InputMethodManager can show the soft
		// keyboard for it.
		layout.addView(edit, new FrameLayout.LayoutParams(1, 1));
		activity.setContentView(layout);
		shadowOf(Looper.getMainLooper()).idle();

		touchAndShow(new Field("tom", "用户名", false, null));
		assertEquals("tom", edit.getValue());
		assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
	}

	@Test
	public void typedSensitiveWordsAreMaskedAndCommitted() {
		Field name = new Field("", null, false, null);
		touchAndShow(name);
		edit.setText("你是傻逼吗");
		// The masked text is committed back to the field, and text without sensitive words
		// replaces it unchanged.
		assertEquals("你是**吗", edit.getValue());
		assertEquals("你是**吗", name.value);
		edit.setText("你好");
		assertEquals("你好", name.value);

		// typed through the keyboard, what follows a masked word stays behind it
		edit.setText("");
		InputConnection keyboard = edit.onCreateInputConnection(new EditorInfo());
		// Two commits: the first is masked to two asterisks, and the second is appended after
		// them.
		keyboard.commitText("去死", 1);
		keyboard.commitText("吧", 1);
		assertEquals("**吧", edit.getValue());
		assertEquals("**吧", name.value);
	}

	@Test
	public void theTouchIsReplayedAfterTheSystemRecyclesIt() {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		edit.onTouchEvent(down);
		down.recycle();
		// Obtaining a new event may reuse the recycled one, so EditInterface must keep its own
		// copy for the press to show.
		MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0); // reuses the recycled event
		edit.show(new Field("tom", null, false, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isPressed());
	}

	@Test
	public void showBeforeAnyTouchDoesNothing() {
		// No touch came first, so the value stays empty and the hint stays null.
		edit.show(new Field("tom", "用户名", false, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", edit.getValue());
		assertNull(edit.getHint());
	}
}
