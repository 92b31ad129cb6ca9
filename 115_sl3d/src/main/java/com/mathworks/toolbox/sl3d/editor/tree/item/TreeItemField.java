package com.mathworks.toolbox.sl3d.editor.tree.item;

import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

/**
 * <p>Title: Scene Graph Editor</p>
 * <p>Description: VRML97 Editor</p>
 */
public class TreeItemField extends TreeItem {

    /**
     * Value of the field. If it is an MFString, the values are stored in fValues
     */
    String fValue = "";
    /**
     * Nature of the field(e.g. field, eventIn, eventOut, exposedField)
     */
    String fAccess = "";
    /**
     * If value was set through IS statement
     */
    boolean fMapped = false;
    /*
     * True if this field has its default value (according to the VRML specifications).
     */
    boolean fValueIsDefault = false;
    /**
     * List of the values for the MFString case
     */
    ArrayList<String> fValues = new ArrayList<String>();

    /**
     * Constructor
     * @param tree SceneTree
     * @param name Name of the field
     * @param fType Type of the field
     * @param fAccess Nature of the field(e.g. field, eventIn, eventOut, exposedField)
     * @param fValue Value of the field
     * @param fMapped If value was set through IS statement
     */
    public TreeItemField(SceneTree tree, String name, String fType, String fAccess, String fValue, boolean fMapped) {
        // Fields are assigned directly, not through setValue, so no tree-model refresh is queued
        // for the initial value.
        this(tree, name, fType);
        this.fValue = fValue;
        this.fAccess = fAccess;
        this.fMapped = fMapped;
    }

    /**
     * Constructor for MFString
     * @param tree SceneTree
     * @param name Name of the field
     * @param fAccess Nature of the field(e.g. field, eventIn, eventOut, exposedField)
     * @param fValues List of values
     */
    public TreeItemField(SceneTree tree, String name, String fAccess, String[] fValues) {
        // The type is fixed to MFString before setValue runs, so the values go into fValues and
        // fValue stays empty.
        super(tree, name, "MFString");
        setValue(fValues);
        this.fAccess = fAccess;
    }

    public TreeItemField(SceneTree tree, String name, String fType) {
        super(tree, name, fType);
    }

    /**
     * Get the value of the field.
     * @return The value of the field.If the type of the field is MFString the return value has more than one element
     */
    public String[] getValue() {
        // MFString returns a new array built from fValues and ignores fValue. Other types always
        // return one element, even when fValue is empty.
        if (fType.equals("MFString")) {
            return fValues.toArray(new String[0]);
        }
        return new String[] {fValue};
    }

    /**
     * Set the value of the field
     * @param value The value of the field
     */
    public void setValue(String value) {
        // Null becomes an empty array, which clears an MFString list or sets any other type to "".
        if (value == null) {
            setValue(new String[0]);
        } else {
            setValue(new String[] {value});
        }
    }

