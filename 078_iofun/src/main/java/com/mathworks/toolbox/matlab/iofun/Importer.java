/*
 * Builds a single Swing window that shows opened files as trees, a meta-data text area and an
 * import pane for the selected tree node. getInstance creates the shared frame once. addNewFile
 * appends file nodes under the hidden root of one or both trees, records them as OpenFile entries
 * and sets the view combo box, whose listener rearranges the two tree scroll panes inside
 * fViewContainer. Selecting a node saves the previous node's import settings and swaps in the new
 * node's pane and text. Opening and help run as asynchronous Matlab feval calls, and closing goes
 * through ExitListener before dispose clears files and saves geometry.
 */
package com.mathworks.toolbox.matlab.iofun;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.desk.DTWindowActivator;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.mwswing.desk.DTWindowRegistry;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class is the main viewer for the HDF Import Utility
 */
public class Importer extends MJFrame implements DTWindowActivator, DTWindowCloser
{
    /**
     * The size of the Importer.
     */
    public static final Dimension SIZE = new Dimension(500,350);
    /**
     * Used as the minimum size of the placeholder import pane, so the vertical split cannot
     * squeeze it below 200 by 100.
     */
    public static final Dimension MIN_SIZE = new Dimension(200, 100);
    
    /**
     * 	An identifier for HDF files.
     */
    public static final int HDF = 0;
	
    /**
     *	 An Identifier for Handling EOS files.
     */
    public static final int EOS = 1;
    
    /**
     * Indices into the view combo box, matching the order items are added in createViewSelector: 0
     * is the "view.eos" item showing fTree2, 1 is "view.hdf" showing fTree1, 2 shows both.
     */
    private static final int VIEW_REPRESENTATION_ONE = 0;
    private static final int VIEW_REPRESENTATION_TWO = 1;
    private static final int VIEW_REPRESENTATION_BOTH = 2;
    
    /**
     * Pixel divider location of fViewContainer, shared by every Importer; -1 means the "both" view
     * has not been shown yet, and it is only recorded again once it is no longer -1.
     */
    private static int sDividerLocation = -1;
    
    /** set the default to current directory */
    private static String sCurrentDir = ".";

    /**
     * Decides whether ExitListener asks for confirmation, and is handed to each import pane when
     * its node is selected.
     */
    private boolean showModalDialogs = true;

    /** The instance of a Matlab object. */
    private static final Matlab sMatlab  = new Matlab();
    private static ImporterResourceBundle sBundle = new ImporterResourceBundle();
    
    private MetaDataDisplay fMetaDataDisplay;
    
    private MJMenuItem fOpen;
    private MJMenuItem fClose;
    private MJMenuItem fCloseFile;
    private MJMenuItem fHelp;
    private MJSplitPane fMetaDataDisplayAndImport;
    private MJSplitPane fLeftRightPane;
    private MJTree fTree1;
    private MJTree fTree2;
    private MJScrollPane fTreePane1;
    private MJScrollPane fTreePane2;
    
    private MJScrollPane fMetaDataDisplayPane;
    private ExitListener fExitListener = new ExitListener();
    /**
     * The node and pane last shown, kept so the node's import settings can be stored from its pane
     * before another node replaces it.
     */
    private ImportPane fCurrentPane = null;
    private DataNode fCurrentNode = null;
    /**
     * Tree holding the current selection, or null when nothing is selected; removeFile and the
     * close-file menu item do nothing while it is null.
     */
    private MJTree fSelectedTree = null;
    
    private MJComboBox fViewSelector;
    private MJSplitPane fViewContainer;
    
    /**
     * One entry per added file, pairing its node in fTree1 with its node in fTree2.
     */
    private Vector<OpenFile> fOpenFiles = new Vector<OpenFile>();
    
    /**
     * Becomes true once the "both" view is chosen and stays true until dispose, so later
     * single-representation files keep both trees visible.
     */
    private boolean fHaveTwoViews = false;
    
    private static Importer sTheImporter = null;
    /**
     * Set true when getInstance creates the frame and false in dispose.
     */
    private static boolean sToolIsOpen;
    /**
     * Guards DTWindowRegistry registration so setVisible adds the activator once and dispose
     * removes it and saves geometry once.
     */
    private static boolean sIsToolRegToMatlab;
    
