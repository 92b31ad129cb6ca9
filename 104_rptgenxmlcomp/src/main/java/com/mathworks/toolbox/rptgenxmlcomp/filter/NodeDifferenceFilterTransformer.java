/*
 * Turns filter definitions into difference filters over LightweightParameter differences by
 * registering predicate and transformer pairs with the base DifferenceFilterTransformer. The
 * constructor stores the hidden-content filter before building the handler map, so the handler
 * that returns that field sees it already set. Handlers cover caller-supplied definitions matched
 * by ID, user-typed search strings, ParameterFilterDefinition instances and the definition whose
 * ID is HiddenContentDef. Callers get instances only through the two static factories, which hand
 * them back typed as plain Transformers.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.filter.definitions.string.UserVisibleStringFilterDefinition;
import com.mathworks.comparisons.filter.difference.DifferenceFilter;
import com.mathworks.comparisons.filter.difference.DifferenceFilterTransformer;
import com.mathworks.comparisons.filter.difference.NotFilter;
import com.mathworks.comparisons.filter.difference.OrFilter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public class NodeDifferenceFilterTransformer<D extends Difference<LightweightParameter>>
        extends DifferenceFilterTransformer<LightweightParameter, D>
{
    /**
     * Returned unchanged, as one shared instance, for every definition whose ID is
     * HiddenContentDef.
     */
    private final DifferenceFilter<D> fHiddenContentFilter;

    private NodeDifferenceFilterTransformer(final Map<FilterDefinition, DifferenceFilter<D>> definitionMap, final DifferenceFilter<D> hiddenContentFilter)
    {
        fHiddenContentFilter = hiddenContentFilter;
        // Each predicate is its own anonymous instance with identity equality, so the HashMap
        // keeps every entry, and a caller-supplied definition never replaces a built-in handler by
        // key.
        addHandlers(createHandlerMap(definitionMap));
    }


    /**
     * Default setup, with no extra definitions and hidden content handled by a new
     * HiddenParameterFilter.
     */
    public static <D extends Difference<LightweightParameter>> Transformer<FilterDefinition, DifferenceFilter<D>> newInstance()
    {
        return new NodeDifferenceFilterTransformer<D>(Collections.<FilterDefinition, DifferenceFilter<D>>emptyMap(), new HiddenParameterFilter<D>());
    }

    /**
     * Lets callers supply their own hidden-content filter and a map from definitions to ready-made
     * filters; each map entry is later matched by definition ID, not by object identity.
     */
    public static <D extends Difference<LightweightParameter>> Transformer<FilterDefinition, DifferenceFilter<D>> newInstanceWith(
            DifferenceFilter<D> hiddenContentFilter, Map<FilterDefinition, DifferenceFilter<D>> additionalFilters)
    {
        return new NodeDifferenceFilterTransformer<D>(additionalFilters, hiddenContentFilter);
    }

    private Map<Predicate<FilterDefinition>, Transformer<FilterDefinition, DifferenceFilter<D>>> createHandlerMap(Map<FilterDefinition, DifferenceFilter<D>> definitionMap)
    {
        final Map<Predicate<FilterDefinition>, Transformer<FilterDefinition, DifferenceFilter<D>>> map = new HashMap<Predicate<FilterDefinition>, Transformer<FilterDefinition, DifferenceFilter<D>>>();
        addExtraFilters(map, definitionMap);
        map.put(new Predicate<FilterDefinition>() {
            @Override
            public boolean evaluate(FilterDefinition def) {
                return (def instanceof UserVisibleStringFilterDefinition);
            }
        }, new Transformer<FilterDefinition, DifferenceFilter<D>>() {
            @Override
            public DifferenceFilter<D> transform(final FilterDefinition def) {
                // A user-typed string becomes the negation of an OR of the snippet-name and
                // snippet-value filters built from that string.
                return new NotFilter<D>(
                        createIncludeStringFilter(((UserVisibleStringFilterDefinition) def).getString()));
            }
        });
        map.put(new Predicate<FilterDefinition>() {
            @Override
            public boolean evaluate(FilterDefinition def) {
                return (def instanceof ParameterFilterDefinition);
            }
        }, new Transformer<FilterDefinition, DifferenceFilter<D>>() {
            @Override
            public DifferenceFilter<D> transform(final FilterDefinition def) {
                // Each call builds a new ParameterFilter bound to the given definition.
                return new ParameterFilter<D>((ParameterFilterDefinition) def);
            }
        });
        map.put(new Predicate<FilterDefinition>() {
                @Override
                public boolean evaluate(final FilterDefinition def) {
                    // Checks for null before reading the ID.
                    return (null != def && "HiddenContentDef".equals(def.getID()));
                }
            }, new Transformer<FilterDefinition, DifferenceFilter<D>>() {
                @Override
                public DifferenceFilter<D> transform(final FilterDefinition def) {
                    return fHiddenContentFilter;
                }
            });
        return map;
    }

    /**
     * Joins a name filter and a value filter for the same string with OrFilter; the string handler
     * wraps the result in NotFilter.
     */
    private DifferenceFilter<D> createIncludeStringFilter(String str)
    {
        return new OrFilter<D>(
                Arrays.asList(
                        new SnippetNameFilter<LightweightParameter, D>(str),
                        new SnippetValueFilter<LightweightParameter, D>(str)
                ));
    }

    private static <D extends Difference<LightweightParameter>> void addExtraFilters(Map<Predicate<FilterDefinition>, Transformer<FilterDefinition, DifferenceFilter<D>>> map, Map<FilterDefinition, DifferenceFilter<D>> additionalDifferenceFilters)
    {
        // For each supplied entry, the predicate compares the stored definition's ID with the
        // incoming one, and the transformer returns the stored filter itself; for example, an
        // entry with ID "x" mapped to filter F yields F for any definition whose getID() equals
        // "x".
        for (final Map.Entry<FilterDefinition, DifferenceFilter<D>> diffFilterEntry : additionalDifferenceFilters.entrySet())
        {
            map.put(new Predicate<FilterDefinition>() {
                @Override
                public boolean evaluate(FilterDefinition def) {
                    return diffFilterEntry.getKey().getID().equals(def.getID());
                }
            }, new Transformer<FilterDefinition, DifferenceFilter<D>>() {
                @Override
                public DifferenceFilter<D> transform(FilterDefinition def) {
                    return diffFilterEntry.getValue();
                }
            });
        }
    }
}
