/*
 * Holds the values for the row and cell being painted in public fields, which the caller
 * overwrites as painting moves along. The row and cell views read those fields at each call
 * instead of keeping copies, so a view always shows the current values. Most fields are boxed, and
 * the views unbox them, so reading an unset one throws a NullPointerException. clone and
 * withoutHighlight give views over a shallow copy that later writes to the original no longer
 * reach.
 */
package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.util.Converter;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * <code>MutablePaintContext</code> is the concrete implementation of the two immutable paint context
 * interfaces defined in this package -- {@link RowPaintContext} and {@link CellPaintContext}.  It
 * serves two purposes: it is a depot storing various
 * paint-time data points that span different rendering phases (e.g., row and cell); and it
 * maintains delegate objects for the immutable interfaces that offer specific API necessary for
 * each rendering phase.
 * <p/>
 * {@code MutablePaintContext} is so named because it has publicly-accessible data members that are
 * constantly changing (in the course of painting the table) -- typically row and cell indexes and
 * visual dimensions.  The delegate objects only offer read accessors to these data members.
 *
 * @see PropertyTablePainter
 * @see RowPaintContext
 * @see CellPaintContext
 */
public final class MutablePaintContext<T> implements Cloneable {

    /**
     * Built up by afterTablePainted and null until the first task is added. A clone copies the
     * same chain reference, but adding a task through one object's view replaces only that
     * object's field.
     */
    public Runnable deferredCode;

    // Table, row and grid data:
    public Component component;
    public Graphics2D graphics;
    public T value;
    public String text;
    public JComponent link;
    public Integer rowIndex;
    public Integer totalRowCount;
    public Integer nestLevel;
    public Integer childrenStart;
    public Integer childrenEnd;
    public Integer expansionPhase;
    public Integer columnCount;
    public Boolean isLeaf;
    public Boolean isExpandable;
    public Boolean isExpanded;
    public Boolean isSelectingExpandableRowsAllowed;
    public Boolean isDisabled;
    public Boolean isFocused;
    public Boolean isSelected;
    public Boolean isPressed;
    public Boolean isNonDefault;
    public Boolean isFiniteValue;
    public Boolean isLastSibling;
    public Boolean matchesSearch;
    public Boolean rootLevel;
    public String searchText;
    /**
     * The alternate-row background choice in the painters is keyed on this index rather than on
     * rowIndex.
     */
    public Integer markedRowIndex;
    public Integer lineHeight;
    /**
     * Painters read a value below 1.0 as the fraction of full opacity for the cell text.
     */
    public Double dataChangePhase;

    // Cell-specific data:
    public Integer columnIndex;
    /**
     * rowRect covers the whole row and cellRect the current cell. Other columns' rectangles are
     * looked up on demand through cellRects.
     */
    public Rectangle2D rowRect;
    public Rectangle2D cellRect;
    public PropertyTableColumn<T> column;

    public Converter<Integer, Rectangle2D> cellRects;
    /**
     * Maps each active highlighter to its phase. Phases should be asked for only with keys from
     * getHighlighters, because a missing key unboxes null and throws.
     */
    public Map<PropertyTableHighlighter<T>, Double> highlighters;

    /**
     * Inner instances are bound to this object, which is why clone has to replace them.
     */
    private ImmutableRowContext fRowContext = new ImmutableRowContext();
    private ImmutableCellContext fCellContext = new ImmutableCellContext();

    public RowPaintContext<T> getRowContext() {
        return fRowContext;
    }

    public CellPaintContext<T> getCellContext() {
        return fCellContext;
    }

