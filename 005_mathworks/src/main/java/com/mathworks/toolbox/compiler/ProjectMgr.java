/*
 * Shows one deployment project in a desktop client as a tree of categories (project root, then
 * categories, then files) above a small properties panel, and can run docked in the MATLAB desktop
 * or in its own frame when started from main. A single shared instance is created lazily through
 * getInstance and cleared by close. showMgr and open load a project through setProjectManager,
 * which calls guiInit to rebuild the tree and properties panel from the project's categories.
 * Rename, add and delete operations edit the project's category vector and the tree model in step,
 * and file changes set fileListUpdated. getDirtyFlag combines that flag with the properties
 * window's own flag, which drives the save prompts in open and on client close.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.action.AbstractNewAction;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Title: ProjectManager
 * Description: the main app that runs the GUI
 */


public class ProjectMgr
    extends DTClientBase
    implements TreeSelectionListener, TreeModelListener {
    /**
     * Used as the desktop client name for hasClient, removeClient and showClient, as the
     * standalone frame title and as the title of several dialogs, so all of these must agree on
     * it.
     */
    public static final String TITLE = Utils.sRes.getString("ProjectMgr.title");

    /**
     * Null while no project is loaded; closeProject sets it back to null, and most tree operations
     * dereference it without checking.
     */
    private Project m_prj; // pointer to a project associated with the PM
    private MJFrame frame;
    /**
     * Holds the actions shared by the toolbar and the menu bars, so enabling or disabling one of
     * its actions here changes it wherever it appears.
     */
    private ProjectMgrActions m_actions;

    /**
     * Chooses between a standalone frame and docking in the desktop, and is passed on to the New
     * and Open actions and to the output window.
     */
    protected boolean m_startedFromMain;

    /**
     * Created lazily by getInstance and set back to null by close, so the next getInstance call
     * builds a fresh client.
     */
    private static ProjectMgr m_sInstance=null;

    private OutputWindow m_displayArea;

    /**
     * Only created when the instance is first built with the started-from-main flag set; in docked
     * mode it stays null.
     */
    static MJFrame frameForMain;

    DefaultMutableTreeNode rootNode;
    /**
     * Replaced by a new split pane every time setProjectManager loads a project.
     */
    MJSplitPane m_spltPane = new MJSplitPane();
    /**
     * Reused across projects; guiInit places the verbose check box, the two toolbox labels, the
     * properties button and a filler panel in it.
     */
    MJPanel m_propPanel = new MJPanel();

    MJCheckBox m_chkBoxVerbose = new MJCheckBox();
    MJLabel m_lblTbxToCompile = new MJLabel();
    MJLabel m_lblTbxToCompileInfo = new MJLabel();
    MJButton m_btnProperties = new MJButton(Utils.sRes.getString("ProjectMgr.moreProp"));

    MJPanel m_prjTreePanel = new MJPanel();
    MJScrollPane m_scrlPaneTree = new MJScrollPane();
    MJTree m_prjTree;
    DefaultTreeCellRenderer m_prjTreeRenderer = new PrjTreeRenderer();
    DefaultTreeModel m_prjTreeModel;
    /**
     * Set by guiInit from Properties.getInstance; stays null when no project has been loaded yet
     * and keeps its previous value if that call fails.
     */
    Properties m_prop;
    /**
     * Set to true by addCategory, deleteCurrentNode (for files) and addFileToCategory, and read by
     * getDirtyFlag alongside the properties window's own dirty flag.
     */
    boolean fileListUpdated = false;
    /**
     * Guards listener registration on the reused properties-panel components, so that calling
     * guiInit once per loaded project does not add a second listener to each of them.
     */
    private boolean m_listenersAdded = false;


    /**
     * Runs only jbInit; unlike the private constructor it builds no actions, toolbar, menu or
     * output window, and getInstance never uses it.
     */
    public ProjectMgr() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ProjectMgr(boolean sf) {

        super();
        m_startedFromMain = sf;
        this.setLayout(new BorderLayout());

        // Must come before getToolbar and createMenuBar, because both read their actions from
        // m_actions and would fail on a null field.
        m_actions = new ProjectMgrActions(this);

        this.setToolBar(this.getToolbar());
        this.setMenuBar(this.createMenuBar());
        add(createInfoPanel());

        // The output window receives the same started-from-main flag, and it gets its own menu bar
        // built from the same m_actions on the next line.
        m_displayArea = OutputWindow.getInstance(m_startedFromMain);
        m_displayArea.setMenuBar(this.createMenuBar());
        // Marks the client as one that is not reopened and allows only one instance of it.
        this.setDontReopen(true);
        this.setMultipleInstances(false);

        // Closing the desktop client offers a save when a project is loaded and dirty, then calls
        // close in every case.
        MLDesktop.getInstance().addClientListener(this,
            new DTClientAdapter() {
                public void clientClosing(DTClientEvent e) {
                    // The prompt is YES_NO, so there is no way to cancel: answering No simply
                    // discards the changes before close runs.
                    if (m_prj != null && getDirtyFlag()) { // only ask for save if proj in dirty
                        int ans = MJOptionPane.showConfirmDialog(null,
                            new MJLabel(Utils.sRes.getString("ProjectMgr.saveQ")),
                            Utils.sRes.getString("ProjectMgr.saveTitle"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (ans == JOptionPane.YES_OPTION) {
                            m_prj.save();
                        }
                    }
                    close();
                }
        });
    }

    /**
     * Returns true only when a project and a properties window both exist and either the
     * properties are dirty or the file list changed; for example, with m_prop null it returns
     * false even if fileListUpdated is true.
     */
    public boolean getDirtyFlag() {
        if(m_prj!=null && m_prop!=null && (m_prop.getDirtyFlag() || fileListUpdated)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing at all while m_prop is null, not even resetting fileListUpdated, which is why
     * open also clears that flag directly.
     */
    public void setDirtyFlag(boolean newFlag) {
        if(m_prop!=null) {
            m_prop.setDirtyFlag(newFlag);
            fileListUpdated = newFlag;
        }
    }


    // Create the panel to display when there is no project loaded
    private MJPanel createInfoPanel() {
        // Builds the placeholder shown when no project is loaded; closeProject adds it, and open
        // removes it again with removeAll.
        MJPanel result = new MJPanel();
        result.setLayout(new BorderLayout());

        String info = Utils.sRes.getString("ProjectMgr.emptyProjectInfo");

        MJTextPane infoPane = new MJTextPane();
        // The resource string is rendered as HTML, and the pane is read-only.
        infoPane.setContentType("text/html");
        infoPane.setAutoscrolls(true);
        infoPane.setEditable(false);
        infoPane.setMargin(new Insets(5, 5, 5, 5));
        infoPane.setText(info);

        result.add(infoPane, BorderLayout.CENTER);

        return result;
    }

    /**
     * The flag only matters on the call that creates the instance; later calls return the existing
     * instance whatever flag they pass.
     */
    public static ProjectMgr getInstance(boolean sf) {
        if(m_sInstance== null) {
            m_sInstance = new ProjectMgr(sf);

            // In standalone mode the client's toolbar and menu bar, stored as client properties by
            // the constructor, are moved onto a new frame.
            if(sf) {
                // Created from main
                frameForMain = new MJFrame();
                frameForMain.getContentPane().setLayout(new BorderLayout());
                // Closing this standalone frame exits the whole process rather than just hiding
                // the window.
                frameForMain.setDefaultCloseOperation( frameForMain.EXIT_ON_CLOSE );

                frameForMain.setTitle(TITLE);
                frameForMain.setIconImage(Toolkit.getDefaultToolkit().getImage(
                        ProjectMgr.class.getResource("/com/mathworks/mwswing/resources/matlabicon.gif"))
                        ); // setting icon

                // The frame starts at 300 by 800 pixels.
                frameForMain.setSize(300,800);
                // Add the toolbar and menu bar of this client to the frame
                frameForMain.getContentPane().add((JToolBar)m_sInstance.getClientProperty(DTClientProperty.TOOL_BAR),BorderLayout.PAGE_START);
                frameForMain.setJMenuBar((JMenuBar) m_sInstance.getClientProperty(DTClientProperty.MENU_BAR));
            }
        }
        return m_sInstance;
    }

    /**
     * Uses docked mode if this call is the one that creates the instance.
     */
    public static ProjectMgr getInstance() {
        return getInstance(false);
    }


    public void clearUI() {
    }

    public boolean isStartedFromMain() {
        return m_startedFromMain;
    }

    /**
     * Removes the desktop client only if it is registered, closes the output window, and clears
     * the singleton; frameForMain itself is left as it is.
     */
    public synchronized void close() {
        if (MLDesktop.getInstance().hasClient(TITLE))
            MLDesktop.getInstance().removeClient(TITLE);
        m_displayArea.closeWindow();
        // Remove instance of this singleton to cleanup correctly
        m_sInstance = null;
    }

    /**
    Sets the project that it is going to manage.  Resets the UI and redraws the mgr
    */
    public void setProjectManager(Project prj) {
        // Rebuilds the view for the new project and then sets the enabled state of each action;
        // m_prj has to be stored first because guiInit reads it throughout.
        m_prj = prj;  // store a pointer to a project
        clearUI();  // clear any left over stuff from old project

        // create a new MJSplitPane
        m_spltPane = new MJSplitPane();
        guiInit();   // make the folder tree gui

        ((ProjectMgrActions.SaveAction)m_actions.getSaveAction()).validate();

        // Add-class and component-info are enabled only when the wrapper type is none of main,
        // lib, cpplib or mlib; for "main" both keep their current state, which is disabled after
        // closeProject.
        if (m_prj.getFlags().getWrapperType().compareTo("main") != 0 &&
            m_prj.getFlags().getWrapperType().compareTo("lib") != 0 &&
            m_prj.getFlags().getWrapperType().compareTo("cpplib") != 0 &&
            m_prj.getFlags().getWrapperType().compareTo("mlib") != 0) {

            m_actions.getAddClassAction().setEnabled(true);
            m_actions.getComponentInfoAction().setEnabled(true);
        }
        m_actions.getAddFileAction().setEnabled(true);

        ((ProjectMgrActions.BuildPrjAction)m_actions.getBuildPrjAction()).validate();

        // Delete, edit and rename start disabled until a tree selection exists; valueChanged then
        // re-enables rename and delete according to the selected node.
        m_actions.getDeleteAction().setEnabled(false);
        m_actions.getEditFileAction().setEnabled(false);
        m_actions.getCloseAction().setEnabled(true);
        ((ProjectMgrActions.PackagePrjAction)m_actions.getPackagePrjAction()).validate();
        m_actions.getPropertiesAction().setEnabled(true);
        m_actions.getRenameAction().setEnabled(false);
        ((ProjectMgrActions.SaveAction)m_actions.getSaveAction()).validate();

        this.repaint();

    } // setProjectManager


    /**
     * Builds the properties window, the project tree and the split pane for m_prj and adds them to
     * this client, registering the reused components' listeners only the first time it runs.
     */
    private void guiInit() {
        // Init Properties window
        try {
            // On failure m_prop keeps whatever it held before, and the error is written to the
            // output window with code 1.
            m_prop = Properties.getInstance(m_prj);
        } catch(DeploymentProjectManagerException exc) {
            m_displayArea.display(1,
                Utils.sRes.getString("ProjectMgr.errorInitPropWindow"));
        }

        // The listener is registered once but reads m_prj and m_prop only when clicked, so it
        // always acts on the current project.
        if(!m_listenersAdded)
        m_btnProperties.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if(m_prop==null) return;
                try {
                    m_prop.showProperties();
                    // Update the list of toolboxes we need to ship
                    m_chkBoxVerbose.setSelected(m_prj.getFlags().get_verbose());
                    m_lblTbxToCompileInfo.setText(m_prj.getFlags().get_TbxOnPath().getShortString());
                } catch(DeploymentProjectManagerException exc) {
                    m_displayArea.display(1, exc.getMessage());
                }

            }
        });

        // create the root node labelled with the project name and its target
        rootNode = new DefaultMutableTreeNode( m_prj.getName() + " (" +
            Target.getTarget(m_prj.getFlags().getWrapperType()).getName() + ")" , true);

        m_prjTreeRenderer.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(
            ProjectMgr.class.getResource("/com/mathworks/mwswing/resources/defaultfolder.gif")))
            );

        // A new model and tree are made for each project; this class listens to both the selection
        // and the model events.
        m_prjTreeModel = new DefaultTreeModel(rootNode);
        m_prjTree = new MJTree(m_prjTreeModel);

        m_prjTree.setCellRenderer(m_prjTreeRenderer);
        m_prjTree.addTreeSelectionListener(this);
        // Model change events reach treeNodesChanged, which copies an in-place rename back onto
        // the category.
        m_prjTreeModel.addTreeModelListener(this);

        m_prjTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // editFile only acts on file nodes, so double-clicking a category or the root does
                // nothing.
                if (e.getClickCount() >= 2) // only edit with a double click
                    editFile();
            }
        });

        m_prjTree.setDragEnabled(true);
        ToolTipManager.sharedInstance().registerComponent(m_prjTree);

        // Action 2 is the move action of DnDConstants; dragging exports the selected node's text
        // as a plain string.
        DragGestureRecognizer dgr =
            DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
            m_prjTree,
            2,
            new DragGestureListener() {
                public void dragGestureRecognized(
                    DragGestureEvent e) {
                    //Get the selected node
                    DefaultMutableTreeNode dragNode = (DefaultMutableTreeNode)
                        m_prjTree.getSelectionPath().getLastPathComponent();

                    // For a file node this is the path as stored in the category, which may be
                    // relative to the project location.
                    StringSelection transferable = new StringSelection(dragNode.getUserObject().toString());
                    // The listener methods are empty, so finishing a drag never removes or changes
                    // the node in this tree.
                    e.startDrag(DragSource.DefaultMoveNoDrop, transferable,
                        new DragSourceListener() {
                            public void dragDropEnd(
                                DragSourceDropEvent dragSourceDropEvent) {
                            }
                            public void dragEnter(
                                DragSourceDragEvent dragSourceDragEvent) {
                            }
                            public void dragOver(
                                DragSourceDragEvent dragSourceDragEvent) {
                            }
                            public void dropActionChanged(
                                DragSourceDragEvent dragSourceDragEvent) {
                            }
                            public void dragExit(DragSourceEvent dragSourceEvent) {
                            }
                        }
                    );
                }
            }
        );
        // These lines clear bits 4 and 8 from the recognizer's source actions; with move (2)
        // requested they are already clear, so 2 & ~4 & ~8 = 2.
        int originalActions = dgr.getSourceActions();
        originalActions &= ~4;
        int newActions = originalActions & ~8;
        dgr.setSourceActions(newActions);

        // Add files and categories to tree
        Vector v = m_prj.getCategories();
        // Categories are inserted in vector order, so a category's child index under the root
        // equals its index in the project's vector, which treeNodesChanged and addCategory rely
        // on.
        for (int i=0;i< v.size();i++) {
            DefaultMutableTreeNode node;
            node = createCategoryNode((Category)v.elementAt(i));
            // add the category node to rootNode
            m_prjTreeModel.insertNodeInto(
                node,(MutableTreeNode) rootNode ,
                rootNode.getChildCount());

        }
        m_chkBoxVerbose.setText(Utils.sRes.getString("GeneralProp.verbose"));
        m_chkBoxVerbose.setSelected(m_prj.getFlags().get_verbose());
        if(!m_listenersAdded)
        m_chkBoxVerbose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Update flags structure with the new setting
                m_prj.getFlags().set_verbose(m_chkBoxVerbose.isSelected());
                // Import settings into prop structure
                try {
                    // Copies the updated flags into the properties window and marks it dirty, so
                    // getDirtyFlag turns true after the check box is toggled.
                    m_prop.setValuesFromPropertiesStructure();
                    // Mark project as dirty
                    m_prop.setDirtyFlag(true);
                } catch(DeploymentProjectManagerException exc) {
                    System.err.println(Utils.sRes.getString("ProjectMgr.errorInitPropWindow") + exc.getMessage());
                }
                // Runs even when the copy failed, redrawing the properties window with whatever it
                // now holds.
                m_prop.repaint();
            }
        });

        m_lblTbxToCompile.setText(Utils.sRes.getString("ToolboxOnPath.title"));
        m_lblTbxToCompileInfo.setText(m_prj.getFlags().get_TbxOnPath().getShortString());
        // Shown in blue because clicking it opens the properties window, as the listener below
        // sets up.
        m_lblTbxToCompileInfo.setForeground(Color.BLUE);

        if(!m_listenersAdded)
        m_lblTbxToCompileInfo.addMouseListener(new MouseInputAdapter() {
            public void mouseClicked(MouseEvent mouseEvent) {
                try {
                    // Opens the property entry at index 1 of the properties window's PROPERTIES
                    // array.
                    m_prop.showProperty(m_prop.PROPERTIES[1]);
                } catch(DeploymentProjectManagerException exc) {
                    m_displayArea.append(1, exc.getMessage());
                }
            }
        });
        // Set only after all three listeners are in place, so later guiInit calls skip every
        // registration.
        m_listenersAdded = true;
        m_propPanel.setLayout(new GridBagLayout());
        // Rows run from 0 to 4: check box, toolbox title, toolbox info, properties button, then an
        // empty panel with vertical weight 1.0 that pushes the others to the top; rows come from
        // gridy, not from the order in which components are added.
        m_propPanel.add(m_chkBoxVerbose, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 12, 3, 12), 0, 0));
        m_propPanel.add(m_lblTbxToCompile, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 12, 3, 12), 0, 0));
        m_propPanel.add(m_lblTbxToCompileInfo, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 12, 3, 12), 0, 0));
        m_propPanel.add(new MJPanel(), new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 12, 3, 12), 0, 0));
        m_propPanel.add(m_btnProperties, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 12, 3, 12), 0, 0));

        m_prjTreePanel.setLayout(new BorderLayout());
        // The tree is wrapped in a scroll pane on the top side of the split, with the properties
        // panel below.
        m_scrlPaneTree.getViewport().add(m_prjTree);
        m_prjTreePanel.add(m_scrlPaneTree, BorderLayout.CENTER);

        Dimension splitPaneDim = new Dimension();
        splitPaneDim.setSize(new Dimension(150,500));
        m_spltPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        m_spltPane.add(m_prjTreePanel, JSplitPane.TOP);
        m_spltPane.add(m_propPanel, JSplitPane.BOTTOM);
        // Places the divider 200 pixels from the top of the split pane.
        m_spltPane.setDividerLocation(200);

        // Enable dragging
        m_prjTree.setDragEnabled(true);
        m_prjTree.setExpandsSelectedPaths(true);
        m_prjTree.setFirstCharacterNavigationEnabled(true);
        m_prjTree.setFocusable(true);
        m_prjTree.setRightSelectionEnabled(true);
        // These calls come after the categories have been inserted, so the rows they select and
        // expand refer to the filled tree.
        m_prjTree.setSelectionRow(1);
        m_prjTree.expandRow(0);
        m_prjTree.enableInputMethods(true);

        MJPanel panel = new MJPanel(new BorderLayout());
        panel.add(m_spltPane, BorderLayout.CENTER);
        // Wraps the split pane in a new panel in the centre of this client; open clears earlier
        // content with removeAll before this runs.
        add(panel, BorderLayout.CENTER);
    }


    /**
     * Acts only when the selection is three levels deep, which is a file under a category;
     * relative paths are resolved against the project location before the existence check.
     */
    public void editFile() {
        if (m_prjTree.getSelectionPath().getPathCount() == 3) {
            DefaultMutableTreeNode node = ((DefaultMutableTreeNode)m_prjTree.getSelectionPath().getLastPathComponent());
            String fileAndPath = node.getUserObject().toString();

            File file = new File(fileAndPath);
            if (!file.isAbsolute()) {
                File PrjFile = new File(m_prj.getLocation(),fileAndPath);
                fileAndPath = PrjFile.getAbsolutePath();
            }

            file = new File(fileAndPath);
            // A missing path, or one that names a directory, gets an error dialog and the editor
            // is not started.
            if (!file.exists() || !file.isFile()) {
                MJOptionPane.showMessageDialog(null,
                    new MJLabel(fileAndPath+": "+
                        Utils.sRes.getString("ProjectMgr.noFileToEdit")),
                        Utils.sRes.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Each single quote in the path is doubled for the MATLAB command, so a file named
            // it's.m appears as 'it''s.m' inside edit(...).
            Matlab matlab = new Matlab();
            // pass the path as a quoted MATLAB string literal
            matlab.evalConsoleOutput("edit('" + fileAndPath.replace("'", "''") + "')");
        }
    }

    /**
     * Makes sure the instance exists, loads the project if one is given, then either shows the
     * standalone frame or docks the client, adding it to the desktop only the first time.
     */
    public static void showMgr(final Project prj, final boolean sf) {
        ProjectMgr.getInstance(sf);

        // A null project just shows the client with whatever it already contains.
        if(prj!=null)
            m_sInstance.setProjectManager(prj);

        // Started from main: show in its own frame
        if (sf) {
            frameForMain.getContentPane().add( m_sInstance, BorderLayout.CENTER );
            frameForMain.setVisible(true);
        }
        // otherwise dock it in the MATLAB desktop
        else {
            if ( !MLDesktop.getInstance().hasClient(TITLE)) {
                // The client is docked at the desktop location "EE" the first time; after that
                // showClient brings it back.
                MLDesktop.getInstance().addClient(m_sInstance,TITLE, true,
                    DTLocation.create("EE"), true);
            }
            else {
                MLDesktop.getInstance().showClient(TITLE);
            }
            m_sInstance.repaint();
        }
    }


    /*
    Create the toolbar
    */
    private JToolBar getToolbar() {

        // New and Open are new action objects on each call, while every other button uses the
        // shared action from m_actions.
        MJToolBar returnTBObject = new MJToolBar();
        returnTBObject.setFloatable(false);

        // add various actions
        returnTBObject.add(new NewAction(m_startedFromMain));
        returnTBObject.add(new OpenAction(m_startedFromMain));
        returnTBObject.add(m_actions.getSaveAction());
        returnTBObject.add(m_actions.getAddClassAction());
        returnTBObject.add(m_actions.getAddFileAction());
        returnTBObject.add(m_actions.getDeleteAction());
        returnTBObject.add(m_actions.getBuildPrjAction());
        returnTBObject.add(m_actions.getPackagePrjAction());

        return(returnTBObject);
    }

    /**
     * Builds File, Tools, Project and Help menus; the constructor calls it twice, so the client
     * and the output window each get their own menu bar over the same shared actions.
     */
    private JMenuBar createMenuBar() {
        JMenuBar retmenu = new MJMenuBar();
        JMenu submenu;
        MJAbstractAction action;

        /* Create File Menu
        */
        submenu = new MJMenu(Utils.sRes.getString("ProjectMgr.FileMenu"));

        // Tags the File menu and its New, Open, Save and Close items with desktop merge tags; the
        // Help menu is tagged the same way below.
        DTMenuMergeTag.FILE.setTag(submenu);

        action = new NewAction(m_startedFromMain);
        DTMenuMergeTag.NEW.setTag(action);
        ((AbstractNewAction) action).setName(
            Utils.sRes.getString("NewPrj.title"));     // change label
        submenu.add(action);
        action = new OpenAction(m_startedFromMain);
        DTMenuMergeTag.OPEN.setTag(action);
        submenu.add(action);
        action = m_actions.getSaveAction();
        DTMenuMergeTag.SAVE.setTag(action);
        submenu.add(action);
        action = m_actions.getCloseAction();
        DTMenuMergeTag.CLOSE.setTag(action);
        submenu.add(action);
        retmenu.add(submenu);

        /* Create Tools Menu */
        submenu = new MJMenu("&Tools");
        submenu.add(m_actions.getBuildPrjAction());
        submenu.add(m_actions.getPackagePrjAction());
        retmenu.add(submenu);

        // Create Project Menu
        submenu = new MJMenu(Utils.sRes.getString("ProjectMgr.ProjectMenu"));
        submenu.add(m_actions.getAddFileAction());
        submenu.add(m_actions.getAddClassAction());
        submenu.add(m_actions.getDeleteAction());
        submenu.add(m_actions.getRenameAction());
        submenu.addSeparator();
        submenu.add(m_actions.getPropertiesAction());
        submenu.add(m_actions.getComponentInfoAction());
        submenu.addSeparator();
        submenu.add(m_actions.getClearOutputWindow());
        retmenu.add(submenu);

        submenu = new MJMenu(Utils.sRes.getString("ProjectMgr.HelpMenu"));
        DTMenuMergeTag.HELP.setTag(submenu);
        submenu.add(new DTMenuBoundary(MLMenuMergeTag.DESKTOP_HELP));   // merge point for desktop help items

        action = m_actions.getHelpAction();
        ((ProjectMgrActions.HelpAction)action).setParams("compiler"+File.separator+
            "compiler.map", "compilergui");

        submenu.add(action);

        retmenu.add(submenu);

        return retmenu;

    }

    /**
    Turn menu items for cleaning Output window on/off
    */
    public void setOutputWindowMenu(boolean set) {
        // Enables or disables the clear-output item; the change applies in both menu bars because
        // they share the same action.
        m_actions.getClearOutputWindow().setEnabled(set);
    } // setOutputWindowMenu

    /**
     * Walks the selected paths; the first null, root or unmodifiable category stops the whole loop
     * with an error, and file nodes at depth 3 are passed over.
     */
    public void renameNode() {
        DefaultMutableTreeNode selNodeP;
        TreePath[] treePaths = m_prjTree.getSelectionPaths();

        for(int nClass=0; nClass<treePaths.length; nClass++) {
            if(treePaths[nClass]==null) { //Nothing selected
                MJOptionPane.showMessageDialog(null,
                    new MJLabel(Utils.sRes.getString("ProjectMgr.noElemSelected")),
                    TITLE, JOptionPane.ERROR_MESSAGE);
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            if(treePaths[nClass].getPathCount()==1) { //Project selected
                MJOptionPane.showMessageDialog(null,
                    new MJLabel(Utils.sRes.getString("ProjectMgr.cannotRenamePrj")),
                    TITLE, JOptionPane.ERROR_MESSAGE);
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            if(treePaths[nClass].getPathCount()==2) { //Category selected
                selNodeP = (DefaultMutableTreeNode)treePaths[nClass].getLastPathComponent();

                Category cat = (Category)selNodeP.getUserObject();

                if(!cat.isModifiable()) {
                    MJOptionPane.showMessageDialog(null,
                        new MJLabel(Utils.sRes.getString("ProjectMgr.cannotRenameCat")),
                        TITLE, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                String name = MJOptionPane.showInputDialog(null,
                    new MJLabel(Utils.sRes.getString("ProjectMgr.renameQ")),
                    Utils.sRes.getString("ProjectMgr.renameClass"),
                    JOptionPane.WARNING_MESSAGE);

                // Cancelling the input dialog returns null and ends the method, leaving any
                // further selected categories as they were.
                if(name==null) return;

                cat.setName(name);
                // The name is set on the Category object directly, so the model is reloaded for
                // the tree to show it.
                m_prjTreeModel.reload();
            }
        }
    }

    // method to create new node to add at the root also handles children if they exist
    private DefaultMutableTreeNode createCategoryNode(Category c) {
        // add nodes in a vector to a tree
        DefaultMutableTreeNode node;
        // The node holds the Category itself; each child becomes a leaf that does not allow
        // children, inserted through the model in the category's own order.
        node = new DefaultMutableTreeNode(c);
        node.setAllowsChildren(true);

        if ( c.getChildren().size() > 0 ) { // if we have children, add them too
            for ( int i=0; i<c.getChildren().size(); i++ ) {
                DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(c.getChildren().elementAt(i), false);
                m_prjTreeModel.insertNodeInto(childNode,
                    node , node.getChildCount());
            }
        }
        return node;
    }

    /**
     * Copies the category three from the end of the vector and inserts the copy directly after it.
     * For example, with 5 categories selIndex is 2, the check needs a cardinality above 3, the
     * copy goes to vector index 3, and the tree index 6-2-1 is also 3.
     */
    public void addCategory() {
        Vector categories = m_prj.getCategories();
        // the new class is added as a sibling of the class node
        // -1 for vector size and -1 to reach the class node

        int selIndex = categories.size()-2-1;
        Category selectedCat = (Category)categories.elementAt(selIndex);

        if(selectedCat.getCardinality() > categories.size()-2) {

            // prompt the user for classname and add to category node
            String newName = MJOptionPane.showInputDialog(null,
                new MJLabel(Utils.sRes.getString("ProjectMgr.newClass")),
                Utils.sRes.getString("ProjectMgr.addClass"),
                JOptionPane.QUESTION_MESSAGE);

            if(newName==null) return;

            // before adding the category name, check if it already exists
            for(int i=0; i<categories.size(); i++) {
                String name = categories.elementAt(i).toString();
                // Compares each existing name with the trimmed input using the platform-specific
                // string comparison; a match shows a warning and nothing is added.
                if(Utils.StrcmpPerPlatform(name,newName.trim())==0) {
                    MJOptionPane.showMessageDialog(null,
                        new MJLabel(newName+": " +
                            Utils.sRes.getString("ProjectMgr.classExists")),
                            Utils.sRes.getString("ProjectMgr.duplicateClass"),
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
            } // for categories.size()

            // create a copy of the selected category
            Category newCat = new Category(selectedCat);
            //change the name
            newCat.setName(newName);

            categories.insertElementAt(newCat, selIndex+1); // insert new category
            DefaultMutableTreeNode node = createCategoryNode(newCat);
            m_prjTreeModel.insertNodeInto(node,
                rootNode , categories.size()-2-1);
            // Marks the project dirty through getDirtyFlag.
            fileListUpdated = true;
        } else {
            MJOptionPane.showMessageDialog(
                new MJLabel(Utils.sRes.getString("Error")),
                new MJLabel(Utils.sRes.getString("ProjectMgr.cannotAddNewClass")));
        }
    }


    /**
     * Handles each selected path in turn: the root is refused, a category needs to be modifiable
     * with more than 3 categories present, and the first file found is removed from both the tree
     * and its category.
     */
    public void deleteCurrentNode() {
        String title = Utils.sRes.getString("Delete");
        Vector categories = m_prj.getCategories();
        TreePath[] treePaths = m_prjTree.getSelectionPaths();
        // getSelectionPaths returns null when nothing is selected, and then there is nothing to
        // delete.
        if(treePaths == null) return;

        for(int nClass=0; nClass<treePaths.length; nClass++) {
            if(treePaths[nClass]==null) { //Nothing selected
                MJOptionPane.showMessageDialog(null,
                    new MJLabel(Utils.sRes.getString("ProjectMgr.noCatSelectedToDelete")),
                    title, JOptionPane.ERROR_MESSAGE);
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            if(treePaths[nClass].getPathCount()==1) { //Project selected
                MJOptionPane.showMessageDialog(null,
                    new MJLabel(Utils.sRes.getString("ProjectMgr.cannotDeletePrj")),
                    title, JOptionPane.ERROR_MESSAGE);
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            if(treePaths[nClass].getPathCount()==2) { //Category selected
                DefaultMutableTreeNode treeNode =
                    (DefaultMutableTreeNode)treePaths[nClass].getLastPathComponent();
                Category cat = (Category)treeNode.getUserObject();

                // Needs more than 3 categories before any category can go; with exactly 3 the
                // error appears, matching the rule in canDeleteNode.
                if((!cat.isModifiable()) || (categories.size() <= 3)) {
                    MJOptionPane.showMessageDialog(null,
                        new MJLabel(cat.getName()+": "+
                            Utils.sRes.getString("ProjectMgr.cannotDeleteCat")),
                            title, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // The tree node is removed only when the category really was in the vector,
                // keeping the tree and the vector in step.
                if(categories.removeElement(cat)) {
                    m_prjTreeModel.removeNodeFromParent(treeNode);
                }
            }

            // OK, at this point assume we can delete the file from the tree
            DefaultMutableTreeNode treeNode =
                (DefaultMutableTreeNode) treePaths[nClass].getLastPathComponent();
            // have to check if the selected item is a file.
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)treeNode.getParent();

            // A file node's parent holds a Category; a category node's parent is the root, which
            // holds a String, and a category that was just removed has no parent at all, so both
            // of these continue.
            if (parent == null || (! (parent.getUserObject() instanceof Category)))
                continue; // not a file node

            // remove the file from the tree and from its category
            m_prjTreeModel.removeNodeFromParent(treeNode);
            ((Category)parent.getUserObject()).removeFile(treeNode.getUserObject().toString());
            fileListUpdated = true;
            // Returns after the first file, so only one file is removed per call even when several
            // are selected.
            return;
        }
    }


    // add the files listed in the array, to the selected folder
    public void addFileToCategory(File[] files) {

        // Picks the target category from the selection: a file's parent category, the selected
        // category itself, or the first category when nothing or only the root is selected.
        DefaultMutableTreeNode catNode;
        Category category = null;
        TreePath path = m_prjTree.getSelectionPath();
        Vector categories = m_prj.getCategories();

        // make sure there is a Tree node or root node to add to
        if ( path != null && path.getParentPath() != null ) {
            // make sure category is selected, not project node
            if ( path.getPathCount() == 3)
                catNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getParent();
            else
                catNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        } else {
            catNode = (DefaultMutableTreeNode)rootNode.getFirstChild();
            category = (Category)categories.elementAt(0);
        }
        // The category always comes from the chosen tree node, so the node and the Category it
        // holds stay paired.
        category = (Category) catNode.getUserObject();


        // For each file in files check if file exists;
        // if yes add file to category node
        for(int i=0; i<files.length; i++) {
            if(files[i].exists() && files[i].isFile()) {
                DefaultMutableTreeNode documentNode =
                    new DefaultMutableTreeNode(files[i].getPath());

                // The child count is taken before addFile, so a call that reports success without
                // adding an entry creates no tree node.
                int numChildren = category.getChildren().size();
                if(!category.addFile(files[i].getPath())) {
                    MJOptionPane.showMessageDialog(null,
                        new MJLabel(Utils.sRes.getString("ProjectMgr.couldNotAddFile")),
                        Utils.sRes.getString("Error"), JOptionPane.ERROR_MESSAGE);
                } else {
                    // insert the new node very last, only if the category grew

                    if(category.getChildren().size() > numChildren)
                        m_prjTreeModel.insertNodeInto(documentNode,
                            catNode , catNode.getChildCount());

                }
            } else {
                // Each missing file or directory gets its own error dialog, and the loop goes on
                // to the next one.
                MJOptionPane.showMessageDialog(null,
                    new MJLabel(Utils.sRes.getString("ProjectMgr.fileNotExists")),
                    Utils.sRes.getString("Error"), JOptionPane.ERROR_MESSAGE);
            }
        }
        // Set after the loop in every case, including an empty array or one where every file was
        // rejected.
        fileListUpdated = true;
    }


    /**
     * Resets and hides the output window, swaps the tree for the info panel, drops the project and
     * disables every project action; m_prop and fileListUpdated are reset later by open.
     */
    public void closeProject() {
        if(m_displayArea!=null) {
            m_displayArea.display(0, ""); // reset display
            m_displayArea.hideWindow();
        }
        this.removeAll(); // clear window
        m_prj = null; // remove association to a project
        add(createInfoPanel()); // add empty project info panel

        m_actions.getSaveAction().setEnabled(false);
        m_actions.getAddClassAction().setEnabled(false);
        m_actions.getAddFileAction().setEnabled(false);
        m_actions.getBuildPrjAction().setEnabled(false);
        m_actions.getComponentInfoAction().setEnabled(false);
        m_actions.getDeleteAction().setEnabled(false);
        m_actions.getCloseAction().setEnabled(false);
        m_actions.getComponentInfoAction().setEnabled(false);
        m_actions.getDeleteAction().setEnabled(false);
        m_actions.getPackagePrjAction().setEnabled(false);
        m_actions.getPropertiesAction().setEnabled(false);
        m_actions.getRenameAction().setEnabled(false);
        m_actions.getSaveAction().setEnabled(false);
        m_actions.getEditFileAction().setEnabled(false);
        this.repaint();
    } // closeProject


    /**
     * When a dirty project is open, Cancel leaves it fully loaded, Yes saves it, and No discards
     * it; the old project is then closed before the new one is shown.
     */
    public void open(Project prj) {
        if(m_prj!=null) {
            if(getDirtyFlag()) {
                int ans = MJOptionPane.showConfirmDialog(null,
                    new MJLabel(Utils.sRes.getString("ProjectMgr.saveQ")),
                    Utils.sRes.getString("ProjectMgr.saveTitle"),
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if(ans==JOptionPane.CANCEL_OPTION) return;
                if(ans==JOptionPane.YES_OPTION) m_prj.save();
            }

            closeProject(); // closes currently open project
            // Clean up the tree window
            m_prjTree.removeAll();
        }

        // Also removes the info panel when no project was open, so showMgr adds the tree into an
        // empty client.
        this.removeAll(); // clear window from empty project info panel
        showMgr(prj, m_startedFromMain);

        // Reset flag
        setDirtyFlag(false);
        fileListUpdated = false;
        // Create 'saved' project settings
        try {
            // Copies the freshly loaded settings into the properties window so that they form the
            // saved state.
            if(m_prop!=null) m_prop.setValuesFromPropertiesStructure();
        } catch(DeploymentProjectManagerException exc) {
            System.err.println(Utils.sRes.getString("ProjectMgr.errorInitPropWindow"));
            System.err.println(exc.getMessage());
        }
    } // open
    public MJTree getProjectTree() {
        return m_prjTree;
    }


    public Project getProject() {
        return m_prj;
    }

    /**
     * In this class code 0 with empty text resets the output window, and code 1 carries error
     * text.
     */
    public void display(int cmd, String msg) {
        m_displayArea.display(cmd, msg);
    }

    public OutputWindow getOutputWindow() {
        return m_displayArea;
    }

    private void jbInit() throws Exception
    {
    }//jbInit()

    /**
     * True only for category nodes whose category is modifiable; the root, which holds a String,
     * and file nodes are never editable.
     */
    private boolean nodeEditable(DefaultMutableTreeNode node) {
        if(node==null)
            return false;
        if(node.getUserObject()==null || !(node.getUserObject() instanceof Category))
            return false;

        return ((Category)node.getUserObject()).isModifiable();

    }

    /**
     * Returns false for null and the root, true for any file node, and for a category only when it
     * is modifiable and the project has more than 3 categories.
     */
    private boolean canDeleteNode(DefaultMutableTreeNode node) {
        if(node==null)
            return false;
        if(node.isRoot())
            return false;
        if(node.getUserObject()==null || !(node.getUserObject() instanceof Category))
            return true;

        return ((Category)node.getUserObject()).isModifiable() && (m_prj.getCategories().size()>3);
    }


    /**
     * Runs on every selection change; in-place editing is only switched on for modifiable
     * categories, so edits that reach treeNodesChanged come from category nodes.
     */
    public void valueChanged(TreeSelectionEvent treeSelectionEvent) {

        DefaultMutableTreeNode selNodeP = (DefaultMutableTreeNode)m_prjTree.getLastSelectedPathComponent();
        m_prjTree.getSelectionPath();

        m_actions.getRenameAction().setEnabled(nodeEditable(selNodeP));
        m_prjTree.setEditable(nodeEditable(selNodeP));
        m_actions.getDeleteAction().setEnabled(canDeleteNode(selNodeP));
    }

    /**
     * After an in-place edit the default model stores the typed String as the node's user object;
     * this copies that text into the category at the same child index and puts the Category object
     * back on the node.
     */
    public void treeNodesChanged(TreeModelEvent treeModelEvent) {
        int[] index = treeModelEvent.getChildIndices();
        // Child indices are null when the root itself changed, and that case is ignored.
        if(index == null) return;

        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)treeModelEvent.getTreePath().getLastPathComponent();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)parentNode.getChildAt(index[0]);

        // Depends on the root's child index matching the category's position in the project
        // vector, which guiInit and addCategory maintain.
        m_prj.getCategory(index[0]).setName(node.getUserObject().toString());

        // Setting the user object directly on the node fires no model event, so this method is not
        // called again for the same node.
        node.setUserObject(m_prj.getCategory(index[0]));
        return;
    }

    public void treeNodesInserted(TreeModelEvent treeModelEvent) {
    }

    public void treeNodesRemoved(TreeModelEvent treeModelEvent) {
    }

    public void treeStructureChanged(TreeModelEvent treeModelEvent) {
    }


    /**
     * Gives category nodes their own icon or the default folder icon plus their tooltip, and gives
     * leaves a tooltip with the resolved file path or a not-found message; any other node, such as
     * the root, shows the project location and name.
     */
    private class PrjTreeRenderer extends DefaultTreeCellRenderer {
        /**
         * Loaded once per renderer and used for any category that has no icon of its own.
         */
        Icon catIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(
            ProjectMgr.class.getResource("/com/mathworks/mwswing/resources/folder.gif")));

        public PrjTreeRenderer() {
            super();
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel,boolean expanded,boolean leaf, int row, boolean hasFocus) {

            // The default renderer sets the text, colours and default icons first; the branches
            // below then replace the icon and the tooltip.
            super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

            if(node.getUserObject() instanceof Category) {
                Category c = (Category)node.getUserObject();
                if(c.getIcon() != null)
                    this.setIcon(c.getIcon());
                else
                    this.setIcon(catIcon);
                this.setToolTipText(c.getTooltip());
            }
            else if(leaf) {// if file that exists
                // Relative file paths are resolved against the project location, the same way
                // editFile resolves them.
                File f = new File(node.getUserObject().toString());
                if(!f.isAbsolute())
                    f = new File(m_prj.getLocation(), node.getUserObject().toString());
                if(f.exists())
                    this.setToolTipText(f.getAbsolutePath());
                else
                    this.setToolTipText(Utils.sRes.getString("Project.fileNotExists"));
            }
            else {
                this.setToolTipText(m_prj.getLocation()+java.io.File.separator+m_prj.getName());
            }
            // Tooltips appear because guiInit registers the tree with the shared ToolTipManager.
            return this;
        }
    }
}
