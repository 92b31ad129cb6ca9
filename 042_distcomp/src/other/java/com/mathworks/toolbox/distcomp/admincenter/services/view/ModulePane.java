package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.JideButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpButtonFactory;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.DefaultSystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ModuleAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ResponseHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceTableModel;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/*
 * Abstract base class for a module panel on the service tree.
 */
public abstract class
ModulePane<M extends ServiceTableModel<?, ?>> extends CollapsiblePane
{        
    // The model for the table shown in the module.
    private final M fTableModel;
    
    // The monitor which shares this module.
    private final ClientMonitor fMonitor;
    
    // Helper for maintaining the table in the module.
    private ServiceInfoTable<M> fTable;

    // List of actions for inclusion on menubar, popup menu and shortcut bar.
    private final Map<ActionPlacement, List<ModuleAction>> fActions;
    
    // Popup menu for the table.  Maintained in order to include the properties
    // dialog item in with all other actions.
    private MJPopupMenu fPopup;
    
    // Group to which this module shall belong.
    private ModuleGroup fGroup;
    
    // Panel comprising the shortcut button bar.
    private MJPanel fShortcutPanel;

    // Objects that (some modules) need.
    private final SubmissionProgressListener fProgressListener;
    private final ResponseHandler fResponseHandler;
    private final SystemErrorHandler fErrorHandler;
    
    // Name of the action performed by this pane.
    private final String fActionName;
    
    // Component name of the properties action.
    private static final String COMP_NAME_PROPERTIES = "properties";
        
    /*
     * Shell constructor.  Subclasses should return via a call to 'init()'
     * before routines which operate on the state of instances can be called.
     * @param tableModel Model to be shown in the table built by this module.
     * @param title Title of the module.  This is used for the human-readable
     *              title.
     * @param actionName The name of the action performed by this pane.
     * @param helpTopicId Help topic for this module.
     * @param monitor The monitor which share this module.
     */
    public ModulePane(M tableModel, String title, String actionName,
                      String helpTopicId, ClientMonitor monitor)
    {
        super(MJUtilities.exciseMnemonic(title));
        fTableModel = tableModel;
        fMonitor = monitor;
        fActionName = actionName;
        // Help button
        JButton helpButton = ACHelpButtonFactory.createIconOnlyHelpButton(
                helpTopicId, "ModulePane.HelpButton");
        MJPanel helpPane = new MJPanel(); helpPane.add(helpButton);
        helpPane.setOpaque(false);
        setTitleComponent(helpPane);
        setShowExpandButton(false);
        setCollapsible(false);
        
        // Initialize the list of actions.  Derived classes are required to
        // fill this list in and to mark actions as belonging in specific
        // places.
        fActions = new EnumMap<ActionPlacement, List<ModuleAction>>(
                ActionPlacement.class);
        fActions.put(ActionPlacement.SHORTCUT, new ArrayList<ModuleAction>());
        fActions.put(ActionPlacement.POPUP,    new ArrayList<ModuleAction>());
        fActions.put(ActionPlacement.MENUBAR,  new ArrayList<ModuleAction>());
        
        // Instantiate objects needed for some actions.
        fProgressListener = new ProgressHandler();
        fResponseHandler = new DefaultResponseHandler();
        fErrorHandler = new DefaultSystemErrorHandler();
        setName(getClass().getSimpleName());
    }
    
    /*
     * Return a set of MenuItems representing those actions which are going to
     * be shown in the menubar.
     */
    public List<JComponent> getMenubarComponents()
    {
        List<JComponent> items = new ArrayList<JComponent>();
        for (ModuleAction action : fActions.get(ActionPlacement.MENUBAR))
        {
            if (menuActionImpliesSeparator(action))
            {
                items.add(new JPopupMenu.Separator());
            }
            else
            {
                items.add(new MJMenuItem(action));
            }
        }
        return items;
    }
    
    @Override
    public Dimension getMaximumSize()
    {
        Dimension max = super.getMaximumSize();
        if (!isExpanded())
        {
            max.height = getMinimumSize().height;
        }
        return max;
    }
    
    /*
     * The shortcut panel belonging to this module contains a set of buttons.
     * Buttons in the panel are all the same size -- and each panel is the same
     * size.  It follows that each button is at least as wide as the panel is
     * wide because one button is on each line of the panel.  This method 
     * exists so that the group containing the shortcut panel can know what 
     * these buttons would want to be sized as by default.
     */
    int getPreferredShortcutWidth()
    {
        LayoutManager layout = fShortcutPanel.getLayout();
        return layout.preferredLayoutSize(fShortcutPanel).width;
    }
    
    /*
     * Second-stage constructor responsible for completing the construction of
     * this module. 
     */
    protected void init()
    {        
        setEmphasized(true);
        setInitDelay(100);
        setOpaque(false);
        
        fTable = createTable();
        fTable.sortColumn(0);
        
        // Let subclass populate the lists of actions for different situations.
        // We cannot add the "Properties..." action to the popup menu or the
        // menubar at this stage because derived classes typically create
        // separator items in the lists of actions and we don't want the
        // properties action to be separated by these if they appear at the
        // end of the list.
        initActions();
        addMenubarSeparator();
        fActions.get(ActionPlacement.MENUBAR).add(new ShowPropertiesAction());
        
        // Setup the table popup menu.
        fPopup = createPopup();
        fTable.addMouseListener(new PopupHandler());
        
        // Setup the shortcut panel.  The actions that belong on the shortcut
        // bar should already have been added to the list available from the
        // subclass implementation of 'initActions' such that this is enough
        // to set-up the shortcut bar.
        fShortcutPanel = createShortcutPanel();
        
        // Scroller for table.  Unselect everything on click.
        MJScrollPane scroller = new MJScrollPane(fTable);
        scroller.getViewport().setBackground(Color.WHITE);
        scroller.getViewport().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                fTable.clearSelection();
            }
        });
        
        // Place this on the host panel.  It suffices to have the minimum
        // size of the scroller to be the header height and the horizontal
        // scrollbar if there is one.
        Dimension size = new Dimension();
        size.height = fTable.getTableHeader().getPreferredSize().height;
        size.width = fTable.getTableHeader().getMinimumSize().width;
        
        Dimension d = scroller.getVerticalScrollBar().getPreferredSize();
        size.width += d.width;
        size.height += scroller.getHorizontalScrollBar().getPreferredSize().height;
        scroller.setMinimumSize(size);
        
        // Place the shortcut panel and the table on the content pane.  The
        // shortcut panel is stuck on the left.
        StyleGuideEmptyPanel panel = new StyleGuideEmptyPanel();
        panel.addLine(new JComponent[][] {
                new JComponent[] { fShortcutPanel, scroller } }, 
                8, 1);
        setContentPane(panel);
        
        // Set all of the component names.
        initComponentNames();
    }
    
    /*
     * Get the appropriate list of actions.
     * @return List of appropriate actions.
     */
    protected List<ModuleAction> getActionList(ActionPlacement placement)
    {
        return fActions.get(placement);
    }
    
    /*
     * Method called at an appropriate stage during the invocation of
     * ModulePane.init() which gives each derived type the chance to populate
     * the action list.  It is expected that derived types override this and
     * return a suitable set of actions.  Actions exported to the shortcut
     * panel will appear in the same order they are added and will appear in
     * the same place.
     */
    protected abstract void initActions();

    /*
     * Construct a table which is to be shown within this pane.  Derived types
     * must specialize this routine; the instance returned by this routine will
     * be the one used for all table operations in this class.  <code>null</code>
     * should never be returned.
     * @return Table which shall be shown in this panel.  Should never be
     *         <code>null</code>.
     */
    protected abstract ServiceInfoTable<M> createTable();
        
    /*
     * Get the table model used by this pane.  This is as passed into the
     * constructor.
     * @return Table model.
     */
    protected M getTableModel()
    {
        return fTableModel;
    }
    
    /*
     * Does the specified action imply that a separator should be rendered?
     * Implementation currently assumes that nullness implies this.
     * @param a Action to be tested.
     * @return Whether the specified action implies a separator.
     */
    private static boolean menuActionImpliesSeparator(ModuleAction a)
    {
        return a == null;
    }
    
    /*
     * Add a separator to the list of menubar actions.
     */
    private void addMenubarSeparator()
    {
        fActions.get(ActionPlacement.MENUBAR).add(null);
    }
    
    /*
     * Fetch the table instance in use by this pane.
     * @return Table used by this pane.
     */
    protected ServiceInfoTable<M> getTable()
    {
        return fTable;
    }
    
    /*
     * Set the component names of all the various GUI elements employed by this
     * ModulePane.
     */
    private void initComponentNames()
    {
        getTable().setName(getClass().getSimpleName() + "Table");
    }
    
    /*
     * Construct the popup menu for the table.
     */
    private MJPopupMenu createPopup()
    {
        final MJPopupMenu popup = new MJPopupMenu();
        
        ShowPropertiesAction a = new ShowPropertiesAction();
        final MJMenuItem propertyItem = new MJMenuItem(a);
        
        List<ModuleAction> actions = fActions.get(ActionPlacement.POPUP);
        for (ModuleAction action : actions)
        {
            if (menuActionImpliesSeparator(action))
            {
                popup.addSeparator();
            }
            else
            {
                popup.add(action);
            }
        }
        popup.addSeparator();
        popup.add(propertyItem);
        
        return popup;
    }
    
    /*
     * Construct the shortcut panel shown beside the table.
     */
    private MJPanel createShortcutPanel()
    {
        AbstractStyleGuidePanel panel = new StyleGuideRelatedPanel()
        {
            public Dimension getPreferredSize()
            {
                Dimension d = super.getPreferredSize();
                if (fGroup != null)
                {
                    d.width = fGroup.getPreferredShortcutPanelWidth();
                }
                return d;
            }
            
            public Dimension getMinimumSize()
            {
                return getPreferredSize();
            }
        };
        
        // Add the buttons.
        List<ModuleAction> actions = fActions.get(ActionPlacement.SHORTCUT);
        for (ModuleAction action : actions)
        {
            JideButton button = new JideButton(action);
            button.setMnemonic('\u0000');
            button.setButtonStyle(3);
            String name = action.getComponentName() + "Button";
            button.setName(name);
            panel.addLine(new JComponent[][] {
                    new JComponent[] { button, null } }, 0,
                    1);
        }
        
        // Finally, make the width of the panel be such that it is rendered
        // continuously with the vertical scrollbar.  We let the group worry
        // about the size on the x-axis.
        panel.addLine(new StyleGuideEmptyPanel(), 8);
        return panel;
    }
    
    /*
     * Return the monitor associated with this tree.
     * @return Monitor associated with this tree.
     */
    protected ClientMonitor getMonitor()
    {
        return fMonitor;
    }
    
    /*
     * Set the parent group to which this module belongs.
     */
    public void setGroup(ModuleGroup group)
    {
        fGroup = group;
    }
    
    /*
     * Return the progress listener associated with this tree.
     * @return Progress listener.
     */
    protected SubmissionProgressListener getProgressListener()
    {
        return fProgressListener;
    }
    
    /*
     * Return the response handler associated with this tree.
     * @return Response handler.
     */
    protected ResponseHandler getResponseHandler()
    {
        return fResponseHandler;
    }
    
    /*
     * Return the error handler associated with this tree.
     * @return Error handler.
     */
    protected SystemErrorHandler getErrorHandler()
    {
        return fErrorHandler;
    }
    
    /*
     * Return the action name associated with this tree.
     * @return String.
     */
    public String getActionName()
    {
        return fActionName;
    }
    
    /**
     * The places where a module action may be shown.
     */
    protected static enum ActionPlacement
    {
        SHORTCUT, POPUP, MENUBAR;
    }
    
    /*
     * Properties action.
     */
    private class ShowPropertiesAction extends ModuleAction
    {
        ShowPropertiesAction()
        {
            super(ResourceStatics.sRes.getString("services.dialog.properties"),
                  new ServiceInfoTableTargetSource(getMonitor(), getTable()),
                  COMP_NAME_PROPERTIES);
        }
        
        public void actionPerformed(ActionEvent e)
        {
            ServiceDetailDisplay.showServiceDetails(getTargetSource().getTargets(), e);
        }
    }
    
    /*
     * Handle requests to put up the popup.
     */
    private class PopupHandler extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            maybePopup(e);
        }
        
        public void mouseReleased(MouseEvent e)
        {
            maybePopup(e);
        }
        
        private void maybePopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                // Figure out if the event came from the table and ensure that
                // what got clicked is now selected.
                if (e.getComponent() instanceof JTable)
                {
                    JTable table = (JTable)e.getComponent();
                    int index = table.rowAtPoint(e.getPoint());
                    if (!table.isRowSelected(index))
                    {
                        ListSelectionModel lsm = table.getSelectionModel();
                        lsm.setSelectionInterval(index, index);
                    }
                }
                
                // Now pop up the menu.
                fPopup.show(fTable, e.getX(), e.getY());
            }
        }
    }
}
