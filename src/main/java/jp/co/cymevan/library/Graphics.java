/*
 * Wraps a Canvas together with a current RGB colour, a per-channel tint and an alpha. Shapes and
 * text use the colour scaled by the tint, with the alpha applied. Images get the tint through a
 * LightingColorFilter and the alpha through a fresh paint. Clips stay one level above the save
 * taken in the constructor, so each setClip replaces the previous clip instead of nesting inside
 * it.
 */
package jp.co.cymevan.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

/**
 * Draws on a Canvas with a current colour, a tint that multiplies every colour, and an alpha.
 * Anchors: 0 top-left, bit 1 centres across, bit 2 centres down (3 centres both).
 */
public final class Graphics {
	private final Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int baseSave;

	private int red = 255;
	private int green = 255;
	private int blue = 255;
	private float tintRed = 1.0f;
	private float tintGreen = 1.0f;
	private float tintBlue = 1.0f;
	private int alpha = 255;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		// The save count before any clip. resetClip restores to it and saves again, so the canvas
		// never drops below this base.
		this.baseSave = canvas.save();
		paint.setTextSize(20);
	}

	public final void setColor(int r, int g, int b) {
		red = r;
		green = g;
		blue = b;
	}

	/** Sets the tint, from 0 to 1 for each channel. */
	public final void setColor(float r, float g, float b) {
		tintRed = r;
		tintGreen = g;
		tintBlue = b;
	}

	/** Sets the alpha and returns the one it replaces. */
	public final int setAlpha(int a) {
		int previous = alpha;
		alpha = a;
		return previous;
	}

	public final void fillRect(float x, float y, float w, float h) {
		canvas.drawRect(x, y, x + w, y + h, colorPaint());
	}

	public final void setClip(int x, int y, int w, int h) {
		resetClip();
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public final void resetClip() {
		canvas.restoreToCount(baseSave);
		canvas.save();
	}

	public final void drawString(String text, float x, float y, int anchor) {
		Paint p = colorPaint();
		Paint.FontMetrics metrics = p.getFontMetrics();
		if ((anchor & 1) != 0) {
			x -= p.measureText(text) / 2;
		}
		// Without bit 2, y moves down by the ascent, so the text's top sits at y. With bit 2 it
		// moves by half of ascent plus descent; for example, ascent -18 and descent 5 give y +
		// 6.5.
		y -= ((anchor & 2) != 0) ? (metrics.ascent + metrics.descent) / 2 : metrics.ascent;
		canvas.drawText(text, x, y, p);
	}

	public final void drawImage(Bitmap image, float x, float y, int anchor) {
		if ((anchor & 1) != 0) {
			x -= image.getWidth() / 2f;
		}
		if ((anchor & 2) != 0) {
			y -= image.getHeight() / 2f;
		}
		Paint p = new Paint();
		p.setAlpha(alpha);
		p.setColorFilter(new LightingColorFilter(Color.rgb((int) (255 * tintRed), (int) (255 * tintGreen), (int) (255 * tintBlue)), 0));
		canvas.drawBitmap(image, x, y, p);
	}

	private Paint colorPaint() {
		// Each channel is scaled by its tint: red 200 with a tint of 0.8 gives 160.
		paint.setColor(Color.argb(alpha, (int) (red * tintRed), (int) (green * tintGreen), (int) (blue * tintBlue)));
		return paint;
	}
}
