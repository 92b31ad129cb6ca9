package com.mathworks.widgets.spreadsheet.print;

import com.mathworks.widgets.spreadsheet.IAsynchronousContentAccessor;
import com.mathworks.widgets.text.print.GraphicsUtils;
import com.mathworks.widgets.text.print.MultiHeaderUtils;
import com.mathworks.widgets.text.print.PrintSettings;
import com.mathworks.widgets.text.print.PrintUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Printable for a JTable that prints the table together with its row and
 * column headers and a page header.
 * 
 * Accepts an additional parameter rectangle in the constructor, which could
 * be used to print selections.
 * 
 */

public class ArrayPrintable implements java.awt.print.Printable {

	/**
	 * Pages are laid out on demand: fRow and fCol are cursors that only move forward. A repeated
	 * request for the same page index reuses fClip.
	 */
	private JTable fTable;

	private JScrollPane fScrollPane;

	private JTableHeader fHeader;

	private int fStartRow;

	/**
	 * Next row not yet placed on a page.
	 */
	private int fRow;

	private int fStartCol;

	/**
	 * Next column not yet placed; it returns to fStartCol once every column of the current row
	 * band is placed, which moves findNextClip down to new rows.
	 */
	private int fCol;

	private int fLastColumnToPrint;

	private int fLastRowToPrint;

	private TableColumnModel fColModel;

	private final Rectangle fClip = new Rectangle(0, 0, 0, 0);

	/*
	 * The part of fClip that contains just the column headers. Its height is
	 * the height of the table header.
	 */
	private final Rectangle fHclip = new Rectangle(0, 0, 0, 0);

	private final Rectangle fTempRect = new Rectangle(0, 0, 0, 0);

	private MessageFormat fHeaderFormat;

	private MessageFormat fSubHeaderFormat;

	/**
	 * Index of the page that fClip describes; -1 before the first page.
	 */
	private int fMostRecentPage = -1;

	private JTable.PrintMode fPrintMode;

	private int fTotalColWidth;

	private boolean fPrintBorder = true;

	/**
	 * window is in cells: x and y are the first column and row, width and height the counts.
	 * Example: (2, 3, 4, 5) prints columns 2 to 5 and rows 3 to 7.
	 */
	public ArrayPrintable(final JTable table, final JTable.PrintMode printMode,
			final MessageFormat hf, final MessageFormat hff, Rectangle window) {
		fTable = table;
		fStartRow = window.y;
		fLastRowToPrint = fStartRow + window.height - 1;
		fRow = fStartRow;
		fStartCol = window.x;
		fLastColumnToPrint = fStartCol + window.width - 1;
		fCol = fStartCol;
		fHeader = table.getTableHeader();
		fColModel = table.getColumnModel();
		// Computed once here, so later column resizing does not change FIT_WIDTH scaling.
		fTotalColWidth = getTotalColWidth();
		if (fHeader != null)
			fHclip.height = fHeader.getHeight();
		fPrintMode = printMode;
		fHeaderFormat = hf;
		fSubHeaderFormat = hff;
		fScrollPane = getScrollPane();

	}

	public void setBorder(boolean aPrintBorder) {
		fPrintBorder = aPrintBorder;
	}

	private JScrollPane getScrollPane() {
		Container viewportContainer = fTable.getParent();
		if (viewportContainer instanceof JViewport) {
			Container spContainer = viewportContainer.getParent();
			if (spContainer instanceof JScrollPane) {
				return (JScrollPane) spContainer;

			}
		}
		return null;
	}

