/*
 * Lists the fixed-point runs of one block model's dataset in a combo box and reports selection
 * changes to registered ChangeListeners. rebuild is the central step: it moves the dataset
 * listener to the current model's dataset and installs a fresh RunComboBoxModel, or an empty
 * default model when there is no block model. It then picks a selection by trying, in order, the
 * previous run, the default selector, the dataset's first run and the first list entry. The combo
 * model filters runs by fViewBlock when show-only-with-data is on. It keeps its selection in the
 * widget's own fSelectedRun field, so the selection outlives each model replacement. Each model
 * reset publishes runWidgetUpdated on the message bus, and fSuppress silences listener
 * notification during rebuilds that should not count as selection changes.
 */
package com.mathworks.toolbox.coder.mlfb.widgets;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.ConversionBlockModel;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockConstants;
import com.mathworks.toolbox.coder.mlfb.fpt.FptDataset;
import com.mathworks.toolbox.coder.mlfb.fpt.FptRun;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Widget designed to be inserted into a container in order to allow
 * selection of a run for a given {@link BlockId} or {@link ConversionBlockModel}.
 */
public final class RunWidget implements ComponentBuilder {
    
    //
    // Statics
    //
    
    private static final Icon ORIG_VARIANT_ICON = CoderResources.getAndScaleIcon("rm_orig_16.png");
    private static final Icon CONV_VARIANT_ICON = CoderResources.getAndScaleIcon("rm_conv_16.png");
    private static final Icon ORIG_VARIANT_GRAY_ICON = CoderResources.getAndScaleIcon("rm_orig_gray_16.png");
    private static final Icon CONV_VARIANT_GRAY_ICON = CoderResources.getAndScaleIcon("rm_conv_gray_16.png");
    
    private final JComponent fComponent;
    /**
     * Supplies the fallback run when the previous selection is no longer listed. It may return
     * null.
     */
    private final ReturnRunnable<FptRun> fDefaultRunSelector;
    private final JComboBox<FptRun> fRunCombo;
    private final MulticastChangeListener fMulticastChangeListener;
    private final MessageBus fMessageBus;
    private final FptDataset.DatasetListener fDatasetListener;
    
    /**
     * Null means no block, in which case the combo gets an empty DefaultComboBoxModel.
     */
    private ConversionBlockModel fConversionBlockModel;
    private FptDataset fDataset;
    /**
     * Read and written by RunComboBoxModel as its selected item. Because it lives here, a run with
     * the same name can be reselected after a rebuild.
     */
    private FptRun fSelectedRun;
    /**
     * Filter key used when only runs with data are shown. Null lets every run through.
     */
    private BlockId fViewBlock;
    private boolean fShowOnlyWithData;
    /**
     * Set for the duration of a suppressed rebuild so that the item listener does not notify
     * selection listeners.
     */
    private boolean fSuppress;
    
    //
    // Constructors
    //
    
    public RunWidget(@NotNull MessageBus messageBus,
                     @NotNull ReturnRunnable<FptRun> defaultRunSelector) {
        this(messageBus, null, defaultRunSelector);
    }
    
    public RunWidget(@NotNull MessageBus messageBus,
                     @Nullable ConversionBlockModel conversionBlockModel,
                     @NotNull ReturnRunnable<FptRun> defaultRunSelector) {
        fMessageBus = messageBus;
        fDefaultRunSelector = defaultRunSelector;
        fMulticastChangeListener = new MulticastChangeListener();
        fDatasetListener = new DatasetListenerImpl();
        
        fComponent = new MJPanel(new BorderLayout());
        fShowOnlyWithData = false;
        
        fRunCombo = new MJComboBox();
        fRunCombo.setName("f2f.mlfb.runtoolbar.RunCombo");
        fRunCombo.setRenderer(new RunRenderer());
        fRunCombo.addItemListener(createSelectionListener());
        GuiDefaults.markAsSupportsMatlabPrefs(fRunCombo, true, false);
        fComponent.add(fRunCombo);
        
        fComponent.setName("f2f.mlfb.runtoolbar.RunWidget");
        fComponent.putClientProperty("mwjavaguitest.instance", fComponent);
        fComponent.putClientProperty("RUNWIDGET", this);
        
        // fConversionBlockModel starts as null, so a null argument compares equal and no rebuild
        // happens. The combo then keeps its initial model until a block model is set.
        setConversionBlockModel(conversionBlockModel);
    }
    
