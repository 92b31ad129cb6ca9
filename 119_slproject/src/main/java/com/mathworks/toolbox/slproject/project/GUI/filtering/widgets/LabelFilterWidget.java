/*
 * Shows project labels as a checkbox tree and passes checkbox changes to node pickers made by the
 * given factory. The labels come from BuiltInHidingLabelFactory, which gathers them from every
 * category and can leave out read-only ones. The tree is a LabelPalette, which dispose releases.
 */
package com.mathworks.toolbox.slproject.project.GUI.filtering.widgets;

import com.mathworks.toolbox.cmlinkutils.trees.listeners.CheckBoxNodeSelectionListener;
import com.mathworks.toolbox.cmlinkutils.trees.listeners.NodePicker;
import com.mathworks.toolbox.cmlinkutils.util.BroadcastingFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.LabelPalette;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.JComponent;

import org.apache.commons.collections15.Factory;

public class LabelFilterWidget implements ComponentBuilder, Disposable {
    private final HierarchicalNodeTreeView<ProjectException> fPalette;

    public LabelFilterWidget(final ProjectManager projectManager,
                             final Factory<NodePicker<Label>> nodePicker,
                             final boolean showOddsAndSods,
                             final boolean hideBuiltIn) {
        // When hideBuiltIn is true, read-only labels are left out of the tree.
        final BuiltInHidingLabelFactory labelFactory = new BuiltInHidingLabelFactory(projectManager, hideBuiltIn);

        this.fPalette = LabelPalette.createWithLabelFactory(projectManager,
                                                            true,
                                                            new BroadcastingFactory<Collection<Label>>(labelFactory));

        // Checkbox changes in the palette are handled through NodePicker objects from the supplied
        // factory.
        final CheckBoxNodeSelectionListener checkBoxListener = new CheckBoxNodeSelectionListener(nodePicker);
        fPalette.addCheckBoxListener(checkBoxListener);
    }

    /**
     * Shows every label, read-only ones included.
     */
    public LabelFilterWidget(final ProjectManager projectManager, final Factory<NodePicker<Label>> nodePicker) {
        this(projectManager, nodePicker, false, false);
    }

    public void expandAll() {
        fPalette.expandAll();
    }

    @Override
    public void dispose() {
        fPalette.dispose();
    }

    @Override
    public JComponent getComponent() { return fPalette.getComponent(); }

    /**
     * Supplies the tree's label set: the labels of all categories merged into one HashSet, so
     * equal labels from different categories appear once.
     */
    private static class BuiltInHidingLabelFactory implements Factory<Collection<Label>> {
        private final ProjectManager fProjectManager;
        private final boolean fHideBuiltInLabels;

        BuiltInHidingLabelFactory(final ProjectManager projectManager, final boolean hideBuiltInLabels) {
            this.fProjectManager = projectManager;
            this.fHideBuiltInLabels = hideBuiltInLabels;
        }

        @Override
        public Collection<Label> create() {
            try {
                final Collection<Label> allLabels = new HashSet<Label>();
                for (Category category : fProjectManager.getCategoryManager().getAllCategories()) {
                    final Collection<Label> allLabelsIncludingDisabled = category.getLabels();
                    // Created for each category, but it only reads the hide flag, so the result is
                    // the same whichever category it is made for.
                    final SafeTransformer<Label, Label> filter = new SafeTransformer<Label, Label>() {
                        @Override
                        public Label transform(final Label label) {
                            // Return null if this label should be filtered out.
                            return (fHideBuiltInLabels && label.isReadOnly()) ? null : label;
                        }
                    };

                    // The transformer returns null for labels to drop, as its own comment notes;
                    // the rest are added to the set.
                    final Collection<Label> labelsExcludingDisabled = ListTransformer.transform(allLabelsIncludingDisabled, filter);
                    allLabels.addAll(labelsExcludingDisabled);
                }

                return allLabels;
            } catch (final ProjectException e) {
                ProjectExceptionHandler.logException(e);
                return Collections.emptySet();
            }
        }
    }
}
