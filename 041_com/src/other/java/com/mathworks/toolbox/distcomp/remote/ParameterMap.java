/*
 * Holds typed parameter values keyed by Parameter and backed by a HashMap. put and the getters
 * cast through each parameter's value class, so a wrongly typed value fails with
 * ClassCastException. checkParameters validates the map against a ParameterSet. The copy methods
 * build new backing maps whose values are shared with the original.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ParameterMap implements Serializable {

  private static final long serialVersionUID = 2702891173654472137L;

  private Map<Parameter<?>, Object> fMap;

  public ParameterMap() {
    fMap = new HashMap<Parameter<?>, Object>();
  }

  private ParameterMap(final Map<Parameter<?>, Object> parameterMap) {
    fMap = new HashMap<Parameter<?>, Object>(parameterMap);
  }

  public ParameterMap createCopy() {
    return new ParameterMap(fMap);
  }

  public ParameterMap createCopyRetaining(final ParameterSet parameters) {
    final ParameterMap copy = new ParameterMap(fMap);
    
    // Iterates over a snapshot of the keys, because removing entries while walking the live key
    // set would throw ConcurrentModificationException.
    for (Parameter<?> existingParameter : new HashSet<Parameter<?>>(copy.keySet())) {
      if (!parameters.getParameters().contains(existingParameter)) {
        copy.remove(existingParameter);
      }
    }
    
    return copy;
  }

  public void checkParameters(final ParameterSet parameters)
    throws ParameterNotAllowedException, RequiredParameterMissingException,
           InvalidValueException {
    // Check for unexpected parameters
    Set<Parameter<?>> unallowedParameters = new HashSet<Parameter<?>>(keySet());
    // Works on a copy of the key set; removeAll on the live view would delete entries from the map
    // itself.
    unallowedParameters.removeAll(parameters.getParameters());
    // Example: keys {A, B} against allowed {A, C} leave {B}, so this throws before any required or
    // value checks run.
    if (!unallowedParameters.isEmpty()) {
      throw new ParameterNotAllowedException(unallowedParameters);
    }

    // Check for missing required parameters
    Set<Parameter<?>> missingParameters = new HashSet<Parameter<?>>();
    for (Parameter<?> parameter : parameters.getParameters()) {
      // A key counts as present even when its stored value is null.
      boolean containsRequiredParameter = parameter.isRequired() && !fMap.containsKey(parameter);
      if (containsRequiredParameter) {
        missingParameters.add(parameter);
      }
    }
    if (!missingParameters.isEmpty()) {
      throw new RequiredParameterMissingException(missingParameters);
    }

    // Check parameter values
    for (Parameter<?> parameter : fMap.keySet()) {
      parameter.checkValue(fMap.get(parameter));
    }
  }

  public boolean containsKey(final Parameter<?> parameter) {
    return fMap.containsKey(parameter);
  }

  public <V> V get(final Parameter<V> parameter) {
    final Object value = fMap.get(parameter);
    // Class.cast passes null through, so a missing key and a key mapped to null both yield null.
    return parameter.getValueClass().cast(value);
  }

  public <V> V getOrSuggest(final Parameter<V> parameter) {
    // Uses containsKey rather than a null check, so a parameter stored with a null value returns
    // null instead of the suggested value.
    final Object value = fMap.containsKey(parameter) ? fMap.get(parameter)
      : parameter.getSuggestedValue();

    return parameter.getValueClass().cast(value);
  }

  public int size() {
    return fMap.size();
  }

  private Set<Parameter<?>> keySet() {
    return fMap.keySet();
  }

  public <V> void put(final Parameter<V> parameter, final V value) {
    // The cast result is discarded; the call throws ClassCastException before a wrongly typed
    // value can enter the map when generics are bypassed.
    parameter.getValueClass().cast(value);
    fMap.put(parameter, value);
  }

  public void putAll(final ParameterMap parameterMap) {
    fMap.putAll(parameterMap.fMap);
  }

  /**
   * Returns the live entry view, so removals through it change this map.
   */
  public Set<Map.Entry<Parameter<?>, Object>> entrySet() {
    return fMap.entrySet();
  }
  
  public String toString() {
    final StringBuilder toReturn = new StringBuilder();
    for (Map.Entry<Parameter<?>, Object> property : fMap.entrySet()) {
      final Parameter<?> key = property.getKey();
      final Object val = property.getValue();
      
      String condensedClassName = key.getValueClass().getSimpleName();
      condensedClassName = "<" + condensedClassName + ">";
      
      // Each entry becomes one line: the identifier padded to 20 characters, the value class in
      // angle brackets padded to 10, then the value; line order follows HashMap iteration.
      toReturn.append(String.format("%-20s = ", key.getIdentifier()));
      toReturn.append(String.format("%-10s ", condensedClassName));
      toReturn.append(String.format("%-20s\n", val));
    }
    
    return toReturn.toString();
  }

  public boolean isEmpty() {
    return fMap.isEmpty();
  }

  public <V> V remove(final Parameter<V> parameter) {
    final Object value = fMap.remove(parameter);
    return parameter.getValueClass().cast(value);
  }

  public boolean equals(final Object otherObject) {
    final boolean otherIsSameObj = this == otherObject;
    if (otherIsSameObj) {
      return true;
    }
    
    final boolean otherIsNull = otherObject == null;
    // Only the exact same class is accepted, and then equal backing maps decide; hashCode uses the
    // same map, so the two stay consistent.
    final boolean otherIsOfDifferingClass = !otherIsNull
                                      && getClass() != otherObject.getClass();
    if (otherIsNull || otherIsOfDifferingClass) {
      return false;
    }
    
    ParameterMap that = (ParameterMap) otherObject;
    final boolean mapsAreDifferent = !fMap.equals(that.fMap);
    if (mapsAreDifferent) {
      return false;
    } else {
      return true;
    } 
  }

  public int hashCode() {
    return fMap.hashCode();
  }
}
