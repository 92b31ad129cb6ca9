/*
 * Base for facets that run a per-file search and gather the results into a chain collator. The
 * constructor registers a listener on the controller that forwards each parameter change to the
 * subclass through parameterChangedNotification, so subclasses keep their search state there.
 * process applies search only to targets that pass the input predicate, and only while the
 * controller is enabled.
 */
package com.mathworks.toolbox.slproject.project.searching.searchers;

import com.mathworks.toolbox.cmlinkutils.searching.AbstractFacet;
import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetControllerListener;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.collections15.Predicate;

public abstract class AbstractSearcherFacet<T, S extends SearchData<T>, U, E extends Exception> extends AbstractFacet<T, S, S, E> {
    /**
     * Provides both the enabled flag checked in process and the parameter changes.
     */
    private final FacetController<U> fController;
    private final Predicate<T> fInputPredicate;

    protected AbstractSearcherFacet(final FacetController<U> controller, final Predicate<T> inputPredicate) {
        fController = controller;
        fInputPredicate = inputPredicate;
        fController.addFacetControllerListener(new FacetControllerListener<U>() {
            @Override
            public void enabledFlagChanged(boolean enabled) { /*Not Applicable*/ }

            @Override
            public void parameterChanged(U parameter) {
                AbstractSearcherFacet.this.parameterChangedNotification(parameter);
            }
        });
    }

    /**
     * Called on every controller parameter change; enabled-flag changes are ignored.
     */
    protected abstract void parameterChangedNotification(U parameter);

    /**
     * Subclasses return null when a target has no result.
     */
    protected abstract S search(T target) throws E;

    protected final Collection<S> process(Collection<T> targets, FacetChainCollator<S> collator) {
        if (fController.isEnabled()) {
            Collection<S> results = ListTransformer.transform(
                    targets,
                    new SafeTransformer<T, S>() {
                        @Override
                        public S transform(T target) {
                            try {
                                // Targets rejected by the predicate give null without calling
                                // search.
                                return (fInputPredicate.evaluate(target) ? search(target) : null);
                            } catch (Exception e) {
                                ProjectExceptionHandler.logException(e);
                            }
                            return null;
                        }
                    }
            );
            // The collator receives results only when there is at least one.
            if (!results.isEmpty()) {
                collator.addAll(results);
            }
            return results;
        }
        // A disabled facet contributes nothing and never touches the collator.
        return Collections.emptySet();
    }
}
