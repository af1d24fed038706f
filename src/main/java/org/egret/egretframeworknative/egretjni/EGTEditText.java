/*
 * Text field for the runtime's soft-keyboard input. When the IME reports Done, it tells the static
 * GL view that input has finished. When Back is pressed, it moves focus to the GL view set through
 * setGL2JNIView, if one is set.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.egret.egretframeworknative.GL2JNIView;

public class EGTEditText extends EditText
{
	public EGTEditText(Context context) {
		super(context);
	}
	
	public void finalize() throws Throwable
	{
		super.finalize();
	}
	
	public EGTEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EGTEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Used only by onKeyDown to return focus. It is null until setGL2JNIView runs or after
	 * releaseGL2JNIView.
	 */
	private GL2JNIView _glview;
	
	public void setGL2JNIView(GL2JNIView view)
	{
		_glview = view;
	}

	public void releaseGL2JNIView()
	{
		_glview = null;
	}
	
	@Override
	public void onEditorAction(int actionCode) {
		super.onEditorAction(actionCode);
		// The Done action uses the static GL2JNIView._gl2jniview instead of _glview, so it works
		// even if setGL2JNIView was never called.
		if(actionCode == EditorInfo.IME_ACTION_DONE)
		{
			if(GL2JNIView._gl2jniview != null)
			{
				GL2JNIView._gl2jniview.handlekeyboardFinish();
			}
		}
	}
	@Override
	public void onBeginBatchEdit()
	{
		super.onBeginBatchEdit();
	}
	@Override
	public void onEndBatchEdit()
	{
		super.onEndBatchEdit();
	}
	@Override
	public boolean onKeyDown (int pKeyCode, KeyEvent pKeyEvent)
	{
		// This returns true whatever super decided, so every key event counts as handled here.
		super.onKeyDown(pKeyCode, pKeyEvent);
		if(_glview!= null && pKeyCode == KeyEvent.KEYCODE_BACK)
		{
			_glview.requestFocus();
		}
		return true;
	}
}
