package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.util.Predicate;

import java.awt.Color;
import java.awt.Font;
import java.text.AttributedString;
import java.util.List;

/**
 * Base functionality for property table highlighting.
 *
 * @param <T> Value type of each row in the table. Must remain consistent with the generic
 *            type of the {@link PropertyTable} which this highlighter is associated with.
 */
public class PropertyTableHighlighter<T> {
    private final Color fBackgroundColor;
    private final Color fForegroundColor;
    
    /**
     * Applied to every row value. isAffected calls it without a null check.
     */
    private final Predicate<T> fAffectedItemPredicate;
    /**
     * Null means every column of an affected row is highlighted. See isColumnSpecific.
     */
    private final Predicate<Cell<T>> fColumnPredicate;

    /**
     * Creates a highlighter associated with the given values.
     *
     * @param backgroundColor The background color to use when drawing the highlight.
     * @param foregroundColor The foreground color to use when drawing the highlight.
     * @param affectedItems List of values which this highlighter affects.
     */
    public PropertyTableHighlighter(final Color backgroundColor, final Color foregroundColor,
                                    final List<T> affectedItems) {
        this(backgroundColor, foregroundColor, affectedItems, null);
    }

    /**
     * Creates a highlighter with a dynamic {@link Predicate} instead of a defined
     * collection of items to highlight.
     *
     * @param backgroundColor The background color to use when drawing the highlight.
     * @param foregroundColor The foreground color to use when drawing the highlight.
     * @param affectedItemPredicate Predicate defining which table items this highlighter
     *                              should affect.
     */
    public PropertyTableHighlighter(final Color backgroundColor,
                                    final Color foregroundColor,
                                    final Predicate<T> affectedItemPredicate) {
        this(backgroundColor, foregroundColor, affectedItemPredicate, null);
    }

    /**
     * Creates a highlighter which will affect matching rows in specific columns.
     *
     * @param backgroundColor The background color to use when drawing the highlight.
     * @param foregroundColor The foreground color to use when drawing the highlight.
     * @param affectedItems List of values which this highlighter affects.
     * @param columnPredicate Predicate defining columns for which cells should be
     *                        highlighted.
     */
    public PropertyTableHighlighter(final Color backgroundColor,
                                    final Color foregroundColor,
                                    final List<T> affectedItems,
                                    final Predicate<Cell<T>> columnPredicate) {
        this(backgroundColor,
             foregroundColor,
             new Predicate<T>() {
                 @Override
                 public boolean accept(final T object) {
                     // The list is kept by reference and queried on each call, so later changes to
                     // it change what is highlighted. Matching uses equals.
                     return affectedItems.contains(object);
                 }
             },
             columnPredicate);
    }

    /**
     * Creates a highlighter which dynamically evaluates {@link Predicate}s to determine
     * which items should be affected by this highlighter.
     *
     * @param backgroundColor The background color to use when drawing the highlight.
     * @param foregroundColor The foreground color to use when drawing the highlight.
     * @param affectedItemPredicate Predicate defining which table items this highlighter
     *                              should affect.
     * @param columnPredicate Predicate defining columns for which cells should be
     *                        highlighted.
     */
    public PropertyTableHighlighter(final Color backgroundColor,
                                    final Color foregroundColor,
                                    final Predicate<T> affectedItemPredicate,
                                    final Predicate<Cell<T>> columnPredicate) {
        fBackgroundColor = backgroundColor;
        fForegroundColor = foregroundColor;
        
        fAffectedItemPredicate = affectedItemPredicate;
        fColumnPredicate = columnPredicate;
    }

    /**
     * Returns this highlighter's background color.
     *
     * @return The background color used by this highlighter.
     */
    public Color getBackgroundColor() {
        return fBackgroundColor;
    }

    /**
     * Returns this highlighter's foreground color.
     *
     * @return The foreground color used by this highlighter.
     */
    public Color getForegroundColor() {
        return fForegroundColor;
    }
    
    /**
     * Get {@code color} with its alpha set according to the given {@code phase}. Phase
     * is a double in {@code [0.0, 1.0]}, where {@code 0.0} gives a fully transparent
     * color and {@code 1.0} a fully opaque one.
     *
     * @param color Color to get phase of. Serves as the template from which to return
     *              variants of specific phases (only alpha coefficient is varied).
     * @param phase Phase of {@code color} to return. Should be in range {@code [0.0, 1.0]}.
     *
     * @return {@code color} at the specified {@code phase}.
     */
    public static Color getPhaseColor(final Color color, final double phase) {
        // The phase is scaled and truncated to an alpha. For example, 0.5 gives 127 and 1.0 gives
        // 255. A phase outside [0.0, 1.0] gives an alpha outside 0..255, which the Color
        // constructor rejects with IllegalArgumentException.
        return new Color(color.getRed(),
                         color.getGreen(),
                         color.getBlue(),
                         (int) (phase * 255));
    }

    /**
     * Returns whether the highlighter is 'column-specific' - i.e. it highlights items
     * only if they appear in particular columns.
     *
     * @return True if this highlighter only affects column-qualified cells. False otherwise.
     */
    public boolean isColumnSpecific() {
        return fColumnPredicate != null;
    }

    /**
     * Returns true if the input item should be highlighted in accordance with the rules
     * which define which items should be affected by this highlighter.
     *
     * @param item Item to check whether or not the current highlighter affects.
     *
     * @return True if {@code item} should be highlighted according to this highlighter's
     *         criteria. False otherwise.
     */
    public boolean isAffected(final T item) {
        // Only the value is tested here; the column predicate applies only in the cell overload.
        return fAffectedItemPredicate.accept(item);
    }

    /**
     * Returns true if the input cell is affected by the current highlighter.
     *
     * @param cell Cell to check whether or not the current highlighter affects.
     *
     * @return True if {@code cell} should be highlighted according to this highlighter's
     *         criteria. False otherwise.
     */
    public boolean isAffected(final Cell<T> cell) {
        // The column predicate is evaluated only for values the item predicate already accepts.
        return fAffectedItemPredicate.accept(cell.getValue()) &&
               (fColumnPredicate == null || fColumnPredicate.accept(cell));
    }

    /**
     * Allows highlighters to set up {@link AttributedString} properties on cells. Does
     * nothing in base class - subclasses may override this method.
     *
     * @param itemIndex The index of the item whose cells should be marked.
     * @param value The object represented by the item.
     * @param text String representation of cell which is to be marked.
     * @param font The font the cell uses.
     * @param phase Phase of the highlighter (used for fade highlighters).
     *
     * @return String representation of cell with attached highlight attributes.
     */
    public AttributedString mark(final int itemIndex, final T value,
                                 final AttributedString text, final Font font, double phase) {
        // Default implementation does nothing
        return text;
    }
}
