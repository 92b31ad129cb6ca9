package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.util.IntervalTree;
import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;
import com.mathworks.util.ReturnRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An {@link IntervalTree} whose search locations are {@link MappedInfoLocation}s.
 */
public class LocationTree<T> extends IntervalTree<MappedInfoLocation<T>> {
    private final Predicate<MappedInfoLocation<T>> fValidityPredicate;
    private final ReturnRunnable<LocationResolver> fResolverSource;
    private final Converter<T, List<MappedInfoLocation<T>>> fReverseConverter;
    /**
     * Once set this never clears; from then on every lookup returns null or an empty list.
     */
    private boolean fInvalid;

    /**
     * @param validityPredicate
     *      A Predicate that returns true if a hit in {@code locations}
     *      represent a valid source location in the current version of the
     *      source file. Provides finer-grained control of precisely what
     *      source locations are valid; for example, this could be used
     *      to filter out any locations that are in an external source, if
     *      such information is known.
     * @param resolverSource
     *      A Runnable that produces a LocationResolver that can be used
     *      to look up the current location of each of the search results
     *      contained in {@code locationSet}.
     * @param reverseConverter
     *      Converts a value to the list of locations which store it.
     */
    LocationTree(final Set<MappedInfoLocation<T>> locationSet,
                 final @Nullable Predicate<MappedInfoLocation<T>> validityPredicate,
                 final ReturnRunnable<LocationResolver> resolverSource,
                 final Converter<T, List<MappedInfoLocation<T>>> reverseConverter) {
        // The tree is keyed on original (build-time) intervals, not current ones. That is why the
        // *Mapped methods convert current positions to original positions first.
        super(locationSet, new Converter<MappedInfoLocation<T>, Interval>() {
            @Override
            public Interval convert(final MappedInfoLocation<T> value) {
                return value.getCodeInfoLocation().getInterval();
            }
        });
        fValidityPredicate = validityPredicate;
        fResolverSource = resolverSource;
        fReverseConverter = reverseConverter;
    }

    /**
     * @param resolverSource
     *      A Runnable that produces a LocationResolver that can be used
     *      to look up the current location of each of the search results
     *      contained in {@code locations}.
     * @param reverseConverter
     *      Converts a value to the list of locations which store it. A null
     *      result is treated as an empty list.
     */
    LocationTree(final Set<MappedInfoLocation<T>> locationSet,
                 final ReturnRunnable<LocationResolver> resolverSource,
                 final Converter<T, List<MappedInfoLocation<T>>> reverseConverter) {
        this(locationSet, null, resolverSource, reverseConverter);
    }

    /**
     * After invalidation, all lookups return null or empty results. This setting is persistent (cannot be undone).
     */
    void invalidate() {
        fInvalid = true;
    }

    ReturnRunnable<LocationResolver> getResolverSource() {
        return fResolverSource;
    }

    Predicate<MappedInfoLocation<T>> getValidityPredicate() {
        return fValidityPredicate;
    }

    // -------------- Overridden methods -----------------------------------------------------------------------------

    @Override
    @NotNull public List<MappedInfoLocation<T>> getLocations() {
        // filterLocations removes rejected entries from the superclass's returned list in place,
        // so that list must be modifiable.
        return filterLocations(super.getLocations(), fValidityPredicate);
    }

    @Override
    @Nullable
    public MappedInfoLocation<T> getWidestLocation(final int originalPosition) {
        return valueIfValid(super.getWidestLocation(originalPosition), fValidityPredicate);
    }

    @Override
    @NotNull
    public List<MappedInfoLocation<T>> getLocations(final int originalPosition) {
        return filterLocations(super.getLocations(originalPosition), fValidityPredicate);
    }

    @Override
    @NotNull
    public List<MappedInfoLocation<T>> getSortedLocations(final int originalPosition) {
        return filterLocations(super.getSortedLocations(originalPosition), fValidityPredicate);
    }

    @Override
    @Nullable
    public MappedInfoLocation<T> getNarrowestLocation(int originalPosition) {
        return valueIfValid(super.getNarrowestLocation(originalPosition), fValidityPredicate);
    }

    // -------------- New methods ------------------------------------------------------------------------------------

    /**
     * Returns the widest location that contains {@code currentPosition}.
     * Returns null if no location contains this position.
     */
    @Nullable
    public MappedInfoLocation<T> getWidestLocationMapped(final int currentPosition) {
        // The resolver is fetched fresh on every call. Whatever the resolver returns for the
        // current position, including an unmappable result, is used as the original position.
        return getWidestLocation(fResolverSource.run().getOriginalPosition(currentPosition));
    }

    /**
     * Returns a list of all locations that contain {@code currentPosition}.
     */
    @NotNull
    public List<MappedInfoLocation<T>> getLocationsMapped(final int currentPosition) {
        return getLocations(fResolverSource.run().getOriginalPosition(currentPosition));
    }

    @NotNull
    public List<MappedInfoLocation<T>> getSortedLocationsMapped(final int currentPosition) {
        // Same as getLocationsMapped, but in the superclass's sorted order.
        return getSortedLocations(fResolverSource.run().getOriginalPosition(currentPosition));
    }

    /**
     * Returns the narrowest location that contains {@code currentPosition}.
     * Returns null if no location contains this position.
     */
    @Nullable
    public MappedInfoLocation<T> getNarrowestLocationMapped(final int currentPosition) {
        return getNarrowestLocation(fResolverSource.run().getOriginalPosition(currentPosition));
    }

    /**
     * Returns the list of all locations which store {@code value}, or an empty list if there are none.
     */
    @NotNull
    public List<MappedInfoLocation<T>> getLocationsByValue(final T value) {
        final List<MappedInfoLocation<T>> values = fReverseConverter.convert(value);
        // A null result from the converter becomes an immutable empty list.
        return values != null
                ? filterLocations(new ArrayList<MappedInfoLocation<T>>(values), fValidityPredicate)
                : Collections.<MappedInfoLocation<T>>emptyList();
    }

    /**
     * Returns null when the tree is invalidated, the result is null, or the predicate rejects it.
     * A null predicate accepts everything.
     */
    MappedInfoLocation<T> valueIfValid(final MappedInfoLocation<T> result, @Nullable final Predicate<MappedInfoLocation<T>> predicate) {
        return !fInvalid && result != null && (predicate == null || predicate.accept(result)) ? result : null;
    }

    /**
     * Returns the same list instance pruned in place, or an immutable empty list once invalidated.
     */
    List<MappedInfoLocation<T>> filterLocations(final List<MappedInfoLocation<T>> locations, @Nullable final Predicate<MappedInfoLocation<T>> predicate) {
        if (fInvalid) {
            return Collections.emptyList();
        } else if (predicate != null) {
            final Iterator<MappedInfoLocation<T>> itr = locations.iterator();
            while (itr.hasNext()) {
                if (!predicate.accept(itr.next())) {
                    itr.remove();
                }
            }
        }

        return locations;
    }
}
