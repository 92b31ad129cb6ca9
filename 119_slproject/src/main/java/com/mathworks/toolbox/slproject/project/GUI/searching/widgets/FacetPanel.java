/*
 * Shows three filter widgets stacked in a three-row grid: file type, project status and labels.
 * Each widget pairs a palette, whose options come from a BroadcastingFactory, with a
 * DataFilterFactory that forwards selections to the matching handler in the
 * SearchDataResultsFilterContainer. The factories start by producing empty collections. Whenever
 * the facet chain collator adds results or refreshes, updateFacets rebuilds all three option sets
 * from the collator's unfiltered results, using one wrapper per facet, and pushes each set into
 * its BroadcastingFactory through updateContents.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilterUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.util.BroadcastingFactory;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.UniqueFileExtensionFilter;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.UniqueProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.LabelPalette;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.AbstractProjectNode;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.searching.filterbuilding.SearchDataResultsFilterContainer;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.JComponent;

import org.apache.commons.collections15.Factory;

/**
 * Panel of filter widgets for file type, project status and labels.
 *
 * The available facets are recomputed from the unfiltered search results
 * whenever the collator reports new results or a refresh.
 */
@SuppressWarnings("ClassWithTooManyMethods")
public class FacetPanel implements DisposableComponent
{
    /**
     * Three rows and one column, so the three filter widgets share the height equally in the order
     * they are added.
     */
    private final JComponent fPanel = new MJPanel(new GridLayout(3, 1));
    /**
     * These three factories feed the palettes their options; each starts empty and is given new
     * contents by a wrapper's finalise in updateFacets.
     */
    private final BroadcastingFactory<Collection<Label>> fLabelFactory;
    private final BroadcastingFactory<Collection<UniqueProjectNodeStatus>> fProjectNodeStatusFactory;
    private final BroadcastingFactory<Collection<UniqueFileExtensionFilter>> fFileExtensionFactory;
    private final FilterWidgetFromPalette<Label> fLabelFilterWidget;
    private final FilterWidgetFromPalette<UniqueProjectNodeStatus> fProjectStatusFilter;
    private final FilterWidgetFromPalette<UniqueFileExtensionFilter> fFileExtensionFilter;

    public FacetPanel(final ProjectManager projectManager, final FacetChainCollator<SearchData<File>> facetChainCollator, final SearchDataResultsFilterContainer dataContainer)
    {
        // updateFacets reads the three factory fields assigned below, so this ordering relies on
        // the collator not calling back before the constructor finishes.
        addListener(projectManager, facetChainCollator);

        fFileExtensionFactory = new BroadcastingFactory<Collection<UniqueFileExtensionFilter>>(new Factory<Collection<UniqueFileExtensionFilter>>()
        {
            public Collection<UniqueFileExtensionFilter> create()
            {
                return Collections.emptyList();
            }
        });
        // The palette lists the options from fFileExtensionFactory, and the DataFilterFactory
        // sends the chosen options to the container's file-extension handler; the last two
        // arguments are the display title and an icon resource key.
        fFileExtensionFilter = new FilterWidgetFromPalette<UniqueFileExtensionFilter>(FileExtensionPalette.createWithFileExtensionFactory(true, fFileExtensionFactory),
                new DataFilterFactory<UniqueFileExtensionFilter>(dataContainer.getFileExtensionFilterDataHandler(), UniqueFileExtensionFilter.class),
                DependencyResources.getString("decoration.fileType.name"),
                "icon.status.dirtyFile.entryPoint");

        fProjectNodeStatusFactory = new BroadcastingFactory<Collection<UniqueProjectNodeStatus>>(new Factory<Collection<UniqueProjectNodeStatus>>()
        {
            public Collection<UniqueProjectNodeStatus> create()
            {
                return Collections.emptyList();
            }
        });
        fProjectStatusFilter = new FilterWidgetFromPalette<UniqueProjectNodeStatus>(ProjectStatusPalette.createWithProjectStatusFactory(true, fProjectNodeStatusFactory),
                new DataFilterFactory<UniqueProjectNodeStatus>(dataContainer.getProjectNodeStatusDataHandler(), UniqueProjectNodeStatus.class),
                SlProjectResources.getString("explorer.column.project"),
                "icon.reference.absolute");

        fLabelFactory = new BroadcastingFactory<Collection<Label>>(new Factory<Collection<Label>>()
        {
            public Collection<Label> create()
            {
                return Collections.emptyList();
            }
        });
        fLabelFilterWidget = new FilterWidgetFromPalette<Label>(LabelPalette.createWithLabelFactory(projectManager, true, fLabelFactory),
                new DataFilterFactory<Label>(dataContainer.getLabelDataHandler(), Label.class),
                SlProjectResources.getString("ui.extension.label.name"),
                "icon.tree.node.file.labels");


        fPanel.add(fFileExtensionFilter.getComponent());

        fPanel.add(fProjectStatusFilter.getComponent());
        fPanel.add(fLabelFilterWidget.getComponent());
        // A zero preferred size means the panel asks for no space of its own; its size comes from
        // the container that holds it.
        fPanel.setPreferredSize(new Dimension(0, 0));
    }

