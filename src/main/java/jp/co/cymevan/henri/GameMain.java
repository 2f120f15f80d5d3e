/*
 * Hosts a stage-select screen drawn into a fixed 320×480 bitmap. A main-thread Handler advances it
 * one step roughly every 33 ms between onResume and onPause. Key events set bits in heldKeys and
 * pressedKeys, and touches fill the shared InputEvent. Each step feeds that input to the panel,
 * logs a chosen stage, clears and redraws the bitmap, and then wipes the one-frame input. The
 * public key queries and drawing helpers read the same fields and the same Graphics.
 */
package jp.co.cymevan.henri;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import jp.co.cymevan.library.Graphics;
import jp.co.cymevan.library.InputEvent;

/**
 * The game's activity: runs the stage select frame by frame on its own screen bitmap.
 */
public final class GameMain extends Activity {
	static final String		TAG			= "GameMain";
	/**
	 * Delay between frames; the time step itself takes is added on top, so the real rate stays a
	 * little under 30 per second.
	 */
	static final int		FRAME_MS	= 33;
	static final String[]	STAGES		= { "1st STAGE", "2nd STAGE", "3rd STAGE", "4th STAGE" };

	/** Frame colours of the stage select, by an item's value. */
	private static final int[][] FRAME_COLORS = {
		{ 200, 200, 200 }, { 150, 200, 255 }, { 150, 230, 150 }, { 255, 220, 120 }
	};

	private static final int KEY_LEFT = 1;
	private static final int KEY_RIGHT = 2;
	private static final int KEY_UP = 4;
	private static final int KEY_DOWN = 8;
	private static final int KEY_CONFIRM = 16;

	public Graphics renderState;
	public Bitmap[] images = new Bitmap[13];
	Bitmap screen;
	StageSelectPanel panel;
	final InputEvent input = new InputEvent();

	/**
	 * heldKeys keeps a bit for each mapped key that is down. pressedKeys gets a bit only on a
	 * key's first down event and is cleared at the end of every step, so it lasts one frame.
	 */
	private int heldKeys = 0;
	private int pressedKeys = 0;
	private View view;
	SoundPool soundPool;
	private final int[] sounds = new int[1];
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			step();
			// Reposting after step keeps exactly one frame pending. removeCallbacks in onPause
			// breaks the chain, and onResume starts it again.
			handler.postDelayed(this, FRAME_MS);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		renderState = new Graphics(new Canvas(screen));
		images[12] = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);
		soundPool = new SoundPool.Builder().setMaxStreams(1).build();
		sounds[0] = soundPool.load(this, R.raw.select, 1);

		panel = new StageSelectPanel(this, renderState);
		panel.setMode(1);
		panel.place(40, 80, 240, 60, 1, 4);
		for (int i = 0; i < STAGES.length; i++) {
			// Each stage is added with its index i as its only value.
			panel.addItem(new String[] { STAGES[i] }, new int[] { i }, true);
		}

		view = new ScreenView(this);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(frame);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	/** One frame: the keys and touch move the panel, a chosen stage is logged, then it draws. */
	int step() {
		panel.update(input);
		// A negative result means nothing was chosen this frame; a non-negative one indexes STAGES
		// directly, so index 0 is logged as stage 1.
		int chosen = panel.checkSelection(input);
		if (chosen >= 0) {
			Log.i(TAG, "stage " + (chosen + 1) + " chosen: " + STAGES[chosen]);
		}
		// Lifting any clip left by the last item lets the background fill cover the whole bitmap.
		renderState.resetClip();
		renderState.setColor(30, 30, 60);
		renderState.fillRect(0, 0, screen.getWidth(), screen.getHeight());
		panel.draw();
		view.invalidate();
		// One-frame input is cleared only after the panel has read it, so a press or a tap counts
		// for exactly one step.
		pressedKeys = 0;
		input.tapped = false;
		return chosen;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = keyBit(keyCode);
		if (key == 0) {
			return super.onKeyDown(keyCode, event);
		}
		// Auto-repeat events keep the key held but do not count as new presses.
		if (event.getRepeatCount() == 0) {
			pressedKeys |= key;
		}
		heldKeys |= key;
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = keyBit(keyCode);
		if (key == 0) {
			return super.onKeyUp(keyCode, event);
		}
		// Releasing clears only the held bit. A press and release within one frame still leaves
		// the pressed bit set until step clears it.
		heldKeys &= ~key;
		return true;
	}

	private static int keyBit(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return KEY_LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return KEY_RIGHT;
		case KeyEvent.KEYCODE_DPAD_UP:
			return KEY_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return KEY_DOWN;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return KEY_CONFIRM;
		default:
			return 0;
		}
	}

	public final boolean isLeftHeld() { return (heldKeys & KEY_LEFT) != 0; }
	public final boolean isRightHeld() { return (heldKeys & KEY_RIGHT) != 0; }
	public final boolean isUpHeld() { return (heldKeys & KEY_UP) != 0; }
	public final boolean isDownHeld() { return (heldKeys & KEY_DOWN) != 0; }
	public final boolean isConfirmHeld() { return (heldKeys & KEY_CONFIRM) != 0; }
	public final boolean isLeftPressed() { return (pressedKeys & KEY_LEFT) != 0; }
	public final boolean isRightPressed() { return (pressedKeys & KEY_RIGHT) != 0; }
	public final boolean isUpPressed() { return (pressedKeys & KEY_UP) != 0; }
	public final boolean isDownPressed() { return (pressedKeys & KEY_DOWN) != 0; }
	public final boolean isConfirmPressed() { return (pressedKeys & KEY_CONFIRM) != 0; }

	/** Fills an item's frame, the panel's width, in the colour of its value. */
	public final void drawItemFrame(int value, int x, int y, int h) {
		// The value is clamped into the table, so -1 uses the first colour and 7 uses the last.
		int[] color = FRAME_COLORS[Math.max(0, Math.min(value, FRAME_COLORS.length - 1))];
		renderState.setColor(color[0], color[1], color[2]);
		// The fill spans the panel's width and leaves 2 pixels above and below, so a 60-high row
		// gets a 56-high fill starting at y + 2.
		renderState.fillRect(x, y + 2, panel.width, h - 4);
	}

	/** Lifts the clip that the item was drawn in. */
	public final void endItemDraw() {
		renderState.resetClip();
	}

	public final void playSound(int n) {
		// sounds holds only the select sound, so 0 is the only n in range.
		soundPool.play(sounds[n], 1.0f, 1.0f, 1, 0, 1.0f);
	}

	/** Shows the screen bitmap unscaled, so that touches land in its coordinates. */
	private final class ScreenView extends View {
		ScreenView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(screen, 0, 0, null);
		}

		/** A touch that ends is the frame's tap. */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only lifting a finger counts as a tap; down and move events are consumed without
			// effect.
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				input.tapped = true;
				input.x = (int) event.getX();
				input.y = (int) event.getY();
			}
			return true;
		}
	}
}
