package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.MJList;
import com.mathworks.util.Pair;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * A general-purpose combo box that standardizes its rendering (name, icon,
 * etc.) based on the given context.
 */
public class CustomComboBox<T> extends WidePopupComboBox {
  private final CustomComboModelContext<T> fModelContext;
  private final JList fListDelegate;

  // Hack logic to align icons and text regardless of whether items have them or not
  private Icon fIconPlaceholder;
  private boolean fLayingOut = false;

  public CustomComboBox(final CustomComboModelContext<T> context) {
    super();
    // The wrapped context never returns null text and substitutes the placeholder for missing
    // icons. It reads fIconPlaceholder at call time, so later allowance changes apply to existing
    // items.
    this.fModelContext = createNullSafeContext(context);
    // Never shown; it only serves as the list argument when measuring the widest item.
    this.fListDelegate = new MJList();

    // Styling and features.
    GuiDefaults.styleForCoder(this);

    // Hackery
    setIconAllowance(null);

    // The renderer gets the wrapped context, so it never sees null names or descriptions.
    setRenderer(new CustomComboRenderer(this, this.fModelContext));
  }


  public CustomComboBox(final CustomComboModelContext<T> context, final ComboBoxModel<T> model) {
    this(context);
    setModel(model);
  }


  /**
   * Sets the space reserved for icons, so that items line up whether or not
   * they have an icon of their own.
   */
  public void setIconAllowance(final Dimension iconAllowance) {
    // The caller's Dimension is copied. A null allowance gives a 0 x 0 icon.
    this.fIconPlaceholder = createPlaceHolderIcon(iconAllowance != null ? new Dimension(
      iconAllowance) : new Dimension(0, 0));
    revalidate();
    repaint();
  }


  // Ensure the names and descriptions can't be null.
  private CustomComboModelContext<T> createNullSafeContext(
    final CustomComboModelContext modelContext) {
    return new CustomComboModelContext() {
      public String getName(final Object item) {
        return nullSafeString(modelContext.getName(item));
      }


      public String getShortName(final Object o) {
        return nullSafeString(modelContext.getShortName(o));
      }


      public Icon getIcon(final Object o) {
        final Icon icon = modelContext.getIcon(o);
        return icon != null ? icon : CustomComboBox.this.fIconPlaceholder;
      }


      public String getDescription(final Object item) {
        return nullSafeString(modelContext.getDescription(item));
      }


      private String nullSafeString(final String string) {
        return string != null ? string : "";
      }
    };
  }


  /**
   * Override to factor in the width of the description that shows in the combo
   * popup.
   */
  @Override
  protected int getMaximumItemWidth() {
    return getItemSizeWithDescription().width;
  }


  private Dimension getItemSizeWithDescription() {
    final Pair<Object, Integer> widestItem = getWidestItem();
    // Rendered at the item's own index, so the full name-plus-description panel is measured rather
    // than the closed display.
    final Dimension itemSize = ((CustomComboRenderer) getRenderer())
      .getListCellRendererComponent(this.fListDelegate,
                                    widestItem.getFirst(),
                                    widestItem.getSecond(),
                                    true,
                                    hasFocus(),
                                    true).getPreferredSize();
    itemSize.width += PlatformInfo.isMacintosh() ? 32 : 20;
    // Height always follows the combo itself, so only the width widens the popup.
    itemSize.height = getPreferredSize().height;
    return itemSize;
  }


  /**
   * Helper method that determines which of the current combo box items displays the most text (name plus
   * description); Also returns the index of that widest item.
   */
  private Pair<Object, Integer> getWidestItem() {
    // Widest is counted in characters, not pixels; for example, name "abc" plus description "de"
    // counts 5. Ties keep the earlier item, and an empty combo returns (null, 0).
    Object widestItem = null;
    int widestSize = 0;
    int widestIndex = 0;
    for (int i = 0; i < getItemCount(); i++) {
      final Object item = getItemAt(i);
      final int length = this.fModelContext.getName(item).length() + this
        .fModelContext.getDescription(item).length();
      if (widestItem == null || length > widestSize) {
        widestItem = item;
        widestSize = length;
        widestIndex = i;
      }
    }
    return new Pair<>(widestItem, widestIndex);
  }


  /**
   * Returns a placeholder icon that shows nothing on paint but has a specific
   * size, for alignment of items.
   *
   * @return Placeholder icon.
   */
  private static Icon createPlaceHolderIcon(final Dimension iconAllowance) {
    return new Icon() {
      public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
      }


      public int getIconWidth() {
        return iconAllowance.width;
      }


      public int getIconHeight() {
        return iconAllowance.height;
      }
    };
  }
}
