/*
 * Builds a desktop menu bar with a File and an Edit menu whose items wrap the actions
 * SpreadsheetActions returns for the given context. Both menus and most items are marked with
 * DTMenuMergeTag values, and the File menu also holds DTMenuBoundary entries for the OPEN and
 * CLOSE tags. Items appear in the order they are added; the Excel paste, insert and clear-contents
 * items carry no tag.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;

import javax.swing.Action;

/**
 * MenuBar attached to a Desktop containing all supported actions
 *
 */
public class SpreadsheetDTMenuBar extends MJMenuBar {

    /**
     * Protected, so subclasses can reach it; cleanup sets it to null.
     */
    protected MJMenu fFileMenu;
    protected MJMenu fEditMenu;

    /**
     * Construct a new SpreadsheetDTMenuBar
     * @param context Object to register the actions with
     */
    public SpreadsheetDTMenuBar(Object context) {
        fFileMenu = new MJMenu();
        fEditMenu = new MJMenu();
        add(fFileMenu);
        add(fEditMenu);
        
        // Tags the menus themselves, separately from the tags on their items below.
        DTMenuMergeTag.FILE.setTag(fFileMenu);
        DTMenuMergeTag.EDIT.setTag(fEditMenu);

        // Boundary marker carrying the OPEN tag, placed before Save; a CLOSE marker follows Save.
        fFileMenu.add(new DTMenuBoundary(DTMenuMergeTag.OPEN));
        addActionToMenuWithTag(SpreadsheetActions.getSaveAction(context), fFileMenu, DTMenuMergeTag.SAVE);
        fFileMenu.add(new DTMenuBoundary(DTMenuMergeTag.CLOSE));
        addActionToMenuWithTag(SpreadsheetActions.getPrintAction(context), fFileMenu, DTMenuMergeTag.PRINT);
        addActionToMenuWithTag(SpreadsheetActions.getPrintSelectionAction(context), fFileMenu, DTMenuMergeTag.PRINT_SELECTION);
        addActionToMenuWithTag(SpreadsheetActions.getPageSetupAction(context), fFileMenu, DTMenuMergeTag.PAGE_SETUP);
        
        addActionToMenuWithTag(SpreadsheetActions.getUndoAction(context), fEditMenu, DTMenuMergeTag.UNDO);
        addActionToMenuWithTag(SpreadsheetActions.getRedoAction(context), fEditMenu, DTMenuMergeTag.REDO);
        addActionToMenuWithTag(SpreadsheetActions.getCutAction(context), fEditMenu, DTMenuMergeTag.CUT);
        addActionToMenuWithTag(SpreadsheetActions.getCopyAction(context), fEditMenu, DTMenuMergeTag.COPY);
        addActionToMenuWithTag(SpreadsheetActions.getPasteAction(context), fEditMenu, DTMenuMergeTag.PASTE);
        // Untagged, like the insert and clear-contents items.
        addActionToMenu(SpreadsheetActions.getExcelPasteAction(context), fEditMenu);
        addActionToMenuWithTag(SpreadsheetActions.getSelectAllAction(context), fEditMenu, DTMenuMergeTag.SELECT_ALL);
        addActionToMenu(SpreadsheetActions.getInsertAction(context), fEditMenu);
        addActionToMenuWithTag(SpreadsheetActions.getDeleteAction(context), fEditMenu, DTMenuMergeTag.DELETE);
        addActionToMenu(SpreadsheetActions.getClearContentsAction(context), fEditMenu);
    }
    
    /**
     * Wraps the action in an item, tags the item, then appends it to the end of the menu.
     */
    private static void addActionToMenuWithTag(Action action, MJMenu menu, DTMenuMergeTag tag) {
        MJMenuItem menuItem = new MJMenuItem(action);
        tag.setTag(menuItem);
        menu.add(menuItem);
    }
    
    private static void addActionToMenu(Action action, MJMenu menu) {
        menu.add(new MJMenuItem(action));
    }

    /**
     * Drops the menu references before dispose(), so fFileMenu and fEditMenu are null afterwards.
     */
    public void cleanup() {
        fFileMenu = null;
        fEditMenu = null;
        dispose();
    }

}