    private void addListener(final ProjectManager projectManager, final FacetChainCollator<SearchData<File>> facetChainCollator)
    {
        facetChainCollator.addListener(new FacetChainCollator.Listener<SearchData<File>>()
        {
            // The new results themselves are not used, because updateFacets rebuilds everything
            // from the full unfiltered result list.
            public void resultsAdded(final Collection<SearchData<File>> newResults)
            {
                updateFacets(projectManager, facetChainCollator);
            }

            public void refreshed()
            {
                updateFacets(projectManager, facetChainCollator);
            }
        });
    }

    private void updateFacets(final ProjectManager projectManager, final FacetChainCollator<SearchData<File>> facetChainCollator)
    {
        // New wrappers are made on every call, so each rebuild starts from empty contents and
        // options from results that are gone drop out. The wrappers do not override equals, so the
        // set always holds all three, in an unspecified order that does not matter, since each
        // wrapper writes only its own factory.
        final Collection<BroadcastingFactoryWrapper> wrapperList = new HashSet<BroadcastingFactoryWrapper>();

        wrapperList.add(new FileExtensionFactoryWrapper(fFileExtensionFactory));
        wrapperList.add(new LabelFactoryWrapper(fLabelFactory, projectManager));
        wrapperList.add(new ProjectNodeStatusFactoryWrapper(fProjectNodeStatusFactory, projectManager));

        for(final SearchData<File> searchData : facetChainCollator.getUnfilteredResults())
        {
            // Each SearchData result holds a File, which is offered to every wrapper.
            final File file = searchData.getResult();

            // A ProjectException from any wrapper is logged and ends the work on this file only:
            // wrappers later in the set's iteration do not see the file, and the loop moves on to
            // the next result.
            try
            {
                for(final BroadcastingFactoryWrapper broadcastingFactoryWrapper : wrapperList)
                {
                    broadcastingFactoryWrapper.accept(file);
                }
            }
            catch(ProjectException e)
            {
                ProjectExceptionHandler.logException(e);
            }
        }

        // Publishing happens only after every result has been offered, so each palette receives
        // one complete set rather than a series of partial ones.
        for(final BroadcastingFactoryWrapper broadcastingFactoryWrapper : wrapperList)
        {
            broadcastingFactoryWrapper.finalise();
        }
    }

    public JComponent getComponent()
    {
        return fPanel;
    }

    public void dispose()
    {
        fFileExtensionFilter.dispose();
        fProjectStatusFilter.dispose();
        fLabelFilterWidget.dispose();
    }

    /**
     * Collects the file-type filters that match at least one result file; the HashSet drops
     * duplicates according to UniqueFileExtensionFilter's equality.
     */
    private static class FileExtensionFactoryWrapper extends BroadcastingFactoryWrapper<Collection<UniqueFileExtensionFilter>>
    {
        private final Collection<FileExtensionFilter> fFullList;

        FileExtensionFactoryWrapper(final BroadcastingFactory<Collection<UniqueFileExtensionFilter>> broadcastingFactory)
        {
            super(broadcastingFactory, new HashSet<UniqueFileExtensionFilter>());

            // The full list of known extension filters is fetched once per wrapper, which means
            // once per updateFacets call.
            fFullList = FileExtensionFilterUtils.getFileExtensionFilters();
        }

