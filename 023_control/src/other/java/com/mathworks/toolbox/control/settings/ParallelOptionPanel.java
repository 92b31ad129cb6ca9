/*
 * Panel with a use-parallel check box above a titled group holding an editor for path dependencies
 * plus browse and dependency-checker buttons. The check box state drives the rest: widgetChanged
 * enables the editor and both buttons only while it is selected, and it runs on each click, at the
 * end of initWidgets and from setIndices. Values move in and out as arrays, with getFields and
 * setFields carrying the editor text in element 0 and getIndices and setIndices carrying the check
 * box as 1 or 0. The buttons get no listeners here; outside code reaches them through the getters.
 */
package com.mathworks.toolbox.control.settings;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class ParallelOptionPanel extends MJPanel implements Mediator
{
    private static final long serialVersionUID = 24362462L;
    // final class values
    protected final static String key = "paralleloption." ;
    /**
     * Same bundle that OptionsDialog reads, with keys prefixed "paralleloption.".
     */
    protected final static String resStr = "com.mathworks.toolbox.control.resources.Explorer_Dialogs";

    // class variables
    protected ExplorerUtilities utils = ExplorerUtilities.getInstance();
    protected ResourceBundle resources = ResourceBundle.getBundle( resStr );

    // widget variables
    private MJCheckBox chkUseParallel;
    private MJButton btnDependencyChecker;
    private MJButton btnBrowsePath;
    private MJEditorPane edtPathDependencies;
    private MJPanel pnlDependencies;
    /**
     * Creates new form ParallelOptionPanel
     */
    public ParallelOptionPanel() 
    {
        this.setLayout( new GridBagLayout() );
        // createWidgets must run first: initWidgets adds the check box and group it builds and
        // calls widgetChanged, which uses the editor and buttons made in createDependenciesPnl.
        createWidgets();
        initWidgets();
    }
    public void
    createWidgets()
    {
        String label = resources.getString( key + "useparallel" ) ;
        chkUseParallel = new MJCheckBox( label );
        chkUseParallel.setName("chkUseParallel");
        chkUseParallel.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                { widgetChanged( chkUseParallel ); }
            }
        );
        pnlDependencies = this.createDependenciesPnl();
    }
    public void
    initWidgets()
    {
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets( 0, 5, 5, 5);
        c.weightx = 1;
        c.weighty = 0;
        this.add( chkUseParallel, c );
        
        c.weighty = 1;
        this.add( pnlDependencies, c );
        // Brings the dependency controls into line with the check box's initial state before the
        // panel is shown.
        widgetChanged(chkUseParallel);
        
    }
    public void widgetChanged( JComponent widget )
    {
        // Only the check box is handled; any other widget passed in is ignored.
        if( widget == chkUseParallel )
        {
            edtPathDependencies.setEnabled( chkUseParallel.isSelected() );
            btnDependencyChecker.setEnabled( chkUseParallel.isSelected() );
            btnBrowsePath.setEnabled( chkUseParallel.isSelected() );
        }
    }
    private MJPanel
    createDependenciesPnl()
    {
        String label = resources.getString( key + "pathdependencies" );
        // Assigns the field as well as returning the panel, so the field is set even before
        // createWidgets stores the result.
        pnlDependencies = new MJPanel();
        pnlDependencies.setBorder(BorderFactory.createTitledBorder(label));
        pnlDependencies.setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets( 0, 5, 5, 5);

        String label1 = resources.getString( key + "dependencychecker" );
        btnDependencyChecker = new MJButton( label1 );
        btnDependencyChecker.setName("btnDependencyChecker");
        String label2 = resources.getString( key + "browsepath" );
        btnBrowsePath = new MJButton( label2 );
        btnBrowsePath.setName("btnBrowsePath");
        
        MJPanel tmp = new MJPanel();
        tmp.add( this.btnBrowsePath );
        tmp.add( this.btnDependencyChecker );

        edtPathDependencies = new MJEditorPane();
        edtPathDependencies.setName("edtPathDependencies");

        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 0;
        c.gridy = 0;
        // The scroll pane sits in cell (0,0) with all the stretch, so the editor grows with the
        // group.
        pnlDependencies.add( new MJScrollPane( edtPathDependencies ), c );    

        c.weighty = 0;
        c.weightx = 0;
        c.gridy = 1;
        c.gridx = 1;
        c.anchor = GridBagConstraints.NORTHEAST ;
        c.fill =  GridBagConstraints.NONE ;
        // The button row sits in cell (1,1) at its natural size, anchored to the top right and
        // without any extra space.
        pnlDependencies.add( tmp, c);
        this.add( pnlDependencies, c );
        return pnlDependencies;
    }
    public MJButton 
    getDependencyCheckerBTN() 
    {
        return btnDependencyChecker;
    }
    public MJButton 
    getBrowsePathBTN() 
    {
        return btnBrowsePath;
    }
    public MJCheckBox
    getUseParallelCHK()
    { return chkUseParallel; }

    public MJEditorPane
    getPathDependencyEDT() 
    { return edtPathDependencies; }

    public String[]
    getFields()
    {
        // Always a one-element array, matching what setFields reads.
        return new String[] {edtPathDependencies.getText() };
    }
    public void
    setFields( final String[] info )
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // Only element 0 is read, so the array needs at least one element and any further
                // elements are ignored.
                edtPathDependencies.setText( info[0] );
            }
        };
        utils.invokeInEventThread( runnable );
    }

    public int[]
    getIndices()
    {
        int[] indices = { 0 };

        // 1 means use parallel, 0 means not.
        indices[0] = ( this.chkUseParallel.isSelected()  ? 1 : 0 );
        return indices;
    }

    public void
    setIndices( final int[] indices )
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // Only exactly 1 selects the box; any other value, such as 2 or -1, clears it.
                chkUseParallel.setSelected( indices[0]==1 );
                // setSelected fires no ActionEvent, so the listener added in createWidgets does
                // not run and the enabled state is updated here directly.
                widgetChanged( chkUseParallel );
            }
        };
        utils.invokeInEventThread( runnable );
    }
 

}
