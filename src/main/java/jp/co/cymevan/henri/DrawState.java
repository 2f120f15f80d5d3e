package jp.co.cymevan.henri;

import jp.co.cymevan.library.Graphics;

/**
 * The tint of an item being drawn: dimmed when it can't be chosen, full under the cursor, a
 * little lowered otherwise.
 */
public final class DrawState {
	public boolean	pressed	= false;
	public boolean	enabled	= false;
	private float	tint	= 1.0f;

	/** Takes the tint of a choosable item from pressed. */
	public final void refresh() {
		this.tint = this.pressed ? 1.0f : 0.8f;
	}

	public final void apply(Graphics renderState) {
		float t = this.enabled ? this.tint : 0.4f;
		renderState.setColor(t, t, t);
	}
}
