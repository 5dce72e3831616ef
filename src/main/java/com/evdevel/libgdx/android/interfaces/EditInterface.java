/*
 * Bridges a text field drawn elsewhere to a native Android EditText that takes the real keyboard
 * input. onTouchEvent stores a touch, and show later posts work that loads the given Editable's
 * text, hint, length limit and IME settings, then replays that touch. Each text change is run
 * through MinGanCi.mingan and committed back to the current Editable. The Info object carries IME
 * settings from showNext to onCreateInputConnection, and a Next action moves straight on to the
 * Editable returned by next(false).
 */
package com.evdevel.libgdx.android.interfaces;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.evdevel.gdx.gui.interfaces.Editable;
import com.evdevel.gdx.gui.interfaces.KeyBoardInterface;
import com.evdevel.login.MinGanCi;

public class EditInterface extends EditText implements KeyBoardInterface {
	/**
	 * Bound to the looper of the thread that builds the view, so the posted setText, setHint and
	 * show work all runs on that thread.
	 */
	private Handler handler = new Handler();
	private Info info;
	/**
	 * Kept as a field so showNext can replace slot 0; the constructor starts it with a limit of
	 * Integer.MAX_VALUE, which in effect means no limit.
	 */
	private InputFilter[] filters;
	/**
	 * Field that receives committed text; null while no field is shown and after the last field in
	 * a chain.
	 */
	private Editable editable;
	private MotionEvent event;

	public EditInterface(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);
		setSingleLine(true);
		filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(Integer.MAX_VALUE);
		setFilters(filters);
		info = new EditInterface.Info();
	}

	public void setValue(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				EditInterface.this.setText(text);
			}
		});
	}

	public void setHit(final String hit) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				EditInterface.this.setHint(hit);
			}
		});
	}

	@Override
	public void setPassword(boolean res) {

	}

	public String getValue() {
		return this.getText().toString();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
								 int lengthBefore, int lengthAfter) {
		// Filter sensitive words; null means nothing needed replacing
		String mingan = MinGanCi.mingan(text + "");
		String value = mingan;
		if(mingan == null)
			value = text+ "";
		super.onTextChanged(value, start, lengthBefore, lengthAfter);
		// Every change, including the one caused by the posted setText from showNext, is pushed to
		// the current editable.
		if (editable != null) {
			editable.commit(""+value);
		}
		
		// Calling setText re-enters onTextChanged with the replaced text, and setSelection then
		// puts the cursor after its last character.
		if(mingan!=null){
			this.setText(mingan);
			this.setSelection(this.length());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Remember a copy of the touch (the system recycles the event) and replay it once an editable is shown
		this.event = MotionEvent.obtain(event);
		// Returning false without calling super leaves the touch unhandled until show replays the
		// stored copy.
		return false;
	}

	private void doEvent(MotionEvent event) {
		super.onTouchEvent(event);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		System.out.println("dddw" + editable);
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// Applied after super so Info's values replace what EditText filled in; before any
		// showNext runs they are 0 and null.
		outAttrs.imeOptions = info.imeOptions;
		outAttrs.inputType = info.inputType;
		outAttrs.actionId = info.actionId;
		outAttrs.actionLabel = info.actionLabel;
		return connection;
	}

	@Override
	public void onEditorAction(int actionCode) {

		if (editable != null && actionCode == EditorInfo.IME_ACTION_NEXT) {
			// editable is cleared whether or not a next field exists, so after the last field
			// further typing commits nowhere.
			Editable next = editable.next(false);
			editable = null;

			if (next != null) {
				showNext(next);
			} else {
				super.onEditorAction(actionCode);
			}
		} else {
			super.onEditorAction(actionCode);
		}
	}

	private void showNext(final Editable editable) {
		String text = editable.getValue();
		if (editable.isPassWord()) {
			info.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
		} else {
			info.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		}

		// Writes slot 0 of the array that the constructor passed to setFilters, sized to this
		// editable's maximum length.
		filters[0] = new InputFilter.LengthFilter(editable.getMaxLength());

		setInputType(info.inputType);

		// Next is chosen only when a following field exists, which lets onEditorAction advance;
		// otherwise Done ends the chain.
		if (editable.hasNext(false)) {
			info.imeOptions = EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
			info.actionId = EditorInfo.IME_ACTION_NEXT;
			info.actionLabel = "下一步";
		} else {
			info.imeOptions = EditorInfo.IME_ACTION_DONE;
			info.actionId = EditorInfo.IME_ACTION_DONE;
			info.actionLabel = "完成";
		}
		setHit(editable.getHint() == null ? "" : editable.getHint());
		if (text != null) {
			setValue("" + text);
		} else {
			setValue("");
		}
		// Assigned before the posted setText runs, so onTextChanged commits the loaded text to
		// this editable rather than to the previous one.
		this.editable = editable;
	}

	@Override
	public void draw(Canvas canvas) {

	}

	@Override
	public void show(final Editable editable) {
		// Cleared at once so nothing more is committed to the old field; nothing is shown unless a
		// touch was stored first.
		this.editable = null;
		if (event == null)
			return;
		if (editable != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the handler thread in this order: load the settings, take focus,
					// then let EditText handle the stored touch.
					showNext(editable);
					requestFocus();
					doEvent(event);
				}
			});
		}
	}

	@Override
	public void show(boolean visiable) {

	}

	/**
	 * IME settings filled by showNext and copied into EditorInfo by onCreateInputConnection.
	 */
	class Info {
		public int inputType;
		public int imeOptions;
		public int actionId;
		public String actionLabel;
	}
}
