package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWChoice;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWCombobox;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.DoubleState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.ObjectState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <p><code>FilterOptionWidget</code> widget is typically used in the selection
 * dialog as a tool to select required objects by name or filtering options.</p>
 * 
 *
 */
public class FilterOptionWidget extends StateMulticastCmdPanel
{
    // ------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------

    public FilterOptionWidget()
    {
        super();
        
        // construct() runs inside the constructor, so subclass calls to setFilterOptions or
        // setDefaultFilterOption made after super() come too late to affect it.
        construct();
    }

    public FilterOptionWidget(final String label)
    {
        // The field initializer has already set the default "label.Name" text; this replaces it
        // before construct() creates the label.
        fNameLabelText = label;
        construct();
    }


    // ------------------------------------------------------------------------------
    // Override StateBroadcastingCmdPanel's abstract methods
    // ------------------------------------------------------------------------------

    /**
     * Responsible for managing the states related to the name combobox and the
     * filter option choice.
     * 
     * @param state the state that contains the information about the attribute,
     *             including the type of the state and the value.
     * 
     * @see com.mathworks.toolbox.simulink.util.state.State
     */
    public synchronized void setState(final State state)
    {
        // -610 and -611 are the name combobox's enable flag and text; -620 and -621 are the filter
        // choice's enable flag and selection; other ids go to the superclass.
        switch(state.getStateId())
        {
            case -620:
            {
                MWCommandCenter commandCenter = getCommandCenter();
                boolean         newEnable     = ((BooleanState)(state)).getValue();

                // enable/disable the choice list
                fFilterChoice.setEnabled(newEnable);

                // update the corresponding command
                if(commandCenter!=null)
                {
                    // 601 is the command id registered for fFilterChoice; isCommandEnabled(601)
                    // reads the enable flag just set.
                    commandCenter.updateCommand(601);
                }

                state.setConsumed(true);

                break;
            }   // case -620 (filter option enable)


            case -621:
            {
                getCommandCenter();

                // Accepts either an item string or an item index; any other state type changes
                // nothing but is still consumed.
                if(state instanceof StringState)
                {
                    fFilterChoice.select(((StringState)(state)).getValue());
                }
                else
                {
                    if(state instanceof IntegerState)
                    {
                        fFilterChoice.select(((IntegerState)(state)).getValue());
                    }
                }

                state.setConsumed(true);

                break;
            } // case -621 (filter option)
            
            case -610:
            {
                // A -610 state must be a BooleanState. Unlike -620, no command is updated here.
                boolean newEnable = ((BooleanState)(state)).getValue();
                
                // disable the MWCombobox
                fNameCombobox.setEnabled(newEnable);
                
                state.setConsumed(true);

                break;                
            }   // case -610 (combobox enable)
            
            case -611:
            {
                // the text content is only read, it is not applied to the combobox
                if(state instanceof StringState)
                {
                    ((StringState)(state)).getValue();
                }
                else if(state instanceof DoubleState)
                {
                    ((DoubleState)(state)).getValue();
                }
                state.setConsumed(true);

                break;                
            }   // case -611 (combobox text content)
            
            default:
            {
                super.setState(state);
                break;
            }
        }   // switch(state.getStateId())
    }


    /**
     * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel
     */
    public State getState(final int stateId)
    {
        State    returnState;
        
        switch(stateId)
        {
            case -610:
            {
                returnState = LocalStateFactory.generateState(-610,
                                                              fNameCombobox.isEnabled());
                break;
            }   // case -610 (combobox enable)
            
            case -620:
            {
                returnState = LocalStateFactory.generateState(-620,
                                                              fFilterChoice.isEnabled());
                              
                break;
            }   // case -620 (filter option enable)

            case -621:
            {
                // Read back as the selected item, while construct() sets it by index;
                // setState(-621) accepts either form.
                returnState = LocalStateFactory.generateState(-621,
                                                              fFilterChoice.getSelectedItem());
                break;
            }

            case -611:
            {
                returnState = LocalStateFactory.generateState(-611,
                                                              fNameCombobox.getText());
                break;
            }   // case -611 (combobox text content)
            
            default:
            {
                returnState = super.getState(stateId);
            }
        }   // switch(stateId)

        return returnState;
    }