        @Override
        protected void accept(final File file) throws ProjectException
        {
            // Only regular files are checked; a directory in the results contributes no file type.
            if (file.isFile())
            {
                fContents.addAll(ListTransformer.transform(fFullList, new SafeTransformer<FileExtensionFilter, UniqueFileExtensionFilter>()
                {
                    public UniqueFileExtensionFilter transform(final FileExtensionFilter input)
                    {
                        // Each known filter that accepts the file is wrapped in a
                        // UniqueFileExtensionFilter; a filter that rejects it maps to null.
                        return input.accept(file) ? new UniqueFileExtensionFilter(input) : null;
                    }
                }));
            }
        }
    }

    /**
     * Accumulates one facet's options across accept calls into fContents, then publishes them with
     * finalise. Subclasses add to fContents directly, and T is the collection type.
     */
    private static abstract class BroadcastingFactoryWrapper<T>
    {
        private final BroadcastingFactory<T> fFactory;
        protected final T fContents;

        protected BroadcastingFactoryWrapper(final BroadcastingFactory<T> broadcastingFactory, final T contents)
        {
            fFactory = broadcastingFactory;
            fContents = contents;
        }

        protected abstract void accept(File file) throws ProjectException;

        public void finalise()
        {
            // The new factory hands back this same fContents instance on every create, so the
            // wrapper must not be fed more files after finalise; updateFacets creates fresh
            // wrappers for that reason.
            fFactory.updateContents(new Factory<T>()
            {
                public T create()
                {
                    return fContents;
                }
            });
        }

    }

    /**
     * Limits a facet to files inside the project: accept forwards a file to acceptAsProjectFile
     * only when the project manager reports that it is a project file.
     */
    private static abstract class ProjectBasedBroadcastingFactoryWrapper<T> extends BroadcastingFactoryWrapper<T>
    {
        protected final ProjectManager fProjectManager;

        protected ProjectBasedBroadcastingFactoryWrapper(final ProjectManager projectManager, final BroadcastingFactory<T> broadcastingFactory, final T contents)
        {
            super(broadcastingFactory, contents);
            fProjectManager = projectManager;
        }

        @Override
        protected void accept(final File file) throws ProjectException
        {
            if (fProjectManager.isFileInProject(file))
            {
                acceptAsProjectFile(file);
            }
        }

        protected abstract void acceptAsProjectFile(final File file) throws ProjectException;
    }

    private static class LabelFactoryWrapper extends ProjectBasedBroadcastingFactoryWrapper<Collection<Label>>
    {
        LabelFactoryWrapper(final BroadcastingFactory<Collection<Label>> broadcastingFactory, final ProjectManager projectManager)
        {
            super(projectManager, broadcastingFactory, new HashSet<Label>());
        }

        @Override
        protected void acceptAsProjectFile(final File file) throws ProjectException
        {
            // Collects the labels of each project file; a label already in fContents maps to null
            // rather than being added again.
            fContents.addAll(ListTransformer.transform(fProjectManager.getLabels(file), new SafeTransformer<FileLabel, Label>()
            {
                public Label transform(final FileLabel input)
                {
                    return fContents.contains(input) ? null : input;
                }
            }));
        }
    }

    private static class ProjectNodeStatusFactoryWrapper extends ProjectBasedBroadcastingFactoryWrapper<Collection<UniqueProjectNodeStatus>>
    {
        ProjectNodeStatusFactoryWrapper(final BroadcastingFactory<Collection<UniqueProjectNodeStatus>> broadcastingFactory, final ProjectManager projectManager)
        {
            super(projectManager, broadcastingFactory, new HashSet<UniqueProjectNodeStatus>());
        }

        @Override
        protected void acceptAsProjectFile(final File file) throws ProjectException
        {
            // Each project file contributes the status of its project node, wrapped as a
            // UniqueProjectNodeStatus. A ProjectException thrown while looking up the node reaches
            // the per-file catch in updateFacets.
            final ProjectNode projectNode = AbstractProjectNode.getNodeFromFile(file, fProjectManager);
            fContents.add(new UniqueProjectNodeStatus(projectNode.getStatus()));
        }
    }

}
