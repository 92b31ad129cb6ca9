package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWButton;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.util.ResLoader;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

/**
 * Panel with two toggle buttons. States -301 and -302 carry each button's pressed state. State
 * -300 carries one enable flag shared by both buttons.
 */
public class MasksLinksControlButtonGroup extends StateMulticastCmdPanel
{
    public MasksLinksControlButtonGroup()
    {
       construct();
    }
   
    /**
     * Implementation of setState   
     */
    public synchronized void setState(State s)
    {
         MWCommandCenter tCmdCenter = null; 
         boolean tState = false;
         switch (s.getStateId()) 
        {
            /*
             * 1. Handle the state "SIMULINK_FOLLOW_LINKS_UPDATE".
             *    The state is to show whether the button "fFollowLinksButton" is set or not.
             *    Get the state int his state as true or false and transfer the press status that to
             *    "fFollowLinksButton"
             */
            case -302:
            {
                tCmdCenter = this.getCommandCenter();
                tState = ((BooleanState)s).getValue();
                
                // Only the pressed state changes here. Commands are not re-queried, since their
                // enable depends on -300 alone.
                fFollowLinksButton.setState(tState);
      
                // The state is consumed.
                s.setConsumed(true);     
                break;
            }//END of handling SIMULINK_FOLLOW_LINKS_UPDATE state.
            
            /*
             * 2. Handle the state "SIMULINK_LOOK_UNDER_MASKS_UPDATE".
             *    The state is to show whether the button "fLookUnderMasksButton" is set or not.
             *    Get the state int his state as true or false and transfer the press status that to
             *    "fLookUnderMasksButton"
             */
            case -301:
            {
                tCmdCenter = this.getCommandCenter();
                tState = ((BooleanState)s).getValue();
                
                fLookUnderMasksButton.setState(tState);
      
                // The state is consumed.
                s.setConsumed(true);     
                break;
            }//END of handling SIMULINK_LOOK_UNDER_MASKS-UPDATE state.
            
            /*
             * 3. Handle the SIMULINK_MASK_LINK_ENABLE_UPDATE
             *    Enable the two buttons.
             */
            case -300:
            {
                tCmdCenter = this.getCommandCenter();
                tState =  ((BooleanState)s).getValue();
                fLookUnderMasksButton.setEnabled(tState);
                fFollowLinksButton.setEnabled(tState);
                
                if (tCmdCenter != null) 
                {
                    // Both commands are re-queried so the command center picks up the new enable
                    // value through isCommandEnabled.
                    tCmdCenter.updateCommand(301);
                    tCmdCenter.updateCommand(302);
                }
                
                // The state is consumed.
                s.setConsumed(true);     
          
                break;
            }//End of handling the state SIMULINK_MASK_LINK_ENABLE_UPDATE
          
            default:
                super.setState(s);
                break;
        }// end of switch
    }
     
    /**
     * Implementation of getState   
     */
    public State getState(int aStateId)
    {
        State tState = null;
        switch(aStateId)
       {            
           /*
            * 1.Handle state the "SIMULINK_FOLLOW_LINKS_UPDATE".
            *    The button's state is provided. The the button has been pressed", otherwise
            *    the button should be in the off state.
            */
           case -302:
           {
               // Read from the button itself rather than from a stored copy.
               tState = LocalStateFactory.generateState(-302,
                                                        fFollowLinksButton.getState());
               break;
           }//End of handling state fFollowLinksButton.
           
           /*
            * 2.Handle state the "SIMULINK_LOOK_UNDER_MASKS_UPDATE".
            *    The button's state is provided. The the button has been pressed", otherwise
            *    the button should be in the off state.
            */
           case -301:
           {
               tState = LocalStateFactory.generateState(-301,
                                                        fLookUnderMasksButton.getState());
               break;
           }//End of handling state fLookUnderMasksButton.
           
           /*
            *3.Handle state "SIMULINK_MASK_LINK_ENABLE_UPDATE".
            *   If both two button are enabled, then the return value is true, false otherwise.
            */
           case -300:
           {        
               boolean tState1 = fLookUnderMasksButton.isEnabled(); 
               boolean tState2 = fFollowLinksButton.isEnabled();
               // Non-short-circuit AND; true only when both buttons are enabled. setState(-300)
               // always sets the two together.
               tState = LocalStateFactory.generateState(-300, tState1 & tState2);
              
               break;
           }//End of handling state "SIMULINK_MASK_LINK_ENABLE_UPDATE".
           
           default:
           {
               tState = super.getState(aStateId);
           }
       }
       return tState;      
    }    
    
