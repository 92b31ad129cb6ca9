package com.mathworks.toolbox.coder.proj.table;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Abstract implementation of {@link PropertyTableColumn}.
 *
 * @param <T> The row data type.
 */
public abstract class AbstractPropertyTableColumn<T>
    implements PropertyTableColumn<T>
{
    private final String fName;

    /**
     * Defaults: no link, not editable, not finite-valued, no decorator and no right margin.
     */
    public AbstractPropertyTableColumn(final String name)
    {
        fName = name;
    }

    @Override
    public JComponent createLink(final T rowData)
    {
        return null;
    }

    @Override
    public boolean isEditable(final T rowData)
    {
        return false;
    }

    @Override
    public boolean isFinite()
    {
        return false;
    }
    
    @Override
    public String getName()
    {
        return fName;
    }

    @Override
    public int compareForAscendingSort(final T data1, final T data2)
    {
        // Sorts by display text, ignoring case; getText must not return null for either row, or
        // this throws NullPointerException.
        return getText(data1).compareToIgnoreCase(getText(data2));
    }

    @Override
    public PropertyTableDecorator<T> getDecorator()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This function returns {@code false} by default.
     */
    @Override
    public boolean isNumericallyAligned()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This function returns {@code false} by default.
     */
    @Override
    public boolean hasHiddenDigits(final T rowData, final String text, final Graphics2D g, final Rectangle2D bounds)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This function returns {@code 0} by default.
     */
    @Override
    public int getRightMargin(final boolean edited, final boolean allParamsEditedFromDefaults, final Graphics2D g)
    {
        return 0;
    }
}
