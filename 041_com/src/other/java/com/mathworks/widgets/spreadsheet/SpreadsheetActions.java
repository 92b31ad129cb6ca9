package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.action.AbstractCopyAction;
import com.mathworks.widgets.action.AbstractCutAction;
import com.mathworks.widgets.action.AbstractPageSetupAction;
import com.mathworks.widgets.action.AbstractPasteAction;
import com.mathworks.widgets.action.AbstractPrintAction;
import com.mathworks.widgets.action.AbstractPrintSelectionAction;
import com.mathworks.widgets.action.AbstractSaveAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Class that wraps all the spreadsheet-related action operations.
 * Use simple facades (like this class) to provide simple access/managment.
 * <p>
 * Note that the actions returned form this class are very generic.  For example,
 * the {@code getCutAction} allows that the underlying action knows very little
 * about the table, and the actual cut opration is defined by the caller.
 */
public class SpreadsheetActions {
    // Instance variable used for the default actions.
    protected final static Action sDefaultSaveAction = new DefaultSaveAction();
    /**
     * Each default is a single shared instance created when this class is initialized, so the key
     * binding registrations in their constructors run once. A change made to one, such as enabling
     * it, is seen by every caller that received it.
     */
    protected final static Action sDefaultCutAction = new DefaultCutAction();
    protected final static Action sDefaultCopyAction = new DefaultCopyAction();
    protected final static Action sDefaultPasteAction = new DefaultPasteAction();
    protected final static Action sDefaultExcelPasteAction = new DefaultExcelPasteAction();
    protected final static Action sDefaultSelectAllAction = new DefaultSelectAllAction();
    protected final static Action sDefaultDeleteAction = new DefaultDeleteAction();
    protected final static Action sDefaultInsertAction = new DefaultInsertAction();
    protected final static Action sDefaultClearContentsAction = new DefaultClearContentsAction();
    protected final static Action sDefaultPrintAction = new DefaultPrintAction();
    protected final static Action sDefaultPrintSelectionAction = new DefaultPrintSelectionAction();
    protected final static Action sDefaultPageSetupAction =  new DefaultPageSetupAction();
    /**
     * Built from a null provider; returned when the object passed to getUndoAction or
     * getRedoAction is not an IUndoOpProvider.
     */
    protected final static Action sDefaultUndoAction = UndoActionFactory.getUndoAction((IUndoManagerProvider)null);
    protected final static Action sDefaultRedoAction = UndoActionFactory.getRedoAction((IUndoManagerProvider)null);

    /**
     * Empty constructor for non instantiable utility class.
     */
    private SpreadsheetActions() {}
    
    /**
     * Gets the default 'save' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return save operation.
     */
    private static Action getDefaultSaveAction() {
        return sDefaultSaveAction;
    }
    
    /**
     * Gets the default 'cut' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return cut operation.
     */
    private static Action getDefaultCutAction() {
        return sDefaultCutAction;
    }
    
    /**
     * Gets the default 'copy' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return copy operation.
     */
    private static Action getDefaultCopyAction() {
        return sDefaultCopyAction;
    }
    
    /**
     * Gets the default 'paste' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return paste operation.
     */
    private static Action getDefaultPasteAction() {
        return sDefaultPasteAction;
    }
    
    /**
     * Gets the default 'Excel paste' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return Excel paste operation.
     */
    private static Action getDefaultExcelPasteAction() {
        return sDefaultExcelPasteAction;
    }
    
    /**
     * Gets the default 'select all' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return select all operation.
     */
    private static Action getDefaultSelectAllAction() {
        return sDefaultSelectAllAction;
    }
    
    /**
     * Gets the default 'insert' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return insert operation.
     */
    private static Action getDefaultInsertAction() {
        return sDefaultInsertAction;
    }
    
    /**
     * Gets the default 'delete' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return delete operation.
     */
    private static Action getDefaultDeleteAction() {
        return sDefaultDeleteAction;
    }
    
    /**
     * Gets the default 'print' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return print operation.
     */
    private static Action getDefaultPrintAction() {
        return sDefaultPrintAction;
    }

    /**
     * Gets the default 'print selection' operation for use with Spreadsheets.
     * 
     * @return print selection operation
     */
    private static Action getDefaultPrintSelectionAction() {
        return sDefaultPrintSelectionAction;
    }

    /**
     * Gets the default 'page setup' operation for use with Spreadsheets.
     * 
     * @return page setup operation
     */
    private static Action getDefaultPageSetupAction() {
        return sDefaultPageSetupAction;
    }
    
    /**
     * Gets the default 'clear contents' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return clear operation.
     */
    private static Action getDefaultClearContentsAction() {
        return sDefaultClearContentsAction;
    }