    /**
     * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel
     */
    public boolean isCommandEnabled(final int commandId)
    {
        boolean returnYesNo = false;

        switch(commandId)
        {
            case 601:
            {
                // Command 601 is enabled exactly when the filter choice is.
                returnYesNo= ((BooleanState)(getState(-620))).getValue();
                break; 
            }
        
            default:
                returnYesNo = super.isCommandEnabled(commandId);
        }

        return returnYesNo;
    }

    /**
     * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel
     */
    public void registerCommandSources()
    {
        MWCommandCenter commandCenter = getCommandCenter();

        if(commandCenter!=null)
        {
            commandCenter.addCommandSource(fFilterChoice, 601);
            commandCenter.addCommandSource(fNameCombobox, 11);
        }
    }


    /**
     * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel
     */
    public void unregisterCommandSources()
    {
        MWCommandCenter commandCenter = getCommandCenter();

        if(commandCenter!=null)
        {
            commandCenter.removeCommandSource(fFilterChoice, 601);
            commandCenter.removeCommandSource(fNameCombobox, 11);
        }
    }

    // ------------------------------------------------------------------------------
    // Command handling
    // ------------------------------------------------------------------------------
    public void doCommand(final int commandId)
    {
        switch(commandId)
        {
            case 502:
            {
                // The -502 state holds three parallel arrays: handles as double[], names and types
                // as String[], all indexed alike and at least as long as the handles.
                Object[]    newSelectionBlock = 
                                        (Object[])(((ObjectState)(getChainRoot().lookupState(-502))).getValue());

                double[]    newSelectionHandles   = (double [])(newSelectionBlock[0]);
                String[]    newSelectionNames     = (String [])(newSelectionBlock[1]);
                String[]    newSelectionTypes     = (String [])(newSelectionBlock[2]);
                String    selectionName        = "";
                boolean    validSelection       = false;

                // sanity check
                if((newSelectionHandles==null)||(newSelectionHandles.length==0))
                {
                    // With no handles the attached handles are dropped and the name text is
                    // cleared below.
                    fAttachedHandles = null;
                }
                else
                {
                    Vector finalSelectionHandles = new Vector();
                    Vector finalSelectionNames = new Vector();
                    for(int i = 0; i < newSelectionHandles.length; i++)
                    {
                        // objects without a type or with an excluded type are skipped
                        boolean excluded = false;
                        // fExcludedTypes must be set before a 502 command arrives. With an empty
                        // list this loop never runs, so every object is kept, null-typed ones
                        // included.
                        for(int j = 0; j < fExcludedTypes.length; j++)
                        {
                            // The null test comes first so equals is never called on a null type.
                            if(newSelectionTypes[i]==null || newSelectionTypes[i].equals(fExcludedTypes[j]))
                            {
                                excluded = true;
                                break; // on to next object
                            }
                        }

                        if(!excluded)
                        {
                            // none matched! We're good add it to the list:
                            finalSelectionHandles.addElement(new Double(newSelectionHandles[i]));
                            // Handles and names are added together, so index i still pairs them
                            // after filtering.
                            finalSelectionNames.addElement(newSelectionNames[i]);
                        }
                    }

                    // check to see if we've got real objects
                    validSelection = finalSelectionNames.size() > 0;
                    
                    // finally gather the real ones
                    if(validSelection)
                    {
                        newSelectionNames = new String[finalSelectionNames.size()];
                        finalSelectionNames.copyInto(newSelectionNames);
                        
                        newSelectionHandles = new double[finalSelectionHandles.size()];
                        for(int i = 0; i < newSelectionHandles.length; i++)
                        {
                            newSelectionHandles[i] = ((Double)(finalSelectionHandles.elementAt(i))).doubleValue();
                        }
                        // When every object is excluded this line is skipped, so the previous
                        // handles stay while the text is still cleared.
                        fAttachedHandles = newSelectionHandles;
                        
                        
                        // combine all newSelectionNames entries as one string:
                        if(newSelectionNames.length>1)
                        {
                            // Several names are quoted and joined with ", ": names A and B give
                            // "A", "B". A single name is shown bare, without quotes.
                            selectionName = new StringBuffer("\"").append(newSelectionNames[0]).append("\"").toString();

                            // add in the rest of the list
                            for(int i = 1; i < newSelectionNames.length; i++)
                            {
                                selectionName = new StringBuffer(selectionName).append(", \"").append(newSelectionNames[i]).append("\"").toString();        
                            }
                        }
                        else
                        {
                            selectionName  = newSelectionNames[0];
                        }
                    }
                }
                // Runs on every path, so an empty or fully excluded selection leaves the name
                // field empty.
                fNameCombobox.setText(selectionName);

                break;
            }   // case 502 (navigation entry selected)

            default:
                super.doCommand(commandId);
        }   // switch(commandId)
    }

