/*
 * A Swing panel for editing which items each registered desktop toolbar shows and in what order. A
 * combo box picks a toolbar, and selectToolBar loads that toolbar's configuration into two
 * synchronized views: a horizontal ToolBarProxy of item components and an ItemTableModel of check
 * boxes. Checking a row inserts a proxy item, and removing a proxy item unchecks its row. Pending
 * edits live in fModifiedConfigMap, filled by saveModifications before each switch, query or
 * apply, and pushed to each toolbar's registrant by applyModifications. When the desktop has a
 * main frame and uses a toolstrip, a shared static quick access panel sits in the same grid cells,
 * and visibility toggles swap it in.
 */
package com.mathworks.widgets.desk;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJScrollStrip;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.border.FocusBorderFactory;
import com.mathworks.mwswing.table.AccessibleTextProvider;
import com.mathworks.toolstrip.accessories.TSRobot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This panel supports customization of the tools, actions, and other elements provided
 * by Desktop tool bars.
 */
public class DTToolBarCustomizationPanel extends MJPanel {

    /**
     * Key of the quick access toolbar entry.
     */
    public static final String QUICK_ACCESS_PANEL_KEY = "QUICK_ACCESS_PANEL";

    /**
     * Shared by every instance of this panel. It is initialized only once, by the first instance
     * that includes quick access, and then added to the layout of each instance that includes it.
     */
    private static final QuickAccessToolBarCustomizationPanel sQuickAccessPanel =
        new QuickAccessToolBarCustomizationPanel();
    /**
     * Assigned right after the shared panel's first initialization. It is read only on paths
     * guarded by includeQuickAccessToolBar(), which are the same paths that ensured that
     * initialization.
     */
    private static DTToolbarLayoutController sQuickAccessLayoutController;

    private JScrollPane          fScrolledTable;
    private DTToolBarRegistry    fRegistry;
    private Desktop              fDesktop;
    /**
     * Key of the toolbar being shown. It is null until the first successful selection, and it may
     * hold QUICK_ACCESS_PANEL_KEY or null while quick access is shown. saveModifications reads it
     * to decide what to record.
     */
    private String               fSelectedToolBarKey;
    /**
     * Pending configurations keyed by toolbar key. saveModifications puts an entry here only when
     * the proxy's configuration differs from the registry's stored or default one. Apply and
     * discard clear it.
     */
    private HashMap<String,
        DTToolBarConfiguration>  fModifiedConfigMap= new HashMap<String,
    DTToolBarConfiguration>();
    /**
     * Registry toolbars come first, in registry key order, followed by at most one quick access
     * entry at the end. Because combo index equals registry index for the registry part,
     * selectToolBar can set the combo from fRegistry.getKeys().indexOf.
     */
    private ToolBarEntry[]       fEntries;
    private JComboBox            fToolBarCombo;
    private ToolBarProxy         fToolBarProxy;
    private MJScrollStrip        fProxyScroller;
    private MJTable              fItemTable;
    /**
     * Captured from the freshly built table before any icon-based resizing. Each toolbar selection
     * starts from this value instead of the height left by the previous toolbar.
     */
    private int                  fDefaultTableRowHeight;
    private DTToolbarLayoutController fLayoutController;

    /**
     * Client property under which every proxy component stores its tool set key or the separator
     * key. getConfiguration, indexFromKey and removeSelectedItem read it back.
     */
    private static final String TOOL_SET_KEY = "ToolSetKey";

    private static final int CHECK_COLUMN_WIDTH = 32;
    private static final int ICON_COLUMN_WIDTH = 24;
    /**
     * 32 + 24 + 100 = 156 pixels, the preferred viewport width of the item table.
     */
    private static final int TOTAL_COLUMN_WIDTH = CHECK_COLUMN_WIDTH+ICON_COLUMN_WIDTH+100;

    /**
     * Column indices into ItemTableModel and COLUMN_CLASS; the label column takes whatever width
     * the check and icon columns leave.
     */
    private static final int CHECK_COLUMN = 0;
    private static final int ICON_COLUMN = 1;
    private static final int LABEL_COLUMN = 2;
    private static final int COLUMN_COUNT = 3;


