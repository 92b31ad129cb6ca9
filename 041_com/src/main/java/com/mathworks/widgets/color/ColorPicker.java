/*
 * Builds a dropdown button whose popup menu shows a grid of color swatches from a fixed palette,
 * with separators and a More Colors item that opens a Swing color chooser. Picking a swatch sends
 * its action command to fColorValueListener, which decodes it back into a Color and stores it with
 * setValue. The chooser item stores its result the same way. The button's icons are wrapped in
 * ColorIcon, which reads getValue each time it paints, so the strip under the icon follows the
 * current value without the icons being reset. The palette arrays are static and shared by every
 * picker and by ColorPickerPanel, which lays out the same colors as buttons.
 */
package com.mathworks.widgets.color;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MacAppearanceUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * ColorPicker allows setting of a color value via a menu. The menu contains swatches of colors
 * and an option to choose a color from a color picker dialog.
 */
public class ColorPicker extends DropdownButton
{
    /**
     * Each constant is the ordinal of the matching PickerIcon, so the values run 0 to 3 in
     * declaration order; reordering the enum changes them.
     */
    public static final int NO_ICON = PickerIcon.NONE.ordinal();
    public static final int FILL_ICON = PickerIcon.FILL.ordinal();
    public static final int LINE_ICON = PickerIcon.LINE.ordinal();
    public static final int TEXT_ICON = PickerIcon.TEXT.ordinal();

    /**
     * Pairs an enabled and a disabled base icon for the button; NONE holds null for both, which
     * ColorIcon turns into a big swatch with no base icon.
     */
    public static enum PickerIcon
    {
        NONE(null, null),
        FILL(ColorPickerUtils.Icon.FILL.getIcon(),
             ColorPickerUtils.Icon.FILL_DISABLED.getIcon()),
        LINE(ColorPickerUtils.Icon.LINE.getIcon(),
             ColorPickerUtils.Icon.LINE_DISABLED.getIcon()),
        TEXT(ColorPickerUtils.Icon.TEXT.getIcon(),
             ColorPickerUtils.Icon.TEXT_DISABLED.getIcon());

        private Icon fEnabledIcon;
        private Icon fDisabledIcon;

        private PickerIcon(final Icon enabledIcon, final Icon disabledIcon)
        {
            this.fEnabledIcon = enabledIcon;
            this.fDisabledIcon = disabledIcon;
        }

        public Icon getEnabledIcon()
        {
            return fEnabledIcon;
        }

        public Icon getDisabledIcon()
        {
            return fDisabledIcon;
        }
    }

    /**
     * Supplies the More Colors label and the chooser dialog title.
     */
    private static final ResourceBundle BUNDLE = ColorPickerUtils.getBundle();

    /**
     * Swatches per menu row; it is also the column span of separators and the More Colors item, so
     * they stretch across the whole grid, and ColorPickerPanel uses it for its own rows.
     */
    public static final int NUM_COLS = 8;

    /**
     * Scaled swatch sizes for the button icon: the small strip sits under a base icon, and the big
     * one stands alone when there is no base icon.
     */
    private static final int SMALL_SWATCH_WIDTH = MJUtilities.getPixelSize(11);
    private static final int SMALL_SWATCH_HEIGHT = MJUtilities.getPixelSize(3);

    private static final int BIG_SWATCH_WIDTH = MJUtilities.getPixelSize(11);
    private static final int BIG_SWATCH_HEIGHT = MJUtilities.getPixelSize(8);

    /**
     * Named pure colors, exposed as an unmodifiable view of the Hashtable filled below, so callers
     * cannot add or replace entries.
     */
    public static final Map<String, Color> BUILTIN_COLORS;
    static
    {
        final Map<String, Color> map = new Hashtable<String, Color>(8);
        map.put("white", new Color(255, 255, 255));
        map.put("black", new Color(0, 0, 0));
        map.put("yellow", new Color(255, 255, 0));
        map.put("magenta", new Color(255, 0, 255));
        map.put("cyan", new Color(0, 255, 255));
        map.put("red", new Color(255, 0, 0));
        map.put("green", new Color(0, 255, 0));
        map.put("blue", new Color(0, 0, 255));

        BUILTIN_COLORS = Collections.unmodifiableMap(map);
    }

