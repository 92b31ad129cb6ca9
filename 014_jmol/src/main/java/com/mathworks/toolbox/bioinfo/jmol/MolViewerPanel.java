/*
 * Hosts a Jmol molecular viewer inside a Swing panel, with a one-line info strip, a toggle button
 * and a control panel that opens once a structure is loaded. Instances come only from
 * getMolViewerPanel, which checks the toolbox license and then builds the panel on the event
 * dispatch thread. Jmol reports back through the inner ViewerStatusListener: load and resize
 * notifications set the shared flags fIsFileLoaded and fViewerReady, refresh the info label and
 * control panel on the event thread, and post the result to host listeners through four Callback
 * objects. Scripts and files reach the viewer either queued on the event thread, run on a new
 * thread, or run on the caller's thread. After cleanup sets fViewer to null, the methods that test
 * for null return early or report empty values.
 */
package com.mathworks.toolbox.bioinfo.jmol;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Callback;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.bioinfo.icons.BioinfoIconEnumUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import org.jmol.adapter.smarter.SmarterJmolAdapter;
import org.jmol.api.Interface;
import org.jmol.api.JmolAppConsoleInterface;
import org.jmol.api.JmolScriptEditorInterface;
import org.jmol.api.JmolStatusListener;
import org.jmol.api.JmolViewer;
import org.jmol.constant.EnumCallback;
import org.jmol.export.image.ImageSelection;
import org.jmol.popup.JmolPopup;
import org.jmol.viewer.Viewer;

public class MolViewerPanel extends MJPanel implements ActionListener {
    
    /**
     * Shared spacer sizes: a 10-pixel horizontal gap and a 5-pixel vertical gap, each one pixel
     * thick in the other direction.
     */
    public static Dimension HGAP10 = new Dimension(10, 1);
    public static Dimension VGAP5 =  new Dimension(1, 5);

    /**
     * The Jmol viewer behind the display; cleanup sets it to null, and the null-guarded methods
     * below then return early or return empty values.
     */
    private JmolViewer fViewer;
    private JmolPanel fJMDisplay; 
    /**
     * Shown by handlePopupMenu and refreshed by notifyFrameChanged whenever the displayed frame
     * changes.
     */
    private JmolPopup fJmolPopup;
    /**
     * Script editor taken from the Jmol application console in createScriptWindow; it receives
     * script start and termination notices and is shown by openConsole or showConsole.
     */
    private JmolScriptEditorInterface fScriptWindow;
    /**
     * Passed as the translation flag when the popup menu is initialized.
     */
    private boolean fDoTranslate = true;
    
    private MVControlPanel fControlPanel;
    private MJButton fControlButton;
    private MJLabel fInfoLabel; 
    
    /**
     * Name used in the "Load ... failed." message; it is package-private, so other code in the
     * package can set it.
     */
    String fInputFileName = "";
    /**
     * Set by notifyFileLoaded; it gates the toggle button, the info refresh on frame changes and
     * which text a resize shows.
     */
    private boolean fIsFileLoaded = false;
    /**
     * Becomes true on the first RESIZE notification from Jmol, that is, once the viewer has been
     * sized.
     */
    private boolean fViewerReady = false;

    // ============= Callbacks Section Start =============
    private Callback fShowCallback = new Callback();
    /**
     * Each Callback is handed to the host by a getter and posted by the matching fire method,
     * always with a one-element Object array as payload.
     */
    private Callback fNotifyFileLoadedCallback = new Callback();
    private Callback fModelInfoCallback = new Callback();
    private Callback fNotifyFileFailLoadedCallback = new Callback();
    /**
     * Receives every Jmol status notification for this panel's viewer; registered in the
     * constructor.
     */
    ViewerStatusListener fViewerStatusListener;
    //============= Callbacks Section End =============

    static boolean fIsLicenseCheckOut = false;
    /**
     * Loaded once when the class initializes; if the bundle cannot be found, class initialization
     * fails and no panel can be made.
     */
    private static ResourceBundle sResources = ResourceBundle.getBundle(
        "com.mathworks.toolbox.bioinfo.jmol.resources.RES_bioinfoMV");
    
