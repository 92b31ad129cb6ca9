/*
 * Creates NodePickers that gather the items a user selects in a filter widget and hand them to a
 * data handler. Each picker starts from a copy of the handler's current items and records select
 * and unselect calls. When finished is called, it submits the whole collection through an
 * UpdateExecutor backed by the project executor. The factory also listens to the handler: a
 * refresh with doUpdate set clears the filter by updating the handler with an empty set on the
 * same executor.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.toolbox.cmlinkutils.trees.listeners.NodePicker;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.searching.filterbuilding.SearchDataResultsFilterContainer;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.collections15.Factory;

/**
 *  A factory of NodePickers that pass the items selected in a filter widget
 *  on to a data handler, so that the search data can be filtered.
 *
 */
public class DataFilterFactory<T extends Unique>  implements Factory<NodePicker<T>> {

    /**
     * One executor is shared by the refresh listener and every picker this factory creates, so
     * their updates all go through the same UpdateExecutor.
     */
    private final UpdateExecutor fUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());
    private final SearchDataResultsFilterContainer.DataHandler<T> fDataHandler;
    private final Class<T> fTClass;

    /**
     * Constructor for the DataFilterFactory
     *
     * @param dataHandler receives the selected filter items
     * @param typeClass the type of item supported by the created pickers
     */
    public DataFilterFactory(final SearchDataResultsFilterContainer.DataHandler<T> dataHandler, final Class<T> typeClass)
    {
        fDataHandler = dataHandler;
        fTClass = typeClass;
        // Registered once per factory, in the constructor, so the listener lives as long as the
        // handler keeps it.
        addListener(dataHandler);
    }

    private void addListener(final SearchDataResultsFilterContainer.DataHandler<T> dataFilter)
    {
        dataFilter.addListener(new SearchDataResultsFilterContainer.Listener()
        {
            public void refresh(final boolean doUpdate)
            {
                if (doUpdate)
                {
                    fUpdateExecutor.execute(new Runnable()
                    {
                        public void run()
                        {
                            fDataHandler.update(Collections.<T>emptySet());
                        }
                    });
                }
            }
        });
    }

    public NodePicker<T> create()
    {
        return new DataPicker();
    }

    private class DataPicker implements NodePicker<T>
    {
        /**
         * Copied when the picker is created, so edits start from the handler's current items; for
         * example, with {a} held, select(b) then unselect(a) sends {b} on finished.
         */
        private final Collection<T> iData = new ArrayList<T>(fDataHandler.get());

        public void select(final Unique item)
        {
            // Generics are erased, so this cast is not checked when the item is stored.
            iData.add((T) item);
        }

        public void unselect(final Unique item)
        {
            iData.remove(item);
        }


        public Class<T> getSupportedType()
        {
            return fTClass;
        }

        public void finished()
        {
            fUpdateExecutor.execute(new Runnable()
            {
                public void run()
                {
                    fDataHandler.update(iData);
                }
            });

        }
    }
}