	/**
	 * Returns the printed version of <code>fTable</code>
	 * 
	 * The <code>fClip</code> rectangle contains the part of the table that will
	 * be printed on this <code>aPageIndex</code>. It is used to clip the
	 * table's real <code>print</code> method so that only part of the table is
	 * drawn. The clip is advanced page by page, accumulating row heights and
	 * column widths, until <code>aPageIndex</code> is reached.
	 * 
	 * @param aGraphics
	 *            The <code>Graphics</code> to be printed into
	 * @param aPageFormat
	 *            The <code>PageFormat</code> to be printed onto
	 * @param aPageIndex
	 *            The zero based index of the page to be drawn
	 * @return Printable.PAGE_EXISTS if the page is rendered successfully.
	 *         Otherwise Printable.NO_SUCH_PAGE is returned.
	 */
	public int print(final Graphics aGraphics, final PageFormat aPageFormat,
			final int aPageIndex) throws PrinterException {
		final int pageHeight;
		final int pageWidth;
		final double scaleFactor;
		final Graphics2D graphics2D = (Graphics2D) aGraphics;
		Shape clip;
		AffineTransform oldTransform;

		if (PrintSettings.useMacNativeFixes()) {
			graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			graphics2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
					RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			GraphicsUtils.applyPrintScale(graphics2D);
		}

		final PageFormat pageFormatInGraphicsCoordinates = (PageFormat) aPageFormat
				.clone();
		pageFormatInGraphicsCoordinates.setPaper(aPageFormat.getPaper());
		pageWidth = (int) GraphicsUtils.getScaleAdjustedImageableWidth(
				graphics2D, pageFormatInGraphicsCoordinates);
		pageHeight = (int) GraphicsUtils.getScaleAdjustedImageableHeight(
				graphics2D, pageFormatInGraphicsCoordinates);
		// vertical space taken by the page header
		int bordersOffset = 40;

		if (pageWidth <= 0) {
			throw new PrinterException(
					PrintUtils.getResource("printing.error.width.too.small")); //$NON-NLS-1$
		}
		if (pageHeight <= 0) {
			throw new PrinterException(
					PrintUtils.getResource("printing.error.height.too.small")); //$NON-NLS-1$
		}

		MultiHeaderUtils.addHeaderToGraphics(graphics2D, aPageFormat,
				fHeaderFormat, fSubHeaderFormat, aPageIndex, false);

		final Dimension rowHeaderSize;
		if (fScrollPane != null && fScrollPane.getRowHeader()!=null) {
			rowHeaderSize = fScrollPane.getRowHeader().getView().getSize();
		} else {
			rowHeaderSize = new Dimension(0, 0);
		}

		// Only FIT_WIDTH shrinks, never enlarges. Example: columns totalling 1000 on a 500 wide
		// page give 0.5. The sizes handed to findNextClip are divided by it, so the clip stays in
		// unscaled table units.
		scaleFactor = (fPrintMode == JTable.PrintMode.FIT_WIDTH && fTotalColWidth > pageWidth) ? (pageWidth / (double) fTotalColWidth)
				: 1;
		assert scaleFactor > 0;

		// Advance the clip page by page until the requested page is reached.
		while (fMostRecentPage < aPageIndex) {
			// No rows remain and no column band is pending, so this index is past the last page.
			if (fRow >= fLastRowToPrint + 1 && fCol == fStartCol) {
				// all rows have been printed, just return from print
				return Printable.NO_SUCH_PAGE;
			}
			// Rows get the page height minus the column header and the page header offset.
			findNextClip((int) (pageWidth / scaleFactor),
					(int) ((pageHeight - fHclip.height - bordersOffset)/ scaleFactor ));
			fMostRecentPage++;

			// fclip contains next rect to print
		}
		
		// Print the row headers, if any
		// Row header clips intersection
		if (fScrollPane != null && fScrollPane.getRowHeader()!=null) {
			oldTransform = graphics2D.getTransform();
			clip = graphics2D.getClip();
			graphics2D.setClip(0, fHclip.height + bordersOffset,
					(int) Math.ceil(rowHeaderSize.width),
					(int) Math.ceil(fClip.height));
			if (scaleFactor != 1) {
				graphics2D.scale(scaleFactor, scaleFactor);
			}

			// Shifts the row header so its row at fClip.y lands just below the column header.
			graphics2D.translate(0, -fClip.y + fHclip.height
					+ bordersOffset);
			fScrollPane.getRowHeader().getView().print(graphics2D);
			graphics2D.setColor(Color.BLACK);
			graphics2D.drawRect(0, fClip.y,
					(int) Math.ceil(rowHeaderSize.width),
					(int) Math.ceil(fClip.height - 1));
			graphics2D.setTransform(oldTransform);
			graphics2D.setClip(clip);
		}
		// Print the column headers.

		fTempRect.x = 0;
		fTempRect.y = 0;
		fTempRect.width = pageWidth;
		fTempRect.height = pageHeight;
		graphics2D.clip(fTempRect);
		if (scaleFactor != 1) {
			graphics2D.scale(scaleFactor, scaleFactor);
		}
		// Saved after scaling, so the header and the table both restore to the scaled page
		// coordinates.
		oldTransform = graphics2D.getTransform();
		clip = graphics2D.getClip();

		if (fHeader != null) {

			// intersection
			fHclip.x = fClip.x;
			fHclip.width = fClip.width;

			// Shifts right past the row header, less one pixel, and down below the page header.
			graphics2D.translate(-fHclip.x + rowHeaderSize.width - 1,
					bordersOffset);
			graphics2D.clip(fHclip);
			fHeader.print(graphics2D);

			// restore original graphics coordinates
			graphics2D.setTransform(oldTransform);
			graphics2D.setClip(clip);

			// move down
			graphics2D.translate(0, fHclip.height);

		}

		// Print the table
		// Table clips intersection
		graphics2D.translate(-fClip.x + Math.max(rowHeaderSize.width - 1, 0),
				-fClip.y + bordersOffset);
		graphics2D.clip(fClip);

		// tell asynchronous models which rows and columns are about to be printed
		
		if (fTable.getModel() instanceof IAsynchronousContentAccessor) {
			// Cell indices come from the clip's corner points; columnAtPoint and rowAtPoint return
			// -1 for a point outside the table.
			int firstColumn = fTable.columnAtPoint(new java.awt.Point((int) fClip.getX(), (int) fClip.getY()));
			int lastColumn = fTable.columnAtPoint(new java.awt.Point((int) (fClip.getX() + fClip.getWidth()),
					(int) fClip.getY()));			
			int firstRow = fTable.rowAtPoint(new java.awt.Point((int) fClip.getX(), (int) (fClip.getY())));
			int lastRow = fTable.rowAtPoint(new java.awt.Point((int) (fClip.getX()),
					(int) (fClip.getY() + fClip.getHeight())));
			((IAsynchronousContentAccessor) fTable.getModel()).
			printSetup(firstRow, lastRow, firstColumn, lastColumn);

		}
		
		fTable.print(graphics2D);

		// restore original graphics coordinates
		graphics2D.setTransform(oldTransform);
		graphics2D.setClip(clip);
		if (fPrintBorder) {
			// draw black border line
			graphics2D.setColor(Color.BLACK);
			// The border spans the column header and this page's table rows.
			graphics2D.drawRect(Math.max(rowHeaderSize.width - 1, 0), bordersOffset - 1, fClip.width,
					fHclip.height + fClip.height);
		}

		return Printable.PAGE_EXISTS;
	}

