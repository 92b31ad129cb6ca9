package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.action.AbstractSaveAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * A class to store the actions associated with particular components of a spreadsheet.
 * The class is a singleton due to the static methods that are used to get the actions.
 * Elements of a spreadsheet (particularly the table) know which actions it supports (
 * for example, cut, copy, paste) etc., using the IClipboardOpProvider.
 * If an action is not taken care of, it is given in the default action.
 */
public class SpreadsheetActions {

    /** instance member */
    protected static SpreadsheetActions sThis =   null;
    
    protected static Action sDefaultSaveAction = null;
    protected static Action sDefaultCutAction = null;
    protected static Action sDefaultCopyAction = null;
    protected static Action sDefaultPasteAction = null;
    protected static Action sDefaultPasteExcelAction = null;
    protected static Action sDefaultSelectAllAction = null;
    protected static Action sDefaultDeleteAction = null;
    protected static Action sDefaultInsertAction = null;
    protected static Action sDefaultClearContentsAction = null;
    protected static Action sDefaultPrintAction = null;
    protected static Action sDefaultPrintSelectionAction = null;


    /**
    * constructor (Singleton).
    */
    private SpreadsheetActions() {

        // create default actions
        sDefaultSaveAction = new DefaultSaveAction();
        sDefaultCutAction = new DefaultCutAction();
        sDefaultCopyAction = new DefaultCopyAction();
        sDefaultPasteAction = new DefaultPasteAction();
        sDefaultPasteExcelAction = new DefaultExcelPasteAction();
        sDefaultSelectAllAction = new DefaultSelectAllAction();
        sDefaultInsertAction = new DefaultInsertAction();
        sDefaultDeleteAction = new DefaultDeleteAction();
        sDefaultClearContentsAction = new DefaultClearContentsAction();
    }
    
    /**
     * get the default save action
     * @return Action 
     */
    static public Action getDefaultSaveAction() {

        // Later calls return the same object, so all callers without their own action share one
        // disabled default.
        if (sThis == null) {
            sThis = new SpreadsheetActions();
        }
        return sDefaultSaveAction;
    }

    /**
     * get the default cut action
     * @return Action
     */
    static public Action getDefaultCutAction() {

        if (sThis == null) {
            sThis = new SpreadsheetActions();
        }
        return sDefaultCutAction;
    }
    
    /**
     * get the default copy action
     * @return Action
     */
    static public Action getDefaultCopyAction() {

        if (sThis == null) {
            sThis = new SpreadsheetActions();
        }
        return sDefaultCopyAction;
    }
    
    /**
     * get the default paste action
     * @return Action
     */
    static public Action getDefaultPasteAction() {

        if (sThis == null) {
            sThis = new SpreadsheetActions();
        }
        return sDefaultPasteAction;
    }

    /**
     * get the default paste data from excel or spreadsheet action
     * @return Action
     */
    static public Action getDefaultExcelPasteAction() {

        if (sThis == null) {
            sThis = new SpreadsheetActions();
        }
        return sDefaultPasteExcelAction;
    }
        
   /**
     * get the default select all action
     * @return Action
     */
    static public Action getDefaultSelectAllAction() {

        if (sThis == null) {
            sThis = new SpreadsheetActions();
        }
        return sDefaultSelectAllAction;
    }
    
    static public Action getDefaultInsertAction() {
        if (sThis == null) {
            sThis = new SpreadsheetActions();
        }
        return sDefaultInsertAction;
    }
    
    static public Action getDefaultDeleteAction() {
        if (sThis == null) {
            sThis = new SpreadsheetActions();
        }
        return sDefaultDeleteAction;
    }
    
    static public Action getDefaultClearContentsAction() {
        if (sThis == null) {
            sThis = new SpreadsheetActions();
        }
        return sDefaultClearContentsAction;
    }
    
