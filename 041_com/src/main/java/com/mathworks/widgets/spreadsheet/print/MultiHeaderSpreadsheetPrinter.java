/*
 * Prints a JTable's data, either its whole data range or the bounding box of its selection. Both
 * public entry points build a cell rectangle with x as the first column, y as the first row, and
 * width and height as counts. They pass it to performPrinting, which hides or clears the
 * selection, builds a header and a date subheader, and hands an ArrayPrintable to
 * PrintUtils.processPrint. It then puts the selection back. cleanupHeader quotes braces before the
 * first tab so that MessageFormat prints them literally.
 */
package com.mathworks.widgets.spreadsheet.print;

import com.mathworks.widgets.spreadsheet.IDataBoundsSupplier;
import com.mathworks.widgets.spreadsheet.SelectionHider;
import com.mathworks.widgets.text.print.MultiHeaderUtils;
import com.mathworks.widgets.text.print.PrintUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * The <code>MultiHeaderSpreadsheetPrinter</code> is used to print array view
 * spreadsheets with support for multirow and multicolumn headers
 * 
 */
public class MultiHeaderSpreadsheetPrinter {
	private MultiHeaderSpreadsheetPrinter() {
	}

	/**
	 * Print the specified JTable.
	 * 
	 * @param aTable
	 *            the table to be printed.
	 * @param aJobName
	 *            name for the print job.
	 * @param aHeaderText
	 *            title to be used for the print output header.
	 * @param aRenderingComponent
	 *            a component to be used during rendering of the output.
	 * 
	 */
	public static void print(final JTable aTable, final String aJobName,
			final String aHeaderText, final Component aRenderingComponent) {
		int lastColumn;
		int firstColumn;
		int lastRow;
		int firstRow;

		final TableModel tableModel = aTable.getModel();

		boolean bordered = false;
		// Models that supply data bounds set the printed range to their data and are the only case
		// in this method that draws a border.
		if (tableModel instanceof IDataBoundsSupplier) {
			IDataBoundsSupplier iDataBoundsModel = (IDataBoundsSupplier) tableModel;
			firstRow = iDataBoundsModel.getFirstDataRow();
			lastRow = iDataBoundsModel.getLastDataRow();
			firstColumn = iDataBoundsModel.getFirstDataColumn();
			lastColumn = iDataBoundsModel.getLastDataColumn();
			bordered = true;
		} else if (aTable.getTableHeader().getReorderingAllowed()) {
			firstRow = 0;
			firstColumn = 0;
			lastRow = tableModel.getRowCount() - 1;
			int highestModelColumnIndex;
			highestModelColumnIndex = tableModel.getColumnCount() - 1;
			int maxVisibleIndex = -1;
			for (int index = 0; index <= highestModelColumnIndex; index++) {
				maxVisibleIndex = Math.max(maxVisibleIndex, aTable.convertColumnIndexToView(index));
			}
			lastColumn = maxVisibleIndex;
		} else {
			lastRow = tableModel.getRowCount() - 1;
			lastColumn = tableModel.getColumnCount() - 1;
			firstColumn = 0;
			firstRow = 0;
		}
		// For example, rows 2..5 and columns 0..1 give Rectangle(0, 2, 2, 4).
		performPrinting(aTable, aRenderingComponent, aJobName, aHeaderText,
				new Rectangle(firstColumn, firstRow, lastColumn - firstColumn + 1, lastRow - firstRow + 1), bordered);
	}

	/**
	 * Returns {min, max}, or {-1, -1} for null or empty input; {4, 1, 7} gives {1, 7}. Both start
	 * at the first element, so the else-if never misses a minimum.
	 */
	public static int[] getMinAndMaxValues(int[] input) {
		if (input == null || input.length == 0) {
			return (new int[] { -1, -1 });
		}
		int min = input[0];
		int max = input[0];
		for (int element : input) {
			if (element > max) {
				max = element;
			} else if (element < min) {
				min = element;
			}
		}
		return (new int[] { min, max });
	}

	public static void printSelection(JTable aTable, String aJobName, String aHeaderText) {
		int[] selectedRows = aTable.getSelectedRows();
		int[] selectedColumns = aTable.getSelectedColumns();
		// Only the bounding box of the selection is printed, so unselected cells inside it are
		// printed too.
		if (selectedRows.length > 0) {
			int[] rowMinMax = getMinAndMaxValues(selectedRows);
			int rowMin = rowMinMax[0];
			int rowMax = rowMinMax[1];
			int[] columnMinMax = getMinAndMaxValues(selectedColumns);
			int columnMin = columnMinMax[0];
			int columnMax = columnMinMax[1];
			TableModel model = aTable.getModel();
			if (model instanceof IDataBoundsSupplier) {
				IDataBoundsSupplier dataBoundsSupplier = (IDataBoundsSupplier) model;
				// Clamps the box to the data so that selected empty rows or columns past the data
				// are not printed.
				rowMax = Math.min(rowMax, dataBoundsSupplier.getLastDataRow());
				columnMax = Math.min(columnMax, dataBoundsSupplier.getLastDataColumn());
			}

			// The table renders itself here, and a border is always drawn.
			performPrinting(aTable, aTable, aJobName, aHeaderText,
					new Rectangle(columnMin, rowMin, columnMax - columnMin + 1, rowMax - rowMin + 1), true);
		}
	}

