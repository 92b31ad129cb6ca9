/*
 * Builds a panel for choosing linear IOs: a snapshot-times field, a checkbox table shown through a
 * message viewport inside a scroll pane, and New and Edit buttons beside it. The constructor calls
 * createWidgets before initWidgets because initWidgets sets the enabled state of buttons that
 * createWidgets makes. A selection listener on the table sends each selection change to
 * widgetChanged, which enables Edit only while a row is selected. setMessage hands its text to the
 * viewport through invokeInEventThread, and the getters expose the widgets to outside code.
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
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel with widgets for selecting linear IOs.
 */
public class SelectLinIOPanel extends MJPanel implements Mediator
    {
    private static final long serialVersionUID = 24362462L;

    private RequirementsTable tblLinIOs;
    private MJButton btnEditLinIOs;
    private MJButton btnNewLinIOs;
    private MJLabel lblSelectLinIO;
    private MJLabel lblSnapshotTimes;
    private MJTextField edtSnapshotTimes;
    /**
     * The table is shown through this viewport so that message text can be set on it and read
     * back.
     */
    private ViewportWithMessage msgViewport;
    private TableSelectionListener lstnrLinIOsTable;
    
    private static final ResourceBundle msgBundle = XMLMessageSystem.getBundle("sldo:dialogs");
    private String lblSnapshotTimesString = msgBundle.getString("lblSelectIOsDialog_SnapshotTimes");
    private String[] lblsLinIOsTable = { "", msgBundle.getString("lblLinIO") };
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    
    public SelectLinIOPanel()
        {
        createWidgets();
        initWidgets();
        }
    
    public void createWidgets()
        {
        setName("pnlSelectSignals");
        
        lblSnapshotTimes = new MJLabel(lblSnapshotTimesString);
        
        edtSnapshotTimes = new MJTextField();
        edtSnapshotTimes.setName("edtSnapshotTimes");
        // Minimum and preferred widths are both 120 pixels, and the height keeps the field's
        // default preferred height.
        edtSnapshotTimes.setMinimumSize(new Dimension(
            120, (int)edtSnapshotTimes.getPreferredSize().getHeight()));
        edtSnapshotTimes.setPreferredSize(new Dimension(
            120, (int)edtSnapshotTimes.getPreferredSize().getHeight()));
        
        tblLinIOs = new RequirementsTable(lblsLinIOsTable);
        tblLinIOs.setName("tblSelectLinIOs");
        lstnrLinIOsTable = new TableSelectionListener(tblLinIOs);
        tblLinIOs.getSelectionModel().addListSelectionListener(lstnrLinIOsTable);        
               
        msgViewport = new ViewportWithMessage();
        msgViewport.setView(tblLinIOs);     
        
        MJScrollPane scrlLinIOs = new MJScrollPane();
        scrlLinIOs.setViewport(msgViewport);
        // The height is derived from the row height plus one: with 16-pixel rows, the scroll pane
        // prefers 17 * 7 = 119 pixels and may shrink to 17 * 2 = 34.
        scrlLinIOs.setPreferredSize(new Dimension(
                scrlLinIOs.getPreferredSize().width,
                (tblLinIOs.getRowHeight()+1) * 7));
        scrlLinIOs.setMinimumSize(new Dimension(
                scrlLinIOs.getMinimumSize().width,
                (tblLinIOs.getRowHeight()+1) * 2));
        
        btnNewLinIOs = new MJButton("+");
        btnNewLinIOs.setToolTipText(msgBundle.getString("lblSelectIOsDialog_CreateNewIO"));
        btnNewLinIOs.setName("btnNewLinIO");
       
        btnEditLinIOs = new MJButton(">>");
        btnEditLinIOs.setToolTipText(msgBundle.getString("lblSelectIOsDialog_EditIO"));
        btnEditLinIOs.setName("btnEditLinIO");
        
        // The columns are gap, label, gap, field, growing filler, gap, buttons and gap. The
        // growing rows 6, 8 and 10 space the two buttons apart vertically beside the table.
        setLayout(new FormLayout(
                "2dlu, f:p, 2dlu, f:p, f:d:g, 2dlu, f:p, 2dlu",
                "2dlu, f:p, 2dlu, f:p, 2dlu, f:d:g, f:p, f:d:g, f:p, f:d:g" ) );
        CellConstraints cc = new CellConstraints();
        add(lblSnapshotTimes, cc.rc( 4, 2 ));
        add(edtSnapshotTimes, cc.rc( 4, 4 ));
        // The table spans rows 6 to 10 and columns 2 to 5, so it sits under both the label and the
        // field and takes the growth in both directions.
        add(scrlLinIOs, cc.rchw( 6, 2, 5, 4 ));
        add(btnNewLinIOs, cc.rc( 7, 7 ));
        add(btnEditLinIOs, cc.rc( 9, 7 ));
    }

    
    
    /////////////////////
    // Initialize widgets
    /////////////////////
    public void initWidgets()
        {
        btnNewLinIOs.setEnabled(true);
        // Edit starts disabled because no table row is selected yet; widgetChanged turns it on
        // later.
        btnEditLinIOs.setEnabled(false);
        }
    
    
    
    ////////////////////////////
    // Bring the widgets to life
    ////////////////////////////
    public void widgetChanged(JComponent comp)
    {
        // Only the table is handled; any other component passed in leaves the buttons unchanged.
        if (comp == tblLinIOs)
            {
            // Enable Edit button only while a row is selected in the table
            if (tblLinIOs.getSelectedRow() > -1)
                btnEditLinIOs.setEnabled(true);
            else
                btnEditLinIOs.setEnabled(false);
            }
    }
    
        
    /**
     * Get the widget
     * @return the LinIOs table widget.
     */
    public RequirementsTable getLinIOsTable()
    {
        return tblLinIOs;
    }    
    
   

    /**
     * Get the widget
     * @return the "New LinIO" button.
     */
    public MJButton getNewLinIOButton()
    {
        return btnNewLinIOs;
    }
    
    /**
     * Get the widget
     * @return the "Edit LinIO" button.
     */
    public MJButton getEditLinIOButton()
    {
        return btnEditLinIOs;
    }
    
    /**
     * Get the widget
     * @return the title label.
     */
    public MJLabel getTitleLabel()
        {
        return lblSelectLinIO;
        }
    
    /**
     * Get the widget
     * @return the snapshot times text field.
     */
    public MJTextField getSnapshotTimesEditor()
        {
        return edtSnapshotTimes;
        }
    
    
    public void setMessage(final String message)
        {
        Runnable r = new Runnable()
            {
            public void run()
                {
                // The update is wrapped in a Runnable handed to invokeInEventThread, so it may run
                // after setMessage returns; repaint redraws the panel with the new text.
                msgViewport.setText(message);
                repaint();
                }
            };
        utils.invokeInEventThread(r);
        }
    
    public String getMessage()
        {
        // This reads the viewport directly, so right after setMessage it can return the old text
        // until the queued update has run.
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
        
        /**
         * This is called for every selection event, including intermediate ones while a drag is in
         * progress. widgetChanged recomputes the button state from the current selection, so
         * repeated calls give the same result.
         */
        public void valueChanged(ListSelectionEvent e)
            {
            widgetChanged(table);
            }
        }
    
    
    /**
     * Test the panel.
     */
    public static void main(String[] args)   
        {
        // Create the panel
        SelectLinIOPanel sigpanel = new SelectLinIOPanel();
        // Each row holds a checkbox Boolean and a label string, matching the table's two columns.
        Object[][] data = { {new Boolean(false), "Sig1 (scdaircraft/Aircraft:4)"},
                       {new Boolean(true), "Sig1 (scdaircraft/Aircraft:1)"}
                       };
        // The table's setData queues the swap through invokeInEventThread, replacing the single
        // empty starting row.
        sigpanel.getLinIOsTable().setData(data);
        
        // Create a GUI with the panel to test        
        MJFrame   testit = new MJFrame( "Unit Test - Select LinIO Panel" );        
        testit.getContentPane().add( "Center", sigpanel );
        testit.pack();
        // Passing null centers the frame on the screen.
        testit.setLocationRelativeTo(null);
        testit.setVisible( true );
        }

}
