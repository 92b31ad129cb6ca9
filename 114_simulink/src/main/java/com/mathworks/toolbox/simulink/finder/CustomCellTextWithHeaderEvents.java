/*
 * Turns the results listbox's header cells into sort buttons. mousePressed arms the header cell
 * under the pointer, and mouseDragged tracks whether the pointer is still over it. render draws
 * that cell pressed. mouseReleased over the same cell sorts all rows by that column through MATLAB
 * and bolds its header.
 */
package com.mathworks.toolbox.simulink.finder;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

class CustomCellTextWithHeaderEvents extends CellText {
	private Style fBoldStyle;

	/**
	 * selRow and selCol hold the armed header cell; -2 means none, which never matches the header
	 * row -1.
	 */
	private int selRow;

	private int selCol;

	private boolean mouseIn;

	private ResultsListbox fResults;

	public CustomCellTextWithHeaderEvents(ResultsListbox results, Style boldStyle) {
		super(results);
		setEventMask(67);
		fBoldStyle = boldStyle;
		selRow = -2;
		selCol = -2;
		mouseIn = false;
		fResults = results;
	}

	public void render(Graphics g, int row, int col, Rectangle r, Object o, Style style, boolean isSelected) {
		if (mouseIn && row == selRow && col == selCol) {
			Decorations.drawButtonBevel(g, r, true, false, true);

			g.setColor(Color.black);
			g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
		}
		super.render(g, row, col, r, o, style, isSelected);
	}

	public boolean mousePressed(MouseEvent e, int row, int col, Object o) {
		// Resetting first means a press outside the header, or on a column border, arms nothing
		// for release.
		selRow = -2;
		selCol = -2;
		if (row == -1 && !fResults.isInColumnResizeMode(e.getX(), e.getY())) {
			selRow = row;
			selCol = col;

			mouseIn = true;
		}
		return super.mousePressed(e, row, col, o);
	}

	public boolean mouseDragged(MouseEvent e, int row, int col, Object o) {
		// Leaving the armed cell drops the pressed look, and returning restores it.
		boolean mouseIn2 = row == selRow && col == selCol;
		if (mouseIn != mouseIn2) {
			mouseIn = mouseIn2;
		}
		return false;
	}

	public boolean mouseReleased(MouseEvent e, int row, int col, Object o) {
		if (row == -1 && row == selRow && col == selCol) {
			Table table = getTable();
			TableData tableData = table.getData();
			int numRows = tableData.getHeight();
			int numColumns = tableData.getWidth();

			// Set "wait" cursor to signal this might take a while.
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			String[][] dataStrings = new String[numRows][numColumns];
			for (int j = 0; j < numColumns; ++j) {
				// Column 0 holds LabeledImageResource entries, so their labels are read; other
				// columns use their text form.
				if (j == 0) {
					for (int i = 0; i < numRows; ++i) {
						LabeledImageResource field = (LabeledImageResource) tableData.getData(i, j);
						dataStrings[i][j] = field.getLabel();
					}
				} else {
					for (int i = 0; i < numRows; ++i) {
						String o2 = tableData.getDataAsText(i, j);
						dataStrings[i][j] = o2;
					}
				}
			}

			if (numRows > 0) {
				Matlab m = new Matlab();
				// MATLAB gets a 1-based column number and returns 1-based row indices in sorted
				// order. If the call fails, index stays null and the rows are unchanged.
				Object[] args = new Object[] { "Sort", dataStrings, new Integer(col + 1) };
				double[] index = null;
				try {
					index = (double[]) m.feval("findslobj", args);
				} catch (Exception ex) {
				}

				if (index != null) {
					// Append the rows in sorted order, then drop the original rows.
					tableData.setHeight(numRows * 2);
					Object o2 = null;
					for (int i = 0; i < numRows; ++i) {
						for (int j = 0; j < numColumns; ++j) {
							int pos = (int) index[i] - 1;
							tableData.setData(i + numRows, j, tableData.getData(pos, j));
						}
					}
					tableData.removeRows(0, numRows);
				}
			}

			// Clearing every header style leaves only the sorted column bold.
			for (int j = 0; j < numColumns; ++j) {
				table.setCellStyle(row, j, null);
			}
			table.setCellStyle(row, col, fBoldStyle);

			table.repaint();

			// Set "default" cursor.
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// The pressed look ends on any release, whether or not a sort ran.
		mouseIn = false;
		return super.mouseReleased(e, row, col, o);
	}
}