    //
    // Public methods
    //
    
    /**
     * Reconfigure the model to reflect the current state of the datastore.
     */
    public void rebuild() {
        rebuild(true);
    }
    
    /**
     * Reconfigure the model to reflect the current state of the datastore.
     *
     * @param suppress Whether to suppress notification of run selection change.
     */
    private void rebuild(boolean suppress) {
        fSuppress = suppress;
        if (fDataset != null) {
            // Detaches from the old dataset first so that it can no longer trigger rebuilds of
            // this widget.
            fDataset.removeDatasetListener(fDatasetListener);
        }
        if (fConversionBlockModel != null) {
            fDataset = fConversionBlockModel.getFixedPointToolDataset();
            fDataset.addDatasetListener(fDatasetListener);
        } else {
            fDataset = null;
        }
        
        assert (fConversionBlockModel != null) == (fDataset != null);
        
        // Building a RunComboBoxModel fills it immediately and broadcasts runWidgetUpdated.
        final ComboBoxModel<FptRun> model = fConversionBlockModel != null ?
                new RunComboBoxModel(fDataset) :
                new DefaultComboBoxModel<>();
        fRunCombo.setModel(model);
        
        // If possible, retain the old selected run
        FptRun selectedRun;
        if (fSelectedRun != null && modelHasItem(fSelectedRun)) {
            // Updated to current object
            fSelectedRun = fDataset.getRunByName(fSelectedRun.getRunName());
            selectedRun = fSelectedRun;
        } else {
            // Fall back to the default run selector
            selectedRun = fDefaultRunSelector.run();
        }
        // Example: the old run is gone and the selector returns null, so the first run in the
        // dataset is taken.
        if (selectedRun == null && fConversionBlockModel != null && !fDataset.getRuns().isEmpty()) {
            // Select the first instead
            selectedRun = fDataset.getRuns().iterator().next();
        }
        // Covers a chosen run that the filter hid. For instance, with the list [B, C] and chosen
        // run A, B is selected, and an empty list gives null.
        if (!modelHasItem(selectedRun)) {
            if (fRunCombo.getModel().getSize() > 0) {
                selectedRun = fRunCombo.getModel().getElementAt(0);
            } else {
                selectedRun = null;
            }
        }
        // Through RunComboBoxModel this updates fSelectedRun. Any item events it raises are
        // dropped by the listener while fSuppress is true.
        fRunCombo.setSelectedItem(selectedRun);
        
        fSuppress = false;
        
        getComponent().revalidate();
        getComponent().repaint();
    }
    