    /**
     * Palette in menu order: entries fill rows of NUM_COLS, so indexes 0 to 7 form the first row,
     * and the separators placed before indexes 16 and 32 depend on this order. With 72 entries the
     * grid has nine full rows. Some colors occur twice, such as (80, 80, 80) at indexes 6 and 38.
     */
    private static final Color[] COLORS =
    {
        // Black
        new Color(0, 0, 0),

        new Color(255,255,255), // White

        new Color(240, 240, 240),
        new Color(212, 208, 200),
        new Color(204, 204, 204),
        new Color(128,128,128),
        new Color(80, 80, 80),
        new Color(63,63,63),


        // Red, purple, shades of blue, green, and yellow/gold.

        new Color(255,0,0),       // Red
        new Color(255,0,255),     // Purple

        new Color(0,0,255),       // blue
        new Color(0,255,0),       // green

        new Color(0,255,255),     // teal
        new Color(255,255,0),     // golden yellow

        new Color(153,51,0),      // brown
        new Color(255,153,200),   // pink

        new Color(191,191,0),     // mustard
        new Color(191,0,191),     // purple

        new Color(0,127,0),       // hunter green
        new Color(0,191,191),     // dull teal

        new Color(20,43,140), // Very dark blue
        new Color(218,179,255), // Pale lavender


        // CSV format: 'hex,R,G,B'

        new Color(255,215,0), // FFD700,255,215,0
        new Color(222,125,0), // DE7D00,222,125,0
        new Color(0,114,189), // 0072BD,0,114,189
        new Color(217,83,25), // D95319,217,83,25
        new Color(237,177,32), // EDB120,237,177,32
        new Color(126,47,142), // 7E2F8E,126,47,142
        new Color(119,172,48), // 77AC30,119,172,48
        new Color(77,190,238), // 4DBEEE,77,190,238
        new Color(162,20,47), // A2142F,162,20,47
        new Color(173,235,255), // ADEBFF,173,235,255

        // Grays and beiges.

        new Color(248,248,248), // F8F8F8,248,248,248
        new Color(238,238,238), // EEEEEE,238,238,238
        new Color(231,231,231), // E7E7E7,231,231,231
        new Color(220,220,220), // DCDCDC,220,220,220
        new Color(126,126,126), // 7E7E7E,126,126,126

        new Color(97,97,97), // 616161,97,97,97

        new Color(80, 80, 80), // 505050 80, 80, 80
        new Color(60, 60, 60), // 3C3C3C 60, 60, 60

        // Shades of orange / beige.

        new Color(255,247,235), // FFF7EB,255,247,235
        new Color(255,242,221), // FFF2DD,255,242,221
        new Color(253,234,203), // FDEACB,253,234,203
        new Color(243,222,187), // F3DEBB,243,222,187

        // Shades of red.

        new Color(149,99,99), // 956363,149,99,99
        new Color(135,81,81), // 875151,135,81,81
        new Color(115,67,67), // 734343,115,67,67
        new Color(82,48,48), // 523030,82,48,48

        // Shades of blue.

        new Color(245,249,253), // F5F9FD,245,249,253
        new Color(222,235,250), // DEEBFA,222,235,250
        new Color(205,224,247), // CDE0F7,205,224,247
        new Color(186,212,244), // BAD4F4,186,212,244
        new Color(100,121,162), // 6479A2,100,121,162
        new Color(78,101,148), // 4E6594,78,101,148
        new Color(52,77,126), // 344D7E,52,77,126
        new Color(39,58,95), // 273A5F,39,58,95

        // Shades of purple
        new Color(251,247,247), // FBF7F7,251,247,247
        new Color(245,235,235), // F5EBEB,245,235,235
        new Color(239,221,221), // EFDDDD,239,221,221
        new Color(236,214,214), // ECD6D6,236,214,214
        new Color(131,97,123), // 83617B,131,97,123
        new Color(120,78,114), // 784E72,120,78,114
        new Color(108,64,100), // 6C4064,108,64,100
        new Color(89,51,84), // 593354,89,51,84

        // Shades of green
        new Color(241,247,242), // F1F7F2,241,247,242
        new Color(228,240,230), // E4F0E6,228,240,230
        new Color(214,232,217), // D6E8D9,214,232,217
        new Color(193,221,198), // C1DDC6,193,221,198

        new Color(59,113,86), // 3B7156,59,113,86
        new Color(42,98,70), // 2A6246,42,98,70
        new Color(27,79,53), // 1B4F35,27,79,53
        new Color(18,54,36), // 123624,18,54,36

    };

    /**
     * One icon per palette entry, built once and shared by the menu items of every picker.
     */
    private static final ColorSwatch[] COLOR_SWATCHES;
    static
    {
        COLOR_SWATCHES = new ColorSwatch[COLORS.length];
        for (int i = 0;  i < COLORS.length;  ++i)
        {
            COLOR_SWATCHES[i] = new ColorSwatch(COLORS[i]);
        }
    }