    /**
     * Gets the default undo operation.
     * @return action
     */
    public static Action getDefaultUndoAction() {
        return sDefaultUndoAction;
    }

    /**
     * Gets the default redo operation.
     * @return action
     */
    public static Action getDefaultRedoAction() {
        return sDefaultRedoAction;
    }


    /**
     * Gets the 'save' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return the resulting action.
     * @param obj The 'provider' class from which the underlying operation
     * will be retrieved.  If the 'provider' does not implement 'ISaveOpProvider'
     * default saving actions are used.
     *
     * @see com.mathworks.widgets.spreadsheet.ISaveOpProvider
     */
    public static Action getSaveAction(Object obj) {
        // The default is used both when obj is not an ISaveOpProvider, including a null obj, and
        // when the provider returns null, so this method never returns null.
        Action retVal = null;
        if (obj instanceof ISaveOpProvider) {
            retVal = ((ISaveOpProvider)obj).getSaveAction();
        }
        if (retVal == null) {
            retVal = getDefaultSaveAction();
        }
        
        return retVal;
    }
    
    /**
     * Gets the 'cut' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return the resulting action.
     * @param obj The 'provider' class from which the underlying operation
     * will be retrieved.  If the 'provider' does not implement 'IClipboardOpProvider'
     * default cut actions are used.
     *
     * @see com.mathworks.widgets.spreadsheet.IClipboardOpProvider
     */
    public static Action getCutAction(Object obj) {
        // Same fallback as getSaveAction: a non-provider, a null obj or a null result all give the
        // shared disabled default, never null.
        Action retVal = null;
        if (obj instanceof IClipboardOpProvider) {
            retVal = ((IClipboardOpProvider)obj).getCutAction();
        }
        if (retVal == null) {
            retVal = getDefaultCutAction();
        }
        
        return retVal;
    }
    
    /**
     * Gets the 'copy' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return the resulting action.
     * @param obj The 'provider' class from which the underlying operation
     * will be retrieved.  If the 'provider' does not implement 'IClipboardOpProvider'
     * default copy actions are used.
     *
     * @see com.mathworks.widgets.spreadsheet.IClipboardOpProvider
     */
    public static Action getCopyAction(Object obj) {
        // IClipboardOpProvider supplies cut, copy, paste and Excel paste; each getter falls back
        // on its own, so a provider may return null for some and still get defaults for those.
        Action retVal = null;
        if (obj instanceof IClipboardOpProvider) {
            retVal = ((IClipboardOpProvider)obj).getCopyAction();
        }
        if (retVal == null) {
            retVal = getDefaultCopyAction();
        }
        
        return retVal;
    }
    
    /**
     * Gets the 'paste' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return the resulting action.
     * @param obj The 'provider' class from which the underlying operation
     * will be retrieved.  If the 'provider' does not implement 'IClipboardOpProvider'
     * default paste actions are used.
     *
     * @see com.mathworks.widgets.spreadsheet.IClipboardOpProvider
     */
    public static Action getPasteAction(Object obj) {
        Action retVal = null;
        if (obj instanceof IClipboardOpProvider) {
            retVal = ((IClipboardOpProvider)obj).getPasteAction();
        }
        if (retVal == null) {
            retVal = getDefaultPasteAction();
        }
        
        return retVal;
    }
    
    /**
     * Gets the 'Excel paste' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return the resulting action.
     * @param obj The 'provider' class from which the underlying operation
     * will be retrieved.  If the 'provider' does not implement 'IClipboardOpProvider'
     * default Excel paste actions are used.
     *
     * @see com.mathworks.widgets.spreadsheet.IClipboardOpProvider
     */
    public static Action getExcelPasteAction(Object obj) {
        // Excel paste falls back to its own default, not to the plain paste action, even when the
        // provider supplies a paste action.
        Action retVal = null;
        if (obj instanceof IClipboardOpProvider) {
            retVal = ((IClipboardOpProvider)obj).getExcelPasteAction();
        }
        if (retVal == null) {
            retVal = getDefaultExcelPasteAction();
        }
        
        return retVal;
    }
    
    /**
     * Gets the 'Select All' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return the resulting action.
     * @param obj The 'provider' class from which the underlying operation
     * will be retrieved.  If the 'provider' does not implement 'ISelectionOpProvider'
     * default select all actions are used.
     *
     * @see com.mathworks.widgets.spreadsheet.ISelectionOpProvider
     */
    public static Action getSelectAllAction(Object obj) {
        // The default select-all is returned whenever obj is not an ISelectionOpProvider or gives
        // null.
        Action retVal = null;
        if (obj instanceof ISelectionOpProvider) {
            retVal = ((ISelectionOpProvider)obj).getSelectAllAction();
        }
        if (retVal == null) {
            retVal = getDefaultSelectAllAction();
        }
        
        return retVal;
    }
    
