package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.bioinfo.sequence.util.MatlabBusyListener;
import com.mathworks.toolbox.bioinfo.sequence.util.ResourceManager;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMatlabWorker;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageService;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;
import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTDesktopMenu;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTGroup;
import com.mathworks.widgets.desk.DTMenu;
import com.mathworks.widgets.desk.DTMenuBar;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTMultipleClientFrame;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * This class is used to create the Bioinfo Desktop. It extends the Desktop class.
 * It overrides methods from Desktop to add in necessary functionality.
 *
 */

public class BioinfoDesktop extends Desktop {

    //singleton instance
    static BioinfoDesktop sInstance=null;

    /**
     * This is static, so it is shared by every instance. It is set to true whenever frame bounds
     * are stored.
     */
    static boolean fNeedToUpdateFrameSize = true; //and we want to store the size

    // Listener that tracks whether MATLAB is busy for the viewer frame
    private static MatlabBusyListener sBusyListener = null;
    private DTFrame fBioinfoFrame = null;

    private LocalBioinfoDesktopWindowListener fWindowListener = new LocalBioinfoDesktopWindowListener();

    //Various menu items stored to update the state.
    private Action fOpenAction;    
    private Action fImportAction;
    private Action fQuitAction;
    private Action fHelpAction;
    private Action fViewerHelpAction;
    private Action fDemosAction;
    private Action fAboutAction;
    private Action fFeedbackAction;
    private File fCurrentOpenDir;
    
    static String getResourceString(String key){
    	return ResourceManager.getResourceString(key);
    }

    
    
    private BioinfoDesktop() {
        super(getResourceString("Desktop.Title"), false);
        addGroup(getResourceString("Desktop.Title"));
        // The first open dialog starts in MATLAB's current directory as it was when the desktop
        // was created.
        setDefaultOpenDirectory(MatlabPath.getCurrentDirectory());
    }
    
    /**
     * Creation is lazy and has no locking.
     */
    public static BioinfoDesktop getInstance(){
    	if(sInstance==null){
    		sInstance=new BioinfoDesktop();
    	}
    	return sInstance;
    }
    
    /**
     * Returning false means this desktop never has a main frame, which decides whether
     * BioinfoMenuBar adds the desktop menu.
     */
    public boolean canHaveMainFrame() {
        return false;
    }
    
    /**
     * This sets a var fNeedToUpdateFrameSize which controls the storing of the layout
     */
    static void updateFrameSize(boolean fNeedToUpdateFrameSize)
    {
        BioinfoDesktop.fNeedToUpdateFrameSize = fNeedToUpdateFrameSize;
    }

    /**
     * This gets the var fNeedToUpdateFrameSize which controls the storing of the layout
     */
    static boolean updateFrameSizeStatus() {
        return fNeedToUpdateFrameSize;
    }

    /**
     * This method is overridden to add in the special listener that stores the
     * desktop frame current size.
     */
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        DTMultipleClientFrame frame = super.createUndockedFrame(group);
        // The listener moves from the previous frame to the new one, so only the current frame
        // writes its bounds. After cleanup, fWindowListener is null and new frames get no
        // listener.
        if (fWindowListener != null)
        {
            if (fBioinfoFrame != null)
            {
                fBioinfoFrame.removeWindowListener(fWindowListener);
            } //if
            frame.addWindowListener(fWindowListener);
        } //if
        if (fBioinfoFrame != frame)
        {
            // The frame returned by the superclass is cast to DTFrame, so it must be one.
            fBioinfoFrame = (DTFrame) frame;
        } //if

        if (fBioinfoFrame != null)
        {
            // Layout entries 0 to 3 are x, y, width and height, the same order the window listener
            // passes to setLayout. For example, a stored layout of 100, 50, 800, 600 reopens the
            // frame at (100, 50) with size 800x600.
            fBioinfoFrame.setBounds(SequenceDocument.getLayout()[0], SequenceDocument.getLayout()[1], SequenceDocument.getLayout()[2], SequenceDocument.getLayout()[3]);
        }//if