    // ------------------------------------------------------------------------------
    // protected methods
    // ------------------------------------------------------------------------------
    protected void setFilterOptions(String[] filterList)
    {
        // Read only by construct(); a call made after it does not change the choice list.
        fFilterChoiceItems = filterList;
    }
    
    protected void setDefaultFilterOption(int whichItem)
    {
        fDefaultFilterOprion = whichItem;
    }
    
    protected void setExcludedTypes(String[] excludeTypes)
    {
        fExcludedTypes = excludeTypes;
    }

    // ------------------------------------------------------------------------------
    // construction and preferences helpers
    // ------------------------------------------------------------------------------
    protected void construct()
    {
        // we use border layout
        setLayout(new BorderLayout());

        // add a 5 unit margin on the right and left
        setInsets(new Insets(0, 5, 0, 5));

        // label panel
        MWPanel    labelPanel = new MWPanel(new GridLayout(2, 1, 1, 1));

        // pad the label panel at the top, bottom and right
        labelPanel.setInsets(new Insets(5, 0, 5, 3));
        
        // and add the labels
        fNameLabel = new MWLabel(fNameLabelText, 0);
        // Labels are added in the same order as the fields in majorPanel, name first, so each
        // label lines up with its field in the two-row grids.
        labelPanel.add(fNameLabel);
        fFilterOptionLabel = new MWLabel(fFilterOptionLabelText, 0);
        labelPanel.add(fFilterOptionLabel);
        
        add(labelPanel, BorderLayout.WEST);

        // major panel
        MWPanel    majorPanel = new MWPanel(new GridLayout(2, 1, 5, 8));

        majorPanel.setInsets(new Insets(10, 3, 10, 0));
        

        
        // generate very customized MWCombobox
        fNameCombobox = new LocalCustomMWCombobox(fNameLabel);
        // Created after fNameLabel, which it takes; its constructor fills the dropdown from stored
        // preferences.
        majorPanel.add(fNameCombobox);

        // now the filter choice box
        fFilterChoice = new CustomMWChoice(fFilterOptionLabel);
        majorPanel.add(fFilterChoice);

        // fill in the filter options, if any were supplied
        if(fFilterChoiceItems!=null)
        {
            // A null item list leaves the choice empty.
            for(int i = 0; i < fFilterChoiceItems.length; i++)
            {
                fFilterChoice.add(fFilterChoiceItems[i]);
            }
        }
        

        // finally, add it to this
        add(majorPanel, BorderLayout.CENTER);

        // initialize the components states
        setState(LocalStateFactory.generateState(-610, true));
        // -611 is only read by setState, so the -1.0 leaves the text box as it is.
        setState(LocalStateFactory.generateState(-620, true));
        setState(LocalStateFactory.generateState(-611, -1.0));
        // Index 0 unless setDefaultFilterOption ran before construct().
        setState(LocalStateFactory.generateState(-621, fDefaultFilterOprion));
    }

