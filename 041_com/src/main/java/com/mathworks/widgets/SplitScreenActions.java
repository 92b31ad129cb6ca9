/*
 * Bundles four split-screen actions supplied through the package-private constructor and exposes
 * them one at a time, as a fixed-order list, or as a ready-made menu. The actions are only held
 * here, not created, so their enabled and selected state comes from the action objects themselves.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;

import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.ButtonGroup;

public class SplitScreenActions {
    private final MJAbstractAction fTopBottomAction;
    private final MJAbstractAction fLeftRightAction;
    private final MJAbstractAction fSplitScreenOffAction;
    private final MJAbstractAction fChangeFocusAction;

    SplitScreenActions(MJAbstractAction fTopBottomAction, MJAbstractAction fLeftRightAction, MJAbstractAction fSplitScreenOffAction, MJAbstractAction fChangeFocusAction) {
        this.fTopBottomAction = fTopBottomAction;
        this.fLeftRightAction = fLeftRightAction;
        this.fSplitScreenOffAction = fSplitScreenOffAction;
        this.fChangeFocusAction = fChangeFocusAction;
    }

    public Action getSplitTopBottomAction() {
        return fTopBottomAction;
    }

    public Action getSplitLeftRightAction() {
        return fLeftRightAction;
    }

    public Action getSplitNoneAction() { return fSplitScreenOffAction; }

    /**
     * Returns all four actions in constructor order, with the change-focus action last;
     * Arrays.asList gives a fixed-size list, so add or remove calls on it throw.
     */
    public List<? extends MJAbstractAction> getAllActions() {
        return Arrays.asList(fTopBottomAction, fLeftRightAction, fSplitScreenOffAction, fChangeFocusAction);
    }

    public MJMenu createMenu() {
        MJMenu menu = new MJMenu(SyntaxTextPaneUtilities.intlString("split-screen-menu"));
        MJRadioButtonMenuItem item0 = new MJRadioButtonMenuItem(fTopBottomAction);
        MJRadioButtonMenuItem item1 = new MJRadioButtonMenuItem(fLeftRightAction);
        MJRadioButtonMenuItem item2 = new MJRadioButtonMenuItem(fSplitScreenOffAction);
        // Putting the three radio items in one group makes selecting one deselect the others, so
        // at most one split layout shows as chosen.
        ButtonGroup group = new ButtonGroup();
        group.add(item0);
        group.add(item1);
        group.add(item2);
        menu.add(item0);
        menu.add(item1);
        menu.add(item2);
        menu.addSeparator();
        // The change-focus action goes in as a plain item outside the group, so it never changes
        // which layout item is selected.
        menu.add(fChangeFocusAction);
        return menu;
    }
}