    /**
     * Holds only the most recently started script thread; each call to executeScriptAsThread
     * replaces it, and earlier threads keep running.
     */
    ExecuteScriptThread execThread;
    
/**
 * Fetch a string from the resource bundle.
 * 
 * @param key resource key
 * @return the resource string
 */
static String getResourceString(String key){
	// ResourceBundle.getString throws MissingResourceException for an unknown key; callers here
	// rely on the keys being present.
	return sResources.getString(key);
}

   /**
    * Returns Object rather than the panel type: the new panel on success, Integer 1 when the
    * license check fails, and Integer 2 when construction throws. Callers must tell these apart by
    * type. invokeAndWait blocks the calling thread until the event thread has built the panel.
    */
   public static Object getMolViewerPanel() {
       // check license
       fIsLicenseCheckOut = bioinfoLisenceCheck();
        if (!fIsLicenseCheckOut) {
            return 1;
           
        } else {
            try {
                return  AWTUtilities.invokeAndWait(new MolViewerInitializer());                  
            } catch(Throwable e) {
                // The failure is only printed to standard output; the caller sees just the code 2.
                System.out.println(e);
                return 2;
            }           
        }        
    }

    //Constructor
    private  MolViewerPanel() {

        setLayout(new BorderLayout());
        setPreferredSize(new Dimension (560,450));
        setMinimumSize(new Dimension (400,400));
        setBackground(getBackground());

        // The display component that paints the viewer; layoutViewer later adds it to the centre
        // of this panel.
        fJMDisplay = new JmolPanel();

        // Viewer: pass SmarterJmolAdapter() as an instance.
        fViewer = JmolViewer.allocateViewer(this, new SmarterJmolAdapter());
        fViewer.setAppletContext("", null, null, "-i");
        // The display paints through this viewer, so it is wired up before any file is loaded.
        fJMDisplay.setJmolViewer(fViewer);

        //Viewer status listener
        fViewerStatusListener   = new ViewerStatusListener();
        // From here on, load and resize events arrive at the listener; these drive all later label
        // and control-panel updates.
        fViewer.setJmolStatusListener(fViewerStatusListener);
        fViewer.setStringProperty("defaults","Jmol");

        // popup menu
        fJmolPopup = new JmolPopup();
        // The popup is bound to the viewer, the translation flag, an empty menu name and true, and
        // is shown later from handlePopupMenu.
        fJmolPopup.initialize(fViewer, fDoTranslate, "", true);
        
        // create function script editor window (JMolConsole)
        createScriptWindow();

        // setup component
        fControlPanel = new MVControlPanel(this);
       
        // layoutViewer creates fControlButton and fInfoLabel; collapseControls below sets the
        // button's icon, so the layout must come first.
        layoutViewer();
        
        // toggle the control panel into its initial state
  	    collapseControls();  	         
    }
           
    /**
     * check to make sure that user is an authorized User of Bioinformatic Toolbox.
     * @return true if user has license for Bioinfo toolbox
     */
    private static boolean bioinfoLisenceCheck() {
        try {        
        	String toolName = getResourceString("Toolbox.name");
               // mtSendLicenseCheck returns one flag per tool name passed; only one name is
               // passed, so only the first flag is read. Any exception, including a cast failure
               // or a missing resource key, is treated as no license.
               boolean[] licenseFlags = (boolean[]) Matlab.mtSendLicenseCheck(new String[]{toolName});                    
            return licenseFlags[0];
                                   
        } catch (Exception e) {
            return false;
        }    
    }
    
    /**
     * Called with true by the listener's resize handling.
     */
    public void setViewerReady(boolean isViewerReady) {
        fViewerReady = isViewerReady;
    }
        
    public boolean isViewerReady() {
    	return fViewerReady;
    }
            
    /**
     * Get the total model number in this viewer instance.
     * @return model number 
     */
    private int getModelCount() { 
        // After cleanup the viewer is null, so the count falls back to 0 and createModelList would
        // receive an empty count.
        if (fViewer != null) {
           return fViewer.getModelCount();                                 
        }
        return 0;          
     }
    
