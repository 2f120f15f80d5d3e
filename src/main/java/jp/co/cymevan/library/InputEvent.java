package jp.co.cymevan.library;

/**
 * The touch of one frame: a tap, where it landed.
 */
public final class InputEvent {
	public boolean	tapped	= false;
	public int		x		= 0;
	public int		y		= 0;
}
