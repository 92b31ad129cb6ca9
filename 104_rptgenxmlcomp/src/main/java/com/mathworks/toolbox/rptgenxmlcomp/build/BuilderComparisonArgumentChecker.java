package com.mathworks.toolbox.rptgenxmlcomp.build;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgumentType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFile;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizerFactory;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalFormatter;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ensures that the incoming {@link ComparisonArguments} from the parser can be
 * used by building methods aggregated here. If the arguments were not provided
 * correctly then an exception is thrown to highlight the issue.
 * 
 */
public class BuilderComparisonArgumentChecker {
    /**
     * Indicate the types of arguments that must have their values provided.
     */
    private static final Set<ComparisonArgumentType> REQUIRED_ARGUMENTS;
    
    /**
     * Indicate which arguments from the command line can be provided multiple
     * times.
     */
    private static final Set<ComparisonArgumentType> MULTIPLE_ALLOWED_ARGUMENTS;
    
    /**
     * The class that the value of each {@link ComparisonArgumentType} is expected to have.
     */
    private static final Map<ComparisonArgumentType, Class<?>> EXPECTED_ARGUMENT_VALUE_TYPES;
    
    static {
        /*
         * Specify the arguments from the user that MUST be provided.
         */
        REQUIRED_ARGUMENTS = new HashSet<ComparisonArgumentType>();
        // These are checked only after every argument has been read, so a duplicate or a bad value
        // is reported before a missing argument.
        REQUIRED_ARGUMENTS.add(ComparisonArgumentType.CONFIGURATION);
        REQUIRED_ARGUMENTS.add(ComparisonArgumentType.LEFT_FILE);
        REQUIRED_ARGUMENTS.add(ComparisonArgumentType.RIGHT_FILE);
        
        /*
         * Identify the arguments that allow for multiple usage. Repeated use of the
         * other arguments is prohibited.
         */
        MULTIPLE_ALLOWED_ARGUMENTS = new HashSet<ComparisonArgumentType>();
        // Any type not listed here may appear at most once. A second occurrence fails in
        // verifyArgumentMultiplicity.
        MULTIPLE_ALLOWED_ARGUMENTS.add(ComparisonArgumentType.FILTER_FILE);
        MULTIPLE_ALLOWED_ARGUMENTS.add(ComparisonArgumentType.PATTERN_DATA);
        MULTIPLE_ALLOWED_ARGUMENTS.add(ComparisonArgumentType.PATTERN_FILE);
        MULTIPLE_ALLOWED_ARGUMENTS.add(ComparisonArgumentType.DOM_NODE_CUSTOMIZER_FACTORY);
        // Every accepted argument type needs an entry here, or validation rejects it as
        // unexpected. This includes types that may appear only once.
        EXPECTED_ARGUMENT_VALUE_TYPES = new HashMap<ComparisonArgumentType, Class<?>>();
        EXPECTED_ARGUMENT_VALUE_TYPES.put(ComparisonArgumentType.CONFIGURATION, URI.class);
        EXPECTED_ARGUMENT_VALUE_TYPES.put(ComparisonArgumentType.FILTER_FILE, URI.class);
        EXPECTED_ARGUMENT_VALUE_TYPES.put(ComparisonArgumentType.LEFT_FILE, ComparisonSourceFile.class);
        EXPECTED_ARGUMENT_VALUE_TYPES.put(ComparisonArgumentType.PATTERN_DATA, Serializable.class);
        EXPECTED_ARGUMENT_VALUE_TYPES.put(ComparisonArgumentType.PATTERN_FILE, URI.class);
        EXPECTED_ARGUMENT_VALUE_TYPES.put(ComparisonArgumentType.RIGHT_FILE, ComparisonSourceFile.class);
        EXPECTED_ARGUMENT_VALUE_TYPES.put(ComparisonArgumentType.DOM_NODE_CUSTOMIZER_FACTORY, DOMNodeCustomizerFactory.class);
        EXPECTED_ARGUMENT_VALUE_TYPES.put(ComparisonArgumentType.FILTER_STATE, HashMap.class);
        EXPECTED_ARGUMENT_VALUE_TYPES.put(ComparisonArgumentType.LEFT_ID_PREFIX, String.class);
        EXPECTED_ARGUMENT_VALUE_TYPES.put(ComparisonArgumentType.RIGHT_ID_PREFIX, String.class);
    }
    
