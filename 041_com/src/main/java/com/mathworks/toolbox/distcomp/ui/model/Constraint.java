package com.mathworks.toolbox.distcomp.ui.model;

import com.mathworks.toolbox.distcomp.ui.widget.SupportedDataTypes;
import com.mathworks.toolbox.parallel.util.HostNameValidator;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;

import java.util.List;

/**
 * This class represents constraints for the table cells of the table
 * being edited. For each property defined as having a constraint there has
 * to be an additional input representing the allowed value and a PCTConstraint
 * type. As an example, an ENUM type constraint needs ENUM as the PCTConstraint
 * type along with a list of the allowed strings as the additional input. 
 */
public final class Constraint {
    
    /**
     * Both fields are set once by the constructor and never changed afterwards.
     */
    private final PCTConstraint fConstraintType;
    private final Object fAdditionalInputs;
    
    /**
     * Creates the constraint object
     * @param constraint The type of PCTConstraint 
     * @param additionalInputs Constraints need additional inputs to check constraint
     */
    public Constraint (final PCTConstraint constraint, final Object additionalInputs) {
        // Neither argument is checked here; a null constraint type makes checkConstraint throw a
        // NullPointerException.
        fConstraintType = constraint;
        fAdditionalInputs = additionalInputs;
    }
    
    /**
     * It checks whether the constraint has been violated.
     * @param inputToCheck The input to test for constraint
     * @return whether the input satisfies the constraint
     */
    public boolean checkConstraint(Object inputToCheck) {
        // a DefaultValue always satisfies the constraint
        if (inputToCheck instanceof DefaultValue) { 
            return true;
        }
        // Because fAdditionalInputs has the static type Object, Java wraps it in a one-element
        // varargs array, so it arrives as additionalArguments[0].
        return fConstraintType.checkConstraint(inputToCheck, fAdditionalInputs);               
    }
    
    /**
     * Returns additional inputs
     * @return Object containing additional inputs
     */
    public Object getAdditionalInputs() { return fAdditionalInputs; }
    
    /**
     * Returns the type of PCTConstraint
     * @return The type of PCTConstraint
     */
    public PCTConstraint getConstraintType() { return fConstraintType; }
    
    /**
     * toString
     * @return String representation of the object
     */
    public String toString() { 
        return "PCTConstraint = " + fConstraintType.toString() + " AdditionalInputs = " + fAdditionalInputs.toString(); 
    }
        
    /**
     * Each constant supplies its own check. Only ENUM and VARENUM read the additional arguments;
     * every other type ignores them.
     */
    public static enum PCTConstraint {
    
