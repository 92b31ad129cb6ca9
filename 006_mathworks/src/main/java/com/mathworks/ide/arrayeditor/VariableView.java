/*
 * Wraps two viewers of one named variable, a cell-based ArrayView and a text DisplayView, as the
 * cards of a CardLayout. Clipboard and edit calls are forwarded to whichever viewer
 * fVisibleVariableViewer currently holds. Events from the array view trigger refresh(), which
 * picks a viewer from the array view's status and asks it to fetch data. showVariableViewer flips
 * the visible card and records the new current viewer. Viewer switches and selection changes push
 * the enabled state of four command ids to an optional command center, while most property getters
 * and setters reach only the array view.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A generalized 2D array viewer/editor that switches between an array view
 * and a text display view.
 */
public class VariableView extends MWPanel implements ActionListener {
    
    //STATE VARS:
    private ArrayView fArrayView;
    private DisplayView fDisplayView;
    private CardLayout fCardLayout;
    /**
     * Target of every delegated clipboard and edit call; it starts as fArrayView and is replaced
     * by refresh and showVariableViewer.
     */
    private IVariableViewer fVisibleVariableViewer;
    /**
     * Stays null when no command center is passed; every use is guarded, and without one the array
     * view performs its own clipboard operations.
     */
    private MWCommandCenter fCommandCenter = null;
    // currently unused
    private MWMenu fPopupMenu;