    /**
     * Gets the 'insert' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return the resulting action.
     * @param obj The 'provider' class from which the underlying operation
     * will be retrieved.  If the 'provider' does not implement 'IRegionOpProvider'
     * default insert actions are used.
     *
     * @see com.mathworks.widgets.spreadsheet.IRegionOpProvider
     */
    public static Action getInsertAction(Object obj) {
        // IRegionOpProvider backs insert, delete and clear contents; each of the three falls back
        // independently.
        Action retVal = null;
        if (obj instanceof IRegionOpProvider) {
            retVal = ((IRegionOpProvider)obj).getInsertAction();
        }
        if (retVal == null) {
            retVal = getDefaultInsertAction();
        }
        
        return retVal;
    }
    
    /**
     * Gets the 'delete' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return the resulting action.
     * @param obj The 'provider' class from which the underlying operation
     * will be retrieved.  If the 'provider' does not implement 'IRegionOpProvider'
     * default delete actions are used.
     *
     * @see com.mathworks.widgets.spreadsheet.IRegionOpProvider
     */
    public static Action getDeleteAction(Object obj) {
        Action retVal = null;
        if (obj instanceof IRegionOpProvider) {
            retVal = ((IRegionOpProvider)obj).getDeleteAction();
        }
        if (retVal == null) {
            retVal = getDefaultDeleteAction();
        }
        
        return retVal;
    }
    
    /**
     * Gets the 'clear contents' operation for use with Spreadsheets.  Default actions have
     * no operation associated with them.
     *
     * @return the resulting action.
     * @param obj The 'provider' class from which the underlying operation
     * will be retrieved.  If the 'provider' does not implement 'IRegionOpProvider'
     * default clear contents actions are used.
     *
     * @see com.mathworks.widgets.spreadsheet.IRegionOpProvider
     */
    public static Action getClearContentsAction(Object obj) {
        Action retVal = null;
        if (obj instanceof IRegionOpProvider) {
            retVal = ((IRegionOpProvider)obj).getClearContentsAction();
        }
        if (retVal == null) {
            retVal = getDefaultClearContentsAction();
        }
        
        return retVal;
    }

    /**
     * Gets the 'undo' operation from the provider.  Default actions have
     * no operation associated with them.
     *
     * @return  undo action
     * @param obj  'provider' class from which the undo operation
     * is retrieved.
     * @see com.mathworks.widgets.spreadsheet.IUndoOpProvider
     */
    public static Action getUndoAction(Object obj) {
        // Unlike the other getters, the provider's result is returned even when it is null; the
        // default is used only when obj is not an IUndoOpProvider.
        if (obj instanceof IUndoOpProvider){
            return ((IUndoOpProvider)obj).getUndoAction();
        }
        return sDefaultUndoAction;
    }
    
    /**
     * Gets the 'redo' operation from the provider.  Default actions have no operation associated with them.
     * 
     * @return redo action
     * @param obj the 'provider' class from which the redo operation is retrieved
     * @see com.mathworks.widgets.spreadsheet.IUndoOpProvider
     */
    public static Action getRedoAction(Object obj) {
        // Same null handling as getUndoAction.
        if (obj instanceof IUndoOpProvider){
            return ((IUndoOpProvider)obj).getRedoAction();
        }
        return sDefaultRedoAction;
    }
    
    /**
     * Gets the 'print' operation from the provider.  Default actions have
     * no operation associated with them.
     *
     * @return the resulting action.
     * @param obj 'provider' class from which the print operation
     * is retrieved.
     * @see com.mathworks.widgets.spreadsheet.IPrintingOpProvider
     */
    public static Action getPrintAction(Object obj) {
        // IPrintingOpProvider backs print, print selection and page setup, each with its own null
        // fallback.
        Action retVal = null;
        
        if (obj instanceof IPrintingOpProvider) {
            retVal = ((IPrintingOpProvider)obj).getPrintAction();
        }
        if (retVal == null) {
            retVal = getDefaultPrintAction();
        }
        
        return retVal;
    }

    /**
     * Gets the {@code print selection} operation from the provider.  Default actions have no
     * operation associated with them.
     * 
     * @return the resulting action
     * @param obj 'provider' class from which the print selection operation is retrieved.
     * 
     * @see IPrintingOpProvider
     */
    public static Action getPrintSelectionAction(Object obj) {
        Action retVal = null;
        
        if (obj instanceof IPrintingOpProvider) {
            retVal = ((IPrintingOpProvider) obj).getPrintSelectionAction();
        }
        
        if (retVal == null) {
            retVal = getDefaultPrintSelectionAction();
        }

        return retVal;
    }