	// this method finds which table cells will be visible on this page, given
	// (pageWidth, pageHeight) will be used by table printing mechanism.
	private void findNextClip(int pageWidth, int pageHeight) {
		boolean ltr = fTable.getComponentOrientation().isLeftToRight();
		// A new row band starts only when the column cursor is back at fStartCol; otherwise the
		// same rows continue with the next columns.
		if (fCol == fStartCol) {
			if (ltr) {
				fClip.x = fTable.getCellRect(fStartRow, fStartCol, true).x;
			} else {
				fClip.x = fTable.getCellRect(fStartRow, fStartCol, true).x
						+ fColModel.getColumn(fStartCol).getWidth();
			}
			// On the first page only, the clip top skips the heights of rows above fStartRow.
			if (fRow == fStartRow) {
				for (int i = 0; i < fStartRow; i++) {
					fClip.y += fTable.getRowHeight(i);
				}

			}
			// Moves below the previous band; fClip.height still holds that band's height, 0 on the
			// first page.
			fClip.y += fClip.height;
			fClip.width = 0;
			fClip.height = 0;
			int numRowsToPrint = fLastRowToPrint + 1 - fStartRow;
			int rowInd = 0;
			int rHeight = fTable.getRowHeight(fRow);
			// At least one row is always taken, even one taller than the page, so the cursor
			// always advances. Example: rows of 20 on a page height of 50 give two rows per band.
			do {
				fClip.height += rHeight;
				rowInd++;
			} while ((fRow + rowInd - fStartRow) < numRowsToPrint
					&& (fClip.height + (rHeight = fTable.getRowHeight(fRow
							+ rowInd))) <= pageHeight);
			fRow = fRow + rowInd;
		}

		// The whole width goes on one page and fCol stays at fStartCol, so every page starts a new
		// row band.
		if (fPrintMode == JTable.PrintMode.FIT_WIDTH) {
			fClip.x = fTable.getCellRect(fStartRow, ltr ? fStartCol
					: fLastColumnToPrint, true).x;
			fClip.width = fTotalColWidth;
		} else {

			if (ltr) {
				fClip.x += fClip.width;
			}
			fClip.width = 0;
			int numColumnsToPrint = fLastColumnToPrint + 1 - fStartCol;
			int rowHeaderWidth = 0;
			if (fScrollPane != null && fScrollPane.getRowHeader() != null) {
				rowHeaderWidth = fScrollPane.getRowHeader().getView().getSize()
						.width;
			}
			int cWidth = fColModel.getColumn(fCol).getWidth();
			// At least one column is always taken. The row header width counts against the page
			// width.
			do {
				fClip.width += cWidth;

				if (!ltr) {
					fClip.x -= cWidth;
				}
				fCol++;
				// wrap around
				if (fCol >= (numColumnsToPrint + fStartCol)) {
					// Wrapping back to fStartCol makes the next call start the next row band.
					fCol = fStartCol;
					break;
				}
			} while ((fClip.width + (cWidth = fColModel.getColumn(fCol)
					.getWidth()) + rowHeaderWidth) <= pageWidth);

		}

		return;
	}

	private int getTotalColWidth() {
		int totalWidth = 0;
		for (int j = fStartCol; j <= fLastColumnToPrint; j++) {
			totalWidth += fColModel.getColumn(j).getWidth();
		}
		return totalWidth;
	}

}
