/*
 * Drives a grid list menu built on ListMenu's row, column, columns, topRow and visibleRows. Each
 * update moves the cursor from the game's key state, scrolls topRow so the cursor row stays
 * visible, then passes on to the inherited update. checkSelection turns a confirm press into the
 * cursor's item index. drawItem paints each cell in one of three styles chosen by getMode(), using
 * the DrawState that initialize creates and release drops, so initialize must run before any
 * drawItem call.
 */
package jp.co.cymevan.henri;

import jp.co.cymevan.library.Graphics;
import jp.co.cymevan.library.InputEvent;
import jp.co.cymevan.library.ListMenu;

public final class StageSelectPanel extends ListMenu {
	public int[]	values			= new int[10];
	private DrawState	drawState		= null;
	public boolean	allowWrap		= false;
	/**
	 * Set in place of wrapping when Up is pressed on row 0 while allowWrap is true; update never
	 * clears it.
	 */
	public boolean	atEnd			= false;

	private int holdCount;
	/**
	 * Starts at 2 and counts down once per update. checkSelection ignores confirm presses until it
	 * reaches 0, so the first two updates cannot confirm.
	 */
	private int moveDelay;
	
	Graphics graphics;
	GameMain game;
	
	public StageSelectPanel(GameMain mainApp, Graphics g) {
		graphics = g;
		game = mainApp;
		this.holdCount = 0;
		this.moveDelay = 2;
		this.allowWrap = false;
		this.atEnd = false;
	}
	
	/**
	 * Fills a centred bar a quarter of the menu width: for width 200 the bar is 50 wide and starts
	 * at x+75.
	 */
	private void drawMarker() {
		int x = this.posX + this.offsetX;
		int y = this.posY + getOffsetY();
		int width = this.width;
		int height = getViewHeight();
		graphics.setColor(114, 110, 96);
		graphics.fillRect(x + width / 2 - width / 2 / 2 / 2, y, width / 2 / 2, height);
	}
	
	@Override
	public final void initialize() {
		if (this.drawState == null) {
			this.drawState = new DrawState();
		}
	}

	@Override
	public final void applyClip(int x, int y, int w, int h) {
		// Mode 2 skips setClip, so its items draw unclipped; every other mode clips to the given
		// rectangle.
		switch (getMode()) {
		case 1:
			graphics.setClip(x, y, w, h);
			return;
		case 2:
			break;
		default:
			graphics.setClip(x, y, w, h);
			break;
		}
	}

	@Override
	public final void update(InputEvent input) {
		int direction = -1;

		// The countdown runs even when the list is empty or inactive.
		if (this.moveDelay > 0) {
			this.moveDelay--;
		}

		if (getItemCount() == 0)
			return;

		// Pulls the cursor back onto the last item if the item count has shrunk below it.
		if (getCursor() >= getItemCount()) {
			setCursor(getItemCount() - 1);
		}

		if (active) {
			// holdCount counts consecutive updates with any of the five keys held and drops to 0
			// once none is held.
			if (game.isLeftHeld() || game.isRightHeld() || game.isUpHeld() || game.isDownHeld() || game.isConfirmHeld()) {
				this.holdCount++;
			} else {
				this.holdCount = 0;
			}

			// a key held for 15 frames repeats every 4 frames
			if (getMode() != 1) {
				if (game.isLeftPressed() || (game.isLeftHeld() && this.holdCount >= 15)) {
					direction = 2;
				}
				if (game.isRightPressed() || (game.isRightHeld() && this.holdCount >= 15)) {
					direction = 3;
				}
			}
			// Checked after left and right, so a vertical direction overrides a horizontal one,
			// and Down, checked last, overrides Up.
			if (game.isUpPressed() || (game.isUpHeld() && this.holdCount >= 15)) {
				direction = 1;
			}
			if (game.isDownPressed() || (game.isDownHeld() && this.holdCount >= 15)) {
				direction = 0;
			}

			if (this.holdCount >= 15) {
				this.holdCount -= 4;
			}
			

			// Example: 7 items in 3 columns at column 2, row 1 (index 5); moving down gives 2+6=8,
			// which is past the end, so row returns to 0.
			if (direction == 0) {
				row++;
				if ((column + row * columns) >= getItemCount()) {
					row = 0;
				}
			} else if (direction == 1) {
				if (row > 0) {
					row--;
				} else {
					if (allowWrap) {
						atEnd = true;
					} else {
						// Up from row 0 jumps past the bottom and steps back until the cell
						// exists. With 7 items in 3 columns at column 2, row starts at 6+3=9 and
						// steps down to row 1 (index 5).
						row += (getItemCount() / columns) * columns + columns;
						while ((column + row * columns) >= getItemCount()) {
							row--;
						}
					}
				}

			} else if (direction == 2) {
				if (column > 0) {
					column--;
				} else {
					// Left from column 0 wraps to the row's last existing column. A single-column
					// list instead calls scrollRows(-visibleRows), or goes to the first item when
					// topRow is already 0.
					if (columns >= 2) {
						column = columns - 1;
						while ((column + row * columns) >= getItemCount()) {
							column--;
						}
					} else if (topRow == 0) {
						column = 0;
						row = 0;
					} else {
						scrollRows(-visibleRows);
					}
				}
			} else if (direction == 3) {
				// Right moves only when the cursor is not on the last item; on the last item
				// column resets to 0. A multi-column grid wraps to column 0 of the same row.
				if (column + row * columns < getItemCount() - 1) {
					if (column < columns - 1) {
						column++;
					} else {
						if (columns >= 2) {
							column = 0;
						} else {
							// Last-page test: with 10 items, 1 column and visibleRows 4, topRow 6
							// means the last page, so the cursor jumps to item 9 instead of
							// scrolling.
							if (topRow == (getItemCount() + columns - 1) / columns - visibleRows	|| totalRows < visibleRows) {
								row = (getItemCount() - 1) / columns;
								column = (getItemCount() - 1) % columns;
							} else {
								scrollRows(visibleRows);
							}
						}
					}
				} else {
					column = 0;
				}

			}

			// Example: row 9 with topRow 2 and visibleRows 4 sets topRow to 9-3=6.
			if (row < topRow) {
				topRow = row;
			} else if (row >= topRow + visibleRows) {
				topRow = row - (visibleRows - 1);
			}

			super.update(input);
		}
	}
	
