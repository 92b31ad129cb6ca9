/*
 * Shows a set of test results as a DetailTable inside a scroll pane that fills the panel.
 * setTestResults swaps in a new model built from new results, keeping the same table and its
 * dialog factory.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;

import java.awt.BorderLayout;

@SuppressWarnings("serial")
class DetailReport extends MJPanel {

    private final DetailTable fMainTable;

    public DetailReport( final TestResultsContainer aSummaryMsg, final DialogFactory aDialogFactory ) {
        final DetailTableModel model1 = new DetailTableModel( aSummaryMsg );
        fMainTable = new DetailTable( model1, aDialogFactory );
        final MJScrollPane mainTableScrollPane = new MJScrollPane( fMainTable );
        // Fixed row height of 24 pixels for every row of the results table.
        fMainTable.setRowHeight( 24 );

        setLayout( new BorderLayout() );
        // BorderLayout's default centre slot lets the scroll pane take all the panel's space.
        add( mainTableScrollPane );
    }

    void setTestResults( final TestResultsContainer container ) {
        fMainTable.setModel( new DetailTableModel( container ) );
    }
}
