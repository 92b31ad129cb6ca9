/*
 * Sidebar view for input files that puts the view from FlatView and a call tree view into one
 * MultiFileSetView, with a source-set combo box below. The constructor order matters: the
 * source-set observer and the selector must exist before handleSourceSetsChanged first runs. Model
 * property events and per-set observers both lead into handleSourceSetsChanged, which re-registers
 * the observer, prunes sets that are not activatable and refills the combo box. Combo selections
 * are written back as the model's active input source set, and the view methods forward to the
 * combined multi-view.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.SourceSet;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InputMultiView extends AbstractFileSetView {
    
    private static final String RES_FLAT_VIEW_TOOLTIP = "wfa.sidebar.flatView.tooltip";
    private static final String RES_CALL_TREE_TOOLTIP = "wfa.sidebar.callTree.tooltip";
    
    private final FileSetIntegrationContext fContext;
    private final FileSetView fFileView;
    private final FileSetView fCallTreeView;
    private final MultiFileSetView fInputView;
    private final SourceSetSelector fSourceSelector;
    /**
     * Sets currently offered in the combo box, in insertion order. The observer passes this
     * collection as the old sets when it rebuilds the list.
     */
    private final Collection<SourceSet> fActivatableSets;
    private final JComponent fComponent;
    /**
     * Attached to each registered source set; any change rebuilds the combo box from the model's
     * current input source sets.
     */
    private final ParameterRunnable<SourceSet> fSourceObserver;
    
    /**
     * Narrow interface over the combo box, so the rest of the class can only select an item,
     * replace the list or fetch the component.
     */
    private interface SourceSetSelector {
        void setSelectedItem(final SourceSet item);
        void setSourceSets(final Collection<SourceSet> sets);
        Component getComponent();
    }
    
    public InputMultiView(final FileSetIntegrationContext context) {
        fContext = context;
        fFileView = FlatView.createFlatMultiView(fContext);
        fCallTreeView = new CallTreeFileSetView(fContext);
        // The call tree view starts enabled only when the source model already has a call tree.
        fCallTreeView.setEnabled(fContext.getSourceModel().getCallTree() != null);

        fActivatableSets = new LinkedHashSet<SourceSet>();
        
        // Combine the flat view and the call tree view.
        fInputView = new MultiFileSetView(context, fFileView, fCallTreeView) {
            @Override
            public void update() {
                super.update();

                // Disable the call tree view if no call tree is available, and select which view we should show.
                boolean enable = false;
                // Three cases: with no call tree, the flat view is shown and the call tree is
                // disabled. With a call tree and no errors, the call tree is enabled but the flat
                // view stays active. With a call tree and errors, the call tree is enabled and
                // shown.
                FileSetView view = fFileView;
                if (fContext.getSourceModel().getCallTree() != null) {
                    enable = true;
                    if (!fContext.getApp().getModel().getErrors().isEmpty()) {
                        view = fCallTreeView;
                    }
                } 

                setSubViewEnabled(fCallTreeView, enable);
                setActiveView(view);
            }
        };
        
        fSourceObserver = new ParameterRunnable<SourceSet>() {
            @Override
            public void run(final SourceSet obj) {
                handleSourceSetsChanged(fActivatableSets, fContext.getApp().getModel().getInputSourceSets());
            }
        };
        
        // Create source set selector.
        fSourceSelector = createSourceSetSelectionComboBox();
        // First fill: fActivatableSets is still empty, so no observer is removed and every input
        // source set gets the observer.
        handleSourceSetsChanged(fActivatableSets, context.getApp().getModel().getInputSourceSets());
        
        // Refresh the call tree when the inference model changes.
        fContext.getApp().getModel().getInferenceModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                fCallTreeView.update();
            }
        });
        
        // Decorate multi-view.
        fInputView.getComponent().setPreferredSize(new Dimension(250, 200));
        fInputView.setSubViewIcon(fFileView, CoderResources.getIcon("sidebar.listView16.png"));
        fInputView.setSubViewTooltip(fFileView, CoderResources.getString(RES_FLAT_VIEW_TOOLTIP));
        fInputView.setSubViewIcon(fCallTreeView, CoderResources.getIcon("sidebar.treeView16.png"));
        fInputView.setSubViewTooltip(fCallTreeView, CoderResources.getString(RES_CALL_TREE_TOOLTIP));
          
        // Layout components.
        fComponent = new MJPanel(new BorderLayout());
        fComponent.add(fInputView.getComponent(), BorderLayout.CENTER);
        // The selector sits at the bottom of the panel and is hidden unless there are at least two
        // activatable sets.
        fComponent.add(fSourceSelector.getComponent(), BorderLayout.SOUTH);
         
        context.getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // The casts assume the model sends a SourceSet for active-source-set and
                // collections of SourceSet as both values for registered-source-sets.
                if (evt.getPropertyName().equals("active-source-set")) {
                    // Update the combo box to reflect the newly-selected source set.
                    fSourceSelector.setSelectedItem((SourceSet)evt.getNewValue());
                } else if (evt.getPropertyName().equals("registered-source-sets")) {
                    // Rebuild the combo box if the set of viable source sets changes.
                    handleSourceSetsChanged((Collection<SourceSet>)evt.getOldValue(), 
                            (Collection<SourceSet>)evt.getNewValue());
                }
            }
        });
        
        // Set the initially-selected source set.
        fSourceSelector.setSelectedItem(context.getApp().getModel().getActiveInputSourceSet());
        
        // Enable the call tree view if a call tree is available.
        fCallTreeView.setEnabled(fContext.getSourceModel().getCallTree() != null);
    }

    /**
     * Removes non-activatable entries from newSets itself through the iterator, so the caller's
     * collection is pruned in place. Two activatable sets make the combo visible; one or none hide
     * it.
     */
    private void handleSourceSetsChanged(final Collection<SourceSet> oldSets,
                                         final Collection<SourceSet> newSets) {
        for (final SourceSet set : oldSets) {
            set.removeSourceSetObserver(fSourceObserver);
        }
        for (final Iterator<SourceSet> itr = newSets.iterator(); itr.hasNext();) {
            final SourceSet set = itr.next();
            // The observer is attached before the activatable check, so every set in newSets is
            // observed, including the ones removed here.
            set.addSourceSetObserver(fSourceObserver);
            if (!set.isActivatable()) {
                // Source set isn't activatable in this context.
                itr.remove();
            }
        }
        // The combo is filled from the pruned new sets, and the active set is
        // re-selected afterwards.
        fSourceSelector.setSourceSets(newSets);
        // Replacing the combo model replaces its selection, so the model's active input set is
        // selected again here.
        fSourceSelector.setSelectedItem(fContext.getApp().getModel().getActiveInputSourceSet());
        // Cleared only after oldSets has been walked, because the observer passes this same
        // collection as oldSets.
        fActivatableSets.clear();
        fActivatableSets.addAll(newSets);

        // Show the combo box only if there is more than one activatable set.
        fSourceSelector.getComponent().setVisible(fActivatableSets.size() > 1);
    }

    /**
     * The combo box first holds every input source set from the model. handleSourceSetsChanged
     * later replaces its model with only the activatable sets.
     */
    private SourceSetSelector createSourceSetSelectionComboBox() {
        final JComboBox combo = new MJComboBox(fContext.getApp().getModel().getInputSourceSets().toArray(new SourceSet[0]));

        // Render each source set with its localized label.
        combo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList<?> jList,
                                                          final Object val,
                                                          final int index,
                                                          final boolean selected,
                                                          final boolean cellHasFocus) {
                super.getListCellRendererComponent(jList, val, index, selected, cellHasFocus);
                // Each item reads as the source-set label, a colon, then the localized name looked
                // up from the set's key.
                setText(CoderResources.getString("wfa.sidebar.sourceSetLabel") + ": " +
                        CoderResources.getString("wfa.sourceSets." + ((SourceSet)val).getKey()));
                return this;
            }
        });

        // Bind the result back to the app model.
        combo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent ev) {
                // Only SELECTED events are forwarded, so the DESELECTED event that comes with each
                // change is ignored and the model is set once per change.
                if (ev.getStateChange() == ItemEvent.SELECTED) {
                    fContext.getApp().getModel()
                            .setActiveInputSourceSet((SourceSet)ev.getItem());
                }
            }
        });
        combo.setBorder(new EmptyBorder(1, 3, 1, 3));

        // Return an abstraction around the combo box.
        return new SourceSetSelector() {
            private Collection<SourceSet> fSets;

            @Override
            public void setSelectedItem(final SourceSet item) {
                combo.setSelectedItem(item);
            }

            @Override
            public void setSourceSets(final Collection<SourceSet> sets) {
                fSets = sets;
                // The combo gets a fresh model built from an array snapshot of the given sets.
                combo.setModel(new DefaultComboBoxModel(sets.toArray(new SourceSet[0])));
            }

            @Override
            public Component getComponent() {
                return combo;
            }
        };
    }

    /**
     * This and the view methods below forward to the combined multi-view, except getComponent.
     */
    @Override
    public String getViewName() {
        return fInputView.getViewName();
    }

    @Override
    public void addSelectionListener(final ChangeListener changeListener) {
        fInputView.addSelectionListener(changeListener);
    }

    @Override
    public void removeSelectionListener(final ChangeListener changeListener) {
        fInputView.removeSelectionListener(changeListener);
    }

    @Override
    public void clearSelection() {
        fInputView.clearSelection();
    }

    /**
     * Updating re-runs the multi-view's choice of active sub-view and its call-tree enabling.
     */
    @Override
    public void update() {
        fInputView.update();
    }

    @Override
    public boolean select(File file) {
        return fInputView.select(file);
    }

    /**
     * Returns the outer panel rather than fInputView's component, so the source-set selector is
     * included.
     */
    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public File getSelectedFile() {
        return fInputView.getSelectedFile();
    }

    @Override
    public Function getSelectedFunction() {
        return fInputView.getSelectedFunction();
    }

    @Override
    public int getFileCount() {
        return fInputView.getFileCount();
    }

    @Override
    public boolean isEnabled() {
        return fInputView.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        fInputView.setEnabled(enabled);
    }
}
