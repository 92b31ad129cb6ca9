/*
 * Models one column of a grouping table. Each column has a key, which alone decides equality and
 * hashing, and a display name that can be renamed. It also has a value type, an optional header
 * icon, a converter from row object to cell value, an optional editor, a comparator and grouping
 * modes. The shorter constructors all chain into the last one. That constructor supplies a
 * toString converter and a case-insensitive string comparator over converted values when none is
 * given. getCellRenderer binds a GroupingTableCellRenderer to this column, and
 * getSpecialHeaderRenderer wraps a base renderer to show the icon, shifted by the tree indent, in
 * place of the name.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.TreeTable;
import com.mathworks.util.Converter;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public final class GroupingTableColumn<T>
{
    private String fName;
    /**
     * Identity of the column: equals and hashCode read only this, so two columns with the same key
     * but different names or converters count as the same map key, for example in
     * GroupingTableLayout.
     */
    private final String fKey;
    private final Class<?> fType;
    private final boolean fCanHide;
    private final Icon fOriginalHeaderIcon;

    /**
     * Never null after construction; getValue and the default comparator both go through it.
     */
    private final Converter<T, ?> fConverter;
    private final GroupingTableEditor<T> fEditor;
    private final Comparator<T> fComparator;

    /**
     * The constructor adds at most one mode, and getGroupingModes returns a copy, so callers
     * cannot change this list through that getter.
     */
    private final List<GroupingMode<T>> fGroupingModes;

    public GroupingTableColumn(final String argKey, final String argName, final boolean canHide)
    {
        this(argKey, argName, canHide, null);
    }

    public GroupingTableColumn(final String argKey, final String argName, final boolean canHide, final Converter<T, ?> argConverter)
    {
        this(argKey, argName, canHide, argConverter, null);
    }

    public GroupingTableColumn(final String argKey,
                               final String argName,
                               final boolean canHide,
                               final Converter<T, ?> argConverter,
                               final GroupingTableEditor<T> argEditor)
    {
        // Defaults the type to String.class and leaves header icon, comparator and grouping mode
        // null, so the main constructor fills in its default comparator.
        this(argKey, argName, canHide, String.class, null, argConverter, argEditor, null, null);
    }

    public GroupingTableColumn(final String key,
                               final String name,
                               final boolean canHide,
                               final Class<?> type,
                               final Icon headerIcon,
                               final Converter<T, ?> converter,
                               final GroupingTableEditor<T> editor,
                               final Comparator<T> comparator)
    {
        this(key, name, canHide, type, headerIcon, converter, editor, comparator, null);
    }

    public GroupingTableColumn(final String key,
                               final String name,
                               final boolean canHide,
                               final Class<?> type,
                               final Icon headerIcon,
                               final Converter<T, ?> converter,
                               final GroupingTableEditor<T> editor,
                               final Comparator<T> comparator,
                               final GroupingMode<T> groupingMode)
    {
        fKey = key;
        fName = name;
        fType = type;
        fOriginalHeaderIcon = headerIcon;
        fCanHide = canHide;
        fGroupingModes = new Vector<GroupingMode<T>>();
        if (groupingMode != null) {
            fGroupingModes.add(groupingMode);
        }
        // Default converter calls toString on the row object, so a null row throws
        // NullPointerException.
        fConverter = converter != null ? converter : new Converter<T, String>() {
            @Override
            public String convert(final T x) { return x.toString(); }
        };

        // Default ordering compares converted values as strings ignoring case, for example "apple"
        // before "Banana". A custom converter therefore also changes the sort order; fConverter is
        // assigned just above.
        fComparator = comparator != null ? comparator : new Comparator<T>() {
            @Override
            public int compare(final T first, final T second) {
                return getValue(first).toString()
                                      .compareToIgnoreCase(getValue(second).toString());
            }
        };

        fEditor = editor;
    }

    public String getKey() { return fKey; }

    public String getName() { return fName; }

    public void setName(final String headerName) { fName = headerName; }

    /**
     * Returns whatever the converter produces, which need not match fType.
     */
    public Object getValue(final T x) { return fConverter.convert(x); }

    public boolean canHide() { return fCanHide; }

    public Class<?> getType() { return fType; }

    public GroupingTableEditor<T> getEditor() { return fEditor; }

    public Comparator<T> getComparator() { return fComparator; }

    public List<GroupingMode<T>> getGroupingModes() { return new Vector<GroupingMode<T>>(fGroupingModes); }

    /**
     * Linear scan that returns the first mode whose key equals argKey, or null when none does.
     */
    public GroupingMode<T> getGroupingModeByKey(final String argKey)
    {
        for (final GroupingMode<T> mode : fGroupingModes) {
            if (mode.getKey().equals(argKey)) { return mode; }
        }
        return null;
    }

    @Override
    public int hashCode() { return fKey.hashCode(); }

    @Override
    public boolean equals(final Object x)
    {
        // Matches any GroupingTableColumn regardless of its type argument, as long as the keys are
        // equal.
        return x instanceof GroupingTableColumn && fKey.equals(((GroupingTableColumn<?>)x).getKey());
    }

    public TableCellRenderer getCellRenderer(final boolean pairing)
    {
        // Uses the pairing flag for showVerticalAttributes as well.
        return getCellRenderer(pairing, pairing);
    }

    public TableCellRenderer getCellRenderer(final boolean pairing,
                                             final boolean showVerticalAttributes)
    {
        // Builds a new renderer on every call; nothing is cached here.
        return new GroupingTableCellRenderer<T>(this, pairing, showVerticalAttributes);
    }

    /**
     * Create a TableCellRenderer to be used as the special header for the given
     * GroupingTableColumn.
     *
     * @param argBaseRenderer
     *
     * @return TableCellRenderer
     */
    public TableCellRenderer getSpecialHeaderRenderer(final TableCellRenderer argBaseRenderer)
    {
        // Without a header icon there is no special header renderer, and callers receive null.
        if (fOriginalHeaderIcon != null) {
            return new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(final JTable table,
                                                               final Object value,
                                                               final boolean isSelected,
                                                               final boolean hasFocus,
                                                               final int row,
                                                               final int column) {
                    // The padded icon is built on first paint because the indent comes from the
                    // table being rendered. It is stored on the column, so every renderer from
                    // this column shares it and later indent changes are not picked up. The table
                    // must be a TreeTable or the cast throws.
                    if (fPaddedHeaderIcon == null) {
                        fPaddedHeaderIcon = addPaddingOnLeft(fOriginalHeaderIcon,
                                                             (((TreeTable)table).getIndent()));
                    }

                    final Component result = argBaseRenderer.getTableCellRendererComponent(table,
                                                                                           value,
                                                                                           isSelected,
                                                                                           hasFocus,
                                                                                           row,
                                                                                           column);
                    // Only JLabel results get the icon; any other component is returned as the
                    // base renderer made it.
                    if (result instanceof JLabel) {
                        ((JLabel)result).setIcon(fPaddedHeaderIcon);

                        // Set the text to empty so that the column name doesn't show up next
                        // to the header icon.
                        ((JLabel)result).setText("");
                    }

                    return result;
                }
            };
        } else {
            return null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //--- Private members --------------------------------------------------------------------------

    // Padded copy of the header icon, created lazily on first render.
    private Icon fPaddedHeaderIcon;

    /**
     * Create an ImageIcon built from the given Icon but with padding
     * to add space between the left side of the tree's view and the
     * leftmost edge of the icon.
     *
     * @param original
     * @param pixels
     *
     * @return ImageIcon
     */
    private static Icon addPaddingOnLeft(final Icon original, final int pixels)
    {
        // The image is widened by the indent, and the icon is painted at x = pixels. For example,
        // a 16-pixel icon with an indent of 10 gives a 26-pixel image whose first 10 columns stay
        // transparent, since TYPE_INT_ARGB starts fully transparent.
        final BufferedImage image = new BufferedImage(original.getIconWidth()+pixels,
                                                      original.getIconHeight(),
                                                      BufferedImage.TYPE_INT_ARGB);
        original.paintIcon(null, image.getGraphics(), pixels, 0);
        return new ImageIcon(image);
    }

}
