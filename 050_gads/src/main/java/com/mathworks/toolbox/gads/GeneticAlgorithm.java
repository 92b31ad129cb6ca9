/*
 * Runs the genetic algorithm tool window as a single frame reached through a static reference,
 * leaving layout and widgets to the panel it hosts. Option edits arrive through updateModels,
 * which records each key both in the full model and in a table of pending changes. A caller later
 * collects and empties that table with getChangedModelAndClear. The run mode and the changed flag
 * decide which messages reach the results area. Closing goes through dispose, which asks for
 * confirmation while a run is active and tells MATLAB when the frame goes away.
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

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * ga GUI application.
 * This class is mainly for handling events. Details of the window
 * are delegated to GAPanel.
 */
public class GeneticAlgorithm extends MJFrame implements GADS {

    /**
     * Set only when the first frame is built and cleared in dispose, so showGeneticAlgorithm keeps
     * at most one frame alive.
     */
    private static GeneticAlgorithm sGeneticAlgorithm = null;
    /**
     * Loaded when the class initializes, so a missing bundle fails class loading rather than a
     * single lookup.
     */
    static ResourceBundle fRes = 
        ResourceBundle.getBundle("com.mathworks.toolbox.gads.resources.RES_GA");

    // Flag that tells whether the state of GA has changed so that
    // a call to 'Start' would be right.
    private boolean     changedState = false;
    /**
     * Set when a change arrives during a run, so the later clear of the flag can report those
     * changes as applied.
     */
    private boolean     changesPending = false;

    // Run modes of GA
    public static final int RUN_MODE_STOPPED  = 0;
    public static final int RUN_MODE_RUNNING  = 1;
    public static final int RUN_MODE_PAUSED   = 2;
    private int fRunMode = RUN_MODE_STOPPED;
    
    // Entries that have changed since GA last acknowledged them.
    // Cleared by getChangedModelAndClear and clearChangedModel.
    private Hashtable    changedModel;
    private GAPanel     gaPanel;
    private Hashtable model;

    public static void showGeneticAlgorithm() {
    
        showGeneticAlgorithm("", "", new Hashtable());
        
    } // showGeneticAlgorithm
    
    /**
     * The arguments are used only when the frame is first built; later calls just show and raise
     * the existing frame.
     */
    public static void showGeneticAlgorithm(String problem, String options, Hashtable model) {
    
        if (sGeneticAlgorithm == null) {
            sGeneticAlgorithm = new GeneticAlgorithm(problem, options, model);
        }
        else {
            sGeneticAlgorithm.show();
            sGeneticAlgorithm.toFront();
        }
        
    } // showGeneticAlgorithm
    
    public static GeneticAlgorithm getGeneticAlgorithm() {
    
        return sGeneticAlgorithm;
        
    } // getGeneticAlgorithm
    
