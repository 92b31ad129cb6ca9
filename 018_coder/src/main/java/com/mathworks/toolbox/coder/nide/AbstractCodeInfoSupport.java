/*
 * Base class for code-info supports: it keeps three flags fixed at construction, the context given
 * to init, an optional view provider and a list of change listeners. Subclasses read the context
 * through getCodeInfoContext, which returns null until init has run. Calling fireChange sends one
 * ChangeEvent, with this object as its source, to every listener added so far. The static helper
 * turns raw values into located entries for a given source artifact, using a converter that maps
 * each value to a text interval.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.util.Converter;
import com.mathworks.util.MulticastChangeListener;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCodeInfoSupport<T> implements CodeInfoSupport<T> {

    /**
     * Fans one stateChanged call out to every listener added through addChangeListener.
     */
    private final MulticastChangeListener fMulticastChangeListener;
    private final boolean fRemappable;
    private final boolean fLiveUpdateable;
    private final boolean fOneToOne;
    /**
     * Null until setViewProvider is called, which is why the getter is marked nullable.
     */
    private CodeInfoViewProvider<T> fViewProvider;
    /**
     * Set only by init, so it stays null on a fresh instance.
     */
    private CodeInfoContext fContext;

    protected AbstractCodeInfoSupport(final boolean oneToOne, final boolean remappable, final boolean liveUpdateable) {
        fOneToOne = oneToOne;
        fRemappable = remappable;
        fLiveUpdateable = liveUpdateable;
        fMulticastChangeListener = new MulticastChangeListener();
    }

    /**
     * Uses remappable true and liveUpdateable false.
     */
    protected AbstractCodeInfoSupport(final boolean oneToOne) {
        this(oneToOne, true, false);
    }

    protected CodeInfoContext getCodeInfoContext() {
        return fContext;
    }

    public boolean isOneToOne() {
        return fOneToOne;
    }

    @Override
    public void init(@NotNull CodeInfoContext<T> context) {
        fContext = context;
    }

    public boolean isSimplyRemappable() {
        return fRemappable;
    }

    public void addChangeListener(final ChangeListener listener) {
        fMulticastChangeListener.addChangeListener(listener);
    }

    public void removeChangeListener(final ChangeListener listener) {
        fMulticastChangeListener.removeChangeListener(listener);
    }

    public void fireChange() {
        fMulticastChangeListener.stateChanged(new ChangeEvent(this));
    }

    @Nullable
    public CodeInfoViewProvider<T> getCodeInfoViewProvider() {
        return fViewProvider;
    }

    public void setViewProvider(final CodeInfoViewProvider<T> viewProvider) {
        fViewProvider = viewProvider;
    }

    /**
     * Builds a set in the order the values arrive, for example values a, b and c where c converts
     * to a null interval give {a, b}. A null collection gives an empty set rather than null, and
     * entries equal to an earlier one are dropped by the set.
     */
    protected static <T> Set<CodeInfoLocation<T>> convertToInfoLocations(@Nullable final Collection<T> namedLocations,
                                                                         final NideSourceArtifact sourceArtifact,
                                                                         final Converter<T, Interval> converter) {
        final Set<CodeInfoLocation<T>> locations = new LinkedHashSet<CodeInfoLocation<T>>();
        if (namedLocations != null) {
            for (final T namedLocation : namedLocations) {
                final Interval interval = converter.convert(namedLocation);
                // Values the converter cannot place in the text are skipped silently.
                if (interval != null) {
                    locations.add(new SimpleCodeInfoLocation<T>(interval, sourceArtifact, namedLocation));
                }
            }
        }
        return locations;
    }


}
