/*
 * A spreadsheet-style table that shows and edits one MATLAB variable through a MatlabVariableData
 * model built from the given array reference. Size, status and reference queries are forwarded to
 * that model. When the model reports new bounds, column widths, header labels and alignment are
 * recomputed, and registered array view listeners get an action event; a data change sends a
 * separate event. Painting draws either a status message when there is no data to show, or a
 * factor string in the top-left corner. The model's interest registration follows the component's
 * addNotify and removeNotify.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.table.TableDataEvent;
import com.mathworks.mwt.table.TableDataListener;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

@Deprecated
public class ArrayView extends MWTable {
    /**
     * Status codes compared with the model's getStatus(); getStatusString maps every code except
     * STATUS_OK to a resource message.
     */
    private static final int STATUS_INIT = 0;
    private static final int STATUS_OK = 1;
    private static final int STATUS_NONEXISTENT = 2;
    private static final int STATUS_UNSUPPORTED = 3;
    private static final int STATUS_TOO_LARGE = 4;
    private static final int STATUS_OUT_OF_SCOPE = 5;
    private static final int STATUS_ERROR = 6;
    private static final int STATUS_EMPTY = 7;
    private static final int STATUS_NOT_2D = 8;
    private static final int STATUS_NO_VARIABLE = 9;

    /**
     * Gap in pixels between the component insets and the status text drawn by paint.
     */
    private static final int STATUS_MARGIN = 4;

    /**
     * Italic variant of the component font, used for the factor string; rebuilt whenever setFont
     * is called.
     */
    private Font fFactorFont;
    /**
     * Listener chain built with AWTEventMulticaster. It is null when no listener is registered,
     * which is why every dispatch checks it first.
     */
    private java.awt.event.ActionListener fArrayViewListener;
    /**
     * System clipboard shared by all instances, fetched by the first table that is set up.
     */
    private static Clipboard sClip;
    /**
     * Selection to apply once the model reports that its bounds change is complete; PasteSelector
     * consumes it and clears it.
     */
    private Rectangle fPendingPasteSelection = null;

    public ArrayView(MLArrayRef mlaRef) {
        super(new MatlabVariableData(mlaRef));

        setupTable();

        fArrayViewListener = null;
    }

    private void setupTable() {
        getColumnOptions().setAutoLabel(2);
        getColumnOptions().setResizable(true);

        getRowOptions().setAutoLabel(2);

        getColumnOptions().setHeaderSelectable(true);
        getRowOptions().setHeaderSelectable(true);

        getSelectionOptions().setMode(2);

        getTableStyle().setHAlignment(2);

        getVScrollbarOptions().setOverlappingHeader(true);
        getHScrollbarOptions().setOverlappingHeader(true);

        getTableStyle().setEditable(true);

        setCursorType(0);

        setExcelMode(true);

        Class stringClass = null;
        try {
            stringClass = Class.forName("java.lang.String");
        } catch (ClassNotFoundException e) {}

        // Cells whose data class is String use an ArrayViewCellText bound to this table.
        registerCellType(stringClass, new ArrayViewCellText(this));

        // Bounds and data events from the model drive column layout and listener notification
        // through MyDataListener.
        getData().addDataListener(new MyDataListener());

        // The factor font must exist before the first paint, since paint measures it without a
        // null check.
        updateFactorFont();

        if (sClip == null) {
            sClip = getToolkit().getSystemClipboard();
        }

        // PasteSelector listens to the model's own action events, separately from the
        // TableDataListener above.
        getMVD().addActionListener(new PasteSelector());
    }

    public int getVarWidth() {
        return getMVD().getVarWidth();
    }

    public void setVarWidth(int width) {
        getMVD().setVarWidth(width, this);
    }

    public int getVarHeight() {
        return getMVD().getVarHeight();
    }

    public void setVarHeight(int height) {
        getMVD().setVarHeight(height, this);
    }

    public int getStatus() {
        return getMVD().getStatus();
    }

    public MLArrayRef getVariableRef() {
        return getMVD().getVariableRef();
    }

    public void setVariableRef(MLArrayRef mlaNewRef) {
        getMVD().setVariableRef(mlaNewRef);
    }

    public void addArrayViewListener(java.awt.event.ActionListener al) {
        fArrayViewListener = AWTEventMulticaster.add(fArrayViewListener, al);
    }

    public void removeArrayViewListener(java.awt.event.ActionListener al) {
        fArrayViewListener = AWTEventMulticaster.remove(fArrayViewListener, al);
    }

    /**
     * Returns null for STATUS_OK or any code not listed; paint calls it only when the status is
     * not OK.
     */
    private String getStatusString() {
        String mStr = null;
        switch (getStatus()) {
        case STATUS_INIT:
            mStr = ArrayViewUtils.getResource("status.Initializing");
            break;
        case STATUS_NONEXISTENT:
            mStr = ArrayViewUtils.getResource("status.Nonexistent");
            break;
        case STATUS_UNSUPPORTED:
            mStr = ArrayViewUtils.getResource("status.Unsupported");
            break;
        case STATUS_TOO_LARGE:
            // The size limit 65536 is passed as text and fills the placeholder of the message.
            mStr = ArrayViewUtils.getResource("status.TooLarge",
                                              Integer.toString(65536));
            break;
        case STATUS_OUT_OF_SCOPE:
            mStr = ArrayViewUtils.getResource("status.OutOfScope");
            break;
        case STATUS_ERROR:
            mStr = ArrayViewUtils.getResource("status.Error");
            break;
        case STATUS_EMPTY:
            mStr = ArrayViewUtils.getResource("status.Empty");
            break;
        case STATUS_NOT_2D:
            mStr = ArrayViewUtils.getResource("status.Not2D");
            break;
        case STATUS_NO_VARIABLE:
            mStr = ArrayViewUtils.getResource("status.NoVariable");
            break;
        }
        return mStr;
    }

    public void setFont(Font mFont) {
        super.setFont(mFont);

        // The factor font is rebuilt from the new font, then the column widths are recomputed.
        updateFactorFont();

        updateColumnWidths();
    }

    private void updateFactorFont() {
        String mFontName = getFont().getName();
        int mFontSize = getFont().getSize();
        fFactorFont = new Font(mFontName, Font.ITALIC, mFontSize);
    }

    private void updateColumnWidths() {
        // Does nothing until the model reports STATUS_OK, so widths are set only for data that can
        // be shown.
        if (getStatus() == STATUS_OK) {
            int mStrSize = getMVD().getStringSize();
            int mType = getMVD().getType();

            Insets mMargins = getTableStyle().getMargins();

            Font mFont = getTableStyle().getFont();
            if (mFont != null) {
                FontMetrics mFM = getFontMetrics(mFont);
                // Example: if '3' is 7 pixels wide, the string size is 10 and the margins are 2
                // and 2, columns default to 7*10+4 = 74 pixels. The row header is sized for 11
                // such characters, 81 pixels.
                getColumnOptions().setDefaultWidth(mFM.charWidth('3') * mStrSize + mMargins.left + mMargins.right);
                getRowOptions().setHeaderWidth(mFM.charWidth('3') * 11 + mMargins.left + mMargins.right);
            }

            // type 4: character array, type 1: double
            if (mType == 4) {
                // The whole character array arrives as the text of cell (0,0), so a 5-character
                // string labels the single column "5 Characters".
                String mStr = getData().getDataAsText(0, 0);

                if (mStr != null) {
                    String mLabelStr = mStr.length() + " Characters";

                    setColumnHeaderData(0, mLabelStr);
                    setCellData(-1, 0, mLabelStr);
                    setAutoExpandColumn(0);
                }
            } else if ((mType == 1) && (getMVD().getWidth() == 1)) {
                // A one-column variable of type 1 gets no header label, and its only column
                // stretches to fill the view.
                setColumnHeaderData(0, null);
                setAutoExpandColumn(0);
            } else {
                setColumnHeaderData(0, null);
                // Every other shape turns auto-expansion off. A column that was expanding before,
                // meaning any value except -1 and -2, gets -1 passed as its width.
                int expandCol = getAutoExpandColumn();
                setAutoExpandColumn(-1);
                if (expandCol != -2 && expandCol != -1) {
                    setColumnWidth(expandCol, -1);
                }
            }

            // Column widths have changed, so the scrollbars are laid out again.
            layoutScrollbars();
        }
    }

    private String getFactor() {
        return getMVD().getFactor();
    }

    public void addNotify() {
        super.addNotify();
        // Interest registration in the model is tied to the table being part of a displayable
        // hierarchy, and removeNotify undoes it.
        getMVD().registerInterests();
    }

    public void removeNotify() {
        super.removeNotify();
        getMVD().unregisterInterests();
    }

    private MatlabVariableData getMVD() {
        return (MatlabVariableData) getData();
    }

    public void paint(Graphics mGraphics) {
        super.paint(mGraphics);
        int mWidth = getData().getWidth();
        int mHeight = getData().getHeight();
        int mStatus = getStatus();
        // When the variable no longer exists or is out of scope, any selection is dropped on each
        // paint.
        if ((mStatus == STATUS_NONEXISTENT || mStatus == STATUS_OUT_OF_SCOPE) && getSelectedRows().length != 0) {
            deselectAll();
        }

        // The status message is drawn only for a non-OK status with a 0 by 0 data size. Its
        // baseline sits STATUS_MARGIN plus the font's maximum ascent below the top inset.
        if (mStatus != STATUS_OK && mWidth == 0 && mHeight == 0) {
            Font mFont = getFont();
            FontMetrics mFM = getFontMetrics(mFont);
            Insets mMargins = getInsets();
            int mX = mMargins.left + STATUS_MARGIN;
            int mY = mMargins.top + STATUS_MARGIN + mFM.getMaxAscent();
            mGraphics.setColor(getForeground());
            mGraphics.setFont(mFont);
            mGraphics.drawString(getStatusString(), mX, mY);
        } else {
            String mFactor = getFactor();

            if (mFactor != null && mFactor.length() > 0) {
                FontMetrics mFM = getFontMetrics(fFactorFont);
                Insets mMargins = getInsets();
                int mColHeaderHeight = getColumnOptions().getHeaderHeight();
                int mRowHeaderWidth = getRowOptions().getHeaderWidth();
                int mFontHeight = mFM.getHeight();
                int mFactorWidth = mFM.stringWidth(mFactor);
                int mMaxAscent = mFM.getAscent();
                // Centers the factor in the corner cell. With a left inset of 0, an 80-pixel row
                // header and a 30-pixel string, x = (80-30)/2 = 25; y is centered the same way
                // within the column header height.
                int mX = mMargins.left + (mRowHeaderWidth - mFactorWidth) / 2;
                int mY = mMargins.top + (mColHeaderHeight - mFontHeight) / 2 + mMaxAscent;
                mGraphics.setColor(getForeground());
                mGraphics.setFont(fFactorFont);
                mGraphics.drawString(mFactor, mX, mY);
            }
        }
    }

    /**
     * Turns model bounds and data events into layout updates and array view action events; row add
     * and remove events are ignored.
     */
    private class MyDataListener implements TableDataListener {
        public void dataBoundsChanging(TableDataEvent tde) {}

        public void rowsAdded(TableDataEvent tde) {}

        public void rowsRemoved(TableDataEvent tde) {}

        public void dataBoundsChanged(TableDataEvent tde) {
            // Layout is updated only for an OK status, but listeners are notified in every case.
            if (getStatus() == STATUS_OK) {
                updateColumnWidths();
                // Types 1 and 4 use alignment 0; every other type uses alignment 2, the value set
                // in setupTable.
                if (getMVD().getType() == 1 || getMVD().getType() == 4)
                    getTableStyle().setHAlignment(0);
                else
                    getTableStyle().setHAlignment(2);
            }

            if (fArrayViewListener != null) {
                // The command string lets listeners tell a bounds change from a plain data change.
                ActionEvent mEvent = new ActionEvent(ArrayView.this, ActionEvent.ACTION_PERFORMED, "ArrayViewUpdatedDataBoundsChanged");
                fArrayViewListener.actionPerformed(mEvent);
            }
        }

        public void dataChanged(TableDataEvent tde) {
            if (fArrayViewListener != null) {
                ActionEvent mEvent = new ActionEvent(ArrayView.this, ActionEvent.ACTION_PERFORMED, "ArrayViewUpdatedDataChanged");
                fArrayViewListener.actionPerformed(mEvent);
            }
        }
    }

    public void processMouseEvent(MouseEvent e) {
        boolean bEaten = false;

        // Only events with a click count of 1 are intercepted; all others go straight to MWTable.
        if (e.getClickCount() == 1) {
            // On Unix, a middle-button click with no other modifier is consumed and never reaches
            // the table.
            if (e.getID() == MouseEvent.MOUSE_CLICKED &&
                PlatformInfo.isUnix() && e.getModifiers() == e.BUTTON2_MASK &&
                e.getClickCount() == 1) {
                e.consume();
                bEaten = true;
            } else {
                // This branch also sees single-click presses and releases, so a press on the
                // corner is consumed and selects everything, not only the click event.
                Point mCellCoords = findCell(e.getX(),
                                             e.getY());

                // a click on the top-left corner selects the whole array
                if ((mCellCoords.x == -1) && (mCellCoords.y == -1)) {
                    e.consume();
                    bEaten = true;
                    doSelectAll();
                }
            }
        }
        if (!bEaten)
         {
            // Events not consumed above get the default table handling.
            super.processMouseEvent(e);
        }
    }

    public void doSelectAll() {
        // Selects from cell (0,0) across the variable's width and height as reported by the model;
        // a width of 4 and a height of 3 gives Rectangle(0,0,4,3).
        select(new Rectangle(0, 0, getMVD().getVarWidth(), getMVD().getVarHeight()));
    }

    /**
     * Applies a pending paste selection only after the model sends "DataBoundsChangedCompleted",
     * when the new bounds are in place.
     */
    private class PasteSelector implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("DataBoundsChangedCompleted")) {
                if (fPendingPasteSelection != null) {
                    Rectangle r = new Rectangle(fPendingPasteSelection.x,
                                                fPendingPasteSelection.y,
                                                fPendingPasteSelection.width,
                                                fPendingPasteSelection.height);
                    // The field is cleared before select, so later bounds events do not apply the
                    // same selection again.
                    fPendingPasteSelection = null;
                    select(r);
                }
            }
        }
    }
}
