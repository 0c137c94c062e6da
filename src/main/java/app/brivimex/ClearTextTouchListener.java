/*
 * Touch listener that empties an EditText when a finger lifts over its right-hand compound
 * drawable, the clear icon that SearchTextWatcher adds while the field holds text. Every mode runs
 * the same check, so the mode value does not change behaviour.
 */
package app.brivimex;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class ClearTextTouchListener implements View.OnTouchListener
{
	public final EditText editText;
	public final int mode;

	public ClearTextTouchListener(EditText editText, int mode) {
		this.mode = mode;
		this.editText = editText;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean toRet = false;
		switch (mode) {
			case 0:
				// getCompoundDrawables returns left, top, right, bottom, so index 2 is the
				// right-hand icon; it is null when none is set, as after SearchTextWatcher removes
				// it for empty text.
				final int cancelDrawableIndex = 2;
				Drawable cancelDrawable = editText.getCompoundDrawables()[cancelDrawableIndex];
				// Only ACTION_UP can clear, so down and move events return false and reach the
				// EditText as usual.
				if (cancelDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
					// Compares the touch's x within the field with the field's width minus the icon
					// width. With width 1080 and a 48 px icon, a tap at x 1032 or beyond clears
					// the field.
					float touchX = event.getX();
					float buttonX = editText.getWidth() - cancelDrawable.getBounds().width();
					if (touchX >= buttonX) {
						editText.setText("");
						// Returning true keeps the EditText's own onTouchEvent from seeing this up
						// event.
						toRet=true;
					}
				}
				break;
			case 1:
				final int cancelDrawableIndex2 = 2;
				Drawable cancelDrawable2 = editText.getCompoundDrawables()[cancelDrawableIndex2];
				if (cancelDrawable2 != null && event.getAction() == MotionEvent.ACTION_UP) {
					float touchX = event.getX();
					float buttonX = editText.getWidth() - cancelDrawable2.getBounds().width();
					if (touchX >= buttonX) {
						editText.setText("");
						toRet=true;
					}
				}
				break;
			case 2:
				final int cancelDrawableIndex3 = 2;
				Drawable cancelDrawable3 = editText.getCompoundDrawables()[cancelDrawableIndex3];
				if (cancelDrawable3 != null && event.getAction() == MotionEvent.ACTION_UP) {
					float touchX = event.getX();
					float buttonX = editText.getWidth() - cancelDrawable3.getBounds().width();
					if (touchX >= buttonX) {
						editText.setText("");
						toRet=true;
					}
				}
				break;
			default:
				final int cancelDrawableIndex4 = 2;
				Drawable cancelDrawable4 = editText.getCompoundDrawables()[cancelDrawableIndex4];
				if (cancelDrawable4 != null && event.getAction() == MotionEvent.ACTION_UP) {
					float touchX = event.getX();
					float buttonX = editText.getWidth() - cancelDrawable4.getBounds().width();
					if (touchX >= buttonX) {
						editText.setText("");
						toRet=true;
					}
				}
				break;
		}

		return toRet;
	}
}
