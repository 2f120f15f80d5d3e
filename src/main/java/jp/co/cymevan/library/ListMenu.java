package jp.co.cymevan.library;

import java.util.ArrayList;
import java.util.List;

/**
 * A list or grid of items, a cursor over it and a window of visible rows. Subclasses draw the
 * items through the hooks, which draw() calls in order: preDraw, then applyClip and drawItem for
 * each visible item, then postDraw.
 */
public abstract class ListMenu {
	public int		posX		= 0;
	public int		posY		= 0;
	public int		offsetX		= 0;
	public int		offsetY		= 0;
	public int		width		= 0;
	public int		itemHeight	= 0;
	public int		row			= 0;
	public int		column		= 0;
	public int		columns		= 1;
	public int		topRow		= 0;
	public int		visibleRows	= 1;
	public int		totalRows	= 0;
	public float	alpha		= 1.0f;
	public boolean	active		= true;

	private int mode = 0;
	private int drawingIndex = -1;
	private final List<String[]> itemStrings = new ArrayList<String[]>();
	private final List<int[]> itemValues = new ArrayList<int[]>();
	private final List<Boolean> itemSelectable = new ArrayList<Boolean>();

	public abstract void initialize();

	public abstract void applyClip(int x, int y, int w, int h);

	public abstract void drawItem(String[] strings, int x, int y, int w, int h, boolean enabled, boolean usePressedState, int index);

	public abstract void preDraw();

	public abstract void postDraw();

	/** Sets where the list stands: its cells are width / columns wide and itemHeight high. */
	public final void place(int x, int y, int width, int itemHeight, int columns, int visibleRows) {
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.itemHeight = itemHeight;
		this.columns = columns;
		this.visibleRows = visibleRows;
		this.totalRows = (getItemCount() + columns - 1) / columns;
	}

	public final void addItem(String[] strings, int[] values, boolean selectable) {
		itemStrings.add(strings);
		itemValues.add(values);
		itemSelectable.add(selectable);
		this.totalRows = (getItemCount() + columns - 1) / columns;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return mode;
	}

	public final int getOffsetY() {
		return offsetY;
	}

	public final int getViewHeight() {
		return visibleRows * itemHeight;
	}

	public final int getItemCount() {
		return itemStrings.size();
	}

	/** The cursor as a flat index: column + row * columns. */
	public final int getCursor() {
		return column + row * columns;
	}

	public final void setCursor(int index) {
		row = index / columns;
		column = index % columns;
	}

	/** Moves the window and the cursor row by rows, within the list. */
	public final void scrollRows(int rows) {
		topRow = Math.max(0, Math.min(topRow + rows, totalRows - visibleRows));
		row = Math.max(0, Math.min(row + rows, totalRows - 1));
		if (getCursor() >= getItemCount()) {
			setCursor(getItemCount() - 1);
		}
	}

	public final boolean isSelectable(int index) {
		return index >= 0 && index < getItemCount() && itemSelectable.get(index);
	}

	public final int getItemValue(int index, int slot) {
		return itemValues.get(index)[slot];
	}

	/** The item that drawItem is drawing, or -1 outside draw(). */
	public final int getDrawingIndex() {
		return drawingIndex;
	}

	/** A tap on an item puts the cursor there. */
	public void update(InputEvent input) {
		int index = itemAt(input);
		if (index >= 0) {
			setCursor(index);
		}
	}

	/** The item that a tap chose this frame, or -1. */
	public int checkSelection(InputEvent input) {
		int index = itemAt(input);
		return (active && isSelectable(index)) ? index : -1;
	}

	public void release() {
		itemStrings.clear();
		itemValues.clear();
		itemSelectable.clear();
		row = column = topRow = totalRows = 0;
	}

	public final void draw() {
		initialize();
		preDraw();
		int cellWidth = width / columns;
		for (int r = topRow; r < topRow + visibleRows; r++) {
			for (int c = 0; c < columns; c++) {
				int index = c + r * columns;
				if (index >= getItemCount()) {
					break;
				}
				int x = posX + offsetX + c * cellWidth;
				int y = posY + getOffsetY() + (r - topRow) * itemHeight;
				drawingIndex = index;
				applyClip(x, y, cellWidth, itemHeight);
				drawItem(itemStrings.get(index), x, y, cellWidth, itemHeight, isSelectable(index), index == getCursor(), index);
			}
		}
		drawingIndex = -1;
		postDraw();
	}

	private int itemAt(InputEvent input) {
		if (!input.tapped || columns <= 0 || itemHeight <= 0) {
			return -1;
		}
		int cellWidth = width / columns;
		int x = input.x - posX - offsetX;
		int y = input.y - posY - getOffsetY();
		if (x < 0 || y < 0 || x >= cellWidth * columns || y >= getViewHeight()) {
			return -1;
		}
		int index = x / cellWidth + (topRow + y / itemHeight) * columns;
		return index < getItemCount() ? index : -1;
	}
}