       //////////////////////////////////////////////////////////////
       // Now the Info functions
       //////////////////////////////////////////////////////////////
        String getModelSetName() {
           if (fViewer != null) {
               return fViewer.getModelSetName();
            } 
            return ""; 
        }
        
        boolean getModelSetAuxiliaryBoolean(String key) {
            if (fViewer == null) {
                return false;
            }
            // The auxiliary map is read afresh on each call. A missing key gives false; a key
            // whose value is not a Boolean would throw ClassCastException from the cast.
            Map aux = fViewer.getModelSetAuxiliaryInfo();
            return (aux != null && aux.containsKey(key) && ((Boolean) aux.get(key))
                    .booleanValue());
        }

        boolean isUnitCell() {
            // Reads the "someModelsHaveUnitcells" flag from the viewer's model-set auxiliary info.
            return getModelSetAuxiliaryBoolean("someModelsHaveUnitcells");
        }

        boolean isPDB() {
            return getModelSetAuxiliaryBoolean("isPDB");
        }

        void setUnitCellEnabled() {
            // Evaluated after each load, so the unit-cell control tracks the model set just
            // loaded.
            fControlPanel.setUnitCellEnable(isUnitCell());
        }
       

    // ***** Now GUI functions ***** 

    void layoutViewer() {
     
        // translatable tooltip for the button
        fControlButton = createButton(createImageIcon("Control.Expand"),
                            getResourceString("Control.tooltip"),
                            null);            
     
        // customize the button a little bit to make them small
        fControlButton.setBorderPainted(false);
        // Zero margins together with the unpainted border and focus ring keep the icon button
        // small inside the info strip.
        fControlButton.setMargin(new Insets(0,0,0,0));
        fControlButton.setFocusPainted(false);
        // toggle the control panel when the button is clicked
        fControlButton.addActionListener(this);
     
        //add the info display panel
        MJPanel infoPane = new MJPanel();
        fInfoLabel = new MJLabel(" ", SwingConstants.LEFT);
        infoPane.setLayout(new BorderLayout());
        // A raised soft bevel around 5 pixels of top and bottom padding and 2 pixels of left and
        // right padding.
        infoPane.setBorder(new CompoundBorder(new SoftBevelBorder(BevelBorder.RAISED),
                        new EmptyBorder(5,2,5,2)));
        // The toggle button sits at the right end, and the label takes the rest of the strip's
        // width.
        infoPane.add(fControlButton,BorderLayout.EAST);
        infoPane.add(fInfoLabel,BorderLayout.CENTER);
        fInfoLabel.setText(getResourceString("Init.message"));
                             
        // The viewer fills the centre and the info strip sits below it.
        this.add(fJMDisplay, BorderLayout.CENTER); 
        this.add(infoPane, BorderLayout.SOUTH); 
     }
      
    public JmolViewer getJmolViewer() {
        return fViewer;
    }
     /**
      * create function script console window 
      */
    public void createScriptWindow() {
        // The console class is found by name through Jmol's Interface loader. Only its script
        // editor is kept; the console object itself is not stored.
        JmolAppConsoleInterface appConsole = (JmolAppConsoleInterface) Interface
        .getApplicationInterface("jmolpanel.AppConsole");
        fScriptWindow = appConsole.getAppConsole((Viewer)fViewer)
                    .getScriptEditor();
    }
            
    String getModelNameAt(int index) {
        // The index is a model index inside the loaded model set and is passed straight to the
        // viewer.
        return fViewer.getModelName(index);
    }

    int getModelNumberAt(int index) {
      return fViewer.getModelNumber(index);
    }
        