    private boolean modelHasItem(@Nullable FptRun run) {
        // Linear scan using Objects.equals. Null matches only a null element, so an empty model
        // never contains anything.
        final ComboBoxModel<?> model = fRunCombo.getModel();
        for (int i = 0; i < model.getSize(); ++i) {
            if (Objects.equals(run, model.getElementAt(i))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Update the widget to the given {@link ConversionBlockModel}.
     */
    public void setConversionBlockModel(@Nullable ConversionBlockModel model) {
        MJUtilities.assertEventDispatchThread();
        // An equal model is ignored, so setting the same block model again does not rebuild or
        // change the selection.
        if (!Objects.equals(fConversionBlockModel, model)) {
            fConversionBlockModel = model;
            rebuild(true);
        }
    }
    
    public void setSelectedRun(@Nullable FptRun run) {
        // A run that is not in the current list is silently ignored, and null clears the
        // selection. This path is not suppressed, so listeners are notified.
        if (run == null || modelHasItem(run)) {
            fRunCombo.setSelectedItem(run);
        }
    }
    
    @Override
    public JComponent getComponent() {
        return fComponent;
    }
    
    @Nullable
    public FptRun getSelectedRun() {
        return (FptRun) fRunCombo.getSelectedItem();
    }

    /**
     * @param enabled Whether the widget should be enabled.
     */
    public void setEnabled(boolean enabled){
        fRunCombo.setEnabled(enabled);
    }

    /**
     * Set whether to show only runs with data.
     *
     * @param showOnlyWithData <code>true</code> if only showing runs which include data else <code>false</code>.
     */
    public void setShowOnlyWithData(boolean showOnlyWithData){
        if (isShowOnlyWithData() != showOnlyWithData) {
            fShowOnlyWithData = showOnlyWithData;
            // Uses an unsuppressed rebuild so that listeners hear about a selection that the
            // filter change moved.
            rebuild(false);
        }
    }

    public boolean isShowOnlyWithData(){
        return fShowOnlyWithData;
    }

    /**
     * @param blockId Mark a block as the current view block
     */
    public void setViewBlock(@Nullable BlockId blockId){
        BlockId oldViewBlock = fViewBlock;
        fViewBlock = blockId;
        // Rebuilds only on a real change, because fViewBlock feeds the filter in
        // RunComboBoxModel.reset.
        if (!Objects.equals(oldViewBlock, fViewBlock)) {
            rebuild(true);
        }
    }

    /**
     * Register a change listener
     */
    public void addSelectionChangeListener(ChangeListener changeListener){
        fMulticastChangeListener.addChangeListener(changeListener);
    }

    public RunComboBoxModel getComboBoxModel() {
        // Valid only while a block model is set. Otherwise the combo holds a DefaultComboBoxModel
        // and the cast throws ClassCastException.
        return (RunComboBoxModel)fRunCombo.getModel();
    }
    
    //
    // Inner classes
    //
    
    private class RunComboBoxModel extends AbstractListModel<FptRun> implements ComboBoxModel<FptRun> {
        
        /**
         * Snapshot of the runs shown, taken in reset. Its capacity is at least 20.
         */
        private final List<FptRun> fLocalRuns;
        private final FptDataset fDataset;
        
        RunComboBoxModel(FptDataset dataset) {
            fDataset = dataset;
            fLocalRuns = new ArrayList<>(Math.max(20, dataset.getRuns().size()));
            reset();
        }
        
        /**
         * Replaces the snapshot and fires a removal for the old range, for example 0..2 for three
         * old runs. It then fires an addition for the new range only when runs remain.
         */
        private void reset() {
            int localCount = fLocalRuns.size();
            fLocalRuns.clear();
            fireIntervalRemoved(this, 0, Math.max(0, localCount-1));
            
            // Update with the latest runs
            if (isShowOnlyWithData()) {
                for (FptRun run : fDataset.getRuns()) {
                    // With no view block, the filter keeps every run.
                    if (fViewBlock == null || run.hasResults(fViewBlock)) {
                        fLocalRuns.add(run);
                    }
                }
            } else {
                fLocalRuns.addAll(fDataset.getRuns());
            }
            if (!fLocalRuns.isEmpty()) {
                fireIntervalAdded(this, 0, fLocalRuns.size()-1);
            }
            broadcastWidgetUpdate();
        }
        
        @Override
        public int getSize() {
            return fLocalRuns.size();
        }
        
        @NotNull
        @Override
        public FptRun getElementAt(int index) {
            return fLocalRuns.get(index);
        }
        
        @Override
        public void setSelectedItem(Object anItem) {
            assert anItem == null || anItem instanceof FptRun;
            // Writes the widget's field. Index -1 on both ends is the ComboBoxModel convention for
            // signalling a selection change.
            if (!Objects.equals(fSelectedRun, anItem)) {
                fSelectedRun = (FptRun) anItem;
                fireContentsChanged(this, -1, -1);
            }
        }
        
        @Nullable
        @Override
        public FptRun getSelectedItem() {
            return fSelectedRun;
        }
    }
    
    /**
     * Draws a panel holding the run name. It copies the font, colours and border from a
     * BasicComboBoxRenderer prepared for the same cell, so the panel matches the look and feel.
     */
    private class RunRenderer implements ListCellRenderer<FptRun> {
        private final BasicComboBoxRenderer fDefaultSource;
        private final JComponent fPanel;
        private final JLabel fNameLabel; // Displays the name of run graph
        private final JLabel fModeLabel; // Displays if it's original or fixed point.

        RunRenderer() {
            fPanel = new MJPanel(new FormLayout("2dlu, left:d:grow, 4dlu:grow, right:d, 2dlu", "center:p:grow"));
            fNameLabel = new MJLabel();
            fPanel.add(fNameLabel, new CellConstraints(2,1));
            fModeLabel = new MJLabel();
            fDefaultSource = new BasicComboBoxRenderer();
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends FptRun> list, FptRun run, int index, boolean isSelected, boolean cellHasFocus) {
            // Index -1 is the closed combo's display area. Passing a false selection there keeps
            // that area from drawing a selection highlight.
            fDefaultSource.getListCellRendererComponent(list, run, index, isSelected && index != -1, cellHasFocus);
            fPanel.setBorder(fDefaultSource.getBorder());

            // Left transparent in the display area so that the combo's own background shows
            // through.
            fPanel.setOpaque(index != -1);
            configureWithDefaults(fPanel);
            configureWithDefaults(fNameLabel);

            // The run name is shown only while a block model is set.
            if(run != null && fConversionBlockModel != null){
                fNameLabel.setText(run.getRunName());
            } else if(run == null && index == -1 && list.getModel().getSize() == 0){
                fNameLabel.setText(CoderResources.getString("f2f.mlfb.runs.emptyMessage"));
                Color color = UIManager.getColor("Button.disabledForeground");
                if(color == null){
                    color = Color.gray;
                }
                fNameLabel.setForeground(color);
            } else {
                fNameLabel.setText("");
            }

            return fPanel;
        }

        private void configureWithDefaults(Component component){
            component.setFont(fDefaultSource.getFont());
            component.setBackground(fDefaultSource.getBackground());
            component.setForeground(fDefaultSource.getForeground());
        }

        @NotNull
        private Icon getIcon(FptRun run){
            // Each icon is grey when the run has no results for that block. The converted icon is
            // also grey when there is no converted block.
            Icon origIcon = run.hasResults(fConversionBlockModel.getBlockInfo().getBlockId()) ? ORIG_VARIANT_ICON : ORIG_VARIANT_GRAY_ICON;
            Icon convIcon = (null != fConversionBlockModel.getConvertedBlockInfo()) && run.hasResults(fConversionBlockModel.getConvertedBlockInfo().getBlockId()) ? CONV_VARIANT_ICON : CONV_VARIANT_GRAY_ICON;

            return new MultiIcon(GuiUtils.scaleForDPI(2), origIcon, convIcon);
        }

    }

    /**
     * Paints its icons left to right with fPadding between them, each centred vertically within
     * the tallest one.
     */
    private static class MultiIcon implements Icon {
        private final List<Icon> fIcons;
        private final int fPadding;
        private final int fWidth;
        private final int fHeight;

        MultiIcon(int padding, Icon... icons){
            fIcons = Arrays.asList(icons);
            fPadding = padding;
            int width = 0;
            int height = 0;
            for(Icon icon : icons){
                width += icon.getIconWidth();
                height = Math.max(height, icon.getIconHeight());
            }

            // Example: two 16-pixel icons with padding 2 give a width of 34. The max(0, …) keeps
            // an empty icon list from producing a negative width.
            fWidth = width + Math.max(0, fPadding * (icons.length -1));
            fHeight = height;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            int xPos = x;
            for(Icon icon : fIcons){
                // Example: a 12-pixel icon in a 16-pixel row is drawn 2 pixels down.
                icon.paintIcon(c, g, xPos, y + (getIconHeight() - icon.getIconHeight()) / 2);
                xPos = xPos + icon.getIconWidth() + fPadding;
            }
        }

        @Override
        public int getIconWidth() {
            return fWidth;
        }

        @Override
        public int getIconHeight() {
            return fHeight;
        }
    }
    
    @NotNull
    private ItemListener createSelectionListener() {
        return new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!fSuppress) {
                    // One ChangeEvent per item event, with the widget itself as the source.
                    fMulticastChangeListener.stateChanged(new ChangeEvent(RunWidget.this));
                }
            }
        };
    }
    
    /**
     * Added runs, renames, updates and whole-dataset changes rebuild silently. Removals and
     * proposal-state changes rebuild with notification, so listeners hear about any selection they
     * move.
     */
    private class DatasetListenerImpl implements FptDataset.DatasetListener {
        @Override
        public void runAdded(@NotNull FptRun run) {
            rebuild();
        }
        
        @Override
        public void runsRemoved(FptRun... run) {
            rebuild(false);
        }
        
        @Override
        public void runRenamed(String previousName, FptRun run) {
            rebuild();
        }
        
        @Override
        public void runUpdated(@NotNull FptRun run) {
            rebuild();
        }
        
        @Override
        public void lastUpdatedRunChanged(FptRun run) {
            // DO NOTHING
        }
        
        @Override
        public void datasetChanged() {
            rebuild();
        }
        
        @Override
        public void runHasProposalsChanged(@NotNull FptRun run) {
            rebuild(false);
        }
    }
    
    private void broadcastWidgetUpdate() {
        // Publishes to the internal state topic on every combo model reset.
        fMessageBus.publisher(FunctionBlockConstants.INTERNAL_STATE_TOPIC).runWidgetUpdated();
    }
    
}