    /**
     * super.clone copies every field reference, including graphics, rectangles and the highlighter
     * map. Without new views, the copy's accessors would still read the original's fields.
     */
    @SuppressWarnings("unchecked")
    public MutablePaintContext<T> clone() {
        try {
            final MutablePaintContext<T> clone = (MutablePaintContext<T>) super.clone();
            clone.fRowContext = clone.new ImmutableRowContext();
            clone.fCellContext = clone.new ImmutableCellContext();
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot happen as long as the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each accessor unboxes its field at call time, so values follow the owner's latest writes.
     */
    private class ImmutableRowContext implements RowPaintContext<T> {

        public Component getComponent() {
            return component;
        }

        public Graphics2D getGraphics() {
            return graphics;
        }

        public T getValue() {
            return value;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public int getNestLevel() {
            return nestLevel;
        }

        public int getExpansionPhase() {
            return expansionPhase;
        }

        public int getColumnCount() {
            return columnCount;
        }

        public boolean isLeaf() {
            return isLeaf;
        }

        public boolean isExpandable() {
            return isExpandable;
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public boolean isSelectingExandableRowsAllowed() {
            return isSelectingExpandableRowsAllowed;
        }

        public boolean isFocused() {
            return isFocused;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public boolean isPressed() {
            return isPressed;
        }

        public Rectangle2D getRowRect() {
            return rowRect;
        }

        public Rectangle2D getCellRect(int columnIndex) {
            return cellRects.convert(columnIndex);
        }

        public int getLineHeight() {
            return lineHeight;
        }

        public int getTotalRowCount() {
            return totalRowCount;
        }

        public int getChildrenStart() {
            return childrenStart;
        }

        public int getChildrenEnd() {
            return childrenEnd;
        }

        public boolean isLastSibling() {
            return isLastSibling;
        }

        public boolean isRootLevel() {
            return rootLevel;
        }

        public double getHighlightPhase(PropertyTableHighlighter<T> highLighter) {
            return highlighters.get(highLighter);
        }

        public Collection<PropertyTableHighlighter<T>> getHighlighters() {
            return highlighters.keySet();
        }

        public int getMarkedRowIndex() {
            return markedRowIndex;
        }

        /**
         * The copy gets an empty map of its own, so the original's highlighters stay untouched and
         * the returned view reports none.
         */
        public RowPaintContext<T> withoutHighlight() {
            final MutablePaintContext<T> copy = MutablePaintContext.this.clone();
            copy.highlighters = new HashMap<PropertyTableHighlighter<T>, Double>(0);
            return copy.getRowContext();
        }
    }

    /**
     * Extends the row view, so every cell context also answers all row queries from the same
     * fields.
     */
    private class ImmutableCellContext extends ImmutableRowContext implements CellPaintContext<T> {

        /**
         * Returns a view over a new shallow copy, so later writes to this object's fields are not
         * seen through it. Tasks added through it go to the copy's deferredCode.
         */
        public CellPaintContext<T> clone() {
            return MutablePaintContext.this.clone().getCellContext();
        }

        /**
         * Chains the given task in front of any previously deferred code, so the most recently
         * added task runs first, followed by the earlier ones.
         */
        public void afterTablePainted(final Runnable code) {
            // The current chain is captured before the field is replaced. Adding A and then B
            // gives a chain that runs B and then A.
            final Runnable next = deferredCode;
            deferredCode = new Runnable() {
                public void run() {
                    code.run();
                    if (next != null) {
                        next.run();
                    }
                }
            };
        }

        public String getText() {
            return text;
        }

        public JComponent getLink() {
            return link;
        }

        public boolean isDisabled() {
            return isDisabled;
        }

        public boolean isFiniteValue() {
            return isFiniteValue;
        }

        public boolean isNonDefault() {
            return isNonDefault;
        }

        public boolean matchesSearch() {
            return matchesSearch;
        }

        public String getSearchText() {
            return searchText;
        }

        public Rectangle2D getCellRect() {
            return cellRect;
        }

        public int getColumnIndex() {
            return columnIndex;
        }

        public double getDataChangePhase() {
            return dataChangePhase;
        }

        public PropertyTableColumn<T> getColumn() {
            return column;
        }

        public CellPaintContext<T> withoutHighlight() {
            final MutablePaintContext<T> copy = MutablePaintContext.this.clone();
            copy.highlighters = new HashMap<PropertyTableHighlighter<T>, Double>(0);
            return copy.getCellContext();
        }
    }

}