    // Display text below the viewer window
   public String getModelSetInfo() {
       if (fViewer == null) {
           return "";
       }

       // A display index of -1 makes smp_model 0 and so shows "Model: all". For example, index 2
       // shows "Model: 3". The atom and bond counts below are asked for that same index.
       int currentModelIndex = fViewer.getDisplayModelIndex(); 
       int modelCount = getModelCount();
       String atomsInfo = "";

       int smp_model = currentModelIndex+1;
       String menu = "";

       // The name is suffixed with the count only for multi-model sets. For example, a set named X
       // with 3 models gives "X (3 models)". A single model gives just X, with an empty menu part.
       if (modelCount > 1) {   
            atomsInfo = fViewer.getModelSetName() + " (" 
                   + modelCount + " models" + ")" ;
            if (smp_model == 0) {
               menu = "Model: all";

            } else {
               menu = "Model: " + smp_model;
            }
        } else {
            atomsInfo = fViewer.getModelSetName();
        }
       // show current model Number if there are more than 1 models
       return atomsInfo 
              + "     Atoms: " 
              + fViewer.getAtomCountInModel(currentModelIndex)                       
              + "  Bonds: " 
              + fViewer.getBondCountInModel(currentModelIndex)
              + "  Groups: " 
              + fViewer.getGroupCountInModel(currentModelIndex)
              + "  Chains: " 
              + fViewer.getChainCountInModel(currentModelIndex)
              + "  Polymer: " 
              + fViewer.getPolymerCountInModel(currentModelIndex) 
              + "  " 
              + menu
              + "     ";
                
    }
 //////////////////////////////////////////////////////////////////
 // Actions
 //////////////////////////////////////////////////////////////////

    /** 
     * If control panel is hidden, show it;
     * If control panel is displayed, hide it.
     */
    void collapseControls() {
        // This toggles rather than only collapses: a visible panel is hidden with the expand icon,
        // and a hidden one is shown with the collapse icon.
        if (fControlPanel.isVisible()) {
            fControlPanel.setVisible(false);
            fControlButton.setIcon(createImageIcon("Control.Expand"));
        } else {
            fControlPanel.setVisible(true);
            fControlButton.setIcon(createImageIcon("Control.Collapse"));
        } 
    
       // Revalidation makes the container lay out again after the visibility change.
       this.revalidate();
    }
  
    /**
     * Only ever shows the panel. When it is already visible it returns before revalidating, so
     * repeated loads do not redo the layout.
     */
    void expandControls() {
        if (fControlPanel.isVisible()) {
            return;
        }
        fControlPanel.setVisible(true);
        fControlButton.setIcon(createImageIcon("Control.Collapse"));
    
       this.revalidate();
    }

    public MJPanel getControlPanel() {
        return fControlPanel;
    }
        
    /**
     * The listener argument may be null, as in layoutViewer, which adds this panel as listener
     * afterwards.
     */
    MJButton createButton(ImageIcon icon, String tip, ActionListener listener) {
      MJButton b = new MJButton(icon);
        b.setMargin(new Insets(0,0,0,0));
        b.setToolTipText(tip);
        b.addActionListener(listener);
      return b;
    }

    public ImageIcon createImageIcon(String name) {
                // The icon name goes through the bundle first. For example, "Control.Expand" looks
                // up the key "Control.Expand.Icon", and that key's value is passed to findIcon.
                return BioinfoIconEnumUtils.findIcon(sResources.getString(name + ".Icon"));
    }

   // thread - execute script
    class ExecuteScriptThread extends Thread {
        /**
         * Runs executeScript off the event thread. Any exception is printed and the thread ends;
         * nothing is reported to the caller.
         */
        String strCommand;
        
        ExecuteScriptThread(String s) {
            strCommand = s;
        }
        
        public void run() {
            try {
				executeScript(strCommand);
			}catch (Exception e) {
				e.printStackTrace();
			}
        }
    } 
    