    /**
     * Creates the frame lazily on the first call; later calls return the same object.
     */
    public static Importer getInstance(){
    	if(sTheImporter == null){
    		sTheImporter = new Importer();
    	    Importer.sToolIsOpen = true;
    	}
    	return sTheImporter;
    }
    
    public static Matlab getMatlab(){
    	return sMatlab;
    }
    
    /**
     * Takes effect for panes selected after the call, because valueChanged copies the flag into
     * each newly shown pane.
     */
    public void setShowModalDialogs(boolean showModal){
    	showModalDialogs = showModal;
    }
    
    public boolean getShowModalDialogs(){
    	return showModalDialogs;
    }
    
    /**
     * Create an Importer object that is placed but not made visible on the screen.
     * Prepare the menubar.
     */
    protected Importer(){
		
		// The constructor reads every label from sBundle.
		setTitle(sBundle.getString("main.title"));
		
		// Listen for close events from matlab.
		registerMatlabClosingEvents();
		
		// The meta-data text goes on top and a placeholder pane below; resize weight .3 gives the
		// top 30% of any extra height.
		fMetaDataDisplayPane = createMetaDataDisplayPane();
		MJPanel initialPane = createInitialImportPane();
		fMetaDataDisplayAndImport = new MJSplitPane(
			JSplitPane.VERTICAL_SPLIT,true,fMetaDataDisplayPane,initialPane);
			
		fMetaDataDisplayAndImport.resetToPreferredSizes();
		fMetaDataDisplayAndImport.setResizeWeight(.3);
		
		// Each tree gets its own model and hidden root, so files can be added to one view without
		// touching the other.
		fTree1 = createTreeView();
		fTree2 = createTreeView();
		
		fTree1.setName("Tree1");
		fTree2.setName("Tree2");
		
		fTreePane1 = createTreePane(fTree1);
		fTreePane2 = createTreePane(fTree2);
		fTreePane1.setBorder(BorderFactory.createTitledBorder(sBundle.getString("tree.hdf")));
		fTreePane2.setBorder(BorderFactory.createTitledBorder(sBundle.getString("tree.eos")));
		
		MJPanel viewSelectionPanel = createViewSelector();
		
		MJPanel leftSidePanel = new MJPanel();
		leftSidePanel.setLayout(new BoxLayout(leftSidePanel, BoxLayout.Y_AXIS));
		leftSidePanel.add(viewSelectionPanel);

		// The container starts with only fTreePane2. That matches the combo box's first item,
		// which is selected when it is added; the listener is attached after the items, so no
		// event rebuilds this layout.
		fViewContainer = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		fViewContainer.setLeftComponent(fTreePane2);
		fViewContainer.setAlignmentX(JSplitPane.LEFT_ALIGNMENT);
		fViewContainer.setResizeWeight(.5);

		leftSidePanel.add(fViewContainer);
		
	
		// create a leftRight split pane
		fLeftRightPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT,
			true, leftSidePanel, fMetaDataDisplayAndImport);
			
		fLeftRightPane.resetToPreferredSizes();
		fLeftRightPane.revalidate();
		fLeftRightPane.repaint();
		Container content = getContentPane();
		content.add(fLeftRightPane);

