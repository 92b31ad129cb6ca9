/*
 * Wraps a function-replacements table in a Swing panel and keeps per-block summary state in step
 * with a conversion SUD model. Events for blocks being added, removed or renamed, and for block
 * replacement models being added or removed, all go through tryAddingBlock, removeBlock and
 * blockRenamed. Those methods update the block-context map and the name-sorted list model
 * together. The summary list reads that map to render each block and, on selection, passes the
 * matching context to the summary panel, which rebuilds its name, counts and per-type function
 * lists.
 */
package com.mathworks.toolbox.coder.mlfb.widgets;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementStrategy;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementType;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementsModel;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementsTable;
import com.mathworks.toolbox.coder.fixedpoint.replace.ReplacementKey;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.ConversionBlockModel;
import com.mathworks.toolbox.coder.mlfb.ConversionSudModel;
import com.mathworks.toolbox.coder.mlfb.DefaultBlockId;
import com.mathworks.toolbox.coder.mlfb.SimulinkBlockInfo;
import com.mathworks.toolbox.coder.mlfb.impl.SudReplacementsModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.Widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * UI widget for function replacements.  Holds the replacements table along
 * with per-block summary state for the blocks that have replacement models.
 */
public final class SudReplacementsPanel {
    private final FunctionReplacementsTable fTable;
    private final ConversionSudModel fSudModel;
    private final SudReplacementsModel fModel;
    private final SummaryBlockListModel fSummaryListModel;

    /**
     * Holds one context for each block that has a block replacement model, keyed by block id, and
     * holds the same ids as fSummaryListModel. Entries are put in before the list model fires its
     * add event and taken out before it fires its remove event, so list listeners find a context
     * for every id still listed.
     */
    private final Map<BlockId, BlockContext> fBlockContexts;

    private final BlockSummaryPanel fSummaryPanel;
    private final JComponent fComponent;
    private final JList<BlockId> fSummaryList;

    /**
     * Order matters: the observer is registered and fBlockContexts exists before the initial
     * blocks are scanned, and fSummaryPanel exists before the list's listeners can call into it.
     */
    public SudReplacementsPanel(final @NotNull ConversionSudModel sudModel,
                                final @NotNull CoderApp context) {
        fSudModel = sudModel;
        fModel = fSudModel.getSudReplacementsModel();

        fBlockContexts = new HashMap<BlockId, BlockContext>();

        // add some listeners
        final ObserverImpl observer = new ObserverImpl();
        fSudModel.addSudListener(observer);
        fModel.addSudReplacementObserver(observer);

        fComponent = new MJPanel(new BorderLayout());

        // create table
        fTable = new FunctionReplacementsTable(
            fModel.getSudReplacementModel(),
            context.getModel().getFixedPointAppFacet().getConversionModel(),
            context);

        // summary panel
        fSummaryPanel = new BlockSummaryPanel();

        // list of summary blocks
        fSummaryListModel = new SummaryBlockListModel();
        // Seeds the list from blocks already in the model and attaches the rename listener to
        // each; later blocks get it in sudBlockAdded.
        for (ConversionBlockModel model : fSudModel.getBlockModels()) {
            tryAddingBlock(model.getBlockInfo().getBlockId());
            model.getBlockInfo().addPropertyChangeListener(observer);
        }
        // The list and its data listener are created only after seeding, so these initial adds
        // trigger no automatic selection.
        fSummaryList = createSummaryList();

        buildPanel();
    }

