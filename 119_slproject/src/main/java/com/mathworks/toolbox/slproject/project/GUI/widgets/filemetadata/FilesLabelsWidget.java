/*
 * Shows the labels attached to one project file as a scrollable Swing panel, with one section per
 * label category, and takes dropped labels to attach to that file. Project events that can affect
 * the file start a background update job. That job reads the file's labels, keeps one
 * LabelWidgetProvider per FileLabel in a concurrent map, sorts them into category groups and hands
 * the groups to the event dispatch thread, which rebuilds the panel. Widgets are built lazily on
 * that thread and reused across redraws while their label is still present. dispose detaches the
 * project listener and the listeners of every widget built so far.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanelWithIncompressibleComponents;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.ContentsPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.StackingLayoutManager;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.Exceptions.FileNotInProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.ProjectFileTransferUtils;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ConstantBorderScrollPane;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag.LabelTransferableProvider;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.commons.collections15.Factory;

public class FilesLabelsWidget implements ComponentBuilder, Disposable {
    private final File fFile;
    private final ProjectManager fProjectManager;
    /**
     * Returned by getComponent; carries the drop handler, so labels can be dropped anywhere on the
     * widget.
     */
    private final JPanel fRootPanel;
    /**
     * Holds one section per category, followed by the drag advisor; it is rebuilt entirely on each
     * draw.
     */
    private final ScrollableJPanelWithIncompressibleComponents fLabelPanel;
    private final DragAdvisor fDragAdvisor;
    private final LabelWidgetRegistry fLabelWidgetRegistry = new LabelWidgetRegistry();
    /**
     * Gap used by the stacking layouts, and the padding above and below each category header.
     */
    private static final int MARGIN = 5;
    private final ProjectEventsListener fProjectListener;
    /**
     * Update jobs run through the project executor, off the event dispatch thread.
     */
    private final UpdateExecutor fUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());

    /**
     * Must be built on the event dispatch thread. The panel starts empty until the first update
     * job posts its draw.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public FilesLabelsWidget(File file, ProjectManager projectManager) {
        fFile = file;
        fProjectManager = projectManager;
        fRootPanel = new MJPanel(new BorderLayout());
        fRootPanel.setOpaque(true);
        fRootPanel.setTransferHandler(new FileLabelsWidgetTransferHandler());
        fLabelPanel = new ScrollableJPanelWithIncompressibleComponents(new Class[]{LabelWidget.class});
        fLabelPanel.setOpaque(true);
        fLabelPanel.setBackground(Color.WHITE);
        fLabelPanel.setLayout(new StackingLayoutManager(MARGIN));
        fDragAdvisor = new DragAdvisor();
        MJScrollPane scrollPane = new ConstantBorderScrollPane(fLabelPanel, null);
        scrollPane.setOpaque(true);
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setBackground(Color.WHITE);
        fRootPanel.add(scrollPane, BorderLayout.CENTER);
        // The listener is registered before the first job starts, so a change made while that job
        // runs still starts another update.
        fProjectListener = new FileLabelsProjectEventListener();
        fProjectManager.addListener(fProjectListener);
        startNewUpdateJob();
    }

    /**
     * Hint row that draw always places below the last category section, including when the file
     * has no labels; it is twice as tall as its text.
     */
    private static class DragAdvisor extends MJPanel {
        private static final String DRAG_HERE_MESSAGE = " " + SlProjectResources.getString("view.drag.advice.labels");

        DragAdvisor() {
            setLayout(new BorderLayout());
            setOpaque(false);

            final JLabel dragAdvice = new MJLabel(DRAG_HERE_MESSAGE);
            dragAdvice.setEnabled(false);
            dragAdvice.setOpaque(false);
            final Dimension preferredSize = dragAdvice.getPreferredSize();
            setPreferredSize(new Dimension(preferredSize.width,
                preferredSize.height * 2));
            add(dragAdvice, BorderLayout.CENTER);
        }
    }

    public File getFile() {
        return fFile;
    }

    /**
     * Posts a registry update to the executor. FileNotInProjectException is dropped and any other
     * ProjectException is logged; in both cases no redraw happens, because update posts draw only
     * after it has finished.
     */
    private void startNewUpdateJob() {
        fUpdateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fLabelWidgetRegistry.update();
                } catch (FileNotInProjectException ignore) {
                    // we do not care about this.
                } catch (ProjectException e) {
                    ProjectExceptionHandler.logException(e);
                }
            }
        });
    }

    /**
     * Groups providers by category UUID, orders the groups by that UUID string and orders each
     * group by label name. Example: labels x(cat "b"), z(cat "a") and y(cat "a") give [[y, z],
     * [x]]. A group is created only when its first provider is added, so no group is ever empty.
     */
    private static Collection<Collection<LabelWidgetProvider>>
    sort(Collection<LabelWidgetProvider> unSorted) {
        Map<String, List<LabelWidgetProvider>> sorted = new HashMap<String, List<LabelWidgetProvider>>();

        for (LabelWidgetProvider providers : unSorted) {
            String group = providers.getLabel().getCategory().getUUID();
            List<LabelWidgetProvider> providersPerGroup = sorted.get(group);

            if (providersPerGroup == null) {
                providersPerGroup = new ArrayList<LabelWidgetProvider>();
                sorted.put(group, providersPerGroup);
            }

            providersPerGroup.add(providers);
        }

        // Groups follow the UUID's string order, not the category's display name.
        List<String> groupNames = new ArrayList<String>(sorted.keySet());
        Collections.sort(groupNames);

        Collection<Collection<LabelWidgetProvider>> result = new ArrayList<Collection<LabelWidgetProvider>>();

        for (String groupName : groupNames) {
            List<LabelWidgetProvider> group = sorted.get(groupName);
            // String.compareTo is case-sensitive, so "B" sorts before "a".
            Collections.sort(group, new Comparator<LabelWidgetProvider>() {
                @Override
                public int compare(LabelWidgetProvider labelWidgetProvider, LabelWidgetProvider labelWidgetProvider1) {
                    return labelWidgetProvider.getLabel().getName().compareTo(labelWidgetProvider1.getLabel().getName());
                }
            });
            result.add(group);
        }

        return result;
    }

    /**
     * Must run on the event dispatch thread. Widgets come from their providers' caches, so the
     * widgets already on screen are removed and then added back rather than rebuilt.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void draw(Collection<Collection<LabelWidgetProvider>> sortedLabels) {
        Collection<Collection<LabelWidget>> labelWidgets = convert(sortedLabels);
        fLabelPanel.removeAll();

        for (Collection<LabelWidget> labelWidgetGroup : labelWidgets) {
            fLabelPanel.add(createCategorySection(labelWidgetGroup), "");
        }
        // Added after all sections so the hint stays last.
        fLabelPanel.add(fDragAdvisor, "");

        fLabelPanel.revalidate();
        fLabelPanel.repaint();
    }

    /**
     * provider.create returns a cached widget where one exists, so only labels new to the store
     * build new widgets. This inherits create's event-dispatch-thread requirement.
     */
    private static Collection<Collection<LabelWidget>>
    convert(Collection<Collection<LabelWidgetProvider>> sortedLabelProviders) {
        Collection<Collection<LabelWidget>> labelWidgets = new ArrayList<Collection<LabelWidget>>();

        for (Collection<LabelWidgetProvider> providerGroup : sortedLabelProviders) {
            Collection<LabelWidget> widgetGroup = new ArrayList<LabelWidget>();

            for (LabelWidgetProvider provider : providerGroup) {
                widgetGroup.add(provider.create());
            }

            labelWidgets.add(widgetGroup);
        }

        return labelWidgets;
    }

    /**
     * Lays out a header above a ContentsPanel holding the group's widgets, all aligned to the top.
     */
    private static JComponent createCategorySection(Collection<LabelWidget> providerGroup) {
        final JPanel root = new MJPanel(new StackingLayoutManager(MARGIN));
        final ContentsPanel labelsInACategory = new ContentsPanel(MARGIN);
        final JComponent headerComponent = createCategoryHeaderFor(providerGroup);

        for (LabelWidget labelWidget : providerGroup) {
            labelWidget.setAlignmentY(Component.TOP_ALIGNMENT);
            labelsInACategory.addWidget(labelWidget);
            labelsInACategory.setAlignmentY(Component.TOP_ALIGNMENT);
        }

        root.add(headerComponent, "");
        root.add(labelsInACategory, "");
        root.setOpaque(false);

        return root;
    }

    /**
     * Reads the category name from the first widget, which relies on the group being non-empty, as
     * every group from sort is.
     */
    private static JComponent createCategoryHeaderFor(Collection<LabelWidget> widgets) {
        String categoryName = widgets.iterator().next().getLabel().getCategory().getName();
        final JPanel panel = new ProjectUnshadedPanel();
        panel.setLayout(new BorderLayout());
        final JLabel categoryLabel = new MJLabel(" " + categoryName + ":");
        categoryLabel.setOpaque(false);
        categoryLabel.setForeground(Color.BLACK);
        panel.add(categoryLabel, BorderLayout.CENTER);
        panel.setBackground(lighten(ProjectViewTree.BACKGROUND_COLOR));

        // Label height plus a margin above and below; for example, a 16-pixel label gives a
        // 26-pixel header.
        final int height = categoryLabel.getPreferredSize().height + 2 * MARGIN;
        panel.setPreferredSize(new Dimension(-1, height));

        return panel;
    }

    /**
     * Scales each channel by 1.05, truncates it to an int and clamps it at 255; for example, 250
     * becomes 262 and is clamped to 255, and 0 stays 0.
     */
    private static Color lighten(Color base) {
        final float alpha = 1.05f;

        return new Color(Math.min(255, ((int) (base.getRed() * alpha))),
            Math.min(255, ((int) (base.getGreen() * alpha))),
            Math.min(255, ((int) (base.getBlue() * alpha))));
    }

    @Override
    public JComponent getComponent() {
        return fRootPanel;
    }

    /**
     * Disposes the widgets that have been built, which removes their own project listeners.
     */
    @Override
    public void dispose() {
        fProjectManager.removeListener(fProjectListener);
        fLabelWidgetRegistry.dispose();
    }

    /**
     * Maps each label currently shown to its provider; a concurrent map, because it is written on
     * worker threads and read during disposal.
     */
    private class LabelWidgetRegistry implements Disposable {
        private final ConcurrentMap<FileLabel, LabelWidgetProvider> fStore =
            new ConcurrentHashMap<FileLabel, LabelWidgetProvider>();

        /**
         * Runs off the event dispatch thread, since it calls the project manager and reads label
         * data.
         */
        @ThreadCheck(access = NotEDT.class)
        private void update() throws ProjectException {
            final Collection<FileLabel> labels = fProjectManager.getLabels(fFile);
            // Pruning comes first, so providers for labels that have left the file are removed and
            // their widgets disposed before the draw snapshot is taken.
            prune(labels);
            final Collection<FileLabel> allLabels = new HashSet<FileLabel>(labels);
            labels.removeAll(fStore.keySet());
            // A provider is built for every current label, with its data read here. insert keeps
            // any provider already in the store, so an existing label keeps its widget.
            final Map<FileLabel, Object> toBeInserted = new HashMap<FileLabel, Object>();
            for (FileLabel fileLabel : allLabels) {
                toBeInserted.put(fileLabel, fileLabel.getData());
            }
            insert(toBeInserted);

            // The sorted snapshot is taken on this thread; only the widget work is posted to the
            // event dispatch thread.
            final Collection<Collection<LabelWidgetProvider>> labelsToDraw = sort(fStore.values());

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    draw(labelsToDraw);
                }
            });
        }

        /**
         * Set difference of the stored keys and the new labels, based on FileLabel equality.
         * Example: stored {A, B} and new {B, C} removes and disposes A only.
         */
        private void prune(Collection<FileLabel> newLabels) {
            final Collection<FileLabel> labelsToBePruned = new HashSet<FileLabel>(fStore.keySet());
            labelsToBePruned.removeAll(newLabels);
            for (FileLabel delete : labelsToBePruned) {
                fStore.remove(delete).dispose();
            }
        }

        @ThreadCheck(access = NotEDT.class)
        private void insert(Map<FileLabel, Object> toBeInserted) {
            for (Map.Entry<FileLabel, Object> newLabelInfo : toBeInserted.entrySet()) {
                final FileLabel newLabel = newLabelInfo.getKey();
                final Object newLabelData = newLabelInfo.getValue();
                LabelWidgetProvider labelWidgetProvider = new LabelWidgetProvider(newLabel, newLabelData, fProjectManager);
                final LabelWidgetProvider resultPut = fStore.putIfAbsent(newLabel, labelWidgetProvider);
                if (resultPut != null && resultPut != labelWidgetProvider) {
                    // something else did a put, our provider is bogus...
                    final LabelWidget unusedLabelWidget = labelWidgetProvider.create();
                    unusedLabelWidget.dispose();
                }
            }
        }

        private Collection<LabelWidgetProvider> getWidgets() {
            return fStore.values();
        }

        @Override
        public void dispose() {
            for (LabelWidgetProvider widgetProvider : getWidgets()) {
                widgetProvider.dispose();
            }
        }
    }

    /**
     * Builds its label's widget at most once and returns the same instance afterwards, so a label
     * keeps one widget across redraws.
     */
    private class LabelWidgetProvider implements Factory<LabelWidget>, Disposable {
        /**
         * Volatile, so a widget built on the event dispatch thread is visible to dispose when it
         * runs on another thread.
         */
        private volatile LabelWidget iLabelWidget = null;
        private final Factory<LabelWidget> iProvider;
        private final FileLabel iFileLabel;

        private LabelWidgetProvider(final FileLabel label,
                                    final Object labelData,
                                    final ProjectManager projectManager) {
            iProvider = new Factory<LabelWidget>() {
                public LabelWidget create() {
                    return LabelWidget.provideFor(label, labelData, projectManager);
                }
            };
            iFileLabel = label;
        }

        private FileLabel getLabel() {
            return iFileLabel;
        }

        /**
         * The first call goes through LabelWidget.provideFor, which also registers the widget's
         * project listener.
         */
        @ThreadCheck(access = OnlyEDT.class)
        public LabelWidget create() {
            if (iLabelWidget == null) {
                iLabelWidget = iProvider.create();
            }
            return iLabelWidget;
        }

        /**
         * A provider whose widget was never built has no listener to remove.
         */
        public void dispose() {
            if (iLabelWidget != null) {
                iLabelWidget.dispose();
            }
        }
    }

    /**
     * Accepts only drops whose data offers the label flavour, and attaches those labels to this
     * widget's file.
     */
    private class FileLabelsWidgetTransferHandler extends TransferHandler {
        @Override
        public boolean canImport(TransferSupport ts) {
            if (!ts.isDrop()) {
                return false;
            }
            Transferable xfer = ts.getTransferable();
            return xfer.isDataFlavorSupported(LabelTransferableProvider.DATA_FLAVOUR);
        }

        @Override
        public boolean importData(TransferSupport ts) {
            if (!ts.isDrop()) {
                return false;
            }

            final Transferable data = ts.getTransferable();
            ProjectExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try {
                        // The flavour is checked again inside the job.
                        if (data.isDataFlavorSupported(LabelTransferableProvider.DATA_FLAVOUR)) {
                            ProjectFileTransferUtils.applyLabels(data, fFile, fProjectManager, ProjectExceptionHandler.generateCompUtilsHandler(getComponent()));
                        }
                    } catch (IOException e) {
                        ProjectExceptionHandler.handle(e, getComponent());
                    } catch (UnsupportedFlavorException e) {
                        ProjectExceptionHandler.handle(e, getComponent());
                    }
                }
            });

            return true;
        }
    }

    /**
     * File-specific events refresh only when this file is among the affected files. Label,
     * category and metadata events name no file, so they always refresh.
     */
    private class FileLabelsProjectEventListener extends AbstractProjectEventsListener {
        public void fileLabelsChanged(Collection<File> files) {
            if (files.contains(fFile)) {
                startNewUpdateJob();
            }
        }

        public void fileListUpdated(Collection<File> files) {
            if (files.contains(fFile)) {
                startNewUpdateJob();
            }
        }

        public void labelModified(Label label) {
            startNewUpdateJob();
        }

        public void categoryDeleted(Category category) {
            startNewUpdateJob();
        }

        public void categoryRenamed(Category category) {
            startNewUpdateJob();
        }

        public void metadataChanged() {
            startNewUpdateJob();
        }
    }
}