    /** set every thing up on the viewer, this usually happens after a file
     * is loaded.
     */
    void updateViewerUIAfterFileLoaded() {
    	try {
            // Jmol calls the listener outside the event thread, so all Swing work is queued. The
            // model list must exist before initControls and selectAllModel, and the two callbacks
            // are posted last, after the controls reflect the new model set.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // update control panel.
                    fControlPanel.createModelList(getModelCount());
                    fControlPanel.initControls();
                    fControlPanel.selectAllModel();
                    // The editor's title becomes its current text followed by ": " and the
                    // model-set name.
                    fScriptWindow.setFilename(fScriptWindow.getText() + ": "
                            + getModelSetName());

                    // overwrite info label
                    setInfoText(getModelSetInfo());
                    expandControls();
                    setUnitCellEnabled();
                    fControlPanel.setStrucureEnable(isPDB());

                    // fired after UnitCell and PDB are obtained
                    fireModelInfoCallback(getModelSetName(), isUnitCell(), isPDB());
                    // fIsFileLoaded was set to true just before this runnable was queued, so
                    // listeners normally receive true here.
                    fireNotifyFileLoadedCallback(fIsFileLoaded);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();   
        }    	
    }

 	public void loadInline(String fileString){
 		// Passes the structure data itself as a string, not a file name; the load outcome arrives
 		// later through notifyCallback.
 		fViewer.loadInline(fileString);
    }

    /**
     * Mouse mode -1 is set and any running script is halted before the editor and control panel
     * are released. Nulling fViewer last makes the guarded methods no-ops from then on.
     */
    public void cleanup() {
        fViewer.setModeMouse(-1);
        fViewer.haltScriptExecution();
        if (fScriptWindow != null)
            fScriptWindow.dispose();

        fControlPanel.cleanup();
        fViewer = null;       
    }
    
    ///////////////////////////////////////////////////////////////
    /////////Handler - FOR USER CALLABLE FUNCTIONS/////////////////
    //////////////////////////////////////////////////////////////
    public void setRotateMode() {
        if (fViewer != null) {
            // Mouse mode 0 is set together with halos off; nothing happens after cleanup.
            fViewer.setModeMouse(0);
            fViewer.setSelectionHalos(false);
        }
    }

    /**
     * Returns before the script runs; null, empty text or a cleaned-up viewer is ignored without
     * any message.
     */
    public void evalMVScript(final String fstr) {
        if (fstr == null || fstr.equals("") || fViewer == null) {
            return;
        }      
       // evaluate the script on the event dispatch thread
       SwingUtilities.invokeLater(new Runnable() {
              public void run() {
               fViewer.evalString(fstr);
           }  
       });
       
    }

