/*
 * Gives a block, or a group of blocks, its user-interface pieces: property-editing widgets and a
 * right-click menu. Each widget factory builds a fresh BlockPropertyPanel over the same block
 * array and returns one component from it, so components from separate calls share no panel
 * object. populateContextSensitiveMenu fills a popup menu with actions tied to the diagram view's
 * application context, and all block-specific actions act on the first block only.
 */
package com.mathworks.bde.components;

import com.mathworks.bde.actions.BDEAbstractAction;
import com.mathworks.bde.actions.ClipBoard;
import com.mathworks.bde.actions.CloneBlockAction;
import com.mathworks.bde.actions.DeleteElementAction;
import com.mathworks.bde.actions.HideBlockAction;
import com.mathworks.bde.actions.JoinBlockAction;
import com.mathworks.bde.actions.MoveElementToBackAction;
import com.mathworks.bde.actions.MoveElementToFrontAction;
import com.mathworks.bde.actions.PinBlockAction;
import com.mathworks.bde.actions.SelectSplitBlocksAction;
import com.mathworks.bde.actions.ShowBlockPropertiesAction;
import com.mathworks.bde.actions.SplitBlockAction;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextField;

import java.util.Vector;

import javax.swing.JFrame;

public class BlockUI extends BDEUI {

    public final static String[] TEXT_LOCATION = { "top", "left", "bottom",
            "right", "center", "none" };
    public final static String[] SHAPES = { "oval", "rectangle",
            "round rectangle", "3d rectangle", "none" };

    /**
     * Shared by every panel this object builds; the array constructor stores the caller's array
     * itself, so later changes to it are seen here and through getBlocks.
     */
    private Block[] blocks;

    public BlockUI(Block block) {
        // Wraps the single block in a one-element array so every other method handles one block
        // and many blocks the same way.
        blocks = new Block[1];
        blocks[0] = block;
    }

    public BlockUI(Block[] blocks) {
        this.blocks = blocks;

    }

    public Block[] getBlocks() {
        return blocks;
    }

    public MJPanel getOpenDialogPropertyPanel() {
        // Unlike the create* factories, this runs layoutPanel before returning, so the whole
        // property panel comes back ready to show.
        BlockPropertyPanel bpp = new BlockPropertyPanel(blocks);
        bpp.layoutPanel();
        return bpp;
    }

    public MJTextField createNameTextField() {
        // A new panel is built just to make this one field; the panel itself is then dropped.
        BlockPropertyPanel bpp = new BlockPropertyPanel(blocks);
        return bpp.createNameTextField();
    }

    public MJComboBox createTextLocationComboBox() {
        BlockPropertyPanel bpp = new BlockPropertyPanel(blocks);
        return bpp.createTextLocationComboBox();
    }

    public ColorPicker createTextColorPicker() {
        return new BlockPropertyPanel(blocks).createTextColorPicker();
    }

    public BDEFontPicker createTextFontPicker() {
        return new BlockPropertyPanel(blocks).createTextFontPicker();
    }

    public MJPanel createAppearancePanel() {
        // Passes null as the color-picker collection; the result is the same as calling the Vector
        // overload with null.
        MJPanel panel = new BlockPropertyPanel(blocks)
                .createAppearancePanel(null);
        return panel;
    }

    public MJPanel createAppearancePanel(Vector colorPickers) {
        MJPanel panel = new BlockPropertyPanel(blocks)
                .createAppearancePanel(colorPickers);
        return panel;
    }

    public ColorPicker createForegroundColorPicker() {
        return new BlockPropertyPanel(blocks).createForegroundColorPicker();
    }

    public ColorPicker createBackgroundColorPicker() {
        return new BlockPropertyPanel(blocks).createBackgroundColorPicker();
    }

    /**
     * Needs at least one block, since an empty array makes blocks[0] throw
     * ArrayIndexOutOfBoundsException. Always returns true once the menu is filled.
     */
    public boolean populateContextSensitiveMenu(MJPopupMenu menu,
            DiagramView view, JFrame frame) {
        //adds the block actions to the right click menu

        BDEAbstractAction cut = new ClipBoard(view.getAppContext())
                .getCutAction();
        // "SmallIcon" is the Swing Action key for an item's small icon; setting it to null keeps
        // this item text-only in the menu.
        cut.putValue("SmallIcon", null);
        BDEAbstractAction copy = new ClipBoard(view.getAppContext())
                .getCopyAction();
        copy.putValue("SmallIcon", null);
        BDEAbstractAction hide = new HideBlockAction(view.getAppContext(),
                blocks[0]); //presumes one block
        hide.putValue("SmallIcon", null);

        // Items go in four groups split by separators: clipboard and delete, front/back stacking,
        // block commands, then properties. The delete and stacking actions keep their icons.
        menu.add(cut);
        menu.add(copy);
        menu.add(new DeleteElementAction(blocks[0]));
        menu.addSeparator();
        menu.add(new MoveElementToFrontAction(blocks[0]));
        menu.add(new MoveElementToBackAction(blocks[0]));
        menu.addSeparator();

        PinBlockAction pinAction = new PinBlockAction(view.getAppContext(),
                blocks[0]);
        pinAction.putValue("SmallIcon", null);

        BDEAbstractAction splitAction = new SplitBlockAction(view
                .getAppContext(), blocks[0]);
        splitAction.putValue("SmallIcon", null);
        BDEAbstractAction clone = new CloneBlockAction(view.getAppContext(),
                blocks[0]);
        clone.putValue("SmallIcon", null);
        BDEAbstractAction sel = new SelectSplitBlocksAction(view
                .getAppContext(), blocks[0]);
        sel.putValue("SmallIcon", null);
        BDEAbstractAction join = new JoinBlockAction(view.getAppContext(),
                blocks[0]);
        join.putValue("SmallIcon", null);

        menu.add(pinAction);
        menu.add(hide);
        menu.add(splitAction);
        menu.add(clone);
        menu.add(sel);
        menu.add(join);
        menu.addSeparator();
        // The frame is handed to the properties action, which is added last after the final
        // separator.
        menu.add(new ShowBlockPropertiesAction(blocks[0], frame));
        return true;
    }
}
