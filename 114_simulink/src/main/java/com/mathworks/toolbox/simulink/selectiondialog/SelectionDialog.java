package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.toolbox.simulink.selectiondialog.constructor.SelectionPanelBuilder;
import com.mathworks.toolbox.simulink.selectiondialog.constructor.SelectionPanelConstructor;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 *  General Resource Life Cycle
 *  1. Instantiate SelectionDialog object
 *  2. constructSelectionPanel:
 *     call SelectionPanelBuilder to construct the UI components needed in the Panel.
 *     SelectionPanel is added to the center of the dialog.
 *  3. call showDialog() to start interact with the UI.
 *  4. call getSelectionData() to get the selected object.
 *  5. call disposeSelectionDiaog() to empty the dialog.
 */
public abstract class SelectionDialog  implements MWCommandTarget
{

    /**
     * aSWidth and aSHeight are the screen size and are used only for centering. -1 in either
     * leaves placement to the frame.
     */
    public SelectionDialog(String aDialogTitle, int aSWidth, int aSHeight) {
        fDialogTitle = aDialogTitle;
        fTitle = aDialogTitle;
        fScreenWidth = aSWidth;
        fScreenHeight = aSHeight;
    }

    /**
     * constructSelectionPanel must have run first, since fSPanel goes into the center. Each call
     * builds a new frame and new buttons.
     */
    public void showDialog() {
        fSDialog = new MWFrame(fTitle != null ? fTitle : fDialogTitle);
        //Add the window closing and OK Cancel Help listeners
        fSDialog.addWindowListener(new OSDWindowAdapter());
        MWPanel tCenterPanel = new MWPanel(new BorderLayout());

        /* The buttons on the south of the panel*/
        MWPanel tButtonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
        fOKButton = new MWButton(sRes.getString("button.OK"));
        fCancelButton = new MWButton(sRes.getString("button.Cancel"));
        fHelpButton = new MWButton(sRes.getString("button.Help"));
        tButtonPanel.add(fOKButton);
        tButtonPanel.add(fCancelButton);
        tButtonPanel.add(fHelpButton);
        tButtonPanel.setInsets(new Insets(5, 5, 5, 5));

        fOKButton.addActionListener(new OSDWindowAction());
        fCancelButton.addActionListener(new OSDWindowAction());
        fHelpButton.addActionListener(new OSDWindowAction());

        tCenterPanel.add(fSPanel, BorderLayout.CENTER);
        tCenterPanel.add(tButtonPanel, BorderLayout.SOUTH);

        fSDialog.add(tCenterPanel);

        if((fScreenHeight != -1) && (fScreenWidth != -1)) {
            // Centers the fixed 620 by 400 frame. Integer division, e.g. a 1280 by 1024 screen
            // gives (330, 312).
            fSDialog.setLocation(fScreenWidth/2 - fPrefWidth/2, fScreenHeight/2 - fPrefHight/2);
        }
        fSDialog.setSize(fPrefWidth, fPrefHight);
        fSDialog.setResizable(false);

        fSDialog.setVisible(true);
    }

    /**********************************************************************
     * Implementation of MWCommandTarget Interface                        *
     **********************************************************************/
    public void doCommand(int aCommand)
    {
        switch(aCommand)
        {
            //When "OK" button is pressed. we need to go throughfSPanel object.
            case 11:
            {
                // OK only finalizes the selection through the panel. The frame stays open unless
                // that call closes it.
                fSPanel.finalizeSelection(this);
                break;
            }
            // this is unhandled command.
            default:break;
        }
    }

    /**********************************************************************
     * Selection Dialog Closing                                           *
     **********************************************************************/
    public void disposeSelectionDialog()
    {
        // Valid only after showDialog has created the frame.
        fSDialog.dispose();
    }

    /**********************************************************************
     * FinalizationCallback access methods                                *
     **********************************************************************/
    public void setFinalizationCallback(String aCallbackFcn, Object aUserData)
    {
     fFinalizationCallback = aCallbackFcn;
     fUserData = aUserData;
    }

    public String getFinalizationFcn()
    {
      return fFinalizationCallback;
    }

    public Object getUserData()
    {
      return fUserData;
    }

    /**
     * Get the selection panel's selected data.
     */
    public double[] getSelectionData()
    {
        return fSPanel.getSelectionData();
    }
    /**
     * Get the size of the screen.
     */
    public java.awt.Dimension getScreenSize()
    {
       // Returns the values given at construction, which may be -1.
       return new java.awt.Dimension(fScreenWidth, fScreenHeight);
    }

    /**********************************************************************
     * Private                                                            *
     **********************************************************************/
    /* Window Adapter 1*/
    private class OSDWindowAdapter extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
           if(e.getSource() == fSDialog)
           {
               disposeSelectionDialog();
           }
        }
    }//End of private class "OSDWindowAdapter".

    /* Window Action. This is to deal with the OK/Cancel/Help buttons
     * in the dialog
     */
    class OSDWindowAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            Object tSource = e.getSource();
            // Each button gets its own listener instance, and the source check picks the action.
            if(tSource == fOKButton){
                doCommand(11);
            }
            if(tSource == fCancelButton)
            {
                disposeSelectionDialog();
            }
            if(tSource == fHelpButton)
            {
                //Not yet ready for help system
            }
        }
    }//End of class  "OSDWindowAction".

   protected SelectionDialog()
   {}
   
    // Constructs the selection panel with the given builder, initializes its
    // states and makes this dialog its parent.
    protected void constructSelectionPanel(SelectionPanelBuilder aSpb) {
        // The subclass hook runs on the built panel before command 1 is issued. The parent is set
        // last.
        SelectionPanelConstructor tSpc = new SelectionPanelConstructor(aSpb);
        tSpc.Construct();
        fSPanel = aSpb.getSelectionPanel();
        initializeStates(fSPanel);
        fSPanel.doCommand(1);
        fSPanel.setParentObject(this);
    }
    
    /**
     * Hook for subclasses to initialize the states of the selection panel.
     */
    protected void initializeStates(StateChainRoot aStateObserver) {
        return;
    }
    
    /**********************************************************************
     * Data Members                                                       *
     **********************************************************************/
    /* Selection dialog panel*/
    private MWFrame fSDialog;

    /* Selection panel*/
    private SelectionPanel fSPanel;

    /* OS Dialog OK Cancel Help Buttons*/
    private MWButton fOKButton;
    private MWButton fCancelButton;
    private MWButton fHelpButton;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");

    /*Dimensions*/
    private int fPrefWidth = 620;            //Width
    private int fPrefHight = 400;
    private int fScreenWidth;
    private int fScreenHeight;

    private String fFinalizationCallback;
    private Object fUserData;

    /* Title given at construction; showDialog uses it in preference to the shared one. */
    private String fTitle;

    /**
     * Static, so every dialog shares one title. A dialog constructed with a title shows its own
     * title instead.
     */
    public static String fDialogTitle;
}//End of class "SelectionDialog".