    /**
     * Same checks and queuing as evalMVScript, but it uses the viewer's quiet evaluation.
     */
    public void evalMVScriptQuiet(final String fstr) {
        if (fstr == null || fstr.equals("") || fViewer == null) {
            return;
        }            
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fViewer.evalStringQuiet(fstr);    
                }  
            });   
    }

    /**
     * Runs the script on a new thread; executeScriptAsThread ignores whitespace-only text and
     * trims the rest.
     */
    public void evalMVScriptT(String script) {
       	executeScriptAsThread(script);
    }

   	void executeScriptAsThread(String script) {
            // Trimming first means that text such as "  " produces no thread, while " spin on "
            // runs as "spin on".
            String s = script.trim();
            if (s.length() >  0) { 
	            execThread = new ExecuteScriptThread(s);
	            execThread.start();
            }   
        }
        
   	void executeScript(String script) {  
            String message = "";                         
    	    if (fViewer != null) {
				// Whether a script is already running tells checkHalt how to treat this one.
				boolean isStatic = fViewer.isScriptExecuting();
                    
				// When checkHalt accepts the text as a halt request, message becomes non-empty and
				// the method returns without passing the text to script. Otherwise the script runs
				// on the calling thread.
				if (fViewer.checkHalt(script, isStatic))
					message = (isStatic ? "script execution halted with " + script
                          : "no script was executing");
            
    	        if (message.length() > 0)
    	            return;
    		    fViewer.script(script);
                    }
        }
    
    public void evalMVFile(final String fileName) {
    		if (fileName == null || fileName.equals("") || fViewer == null) {
    			return;
    		}
    		// Unlike evalMVScript, the file is evaluated on the caller's thread.
    		fViewer.evalFile(fileName);
	}
    
    // open a file of compound to view
    public void loadModelFile(String fileName) {
        // Whitespace-only names are ignored, and the label is left unchanged.
        if (fileName == null || fileName.trim().equals("")) {
           return;
        }
        fInfoLabel.setText(getResourceString("LoadFile.message"));
        // openFile returns null on success or an error string otherwise. On success the label is
        // cleared, and the model info is written later by the listener's load handling.
        String err = fViewer.openFile(fileName);

        if (err == null) {
            fInfoLabel.setText("");
        } else {
            fInfoLabel.setText("An error occurred while loading. " +
            err);        
        }
    }

    public void resetHomePosition(){
        if (fViewer != null) {
            fViewer.homePosition();
        }
    }
    
    // show the script console
    public void openConsole() {        
        // Queued on the event thread; this relies on createScriptWindow having set the editor in
        // the constructor.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fScriptWindow.setVisible(true);                       
            }  
        });         
    }
    
    public void showHalos(boolean showHaloes) {
		fViewer.setSelectionHalos(showHaloes);
		// Asks the viewer to repaint (mode 0) so the halo change shows at once.
		fViewer.refresh(0, "setSelectionHaloBooleanProperty");
	}
   
    //============= Callback Section Start =============
   
    public Callback getShowCallback() {
    	return fShowCallback;
     }

    public Callback getNotifyFileLoadedCallback() {
    	return fNotifyFileLoadedCallback;
     }

    public Callback getModelInfoCallback() {
    	return fModelInfoCallback;
     }

    public Callback getNotifyFileFailLoadedCallback() {
        return fNotifyFileFailLoadedCallback;
     }
         
    public void fireShowCallback(int item, boolean boolState) {
        // The boolean travels as the text "on" or "off" inside ShowCallbackData.
        fShowCallback.postCallback(new Object[]{new ShowCallbackData(item, boolState)});
    }

    public void fireModelInfoCallback(String name, boolean isUnitCell, boolean isPdb) {
        fModelInfoCallback.postCallback(new Object[]{new ModelInfoData(name,isUnitCell,isPdb)});
    }
    
    public void fireNotifyFileLoadedCallback(boolean loaded) {
        // The flag is autoboxed to a Boolean as the only payload element.
        fNotifyFileLoadedCallback.postCallback(new Object[]{loaded});
    }
    
    public void fireNotifyFileFailLoadedCallback(String fileName, String errorMessage, boolean loaded) {
        fNotifyFileFailLoadedCallback.postCallback(
                new Object[]{new NotifyFileFailLoadedData(fileName, errorMessage, loaded)});
    }
    
    
    //JMol Callbacks implementation ----------------------------------
    class ViewerStatusListener implements JmolStatusListener {
        public void setStatusMessage(String message) {
            // Jmol status messages go only to standard output.
            System.out.println("setStatusMessage:"+message);
        }

        public void notifyMeasurementsChanged() {
        }

        public String eval(String strEval) {
            // Fixed reply for Jmol eval requests; nothing is evaluated.
            return "# 'eval' is implemented only for the applet.";
        }

        public void createImage(String fileName, Object type, int quality) {
        }

        public void setCallbackFunction(String callbackType, String callbackFunction) {
        }

        /**
         * Each resize marks the viewer ready and shows either the current model info or, before
         * any successful load, the ready message.
         */
        private void notifyResized(Integer width, Integer height) {
            setViewerReady(true);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {                               
                    if (fIsFileLoaded) {
                        setInfoText(getModelSetInfo());
                    } else {
                        setInfoText(getResourceString("ViewerReady.message"));  
                    }        
                }  
            });
        }

        /**
         * Three outcomes. An error clears the loaded flag, posts the failure callback from the
         * calling thread and shows a failure label. A null file name does nothing. A non-null
         * model name sets the flag and refreshes the UI.
         */
        private void notifyFileLoaded(String fullName, String fileName, String modelName, 
            String strError) {
            if(strError != null) {
                fIsFileLoaded = false;
                fireNotifyFileFailLoadedCallback(fullName, strError, false);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setInfoText("Load " + fInputFileName + " failed.");
                    }  
                });               
                return;
            } else if (fileName == null) {
                return;
            }
            if (modelName != null) {
                fIsFileLoaded = true;                
                updateViewerUIAfterFileLoaded();
            }
        }
      
        public void notifyFrameChanged(int frameNo, int fileNo, int modelNo, int firstNo, int lastNo ) {
            // Frame numbers of -2 or below count as property changes and are skipped. For example,
            // frameNo -1 or 0 refreshes the popup and, once loaded, the label, while -2 does
            // neither.
            boolean isPropertyChange = (frameNo <= -2);
            if (fJmolPopup != null && !isPropertyChange) { 
                fJmolPopup.updateComputedMenus();
                
                if(fIsFileLoaded){
                    // Update info label when user rotate the model
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            setInfoText(getModelSetInfo());
                        }  
                    });
                }                
                return;           
            }
        }

        public void notifyScriptStart(String strScript, String msWalltime) {
            // Only the editor's script-start notice is sent, queued on the event thread; the
            // script text itself is not used.
            final String scriptText = strScript;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (fScriptWindow != null){                       
                        fScriptWindow.notifyScriptStart();                        
                    }
                }
            });    
        }
        
        public void sendConsoleEcho(String strEcho) {
            final String echoText = strEcho;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                }
            });    
        }

        public void sendConsoleMessage(String strStatus) {        	 
            final String messageText = strStatus;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                     //if scriptWindow has not be initilized. means that scriptWindow has
                     //not been opened, we don't need to do anything
                     if (fScriptWindow != null) {
                     }
                }
            }); 
         }

        /**
         * Forwards script completion to the editor on the event thread, if the editor exists.
         */
        public void notifyScriptTermination(String strStatus, int msWalltime){
            final String statusText = strStatus;
            final int statusMsWalltime = msWalltime;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (fScriptWindow != null) {
                        fScriptWindow.notifyScriptTermination();
                    }
                }
            });
        }

        public void handlePopupMenu(int x, int y) {
            // x and y are the popup position from Jmol, used as given.
            fJmolPopup.show(x, y);
        }
        
        public void notifyNewPickingModeMeasurement(int iatom, String strInfo) {
            // Measurements in picking mode take the same path as a picked atom.
            notifyAtomPicked(iatom, strInfo);
        }

        public void notifyNewDefaultModeMeasurement(int iatom, String strInfo) {
 
        }

        public void notifyAtomPicked(int iatom, String strInfo) {
            final String infoText = strInfo;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                }
            });
        }

        public void notifyAtomHovered(int iatom, String strInfo) {
        }
        
        public void sendSyncScript(String script, String applet) {
        }
        
        public void showUrl(String url) {
     	}

        public void resizeInnerPanel(String data) {
        }

        /**
         * Does nothing when there is no editor; otherwise it sets the editor's visibility to match
         * the argument.
         */
        public void showConsole(boolean showConsole) {
            if(fScriptWindow == null) {
                return;
            }
            if (showConsole) {
                fScriptWindow.setVisible(true);
            } else {
                fScriptWindow.setVisible(false);
            }
        }

        /** methods that we can ignore. **/
        public float[][] functionXY(String functionName, int nX, int nY) {
        	// Returns a zero-filled grid sized by the absolute values, so nX -3 and nY 4 give 3 by
        	// 4 zeros. Math.abs(Integer.MIN_VALUE) stays negative, so that value throws
        	// NegativeArraySizeException.
        	float[][] f = new float[Math.abs(nX)][Math.abs(nY)];
            return f; 
       }
      
       public String createImage(String path, String type, Object text_or_bytes,
  			int quality) {
		  // not implemented here
		   return null;
		}

	   /**
	    * No 3D function data is supplied; null is returned.
	    */
	   public float[][][] functionXYZ(String functionName, int nX, int nY, int nZ) {
        return null;   
        }

      public java.util.Hashtable getRegistryInfo() {
					return null;
      } 

      // to support callback ---------------
     public void notifyCallback(EnumCallback type, Object[] data) { 
        // The data array must be non-null. Only data[1] is checked for null; data[2] to data[4]
        // are read directly. LOADSTRUCT expects data[1..4] as full name, file name, model name and
        // error. RESIZE expects Integer width and height in data[1] and data[2]. Other types are
        // ignored.
        switch (type) {
           case LOADSTRUCT: // file loaded
              // data[1] is converted with toString to give the full name; the file name, model
              // name and error are cast to String directly.
              notifyFileLoaded( 
                data != null && data[1] != null ? data[1].toString() : null,
                (String) data[2],
                (String) data[3],
                (String) data[4] );
              break;          
           case RESIZE: // viewer resized
              // Width and height are cast from the payload as Integer.
              notifyResized((Integer) data[1], (Integer) data[2]);
	      break;
 	   }
     }

     public boolean notifyEnabled(EnumCallback type) {
	        // Every callback type is enabled, though notifyCallback acts only on LOADSTRUCT and RESIZE.
	        return true;
     }
  }

        // user file copy to clipboard
      public void copyImageToClipboard() {
          // getScreenImage(null) is cast to Image and placed on the system clipboard.
          ImageSelection.setClipboard((Image) fViewer.getScreenImage(null));
      }
        
     public void saveViewImage(String filename, String type) {
          File f = new File(filename);
          // The display panel does the export; the type string is passed through unchanged.
          fJMDisplay.exportViewImage(f, type);
     }

     public void saveViewPDF(String filename) {
          File f = new File(filename);
          fJMDisplay.exportViewPDF(f);
     }

      // printing feature
     public void printView() {
        fJMDisplay.print();
     }
     
     public MouseWheelListener[] getViewerMouseWheelListeners() {
         // Gives the host the display's mouse wheel listeners, for example to reuse or remove
         // them.
         return fJMDisplay.getMouseWheelListeners();
     }
    ///////////////////////////////////////////////////////////////////////
    
    protected void setInfoText(String text){
        // The tooltip repeats the text so that a long info line, cut off in the label, can still
        // be read in full.
        fInfoLabel.setText(text);
        fInfoLabel.setToolTipText(text);
    }
    
    //////////////////////////////////////////////////////////////////

    // collapse and expand the control panel
    public void actionPerformed(ActionEvent e) {
        // Before a file has loaded, clicks are ignored, so the control panel cannot be toggled.
        if (e.getSource() == fControlButton) {
           if (fIsFileLoaded) {
               collapseControls();
           } 
        }
    }

    /**
     * Payload of the show callback, read by the host through its public fields; state stays "off"
     * unless the flag is true.
     */
    static class ShowCallbackData {
       public int item;
       public String state = "off";
       public ShowCallbackData(int iType, boolean boolState) {
          this.item = iType;
          if (boolState) {
             this.state = "on";
          } 
       }       
    }

    /**
     * Payload of the model info callback; the constructor overwrites all three default values.
     */
    static class ModelInfoData {
       public String name = "";
       public boolean isunitcell = true;
       public boolean ispdb = true;
       public ModelInfoData(String name, boolean isUnitCell, boolean isPdb) {
           this.name = name;
           this.isunitcell = isUnitCell;
           this.ispdb = isPdb;
       }
    }
    
    /**
     * Payload of the load-failure callback: the full file name, Jmol's error text and the loaded
     * flag (false when posted from notifyFileLoaded).
     */
    static class NotifyFileFailLoadedData {
       public String filename = "";
       public String errormsg = "";
       public boolean loaded = false;

       public NotifyFileFailLoadedData(String fileName, String errorMessage, boolean loaded){
           this.filename = fileName;
           this.errormsg = errorMessage;
           this.loaded = loaded;
       }
    }
    
    public void setShowCheckBox(int iType, boolean fv){
    	// Passes the checkbox state straight to the control panel.
    	fControlPanel.setShowCheckBox(iType, fv);
    }

    /**
     * The only caller of the private constructor; invokeAndWait runs runWithOutput on the event
     * thread and hands its result back to getMolViewerPanel.
     */
    static class MolViewerInitializer implements AWTUtilities.InvocationRunnable{      
        public Object runWithOutput() {
                return new MolViewerPanel();
        }  
    }
}
