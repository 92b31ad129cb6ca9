/*
 * Edits a two-column table of function names and their replacements, loading it from and saving it
 * to FunctionReplacements XML through setData and getData. Once the configuration reports a named
 * workflow step as COMPLETED, a MATLAB query fills the combo box used to edit column 0 and a
 * name-to-replacement map. Picking a name in that combo copies its mapped replacement into column
 * 1 of the edited row. The add and remove buttons and the Delete key change rows, and table model
 * events and the remove handler notify registered ChangeListeners. dispose detaches the
 * configuration listener added in the constructor.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.WorkflowStepResult;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.MulticastChangeListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Component to show table of functions and allow bulk editing of replaced function information.
 * 
 */
public class FunctionReplacementsWidget implements ParamWidget<XmlReader>
{
    /**
     * Static, so one Matlab handle serves every instance; only populateComboBoxes uses it.
     */
    private static final Matlab MATLAB = new Matlab();

    private final MJTable             fFunctionReplacementsTable;
    private final MJPanel             fComponent;                
    /**
     * Column 0 holds the function name and column 1 the replacement. Rows are kept in model order,
     * which the row sorter may show differently.
     */
    private final DefaultTableModel   fTableModel;               
    private final MulticastChangeListener fChangeListeners;            
    /**
     * Backs the column-0 combo box. populateComboBoxes and setData add to it, skipping names
     * already present, and nothing removes entries.
     */
    private final DefaultComboBoxModel fFunctionList;
    
    private final Configuration fConfiguration;   
    private final PropertyChangeListener fPriorStepListener;
    
    /**
     * Filled only from query entries whose second element is a String; read when the combo
     * selection changes.
     */
    private final Map<String,String>  fReplacementMap;           
    
