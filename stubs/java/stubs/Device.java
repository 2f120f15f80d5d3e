/*
 * Stand-in for a device: boots the game's launcher activity under Robolectric, presses the keys
 * named in -Dkeys (KeyEvent names without KEYCODE_, comma-separated), one a frame, writes the
 * screen to the PNG named by -Dscreen (target/screen.png) and prints what the game logged.
 * Run through surefire: mvn -B test -Dtest=stubs.Device -Dkeys=DPAD_DOWN,DPAD_CENTER
 */
package stubs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.cymevan.henri.GameMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

	private static final Duration FRAME = Duration.ofMillis(33);

	@Test
	public void run() throws Exception {
		Activity game = Robolectric.buildActivity(GameMain.class).setup().get();
		for (String name : System.getProperty("keys", "").split(",")) {
			if (!name.isEmpty()) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.trim());
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			}
			shadowOf(Looper.getMainLooper()).idleFor(FRAME);
		}

		View screen = game.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		String path = System.getProperty("screen", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(path)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + path);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameMain")) {
			System.out.println("GameMain: " + item.msg);
		}
	}
}
