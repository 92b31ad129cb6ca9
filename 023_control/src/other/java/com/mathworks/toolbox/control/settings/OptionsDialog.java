/*
 * Non-modal frame that shows simulation, optimization and parallel option panels as tabs above a
 * row of OK, Cancel, Help and Apply buttons. The buttons get no listeners here; outside code wires
 * them and reads the panels through the getters. The mode string is passed to SimOptionPanel and
 * chooses the optimization panel: "SPE" builds SPEOptimOptionPanel and any other value
 * SROOptimOptionPanel. All three panels are always built, but the show flags decide which become
 * tabs, so tab positions shift when one is hidden.
 */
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

/** This is a dialog containing the option settings.  This is not a modal dialog.
 */

public class OptionsDialog extends MJFrame {
    private static final long serialVersionUID = 24362462L;
    // final class values
    private final static String key = "optionsdialog.";
    /**
     * Same bundle that supplies button labels, the title and the tab names under the
     * "optionsdialog." prefix.
     */
    private final static String resStr = "com.mathworks.toolbox.control.resources.Explorer_Dialogs";

    // class variables
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);
    
    public final static String SPE = "SPE";
    public final static String SRO = "SRO";

    // widget variables
    private MJTabbedPane      tabPanel             = new MJTabbedPane();
    private OptimOptionPanel  optimOptionPanel;
    private SimOptionPanel    simOptionPanel;
    private ParallelOptionPanel       parallelOptionPanel;
    private MJButton          okButton;
    private MJButton          cancelButton;
    private MJButton          helpButton;
    private MJButton          applyButton;

    
    // members to show or hide certain panel
    private boolean showSimOptions;
    private boolean showOptOptions;
    private boolean showParallelOptions;
    /** Constructs the dialog with all option tabs.
     */
    public OptionsDialog(Frame frame, String mode)
    {
        // Closing the window only hides it, so the same frame and its panel contents can be shown
        // again.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        showSimOptions = true;
        showOptOptions = true;
        showParallelOptions = true;
        // The show flags must be set before this call because createWidgets reads them when adding
        // tabs.
        createWidgets(mode); // initialising the GUI variables.
        // pack must follow createWidgets so the frame is sized to the finished contents before it
        // is made fixed-size and centred on the given frame.
        pack();
        setResizable(false);
        setLocationRelativeTo(frame);
    }

    /** Constructs the dialog depending on which options we want to show.
     */ 
    
    public OptionsDialog(Frame frame, String mode, boolean doShowSimOptions, boolean doShowOptOptions, boolean doShowParallelOptions)
    {
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        showSimOptions = doShowSimOptions;
        showOptOptions = doShowOptOptions;
        showParallelOptions = doShowParallelOptions;
        createWidgets(mode); // initialising the GUI variables.
        pack();
        setResizable(false);
        setLocationRelativeTo(frame);
    }

    public void
    dispose() {
        // Each panel is emptied and released before the frame's own dispose; this relies on
        // createWidgets having built all three, which both constructors do.
        simOptionPanel.removeAll();
        simOptionPanel = null;

        optimOptionPanel.removeAll();
        optimOptionPanel = null;

        parallelOptionPanel.removeAll();
        parallelOptionPanel = null;

        tabPanel.removeAll();
        tabPanel = null;

        this.removeAll();
        super.dispose();

    }

    public void
    createWidgets( final String mode )
    {
        // initializing the button objects
        okButton    = new MJButton( resources.getString("button.ok") );
        okButton.setName("btnOk");

        cancelButton= new MJButton( resources.getString("button.cancel") );
        cancelButton.setName("btnCancel");

        helpButton  = new MJButton( resources.getString("button.help") );
        helpButton.setName("btnHelp");
        
        applyButton  = new MJButton(resources.getString("button.apply"));
        applyButton.setName("btnApply");
        
        // initializing the option panels
        simOptionPanel = new SimOptionPanel(mode);
        
        // spe or sro optim option panel
        if(mode.equals(SPE)) {
            optimOptionPanel = new SPEOptimOptionPanel();
        } else {
            optimOptionPanel  = new SROOptimOptionPanel();
        }
        
        parallelOptionPanel = new ParallelOptionPanel();

        // creating the tab title strings
        String[] tabs  = ExplorerUtilities.tokenize( resources.getString(key + "tabs"), "|");
        // creating the layout parameters
        GridBagLayout gb         = new GridBagLayout();
        GridBagConstraints c     = new GridBagConstraints();
        this.getContentPane().setLayout(gb);

        this.setTitle( resources.getString(key + "title") );

        // creating the button panel
        MJPanel buttonPanel = new MJPanel( new GridLayout(1, 0, 5, 5) );    
        buttonPanel.add( okButton ); 
        buttonPanel.add( cancelButton );
        buttonPanel.add( helpButton );
        buttonPanel.add( applyButton );

         // add panels to the tabbed panel
        if (showSimOptions) {
            tabPanel.add( tabs[0], simOptionPanel );
        }
        if (showOptOptions) {
            tabPanel.add( tabs[1], optimOptionPanel );
        }
        if (showParallelOptions) {
            tabPanel.add( tabs[2], parallelOptionPanel );
        }

        /* This is the layout code for the container with GridBagLayout layout */
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 0, 5, 0);
        c.weightx = 1;
        c.weighty = 1;
        this.getContentPane().add( tabPanel, c);
        // The button row gets no extra height and sits centred at its natural size under the tabs.
        c.weighty = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        this.getContentPane().add( buttonPanel, c);
    }

    public MJButton
    getOkButton()
    { return okButton; }

    public MJButton
    getCancelButton()
    { return cancelButton; }

    public MJButton
    getHelpButton()
    { return helpButton; }

    public MJButton
    getApplyButton() 
    {
        return applyButton;
    }
    
    public OptimOptionPanel
    getOptimOptionPanel()
    { return optimOptionPanel; }

    public SimOptionPanel
    getSimOptionPanel()
    { return simOptionPanel; }
    
    public ParallelOptionPanel
    getParallelOptionPanel() 
    {
        return parallelOptionPanel;
    }
        

    public void
    setSelectedIndex( final int index )
    {
        Runnable runnable = new Runnable(){
            public void run()
            {
                // The index counts only tabs that were added, so with the sim panel hidden index 0
                // is the optimization tab.
                tabPanel.setSelectedIndex( index );
            }
        };
        utils.invokeInEventThread( runnable );
    }

    public int
    getSelectedIndex()
    { return tabPanel.getSelectedIndex(); }

}