    /**
     * Evaluated in MATLAB by populateComboBoxes. The result is read as an array of Object[]
     * entries with the name first and the replacement second.
     */
    private final static String QUERY = "emlhdlcoder.WorkFlow.Manager.instance.wfa_getAllReplaceableFunctions";
    
    
    public FunctionReplacementsWidget(final Param param,
                                      final Project project)
    {        
        // Three layout rows carry content: the table scroll pane in row 2 and the button panel in
        // row 4, with 3dlu gaps and 4dlu side margins.
        fComponent = new MJPanel(new FormLayout("4dlu, fill:d:grow, 4dlu", "3dlu, fill:d:grow, 3dlu, fill:d, 3dlu"));
        fComponent.setOpaque(false);
        fComponent.setBorder(new TitledBorder(CoderResources.getString("fixptconv.functionReplacements")));
        
        fReplacementMap = new HashMap<String, String>();
        
        fChangeListeners = new MulticastChangeListener();
        fFunctionList    = new DefaultComboBoxModel();
        
        fTableModel = new DefaultTableModel();
        fFunctionReplacementsTable = new MJTable();
        // With sorting on, view row indices can differ from model indices, which is why the remove
        // handler converts them.
        fFunctionReplacementsTable.setAutoCreateRowSorter(true);
        fFunctionReplacementsTable.setAutoscrolls(true);
        fFunctionReplacementsTable.setName("functionReplacementsTable");
        fFunctionReplacementsTable.setModel(fTableModel);

        final MJComboBox box = new MJComboBox(fFunctionList);
        final MJButton addButton = new MJButton(CoderResources.getString("fxp.generatefixedpointcode.function_replacements.addbuttontext"));
        addButton.setName("addEntryButton");
        
        final MJButton removeButton = new MJButton(CoderResources.getString("fxp.generatefixedpointcode.function_replacements.removebuttontext"));
        removeButton.setName("removeEntryButton");
        
        //Setup button panel
        final MJPanel buttonPanel = new MJPanel(new FormLayout("fill:d, 3dlu, fill:d", "fill:d"));
        buttonPanel.setOpaque(false);
        final CellConstraints buttonConstraints = new CellConstraints();
        buttonPanel.add(addButton, buttonConstraints.xy(1,1));
        buttonPanel.add(removeButton, buttonConstraints.xy(3,1));
                
        //Setup component and layout.
        final CellConstraints c = new CellConstraints();
        final MJScrollPane scrollPane = new MJScrollPane(fFunctionReplacementsTable);
        fComponent.add(scrollPane, c.xy(2, 2));
        fComponent.add(buttonPanel, c.xy(2, 4));
        
        fConfiguration = project.getConfiguration();
        fPriorStepListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Acts only when that exact result property changes to the COMPLETED constant,
                // compared by identity; every other property change is ignored.
                if (evt.getNewValue() == WorkflowStepResult.COMPLETED && evt.getPropertyName().equals("__result:category.workflow.proposefixpttypes")) {
                    populateComboBoxes();
                }
            }
        };
        fConfiguration.addPropertyChangeListener(fPriorStepListener);
        
        // add action listeners for add and remove
        addButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                   // removeSelection appends a blank row, so this button extends the table.
                   removeSelection();
                }
            }
        );
        
        removeButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // Falls back to the row being edited when nothing is selected. With neither,
                    // no rows are removed, but listeners are still notified once below.
                    int[] rows = fFunctionReplacementsTable.getSelectedRows();
                    if (rows.length == 0 && fFunctionReplacementsTable.getEditingRow() != -1)
                    {
                        rows = new int[1];
                        rows[0] = fFunctionReplacementsTable.getEditingRow();
                    }
                    if (rows != null) {
                        if (fFunctionReplacementsTable.isEditing()) {
                            // Ends the edit first so the pending value is committed before rows
                            // shift under the editor.
                            fFunctionReplacementsTable.getCellEditor().stopCellEditing();
                        }
                        // Selected rows are view indices; map them to model rows and remove from the end
                        final int[] modelRows = new int[rows.length];
                        for (int i = 0; i < rows.length; i++) {
                            modelRows[i] = fFunctionReplacementsTable.convertRowIndexToModel(rows[i]);
                        }
                        // Example: view rows {0, 3} mapping to model rows {4, 1} sort to {1, 4},
                        // so row 4 goes first and row 1 keeps its index.
                        Arrays.sort(modelRows);
                        for (int i = modelRows.length - 1; i >= 0; i--) {
                            fTableModel.removeRow(modelRows[i]);
                        }
                        fChangeListeners.stateChanged(new ChangeEvent(FunctionReplacementsWidget.this));
                    }
                }
        });
        
        fFunctionReplacementsTable.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(final KeyEvent e){
                        if (e.getKeyCode() == KeyEvent.VK_DELETE) 
                        {
                            // Delete goes through the same handler as the remove button.
                            removeButton.doClick();
                        }
                    }
                }
        );
        
        // add a change listener
        fTableModel.addTableModelListener(
            new TableModelListener() {
                public void tableChanged(TableModelEvent e) 
                {
                    TableModel source = (TableModel)e.getSource();
                    // Ignore events without a source
                    if (source == null)
                    {
                        return;
                    }
                    
                    // Notify listeners once for each changed row
                    for (int row = e.getFirstRow(); row <= e.getLastRow(); row++)
                    {
                        // Example: addRow fires one event whose first and last rows are equal,
                        // giving one notification. Each removeRow in the remove handler does the
                        // same, and that handler then adds one more.
                        fChangeListeners.stateChanged(new ChangeEvent(FunctionReplacementsWidget.this));
                    }
                }
            });
        
        // The columns must exist before the column model is used below, since getColumn(0) and
        // getColumn(1) depend on them.
        fTableModel.addColumn(CoderResources.getString("fxp.generatefixedpointcode.function_replacements.column.1"));
        fTableModel.addColumn(CoderResources.getString("fxp.generatefixedpointcode.function_replacements.column.2"));
        
        // Setup the table components
        box.setEditable(true);
        box.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Handling only SELECTED keeps the deselection of the previous item from writing
                // to column 1.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    // A name with no map entry, such as typed text or one known only from setData,
                    // sets column 1 to an empty string.
                    String itemVal = fReplacementMap.get(e.getItem().toString());
                    if (itemVal == null)
                    {
                        itemVal = "";
                    }
                    // Returns -1 when no cell is being edited, and then nothing is written.
                    final int index = fFunctionReplacementsTable.getEditingRow();
                    if (index >= 0)
                    {
                        fFunctionReplacementsTable.setValueAt(itemVal, index, 1);
                    }
                }
            }
        });
        
     
        // Only column 0 uses the combo editor; column 1 keeps the table's default editor.
        final DefaultCellEditor editor = new DefaultCellEditor(box);
        
        fFunctionReplacementsTable.getColumnModel().getColumn(0).setCellEditor(editor);
        fFunctionReplacementsTable.getColumnModel().getColumn(0).setPreferredWidth(150);
        fFunctionReplacementsTable.getColumnModel().getColumn(1).setPreferredWidth(400);
    }
    
    /**
     * Appends a blank row, clears the selection and scrolls the new row into view. Example: if the
     * last name is "sin", a third row is added; pressing again adds nothing because the last name
     * is now "".
     */
    private void removeSelection() 
    {
        // Lets add a new row to make it easier for the user
        final Object[] rowItems = new Object[2];
        rowItems[0] = "";
        rowItems[1] = "";
        // Only add another row if the last one isn't an empty row
        if (fTableModel.getRowCount() == 0 || !fTableModel.getValueAt(fTableModel.getRowCount()-1, 0).equals("")) 
        {
            fFunctionReplacementsTable.clearSelection();
            fTableModel.addRow(rowItems);
            fFunctionReplacementsTable.scrollRectToVisible(
                    fFunctionReplacementsTable.getCellRect(fTableModel.getRowCount()-1,0,true));
        }           
    }
    
    /**
     * Results arrive through the listener rather than as a return value. A non-zero status leaves
     * the combo list and map unchanged.
     */
    private void populateComboBoxes() 
    {
        // Query for function list
        MATLAB.feval("eval", new Object[]{QUERY},1, new MatlabListener(){                                                                                     
            public void matlabEvent(MatlabEvent event) {                                                                                            
                // Status 0 means the evaluation succeeded
                if (Matlab.getExecutionStatus(event.getStatus()) == 0){                                                                                            
                    final Object[] result = (Object[])event.getResult();         
                    for (Object oEntry : result) 
                    {
                        final Object[] entry = (Object[])oEntry;
                        // If the step completes again, only new names are added to the list, while
                        // map values for repeated names are overwritten by the latest result.
                        if (fFunctionList.getIndexOf(entry[0]) < 0) 
                        {
                            fFunctionList.addElement(entry[0]);
                        }
                        if (entry[1] instanceof String)
                        {
                            fReplacementMap.put((String)entry[0], (String)entry[1]);
                        }
                    }                                         
                }
            }
       });        
    }
    
    /**
     * Does nothing, so the table and buttons stay usable whatever is passed.
     */
    public void setEnabled(boolean b)
    {
    }

	public boolean isExternalLabelRequired() {
		return false;
	}

	public void setData(XmlReader data) 
    {
        if (data != null)
        {
            // Existing rows are dropped before loading, so setData replaces the table rather than
            // merging into it.
            fTableModel.setRowCount(0);
            
            XmlReader functionData = data.getChild("Function");
            // Walks the Function children one by one with next() until isPresent reports false.
            while(functionData.isPresent()) 
            {
                final String functionName  = functionData.readAttribute("name");
                final String replacement = functionData.readAttribute("replacement");
                final String[] row = new String[]{functionName, replacement};
                // Loaded names join the combo list but not fReplacementMap, so picking one later
                // clears its replacement unless the query also returned it.
                if (fFunctionList.getIndexOf(row[0]) < 0) {
                    fFunctionList.addElement(row[0]);
                }
                fTableModel.addRow(row);
                functionData = functionData.next();
            }
        }else
        {
            fTableModel.setRowCount(0);
        }
    }

    public XmlReader getData() 
    {
        try
        {
            XmlWriter data = XmlApi.getInstance().create("FunctionReplacements");
            // Iterates in model order, so sorting the view does not change the saved order. An
            // empty table yields a FunctionReplacements element with no children.
            for (int i = 0; i < fTableModel.getRowCount(); ++i) 
            {
                XmlWriter function = data.createElement("Function");
                function.writeAttribute("name", fTableModel.getValueAt(i, 0));
                function.writeAttribute("replacement", fTableModel.getValueAt(i, 1));
            }
            String xmlData = data.getXML();
            // The written XML is parsed back so the caller gets an XmlReader. An IOException makes
            // the method return null.
            return XmlApi.getInstance().read(xmlData);
        }catch(IOException ex)
        {
            return null;
        }
        
    }

    public void addChangeListener(ChangeListener listener) 
    {
        fChangeListeners.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) 
    {
        fChangeListeners.removeChangeListener(listener);
    }

    public boolean showValidationMessage(ValidationMessage statusMessage) 
    {
        // Always returns false; the widget displays no validation messages itself.
        return false;
    }

    public void clearValidationMessage() 
    {
    }

    public Component getComponent() 
    {
        return fComponent;
    }
    
    public void dispose()
    {
        // Stops the configuration from triggering further MATLAB queries for this widget.
        fConfiguration.removePropertyChangeListener(fPriorStepListener);
        // Removes the column-0 editor, which also drops the table's link to the combo box and its
        // item listener.
        fFunctionReplacementsTable.getColumnModel().getColumn(0).setCellEditor(null);
    }
}
