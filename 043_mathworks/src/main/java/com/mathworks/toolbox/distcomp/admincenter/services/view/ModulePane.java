package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.JideButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpButton;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.DefaultSystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ModuleAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ResponseHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceTableModel;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

/**
 * Base pane for one module: a collapsible title with a help button, a table of services, and
 * actions in three placements. Subclasses call init() once, after construction, to build the
 * table, actions, popup and shortcut panel. Until then getTable() returns null.
 */
public abstract class ModulePane<SM extends ServiceTableModel<?,?>>
    extends CollapsiblePane
{
    
    private final SM fTableModel;
    private final String fHelpShortcut;
    private final ClientMonitor fMonitor;
    
    private ServiceInfoTable<SM> fTable;

    
    /**
     * The constructor creates all three lists, so get() never returns null here. The MENUBAR list
     * may hold null entries, which stand for separators.
     */
    private final Map<ActionPlacement,List<ModuleAction>> fActions;

    private MJPopupMenu fPopup;
    private ModuleGroup fGroup;
    private MJPanel fShortcutPanel;
    private final SubmissionProgressListener fProgressListener;

    private final ResponseHandler fResponseHandler;
    private final SystemErrorHandler fErrorHandler;
    private static final String COMP_NAME_PROPERTIES = "properties";
    private final String fActionName;
    
    public ModulePane(SM model, 
                      String pluralDisplayName,
                      String helpShortcut,
                      ClientMonitor monitor) {        
        // The title shows the name after exciseMnemonic, while fActionName keeps the name exactly
        // as passed in.
        super(MJUtilities.exciseMnemonic(pluralDisplayName));

        fTableModel = model;
        fHelpShortcut = helpShortcut;
        fMonitor = monitor;
        fActionName = pluralDisplayName;
        
        // Custom title component
        ACHelpButton helpButton = new ACHelpButton(helpShortcut, true);
        MJPanel titlePanel = new MJPanel();
        MBoxLayout layout = new MBoxLayout(titlePanel, MBoxLayout.Axis.X_AXIS);
        titlePanel.setLayout(layout);
        titlePanel.add(helpButton);
        layout.addSpacer(MBoxLayout.SpacerSize.SMALL);
        titlePanel.setOpaque(false);
        setTitleComponent(titlePanel);
        
        // Initialize all actions.
        fActions = new EnumMap<ActionPlacement, List<ModuleAction>>(ActionPlacement.class);
        fActions.put(ActionPlacement.SHORTCUT, new ArrayList<ModuleAction>());
        fActions.put(ActionPlacement.POPUP,    new ArrayList<ModuleAction>());
        fActions.put(ActionPlacement.MENUBAR, new ArrayList<ModuleAction>());
        
        this.fProgressListener = new ProgressHandler();
        this.fResponseHandler = new DefaultResponseHandler();
        this.fErrorHandler = new DefaultSystemErrorHandler();

        // Named after the runtime subclass, so each module gets its own component name.
        // initComponentNames names the table the same way.
        this.setName(getClass().getSimpleName());
    }

    /**
     * @return the components for the menubar menu of this module; a
     * separator for every <code>null</code> action, a menu item otherwise.
     */
    public List<JComponent> getMenubarComponents() {
        final List<JComponent> result = new ArrayList<JComponent>();
        for(final ModuleAction ma: fActions.get(ActionPlacement.MENUBAR)) {
            if(menuActionImpliesSeparator(ma)) {
                result.add(new JPopupMenu.Separator());
            } else {
                result.add(new MJMenuItem(ma));
            }
        }
        return result;
    }

    @Override
    public Dimension getMinimumSize() {
        // When expanded, this adds the content's minimum height plus 12 pixels. For example, a 24
        // pixel title with 80 pixel content gives 116. The width is at least the content's minimum
        // width.
        final Dimension d = super.getMinimumSize();
        if(isExpanded()) {
            d.height += getActualComponent().getMinimumSize().height + 12;
            d.width = Math.max(d.width, getActualComponent().getMinimumSize().width);
        }
        return d;
    }

    @Override
    public Dimension getPreferredSize() {
        final Dimension d = super.getPreferredSize();
        // A collapsed pane reports its minimum height as both preferred and maximum, so layouts
        // cannot stretch it vertically.
        if(!isExpanded()) {
            d.height = getMinimumSize().height;
        }
        return d;
    }

    @Override
    public Dimension getMaximumSize() {
        final Dimension d = super.getMaximumSize();
        if(!isExpanded()) {
            d.height = getMinimumSize().height;
        }
        return d;
    }
    
    /**
     * Defines all of the actions for the module and allocates them
     * to appropriate action lists.
     */
    protected abstract void initActions();
    
    /**
     * Implement this method to produce the table for the module.
     * @return a service info table containing both the model and 
     * a view of the data.
     */
    protected abstract ServiceInfoTable<SM> createTable();
    
    /**
     * @return the table model for this module. 
     * For use by derived classes.
     */
    protected SM getTableModel() {
        return fTableModel;
    }
  
    /**
     * @return <code>true</code> if and only if the action should be shown
     * as a separator.
     * This method is to be used to determine the correct appearance of
     * all actions that are members of the menubar action list.
     */
    private static boolean menuActionImpliesSeparator(final ModuleAction action) {
        // Null is the only separator marker, so any code reading the MENUBAR list must allow for
        // null entries.
        return action == null;
    }

    /**
     * Call this method to add a separator in the Modules menubar menu.
     */
    private void addMenubarSeparator() {
        fActions.get(ActionPlacement.MENUBAR).add(null);
    }
    
    /**
     * @return the table shown for this module. 
     */
    protected ServiceInfoTable<SM> getTable() {
        return fTable;
    }
        
    /**
     * Order matters here. The table must exist before any ShowPropertiesAction is built, because
     * that action captures getTable(). initActions must run before createPopup and
     * createShortcutPanel, which read the POPUP and SHORTCUT lists once. Actions added later never
     * appear there.
     */
    protected void init() {
        setEmphasized(true);
        setInitDelay(100);
        setOpaque(false);
        
        this.fTable = createTable();
        // Rows start sorted by the first column.
        fTable.sortColumn(0);

        // Allow subclass to initialize actions.
        initActions();

        // Add Properties menu item
        addMenubarSeparator();
        // Properties always comes last in the menubar, after a separator and after the subclass's
        // own actions.
        fActions.get(ActionPlacement.MENUBAR).add(new ShowPropertiesAction());
        
        // Setup popup menu
        fPopup = createPopup();

        // Handle mouse events.
        fTable.addMouseListener(new PopupHandler());
        
        fShortcutPanel = createShortcutPanel();
        
        final MJScrollPane scrollPane = new MJScrollPane(fTable);
        // Set the background color of the viewport in order to fill the area
        // when the list has less items than the viewport.
        scrollPane.getViewport().setBackground(Color.WHITE);
        // A press in the empty viewport area below the rows clears the table selection.
        scrollPane.getViewport().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                fTable.clearSelection();
            }
        });
        
        // Constrain minimum size of scroll pane so its height (viewport) 
        // is at least that of its header
        final Dimension minimumSize = new Dimension();
        // Worked example: a header 20 pixels high and 300 wide with 15-pixel scrollbars gives a
        // minimum of 315x35.
        minimumSize.height = fTable.getTableHeader().getPreferredSize().height;
        minimumSize.width = fTable.getTableHeader().getMinimumSize().width;
        final Dimension scrollBarSize = scrollPane.getVerticalScrollBar().getPreferredSize();
        minimumSize.width += scrollBarSize.width;
        minimumSize.height += scrollPane.getHorizontalScrollBar().getPreferredSize().height;
        scrollPane.setMinimumSize(minimumSize);
        
        getContentPane().setLayout(new BorderLayout());
        // Shortcut buttons sit on the left and the table fills the rest.
        add(fShortcutPanel, BorderLayout.WEST);
        add(scrollPane, BorderLayout.CENTER);
        
        // Set component names in the ModulePane.
        initComponentNames();
    }
    
    /**
     * Get a given action list.
     * For use by derived classes.
     * @param placement the placement of the requested action list.
     * @return the requested action list.
     */
    @SuppressWarnings("unchecked")
    protected <A extends Action> List<A> getActionList(final ActionPlacement placement) {
        return (List<A>) (List<?>) fActions.get(placement);
    }
    
    /**
     * Initialize all components names in the ModulePane.
     */
    private void initComponentNames() {
        getTable().setName(getClass().getSimpleName() + "Table");
    }

    private MJPopupMenu createPopup() {
        final MJPopupMenu result = new MJPopupMenu();
        // The popup gets its own Properties action instance, separate from the menubar one, and it
        // reads the same table.
        final ShowPropertiesAction properties = new ShowPropertiesAction();
        final MJMenuItem mi = new MJMenuItem(properties);

        // Copy all POPUP actions to the popup menu
        for(final ModuleAction ma: fActions.get(ActionPlacement.POPUP)) { 
            result.add(ma);
        }
        
        result.addSeparator();
        result.add(mi);
        
        return result;
    }

    private MJPanel createShortcutPanel() {
        // When a group is set, the width is forced to the group's shortcut width so that modules
        // line up. The minimum equals the preferred size, so the panel never shrinks.
        final MJPanel result = new MJPanel() {
            @Override
            public Dimension getPreferredSize() {
                final Dimension d = super.getPreferredSize();
                if(fGroup != null) {
                    d.width = fGroup.getPreferredShortcutPanelWidth();
                }
                return d;
            }
            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };

        final MBoxLayout layout = new MBoxLayout(result, MBoxLayout.Axis.Y_AXIS, 
                                                 MBoxLayout.Justify.LEFT);
        result.setLayout(layout);

        for(final ModuleAction ma: fActions.get(ActionPlacement.SHORTCUT)) {
            final JideButton button = new JideButton(ma);
            // This clears any mnemonic the action carries.
            button.setMnemonic('\0');
            button.setButtonStyle(3);
            button.setName(ma.getComponentName() + "Button");
            result.add(button);
            
            // Each button is followed by a small spacer, and the glue after the loop keeps the
            // buttons at the top.
            layout.addSpacer(MBoxLayout.SpacerSize.XSMALL);
        }
                
        layout.addGlue();

        final int edge = MBoxLayout.SpacerSize.SMALL.getPixels();
        result.setBorder(new EmptyBorder(edge, edge, edge, edge));
        
        return result;
    }

    protected ClientMonitor getMonitor() {
        return fMonitor;
    }
    
    public void setGroup(final ModuleGroup group) {
        this.fGroup = group;
    }
    
    /**
     * Both press and release are checked because platforms differ in which of the two is the popup
     * trigger.
     */
    private class PopupHandler extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            maybePopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybePopup(e);
        }

        private void maybePopup(MouseEvent e){
            if(e.isPopupTrigger()) {
                if(e.getComponent() instanceof JTable) {
                    final JTable table = (JTable)e.getComponent();
                    final int row = table.rowAtPoint(e.getPoint());
                    // A right-click outside the current selection first selects just that row. A
                    // click inside the selection keeps a multi-row selection intact.
                    if(!table.isRowSelected(row)) {
                        table.getSelectionModel().setSelectionInterval(row, row);
                    }
                }
                // The event coordinates are table coordinates, because this listener is only added
                // to fTable.
                fPopup.show(fTable, e.getX(), e.getY());
            }
        }
    }
    
    protected enum ActionPlacement {
        SHORTCUT,
        POPUP,
        MENUBAR;
    }

    private class ShowPropertiesAction extends ModuleAction {
        ShowPropertiesAction() {
            // The target source reads the selection of getTable(), so this constructor needs
            // createTable() to have run.
            super(ResourceStatics.sRes.getString("services.dialog.properties"), 
                  new ServiceInfoTableTargetSource(getMonitor(), getTable()),
                  COMP_NAME_PROPERTIES);
        }
        
        public void actionPerformed(final ActionEvent event) {
            ServiceDetailDisplay.showServiceDetails(getTargetSource().getTargets(), event);
        }
    }

    protected SubmissionProgressListener getProgressListener() {
        return fProgressListener;
    }

    public String getActionName() {
        return fActionName;
    }

    protected ResponseHandler getResponseHandler() {
        return fResponseHandler;
    }

    protected SystemErrorHandler getErrorHandler() {
        return fErrorHandler;
    }

    /**
     * This is the layout's natural width, not affected by the group override in the panel's
     * getPreferredSize. It needs init() to have run.
     */
    int getPreferredShortcutWidth() {
        return fShortcutPanel.getLayout().preferredLayoutSize(fShortcutPanel).width;
    }
}