    /**
     * Must be a utility class.
     */
    private BuilderComparisonArgumentChecker() {
    }
    
    /**
     * Validate the incoming arguments. If anything is missing or incorrectly
     * provided then throw an exception.
     * 
     * @param arguments provided arguments
     */
    public static void validate(final ComparisonArguments arguments) {
        /*
         * Keep track of the argument types seen so far. This ensures that
         * duplicated arguments are not present when duplication is prohibited. 
         */
        final Collection<ComparisonArgumentType> previousArgumentTypes;
        previousArgumentTypes = new ArrayList<ComparisonArgumentType>();
        
        /*
         * Confirm that each element was provided in an acceptable manner.
         */
        for (final ComparisonArgument<?> argument : arguments.getArguments()) {
            final ComparisonArgumentType type = argument.getType();
            
            // Multiplicity is checked before the type is recorded, so an argument is never
            // compared against itself. The first occurrence of any type always passes.
            verifyArgumentMultiplicity(previousArgumentTypes, type);
            verifyArgumentValueValidity(argument);            
            previousArgumentTypes.add(type);
        }
        
        /*
         * Make sure that every argument that MUST be be present IS present.
         */
        verifyAllRequiredArgumentsWereProvided(previousArgumentTypes);
    }
    
    /**
     * Only the first missing type found is reported. When several are absent, HashSet iteration
     * order decides which one is named.
     */
    private static void verifyAllRequiredArgumentsWereProvided(
            final Collection<ComparisonArgumentType> argumentTypes) {
        for (final ComparisonArgumentType types : REQUIRED_ARGUMENTS) {
            if (!argumentTypes.contains(types)) {
                final String message;
                message = LocalFormatter.format(
                        "exception.missingargument", types.toString());
                throw new IllegalArgumentException(LocalFormatter.format(
                        "exception.commandlineerror", message));
            }
        }
    }
    
    private static void verifyArgumentMultiplicity(
            final Collection<ComparisonArgumentType> previousTypes,
            final ComparisonArgumentType type) {
        // A type allowed multiple times may repeat any number of times. A repeat of any other type
        // fails with the localized command line error.
        if (previousTypes.contains(type) && !MULTIPLE_ALLOWED_ARGUMENTS.contains(type)) {
            final String message;
            message = LocalFormatter.format(
                    "exception.multipleargumentnotallowed", type.toString());
            throw new IllegalArgumentException(LocalFormatter.format(
                    "exception.commandlineerror", message));
        }
    }
    
    private static void verifyArgumentValueValidity(
            final ComparisonArgument<?> argument) {
        final ComparisonArgumentType type = argument.getType();
        
        // Unknown types fail with a plain message, not the localized command line error format.
        if (!EXPECTED_ARGUMENT_VALUE_TYPES.containsKey(type)) {
            throw new IllegalArgumentException("Unexpected argument found: "
                    + argument);
        }
        
        // A null value throws NullPointerException here rather than IllegalArgumentException.
        final Class<?> classType = argument.getValue().getClass();
        // isAssignableFrom accepts subclasses and implementors. For example, any Serializable
        // passes as PATTERN_DATA, and a HashMap subclass passes as FILTER_STATE.
        if (!EXPECTED_ARGUMENT_VALUE_TYPES.get(type).isAssignableFrom(classType)) {
            throw new IllegalArgumentException(
                    "Expect the value of argument "
                    + argument + " to be of Class "
                    + EXPECTED_ARGUMENT_VALUE_TYPES.get(type)
                    + " and not " + classType);
        }
    }
}