        if (fBioinfoFrame != null) {
        	// Each created frame gets a new busy listener, which replaces the static one built for
        	// any earlier frame.
        	sBusyListener = new MatlabBusyListener(fBioinfoFrame);
        }
        return frame;
    }

    /**
     * Sets the MATLAB icon on the given frame.
     * @param frame to set the icon with
     */
     void setBioinfoIconFrame(DTFrame frame) {
        if (frame !=null) {
            frame.setIcon(ApplicationIcon.MATLAB.getIcon());
        }
    }

    /**
     * Returns Bioinfo Toolbox's DTFrame.
     *
     * @return BioinfoFrame : DTFrame
     */
    public DTFrame getBioinfoFrame() {
        // If no undocked frame has been created yet, the frame is looked up by the group title
        // registered in the constructor.
        if (fBioinfoFrame == null)
        {
            fBioinfoFrame = getFrameContainingGroup(getResourceString("Desktop.Title"));
        }
        return fBioinfoFrame;
    }
    
    void cleanup(){
    	MatlabBusyListener.cleanup();
    	// The listener is removed only if a frame exists. fBioinfoFrame is nulled in either case.
    	if(fBioinfoFrame != null && fWindowListener != null){
    		fBioinfoFrame.removeWindowListener(fWindowListener);
    		fWindowListener=null;
    	}
    	fBioinfoFrame=null;
    	SequenceViewerApi.getInstance().dispose();
    }

    
    /**
     * Closes the desktop.
     * @param force
     */
    public void close(boolean force){
    	super.close(force);
    }
    
    public void doClose(){
    	// The singleton is cleared at once, so a getInstance call made before the queued cleanup
    	// runs already builds a fresh desktop rather than returning the one being closed.
    	sInstance=null;
    	SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				// Cleanup runs before close(true). It detaches the window listener, so closing the
				// frame does not reach windowClosing. It also nulls fBioinfoFrame and disposes the
				// SequenceViewerApi instance.
				cleanup();
				close(true);
				System.runFinalization(); //Suggest a good finalization now
				System.gc();//Suggest that a Garbage collection be done
			}
		});
    	
    }

    /**
    * public DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) is overriden
     * so the DTMenuBar returned is the Sequence Viewer Menu Bar.
     * @param frame : the frame on which the menubar is added.
     * @param client : the dockable component that is being docked with the menubar.
     * @param group : dockgroup in which the SequenceFrame exists
     * @return returns a BioinfoMenuBar
    **/
    public DTMenuBar createMenuBar(final DTFrame frame, final DTClient client, final DTGroup group) {
        return new BioinfoMenuBar(this, frame, client, group);
    }

    
    /**
     * Gets the open action.
     * @return the open action.
     */
    Action getOpenAction(){
    	if(fOpenAction==null){
    		fOpenAction=new OpenAction();
    	}
    	return fOpenAction;
    }
    
    /**
     * Gets the import action.
     * @return the import action.
     */
    Action getImportAction(){
    	if(fImportAction==null){
    		fImportAction=new ImportAction();
    	}
    	return fImportAction;
    }
    
    /**
     * Gets the help action.
     * @return the help action.
     */
    Action getHelpAction(){
    	if(fHelpAction==null){
    		fHelpAction=new HelpAction();
    	}
    	return fHelpAction;
    }
    
    /**
     * Gets the viewer help action.
     * @return the viewer action.
     */
    public Action getViewerHelpAction(){
    	if(fViewerHelpAction==null){
    		fViewerHelpAction=new ViewerHelpAction();
    	}
    	return fViewerHelpAction;
    }
    
    /**
     * Gets the demos action.
     * @return the demos action.
     */
    Action getDemosAction(){
    	if(fDemosAction==null){
    		fDemosAction=new DemosAction();
    	}
    	return fDemosAction;
    }
    
    /**
     * Gets the about action.
     * @return the about action.
     */
    Action getAboutAction(){
    	if(fAboutAction == null){
    		fAboutAction = new AboutAction();
    	}
    	return fAboutAction;
    }
    
    /**
     * Gets the feedback action.
     * @return the feedback action.
     */
    Action getFeedbackAction(){
    	if(fFeedbackAction == null){
    		fFeedbackAction = new FeedbackAction();
    	}
    	return fFeedbackAction;
    }

    /**
     * Gets the quit action.
     * @return the quit action.
     */
    Action getQuitAction(){
       	if(fQuitAction==null){
    		fQuitAction=new QuitAction();
    	}
    	return fQuitAction;
    }
    
    /**
     * Sets the default open directory
     * @param dir
     */
    public void setDefaultOpenDirectory(File dir){
        fCurrentOpenDir=dir;
    }
    
    /*
     * Returns the default open directory.
     * @return
     */
    public File getDefaultOpenDirectory(){
        return fCurrentOpenDir;
    }
    
    /**
     * Handles the open command.
     * @param event
     */
    protected void handleOpenCommand(ActionEvent event)
    {
        MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
        fc.setCurrentDirectory(this.getDefaultOpenDirectory());
        fc.showOpenDialog(fBioinfoFrame);
        // The directory is remembered only when the user approves and a file is selected.
        // Cancelling keeps the previous directory.
        if (fc.getState() == JFileChooser.APPROVE_OPTION
            && fc.getSelectedFile()!=null)
        {
            this.setDefaultOpenDirectory(fc.getCurrentDirectory());
            sendToOpenFile(fc.getSelectedFile().getAbsolutePath());
        } //if
    }

    /**
     * Called by handleOpenCommand to open the file
     * @param fname
     */
    protected void sendToOpenFile(String fname){
        // The anonymous worker can only read a final local, so the path is copied into one.
        final String finalPath = fname;
		SVMessageService.getService();
		// Every MATLABbusy published here is paired with the MATLABdone in finished(). Busy is
		// also cleared there on every path, including when an error dialog is shown.
		SVMessageService.publish("SequenceViewInput", "MATLABbusy", "", this, 0);
		new SVMatlabWorker() {
			String msg = "";
			private Object result;

			public void construct() {
				try {
					// If open_file throws, result stays null and msg holds the exception text,
					// so an error dialog appears.
					result = SequenceViewerMatlab.open_file(finalPath);
														
				} catch (Exception e) {
					msg = e.getMessage() != null ? e.getMessage() : e.toString();
				}
				if (this.result != null) {
					// A non-null result is taken to be an error message string. An empty string
					// means the file opened.
					msg = (String) result;
				}
			}

			public void finished() {
				if (!msg.equals("")) {
					String finalErrorMessage = SVMessageUtil
							.getFinalErrorMessage(msg);
					SVMessageUtil.error(BioinfoDesktop.this.fBioinfoFrame,
							"Open Sequence File Error", finalErrorMessage);
				}
				SVMessageService.getService();
				SVMessageService.publish("SequenceViewInput", "MATLABdone", "", this, 0);
				MatlabBusyListener.setBusy(false);
			}
        }.start();
    }
    /****************************************************************************
    *  The following are for actions that are used to create objects in sequence viewer tool.
    *
     *****************************************************************************/
    
    /**
     * Class that responds to opening
     * a file from the menu or toolbar.
     */
    class OpenAction extends AbstractBioinfoAction {
        OpenAction(){
            super("Action.OpenFile");
            // The action carries the standard OPEN merge tag, like the EXIT and ABOUT tags used by
            // QuitAction and AboutAction.
            DTMenuMergeTag.OPEN.setTag(this);
        }
        
        public void actionPerformed(ActionEvent event)
        {
            handleOpenCommand(event);
         }
    }

    /**
     * Import action for the File menu; it currently performs no operation.
     */
    class ImportAction extends AbstractBioinfoAction
    {
        public ImportAction()
        {
            super("Action.ImportML");
            // IMPORT is a viewer-specific tag from SVMenuMergeTag rather than a DTMenuMergeTag.
            SVMenuMergeTag.IMPORT.setTag(this);
        }

        public void actionPerformed(ActionEvent e){
        	
        }
    } //ImportAction

    /**
     * Handles closing of the desktop.
     */
    class QuitAction extends AbstractBioinfoAction {
        public QuitAction(){
            super("Action.CloseViewer");
            DTMenuMergeTag.EXIT.setTag(this);
        }
        
        public void actionPerformed(ActionEvent event)
        {
            doClose();
        }
    }

    /**
     * Responds to a command from the
     * Feedback menu.
     */
    class FeedbackAction extends AbstractBioinfoAction {
        public FeedbackAction(){
            super("Action.Feedback");
            SVMenuMergeTag.FEEDBACK.setTag(this);
        }

        
        public void actionPerformed(ActionEvent event)
        {
			new SVMatlabWorker() {
				String msg = "";

				public void construct() {
					try {
						SequenceViewerMatlab.bioinfo_version();					
					} catch (Exception e) {
						msg = e.getMessage() != null ? e.getMessage() : e.toString();
					}
					
				}
				public void finished() {
					if (!msg.equals("")) {
						SVMessageUtil.error(BioinfoDesktop.this.fBioinfoFrame,
								"Feedback Error", SVMessageUtil.getFinalErrorMessage(msg));
					}
				}
			}.start();
        } //actionPerformed
    } //FeedbackAction

    /**
     * Displays information about the viewer.
     */
    class AboutAction extends AbstractBioinfoAction {
        public AboutAction(){
        	super("Action.About");
            DTMenuMergeTag.ABOUT.setTag(this);
        }

        
        public void actionPerformed(ActionEvent event){
        	getAboutString(event);
        }
        
        private synchronized void getAboutString(ActionEvent event){
        	final ActionEvent finalE=event;
        	SVMessageService.getService();
        	// This uses the MSAIO topic rather than SequenceViewInput. The matching MATLABdone in
        	// finished() uses the same topic.
        	SVMessageService.publish("MSAIO", "MATLABbusy", "", this, 0);
			new SVMatlabWorker() {
				private Object result;
				String msg = "";

				public void construct() {
					try {
						// The function is called with no arguments, and one return value is
						// requested.
						result = Matlab.mtFeval(
								"seqviewer.SVUtil.bioinfoabout",
								null, 1);

					} catch (Exception e) {
					}
					if (this.result != null) {
						msg = (String) result;
					}

				}

				public void finished() {
					SVMessageService.getService();
					SVMessageService.publish("MSAIO", "MATLABdone", "", this, 0);
					MatlabBusyListener.setBusy(false);

					String finalMessage = msg;
					// An empty or missing reply from MATLAB falls back to the message from the
					// resource bundle.
					if (finalMessage.equals("")) {
						finalMessage = getResourceString("Desktop.AboutDialog.Message");
					}
					MJOptionPane
							.showMessageDialog(
									MJAbstractAction.getFrame(finalE),
									finalMessage,
									getResourceString("Desktop.AboutDialog.Title"),
									JOptionPane.PLAIN_MESSAGE);
				}

			}.start();
		}
        	
       
    } //AboutAction

    
    /**
     * Shows the Bioinformatics Toolbox demos.
     */
    class DemosAction extends AbstractBioinfoAction {
        public DemosAction(){
            super("Action.Demos");
        }

        
        public void actionPerformed(ActionEvent event) {
        	Matlab mlb=new Matlab();
        	Object[] args={"toolbox", "Bioinformatics"};
        	mlb.feval("demo", args, null);
        }
    }
    
    /**
     * Opens the Bioinformatics Toolbox help.
     */
    class HelpAction extends AbstractBioinfoAction {
        public HelpAction(){
            super("Action.Help");
        }

        
        public void actionPerformed(ActionEvent event) {
        	Matlab mlb=new Matlab();
        	mlb.eval("helpview(fullfile(docroot,'toolbox','bioinfo','bioinfo.map'),'bioinfo_product_page')",(CompletionObserver)null);
        }
    }
    
    /**
     * Opens the Sequence Viewer help.
     */
    class ViewerHelpAction extends AbstractBioinfoAction {
        public ViewerHelpAction(){
            super("Action.ViewerHelp");
        }
        
        public void actionPerformed(ActionEvent event) {
        	Matlab mlb=new Matlab();
        	mlb.eval("helpview(fullfile(docroot,'toolbox','bioinfo','bioinfo.map'), 'seqtool_tutorial')",(CompletionObserver)null);
        }
    }

