/*
 * Defines the validation rules for profile property values. PCTConstraint has one checkConstraint
 * override per kind of value, and Constraint pairs a kind with its extra input.
 * Constraint.checkConstraint accepts any DefaultValue outright; otherwise it hands the value to
 * the enum, passing the stored additional inputs as the single varargs element. Numbers arrive as
 * Double, and whole-number tests compare intValue with doubleValue.
 */
package com.mathworks.toolbox.distcomp.ui.model;

import com.mathworks.toolbox.parallel.util.HostNameValidator;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;

import java.util.List;

/**
 * class for Constraint. ProfileManager uses it to pass constraint to PropertyEditor.  
 * But PCTConstraint could be used separately.
 * 
 */
public final class Constraint {
    
    /**
     * PCTConstraint defines individual constraint. If additional inputs are needed for individual
     * constraint, creator of Constraint is responsible to pass in required information.
     * 
     * One example usage is in checking ENUM constraint. Additional inputs should be a list
     * of possible enum values.
     * 
     * Values are checked against these types:
     * String - a single string object
     * String[] - array of strings
     * Double - a single double value
     * Boolean - a logical value
     * 
     */
    public enum PCTConstraint {
        /**
         * Subclasses always compare with strings.
         *
         */
        DATALOCATION {
            // Any String passes, including an empty one; null fails the instanceof test.
            @Override
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                return value instanceof String;
            }
        }, 
        