		initMenus();
		this.repaint();
    }

	/** Create a view selector box  */
    private MJPanel createViewSelector(){
    	// The addItem order fixes the index constants VIEW_REPRESENTATION_ONE, TWO and BOTH.
    	fViewSelector = new MJComboBox();
		fViewSelector.addItem(sBundle.getString("view.eos"));
		fViewSelector.addItem(sBundle.getString("view.hdf"));
		fViewSelector.addItem(sBundle.getString("view.both"));
		fViewSelector.addItemListener(new cbListener());
		fViewSelector.setName("ViewSelector");
		MJPanel viewSelectionPanel = new MJPanel();
		viewSelectionPanel.setAlignmentX(JSplitPane.LEFT_ALIGNMENT);
		viewSelectionPanel.setLayout(new BoxLayout(viewSelectionPanel, BoxLayout.X_AXIS));
		viewSelectionPanel.add(new MJLabel(" "+sBundle.getString("view.title")+" "));
		viewSelectionPanel.add(fViewSelector);

		return viewSelectionPanel;
	}
    
    /** Initialize a tree view for the left scroll pane */
    private MJTree createTreeView(){
    	// The root is hidden, and root handles are shown, so each file node appears at the top
    	// level with its own expand handle.
    	DataNode root = DataNodeFactory.createDefaultNode("Filename","ROOT");
    		
		DefaultTreeModel m = new DefaultTreeModel(root);
		MJTree newTree = new MJTree(m);
		newTree.setCellRenderer(new HDFTreeCellRenderer());
		newTree.getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);
		newTree.setRowHeight(22);
		newTree.setEditable(false);
		newTree.setRootVisible(false);
		newTree.setShowsRootHandles(true);
		newTree.setOpaque(true);
		
		// A zero minimum size lets the split panes collapse a tree completely.
		newTree.setMinimumSize(new Dimension(0,0));

		newTree.addTreeSelectionListener(new treeListener());


		return newTree;
    }
    
    private MJScrollPane createTreePane(MJTree tree){
    	MJScrollPane newTreePane;
    
    	newTreePane = new MJScrollPane(tree);
    	newTreePane.setAlignmentX(MJScrollPane.LEFT_ALIGNMENT);
    	newTreePane.setMinimumSize(new Dimension(0,0));
    	return newTreePane;
    }
    
    /**
     * Passing null also resets the text and import pane to their initial state.
     */
    private void setSelectedTree(MJTree tree){
		fSelectedTree = tree;
		if(fSelectedTree == null){
			clearMetaDisplayAndPane();
		}
    }
    
    /** Add the tree representation of a file to the view. */
    public void addNewFile(DataNode rep1){
    	insertNode(fTree1, rep1);
    	OpenFile newFile = new OpenFile(rep1, null);
		fOpenFiles.addElement(newFile);
		if(fHaveTwoViews)
			fViewSelector.setSelectedIndex(VIEW_REPRESENTATION_BOTH);
		else
			fViewSelector.setSelectedIndex(VIEW_REPRESENTATION_TWO);
    }
    
    /**
     * Either representation may be null and is then not inserted; the view is always switched to
     * index 0, which shows fTree2.
     */
    public void addNewFile(DataNode rep1, DataNode rep2){
    	OpenFile newFile = new OpenFile(rep1, rep2);
		fOpenFiles.addElement(newFile);
    	if(rep2 != null)
			insertNode(fTree2, rep2);
		if(rep1 != null)
			insertNode(fTree1, rep1);
		fViewSelector.setSelectedIndex(VIEW_REPRESENTATION_ONE);
    }
    
    
    /**
     * Appends the node as the last child of the root, then reloads the whole model so the tree
     * redraws.
     */
    private void insertNode(MJTree tree, DataNode rep){
    	DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		DataNode filesNode = (DataNode) model.getRoot();
		model.insertNodeInto(rep, filesNode, filesNode.getChildCount());
		model.reload();

    }
    
    /**
     * path[0] is the hidden root, so path[1] is the top-level file node above whatever was
     * selected. The matching OpenFile's nodes are removed from both trees, and the display is
     * reset whether or not a match was found.
     */
    private void removeFile(){
		if(fSelectedTree == null) return;
		DataNode selectedNode = (DataNode)fSelectedTree.getLastSelectedPathComponent();
        DefaultTreeModel model = (DefaultTreeModel) fSelectedTree.getModel();
		TreeNode[] path = model.getPathToRoot((TreeNode) selectedNode);
		DataNode fileNode = (DataNode) path[1];
		
		for(int i = fOpenFiles.size(); i > 0; i--){
			OpenFile file = fOpenFiles.elementAt(i - 1);
			if(file.isMatch(fileNode)){
				//It is a match
				DefaultTreeModel model1 = (DefaultTreeModel) fTree1.getModel();
				DataNode parent = file.getRepresentation1Parent();
				if(parent != null){
					model1.removeNodeFromParent(parent);
					model1.reload();
				}
                DataNode parent2 = file.getRepresentation2Parent();
				DefaultTreeModel model2 = (DefaultTreeModel) fTree2.getModel();
    			if(parent2 != null){
    				model2.removeNodeFromParent(parent2);
					model2.reload();
                }
                fOpenFiles.removeElement(file);
                setSelectedTree(null);
				return;
			}
		}
		setSelectedTree(null);
    }
    
    private void removeAllFiles(){
    	// Walks backwards so removing the current element does not shift the ones still to be
    	// visited.
    	for(int i = fOpenFiles.size(); i > 0; i--){
    		OpenFile file = fOpenFiles.elementAt(i - 1);
    		DefaultTreeModel model1 = (DefaultTreeModel) fTree1.getModel();
    		DataNode parent = file.getRepresentation1Parent();
    		if(parent != null){
    			model1.removeNodeFromParent(parent);
				model1.reload();
    		}
    		DataNode parent2 = file.getRepresentation2Parent();
    		DefaultTreeModel model2 = (DefaultTreeModel) fTree2.getModel();
    		if(parent2 != null){
    			model2.removeNodeFromParent(parent2);
    			model2.reload();
    		}
    		fOpenFiles.removeElement(file);
    		setSelectedTree(null);
    	}
    }
    
    public void repaintMetaDataDisplayPane(){
    	fMetaDataDisplayPane.repaint();
    }
    
    private void setImportPane(MJPanel newImportPane){
		fMetaDataDisplayAndImport.setRightComponent(newImportPane);
    }
    
    private void setMetaDataDisplayText(String text){
		fMetaDataDisplay.updateText(text);		
		fMetaDataDisplayPane.repaint();
    }
    
    /* Create a text display for meta data */
    private MJScrollPane createMetaDataDisplayPane(){
		// Starts with a single space of text rather than an empty document.
		fMetaDataDisplay = new MetaDataDisplay(" ");
		
		MJScrollPane scroller = new MJScrollPane(fMetaDataDisplay);
		fMetaDataDisplayPane = scroller;
		// Setting the maximum to 1 and the value to 0 leaves the scroll bar at the top before any
		// text is loaded.
		fMetaDataDisplayPane.getVerticalScrollBar().setMaximum(1);
		fMetaDataDisplayPane.getVerticalScrollBar().setValue(0);
	    return scroller;
    }

    
    private MJPanel createInitialImportPane(){
    	MJPanel initialPane = new MJPanel();
		initialPane.setLayout(new BoxLayout(initialPane, BoxLayout.Y_AXIS));
		// Glue above and below the label centres it vertically in the placeholder pane.
		initialPane.add(Box.createVerticalGlue());
		MJLabel temp = new MJLabel(sBundle.getString("import.begin"));
		temp.setName("InitialImportPane");
		temp.setFont(new Font("Dialog",Font.BOLD, 14));
		temp.setAlignmentX(MJLabel.CENTER_ALIGNMENT);
		temp.setAlignmentY(MJLabel.CENTER_ALIGNMENT);
		initialPane.add(temp);
		initialPane.add(Box.createVerticalGlue());
		initialPane.setMinimumSize(MIN_SIZE);

		return initialPane;
    }
    
    /** Initializes the menu bar for the HDF Import Tool. */
    private void initMenus(){
    
		MJMenu file = new MJMenu(sBundle.getString("menu.file"));
		file.setMnemonic(KeyEvent.VK_F);
		fOpen = new MJMenuItem(sBundle.getString("menu.open"));
		fOpen.setMnemonic(KeyEvent.VK_O);
		// Ctrl+O opens a file; Ctrl+W below closes the selected file.
		fOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,InputEvent.CTRL_MASK));
		fOpen.addActionListener(new MIActionListener());
		file.add(fOpen);
		fCloseFile = new MJMenuItem(sBundle.getString("menu.closefile"));
		fCloseFile.setMnemonic(KeyEvent.VK_C);
		fCloseFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.CTRL_MASK));
		fCloseFile.addActionListener(new MIActionListener());
		file.add(fCloseFile);
		fClose = new MJMenuItem(sBundle.getString("menu.close"));
		fClose.setMnemonic(KeyEvent.VK_H);
		fClose.addActionListener(new MIActionListener());
		file.add(fClose);
		file.addSeparator();

		MJMenu help = new MJMenu(sBundle.getString("menu.help"));
		help.setMnemonic(KeyEvent.VK_H);
		fHelp = new MJMenuItem(sBundle.getString("menu.toolHelp"));
		fHelp.setMnemonic(KeyEvent.VK_H);
		fHelp.addActionListener(new MIActionListener());
		help.add(fHelp);

		MJMenuBar mlxMenuBar = new MJMenuBar();
		mlxMenuBar.add(file);
		mlxMenuBar.add(help);

		setJMenuBar(mlxMenuBar);
    }
    
	/**
	 * Register events that affect the HDF import utility.  i.e. closing matlab.
	 */
	private void registerMatlabClosingEvents(){
		// The frame stays open on the window close button; the listener below routes the request
		// through ExitListener, which can decline it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				// ExitListener ignores the event, so the adapter as source and the null command
				// are enough.
				fExitListener.actionPerformed(new ActionEvent(this,0,null));
			}
		});
	}

    /** Name to return in the application menu */
    public String getShortTitle(){
    	return sBundle.getString("main.title");
    }

   /** Essentially meaningless for the import tool */
    public String getGroupName(){
    	return null;
    }


    public String getShortName(){
      return "short name";

    }

    public String getLongName(){
      return getShortName();
    }// getLongName

    public static String getResourceString(String key){
    	return sBundle.getString(key);
    }
    public static String getCurrentDir(){
    	return sCurrentDir;
    }
    public static void setCurrentDir( String s){
    	sCurrentDir = s;
    }

    /**
     * Saves the frame bounds, the tree-side width and the meta-data height through HDFToolPrefs;
     * loadHDFToolSizeConfig applies the same three values.
     */
    public void saveHDFToolSizeConfig(){
        Rectangle bounds = getBounds();
        int divLoc = fLeftRightPane.getDividerLocation();
        int divLocOtherPane = fMetaDataDisplayAndImport.getDividerLocation();
        HDFToolPrefs.setHDFToolBounds(bounds);
        HDFToolPrefs.setMinTreeViewWidth(divLoc);
        HDFToolPrefs.setMaxMetaDispHeight(divLocOtherPane);
    }
    public void loadHDFToolSizeConfig(){
        Rectangle bounds = HDFToolPrefs.getHDFToolBounds();
        int minTreeViewWidth = HDFToolPrefs.getMinTreeViewWidth();
        int maxMetaDispHeight = HDFToolPrefs.getMaxMetaDispHeight();
        setBounds(bounds);
        fLeftRightPane.setDividerLocation(minTreeViewWidth);
        fMetaDataDisplayAndImport.setDividerLocation(maxMetaDispHeight);

    }
    
    /** Closes all open files, unregisters the tool and saves its size before disposing the window. */
    public void dispose(){
    	
    	// Files are removed before unregistering so the displays are reset. Geometry is saved only
    	// when the window was registered, so a frame that was never shown does not overwrite the
    	// stored sizes.
    	Importer.sToolIsOpen = false;
    	fHaveTwoViews = false;
    	removeAllFiles();
    
        if(sIsToolRegToMatlab){
            sIsToolRegToMatlab = false;

            DTWindowRegistry.getInstance().removeActivator(this);

            saveHDFToolSizeConfig();
        }
        super.dispose();
    }

    /**
     * The first time the frame becomes visible it is registered and resized from the stored
     * preferences before super shows it, so it appears at the saved bounds.
     */
    public void setVisible(boolean visible){
        if(visible && !sIsToolRegToMatlab){
            sIsToolRegToMatlab = true;
            DTWindowRegistry.getInstance().addActivator(this);
            loadHDFToolSizeConfig();
        }

        super.setVisible(visible);
	}
    
    /**
     * Swapping the bottom component can move the divider, so its location is read first and
     * restored afterwards.
     */
    private void clearMetaDisplayAndPane(){
        int dividerLoc = fMetaDataDisplayAndImport.getDividerLocation();
        fMetaDataDisplay.setText(" ");
        setImportPane(createInitialImportPane());
        fMetaDataDisplayAndImport.setDividerLocation(dividerLoc);
        fMetaDataDisplay.setCaretPosition(0);
        repaint();
    }
        
	public void activate(){toFront();} 

    /**
     * Always allows closing; close then disposes without the confirmation ExitListener may show.
     */
    public boolean canClose(){return true;}

    public void close(){dispose();}

    public void setActive(boolean active){}  // overridden from DTWindowActivator 

    /**
     * Runs the frame standalone through the constructor rather than getInstance; any exception is
     * printed.
     */
    public static void main(String[] args){
		try{
			Importer hdf = new Importer();
			hdf.show();
		}catch(Exception err){
			err.printStackTrace();
		}
    }


    /**
     * Handles selection in both trees, keeps at most one tree selected, and replaces the import
     * pane and meta-data for the chosen node.
     */
    class treeListener implements TreeSelectionListener
    {
		public void valueChanged(TreeSelectionEvent e){
			// Runs before fCurrentNode changes, so the settings go to the node that owned the
			// pane.
			if(fCurrentNode != null){
				fCurrentNode.storeImportSettings(fCurrentPane);
			}
			MJTree currTree = (MJTree)e.getSource();
			DataNode newNode = (DataNode)currTree.getLastSelectedPathComponent();
			// A null node happens when the other tree's selection is cleared below, which fires
			// this listener again; fSelectedTree is then left unchanged.
			if(newNode != null)
				Importer.this.setSelectedTree(currTree);
		
			// Clearing the other tree keeps one selection across both views; for example,
			// selecting in fTree1 clears fTree2, whose listener call sees a null node.
			if(currTree.equals(fTree1)){
				if(fTree1.getSelectionPaths() != null)
					fTree2.clearSelection();
			}
			else if(currTree.equals(fTree2)){
				if(fTree2.getSelectionPaths() != null)
					fTree1.clearSelection();
			}

			if(newNode != null){
				// The divider position is kept across the pane swap so the split does not jump
				// when the selection moves.
				int loc = fMetaDataDisplayAndImport.getDividerLocation();
				fCurrentNode = newNode;
				fCurrentPane = newNode.getImportPane();
				// The pane is built for the node first, then given the dialog flag, then filled
				// with the node's stored settings, and only then shown.
				fCurrentPane.createNodeSpecificItems(newNode);
				fCurrentPane.setShowModalDialogs(getShowModalDialogs());
				fCurrentNode.restoreImportSettings(fCurrentPane);
    			setImportPane(fCurrentPane);
				setMetaDataDisplayText(newNode.getMetaDataDisplay());
				fMetaDataDisplayAndImport.setDividerLocation(loc);
				fMetaDataDisplay.setCaretPosition(0);
				repaint();
			}
		}

    }

    /** Handles the actions of the menu items */
    class MIActionListener implements ActionListener{
    	
		public void actionPerformed(ActionEvent e){
			// Identifies the menu item by reference to the fields set in initMenus.
			MJMenuItem combo = (MJMenuItem)e.getSource();
			if(combo == fOpen){
				// Asks Matlab's hdftoolswitchyard for two outputs, starting in the last used
				// directory; OpenObserver receives them.
				Object[] args = {"openhdf", sCurrentDir, sBundle.getString("dialog.openfile")};
				sMatlab.fevalConsoleOutput("hdftoolswitchyard", args, 2,new OpenObserver());
			}
			else if(combo == fClose){
				fExitListener.actionPerformed(new ActionEvent(this, 0, null));
			}
			else if(combo == fHelp){
				// Requests no outputs, so the completion observer has nothing to do.
				sMatlab.fevalConsoleOutput("hdftoolswitchyard",
                    new Object[] {"hdftoolhelp","overview"}, 0,
                    new CompletionObserver(){
					    public void completed(final int reqID, final Object result){}
				});
			}
			else if(combo.equals(fCloseFile)){
				// Does nothing when no tree has a selection; otherwise removes the file and blanks
				// the meta-data text.
				if(fSelectedTree == null)
					return;
				removeFile();
				setMetaDataDisplayText("");
			}
		}
    }
    
    /** Switches the tree views when the view selector changes */
    class cbListener implements ItemListener{
     	
		public void itemStateChanged(ItemEvent eve){
			// Reads the combo box's current item rather than the event's item, so each item event
			// applies the currently selected view.
			String selected =(String)fViewSelector.getSelectedItem();
			changeView(selected);
		}
		
		/**
		 * Matches the label case-insensitively against the bundle strings. For example, if the
		 * split is 300 pixels tall, the first switch to "both" puts the divider near 150 and
		 * records that pixel value, which later switches back to "both" restore.
		 */
		private void changeView(String selected){
			
			if(selected.equalsIgnoreCase(sBundle.getString("view.eos"))){
				// The divider is remembered only while both panes are present, since it is
				// meaningless with one pane.
				if(fViewContainer.isAncestorOf(fTreePane1) && fViewContainer.isAncestorOf(fTreePane2)
										&& sDividerLocation != -1)
					sDividerLocation = fViewContainer.getDividerLocation();
				fViewContainer.remove(fTreePane1);
				fViewContainer.setLeftComponent(fTreePane2);
			}
			else if(selected.equalsIgnoreCase(sBundle.getString("view.hdf"))){
				if(fViewContainer.isAncestorOf(fTreePane2)){
					if(fViewContainer.isAncestorOf(fTreePane1) && sDividerLocation != -1)
							sDividerLocation = fViewContainer.getDividerLocation();
					fViewContainer.remove(fTreePane2);
				}
				fViewContainer.setRightComponent(fTreePane1);
			}
			else if(selected.equalsIgnoreCase(sBundle.getString("view.both"))){
				fHaveTwoViews = true;
				fViewContainer.setRightComponent(fTreePane1);
				fViewContainer.setLeftComponent(fTreePane2);
				if(sDividerLocation == -1){
					fViewContainer.setDividerLocation(.5);
					sDividerLocation = fViewContainer.getDividerLocation();
				}
				fViewContainer.setDividerLocation(sDividerLocation);
					
			}
				
			fViewContainer.repaint();

		}
    }
	
    /**
     * Receives the chosen file name and directory and asks Matlab's hdftool to open the joined
     * path.
     */
    private class OpenObserver implements CompletionObserver{
    	String pathname, filename;
    	
		public void completed(final int reqID, final Object result){
			Object[] file = (Object[]) result;
			try{
				// A cancelled dialog yields non-String elements, and the cast then fails before
				// sCurrentDir is changed.
				filename = (String) file[0];
				pathname = (String) file[1];
				sCurrentDir = pathname;
			}catch(ClassCastException e){
				//user cancelled
				return;	
			}
			
			// The directory and file name are joined with no separator inserted.
			Object[] args = {(pathname+filename)};
			sMatlab.fevalConsoleOutput("hdftool", args , 0, new CompletionObserver(){
				public void completed(final int reqID, final Object result){}
			});
		}
    }
    
    private class ExitListener implements ActionListener
    {
		public void actionPerformed(ActionEvent e)
		{
			// With modal dialogs enabled, dispose runs only on a Yes answer; otherwise it runs
			// straight away.
			if(getShowModalDialogs()){
				Container c = getContentPane();
				int answer = MJOptionPane.showConfirmDialog(c,
				sBundle.getString("dialog.closetool"),
				sBundle.getString("dialog.quit"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
	    		        
				if(answer == JOptionPane.YES_OPTION)
					dispose();
			}
			else
				dispose();
		}
    }
    
    /**
     * Pairs a file's top-level node in fTree1 with its node in fTree2; either may be null.
     */
    private class OpenFile{
    	private DataNode fRepresentation1;
    	private DataNode fRepresentation2;
    	
    	public OpenFile(DataNode rep1, DataNode rep2){
    		fRepresentation1 = rep1;
    		fRepresentation2 = rep2;
    	}
    	
    	public DataNode getRepresentation1Parent(){
    		return fRepresentation1;
    	}
        public DataNode getRepresentation2Parent(){
    		return fRepresentation2;
    	}
    	//Naive implementation
    	public boolean isMatch(DataNode dn){
    		// The path comes from the selected tree's model; path[1] is the top-level ancestor of
    		// dn, which for a top-level node is dn itself. It is compared against both stored
    		// nodes.
    		DefaultTreeModel model = (DefaultTreeModel) fSelectedTree.getModel();
    		TreeNode[] path = model.getPathToRoot((TreeNode) dn);
    		if(path[1].equals(fRepresentation1) || path[1].equals(fRepresentation2))
    			return true;
    		return false;
    	}
    }
    
}
