/*
 * Hands out Swing actions for save, cut/copy/paste, select all, insert/delete/clear contents,
 * undo/redo and printing for whatever object is passed in. Most public getters check whether the
 * object implements the matching provider interface and ask it for its action. The Excel paste
 * getter checks for a SpreadsheetTable instead. If the object is not a provider, or the provider
 * returns null, a shared, disabled default whose actionPerformed does nothing is returned. Undo
 * and redo are the exception: for a provider they return its result unchanged, even null.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPageSetupAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractPrintSelectionAction;
import com.mathworks.mwswing.action.AbstractSaveAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * <p>
 * SpreadsheetActions is a class for returning a variety of standard actions.</p>
 *
 * <p>
 * If the passed in object provides the requested kind of action, its action
 * is returned; otherwise a disabled default action is returned.</p>
 */
public class SpreadsheetActions {

    /**
     * The defaults are built once when the class initializes, and every caller receives the same
     * instance. Any code that enables one of them, or changes its name or tip, changes it for
     * every menu and toolbar that shows it.
     */
    protected static final Action sDefaultSaveAction = new DefaultSaveAction();
    protected static final Action sDefaultCutAction = new DefaultCutAction();
    protected static final Action sDefaultCopyAction = new DefaultCopyAction();
    protected static final Action sDefaultPasteAction = new DefaultPasteAction();
    /**
     * Excel paste gets its own default instance rather than reusing the paste default, because its
     * name, tip and component name differ from those of plain paste.
     */
    protected static final Action sDefaultExcelPasteAction = new DefaultExcelPasteAction();
    protected static final Action sDefaultSelectAllAction = new DefaultSelectAllAction();
    protected static final Action sDefaultDeleteAction = new DefaultDeleteAction();
    protected static final Action sDefaultInsertAction = new DefaultInsertAction();
    protected static final Action sDefaultClearContentsAction = new DefaultClearContentsAction();
    protected static final Action sDefaultPrintAction = new DefaultPrintAction();
    protected static final Action sDefaultPrintSelectionAction = new DefaultPrintSelectionAction();
    protected static final Action sDefaultPageSetupAction = new DefaultPageSetupAction();
    /**
     * Undo and redo defaults come from UndoActionFactory with a null provider rather than from a
     * local class here, so their initial state and behaviour are decided by that factory.
     */
    protected static final Action sDefaultUndoAction = UndoActionFactory.getUndoAction((IUndoManagerProvider) null);
    protected static final Action sDefaultRedoAction = UndoActionFactory.getRedoAction((IUndoManagerProvider) null);

    /**
     * Only static members are offered, so the constructor is private.
     */
    private SpreadsheetActions() {
        // This class should not be instantiated
    }


    // ******************************                 ********************************
    // *************************   ACCESSOR METHODS    *******************************
    // ******************************                 ********************************

    // -----------------------------------
    // DEFAULT ACTION ACCESSOR METHODS
    // -----------------------------------
    private static Action getDefaultSaveAction() {
        return sDefaultSaveAction;
    }

    private static Action getDefaultCutAction() {
        return sDefaultCutAction;
    }

    private static Action getDefaultCopyAction() {
        return sDefaultCopyAction;
    }

    private static Action getDefaultPasteAction() {
        return sDefaultPasteAction;
    }

    private static Action getDefaultExcelPasteAction() {
        return sDefaultExcelPasteAction;
    }

    private static Action getDefaultSelectAllAction() {
        return sDefaultSelectAllAction;
    }

    private static Action getDefaultInsertAction() {
        return sDefaultInsertAction;
    }

    private static Action getDefaultDeleteAction() {
        return sDefaultDeleteAction;
    }

    private static Action getDefaultPrintAction() {
        return sDefaultPrintAction;
    }

    private static Action getDefaultPrintSelectionAction() {
        return sDefaultPrintSelectionAction;
    }

    private static Action getDefaultPageSetupAction() {
        return sDefaultPageSetupAction;
    }

    private static Action getDefaultClearContentsAction() {
        return sDefaultClearContentsAction;
    }

    /**
     * Unlike the other default getters, the undo and redo defaults are public, so outside code can
     * reach the same shared instances that getUndoAction and getRedoAction fall back to.
     */
    public static Action getDefaultUndoAction() {
        return sDefaultUndoAction;
    }