    /**
     * get the save action for a particular object
     * @param obj Object for which we need to get save action
     * @return Action
     */
    static public Action getSaveAction(Object obj) {
        // A null or non-provider obj, or a provider returning null, gets the shared disabled
        // default; a non-null provider action is returned as is.
        Action result = null;

        if (obj instanceof ISaveOpProvider) {
            result = ((ISaveOpProvider)obj).getSaveAction();
        }
        if (result == null) {
            result = getDefaultSaveAction();
        }

        return result;
    }
    
    /**
     * get the cut action for a particular object
     * @param obj Object for which we need to get cut action
     * @return Action
     */
    static public Action getCutAction(Object obj) {
        Action result = null;

        if (obj instanceof IClipboardOpProvider) {
            result = ((IClipboardOpProvider)obj).getCutAction();
        }
        if (result == null) {
            result = getDefaultCutAction();
        }

        return result;
    }
    
    /**
     * get the copy action for a particular object
     * @param obj Object for which we need to get copy action
     * @return Action
     */
    static public Action getCopyAction(Object obj) {
        Action result = null;

        if (obj instanceof IClipboardOpProvider) {
            result = ((IClipboardOpProvider)obj).getCopyAction();
        }
        if (result == null) {
            result = getDefaultCopyAction();
        }

        return result;
    }

    /**
     * get the paste action for a particular object
     * @param obj Object for which we need to get paste action
     * @return Action
     */
    static public Action getPasteAction(Object obj) {
        Action result = null;

        if (obj instanceof IClipboardOpProvider) {
            result = ((IClipboardOpProvider)obj).getPasteAction();
        }
        if (result == null) {
            result = getDefaultPasteAction();
        }

        return result;
    }
    
    /**
     * get the paste data from excel or spreadsheet action for a particular object
     * @param obj Object for which we need to get paste action
     * @return Action
     */
    static public Action getExcelPasteAction(Object obj) {
        Action result = null;

        // Only a SpreadsheetTable can supply this action; other objects always get the default.
        if (obj instanceof SpreadsheetTable) {
            result = ((SpreadsheetTable)obj).getExcelPasteAction();
        }
        if (result == null) {
            result = getDefaultExcelPasteAction();
        }

        return result;
    }
    
    /**
     * get the select all action for a particular object
     * @param obj Object for which we need to get select all action
     * @return Action
     */
    static public Action getSelectAllAction(Object obj) {
        Action result = null;

        if (obj instanceof ISelectionOpProvider) {
            result = ((ISelectionOpProvider)obj).getSelectAllAction();
        }
        if (result == null) {
            result = getDefaultSelectAllAction();
        }

        return result;
    }
    
    static public Action getInsertAction(Object obj) {
        Action result = null;
        // Insert, delete and clear contents all come from IRegionOpProvider and fall back to their
        // own defaults.
        if (obj instanceof IRegionOpProvider) {
            result = ((IRegionOpProvider)obj).getInsertAction();
        }
        if (result == null) {
            result = getDefaultInsertAction();
        }
        return result;
    
    }

    static public Action getDeleteAction(Object obj) {
        Action result = null;
        if (obj instanceof IRegionOpProvider) {
            result = ((IRegionOpProvider)obj).getDeleteAction();
        }
        if (result == null) {
            result = getDefaultDeleteAction();
        }
        return result;
    
    }
 
    static public Action getClearContentsAction(Object obj) {
        Action result = null;
        if (obj instanceof IRegionOpProvider) {
            result = ((IRegionOpProvider)obj).getClearContentsAction();
        }
        if (result == null) {
            result = getDefaultClearContentsAction();
        }
        return result;
    
    }

    /**
     * get the print action for a particular object.  This action may be null.
     * @param obj Object for which we need to get print action
     * @return Action
     */
    static public Action getPrintAction(Object obj) {
        // Printing has no default fallback: null is returned unless obj implements
        // IPrintingOpProvider and supplies an action.
        Action result = null;
        if (obj instanceof IPrintingOpProvider) {
            result = ((IPrintingOpProvider)obj).getPrintAction();
        }
        return result;
    }

