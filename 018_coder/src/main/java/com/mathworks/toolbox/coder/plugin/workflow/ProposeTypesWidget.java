/*
 * Shows proposed fixed-point types for a workflow step as a function tree beside an editable
 * per-function table. Results appear inside a panel that switches between a "not yet run" message,
 * a busy indicator and the results view. Each instance adds itself to a static listener set, so a
 * caller can send notifyLoading and then updateData. updateData lays out the split pane with two
 * links on the event dispatch thread and hands the model to the nested adapter. The adapter is
 * bound to the step's transformed-variables parameter: table edits reserialize the annotations for
 * getData, and setData restores them. Custom renderers shade every cell whose value comes from a
 * user annotation.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ProposeTypesWidget implements ProjectComponent, ProposedTypesListener
{
    /**
     * Connects the step's transformed-variables parameter to fParamAdapter; it is released in
     * dispose.
     */
    private final ParamWidgetBinder fBinder;
    private final ParamAdapter fParamAdapter;

    /**
     * Outer panel whose whole content is replaced. It starts with the "not yet run" message,
     * notifyLoading swaps in the busy indicator, and updateData swaps in the results.
     */
    private final MJPanel fComponent = new MJPanel(new BorderLayout(0, 0));
    private final HyperlinkTextLabel fViewReportLink;
    private final HyperlinkTextLabel fClearAnnotationsLink;
    private final BusyAffordance fLoadingAffordance;

    /**
     * One MATLAB interface shared by all instances; both links use it to evaluate commands whose
     * output is discarded.
     */
    private static final Matlab MATLAB = new Matlab();

    /**
     * Static and shared by every instance. A LinkedHashSet ignores duplicate listeners and keeps
     * them in the order they were first added. Constructors add their own instance and dispose
     * removes it.
     */
    private static Set<ProposedTypesListener> sWidgets = new LinkedHashSet<ProposedTypesListener>();
    
    /**
     * The returned set is a read-only view, so later registrations and removals show through it
     * but callers cannot change it.
     */
    public static Set<ProposedTypesListener> getWidgetList() {
        return Collections.unmodifiableSet(sWidgets);
    }
    
    /**
     * The constant names, in declaration order, become the drop-down choices of the RoundMode
     * column through EnumEditor.
     */
    private static enum RoundMode {
        ceil,
        convergent,
        fix,
        floor,
        nearest,
        round
    }
    
    /**
     * Supplies the drop-down choices of the OverflowMode column in the same way as RoundMode.
     */
    private static enum OverflowMode {
        saturate,
        wrap
    }
    
    /**
     * Requires the project's target workflow to contain the propose-types step with its
     * transformed-variables parameter, because that parameter is looked up unconditionally.
     */
    public ProposeTypesWidget(Project project)
    {
        // The two growing 3dlu margins on each axis keep the middle cell (2, 2) centered in the
        // panel.
        MJPanel notYetRunPanel = new MJPanel(new FormLayout("3dlu:grow, fill:d, 3dlu:grow",
                                                            "3dlu:grow, fill:d, 3dlu:grow"));
        final CellConstraints cc = new CellConstraints();
        notYetRunPanel.add(new MJLabel(CoderResources.getString("fixptconv.notYetRun")), cc.xy(2, 2));
        // cc still holds the (2, 2) cell set just above, because xy sets and returns the same
        // constraints object, so the empty panel shares that cell.
        notYetRunPanel.add(new MJPanel(), cc);
        fComponent.add(notYetRunPanel, BorderLayout.CENTER);
        
        fBinder = new ParamWidgetBinder(project, false);
        fLoadingAffordance = new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_32x32);
        
        fParamAdapter = new ParamAdapter(project);
        
        Param proposeFixedPtTypesParam =
            project.getConfiguration().getTarget().
                    getWorkflow().getStepByKey("category.workflow.proposefixpttypes").
                    getParam("param.transformedVariables");
        // Registers the adapter as the widget for the parameter, making its getData and setData
        // the path by which annotation data is saved and restored.
        fBinder.register(proposeFixedPtTypesParam, fParamAdapter);
        
        // The link only asks MATLAB to clear the annotations; the table here is not touched
        // directly.
        fClearAnnotationsLink = Utilities.createLink(CoderResources.getString("fixptconv.clearAnnotations"),
                                                     "param.fixptconv.proposetypes.proposals.clearAnnotations",
                                                     new Runnable() {
                                                         public void run() {
                                                             MATLAB.evalNoOutput("emlhdlcoder.WorkFlow.Manager.instance.clearAnnotations");
                                                         }
                                                     });
        // Borders are dropped so both links sit flush in the bottom row that updateData lays out.
        fClearAnnotationsLink.getComponent().setBorder(null);
        
        fViewReportLink = Utilities.createLink(CoderResources.getString("fixptconv.report"),
                                               "param.fixptconv.proposetypes.proposals.report",
                                               new Runnable() {
                                                   public void run() {
                                                       MATLAB.evalNoOutput("emlhdlcoder.WorkFlow.Manager.instance.printTypeReport");
                                                   }
                                               });
        fViewReportLink.getComponent().setBorder(null);
        
        // Self-registration makes this widget reachable through getWidgetList, so it can receive
        // notifyLoading and updateData.
        sWidgets.add(this);
    }
    
    /**
     * Adds a listener only if it is absent, so a listener's place in the notification order is set
     * by its first registration.
     */
    public static void registerListener (ProposedTypesListener __newListener) {
        if (!sWidgets.contains(__newListener)) {
            sWidgets.add(__newListener);
        }
    }
    
    /**
     * Does nothing when the listener was never registered.
     */
    public static void unregisterListener (ProposedTypesListener __oldListener) {
        sWidgets.remove(__oldListener);
    }        
    
    /**
     * Parameter widget holding the proposed-types model with its tree and table. The parameter
     * value is an XmlReader: table changes serialize the annotations into fSerializedData, which
     * getData returns.
     */
    private static class ParamAdapter implements ParamWidget<XmlReader>
    {
        private final Configuration fConfiguration;
        private final ProposedTypesModel fTypesModel;
        
        private final MJSplitPane fSplitPane;
        private final MJTree fTree;
        private final MJTable fTable;
        private final PropertyChangeListener fPropertyChangeListener;
        private final MulticastChangeListener fChangeListeners;
        private final TableModelListener fTableModelListener;
        private final MJMenuItem fMenuItem;
        private final MJPopupMenu fContextMenu;
        /**
         * Model for the function selected in the tree. Each selection replaces it, and the table
         * listener moves to the new instance.
         */
        private ProposedTypesTableModel fCurrentTableModel;
        /**
         * Latest serialized annotations; it stays null until the first table change event and
         * setData does not update it.
         */
        private XmlReader fSerializedData;
        
        ParamAdapter(Project project)
        {
            fConfiguration = project.getConfiguration();
            fTypesModel = new ProposedTypesModel(fConfiguration);
            
            final DefaultMutableTreeNode root = new DefaultMutableTreeNode(CoderResources.getString("fxp.proposedtypes.treeRoot"));

            fTree = new MJTree();
            fTree.setName("proposeTypesTree");
            fTree.setModel(new DefaultTreeModel(root));

            fMenuItem = new MJMenuItem(CoderResources.getString("fxp.proposedtypes.removeAnnotation"));
            
            fTable = new MJTable();
            fTable.setCellSelectionEnabled(false);
            fTable.setColumnSelectionAllowed(false);
            fTable.setEnabled(true);
            fTable.setName("proposeTypesTable");
            fTable.setRowSelectionAllowed(false);
            fTable.setShowHorizontalLines(false);
            fTable.setShowVerticalLines(true);
            fContextMenu = new MJPopupMenu();
            fContextMenu.add(fMenuItem);
            // The popup is added as a child of the table so that dispose can detach it again.
            fTable.add(fContextMenu);

            MJScrollPane scrollPane1 = new MJScrollPane(fTree);
            // A 150-pixel minimum keeps the tree side of the split pane from being dragged shut.
            scrollPane1.setMinimumSize(new Dimension(150, 23));
            scrollPane1.getViewport().setBorder(null);
            
            MJScrollPane scrollPane2 = new MJScrollPane(fTable);
            scrollPane2.getViewport().setBorder(null);
            
            fSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane1, scrollPane2);
            fSplitPane.setBorder(null);
            
            fChangeListeners = new MulticastChangeListener();
            // Runs on every change to the current table model. It reserializes all annotations so
            // getData is current, then notifies change listeners and repaints so the annotation
            // shading follows the edit.
            fTableModelListener = new TableModelListener()
            {
                public void tableChanged(TableModelEvent __event)
                {
                    fSerializedData = fTypesModel.serializeAnnotations();
                    fChangeListeners.stateChanged(new ChangeEvent(ParamAdapter.this));
                    fTable.repaint();
                }
            };
            
            fPropertyChangeListener = new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent __evt) {
                    // A result property whose new value is null marks the start of a new run. Only
                    // then are the tree and table emptied; non-null results are ignored here.
                    if (__evt.getPropertyName().equals("__result:category.workflow.proposefixpttypes")) {
                        if (__evt.getNewValue() == null) {
                            // New run; clear data from the previous run
                            final DefaultMutableTreeNode freshRoot = new DefaultMutableTreeNode(CoderResources.getString("fxp.proposedtypes.treeRoot"));
                            final DefaultTreeModel treeModel = new DefaultTreeModel(freshRoot);
                            fTree.setModel(treeModel);
                            clearTable();
                        }
                    }
                    else if (__evt.getPropertyName().equals("param.fixptconv.useStaticAnalysis") ||
                             __evt.getPropertyName().equals("param.fixptconv.OutputDisplayType")) {
                        // Either setting can change which columns should show, so visibility is
                        // recomputed against the live column model.
                        fTypesModel.processColumnVisibility(fTable.getColumnModel());
                    }
                }
            };
            // Stays registered for the adapter's lifetime; dispose removes it.
            fConfiguration.addPropertyChangeListener(fPropertyChangeListener);
            
            fMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Reads the cell that handlePopUp recorded as the editing row and column just
                    // before it showed this menu.
                    final int curRow = fTable.getEditingRow();
                    final int curColumn = fTable.getEditingColumn();
                    final Object lastPathNode = fTree.getSelectionPath().getLastPathComponent();
                    if (lastPathNode instanceof DefaultMutableTreeNode) {
                        final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)lastPathNode;
                        final String functionName = treeNode.getUserObject().toString();
                        // Column 0 of the row holds the variable name that keys the annotation
                        // data.
                        final String variableName = fTable.getModel().getValueAt(curRow, 0).toString();
                        if (removeAnnotation(curRow, curColumn, functionName, variableName)) {
                            // Listeners are notified only when something was actually removed; the
                            // table events raised by setValueAt have already reserialized the
                            // data.
                            fChangeListeners.stateChanged(new ChangeEvent(ParamAdapter.this));
                            fTable.repaint();
                        }
                    }
                }
            });
            
            fTree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
                    showCurrentFunctionInTable();
                }
            });
            
            // Popup triggers are checked on both press and release because Swing platforms differ
            // on which of the two reports isPopupTrigger.
            fTable.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    super.mousePressed(e);
                    handlePopUp(e);
                }
                
                public void mouseReleased(MouseEvent e) {
                    super.mouseReleased(e);
                    handlePopUp(e);
                }
                
                private void handlePopUp(MouseEvent __event) {
                    if (__event.isPopupTrigger()) {
                        final int row = fTable.rowAtPoint(__event.getPoint());
                        final int col = fTable.columnAtPoint(__event.getPoint());
                        final Object lastPathNode = fTree.getSelectionPath().getLastPathComponent();
                        if (lastPathNode instanceof DefaultMutableTreeNode) {
                            final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)lastPathNode;
                            final String functionName = treeNode.getUserObject().toString();
                            final String variableName = fTable.getModel().getValueAt(row, 0).toString();
                            // The menu opens only for functions that have annotation data;
                            // otherwise the click does nothing.
                            if (fTypesModel.hasAnnotationData(functionName)) {
                                // Storing the clicked cell as the editing cell is how the cell
                                // reaches the menu item's action listener.
                                fTable.setEditingColumn(col);
                                fTable.setEditingRow(row);
                                final String columnName = fTypesModel.getColumnName(col);
                                // The first column (the variable name) always allows removing all
                                // annotations of the variable; other columns only when they
                                // contain annotated data.
                                fMenuItem.setEnabled(col == 0 || fTypesModel.hasAnnotationData(functionName, variableName, columnName));
                                fContextMenu.show(__event.getComponent(), __event.getX(), __event.getY());
                            }
                        }
                    }
                }
            });
            
        }

        /**
         * Ignored; the tree and table stay enabled.
         */
        public void setEnabled(boolean b)
        {
        }

        public boolean isExternalLabelRequired()
        {
            return false;
        }

        /**
         * Clearing first keeps annotations from an earlier value from mixing with the new ones.
         * With a null reader it only refreshes the table; a non-null reader is deserialized
         * without a table refresh here.
         */
        public void setData(XmlReader reader)
        {
            fTypesModel.clearAnnotationData();
            if (reader != null) {
                fTypesModel.deserializeAnnotations(reader);
            }
            else {
                showCurrentFunctionInTable();
            }
        }
        
        /**
         * Hands the new results to the model and rebuilds the tree, with one child per function in
         * the order getFunctionNames returns. Example: with three functions the root is row 0 and
         * the functions are rows 1 to 3. Selecting row getFunctionCount (3) picks the last
         * function, and that selection fires the tree listener, which fills the table.
         */
        private void updateData(ProposedTypesModel __data) {
            fTypesModel.updateProposedTypes(__data);
            
            final DefaultMutableTreeNode newRoot = new DefaultMutableTreeNode(CoderResources.getString("fxp.proposedtypes.treeRoot"));
            final DefaultTreeModel newModel = new DefaultTreeModel(newRoot);
            fTree.setModel(newModel);
                
            for (String f : __data.getFunctionNames()) {
                newRoot.add(new DefaultMutableTreeNode(f));
            }
            fTree.expandRow(0);
            fTree.setSelectionRow(__data.getFunctionCount());
        }
        
        /**
         * Does nothing when nothing is selected or the node is not a known function, such as the
         * root.
         */
        private void showCurrentFunctionInTable() {
            final Object lastNode = fTree.getLastSelectedPathComponent();
            
            if ((fTypesModel != null) && (lastNode instanceof DefaultMutableTreeNode)) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode)lastNode;
                final String functionName = node.getUserObject().toString();
                
                if (!fTypesModel.hasFunction(functionName)) {
                    return;
                }
                
                // Detaching from the old model stops stale table models from triggering
                // serialization.
                if (fCurrentTableModel != null) {
                    fCurrentTableModel.removeTableModelListener(fTableModelListener);
                }

                // Visibility is reset before the new columns are registered and then recomputed by
                // processColumnVisibility once all columns are set up.
                fTypesModel.resetColumnVisibility();
                
                fCurrentTableModel = new ProposedTypesTableModel(fTypesModel, functionName, fConfiguration);
                fCurrentTableModel.addTableModelListener(fTableModelListener);
                fTable.setModel(fCurrentTableModel);
                
                // This bit implements formating for selected fields in the table
                final DefaultTableCellRenderer fieldNameRenderer = new DefaultTableCellRenderer();
                fieldNameRenderer.setBackground(SystemColor.menu);
                TableColumn fieldNameColumn = fTable.getColumnModel().getColumn(0);
                fieldNameColumn.setCellRenderer(fieldNameRenderer);
                // Each column is registered with the model under its index so
                // processColumnVisibility can show or hide it later.
                fTypesModel.setFieldTableColumn(0, fieldNameColumn);
                
                final DefaultTableCellRenderer centered_renderer = new DefaultTableCellRenderer();
                centered_renderer.setHorizontalAlignment(JLabel.CENTER);
                fieldNameColumn.setHeaderRenderer(centered_renderer);
                // Centers the last column's header; the loop below also replaces it with
                // aligned_renderer, which is centered too.
                fTable.getColumnModel().getColumn(fCurrentTableModel.getColumnCount() - 1).setHeaderRenderer(centered_renderer);
                
                final DefaultTableCellRenderer aligned_renderer = new DefaultTableCellRenderer();
                aligned_renderer.setHorizontalAlignment(JLabel.CENTER);
                // One instance of each renderer and editor is shared by all columns of this table.
                final DoubleRenderer rightAligned_renderer = new DoubleRenderer(fTypesModel, fTree);
                final StringRenderer leftAligned_renderer = new StringRenderer(fTypesModel, fTree);
                final BooleanRenderer checkBox_renderer = new BooleanRenderer(fTypesModel, fTree);
                final EnumEditor roundMode_Editor = new EnumEditor(RoundMode.class);
                final EnumEditor overflowMode_Editor = new EnumEditor(OverflowMode.class);
                
                // Starts at 1 because column 0 was configured above.
                for (int i = 1; i < fCurrentTableModel.getColumnCount(); i++) {
                    final TableColumn column = fTable.getColumnModel().getColumn(i);
                    column.setHeaderRenderer(aligned_renderer);
                    
                    // Implement cell level formatting.  Choose the renderer by the column class
                    // so that numeric values are right aligned and booleans shown as check boxes
                    TableCellRenderer renderer = leftAligned_renderer;
                    // The renderer follows the column class: Double cells are right-aligned,
                    // Boolean cells are check boxes and all other cells use the left-aligned
                    // string renderer.
                    Class cls = fCurrentTableModel.getColumnClass(i);
                    
                    if (cls.equals(Double.class)) {
                        renderer = rightAligned_renderer;
                    }
                    // Check whether we're dealing w/a boolean container
                    else if (cls.equals(Boolean.class)) {
                        renderer = checkBox_renderer;
                        
                        // Allow the checkbox renderer to determine the minimum
                        // width of the associated column
                        final int checkBoxWidth = checkBox_renderer.getMinimumSize().width;
                        column.setMinWidth(checkBoxWidth);
                        column.setPreferredWidth(checkBoxWidth + 20);
                    }
                    
                    column.setCellRenderer(renderer);
                    fTypesModel.setFieldTableColumn(i, column);
                    
                    // Only the RoundMode and OverflowMode fields get drop-down editors; the rest
                    // keep the table's default editors.
                    final String fieldName = fCurrentTableModel.getVariableFieldName(i);
                    if (fieldName.equals("RoundMode")) {
                        column.setCellEditor(roundMode_Editor);
                    }
                    else if (fieldName.equals("OverflowMode")) {
                        column.setCellEditor(overflowMode_Editor);
                    }
                }
                
                fTypesModel.processColumnVisibility(fTable.getColumnModel());
            }
        }
        
        /**
         * Swaps in an empty model through the event dispatch thread helper; fCurrentTableModel
         * keeps its listener.
         */
        private void clearTable() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    fTable.setModel(new DefaultTableModel());
                }
            });
        }
        
        /**
         * Returns true if anything was removed. On an annotated cell it writes the proposed value
         * back and keeps the field, so WordLength=8 returns to the proposed word length. Clicking
         * the variable-name column instead restores the proposed value in every column and then
         * drops all of the variable's annotations. It returns false when the function has no
         * annotation data or the clicked cell is an unannotated data column.
         */
        private boolean removeAnnotation(int __row, int __col, String __functionName, String __variableName) {
            boolean removedAnnotation = false;
            if (fTypesModel.hasAnnotationData(__functionName)) {
                final String column = fTypesModel.getColumnName(__col);
                // If the value in the row\column has annotated data, delete the data, but keep
                // the field (e.g., WordLength=8 changes to WordLength=<proposed data>)
                if (fTypesModel.hasAnnotationData(__functionName, __variableName, column)) {
                    final Object proposedData = fTypesModel.getProposedData(__functionName, __variableName, column);
                    fTable.setValueAt(proposedData, __row, __col); // This will cause the table model to fire an event
                    removedAnnotation = true;
                }
                // If the first column, then delete all annotated data (remove the proposed type)
                else if (__col == 0) {
                    // Walks from the last column to column 0, and each setValueAt fires a table
                    // event that reserializes the annotations.
                    for (int col = fCurrentTableModel.getColumnCount() - 1; col >= 0; col--) {
                        final String field = fTypesModel.getVariableFieldName(col);
                        final Object proposedData = fTypesModel.getProposedData(__functionName, __variableName, field);
                        fTable.setValueAt(proposedData, __row, col); // This will cause the table model to fire an event
                    }
                    fTypesModel.removeAnnotationData(__functionName, __variableName);
                    removedAnnotation = true;
                }
            }
            return removedAnnotation;
        }

        /**
         * Returns the cached serialization without rebuilding it.
         */
        public XmlReader getData()
        {
            return fSerializedData;
        }

        public void addChangeListener(ChangeListener changeListener)
        {
            fChangeListeners.addChangeListener(changeListener);
        }

        public void removeChangeListener(ChangeListener changeListener)
        {
            fChangeListeners.removeChangeListener(changeListener);
        }

        public boolean showValidationMessage(ValidationMessage validationMessage)
        {
            return false;
        }

        public void clearValidationMessage() {
        }

        public java.awt.Component getComponent()
        {
            return fSplitPane;
        }
        
        /**
         * Reverses the constructor's wiring. It removes the property listener and the popup menu,
         * empties the table, clears every column's editor and renderer, and installs a fresh
         * column model.
         */
        public void dispose() {
            fConfiguration.removePropertyChangeListener(fPropertyChangeListener);
            
            fTable.remove(fContextMenu);
            fContextMenu.remove(fMenuItem);
            
            clearTable();
            
            for (int i = 0; i < fTable.getColumnModel().getColumnCount(); i++) {
                fTable.getColumnModel().getColumn(i).setCellEditor(null);
                fTable.getColumnModel().getColumn(i).setCellRenderer(null);
            }
            
            fTable.setColumnModel(new DefaultTableColumnModel());
        }
    }
    
    /**
     * Replaces the panel content with a centered, running busy indicator; the Swing changes go
     * through the event dispatch thread helper.
     */
    public void notifyLoading () {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fComponent.removeAll();
                // Center the component
                fComponent.setLayout(new FormLayout("3dlu:grow, fill:d, 3dlu:grow",
                                                    "3dlu:grow, fill:d, 3dlu:grow"));
                final CellConstraints cc = new CellConstraints();
                fLoadingAffordance.start();
                fComponent.add(fLoadingAffordance.getComponent(), cc.xy(2, 2));
                fComponent.revalidate();
                fComponent.repaint();
            }
        });        
    }
    
    /**
     * Stops the busy indicator and lays out the results. The split pane spans all four columns of
     * the growing row, and the links sit in the bottom row, pushed right by the growing first
     * column. Only then is the data passed to the adapter, which fills the tree and selects a
     * function.
     */
    public void updateData (final ProposedTypesModel __data) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fLoadingAffordance.stop();
                fComponent.removeAll();
                final CellConstraints cc = new CellConstraints();
                fComponent.setLayout(new FormLayout("fill:d:grow, fill:d, 3dlu, fill:d",
                                                    "2dlu, fill:d:grow, 3dlu, fill:d, 2dlu"));
                fComponent.add(fParamAdapter.getComponent(), cc.xyw(1, 2, 4));
                fComponent.add(fClearAnnotationsLink.getComponent(), cc.xy(2, 4));    
                fComponent.add(fViewReportLink.getComponent(), cc.xy(4, 4));
                fComponent.revalidate();
                fComponent.repaint();
                
                fParamAdapter.updateData(__data);
            }
        });
    }

    public Component getComponent()
    {
        return fComponent;
    }

    /**
     * Removes this widget from the shared listener set before releasing the binder.
     */
    public void dispose()
    {
        sWidgets.remove(this);
        fBinder.dispose();
    }

	/**
	 * Returns the toString of each enum constant in declaration order.
	 */
	private static String[] getEnumConstants(Class enumType) {
		final String[] c = new String[enumType.getEnumConstants().length];
		for(int i=0; i<c.length;i++){
			c[i] = enumType.getEnumConstants()[i].toString();
		}
		return c;
	}

	/**
	 * Drop-down cell editor listing an enum's constant names, so an edited cell receives the
	 * chosen name as a String.
	 */
	public static class EnumEditor extends DefaultCellEditor{
		public EnumEditor(Class enumType){
			super(new MJComboBox(getEnumConstants(enumType)));
		}
	}

    /**
     * Text renderer that adds annotation shading on top of normal rendering.
     */
    private static class StringRenderer extends DefaultTableCellRenderer {
        private final ProposedTypesModel fModel;
        private final MJTree fTree;
        
        private StringRenderer (ProposedTypesModel __model, MJTree __tree) {
            fModel = __model;
            fTree = __tree;
        }
        
        public Component getTableCellRendererComponent(JTable __table, Object __value, boolean __isSelected, boolean __hasFocus, int __r, int __c) {
            // The renderer is reused for every cell, so the gray that the annotation shading set
            // for an earlier cell must be cleared before the default rendering runs.
            setBackground(__table.getBackground());
            final Component c = super.getTableCellRendererComponent(__table, __value, __isSelected, __hasFocus, __r, __c);
            addUserChangeAffordance(fModel, __table, fTree, __r, __c, this);
            return c;
        }
    }
    
    /**
     * Right-aligned text renderer that shows null and Double.MIN_VALUE as empty cells.
     */
    private static class DoubleRenderer extends StringRenderer {        
        DoubleRenderer (ProposedTypesModel __model, MJTree __tree) {
            super(__model, __tree);
            setHorizontalAlignment(SwingConstants.RIGHT);
        }
        
        public void setValue(Object value) {
            if (value == null) {
                setText("");
                return;
            }
            
            // Only a Double equal to Double.MIN_VALUE matches here; every other value prints
            // through toString.
            if (value.equals(Double.MIN_VALUE)) {
                setText("");
            }
            else {
                setText(value.toString());
            }
        }
    }
    
    /**
     * Check box renderer for Boolean cells that also takes the annotation shading.
     */
    private static class BooleanRenderer extends JCheckBox implements TableCellRenderer {
        private ProposedTypesModel fModel;
        private MJTree fTree;
        private static final Border NO_FOCUS_BORDER =
            new EmptyBorder(1, 1, 1, 1);
    
        BooleanRenderer (ProposedTypesModel __model, MJTree __tree) {
            setHorizontalAlignment(JLabel.CENTER);
            setBorderPainted(true);
            fModel = __model;
            fTree = __tree;
        }
    
        /**
         * Returns the default boolean, check box, component.
         */
        public Component getTableCellRendererComponent(JTable __table, Object __value, boolean __isSelected, boolean __hasFocus, int __r, int __c) {
            if (__isSelected) {
                setForeground(__table.getSelectionForeground());
                super.setBackground(__table.getSelectionBackground());
            } else {
                setForeground(__table.getForeground());
                setBackground(__table.getBackground());
            }
            // A null value renders as unchecked; any other value must be a Boolean.
            setSelected((__value != null && ((Boolean)__value).booleanValue()));
    
            // The border is reset on every call because this single component renders many cells,
            // and the annotation shading may have set a gray border on the previous one.
            if (__hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(NO_FOCUS_BORDER);
            }
    
            addUserChangeAffordance(fModel, __table, fTree, __r, __c, this);
            return this;
        }
    }
    
    /**
     * Marks a cell as user-annotated. It finds the variable in column 0 of the row and the
     * function from the tree selection, and when that cell has annotation data it sets a gray line
     * border and a light-gray background. It runs after normal rendering, so these settings
     * override it.
     */
    private static void addUserChangeAffordance(ProposedTypesModel __model, JTable __table, JTree __tree, int __r, int __c, JComponent __c1) {
        final String variable = __table.getValueAt(__r, 0).toString();
        final Object node = __tree.getSelectionPath().getLastPathComponent();
        if (node instanceof DefaultMutableTreeNode) {
            final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node;
            final String function = treeNode.getUserObject().toString();
            if (__model.hasAnnotationData(function, variable, __model.getColumnName(__c))) {
                __c1.setBorder(LineBorder.createGrayLineBorder());
                __c1.setBackground(Color.LIGHT_GRAY);
            }
        }
    }
}