    public static Action getDefaultRedoAction() {
        return sDefaultRedoAction;
    }

    // -----------------------------------
    // ACTION ACCESSOR METHODS
    // -----------------------------------
    public static Action getSaveAction(final Object syntax) {
        // Starting from null lets one null check cover two cases: an object that is not an
        // ISaveOpProvider (null included, since instanceof is false for null) and a provider that
        // has no save action. For example, passing a String returns the disabled default save
        // action.
        Action a = null;
        if (syntax instanceof ISaveOpProvider)
            a = ((ISaveOpProvider) syntax).getSaveAction();
        if (a == null)
            a = getDefaultSaveAction();
        return a;
    }

    public static Action getCutAction(final Object syntax) {
        Action a = null;
        // Cut, copy and paste all rely on IClipboardOpProvider, but each falls back on its own. A
        // provider that returns a copy action but null for paste gets its own copy action and the
        // disabled default paste.
        if (syntax instanceof IClipboardOpProvider)
            a = ((IClipboardOpProvider) syntax).getCutAction();
        if (a == null)
            a = getDefaultCutAction();
        return a;
    }

    public static Action getCopyAction(final Object syntax) {
        Action a = null;
        if (syntax instanceof IClipboardOpProvider)
            a = ((IClipboardOpProvider) syntax).getCopyAction();
        if (a == null)
            a = getDefaultCopyAction();
        return a;
    }

    public static Action getPasteAction(final Object syntax) {
        Action a = null;
        if (syntax instanceof IClipboardOpProvider)
            a = ((IClipboardOpProvider) syntax).getPasteAction();
        if (a == null)
            a = getDefaultPasteAction();
        return a;
    }

    public static Action getExcelPasteAction(final Object syntax) {
        Action a = null;
        // This is the only getter that tests a concrete class rather than a provider interface.
        // Any object that is not a SpreadsheetTable or a subclass gets the default, even if it
        // offers other clipboard actions.
        if (syntax instanceof SpreadsheetTable)
            a = ((SpreadsheetTable) syntax).getExcelPasteAction();
        if (a == null)
            a = getDefaultExcelPasteAction();
        return a;
    }

    public static Action getSelectAllAction(final Object syntax) {
        Action a = null;
        // Select all falls back on the disabled default when the object is not an
        // ISelectionOpProvider or supplies null.
        if (syntax instanceof ISelectionOpProvider)
            a = ((ISelectionOpProvider) syntax).getSelectAllAction();
        if (a == null)
            a = getDefaultSelectAllAction();
        return a;
    }

    public static Action getInsertAction(final Object syntax) {
        Action a = null;
        // Insert, delete and clear contents all come from IRegionOpProvider, each with its own
        // disabled fallback.
        if (syntax instanceof IRegionOpProvider)
            a = ((IRegionOpProvider) syntax).getInsertAction();
        if (a == null)
            a = getDefaultInsertAction();
        return a;
    }

    public static Action getDeleteAction(final Object syntax) {
        Action a = null;
        if (syntax instanceof IRegionOpProvider)
            a = ((IRegionOpProvider) syntax).getDeleteAction();
        if (a == null)
            a = getDefaultDeleteAction();
        return a;
    }

    public static Action getClearContentsAction(final Object syntax) {
        Action a = null;
        if (syntax instanceof IRegionOpProvider)
            a = ((IRegionOpProvider) syntax).getClearContentsAction();
        if (a == null)
            a = getDefaultClearContentsAction();
        return a;
    }

    public static Action getUndoAction(Object syntax) {
        Action a;
        // There is no null fallback here. If an IUndoOpProvider returns null, this method returns
        // null too, so callers passing a provider must handle a null result. Only non-providers
        // receive sDefaultUndoAction.
        if (syntax instanceof IUndoOpProvider)
            a = ((IUndoOpProvider) syntax).getUndoAction();
        else
            a = sDefaultUndoAction;
        return a;
    }

    public static Action getRedoAction(Object syntax) {
        Action a;
        // As with undo, a provider's null redo action is returned unchanged; the default is used
        // only when the object is not an IUndoOpProvider.
        if (syntax instanceof IUndoOpProvider)
            a = ((IUndoOpProvider) syntax).getRedoAction();
        else
            a = sDefaultRedoAction;
        return a;
    }