    public static final String MORE_COLORS_LABEL = BUNDLE.getString("label.morecolors");

    private static final String COLOR_PICKER_COMPONENT_NAME = "ColorPicker";

    /**
     * Creates an instance of this widget.
     * @param icon the enabled and disabled icons shown on the button
     */
    public ColorPicker(final PickerIcon icon)
    {
        setName(COLOR_PICKER_COMPONENT_NAME);
        setFocusPainted(true);
        // On macOS the bevel button type is applied and the margin dropped to zero; elsewhere a
        // small margin surrounds the icon.
        if (PlatformInfo.isMacintosh())
        {
            MacAppearanceUtils.ButtonType.BEVEL.apply(this);
            setMargin(new Insets(0, 0, 0, 0));
        }
        else
        {
            setMargin(new Insets(3, 3, 2, 3));
        }
        // Both calls go through the overridden setters, so each icon is wrapped in a ColorIcon
        // even when the PickerIcon holds null.
        setIcon(icon.getEnabledIcon());
        setDisabledIcon(icon.getDisabledIcon());

        // The customizer rebuilds the menu content. removeAll clears items from an earlier build
        // so swatches are not added twice, and GridBagLayout replaces the menu's own layout so the
        // swatches form a grid.
        setPopupMenuCustomizer(new PopupMenuCustomizer()
        {
            @Override
            public void customize(final JPopupMenu menu)
            {
                menu.removeAll();
                menu.setLayout(new GridBagLayout());
                customizeMenu(menu, makePopupConstraints());
            }
        });
    }

    /**
     * Returns the popup menu that pops up on a button click.
     * @return the popup menu that pops up.
     */
    @Override
    public JPopupMenu getPopupMenu()
    {
        // postMenu runs with automatic showing turned off, and the flag is set back on before the
        // superclass's menu is returned.
        setShowMenuAutomatically( false );
        postMenu();
        setShowMenuAutomatically( true );
        return super.getPopupMenu();
    }

    /**
     * Order matters here: the swatch grid leaves gbc.gridy past its last row, then a full-width
     * separator with no insets and the More Colors item each take the next row. With the shipped
     * palette and constraints from makePopupConstraints, the separator lands on row 13 and the
     * item on row 14.
     */
    protected void customizeMenu(final JPopupMenu menu, final GridBagConstraints gbc)
    {
        addColorSwatchMenuItems(menu, gbc);

        gbc.insets = new Insets(0, 0, 0, 0);
        menu.add(new JSeparator(), gbc);
        gbc.gridy++;

        addMoreColorsMenuItem(menu, gbc);
    }

    /**
     * Row 0, spanning all NUM_COLS columns and stretching horizontally; these constraints serve
     * full-width rows, while swatches get their own one-cell constraints.
     */
    private static GridBagConstraints makePopupConstraints()
    {
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = NUM_COLS;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        return gbc;
    }

    /**
     * Each swatch goes in a one-cell constraint, ngbc, which starts a new row every NUM_COLS
     * items. Before the swatches at indexes 16 and 32, a separator row that spans the grid is
     * added with gbc, using 3-pixel top and bottom insets, and the swatches move down one row.
     * Starting from gbc.gridy 0: rows 1 and 2 hold indexes 0 to 15, the separator takes row 3, and
     * 16 to 23 go on row 4. Row 5 holds 24 to 31, the second separator takes row 6, and row 7
     * starts at index 32. The ninth swatch row ends on row 11, so gbc.gridy is left at 13.
     */
    protected void addColorSwatchMenuItems(final JPopupMenu menu, final GridBagConstraints gbc)
    {
        final GridBagConstraints ngbc = new GridBagConstraints();
        ngbc.insets = new Insets(1, 1, 1, 1);

        ngbc.gridx = 0;
        ngbc.gridy = gbc.gridy;
        ngbc.gridwidth = 1;

        gbc.insets = new Insets(3, 0, 3, 0);

        for (int i = 0;  i < COLORS.length;  ++i)
        {
	        // Add separators before the third and fifth rows of swatches
            if (i % NUM_COLS == 0)
            {
                ngbc.gridy++;
                ngbc.gridx = 0;
                if (i == 16 || i == 32)
                {
                    gbc.gridy = ngbc.gridy;
                    menu.add(new JSeparator(), gbc);
                    ngbc.gridy++;
                }
            }
            else
            {
                ngbc.gridx++;
            }
            menu.add(createSwatchMenuItem(i), ngbc);
        }
        gbc.gridy = ngbc.gridy + 2;
    }

