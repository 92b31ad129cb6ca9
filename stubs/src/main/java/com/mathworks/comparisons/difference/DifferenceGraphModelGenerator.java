/*
 * Stand-in for the host comparison tool's builder of the difference hierarchy
 * (com.mathworks.comparisons.difference.DifferenceGraphModelGenerator): a difference is the child of
 * the difference that holds the parent snippet on one of the given sides; the others are roots.
 */
package com.mathworks.comparisons.difference;

import com.mathworks.comparisons.filter.IncludeFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class DifferenceGraphModelGenerator<S> {
    private final DifferenceSet<S, ? extends Difference<S>> fDifferences;
    private final SnippetTreeModel<S> fModel;
    private final IncludeFilter<S> fFilter;
    private final Iterable<? extends ComparisonSide> fSides;
    private Consumer<List<?>> fSorter = list -> { };

    public DifferenceGraphModelGenerator(DifferenceSet<S, ? extends Difference<S>> differences, SnippetTreeModel<S> model,
                                         IncludeFilter<S> filter, Iterable<? extends ComparisonSide> sides) {
        fDifferences = differences;
        fModel = model;
        fFilter = filter;
        fSides = sides;
    }

    /** Over a tree model of the snippets. */
    public DifferenceGraphModelGenerator(DifferenceSet<S, ? extends Difference<S>> differences, TreeModel<S> model,
                                         IncludeFilter<S> filter, Iterable<? extends ComparisonSide> sides) {
        this(differences, (SnippetTreeModel<S>) model::getChildren, filter, sides);
    }

    /**
     * Over a tree model of the snippets, with the children of each difference put in order by the
     * sorter.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public <D> DifferenceGraphModelGenerator(DifferenceSet<S, ? extends D> differences, TreeModel<S> model,
                                             IncludeFilter<S> filter, Iterable<? extends ComparisonSide> sides,
                                             Consumer<List<D>> sorter) {
        fDifferences = (DifferenceSet) differences;
        fModel = model::getChildren;
        fFilter = filter;
        fSides = sides;
        fSorter = (Consumer) sorter;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public <D> HierarchicalSideGraphModel<D> generateModel() {
        final Map<D, List<D>> children = new LinkedHashMap<>();
        final Map<D, D> parents = new IdentityHashMap<>();
        for (Difference<S> each : fDifferences) {
            children.put((D) each, new ArrayList<>());
        }
        for (D difference : children.keySet()) {
            for (ComparisonSide side : fSides) {
                S snippet = ((Difference<S>) difference).getSnippet(side);
                if (snippet == null || !fFilter.include(snippet)) {
                    continue;
                }
                for (S child : fModel.getChildren(snippet)) {
                    D childDifference = (D) fDifferences.getDifferenceForSnippet(child);
                    if (childDifference != null && childDifference != difference && !parents.containsKey(childDifference)) {
                        parents.put(childDifference, difference);
                        children.get(difference).add(childDifference);
                    }
                }
            }
        }
        for (List<D> list : children.values()) {
            fSorter.accept(list);
        }
        final List<D> roots = new ArrayList<>();
        for (D difference : children.keySet()) {
            if (!parents.containsKey(difference)) {
                roots.add(difference);
            }
        }
        return new HierarchicalSideGraphModel<D>() {
            @Override
            public Iterable<D> getRoots() {
                return Collections.unmodifiableList(roots);
            }

            @Override
            public List<D> getChildren(D difference) {
                List<D> list = children.get(difference);
                return list == null ? Collections.<D>emptyList() : Collections.unmodifiableList(list);
            }

            @Override
            public D getParent(D difference) {
                return parents.get(difference);
            }
        };
    }
}
