/*
 * Mirrors one menu object's properties in a tree node and keeps the two in step. Each setter
 * updates the cached field only when the value differs, then sends it to MATLAB through
 * MenuEditorLooper with a PropertySetObserver. When that call completes, the observer asks fTarget
 * to refresh the layout and posts a change to the layout ObjectRegistry. The constructor asks for
 * all properties of a nonzero handle, and PropertyGetObserver copies the returned name/value
 * arrays into the fields. A setter's completion calls fTarget directly, so setTarget must run
 * before any setter's call completes.
 */
package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;

import java.util.Vector;

public class MenuNode {
    //types of menu nodes
    public static final int ROOT = 0;
    public static final int UIMENU = 1;
    public static final int UICONTEXTMENU = 2;
    /**
     * Count of the type constants above, one past the highest value.
     */
    public static final int NUM_TYPES = 3;
    
    // command target asked to update after property changes
    private MWCommandTarget fTarget;
    
    // basic attributes of the node
    private int fType;
    /**
     * A value of 0.0 marks a node with no menu object behind it, such as the root, and
     * updateMenuNode then fetches nothing.
     */
    private double fHandle;
    private UDDObject fMenu;
    
    // other properties of the node
    private String fLabel;
    private String fTag;
    private String fCallback;
    private boolean fChecked;
    private boolean fSeparator;
    private boolean fEnabled;
    private String fAccelerator;
    
    // the parent of the node
    private MenuNode fParent;
    
    // the children of the node
    private Vector fChildren;
        
    /**
     * Fields start at defaults (enabled true, everything else null or false), and the getters
     * return them until PropertyGetObserver fills in the fetched values. menuEditor may be null;
     * in that case the fetched values are stored but no controls are refreshed.
     */
    public MenuNode(int type, double menuHandle, UDDObject menuObject, MenuEditor menuEditor) {
        fType = type;
        fHandle = menuHandle;
        fMenu = menuObject;
        fParent = null;
        fChildren = new Vector();
        // set default values
        fLabel = null;
        fTag = null;
        fCallback = null;
        fChecked = false;
        fSeparator = false;
        fEnabled = true;  
        fAccelerator = null;

        updateMenuNode( menuEditor );
    }
    
    /**
     * Builds a root node with handle 0.0, no menu object and no editor, so no property fetch takes
     * place.
     */
    public MenuNode(){
        this(MenuNode.ROOT, 0.0, null, null);
    }
    
    /**
     * A null child is ignored; otherwise the child is appended and its parent pointer set to this
     * node.
     */
    public void addChild(MenuNode child){
        if (child != null) {
            fChildren.addElement(child);
            child.setParent( this );
        }
    }    
    
    public void removeChild( MenuNode child )
    {
        if (child != null) {
            fChildren.removeElement( child );
            child.setParent( null );
        }
    }
    
    public double getHandle() {
        return fHandle;
    }
    
    public UDDObject getUDDNode() {
        return fMenu;
    }
    
    public int getType() {
        return fType;
    }
    
    public String getLabel() {
        return fLabel;
    }
    
    /**
     * label must be non-null because equals is called on it. An unchanged label sends nothing to
     * MATLAB.
     */
    public void setLabel( String label ) {
        if (!label.equals(fLabel)) {
            fLabel = label;
            MenuEditorLooper.doSetProperty(fHandle, "Label", label, new PropertySetObserver());
        }
    }
    
    public String getTag() {
        return fTag;
    }
    
    /**
     * When the previous tag was null, only the field is set and nothing is sent. For example, the
     * first fetch sets "menu1" silently, and a later setTag("file") calls updateTag.
     */
    public void setTag(String tag) {
        if (!tag.equals(fTag)) {
            String oldTag = fTag;
            fTag = tag;
            if (oldTag != null) {
                updateTag(fTag);
            }
        }
    }
    
    /**
     * Wraps the handle as a Double in a one-element array and sends the current fTag, not the
     * argument.
     */
    void updateTag(String oldTag) {
        Object[] handle = new Object[1];
        handle[0] = new Double(fHandle);
        MenuEditorLooper.updateTag( handle, fTag, new PropertySetObserver() );
    }
    
    public String getCallback() {
        return fCallback;
    }
    
    public void setCallback(String callback) {
        if (!callback.equals(fCallback)) {
            fCallback = callback;
            MenuEditorLooper.doSetProperty(fHandle, "Callback", callback, new PropertySetObserver());
        }
    }
    
    /**
     * Opens the callback editor for this menu in the editor's figure. A successful call fires a
     * registry change through EditCallbackObserver.
     */
    public void editCallback( MenuEditor menuEditor ){
    //bring up the editor
        Object[] handle = new Object[1];
        handle[0] =new Double(fHandle);
        MenuEditorLooper.viewCallback( new Double( menuEditor.getFigHandle() ), handle, "Callback", 
                new MenuNode.EditCallbackObserver(this) );
    }   
    
    /**
     * Brings up the inspector first, then points it at this node's UDD object.
     */
    public void inspectMenuProperty() {
        LayoutEditor.showInspector();
        MLInspectorServices.inspectObject(this.getUDDNode());
    }
    
    public boolean getSeparator() {
        return fSeparator;
    }
    
    public void setSeparator(boolean separator) {
        if (fSeparator != separator) {
            fSeparator = separator;
            // Boolean properties go to MATLAB as "on"/"off", the same strings updateProperties
            // reads back.
            MenuEditorLooper.doSetProperty(fHandle, "Separator", separator ? "on" : "off", new PropertySetObserver());
        }
    }
    
