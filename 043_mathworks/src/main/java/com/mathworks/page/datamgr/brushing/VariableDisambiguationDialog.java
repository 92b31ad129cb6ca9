/*
 * A modal dialog lists candidate source variables in a single-selection table and returns the
 * chosen row. It also offers OK and Cancel buttons, with text taken from a resource bundle. The
 * table, its scroll pane and the explanation text are built only when a variable list is given at
 * construction. initialize later replaces the table model, on the event dispatch thread, so one
 * dialog can be reused with new data. Cancel only hides the dialog. No action is attached to OK
 * here; getOKButton returns it.
 */
package com.mathworks.page.datamgr.brushing;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class VariableDisambiguationDialog extends MJDialog {

    /**
     * Null when the dialog was built without a variable list; init and getSelectionIndex
     * dereference it.
     */
    protected volatile MJTable fSourceTable;
    protected MJButton fOkBtn;
    protected MJPanel fExplanationPanel;
    protected MJPanel fScrollPanePanel;
    protected MJScrollPane fSourceScrollPane;
    private static final String resStr =
            "com.mathworks.page.datamgr.resources.RES_LinkedPlots";
    private static final String key = "VariableDisambiguationDialog.";
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);
    /**
     * Shared with the subclass's setDefaultSize, which uses it to turn a row count into a dialog
     * height.
     */
    protected static int ROWHEIGHT = 22;

    public VariableDisambiguationDialog(  FigurePeer fig, Object[][] listOfVars, String[] colNames ){
        this(MJFrame.getFrame(fig.getAxisComponent()), listOfVars, colNames);
    }

    public VariableDisambiguationDialog( MJFrame parent ){
        this(parent, (Object[][]) null, null );
    }

    public VariableDisambiguationDialog( MJFrame parent, Object[][] listOfVars, String[]colNames ){

        // The empty title is replaced by the resource-bundle title right after; true makes the
        // dialog modal.
        super( parent, "", true );

        setTitle( resources.getString( key + "Title" ) );
        setLocationRelativeTo( parent );

        fExplanationPanel = new MJPanel( new BorderLayout() );
        fExplanationPanel.setBorder(BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));

        fExplanationPanel.add( new MJMultilineLabel( resources.getString( key + "Explain" ), true), BorderLayout.NORTH );

        fScrollPanePanel = new MJPanel( new BorderLayout(5,5) );
        fScrollPanePanel.setBorder(BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));

        // With null input no table is created, and the explanation panel is never added to the
        // content.
        if (listOfVars != null ){
            // create components 'fSourceScrollPane' and 'fSourceTable'
            fSourceTable = new MJTable( new javax.swing.table.DefaultTableModel(listOfVars, colNames) );
            fSourceScrollPane = new MJScrollPane(fSourceTable);
            setupTable();

            fScrollPanePanel.add( fSourceScrollPane, BorderLayout.CENTER );

            fScrollPanePanel.add( fExplanationPanel, BorderLayout.NORTH );

            // Keeps the preferred width and sets the height to a third of it, giving a wide, short
            // table area.
            fSourceScrollPane.setPreferredSize(new Dimension(fSourceScrollPane.getPreferredSize().width, fSourceScrollPane.getPreferredSize().width/3));
            fSourceTable.setName("SourceTable");
            fSourceScrollPane.setName("SourceScrollPane");
            fScrollPanePanel.setName("ScrollPanePanel");
        }

        // The OK button gets no listener in this class.
        fOkBtn = new MJButton( resources.getString( key + "OK"));
        MJButton cancelBtn = new MJButton( resources.getString( key + "Cancel"));
        cancelBtn.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent e ) {
                // Cancel only hides the dialog; the table selection is left unchanged.
                setVisible(false);
            }
        });

        MJPanel btnPanel = new MJPanel(new BorderLayout(5,5));

        MJPanel radioPanel = new MJPanel();
        radioPanel.add( fOkBtn );
        radioPanel.add( cancelBtn );
        btnPanel.add( radioPanel, BorderLayout.EAST );

        getContentPane().add( fScrollPanePanel, BorderLayout.CENTER );
        getContentPane().add( btnPanel, BorderLayout.SOUTH );

        pack();

        setName("VariableDisambiguationDialog");
        fOkBtn.setName("OK");
        cancelBtn.setName("Cancel");
        fExplanationPanel.setName("ExplanationPanel");

    }


    protected void init(MJFrame frame, Object[][] listOfVars, String[] colNames){
        // A fresh model drops the previous selection, so setupTable is run again to reselect the
        // first row.
        fSourceTable.setModel( new DefaultTableModel(listOfVars, colNames) );
        setupTable();
        setLocationRelativeTo( frame );
    }

    public void initialize( final FigurePeer figPeer, final Object[][] listOfVars, final String[]colNames ){
        // Queued through invokeLater when called off the dispatch thread, so the model may not be
        // replaced yet when this returns.
        if (SwingUtilities.isEventDispatchThread()){
            init( MJFrame.getFrame(figPeer.getAxisComponent()), listOfVars, colNames );
        } else {
            SwingUtilities.invokeLater( new Runnable(){
                public void run(){
                    init( MJFrame.getFrame(figPeer.getAxisComponent()), listOfVars, colNames );
                }
            } );
        }

    }

    public MJButton getOKButton(){
        return fOkBtn;
    }

    public int getSelectionIndex(){
        // Follows JTable and returns -1 when no row is selected.
        return fSourceTable.getSelectedRow();
    }

    private void setupTable(){
        fSourceTable.setRowHeight(ROWHEIGHT);
        fSourceTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // Preselects the first row, so the table must have at least one row when this runs.
        fSourceTable.setRowSelectionInterval( 0, 0 );
    }
}
