package com.mathworks.widgets.recordlist;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders table cells for printing: every cell uses the table's own
 * background, foreground and font regardless of selection, and the
 * primary field's column shows the record icon when an
 * <code>IRecordIconProvider</code> is given.
 */
class PrintingRLTCellRenderer extends DefaultTableCellRenderer {

  private static final Color MAC_BACKGROUND_COLOR = SystemColor.textHighlight;

  private IRecordIconProvider fRIP = null;

  /**
   * Construct a cell renderer for printing purposes.
   * @param hAlign the horizontal alignment of the cell contents
   * @param rip the provider of record icons, or null for none
   */
  PrintingRLTCellRenderer(final int hAlign, final IRecordIconProvider rip) {    
    fRIP = rip;
    setHorizontalAlignment(hAlign);
    // Empty insets of 1 pixel at top and bottom, 2 at left and 6 at right.
    setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 6));
    // Must be opaque, or the background set per cell would not be painted.
    setOpaque(true);
  }

  @Override
  public Component getTableCellRendererComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final boolean hasFocus,
                                                 final int row,
                                                 final int col)
  {
    // Outside a RecordlistTable, model column 0 counts as the primary field and the view row is
    // used as the model row.
    int primaryFieldModelIndex = 0, modelRow = row;
    Icon icon = null;

    if (table instanceof RecordlistTable) {
      primaryFieldModelIndex = ((RecordlistTable)table).getPrimaryFieldIndex();
      modelRow = ((RecordlistTable)table).convertRowIndexToUnderlyingModel(row);
    }
    // The column is compared by model index, so the icon follows the primary field even when
    // columns are reordered.
    if (fRIP != null && table.convertColumnIndexToModel(col) == primaryFieldModelIndex) {
      icon = fRIP.getRecordIcon(modelRow);
    }
    final Color bg, fg;
    
    // isSelected and hasFocus are ignored, so selected and focused cells print like any other
    // cell.
    bg = table.getBackground();
    fg = table.getForeground();

    setText(value==null ? "" :value.toString()); // just in case it's not a String
    setBackground(bg);
    setForeground(fg);
    setFont(table.getFont());
    // A null icon clears the icon left from the previous cell, because this one renderer is reused
    // for every cell.
    setIcon(icon);

    return this;
  }

}
