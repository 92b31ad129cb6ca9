/*
 * Builds a menu bar with a File menu and then an Edit menu, filled with actions that
 * SpreadsheetActions returns for the given target, undo provider and clipboard provider. The
 * constructor runs setupBasics first because it creates and adds both menus, and every later step
 * appends items to them. Both menus and most items are marked with a DTMenuMergeTag through
 * setTag; Excel paste, Insert and Clear Contents are added without one. cleanup drops the menu
 * references and then calls dispose.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.widgets.desk.DTMenuBoundary;
import com.mathworks.widgets.desk.DTMenuMergeTag;

import javax.swing.Action;

public class SpreadsheetDTMenuBar extends MJMenuBar {
    protected MJMenu fFileMenu;
    protected MJMenu fEditMenu;

    public SpreadsheetDTMenuBar(Object target,
                                IUndoOpProvider undoProv,
                                IClipboardOpProvider clipboardProv) {
        // Must come first: the later setup calls dereference fFileMenu and fEditMenu, which stay
        // null until setupBasics assigns them.
        setupBasics();
        setupFileMenu(target);
        setupEditUndoRedo(undoProv);
        setupEditCCP(clipboardProv);
        setupEditRemainder(target);
    }

    private void setupBasics() {
        fFileMenu = new MJMenu();
        fEditMenu = new MJMenu();

        add(fFileMenu);
        add(fEditMenu);

        DTMenuMergeTag.FILE.setTag(fFileMenu);
        DTMenuMergeTag.EDIT.setTag(fEditMenu);
    }

    private void setupFileMenu(Object target) {
        // OPEN and CLOSE get DTMenuBoundary entries rather than actions, so the File order is the
        // Open boundary, Save, the Close boundary, Print, Print Selection, then Page Setup.
        fFileMenu.add(new DTMenuBoundary(DTMenuMergeTag.OPEN));
        addActionToMenuWithTag(SpreadsheetActions.getSaveAction(target),
                               fFileMenu,
                               DTMenuMergeTag.SAVE);
        fFileMenu.add(new DTMenuBoundary(DTMenuMergeTag.CLOSE));
        addActionToMenuWithTag(SpreadsheetActions.getPrintAction(target),
                               fFileMenu,
                               DTMenuMergeTag.PRINT);
        addActionToMenuWithTag(SpreadsheetActions.getPrintSelectionAction(target),
                               fFileMenu,
                               DTMenuMergeTag.PRINT_SELECTION);
        addActionToMenuWithTag(SpreadsheetActions.getPageSetupAction(target),
                               fFileMenu,
                               DTMenuMergeTag.PAGE_SETUP);
    }

    private void setupEditUndoRedo(IUndoOpProvider undoProv) {
        addActionToMenuWithTag
            (SpreadsheetActions.getUndoAction(undoProv),
             fEditMenu,
             DTMenuMergeTag.UNDO);
        addActionToMenuWithTag
            (SpreadsheetActions.getRedoAction(undoProv),
             fEditMenu,
             DTMenuMergeTag.REDO);
    }

    private void setupEditCCP(IClipboardOpProvider clipboardProv) {
        addActionToMenuWithTag
            (SpreadsheetActions.getCutAction(clipboardProv),
             fEditMenu,
             DTMenuMergeTag.CUT);
        addActionToMenuWithTag
            (SpreadsheetActions.getCopyAction(clipboardProv),
             fEditMenu,
             DTMenuMergeTag.COPY);
        addActionToMenuWithTag
            (SpreadsheetActions.getPasteAction(clipboardProv),
             fEditMenu,
             DTMenuMergeTag.PASTE);
        // Excel paste is added after Paste but gets no merge tag, unlike Cut, Copy and Paste above
        // it.
        addActionToMenu
            (SpreadsheetActions.getExcelPasteAction(clipboardProv),
             fEditMenu);
    }

    private void setupEditRemainder(Object target) {
        addActionToMenuWithTag(SpreadsheetActions.getSelectAllAction(target),
                               fEditMenu, DTMenuMergeTag.SELECT_ALL);
        // Insert and Clear Contents are untagged, while Select All and Delete carry tags; the menu
        // order is still the call order.
        addActionToMenu(SpreadsheetActions.getInsertAction(target), fEditMenu);
        addActionToMenuWithTag(SpreadsheetActions.getDeleteAction(target),
                               fEditMenu, DTMenuMergeTag.DELETE);
        addActionToMenu(SpreadsheetActions.getClearContentsAction(target), fEditMenu);

    }

    /**
     * The tag goes on the new menu item, not on the action, and the item is appended, so its
     * position depends only on call order.
     */
    private static void addActionToMenuWithTag
        (Action action, MJMenu menu, DTMenuMergeTag tag) {
        MJMenuItem menuItem = new MJMenuItem(action);
        tag.setTag(menuItem);
        menu.add(menuItem);
    }

    private static void addActionToMenu
        (Action action, MJMenu menu) {
        MJMenuItem menuItem = new MJMenuItem(action);
        menu.add(menuItem);
    }

    /**
     * After this, fFileMenu and fEditMenu are null, so no setup method or subclass code may use
     * them again.
     */
    public void cleanup() {
        fFileMenu = null;
        fEditMenu = null;
        dispose();
    }
}