    /**
     * retrieveSelectionsFromPreferences: returns the stored selections up to the
     * first empty entry.
     */
    private String[] retrieveSelectionsFromPreferences()
    {
        // retrieve selections from preferences file -> up to 10!
        String[]    prefs = getPreferencesContent();
        String[]    selections = null;

        // count our number of selections:
        Vector    selectionVector = new Vector();

        // Stops at the first empty slot, so entries after a gap are not returned; with nothing
        // stored the result is an empty array.
        for(int i = 0; i < prefs.length; i++)
        {
            if(!prefs[i].equals(""))
            {
                selectionVector.addElement(prefs[i]);
            }
            else
            {
                break; // past last entry
            }
        }

        // finally copy over the selections into our final selection structure
        selections = new String[selectionVector.size()];
        selectionVector.copyInto(selections);
        
        return selections;
    } // retrieveSelectionsFromPreferences()
    
    /**
     * updateSelectionsInPreferences: puts the new selection on top of the stored
     * selections.
     */
    private void updateSelectionsInPreferences(String newSelection)
    {
        // get the old selections:
        String[]    oldSelection = getPreferencesContent();

        // One slot larger so the new entry goes first; setPreferencesContent writes only 10, so
        // with 10 stored the old slot 9 is dropped. A repeated entry is stored again, not moved.
        String[]    newSelections =  new String[oldSelection.length + 1];

        // update the new selections:
        newSelections[0] = newSelection;
        for(int i = 0; i < oldSelection.length; i++)
        {
            newSelections[i + 1] = oldSelection[i];
        }
        
        setPreferencesContent(newSelections);
    } // updateSelectionsInPreferences()
    
    /**
     * getPreferencesContent: return all the preferences currently stored for
     * selection.
     */
    private String[] getPreferencesContent()
    {
        // Always SELECTION_MEMORY_DEPTH entries; unset slots come back as "".
        String[]    selections = new String[SELECTION_MEMORY_DEPTH];

        // retrieve the selections
        for(int i = 0; i < SELECTION_MEMORY_DEPTH; i++)
        {
            selections[i] = Prefs.getStringPref(
                                                    fPrefKeys[i], 
                                                    "");
        }
            
        return selections;
    } // getPreferencesContent()
    
    /**
     * setPreferencesContent: puts all the preferences into the preference file
     * for the next time around.
     */
    private void setPreferencesContent(String[] items)
    {
        // Null writes nothing.
        if(items==null)
        {
            return;
        }

        // we only can update the first items.length entries, so use the minimum of items and SELECTION_MEMORY_DEPTH
        int    totalElements = Math.min(items.length, SELECTION_MEMORY_DEPTH);

        // save the selections
        for(int i = 0; i < totalElements; i++)
        {
            // With fewer than 10 items the higher slots keep their old values.
            Prefs.setStringPref(
                                        fPrefKeys[i], 
                                        items[i]);
        }
    } // setPreferencesContent()


