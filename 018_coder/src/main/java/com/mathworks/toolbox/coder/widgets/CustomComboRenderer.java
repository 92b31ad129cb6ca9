package com.mathworks.toolbox.coder.widgets;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

/**
 * This class provides a ListCellRenderer implementation that was designed for
 * CustomComboBox, providing standard rendering for the combo box.
 *
 */
public final class CustomComboRenderer extends DefaultListCellRenderer {
  /**
   * One panel is reused for every row, so a returned component reflects only the latest call.
   */
  private final MJPanel fPanel;
  private final MJLabel fMainLabel;
  private final MJLabel fDescriptionLabel;
  private final JComboBox<?> fComboBox;
  private final CustomComboModelContext fModelContext;

  public CustomComboRenderer(final JComboBox<?> comboBox,
                             final CustomComboModelContext modelContext) {
    super();

    this.fComboBox = comboBox;
    this.fModelContext = modelContext;

    // Initialize members
    this.fMainLabel = new MJLabel();
    this.fDescriptionLabel = new MJLabel();

    // Create the cell renderer panel
    this.fPanel = new MJPanel(new FormLayout(
      "3dlu, fill:p, 6dlu:grow, fill:p, 4dlu", "1dlu, fill:p, 1dlu")) {
      @Override
      protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
      }


      @Override
      public Dimension getPreferredSize() {
        final Dimension size1 = CustomComboRenderer.this.fMainLabel.getPreferredSize();
        final Dimension size2 = CustomComboRenderer.this.fDescriptionLabel.getPreferredSize();
        // The sum is 24 pixels plus both label widths, and 2 plus the taller label. For example,
        // labels of 80 x 16 and 60 x 14 give 164 x 18.
        return new Dimension(24 + size1.width + size2.width, 1 + 1 + Math
          .max(size1.height, size2.height));
      }
    };

    final CellConstraints cc = new CellConstraints();
    this.fPanel.add(this.fMainLabel, cc.xy(2, 2));
    this.fPanel.add(this.fDescriptionLabel, cc.xy(4, 2));
  }


  /**
   * Sets the value of the current rendering component with formatting
   * guidelines defined above.
   */
  public Component getListCellRendererComponent(final JList<?> list,
                                                final Object value,
                                                final int index,
                                                final boolean isSelected,
                                                final boolean cellHasFocus) {
    return getListCellRendererComponent(list, value, index, isSelected, cellHasFocus, false);
  }


  /**
   * Creates a rendering component to be shown for the provided value in the
   * list. (Following DefaultListCellRenderer.)
   */
  public Component getListCellRendererComponent(final JList<?> list,
                                                final Object value,
                                                final int index,
                                                final boolean isSelected,
                                                final boolean cellHasFocus,
                                                final boolean ignorePopup) {
    final String desc = this.fModelContext.getDescription(value);
    safelyQueryPopupVisibility(this.fComboBox);

    // Sets this label's selection colours, which are then copied to the panel and labels below.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // Index -1 is the closed combo's display: it shows the short name and icon on this label, with
    // no description.
    if (index == -1) {
      setText(this.fModelContext.getShortName(value));
      setIcon(this.fModelContext.getIcon(value));
      return this;
    }

    this.fMainLabel.setText(this.fModelContext.getName(value));
    this.fDescriptionLabel.setText(desc != null ? desc : "");

    this.fMainLabel.setIcon(this.fModelContext.getIcon(value));

    // Proper selection / focus handling
    this.fMainLabel.setForeground(getForeground());

    // Logic for when you hover over an item in the popup but that item isn't
    // yet the combo box's selected item.
    this.fDescriptionLabel
      .setForeground(index == -1 ? new Color( 115, 115, 115) : ColorUtils
        .getContrastingForegroundVariant(getBackground(), new Color( 115, 115, 115)));

    this.fPanel.setBackground(getBackground());
    return this.fPanel;
  }


  // The isPopupVisible() call can throw a NullPointerException in situations where the combo box
  // doesn't know if it has a popup or not yet. If the call does throw, we assume no popup exists.
  private static boolean safelyQueryPopupVisibility(@NotNull final JComboBox<?> comboBox) {
    boolean result;
    try {
      result = comboBox.isPopupVisible();
    } catch (final NullPointerException exception) {
      result = false;
    }
    return result;
  }
}