	@Override
	public final void drawItem(String[] strings, int x, int y, int w, int h, boolean enabled, boolean usePressedState, int index) {
		// The pressed and enabled flags are set for this item only and cleared at the end, so one
		// item's look does not carry over to the next.
		if (usePressedState) {
			this.drawState.pressed = true;
		}
		if (enabled) {
			this.drawState.enabled = enabled;
			this.drawState.refresh();
		}
		this.drawState.apply(this.game.renderState);

		switch (getMode()) {
		case 1:
			this.game.drawItemFrame(getItemValue(getDrawingIndex(), 0), x, y, h);
			if (usePressedState) {
				graphics.drawImage
					(game.images[12],
					x + 180,
					y + h/2,
					3);
			}
			break;
		case 2:
			// Green marks an empty label and red a non-empty one; every tenth index also gets a
			// "No:" caption at the left edge.
			if (strings[0].equals("")) {
				this.graphics.setColor(0, 255, 0);
				this.graphics.fillRect(x, y, w, h);
			} else {
				this.graphics.setColor(255, 0, 0);
				this.graphics.fillRect(x, y, w, h);
			}
			if (index % 10 == 0) {
				this.graphics.setColor(255, 255, 255);
				this.graphics.drawString
					("No:" + index,
					10.0f,
					y + h/2,
					2);
			}
			if (usePressedState) {
				this.graphics.setColor(255, 255, 255);
				this.graphics.drawString
					("Select No:" + index,
					10.0f,
					20.0f,
					0);
			}
			break;
		default:
			this.graphics.setColor(255, 255, 255);
			this.graphics.fillRect(x, y, w, h);
		}

		// The label is drawn in black at the cell's middle point over every mode's background.
		this.graphics.setColor(0, 0, 0);
		this.graphics.drawString
			(strings[0],
			x + (w / 2),
			y + (h / 2),
			3);

		this.game.endItemDraw();

		this.drawState.enabled = false;
		this.drawState.pressed = false;
		// The game's render colour is reset to white so later drawing is not tinted.
		this.game.renderState.setColor(1.0f, 1.0f, 1.0f);
	}
	
	@Override
	public final int checkSelection(InputEvent input) {
		// A hit reported by ListMenu takes precedence. Otherwise a confirm press after moveDelay
		// picks the cursor cell: -2 means that item is not selectable and -1 means no selection.
		// Only results of 0 or more play sound 0.
		int idx = super.checkSelection(input);
		int result;
		if (idx != -1) {
			result = idx;
		} else {
			if (this.game.isConfirmPressed() && this.moveDelay == 0) {
				if (getItemCount() > 0) {
					idx = (column + row * columns);
					if (idx >= getItemCount()) {
						idx = -1;
					}
					if (isSelectable(idx)) {
						result = idx;
					} else {
						result = -2;
					}
				} else {
					result = -1;
				}
			} else {
				result = -1;
			}
		}

		if (result >= 0) {
			this.game.playSound(0);
		}
		return result;
	}
	
	@Override
	public final void release() {
		if (this.drawState != null) {
			this.drawState = null;
		}
		super.release();
	}
	
	@Override
	public final void preDraw() {
		graphics.resetClip();
		// alpha is scaled to 0-255 and clamped, so 0.5 gives 127. The previous alpha is restored
		// afterwards.
		int opacity = (int)(255.0f * alpha);
		if (opacity >= 255) {
			opacity = 255;
		}
		if (opacity <= 0) {
			opacity = 0;
		}
		int previousAlpha = this.game.renderState.setAlpha(opacity);
		if (totalRows > visibleRows) {
			this.drawMarker();
		}
		this.game.renderState.setAlpha(previousAlpha);
	}
	
	@Override
	public final void postDraw() {
		graphics.resetClip();
		// Same scaling and restore as preDraw, drawn after the items.
		int opacity = (int)(255.0f * alpha);
		if (opacity >= 255) {
			opacity = 255;
		}
		if (opacity <= 0) {
			opacity = 0;
		}
		int previousAlpha = this.game.renderState.setAlpha(opacity);
		if (totalRows > visibleRows) {
			this.drawMarker();
		}
		this.game.renderState.setAlpha(previousAlpha);
	}
}
