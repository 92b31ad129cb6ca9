/*
 * Keeps a single pattern-search window that holds the problem text and option values and reports
 * edits and closing back to MATLAB. The static show methods create the window on the first call
 * and only raise it afterwards. Two tables share the option state: model holds every value and
 * changedModel holds only the edits made since it was last taken. The run mode is set from outside
 * and drives the panel's pause and stop handling. Closing asks for confirmation while a run is
 * active, saves the window position and clears the shared instance so the next show call builds a
 * new window.
 */
package com.mathworks.toolbox.gads;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JFrame;

/*
 * GUI for DirectSearch
 *
 */

public class DirectSearch extends MJFrame implements GADS
{
    /**
     * Only instance of the window; null until the first show call and set back to null by dispose.
     */
    private static DirectSearch sDirectSearch = null;
    static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.toolbox.gads.resources.RES_GA");
    /**
     * True once an edit is recorded and false again after the changed options are taken or updated
     * from MATLAB; only changes of this flag produce messages in the results area.
     */
    private boolean changedState = false;
    /**
     * Set when an edit arrives during a run, so that clearing the changed state later reports that
     * the pending changes were applied.
     */
    private boolean changesPending = false;

    public static final int RUN_MODE_STOPPED = 0;
    public static final int RUN_MODE_RUNNING = 1;
    public static final int RUN_MODE_PAUSED  = 2;

    /**
     * One of the three RUN_MODE constants; every mode except stopped makes closing ask for
     * confirmation.
     */
    private int fRunMode = RUN_MODE_STOPPED;
    //  Direct Search panel.
    DSPanel dsPanel;
    // Main hashtable for models
    private Hashtable model;
    /**
     * Holds the edits since the last getChangedModelAndClear or clearChangedModel, always written
     * together with model.
     */
    private Hashtable changedModel;


	/*
	 * Static method
	 * Create an instance of DirectSearch (assuming that none exists yet)
	 */
    public static void showDirectSearch()
    {
        // Opens the window with every problem field empty and no options.
        showDirectSearch("","","","","","","","", new Hashtable());
    }

    /*
	 * Static method
	 * Create an instance of DirectSearch (assuming that none exists yet)
	 * and initialize with options
	 */
    public static void showDirectSearch(String objectiveFunction,
                                        String startPoint,
                                        String lowerBound,
                                        String upperBound,
                                        String linearInequalities,
                                        String linearInequalityRHS,
                                        String linearEqualities,
                                        String linearEqualityRHS,
                                        Hashtable options)
    {
        // Arguments are used only when the window is first built; a later call does not apply them
        // and just shows the existing window.
        if (sDirectSearch == null)
        {
            sDirectSearch = new DirectSearch(objectiveFunction, startPoint, lowerBound, upperBound,
                                             linearInequalities, linearInequalityRHS,
                                             linearEqualities, linearEqualityRHS, options);
        }
        else
        {
            sDirectSearch.show();
            sDirectSearch.toFront();
        }
    }


	/*
	 * Static method
	 * Get instance of DirectSearch (null if not yet created)
	 */
    public static DirectSearch getDirectSearch()
    { return sDirectSearch; }