    //------------------------------------------------------
    public VariableView(String varName) {
        // Same as passing a null command center.
        this(varName,null);
    }
    //------------------------------------------------------
    public VariableView(String varName, MWCommandCenter comCenter) {
        
        if (comCenter!=null)
            fCommandCenter = comCenter;
        
        // The layout must be installed before the two viewers are added as cards.
        fCardLayout = new CardLayout();
        this.setLayout(fCardLayout);
        this.setName("VariableView");
        
        fArrayView = new ArrayView(varName);
       
        fVisibleVariableViewer = fArrayView; //by default
        fArrayView.setName("ArrayView");
        
        fDisplayView = new DisplayView(varName);
        fDisplayView.setName("DisplayView");
        
        // clipboard keys do not start editing a cell
        fArrayView.setClipboardKeysTriggerEdit(false);
        
        // the command center will handle clipboard operations...
        if (comCenter!=null) {
            fArrayView.setCommandCenter(comCenter);
            fDisplayView.setCommandCenter(comCenter);
        }else
            fArrayView.setPerformSelfClipboardOps(true);
     
        // Cards are keyed by each viewer's class name, which is the same key showVariableViewer
        // builds from its argument, so only viewers of these two classes can be shown.
        add(fArrayView,fArrayView.getClass().getName());
        add(fDisplayView,fDisplayView.getClass().getName());
        
        // listen for when the user flips the data format between types
        fArrayView.addArrayViewListener(this);
        // Item events from the array view re-evaluate which clipboard commands are enabled.
        fArrayView.addItemListener(
            new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    updateCommandCenter();
                }
            }
        ); // end anon class
                
        // listen for selections in the display view...
        fDisplayView.getView().addTextViewListener(
            new MWTextViewAdapter() {
                public void selectionChanged(MWTextViewEvent e) {
                    updateCommandCenter();
                }
            }
        ); // end anon class
    }

    //-----------------------------------------------------------
    // implement ActionListener - called by fArrayView 
    public void actionPerformed(ActionEvent e)  {
        // Registered on fArrayView in the constructor, so every array view event re-picks the
        // viewer and reloads its data.
        refresh();
    }

    //------------------------------------------------------
    // refresh the view -- this picks the proper viewer and refreshes it
    private void refresh() {
        
        // The status is always read from the array view, whichever viewer is current.
        int status = fArrayView.getStatus();
        
        // statuses 3 and 8 are shown in the text display view
        if (status == 3 || status == 8) 
            fVisibleVariableViewer = fDisplayView; 
        else 
            fVisibleVariableViewer = fArrayView; 
        
        // Only the chosen viewer reloads, and it receives this panel as the argument; the visible
        // card is not switched here.
        fVisibleVariableViewer.fetchNewData(this);    
        
    }

    //------------------------------------------------------
    /**
     * display a particular variable viewer
     */
    public void showVariableViewer(IVariableViewer viewer) {
    
        // Focus is requested before fVisibleVariableViewer is reassigned, so it goes to the viewer
        // that was current when the call began.
        fCardLayout.show(this, viewer.getClass().getName());
        if (fVisibleVariableViewer instanceof Component)
            ((Component)fVisibleVariableViewer).requestFocus();
        fVisibleVariableViewer = viewer;
        
        // Command states now follow the newly recorded viewer.
        updateCommandCenter();
    
    }

        
    //----------------------------------------------------------------
    // update the command center if we have one
    private void updateCommandCenter() {
        if (fCommandCenter != null) {
            // Ids 900, 910, 920 and 1070 take the current viewer's answers for cut, copy, paste
            // and delete, in that order.
            fCommandCenter.setCommandEnabled(900,isCutable());
            fCommandCenter.setCommandEnabled(910,isCopyable());
            fCommandCenter.setCommandEnabled(920,isPastable());
            fCommandCenter.setCommandEnabled(1070, isDeletable());
        }
    }
    
    //------------------------------------------------------
    // clipboard and edit operations, delegated to the visible viewer
    public boolean isCutable()  { return fVisibleVariableViewer.isCutable();}
    /**
     * Each of these answers and actions comes from the viewer current at call time, so results
     * change after a switch between views.
     */
    public boolean isCopyable() { return fVisibleVariableViewer.isCopyable();}
    public boolean isDeletable(){ return fVisibleVariableViewer.isDeletable();}    
    public void doCopy()   { fVisibleVariableViewer.doCopy();     }
    public boolean isPastable(){ return fVisibleVariableViewer.isPastable(); }
    public void doCut()    { fVisibleVariableViewer.doCut();      }
    public void doDelete() { fVisibleVariableViewer.doDelete();   }
    public void doPaste()  { fVisibleVariableViewer.doPaste();    }
    public void doSelectAll() { fVisibleVariableViewer.doSelectAll(); }
    
    /**
     * Item insertion and deletion are also delegated, so their effect depends on which view is
     * current.
     */
    public void doInsertItems() { fVisibleVariableViewer.doInsertItems(); }
    public void doDeleteItems() { fVisibleVariableViewer.doDeleteItems(); }
    
    //------------------------------------------------------
    public void setBorderStyle(int borderStat) {  
        // the requested style is ignored; the border is always style 0
        borderStat = 0;
        fArrayView.setBorderStyle(borderStat);    
        //note, displayed view does not get a border
    }

    //------------------------------------------------------
    public void setFormat(int format) {
        fArrayView.setFormat(format);
    }

    //------------------------------------------------------
    public int getFormat() {
        return fArrayView.getFormat();
    }
    
    //------------------------------------------------------
    public void addArrayViewListener(ActionListener aListener) {
        fArrayView.addArrayViewListener(aListener);
    }
    
    //------------------------------------------------------
    public int getVarWidth() {
        return fArrayView.getVarWidth();
    }

    //------------------------------------------------------
    public int getVarHeight() {
        return fArrayView.getVarHeight();
    }

    //------------------------------------------------------
    public void setVarWidth(int aValue) {
        fArrayView.setVarWidth(aValue);
    }
    
    //------------------------------------------------------
    public void setVarHeight(int aValue) {
        fArrayView.setVarHeight(aValue);
    }
    
    //------------------------------------------------------
    public void setFont(Font newFont) {
        // The font goes to both viewers, unlike the border, format and size settings, which reach
        // only the array view.
        fArrayView.setFont(newFont);
        fDisplayView.setFont(newFont);
    }
    //------------------------------------------------------
    public void commitEditingCell() {
        fArrayView.commitEditingCell();
    }

    //------------------------------------------------------
    public String getVariableName() {
        return fArrayView.getVariableName();
    }
    
    //------------------------------------------------------
    public String getStack() {
        return fArrayView.getStack();
    }

    //------------------------------------------------------
    public int getType() {
        return fArrayView.getType();
    }
    
    //------------------------------------------------------
    public int getStatus() {
        return fArrayView.getStatus();
    }
    
    //------------------------------------------------------
    public void setReturnKeyMode(int aValue) {
        // Key modes are stored in the array view's selection options; the display view does not
        // receive them.
        fArrayView.getSelectionOptions().setReturnKeyMode(aValue);
    }

    //------------------------------------------------------
    public void setTabKeyMode(int aValue) {
        fArrayView.getSelectionOptions().setTabKeyMode(aValue);
    }
    
    //------------------------------------------------------
    /**
     * update the name and refresh display
     */
    public void setVariableName(String aVarName) {
        
        fArrayView.setVariableName(aVarName);
        fDisplayView.setVariableName(aVarName);
        
        // Both viewers are renamed before refresh, so whichever viewer is picked fetches data
        // under the new name.
        refresh();
    }    
    
    //------------------------------------------------------
    /**
     * release object viewers.
     */
    void releaseViewers() {
        
         // The listener is removed first so no refresh runs during teardown; after this method
         // both viewer fields are null, and any method that uses them must not be called.
         fArrayView.removeArrayViewListener(this);

         remove(fArrayView);
         remove(fDisplayView);
         
         fArrayView.cleanup();
         fArrayView = null;
         fDisplayView = null;
    }
  
  
  
} // end VariableView
