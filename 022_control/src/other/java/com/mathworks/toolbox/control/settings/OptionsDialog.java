package com.mathworks.toolbox.control.settings;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

/**
 * OptionsDialog is the MJFrame which provides the means to enter the simulation and optimization
 * options.  It contains up to two tabbed panels, one for the simulation options and one for the
 * optimization options.
 */

public class OptionsDialog extends MJFrame {

    //DECLARE VARIABLES
    private static final String key = "optionsdialog.";
    private static final String resStr = "com.mathworks.toolbox.control.resources.Explorer_Dialogs";
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);
    public static final String SPE = "SPE";
    public static final String SRO = "SRO";
    
    private MJTabbedPane tabPanel = new MJTabbedPane();
    private OptimOptionPanel optimOptionPanel;
    private SimOptionPanel simOptionPanel;
    private MJButton okButton, cancelButton, helpButton, applyButton;
    private boolean showSimOptions;
    private boolean showOptOptions;
    
    //CONSTRUCTORS
    //shows both the simulation and optimization options
    public OptionsDialog(final Frame frame, String methodType) {
        
        // Closing only hides the frame, so the same dialog and its entered options can be shown
        // again. Only dispose releases it.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        showSimOptions = true;
        showOptOptions = true;
        createWidgets(methodType);
        // pack runs after the widgets exist, so the fixed size fits the content.
        pack();
        setResizable(false); 
        // A null frame centres the dialog on the screen.
        setLocationRelativeTo(frame);
    } 
    
    //constructor
    public OptionsDialog(final Frame frame, String methodType, boolean showSim, boolean showOpt) {
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        showSimOptions = showSim;
        showOptOptions = showOpt;
        createWidgets(methodType);
        pack();
        setResizable(false);     
        setLocationRelativeTo(frame);
    }
    
    public void dispose(){    
        // After dispose, both panel getters return null.
        simOptionPanel.removeAll(); simOptionPanel=null;
        optimOptionPanel.removeAll(); optimOptionPanel=null;
        tabPanel.removeAll(); tabPanel=null;
        removeAll();
        super.dispose();
    }
    
    //CREATEWIDGETS
    //Creates the widgets which comprise the panel and places them in the layout
    
    public void createWidgets(String methodType) {
        
        //Declare and name the buttons and panels
        okButton = new MJButton(resources.getString("button.ok"));
        cancelButton = new MJButton(resources.getString("button.cancel"));
        helpButton = new MJButton(resources.getString("button.help"));
        applyButton = new MJButton(resources.getString("button.apply"));
        // The simulation panel always receives methodType. A null methodType throws at the equals
        // call.
        simOptionPanel = new SimOptionPanel(methodType);
        // Only "SPE" selects the SPE optimization panel. Any other value, SRO included, gets the
        // SRO panel.
        if (methodType.equals(SPE))
            optimOptionPanel = new SPEOptimOptionPanel();
        else optimOptionPanel = new SROOptimOptionPanel();                
        
        //split string while deleting the | separator from the string passed in
        String[] tabNames = utils.tokenize(resources.getString(key + "tabs"),"|");     
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        
        //Set the content panel's layout manager as gridbag!
        getContentPane().setLayout(layout);
         
        //Set the name of the Dialog box using end user strings and info
        setTitle(resources.getString(key + "title"));
        
        // The layout has one row with as many equal-width columns as there are buttons, separated
        // by 5-pixel gaps.
        MJPanel buttonPanel = new MJPanel(new GridLayout(1,0,5,5));
        buttonPanel.add(okButton);  
        buttonPanel.add(cancelButton); 
        buttonPanel.add(helpButton);  
        buttonPanel.add(applyButton);
        
        // The "tabs" resource must yield at least two |-separated names: the first is for
        // simulation and the second for optimization. The simulation tab comes first when shown.
        if ( showSimOptions )
            tabPanel.add(tabNames[0], simOptionPanel);
        if ( showOptOptions )
            tabPanel.add(tabNames[1], optimOptionPanel);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        // REMAINDER ends the row, so the tab panel and the button panel each take a full row, with
        // the tabs on top.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(0,0,5,0);
        constraints.weightx = 1;
        // The tab panel takes all the extra space, and the 5-pixel bottom inset separates it from
        // the buttons.
        constraints.weighty = 1;
        //Add the tabPanel to the content panel    
        getContentPane().add(tabPanel, constraints);
        
        // The buttons stay at their preferred size, are centred, and get no extra height.
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weighty = 0;
        //Add the buttonPanel to the content panel    
        getContentPane().add(buttonPanel, constraints);      
        
    }  
    
    //GETTERS
    //getOkButton()
    public MJButton getOkButton() {
        //is used to get the 'OK' button from the types options dialog widget
        return (okButton);
    } //end getOkButton
    
    //getCancelButton()
    public MJButton getCancelButton() {
        //is used to get the 'Cancel' button from the types options dialog widget
        return (cancelButton);
    } //end getCancelButton
    
    //getHelpButton()
    public MJButton getHelpButton() {
        //is used to get the 'Help' button from the types options dialog widget
        return (helpButton);
    } //end getHelpButton
    
    //getApplyButton()
    public MJButton getApplyButton() {
        //is used to get the 'Apply' button from the types options dialog widget
        return (applyButton);
    } //end getApplyButton
    
    //getOptimOptionPanel()
    public OptimOptionPanel getOptimOptionPanel() {
        //returns the OptimOptionPanel wigdet
        return (optimOptionPanel);
    } //end getOptimOptionPanel
    
    //getSimOptionPanel()
     public SimOptionPanel getSimOptionPanel() {
        //returns the SimOptionPanel widget
        return (simOptionPanel);
    } //end getSimOptionPanel
    
    //SETTERS
    public void setSelectedIndex(final int index) {
        
        // The index counts only the tabs that were added. With the simulation options hidden, 0 is
        // the optimization tab.
        Runnable updateAComponent = new Runnable() {
            public void run() {
                OptionsDialog.this.tabPanel.setSelectedIndex(index);
            } 
        }; 
        utils.invokeInEventThread(updateAComponent);
    
    }
    
}