    public static Action getPrintAction(final Object syntax) {
        Action a = null;
        // Print, print selection and page setup all come from IPrintingOpProvider and fall back
        // separately to their disabled defaults.
        if (syntax instanceof IPrintingOpProvider)
            a = ((IPrintingOpProvider) syntax).getPrintAction();
        if (a == null)
            a = getDefaultPrintAction();
        return a;
    }

    public static Action getPrintSelectionAction(final Object syntax) {
        Action a = null;
        if (syntax instanceof IPrintingOpProvider)
            a = ((IPrintingOpProvider) syntax).getPrintSelectionAction();
        if (a == null)
            a = getDefaultPrintSelectionAction();
        return a;
    }

    public static Action getPageSetupAction(final Object syntax) {
        Action a = null;
        if (syntax instanceof IPrintingOpProvider)
            a = ((IPrintingOpProvider) syntax).getPageSetupAction();
        if (a == null)
            a = getDefaultPageSetupAction();
        return a;
    }


    // ******************************              ***********************************
    // *************************   DEFAULT ACTIONS    *******************************
    // ******************************              ***********************************
    private static class DefaultSaveAction extends AbstractSaveAction {
        /**
         * Disabling the action in the constructor makes any menu item or button built from it
         * appear greyed out. Its actionPerformed is also empty, so firing it does nothing even if
         * something enables it later.
         */
        DefaultSaveAction() {
            this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }

    private static class DefaultCutAction extends AbstractCutAction {
        DefaultCutAction() {
            this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }

    private static class DefaultCopyAction extends AbstractCopyAction {
        DefaultCopyAction() {
            this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }

    private static class DefaultPasteAction extends AbstractPasteAction {
        DefaultPasteAction() {
            this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }

    private static class DefaultExcelPasteAction extends AbstractPasteAction
    {
        DefaultExcelPasteAction() {
            // Name, tip and component name are taken from SpreadsheetUtils paste-data resources,
            // so this placeholder reads as the spreadsheet-data paste item and not as plain paste.
            setName(SpreadsheetUtils.getPasteDataMenuResource());
            setTip(SpreadsheetUtils.getPasteDataToolTipResource());
            setComponentName( "PasteSpreadsheetData" );
            this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }


    private static class DefaultSelectAllAction extends MJAbstractAction {
        /**
         * The label comes from MJUtilities' shared international strings rather than the
         * spreadsheet resources, so it matches the standard Select All menu item.
         */
        DefaultSelectAllAction() {
            // Standard Select All menu item
            super(MJUtilities.intlString("menuitem.SelectAll"));
            setComponentName( "SelectAll" );
            this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }

    private static class DefaultInsertAction extends MJAbstractAction {
        DefaultInsertAction() {
           // Insert, delete and clear contents take their menu text and tooltip from
           // SpreadsheetUtils resources under the menu.* and tip.* keys, plus a fixed component
           // name.
           super(SpreadsheetUtils.getResource("menu.insert"));
           setTip(SpreadsheetUtils.getResource("tip.insert"));
           setComponentName( "Insert" );
           this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }

    private static class DefaultDeleteAction extends MJAbstractAction {
        DefaultDeleteAction() {
            super(SpreadsheetUtils.getResource("menu.delete"));
            setTip(SpreadsheetUtils.getResource("tip.delete"));
            setComponentName( "Delete" );
            this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }

    private static class DefaultClearContentsAction extends MJAbstractAction {
        DefaultClearContentsAction() {
           super(SpreadsheetUtils.getResource("menu.clearContents"));
           setTip(SpreadsheetUtils.getResource("tip.clearContents"));
           setComponentName( "ClearContents" );
           this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }

    /**
     * The print, print selection and page setup defaults set nothing but the disabled state; their
     * labels come from their base classes.
     */
    private static class DefaultPrintAction extends AbstractPrintAction {
        DefaultPrintAction() {
            this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }

    private static class DefaultPrintSelectionAction extends AbstractPrintSelectionAction {
        DefaultPrintSelectionAction() {
            this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }

    private static class DefaultPageSetupAction extends AbstractPageSetupAction {
        DefaultPageSetupAction() {
            this.setEnabled(false);
        }

        public void actionPerformed(final ActionEvent ev) {
        }
    }

}
