package jp.co.cymevan.henri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameMainTest {

	private static final int CURSOR = Color.rgb(255, 80, 0);
	private static final int MARKER = Color.rgb(114, 110, 96);

	private GameMain game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(GameMain.class).setup().get();
	}

	private void key(int action, int code) {
		game.dispatchKeyEvent(new KeyEvent(action, code));
	}

	/** Presses and releases a key, then runs one frame of the game. */
	private int press(int code) {
		key(KeyEvent.ACTION_DOWN, code);
		key(KeyEvent.ACTION_UP, code);
		return game.step();
	}

	private StageSelectPanel panel(int mode, int items, int columns, int visibleRows, int unselectable) {
		StageSelectPanel panel = new StageSelectPanel(game, game.renderState);
		panel.setMode(mode);
		panel.place(40, 80, 240, 60, columns, visibleRows);
		for (int i = 0; i < items; i++) {
			panel.addItem(new String[] { "S" + i }, new int[] { 0 }, i != unselectable);
		}
		game.panel = panel;
		return panel;
	}

	@Test
	public void choosesAStageFromTheKeys() {
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameMain.FRAME_MS));
		assertEquals(Color.rgb(150, 200, 255), game.screen.getPixel(50, 170));
		assertEquals(CURSOR, game.screen.getPixel(220, 170));
		assertNotEquals(CURSOR, game.screen.getPixel(220, 110));

		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameMain.FRAME_MS));
		assertEquals("stage 2 chosen: 2nd STAGE", ShadowLog.getLogsForTag(GameMain.TAG).get(0).msg);
		assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.select));
	}

	@Test
	public void cursorWrapsAndAHeldKeyRepeats() {
		assertEquals(-1, press(KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(3, game.panel.getCursor());
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(0, game.panel.getCursor());
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, game.panel.getCursor());

		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		int[] expected = new int[20];
		expected[1] = expected[15] = expected[19] = 1;
		for (int frame = 1, cursor = 0; frame < 20; frame++) {
			game.step();
			cursor = (cursor + expected[frame]) % 4;
			assertEquals("frame " + frame, cursor, game.panel.getCursor());
		}
	}

	@Test
	public void confirmWaitsTwoUpdatesAndRefusesAnUnchoosableStage() {
		panel(1, 2, 1, 4, 1);
		assertEquals(-1, press(KeyEvent.KEYCODE_ENTER));
		assertEquals(0, press(KeyEvent.KEYCODE_ENTER));

		shadowOf(game.soundPool).clearPlayed();
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(-2, press(KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(shadowOf(game.soundPool).wasResourcePlayed(R.raw.select));
		assertEquals(List.of("stage 1 chosen: 1st STAGE"), ShadowLog.getLogsForTag(GameMain.TAG).stream().map(l -> l.msg).toList());
	}

	@Test
	public void aTapChoosesTheStageUnderIt() {
		View screen = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 270, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 270, 0));
		assertEquals(3, game.step());
		assertEquals(3, game.panel.getCursor());
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 270, 0));
		assertEquals(-1, game.step());
	}

	@Test
	public void markerIsCentredAndOnlyShownWhenRowsOverflow() {
		game.step();
		assertNotEquals(MARKER, game.screen.getPixel(160, 85));

		panel(1, 6, 1, 4, -1);
		game.step();
		assertEquals(MARKER, game.screen.getPixel(130, 85));
		assertEquals(MARKER, game.screen.getPixel(189, 315));
		assertNotEquals(MARKER, game.screen.getPixel(129, 85));
		assertNotEquals(MARKER, game.screen.getPixel(190, 85));
	}

	@Test
	public void gridsWrapAcrossAShortLastRow() {
		for (int mode : new int[] { 0, 2 }) {
			StageSelectPanel panel = panel(mode, 11, 3, 3, -1);
			press(KeyEvent.KEYCODE_DPAD_LEFT);
			assertEquals(2, panel.getCursor());
			press(KeyEvent.KEYCODE_DPAD_RIGHT);
			assertEquals(0, panel.getCursor());
			press(KeyEvent.KEYCODE_DPAD_RIGHT);
			press(KeyEvent.KEYCODE_DPAD_UP);
			assertEquals(10, panel.getCursor());
			assertEquals(1, panel.topRow);
			press(KeyEvent.KEYCODE_DPAD_RIGHT);
			assertEquals(9, panel.getCursor());
			press(KeyEvent.KEYCODE_DPAD_LEFT);
			assertEquals(10, panel.getCursor());
			press(KeyEvent.KEYCODE_DPAD_UP);
			press(KeyEvent.KEYCODE_DPAD_RIGHT);
			assertEquals(8, panel.getCursor());
			press(KeyEvent.KEYCODE_DPAD_DOWN);
			assertEquals(2, panel.getCursor());
			assertEquals(0, panel.topRow);
		}
	}
}
