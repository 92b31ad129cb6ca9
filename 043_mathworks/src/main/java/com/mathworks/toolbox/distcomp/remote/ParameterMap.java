package com.mathworks.toolbox.distcomp.remote;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ParameterMap implements Serializable {

    private Map<Parameter<?>, Object> fMap;

    public ParameterMap() {
        fMap = new HashMap<Parameter<?>, Object>();
    }

    /**
     * Copies the entries, so the two maps change independently. The values themselves are shared.
     */
    private ParameterMap(final Map<Parameter<?>, Object> existingMap) {
        fMap = new HashMap<Parameter<?>, Object>(existingMap);

    }

    public ParameterMap createCopy() {
        return new ParameterMap(fMap);
    }

    /**
     * A copy that keeps only the entries whose keys the given set holds.
     */
    public ParameterMap createCopyRetaining(final ParameterSet parameters) {
        final ParameterMap copy = new ParameterMap(fMap);
        copy.fMap.keySet().retainAll(parameters.getParameters());
        return copy;
    }
    
    /**
     * Validate that the keys in this parameter map are compatible with the provided set.
     * For example a protocol allow only an identity file and not a password.
     * 
     * @throws ParameterNotAllowedException if the {@link #keySet()} contains parameters that
     *         are not in the allowed set.
     * @throws RequiredParameterMissingException if there are parameters in the allowed set that
     *         are required but missing from {@link #keySet()}.
     */
    public void checkParameters(final Set<Parameter<?>> allowed)
            throws ParameterNotAllowedException, RequiredParameterMissingException {
        
        // Forbidden keys are checked first. A map with both forbidden and missing keys raises
        // ParameterNotAllowedException.
        final Set<Parameter<?>> notAllowed = new HashSet<Parameter<?>>(keySet());
        notAllowed.removeAll(allowed);
        if (!notAllowed.isEmpty()) {
            throw new ParameterNotAllowedException(notAllowed);
        }
        final Set<Parameter<?>> notSupplied = new HashSet<Parameter<?>>();
        for (Parameter<?> key : allowed) {
            // Uses containsKey, so a key stored with a null value counts as supplied. A suggested
            // value alone does not count.
            if (key.isRequired() && !fMap.containsKey(key)) {
                notSupplied.add(key);
            }
        }
        if (!notSupplied.isEmpty()) {
            throw new RequiredParameterMissingException(notSupplied);
        }
    }

    public boolean containsKey(final Parameter<?> key) {
        return fMap.containsKey(key);
    }
    
    public <V> V get(final Parameter<V> key) {
        final Object valueObj = fMap.get(key);
        // An absent key gives null, since Class.cast passes null through.
        return key.getValueClass().cast(valueObj);
    }

    public <V> V getOrSuggest(final Parameter<V> key) {
        final Object valueObj;
        // Uses containsKey rather than a null test, so an explicitly stored null is returned
        // instead of the suggestion.
        if (fMap.containsKey(key)) {
            valueObj = fMap.get(key);
        } else {
            valueObj = key.getSuggestedValue();
        }
        return key.getValueClass().cast(valueObj);

    }

    public int size() {
        return fMap.size();
    }

    private Set<Parameter<?>> keySet() {
        return fMap.keySet();
    }

    public <V> void put(final Parameter<V> key, final V value) {
        fMap.put(key, value);
    }

    public void putAll(ParameterMap other) {
        fMap.putAll(other.fMap);
    }

    
    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        for (final Map.Entry<Parameter<?>, Object> entry : fMap.entrySet()) {
            final Parameter<?> key = entry.getKey();
            final Object value = entry.getValue();
            final String valueClassName = key.getValueClass().getSimpleName();
            final String valueClassDescriptor = "<" + valueClassName + ">";
            // Writes one line per entry: the identifier padded to 20, then for example "<String>"
            // padded to 10, then the value. Line order follows the HashMap.
            stringBuilder.append(String.format("%-20s = ", key.getIdentifier()));
            stringBuilder.append(String.format("%-10s ", valueClassDescriptor));
            stringBuilder.append(String.format("%-20s\n", value));
        }
        return stringBuilder.toString();
    }

    public boolean isEmpty() {
        return fMap.isEmpty();
    }
}
