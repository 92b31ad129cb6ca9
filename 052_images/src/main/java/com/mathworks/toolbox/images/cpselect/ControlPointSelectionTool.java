/*
 * Shows an input image and a base image side by side, each in a detail view and an overview view,
 * so the user can pick matching control points, group them into pairs, predict missing points,
 * undo deletions and save the result to MATLAB. The four CPScrollPane panes report user actions
 * through one shared set of actions and listeners. New points go through NewControlPointAction
 * into ControlPointPair objects held in a pair Vector. Deletions go through the DeleteAction
 * subclasses, which also record edits in one UndoManager. Every change ends in pairsChanged, which
 * runs PairsChangeListener on the Swing event thread to repaint all panes, mark the points unsaved
 * and update which delete items and modes are enabled. Prediction, help and saving call MATLAB
 * through imuitoolsgate.
 */
package com.mathworks.toolbox.images.cpselect;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTWindowActivator;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.mwswing.desk.DTWindowRegistry;
import com.mathworks.toolbox.images.ImageScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * ControlPointSelectionTool is a MATLAB Tool that creates an application to
 * assist the user in identifying pairs of correspondence points between an
 * input image and a base image.
 */
public class ControlPointSelectionTool extends MJFrame implements DTWindowActivator,
        DTWindowCloser {

    // DELETE_INPUT and DELETE_BASE also serve as the mode values for the
    // add point and add predict point modes.
    public static final int DELETE_INPUT = 10;

    public static final int DELETE_BASE = 11;

    public static final int DELETE_INPUT_AND_BASE = 12;

    /**
     * One MATLAB connection for all windows; dispose calls unregisterAll on it, and the help item,
     * PredictPoint and the MATLAB readiness queue all go through it.
     */
    private static Matlab sMatlab = new Matlab();

    /** The ImageIcon which contains the MATLAB icon. */
    private ImageIcon fMatlabIcon;
    
    /** Initial scroll pane magnifications */
    private static final int INITIAL_DETAIL_SCALE_FACTOR = 4;
    /**
     * Passed to initializeView for both overview panes in windowOpened, while the detail panes use
     * INITIAL_DETAIL_SCALE_FACTOR.
     */
    private static final int INITIAL_OVERVIEW_SCALE_FACTOR = 1;
        
    /**
     * The loops over the panes below use the literal 4 rather than this constant, so both must
     * change together.
     */
    private static final int NUMBER_OF_PANES = 4;
    /**
     * Filled by setPanes as 0 detail input, 1 detail base, 2 overview input, 3 overview base; most
     * code loops over all four and treats them alike.
     */
    private CPScrollPane[] fPanes = new CPScrollPane[NUMBER_OF_PANES];
    
    /**
     * A set of buttons that are added to the toolbar.
     */
    private MJToggleButton fDefaultModeButton;
    private MJToggleButton fAddPointModeButton;
    private MJToggleButton fAddPredictPointModeButton;
    private MJToggleButton fZoomInModeButton;
    private MJToggleButton fZoomOutModeButton;
    private MJToggleButton fPanModeButton;

    /** The ResourceBundle for this program. */
    private static ResourceBundle fCPBundle = ResourceBundle.getBundle(
            "com.mathworks.toolbox.images.resources.RES_CPSelect");
    
    /** 
     * The LegendFrame shared by all ControlPointSelectionTool windows.
     */
    private static LegendFrame sLegendFrame = new LegendFrame();
        
    /**
     * The current interaction mode.
     */
    private int fMode = DELETE_INPUT;
     
    /**
     * Kept so PredictPoint can pass them to MATLAB and dispose can flush them; both must be
     * non-null once the constructor has run.
     */
    private BufferedImage fBaseImage;
    private BufferedImage fInputImage;
    
    private InputBasePanel fDetail;
    private InputBasePanel fOverview;    
    
    private String fBaseImageName;
    private String fInputImageName;
    
    /**
     * The same CPVector objects are handed to the CPPanels, so points added by a panel land here.
     * addPoint compares an event's source vector against these to tell which image was clicked.
     */
    private CPVector fInputPoints;
    private CPVector fBasePoints;
    /**
     * Holds ControlPointPair objects whose pair id equals their index, because newPair uses the
     * current size as the new id and pairs are never removed from the vector in this class.
     */
    private Vector fInputBasePairs;
    /**
     * Index into fInputBasePairs of the pair the user is working on, or -1 when no pair is active;
     * getActivePair and clearLastActivePair both check it against -1 before indexing.
     */
    private int fActivePairId = -1;
    // Menu Items
    private MJMenuItem fSavePointsItem,
                fExitItem,
                fDeleteActivePairItem,
                fDeleteActiveInputPointItem,
                fDeleteActiveBasePointItem;
                
    /**
     * Created disabled in the constructor before initMenus, which registers them on the Edit menu
     * items; PairsChangeListener enables each one together with its menu item.
     */
    private DeleteAction fDeleteActivePairAction,
    			fDeleteActiveInputPointAction,
    			fDeleteActiveBasePointAction;
        
    /**
     * Shared legend frame closing unchecks this item through LegendChangeListener, and checking it
     * shows the frame again.
     */
    private MJCheckBoxMenuItem fLegendItem;
    private MJMenuItem fCPSelectHelpItem;
    
    // Listeners 
    private PairsChangeListener         fPairsChangeListener;
    private SavePointsListener          fSavePointsListener;
    private ExitListener                fExitListener;
    private CPUndoableEditListener      fCPUndoableEditListener;
    
    // Content Pane
    private JComponent                  fCPST;
        
    // Undo Manager
    private UndoManager fUndo = new UndoManager();
    /**
     * After an undo or redo each action refreshes both itself and the other, since either step
     * changes what the other can do.
     */
    private UndoAction  fUndoAction;
    private RedoAction  fRedoAction;
    
    // Need to save variable
    private boolean fNeedToSave;
    
    // Variables for updating detail and overview
    private UpdateDetailListener        fBaseUpdateDetailListener,
                                        fInputUpdateDetailListener;
        
    private UpdateOverviewListener      fBaseUpdateOverviewListener,
                                        fInputUpdateOverviewListener;
                                            
    /**
     * The total number of CPSTs that have been opened since start-up.
     */
    private static int sNumberOfCPST;
    
    /**
     * The number of this window, taken from sNumberOfCPST when it was opened.
     */
    private int fWindowNumber;
    
    ////////////////////////////////////////////////////////////////////
    
    /**
     * Constructs a new ControlPointSelectionTool window with the specified
     * image names, and input and base images.
     */
    public ControlPointSelectionTool(
                                String inputImageName,
                                String baseImageName,
                                BufferedImage inputImage,
                                BufferedImage baseImage) {

        super();
        
        // The counter is only ever incremented, so window numbers are not reused; opening three
        // windows and closing the second still gives the next window the number 4.
        sNumberOfCPST++;
        fWindowNumber = sNumberOfCPST;
        
        // Kept as the parent component for the save-to-workspace dialog opened in savePoints.
        fCPST = (JComponent) this.getContentPane();
        
        // Make the title for the first window "Control Point Selection Tool".
        // All other windows have a suffix which is the window number.
        // e.g., "Control Point Selection Tool 2"
        if (sNumberOfCPST == 1)
            this.setTitle(
                fCPBundle.getString("frame.cpselect"));
        else
            this.setTitle(
                fCPBundle.getString("frame.cpselect") + " "
                                    + sNumberOfCPST);

		// first set the bounds based on the defaults or the stored prefs
		this.setBounds(CPSelectPrefs.getCPSelectWindowBounds());
		// call setSize() and setLocation() because they take the window's
		// decorations into account, whereas setBounds() does not.
		this.setSize(CPSelectPrefs.getCPSelectWindowBounds().width,
			CPSelectPrefs.getCPSelectWindowBounds().height);
		this.setLocation(CPSelectPrefs.getCPSelectWindowBounds().x,
			CPSelectPrefs.getCPSelectWindowBounds().y);
            
        // Lets the desktop list and bring this window to front through activate and getShortTitle;
        // dispose removes it again.
        DTWindowRegistry.getInstance().addActivator(this);
                
        // Closing is left to the window listener below, which goes through ExitListener so the
        // user can save first or cancel and keep the window open.
        this.setDefaultCloseOperation(MJFrame.DO_NOTHING_ON_CLOSE);
        
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
            	// Exit the window in the same way as if the Exit menu item
            	// were selected.
            	fExitListener.actionPerformed(
            		new ActionEvent(fSavePointsItem, 0, null));
            }
            // Runs when the window is first shown by setVisible at the end of the constructor,
            // when the panels have their real sizes.
            public void windowOpened(WindowEvent event)
            {
                // Initialize the detail and overview panels to their new sizes
                getDetail().initializeView(INITIAL_DETAIL_SCALE_FACTOR);
                getOverview().initializeView(INITIAL_OVERVIEW_SCALE_FACTOR);
            }
        });

        // Starts clean; the first call of PairsChangeListener sets the flag, so any point change
        // before closing triggers the save prompt.
        setNeedToSave(false);
        
        // The point vectors must exist before the CPPanels are built, because each panel is given
        // the vector object itself.
        setInputPoints(new CPVector());        
        setBasePoints(new CPVector());        
        
        // Starts empty, so the first new pair gets id 0.
        setInputBasePairs(new Vector<ControlPointPair>());
                
        Container contentPane = this.getContentPane();
        
        // The parent panels
        MJPanel workSpacePanel = new MJPanel();
        
        // Set the new Content Pane layout        
        contentPane.setLayout(new BorderLayout());
                
        // create the new CPPanels
        CPPanel fInputDetailPanel = new CPPanel(getInputPoints());
        // The detail and overview panels for one image share one CPVector, so a point picked in
        // either view appears in both.
        CPPanel fBaseDetailPanel = new CPPanel(getBasePoints());
        CPPanel fInputOverviewPanel = new CPPanel(getInputPoints());
        CPPanel fBaseOverviewPanel = new CPPanel(getBasePoints());
        
        fInputDetailPanel.setName("Input Detail Panel");
        fBaseDetailPanel.setName("Base Detail Panel");
        fInputOverviewPanel.setName("Input Overview Panel");
        fBaseOverviewPanel.setName("Base Overview Panel");
        
        // Create the InputBasePanels for detail and overview
        setDetail(new InputBasePanel(fInputDetailPanel, fBaseDetailPanel, 
                fCPBundle.getString("panel.detail")));
        // The detail panel must exist before the overview panel's scroll panes are paired with it
        // in the listeners below.
        setOverview(new InputBasePanel(fInputOverviewPanel, fBaseOverviewPanel,
                fCPBundle.getString("panel.overview")));
        
        // Needs both InputBasePanels already built, since it reads their scroll panes; every later
        // loop over getPanes depends on it.
        setPanes();
                
        // Create the UpdateDetailListeners and UpdateOverviewListeners,
        // and set them on the appropriate CPPanels
        fInputUpdateDetailListener = new UpdateDetailListener(
                                        getDetail().getInputScrollPane(),
                                        getOverview().getInputScrollPane());
        fBaseUpdateDetailListener = new UpdateDetailListener(
                                        getDetail().getBaseScrollPane(),
                                        getOverview().getBaseScrollPane());
        fInputUpdateOverviewListener = new UpdateOverviewListener(
                                        getDetail().getInputScrollPane(),
                                        getOverview().getInputScrollPane());
        fBaseUpdateOverviewListener = new UpdateOverviewListener(
                                        getDetail().getBaseScrollPane(),
                                        getOverview().getBaseScrollPane());
        
        // Overview panels drive the matching detail pane and detail panels drive the matching
        // overview pane, with the input and base sides wired separately.
        fInputOverviewPanel.setUpdateDetailListener(fInputUpdateDetailListener);
        fBaseOverviewPanel.setUpdateDetailListener(fBaseUpdateDetailListener);
        fInputDetailPanel.setUpdateOverviewListener(
                fInputUpdateOverviewListener);
        fBaseDetailPanel.setUpdateOverviewListener(fBaseUpdateOverviewListener);
        
        // Starts in add-point mode, matching the add-point toggle button that initToolBar creates
        // already selected.
        enableAddPointMode();
        
            // set the tooltips for the scroll-panes
        getDetail().getInputMagBox().setToolTipText(
                fCPBundle.getString("tooltip.input_mag_detail"));
        getDetail().getBaseMagBox().setToolTipText(
                fCPBundle.getString("tooltip.base_mag_detail"));
        getDetail().getLinkCheckBox().setToolTipText(
                fCPBundle.getString("tooltip.lock_ratio_detail"));
                
        getOverview().getInputMagBox().setToolTipText(
                fCPBundle.getString("tooltip.input_mag_overview"));
        getOverview().getBaseMagBox().setToolTipText(
                fCPBundle.getString("tooltip.base_mag_overview"));
        getOverview().getLinkCheckBox().setToolTipText(
                fCPBundle.getString("tooltip.lock_ratio_overview"));
                
        // The delete actions must be built before initMenus attaches them as listeners of the Edit
        // menu items.
        fDeleteActiveInputPointAction = new DeleteInputAction("menu.delete_active_input");
        fDeleteActiveBasePointAction = new DeleteBaseAction("menu.delete_active_base");
        fDeleteActivePairAction = new DeletePairAction("menu.delete_active_pair");
        
        // One listener shared by the panes and the delete actions, so every undoable edit goes to
        // the single fUndo manager.
        fCPUndoableEditListener = new CPUndoableEditListener();
        
		ChangeActivePairAction fChangeActivePairAction = new ChangeActivePairAction("change_active_pair");
        NewControlPointAction fNewControlPointAction = new NewControlPointAction("new_control_point");
        
        fPairsChangeListener = new PairsChangeListener();
        
        // Set up the action listeners for each of the panels.
        for (int i=0; i<4; i++)
        {
        	// Every pane gets the same action and listener objects, so a delete, a pair selection
        	// or a new point from any of the four views changes the one shared pair state in the
        	// same way.
        	getPanes()[i].addDeletePairActionListener(fDeleteActivePairAction);
        	getPanes()[i].addCPUndoableEditListener(fCPUndoableEditListener);
			getPanes()[i].addChangeActivePairActionListener(fChangeActivePairAction);
        	getPanes()[i].addNewControlPointActionListener(fNewControlPointAction);
        	getPanes()[i].addPairsChangeListener(fPairsChangeListener);
        }
        
        
        // Must follow the creation of the delete actions and of the overview panel, both of which
        // initMenus uses; it also creates fExitListener, which the window listener needs.
        initMenus();
        // Creates the mode buttons and adds the toolbar to the north of the content pane.
        initToolBar();
        
        // Add the detail and overview panels.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        workSpacePanel.setLayout(layout);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // Detail goes in row 0 and overview in row 1, and with equal weights they share the extra
        // height evenly.
        add(getOverview(), workSpacePanel, c, 0, 1, 1, 1);
        add(getDetail(), workSpacePanel, c, 0, 0, 1, 1);
        contentPane.add(workSpacePanel, BorderLayout.CENTER);
                
        // Both images are set after the panels exist and must be non-null, because setInputImage
        // and setBaseImage read their width and height.
        setInputImage(inputImage);
        setBaseImage(baseImage);
        
        setInputImageName(inputImageName);
        setBaseImageName(baseImageName);
                        
        // Set this frame to be visible and ensure all of the components
        // are displayed properly.
        addNotify();
        // Showing the frame fires windowOpened, which sets the initial magnifications.
        setVisible(true);
    }
    
    /**
     * GridBagLayout keeps its own copy of the constraints when a component is added, so changing c
     * for the next call does not move components added earlier.
     */
    private void add(Component component, MJPanel container,
			GridBagConstraints c, int gridx, int gridy, int gridwidth,
			int gridheight) {

		c.gridx = gridx;
		c.gridy = gridy;
		c.gridwidth = gridwidth;
		c.gridheight = gridheight;
		container.add(component, c);
	}
	
	private void setPanes() {
    
    	fPanes[0] = getDetail().getInputScrollPane();
    	fPanes[1] = getDetail().getBaseScrollPane();
        fPanes[2] = getOverview().getInputScrollPane();
        fPanes[3] = getOverview().getBaseScrollPane();	
    }
	
    private CPScrollPane[] getPanes() {
    	return fPanes;
    }
        
    private boolean matlabSuccess(int matlabReturnStatus) {
    	int matlabReturnStatusCode = 
    			Matlab.getExecutionStatus(matlabReturnStatus);
		return(matlabReturnStatusCode == 0);
    }
    
    /**
     * Builds the File, Edit, View and Help menus; the delete actions, the overview panel and the
     * shared legend frame must already exist.
     */
    private void initMenus()
    {
        MJMenuBar menuBar = new MJMenuBar();
        MJMenu fileMenu = new MJMenu(fCPBundle.getString("menu.file"));
        fileMenu.setMnemonic(KeyEvent.VK_F);
        
        MJMenu editMenu = new MJMenu(fCPBundle.getString("menu.edit"));
        editMenu.setMnemonic(KeyEvent.VK_E);
        
        MJMenu viewMenu = new MJMenu(fCPBundle.getString("menu.view"));
        viewMenu.setMnemonic(KeyEvent.VK_V);
        
        // Create the "Help" menu
        MJMenu helpMenu = new MJMenu(fCPBundle.getString("menu.help"));
        helpMenu.setMnemonic(KeyEvent.VK_H);
        
        // Create the Menu Items
        fSavePointsItem = new MJMenuItem(
            fCPBundle.getString("menu.save"));
        fSavePointsItem.setMnemonic(KeyEvent.VK_S);
        // Ctrl+S runs the same save listener as choosing the item.
        fSavePointsItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        fSavePointsListener = new SavePointsListener();
        fSavePointsItem.addActionListener(fSavePointsListener);
            
        fExitItem = new MJMenuItem("Exit Control Point Selection Tool");
        fExitItem.setMnemonic(KeyEvent.VK_X);
        fExitListener = new ExitListener();
        fExitItem.addActionListener(fExitListener);
        
        // The delete items start disabled because no pair is active yet; PairsChangeListener turns
        // them on according to which points the active pair holds.
        fDeleteActivePairItem = new MJMenuItem(fCPBundle.getString("menu.delete_active_pair"));
        fDeleteActivePairItem.setEnabled(false);
        fDeleteActivePairItem.setMnemonic(KeyEvent.VK_D);
        fDeleteActivePairItem.addActionListener(fDeleteActivePairAction);
        
        fDeleteActiveInputPointItem = new MJMenuItem(fCPBundle.getString("menu.delete_active_input"));
        fDeleteActiveInputPointItem.setEnabled(false);
        fDeleteActiveInputPointItem.setMnemonic(KeyEvent.VK_W);
        fDeleteActiveInputPointItem.addActionListener(fDeleteActiveInputPointAction);
        
        fDeleteActiveBasePointItem = new MJMenuItem(fCPBundle.getString("menu.delete_active_base"));
        fDeleteActiveBasePointItem.setEnabled(false);
        fDeleteActiveBasePointItem.setMnemonic(KeyEvent.VK_W);
        fDeleteActiveBasePointItem.addActionListener(fDeleteActiveBasePointAction);
        
        // The undo and redo actions are added to the Edit menu directly, so the names they set in
        // updateUndoState and updateRedoState show up as the menu text.
        fUndoAction = new UndoAction();
        fRedoAction = new RedoAction();
        
        // Checked at start because the overview panel starts visible; its listener hides or shows
        // that panel.
        MJCheckBoxMenuItem overviewItem = new MJCheckBoxMenuItem(                                        
            fCPBundle.getString("menu.overview_images"),
            true);
	    overviewItem.setMnemonic(KeyEvent.VK_O);
        overviewItem.addItemListener(new OverviewCheckBoxListener(getOverview()));
        viewMenu.add(overviewItem);
        
        fLegendItem = new MJCheckBoxMenuItem(                                        
            fCPBundle.getString("menu.legend"),
            true);
	    fLegendItem.setMnemonic(KeyEvent.VK_L);
        LegendCheckBoxListener legendCheckBoxListener = 
        	new LegendCheckBoxListener();
        fLegendItem.addItemListener(legendCheckBoxListener);
		LegendChangeListener legendChangeListener = 
        	new LegendChangeListener();
        // Each window adds its own listener to the shared legend frame, so closing the legend
        // unchecks the Legend item in every open window.
        sLegendFrame.addLegendCloseListener(legendChangeListener);
        viewMenu.add(fLegendItem);
        
        fCPSelectHelpItem = new MJMenuItem(
            fCPBundle.getString("menu.cpst_help"));
        fCPSelectHelpItem.setMnemonic(KeyEvent.VK_C);
        fCPSelectHelpItem.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Asks MATLAB to run imuitoolsgate with the single argument cpselecthelpjava,
                    // expecting no outputs and with no completion observer.
                    sMatlab.fevalConsoleOutput("imuitoolsgate",
                            new Object[] {"cpselecthelpjava"}, 0,
                            (CompletionObserver) null);
                }
            });
                
        // Create the "File" menu and add in all of it's items        
        fileMenu.add(fSavePointsItem);
        fileMenu.add(fExitItem);
        
        // Create the "Edit" menu add in all of it's items 
        editMenu.add(fUndoAction);
        editMenu.add(fRedoAction); 
        editMenu.addSeparator();
        editMenu.add(fDeleteActivePairItem);
        editMenu.add(fDeleteActiveInputPointItem);
        editMenu.add(fDeleteActiveBasePointItem);

        // Set the "Help" menus in its parents
        helpMenu.add(fCPSelectHelpItem);
    
        // Add the menus to the menuBar on the top of the frame.
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(viewMenu);
        menuBar.add(helpMenu);
        
        setJMenuBar(menuBar);
        
    }
        
    // Used to allow background threads to trigger pairs changed events.
    private void pairsChanged()
    {
        // Pair changes can come from the MATLAB thread in PredictPoint; in that case the update is
        // posted to the event thread so all Swing work in the listener stays on that thread.
        if (SwingUtilities.isEventDispatchThread())
            firePairsChangedEvent();
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    firePairsChangedEvent();
                }
            });
    }
        
    // Fire a Pairs Changed event.  Always called from the Swing event thread.
    private void firePairsChangedEvent()
    {
        // The event's source is an empty string; PairsChangeListener reads only the shared fields,
        // not the event.
        fPairsChangeListener.stateChanged(new ChangeEvent("")); 
    }
    
    /**
     * Removes only the active pair's input point; actionPerformed just passes to DeleteAction.
     */
    private class DeleteInputAction extends DeleteAction
    {
    	public DeleteInputAction(String name)
    	{
    		super(name);
    		setDeleteInput(true);
    	}
		public void actionPerformed(ActionEvent event)
		{
				super.actionPerformed(event);
		}
    }
    
    /**
     * Removes only the active pair's base point.
     */
    private class DeleteBaseAction extends DeleteAction
    {
    	public DeleteBaseAction(String name)
    	{
    		super(name);
    		setDeleteBase(true);
    	}
		public void actionPerformed(ActionEvent event)
		{
			super.actionPerformed(event);
		}
    }
    
    /**
     * Removes both points of the active pair.
     */
    private class DeletePairAction extends DeleteAction
    {
    	public DeletePairAction(String name)
    	{
    		super(name);
    		setDeleteInput(true);
    		setDeleteBase(true);
    	}
		public void actionPerformed(ActionEvent event)
		{
			super.actionPerformed(event);
		}
    }
    
    /**
     * Two flags choose which points of the active pair are removed; the subclasses set them in
     * their constructors and the action itself starts disabled.
     */
    private class DeleteAction extends MJAbstractAction
    {
    	private boolean fDeleteInput = false;
    	private boolean fDeleteBase = false;
    	
    	public DeleteAction(String name)
    	{
    		super();
			putValue(MJAbstractAction.NAME, name);
			setEnabled(false);
    	}
    	
		/**
		 * With no active pair nothing happens and no edit is recorded. Example: the active pair
		 * has both points and the delete-input action runs; its input point leaves the input
		 * vector, the pair keeps its base point and stays active. Running the delete-pair action
		 * on a pair with both points empties it, so it is deactivated.
		 */
		public void actionPerformed(ActionEvent event)
		{
        	ControlPointPair activePair = getActivePair();
        	ControlPoint pInput = null;
        	ControlPoint pBase = null;
        	
        	if (activePair != null)
        	{
				pInput = deleteInput() ? activePair.getInputPoint() : null;
				if (pInput != null & deleteInput())
				{
					getInputPoints().removeElement(pInput);
					activePair.setInputPoint(null);
				}
        
				pBase = deleteBase() ? activePair.getBasePoint() : null;
				if (pBase != null & deleteBase())
				{
					getBasePoints().removeElement(pBase);
					activePair.setBasePoint(null);
				}
        
				// An emptied pair is deactivated and no pair stays active, but it is left in
				// fInputBasePairs so later pair ids still match their indexes.
				if ((activePair.getInputPoint() == null) & 
				(activePair.getBasePoint() == null))
				{
					fActivePairId = -1;
					activePair.setActive(false);
				}
        
				// The display and menus are updated before the edit is recorded, so the undo item
				// is refreshed after the delete items.
				pairsChanged();
        		// The edit keeps the pair and the points removed from it, so undo can put them back
        		// and redo can remove them again.
        		DeleteActiveUndoableEdit deleteActive = new DeleteActiveUndoableEdit(activePair, pInput, pBase, 0);
        		// Goes through the same listener as the panes, so this delete joins the shared
        		// undo history; adding an edit to an UndoManager after undoing drops the edits
        		// that could still be redone.
        		fCPUndoableEditListener.undoableEditHappened(new UndoableEditEvent(this,deleteActive));
        	}
		}
		
		protected void setDeleteInput(boolean deleteInput){
			fDeleteInput = deleteInput;
		}
		protected void setDeleteBase(boolean deleteBase){
			fDeleteBase = deleteBase;
		}
		protected boolean deleteInput()
		{
			return fDeleteInput;
		}
		protected boolean deleteBase()
		{
			return fDeleteBase;
		}
    }
        
    /**
     * Holds the pair and whichever points were removed from it; null for a point that was not
     * removed, and those are skipped on undo and redo.
     */
    private class DeleteActiveUndoableEdit extends AbstractUndoableEdit
	{
		// Remember the deleted points.
		ControlPoint pInput;
		ControlPoint pBase;
		ControlPointPair activePair;
		int deleteWhich;
		
		public DeleteActiveUndoableEdit(ControlPointPair activePair, ControlPoint pInput, ControlPoint pBase, int deleteWhich)
		{
			super();
			this.activePair = activePair;
			this.pInput = pInput;
			this.pBase = pBase;
			this.deleteWhich = deleteWhich;
		}
		
		// Redo by deleting the points again.
		public void redo() throws CannotRedoException
		{
			// AbstractUndoableEdit.redo throws CannotRedoException when the edit cannot be redone,
			// before any point is touched.
			super.redo();
			if (pInput != null)
			{
				getInputPoints().removeElement(pInput);
				activePair.setInputPoint(null);
			}
			if (pBase != null)
			{
				getBasePoints().removeElement(pBase);
				activePair.setBasePoint(null);
			}
			pairsChanged();
		}
		
		// Undo by putting the deleted points back into the vector
		public void undo() throws CannotUndoException
		{
			// Restored points are appended to the end of their vector rather than returned to
			// their old position.
			super.undo();
			if (pInput != null)
			{
				getInputPoints().addElement(pInput);
				activePair.setInputPoint(pInput);
			}
			if (pBase != null)
			{
				getBasePoints().addElement(pBase);
				activePair.setBasePoint(pBase);
			}
			// The pair's active flag and fActivePairId are not changed by undo.
			pairsChanged();
		}
		
       	public String getPresentationName()
		{
			// UndoAction and RedoAction show the UndoManager's undo and redo presentation names,
			// which are built from this string.
			return fCPBundle.getString("undo.delete");
		}
	}
	
	/**
	 * The event source must be the ControlPointPair to activate; the cast fails for any other
	 * source.
	 */
	private class ChangeActivePairAction extends MJAbstractAction
	{
		public ChangeActivePairAction(String name)
		{
			super();
			putValue(MJAbstractAction.NAME, name);
		}
		
		public void actionPerformed(ActionEvent event)
		{
    		// Turn off the previously active pair and activate the source pair.
    		ControlPointPair activePair = (ControlPointPair)event.getSource(); 
    		// The previous pair is cleared first, so if the user picks the already active pair it
    		// is cleared and then set active again.
    		clearLastActivePair();
    		activePair.setActive(true);
    		fActivePairId = activePair.getPairId();
    		pairsChanged();
		}
	}
    
    /**
     * Receives a new point from a pane and either attaches it to the active pair or starts a new
     * pair with it.
     */
    private class NewControlPointAction extends MJAbstractAction
    {
		
		// ActionEvent.getSource() contains the Vector that contains the point.
		public NewControlPointAction(String name)
		{
			super();
			putValue(MJAbstractAction.NAME, name);
		}
		
		public void actionPerformed(ActionEvent event)
		{
			addPoint((Vector) event.getSource());
		}
		
		/**
		 * Decides between updating the active pair and starting a new one. Example: the active
		 * pair has only an input point and the user clicks the base image, so the base point joins
		 * that pair. Another click on the input image, or any click while the active pair is
		 * already matched, starts a new pair.
		 */
		private void addPoint(Vector points)
		{
			boolean isInput = false;
			boolean hasBase = false;
			boolean newPair = false;
			boolean updatePair = false;
			boolean isMatched = false;
        	ControlPointPair point_pair = null;
			
			// The source vector tells which image was clicked: isInput for the input points,
			// hasBase for the base points.
			if (points.equals(getInputPoints()))
				isInput = true;
			else if (points.equals(getBasePoints()))
				hasBase = true;
			else
				System.out.println("Something wrong in addPoint");
				
			// The pane appends the point before firing the action, so the new point is the last
			// element.
			ControlPoint new_point = (ControlPoint) points.lastElement();
			
			// With no active pair, every new point starts a new pair.
			if(fActivePairId > -1)
			{  
				point_pair = (ControlPointPair)getInputBasePairs().
						elementAt(fActivePairId);
				isMatched = point_pair.isMatched();
						
				if (isMatched)
				{
					newPair = true;
				}
				else if ((point_pair.hasBasePoint() && hasBase) || 
						(point_pair.hasInputPoint() && isInput))				
				{
					newPair = true;
				}
				else if ((point_pair.hasBasePoint() && isInput) ||
				(point_pair.hasInputPoint() && hasBase))
				{
					updatePair = true;
				}
				else
				{
					updatePair = true;
				}
			}
			else
			{
				newPair = true;
			}

			if(updatePair)
			{			
				new_point.setPair(point_pair);
				
				if(isInput)
				{
					point_pair.setInputPoint(new_point);
				}
				else
				{
					point_pair.setBasePoint(new_point); 
				}
			}
					
			
			if (newPair)
			{
				// Prediction runs only in add-predict mode, where fMode is DELETE_BASE, and only
				// for a point that starts a new pair; it is queued until MATLAB is ready instead
				// of running on the event thread.
				new_point.setPair(newPair(new_point,isInput));	
				if (fMode == DELETE_BASE)
				{  
					if(Matlab.isMatlabAvailable())
					{
						sMatlab.whenMatlabReady(new PredictPoint(new_point));
					}
					else
					{
						System.out.println("MATLAB is not available");
					}
				}
			}	
			
			// Repaints and refreshes the menus and the predict button for both the update and the
			// new-pair case.
			pairsChanged();
		}
	
		/**
		 * The new id is the current pair count; with pairs 0 to 2 present, the new pair gets id 3
		 * and is appended at index 3, keeping id and index equal.
		 */
		private ControlPointPair newPair(ControlPoint new_point, boolean isInput)
		{
			/** Turn off the active pair that was previously active.  
				Set the new pair to be active and add points to the pair. */
			clearLastActivePair();
			
			ControlPointPair new_pair = new ControlPointPair(getInputBasePairs().size());
		
			new_pair.setActive(true);
			fActivePairId = new_pair.getPairId();
			getInputBasePairs().addElement(new_pair);
			
			if (isInput)
			{
				new_pair.setInputPoint(new_point);
			}
			else
			{
				new_pair.setBasePoint(new_point);
			}
			return new_pair;
		}
	}
	
	/**
	 * Hands the pair vector, both point vectors, the picked point and both images to the MATLAB
	 * function cppredictjava through imuitoolsgate, with zero outputs.
	 */
	private class PredictPoint implements Runnable
	{
		private ControlPoint fPick = null;
		public PredictPoint(ControlPoint pick) 
		{
			fPick = pick;
		}
		public void run()
		{
			Object[] args = new Object[7];
			args[0] = "cppredictjava";
			args[1] = getInputBasePairs();
			args[2] = getInputPoints();
			args[3] = getBasePoints();
			args[4] = fPick;
			args[5] = fInputImage;
			args[6] = fBaseImage; 
		
			try
			{
                // Runs on the MATLAB thread through whenMatlabReady; pairsChanged afterwards posts
                // the repaint to the Swing thread so any change the call made to the shared
                // objects is shown.
                sMatlab.mtFevalConsoleOutput("imuitoolsgate",args,0);
			    pairsChanged();
			}
			catch(Exception e)
			{
				// A failure is only printed to the console; the picked point stays in its new
				// pair.
				System.out.println("cppredictjava failed");
				System.out.println(e.getMessage());
			}	
		}
	}
	
	/**
	 * Builds six toggle buttons in one ButtonGroup so only one mode is selected at a time; each
	 * button's listener switches all panes into its mode.
	 */
	private void initToolBar()
	{
		MJToolBar toolBar = new MJToolBar();
		ButtonGroup modeGroup = new ButtonGroup();
		
		ImageIcon selectModeIcon  = new ImageIcon(ImageScrollPane.class.getResource("resources/selecticon.gif"));
		ImageIcon addPointModeIcon  = new ImageIcon(ControlPointSelectionTool.class.getResource("resources/dot_hollow.gif"));
		ImageIcon addPredictPointModeIcon  = new ImageIcon(ControlPointSelectionTool.class.getResource("resources/double_dot.gif"));
		ImageIcon zoomInModeIcon  = new ImageIcon(ImageScrollPane.class.getResource("resources/glassplus.gif"));
		ImageIcon zoomOutModeIcon = new ImageIcon(ImageScrollPane.class.getResource("resources/glassminus.gif"));
		ImageIcon panModeIcon = new ImageIcon(ImageScrollPane.class.getResource("resources/hand.gif"));
		
		fDefaultModeButton = new MJToggleButton(selectModeIcon);
		// Created selected to match enableAddPointMode, which the constructor calls before
		// initToolBar.
		fAddPointModeButton = new MJToggleButton(addPointModeIcon, true);
		fAddPredictPointModeButton = new MJToggleButton(addPredictPointModeIcon);
		fZoomInModeButton = new MJToggleButton(zoomInModeIcon);
		fZoomOutModeButton = new MJToggleButton(zoomOutModeIcon);
		fPanModeButton = new MJToggleButton(panModeIcon);
		
		fDefaultModeButton.setName("Default Mode Button");
		fAddPointModeButton.setName("Add Point Mode Button");
		fAddPredictPointModeButton.setName("Add Predict Point Mode Button");
		fZoomInModeButton.setName("Zoom In Mode Button");
		fZoomOutModeButton.setName("Zoom Out Mode Button");
		fPanModeButton.setName("Pan Mode Button");
		
		fDefaultModeButton.setToolTipText(fCPBundle.getString("tooltip.toolbar_default"));
		fAddPointModeButton.setToolTipText(fCPBundle.getString("tooltip.toolbar_add_points"));
		fAddPredictPointModeButton.setToolTipText(fCPBundle.getString("tooltip.toolbar_add_predict_points"));
		fZoomInModeButton.setToolTipText(fCPBundle.getString("tooltip.toolbar_zoom_in"));
		fZoomOutModeButton.setToolTipText(fCPBundle.getString("tooltip.toolbar_zoom_out"));
		fPanModeButton.setToolTipText(fCPBundle.getString("tooltip.toolbar_pan"));
		// Disable the add predict point mode at start-up.
		fAddPredictPointModeButton.setEnabled(false);
		
		// The order of this array is the order of the buttons on the toolbar.
		MJToggleButton[] modeButton = {
			fDefaultModeButton,
			fAddPointModeButton,
			fAddPredictPointModeButton,
			fZoomInModeButton,
			fZoomOutModeButton,
			fPanModeButton};
			
		for (int i=0; i<modeButton.length; i++)
		{
			modeGroup.add(modeButton[i]);
			toolBar.add(modeButton[i]);       
		}
		
		// Add action listeners for each of the buttons
		fDefaultModeButton.addActionListener(new DefaultModeActionListener());
		// Each listener only calls the matching enable method, which sets fMode and the handler
		// for every pane.
		fAddPointModeButton.addActionListener(new AddPointModeActionListener());
		fAddPredictPointModeButton.addActionListener(new AddPredictPointModeActionListener());
		fZoomInModeButton.addActionListener(new ZoomInModeActionListener());
		fZoomOutModeButton.addActionListener(new ZoomOutModeActionListener());
		fPanModeButton.addActionListener(new PanModeActionListener());
		
		// Add the tool bar to the North of the CPST components.
		getContentPane().add(toolBar,BorderLayout.NORTH);
	}



	// The following classes are used to respond to user commands in the
	// toolbar.
	private class DefaultModeActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			enableDefaultMode();
		}
	}

	private class AddPointModeActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			enableAddPointMode();
		}
	}
	
	private class AddPredictPointModeActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			enableAddPredictPointMode();
		}
	}
		
	private class PanModeActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			enablePanMode();
		}
	}
	
	private class ZoomInModeActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			enableZoomInMode();
		}
	}
	
	private class ZoomOutModeActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			enableZoomOutMode();
		}
	}
		
    /////////////////////////////////////////////////////////////////////
    // Main function for testing standalone
    
    public static void main(String[] args) 
    {
       // Standalone test that loads two JPEG files by name from the working directory and opens a
       // tool window on them.
       try {

            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            
            Image input_image = new ImageIcon("bldr_sp.jpg").getImage();
            Image base_image = new ImageIcon("bldr_tm3.jpg").getImage();
			BufferedImage bufImage = Image2BufImage(input_image);
			BufferedImage bufImage2 = Image2BufImage(base_image);
                                          
            ControlPointSelectionTool controlPointSelectionTool = 
                new ControlPointSelectionTool("input image", 
                                             "base image",                                             
                                             bufImage,bufImage2);
            
            // Overrides the stored window bounds applied in the constructor.
            controlPointSelectionTool.setSize(800,600); 
            controlPointSelectionTool.show();
        
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Draws the image into a new TYPE_INT_RGB buffer, so any alpha is dropped. The image must be
     * loaded already: a width or height of -1 from getWidth or getHeight makes the BufferedImage
     * constructor throw IllegalArgumentException.
     */
    public static BufferedImage Image2BufImage(Image img)
	{
				Image            image = null;
				BufferedImage back_img = new BufferedImage(
								img.getWidth(null),img.getHeight(null) , BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = back_img.createGraphics();
				g2d.drawImage(img,0,0, null);
				g2d.dispose();

				return back_img;
	}

    /**
     * Closing through the desktop goes straight to dispose, without the save prompt of
     * ExitListener.
     */
    public void close() {
       dispose();
       }

    /**
     * Tears down the window: mode handlers are removed, the registry entry is dropped, the bounds
     * are stored as preferences, and the shared legend is hidden. Since the legend frame is
     * static, hiding it also hides it for any other open window.
     */
    public void dispose()
    {
        // Turn off the overview rectangles before removing the mode handlers.
        disableOverviewRects();
    	for (int i=0; i<4; i++)
    	{
    		getPanes()[i].removeCurrentModeHandler();
    	}
        Rectangle bounds = new Rectangle();
        int i = 0;
        
        DTWindowRegistry.getInstance().removeActivator(this);
        
		// Set the Control Point Selection Tool preferences for this Matlab
		// Session.
 		CPSelectPrefs.setCPSelectWindowBounds(this.getBounds());
 		// This is the static MATLAB object shared by all windows.
 		sMatlab.unregisterAll();
		sLegendFrame.setVisible(false); 

		// Both images must still be set here; they are nulled afterwards, so calling dispose a
		// second time fails on flush.
		fInputImage.flush();
		fBaseImage.flush();
		
		fInputImage = null;
		fBaseImage = null;
		
        super.dispose();
    }
 
	
	/**
	 * The smallest allowed magnification is 1 over the shorter side; a 640 by 480 image gives
	 * 1/480, about 0.0021, at which the shorter side shrinks to one screen pixel.
	 */
	public void setInputImage(BufferedImage image) {
		fInputImage = image;
		getDetail().setInputImage(fInputImage);
		getOverview().setInputImage(fInputImage);        
		double minImageMag = 1 / (double) Math.min(
				fInputImage.getWidth(null), fInputImage.getHeight(null));
		getDetail().getInputMagBox().setMinAllowableMag(minImageMag);
		getOverview().getInputMagBox().setMinAllowableMag(minImageMag); 
	}
	
	/**
	 * Same minimum magnification rule as setInputImage, applied to the base image's magnification
	 * boxes.
	 */
	public void setBaseImage(BufferedImage image) {
		fBaseImage = image;
		getDetail().setBaseImage(fBaseImage);
		getOverview().setBaseImage(fBaseImage);
				
		double minImageMag = 1 / (double) Math.min(
				fBaseImage.getWidth(null), fBaseImage.getHeight(null));
		getDetail().getBaseMagBox().setMinAllowableMag(minImageMag);
		getOverview().getBaseMagBox().setMinAllowableMag(minImageMag);
	}
   
   	private void setNeedToSave(boolean needToSave)
   	{
   		fNeedToSave = needToSave;
   	}
   	
   	private boolean needToSave()
   	{
   		return fNeedToSave;
   	}
        
    /**
     * Replaces the pair and point vectors, then hands the new point vectors to all four panes,
     * because the panes still hold the vectors they were built with.
     */
    public void loadControlPoints(Vector pairs, CPVector inPoints, CPVector basePoints)
    {
    	setInputBasePairs(pairs);
    	setInputPoints(inPoints);
    	setBasePoints(basePoints);
    	
    	// Set the points for the detail and overview panels.
        getDetail().getInputScrollPane().setPoints(getInputPoints());
        // The detail and overview panes on one side get the same vector again, so they keep
        // showing the same points.
        getOverview().getInputScrollPane().setPoints(getInputPoints());
        
        getDetail().getBaseScrollPane().setPoints(getBasePoints());
        getOverview().getBaseScrollPane().setPoints(getBasePoints());
    
    	// Update the components of the ControlPointSelectionTool.
    	pairsChanged();
    }

	/**
	 * Returns the single legend frame shared by all windows.
	 */
	public LegendFrame getLegendFrame()
	{
		return sLegendFrame;
	}
	
    private void setInputPoints(CPVector points)
    {
        fInputPoints = points;
    }
    
    private CPVector getInputPoints()
    {
        return fInputPoints;
    }
    
	private void setBasePoints(CPVector points)
	{
	    fBasePoints = points;
	}
    
    private CPVector getBasePoints()
    {
        return fBasePoints;
    }
 	
 	private void setInputBasePairs(Vector pairs)
	{
	    fInputBasePairs = pairs;
	}
    
    private Vector getInputBasePairs()
    {
        return fInputBasePairs;
    }
    
    private void setDetail(InputBasePanel detail)
    {
        fDetail = detail;
    }
    
    private void setOverview(InputBasePanel overview)
    {
        fOverview = overview;
    }

    public InputBasePanel getDetail()
    {
        return fDetail;
    }
    
    public InputBasePanel getOverview()
    {
        return fOverview;
    }
   
    ///////////////////////////////////////////////////////////////////////
    // DTWindowActivator implementation
    
    public void activate() 
    {
        // Called through DTWindowActivator to bring this window to the front.
        toFront();
    }
    
    /**
     * Uses the same naming as the constructor's title, but from this window's own number, so a
     * window opened third is named with the suffix 3 even after others close.
     */
    public String getShortTitle() 
    {
        if (fWindowNumber == 1)
            return fCPBundle.getString("frame.cpselect");
        else
            return fCPBundle.getString("frame.cpselect") + " " + fWindowNumber;
    }
    
    /**
     * Returning null places the window in no group.
     */
    public String getGroupName()
    {
        return null;
    }

    /**
     * Determine whether this window can be safely closed.
     * @return true if the window may be closed, false otherwise
     */
    public boolean canClose()
    {
        // Cancel, index 1, is the default choice; closing the dialog returns a value other than 0,
        // so it also keeps the window open.
        Object[] options = {"OK", "Cancel"};
        int result = MJOptionPane.showOptionDialog(this.getContentPane(),
            fCPBundle.getString("dialog.exitMATLAB_text"),
            fCPBundle.getString("dialog.title"),
            MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.WARNING_MESSAGE,
            null, options, options[1]);
        // Only the "OK" option (index 0) allows closing.
        return result == 0;
    }
   
    /**
     * The name labels both the detail and the overview panels for the input image.
     */
    public void setInputImageName(String name) {
		fInputImageName = name;
		getDetail().setInputLabelString(fInputImageName);
		getOverview().setInputLabelString(fInputImageName);
    }
    
    public void setBaseImageName(String name) {
		fBaseImageName = name;
		getDetail().setBaseLabelString(fBaseImageName);
		getOverview().setBaseLabelString(fBaseImageName);
    }
    
    public String getInputImageName()
    {
        return fInputImageName;
    }
    
    public String getBaseImageName()
    {
        return fBaseImageName;
    }
   
    /**
     * Only the two overview panels draw a rectangle; the detail panels have none.
     */
    private void enableOverviewRects() {
    	getOverview().getInputScrollPane().getCPPanel().enableOverviewRect();
    	getOverview().getBaseScrollPane().getCPPanel().enableOverviewRect();
    }
    
    private void disableOverviewRects() {
    	getOverview().getInputScrollPane().getCPPanel().disableOverviewRect();
    	getOverview().getBaseScrollPane().getCPPanel().disableOverviewRect();
    }
    
    /**
     * Default mode sets fMode to 0 and is the only mode that turns the overview rectangles on;
     * detail panes get the default mode and overview panes the overview variant.
     */
    private void enableDefaultMode() {
    	fMode = 0;
    	enableOverviewRects();
    	fDetail.getInputScrollPane().makeCPDefaultModeCurrent();
    	fDetail.getBaseScrollPane().makeCPDefaultModeCurrent();
    	fOverview.getInputScrollPane().makeCPDefaultOverviewModeCurrent();
    	fOverview.getBaseScrollPane().makeCPDefaultOverviewModeCurrent();
    }
    
    
    /**
     * Add-point mode stores DELETE_INPUT in fMode and puts every pane into add-point mode.
     */
    private void enableAddPointMode() {
    	fMode = DELETE_INPUT;
    	disableOverviewRects();
    	for (int i=0; i<4; i++)
    	{
    		getPanes()[i].makeAddPointModeCurrent();
    	}
    }
    
    /**
     * Add-predict-point mode stores DELETE_BASE, the value addPoint checks before asking MATLAB to
     * predict.
     */
    private void enableAddPredictPointMode() {
    	fMode = DELETE_BASE;
    	disableOverviewRects();
    	for (int i=0; i<4; i++)
    	{
    		getPanes()[i].makeAddPredictPointModeCurrent();
    	}
    }
    
    /**
     * Pan mode sets fMode to 3 and turns off the overview rectangles.
     */
    private void enablePanMode() {
    	fMode = 3;
    	disableOverviewRects();
    	for (int i=0; i<4; i++)
    	{
    		getPanes()[i].makePanModeCurrent();
    	}
    }
    
    /**
     * Zoom-in mode sets fMode to 1.
     */
    private void enableZoomInMode() {
    	fMode = 1;
    	disableOverviewRects();
    	for (int i=0; i<4; i++)
    	{
    		getPanes()[i].makeZoomInModeCurrent();
    	}
    }
    
    /**
     * Zoom-out mode sets fMode to 2.
     */
    private void enableZoomOutMode() {
    	fMode = 2;
    	disableOverviewRects();
    	for (int i=0; i<4; i++)
    	{
    		getPanes()[i].makeZoomOutModeCurrent();
    	}
    } 
    
    /**
     * Only clears the flag on the pair; fActivePairId is left for the caller to set to the new
     * pair.
     */
    private void clearLastActivePair()
    {
        if(fActivePairId > -1)
        {
        	((ControlPointPair)getInputBasePairs().
        						elementAt(fActivePairId)).setActive(false);
        }
    }

	/**
	 * Relies on pair ids matching positions in fInputBasePairs; returns null when no pair is
	 * active.
	 */
	public ControlPointPair getActivePair()
	{
		ControlPointPair point_pair = null;
		if (fActivePairId > -1)
		{
			point_pair = (ControlPointPair)getInputBasePairs().
                                            elementAt(fActivePairId);   
		}
		return point_pair;
	}

    /**
     * Opens the save-to-workspace dialog with three variables, the first two checked by default,
     * and passes the pair vector to the MATLAB function cpsave through imuitoolsgate. doSave
     * treats a return value of 0 as a successful save.
     */
    private int savePoints() {
        final String[] varLabels = {"Input points of valid pairs:",
                                    "Base points of valid pairs:",
                                    "Structure with all points:"};
        final String[] defaultVarNames = {"input_points",
                                    "base_points", 
                                    "cpstruct"};
        final boolean[] defaultVarValues = {true, true, false};
        return SaveToWorkspace.showSaveToWorkspace(
                        fCPBundle.getString("menu.save"),
                        varLabels, defaultVarValues, defaultVarNames,
                        "cpsave", "imuitoolsgate",
                        getInputBasePairs(), fCPST, false);
    }
    
// ///////////////////////////////////////////////////////////////////////    
	
	private class LegendChangeListener implements ChangeListener
	{
		// The Legend changed, uncheck the legend box in the View menu.
		public void stateChanged(ChangeEvent event)
		{
			// Fires when the shared legend frame reports being closed, so the View menu no longer
			// claims the legend is shown.
			fLegendItem.setSelected(false);
		}
	}
	
	private class LegendCheckBoxListener implements ItemListener
	{
		/**
		 * Shows or hides the legend frame shared by all windows, so the change is seen in every
		 * open window.
		 */
		public void itemStateChanged(ItemEvent event)
		{
			if(event.getStateChange() == ItemEvent.DESELECTED)
			{
				sLegendFrame.setVisible(false);
			}
			else
			{
				sLegendFrame.setVisible(true);
			}
		}
	}
	
	private class ExitListener implements ActionListener
	{
		/**
		 * With unsaved points, Yes saves and closes only if the save returns 0; No closes without
		 * saving; Cancel or closing the dialog leaves the window open. Without unsaved points the
		 * window closes at once.
		 */
		public void actionPerformed(ActionEvent event) 
		{
			if(needToSave())
			{
				// Ask if they want to save changes.
				int answer = MJOptionPane.showConfirmDialog(getContentPane(),
													fCPBundle.getString("dialog.exit_text"),
												 	fCPBundle.getString("dialog.title"),
													MJOptionPane.YES_NO_CANCEL_OPTION,
													MJOptionPane.WARNING_MESSAGE);
						
				// Save and then exit, or exit without saving.
				if(answer == MJOptionPane.YES_OPTION)
				{
					doSave(true);
				}
				else if(answer == MJOptionPane.NO_OPTION)
				{
					// Dispose of each window and get out of here.  
					dispose();        
							
				}
			}
			else
			{
				// Dispose of each window and get out of here.
				dispose();
			}
			
		}
	}
	
	private class SavePointsListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Saves without closing the window.
			doSave(false);
		}
	}
	
	/**
	 * The save dialog and MATLAB call run on a new thread; when closing was asked and the save
	 * returns 0, dispose is posted back to the event thread. Any other return value leaves the
	 * window open and the points still marked unsaved.
	 */
	private void doSave(final boolean disposeWhenDone)
	{
		final Runnable disposer = new Runnable()
		{
			public void run()
			{
				dispose();
			}
		};
		new Thread(new Runnable()
		{
			public void run()
			{
				int error = savePoints();
				if(error == 0)
				{
					// Points saved OK
					setNeedToSave(false);
					if(disposeWhenDone)
						SwingUtilities.invokeLater(disposer);
				}
			}
		}).start();
	}
	
	private class PairsChangeListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent event)
		{
				// Update the CPPanels that display points and changes.
			for (int i=0; i<4; i++)
			{
				// All four panes repaint, since each point shows in both a detail and an overview
				// pane.
				getPanes()[i].getCPPanel().repaint();
			}
			// Set a flag that some points have been added that need to
			// be saved.
			setNeedToSave(true);
			
			// Check if points exist to delete.
			
			// Get the active pair.
			ControlPointPair activePair = null;
			// The delete items follow the active pair: delete input needs an input point, delete
			// base needs a base point, delete pair needs both. Example: a pair holding only an
			// input point enables just delete input.
			activePair = getActivePair();
			
			if(activePair != null)
			{
				// Check if the active pair has an input point, if so, enable the menu item.
				if(activePair.hasInputPoint() == true) 
				{
					fDeleteActiveInputPointItem.setEnabled(true);
					fDeleteActiveInputPointAction.setEnabled(true);
				}
				else {
					fDeleteActiveInputPointItem.setEnabled(false);
					fDeleteActiveInputPointAction.setEnabled(false);
				}
				
				
				// Check if the active pair has a base point, if so, enable the menu item.
				if(activePair.hasBasePoint() == true)
				{
					fDeleteActiveBasePointItem.setEnabled(true);
					fDeleteActiveBasePointAction.setEnabled(true);
				}
				else {
					fDeleteActiveBasePointItem.setEnabled(false);
					fDeleteActiveBasePointAction.setEnabled(false);
				}
				
				// Check if the active pair has an input point and a base point, if so, enable the menu item.
				if(activePair.hasInputPoint() == true && activePair.hasBasePoint() == true)
				{
					fDeleteActivePairItem.setEnabled(true);
					fDeleteActivePairAction.setEnabled(true);
				}
				else {
					fDeleteActivePairItem.setEnabled(false);
					fDeleteActivePairAction.setEnabled(false);
				}
			}
			else
			{
				// With no active pair there is nothing to delete, so all three items and actions
				// are disabled.
				fDeleteActivePairItem.setEnabled(false);
				fDeleteActiveInputPointItem.setEnabled(false);
				fDeleteActiveBasePointItem.setEnabled(false);
				fDeleteActivePairAction .setEnabled(false);
				fDeleteActiveInputPointAction.setEnabled(false);
				fDeleteActiveBasePointAction.setEnabled(false);
			}
			
			// Count the complete pairs.  If >= 2, enable prediction mode.
			int validCount = 0;
			// Example: pairs [complete, complete but with a predicted point, input only] give
			// validCount 1, so predict mode is disabled.
			for (int j=0; j<getInputBasePairs().size(); j++)
			{
				ControlPointPair p = (ControlPointPair)getInputBasePairs().elementAt(j);
				if(p.hasInputPoint() && p.hasBasePoint())
				{
					// Pairs containing a predicted point are not counted.
					if(p.hasPredictedPoint() == false)
						validCount++;
				}
			}
			if(validCount >= 2)
			{
				fAddPredictPointModeButton.setEnabled(true);
			}
			else {
				// Clicking the add-point button runs its listener as a user click would, which
				// also switches every pane out of predict mode.
				fAddPredictPointModeButton.setEnabled(false);
				// If the current mode is to add predicted points, change to add
				// point mode if there are not enough control point pairs.
				if(fMode == DELETE_BASE)
					fAddPointModeButton.doClick();
			}			
		}
	}
	
	/**
	 * Hides or shows the overview panel; its rectangles are turned off while hidden and turned on
	 * when it is shown again.
	 */
	private class OverviewCheckBoxListener implements ItemListener
	{
		private JComponent target;
		
		public OverviewCheckBoxListener(JComponent target)
		{
			this.target = target;
		}
		
		public void itemStateChanged(ItemEvent event)
		{
			if(event.getStateChange() == ItemEvent.DESELECTED)
			{
				target.setVisible(false);
				disableOverviewRects();
			}
			else
			{
				target.setVisible(true);
				enableOverviewRects();
			}
		}
	}
	
	/**
	 * Undoes the latest edit in fUndo and keeps the menu item's name and enabled state in step
	 * with it.
	 */
	class UndoAction extends MJAbstractAction
    {
        public UndoAction()
        {
        	super (fCPBundle.getString("menu.undo"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // A failed undo is printed and the menu states are still refreshed below.
                fUndo.undo();
            }
            catch (CannotUndoException ex)
            {
                System.out.println("Unable to undo: " + ex);
                ex.printStackTrace();
            }
            // Undoing makes a redo possible, so both actions are refreshed.
            updateUndoState();
            fRedoAction.updateRedoState();
        }

        protected void updateUndoState()
        {
            if (fUndo.canUndo())
            {
                setEnabled(true);
                // The name comes from the edit's presentation name, for example the undo.delete
                // string.
                putValue(Action.NAME, fUndo.getUndoPresentationName());
            }
            else
            {
                    setEnabled(false);
                putValue(Action.NAME, fCPBundle.getString("menu.undo"));
            }
        }    
    }

    //////////////////////////////////////////////////////////////////////////
    
    class RedoAction extends MJAbstractAction
    {
        /**
         * Redoes the last undone edit and keeps the menu item's state in step with fUndo.
         */
        public RedoAction()
        {
            super(fCPBundle.getString("menu.redo"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                fUndo.redo();
            }
            catch (CannotRedoException ex)
            {
                System.out.println("Unable to redo: " + ex);
                ex.printStackTrace();
            }
            // Redoing makes an undo possible again, so both actions are refreshed.
            updateRedoState();
            fUndoAction.updateUndoState();
        }

        protected void updateRedoState()
        {
            if (fUndo.canRedo())
            {
                setEnabled(true);
                putValue(Action.NAME, fUndo.getRedoPresentationName());
            }
            else
            {
                setEnabled(false);
                putValue(Action.NAME, fCPBundle.getString("menu.redo"));
            }
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    
    private class CPUndoableEditListener implements UndoableEditListener
    {
    	public CPUndoableEditListener()
		{
			super();
		}
    
        // Records undoable edits for the Edit menu's undo and redo items
        public void undoableEditHappened(UndoableEditEvent e)
        {
            //Remember the edit and update the menus
            fUndo.addEdit(e.getEdit());
            // Adding an edit changes what can be undone and clears what can be redone, so both
            // menu items are refreshed.
            fUndoAction.updateUndoState();
            fRedoAction.updateRedoState();
        }
    }
}
