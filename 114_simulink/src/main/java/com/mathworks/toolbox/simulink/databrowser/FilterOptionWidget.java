package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWChoice;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

// Widget handling logic of the data browser filter
public class FilterOptionWidget extends StateMulticastCmdPanel {

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
    
    // filter label
    private String fFilterOptionLabelText = sRes.getString("string.FilterOption");
    
    // label component that is always placed near main widget
    private MWLabel fFilterOptionLabel;

    // selection area of the class
    private CustomMWChoice fFilterChoice;
      
    // choice items
    private int fDefaultFilterOprion = 0;
    /**
     * Array order fixes the indices used by state -502: 0 is the first string and 4 the last, so
     * reordering changes which item an integer value selects.
     */
    private String[] fFilterChoiceItems = {
        sRes.getString("string.ValidVariables"),
        sRes.getString("string.ValidParameters"),
        sRes.getString("string.SLDataObjects"),
        sRes.getString("string.SLSignalObjects"),
        sRes.getString("string.SLParameterObjects")
    };
    
    // standard constructor of the class 
    public FilterOptionWidget() {
        construct();
    }
    
    // returns component state
    public State getState(int whichState) {
        switch( whichState ) {
            // Always reported as the selected index, even when the selection was set by item text.
            case -502:
                return LocalStateFactory.generateState(whichState,
                        fFilterChoice.getSelectedIndex());  
            case -501:
                boolean enable = isComponentEnabled();
                return  StateFactory.generateState( whichState,
                        enable);
              
            default:
                return super.getState( whichState );
        }
    }
    
    // sets component state
    public synchronized void setState(State state) {
        int stateId = state.getStateId();
        
        switch( stateId ) {
            case -502:
                // this state can be either represented by the integer or by string
                getCommandCenter();
                // A string selects by item text and an integer by position. Any other State type
                // changes nothing but is still marked consumed.
                if (state instanceof StringState) {
                    StringState stateValue = (StringState)state;
                    fFilterChoice.select(stateValue.getValue());
                } else if (state instanceof IntegerState) {
                        IntegerState stateValue = (IntegerState)state;
                        fFilterChoice.select(stateValue.getValue());
                }

                state.setConsumed( true );
                break;                
            case -501:
                BooleanState enabledState = (BooleanState)state;
                boolean enable = enabledState.getValue();
                setComponentEnabled( enable );
                break;
            default:
                super.setState( state );
                break;
        }
    }

    // register objects members of the component
    public void registerCommandSources() {
        MWCommandCenter commandCenter = getCommandCenter();
        
        if(commandCenter != null){   
            commandCenter.addCommandSource(fFilterChoice, 501);
        }
        
        return;
    }

    // construction of the component
    private void construct() {
        // set layout types for the panel
        fFilterOptionLabel = new MWLabel(fFilterOptionLabelText);
        fFilterChoice = new CustomMWChoice(fFilterOptionLabel);

        MWPanel filterLabelPanel = new MWPanel(new BorderLayout());
        MWPanel filterPanel = new MWPanel(new BorderLayout());

        // add items to the choice
        if(fFilterChoiceItems != null) {
            // Items are added in array order, so the choice's positions match the array indices.
            for(int i = 0; i <fFilterChoiceItems.length; i++ ) {
                fFilterChoice.add(fFilterChoiceItems[i]);
            }
        }

        // set layout and entry orientation for the panel
        setLayout( new BorderLayout() );
       
        // set internal layout of components
        filterLabelPanel.setInsets( new Insets(0,0,0,3) ); // right side gap
        // 3 on the label's right plus 3 on the choice's left leaves 6 pixels between them.
        filterPanel.setInsets( new Insets(0,3,0,0) ); // left side gap
        
        // add components to the panels
        filterLabelPanel.add(fFilterOptionLabel);
        filterPanel.add(fFilterChoice);

        // add sub-panels to the main panel
        add( filterLabelPanel, BorderLayout.WEST );
        add( filterPanel, BorderLayout.CENTER );
        
        return;
    }
    
    // returns state variable that defines if component is enabled/disabled
    private boolean isComponentEnabled() {
        // True when either the label or the choice is enabled; both calls always run.
        return fFilterOptionLabel.isEnabled() | fFilterChoice.isEnabled();
    }
    
    // state variables that enable/disable component
    private void setComponentEnabled( boolean enableComponent ) {
       // in order to make it easer, just treat all components in the panel as a single object
       fFilterOptionLabel.setEnabled(enableComponent);
       // The label and the choice always change together.
       fFilterChoice.setEnabled(enableComponent);
    }

};