    /**
     * Set the value of the field.
     * @param values The value of the field. If the Field is MFString the parameter can have more than one value
     */
    public void setValue(String[] values) {
        // MFString replaces the whole list, and null or empty input leaves it empty. Other types
        // keep only the first element, so {"1","2"} on an SFInt32 stores "1".
        if (fType.equals("MFString")) {
            fValues.clear();
            if (values != null && values.length > 0)
                fValues.addAll(Arrays.asList(values));
        } else {
            if (values != null && values.length > 0)
                fValue = values[0];
            else
                fValue = "";
        }
        // The model notification is queued on the Swing event thread, so the displayed label
        // changes only after this call has returned.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((DefaultTreeModel)fTree.getModel()).nodeChanged(TreeItemField.this);
            }
        });
    }

    /**
     * Get the nature of the field.
     * @return The nature of the field (eventIn, eventOut, exposedField, field)
     */
    public String getAccess() {
        return fAccess;
    }

    /**
     * Return the string denoting the icon name of the field's type
     * @return The string denoting the icon
     */
    public String getBaseIconName() {
        // Node-valued fields show the tagged state. Other fields use the access name as the icon
        // name, or "untagged" when the access is empty.
        if (fType.equals("SFNode") || fType.equals("MFNode"))
            return (fTagged) ? "tagged" : "untagged";
        else if ( !fAccess.isEmpty())
            return fAccess;
        return "untagged";
    }

    /**
     * Get the string label of this item including type and value.
     * @return The string label of this item.
     */
    public String getTreeLabel(boolean withTagged) {
        // A field "size" of type SFVec3f with value "1 1 1" and withTagged gives "size (SFVec3f):
        // 1 1 1".
        String fDesc = "";
        if (fType.length() > 0)
            fDesc = " (" + fType + ")";
        fDesc = fName + ((withTagged) ? fDesc : "");
        // A mapped field shows the IS target in place of a value, whatever its access.
        if (fMapped)
            return fDesc + " IS " + fValue;
        // Events carry no value, so only the name and type are shown.
        if (fAccess.equals("eventIn") || fAccess.equals("eventOut"))
            return fDesc;
        // A non-empty fValue wins. Otherwise an MFString shows its list as ": [a, b]", and any
        // other type shows nothing after the name.
        return fDesc + (fValue.length() > 0 ? ": " + fValue : (fType.equals("MFString") ? ": " + fValues.toString() : ""));
    }

    /**
     * Get the string label of this item (withou value)
     */
    public String getLabel(boolean withTagged) {
        String fDesc = "";
        if (fType.length() > 0)
            fDesc = " (" + fType + ")";
        fDesc = fName + ((withTagged) ? fDesc : "");
        return fDesc;
    }

    /**
     * Is the node editable?
     */
    public boolean isEditable() {
        // Under an EXTERNPROTO only the url field can be edited.
        if (getParent() instanceof TreeItemExternProto) {
            if (fName.equals("url"))
                return true;
            return false;
        }
        // Empty access, eventIn and eventOut are never editable. Node-valued and ROOT types are
        // not editable either.
        if( ! fAccess.isEmpty() && !fAccess.equals("eventIn") && !fAccess.equals("eventOut")) {
            if (!fType.equals("SFNode") && !fType.equals("MFNode") && !fType.equals("ROOT"))
                return true;
            return false;
        }
        return false;
    }

    /**
     * Has the node comments?
     */
    public boolean hasComment() {
        // && binds tighter than ||, so this is true for an empty type or for a field or
        // exposedField of node type.
        if ( fType.isEmpty() || (fAccess.equals("field") || fAccess.equals("exposedField")) && (fType.equals("SFNode") || fType.equals("MFNode")))
            return false;
        return true;
    }

    /*
     * Set the field as beeing default or not
     */
    public void setFieldDefaultValueFlag(boolean is){
        fValueIsDefault = is;
    }

    /*
     * Get the state of the default value flag.
     */
    public boolean getFieldDefaultValueFlag(){
        return fValueIsDefault;
    }

    /**
     * Give the information that the field has to be saved
     */
    public void setTagged() {
        // Tagging goes to the parent, never to the field itself. A detached field does nothing.
        TreeItem fParent = (TreeItem)getParent();
        if (fParent != null)
            fParent.setTagged();
    }

    /**
     * has edition feature instant response?
     */
    public boolean hasEditInstantResponse() {
        // Only these scalar types get instant response while editing.
        return fType.equals("SFBool") || fType.equals("SFFloat") || fType.equals("SFInt32") || fType.equals("SFString") || fType.equals("SFTime");
    }

    /**
     * Does the field can have MultipleFields?
     */
    public boolean isMultiLineField() {
        // SFImage counts as multi-line even though it is single-valued.
        return fType.startsWith("MF") || fType.equals("SFImage");
    }

    /**
     * Is the field is an optional Field in ScriptNode or ProtoDeclare?
     */
    public boolean isInterfaceOptionalField() {
        // Under a PROTO every item except a TreeItemMultipleNodesParent counts. Under a Script
        // node every field except url, directOutput and mustEvaluate counts.
        return ((getParent() instanceof TreeItemProto) && !(this instanceof TreeItemMultipleNodesParent)) ||
               ((getParent() instanceof TreeItemScriptNode) && !getName().equals("url") && !getName().equals("directOutput") && !getName().equals("mustEvaluate"));
    }

    /**
     * Set the value of the field. The value was set through IS statement
     * @param value The value of the field (the name of the definition).
     */
    public void setMappedContents(String value) {
        // The mapped flag is set before the value is stored, so the queued refresh shows the " IS
        // " label.
        fMapped = true;
        setValue(value);
    }

    /**
     * Return true if the value of the field was set through IS statement
     * @return True if the value of the field was set through IS statement
     */
    public boolean hasMappedContents() {
        return fMapped;
    }

    /**
     * Checks if the combination of two field declaration event types is allowed.
     * Mapping rules as specified in VRML-2.0 statement:
     * an exposedField maps only to an exposedField, while field, eventIn and eventOut
     * map to an exposedField or to the same access type.
     */
    public static boolean prototypeMappingRuleEnabled(String oldFieldName, String newFieldName) {
        // An unknown old access type always gives false. Either argument being null throws
        // NullPointerException.
        if (oldFieldName.equals("exposedField")) {
            return newFieldName.equals("exposedField");
        }
        if (oldFieldName.equals("field")) {
            return newFieldName.equals("exposedField") || newFieldName.equals("field");
        }
        if (oldFieldName.equals("eventIn")) {
            return newFieldName.equals("exposedField") || newFieldName.equals("eventIn");
        }
        if (oldFieldName.equals("eventOut")) {
            return newFieldName.equals("exposedField") || newFieldName.equals("eventOut");
        }
        return false;
    }

    /**
     * Add an empty route to the node
     */
    public void matlabAddEmptyRoute() {
        callMatlabAsynchronously(new Object[]{"addEmptyRoute"});
    }

    /**
     * Add a node to this nodetype
     * @param type Type of the new node
     */
    public void matlabAddChildNode(String type) {
        callMatlabAsynchronously(new Object[]{"addNode", type, "new"});
    }

    public void matlabDeleteChild() {
        callMatlabAsynchronously(new Object[]{"deleteChildNode"});
    }

    public void matlabDeleteChildren() {
        callMatlabAsynchronously(new Object[]{"deleteAllNodes"});
    }

    public void matlabSetValue(String value) {
        // The field type is sent with the value string and the item itself.
        callMatlabAsynchronously(new Object[]{"setField", this, fType, value});
    }

    public void matlabSetValue(List<String> values) {
        // MFString values are sent as a list rather than a single string.
        callMatlabAsynchronously(new Object[]{"setMFStringField",this, values});
    }

    public void matlabAddUsedNode(String name) {
        callMatlabAsynchronously(new Object[]{"addUsedNode", name});
    }

    public void matlabInsertComponent() {
        callMatlabAsynchronously(new Object[]{"insertComponent"});
    }

    public void matlabInsertFromSTLFile() {
        callMatlabAsynchronously(new Object[]{"insertFromSTLFile"});
    }

    public void matlabInsertFromXMLFile() {
        callMatlabAsynchronously(new Object[]{"insertFromXMLFile"});
    }

    public void matlabInsertMaterial() {
        callMatlabAsynchronously(new Object[]{"insertMaterial"});
    }

    public void matlabInsertTexture() {
        callMatlabAsynchronously(new Object[]{"insertTexture"});
    }

    public void matlabInsertFromOtherLocation() {
        callMatlabAsynchronously(new Object[]{"insertFromOtherLocation"});
    }

    public void matlabInlineFile() {
        callMatlabAsynchronously(new Object[]{"inlineFile"});
    }

    public void matlabPasteChild(boolean asInstance) {
        callMatlabAsynchronously(new Object[]{"pasteChild", asInstance});
    }

    public void matlabSetName(String name) {
        // The item is identified to the handler by parent, current name and access, because a name
        // alone may not be unique.
        callMatlabAsynchronously(new Object[]{"renameScriptOrProtoInterfaceItem", getParent(), getName(), name, fAccess});
    }

    public void matlabDelete() {
        callMatlabAsynchronously(new Object[]{"deleteScriptOrProtoInterfaceItem", getParent(), getName(), fAccess});
    }

    public void matlabDeleteISMapping() {
        // Deleting uses the same setISMapping command, with an empty target.
        callMatlabAsynchronously(new Object[]{"setISMapping", getParent(), getName(), ""});
    }

    public void matlabSetISMapping(String isField) {
        callMatlabAsynchronously(new Object[]{"setISMapping", getParent(), getName(), isField});
    }

    public void matlabAddProtoInstance(String type) {
        // Proto instances are added through the same addNode command as built-in node types.
        matlabAddChildNode(type);
    }

    public void matlabOpenInViewer() {
        callMatlabAsynchronously(new Object[]{"openInViewer", this});
    }

    public void matlabOpenInEditor() {
        callMatlabAsynchronously(new Object[]{"openInEditor", this});
    }

    public void matlabAddProtoDeclaration(boolean isField) {
        callMatlabAsynchronously(new Object[]{"addProtoDeclaration", isField});
    }
}
