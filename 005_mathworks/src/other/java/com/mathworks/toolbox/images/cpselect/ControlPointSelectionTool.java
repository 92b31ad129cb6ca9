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
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class ControlPointSelectionTool extends MJFrame implements
        DTWindowActivator, DTWindowCloser
{
    /**
     * DELETE_INPUT and DELETE_BASE also serve as the fMode values for add point mode and add
     * predict point mode.
     */
    public final static int DELETE_INPUT = 10;
    public final static int DELETE_BASE = 11;
    public final static int DELETE_INPUT_AND_BASE = 12;
    
    private static final int INITIAL_DETAIL_SCALE_FACTOR = 4;
    private static final int INITIAL_OVERVIEW_SCALE_FACTOR = 1;
    private static final int NUMBER_OF_PANES = 4;
    /**
     * Counts the tools created in this JVM and is never decremented. For example, the third tool's
     * title is the bundle title followed by " 3".
     */
    private static int sNumberOfCPST = 0; // Number of CPST objects
        // created.  Used as the number after the frame name in
        // the title bar.
    private int fWindowNumber; // This tool's number, taken from sNumberOfCPST.
    private static Matlab sMatlab = new Matlab();
    
    private ImageIcon fMatlabIcon;
    private CPScrollPane[] fPanes = new CPScrollPane[4];

    // toolbar
    private MJToggleButton fDefaultModeButton;
    private MJToggleButton fAddPointModeButton;
    private MJToggleButton fAddPredictPointModeButton;
    private MJToggleButton fZoomInModeButton;
    private MJToggleButton fZoomOutModeButton;
    private MJToggleButton fPanModeButton;

    /**
     * Loaded when the class initializes. A missing bundle or key throws MissingResourceException,
     * either here or at the getString call.
     */
    private static ResourceBundle fCPBundle =
            ResourceBundle.getBundle("com.mathworks.toolbox.images.resources.RES_CPSelect");
    /**
     * Static, so one legend frame serves every open tool. Showing, hiding or closing it affects
     * all of them, and dispose hides it for the others too.
     */
    private static LegendFrame sLegendFrame = new LegendFrame();

    /**
     * Current toolbar mode: 0 default, 1 zoom in, 2 zoom out, 3 pan, DELETE_INPUT for add point
     * and DELETE_BASE for add predict point. Only DELETE_BASE is ever tested. It decides whether a
     * new pair starts a prediction and whether to fall back to add point mode.
     */
    private int fMode = ControlPointSelectionTool.DELETE_INPUT;

    private BufferedImage fBaseImage; // orig. base image
    private BufferedImage fInputImage; // orig. input image
    private InputBasePanel fDetail;
    private InputBasePanel fOverview;
    private String fBaseImageName;
    private String fInputImageName;
    private CPVector fInputPoints;
    private CPVector fBasePoints;
    private Vector fInputBasePairs;
    /**
     * Index of the active pair in fInputBasePairs, or -1 when no pair is active. It equals that
     * pair's id, because ids are taken from the list size and pairs are never removed, even after
     * both of their points are deleted.
     */
    private int fActivePairId = -1;
    
    private MJMenuItem fSavePointsItem;
    private MJMenuItem fExitItem;
    private MJMenuItem fDeleteActivePairItem;
    private MJMenuItem fDeleteActiveInputPointItem;
    private MJMenuItem fDeleteActiveBasePointItem;
    private DeleteAction fDeleteActivePairAction;
    private DeleteAction fDeleteActiveInputPointAction;
    private DeleteAction fDeleteActiveBasePointAction;
    private MJCheckBoxMenuItem fLegendItem;
    private MJMenuItem fCPSelectHelpItem;
    
    private PairsChangeListener fPairsChangeListener;
    private SavePointsListener fSavePointsListener;
    private ExitListener fExitListener;
    private CPUndoableEditListener fCPUndoableEditListener;
    private JComponent fCPST; // the contentpane, passed in as the
        // parent component when saving points.
    
    // The UndoManager that will keep track of undoable edits.
    private UndoManager fUndo = new UndoManager();

    // Actions relating to the Edit menu that need to query the state of
    // fUndo to update their presentation.
    private UndoAction fUndoAction;
    private RedoAction fRedoAction;
    
    // Has the user done anything since the last save to warrant
    // a dialog?
    private boolean fNeedToSave;

    // Listeners that keep the detail and overview panes in sync
    private UpdateDetailListener fBaseUpdateDetailListener;
    private UpdateDetailListener fInputUpdateDetailListener;
    private UpdateOverviewListener fBaseUpdateOverviewListener;
    private UpdateOverviewListener fInputUpdateOverviewListener;

    /**
     * Creates the tool with the given image names and images.
     */
    public ControlPointSelectionTool(
	    String inputName,
            String baseName,
	    BufferedImage inputImg,
            BufferedImage baseImg)
    {
        super();
        sNumberOfCPST++;
        fWindowNumber = sNumberOfCPST;
        
        this.fCPST = (JComponent) this.getContentPane();
        if (sNumberOfCPST == 1) {
            setTitle(fCPBundle.getString("frame.cpselect"));
        } else {
            setTitle((new StringBuffer(fCPBundle.getString("frame.cpselect"))).append(
                    " ").append(sNumberOfCPST).toString());
        }
        setBounds(CPSelectPrefs.getCPSelectWindowBounds());
        setSize(     CPSelectPrefs.getCPSelectWindowBounds().width,
                                                            CPSelectPrefs.getCPSelectWindowBounds().height);
        setLocation(CPSelectPrefs.getCPSelectWindowBounds().x,
                    CPSelectPrefs.getCPSelectWindowBounds().y);
        DTWindowRegistry.getInstance().addActivator(this);
        // Closing goes through ExitListener via the window listener below. If the frame closed
        // itself, the unsaved-points prompt and the cleanup in dispose would be skipped.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	// Actions that need to happen when you try to close the
        // window.
        addWindowListener(new WindowAdapter() {
            /**
             * When closing begins, let the exit listener decide
             * whether to ask about saving before disposing.
             */
            public void windowClosing(WindowEvent e) {
                // ExitListener never reads the event, so the source and id passed here do not
                // matter.
                fExitListener.actionPerformed(new ActionEvent(
                        fSavePointsItem,
                        0,
                        null));
            }
	    
            // The initial scales, 4 for detail and 1 for overview, are applied once the window has
            // opened.
            public void windowOpened(WindowEvent e) {
                getDetail().initializeView(
                        INITIAL_DETAIL_SCALE_FACTOR);
                getOverview().initializeView(
                        INITIAL_OVERVIEW_SCALE_FACTOR);
            }
        }); // window adapter
        
        setNeedToSave(false);
        
        // The point vectors must exist before the CPPanels below, which are built on them. The
        // detail and overview panels of one image share a single vector, so a point added in
        // either pane shows in both.
        setInputPoints(new CPVector());
        setBasePoints(new CPVector());
        setInputBasePairs(new Vector());

        Container contentPane = this.getContentPane();
        MJPanel centerPanel = new MJPanel();
        contentPane.setLayout(new BorderLayout());
        CPPanel inputDetailCPPanel = new CPPanel(getInputPoints());
        CPPanel baseDetailCPPanel = new CPPanel(getBasePoints());
        CPPanel inputOverviewCPPanel = new CPPanel(getInputPoints());
        CPPanel baseOverviewCPPanel = new CPPanel(getBasePoints());
        
        inputDetailCPPanel.setName("Input Detail Panel");
        baseDetailCPPanel.setName("Base Detail Panel");
        inputOverviewCPPanel.setName("Input Overview Panel");
        baseOverviewCPPanel.setName("Base Overview Panel");
        
        setDetail(new InputBasePanel(
                inputDetailCPPanel,
                baseDetailCPPanel,
                fCPBundle.getString("panel.detail")));
        
        setOverview(new InputBasePanel(
                inputOverviewCPPanel,
                baseOverviewCPPanel,
                fCPBundle.getString("panel.overview")));

        // Needs the detail and overview panels set above. Pane order is fixed: 0 detail input, 1
        // detail base, 2 overview input, 3 overview base. NUMBER_OF_PANES and the array size of 4
        // must match it.
        setPanes();

        // Create the update listeners, each holding references to a
        // detail and an overview scroll pane.
        fInputUpdateDetailListener =  new UpdateDetailListener(
                getDetail().getInputScrollPane(),
                getOverview().getInputScrollPane());
        fBaseUpdateDetailListener =   new UpdateDetailListener(
                getDetail().getBaseScrollPane(),
                getOverview().getBaseScrollPane());
        fInputUpdateOverviewListener =  new UpdateOverviewListener(
                getDetail().getInputScrollPane(),
                getOverview().getInputScrollPane());
        fBaseUpdateOverviewListener =  new UpdateOverviewListener(
                getDetail().getBaseScrollPane(),
                getOverview().getBaseScrollPane());
        
        // Now let's connect the update listeners!
        inputOverviewCPPanel.setUpdateDetailListener(
                fInputUpdateDetailListener);
        // Each overview panel gets the UpdateDetailListener and each detail panel the
        // UpdateOverviewListener, so a change in either view moves the other view of the same
        // image.
        baseOverviewCPPanel.setUpdateDetailListener(
                fBaseUpdateDetailListener);
        inputDetailCPPanel.setUpdateOverviewListener(
                fInputUpdateOverviewListener);
        baseDetailCPPanel.setUpdateOverviewListener(
                fBaseUpdateOverviewListener);

        // Start in add point mode.
        enableAddPointMode();
        
        getDetail().getInputMagBox().setToolTipText(fCPBundle.getString("tooltip.input_mag_detail"));
        getDetail().getBaseMagBox().setToolTipText(fCPBundle.getString("tooltip.base_mag_detail"));
        getDetail().getLinkCheckBox().setToolTipText(fCPBundle.getString("tooltip.lock_ratio_detail"));
        getOverview().getInputMagBox().setToolTipText(fCPBundle.getString("tooltip.input_mag_overview"));
        getOverview().getBaseMagBox().setToolTipText(fCPBundle.getString("tooltip.base_mag_overview"));
        getOverview().getLinkCheckBox().setToolTipText(fCPBundle.getString("tooltip.lock_ratio_overview"));
        
        // The delete actions must exist before initMenus, which attaches them to the Edit menu
        // items. They must also exist before the loop below hands the pair action to every pane.
        fDeleteActiveInputPointAction = new DeleteInputAction("menu.delete_active_input");
        fDeleteActiveBasePointAction = new DeleteBaseAction("menu.delete_active_base");
        fDeleteActivePairAction = new DeletePairAction("menu.delete_active_pair");
        fCPUndoableEditListener = new CPUndoableEditListener();
        ChangeActivePairAction changeActivePairAction = new ChangeActivePairAction("change_active_pair");
        NewControlPointAction newControlPointAction = new NewControlPointAction("new_control_point");
        
        // Listener for pair changes, shared by all panes
        fPairsChangeListener = new PairsChangeListener();
        
        // Register the shared actions and listeners with each scroll pane.
        for (int i = 0; i < NUMBER_OF_PANES; i++) {  
            // All four panes share the same action and listener instances. Edits, new points and
            // active pair changes from any pane therefore land in one undo history and one pair
            // list.
            getPanes()[i].addDeletePairActionListener(fDeleteActivePairAction);
            getPanes()[i].addCPUndoableEditListener(fCPUndoableEditListener);
            getPanes()[i].addChangeActivePairActionListener(
                    changeActivePairAction);
            getPanes()[i].addNewControlPointActionListener(
                    newControlPointAction);
            getPanes()[i].addPairsChangeListener(fPairsChangeListener);
        }
        
        // initMenus creates the undo and redo actions. CPUndoableEditListener calls both, so they
        // must exist before any edit is reported.
        initMenus();
        initToolBar();
        
        // Lay out the overall window using a window panel.
        GridBagLayout g = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        centerPanel.setLayout(g);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        // The overview sits in row 1 below the detail panel in row 0. Both have weight 1, so they
        // share any extra space. Fill and weights carry over from the constraints set above.
        add(getOverview(),centerPanel, c,0, 1, 1, 1);
        add(getDetail(),centerPanel, c,0, 0, 1, 1);
        contentPane.add(centerPanel, BorderLayout.CENTER);
        
        // Display images and points
        setInputImage(inputImg);
        // Images are set only after the panels exist, because these setters write into both panels
        // and their magnification boxes.
        setBaseImage(baseImg);
        
        // Set default titles for each image.
        setInputImageName(inputName);
        setBaseImageName(baseName);
        addNotify();
        setVisible(true);
    } // main CPST constructor: (inputName, baseName, inputImg, baseImg)

    /**
     * Add a component to the given panel at the given grid cell.
     *
     * @param c the <code>Component</code> to add
     * @param panel the panel that receives the component
     * @param constraints the constraints to fill in and use
     * @param x value for the <code>gridx</code> field of the constraints
     * @param y value for the <code>gridy</code> field of the constraints
     * @param w value for the <code>gridwidth</code> field of the constraints
     * @param h value for the <code>gridheight</code> field of the constraints
     */
    private void add(Component c, MJPanel panel,
            GridBagConstraints constraints, int x, int y,
            int w, int h)
    {
        // The constraints object is reused between calls. Only grid position and size are
        // overwritten here, so fill and weights keep whatever the caller set.
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = w;
        constraints.gridheight = h;
        panel.add(c, constraints);
        }
    
    // Slap the scroll panes into a member variable.
    private void setPanes()
    {
        fPanes[0] = getDetail().getInputScrollPane();
        fPanes[1] = getDetail().getBaseScrollPane();
        fPanes[2] = getOverview().getInputScrollPane();
        fPanes[3] = getOverview().getBaseScrollPane();
    }
    
    // Getter for the scroll panes.
    private CPScrollPane[] getPanes()
    {
        return fPanes;
    }


    /*
     * Test for matlab return code success or failure.
     * @return true means success.
     */
    private boolean matlabSuccess(int status)
    {
        return (Matlab.getExecutionStatus(status) == 0);
    }
    
    /**
     * Initialize the menus.
     **/
    private void initMenus()
    {
	MJMenuBar menuBar = new MJMenuBar();

	// new menus
	MJMenu fileMenu = new MJMenu(fCPBundle.getString("menu.file"));
        fileMenu.setMnemonic('F');
	MJMenu editMenu = new MJMenu(fCPBundle.getString("menu.edit"));
        editMenu.setMnemonic('E');
	MJMenu viewMenu = new MJMenu(fCPBundle.getString("menu.view"));
        viewMenu.setMnemonic('V');
        MJMenu helpMenu = new MJMenu(fCPBundle.getString("menu.help"));
        helpMenu.setMnemonic('H');
        
        // File->Save Points
        fSavePointsItem = new MJMenuItem(fCPBundle.getString("menu.save"));
        fSavePointsItem.setMnemonic('S');
        fSavePointsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                KeyEvent.CTRL_MASK));
        fSavePointsListener = new SavePointsListener();
        fSavePointsItem.addActionListener(fSavePointsListener);
        // File->Exit
        fExitItem = new MJMenuItem("Exit Control Point Selection Tool");
        fExitItem.setMnemonic('X');
        fExitListener = new ExitListener();
        fExitItem.addActionListener(fExitListener);
        
        // Edit->Delete Active Pair
        fDeleteActivePairItem = new MJMenuItem(fCPBundle.getString("menu.delete_active_pair"));
        fDeleteActivePairItem.setEnabled(false);
        fDeleteActivePairItem.setMnemonic('D');
        fDeleteActivePairItem.addActionListener(fDeleteActivePairAction);
        
        // Edit->Delete Active Input Point   
        fDeleteActiveInputPointItem = new MJMenuItem(fCPBundle.getString("menu.delete_active_input"));
        fDeleteActiveInputPointItem.setEnabled(false);
        fDeleteActiveInputPointItem.setMnemonic('W');
        fDeleteActiveInputPointItem.addActionListener(fDeleteActiveInputPointAction);
        
        // Edit->Delete Active Base Point
        fDeleteActiveBasePointItem = new MJMenuItem(fCPBundle.getString("menu.delete_active_base"));
        fDeleteActiveBasePointItem.setEnabled(false);
        fDeleteActiveBasePointItem.setMnemonic('W');
        fDeleteActiveBasePointItem.addActionListener(fDeleteActiveBasePointAction);
        
        /* Create the undo and redo actions here because 
         * the Edit menu refers to them, and they are updated
         * independent of a menu being opened or closed.
         */
        fUndoAction = new UndoAction();
        fRedoAction = new RedoAction();

	// View->Overview Images
	MJCheckBoxMenuItem viewOverviewItem =
                new MJCheckBoxMenuItem(
                        fCPBundle.getString("menu.overview_images"),true);
        viewOverviewItem.setMnemonic('O');
        viewOverviewItem.addItemListener(new OverviewCheckBoxListener(
                getOverview()));

	// View->Legend
	fLegendItem =
                new MJCheckBoxMenuItem(
                        fCPBundle.getString("menu.legend"),true);
        fLegendItem.setMnemonic('L');
	LegendCheckBoxListener legendCheckBoxListener = new LegendCheckBoxListener();
	fLegendItem.addItemListener(legendCheckBoxListener);
        LegendChangeListener legendChangeListener = new LegendChangeListener();
        // Each tool adds its own close listener to the shared legend frame, so closing the legend
        // unchecks the item in every tool that registered.
        sLegendFrame.addLegendCloseListener(legendChangeListener);
	
        fCPSelectHelpItem = new MJMenuItem(fCPBundle.getString("menu.cpst_help"));
        fCPSelectHelpItem.setMnemonic('C');
        fCPSelectHelpItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Opens the help through iptgate with no output arguments and no
                        // completion callback.
                        sMatlab.fevalConsoleOutput("iptgate",
                                new Object[]{"cpselecthelp"},
                                0, (CompletionObserver) null);
                    }
                });

        // Build up the view menu.
	viewMenu.add(viewOverviewItem);
	viewMenu.add(fLegendItem);

	// Build up the file menu
        fileMenu.add(fSavePointsItem);
	fileMenu.add(fExitItem);
        
        // Build up the edit menu
        editMenu.add(fUndoAction);
        editMenu.add(fRedoAction);
        editMenu.addSeparator();
        editMenu.add(fDeleteActivePairItem);
        editMenu.add(fDeleteActiveInputPointItem);
        editMenu.add(fDeleteActiveBasePointItem);

        // Build up the help menu
        helpMenu.add(fCPSelectHelpItem);

	// Build up the menu bar.
        menuBar.add(fileMenu);
	menuBar.add(editMenu);
	menuBar.add(viewMenu);
        menuBar.add(helpMenu);

	setJMenuBar(menuBar);
    }

    private void pairsChanged()
    {
        // The listener touches Swing components, so the event is delivered on the event dispatch
        // thread. Calls from other threads, such as the prediction run, are queued rather than run
        // at once.
        if (SwingUtilities.isEventDispatchThread()) {
            firePairsChangedEvent();
        } else {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            firePairsChangedEvent();
                        }
                    });
        }
    }
    
    private void firePairsChangedEvent()
    {
        // PairsChangeListener never reads the event.
        fPairsChangeListener.stateChanged(new ChangeEvent(""));
    }

    /**
     * Initialize the toolbar.
     **/
    private void initToolBar()
    {
	MJToolBar toolBar = new MJToolBar();
	ButtonGroup group = new ButtonGroup();
        
        ImageIcon selectIcon;
        // Each Class object is looked up once and cached in a static field. getResource resolves a
        // relative name against that class's package, so the two sets of icons come from different
        // folders.
        imageScrollPaneClass = (imageScrollPaneClass == null ? loadClass("com.mathworks.toolbox.images.ImageScrollPane") : imageScrollPaneClass);
        selectIcon = new ImageIcon(imageScrollPaneClass.getResource("resources/selecticon.gif"));
        
        ImageIcon hollowCPMode;
        controlPointSelectionToolClass = (controlPointSelectionToolClass == null ? loadClass("com.mathworks.toolbox.images.cpselect.ControlPointSelectionTool") : controlPointSelectionToolClass);
        hollowCPMode = new ImageIcon(controlPointSelectionToolClass.getResource("resources/dot_hollow.gif"));
        
        ImageIcon doublingCPMode;
        controlPointSelectionToolClass = (controlPointSelectionToolClass == null ? loadClass("com.mathworks.toolbox.images.cpselect.ControlPointSelectionTool") : controlPointSelectionToolClass);
        doublingCPMode = new ImageIcon(controlPointSelectionToolClass.getResource("resources/double_dot.gif"));
        
        ImageIcon zoomInMode;
        imageScrollPaneClass = (imageScrollPaneClass == null ? loadClass("com.mathworks.toolbox.images.ImageScrollPane") : imageScrollPaneClass);
        zoomInMode = new ImageIcon(imageScrollPaneClass.getResource("resources/glassplus.gif"));
        
        ImageIcon zoomOutMode;
        imageScrollPaneClass = (imageScrollPaneClass == null ? loadClass("com.mathworks.toolbox.images.ImageScrollPane") : imageScrollPaneClass);
        zoomOutMode = new ImageIcon(imageScrollPaneClass.getResource("resources/glassminus.gif"));
        
        ImageIcon handMode;
        imageScrollPaneClass = (imageScrollPaneClass == null ? loadClass("com.mathworks.toolbox.images.ImageScrollPane") : imageScrollPaneClass);
        handMode = new ImageIcon(imageScrollPaneClass.getResource("resources/hand.gif"));
        
        fDefaultModeButton = new MJToggleButton(selectIcon);
        // Created selected because the constructor puts the panes into add point mode before the
        // toolbar exists.
        fAddPointModeButton = new MJToggleButton(hollowCPMode, true);
        fAddPredictPointModeButton = new MJToggleButton(doublingCPMode);
        fZoomInModeButton = new MJToggleButton(zoomInMode);
        fZoomOutModeButton = new MJToggleButton(zoomOutMode);
        fPanModeButton = new MJToggleButton(handMode);
        
        fDefaultModeButton.setName("Default Mode Button");
        fAddPointModeButton.setName("Add Point Mode Button");
        fAddPredictPointModeButton.setName("Add Predict Point Mode Button");
        fZoomInModeButton.setName("Zoom In Mode Button");
        fZoomOutModeButton.setName("Zoom Out Mode Button");
        fPanModeButton.setName("Pan Mode Button");
        
        fDefaultModeButton.setToolTipText(
                fCPBundle.getString("tooltip.toolbar_default"));
        fAddPointModeButton.setToolTipText(
                fCPBundle.getString("tooltip.toolbar_add_points"));
        fAddPredictPointModeButton.setToolTipText(
                fCPBundle.getString("tooltip.toolbar_add_predict_points"));
        fZoomInModeButton.setToolTipText(fCPBundle.getString("tooltip.toolbar_zoom_in"));
        fZoomOutModeButton.setToolTipText(fCPBundle.getString("tooltip.toolbar_zoom_out"));
        fPanModeButton.setToolTipText(fCPBundle.getString("tooltip.toolbar_pan"));
        
        // Disable predict point.  Will be enabled when 2 or more
        // valid pairs exist.
        fAddPredictPointModeButton.setEnabled(false);

        // Group the toggle buttons and add them to the toolbar.
        MJToggleButton[] allToggles = new MJToggleButton[] {
        fDefaultModeButton,
        fAddPointModeButton,
        fAddPredictPointModeButton,
        fZoomInModeButton,
        fZoomOutModeButton,
        fPanModeButton
        };
	// The group keeps one mode button selected at a time. Each button's action listener performs
	// the actual mode switch, so doClick changes mode as well.
	for (int i = 0; i < allToggles.length; i++) {
	    group.add(allToggles[i]);
	    toolBar.add(allToggles[i]);
	}
        fDefaultModeButton.addActionListener(new DefaultModeActionListener());
        fAddPointModeButton.addActionListener(new AddPointModeActionListener());
        fAddPredictPointModeButton.addActionListener(new AddPredictPointModeActionListener());
        fZoomInModeButton.addActionListener(new ZoomInModeActionListener());
        fZoomOutModeButton.addActionListener(new ZoomOutModeActionListener());
        fPanModeButton.addActionListener(new PanModeActionListener());

	getContentPane().add(toolBar, BorderLayout.NORTH);
    }

    public static void main(String[] args)
    {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            Image inImg = new ImageIcon("bldr_sp.jpg").getImage();
            Image bsImg = new ImageIcon("bldr_tm3.jpg").getImage();
            BufferedImage inputImg =  Image2BufImage(inImg);
            BufferedImage baseImg =  Image2BufImage(bsImg);
            ControlPointSelectionTool cpst = new ControlPointSelectionTool("input image", "base image", inputImg, baseImg);
            cpst.setSize(800,600);
            cpst.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 
     * Build a BufferedImage from an Image.
     * @param img the Image to be converted.
     * @return the converted BufferedImage.
     **/
    public static BufferedImage Image2BufImage(Image img)
    {
        BufferedImage bufImg = null;
        // Width and height are read straight from the Image. An image that is still loading
        // reports -1, and BufferedImage rejects that size. Drawing into TYPE_INT_RGB drops any
        // alpha.
        bufImg = new BufferedImage(img.getWidth(null), img.getHeight(null),
	                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bufImg.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();

        return bufImg;
    }
    
    public void close()
    {
        // close and every exit path end in dispose.
        dispose();
    }

    public void dispose()
    {
        // Stop the overview rectangles and the mode handlers.
        disableOverviewRects();
        // Overview tracking and each pane's mode handler are stopped before the images are
        // released.
        for (int i = 0; i < NUMBER_OF_PANES; i++) {
            getPanes()[i].removeCurrentModeHandler();
        }
        
        Rectangle r = new Rectangle();
        
        // The bounds saved here are the ones the constructor reads, so the next tool opens at this
        // position and size.
        DTWindowRegistry.getInstance().removeActivator(this);
        CPSelectPrefs.setCPSelectWindowBounds(getBounds());
        // sMatlab is static, so this call acts on the one instance every tool uses.
        sMatlab.unregisterAll();
        
        // Hide the legend frame.
        sLegendFrame.setVisible(false);
        // Both images must be set by now, because flush is called on them unconditionally. They
        // are then dropped so the frame no longer holds their pixels.
        fInputImage.flush();
        fBaseImage.flush();
        this.fInputImage = null;
        this.fBaseImage = null;
        super.dispose();
    } // dispose()

    public void setInputImage(BufferedImage img)
    {
        fInputImage = img;
        getDetail().setInputImage(fInputImage);
        getOverview().setInputImage(fInputImage);
        // The smallest magnification shrinks the shorter side to one pixel. For a 400 x 300 image
        // that is 1/300, about 0.0033. The division is in double, so a zero side gives Infinity
        // rather than an exception.
        double fMinMag = 1D/( Math.min(fInputImage.getWidth(null),
        fInputImage.getHeight(null)) );
        getDetail().getInputMagBox().setMinAllowableMag(fMinMag);
        getOverview().getInputMagBox().setMinAllowableMag(fMinMag);
    } // ControlPointSelectionTool.setInputImage

    public void setBaseImage(BufferedImage img)
    {
        fBaseImage = img;
        getDetail().setBaseImage(fBaseImage);
        getOverview().setBaseImage(fBaseImage);
        // Same one-pixel limit, applied to the base image.
        double fMinMag = 1D/( Math.min(fBaseImage.getWidth(null),
        fBaseImage.getHeight(null)) );
        getDetail().getBaseMagBox().setMinAllowableMag(fMinMag);
        getOverview().getBaseMagBox().setMinAllowableMag(fMinMag);
    } // ControlPointSelectionTool.setBaseImage

    private void setNeedToSave(boolean b)
    {
        fNeedToSave = b;
    }

    private boolean needToSave()
    {
        return fNeedToSave;
    }

    /**
     * Replaces the pair list and both point vectors by reference and points all four panes at the
     * new vectors. pairsChanged then repaints and marks the tool as unsaved.
     */
    public void loadControlPoints(Vector pairs,
                                                                CPVector inputPoints,
                                                                CPVector basePoints)
    {
        setInputBasePairs(pairs);
        setInputPoints(inputPoints);
        setBasePoints(basePoints);

        getDetail().getInputScrollPane().setPoints(getInputPoints());
        getOverview().getInputScrollPane().setPoints(getInputPoints());
        getDetail().getBaseScrollPane().setPoints( getBasePoints());
        getOverview().getBaseScrollPane().setPoints(getBasePoints());
        pairsChanged();
    } // ControlPointSelectionTool.loadControlPoints

    // Simple getter for sLegendFrame.
    public LegendFrame getLegendFrame()
    {
        return sLegendFrame;
    } // getLegendFrame

    private void setInputPoints(CPVector inputPoints)
    {
        fInputPoints = inputPoints;
    } // setInputPoints

    private CPVector getInputPoints()
    {
        return fInputPoints;
    } // getInputPoints

    private void setBasePoints(CPVector basePoints)
    {
        fBasePoints = basePoints;
    } // setBasePoints

    private CPVector getBasePoints()
    {
        return fBasePoints;
    } // getBasePoints

    private void setInputBasePairs(Vector pairs)
    {
        fInputBasePairs = pairs;
    } // setInputBasePairs

    private Vector getInputBasePairs()
    {
        return fInputBasePairs;
    } // getInputBasePairs

    private void setDetail(InputBasePanel detail)
    {
        fDetail = detail;
    } // setDetail

    private void setOverview(InputBasePanel overview)
    {
        fOverview = overview;
    } // setOverview

    public InputBasePanel getDetail()
    {
        return fDetail;
    } // getDetail

    public InputBasePanel getOverview()
    {
        return fOverview;
    } // getOverview
    
    ///////////////////////
    // DTWindow methods
    ///////////////////////
    
    public void activate()
    {
        toFront();
    }

    public String getShortTitle()
    {
        // Uses the constructor's title rule with this tool's own number.
        if (fWindowNumber == 1) {
            return fCPBundle.getString("frame.cpselect");
        } else {
            return (new StringBuffer(fCPBundle.getString("frame.cpselect"))).append(
                    " ").append(fWindowNumber).toString();
        }
    }
    
    public String getGroupName()
    {
        return null; // cpst windows don't get grouped with other
                     // windows.
    }

    /**
     * The dialog returns the index of the chosen option. OK is index 0, which equals OK_OPTION.
     * Cancel, which is the default, and closing the dialog both give false.
     */
    public boolean canClose()
    {
        Object[] options = {"OK", "Cancel"};
        int returnValue = MJOptionPane.showOptionDialog(
                getContentPane(),
                fCPBundle.getString("dialog.exitMATLAB_text"),
                fCPBundle.getString("dialog.title"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[1]);
        if (returnValue == JOptionPane.OK_OPTION) {
            return true;
        } else {
            return false;
        }
    }
    
    ///////////////////////////////
    // End of DTWindow methods
    ///////////////////////////////

    public void setInputImageName(String name)
    {
        fInputImageName = name;
        getDetail().setInputLabelString(fInputImageName);
        getOverview().setInputLabelString(fInputImageName);
    } // setInputImageName

    public void setBaseImageName(String name)
    {
        fBaseImageName = name;
        getDetail().setBaseLabelString(fBaseImageName);
        getOverview().setBaseLabelString(fBaseImageName);
    } // setBaseImageName

    public String getInputImageName()
    {
        return fInputImageName;
    } // getInputImageName

    public String getBaseImageName()
    {
        return fBaseImageName;
    } // getBaseImageName

    private void enableOverviewRects()
    {
        // We want to listen to mouse clicks and drags on the
        // overview panes in order to update the detail
        // panes.
        getOverview().getInputScrollPane().
                getCPPanel().enableOverviewRect();
        getOverview().getBaseScrollPane().
                getCPPanel().enableOverviewRect();
    }

    private void disableOverviewRects()
    {
        this.getOverview().getInputScrollPane().
                getCPPanel().disableOverviewRect();
        this.getOverview().getBaseScrollPane().
                getCPPanel().disableOverviewRect();
    }

    private void enableDefaultMode()
    {
        fMode = 0;
        // We want to listen to mouse
        // clicks and drags on the
        // overview panes in order to
        // update the detail
        // panes.
	enableOverviewRects();
        
        // Have the detail and overview panes
        // use the default modes.
        this.fDetail.getInputScrollPane().makeCPDefaultModeCurrent();
        this.fDetail.getBaseScrollPane().makeCPDefaultModeCurrent();
        this.fOverview.getInputScrollPane().
                makeCPDefaultOverviewModeCurrent();
        this.fOverview.getBaseScrollPane().
                makeCPDefaultOverviewModeCurrent();
    }

    private void enableAddPointMode()
    {
        fMode = ControlPointSelectionTool.DELETE_INPUT;
        disableOverviewRects();
        // Switch every pane to add point mode.
        for (int i = 0; i < NUMBER_OF_PANES; i++) {
            getPanes()[i].makeAddPointModeCurrent();
        }
    }

    private void enableAddPredictPointMode()
    {
        fMode = ControlPointSelectionTool.DELETE_BASE;
        disableOverviewRects();
        // Switch every pane to add predict point mode.
        for (int i = 0; i < NUMBER_OF_PANES; i++)  {
            getPanes()[i].makeAddPredictPointModeCurrent();
        }
    }

    private void enablePanMode()
    {
        fMode =  3;
        disableOverviewRects();
        // Have every pane use the pan mode.
        for (int i = 0; i < NUMBER_OF_PANES; i++) {
            getPanes()[i].makePanModeCurrent();
        }
    }

    private void enableZoomInMode()
    {
        fMode = 1;
        disableOverviewRects();
                    
        // Have every pane use the zoom in mode.
        for (int i = 0; i < NUMBER_OF_PANES; i++) {
            getPanes()[i].makeZoomInModeCurrent();
        }
    }

    private void enableZoomOutMode()
    {
        fMode = 2;
        disableOverviewRects();
                    
        // Have every pane use the zoom out mode.
        for (int i = 0; i < NUMBER_OF_PANES; i++) {
            getPanes()[i].makeZoomOutModeCurrent();
        }
    }

    private void clearLastActivePair()
    {
        if (fActivePairId > -1) {
            ((ControlPointPair) getInputBasePairs().elementAt(
                    fActivePairId)).setActive(false);
        }
    } // clearLastActivePair


    /**
     * Return the active pair, or null if there is none.
     */
    public ControlPointPair getActivePair()
    {
        ControlPointPair currentPair = null;

        if(fActivePairId > -1) {
            currentPair = (ControlPointPair) getInputBasePairs().elementAt(
                    fActivePairId);
        }

        return currentPair;
    } // getActivePair
    
    /*
     * Let the user enter the MATLAB workspace variable names that
     * will receive the input points, base points, and point structure.
     * @return the status returned by SaveToWorkspace.
     */
    private int savePoints()
    {
        // Three outputs: the input and base points of valid pairs, enabled by default, and the
        // full point structure, not enabled. Default workspace names are input_points, base_points
        // and cpstruct.
        String[] values = new String[3];
	values[0] = "Input points of valid pairs:";
	values[1] = "Base points of valid pairs:";
	values[2] = "Structure with all points:";
        String[] names = new String[3];
        names[0] = "input_points";
	names[1] = "base_points";
	names[2] = "cpstruct";
	boolean[] enabled = new boolean[3];
	enabled[0] = true;
	enabled[1] = true;
	enabled[2] = false;

        // Shows the dialog and calls cpsave through iptgate; doSave treats a return of 0 as saved.
        // This runs on doSave's worker thread, not the event thread.
        return SaveToWorkspace.showSaveToWorkspace(
                ControlPointSelectionTool.fCPBundle.getString("menu.save"),
                values,
                enabled,
                names,
                "cpsave",
                "iptgate",
                getInputBasePairs(),
		this.fCPST,
		false);
    } // savePoints

    private void doSave(final boolean continueAfterSave)
    {
        // dispose has to run on the event thread, so it is posted there from the save thread.
        final Runnable disposer = new Runnable() {
            public void run() {
                dispose();
            }
        };
        
        // The save dialog and the MATLAB call run on a new thread so the event thread is not
        // blocked. Only status 0 clears the unsaved flag. On any other status the window stays
        // open, even when closing was requested.
        Thread tsave = new Thread(new Runnable() {
            public void run() {
                if (savePoints() == 0) {
                    setNeedToSave(false);
                    if (continueAfterSave) {
                        SwingUtilities.invokeLater(disposer);
                    }
                }
            }
        });
        tsave.start();
    }

    private class CPUndoableEditListener implements UndoableEditListener
    {
        public CPUndoableEditListener()
        {
            super();
        } // CPUndoableEditListener constructor

        public void undoableEditHappened(UndoableEditEvent e)
        {
            // Adding an edit to the UndoManager drops any edits that could still be redone, so the
            // labels and enabled state of both actions are refreshed.
            fUndo.addEdit(e.getEdit());
            fUndoAction.updateUndoState();
            fRedoAction.updateRedoState();
        }
    } // CPUndoableEditListener

    class RedoAction extends MJAbstractAction {
        public RedoAction() {
            super(ControlPointSelectionTool.fCPBundle.getString("menu.redo"));
            setEnabled(false);
        } // CPST.RedoAction.CPST.RedoAction

        public void actionPerformed(ActionEvent e) {
            try {
                fUndo.redo();
            } catch (CannotRedoException ex) {
                // A failed redo is only logged. The state is refreshed anyway so the menu matches
                // what fUndo can do.
                System.out.println("Unable to redo: " + ex);
                ex.printStackTrace();
            }
            updateRedoState();
            fUndoAction.updateUndoState();
        } // CPST.RedoAction.actionPerformed
    
        /**
         * The label shows fUndo's redo name when a redo is possible, otherwise the plain bundle
         * label.
         */
        protected void updateRedoState() {
            if (fUndo.canRedo()) {
                setEnabled(true);
                putValue(Action.NAME, fUndo.getRedoPresentationName());
            } else {
                setEnabled(false);
                putValue(Action.NAME, fCPBundle.getString("menu.redo"));
            }
        } // CPST.RedoAction.updateRedoState
    } // CPST.RedoAction

    class UndoAction extends MJAbstractAction {
        public UndoAction() {
            super(ControlPointSelectionTool.fCPBundle.getString("menu.undo"));
            setEnabled(false);
        } // CPST.UndoAction.CPST.UndoAction

        public void actionPerformed(ActionEvent e) {
            try {
                fUndo.undo();
            } catch (CannotUndoException ex) {
                System.out.println("Unable to undo: " + ex);
                ex.printStackTrace();
            }
            updateUndoState();
            fRedoAction.updateRedoState();
        } // CPST.UndoAction.actionPerformed
        
        protected void updateUndoState() {
            if (fUndo.canUndo()) {
                setEnabled(true);
                putValue(Action.NAME, fUndo.getUndoPresentationName());
            } else {
                setEnabled(false);
                putValue(Action.NAME, fCPBundle.getString("menu.undo"));
            }
        } // CPST.UndoAction.updateUndoState
    } // CPST.UndoAction

    private class OverviewCheckBoxListener
        implements ItemListener
    {
        private JComponent target;
        
        public OverviewCheckBoxListener(JComponent target)
        {
            super();
            this.target = target;
        } // CPST.OverviewCheckBoxListener constructor
        
        public void itemStateChanged(ItemEvent e)
        {
            // Hiding the overview also stops its rectangle tracking, and showing it turns tracking
            // back on.
            if (e.getStateChange() == ItemEvent.DESELECTED) {
	        target.setVisible(false);
                ControlPointSelectionTool.this.disableOverviewRects();
	    } else {
	        target.setVisible( true );
                // Cause the overview panel to listen for mouse clicks
                // and drags.
                ControlPointSelectionTool.this.enableOverviewRects();
	    }
	} // OverviewCheckBoxListener.itemStateChanged
    } // OverviewCheckBoxListener

    // Repaints the panes and updates the delete items and the
    // predict point button whenever the pairs change.
    private class PairsChangeListener
        implements ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            for (int i = 0; i < NUMBER_OF_PANES; i++) {
                getPanes()[i].getCPPanel().repaint();
            }
            // Any pair change marks the tool as unsaved. That includes a plain change of active
            // pair and a load.
            ControlPointSelectionTool.this.setNeedToSave(true);
            ControlPointPair activePair;
            activePair = getActivePair();
            // The delete items follow the active pair. Each point item needs that point, and the
            // pair item needs both points.
            if (activePair != null) {
                if (activePair.hasInputPoint()) {
                    fDeleteActiveInputPointItem.setEnabled(true);
                    fDeleteActiveInputPointAction.setEnabled(true);
                } else {
   	            fDeleteActiveInputPointItem.setEnabled(false);
	            fDeleteActiveInputPointAction.setEnabled(false);
                }

                if (activePair.hasBasePoint()) {
                    fDeleteActiveBasePointItem.setEnabled(true);
                    fDeleteActiveBasePointAction.setEnabled(true);
                } else {
   	            fDeleteActiveBasePointItem.setEnabled(false);
	            fDeleteActiveBasePointAction.setEnabled(false);
                }

                if (activePair.hasInputPoint() && activePair.hasBasePoint()) {
                    fDeleteActivePairItem.setEnabled(true);
                    fDeleteActivePairAction.setEnabled(true);
                } else {
                    // A partially paired pair can't be deleted as a pair;
                    // its single point is deleted through the point items.
                    fDeleteActivePairItem.setEnabled(false);
                    fDeleteActivePairAction.setEnabled(false);
                }
            } else { // no active pair
   	            fDeleteActivePairItem.setEnabled(false);
                fDeleteActiveInputPointItem.setEnabled(false);
                fDeleteActiveBasePointItem.setEnabled(false);
   	            fDeleteActivePairAction.setEnabled(false);
                fDeleteActiveInputPointAction.setEnabled(false);
                fDeleteActiveBasePointAction.setEnabled(false);
            }
        
            // A valid pair has both points and no predicted point. For example, two hand-placed
            // pairs plus one predicted pair count as 2.
            int numberOfFullyPairedPointsWithoutPredictedPoints = 0;
            for (int i = 0; i < getInputBasePairs().size(); i++) {
	        ControlPointPair p;
		p = (ControlPointPair)(getInputBasePairs().elementAt(i));
		if (p.hasInputPoint() && p.hasBasePoint() &&
		        !p.hasPredictedPoint())
		{
                    numberOfFullyPairedPointsWithoutPredictedPoints++;
		} // if pair has an input and base point but no predicted points
            } // for each pair

            // Predict point mode only works when two or more *VALID* points
            // exist.
            if (numberOfFullyPairedPointsWithoutPredictedPoints >= 2) {
                fAddPredictPointModeButton.setEnabled(true);
            } else {
                fAddPredictPointModeButton.setEnabled(false);
                // With fewer than two valid pairs, predict mode is left. doClick selects the add
                // point button and fires its listener, which switches every pane.
                if (fMode == ControlPointSelectionTool.DELETE_BASE) {
                    fAddPointModeButton.doClick();
            } // if the user was in predict point mode,
                // swing into regular add point mode.
            } // else 
        } // stateChanged
    } // PairsChangeListener

    private class SavePointsListener
                            implements ActionListener
    {
	public void actionPerformed(ActionEvent e)
	{
            // Saving from the menu leaves the window open afterwards.
            doSave(false);
        } // SavePointsListener.actionPerformed
    } // SavePointsListener

    private class ExitListener
                            implements ActionListener
    {
	public void actionPerformed(ActionEvent e)
	{
            // YES saves and disposes only if the save returns 0. NO disposes without saving.
            // Cancel, or closing the dialog, leaves the window open.
            if (needToSave()) {
	        int decision = MJOptionPane.showConfirmDialog(
	            ControlPointSelectionTool.this.getContentPane(),
                    fCPBundle.getString("dialog.exit_text"),
	            fCPBundle.getString("dialog.title"),
	            JOptionPane.YES_NO_CANCEL_OPTION,
	            JOptionPane.WARNING_MESSAGE);
                    if (decision == JOptionPane.YES_OPTION) {
                        doSave(true);
		    } else if (decision == JOptionPane.NO_OPTION) {
                        dispose();
                    }
	    } else { // !needToSave()
	        dispose();
	    }
	} // ExitListener.actionPerformed
    } // ExitListener

    private class LegendCheckBoxListener
                            implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
	{
	    if (e.getStateChange() == ItemEvent.DESELECTED)
	    {
	        sLegendFrame.setVisible(false);
	    } else {
	        sLegendFrame.setVisible(true);
	    }
	} // LegendCheckBoxListener.itemStateChanged
    } // LegendCheckBoxListener

    // Unchecks the legend menu item when the legend frame closes.
    private class LegendChangeListener
                            implements ChangeListener
    {
	public void stateChanged(ChangeEvent e)
	{
	    // Unchecking the item makes the ItemListener hide the legend frame, which is already
	    // closed.
	    ControlPointSelectionTool.this.fLegendItem.setSelected(false);
        }

    } // LegendChangeListener

    private class ZoomOutModeActionListener
                            implements ActionListener
    {

	public void actionPerformed(ActionEvent e)
	{
	    enableZoomOutMode();
	} // ZoomOutModeActionListener.actionPerformed

    } // ZoomOutModeActionListener

    private class ZoomInModeActionListener
                            implements ActionListener
    {

	public void actionPerformed(ActionEvent e)
	{
	   enableZoomInMode();
	} // ZoomInModeActionListener.actionPerformed

    } // ZoomInModeActionListener

    private class PanModeActionListener 
                            implements ActionListener
    {
	public void actionPerformed(ActionEvent e)
	{
	    enablePanMode();
	} // PanModeActionListener.actionPerformed
    } // PanModeActionListener
    
    private class AddPredictPointModeActionListener
                            implements ActionListener
    {
        public void actionPerformed(ActionEvent e) {
            enableAddPredictPointMode();
        } // AddPredictPointModeActionListener.actionPerformed
    } // AddPredictPointModeActionListener

    private class AddPointModeActionListener
                            implements ActionListener
    {
        public void actionPerformed(ActionEvent e) {
            enableAddPointMode();
        } // AddPointModeActionListener.actionPerformed
    } // AddPointModeActionListener

    private class DefaultModeActionListener
                            implements ActionListener
    {
        public void actionPerformed(ActionEvent e) {
            enableDefaultMode();
        } // DefaultModeActionListener.actionPerformed
    } // DefaultModeActionListener

    private class PredictPoint implements Runnable
    {
        private ControlPoint fPick = null;
        
        public PredictPoint(ControlPoint pick)
        {
            fPick = pick;
        }
        
        /**
         * Runs once MATLAB is ready. It passes the live pair list, both point vectors, the picked
         * point and both images to cppredict through iptgate. This is not the event thread, so
         * pairsChanged queues the repaint.
         */
        public void run() {
           Object[] argsToMatlabFunction = new Object[] {
                        "cppredict",
                        getInputBasePairs(),
                        getInputPoints(),
                        getBasePoints(),
                        fPick,
                        fInputImage,
                        fBaseImage};
            
            try {
                sMatlab.mtFevalConsoleOutput("iptgate",argsToMatlabFunction, 0);
                pairsChanged();
            } catch (Exception ex) {
                System.out.println("cppredict failed");
                System.out.println(ex.getMessage());
        }
    }
    
    } // PredictPoint

    
    /**
     * Add a new control point to an image; handles add and predict point
     * modes.
     * If there is an active pair:
     * if the active pair is matched, begin a new pair.
     * else if the active pair already has a point from the same image,
     * begin a new pair.
     * else use the active pair as target for the point.
     * If there is no active pair, begin a new pair.
     * In predict point mode, a new pair triggers a prediction in MATLAB.
     */
    private class NewControlPointAction extends MJAbstractAction
    {

	public NewControlPointAction(String name)
	{
	    putValue(Action.NAME, name);
	}


	public void actionPerformed(ActionEvent e)
	{
	    // The event source is the point vector a pane has just appended to, so the new point is
	    // its last element.
	    addPoint((Vector)e.getSource());
	}
	
	private void addPoint(Vector pointsVector)
	{
	    boolean pointIsInput = false;
	    boolean pointIsBase = false;
	    
	    // What the heck did the user click on?
	    if(pointsVector.equals(getInputPoints()))  {
		pointIsInput = true;
	    } else {
                if (pointsVector.equals(getBasePoints())) {
		    pointIsBase = true;
		} else {
		    System.out.println("Something wrong in addPoint");
		}
	    }
	    // Whether the point goes into the active pair or into a new pair
	    // is decided below.
	    boolean pastePoint = false;
	    boolean newPair = false;
	    ControlPointPair currentPair = null;
	    ControlPoint point;
	    point = (ControlPoint) pointsVector.lastElement();
	
	    // If the active pair is matched, or already holds a point from this image, a new pair is
	    // started. If it holds only the other image's point, the new point completes it. If it
	    // holds neither point, the new point goes into it. With no active pair there is always a
	    // new pair.
	    if (fActivePairId > -1) {
	        currentPair = (ControlPointPair) getInputBasePairs().elementAt(
	            fActivePairId);
	        if (currentPair.isMatched()) {
	            newPair = true;
		} else if (
		  (currentPair.hasBasePoint() && pointIsBase) ||
		  (currentPair.hasInputPoint() && pointIsInput) )
		{
		    // the active pair already has a point from this
		    // image, so begin a new pair.
   	            newPair = true;
		} else if (
                    (currentPair.hasBasePoint() && pointIsInput) ||
                    (currentPair.hasInputPoint() && pointIsBase) )
		{
   	            pastePoint = true;
                    newPair = false;
		// The active pair has neither point.
		}  else {
   	            pastePoint = true;
		}
	    } // if there is an active pair
                    else {
	            newPair = true;
	        } // else new pair

	        // fill in the target pair with the correct point.
	        if (pastePoint == true) {
	            // The point's back reference is set before the point is stored in the pair.
	            point.setPair(currentPair);
	            if (pointIsInput) {
		        currentPair.setInputPoint(point);
		    } else {
		        currentPair.setBasePoint(point);
	            }
	        } // paste point

	        if (newPair) {
	            point.setPair(newPair(point, pointIsInput));
		    // Make a call to MATLAB if predict point mode is on!
                    if (fMode == ControlPointSelectionTool.DELETE_BASE) {
		        // Predictions start only for new pairs while fMode is DELETE_BASE; a point that
		        // completes an existing pair never triggers one. Without MATLAB the point is
		        // simply added.
		        if (Matlab.isMatlabAvailable()) {
                            sMatlab.whenMatlabReady(new PredictPoint(point));
		        } else {
		            System.out.println("MATLAB is not available");
                        }
                    }
	        } // new pair
                // This runs in every branch, including the one for an unrecognised vector.
                pairsChanged();
            } // addPoint()

        /*
         * Add a new active pair to the pair list, holding the given point
         * as its input or base point.
         * @return return the new pair.
         */
        private ControlPointPair newPair(ControlPoint point, boolean asInputPoint)
        {
            // The old active pair is cleared before fActivePairId moves, so at most one pair is
            // marked active.
            clearLastActivePair();
            // Pair ids come from the list size just before the pair is appended, and pairs are
            // only ever appended. So a pair's id is also its index in fInputBasePairs, which is
            // how fActivePairId is used with elementAt.
            ControlPointPair pair = new ControlPointPair(getInputBasePairs().size());
            pair.setActive(true);
            fActivePairId = pair.getPairId();
            getInputBasePairs().addElement(pair);
            if (asInputPoint) {
                pair.setInputPoint(point);
            } else {
                pair.setBasePoint(point);
            }
            return pair;
        } // newPair
    } // NewControlPointAction

    private class ChangeActivePairAction extends MJAbstractAction
    {
	public ChangeActivePairAction(String name)
	{
	    putValue(Action.NAME, name);
	}
	
	public void actionPerformed(ActionEvent e)
	{
	    ControlPointPair p;
	    // The event source is the pair chosen in a pane.
	    p = (ControlPointPair) e.getSource();
	    clearLastActivePair();
	    p.setActive(true);
            fActivePairId = p.getPairId();
	    // repaint everything, since everything needs to look the same.
	    pairsChanged();
	} // ChangeActivePairAction.actionPerformed
    } // ChangeActivePairAction

    private class DeleteActiveUndoableEdit
                     extends AbstractUndoableEdit
    {
        ControlPoint pInput, pBase;
        ControlPointPair activePair;
	int deleteWhich;
	    
        public DeleteActiveUndoableEdit(
   	            ControlPointPair activePair,
			ControlPoint pInput,
			ControlPoint pBase,
			int deleteWhich)
	{
	    this.activePair = activePair;
	    this.pInput = pInput;
            this.pBase = pBase;
	    this.deleteWhich = deleteWhich;
	}
	    
        /**
         * super.redo runs first, so AbstractUndoableEdit throws CannotRedoException before
         * anything changes if the edit cannot be redone.
         */
        public void redo() throws CannotRedoException
	{
	    super.redo();
	    // Remove the points from the pair again.
	    if (pInput != null) {
                ControlPointSelectionTool.this.getInputPoints().removeElement(pInput);
                activePair.setInputPoint(null);
   	    } // pair had input point
	    if (pBase != null) {
                ControlPointSelectionTool.this.getBasePoints().removeElement(pBase);
                activePair.setBasePoint(null);
   	    } // pair had base point
	     	    
            ControlPointSelectionTool.this.pairsChanged();
	} // DeleteActiveUndoableEdit.redo
	    
	/**
	 * Restored points are appended to the end of their vectors, not put back at their old
	 * positions.
	 */
	public void undo() throws CannotUndoException
	{
	    super.undo();
	    // Let's put the objects back where they used to belong,
	    // hooked up to the active pair.
	    if (pInput != null)
	    {
                ControlPointSelectionTool.this.getInputPoints().addElement(pInput);
                activePair.setInputPoint(pInput);
	    } // pair had input point
	    
	    if (pBase != null) {
                ControlPointSelectionTool.this.getBasePoints().addElement(pBase);
                activePair.setBasePoint(pBase);
	    } // pair had base point
	    
	    ControlPointSelectionTool.this.pairsChanged();
	} // DeleteActiveUndoableEdit.undo()
	    
	public String getPresentationName()
	{
            return fCPBundle.getString("undo.delete");
	} // DeleteActiveUndoableEdit.getPresentationName
    } // DeleteActiveUndoableEdit
    
    
    private class DeleteAction extends MJAbstractAction
    {
        /**
         * These flags are set only by the subclass constructors. DeletePairAction sets both,
         * DeleteInputAction sets input only and DeleteBaseAction sets base only.
         */
        private boolean fDeleteInput = false;
	private boolean fDeleteBase = false;
	    	    
	public DeleteAction(String name)
	{
	    putValue(Action.NAME, name);
	    setEnabled(false);
	} // DeleteAction.DeleteAction
	    	    
	public void actionPerformed(ActionEvent e)
	{
	    ControlPoint pInput = null;
            ControlPoint pBase = null;
	    ControlPointPair activePair;
	    activePair = getActivePair();
	    if (activePair != null)
	    {
	        // Trim the active pair.
	        pInput = activePair.getInputPoint();
   	        if (pInput != null & deleteInput()) {
                    ControlPointSelectionTool.this.getInputPoints().removeElement(pInput);
		    activePair.setInputPoint(null);
	        } // pair had input point
	    
	        // Trim the active pair.
	        pBase = activePair.getBasePoint();
   	        if (pBase != null & deleteBase()) {
                    ControlPointSelectionTool.this.getBasePoints().removeElement(pBase);
		    activePair.setBasePoint(null);
	        } // pair had base point

	        // Once both points are gone, the pair is deactivated and no pair stays active. The
	        // emptied pair stays in the list, so the other pair ids remain valid as indexes.
	        if (activePair.getInputPoint() == null &
                        activePair.getBasePoint() == null)
	        {
	            fActivePairId = -1;
                    activePair.setActive(false);
                } // the pair is now empty

	        ControlPointSelectionTool.this.pairsChanged();
	        // Only the points that were actually removed are recorded.
	        DeleteActiveUndoableEdit undoableEdit =
                    new DeleteActiveUndoableEdit(activePair,
                            deleteInput() ? pInput : null,
                            deleteBase() ? pBase : null, 0);
                // The edit records only the sides this action deletes, so undo and redo touch the
                // same points. A side the pair lacked is recorded as null and skipped.
                ControlPointSelectionTool.this.fCPUndoableEditListener.undoableEditHappened(
                        new UndoableEditEvent(this, undoableEdit));
    	    } // there's an active pair
	} // DeleteAction.actionPerformed

	protected void setDeleteInput(boolean input) {
	    fDeleteInput = input;
	} // DeleteAction.setDeleteInput()
	    	    
	protected void setDeleteBase(boolean base) {
            fDeleteBase = base;
	} // DeleteAction.setDeleteBase()
	    	    
	protected boolean deleteInput() {
	    return fDeleteInput;
	} // DeleteAction.deleteInput()
	    	    	     
	protected boolean deleteBase() {
	    return fDeleteBase;
	} // DeleteAction.deleteBase()
    } // class DeleteAction

    private class DeletePairAction extends DeleteAction
    {
        public DeletePairAction(String name)
  	{
            super(name);
	    setDeleteInput(true);
	    setDeleteBase(true);
  	}
	
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
        }
    } // class DeletePairAction


    private class DeleteBaseAction extends DeleteAction
    {
        public DeleteBaseAction(String name)
    	{
	    super(name);
	    setDeleteBase(true);
    	}

	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
        }
    } // class DeleteBaseAction

private class DeleteInputAction extends DeleteAction
    {
        public DeleteInputAction(String name)
	{
            super(name);
	    setDeleteInput(true);
	}
	
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
        }
    } // class DeleteInputAction
    
    static Class imageScrollPaneClass;
    
    static Class controlPointSelectionToolClass;
    
    /**
     * Turns the checked ClassNotFoundException into an error so the lookup can be used inline in
     * expressions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
} // ControlPointSelectionTool