	private static void performPrinting(final JTable aTable, final Component aRenderingComponent, final String aJobName,
			final String aHeaderText, final Rectangle printBounds, final boolean showBorder) {
		SelectionHider iSelectionHider = null;
		ListSelectionModel rowSelectionModel = null;
		ListSelectionModel columnSelectionModel = null;
		int[] selectedColumns = null;
		int[] selectedRows = null;

		int columnAnchor = -1;
		int rowAnchor = -1;

		// Keeps selection highlight out of the output. A SelectionHider only hides it; other
		// tables have their anchors and selected indices saved before the selection is cleared.
		if (aTable instanceof SelectionHider) {
			iSelectionHider = (SelectionHider) aTable;
			iSelectionHider.setSelectionHidden(true);
		} else {
			columnSelectionModel = aTable.getColumnModel().getSelectionModel();
			rowSelectionModel = aTable.getSelectionModel();

			columnAnchor = columnSelectionModel.getAnchorSelectionIndex();
			rowAnchor = rowSelectionModel.getAnchorSelectionIndex();

			selectedColumns = aTable.getSelectedColumns();
			selectedRows = aTable.getSelectedRows();

			aTable.clearSelection();
		}

		// whole table, used when no print bounds are given
		final TableModel tableModel = aTable.getModel();
		// These sizes are used only when printBounds is null, which happens in neither entry
		// point.
		final int numberOfRows = tableModel.getRowCount();
		final int numberOfColumns = tableModel.getColumnCount();

		final int lastRow = numberOfRows - 1;
		final int lastColumn = numberOfColumns - 1;

		final Date date = new Date();
		final Object[] params = { date };

		// Compose the header.
		final String headerText = cleanupHeader(aHeaderText);
		final MessageFormat headerFormat = new MessageFormat(headerText);
		// The date is formatted into text first, and that text becomes the pattern of the
		// subheader format.
		final MessageFormat subHeaderFormat = new MessageFormat(MessageFormat.format(
				MultiHeaderUtils.getDateAndTimeHeaderText(), params));

		// NORMAL mode splits wide tables across pages instead of scaling them to fit.
		final ArrayPrintable printable = new ArrayPrintable(aTable, JTable.PrintMode.NORMAL, headerFormat,
				subHeaderFormat, (printBounds == null) ? new Rectangle(0, 0, lastColumn + 1, lastRow + 1): printBounds);
		printable.setBorder(showBorder);
		PrintUtils.processPrint(printable, aJobName, aTable.getTopLevelAncestor(), aRenderingComponent);

		// Reset the selection back to what it was.
		if (iSelectionHider != null) {
			// Unhiding is queued on the event thread, so it runs after events already pending
			// there.
			SwingUtilities.invokeLater(new SelectionUnhider(iSelectionHider));
		} else if (selectedRows.length > 0 && selectedColumns.length > 0) {
			// The selection comes back as one contiguous interval from the first to the last saved
			// index. Anchors are set afterwards because setSelectionInterval moves the anchor to
			// its first argument.
			rowSelectionModel.setSelectionInterval(selectedRows[0], selectedRows[selectedRows.length - 1]);
			columnSelectionModel.setSelectionInterval(selectedColumns[0], selectedColumns[selectedColumns.length - 1]);

			columnSelectionModel.setAnchorSelectionIndex(columnAnchor);
			rowSelectionModel.setAnchorSelectionIndex(rowAnchor);
		}
	}

	private static class SelectionUnhider implements Runnable {
		private SelectionHider iHider;

		SelectionUnhider(final SelectionHider aHider) {
			iHider = aHider;
		}

		public void run() {
			iHider.setSelectionHidden(false);
		}
	}

	/*
	 * Return the modified form of the header that surrounds curly braces
	 * before the first tab with apostrophes.
	 */
	private static String cleanupHeader(final String aHeader) {
		// Only the part before the first tab is quoted; the tab and all that follows are appended
		// unchanged.
		final int tab = aHeader.indexOf('\t');
		final StringBuilder mainHeader;
		final String middleHeader;

		if (tab >= 0) {
			mainHeader = new StringBuilder(aHeader.substring(0, tab));
			middleHeader = aHeader.substring(tab);
		} else {
			mainHeader = new StringBuilder(aHeader);
			middleHeader = "";
		}

		wrapString(mainHeader, "{");
		wrapString(mainHeader, "}");

		return mainHeader.append(middleHeader).toString();
	}

	private static void wrapString(final StringBuilder aString,
			final String aMatch) {
		int pos;

		// Each match gets an apostrophe on each side: "x{y}" becomes "x'{'y'}'". After the two
		// inserts the match sits at pos + 1, so the search resumes at pos + 2, past the wrapped
		// character.
		for (pos = aString.indexOf(aMatch); pos >= 0; pos = aString.indexOf(
				aMatch, pos + 2)) {
			aString.insert(pos, '\'');
			aString.insert(pos + 2, '\'');
		}
	}
}