    /**
     * Gets the {@code page setup} operation from the provider.  Default actions have no
     * operation associated with them.
     * 
     * @return the resulting action
     * @param obj 'provider' class from which the page setup operation is retrieved.
     * 
     * @see IPrintingOpProvider
     */
    public static Action getPageSetupAction(Object obj) {
        Action retVal = null;
        
        if (obj instanceof IPrintingOpProvider) {
            retVal = ((IPrintingOpProvider) obj).getPageSetupAction();
        }
        
        if (retVal == null) {
            retVal = getDefaultPageSetupAction();
        }

        return retVal;
    }
    
    /** 
     * 'do nothing' implementation of the 'save' operation.
     */
    private static class DefaultSaveAction extends AbstractSaveAction {
        DefaultSaveAction() {
            // Disabled so that buttons and menu items built from this fallback appear disabled;
            // actionPerformed is empty either way.
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do nothing.
        }
    }

    /** 
     * 'do nothing' implementation of the 'cut' operation.
     */
    private static class DefaultCutAction extends AbstractCutAction {
        DefaultCutAction() {
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do nothing.
        }
    }

    /** 
     * 'do nothing' implementation of the 'copy' operation.
     */
    private static class DefaultCopyAction extends AbstractCopyAction {
        DefaultCopyAction() {
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do nothing.
        }
    }

    /** 
     * 'do nothing' implementation of the 'paste' operation.
     */
    private static class DefaultPasteAction extends AbstractPasteAction {
        DefaultPasteAction() {
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do nothing.
        }
    }

    /** 
     * 'do nothing' implementation of the 'Excel paste' operation.
     */
    private static class DefaultExcelPasteAction extends AbstractPasteAction {
        /**
         * Name, tip and component name are replaced, so this default appears as a separate command
         * from the plain paste default.
         */
        DefaultExcelPasteAction() {
            // Drop the key binding inherited from the paste action.
            clearKeyBinding();
            
            // Register this action under the spreadsheet table's "paste-excel-data" binding.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("SpreadsheetTable",
                                                                     "paste-excel-data", this);

            setName(SpreadsheetUtils.getPasteDataMenuResource());
            setTip(SpreadsheetUtils.getPasteDataToolTipResource());
            setComponentName("PasteSpreadsheetData");
            setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do nothing.
        }
    }

    /** 
     * 'do nothing' implementation of the 'Select All' operation.
     */
    private static class DefaultSelectAllAction extends MJAbstractAction {
        DefaultSelectAllAction() {
            // Since the instance is created once at class initialization, this binding under the
            // table's "select-all" name is registered once.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("SpreadsheetTable", "select-all", this);
            setComponentName("SelectAll");
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do Nothing.
        }
    }

    /** 
     * 'do nothing' implementation of the 'insert' operation.
     */
    private static class DefaultInsertAction extends MJAbstractAction {
        DefaultInsertAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("SpreadsheetTable", "generic-insert", this);
            setComponentName("Insert");
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do nothing.
        }
    }

    /** 
     * 'do nothing' implementation of the 'delete' operation.
     */
    private static class DefaultDeleteAction extends MJAbstractAction {
        DefaultDeleteAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("SpreadsheetTable", "generic-delete", this);
            setComponentName("Delete");
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do nothing.
        }
    }

    /** 
     * 'do nothing' implementation of the 'clear contents' operation.
     */
    private static class DefaultClearContentsAction extends MJAbstractAction {
        DefaultClearContentsAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("SpreadsheetTable", "delete-next", this);
            // Unlike the other MJAbstractAction defaults here, this one also gets a visible name
            // and tip from resources.
            setName(SpreadsheetUtils.getResource("menu.clearContents"));
            setTip(SpreadsheetUtils.getResource("tip.clearContents"));
            setComponentName("ClearContents");
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do nothing.
        }
    }

    /**
     * Disabled 'do nothing' print fallback; unlike the key-bound defaults, no binding is
     * registered here, and the same holds for print selection and page setup.
     */
    private static class DefaultPrintAction extends AbstractPrintAction {
        DefaultPrintAction() {
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do nothing.
        }
    }

    private static class DefaultPrintSelectionAction extends AbstractPrintSelectionAction {
        DefaultPrintSelectionAction() {
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do nothing.
        }
    }

    private static class DefaultPageSetupAction extends AbstractPageSetupAction {
        DefaultPageSetupAction() {
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Do nothing.
        }
    }
}
