/*
 * Stores, for each function, proposed values per variable and column, plus a separate layer of
 * user edits that override them, and decides which table columns are shown. Both kinds of data
 * live in function-keyed maps of FunctionData, guarded by this model's fLock, which the
 * FunctionData objects it creates also use. getValue and the table reads consult the edit layer
 * first and fall back to proposed data. Columns are fixed in title order at construction, and
 * setFieldTableColumn attaches each Swing column and sorts it into a group.
 * processColumnVisibility then uses configuration parameters to splice groups in and out of a
 * linked chain and rebuilds a TableColumnModel from it. Edits round-trip through XML with
 * serializeAnnotations and deserializeAnnotations.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.model.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class ProposedTypesModel {

    /**
     * Two-level store for one function: variable name to an ordered map of column name to value.
     * Every method synchronizes on the enclosing model's fLock, so a FunctionData is guarded by
     * the lock of the model that created it.
     */
    private class FunctionData {
        
        /**
         * Both levels are LinkedHashMaps, so variables keep the order they were first set in, and
         * that order becomes the table's row order.
         */
        private Map<String, LinkedHashMap<String, Object>> fVariables;
        
        public FunctionData() {
            fVariables = new LinkedHashMap<String, LinkedHashMap<String, Object>>();
        }
        
        public boolean hasField(String variableName, String fieldName) {
            synchronized (fLock) {
                Map<String, Object> sub = fVariables.get(variableName);
                return sub != null && sub.containsKey(fieldName);
            }
        }
        
        /**
         * Creates the variable's inner map on first use; setting an existing field overwrites it
         * in place without moving it.
         */
        public void set(String variableName, String fieldName, Object data) {
            synchronized (fLock) {
                LinkedHashMap<String, Object> sub = fVariables.get(variableName);
                if (sub == null) {
                    sub = new LinkedHashMap<String, Object>();
                    fVariables.put(variableName, sub);
                }
                sub.put(fieldName, data);
            }
        }
        
        public Object get(String variableName, String fieldName) {
            synchronized (fLock) {
                Map<String, Object> sub = fVariables.get(variableName);
                return (sub == null) ? null : sub.get(fieldName);
            }
        }
        
        /**
         * Returns a new outer map whose inner maps are shallow clones, so callers can add or
         * remove entries without touching the stored maps, while the values themselves are shared.
         * The whole function is copied on every call, including from hasProposedData and
         * getVariableNames.
         */
        public Map<String, LinkedHashMap<String, Object>> getVariables() {
            synchronized (fLock) {
                Map<String, LinkedHashMap<String, Object>> copy = new LinkedHashMap<String, LinkedHashMap<String, Object>>();
                for (Map.Entry<String, LinkedHashMap<String, Object>> entry : fVariables.entrySet()) {
                    LinkedHashMap<String, Object> subCopy = (LinkedHashMap<String, Object>)entry.getValue().clone();
                    copy.put(entry.getKey(), subCopy);
                }
                return copy;
            }
        }
        
        /**
         * Drops the variable with all its fields; an unknown name is ignored.
         */
        public void remove(String variableName) {
            synchronized (fLock) {
                fVariables.remove(variableName);
            }
        }
        
        public void remove(String variableName, String fieldName) {
            synchronized (fLock) {
                Map<String, Object> sub = fVariables.get(variableName);
                if (sub != null) {
                    sub.remove(fieldName);
                }
            }
        }
    }
    
     /**
      * Node of a doubly linked chain of columns. fPrev and fNext describe the current visible
      * chain and change as groups are hidden or shown, while fOriginalPrev keeps the title-order
      * predecessor for finding where a hidden group goes back in.
      */
     private final class ColumnNode {
        
        private String fColumnName;
        private TableColumn fColumn;
        
        private ColumnNode fPrev;
        private ColumnNode fNext;
        
        private final ColumnNode fOriginalPrev;
        private boolean fVisible;
            
        /**
         * Appends itself by setting prev's next, so creating nodes in title order links the whole
         * chain; a null prev makes a head.
         */
        private ColumnNode(String column, ColumnNode prev) {
            fVisible = true;  // initially all the columns are visible
            fColumnName = column;
            fColumn = null;
            
            fOriginalPrev = prev;
            fPrev = prev;
            fNext = null;
            if (fPrev != null) {
                fPrev.setNext(this);
            }
        }

        public String getColumnName() {
            return fColumnName;
        }

        public TableColumn getColumn() {
            return fColumn;
        }
        
        public void setColumn(TableColumn column) {
            fColumn = column;
        }

        public ColumnNode getPrev() {
            return fPrev;
        }

        public void setPrev(ColumnNode prev) {
            fPrev = prev;
        }

        public ColumnNode getNext() {
            return fNext;
        }

        public void setNext(ColumnNode next) {
            fNext = next;
        }

        public ColumnNode getOriginalPrev() {
            return fOriginalPrev;
        }

        public boolean isVisible() {
            return fVisible;
        }

        public void setVisible(boolean visible) {
            fVisible = visible;
        }
    }

    /**
     * Proposed values by function name; these define which functions and variables exist as rows.
     */
    private final Map<String, FunctionData> fProposedTypesMap;
    /**
     * User edits, keyed the same way, that take precedence over the proposed values.
     */
    private final Map<String, FunctionData> fAnnotationsMap;
     
    /**
     * One monitor for both maps and every FunctionData this model creates; the column methods do
     * not use it.
     */
    private final Object                    fLock;
    
    private ColumnNode                      fHead;
    private Configuration                   fConfiguration;
     
    /**
     * Groups filled by setFieldTableColumn, each in title order; processColumnVisibility shows or
     * hides each group as a unit, and isEditable consults fEditableColumns.
     */
    private LinkedList<ColumnNode>          fDerivedColumns = new LinkedList<ColumnNode>();
    private LinkedList<ColumnNode>          fAcceptedRangeColumns = new LinkedList<ColumnNode>();
    private LinkedList<ColumnNode>          fProposedTypeColumn = new LinkedList<ColumnNode>();
    private Collection<ColumnNode>          fEditableColumns = new LinkedList<ColumnNode>();
    /**
     * Nodes by original title index, kept even while unlinked from the chain; stays null with the
     * one-argument constructor.
     */
    private ColumnNode[]                    fColumnNodes = null;
    
    public ProposedTypesModel(Configuration configuration) {
        fProposedTypesMap = new LinkedHashMap<String, FunctionData>();
        fAnnotationsMap = new LinkedHashMap<String, FunctionData>();
        fLock = new Object();
       
        fConfiguration = configuration;
        fHead = null;
    }
    
    
    /**
     * Needs at least one title, since element 0 becomes the head unconditionally.
     */
    public ProposedTypesModel(Configuration configuration, Object[] columnTitles)
    {
        this(configuration);
        fColumnNodes = new ColumnNode[columnTitles.length];
        
        // First one has no prev
        fHead = new ColumnNode(columnTitles[0].toString(), null); 
        ColumnNode prev = fHead;
        fColumnNodes[0] = prev;
        
        // Link each remaining node to the one before it
        for (int ii = 1; ii < columnTitles.length; ii++) {
            prev = new ColumnNode(columnTitles[ii].toString(), prev);
            fColumnNodes[ii] = prev;
        }

    }
    
    /**
     * Counts only nodes reachable from fHead, so position means visible position; with titles A,
     * B, C and B hidden, position 1 returns C. A position past the end gives null.
     */
    private ColumnNode getNodeAt(int position)
    {
        ColumnNode current = fHead;
        for (int ii = 0; current != null; ii++) {
            if (position == ii) {
                return current;
            }
            current = current.getNext();
        }
        return null;
    }
    
    /**
     * Counts every column, hidden ones included, and needs fColumnNodes to have been set.
     */
    public int getFieldCount() {
        return fColumnNodes.length;
    }
    
    
    /**
     * Indexes by original title order, unlike getColumnName, which indexes the visible chain.
     */
    public String getVariableFieldName(int column) {
        ColumnNode columnNode = fColumnNodes[column];
        if (columnNode != null) {
            return columnNode.getColumnName();
        }
        return null;
    }
    
    public String getColumnName(int column) {
        ColumnNode node = getNodeAt(column);
        if (node != null) {
            return node.getColumnName();
        }
        return null;
    }
    
    /**
     * Sorting is by substring and the checks are ordered: a name containing "Derived" joins the
     * derived group even if it also contains "Accepted", and only the exact name "ProposedType"
     * forms its group. Any other name without "Sim" counts as editable, so "DesignMin" is editable
     * while "SimMin" joins no group. A repeated call adds the node again; the groups are emptied
     * only by resetColumnVisibility.
     */
    public void setFieldTableColumn(int column, TableColumn tableColumn) {
        ColumnNode node = fColumnNodes[column];
        if (node != null) {
            node.setColumn(tableColumn);
            // Maintain a list of the columns which get moved around
            String name = node.getColumnName();
            if (name.contains("Derived")) {
                fDerivedColumns.add(node);
            }
            else if (name.contains("Accepted")) {
                fAcceptedRangeColumns.add(node);
            }
            else if (name.equals("ProposedType")) {
                fProposedTypeColumn.add(node);
            }
            else if (!name.contains("Sim")) {
                fEditableColumns.add(node);
            }
        }
    }

    /**
     * Treats the list as one contiguous run of nodes, relying on the links between members that
     * removeColumns leaves intact; getFirst needs a non-empty list. Visibility is checked on the
     * first node only, so all members are assumed to share it.
     */
    private void addColumns(LinkedList<ColumnNode> columnList)
    {
        ColumnNode head = columnList.getFirst();
        
        // If it has already been added just return
        if (head.isVisible()) {
            return;
        }
        
        // Connect the new columns in
        ColumnNode next = head.getOriginalPrev();
        // Back up doing nothing until you get to one that is visible
        while (!next.isVisible()) {
            next = next.getOriginalPrev();
        }
        ColumnNode prev = next;
        // The successor is captured before relinking so the last member can be pointed at it; a
        // null successor makes the group the tail.
        next = prev.getNext();

        prev.setNext(head);
        head.setPrev(prev);
        
        columnList.getLast().setNext(next);
        if (next != null) {
            next.setPrev(columnList.getLast());
        }

        // Now they are visible
        for (ColumnNode node : columnList) {
            node.setVisible(true);
        }
    } 
 
    /**
     * Bypasses the group by linking its current predecessor to whatever follows its last member;
     * the members keep their own links for addColumns. head.getPrev must not be null, so the group
     * cannot start the chain.
     */
    private void removeColumns(LinkedList<ColumnNode> columnList)
    {
        ColumnNode head = columnList.getFirst();
        
        // If it has already been removed just return
        if (!head.isVisible()) {
            return;
        }
        
        // Disconnect the columns from the list
        ColumnNode prev = head.getPrev();

        prev.setNext(columnList.getLast().getNext());
        if (prev.getNext() != null) {
            prev.getNext().setPrev(prev);
        }
 
        // Now they are no longer visible
        for (ColumnNode node : columnList) {
            node.setVisible(false);
        }    
    }
     
    // This function needs to be called before the table is rendered
    // following any event that would effect column visibility
    public void processColumnVisibility(TableColumnModel tableColumnModel) {
        // A model built without titles has no chain to manage.
        if (fColumnNodes == null) {
            return;
        }
        // The derived group follows only the static-analysis flag.
        if (fConfiguration.getParamAsBoolean("param.fixptconv.useStaticAnalysis")) {
            addColumns(fDerivedColumns);
        }
        else {
            removeColumns(fDerivedColumns);
        }
        String outputFormat = fConfiguration.getParamAsString("param.fixptconv.OutputDisplayType");
        // Both groups are hidden first so the adds below start from a known state whatever the
        // previous format was. Fixed-point notation shows only ProposedType, Range shows only the
        // accepted range columns, and any other value shows both.
        removeColumns(fProposedTypeColumn);
        removeColumns(fAcceptedRangeColumns);
        if (outputFormat.equals("option.fixptconv.OutputDisplayType.FixedPointNotation")) {
            addColumns(fProposedTypeColumn);
        }
        else if (outputFormat.equals("option.fixptconv.OutputDisplayType.Range")) {
            addColumns(fAcceptedRangeColumns);
        } else {
            addColumns(fAcceptedRangeColumns);
            addColumns(fProposedTypeColumn);
        }
        
        // Now remove the columns from the tableColumnModel and add the ones we want
        while (tableColumnModel.getColumnCount() > 0) {
            tableColumnModel.removeColumn(tableColumnModel.getColumn(0));
        }
        
        // Run down the list of columns and add all the subsequent model columns
        ColumnNode current = fHead;
        while (current != null) {
            tableColumnModel.addColumn(current.getColumn());
            current = current.getNext();
        }
    }

    /**
     * columnIndex is an original index; ProposedType is editable only while the feature-control
     * parameter is false, and the editable group decides the rest.
     */
    public boolean isEditable(int columnIndex) {
        ColumnNode column = fColumnNodes[columnIndex];
        if (fEditableColumns.contains(column)) {
            return true;
        }
        else if (fProposedTypeColumn.contains(column)
                 && !fConfiguration.getParamAsBoolean("param.fixptconv.useStaticAnalysis.featureControl")) {
            return true;
        }
        return false;
    }
    
    /**
     * Empties the groups but leaves the chain and visibility flags unchanged, so the next round of
     * setFieldTableColumn calls refills them without duplicates.
     */
    public void resetColumnVisibility()
    {
        fDerivedColumns.clear();
        fAcceptedRangeColumns.clear();
        fProposedTypeColumn.clear();
        fEditableColumns.clear();
    }
    
    /**
     * Creates function and variable entries on first write, which is how proposed rows come into
     * being.
     */
    public void setProposedTypeData(String functionName, String variableName, String column, Object data) {
        synchronized (fLock) {
        FunctionData function = getFunction(fProposedTypesMap, functionName);
            function.set(variableName, column, data);
        }
    }

    /**
     * Goes through getFunction, so a function with no edits gets an empty entry, after which
     * hasAnnotationData(functionName) reports true.
     */
    public void removeAnnotationData(String functionName, String variableName) {
        synchronized (fLock) {
            FunctionData annotations = getFunction(fAnnotationsMap, functionName);
            annotations.remove(variableName);
        }
    }
    
    /**
     * Each named column is removed independently; names the variable lacks are ignored.
     */
    public void removeAnnotationData(String functionName, String variableName, String... column) {
        synchronized (fLock) {
            for (String c : column) {
                FunctionData annotations = getFunction(fAnnotationsMap, functionName);
                annotations.remove(variableName, c);
            }
        }
    }
    
    /**
     * Null means either no edit or a stored null; an unknown function also gets an empty
     * annotation entry here.
     */
    public Object getAnnotationData(String functionName, String variableName, String column) {
        synchronized (fLock) {
            FunctionData annotations = getFunction(fAnnotationsMap, functionName);
            return annotations.get(variableName, column);
        }
    }
    
    /**
     * getFunction adds an empty entry for an unknown function, so afterwards getFunctionNames,
     * getFunctionCount and hasFunction include it.
     */
    public boolean hasProposedData(String functionName, String variableName) {
        synchronized (fLock) {
            return getFunction(fProposedTypesMap, functionName).getVariables().containsKey(variableName);
        }
    }
    
    /**
     * Returns a shallow copy of one variable's fields; the variable must have proposed data, since
     * otherwise get yields null and the clone call throws NullPointerException.
     */
    public Map<String, Object> getProposedData(String functionName, String variableName) {
        synchronized (fLock) {
            return (Map<String, Object>)getFunction(fProposedTypesMap, functionName).getVariables().get(variableName).clone();
        }
    }
    
    public Object getProposedData(String functionName, String variableName, String column) {
        synchronized (fLock) {
            return getFunction(fProposedTypesMap, functionName).get(variableName, column);
        }
    }
    
    /**
     * An edit wins whenever its field key is present, even holding null; proposed data is read
     * only for a variable that has some, and anything else gives null.
     */
    public Object getValue(String functionName, String variableName, String column) {
        if (hasAnnotationData(functionName, variableName, column)) {
            return getAnnotationData(functionName, variableName, column);
        }
        if (hasProposedData(functionName, variableName)) {
            return getProposedData(functionName, variableName, column);
        }
        return null;
    }
    
    public void clearAnnotationData() {
        synchronized (fLock) {
            fAnnotationsMap.clear();
        }
    }
    
    /**
     * Storing a value equal to the proposed one, or null where none is proposed, deletes the edit
     * instead; with proposed DesignMin 0.0, data 0.0 removes the edit and 5.0 stores it.
     * ProposedType and the range fields DesignMin, DesignMax and IsInteger exclude each other, so
     * setting DesignMax drops an earlier ProposedType edit.
     */
    public void setAnnotationData(String functionName, String variableName, String column, Object data) {
        synchronized (fLock) {
            FunctionData proposed = getFunction(fProposedTypesMap, functionName);
            Object original = proposed.get(variableName, column);
            if (original == data || (original != null && original.equals(data))) {
                removeAnnotationData(functionName, variableName, column);
            } else {
                // When one the following gets edited, clear out the other
                if (column.equals("ProposedType"))
                    removeAnnotationData(functionName, variableName, 
                            "DesignMin", "DesignMax", "IsInteger");
                else if (column.equals("DesignMin") || column.equals("DesignMax") || column.equals("IsInteger"))
                    removeAnnotationData(functionName, variableName, "ProposedType");
                FunctionData annotations = getFunction(fAnnotationsMap, functionName);
                annotations.set(variableName, column, data);
            }
        }
    }
    
    /**
     * Get-or-create under fLock; callers already holding it re-enter, as Java monitors are
     * reentrant.
     */
    private FunctionData getFunction(Map<String, FunctionData> map, String functionName) {
        synchronized (fLock) {
            FunctionData function = map.get(functionName);
            if (function == null) {
                function = new FunctionData();
                map.put(functionName, function);
            }
            return function;
        }
    }

    /**
     * True for any entry, including an empty one left by removeAnnotationData or
     * getAnnotationData.
     */
    public boolean hasAnnotationData(String functionName) {
        synchronized (fLock) {
            return fAnnotationsMap.containsKey(functionName);
        }
    }
    
    /**
     * Uses a plain lookup, so unlike getAnnotationData it never adds an entry.
     */
    public boolean hasAnnotationData(String functionName, String variableName, String column) {
        synchronized (fLock) {
            FunctionData function = fAnnotationsMap.get(functionName);
            return function != null && function.hasField(variableName, column);
        }
    }
    
    public List<String> getFunctionNames() {
        synchronized (fLock) {
            return new ArrayList<String>(fProposedTypesMap.keySet());
        }
    }
    
    /**
     * An unknown function gives an empty list without adding an entry; the order is the row order
     * getVariableName uses.
     */
    public List<String> getVariableNames(String functionName) {
        synchronized (fLock) {
            List<String> result = new ArrayList<String>();
            FunctionData function = fProposedTypesMap.get(functionName);
            if (function != null)
                result.addAll(function.getVariables().keySet());
            return result;
        }
    }
    
    /**
     * Maps a row index to a variable name, rebuilding the list each call; an index outside it
     * throws IndexOutOfBoundsException.
     */
    public String getVariableName(String functionName, int index) {
        synchronized (fLock) {
            return getVariableNames(functionName).get(index);
        }
    }
    
    public int getFunctionCount() {
        synchronized (fLock) {
            return fProposedTypesMap.size();
        }
    }
    
    public boolean hasFunction(String functionName) {
        synchronized (fLock) {
            return fProposedTypesMap.containsKey(functionName);
        }
    }
    
    /**
     * Takes the column's type from the first variable's value, with an empty string read as
     * Double, and Boolean.TRUE giving Boolean.class. The function must exist and its first
     * variable must hold a non-null value here, or a NullPointerException follows.
     */
    public Class<?> getFieldType(String functionName, String column) {
        synchronized (fLock) {
            FunctionData function = fProposedTypesMap.get(functionName);
            Object data = function.get(getVariableName(functionName, 0), column);
            if ("".equals(data))
                return Double.class;
            return data.getClass();
        }
    }

    /**
     * Replaces only proposed data and the column chain; edits, configuration and group lists stay.
     * putAll copies references, so both models then share the same FunctionData objects, still
     * locked by the other model's fLock, and the same nodes.
     */
    public void updateProposedTypes(ProposedTypesModel proposedTypesModel) {
        synchronized (fLock) {
            fProposedTypesMap.clear();
            fProposedTypesMap.putAll(proposedTypesModel.fProposedTypesMap);
            fColumnNodes = proposedTypesModel.fColumnNodes;
            fHead = proposedTypesModel.fHead;
        }
    }

    /**
     * Existing edits are cleared first, so the XML replaces them rather than merging.
     */
    public void deserializeAnnotations(XmlReader reader) {
        synchronized (fLock) {
            fAnnotationsMap.clear();
            XmlReader functionNodes = reader.getChild(new String[]{"Function"});
            for (; functionNodes.isPresent(); functionNodes = functionNodes.next()) {
                String functionName = functionNodes.readAttribute("name");
                XmlReader variableNodes = functionNodes.getChild(new String[]{"Variable"});
                for (; variableNodes.isPresent(); variableNodes = variableNodes.next()) {
                    String variableName = variableNodes.readAttribute("name");
                    XmlReader columnNodes = variableNodes.getChild(new String[]{"Column"});
                    for (; columnNodes.isPresent(); columnNodes = columnNodes.next()) {
                        String column = columnNodes.readAttribute("property");
                        String index = columnNodes.readAttribute("index");
                        // When property reads as null, a numeric index names the column, 1 for
                        // DesignMin up to 6 for OverflowMode, and other numbers leave it null. The
                        // parse sits outside the try, so a non-numeric index throws
                        // NumberFormatException out of this method.
                        if (column == null && index != null) {
                            switch (Integer.parseInt(index)) {
                                case 1: column = "DesignMin"; break;
                                case 2: column = "DesignMax"; break;
                                case 3: column = "IsInteger"; break;
                                case 4: column = "ProposedType"; break;
                                case 5: column = "RoundMode"; break;
                                case 6: column = "OverflowMode"; break;
                            }
                        }
                        String type = columnNodes.readAttribute("type");
                        String value = columnNodes.readAttribute("value");
                        Object data = null;
                        try {
                            // type is a simple java.lang class name built from its String
                            // constructor; type Double with value 2.5 gives a Double, matching
                            // what serializeAnnotations writes. Any failure here is printed and
                            // only that column is skipped.
                            Class<?> dataClass = Class.forName("java.lang." + type);
                            data = dataClass.getConstructor(String.class).newInstance(value);
                            // Going through setAnnotationData drops values equal to the proposed
                            // ones and lets a later ProposedType or range entry clear the other
                            // side.
                            setAnnotationData(functionName, variableName, column, data);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }               
                }
            }
        }
    }
    
    /**
     * Transforms the annotations into an xml form:
     * <ProposedTypesTableAnnotations>
     *  <Function name="{MATLAB Function Name}">
     *      <Variable name="{MATLAB Variable Name}">
     *          <Column property="{Column Property}" type="{JavaType Class Name}" value="{String Value}" />
     *          ...
     *      </Variable>
     *      ...
     *  </Function>
     *  ...
     * </ProposedTypesTableAnnotations>
     * @return null if serialization fails; otherwise xml of the annotation data
     */
    public XmlReader serializeAnnotations() {
        synchronized (fLock) {
            try {
                XmlWriter annotationsNode = XmlApi.getInstance().create(
                        "ProposedTypesTableAnnotations");
                for (Map.Entry<String, FunctionData> functionEntry : fAnnotationsMap.entrySet()) {
                    XmlWriter functionNode = annotationsNode.createElement("Function");
                    functionNode.writeAttribute("name", functionEntry.getKey());
                    Map<String, LinkedHashMap<String, Object>> variables = functionEntry.getValue().getVariables();
                    for (Map.Entry<String, LinkedHashMap<String, Object>> variableEntry : variables.entrySet()) {
                        XmlWriter variableNode = functionNode.createElement("Variable");
                        variableNode.writeAttribute("name", variableEntry.getKey());
                        Map<String, Object> columns = variableEntry.getValue();
                        for (Map.Entry<String, Object> columnEntry : columns.entrySet()) {
                            Object columnValue = columnEntry.getValue();
                            // Null values are skipped, as there is no class to write for the type
                            // attribute.
                            if (columnValue != null) {
                                XmlWriter columnNode = variableNode.createElement("Column");
                                columnNode.writeAttribute("property", columnEntry.getKey());
                                columnNode.writeAttribute("value", columnValue.toString());
                                columnNode.writeAttribute("type", columnValue.getClass().getSimpleName());
                            }
                        }
                    }
                }
                // The written XML is parsed again so callers get a reader, the form
                // deserializeAnnotations takes.
                String outputXml = annotationsNode.getXML();
                XmlReader reader = XmlApi.getInstance().read(outputXml);
                return reader;
            } catch (IOException x) {
                return null;
            }
        }
    }
}
