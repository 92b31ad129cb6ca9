/*
 * Builds a panel for choosing signals: a non-opaque checkbox table shown through a message
 * viewport in a scroll pane, with New and Edit buttons to its right. createWidgets must run before
 * initWidgets, which sets the initial enabled state of the buttons that createWidgets creates.
 * Selection changes on the table reach widgetChanged through a listener, and widgetChanged enables
 * Edit only while a row is selected. setMessage passes its text to the viewport through
 * invokeInEventThread, and the getters hand the widgets to outside code that attaches actions and
 * data.
 */
package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel with widgets for selecting signals.
 */
public class SelectSignalPanel extends MJPanel implements Mediator
    {
    private static final long serialVersionUID = 24362462L;

    private RequirementsTable tblSignals;
    private MJButton btnEditSignal;
    private MJButton btnNewSignal;
    private MJLabel lblSelectSignal;
    private ViewportWithMessage msgViewport;
    private TableSelectionListener lstnrSignalsTable;
    
    private static final ResourceBundle msgBundle = XMLMessageSystem.getBundle("sldo:dialogs");
    private String[] lblsSignalsTable = { "", msgBundle.getString("lblSignal") };
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    
    public SelectSignalPanel()
        {
        createWidgets();
        initWidgets();
        }
    
    public void createWidgets()
        {
        setName("pnlSelectSignals");
        
        tblSignals = new RequirementsTable(lblsSignalsTable);
        // Because the table is non-opaque, Swing paints the viewport behind it first, so the
        // viewport's drawing shows through wherever the table leaves pixels unpainted.
        tblSignals.setOpaque(false);
        tblSignals.setName("tblSelectSignals");
        lstnrSignalsTable = new TableSelectionListener(tblSignals);
        tblSignals.getSelectionModel().addListSelectionListener(lstnrSignalsTable);
        
        msgViewport = new ViewportWithMessage();
        msgViewport.setView(tblSignals);     
        
        MJScrollPane scrlSignals = new MJScrollPane();
        scrlSignals.setViewport(msgViewport);
        // With 16-pixel rows this prefers (16 + 1) * 7 = 119 pixels of height and allows shrinking
        // to (16 + 1) * 2 = 34.
        scrlSignals.setPreferredSize(new Dimension(
                scrlSignals.getPreferredSize().width,
                (tblSignals.getRowHeight()+1) * 7));
        scrlSignals.setMinimumSize(new Dimension(
                scrlSignals.getMinimumSize().width,
                (tblSignals.getRowHeight()+1) * 2));
        
        btnNewSignal = new MJButton("+");
        btnNewSignal.setName("btnNewSignal");
        btnNewSignal.setToolTipText(msgBundle.getString("lblSelectSignalsDialog_CreateNewSignal"));
        
        btnEditSignal = new MJButton(">>");
        btnEditSignal.setName("btnEditSignal");
        btnEditSignal.setToolTipText(msgBundle.getString("lblSelectSignalsDialog_EditSignal"));

        // There is one growing column for the table and then a column for the buttons. Rows 4, 6
        // and 8 grow, so the two buttons stay separated while the table stretches.
        setLayout(new FormLayout(
                "2dlu, f:d:g, 2dlu, f:p, 2dlu",
                "2dlu, f:p, 2dlu, f:d:g, f:p, f:d:g, f:p, f:d:g" ) );
        CellConstraints cc = new CellConstraints();
        // The table spans rows 4 to 8 in column 2, covering both button rows so the buttons sit
        // alongside it.
        add(scrlSignals, cc.rchw( 4, 2, 5, 1 ));
        add(btnNewSignal, cc.rc( 5, 4 ));
        add(btnEditSignal, cc.rc( 7, 4 ));
    }

    
    
    /////////////////////
    // Initialize widgets
    /////////////////////
    public void initWidgets()
        {
        btnNewSignal.setEnabled(true);
        // Edit stays disabled until widgetChanged sees a selected row.
        btnEditSignal.setEnabled(false);
        }
    
    
    
    ////////////////////////////
    // Bring the widgets to life
    ////////////////////////////
    public void widgetChanged(JComponent comp)
    {
        // Any component other than the signals table is ignored.
        if (comp == tblSignals)
            {
            // Enable Edit button only while a row is selected in the table
            if (tblSignals.getSelectedRow() > -1)
                btnEditSignal.setEnabled(true);
            else
                btnEditSignal.setEnabled(false);
            }
    }
    
        
    /**
     * Get the widget
     * @return the Signals table widget.
     */
    public RequirementsTable getSignalsTable()
    {
        return tblSignals;
    }    
    
   

    /**
     * Get the widget
     * @return the new signal button.
     */
    public MJButton getNewSignalButton()
    {
        return btnNewSignal;
    }
    
    /**
     * Get the widget
     * @return the edit signal button.
     */
    public MJButton getEditSignalButton()
    {
        return btnEditSignal;
    }
    
    /**
     * Get the widget
     * @return the title label.
     */
    public MJLabel getTitleLabel()
        {
        return lblSelectSignal;
        }
    
    
    public void setMessage(final String message)
    {
        Runnable r = new Runnable()
            {
            public void run()
                {
                // The update is wrapped in a Runnable for invokeInEventThread, so it may run after
                // setMessage returns; repaint redraws the panel with the new text.
                msgViewport.setText(message);
                repaint();
                }
            };
        utils.invokeInEventThread(r);
    }
    
    public String getMessage()
    {
    // This reads the viewport directly, so right after setMessage it can still return the previous
    // text until the queued update runs.
    return msgViewport.getText();
    }
    
    
    private class TableSelectionListener
        implements ListSelectionListener
        {
        MJTable table;
        
        TableSelectionListener(MJTable tbl)
        {
            table = tbl;
        }
        
        public void valueChanged(ListSelectionEvent e)
        {
            // This runs for every selection event, including intermediate ones during a drag.
            // widgetChanged derives the button state from the current selection, so repeated calls
            // agree.
            widgetChanged(table);
        }
}
    
    
    /**
     * Test the panel.
     */
    public static void main(String[] args) {

    	// Create the panel
        SelectSignalPanel sigpanel = new SelectSignalPanel();
        // Each row pairs a checkbox Boolean with a signal label string, matching the table's two
        // columns.
        Object[][] data = { {new Boolean(false), "Sig1 (scdaircraft/Aircraft:4)"},
                       {new Boolean(true), "Sig1 (scdaircraft/Aircraft:1)"}
                       };
        // setData queues the swap through invokeInEventThread and replaces the table's single
        // empty starting row.
        sigpanel.getSignalsTable().setData(data);
        
        // Create a GUI with the panel to test        
        MJFrame   testit = new MJFrame( "Unit Test - Select Signals Panel" );        
        testit.getContentPane().add( "Center", sigpanel );
        testit.pack();
        // Passing null centers the frame on the screen.
        testit.setLocationRelativeTo(null);
        testit.setVisible( true );
        }

}