        /**
         * DataLocation input type, accepts any string
         */
        DATALOCATION {
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                return inputToCheck instanceof String;
            }
        },
        /**
         * Positive integer scalar type 
         */
        POSITIVEINTSCALAR {
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                // Whole values from 1 to Integer.MAX_VALUE pass (see isPositiveInteger), and so does
                // positive infinity, which stands for an unbounded value.
                return (inputToCheck instanceof Double) &&
                        (isPositiveInteger((Double) inputToCheck)
                                || ((Double) inputToCheck) == Double.POSITIVE_INFINITY);
            }
        },
        /**
         * Positive non-inf integer scalar type
         */
        POSITIVENONZEROFINITEINTSCALAR {
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                if (inputToCheck instanceof Double) {
                    // isPositiveInteger already rejects infinity, so the isInfinite test adds no
                    // further restriction.
                    return isPositiveInteger((Double) inputToCheck) && !((Double) inputToCheck).isInfinite();
                } else  {
                    return false;
                }   
            }            
        },
        /**
         * Hostname input type
         */
        HOSTNAME {
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                return (inputToCheck != null && inputToCheck instanceof String)?
                        HostNameValidator.validate((String) inputToCheck) : false;
            }
        },
        /**
         * String input type
         */
        STRING {
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                return inputToCheck instanceof String;
            }
        },
        /**
         * Non-empty string input type
         */
        NONEMPTYSTRING {
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                return inputToCheck instanceof String && !((String) inputToCheck).isEmpty();
            }
        },
        /**
         * String array input type
         */
        CELLSTR {
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                return inputToCheck instanceof String[];
            }
        },
        /**
         * Logical scalar type
         */
        LOGICALSCALAR {
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                return inputToCheck instanceof Boolean;
            }
        },
        /**
         * Callback input type
         */
        CALLBACK {
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                
                if (inputToCheck != null && inputToCheck instanceof String) {

                    String inputString = ((String) inputToCheck).trim();
                    
                    // empty, so we return
                    if (inputString.length() == 0) {
                        return true;
                    }
                    
                    // we check whether the input has any MLint error
                    List<MLint.Message> allMessages = MLint.getMessages(inputString, null);

                    for (MLint.Message message : allMessages) {
                        if (CodeAnalyzerUtils.isError(message)) {
                            return false;
                        }
                    }
                    
                    // A trimmed callback passes only if it has no code analyzer error and has one
                    // of three shapes. It may be a function handle ("@f"), a cell whose first
                    // element is a handle or quoted name ("{@f, x}", "{'f', x}"), or a bare
                    // unquoted name ("f").
                    if (inputString.startsWith("@")) {
                        return true;
                    } else if (inputString.startsWith("{")) {
                        
                        // This drops the leading brace so that the first cell element can be
                        // inspected.
                        String subStringToCheck = inputString.substring(1, inputString.length()).trim();
                        
                        if (subStringToCheck.startsWith("@") || subStringToCheck.startsWith("'")) {
                            return true;
                        } else {
                            return false;
                        }
                        
                    } else {
                        // A quoted name is allowed inside a cell but not on its own, so "'f'" is
                        // rejected.
                        if (inputString.startsWith("'")) {
                            return false;
                        }
                        return true;
                    }
                
                } else {
                    return false;
                }                
            }
        },
        /**
         * Either a positive integer, or a [min, max] pair of positive
         * integers (max may be infinite) with min not greater than max
         */
        WORKERLIMITS {
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                if (inputToCheck instanceof Double) {
                    // This is the same rule as isPositiveInteger, written inline. For example, 4.0
                    // passes, while 2.5 and 0.0 fail.
                    return ((Double) inputToCheck > 0.0) && (((Double) inputToCheck).intValue() == ((Double) inputToCheck).doubleValue());
                } else if (inputToCheck instanceof Double[] && ((Double[]) inputToCheck).length == 2) {
                    Double  minValue = ((Double[]) inputToCheck)[0];
                    Double maxValue = ((Double[]) inputToCheck)[1];
                    // The minimum must be a finite positive integer, and the maximum may be a
                    // positive integer or +Infinity. For example, [2, Inf] passes, while [4, 2]
                    // and [Inf, Inf] fail.
                    return isPositiveInteger(minValue) &&
                    (isPositiveInteger(maxValue) || maxValue.isInfinite()) && 
                    (!minValue.isInfinite()) && (minValue <= maxValue);
                } else {
                    return false;
                }   
            }
        },
        /**
         * An enumeratable that accepts a String input
         * from a fixed list of values
         */
        ENUM {
            // if an Enum, we check whether inputToCheck is among a fixed list
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                // ENUM and VARENUM run the identical check; only the constraint type tells them
                // apart.
                return PCTConstraint.checkEnumConstraint(inputToCheck, additionalArguments);
            }
        },
        /**
         * An enumeratable that accepts a String input
         * from a list of values
         */
        VARENUM {
            // if a VarEnum, we check whether inputToCheck is among the listed values
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                return PCTConstraint.checkEnumConstraint(inputToCheck, additionalArguments);
            }
        },
        /**
         * Name, value and data type triples for the AdditionalProperties attribute
         */
        ADDITIONALPROPERTIES {
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                if (!(inputToCheck instanceof Object[])) {
                    return false;
                }
                
                // An empty outer array passes. Each element must be exactly a {String name, String
                // value, SupportedDataTypes type} triple.
                for (Object propertyObject : (Object[]) inputToCheck) {
                    
                    if (!(propertyObject instanceof Object[])) {
                        return false;
                    }
                    
                    boolean currentPass = false;
                    
                    Object[] property = (Object[]) propertyObject;
                    
                    if (property.length == 3 && property[0] instanceof String && property[1] instanceof String && property[2] instanceof SupportedDataTypes) {
                        currentPass = true;
                    } 
                    
                    if (!currentPass) {
                        return false;
                    }
                }
                
                return true;
                
            }
        },
        /**
         * Name, value and data type triples for the SparkProperties attribute
         */
        SPARKPROPERTIES {
            // This applies the same triple rule as ADDITIONALPROPERTIES.
            public boolean checkConstraint(Object inputToCheck, Object... additionalArguments) {
                if (!(inputToCheck instanceof Object[])) {
                    return false;
                }
                
                for (Object propertyObject : (Object[]) inputToCheck) {
                    
                    if (!(propertyObject instanceof Object[])) {
                        return false;
                    }
                    
                    boolean currentPass = false;
                    
                    Object[] property = (Object[]) propertyObject;
                    
                    if (property.length == 3 && property[0] instanceof String && property[1] instanceof String && property[2] instanceof SupportedDataTypes) {
                        currentPass = true;
                    } 
                    
                    if (!currentPass) {
                        return false;
                    }
                }
                
                return true;
                
            }
        };
        
        /**
         * Checks whether there is a constraint violation by invoking
         * one of the above constraint types
         */
        protected abstract boolean checkConstraint(Object inputToCheck, Object... additionalArguments);
        
        private static boolean isPositiveInteger(Double inputToCheck) {
            // Values above Integer.MAX_VALUE saturate in intValue and so fail the comparison. For
            // example, 3e9 becomes 2147483647, which is not equal to 3e9. Infinity and NaN fail
            // the same way, and 2.5 fails because it becomes 2.
            return ((inputToCheck > 0) && (inputToCheck.intValue() == inputToCheck));
        }
        
        /**
         * additionalArguments[0] must be a List<String>. A non-String input is rejected without
         * reading the list.
         */
        private static boolean checkEnumConstraint(Object inputToCheck, Object... additionalArguments) {

            if (inputToCheck instanceof String) {
                @SuppressWarnings("unchecked")
                List<String> enumList = (List<String>) additionalArguments[0];

                for (String item : enumList) {
                    // Matching is exact and case-sensitive.
                    if (inputToCheck.equals(item)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }    
}
