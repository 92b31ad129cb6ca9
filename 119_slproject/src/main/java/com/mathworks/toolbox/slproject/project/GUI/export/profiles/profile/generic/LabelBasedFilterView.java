/*
 * Shows one LabelFilterWidget for each label referenced by an export profile's filters and
 * rebuilds the list whenever the profile manager reports a change. A refresh comes either from the
 * task submitted in newInstance or from the listener. It goes through updateResponse to update,
 * which reads and resolves the filters off the EDT, then uses invokeLater to build, sort and swap
 * in the widgets on the EDT. Each widget's remove action converts its label back through
 * fFromLabelTransformer and removes that item from the profile, which leads to another refresh.
 * newInstance registers the listener and dispose removes it.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile.generic;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanelWithIncompressibleComponents;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.ContentsPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.StackingLayoutManager;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile.LabelFilterWidget;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.item.LabelBasedExportItem;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.EventBroadcastingExportSavableProfileManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * An editor view of the labels selected for the export profile subject.
 * <p/>
 * The labels added to this profile will be added to the editor.
 */
public class LabelBasedFilterView implements DisposableComponent {
    private final EventBroadcastingExportSavableProfileManager fProfileManager;
    private final EventBroadcastingExportSavableProfileManager.Listener fListener;
    private final ExportProfile fExportProfile;
    private final ViewContext fViewContext;
    /**
     * Width of a one-space label, used as spacing for the stacking layout and contents panel so
     * the gaps scale with the font.
     */
    private final int fMargin;
    private final SafeTransformer<Label, ExportStrategyItem> fFromLabelTransformer;
    private final SafeTransformer<ExportStrategyItem, LabelBasedExportItem> fToLabelExportItem;
    private final JPanel fRoot;
    private final ProjectManager fProjectManager;

    /**
     * Private so that callers go through newInstance, which registers the listener and schedules
     * the first fill after construction finishes.
     */
    private LabelBasedFilterView(final EventBroadcastingExportSavableProfileManager profileManager,
                                 final ExportProfile exportProfile,
                                 final ProjectManager projectManager,
                                 final ViewContext projectViewContext,
                                 final SafeTransformer<Label, ExportStrategyItem> fromLabelTransformer,
                                 final SafeTransformer<ExportStrategyItem, LabelBasedExportItem> toLabelExportItem) {
        fProfileManager = profileManager;
        fMargin = new MJLabel(" ").getPreferredSize().width;

        final ScrollableJPanelWithIncompressibleComponents panel = new ScrollableJPanelWithIncompressibleComponents(LabelFilterWidget.class);
        fRoot = panel;
        fRoot.setLayout(new StackingLayoutManager(fMargin));
        fRoot.setBackground(Color.WHITE);

        fViewContext = projectViewContext;
        fExportProfile = exportProfile;
        fListener = new ChangeListener();

        fFromLabelTransformer = fromLabelTransformer;
        fToLabelExportItem = toLabelExportItem;
        fProjectManager = projectManager;
    }

    private void attachListener() {
        fProfileManager.add(fListener);
    }