    /**
     * To create an object of type <tt>DTToolBarCustomizationPanel</tt>.
     * @param registry A <tt>DTToolRegistry</tt> from which the panel's toolbar configuration
     * details will be retrieved.
     * @param desktop The <tt>Desktop</tt> that will its tool bars through this panel.
     */
    public DTToolBarCustomizationPanel(DTToolBarRegistry registry, Desktop desktop) {

        fRegistry= registry;
        fDesktop = desktop;

        // Create toolbar selection menu items
        List keys= fRegistry.getKeys();
        // Returns the registry key count, plus one when quick access is included. For example, 5
        // keys give an array of 6 with the last slot reserved for quick access. On first use it
        // also initializes the shared panel.
        final int quickAccessIndex = initQuickAccessPanel(keys.size());
        fEntries= new ToolBarEntry[quickAccessIndex];
        int index= 0;
        // Fills slots 0 to n-1 in registry order, so after the loop index equals the key count,
        // which is the reserved quick access slot.
        for (Object key1 : keys) {
            String key = (String) key1;
            fEntries[index]= new ToolBarEntry(key, fRegistry.getLabel(key));
            index++;
        }

        if(includeQuickAccessToolBar()) {
            fEntries[index] =
                new ToolBarEntry(QUICK_ACCESS_PANEL_KEY, getResourceString("comboboxitem.QuickAccess"));
        }

        fToolBarCombo= new MJComboBox(fEntries);
        fToolBarCombo.setName("ToolBarComboBox");
        // Combo choices are routed through selectToolBar. When selectToolBar sets the combo index
        // for a non-null key itself, fSelectedToolBarKey already holds that key, so the resulting
        // callback sees no change.
        fToolBarCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectToolBar(((ToolBarEntry) fToolBarCombo.getSelectedItem()).iKey);
            }
        });

        fToolBarProxy = new ToolBarProxy();
        // The proxy is passed as both arguments, so the controller's layout actions read and
        // change this same bar.
        fLayoutController= new DTToolbarLayoutController(
            fToolBarProxy, fToolBarProxy, true, "Toolbars");

        fToolBarProxy.setName("ToolBarProxy");
        // After an item is dragged to a new position, the restore default state and any actions
        // that depend on the selected item are recomputed.
        fToolBarProxy.addLayoutListener(new DTComponentBar.LayoutListener() {
            @Override
            public void componentMoved(DTComponentBar source, Component item,
                                       int fromIndex, int toIndex) {
                updateRestoreDefaultAction();
                fLayoutController.updateSelectionDependentActions();
            }
        });
        // Keeps the restore default action in step as items are inserted into or removed from the
        // proxy, including the bulk removal done by setConfiguration.
        fToolBarProxy.addContainerListener(new ContainerListener() {
            public void componentAdded(ContainerEvent e) {
                // Invoke this operation in an event-dispatch thread to make sure
                // that the container has been laid out when we make the following
                // method call.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        updateRestoreDefaultAction();
                    }
                });
            }
            // Removal updates the action immediately, without the deferral used for additions.
            public void componentRemoved(ContainerEvent e) {
                updateRestoreDefaultAction();
            }
        });
        // Custom MJScrollStrip class to initialize the width to zero.
        fProxyScroller= new MJScrollStrip(SwingConstants.HORIZONTAL, fToolBarProxy) {
            // A zero preferred width means the strip never widens the panel on its own. It takes
            // the width of its growing grid column and scrolls the proxy inside it.
            public Dimension getPreferredSize() {
                Dimension dim= super.getPreferredSize();
                dim.width= 0;
                return dim;
            }
        };
        fProxyScroller.setName("ProxyScrollStrip");
        // Scrolls when the mouse hovers near the edges; the focus border lets the proxy's focus
        // listener show keyboard focus by repainting the strip.
        fProxyScroller.setScrollOnMouseOver(true);
        fProxyScroller.setBorder(FocusBorderFactory.create());

        // Custom MJTable class with a fixed preferred viewport size that shows
        // cell focus only in the check column.
        fItemTable= new MJTable(new ItemTableModel()) {
            public Dimension getPreferredScrollableViewportSize() {
                // Show 10 rows regardless of the number of rows in the table model.
                return new Dimension(TOTAL_COLUMN_WIDTH,
                    10*getRowHeight());
            }

            // Passes false for isSelected, so rows never paint a selection highlight. The cell
            // focus flag is true only when the table has focus and the selected row's check cell
            // is rendered, so focus appears on the check box alone.
            public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int columnIndex) {
                boolean isChecked = hasFocus() && columnIndex == CHECK_COLUMN && isCellSelected(rowIndex, columnIndex);
                Component c=
                    (renderer.getTableCellRendererComponent(
                        this, getModel().getValueAt(rowIndex, columnIndex),
                        false, isChecked, rowIndex, columnIndex));

                return c;
            }
        };
        // Must be read here, before selectToolBar enlarges the rows for large icons.
        fDefaultTableRowHeight= fItemTable.getRowHeight();
        fItemTable.getAccessibleContext().setAccessibleName(getResourceString("description.ToolbarControlTable"));
        // Screen readers get each row's label together with its checked state from the provider
        // created below.
        fItemTable.setAccessibleTextProvider(createAccessibilityTextProvider());
        fItemTable.setName("ToolBarItemTable");
        // With no header, columns are addressed only by the index constants.
        fItemTable.setTableHeader(null);
        fItemTable.setShowGrid(false);
        fItemTable.setColumnSelectionAllowed(false);
        fItemTable.setRowSelectionAllowed(true);
        fItemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        InputMap inputMap= fItemTable.getInputMap(JComponent.WHEN_FOCUSED);
        if (inputMap != null) {
            // Tab leaves the table rather than moving between cells, sending focus to whatever the
            // focus cycle root's traversal policy places after the table.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "TransferFocus");
            fItemTable.getActionMap().put("TransferFocus", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    Container rootAncestor= getFocusCycleRootAncestor();
                    FocusTraversalPolicy policy= rootAncestor.getFocusTraversalPolicy();
                    Component nextAfterTable= policy.getComponentAfter(
                        rootAncestor, fItemTable);
                    nextAfterTable.requestFocusInWindow();
                }
            });
            // Horizontal movement keys, plain and with Shift or Ctrl, are bound to an empty
            // action. Keyboard navigation is thus limited to rows, matching the disabled column
            // selection.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "DoNothing");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "DoNothing");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,KeyEvent.SHIFT_MASK), "DoNothing");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,KeyEvent.SHIFT_MASK), "DoNothing");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK), "DoNothing");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK), "DoNothing");
            fItemTable.getActionMap().put("DoNothing", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                }
            });

            // Space flips the selected row through the model's setValueAt, which also inserts or
            // removes the matching proxy item. With no row selected (-1) nothing happens.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "ToggleAction");
            fItemTable.getActionMap().put("ToggleAction", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    int index= fItemTable.getSelectedRow();
                    if (index != -1) {
                        TableModel model= fItemTable.getModel();
                        Boolean checked= (Boolean) model.getValueAt(index, CHECK_COLUMN);
                        model.setValueAt(Boolean.valueOf(!checked), index, CHECK_COLUMN);
                    }
                }
            });
        }
        // A press on the icon or label column toggles the row like Space. Presses on the check
        // column are left to the table, since that cell is editable as a Boolean.
        fItemTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (fItemTable.columnAtPoint(e.getPoint()) > CHECK_COLUMN) {
                    int index= fItemTable.rowAtPoint(e.getPoint());
                    if (index >= 0) {
                        TableModel model= fItemTable.getModel();
                        Boolean checked= (Boolean) model.getValueAt(index, CHECK_COLUMN);
                        model.setValueAt(Boolean.valueOf(!checked), index, CHECK_COLUMN);
                    }
                }
            }
        });
        // On first focus with no lead selection, row 0 is selected so that Space has a target
        // right away.
        fItemTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                if (fItemTable.getSelectionModel().getLeadSelectionIndex() == -1)
                    fItemTable.changeSelection(0, 0, false, false);
            }
            public void focusLost(FocusEvent e) { }
        });

        fScrolledTable= new MJScrollPane(fItemTable);
        fScrolledTable.setName("TableScrollPane");
        // The viewport takes the table's background so the space below the last row blends in when
        // fewer than ten rows exist.
        fScrolledTable.getViewport().setBackground(fItemTable.getBackground());

        // Layout the controls
        String rows;
        // With the combo, rows 1, 3, 5 and 7 hold the combo, the layout proxy, the layout controls
        // and the item table. Without the combo the same items shift up to rows 1, 3, 5 and 7 of a
        // shorter spec. Column 1 holds labels and column 3 holds controls.
        if (fToolBarCombo != null)
            rows= "p, 4dlu, p, 3dlu, p, 6dlu, fill:p:grow";
        else
            rows= "p, 3dlu, p, 6dlu, fill:p:grow";
        setLayout(new FormLayout("p, 3dlu, d:grow", rows));
        CellConstraints cc= new CellConstraints();

        if (fToolBarCombo != null) {
            JLabel comboboxLabel= new MJLabel(getResourceString("label.Toolbar") + ":");
            comboboxLabel.setLabelFor(fToolBarCombo);
            add(comboboxLabel, cc.xy(1, 1));
            add(fToolBarCombo, cc.xy(3, 1));
        }

        // This is 3 when the combo is present and 1 otherwise; the layout controls go two rows
        // lower.
        int label2row= (fToolBarCombo != null) ? 3 : 1;
        add(new MJLabel(getResourceString("label.Layout") + ":"), cc.xy(1, label2row));
        add(fProxyScroller, cc.xy(3, label2row));

        // Puts the hidden quick access proxy in the same cell as fProxyScroller. selectToolBar
        // later shows exactly one of the two.
        configureQuickAccessPanelToolbarProxy(cc, label2row);

        add(fLayoutController.getLayoutControls(), cc.xy(3, label2row + 2));

        configureQuickAccessPanelLayoutController(cc, label2row + 2);

        // With the combo this is row 7, the last, growing row, so the table or quick access panel
        // absorbs extra height.
        int label3row= label2row + 4;
        add(new MJLabel(getResourceString("label.Controls") + ":"),
            cc.xy(1, label3row, CellConstraints.LEFT, CellConstraints.TOP));
        add(fScrolledTable, cc.xy(3, label3row));

        // Shares the table's cell in the same way, starting hidden.
        configureQuickAccessPanel(cc, label3row);

        // Starts on quick access when it is included. Otherwise this key reaches the registry
        // lookup, and a null info there makes selectToolBar fall back to the first registry
        // toolbar.
        selectToolBar(QUICK_ACCESS_PANEL_KEY);
    }

    /**
     * Returns the size needed for fEntries. The first qualifying instance feeds the shared panel
     * its desktop's current and default quick access configurations, its toolstrip registry and
     * the quick access toolbar of its main frame's toolstrip. Later instances skip that step and
     * reuse the panel as it was set up.
     */
    private int initQuickAccessPanel(final int size) {
        int retval = size;
        if(includeQuickAccessToolBar()) {
            if(!sQuickAccessPanel.isInitialized()) {
                sQuickAccessPanel.init(fDesktop.getQuickAccessConfiguration(),
                    fDesktop.getDefaultQuickAccessConfiguration(),
                    fDesktop.getToolstripRegistry(),
                    TSRobot.getQuickAccessToolBar(TSRobot.getToolstripFor(fDesktop.getMainFrame())));
                sQuickAccessLayoutController = sQuickAccessPanel.getLayoutController();
            }
            retval = size + 1;
        }

        return retval;
    }

    /**
     * Return the Quick Access Toolbar Customization Panel
     * @return the Quick Access Toolbar Customization Panel
     */
    public static QuickAccessToolBarCustomizationPanel getQuickAccessCustomizationPanel() {
        // Returns the static field; this may be a panel that was never initialized if no instance
        // has included quick access.
        if(sQuickAccessPanel != null) {
            return sQuickAccessPanel;
        }
        return null;
    }

    private boolean includeQuickAccessToolBar() {
        // Both conditions are required; when either is false, the quick access widgets are never
        // added and their entry is left out of the combo.
        return fDesktop.hasMainFrame() && fDesktop.useToolstrip();
    }

    private void configureQuickAccessPanelToolbarProxy(final CellConstraints cc,
                                                       final int label2row) {
        if(!includeQuickAccessToolBar()) {
            return;
        }
        // FormLayout accepts several components in one cell, so this proxy overlaps the scroll
        // strip and visibility decides which one shows.
        add(sQuickAccessPanel.getToolbarProxy(), cc.xy(3, label2row));
        sQuickAccessPanel.getToolbarProxy().setVisible(false);
    }

    private void configureQuickAccessPanelLayoutController(final CellConstraints cc,
                                                           final int label2rowPlus2) {
        if(!includeQuickAccessToolBar()) {
            return;
        }
        // Overlaps this instance's own layout controls in the same cell, starting hidden.
        add(sQuickAccessLayoutController.getLayoutControls(), cc.xy(3, label2rowPlus2));
        sQuickAccessLayoutController.getLayoutControls().setVisible(false);
    }

    private void configureQuickAccessPanel(final CellConstraints cc,
                                           final int label3row) {
        if(!includeQuickAccessToolBar()) {
            return;
        }
        add(sQuickAccessPanel, cc.xy(3, label3row));
        sQuickAccessPanel.setVisible(false);
    }

    private AccessibleTextProvider createAccessibilityTextProvider() {
        return new AccessibleTextProvider() {
            // Formats the checked or not checked resource pattern with the row's label as argument
            // 0, so the spoken text carries both the name and the check state.
            public String getAccessibleText(int row, int column) {
                String text = (String) fItemTable.getValueAt(row,LABEL_COLUMN);
                boolean selected = ((Boolean)fItemTable.getValueAt(row,CHECK_COLUMN)).booleanValue();
                return MessageFormat.format(getResourceString(selected ? "text.checked" : "text.notChecked"), text);
            }
        };
    }

    private String getResourceString(String key) {
        return Desktop.getString(fDesktop, key);
    }

    /**
     * Linear search that returns -1 when absent. When quick access is included its entry is last,
     * so this returns fEntries.length - 1.
     */
    private int getQuickAccessPanelEntryIndex() {
        int qancid = -1;

        for(int i = 0; i < fEntries.length; i++) {
            if(fEntries[i].iKey.equals(QUICK_ACCESS_PANEL_KEY)) {
                qancid = i;
                break;
            }
        }

        return qancid;
    }

    /**
     * Shows the layout of toolbar <tt>toolbarKey</tt>.  If the toolbar was previously
     * shown and modified in this <tt>DTToolBarCustomizationPanel</tt>, the current
     * modified layout is shown, otherwise the stored configuration is shown.
     * @param toolbarKey The key of the registered toolbar to show.
     * @see DTToolBarRegistry#getToolBarConfiguration DTToolBarRegistry.getToolBarConfiguration
     */
    @SuppressWarnings("unchecked")
    public void selectToolBar(String toolbarKey) {
        // The test is true when the key is null or differs from the current key. Reselecting the
        // shown toolbar does nothing, which keeps unsaved proxy edits on screen.
        if ((toolbarKey != null && !toolbarKey.equals(fSelectedToolBarKey)) || toolbarKey == null) {
            // A null key counts as a request for quick access whenever quick access is available.
            if(includeQuickAccessToolBar()
               && (toolbarKey == null || toolbarKey.equals(QUICK_ACCESS_PANEL_KEY))) {
                // Swaps all three overlapping pairs: the table and panel, the proxy strip and
                // quick access proxy, and the two sets of layout controls.
                fScrolledTable.setVisible(false);
                sQuickAccessPanel.setVisible(true);
                fProxyScroller.setVisible(false);
                sQuickAccessPanel.getToolbarProxy().setVisible(true);
                fLayoutController.getLayoutControls().setVisible(false);
                sQuickAccessLayoutController.getLayoutControls().setVisible(true);
                sQuickAccessPanel.updateRestoreDefaultAction();
                // The edits of the registry toolbar being left are recorded before quick access
                // takes over the selection.
                saveModifications();
                // This can store null when called with a null key; saveModifications then skips
                // recording until a registry toolbar is chosen.
                fSelectedToolBarKey = toolbarKey;
                // Points the combo at the last entry, which is where the constructor placed quick
                // access.
                fToolBarCombo.setSelectedIndex(getQuickAccessPanelEntryIndex());
                return;
            }
            else if(includeQuickAccessToolBar()) {
                sQuickAccessPanel.setVisible(false);
                fScrolledTable.setVisible(true);
                sQuickAccessPanel.getToolbarProxy().setVisible(false);
                fProxyScroller.setVisible(true);
                sQuickAccessLayoutController.getLayoutControls().setVisible(false);
                fLayoutController.getLayoutControls().setVisible(true);
            }

            // The edits of the toolbar being left must be recorded now. setConfiguration further
            // down rebuilds the proxy, discarding its current contents.
            saveModifications();
            DTToolBarInfo info= (toolbarKey == null) ?
                null : fRegistry.getToolBarInfo(toolbarKey);
            // An unknown or null key falls back to the first registry toolbar. With an empty
            // registry the separator and restore actions are disabled and the method returns,
            // leaving fSelectedToolBarKey unchanged.
            if (info == null) {
                if (fRegistry.getKeys().isEmpty()) {
                    fLayoutController.fAddSeparatorAction.setEnabled(false);
                    fLayoutController.fRestoreDefaultAction.setEnabled(false);
                    return;
                }
                fLayoutController.fAddSeparatorAction.setEnabled(true);

                toolbarKey= fRegistry.getKeys().get(0);
                info= fRegistry.getToolBarInfo(toolbarKey);
            }

            fSelectedToolBarKey = toolbarKey;

            // The order of precedence is pending edit, then stored configuration, then default.
            // Returning to a toolbar edited earlier in this panel therefore shows those edits.
            DTToolBarConfiguration config=
                fModifiedConfigMap.get(toolbarKey);
            if (config == null)
                config= fRegistry.getToolBarConfiguration(toolbarKey);
            if (config == null)
                config= info.getDefaultConfig();
            // A fresh model is built for each toolbar, with one row per tool set key.
            fItemTable.setModel(new ItemTableModel(info.getToolSet(), config));
            int rowHeight= fDefaultTableRowHeight;

            int iconWidth= ICON_COLUMN_WIDTH;
            DTToolSet toolSet= info.getToolSet();
            // Rows and the icon column grow to fit the largest icon. For example, with a default
            // row height of 16, a 28 by 20 icon gives a row height of 21 and an icon column width
            // of max(24, 33) = 33.
            for (Object key : toolSet.getKeys()) {
                Icon icon= toolSet.getIcon((String) key);
                if (icon.getIconHeight()+1 > rowHeight)
                    rowHeight= icon.getIconHeight()+1;
                if (icon.getIconWidth()+5 > iconWidth)
                    iconWidth= icon.getIconWidth()+5;
            }

            // The check column is pinned at its preferred and maximum width; the label column gets
            // the rest.
            TableColumn checkColumn= fItemTable.getColumnModel().getColumn(CHECK_COLUMN);
            checkColumn.setPreferredWidth(CHECK_COLUMN_WIDTH);
            checkColumn.setMaxWidth(CHECK_COLUMN_WIDTH);

            TableColumn iconColumn= fItemTable.getColumnModel().getColumn(ICON_COLUMN);
            iconColumn.setPreferredWidth(iconWidth);
            iconColumn.setMaxWidth(iconWidth);

            fItemTable.setRowHeight(rowHeight);

            // The proxy is rebuilt from the same configuration as the table, so both views start
            // in agreement.
            fToolBarProxy.setConfiguration(info.getToolSet(), config);

            if (fToolBarCombo != null) {
                if (!toolbarKey.equals(((ToolBarEntry) fToolBarCombo.getSelectedItem()).iKey)) {
                    // The registry index is also the combo index, because registry entries come
                    // first in fEntries.
                    int index= fRegistry.getKeys().indexOf(toolbarKey);
                    fToolBarCombo.setSelectedIndex(index);
                }
            }

            // Restore default is offered only when the configuration shown differs from the tool
            // set's default.
            fLayoutController.fRestoreDefaultAction.setEnabled(
                !config.equals(info.getDefaultConfig()));
        }
    }

    /**
     * Returns trues if the the set of toolbars has been modified in this
     * <tt>DTToolBarCustomizationPanel</tt>.
     * @return true if the DTToolBarCustomizationPanel has been modified.
     */
    public boolean hasModifications() {
        // The quick access panel's state is reported together with the registry toolbars.
        boolean quickAccessModified=
            includeQuickAccessToolBar() && sQuickAccessPanel.hasModifications();

        // Recording the current proxy first means unsaved edits of the shown toolbar count. As a
        // result, calling this method can add an entry to fModifiedConfigMap.
        saveModifications();
        return quickAccessModified || !fModifiedConfigMap.isEmpty();
    }

    /**
     * Updates the tool set for each toolbar according to the set of modifications
     * made in this <tt>DTToolBarCustomizationPanel</tt>.
     */
    public void applyModifications() {
        // The edits in the proxy being shown are recorded first, as in hasModifications.
        saveModifications();
        // Quick access changes are applied along with the entries in fModifiedConfigMap.
        if(includeQuickAccessToolBar()) {
            // The shared panel applies its own pending state; this panel tracks none of it.
            sQuickAccessPanel.applyModifications();
        }

        for(Map.Entry<String, DTToolBarConfiguration> entry : fModifiedConfigMap.entrySet()) {
            // Each pending configuration is handed to the registrant that owns that toolbar key.
            fRegistry.getRegistrant(entry.getKey()).updateToolBars(entry.getKey(), entry.getValue());
        }
        // Clearing makes a second apply without new edits do nothing to the registry toolbars.
        fModifiedConfigMap.clear();
    }

    /**
     * Discards all modifications made in this <tt>DTToolBarCustomizationPanel</tt>.
     */
    public void discardModifications() {
        // Only pending state is reset; the proxy and table keep showing whatever they currently
        // hold.
        sQuickAccessPanel.discardModifications();
        fModifiedConfigMap.clear();
        sQuickAccessPanel.discardModifications();
    }

    /**
     * Compares the proxy's live configuration with the default of the selected toolbar. It is run
     * by the proxy's layout and container listeners after items move, appear or disappear.
     */
    void updateRestoreDefaultAction() {
        fLayoutController.fRestoreDefaultAction.setEnabled(
            !fToolBarProxy.getConfiguration().equals(
                fRegistry.getToolBarInfo(fSelectedToolBarKey).getDefaultConfig()));
    }

    private void saveModifications() {
        // Quick access edits are held by the shared panel, so its key and a null key are skipped
        // here.
        if(fSelectedToolBarKey != null && !fSelectedToolBarKey.equals(QUICK_ACCESS_PANEL_KEY)) {
            DTToolBarConfiguration originalConfig=
                fRegistry.getToolBarConfiguration(fSelectedToolBarKey);
            if (originalConfig == null)
                originalConfig= fRegistry.getToolBarInfo(fSelectedToolBarKey).getDefaultConfig();
            DTToolBarConfiguration newConfig= fToolBarProxy.getConfiguration();
            // The comparison is against the stored configuration, not the default, so a toolbar
            // whose proxy still matches what the registry holds gets no map entry.
            if (!newConfig.equals(originalConfig))
                fModifiedConfigMap.put(fSelectedToolBarKey, newConfig);
        }
    }

    /**
     * Combo item pairing a toolbar key with its display label. Equality and hash use only the key,
     * while toString supplies the label the combo renders.
     */
    private class ToolBarEntry {
        final String iKey;
        final String iLabel;

        ToolBarEntry(String key, String label) {
            iKey= key;
            iLabel= label;
        }

        @Override
		public boolean equals(Object o) {
            return (o instanceof ToolBarEntry &&
                iKey.equals(((ToolBarEntry) o).iKey));
        }

        @Override
		public int hashCode() { return iKey.hashCode(); }
        @Override
		public String toString() { return iLabel; }
    }


    /**
     * Editable mirror of one toolbar. Each child is an ItemProxy tagged with its tool set key,
     * iSelectedItem tracks the single selected item, and the ItemAccess methods let the layout
     * controller move, add and remove items.
     */
    private class ToolBarProxy extends DTComponentBar implements Accessible, DTComponentBar.ItemAccess {

        /**
         * Set by setConfiguration; it must be set before createProxyComponent or getConfiguration
         * runs, since both read it.
         */
        DTToolSet iToolSet;
        JComponent iSelectedItem;
        /**
         * Height of the tallest item, visible or hidden. Sizing to this keeps the bar's height
         * steady when a hidden item is checked and appears.
         */
        Integer iPreferredHeight;

        ToolBarProxy() {
            super(SwingConstants.HORIZONTAL);

            // Make this component focusable so that visual focus indication
            // appears when it gets focus.
            setFocusable(true);

            addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    // Repainting the scroll strip redraws its focus border, so focus changes on
                    // the proxy become visible.
                    fProxyScroller.repaint();
                }
                public void focusLost(FocusEvent e) {
                    fProxyScroller.repaint();
                }
            });
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // A click takes focus so keyboard navigation and the move actions apply to
                    // this bar.
                    requestFocusInWindow();
                }
            });
            setName("ToolBarProxy_Toolbars");
        }

        /**
         * Resets both the proxy and the table to the tool set's default. The map is left alone,
         * and saveModifications later compares the result with the stored configuration.
         */
        public void restoreDefault() {
            if(fSelectedToolBarKey == null) {
                return;
            }

            DTToolBarInfo info= fRegistry.getToolBarInfo(fSelectedToolBarKey);
            fToolBarProxy.setConfiguration(info.getToolSet(), info.getDefaultConfig());
            ((ItemTableModel) fItemTable.getModel()).setConfiguration(info.getDefaultConfig());
            fLayoutController.fRestoreDefaultAction.setEnabled(false);
        }

        void setConfiguration(DTToolSet toolSet, DTToolBarConfiguration configuration) {
            // True when the bar was empty before this call. The outer panel is then revalidated as
            // well, since growing from nothing can change the size it needs.
            boolean showing= (getComponentCount() == 0);

            iToolSet= toolSet;
            iSelectedItem= null;
            // removeAll notifies the container listener, which refreshes the restore default
            // action for each removed item.
            removeAll();

            // Add the currently visible items
            List visibleKeys= configuration.getVisibleItemKeys();
            for (Object visibleKey : visibleKeys) {
                add(createProxyComponent((String) visibleKey));
            }
            // Measured with only the visible items added, before any hidden item is considered.
            iPreferredHeight= (int) super.getPreferredSize().getHeight();

            // Determine the maximum height needed for any item
            List hiddenKeys= configuration.getHiddenItemKeys();
            // Hidden items are created only to be measured and are never added. For example, a
            // visible height of 22 and a hidden item of 26 give a preferred height of 26.
            for (Object hiddenKey : hiddenKeys) {
                JComponent proxyComponent =
                    createProxyComponent((String) hiddenKey);
                int height= (int) proxyComponent.getPreferredSize().getHeight();
                iPreferredHeight= Math.max(iPreferredHeight.intValue(), height);
            }
            if (showing) {
                DTToolBarCustomizationPanel.this.revalidate();
                DTToolBarCustomizationPanel.this.repaint();
            }
            revalidate();
            repaint();
        }

        @Override
		public Dimension getPreferredSize() {
            Dimension dim= super.getPreferredSize();

            // The width comes from the children actually present; only the height is replaced once
            // a configuration has been set.
            return (iPreferredHeight == null) ?
                dim : new Dimension((int) dim.getWidth(), iPreferredHeight.intValue());
        }

        @SuppressWarnings("unchecked")
        DTToolBarConfiguration getConfiguration() {
            List visibleKeys= new ArrayList();
            // Starts from every tool set key, and each key found on the bar is removed, so items
            // never added stay hidden.
            List hiddenKeys= new ArrayList(iToolSet.getKeys());

            // Traverse those items remaining in this proxied toolbar
            boolean prevSeparator= true;
            for (Iterator iter= iterator(); iter.hasNext();) {
                Component component= (Component) iter.next();
                if (component instanceof JComponent) {
                    String key= (String) ((JComponent) component).getClientProperty(TOOL_SET_KEY);
                    if (key != null) {
                        // For example, children of separator, A, separator, separator, B,
                        // separator yield A, separator, B. The leading and repeated separators
                        // fail the prevSeparator test, and the last one fails hasNext.
                        if ("Tool Bar Separator Key".equals(key)) {

                            // When reordering items within the toolbar proxy, it's possible
                            // for a leading or multiple inline separators to appear, so filter
                            // them out.
                            if (!prevSeparator && iter.hasNext()) {
                                visibleKeys.add(key);
                                prevSeparator= true;
                            }
                        }
                        else {
                            prevSeparator= false;
                            visibleKeys.add(key);
                            hiddenKeys.remove(key);
                        }
                    }
                }
            }

            // Filter out a trailing separator if there is one
            int size= visibleKeys.size();
            // This catches a separator that passed the hasNext test only because later children
            // had no tool set key.
            if (size > 0 &&
                "Tool Bar Separator Key".equals(visibleKeys.get(size-1))) {
                visibleKeys.remove(size-1);
            }

            return new DTToolBarConfiguration(visibleKeys, hiddenKeys);
        }

        void insertItem(String key, String insertAfterKey) {
            // True when the bar was empty before the insert, which triggers the outer relayout
            // below.
            boolean showing= (getComponentCount() == 0);

            // Insert the component at the right location
            int layoutIndex= 0;
            // If insertAfterKey is not on the bar, indexFromKey returns -1 and the increment makes
            // it 0, so the item goes first. A null key also places it first.
            if (insertAfterKey != null) {
                layoutIndex= indexFromKey(insertAfterKey);
                layoutIndex++;
            }
            JComponent component= createProxyComponent(key);
            addToLayout(component, layoutIndex);

            // The new item becomes selected, which also scrolls it into view and notifies
            // assistive technology.
            setSelectedItem(component);

            if (showing) {
                DTToolBarCustomizationPanel.this.revalidate();
                DTToolBarCustomizationPanel.this.repaint();
            }
            revalidate();
            repaint();
        }

        void removeItem(String key) {
            int layoutIndex= indexFromKey(key);
            // Keys not on the bar are ignored. Clearing the selection first keeps iSelectedItem
            // from pointing at a removed component.
            if (layoutIndex != -1) {
                Component component= getComponentAtLayoutIndex(layoutIndex);
                if (iSelectedItem == component)
                    setSelectedItem(null);
                remove(component);
                revalidate();
                repaint();
            }
        }

        private JComponent createProxyComponent(String key) {
            JComponent proxyComponent;
            // The separator is built from the shared separator icon with a vertical-only border.
            // Real items get a 2-pixel border all round.
            if ("Tool Bar Separator Key".equals(key)) {
                proxyComponent=
                    new ItemProxy(ComponentIcon.SEPARATOR.getIcon(), this);
                proxyComponent.setName("Separator");
                proxyComponent.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            }
            else {
                DTToolSet.ItemType type= iToolSet.getType(key);
                // Items with a bar label get the label plus a colon. Check boxes and radio buttons
                // get their icon with the label. All other items show the icon alone and carry the
                // label only as their accessible name.
                if (iToolSet.includeLabelOnBar(key)) {
                    String label= iToolSet.getLabel(key)+":";
                    proxyComponent= new ItemProxy(label, iToolSet.getIcon(key), this);

                } else if (type == DTToolSet.ItemType.CHECK_BOX ||
                    type == DTToolSet.ItemType.RADIO_BUTTON) {
                    String label= iToolSet.getLabel(key);
                    proxyComponent= new ItemProxy(iToolSet.getIcon(key), label, this);
                } else {
                    proxyComponent= new ItemProxy(iToolSet.getIcon(key), this);
                    String label= iToolSet.getLabel(key);
                    proxyComponent.getAccessibleContext().setAccessibleName(label);
                }
                proxyComponent.setName(key+"Item");
                proxyComponent.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            }
            proxyComponent.putClientProperty(TOOL_SET_KEY, key);
            return proxyComponent;
        }

        /**
         * Scans children in container order and returns the first match as a layout index, or -1
         * when no child carries the key.
         */
        private int indexFromKey(String key) {
            for (int i= 0; i < getComponentCount(); i++) {
                Component comp= getComponent(i);
                if (comp instanceof JComponent) {
                    String itemKey= (String) ((JComponent) comp).getClientProperty(TOOL_SET_KEY);
                    if (key.equals(itemKey))
                        return layoutIndexOf(comp);
                }
            }
            return -1;
        }

        public void setSelectedItem(JComponent item) {
            // Reselecting the current item does nothing, so no events repeat. Only the previous
            // item is repainted here; the navigation callers repaint the whole bar.
            if (iSelectedItem == item) return;

            Component previous= iSelectedItem;
            iSelectedItem= item;
            if (previous != null)
                previous.repaint();

            // Action enablement, scrolling and the three property changes all follow the new
            // selection, in that order.
            fLayoutController.updateSelectionDependentActions();
            ensureSelectionVisible();
            firePropertyChange("AccessibleSelection", null, null);
            firePropertyChange(
                AccessibleContext.ACCESSIBLE_ACTIVE_DESCENDANT_PROPERTY,
                previous, iSelectedItem);
            firePropertyChange(
                AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                previous, iSelectedItem);
        }

        public JComponent getSelectedItem() {
            return iSelectedItem;
        }

        private void ensureSelectionVisible() {
            // Invoke this operation in an event-dispatch thread to make sure
            // that the configuration of the proxy panel is up to date...
            if (iSelectedItem != null) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        // The selection is checked again because it may have been cleared between
                        // scheduling and running.
                        if (iSelectedItem != null)
                            fProxyScroller.ensureVisible(iSelectedItem);
                    }
                });
            }
        }

        public void selectFirst() {
            // With an empty bar nothing is selected.
            if (getComponentCount() > 0) {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(0));
                repaint();
            }
        }

        public void selectPrevious() {
            // With a selection, this steps one position left and stops at the first item without
            // wrapping. With no selection it starts from the last item.
            if (iSelectedItem != null) {
                int index= layoutIndexOf(iSelectedItem);
                if (index > 0) {
                    setSelectedItem((JComponent) getComponentAtLayoutIndex(index-1));
                    repaint();
                }
            }
            else if (getComponentCount() > 0) {
                setSelectedItem((JComponent)
                    getComponentAtLayoutIndex(getComponentCount()-1));
                repaint();
            }
        }

        public void selectNext() {
            int componentCount= getComponentCount();
            // This mirrors selectPrevious: it stops at the last item, and with no selection it
            // starts from the first.
            if (iSelectedItem != null) {
                int index= layoutIndexOf(iSelectedItem);
                if (index < componentCount-1) {
                    setSelectedItem((JComponent) getComponentAtLayoutIndex(index+1));
                    repaint();
                }
            }
            else if (componentCount > 0) {
                setSelectedItem((JComponent)getComponentAtLayoutIndex(0));
                repaint();
            }
        }

        public void selectLast() {
            int componentCount= getComponentCount();
            if (componentCount > 0) {
                setSelectedItem((JComponent)
                    getComponentAtLayoutIndex(componentCount-1));
                repaint();
            }
        }

        /**
         * The four move methods do nothing without a selection or when the item is already at the
         * target end. The selection stays on the moved item, which is scrolled back into view.
         */
        public void moveSelectedItemToBegin() {
            if (iSelectedItem == null) return;

            int index= layoutIndexOf(iSelectedItem);
            if (index > 0) {
                moveComponent(index, 0);
                ensureSelectionVisible();
            }
        }

        public void moveSelectedItemToLeft() {
            if (iSelectedItem == null) return;

            int index= layoutIndexOf(iSelectedItem);
            if (index > 0) {
                moveComponent(index, index-1);
                ensureSelectionVisible();
            }
        }

        public void moveSelectedItemToRight() {
            if (iSelectedItem == null) return;

            int index= layoutIndexOf(iSelectedItem);
            if (index < getComponentCount()-1) {
                moveComponent(index, index+1);
                ensureSelectionVisible();
            }
        }

        public void moveSelectedItemToEnd() {
            if (iSelectedItem == null) return;

            int index= layoutIndexOf(iSelectedItem);
            int count= getComponentCount();
            if (index < count-1) {
                moveComponent(index, count-1);
                ensureSelectionVisible();
            }
        }

        public void addSeparator() {
            // A separator is placed right after the selected item, or appended when nothing is
            // selected, and then becomes the selection.
            JComponent separator= createProxyComponent("Tool Bar Separator Key");
            if (iSelectedItem == null)
                add(separator);
            else {
                int index= layoutIndexOf(iSelectedItem);
                addToLayout(separator, index+1);
            }
            setSelectedItem(separator);
            revalidate();
            repaint();
        }

        public void removeSelectedItem() {
            if (iSelectedItem != null) {
                // The index is taken before removal so the selection can fall on whatever now
                // occupies that position.
                int index= layoutIndexOf(iSelectedItem);
                remove(iSelectedItem);
                String key=
                    (String) iSelectedItem.getClientProperty(TOOL_SET_KEY);
                // Separators have no table row; any other item has its check box cleared so the
                // two views agree.
                if (!"Tool Bar Separator Key".equals(key)) {
                    ItemTableModel model= (ItemTableModel) fItemTable.getModel();
                    model.setItemShowing(key, false);
                }
                int componentCount= getComponentCount();
                // For example, removing the last of four items, at index 3, leaves three, so the
                // selection moves to index 2. Removing the only item leaves index -1 and no
                // selection.
                if (index >= componentCount)
                    index= componentCount-1;
                if (index < 0)
                    iSelectedItem= null;
                else
                    iSelectedItem= (JComponent) getComponentAtLayoutIndex(index);
                revalidate();
                repaint();
            }
        }

        @Override
		public boolean toggleLabelVisibility() { return false; }

        /**
         * Returns the <code>AccessibleContext</code> associated with this
         * {@link ToolBarProxy}. For ToolBarProxies, the
         * <code>AccessibleContext</code> takes the form of an
         * {@link AccessibleToolBarProxy}.
         * A new <code>AccessibleToolBarProxy</code> instance is created if necessary.
         *
         * @return an <code>AccessibleToolBarProxy</code> that serves as the
         *         <code>AccessibleContext</code> of this
         *         <code>ToolBarProxy</code>
         */
        @Override
		public AccessibleContext getAccessibleContext() {
            // Created lazily and cached in the inherited field, so every caller gets the same
            // instance.
            if (accessibleContext == null) {
                accessibleContext = new AccessibleToolBarProxy();
            }
            return accessibleContext;
        }

        /**
         * <strong>This class is an attempt to expose the layout that this
         * panel creates as a list from the point of view of an assistive device.</strong>
         */
        private class AccessibleToolBarProxy extends AccessibleJComponent
            implements AccessibleSelection {

            AccessibleToolBarProxy() {
                super();

                // Name and description come from the desktop's resource strings, like the table's
                // accessible name.
                setAccessibleName(getResourceString("name.ToolbarLayout"));
                setAccessibleDescription(getResourceString("description.ToolbarLayout"));
            }

            /**
             * Returns the accessible role for this object.
             */
            @Override
			public AccessibleRole getAccessibleRole() {
                return AccessibleToolBarProxyRole.LAYOUT;
            }

            /**
             * Returns the <code>AccessibleSelection</code> interface for
             * this object, which is this object.
             *
             * @return this
             */
            @Override
			public AccessibleSelection getAccessibleSelection() {
                return this;
            }

            /**
             * Returns the number of child objects this object has.
             */
            @Override
			public int getAccessibleChildrenCount() {
                return getComponentCount();
            }

            /**
             * Returns a child object.
             *
             * @param i the index of the child object to return, valid
             *        indices being between zero and one less than the
             *        number of children
             */
            @Override
			public Accessible getAccessibleChild(int i) {
                // Child i is the item at layout index i, matching what isAccessibleChildSelected
                // compares against.
                return (Accessible) getComponentAtLayoutIndex(i);
            }

            /**
             * Returns the number of selected items which always 1 if there
             * is a selected item.
             */
            public int getAccessibleSelectionCount() {
                // The bar supports only single selection, so the count is 0 or 1.
                return (iSelectedItem == null ? 0 : 1);
            }

            /**
             * Return the selected item.
             * @param i he index of the selected accessible object to return.
             *        Valid indices should be 0. The i parameter is ignored.
             */
            public Accessible getAccessibleSelection(int i) {
                return (Accessible) iSelectedItem;
            }

            /**
             * Returns true if the object at specified index represents the selected component.
             *
             * @param i the index of the child object to check
             * @see getAccessibleChild
             */
            public boolean isAccessibleChildSelected(int i) {
                return (iSelectedItem != null && i == layoutIndexOf(iSelectedItem));
            }

            /**
             * Sets the item selected.
             *
             * @param i the index of the selected accessible object to set the
             *        corresponding child object to.
             */
            public void addAccessibleSelection(int i) {
                // Selecting through the accessibility interface goes through setSelectedItem, so
                // the same events and action updates follow.
                setSelectedItem((JComponent) getComponentAtLayoutIndex(i));
            }

            /**
             * Removes the item selected.
             *
             * @param i the index of the selected accessible object to remove
             *        the corresponding child object to.
             */
            public void removeAccessibleSelection(int i) {
                if (isAccessibleChildSelected(i)) {
                    clearAccessibleSelection();
                }
            }

            public void clearAccessibleSelection() {
                setSelectedItem(null);
            }

            public void selectAllAccessibleSelection() {
                // This operation does not apply to the toolbar proxy panel.
            }
        }
    }


    /**
     * AccessibleRole has only a protected constructor, so a subclass is required to define the
     * custom "layout" role reported by the proxy.
     */
    private static class AccessibleToolBarProxyRole extends AccessibleRole {
        /**
         * Object used to represent the "layout" role.
         *
         * @see DTToolBarCustomizationPanel
         */
        public static final AccessibleToolBarProxyRole LAYOUT =
            new AccessibleToolBarProxyRole("layout");

        /**
         * Creates a new AccessibleToolBarProxyRole instance.
         *
         * @param key The key for the <tt>AccessibleRole</tt>
         */
        protected AccessibleToolBarProxyRole(String key) {
            super(key);
        }
    }

    /**
     * Table rows follow tool set key order, one per key. The check column reads and writes
     * iIsItemShowing, whose index i pairs with key i.
     */
    private class ItemTableModel extends AbstractTableModel {
        DTToolSet iToolSet;
        boolean[] iIsItemShowing;

        /**
         * Leaves iIsItemShowing null, which yields an empty table until the first toolbar is
         * selected.
         */
        ItemTableModel() { }

        ItemTableModel(DTToolSet toolSet, DTToolBarConfiguration configuration) {
            iToolSet= toolSet;
            // Every slot starts false; only keys listed as visible are then set to true.
            iIsItemShowing= new boolean[toolSet.getKeys().size()];
            setItemsShowing(configuration);
        }

        void setConfiguration(DTToolBarConfiguration configuration) {
            // All rows are cleared first, since setItemsShowing only ever sets flags to true.
            Arrays.fill(iIsItemShowing, false);
            setItemsShowing(configuration);
            fireTableDataChanged();
        }

        @SuppressWarnings("unchecked")
        private void setItemsShowing(DTToolBarConfiguration configuration) {
            List keys= iToolSet.getKeys();
            List visibleKeys= configuration.getVisibleItemKeys();
            for (Object visibleKey : visibleKeys) {
                String key = (String) visibleKey;
                // Ignore any separators in the toolbar item configuration. Separators
                // are not presented in the item list.
                if (!"Tool Bar Separator Key".equals(key)) {
                    // Visible keys that are not in the tool set are skipped.
                    int index = keys.indexOf(key);
                    if (index != -1)
                        iIsItemShowing[index]= true;
                }
            }
        }

        void setItemShowing(String key, boolean showing) {
            // Called when the proxy removes an item. Keys not in the tool set leave the flags
            // unchanged.
            int index= iToolSet.getKeys().indexOf(key);
            if (index != -1)
                iIsItemShowing[index]= showing;
            fireTableRowsUpdated(index, index);
        }

        @Override
		public int getRowCount() { return (iIsItemShowing == null) ? 0 : iIsItemShowing.length; }

        @Override
		public int getColumnCount() { return COLUMN_COUNT; }

        @Override
		public String getColumnName(int column) { return null; }
        /**
         * Boolean gives the check column a check box renderer and editor, and Icon lets the table
         * draw the icon column.
         */
        @Override
		public Class getColumnClass(int column) { return COLUMN_CLASS[column]; }
        /**
         * Only the check column is editable; icon and label clicks are turned into toggles by the
         * mouse listener instead.
         */
        @Override
		public boolean isCellEditable(int row, int column) { return column == CHECK_COLUMN; }

        @SuppressWarnings("unchecked")
        @Override
		public Object getValueAt(int row, int column) {
            switch (column) {
                case CHECK_COLUMN:
                    return Boolean.valueOf(iIsItemShowing[row]);

                case ICON_COLUMN: {
                    String key= iToolSet.getKeys().get(row);
                    return iToolSet.getIcon(key);
                }

                case LABEL_COLUMN: {
                    String key= iToolSet.getKeys().get(row);
                    // The mnemonic marker is removed so the list shows the plain label.
                    return MJUtilities.exciseMnemonic(iToolSet.getLabel(key));
                }
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
		public void setValueAt(Object value, int row, int column) {
            if (column == CHECK_COLUMN) {
                String key= iToolSet.getKeys().get(row);
                // To keep the bar's order close to the table's, the nearest checked row above this
                // one is found and the new item goes right after that row's key. For example, with
                // A checked, B not checked and C being checked, C lands after A. With no checked
                // row above, the item goes first.
                if (((Boolean) value).booleanValue()) {
                    String previousKey= null;
                    for (int i= row-1; i >= 0 && previousKey == null; i--) {
                        if (iIsItemShowing[i])
                            previousKey= iToolSet.getKeys().get(i);
                    }
                    // The search starts at row - 1 and runs before this row's flag changes, so the
                    // row never finds itself.
                    fToolBarProxy.insertItem(key, previousKey);
                }
                else
                    fToolBarProxy.removeItem(key);

                // The flag is updated after the proxy changes, and the row is repainted.
                iIsItemShowing[row]= ((Boolean) value).booleanValue();
                fireTableRowsUpdated(row, row);
            }
        }
    }

    /**
     * Indexed by the column constants: check, icon, label.
     */
    private static final Class[] COLUMN_CLASS=
    new Class[] { Boolean.class, Icon.class, String.class };
}
