package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.PlotBrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The <code>IdentifierCellRenderer</code> is a <code>TableCellRenderer</code>
 * which renders the name and legend icon of an object in the plot browser.
 */
public class IdentifierCellRenderer extends MJPanel implements TableCellRenderer {

  /**
   * One component is reused for every cell, so each render call first resets the font and colors
   * that earlier calls may have changed.
   */
  MJLabel fLabel;
  Font fFont;
  LegendIcon fIcon;
  Component fSpacer1;
  Component fSpacer2;
  boolean iHighlighted = false;


  /**
   * Constructor
   */
  public IdentifierCellRenderer() {
    super();

    fLabel = new MJLabel();
    fIcon = new LegendIcon();
    // Series and separator rows are indented by the 10-pixel spacer, plus a 5-pixel gap between
    // the icon and the label.
    fSpacer1 = Box.createRigidArea(new Dimension(10, 15));
    fSpacer2 = Box.createRigidArea(new Dimension(5, 0));

    fLabel.setName("objLabel");
    fFont = fLabel.getFont();

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 15));

    MJPanel leftPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    leftPanel.setOpaque(false);
    leftPanel.add(fSpacer1);
    leftPanel.add(fIcon);
    leftPanel.add(fSpacer2);
    leftPanel.add(fLabel);
    this.add(leftPanel ,BorderLayout.WEST);
  }


  /**
   * Returns the table cell renderer.
   *
   * @param table the table to which this render applies
   * @param value the value or object to be rendered
   * @param isSelected  true if cell is to be rendered with the selection highlighted, otherwise false.
   * @param hasFocus  if true, render cell appropriately (NOT USED).
   * @param recordIndex  the row index of the cell being drawn (NOT USED)
   * @param db  the column index of the cell being drawn (NOT USED)
   */
  public Component getTableCellRendererComponent(
    JTable table, Object value, boolean isSelected,
    boolean hasFocus, int recordIndex, int db) {

      //remove color changes that were done before.
      fLabel.setFont(fFont);
      // This reset is needed because separator rows set blue or red, and the next cell rendered
      // may be an ordinary row.
      fLabel.setForeground(Color.black);
      setForeground(Color.black);

      // Variable used when setting the background.
      boolean browserSeparatorValue = false; // assume its not a separator.

      if (value instanceof PlotBrowser.AxesProxy ) {
          // Axes
          String str = ((PlotBrowser.AxesProxy) value).getName();
          fLabel.setText(str);
          // Axes rows hide the spacers and icon so their names start at the left edge, above the
          // indented series rows.
          fSpacer1.setVisible(false);
          fSpacer2.setVisible(false);
          fIcon.setVisible(false);
          // Make sure the row is tall enough for this renderer
          if ( table != null && ( table.getRowHeight() < this.getPreferredSize().height )) {
              table.setRowHeight(this.getPreferredSize().height);
          }
      } else if (value instanceof ChartObjectProxyFactory.SeriesProxy) {
          String str = ((ChartObjectProxyFactory.SeriesProxy) value).getName();
          fLabel.setText(str);
          fSpacer1.setVisible(true);
          fSpacer2.setVisible(true);
          fIcon.setVisible(true);
          fIcon.setSeriesProxy((ChartObjectProxyFactory.SeriesProxy)value);
      } else if (value instanceof PlotBrowser.BrowserSeparator) {
          browserSeparatorValue = true;
          fLabel.setText(value.toString());
          fSpacer1.setVisible(true);
          fSpacer2.setVisible(true);
          fIcon.setVisible(false);
          // Underline the label, make it look like a link
          Map fontAttributes = fFont.getAttributes();
          fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
          fLabel.setFont( fLabel.getFont().deriveFont(fontAttributes) );
      }

      // Without a table, only the text, visibility and font set above apply; colors and opacity
      // are left as they were.
      if (table == null) {
          return this;
      }

      // Separator rows never take selection colors.
      if (isSelected && !browserSeparatorValue) {
          setBackground(table.getSelectionBackground());
          setForeground(table.getSelectionForeground());
          fLabel.setForeground(table.getSelectionForeground());
      } else {

          setBackground(table.getBackground());
          setForeground(table.getForeground());
          fLabel.setForeground(table.getForeground());
      }

      setEnabled(table.isEnabled());
      setFont(table.getFont());

      setOpaque(true);

      // These colors override the ones set above: blue normally, red while setHighlighted(true) is
      // in effect.
      if( value instanceof PlotBrowser.BrowserSeparator ) {
          if( !isHighlighted() ) {
              fLabel.setForeground(Color.blue);
              setForeground(Color.blue);
          } else {
              fLabel.setForeground(Color.red);
              setForeground(Color.red);
          }
      }

    return this;
  }

  /**
   * Set whether or not this component is currently highlighted.
   *
   * @param highlighted <code>true</code> if this component is currently highlighted.
   */
  public void setHighlighted(boolean highlighted) {
    this.iHighlighted = highlighted;
  }

  /**
   * Returns <code>true</code> is this component is highlighted.
   *
   * @return <code>true</code> is this component is highlighted.
   */
  public boolean isHighlighted() {
    return this.iHighlighted;
  }

}