    private GeneticAlgorithm(String problem, String options, Hashtable model) {

        // Closing is routed to dispose by the listener below, which lets dispose cancel the close.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.model = model;
        this.changedModel = new Hashtable();

        gaPanel = new GAPanel(this, problem, options);
        
        setTitle(getString("title.GeneticAlgorithm"));
        setName("GeneticAlgorithm");
        getContentPane().add(gaPanel, BorderLayout.CENTER);
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                dispose();
            } // windowClosing
        });
        
        show();
        toFront();

        // Runs after the frame is shown; the flag is then reset so the new window starts with no
        // pending changes.
        gaPanel.initQuickRef();
        changedState = false;
        
    } // GeneticAlgorithm

    /**
     * Asks before closing while running or paused, and an answer other than Yes leaves the frame
     * and the static reference intact. Otherwise it saves the position to preferences and clears
     * the reference so the next show builds a new frame. It then notifies MATLAB through
     * gadsswitchyard and disposes the frame.
     */
    public void dispose() {
        if(fRunMode!=RUN_MODE_STOPPED){
            String strExit;
            if(fRunMode == RUN_MODE_PAUSED){
                strExit = getString("question.closeGAThoughPaused");
            }else{
                strExit = getString("question.closeGAThoughRunning");
            }
            int confirmation = MJOptionPane.showConfirmDialog(gaPanel,  strExit,
                                                              getString("title.GeneticAlgorithm"),
                                                              JOptionPane.YES_NO_OPTION, 
                                                              JOptionPane.QUESTION_MESSAGE);
            if(confirmation != JOptionPane.YES_OPTION) return;
        }
        //remember where the user left the window
        Rectangle bounds = getBounds();
        Prefs.setIntegerPref("GATool.x_location", bounds.x);
        Prefs.setIntegerPref("GATool.y_location", bounds.y);
        sGeneticAlgorithm = null;
        if (Matlab.isMatlabAvailable()) {
            new Matlab().fevalConsoleOutput("gadsswitchyard", 
                                   new Object[]{"gaguiclosing"}, 0, (CompletionObserver) null);
        }
        super.dispose();
    }

    //Methods for controlling the algorithm: play controls
    public int getRunMode() {
        return this.fRunMode; 
    }
    public void setRunMode(int runmode){
        setRunMode(runmode, "");
    }
    /**
     * Only the paused and stopped modes reach the panel, each getting the pause state; switching
     * to running only changes the field.
     */
    public void setRunMode(int runmode, String fPauseState){
        this.fRunMode = runmode;
        if (this.fRunMode == RUN_MODE_PAUSED) {
            gaPanel.pauseAction(fPauseState);
        } else if (this.fRunMode == RUN_MODE_STOPPED) {
            gaPanel.stopAction(fPauseState);
        }
    }
    
    public void FPPItemChanged(String str ) {
    }
    
    /**
     * Returns early when the state is unchanged, so each message prints once per transition.
     * During a run, true prints the pending message, and false prints the applied message only if
     * changes were pending. Outside a run only true prints, after a separator. The null check
     * covers calls made before the panel field is assigned.
     */
    public void setChangedState( boolean state )
    {
      if( changedState == state ) 
        return;
      if(fRunMode == RUN_MODE_RUNNING){
	String msg = "";
	if (state) {
	  msg = getString("msg.changesPending");
	  changesPending = true;
	} else if (changesPending) {
	  msg = getString("msg.changesApplied"); 
	  changesPending = false;
	}
	this.gaPanel.appendResultsText(msg);
      }else{
	if(this.gaPanel!=null && state){
	  this.gaPanel.appendResultsText(getString("label.sep"));	
	  this.gaPanel.appendResultsText(getString("msg.optionsChanged"));
	}
      }
      changedState = state;
    }
    public void setIteration(String str){
	gaPanel.setIteration(str);
    }
    public void appendResults(String str){
	gaPanel.appendResultsText( str );
    }
    public boolean getChangedState() { return changedState; }

    public Hashtable getHashTable() {
    
        return model;
    }
    
    /**
     * Synchronized with updateModels so that no entry added between the clone and the clear is
     * lost. Clearing the flag here prints the applied message when a run had pending changes.
     */
    public synchronized Hashtable getChangedModelAndClear() {
        
        Hashtable changedTable = (Hashtable) changedModel.clone();
        changedModel.clear();
        setChangedState(false);
        return changedTable;
    } // getChangedModelAndClear

    /**
     * Hashtable rejects null keys and values, so either one being null throws before the flag
     * changes.
     */
    public synchronized void updateModels(String key, String value) {
        model.put( key, value );
        changedModel.put( key, value );

        // Indicate we have changes
        this.setChangedState(true);
    } // updateModels

    public Hashtable getChangedModel() {
	return changedModel;
    } // getChangedModel
            
    public void clearChangedModel() {
    
        changedModel.clear();
    } // clearChangedModel
    
    public void setHashTable(Hashtable model) {
    
        this.model = model;
        
    } // setHashTable

    public void updateGeneticAlgorithm(
        String problem, 
        String options, 
        boolean restart, 
        Hashtable model
    ) {
    
        // Sets the field directly, skipping the messages that setChangedState would print.
        changedState = false;
        gaPanel.safeUpdateProblemAndOptions(problem, options, restart, model);
        
    } // updateGeneticAlgorithm

    /** Returns a localized string for a given key
     *
     *  If the key doesn't exist in the resource bundle, "MISSING RESOURCE: " followed by the key is returned
     */ 
     static String getString(String key) {
     
	     String result;
		  
	     // Any exception, including one from a null key, yields the fallback text instead of
	     // propagating.
	     try {
            result = fRes.getString(key);
	     }
	     catch(Exception e) {
		      result = "MISSING RESOURCE: " + key;
	     }
        return result;
     }
    
}