    @NotNull
    private JList<BlockId> createSummaryList() {
        // Caps the scroll viewport at 90 DPI-scaled pixels so a long block list scrolls instead of
        // growing.
        final JList<BlockId> list = new MJList(fSummaryListModel) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                final Dimension ret = super.getPreferredScrollableViewportSize();
                ret.height = Math.min(ret.height, GuiUtils.scaleForDPI(90));
                return ret;
            }
        };
        list.setCellRenderer(new SummaryListRenderer());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                if (event.getClickCount() > 1) {
                }
            }
        });

        list.getModel().addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(final ListDataEvent event) {
                contentsChanged(event);
            }

            @Override
            public void intervalRemoved(final ListDataEvent event) {
                contentsChanged(event);
            }

            @Override
            public void contentsChanged(final ListDataEvent event) {
                // Returns unless the panel shows a block and the list is non-empty, or the panel
                // shows nothing and contexts exist. Since the map and list stay in step, this
                // means any change that leaves the list non-empty selects the first row, and
                // emptying the list leaves the current block unchanged.
                if (!(fSummaryPanel.getCurrent() != null && fSummaryListModel.getSize() > 0) &&
                    !(fSummaryPanel.getCurrent() == null && !fBlockContexts.isEmpty())) {
                    return;
                }

                list.setSelectedValue(fSummaryListModel.getElementAt(0), true);
            }
        });
        // Maps the selected id to its context, or to null when nothing is selected, which hides
        // the summary panel.
        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent event) {
                final BlockContext newContext = (list.getSelectedValue() != null ?
                    fBlockContexts.get(list.getSelectedValue()) : null);
                fSummaryPanel.setCurrent(newContext);
            }
        });

        list.setPreferredSize(new Dimension(list.getPreferredSize().width, GuiUtils.scaleForDPI(100)));

        return list;
    }

    private void buildPanel() {
        fComponent.add(fTable.getComponent());
    }

    @NotNull
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Adds a block only if the replacements model has a block replacement model for it; otherwise
     * the block is ignored and can be added later through blockReplacementModelAdded.
     */
    private void tryAddingBlock(final @NotNull BlockId blockId) {
        final FunctionReplacementsModel blockReplacementModel = fModel.getBlockReplacementModel(blockId);
        if (blockReplacementModel != null) {
            // Assumes the SUD model has a block model for this id; the name becomes both the
            // display text and the sort key.
            final String blockName = fSudModel.getBlockModel(blockId).getBlockInfo().getBlockName();

            final BlockContext newContext = new BlockContext(blockId, blockReplacementModel);
            newContext.setName(blockName);
            // The context must be stored before the list model fires, because the selection
            // listener and renderer look the id up in fBlockContexts.
            fBlockContexts.put(blockId, newContext);

            fSummaryListModel.add(blockId);
        }
    }

    /**
     * Ids without a context were never listed, so they are ignored; removing the map entry first
     * keeps the map and list in step.
     */
    private void removeBlock(final @NotNull BlockId blockId) {
        if (fBlockContexts.containsKey(blockId)) {
            fBlockContexts.remove(blockId);
            fSummaryListModel.remove(blockId);
        }
    }

    /**
     * Renames the context, then removes and re-adds the id so findInsertionIndex places it by its
     * new name and listeners get fresh events. Insertion reads the name from the block info, so
     * that info must already hold the new name when the event arrives.
     */
    private void blockRenamed(final @NotNull BlockId blockId, final @NotNull String newName) {
        if (fBlockContexts.containsKey(blockId)) {
            fBlockContexts.get(blockId).setName(newName);
            fSummaryListModel.remove(blockId);
            fSummaryListModel.add(blockId);
        }
    }

    /**
     * Single listener registered on the SUD model, the replacements model and each block's info;
     * every callback delegates to the panel's add, remove or rename helpers.
     */
    private class ObserverImpl implements SudReplacementsModel.SudReplacementObserver,
        ConversionSudModel.SudListener,
        PropertyChangeListener {
        @Override
        public void blockReplacementModelAdded(final @NotNull BlockId blockId,
                                               final @NotNull FunctionReplacementsModel model) {
            tryAddingBlock(blockId);
        }

        @Override
        public void blockReplacementModelRemoved(final @NotNull BlockId blockId) {
            removeBlock(blockId);
        }

        @Override
        public void sudBlockAdded(final @NotNull ConversionBlockModel model, final boolean big) {
            tryAddingBlock(model.getBlockInfo().getBlockId());

            // Blocks added after construction get this rename listener here. Removal detaches it
            // again.
            model.getBlockInfo().addPropertyChangeListener(this);
        }

        @Override
        public void sudBlockRemoved(final @NotNull ConversionBlockModel model, final boolean big) {
            removeBlock(model.getBlockInfo().getBlockId());

            model.getBlockInfo().removePropertyChangeListener(this);
        }

        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            // Only block-name changes are handled; the event source is cast to SimulinkBlockInfo
            // to get the block id, and the new value must be a String.
            if (event.getPropertyName().equals("bm-prop-block-name")) {
                blockRenamed(((SimulinkBlockInfo) event.getSource()).getBlockId(), (String) event.getNewValue());
            }
        }
    }

    /**
     * List model kept sorted by block name using the default locale Collator, firing a single-row
     * event for each insert or removal.
     */
    private class SummaryBlockListModel extends AbstractListModel<BlockId> {
        private final List<BlockId> fSortedBlocks;

        SummaryBlockListModel() {
            // Initial capacity is sized from the SUD's block count.
            fSortedBlocks = new ArrayList<BlockId>(fSudModel.getBlockCount());
        }

        void add(final @NotNull BlockId blockId) {
            // insert in sorted order
            final int insertIndex = findInsertionIndex(blockId);
            fSortedBlocks.add(insertIndex, blockId);
            fireIntervalAdded(SummaryBlockListModel.this, insertIndex, insertIndex);
        }

        /**
         * Looks the id up with indexOf, so an id that is not listed is ignored and fires no event.
         */
        void remove(final @NotNull BlockId blockId) {
            final int index = fSortedBlocks.indexOf(blockId);
            if (index != -1) {
                fSortedBlocks.remove(index);
                fireIntervalRemoved(SummaryBlockListModel.this, index, index);
            }
        }

        @Override
        public int getSize() {
            return fSortedBlocks.size();
        }

        @Override
        public BlockId getElementAt(final int index) {
            return fSortedBlocks.get(index);
        }

        /**
         * Binary search for the first position whose name sorts after the new block's name. For
         * example, with names [A, C, E] and new name D: mid 1 (C) gives low 2; mid 2 (E) gives
         * high 1; the loop ends and 2 is returned. Existing names are read from the contexts, so
         * every listed id must have one.
         */
        private int findInsertionIndex(final BlockId newBlockId) {
            final Collator collator = Collator.getInstance();

            final String lookingFor = fSudModel.getBlockModel(newBlockId).getBlockInfo().getBlockName();

            int lowpxin = 0;
            int highpxin = fSortedBlocks.size() - 1;
            int nextTryIndex;

            while (lowpxin <= highpxin) {
                nextTryIndex = lowpxin + (highpxin - lowpxin) / 2;

                // Using >= 0 sends equal names to the right, so a duplicate name is placed after
                // the existing ones.
                if (collator.compare(lookingFor, fBlockContexts.get(fSortedBlocks.get(nextTryIndex)).getName()) >= 0) {
                    lowpxin = nextTryIndex + 1;
                } else {
                    highpxin = nextTryIndex - 1;
                }
            }

            // The result is clamped to the range 0 to size, which is a valid index for List.add.
            return Math.min(Math.max(0, lowpxin), fSortedBlocks.size());
        }
    }

    /**
     * Renders each block by its context: bold when it has locally defined replacements, a warning
     * color with a count when unmet replacements remain, and a muted color when it requires no
     * replacements.
     */
    private class SummaryListRenderer extends DefaultListCellRenderer {
        private Color fLastForeground;
        private Color fUnsatisfiedColor;
        private Color fIrrelevantColor;

        @Override
        public Component getListCellRendererComponent(final JList<?> list,
                                                      final Object value,
                                                      final int index,
                                                      final boolean isSelected,
                                                      final boolean cellHasFocus) {
            // The superclass call resets font, colors and text for every cell, so the bold font
            // and custom colors set below do not carry over to other rows.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            assert value instanceof DefaultBlockId;

            // Every listed id must have a context; the map and list are updated together to keep
            // this true.
            final BlockContext context = fBlockContexts.get(value);
            assert context != null;

            if (context.hasOverrides()) {
                setFont(getFont().deriveFont(Font.BOLD));
            }

            if (context.isUnsatisfied()) {
                setForeground(getUnsatisfiedColor());
                // The count shown is the override count, not the unmet count; for example, a block
                // named Gain with 3 keys is shown as "Gain (3)".
                setText(String.format("%s (%d)", context.getName(), context.getOverrideCount()));
            } else {
                setText(context.getName());

                // Blocks with no required replacements are greyed out only when they are not
                // unsatisfied.
                if (context.getRequiredCount() == 0) {
                    setForeground(getIrrelevantColor());
                }
            }

            return SummaryListRenderer.this;
        }

        @NotNull
        private Color getUnsatisfiedColor() {
            revalidateColors();
            return fUnsatisfiedColor;
        }

        @NotNull
        private Color getIrrelevantColor() {
            revalidateColors();
            return fIrrelevantColor;
        }

        /**
         * Builds both colors lazily by passing fixed RGB values through ColorUtils against black,
         * caching them. The cache is refilled when either color is missing or the recorded color
         * differs from the renderer's current foreground.
         */
        private void revalidateColors() {
            if (fUnsatisfiedColor == null ||
                fIrrelevantColor == null ||
                !getForeground().equals(fLastForeground)) {
                fLastForeground = getBackground();
                fUnsatisfiedColor = ColorUtils.convertToCurrentColorScheme(new Color(122, 0, 0), Color.BLACK);
                fIrrelevantColor = ColorUtils.convertToCurrentColorScheme(new Color(118, 118, 118), Color.BLACK);
            }
        }
    }

    /**
     * Per-block view over a block's replacement model; apart from the name, every count is read
     * live from the model, so it is never stale.
     */
    private class BlockContext {
        private final BlockId fBlockId;
        private final FunctionReplacementsModel fBlockReplacementModel;
        /**
         * Null until tryAddingBlock or blockRenamed sets it, despite the NotNull getter.
         */
        private String fName;

        BlockContext(final @NotNull BlockId blockId, final @NotNull FunctionReplacementsModel blockReplacementModel) {
            fBlockId = blockId;
            fBlockReplacementModel = blockReplacementModel;
        }

        @NotNull
        String getName() {
            return fName;
        }

        void setName(final @NotNull String name) {
            fName = name;
        }

        @NotNull
        BlockId getBlockId() {
            return fBlockId;
        }

        @NotNull
        FunctionReplacementsModel getBlockReplacementModel() {
            return fBlockReplacementModel;
        }

        boolean hasOverrides() {
            return fBlockReplacementModel.hasLocallyDefined();
        }

        int getOverrideCount() {
            return fBlockReplacementModel.getAllReplacementKeys(false).size();
        }

        boolean isUnsatisfied() {
            return getUnsatisfiedCount() > 0;
        }

        /**
         * Number of unmet replacements; isUnsatisfied is true whenever this is greater than zero.
         */
        int getUnsatisfiedCount() {
            return fBlockReplacementModel.getUnmet().size();
        }

        int getRequiredCount() {
            return fBlockReplacementModel.getRequiresReplacement().size();
        }
    }

    /**
     * Detail view for the selected block, showing its name, override count, met-over-required
     * ratio and the functions grouped by replacement type; it is hidden when no block is selected.
     */
    private class BlockSummaryPanel {
        private final JComponent fPanel = new MJPanel();
        private final JLabel fNameLabel;
        private final JLabel fOverrideValueLabel;
        private final JLabel fSatisfiedValueLabel;

        private final JComponent fByTypePanel = new MJPanel();

        /**
         * Null means no selection; set only through setCurrent, which rebuilds the view.
         */
        private BlockContext fCurrent;

        /**
         * Labels must exist before layoutContainer places them; initToCurrent then runs with no
         * current block, which hides the panel.
         */
        BlockSummaryPanel() {
            fNameLabel = new MJLabel();
            fOverrideValueLabel = new MJLabel();
            fSatisfiedValueLabel = new MJLabel();

            layoutContainer();
            initToCurrent();
        }

        private void layoutContainer() {
            final CellConstraints cc = new CellConstraints();

            // first section is block name/overrides/acceptance
            final JComponent northSection = new MJPanel(new FormLayout(
                "p, 6dlu:grow, d, 1dlu, d, 5dlu, d, 1dlu, d", "p"));

            northSection.add(fNameLabel, cc.xy(1, 1));
            northSection.add(new MJLabel(CoderResources.getString("f2f.mlfb.replace.overrideLabel")),
                cc.xy(3, 1));
            northSection.add(fOverrideValueLabel, cc.xy(5, 1));
            northSection.add(new MJLabel(CoderResources.getString("f2f.mlfb.replace.satisfiedLabel")),
                cc.xy(7, 1));
            northSection.add(fSatisfiedValueLabel, cc.xy(9, 1));

            // second section is all the entry-by-type
            final JComponent centerSection = new MJPanel(new FormLayout(
                "12dlu, d:grow, 10dlu", "d"));
            centerSection.add(fByTypePanel, cc.xy(2, 1));

            // Three content rows, holding the header, a divider and the per-type section, with dlu
            // padding around them.
            fPanel.setLayout(new FormLayout("2dlu, fill:d:grow, 2dlu", "1dlu, d, 2dlu, d, 2dlu, d, 1dlu"));

            fPanel.add(northSection, cc.xy(2, 2));
            fPanel.add(new Widgets.Divider(northSection, 0.8, true), cc.xy(2, 4));
            fPanel.add(centerSection, cc.xy(2, 6));
        }

        /**
         * Fills the labels from the current context. For example, with 5 required and 2 unmet the
         * satisfied label reads "3/5". With no context, the labels are set to empty or zero and
         * the panel is hidden.
         */
        private void initToCurrent() {
            String blockName = "";
            String blockRequired = "";
            int overrideCount = 0;

            if (fCurrent != null) {
                blockName = fCurrent.getName();
                final int required = fCurrent.getRequiredCount();
                final int unresolved = fCurrent.getUnsatisfiedCount();
                blockRequired = String.format("%d/%d", required - unresolved, required);
                overrideCount = fCurrent.getOverrideCount();

                // The name font is bold and 1.5 times the satisfied label's size, so a 12-point
                // label gives an 18-point name.
                fNameLabel.setFont(fSatisfiedValueLabel.getFont().deriveFont(
                    Font.BOLD, 1.5f * fSatisfiedValueLabel.getFont().getSize()));
            }

            fNameLabel.setText(blockName);
            fSatisfiedValueLabel.setText(blockRequired);
            fOverrideValueLabel.setText(Integer.toString(overrideCount));

            rebuildByTypePanel();

            // if we have no current, hide ourself
            fPanel.setVisible(fCurrent != null);

            fPanel.revalidate();
            fPanel.repaint();
        }

        /**
         * Rebuilds the grid from scratch with one row per FunctionReplacementType and a 2dlu
         * spacer between rows. For example, three types use rows 1, 3 and 5, with spacers in rows
         * 2 and 4 and none after the last.
         */
        private void rebuildByTypePanel() {
            fByTypePanel.removeAll();

            if (fCurrent == null) {
                return;
            }

            // The layout starts with no rows; each row is appended just before components are
            // added to it.
            final FormLayout byTypeLayout = new FormLayout("d, 3dlu, left:p:grow", "");
            fByTypePanel.setLayout(byTypeLayout);

            final CellConstraints cc = new CellConstraints();

            int rowIdx = 1;
            final FunctionReplacementType[] replacementTypes = FunctionReplacementType.values();
            for (int i = 0; i < replacementTypes.length; ++i) {
                final FunctionReplacementType type = replacementTypes[i];
                byTypeLayout.appendRow(RowSpec.decode("d"));

                final JLabel typeLabel = new MJLabel(type.getStrategyName() + ':');
                typeLabel.setFont(typeLabel.getFont().deriveFont(Font.BOLD));

                fByTypePanel.add(typeLabel, cc.xy(1, rowIdx));
                fByTypePanel.add(buildFuncListLabel(type), cc.xy(3, rowIdx++));

                if (i + 1 < replacementTypes.length) {
                    byTypeLayout.appendRow(RowSpec.decode("2dlu"));
                    ++rowIdx;
                }
            }
        }

        @NotNull
        private JLabel buildFuncListLabel(final FunctionReplacementType type) {
            assert fCurrent != null;

            final Set<ReplacementKey> keys = fCurrent.getBlockReplacementModel().getAllReplacementKeys();
            final List<String> funcNames = new ArrayList<String>(keys.size());

            for (ReplacementKey key : keys) {
                final FunctionReplacementStrategy strategy = fCurrent.getBlockReplacementModel().getFunctionReplacement(key);
                // Keys with no strategy are skipped.
                if (strategy != null && strategy.getFunctionReplacementType() == type) {
                    funcNames.add(key.getDisplayString());
                }
            }
            Collections.sort(funcNames, Collator.getInstance());

            // Capacity estimates 9 characters per name with a minimum of 60, so 10 names reserve
            // 90 characters.
            final StringBuilder funcNameList = new StringBuilder(Math.max(funcNames.size() * 9, 60));

            for (Iterator<String> iter = funcNames.iterator(); iter.hasNext();) {
                funcNameList.append(iter.next());
                if (iter.hasNext()) {
                    funcNameList.append(", ");
                }
            }
            funcNameList.trimToSize();

            return new MJLabel(funcNameList.toString());
        }

        /**
         * Replaces the current block and rebuilds immediately; passing null hides the panel.
         */
        void setCurrent(final @Nullable BlockContext newCurrent) {
            fCurrent = newCurrent;
            initToCurrent();
        }

        @Nullable
        BlockContext getCurrent() {
            return fCurrent;
        }

        @NotNull
        Component getPanel() {
            return fPanel;
        }
    }
}
