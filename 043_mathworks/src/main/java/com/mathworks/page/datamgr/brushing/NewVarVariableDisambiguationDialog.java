/*
 * Collects a target variable name in the table-picking dialog it extends. An editable combo box
 * sits under the source table, and a MatlabWorker fills it with "ans" followed by the names that
 * "who" returns. The worker evaluates on the MATLAB thread and adds items on the event dispatch
 * thread. The construction path and each init pass clear the combo and start the worker again.
 * When one or fewer source variables are given, the table and explanation are hidden, so the
 * dialog shows little more than the name field.
 */
package com.mathworks.page.datamgr.brushing;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class NewVarVariableDisambiguationDialog extends VariableDisambiguationDialog {

    protected MJComboBox fVarComboBox;
    private static final String resStr = "com.mathworks.page.datamgr.resources.RES_LinkedPlots";
    private static final String key = "NewVarDisambiguationDialog.";
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);
    protected MatlabWorker fVarNameWorker;

    public NewVarVariableDisambiguationDialog( FigurePeer fig, Object[][] listOfVars, String[] colNames ) {
        this(MJFrame.getFrame(fig.getAxisComponent()), listOfVars, colNames );
    }

    public NewVarVariableDisambiguationDialog( MJFrame parent ) {
        this (parent, (Object[][])null, null);
    }

    public NewVarVariableDisambiguationDialog( MJFrame parent, Object[][] listOfVars, String[] colNames ) {

        super (parent, listOfVars, colNames);

        MJLabel varLabel = new MJLabel( resources.getString(key + "VarName") );
        fVarComboBox = new MJComboBox();
        // Editable so a name that is not yet in the workspace can be typed; getVarName reads the
        // editor text for this reason.
        fVarComboBox.setEditable( true );

        MJPanel varPanel = new MJPanel( new BorderLayout(5,5) );
        varPanel.add( varLabel, BorderLayout.WEST );
        varPanel.add( fVarComboBox, BorderLayout.CENTER );
        fScrollPanePanel.add( varPanel, BorderLayout.SOUTH );

        // create a worker who will populate the variable combobox
        fVarNameWorker = new MatlabWorker(){
            public Object runOnMatlabThread(){
                try{
                    // get array of strings representing all the base workspace variables
                    return Matlab.mtEval("who", 1);
                } catch (Exception e){
                    // A failed evaluation yields null, which leaves the combo empty because the
                    // dispatch-thread step skips null.
                    return null;
                }
            }

            public void runOnAWTEventDispatchThread(Object obj){
                if ( obj != null ){
                    String[] stringArray = (String[])obj;
                    // "ans" is always the first entry and is the one selected by index 0, whether
                    // or not the workspace holds it.
                    fVarComboBox.addItem("ans");
                    for (int i=0; i<stringArray.length; i++){
                        // the "ans" variable is handled as a special case
                        if (!stringArray[i].equals("ans")){
                            fVarComboBox.addItem(stringArray[i]);
                        }
                    }
                    fVarComboBox.setSelectedIndex(0);
                }
            }
        };

        // hide the variable listings if there is at most one source variable
        if ( listOfVars != null && listOfVars.length <= 1 ){
            fSourceScrollPane.setVisible( false );
            fExplanationPanel.setVisible( false );

        }
        pack();
        populateVarCombo();

        setName("NewVarVariableDisambiguationDialog");
        fVarComboBox.setName("VariableComboBox");
        varPanel.setName("VariablePanel");
        fScrollPanePanel.setName("VariableScrollPanePanel");
    }


    protected void init(MJFrame frame, Object[][] listOfVars, String[] colNames){
        // Read before super.init swaps in the new model, so the comparison below sees the old row
        // count.
        final int numDataItemsBeforeInit = fSourceTable.getRowCount();

        super.init( frame, listOfVars, colNames );

        // Visibility is set both ways on every init, because a later list may have more rows than
        // an earlier one.
        fSourceScrollPane.setVisible( listOfVars != null && listOfVars.length > 1 );
        fExplanationPanel.setVisible( listOfVars != null && listOfVars.length > 1 );
        // Repacks only when the row count changes, so the dialog keeps its size when it is reused
        // with a list of the same length.
        if(listOfVars != null && numDataItemsBeforeInit != listOfVars.length) {
            pack();
        }
        // Clears any names from an earlier pass before the worker adds the current workspace
        // names.
        populateVarCombo();
    }


    public MJComboBox getVariableComboBox(){
        return fVarComboBox;
    }

    protected void populateVarCombo(){
        fVarComboBox.removeAllItems();
        fVarNameWorker.start();
    }

    /**
     * If there are fewer than two rows, the height is 150. Otherwise, the height grows
     * with the number of rows, up to 800. The width is the height times 1.618.
     * @param numrows
     */
    protected void setDefaultSize(int numrows){
        // Example: 5 rows gives 22*6+200 = 332 high and 537 wide. 40 rows gives 1102, which is
        // capped to 800 high and 1294 wide. 1 row gives 150 high and 242 wide.
        int size;
        if (numrows >= 2)
            size = ((ROWHEIGHT) * (numrows+1) ) + 200;
        else
            size = 150;
        size = (size < 800) ? size : 800;
        super.setSize(  new Dimension( (int)((size)*1.618), size ) );
    }

    public void initialize( final FigurePeer figPeer, final Object[][] listOfVars, final String[]colNames, String[] preferredVarName ) {
        // init touches Swing components, so it runs directly only on the dispatch thread.
        // Otherwise it is queued, and this method returns before init has run.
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

    public String getVarName(){
        // The editor's text wins over the list selection. The selected item is used only when the
        // editor returns null.
        String varName = (String)fVarComboBox.getEditor().getItem();
        if (varName != null)
            return varName;
        // the user has not manually typed a variable name; return the currently selected combobox item
        return (String)fVarComboBox.getSelectedItem();
    }




}
