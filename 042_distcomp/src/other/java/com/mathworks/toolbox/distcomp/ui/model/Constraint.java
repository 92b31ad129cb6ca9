/*
 * Validates candidate property values: a Constraint pairs one PCTConstraint rule with optional
 * extra inputs and answers whether a value is acceptable. Each enum constant checks the Java type
 * the value arrives as (String, Double, Double[], String[], Boolean) and, for some, its content;
 * CALLBACK also runs the MATLAB code analyzer over the text. A DefaultValue marker bypasses every
 * rule, so unsetting a property is always accepted.
 */
package com.mathworks.toolbox.distcomp.ui.model;

import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;

import java.util.List;

public final class Constraint {

    private final PCTConstraint fConstraintType;
    /**
     * Handed to the rule as its single varargs element; only ENUM reads it, as the list of allowed
     * strings.
     */
    private final Object fAdditionalInputs;

    public Constraint(PCTConstraint constraintType, Object additionalInputs) {
        fConstraintType = constraintType;
        fAdditionalInputs = additionalInputs;
    }

    public boolean checkConstraint(Object newValue) {
        // Because fAdditionalInputs has static type Object, the call wraps it in a one-element
        // array, so args[0] inside the rule is exactly this field.
        if (!(newValue instanceof DefaultValue) && !fConstraintType.checkConstraint(newValue, fAdditionalInputs)) {
            return false;
        } else {
            return true;
        }
    }

    public Object getAdditionalInputs() {
        return fAdditionalInputs;
    }

    public PCTConstraint getConstraintType() {
        return fConstraintType;
    }

    @Override
    public String toString() {
        return "PCTConstraint = " + fConstraintType.toString() + " " + "AdditionalInputs = " + fAdditionalInputs.toString();
    }

    public enum PCTConstraint {
        DATALOCATION {
            @Override
            public boolean checkConstraint(Object value, Object... args) {
                return (value instanceof String);
            }
        },
        POSITIVEINTSCALAR {
            @Override
            public boolean checkConstraint(Object value, Object... args) {
                // Only a Double passes: an Integer 3 is rejected while 3.0 is accepted, and 0.0 or
                // 2.5 fail the positive-integer test.
                if (!(value instanceof Double) || !isPositiveInteger((Double)value)) {
                    return false;
                }
                return true;
            }
        },
        STRING {
            @Override
            public boolean checkConstraint(Object value, Object... args) {
                return (value instanceof String);
            }
        },
        NONEMPTYSTRING {
            @Override
            public boolean checkConstraint(Object value, Object... args) {
                return (value instanceof String) && !((String)value).isEmpty();
            }
        },
        CELLSTR {
            @Override
            public boolean checkConstraint(Object value, Object... args) {
                return (value instanceof String[]);
            }
        },
        LOGICALSCALAR {
            @Override
            public boolean checkConstraint(Object value, Object... args) {
                return (value instanceof Boolean);
            }
        },
        CALLBACK {
            @Override
            public boolean checkConstraint(Object value, Object... args) {
                if ((null == value) || !(value instanceof String)) {
                    return false; // Not a String callback
                }
                // Trimming first means a callback made only of spaces counts as empty and is
                // accepted.
                final String trimmed = ((String)value).trim();

                // Return true if we don't have any content in callback
                if (0 == trimmed.length()) {
                    return true;
                }

                // Check for MLint errors
                final List<MLint.Message> messages = MLint.getMessages(trimmed, null);
                for (MLint.Message msg : messages) {
                    if (CodeAnalyzerUtils.isError(msg)) {
                        return false; // Found MLint error
                    }
                }

                if (trimmed.startsWith("@")) {
                    return true; // Function Handle
                } else if (trimmed.startsWith("{")) {
                    // For "{@onDone, 1}" the text after the brace is "@onDone, 1}", which starts
                    // with @ and passes; "{3}" fails.
                    final String sub = trimmed.substring(1, trimmed.length()).trim();
                    return (sub.startsWith("@") || sub.startsWith("'")); // Cell Array of Callback
                } else if (trimmed.startsWith("'")) {
                    return false; // A quoted string is not accepted as a callback
                } else {
                    return true; // This is a String callback
                }
            }
        },
        WORKERLIMITS {
            @Override
            public boolean checkConstraint(Object value, Object... args) {
                if (value instanceof Double) {
                    final Double val = (Double)value;
                    // The scalar form accepts a positive whole number such as 4.0, by the same
                    // test as isPositiveInteger.
                    return ((val > 0) && (val.intValue() == val.doubleValue()));
                } else if (value instanceof Double[] && (((Double[])value).length == 2)) {
                    // For [2 Inf], min is 2 and max is infinite, so it passes; [Inf Inf] fails on
                    // min, and [3 2] fails on min <= max. The array must have exactly two
                    // elements.
                    final Double min = ((Double[])value)[0];
                    final Double max = ((Double[])value)[1];

                    // Check for min, max between [1 Inf] with min <= max.
                    return (isPositiveInteger(min) && (isPositiveInteger(max) || max.isInfinite()) && !min.isInfinite() && (min <= max));
                } else {
                    return false;
                }
            }
        },
        ENUM {
            @Override
            public boolean checkConstraint(Object value, Object... args) {
                // Matching uses case-sensitive equals against each entry; non-String values and
                // values absent from the list return false.
                if (value instanceof String) {
                    // We know that args[0] is a List of Strings representing the values in the
                    // enumeration
                    final List<String> enumValues = (List<String>)args[0];
                    for (String enumValue : enumValues) {
                        if (value.equals(enumValue)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };

        protected abstract boolean checkConstraint(Object value, Object... args);

        /**
         * Compares the truncated int with the double, so fractions fail, and so do values above
         * Integer.MAX_VALUE, whose intValue saturates; positive infinity fails the same way, which
         * is why WORKERLIMITS tests max.isInfinite() separately.
         */
        private static boolean isPositiveInteger(Double val) {
            return ((val > 0) && (val.intValue() == val.doubleValue()));
        }
    }
}