    /*
	 * Private constructor: called from the static method showDirectSearch()
	 */
    private DirectSearch(String objectiveFunction,
                         String startPoint,
                         String lowerBound,
                         String upperBound,
                         String linearInequalities,
                         String linearInequalityRHS,
                         String linearEqualities,
                         String linearEqualityRHS,
                         Hashtable hashTable)
    {
        super();
        // Closing is routed through the listener below to dispose, so the confirmation there can
        // leave the window open.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // The caller's table is stored as is, so later updateModels calls write into that same
        // table.
        model = hashTable;
        changedModel = new Hashtable();

        // Set the main panel (all widgets are within the panel)
        dsPanel = new DSPanel(this, objectiveFunction,
                              startPoint,
                              lowerBound, upperBound,
                              linearInequalities,
                              linearInequalityRHS,
                              linearEqualities,
                              linearEqualityRHS);

        setTitle(getString("title.DirectSearch"));
        setName("PatternSearch");
        getContentPane().add(dsPanel, BorderLayout.CENTER);

        addWindowListener( new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        dispose();
                    }
                }
        );

        show();
        toFront();

        // Called only after the frame has been shown and brought to the front.
        dsPanel.initQuickRef();
        // Clears any change flag raised while the panel was built, so a new window starts as
        // unchanged.
        changedState = false;
    }

    // Override dispose to cleanly destroy window
    public void dispose()
    {
        // Activate a warning dialog
        if (fRunMode!=RUN_MODE_STOPPED)
        {
            String question;
            if (fRunMode == RUN_MODE_PAUSED)
                question = getString("question.closePSThoughPaused");
            else
                question = getString("question.closePSThoughRunning");

            // Any answer other than Yes, including closing the dialog, returns here and leaves the
            // window, run mode and instance untouched.
            if (MJOptionPane.showConfirmDialog(dsPanel,question,getString("title.DirectSearch"),MJOptionPane.YES_NO_OPTION,MJOptionPane.QUESTION_MESSAGE)
                    != MJOptionPane.YES_OPTION)
                return;
        }

        // The window's position is saved for later use; its size is not saved.
        Rectangle propBounds = getBounds();
        Prefs.setIntegerPref("PSearchTool.x_location", propBounds.x);
        Prefs.setIntegerPref("PSearchTool.y_location", propBounds.y);

        // Cleared before the frame is disposed so that the next show call creates a fresh window.
        sDirectSearch = null;
        // Notify MATLAB that the GUI is closing.
        if (Matlab.isMatlabAvailable())
        {
            Matlab matlab = new Matlab();
            // Sends the closing notice to MATLAB, asking for no return values and waiting for no
            // completion.
            matlab.fevalConsoleOutput("gadsswitchyard",new Object[]{"psguiclosing"},0, (CompletionObserver) null);
        }

        super.dispose();
    }

    /*
	 * Return the current run mode
	 */
    public int getRunMode()
    {
        return fRunMode;
    }

    /*
	 * Get the objective function handle or name
	 */
    public String getObjectiveFunction()
    {
        return dsPanel.getObjectiveFcn();
    }

	/*
	 * Set the iteration
	 */
    public void setIteration(String s)
    {
        dsPanel.setIteration(s);
    }

    /*
	 * Set the run mode (can be called from Java or MATLAB)
	 */
    public void setRunMode(int runMode, String reason)
    {
        // The mode is stored first; running triggers no panel call, paused and stopped pass the
        // reason to the panel.
        fRunMode = runMode;
        if (runMode==RUN_MODE_PAUSED)
            dsPanel.pauseAction(reason);
        else if (runMode==RUN_MODE_STOPPED)
            dsPanel.stopAction(reason);
    }

    public void setRunMode(int runMode)
    {
        setRunMode(runMode,"");
    }

    /*
	 * If the FPP changed, notify the other Panel
	 */
    public void FPPItemChanged(String newFn)
    {
        // dsPanel stays null until the DSPanel constructor returns, so a call made while the panel
        // is being built is ignored.
        if (dsPanel != null)
            dsPanel.fppItemChanged(newFn);
    }

    
	/*
	 * Set the change state 
	 */
    public void setChangedState(boolean state)
    {
        // Only a real change of the flag is handled; setting the same value again does nothing.
        if (changedState != state)
        {
            if (fRunMode==RUN_MODE_RUNNING)
            {
                String txt;

                // Example: during a run an edit turns the flag from false to true and appends the
                // pending message; a later getChangedModelAndClear turns it to false and, since
                // changesPending is true, appends the applied message.
                if (state)
                {
                    txt = getString("msg.changesPending");
                    changesPending = true;
                }
                else if (changesPending)
                {
                    txt = getString("msg.changesApplied");
                    changesPending = false;
                }
                else
                    txt="";

                // When the flag drops while no change was pending, an empty string is appended.
                dsPanel.appendResultsText(txt);
            }
            // When not running, report changed options in the results area.
            else if (dsPanel != null &&
                     state  ) // Only add the string when options became changed
            {
                dsPanel.appendResultsText(getString("label.sep"));
                dsPanel.appendResultsText(getString("msg.optionsChanged"));
            }
            changedState = state;
        }
    }

    public void appendResults(String msg)
    {
        dsPanel.appendResultsText(msg);
    }

    public boolean getChangedState()
    {
        return changedState;
    }

    /*
     * Get the main hashtable that stores all properties of DS window
     */
    public Hashtable getHashTable()
    {
        return model;
    }

    /*
     * Return the changedModel hashTable of currently edited options
     */
    public Hashtable getChangedModel()
    { return changedModel; }

    /**
     * Returns the edits made since the last call and empties the table; being synchronized with
     * updateModels, no edit can fall between the copy and the clear.
     */
    public synchronized Hashtable getChangedModelAndClear()
    {
        // A shallow clone, so the returned table stays unchanged when new edits arrive.
        Hashtable tmp = (Hashtable) changedModel.clone();
        changedModel.clear();
        setChangedState(false);
        return tmp;
    }

    /**
     * Writes the value to both tables, so model shows the full state and changedModel the edit,
     * then raises the changed flag.
     */
    public synchronized void updateModels(String key, String value)
    {
        model.put(key,value);
        changedModel.put(key,value);
        setChangedState(true);
    }

    /**
     * Empties the edit table without touching changedState, unlike getChangedModelAndClear.
     */
    public void clearChangedModel()
    {
        changedModel.clear();
    }

    public void setHashTable(Hashtable hashTable)
    {
        // Only the full table is replaced; edits already in changedModel are kept.
        model = hashTable;
    }

    /*
	 * Update DirectSearch panel and associated hashtable (from MATLAB).
	 */
    public void updateDirectSearch(String objectiveFunction,
                                  String startPoint,
                                  String lowerBound,
                                  String upperBound,
                                  String LinearInequalities,
                                  String LinearInequalitiesRHS,
                                  String linearEqualities,
                                  String linearEqualitiesRHS,
                                  boolean scale, Hashtable options)
    {
        // Set directly rather than through setChangedState, so no changed or applied message is
        // written for this reset.
        changedState = false;
        dsPanel.safeUpdateProblemAndOptions(objectiveFunction, startPoint,
                                            lowerBound, upperBound,
                                            LinearInequalities,
                                            LinearInequalitiesRHS,
                                            linearEqualities,
                                            linearEqualitiesRHS,
                                            scale, options);
    }

    /*
	 * Utility function to get a string from the resource bundle/
	 */
    static String getString(String name)
    {
        // Any lookup failure, such as a missing key, yields a marker string instead of an
        // exception, so a missing resource shows up as visible text.
        String out;
        try
        {
            out = fRes.getString(name);
        }
        catch (Exception e)
        {
            out = "MISSING RESOURCE: " + name;
        }

        return out;
    }

}
