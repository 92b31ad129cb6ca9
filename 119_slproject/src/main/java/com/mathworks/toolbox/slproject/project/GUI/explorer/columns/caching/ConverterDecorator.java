package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching;

import com.mathworks.util.Converter;

/**
 * Can be used as an implementation of the decorator pattern.
 *
 * @param <X> the type of objects to convert from.
 * @param <Y> the type of objects to convert to.
 */
public class ConverterDecorator<X,Y> implements Converter<X,Y>{
    private final Converter<X,Y> fDelegateConverter;

    public ConverterDecorator(final Converter<X,Y> delegateConverter) {
        fDelegateConverter = delegateConverter;
    }
    /**
     * {@inheritDoc}
     */
    public Y convert(X object) {
        // Subclasses call super.convert to reach the wrapped converter while bypassing their own
        // override.
        return fDelegateConverter.convert(object);
    }

}