    static public Action getPrintSelectionAction(Object obj) {
        Action result = null;
        if (obj instanceof IPrintingOpProvider) {
            result = ((IPrintingOpProvider)obj).getPrintSelectionAction();
        }
        return result;
    }
    
    static public Action getPageSetupAction(Object obj) {
        Action result = null;
        if (obj instanceof IPrintingOpProvider) {
            result = ((IPrintingOpProvider)obj).getPageSetupAction();
        }
        return result;
    }

    /**
     * These inner classes need an enclosing instance, which the singleton constructor supplies.
     */
    class DefaultSaveAction extends AbstractSaveAction {

        DefaultSaveAction() {
            // Each default starts disabled and has an empty actionPerformed, so it does nothing
            // even if invoked.
            this.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            // Intentionally empty implementation.
        }
    }
    
    class DefaultCutAction extends AbstractCutAction {

        DefaultCutAction() {
            this.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            // Intentionally empty implementation.
        }
    }

    class DefaultCopyAction extends AbstractCopyAction {

        DefaultCopyAction() {
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Intentionally empty implementation.
        }
    }
    
    class DefaultPasteAction extends AbstractPasteAction {

        DefaultPasteAction() {
            this.setEnabled(false);            
        }
        
        public void actionPerformed(ActionEvent e) {
        	// Intentionally empty implementation.
        }
    }

    class DefaultExcelPasteAction extends AbstractPasteAction {

        DefaultExcelPasteAction() {
            this.setName(SpreadsheetUtils.getPasteDataMenuResource());
            this.setTip(SpreadsheetUtils.getPasteDataToolTipResource());
            // Like the other defaults, this sets a component name and disabled state in the
            // constructor; its label and tip come from SpreadsheetUtils resources.
            this.setComponentName("PasteSpreadsheetData");
            this.setEnabled(false);            
        }
        
        public void actionPerformed(ActionEvent e) {
            // Intentionally empty implementation.
        }
    }

    class DefaultSelectAllAction extends MJAbstractAction {

        DefaultSelectAllAction() {
            // The label comes from a shared mwswing resource, unlike the others, which use
            // SpreadsheetUtils.
            super(MJUtilities.intlString("menuitem.SelectAll"));
            this.setComponentName("SelectAll");
            setEnabled(false);            
        }

        public void actionPerformed(ActionEvent e) {
            // Intentionally empty implementation.
        }
    }
    
    class DefaultInsertAction extends MJAbstractAction {
        
        DefaultInsertAction() {
            super(SpreadsheetUtils.getResource("menu.insert"));
            this.setTip(SpreadsheetUtils.getResource("tip.insert"));
            this.setComponentName("Insert");
            setEnabled(false);        
        }
        
        public void actionPerformed(ActionEvent e) {
            // Intentionally empty implementation.
        }
    }
    
    class DefaultDeleteAction extends MJAbstractAction {
        
        DefaultDeleteAction() {
            super(SpreadsheetUtils.getResource("menu.delete"));
            this.setTip(SpreadsheetUtils.getResource("tip.delete"));
            this.setComponentName("Delete");
            setEnabled(false);  
        }
      
        public void actionPerformed(ActionEvent e) {
            // Intentionally empty implementation.
        }
    }
    
    class DefaultClearContentsAction extends MJAbstractAction {
        
        DefaultClearContentsAction() {
            super(SpreadsheetUtils.getResource("menu.clearContents"));
            this.setTip(SpreadsheetUtils.getResource("tip.clearContents"));
            this.setComponentName("ClearContents");
            setEnabled(false);           
        }
        
        public void actionPerformed(ActionEvent e) {
            // Intentionally empty implementation.
        }
    }
}
