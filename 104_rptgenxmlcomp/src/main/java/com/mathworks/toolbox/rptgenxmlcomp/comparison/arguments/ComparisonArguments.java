/*
 * Holds the arguments for one comparison and lets callers add them, look them up or remove them by
 * type. Arguments live in a single collection, and every lookup walks it matching on
 * getType().equals, so iteration order decides which match a single-value lookup returns. The
 * two-source constructor seeds a ready-to-run set that later add calls can extend.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFile;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ReplaceableSet;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

public class ComparisonArguments implements Serializable
{
    private final Collection<ComparisonArgument<?>> fComparisonArguments =
            new ReplaceableSet<>();

    private static final String DEFAULT_CONFIGURATION_PATH = "com/mathworks/toolbox/rptgenxmlcomp/plugin/resources/Configuration.xml";

    public ComparisonArguments()
    {
    }

    /**
     * Seeds, in order: the configuration resource loaded from the classpath, then each side's file
     * argument followed by a pattern data argument wrapping that file argument itself, then an
     * empty paths list.
     */
    public ComparisonArguments(final ComparisonSourceFile leftSource,
                               final ComparisonSourceFile rightSource)
    {
        //Default Configuration argument
        fComparisonArguments.add(new ConfigurationComparisonArgument(URI.create(getClass().getClassLoader().getResource(DEFAULT_CONFIGURATION_PATH).toString())));

        final ComparisonArgument<ComparisonSourceFile> leftSourceArgument =
                new LeftFileComparisonArgument(leftSource);
        fComparisonArguments.add(leftSourceArgument);
        fComparisonArguments.add(new PatternDataComparisonArgument<>(leftSourceArgument));

        final ComparisonArgument<ComparisonSourceFile> rightSourceArgument =
                new RightFileComparisonArgument(rightSource);
        fComparisonArguments.add(rightSourceArgument);
        fComparisonArguments.add(new PatternDataComparisonArgument<>(rightSourceArgument));

        //Set Default Paths argument
        fComparisonArguments.add(new PathComparisonArgument(new ArrayList<String>()));
    }

    public void addArgument(final ComparisonArgument<?> argument)
    {
        fComparisonArguments.add(argument);
    }

    public void addArguments(final Collection<ComparisonArgument<?>> arguments)
    {
        fComparisonArguments.addAll(arguments);
    }

    public <T> Collection<T> extractMultipleArgumentValues(
            final ComparisonArgumentType type)
    {
        final Collection<T> values = new ArrayList<>();
        for(final ComparisonArgument<?> arg : fComparisonArguments)
        {
            if(arg.getType().equals(type))
            {
                // The cast is unchecked; a caller asking for the wrong T only gets a
                // ClassCastException when it uses the element.
                values.add((T)arg.getValue());
            }
        }
        return values;
    }

    /**
     * Returns the value of the first argument of the given type in iteration order, or null if
     * none matches. With two pattern data arguments present only one is returned, so use
     * extractMultipleArgumentValues for those.
     */
    public <T> T extractSingleArgumentValue(final ComparisonArgumentType type)
    {
        for(final ComparisonArgument<?> arg : fComparisonArguments)
        {
            if(arg.getType().equals(type))
            {
                return (T)arg.getValue();
            }
        }
        return null;
    }
    public Collection<ComparisonArgument<?>> getArguments()
    {
        // Returns a copy, so callers can change the list without touching this object's arguments.
        return new ArrayList<>(fComparisonArguments);
    }

    public Collection<ComparisonArgument<?>> getArgumentsOfType(final ComparisonArgumentType type)
    {
        final Collection<ComparisonArgument<?>> argumentsOfType = new ArrayList<>();
        for(final ComparisonArgument<?> arg : fComparisonArguments)
        {
            if(arg.getType().equals(type))
            {
                argumentsOfType.add(arg);
            }
        }
        return argumentsOfType;
    }

    public void removeArgument(final ComparisonArgument<?> comparisonArgument)
    {
        fComparisonArguments.remove(comparisonArgument);
    }

    public void removeArgumentsByType(final ComparisonArgumentType comparisonArgumentType)
    {
        // Matches are gathered first and removed afterwards, so the collection is not changed
        // while it is being iterated.
        final Collection<ComparisonArgument<?>> argumentsOfType = getArgumentsOfType(comparisonArgumentType);
        fComparisonArguments.removeAll(argumentsOfType);
    }
}
