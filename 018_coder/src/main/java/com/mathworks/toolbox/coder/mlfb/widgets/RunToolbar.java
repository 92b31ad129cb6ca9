/*
 * Builds a one-row strip with a runs label, the supplied run widget, a checkbox that toggles the
 * widget's show-only-runs-with-data filter, and a button that jumps between an original block and
 * its converted counterpart. The toolbar's state is the current view block and an enabled flag.
 * updateComponentStates derives the button label and enablement from that state and from the sud
 * model. It runs whenever either value changes, when a block is added to or removed from the sud,
 * and when any block model fires "bm-converted-block". The jump itself is handed to the
 * BlockSelector callback, and fViewBlock changes only through setViewBlock.
 */
package com.mathworks.toolbox.coder.mlfb.widgets;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.ConversionBlockModel;
import com.mathworks.toolbox.coder.mlfb.ConversionSudModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple toolbar providing access to some standard Fixed-Point Tool information
 * as well as some standard commands.
 */
public final class RunToolbar {

    private final ConversionSudModel fSudModel;
    private final RunWidget fRunWidget;
    private final BlockSelector fBlockSelector;

    private final AbstractButton fBlockButton;
    private final AbstractButton fFilterButton;
    private final JComponent fComponent;
    
    /**
     * Block currently on view. It may be null, or name a block the sud does not know, and in both
     * cases the block button stays disabled.
     */
    private BlockId fViewBlock;
    /**
     * Master switch. updateComponentStates ANDs it with the block button's own condition and
     * applies it directly to the run widget and the checkbox.
     */
    private boolean fEnabled;
    
    /**
     * Callback the block button uses to ask for a different block to be shown, passing either the
     * converted or the original block id.
     */
    public interface BlockSelector {
        public void selectViewBlock(@NotNull BlockId blockId);
    }

    public RunToolbar(@NotNull ConversionSudModel sudModel,
                      @NotNull RunWidget runWidget,
                      @NotNull BlockSelector blockSelector,
                      @Nullable BlockId viewBlock){
        fSudModel = sudModel;
        fRunWidget = runWidget;
        fBlockSelector = blockSelector;
        fEnabled = true;
        // Both buttons must exist before buildPanel places them. initToSud and setViewBlock both
        // end in updateComponentStates, which touches fBlockButton, fFilterButton and fComponent,
        // so this order must be kept.
        fBlockButton = createBlockButton();
        fBlockButton.setName("f2f.mlfb.runtoolbar.BlockButton");
        fFilterButton = createProposeFilterButton();
        fFilterButton.setName("f2f.mlfb.runtoolbar.FilterButton");
        fComponent = buildPanel();

        initToSud();

        setViewBlock(viewBlock);
    }

    /**
     * Setup listeners for the sud
     */
    private void initToSud() {
        // Listener attached to all individual block models
        final PropertyChangeListener blockListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only this property matters, because the converted block id decides whether the
                // block button is enabled.
                if(evt.getPropertyName().equals("bm-converted-block")){
                    updateComponentStates();
                }
            }
        };
        
        // Add listener on any preexisting blocks
        for( ConversionBlockModel blockModel : fSudModel.getBlockModels()){
            blockModel.addPropertyChangeListener(blockListener);
        }

        // Add a sud listener
        fSudModel.addSudListener(new ConversionSudModel.SudListener() {

            @Override
            public void sudBlockAdded(@NotNull ConversionBlockModel blockModel, boolean suppressStateUpdate) {
                blockModel.addPropertyChangeListener(blockListener);
                updateComponentStates();
            }

            @Override
            public void sudBlockRemoved(@NotNull ConversionBlockModel blob, boolean suppressStateUpdate) {
                blob.removePropertyChangeListener(blockListener);
                updateComponentStates();
            }

        });

    }

    @NotNull
    private JComponent buildPanel(){
        // Column 2 holds the label, column 4 the run widget (at least 90dlu wide), column 6 the
        // filter checkbox and column 8 the block button. The last column grows and takes the spare
        // width, so the items stay left-aligned.
        JComponent panel = new MJPanel(  new FormLayout("4dlu, d, 4dlu, fill:max(90dlu;d), 3dlu, d, 6dlu, d, 4dlu:grow","1dlu, p, 1dlu"));
        
        final CellConstraints cellConstraints = new CellConstraints();
        panel.add(new MJLabel(CoderResources.getString("f2f.mlfb.runtoolbar.label.runs")), cellConstraints.xy(2, 2));
        panel.add(fRunWidget.getComponent(), cellConstraints.xy(4,2));
        panel.add(fFilterButton,cellConstraints.xy(6,2));
        panel.add(fBlockButton, cellConstraints.xy(8,2));

        return panel;
    }

    @NotNull
    private AbstractButton createBlockButton(){
        return new MJButton(new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is enabled only when fViewBlock is set and the sud has a model for
                // it, so the action relies on both being true.
                assert fViewBlock != null;
                final ConversionBlockModel model = fSudModel.getBlockModel(fViewBlock);
                // Viewing the original jumps to the converted block, viewing the converted block
                // jumps back to the original, and any other id does nothing.
                if(fViewBlock.equals(model.getBlockId())){
                    fBlockSelector.selectViewBlock(model.getConvertedBlockId());
                } else if(fViewBlock.equals(model.getConvertedBlockId())) {
                    fBlockSelector.selectViewBlock(model.getBlockId());
                }
            }
        });
    }

    @NotNull
    private AbstractButton createProposeFilterButton(){
        AbstractButton proposeFilterButton = new MJCheckBox( new MJAbstractAction(CoderResources.getString("f2f.mlfb.runtoolbar.filterRuns")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = isSelected();
                // The widget rebuilds its run list and notifies its selection listeners when this
                // value actually changes.
                fRunWidget.setShowOnlyWithData(selected);
            }
        });

        // Starts the checkbox in step with the widget's current filter setting.
        proposeFilterButton.setSelected(fRunWidget.isShowOnlyWithData());

        return proposeFilterButton;
    }

    public void setViewBlock(@Nullable BlockId viewBlock){
        fViewBlock = viewBlock;
        updateComponentStates();
    }

    private void updateComponentStates(){
        // The label defaults to "go to converted" and becomes "go to original" only when the view
        // block is the converted one. For example, an original block with no converted id keeps
        // the default label with the button disabled.
        String blockText = "f2f.mlfb.runtoolbar.goto.converted";

        boolean buttonEnabled = false;
        // getBlockModel is checked for null first, so a view block unknown to the sud leaves the
        // button disabled instead of failing.
        if(fViewBlock != null && fSudModel.getBlockModel(fViewBlock) != null){
            final ConversionBlockModel model = fSudModel.getBlockModel(fViewBlock);
            if(fViewBlock.equals(model.getBlockId())){
                buttonEnabled = model.getConvertedBlockId() != null;
            } else if(fViewBlock.equals(model.getConvertedBlockId())){
                blockText = "f2f.mlfb.runtoolbar.goto.original";
                buttonEnabled = true;
            }
        }
        
        fBlockButton.setEnabled(fEnabled && buttonEnabled);
        fBlockButton.setText(CoderResources.getString(blockText));

        fRunWidget.setEnabled(fEnabled);
        fFilterButton.setEnabled(fEnabled);
        
        // Revalidation is needed because the button text can change length and alter the row's
        // layout.
        fComponent.revalidate();
        fComponent.repaint();
    }
    
    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
        updateComponentStates();
    }

    @NotNull
    public JComponent getComponent() {
        return fComponent;
    }
}