    public static LabelBasedFilterView newInstance(final ExportProfile exportProfile,
                                                   final EventBroadcastingExportSavableProfileManager profileManager,
                                                   final ProjectManager projectManager,
                                                   final ViewContext projectViewContext,
                                                   final SafeTransformer<Label, ExportStrategyItem> fromLabelTransformer,
                                                   final SafeTransformer<ExportStrategyItem, LabelBasedExportItem> toLabelExportItem) {
        final LabelBasedFilterView labelFilterView = new LabelBasedFilterView(profileManager, exportProfile,
                projectManager, projectViewContext, fromLabelTransformer, toLabelExportItem);
        // The listener is attached before the first load is scheduled, so a profile change during
        // that load still triggers another refresh.
        labelFilterView.attachListener();
        ProjectExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                labelFilterView.updateResponse();
            }
        });
        return labelFilterView;
    }

    /**
     * Marked NotEDT: reading and resolving filters happens on the calling thread, and only widget
     * creation and the panel swap are posted to the EDT. The labels are captured before posting so
     * the EDT task does no profile access.
     */
    @ThreadCheck(access = NotEDT.class)
    private void update() throws ProjectException {
        final Collection<Label> labels = getLabels(fExportProfile.getFilters());
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final Collection<LabelFilterWidget> widgets = generateWidgetsFor(labels);
                updateWidgets(widgets);
            }
        });
    }

    /**
     * Works in two passes. Each filter is turned into a label-based item by the subclass
     * converter. Its category is then looked up by UUID, and the label within that category by its
     * own UUID. A lookup that throws ProjectException is logged and yields null for that entry.
     */
    protected Collection<Label> getLabels(final Collection<ExportStrategyItem> filters) throws ProjectException {
        return ListTransformer.transform(ListTransformer.transform(filters, fToLabelExportItem),
                new SafeTransformer<LabelBasedExportItem, Label>() {
                    @Override
                    public Label transform(final LabelBasedExportItem item) {
                        try {
                            return fProjectManager.getCategoryManager().getCategoryByUUID(item.getCategoryUUID())
                                    .getLabelByUUID(item.getUUID());
                        } catch (ProjectException e) {
                            ProjectExceptionHandler.logException(e);
                            return null;
                        }
                    }
                });
    }

    /**
     * Marked OnlyEDT. Rebuilds from scratch each time: everything is cleared, then a new
     * ContentsPanel is filled with widgets sorted by their natural order. The displayed order
     * therefore does not depend on the order of the profile's filters.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void updateWidgets(final Collection<LabelFilterWidget> widgets) {
        fRoot.removeAll();

        final ContentsPanel contentsPanel = new ContentsPanel(fMargin);
        final List<LabelFilterWidget> sortedWidgets = new ArrayList<>(widgets);
        Collections.sort(sortedWidgets);
        for (final LabelFilterWidget widget : sortedWidgets) {
            contentsPanel.add(widget);
        }

        // Empty constraint string for the StackingLayoutManager set on fRoot.
        fRoot.add(contentsPanel, "");

        // Needed after removeAll and add so the panel lays out again and repaints the new
        // contents.
        fRoot.revalidate();
        fRoot.updateUI();
    }

    /**
     * Each widget gets a remove action that rebuilds the stored item from its label through
     * fFromLabelTransformer and removes it as a one-element list. Conversion happens when the
     * action runs, so a mode-dependent subclass builds the item for its current mode. A
     * ProjectException goes to the view context.
     */
    private Collection<LabelFilterWidget> generateWidgetsFor(final Collection<Label> labels) {
        return ListTransformer.transform(labels, new SafeTransformer<Label, LabelFilterWidget>() {
            @Override
            public LabelFilterWidget transform(final Label label) {

                final Runnable removeAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fExportProfile.remove(Arrays.asList(fFromLabelTransformer.transform(label)));
                        } catch (ProjectException e) {
                            fViewContext.handle(e);
                        }
                    }
                };
                return new LabelFilterWidget(label, removeAction);
            }
        });
    }

    /**
     * Shared entry point for the initial task and the listener. It sends any ProjectException from
     * reading the filters to the view context instead of letting it escape.
     */
    protected void updateResponse() {
        try {
            update();
        } catch (ProjectException e) {
            fViewContext.handle(e);
        }
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    @Override
    public void dispose() {
        // After this call, profile changes no longer refresh the view; the widgets already shown
        // stay as they are.
        fProfileManager.remove(fListener);
    }

    /**
     * Reacts to any profile manager broadcast by reloading this profile's labels. It calls update,
     * which is marked NotEDT, on the notifying thread.
     */
    private class ChangeListener implements EventBroadcastingExportSavableProfileManager.Listener {
        @Override
        public void profilesChanged() {
            updateResponse();
        }
    }
}
