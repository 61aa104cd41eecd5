/*
 * The owner must keep the keyboard flag in step by calling setKeyBoardShowing. onKeyPreIme sees
 * keys before the input method does, which lets a back press be taken here. When the flag is false
 * or no callback is set, back goes on to the keyboard as usual.
 */
package com.ellebex.net.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that keeps a keyboard-showing flag set by its owner and reports the back key pressed
 * while the keyboard shows, before the keyboard itself gets it.
 */
public class CustomBackEditText extends EditText {

	private boolean isKeyBoardShowing = false;
	private BackKeyBoardCallback backKeyBoardCallback;

	public CustomBackEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isKeyBoardShowing() {
		return isKeyBoardShowing;
	}

	public void setKeyBoardShowing(boolean isKeyBoardShowing) {
		this.isKeyBoardShowing = isKeyBoardShowing;
	}

	public void setOnKeyBoardBackKeyPressed(BackKeyBoardCallback callback) {
		backKeyBoardCallback = callback;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// While the keyboard shows, back is consumed here; the callback hides the keyboard.
		if (keyCode == KeyEvent.KEYCODE_BACK && isKeyBoardShowing && backKeyBoardCallback != null) {
			// The down event is also consumed, but only the up event calls back, so one press
			// gives one callback.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				backKeyBoardCallback.onBackPressed();
			}
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public interface BackKeyBoardCallback {
		public void onBackPressed();
	}
}