        /**
         * Represents a positive integer double of unbounded size
         *
         */
        POSITIVEINTSCALAR {
            @Override
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                // instanceof rejects null. isPositiveInteger limits finite values to whole values
                // from 1 up to 2147483647, and positive infinity is accepted as unbounded.
                return value instanceof Double && (isPositiveInteger((Double) value)
                        || ((Double) value) == Double.POSITIVE_INFINITY);
            }        
        }, 
        
        /**
         * Infinity fails here, as do zero and fractions. For example, 4.0 passes, while 2.5 fails
         * because intValue gives 2, which is not equal to 2.5.
         */
        POSITIVENONZEROFINITEINTSCALAR {
            @Override
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                boolean valid = false;
                if (value instanceof Double) {
                    final Double doubleValue = (Double)value;
                    valid = isPositiveInteger(doubleValue) && !doubleValue.isInfinite();
                }
                return valid;
            }        
        }, 
    
        /**
         * Null and non-String values are rejected without calling the validator; for any String,
         * HostNameValidator alone decides.
         */
        HOSTNAME {
            @Override
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                if (value != null && (value instanceof String)) {
                    return HostNameValidator.validate((String)value);
                } else {
                    return false;
                }
            }        
        },
        
        STRING {
            @Override
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                return value instanceof String;
            }
        },
        
        /**
         * No trimming is done, so "" fails but a single space passes.
         */
        NONEMPTYSTRING {
            @Override
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                return value instanceof String && !((String)value).isEmpty();
            }
        },
        
        /**
         * Any String[] passes, including an empty array; the elements themselves are not examined.
         */
        CELLSTR {
            @Override
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                return value instanceof String[];
            }        
        }, 
        
        LOGICALSCALAR {
            @Override  
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                return value instanceof Boolean;
            }
        },  
        
        /**
         * The text is trimmed first, and an empty result is accepted. Non-empty text must produce
         * no MLint error. After that the first character decides: '@' is accepted, '{' needs its
         * first element to start with '@' or a quote, and any other text is accepted as an eval
         * string unless it starts with a quote.
         */
        CALLBACK {
            @Override  
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                if ((value == null) || !(value instanceof String)) {
                    return false;
                } else {
                    String functionHandle = (String)value;
                    functionHandle = functionHandle.trim();
                    
                    // Empty callbacks are fine
                    if (functionHandle.length() == 0) {
                        return true;
                    }
                    
                    // Check for syntax errors in the function handle
                    final List<MLint.Message> messages = MLint.getMessages(functionHandle, null);
                    for (MLint.Message currentMessage : messages) {
                        if (CodeAnalyzerUtils.isError(currentMessage)) {
                            return false;
                        }
                    }
                    
                    if (functionHandle.startsWith("@")) {
                        return true;
                    } else if (functionHandle.startsWith("{")) {
                        // Cell array - check that start of the first element is either @ or '
                        functionHandle = functionHandle.substring(1, functionHandle.length());
                        functionHandle = functionHandle.trim();
                        
                        return functionHandle.startsWith("@") || functionHandle.startsWith("'");
                    } else {
                        // Must be a string eval callback
                        return !functionHandle.startsWith("'");
                    }
                }
            }
        },
        
        /**
         * A single Double must be a positive whole number; 8.0 passes, and infinity fails because
         * intValue saturates to 2147483647. An array must have exactly two elements: a finite
         * positive whole minimum, a maximum that is a positive whole number or infinite, and the
         * minimum no greater than the maximum. So [2, inf] passes and [4, 2] fails.
         */
        WORKERLIMITS {
            @Override
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                if (value instanceof Double) {
                    final Double doubleValue = (Double)value;
                    return doubleValue > 0 && doubleValue.intValue() == doubleValue.doubleValue();
                } else if (value instanceof Double[] && ((Double[])value).length == 2) {
                    final Double minWorkers = ((Double[])value)[0];
                    final Double maxWorkers = ((Double[])value)[1];
                    
                    final boolean isValid = (isPositiveInteger(minWorkers) && 
                                             (isPositiveInteger(maxWorkers) || maxWorkers.isInfinite()) &&
                                             !minWorkers.isInfinite() &&
                                             minWorkers <= maxWorkers);
                    
                    return isValid;                   
                } else {
                    return false;
                }
                
            }
        },
        
        /**
         * ENUM and VARENUM share checkEnumConstraint, so both accept only a String that appears in
         * the supplied list.
         */
        ENUM {
            @Override
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                return checkEnumConstraint(value, additionalInputs);
            }        
        },
        
        VARENUM {
            @Override
            public boolean checkConstraint(final Object value, final Object... additionalInputs) {
                return checkEnumConstraint(value, additionalInputs);
            }                
        };
        
        /**
         * 
         * @param value
         * @param additionalInputs - only index 0 out of this array is used.
         */
        protected abstract boolean checkConstraint(Object value, Object... additionalInputs);
        
        /**
         * intValue truncates and saturates, so 3.0 is accepted, 3.5 fails (3 is not 3.5), 3e9
         * fails (2147483647 is not 3e9), and NaN fails at the greater-than-zero test. A null
         * argument throws on unboxing.
         */
        private static boolean isPositiveInteger(final Double value) {
            return (value > 0 && value.intValue() == value.doubleValue());
        }
        
        /**
         * Non-String values return false without reading the inputs. Otherwise only
         * additionalInputs[0] is used, cast to List<String>, and matched with equals, so case
         * matters; an input of any other type throws ClassCastException.
         */
        @SuppressWarnings("unchecked")
        private static  boolean checkEnumConstraint(final Object value, final Object... additionalInputs) {
            if (value instanceof String) {
                final List<String> enumList = (List<String>)additionalInputs[0];
                for (String enumInstance : enumList) {
                    if (value.equals(enumInstance)) {
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * The additional inputs are stored as a single Object, and the enum later receives them as the
     * first varargs element.
     */
    private final PCTConstraint fConstraintType;
    private final Object fAdditionalInputs;
    
    public Constraint(final PCTConstraint constraintType, final Object additionalInputs) {
        fConstraintType = constraintType;
        fAdditionalInputs = additionalInputs;
    }    
    
    /**
     * A DefaultValue passes for every kind, so an unset property is always valid whatever its
     * constraint.
     */
    public boolean checkConstraint(final Object value) {
        return value instanceof DefaultValue || fConstraintType.checkConstraint(value, fAdditionalInputs);
    }
    
    public Object getAdditionalInputs() {
        return fAdditionalInputs;
    }
    
    public PCTConstraint getConstraintType() {
        return fConstraintType;
    }
    
    /**
     * For an ENUM with a list of "a" and "b", this reads "PCTConstraint = ENUM AdditionalInputs =
     * [a, b]". It calls toString on the inputs, so they must be non-null here.
     */
    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PCTConstraint = ").append(fConstraintType.toString()).append(" ").
            append("AdditionalInputs = ").append(fAdditionalInputs.toString());
        return stringBuilder.toString();
    }
}