//---------------------------------------------------------------------------------------------

    /**
     * Inner class that represents a menu bar for the viewer.
     */
    class BioinfoMenuBar extends DTMenuBar {
        BioinfoMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group){
            super(desktop, frame, client, group);
        }
        
        
        protected void populate() {
            add(new FileMenu());
            add(new EditMenu());
            DTDesktopMenu desktopMenu = fFrame.getDesktopMenu();
            // canHaveMainFrame returns false, so the desktop menu is added only when this frame
            // itself reports being the main frame.
            if (this.fFrame.isMainFrame() || this.fDesktop.hasMainFrame())
            {
                add(desktopMenu);
            }
            add(this.fFrame.getWindowMenu());
            add(new HelpMenu());
        } //populate

       /**
        * Inner class that represents the File menu.
        */
        class FileMenu extends DTMenu {
            FileMenu(){
                super(getResourceString("Viewer.FileMenu"), true);
                // Items are added in the constructor through populateIfNecessary. EditMenu does
                // not override populate, so it gets only what DTMenu supplies.
                this.populateIfNecessary();
                DTMenuMergeTag.FILE.setTag(this);
            }
            
            
            protected void populate()
            {
                // The menu bar's desktop is cast back to reach the package-private action getters.
                BioinfoDesktop desktop = (BioinfoDesktop) BioinfoMenuBar.this.fDesktop;
                add(desktop.getOpenAction());
                add(desktop.getImportAction());
                // A Close item appears only when the menu bar belongs to a client. In that case it
                // wraps the client's own close action.
                if (fClient != null)
                {
                    Action action = new ChildAction(fClient.getCloseAction());
                    // The wrapped action's small icon is blanked, so the Close menu item shows no
                    // icon.
                    action.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);
                    JMenuItem closeItem = this.add(action);
                    DTMenuMergeTag.CLOSE.setTag(closeItem);
                } //if
                this.addSeparator();
                this.add(desktop.getQuitAction());
            } //populate
        } //FileMenu

        /**
         * Inner class that represents the Edit menu.
         */
        class EditMenu extends DTMenu {
            EditMenu() {
                super(getResourceString("Viewer.EditMenu"), true);
                this.populateIfNecessary();
                DTMenuMergeTag.EDIT.setTag(this);
            } //EditMenu
        } //EditMenu

        /**
         * Inner class that represents the Help menu.
         */
        class HelpMenu extends DTMenu {
            HelpMenu() {
                super(getResourceString("Viewer.HelpMenu"), true);
                this.populateIfNecessary();
                DTMenuMergeTag.HELP.setTag(this);
            }

            protected void populate()
            {
                // Actions come from the singleton here, whereas FileMenu uses the desktop the menu
                // bar was built with.
                BioinfoDesktop desktop = BioinfoDesktop.getInstance();
                this.add(desktop.getHelpAction());
                this.add(desktop.getViewerHelpAction());
                this.addSeparator();
                this.add(desktop.getDemosAction());
                this.addSeparator();
                this.add(desktop.getFeedbackAction());
                this.addSeparator();
                this.add(desktop.getAboutAction());
            } //populate
        } //HelpMenu
  
    } //BioinfoMenuBar

