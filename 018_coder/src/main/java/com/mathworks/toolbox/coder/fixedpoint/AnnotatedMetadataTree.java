package com.mathworks.toolbox.coder.fixedpoint;

/**
 * Decorated metadata tree that supports distinguishing user and computed values
 * and a default value fall-through behavior.
 */
public final class AnnotatedMetadataTree<T> {
    /**
     * Null until the first computed put, so every reader must allow for a missing computed tree,
     * as get and putIfNotAcceptingDefault do.
     */
    private MetadataTree<T> fComputedValues;
    private MetadataTree<T> fUserValues = new MetadataTree<>();

    public MetadataTree<T> getComputedValues() {
        return fComputedValues;
    }

    public void setComputedValues(MetadataTree<T> values) {
        fComputedValues = values;
    }

    public MetadataTree<T> getUserValues() {
        return fUserValues;
    }

    public void put(FunctionScopedKey key, boolean computed, T type) {
        if (computed) {
            // The computed values tree is created lazily
            if (fComputedValues == null) {
                fComputedValues = new MetadataTree<>();
            }

            fComputedValues.put(key, type);
        } else {
            fUserValues.put(key, type);
        }
    }

    /**
     * A user value always shadows a computed one for the same key. Returns null when neither tree
     * has the key.
     */
    public T get(FunctionScopedKey key) {
        T maybeValue = fUserValues.get(key);

        if (maybeValue == null && fComputedValues != null) {
            maybeValue = fComputedValues.get(key);
        }

        return maybeValue;
    }

    /**
     * Returns true only when the value was stored. The single case that is skipped is a computed
     * value with no user value, where the new value equals the computed one; that key keeps
     * falling through to the computed value.
     */
    public boolean putIfNotAcceptingDefault(FunctionScopedKey key,
                                            T value) {
        // Don't write in the value unless it has some meaningful effect, i.e.,
        // it is either not equal to the current computed value, there is no
        // computed value, or there is already a user value for the variable
        if (fComputedValues == null ||
                fComputedValues.get(key) == null ||
                fUserValues.get(key) != null ||
                !value.equals(fComputedValues.get(key))) {
            fUserValues.put(key, value);
            return true;
        }

        return false;
    }

    public void resetUserValues() {
        fUserValues = new MetadataTree<>();
    }

    /**
     * Afterwards get sees only user values, and the next computed put starts a fresh tree.
     */
    public void resetComputedValues() {
        fComputedValues = null;
    }

    public void resetUserValue(final Variable variable) {
        fUserValues.remove(variable);
    }

    /**
     * Gets the user- or build-specified value for a variable.
     *
     * @param userSpecified tree of values specified by the user, if any
     * @param buildSpecified tree of values specified by the build, if any
     * @param key function and variable name for the variable to lookup
     * @param min return min values
     * @return the user-specified value if available else the value specified
     * by the build if available else null.
     */
    public static Double getValue(final MetadataTree<Range> userSpecified,
                                  final MetadataTree<Range> buildSpecified,
                                  final FunctionScopedKey key,
                                  final boolean min) {
        if (userSpecified == null && buildSpecified == null) {
            return null;
        }

        Range userRange = userSpecified == null ? null : userSpecified.get(key);
        Range buildRange = buildSpecified == null ? null : buildSpecified.get(key);

        // A user entry is taken whole before the build entry. The checks below swap in the build
        // range only for the end being asked for.
        Range range = userRange == null ? buildRange : userRange;

        // If the user did not specify one end of the range and the build has
        // just an opposite end, use it. For example if the user specifies a min
        // and nothing else and the build specifies a max and nothing else, then
        // use the user specified min and the build specified max.
        if (range != null && range == userRange && min && range.getMin() == null
                && buildRange != null) {
            // Example: the user gives min=1 and no max, and the build gives max=5. Asking for max
            // returns 5, while asking for min still returns 1. The build range's end may itself be
            // null.
            range = buildRange;
        }
        if (range != null && range == userRange && !min && range.getMax() == null
                && buildRange != null) {
            range = buildRange;
        }

        if (range == null) {
            return null;
        }

        return min ? range.getMin() : range.getMax();
    }
}
