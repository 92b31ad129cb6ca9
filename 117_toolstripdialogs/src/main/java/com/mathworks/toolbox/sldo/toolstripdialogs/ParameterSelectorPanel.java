package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.widgets.PopupMenuCustomizer;
import com.mathworks.widgets.SearchTextField;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A panel that allows the selection of design variables and/or the creation
 * of design variables from expressions.
 */
 public class ParameterSelectorPanel extends MJPanel
    {
    private static final long serialVersionUID = 24362462L;

    private VariableSelectorTable tblSelector;
    private MJScrollPane scrlSelector;
    private TogglePanel pnlExpression;
    private MJTextField edtVariableExpression;
    private SearchTextField edtFilter;
    private FilterListener lstnrFilter;
    private FilterPopupMenu mnuFilter;
    
    private static final ResourceBundle msgBundle = XMLMessageSystem.getBundle("sldo:dialogs");
    private String[] lblsTableColumns;
    
    /**
     * Static fields initialize in text order, so msgBundle must stay declared above this array.
     * The empty first label leaves the checkbox column untitled.
     */
    private static String[] defaultTableColumnNames = {
        "",                                 // First column is reserved for checkboxes
        msgBundle.getString("lblDesignVariableTable_Variables"),
        msgBundle.getString("lblDesignVariableSelectorTable_CurrentValue"),
        msgBundle.getString("lblDesignVariableSelectorTable_UsedBy")
        };

    public ParameterSelectorPanel(String[] lblsTableColumns)
        {
        // This must be assigned before createPanel runs, because createPanel passes these labels
        // to the table.
        this.lblsTableColumns = lblsTableColumns;
        createPanel();
        }
    
    public ParameterSelectorPanel()
        {
        this(defaultTableColumnNames);
        }
    
    
    /**
     * This is called from the constructor, so an override runs before any subclass field
     * initializers have run.
     */
    protected void createPanel()
        {
        // The menu is built first because the search field takes it as its popup provider.
        mnuFilter = new FilterPopupMenu();
        edtFilter = new SearchTextField("", mnuFilter);
        edtFilter.enableFocusRelinquishing();
        edtFilter.getComponent().setName("edtFilter");
        // The listener reads its text back from this field rather than from the event argument.
        lstnrFilter = new FilterListener(edtFilter);
        edtFilter.addSearchTextFieldListener(lstnrFilter);
        
        tblSelector = new VariableSelectorTable(lblsTableColumns);
        scrlSelector = new MJScrollPane(tblSelector);
        // The viewport matches the table background, so the empty area below the last row blends
        // in.
        scrlSelector.getViewport().setBackground(tblSelector.getBackground());
        
        edtVariableExpression = new MJTextField();
        edtVariableExpression.setName("edtVariableExpression");
        
        MJPanel pnlToToggle = new MJPanel(new BorderLayout());
        pnlToToggle.add(edtVariableExpression, BorderLayout.CENTER);
        
        pnlExpression = new TogglePanel( pnlToToggle,
            msgBundle.getString("lblDesignVariable_SpecifyExpression") );
        pnlExpression.setName("pnlExpression");
        pnlExpression.setOpen(false);
        
        // There is one column that fills the width. The filter field and the expression panel keep
        // their default heights, and only the table row grows.
        setLayout( new FormLayout( "f:d:g",
            "f:d,f:d:g,f:d" ) );
        
        CellConstraints cc = new CellConstraints();
        
        add( edtFilter.getComponent(), cc.rc( 1, 1 ) );
        add( scrlSelector, cc.rc( 2, 1 ) );
        add( pnlExpression, cc.rc( 3, 1 ) );
        
        tblSelector.grabFocus();
        }

    /**
     * Return the selector table.
     */
    public VariableSelectorTable getSelectorTable()
        {
        return tblSelector;
        }
    
    /**
     * Return the design variable expression edit field.
     */
    public MJTextField getVariableExpressionField()
        {
        return edtVariableExpression;
        }
    
    /**
     * Return the toggle panel containing the design variable expression field.
     */
    public TogglePanel getExpressionPanel()
        {
        return pnlExpression;
        }
    
    /**
     * Return the search text field that filters design variables in the table.
      */
    public SearchTextField getFilter()
        {
        return edtFilter;
        }
    
    /**
     * Return the name of the current filter mode: either "modeStrMatch"
     * for exact-substring search or "modeRegExp" for regular expression
     * search. 
     */
    public String getFilterMode()
        {
        return mnuFilter.getMode();
        }
    
    /**
     * Return the names of all filter modes in an array.
     *
     * @return the names of all modes in an array of strings: the string
     * matching mode followed by the regular expression mode
     */
    public String[] getAllFilterModes()
        {
        return mnuFilter.getAllModes();
        }

    /**
     * Set the current filter mode to be the mode identified by the given
     * <code>modeName</code>.
     * @param modeName the mode name associated with the mode that will be
     * set to be current
     */
    public void setFilterMode(String modeName)
        {
        mnuFilter.setMode(modeName);
        }
    
    /**
     * Return the callback to be posted by the filter's listener; the
     * callback posts the current filter text to its arguments.
     */
    public Callback getFilterCallback()
        {
        return lstnrFilter.getCallback();
        }
    
    /**
     * Return the callback to be posted by the filter's popup menu;
     * the callback posts the name of the selected popup menu item.
     */
    public Callback getFilterMenuCallback()
        {
        return mnuFilter.getCallback();
        }

    /**
     * Provide the popup menu that is opened when the user
     * clicks on the filter text field's magnifying glass icon.
     * This provider allows the user to switch between two search modes:
     * string matching (default), and regular expression matching. 
     */
    private class FilterPopupMenu
        implements PopupMenuCustomizer
        {
        private JCheckBoxMenuItem mnuRegExpr;
        private JCheckBoxMenuItem mnuStrMatch;
        private final Callback fCallback = new Callback();
        

        public FilterPopupMenu()
            {
            mnuStrMatch = new JCheckBoxMenuItem(msgBundle.getString("lblVariableSelector_ExactStringSearch"));
            mnuStrMatch.setName("modeStrMatch");
            mnuStrMatch.setSelected(true);
            // Unchecking this item also fires this listener. When the other item is checked, that
            // call enforces nothing and posts nothing, so a mode switch posts once, with the newly
            // selected name.
            mnuStrMatch.addItemListener(
                new ItemListener()
                    {
                    public void itemStateChanged(ItemEvent e)
                        {
                        widgetChanged(mnuStrMatch);
                        if (mnuStrMatch.isSelected())
                            postCallback(mnuStrMatch.getName());
                        }
                    });
            
            mnuRegExpr = new JCheckBoxMenuItem(msgBundle.getString("lblVariableSelector_RegExpSearch"));
            mnuRegExpr.setName("modeRegExp");
            mnuRegExpr.setSelected(false);
            mnuRegExpr.addItemListener(
                new ItemListener()
                    {
                    public void itemStateChanged(ItemEvent e)
                        {
                        widgetChanged(mnuRegExpr);
                        if (mnuRegExpr.isSelected())
                            postCallback(mnuRegExpr.getName());
                        }
                    });
            }
          
        public void customize(JPopupMenu menu)
            {
            // Rebuild the menu contents from scratch
            menu.removeAll();
            menu.setName("mnuFilter");
            // The same two item instances are re-added each time, so their checked state carries
            // over between openings.
            menu.add(mnuStrMatch);
            menu.add(mnuRegExpr);
            }
        
        public Callback getCallback()
            {
            return fCallback;
            }
        
        public String getMode()
            {
            // Clicking the checked item checks it again, so one item stays checked.
            if (mnuStrMatch.isSelected())
                return mnuStrMatch.getName();
            else if (mnuRegExpr.isSelected())
                return mnuRegExpr.getName();
            else
                return "";
            }
        
        public String[] getAllModes()
            {
            return new String[]{mnuStrMatch.getName(), mnuRegExpr.getName()};
            }
        
        /**
         * An unknown name leaves the mode unchanged. Selecting an unchecked item fires its item
         * listener, so the other item is cleared and the menu callback is posted. Selecting the
         * already checked item fires nothing.
         */
        public void setMode(String modeName)
            {
            if (mnuStrMatch.getName().equals(modeName))
                mnuStrMatch.setSelected(true);
            else if (mnuRegExpr.getName().equals(modeName))
                mnuRegExpr.setSelected(true);
            }
        
        /**
         * This keeps exactly one mode checked. When src has just become selected, the other item is
         * cleared; when src is deselected and no item is checked, src is checked again.
         */
        private void widgetChanged(JComponent src)
            {
            if (!mnuStrMatch.isSelected() && !mnuRegExpr.isSelected())
                ((JCheckBoxMenuItem) src).setSelected(true);
            if (src == mnuStrMatch && mnuStrMatch.isSelected())
                mnuRegExpr.setSelected(false);
            if (src == mnuRegExpr && mnuRegExpr.isSelected())
                mnuStrMatch.setSelected(false);
            }
        
        private void postCallback(String modeName)
            {
            // Listeners receive a one-element argument array holding the mode name.
            fCallback.postCallback(new Object[]{modeName});
            }
        
        }
    
    /**
     * Listen for changes in the filter text field and post the current
     * filter text through a callback when a change occurs. 
     */
    private class FilterListener
        implements SearchTextField.Listener
        {
        private SearchTextField fFilter;
        private final Callback fCallback = new Callback();
        

        public FilterListener(SearchTextField filter)
            {
            fFilter = filter;
            }

        public void search(String text)
            {
            // Both search and searchTextChanged ignore their argument and post the field's current
            // text.
            postCallback(fFilter.getSearchText());
            }
        
        public void searchCleared()
            {
            // Clearing always posts an empty string instead of reading the field.
            postCallback(new String(""));
            }
        
        public void searchTextChanged(String text)
            {
            postCallback(fFilter.getSearchText());
            }
        
        public Callback getCallback()
            {
            return fCallback;
            }
            
        private void postCallback(String arg)
            {               
            fCallback.postCallback(new Object[]{arg});
            }
        }
    
    
    /**
     * This is a standalone harness. Each row holds the checkbox state, the name, the current value
     * and an array of blocks that use the variable.
     */
    public static void main(String[] args)
        {
        // Create the panel
        final ParameterSelectorPanel sel = new ParameterSelectorPanel();

        // Create a GUI with the panel to test
        MJFrame   testit = new MJFrame( "Unit Test - Parameter Selector Panel" );        
        testit.getContentPane().add( "Center", sel );
        testit.pack();
        testit.setVisible( true );
                                
        Object[][] data = {
            {new Boolean(false), "mFuel", "16000", new String[]{"scdaircraft/Fuel Mass"}},
            {new Boolean(false), "mVehicle", "16000", new String[]{"scdaircraft/Vehicle Mass"}},
            {new Boolean(false), "Kd", "0", new String[]{"scdaircraft/Velocity Controller"}},
            {new Boolean(false), "Ki", "0", new String[]{"scdaircraft/Velocity Controller"}},
            {new Boolean(false), "Controller", "<1x1 struct>", new String[]{"scdaircraft/Velocity Controller"}},
            {new Boolean(false), "Kp", "1", new String[]{"scdaircraft/Velocity Controller"}},
            {new Boolean(false), "Kengine", "65400", new String[]{"scdaircraft/Engine thrust", "scdaircraft/AnotherBlock"}},
        };
        
        final VariableSelectorTable tbl = sel.getSelectorTable();
        tbl.setData(data);
        
        Runnable r = new Runnable()
            {
            public void run()
                {
                // The sort is queued on the event thread so it runs after the frame is shown and
                // the data is set.
                tbl.sortByColumn(1, 0);
                }
            };
        ExplorerUtilities.getInstance().invokeInEventThread(r);
        }

}
