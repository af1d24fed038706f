/*
 * Carries touches, back and menu keys, edit-text changes, pause, resume and stop requests from the
 * UI thread to the GL thread. Each one is wrapped in a Runnable passed to queueEvent, and
 * MyRenderer handles it there. The constructor sets up a GLES 2 context and gives the renderer the
 * screen size before setRenderer starts rendering. The last view built is kept in the static
 * _gl2jniview. releaseGL2JNIView clears it and first tells the attached edit text to drop its link
 * back.
 */
package org.egret.egretframeworknative;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.egret.egretframeworknative.egretjni.EGTEditText;

/**
 * The game's GL view: hands touches, keys, text and lifecycle to the renderer on the GL thread.
 */
public class GL2JNIView extends GLSurfaceView {

    /**
     * Each constructor call overwrites this, so it points at the newest view until
     * releaseGL2JNIView sets it to null.
     */
    public static GL2JNIView _gl2jniview = null;

    private final MyRenderer mRenderer;
    private EGTEditText mEditText = null;

    public GL2JNIView(Context context) {
        super(context);
        _gl2jniview = this;
        // GLSurfaceView only accepts the client version before setRenderer, so this call must stay
        // above it.
        setEGLContextClientVersion(2);
        mRenderer = new MyRenderer();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Full display size in pixels, handed over before setRenderer so the renderer has it when
        // the surface is first created.
        mRenderer.setScreenWidthAndHeight(metrics.widthPixels, metrics.heightPixels);
        setRenderer(mRenderer);
        // Lets the view take focus while in touch mode, so key presses such as back reach
        // onKeyDown.
        setFocusableInTouchMode(true);
    }

    public static void releaseGL2JNIView() {
        // Both checks are needed, because a view may be released without an edit text ever being
        // attached.
        if (_gl2jniview != null && _gl2jniview.mEditText != null) {
            _gl2jniview.mEditText.releaseGL2JNIView();
        }
        _gl2jniview = null;
    }

    public void setEGTEditText(EGTEditText edittext) {
        mEditText = edittext;
        // The link is two-way: the edit text keeps this view as well as this view keeping it.
        mEditText.setGL2JNIView(this);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change is replayed as one delete-backward for each replaced character, then
                // one insert of the new characters. For example, replacing "ab" with "x" queues
                // two deletes and then insert "x", in that order.
                for (int i = 0; i < before; i++) {
                    queueEvent(new Runnable() {
                        public void run() {
                            mRenderer.handleDeleteBackward();
                        }
                    });
                }
                if (count > 0) {
                    // Copied into a String now, because the editable s keeps changing before the
                    // queued runnable runs.
                    final String text = s.subSequence(start, start + count).toString();
                    queueEvent(new Runnable() {
                        public void run() {
                            mRenderer.handleInsertText(text);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void stopGame() {
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.stopGame();
            }
        });
    }

    public void handlekeyboardFinish() {
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.handleKeyboardFinish();
            }
        });
    }

    @Override
    public void onPause() {
        // The superclass pause runs first, and then the renderer is told on the GL thread.
        super.onPause();
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.handleOnPause();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.handleOnResume();
            }
        });
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every pointer is copied into final arrays now, because the MotionEvent object is
        // recycled after dispatch, before the queued runnables run.
        final int count = event.getPointerCount();
        final int[] ids = new int[count];
        final float[] xs = new float[count];
        final float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        // For POINTER_DOWN and POINTER_UP this is the pointer that changed; for DOWN and UP it is
        // 0. Down and up events send that one pointer, while move and cancel events send every
        // pointer.
        final int index = event.getActionIndex();
        final int id = ids[index];
        final float x = xs[index];
        final float y = ys[index];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.handleActionDown(id, x, y);
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.handleActionMove(ids, xs, ys);
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.handleActionUp(id, x, y);
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.handleActionCancel(ids, xs, ys);
                    }
                });
                break;
        }
        // Always claims the event, so the view keeps getting the rest of the gesture.
        return true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Only back and menu are forwarded to the renderer. The superclass still handles every
        // key, these two included.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            queueEvent(new Runnable() {
                public void run() {
                    mRenderer.handleReturnOrMenuKeyDown(keyCode);
                }
            });
        }
        return super.onKeyDown(keyCode, event);
    }
}