    // ------------------------------------------------------------------------------
    // Override the actionPerformed method of the CustomMWCombobox class
    // ------------------------------------------------------------------------------
    private class LocalCustomMWCombobox extends CustomMWCombobox
    {
        public LocalCustomMWCombobox(
                                final String label,
                                final String[] items,
                                final MWLabel labelComponent)
        {
            super(label, items, labelComponent);

            // Enter calls actionPerformed(null); actionPerformed acts only on a null event, so
            // other events do nothing.
            getTextField().addKeyListener( 
                new KeyAdapter() 
                {
                    public void keyPressed(KeyEvent event) 
                    {
                        // test for return. if return is pressed, we are going to execute 
                        // this combobox as if an action was performed (selection of the name)
                        if(event.getKeyCode()==KeyEvent.VK_ENTER)
                        {
                            actionPerformed(null);
                        }
                    }
                });
            
            // get the latest selections from preferences:
            String[] selections = retrieveSelectionsFromPreferences();

            // memorize the current selections
            this.removeAllItems();
            // Stored selections fill the dropdown newest first, replacing the items passed in.
            for(int i = 0; i < selections.length; i++)
            {
                this.addItem(selections[i]);
            }
        }
        
        /**
         * Empty label and no items; the preference entries fill the list instead.
         */
        public LocalCustomMWCombobox(
                                final MWLabel labelComponent)
        {
            // use default setting
            this("", new String[0], labelComponent);
        }
        
        /**
         * actionPerformed handles the action performed directly and effectively replaces
         * the super{CustomMWCombobox}.actionPerformed()
         * 
         */
        public void actionPerformed(ActionEvent e)
        {
            // only the return key in the text field triggers the action
            if(e==null)
            {
                String text = getText();

                // Null or empty text is neither stored nor passed to the superclass action.
                if(text!=null&&text.length()>0)
                {
                    this.getSelectedIndex();

                    // add selection to top of list, and pump into preferences:
                    updateSelectionsInPreferences(text);
                    
                    // Read back from preferences so the dropdown shows exactly the stored list,
                    // capped at 10 and cut at the first blank.
                    String[]    selections = retrieveSelectionsFromPreferences();
                    
                    // memorize the current selections
                    this.removeAllItems();
                    for(int i = 0; i < selections.length; i++)
                    {
                        this.addItem(selections[i]);
                    }
                    
                    // The superclass action sees the null event, after the stored list is updated.
                    super.actionPerformed(e);
                }
            }
        }
    }


    // ------------------------------------------------------------------------------
    // Private variables
    // ------------------------------------------------------------------------------
    /**
     * name label text.
     */
    private String fNameLabelText = sRes.getString("label.Name");
    
    /**
     * Label for the name field
     */
    private MWLabel fNameLabel;

    /**
     * An editable combo-box for names
     * @see CustomMWCombobox
     */
    private LocalCustomMWCombobox fNameCombobox;
    
    /**
     * filter option text label
     */
    private String fFilterOptionLabelText = sRes.getString("label.FilterOption");
    
    /**
     * Label for the filter option choice
     */
    private MWLabel fFilterOptionLabel;
    /**
     * A select-one list for filtering options
     * @see CustomMWChoice
     */
    private CustomMWChoice fFilterChoice;
    
    /**
     * Null until the protected setters run.
     */
    private String[] fFilterChoiceItems;
    private int fDefaultFilterOprion;    
    private String[] fExcludedTypes;
    /**
     * Handles of the last accepted selection, in the same order as the names shown; null after a
     * selection with no handles.
     */
    private double[] fAttachedHandles;
    
    /**
     * Sets both the number of remembered selections and the number of preference keys.
     */
    private static final int SELECTION_MEMORY_DEPTH = 10;

    // declare our preferences strings to save:
    private static String    fBasePrefKeyStr = "SimulinkSelectionDialogSelectionEntry";
    private static String []    fPrefKeys = new String[SELECTION_MEMORY_DEPTH];

    static
    {
        // initialize all preferences keys:
        for(int i = 0; i < SELECTION_MEMORY_DEPTH; i++)
        {
            // Keys are base name, underscore and slot index:
            // SimulinkSelectionDialogSelectionEntry_0 through
            // SimulinkSelectionDialogSelectionEntry_9.
            fPrefKeys[i] = new StringBuffer().append(fBasePrefKeyStr).append("_").append(i).toString();
        }
    } // {static}

    private static ResourceBundle sRes = 
            ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}