    /**
     * Builds the More Colors item, puts it on gbc's current row and advances gbc.gridy. The
     * chooser starts from the current value only when that value is a Color; otherwise it opens
     * with null. Cancelling returns null and leaves the value unchanged; otherwise the new color
     * is stored and the button revalidated.
     */
    protected void addMoreColorsMenuItem(final JPopupMenu menu, final GridBagConstraints gbc)
    {
        JMenuItem colorPickerMI = createPanelMenuItem(MORE_COLORS_LABEL);
        colorPickerMI.setName(MORE_COLORS_LABEL);
        colorPickerMI.setText(ColorPicker.MORE_COLORS_LABEL);
        // The returned item is used from here on, so an override may hand back a different item.
        colorPickerMI = setMoreColorsAlignment(colorPickerMI);
        colorPickerMI.setMnemonic(KeyEvent.VK_M);
        colorPickerMI.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent arg0)
            {
                final Color newColor =
                    JColorChooser.showDialog(
                            SwingUtilities.getWindowAncestor(ColorPicker.this),
                            BUNDLE.getString("moreColorsDialog.title"),
                            getValue() instanceof Color ? (Color)getValue() : null);
                if (newColor != null)
                {
                    setValue(newColor);
                    revalidate();
                }
            }
        });

        menu.add(colorPickerMI, gbc);
        gbc.gridy++;
    }


    /**
     * Hook for subclasses; the default centers the label and returns the same item.
     */
    protected JMenuItem setMoreColorsAlignment(final JMenuItem colorPickerMI)
    {
        colorPickerMI.setHorizontalAlignment(SwingConstants.CENTER);
        return colorPickerMI;
    }

    /**
     * The action command encodes the palette color so that fColorValueListener can decode it on
     * selection; the tool tip text is reused as the component name.
     */
    private JMenuItem createSwatchMenuItem(final int index)
    {
        final JMenuItem swatchMI = createPanelMenuItem(COLOR_SWATCHES[index]);
        swatchMI.setActionCommand(ColorPickerUtils.colorToActionCommand(COLORS[index]));
        swatchMI.setToolTipText(ColorPickerUtils.createToolTipText(COLORS[index]));
        swatchMI.setName(ColorPickerUtils.createToolTipText(COLORS[index]));
        swatchMI.addActionListener(fColorValueListener);
        return swatchMI;
    }

    /**
     * Overrides the icon painting method to paint an appropriate icon
     * @param icon - the new icon value
     */
    @Override
    public void setIcon(final Icon icon)
    {
        // Every icon, null included, is wrapped, so the button always draws the current-value
        // swatch; a null icon gives the big swatch layout.
        super.setIcon(new ColorIcon(icon));
    }

    /**
     * Overrides the icon painting method to paint an appropriate disabled icon
     * @param icon - the new disabled icon value
     */
    @Override
    public void setDisabledIcon(final Icon icon)
    {
        // The disabled icon gets its own wrapper, which paints the swatch gray while the button is
        // disabled.
        super.setDisabledIcon(new ColorIcon(icon));
    }

    /**
     * Non GUI method to fire the action for the colour selected by the user on the menu
     */
    public void fireColorAction(final ActionEvent event)
    {
        // The event goes through the same listener the swatch items use, so its action command
        // must use the same format; a command that does not start with a digit is ignored.
        fColorValueListener.actionPerformed(event);
    }

    /**
     * Square palette icon of a fixed scaled size. The color can be changed through setColor, and
     * the static instances are shared by every picker.
     */
    public static class ColorSwatch implements Icon
    {
        private Color fColor;
        private final int fSize = MJUtilities.getPixelSize(9);

        ColorSwatch(final Color c)
        {
            setColor(c);
        }

        public Color getColor()
        {
            return fColor;
        }

        public void setColor(final Color c)
        {
            fColor = c;
        }

        @Override
        public int getIconHeight()
        {
            return fSize;
        }

        @Override
        public int getIconWidth()
        {
            return fSize;
        }

        @Override
        public void paintIcon(final Component component,
                              final Graphics g,
                              final int x,
                              final int y)
        {
            //
            // Draws a square at (x,y) of the color given to the constructor.
            //
            if (fColor == null)
            {
                return;
            }

            // Drawing happens on a copy of the Graphics so the color and the hint do not carry
            // over to the caller; the copy is disposed at the end.
            final Graphics2D g2d = (Graphics2D)g.create();
            if (!component.isEnabled())
            {
                // Disabled components only get dithering turned on; the color itself is not
                // changed.
                g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            }

            g2d.setColor(fColor);
            // Fill and outline both use fSize-1, so the square, outline included, fits inside the
            // fSize by fSize icon bounds.
            g2d.fillRect(x, y, fSize-1, fSize-1);
            g2d.setColor(Color.gray.darker());
            g2d.drawRect(x, y, fSize-1, fSize-1);
            g2d.dispose();
        }
    }

    // Button icon: the base icon with a swatch of the current value below it.
    private class ColorIcon implements Icon
    {
        private final Icon iBaseIcon;
        private final int iSwatchWidth;
        private final int iSwatchHeight;
        private final int iHeight;
        private final int iWidth;
        private final int iColorX;
        private final int iColorY;

        /**
         * With no base icon, the icon is just the big swatch, drawn one pixel down. Otherwise a
         * small strip sits under the base icon, centered horizontally, and the icon is as tall as
         * both. For a 16 by 16 base icon and scaled sizes of 11 and 3, the strip starts at x = (16
         * - 11) / 2 = 2 and y = 16, and the icon is 16 wide and 19 tall. A base icon narrower than
         * the strip gives x = 0.
         */
        ColorIcon(final Icon baseIcon)
        {
            this.iBaseIcon = baseIcon;
            if (baseIcon == null)
            {
                iSwatchHeight = BIG_SWATCH_HEIGHT;
                iSwatchWidth = BIG_SWATCH_WIDTH;
                iHeight = BIG_SWATCH_HEIGHT;
                iWidth = BIG_SWATCH_WIDTH;
                iColorX = 0;
                iColorY = 1;
            }
            else
            {
                iSwatchHeight = SMALL_SWATCH_HEIGHT;
                iSwatchWidth = SMALL_SWATCH_WIDTH;
                iHeight = baseIcon.getIconHeight() + SMALL_SWATCH_HEIGHT;
                iWidth = Math.max(baseIcon.getIconWidth(), SMALL_SWATCH_WIDTH);
                iColorX = Math.max(iBaseIcon.getIconWidth() - SMALL_SWATCH_WIDTH, 0) / 2;
                iColorY = iBaseIcon.getIconHeight();
            }
        }

        @Override
        public int getIconHeight()
        {
            return iHeight;
        }

        @Override
        public int getIconWidth()
        {
            return iWidth;
        }

        @Override
        public void paintIcon(final Component component, final Graphics graphics, final int x, final int y)
        {
            if (iBaseIcon != null)
            {
                iBaseIcon.paintIcon(component, graphics, x, y);
            }

            Color color = null;
            final Object value = getValue();
            if (value instanceof Color)
            {
                color = (Color) value;
            }

            if (color != null)
            {
                graphics.setColor(component.isEnabled() ? color : Color.gray);
                graphics.fillRect(x + iColorX, y + iColorY, iSwatchWidth - 1, iSwatchHeight - 1);
            }
            else
            {
                graphics.setColor(component.isEnabled() ? Color.black : Color.gray);
                // No outline is drawn for the "auto" value
                if (!(value instanceof String) || !"auto".equals(value))
                {
                    graphics.drawRect(x + iColorX, y + iColorY, iSwatchWidth - 1, iSwatchHeight - 1);
                }
            }
        }
    }

    /**
     * Returns the shared array itself, not a copy, so a change made through it is seen by every
     * picker and by ColorPickerPanel.
     */
    public static Color[] getColors()
    {
        return COLORS;
    };

    /**
     * Returns the shared swatch array itself, as getColors does.
     */
    public static ColorSwatch[] getSwatches()
    {
        return COLOR_SWATCHES;
    };

    /**
     * Stores the raw action command string as the value, for items whose command is not a color;
     * ColorIcon then draws only an outline, or nothing for "auto".
     */
    protected ActionListener fStringValueListener = new ActionListener()
    {
        @Override
        public void actionPerformed(final ActionEvent event)
        {
            final String cmd = event.getActionCommand();
            setValue(cmd);
        }
    };

    /**
     * Reached from the swatch items and from fireColorAction; it decodes the command into a Color
     * with ColorPickerUtils and stores it with setValue.
     */
    private ActionListener fColorValueListener = new ActionListener()
    {
        @Override
        public void actionPerformed(final ActionEvent event)
        {
            final String cmd = event.getActionCommand();
            // This is an easy way to check whether or not the command is a color string or a string based value
            if (!Character.isDigit(cmd.charAt(0)))
            {
                return;
            }
            final Color color = ColorPickerUtils.colorForActionCommand(cmd);
            setValue(color);
        }
    };
}