//----------------------------------------------------------------------------------

    //Special listener for the Bioinfo Desktop frame mainly to update the current frame size
    class LocalBioinfoDesktopWindowListener extends WindowAdapter{
    	public LocalBioinfoDesktopWindowListener(){
    		super();
    	}
    	
        public void windowClosed(WindowEvent event) {
        }

        public void windowActivated(WindowEvent event) {
            // Bounds are stored on both activation and closing, so the next createUndockedFrame
            // restores the last size and position the user saw.
            updateFrameSize(true);
            Rectangle rect = event.getWindow().getBounds();
            SequenceDocument.setLayout(rect.x, rect.y, rect.width, rect.height);
        }

     
        public void windowClosing(WindowEvent event) {
            updateFrameSize(true);
            Rectangle rect = event.getWindow().getBounds();
            SequenceDocument.setLayout(rect.x, rect.y, rect.width, rect.height);
        }

        public void windowDeactivated(WindowEvent event) {
        }
    }

//----------------------------------------------------------------------------------------

    /**
     * File filter for sequence files.
     */

    public class SequenceFileFilter extends FileFilter implements FilePatternFilter {
        /**
         * Accept all directories and all gb, gbk, gp, gpt, ebi, txt, fasta or fa files.
         */
        public boolean accept(File f) {
            // Directories are always accepted so the user can navigate into them.
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension != null) {
                if (extension.equals("gb") ||
                	extension.equals("gbk") ||
                        extension.equals("gp") ||
                        extension.equals("gpt") ||
                        extension.equals("ebi") ||
                        extension.equals("txt") ||
                        extension.equals("fasta") ||
                        extension.equals("fa")) {
                        return true;
                } else {
                    return false;
                }
            }

            // Files with no extension, as defined by getExtension, are rejected.
            return false;
        }

        /*
         * Get the extension of a file.
         */
        public String getExtension(File f) {
            String ext = null;
            String s = f.getName();
            int i = s.lastIndexOf('.');

            // The dot must be neither the first nor the last character. "seq.FASTA" gives "fasta",
            // while ".fa" and "seq." give null. Lowercasing makes the match in accept
            // case-insensitive.
            if (i > 0 &&  i < s.length() - 1) {
                ext = s.substring(i+1).toLowerCase();
            }
            return ext;
        }

        //The description of this filter
        public String getDescription() {
            return ".gb, .gbk, gp, .gpt, .ebi, .fasta, .fa, .txt";
        }

		public String[] getPatterns() {
            // These are the same eight extensions accept checks. Each becomes a glob, so "gb"
            // becomes "*.gb".
            String[] patterns={"gb", "gbk", "gp", "gpt", "ebi", "fasta", "fa", "txt"};
            String[] modifiedPatterns=new String[patterns.length];
            for(int extCount=0;extCount<patterns.length;extCount++){
            	modifiedPatterns[extCount]="*."+patterns[extCount];
            }
            return modifiedPatterns;
		}
    }
//----------------------------------------------------------------------------------------

    
    /**
     * SVMenuMergeTag is a kind of MenuMergeTag that is used to prevent
     * collisions with DTMenuMergeTags.
     */
    public static class SVMenuMergeTag extends DTMenuMergeTag {
        /**
         * The constructor is private, so the three constants below are the only instances.
         */
        private SVMenuMergeTag(String tagId){
            super(tagId);
        }

        /**
         * These tag ids are names the standard DTMenuMergeTag tags do not use here, so the
         * sequence viewer tags stay distinct from them.
         */
        public static final SVMenuMergeTag IMPORT = new SVMenuMergeTag("ImportWS");
        public static final SVMenuMergeTag DOWNLOADS = new SVMenuMergeTag("Downloads");
        public static final SVMenuMergeTag FEEDBACK = new SVMenuMergeTag("SendFeedback");
    }
}
