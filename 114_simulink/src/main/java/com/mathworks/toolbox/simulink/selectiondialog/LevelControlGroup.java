package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWChoice;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.DoubleState;
import com.mathworks.toolbox.simulink.util.state.ObjectState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Panel holding the "Look in" choice and the level-up button. The choice shows one chain of items,
 * each indented one step deeper than its parent. fItemRecTable maps each shown string to its
 * record. setState and completed are synchronized on this panel.
 */
public class LevelControlGroup extends StateMulticastCmdPanel 
                               implements CompletionObserver
{
    public LevelControlGroup()
    {
       construct();
    }
    
   /**
    * This inner class is to implement a linked-list concept for the hierarchical structure within 
    * "fLookInChoice" choice. A record of this class represents an addition to the "Look in" Choice panel.  
    */
    private class ItemRec
    {
        /**
         * Records are keyed in fItemRecTable by the exact string shown in the choice, indentation
         * included. A null parent marks the top-level item. ChildItem links each record to the
         * next deeper one, and removeDescendentItems walks that link.
         */
        public ItemRec(int aLevel, double aHandle, String aParentItem)
        {
            LevelInTheHierarchy = aLevel;
            Handle = aHandle;
            ParentItem = aParentItem;
        }
            
        //The level that this item is in, in the hierarchy. 
        //     0 - the top level, which is the resource item such as MATLAB Wrokspace 
        //     1 - the second level, which is the Simulink model item
        //     2 - ...
        public int LevelInTheHierarchy = 0;
        //This is the Simulink handle.  
        public double Handle = 0.0;
        //The name of the parent item.
        public String ParentItem = null;
        //The name of the child item, used for deleting descendent items.
        public String ChildItem = null;   
    }//End of the inner class "ItemRec"
    
    /**
     * Implementation of setState
     */
     public synchronized void setState(State state)
    {
         // -401 accepts either an item name or a handle. Any other state type leaves both targets
         // unset and so sets fWaitingForData.
         int tStateId = state.getStateId();
         
        switch (tStateId) 
        {
            /* 1. Handle state SIMULINK_LEVEL_IN_LOOK_IN_UPDATE
             *    This state could come from the navigation panel or the PropagatorDispatcher.
             */
            case -401:
            {
                String  tTargetItem = null;
                double  tTargetHandle = -1.0;  
                MWCommandCenter tCmdCenter = getCommandCenter();
                
                /* a. The state could contain a string of an item's name or a double of an handle. 
                 *    Set the selected item in the look-in choice or set the "fWaitingForData" to true.*/
                if(state instanceof StringState)
                {
                    tTargetItem = ((StringState)state).getValue();
                    ItemRec tTempItemRec = (ItemRec)(fItemRecTable.get(tTargetItem));
                    if(tTempItemRec != null)
                        tTargetHandle = tTempItemRec.Handle;
                }
                else if(state instanceof DoubleState)
                {
                    tTargetHandle = ((DoubleState)state).getValue();
                    tTargetItem = LookUpItemByHandle(tTargetHandle);
                }
                
                // -1.0 is the "no handle" value, so a name whose record holds -1.0 also counts as
                // not present.
                if(tTargetItem == null || tTargetHandle == -1.0)
                {
                    /* The target item is not in the "fLookInChoice" choice then  
                     * set the "fWaitingForData" to true. 
                     */ 
                    fWaitingForData = true; 
                }
                else
                {
                    // Select the item in the "fLookInChoice" choice. 
                    fLookInChoice.select(tTargetItem);
                    // fCurrentHandle is set before command 402 fires, so doCommand(402) sees an
                    // unchanged handle and keeps the items below the selection.
                    fCurrentHandle = tTargetHandle;
                }
                
                /*b. Fire the look-in selection command because of the changes to the items in the look-in choice.*/
                if (tCmdCenter != null) 
                {
                   // Issued even while waiting for data. In that case doCommand(402) leaves the
                   // choice items unchanged because fWaitingForData is set.
                   tCmdCenter.doCommand(402); 
                }
                
                // The state has been updated completely.
                state.setConsumed(true);
                
                break;  
            }//End of Handling the "SIMULINK_LEVEL_IN_LOOK_IN_UPDATE" state
            
            /*
             * 2. Handle the state SIMULINK_LEVEL_IN_LOOK_IN_ENABLE_UPDATE
             *    If it is true, enable the "ONE_LEVEL_UP" button and the "Look in" choice,
             *    otherwise, disable them.
             */
            case -400:
            {
                MWCommandCenter tCmdCenter = getCommandCenter();
                boolean tEnableValue =  ((BooleanState)state).getValue();
                
                //Enable (disable) the "ONE_LEVEL_UP" button and the "Look in" choice.
                fOneLevelUpButton.setEnabled(tEnableValue);
                fLookInChoice.setEnabled(tEnableValue);
                
                if (tCmdCenter != null) 
                {
                    // Both commands are re-queried so the button and the choice pick up the new
                    // enable value through isCommandEnabled.
                    tCmdCenter.updateCommand(401);
                    tCmdCenter.updateCommand(402);
                }
                
                // The state has been updated completely.
                state.setConsumed(true);     
                
                break;
            }// End of Handling the state SIMULINK_LEVEL_IN_LOOK_IN_ENABLE_UPDATE
            
            /* 3. Remember the Simulink proxy and observe its completions. */
            case -13:
            {
                fSimulinkProxy = (SimulinkProxy) ((ObjectState) state).getValue();
                if (fSimulinkProxy != null) {
                    // Child data for the choice arrives through completed(), so the panel observes
                    // each proxy it is given. The state is still passed to super.
                    fSimulinkProxy.addCompletionObserver(this);
                }

                super.setState(state);
                break;
            }
            
            default:
                super.setState(state);
                break;
        }// End of switch
        return;
    }//End of "setState"
     
    /**
     * Implementation of getState
     */
    public State getState(int aState)
    {
        State tState = null;
        switch (aState)
        {
            /**
             * This state is supposed to come from the navigation panel or
             * the parent dialog. It is broadcasted to all the states listening.
             * For example, when the selection dialog is invoked, navigation panel
             * sends this state through the propagator to the LevelControlGroup to
             * make "Look In" high lighted. Or let the navigation panel switches its
             * data source.
             */
            case -401:
            {
                double tCurrentHandle = -1.0;
                // While waiting, the choice does not hold the target yet, so the handle comes from
                // root state -502. doCommand(501) reads the same layout, e.g. {{7.0, ...}} gives
                // 7.0.
                if (fWaitingForData)
                {
                    /**
                     *  "Go Up One Level" or State SIMULINK_LEVEL_IN_LOOK_IN_UPDATE has been pressed without
                     *  new source for the hierarchy data available.
                     *  We have to use the root state holder to store the doubleArray
                     *  returned by the CompletionObserver, because the latter is not accessible
                     *  now.
                     */
                    ObjectState tObjState =
                        (ObjectState) getChainRoot().lookupState(-502);
                    // So what I get here is really a array of length one with one element
                    // array inside it.
                    Object [] dataObjectArray = (Object[]) tObjState.getValue();
                    // dataDoubleArray contains actually one element of array and
                    // current handle is the first element of it.
                    double[] dataDoubleArray = (double [])dataObjectArray[0];
                    tCurrentHandle = dataDoubleArray[0];
                }
                else
                {
                    //Get the string for the current selected item in "fLookInChoice".
                    String tCurrentItem = fLookInChoice.getSelectedItem();
                    //Get the handle for the current select item in "fLookInChoice". 
                    tCurrentHandle = ((ItemRec)(fItemRecTable.get(tCurrentItem))).Handle;
                }
                
                tState = LocalStateFactory.generateState(-401,
                                                         tCurrentHandle);
                    
                break;              
            }//End of handling the SIMULINK_LEVEL_IN_LOOK_IN_UPDATE state. 

            //It is used to get the information whether "Go Up One Level" is enabled or not.
            case -400:
            {    
                // Reports the enable value last set by setState(-400), which the choice keeps.
                // The button may also be disabled at the top level, so it is not consulted.
                boolean tEnable = 
                    fLookInChoice.isEnabled(); 
                tState = LocalStateFactory.generateState(
                    -400, tEnable);
                    
                break;
            }
            
            /*
             * Return a state holding the Simulink proxy.
             */
            case -13:
                  tState = LocalStateFactory.generateState(aState, fSimulinkProxy);
                  break;
                    
            default:
                tState = super.getState(aState);    
        }
        return tState;
    }//End of "getState" 
       
    /**
     * If the command is "SIMULINK_LEVLE_UP_COMMAND", disable if the "fLookInChoice"
     * is in the top level, i.e. the MATALB Workspace item is in "fLookInChoice".
     */
    public boolean isCommandEnabled(int aCommand)
    {
       switch (aCommand)
       {
            case 401:
                // The overall idea is that we do not allow the user to go up from the top level.
                {
                  String tCurrentItem = fLookInChoice.getSelectedItem();
                  // An empty choice, before any completion reply, has nothing to go up from.
                  if (tCurrentItem == null)  return false;
                  String tParentItem = ((ItemRec)(fItemRecTable.get(tCurrentItem))).ParentItem;
                  // Only the top-level item has a null parent, so going up is refused there. The
                  // selected item must have a record, or the lookup throws.
                  if (tParentItem == null || !fLookInChoice.isEnabled())  return false;
                  else  return true;
                }
               
            case 402:
                // The choice command follows the same enable flag as state -400.
                return ((BooleanState)getState(-400)).getValue();
                
            default:
                return super.isCommandEnabled(aCommand);
       }
    }
    
    /**
     *  {@inheritDoc}
     */
    public void registerCommandSources()
    {
        MWCommandCenter tCmdCenter = this.getCommandCenter();     
        if(tCmdCenter != null)
        {
           // Register the buttons with their associated commands.
           tCmdCenter.addCommandSource(fOneLevelUpButton, 401);   
           tCmdCenter.addCommandSource(fLookInChoice, 402);    
        }
    }
    
    /**
     *  {@inheritDoc}
     */
    public void unregisterCommandSources()
    {
        MWCommandCenter tCmdCenter = this.getCommandCenter();     
        if(tCmdCenter != null)
        {
           // Unregister the buttons from their associated commands.
           tCmdCenter.removeCommandSource(fOneLevelUpButton, 401);   
           tCmdCenter.removeCommandSource(fLookInChoice, 402);   
        }     
    }
     
    /**
     * Get every item in "fLookInChoice" choice to setup a cascaded tooltip. Ex: "aaa/bbb/ccc/ddd/eee/".
     */
    private void updatePopupTooltip()
    {
        // The previous tooltip is always disposed. A new one is built only for two or more items.
        // trim() drops the indentation, e.g. "ws", "  m", "    s" gives "ws/m/s/".
        int tItemCount = fLookInChoice.getItemCount();
        fPopupTooltip.disposeToolTip();
        if(tItemCount > 1)
        {
            String tTooltipText = "";
            for(int iii = 0; iii < tItemCount; iii++)
            {
                tTooltipText = tTooltipText + fLookInChoice.getItem(iii).trim() + "/";
            }
            fPopupTooltip = new MWToolTip(fLookInChoice, tTooltipText);
        }
    }
    
    /**
     * doCommand - respond to command events
     */
    public void doCommand(int aCommand)
    {
        switch (aCommand) 
        {
            // Going up selects the parent through setState(-401), which also issues command 402.
            // It then drops every item below the parent, including the one that was selected. At
            // the top level this is a no-op.
            case 401:
            {
                String tCurrentItem = fLookInChoice.getSelectedItem();
                String tParentItem = ((ItemRec)(fItemRecTable.get(tCurrentItem))).ParentItem;
                if(tParentItem != null)
                {
                    MWCommandCenter tCmdCenter = getCommandCenter();
                    ItemRec tParentItemRec = (ItemRec)(fItemRecTable.get(tParentItem));
                    setState(LocalStateFactory.generateState(-401, tParentItem));
                    removeDescendentItems(tParentItem);
                    fCurrentHandle = tParentItemRec.Handle;
                    if (tCmdCenter != null) {
                        // Re-queried because the parent may be the top level, where going up is
                        // disabled.
                        tCmdCenter.updateCommand(401);
                    }
                }
                break; 
            }
            case 402:
            {
                String tCurrentSelectedItem = fLookInChoice.getSelectedItem();
                ItemRec tCurrentSelectedItemRec = (tCurrentSelectedItem == null) ? null
                    : (ItemRec)(fItemRecTable.get(tCurrentSelectedItem));
                // Only a selection that differs from fCurrentHandle prunes the items below it.
                // While waiting for data the chain is left for completed() to extend.
                if (tCurrentSelectedItemRec != null && fCurrentHandle != tCurrentSelectedItemRec.Handle) {
                    if (!fWaitingForData) {//If it is true, that means the CompletionObserver
                        //has already been called.
                        removeDescendentItems(tCurrentSelectedItem);
                        fCurrentHandle = tCurrentSelectedItemRec.Handle;
                    }
                }

                super.doCommand(aCommand);
                break;
            }
            case 501:
            {
                // The handle from root state -502 goes through the -401 update. A handle already
                // in the choice is selected; an unknown one sets fWaitingForData.
                ObjectState tObjState =
                        (ObjectState) getChainRoot().lookupState(-502);
                // So what I get here is really a array of length one with one element
                // array inside it.
                Object [] dataObjectArray = (Object[]) tObjState.getValue();

                double tHandle = ((double[])dataObjectArray[0])[0];

                setState(LocalStateFactory.generateState(-401, tHandle));
                
                break;
            }
            default: super.doCommand(aCommand);
        }     
    }
       
    /***************************************************************************************
     * ImplementTION of CompletionObserver##############################################
     ***************************************************************************************/
    public synchronized void completed(int aMessageId, Object aBrowserData)
    {
        // Only the first handle and the first name are used. Each array must hold at least one
        // element, or indexing throws.
        Object[] dataObjectArray = (Object[])aBrowserData;
        // The above line is intended to cast the aBrowserData --the most general
        // type back to Object[] which is the actual type. This will cause casting
        // error and will be caught by the caller at the lowest level, i.e: the Simulink.java
        // level if the actual type does not match the cast it is intending to
        // get back to.
        // Note that dataObjectArray is an array of 2 elements.
        // The first element is an array which contains only the child item handles.
        // The second element is an array which contains the strings for the child items.

        double[] dataDoubleArray = (double [])dataObjectArray[0];
        String[] dataStringArray = (String [])dataObjectArray[1];

        // A reply for the handle that is already current changes nothing, including
        // fWaitingForData.
        if(dataDoubleArray[0] != fCurrentHandle )
        {
            //Look up whether the level up button has been pressed.
            String tCurrentItem = LookUpItemByHandle(dataDoubleArray[0]);

            MWCommandCenter tCmdCenter = getCommandCenter();
            // An empty table or the -1.0 start value means nothing is shown yet. The reply then
            // becomes the level-0 root item with no parent.
            if((fCurrentHandle == -1.0) || (fItemRecTable.isEmpty()))
            {
                String tResourceName = dataStringArray[0];
                fItemRecTable.put(tResourceName, new ItemRec(0, dataDoubleArray[0], null));
                fLookInChoice.add(tResourceName);
                fLookInChoice.select(tResourceName);
            }
            else //means the chart or resource level has been selected or we are getting children data.
            {
                // A child is added only for a handle not yet in the choice, and only while
                // fWaitingForData is set. Otherwise the reply just moves fCurrentHandle.
                if(!((tCurrentItem == null) && (fWaitingForData)))
                {//Do nothing
                }
                else
                {//the return back date is the child data
                    String tCurrentSelectedItem = fLookInChoice.getSelectedItem();
                    ItemRec tCurrentSelectedItemRec = (ItemRec)(fItemRecTable.get(tCurrentSelectedItem));
                    int tLookInChoiceLevel = tCurrentSelectedItemRec.LevelInTheHierarchy + 1;
                    //The child item is one level below the currently selected item.
                    String tChildItem = dataStringArray[0];
                    for(int iii = 0; iii < tLookInChoiceLevel; iii++) //Add indentations
                    {
                        // Two spaces per level, e.g. a level-2 child gets four leading spaces. The
                        // indented text is also the table key.
                        tChildItem = fIndentString + tChildItem;
                    }
                    //Remove all the "\n" from the string.
                    tChildItem = tChildItem.replace('\n',' ');
                    // Linking the parent to this child lets removeDescendentItems find it later.
                    // Any earlier child link is overwritten.
                    tCurrentSelectedItemRec.ChildItem = tChildItem;
                    fItemRecTable.put(tChildItem, new ItemRec(tLookInChoiceLevel, dataDoubleArray[0], tCurrentSelectedItem));
                    fLookInChoice.add(tChildItem);
                    fLookInChoice.select(tChildItem);
                }    
            }

            // The tooltip, fWaitingForData and fCurrentHandle are updated for every new handle,
            // whether or not an item was added.
            updatePopupTooltip();
            
            //Clear the "fWaitingForData" flag whatever its value is.
            fWaitingForData = false;

            fCurrentHandle = dataDoubleArray[0];
            
            if (tCmdCenter != null) {
                // Re-queried because the current item may have changed to or from the top level.
                tCmdCenter.updateCommand(401);
            }
        }
    }
    
    /***************************************************************************************
     * Simulink dependent portion of LevelControlGroup######################################
     ***************************************************************************************/
    
   /**
    * This method is to instantiate the UI components: labels, a choice, and a button.
    */
    private void construct()
    {       
        // Set up spacing around office family components.
        int tInset = new FlowLayout().getHgap();
          
        // Create the image resource for the level up button and its tooltip.
        fOneLevelUpIcon =  new MWImageResource(fOneLevelUpIconFileName, this);
        fOneLevelUpButton = new MWButton(fOneLevelUpIcon); 
        fButtonTooltip = new MWToolTip(fOneLevelUpButton, sRes.getString("button.GoUpOneLevel"));
            
        // Set the layout of LevelControlGroup to be a Border layout.
        setLayout(new BorderLayout());
            
        // Label: reading "Look in".
        MWPanel textPanel = new MWPanel(new FlowLayout());
        fLookInTextLabel = new MWLabel(sRes.getString("label.LookIn"), 0);
        textPanel.add(fLookInTextLabel);
        // Only the top and bottom are padded, by the layout's horizontal gap.
        textPanel.setInsets(new Insets(tInset, 0, tInset, 0));
        //Add the Label to the West of LeveControlGroup.
        add(textPanel, BorderLayout.WEST);
            
        // Mulitiple choice, i.e. "Look in".
        MWPanel choicePanel = new MWPanel(new GridLayout());
        fLookInChoice = new CustomMWChoice(fLookInTextLabel);
        // An empty hidden tooltip exists from the start, so updatePopupTooltip always has one to
        // dispose.
        fPopupTooltip = new MWToolTip(fLookInChoice, "");
        fPopupTooltip.setVisible(false);
        choicePanel.setInsets(new Insets(tInset, 0, tInset, 0));
        choicePanel.add(fLookInChoice);
        //Add the "fLookInChoice" to the Center of LeveControlGroup.
        add(choicePanel, BorderLayout.CENTER);
            
        //Add the "Go one level up" button to the East of LeveControlGroup. 
        MWPanel buttonPanel = new MWPanel(new FlowLayout());
        buttonPanel.add(fOneLevelUpButton);                    
        add(buttonPanel, BorderLayout.EAST); 
        
        // Now initialize the default states of different components.
        setState(LocalStateFactory.generateState(-400, true));
        // The components must exist before these calls, since setState uses them. Handle -1.0 with
        // an empty table leaves the panel waiting for data, and the first completed() reply seeds
        // the root item.
        setState(LocalStateFactory.generateState(-401, -1.0));
    }//End of "construct()".
    
    /**
     * Look up an item's name in LookInChoise panel by its handle.
     */
    private String LookUpItemByHandle(double aHandle)
    {
        // Linear scan with exact double comparison; returns null when no record matches. If two
        // records share a handle, Hashtable enumeration order decides which name is returned.
        if(fItemRecTable != null)
        {
            for(Enumeration keys = fItemRecTable.keys(); keys.hasMoreElements(); ) 
            {
                String tItemName = (String)keys.nextElement();
                if( ( (ItemRec)(fItemRecTable.get(tItemName)) ).Handle == aHandle )
                    return tItemName;
            }
            return null;
        } 
        return null;       
    }
    
    /**
     * This method is to remove the descendent message of "aItem" from the lookinchoice.
     */
    private void removeDescendentItems(String aItem) 
    {
        //Delete the descendent items of "aItem" by following the
        //"ItemRec.ChildItem" field down the look in choice.
        String tNext = ((ItemRec)(fItemRecTable.get(aItem))).ChildItem;
        // aItem must have a record. The walk stops at a null link or at a name no longer in the
        // table. aItem itself stays, and its ChildItem still names the removed child until
        // completed() overwrites it.
        ItemRec tTestItem;
        while(true)
        {
            if(tNext != null)
            {
                tTestItem = (ItemRec)(fItemRecTable.get(tNext));
                if(tTestItem != null)
                  {
                    fLookInChoice.remove(tNext);  
                    fItemRecTable.remove(tNext);
                    tNext = tTestItem.ChildItem;
                }
                else
                    break;
            }
            else
                break;
        }
        // Update the tooltip according to the changes in the look in choice.
        updatePopupTooltip();
    }
    
    /**
     *  Member variable declaration.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");

    // The text label for LookInChoice.
    private MWLabel fLookInTextLabel;

    // The multiple choice panel "fLookInChoice".
    private CustomMWChoice fLookInChoice;
    
    // The button "fOneLevelUpButton"
    private MWButton fOneLevelUpButton;
    private String fOneLevelUpIconFileName = "resources/GoOneLevelUpIcon.gif";
    private MWImageResource fOneLevelUpIcon;
    
    private MWToolTip fButtonTooltip; //Tooltip for "fOneLevelUpButton".
    private MWToolTip fPopupTooltip;  //Combined tooltip for "fLookInChoice".
    
    /**
     * Set by state -13 and returned by getState(-13); null until then.
     */
    private SimulinkProxy fSimulinkProxy;
    /*
     * This is to record the hierarchical structure of the items in the "fLookInChoice" choice.
     */
    private Hashtable fItemRecTable = new Hashtable();
 
    // The string for the indentation mark in "fLookInChoice" to mark the hierarchy.
    private String fIndentString = "  ";
    
    /*
     * Remember whether the "fLookInChoice" has waited for the data being returned by
     * the Simulink.
     */
    private boolean fWaitingForData;
      
    //Mark the handle for current item in the "fLookInChoice".
    private double fCurrentHandle = -1.0;
}//End of "LevelControlGroup" class
