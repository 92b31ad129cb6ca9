/*
 * Matches files by name against the controller's string parameter and builds result data through a
 * chain of handlers. Handlers supplied through OSGi come first and the basic handler comes last,
 * so an extension handler that accepts a file takes it over from the basic one. The current
 * parameter and a FileNameFilter built from it are held in atomic references, and both are
 * replaced on each parameter change, so searches use the latest term.
 */
package com.mathworks.toolbox.slproject.project.searching.searchers;

import com.mathworks.toolbox.cmlinkutils.file.FileExistsPredicateDecorator;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.filterbuilding.NullFilterContext;
import com.mathworks.toolbox.cmlinkutils.filtering.filters.FileNameFilter;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.BasicFileNameSearcherHandler;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.FileNameSearcherHandler;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileNameSearcherHandlerProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.functors.TruePredicate;

public class FileNameSearcherFacet<E extends Exception> extends AbstractSearcherFacet<File, SearchData<File>, String, E> {
    private final AtomicReference<String> fParameter = new AtomicReference<String>();
    private final AtomicReference<Filter<File, NullFilterContext, E>> fFileNameFilter = new AtomicReference<Filter<File, NullFilterContext, E>>();
    private final Collection<FileNameSearcherHandler> fHandlers;

    /**
     * The default input predicate wraps an always-true predicate in FileExistsPredicateDecorator.
     */
    public FileNameSearcherFacet(FacetController<String> controller) {
        this(controller, new FileExistsPredicateDecorator(TruePredicate.<File>getInstance()));
    }
    
    public FileNameSearcherFacet(FacetController<String> controller, Predicate<File> predicate) {
        super(controller,predicate);
        // Both references are seeded from the controller's current parameter, because
        // parameterChangedNotification runs only on later changes.
        fParameter.set(controller.getParameter());
        fFileNameFilter.set(new FileNameFilter((controller.getParameter())));
        fHandlers = new ArrayList<FileNameSearcherHandler>();
        fHandlers.addAll(OsgiFileNameSearcherHandlerProvider.getInstance().provide());
        fHandlers.add(new BasicFileNameSearcherHandler());
    }

    @Override
    protected void parameterChangedNotification(String parameter) {
        fParameter.set(parameter);
        fFileNameFilter.set(new FileNameFilter(parameter));
    }

    @Override
    protected SearchData<File> search(File target) throws E {
        // Only the first handler that accepts the target decides. If the name filter matches, that
        // handler builds the result; if not, the search ends without trying later handlers, so a
        // file claimed by an extension handler never falls back to the basic one.
        for (FileNameSearcherHandler handler : fHandlers) {
            if (handler.accept(target)) {
                if (fFileNameFilter.get().isApplicable(target, new NullFilterContext())) {
                    return handler.create(target, fParameter.get());
                } /* else don't consider the default handler */
                break; /* either way, stop looking */
            }
        }
        // Reached when no handler accepts the target.
        return null;
    }

    /**
     * Describes the current filter, which follows the latest parameter.
     */
    public String getDescription() {
        return fFileNameFilter.get().getDescription();
    }
}