    /**
     * Disable the commands whenever the state of "fLookUnderMasksButton" or 
     * "fFollowLinksButton" equals to "false".
     */
    public boolean isCommandEnabled(int aCommand)
    {
       switch (aCommand)
       {
            case 301:                
            case 302:
                // Both commands follow the buttons' enabled flags, not whether a button is
                // pressed.
                return ((BooleanState)getState(-300)).getValue();
            default:
                return super.isCommandEnabled(aCommand);
       }
    }   
    /**
     *  {@inheritDoc}
     */
    public void registerCommandSources()
    {
        // Command 301 belongs to the look-under-masks button and 302 to the follow-links button.
        // unregisterCommandSources must remove the same pairs.
        MWCommandCenter tCmdCenter = this.getCommandCenter();     
        if(tCmdCenter != null)
        {
           // Register the buttons with their associated commands.
           tCmdCenter.addCommandSource(fLookUnderMasksButton, 301);   
           tCmdCenter.addCommandSource(fFollowLinksButton, 302);    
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
           tCmdCenter.removeCommandSource(fLookUnderMasksButton, 301);
           tCmdCenter.removeCommandSource(fFollowLinksButton, 302);   
        }
    }
    /**
     * This method is to instantiate the two buttones and their tooltips, and then 
     * to update the command control states. 
     */
    private void construct()
    {           
        // Create a resource loader for this panel.
        ResLoader tResLoader = new ResLoader(this);
        
        // Create the MWButton objects.
        fLookUnderMasksIcon =  new MWImageResource(fLookUnderMasksIconFileName, this);
        fFollowLinksIcon =  new MWImageResource(fFollowLinksIconFileName, this);
        
        // The buttons are created before the setState calls at the end of construct, since those
        // calls use them.
        fLookUnderMasksButton =  new CustomMWButton(fLookUnderMasksIcon);
        fFollowLinksButton =  new CustomMWButton(fFollowLinksIcon);
              
        // Create the tooltips for the buttons.
        fLookUnderMasksButtonTooltip = 
            new MWToolTip(fLookUnderMasksButton, sRes.getString("tooltip.LookUnderMasks"));
        fFollowLinksButtonTooltip = 
            new MWToolTip(fFollowLinksButton, sRes.getString("tooltip.FollowLinks"));
        
        //Set the buttons' behavior.
        fLookUnderMasksButton.setBehavior(1);
        fFollowLinksButton.setBehavior(1);
        
        // Set layout of the panel to flow layout with no space around the components.
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        
        // Now add the two buttons inside this panel.
        add(fLookUnderMasksButton);
        add(fFollowLinksButton);

        // Initialize the states about their enable/disable status or their pushed/popoffstatus.
        setState(LocalStateFactory.generateState(-300, true));
        // Both buttons start unpressed; the -300 call just above enables them.
        setState(LocalStateFactory.generateState(-301, false));
        setState(LocalStateFactory.generateState(-302, false));
        
    }
    
    /**
     * Member variable declaration.
     */ 
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
   
    /*The two buttons in the panel*/
    private MWButton fLookUnderMasksButton;
    private MWButton fFollowLinksButton;
    
    /*The two tooltips for the two buttons in the panel.*/
    private MWToolTip fLookUnderMasksButtonTooltip;
    private MWToolTip fFollowLinksButtonTooltip;
    
    /*Icon file names for the two buttones.*/
    private String fLookUnderMasksIconFileName = "resources/LookUnderMasksIcon.gif";
    private String fFollowLinksIconFileName = "resources/FollowLinksIcon.gif";
    
    /*The icons for the two buttons.*/
    private MWImageResource fLookUnderMasksIcon;
    private MWImageResource fFollowLinksIcon;
}//End of class "MasksLinksControlButtonGroup".
