package com.mathworks.toolbox.coder.model;

/**
 * An {@link AnnotatedMetadataTree} is a container that stores parallel {@link MetadataTree}s of
 * type {@code T}. Every tree may be designated as {@code "user"} or
 * {@code "computed"}. Computed values are always second to user
 * values. In other words, if a value {@code v} exists for a
 * {@link FunctionScopedKey k} in both a user and computed tree, then
 * {@code v} from the user tree will be returned. Only if
 * {@code v} does not exist in the user tree will we check the computed
 * values.
 */
public final class AnnotatedMetadataTree<T> {

    /**
     * The {@code "computed"} properties tree.  If this tree is
     * {@code null}, it is safe to assume that there are no computed
     * values.
     */
    private MetadataTree<T> fComputedValues;

    /**
     * The {@code "user"}, or more accurately, "anything but computed"
     * values.
     *
     * Compared to {@code fComputedValues}, this tree is never
     * {@code null}.  Never assign computed values.
     */
    private MetadataTree<T> fUserValues;

    public AnnotatedMetadataTree() {
        fUserValues = new MetadataTree<T>();
    }

    public MetadataTree<T> getComputedValues() {
        return fComputedValues;
    }

    public void setComputedValues(MetadataTree<T> computedValues) {
        fComputedValues = computedValues;
    }

    public MetadataTree<T> getUserValues() {
        return fUserValues;
    }

    /**
     * Computed values go to a separate tree that is created on the first computed put, so a null
     * computed tree means nothing has been computed yet.
     */
    public void put(FunctionScopedKey key, boolean isComputed, T value) {
        if (isComputed) {
            if (fComputedValues == null) {
                fComputedValues = new MetadataTree<T>();
            }

            fComputedValues.put(key, value);

        } else {
            fUserValues.put(key, value);
        }
    }

    /**
     * A user value wins whenever it is non-null. A null user value is treated as unset, so the
     * lookup falls through to the computed tree.
     */
    public T get(FunctionScopedKey key) {
        T value = fUserValues.get(key);

        if (value == null && fComputedValues != null) {
            value = fComputedValues.get(key);
        }

        return value;
    }

    /**
     * Stores the value as a user value and returns true, unless no user value exists and the value
     * equals the computed one. In that case nothing is stored and it returns false. The value must
     * be non-null when a computed value exists for the key.
     */
    public boolean putIfNotAcceptingDefault(FunctionScopedKey key, T value) {
        if (fComputedValues != null && fComputedValues.get(key) != null) {
            boolean userDidNotSetValue = fUserValues.get(key) == null;

            if (userDidNotSetValue && value.equals(fComputedValues.get(key))) {
                // The value being set is just the computed default, so there is nothing to store.
                return false; // No changes made
            }
        }

        /* Otherwise the value we are setting is not the default for the 'user', so we may set it. */
        fUserValues.put(key, value);
        return true;
    }

    public void resetUserValues() {
        fUserValues = new MetadataTree<T>();
    }

    /**
     * Clearing to null keeps the rule that null means no computed values; the next computed put
     * creates a new tree.
     */
    public void resetComputedValues() {
        fComputedValues = null;
    }

    /**
     * When a user wants to reset a particular range value.
     */
    public void resetUserValue(Variable variable) {
        fUserValues.remove(variable);
    }

    /**
     * Picks the user range first, but falls back to the computed range for whichever bound the
     * user range leaves null. For example, with user min=0, max=null and computed min=-1, max=10,
     * the result is 0 for the min and 10 for the max. Returns null when both mappings are null or
     * neither holds the key.
     */
    public static Double getValue(MetadataTree<Range> userMapping, MetadataTree<Range> computedMapping,
                                  FunctionScopedKey key, boolean isMin) {

        if (userMapping == null && computedMapping == null) {
            return null;
        }

        Range userRange = userMapping == null ? null : userMapping.get(key);
        Range computedRange = computedMapping == null ? null : computedMapping.get(key);

        Range valueToUse = userRange == null ? computedRange : userRange;

        // If the user values exists without an appropriate field, then take the computed value.
        if (valueToUse != null && valueToUse == userRange && isMin && valueToUse.getMin() == null && computedRange != null)
            valueToUse = computedRange;
        if (valueToUse != null && valueToUse == userRange && !isMin && valueToUse.getMax() == null && computedRange != null)
            valueToUse = computedRange;

        if (valueToUse == null) {
            return null;

        } else {
            return isMin ? valueToUse.getMin() : valueToUse.getMax();
        }
    }
}