    public boolean getChecked() {
       return fChecked;
    }
    
    public void setChecked(boolean checked) {
        if (fChecked != checked) {
            fChecked = checked;
            MenuEditorLooper.doSetProperty(fHandle, "Checked", checked ? "on" : "off", new PropertySetObserver());
        }
    }
    
    public boolean getEnabled(){
        return fEnabled;
    }
    
    
    public void setEnabled(boolean enabled) {
        if (fEnabled != enabled) {
            fEnabled = enabled;
            MenuEditorLooper.doSetProperty(fHandle, "Enable", enabled ? "on" : "off", new PropertySetObserver());            
        }
    }
    
    public String getAccelerator() {
        return fAccelerator;
    }
    
    public void setAccelerator(String accelerator) {
        if (!accelerator.equals(fAccelerator)) {
            fAccelerator = accelerator;
            MenuEditorLooper.doSetProperty(fHandle, "Accelerator", accelerator, new PropertySetObserver());
        }
    }
    
    void setTarget(MWCommandTarget target){
        fTarget = target;
    }
    
    protected Vector getChildren(){
        return fChildren;
    }
                
    /**
     * True only for a node whose parent is of type ROOT, meaning a top-level menu. The root itself
     * has no parent and returns false.
     */
    boolean isRoot()
    {
        return fParent != null && fParent.getType() == MenuNode.ROOT;
    }
    
    private void setParent( MenuNode newParent ) {
        fParent = newParent;
    }
    
      
    /**
     * Listeners on the layout registry see this, for example LayoutToolHandler.objectChanged,
     * which refreshes the layout and sends the "update" tool action. A node without a menu object
     * fires nothing.
     */
    void fireObjectChangedEvent() {
        /*
         * fire a property change event
         */
    	if (fMenu != null)
    		ObjectRegistry.getLayoutRegistry().change(new Object[] { fMenu });
    }
    
    void updateMenuNode(MenuEditor menuEditor) {
        if (fHandle != 0.0) {
            /*
             * fetch the properties of the menu
             */
            MenuEditorLooper.doGetProperty( fHandle, new PropertyGetObserver(menuEditor, this));
        }
    }
    
    /**
     * properties[0] holds field names and properties[1] the values at the same positions. Unknown
     * names are skipped. For example, names {"Label","Checked"} with values {"File","off"} give
     * fLabel "File" and fChecked false. Tag goes through setTag, so the first tag received is
     * stored without being sent back.
     */
    private void updateProperties( Object[] properties ){
        if (properties != null){
            Object[] filedNames = (Object[])properties[0];
            Object[] fieldValues = (Object[])properties[1];
            
            for (int i = 0; i<filedNames.length; i++){
                                
                if (filedNames[i].equals("Accelerator"))
                    fAccelerator = getValueString(fieldValues[i]);
                else if (filedNames[i].equals("Callback"))
                    fCallback = getValueString(fieldValues[i]);
                else if (filedNames[i].equals("Checked"))
                    fChecked = fieldValues[i].equals("on");
                else if (filedNames[i].equals("Enable"))
                    fEnabled = fieldValues[i].equals("on");
                else if (filedNames[i].equals("Label"))
                    fLabel = getValueString(fieldValues[i]);
                else if (filedNames[i].equals("Separator"))
                    fSeparator = fieldValues[i].equals("on");
                else if (filedNames[i].equals("Tag"))
                    setTag(getValueString(fieldValues[i]));
                
            }
            
            
        }
    }
    
    
    /**
     * A Character becomes a one-character String and a String is returned unchanged; any other
     * value, including null, gives "".
     */
    private static String getValueString(Object fieldValue) {
        String valueString = "";
        if (fieldValue instanceof Character) {
            Character cc = (Character)fieldValue;
            valueString = new String(new char[] { cc.charValue() });
        } else if (fieldValue instanceof String) {
            valueString = (String)fieldValue;
        }
        return valueString;
    }
    
   
    /**
     * Runs whatever the execution status: it refreshes the layout through fTarget, then notifies
     * the registry.
     */
    private class PropertySetObserver implements CompletionObserver{
 
        public void completed( int ID, Object obj ) {
            fTarget.doCommand(LayoutEditor.getContentChangeCommandID());//ask the layout to update
            MenuNode.this.fireObjectChangedEvent();

        }
    }
    
    private class PropertyGetObserver implements CompletionObserver {
        private MenuEditor fEditor;
        private MenuNode fNode;
        
        public PropertyGetObserver(MenuEditor editor, MenuNode theNode) {
            fEditor = editor;
            fNode = theNode;
        }
        
        public void completed( int ID, Object obj ) {     
            // Properties are copied only when the call succeeded (status 0) and returned an
            // Object[]; the editor then gets the combined flag value 3.
            if (Matlab.getExecutionStatus(ID) == 0 && obj != null && obj instanceof Object[]) {
                fNode.updateProperties( (Object[])obj );
                if (fEditor != null) fEditor.updateControls( 2 | 1 );
            }
        }
    }
    
    private class EditCallbackObserver implements CompletionObserver
    {
        private MenuNode fNode;
        
        public EditCallbackObserver( MenuNode menuNode ) {
            fNode = menuNode;
        }
        
        public void completed( int ID, Object obj )
        {
            // Only a successful callback edit (status 0) is reported to the registry.
            if (Matlab.getExecutionStatus( ID ) == 0) {
                fNode.fireObjectChangedEvent();
            }
        }       
    }
    
}
