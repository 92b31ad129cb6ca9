/*
 * Builds a split-pane viewer for the requirement links of one model or file under one requirement
 * system, with an outline tree on the left and a property-manager list on the right. Requirement
 * lookups and edits go to MATLAB through Matlab.feval or eval, and the tree, list and actions are
 * updated inside the CompletionObserver callbacks. setFile is the entry point: when MATLAB
 * answers, it installs a ReqModel in the tree, which on the first model triggers generateUI, then
 * records the file and fires a "file" property change that enables the file-dependent actions. The
 * current file, the view mode and the highlight flag are shared state, each announced as a
 * property change. Resource keys formed as an operation prefix plus the system name decide which
 * operations a system allows.
 */
package com.mathworks.toolbox.reqmgt;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.toolbox.reqmgt.ui.AbstractAction;
import com.mathworks.toolbox.reqmgt.ui.EditCellEvent;
import com.mathworks.toolbox.reqmgt.ui.EditCellListener;
import com.mathworks.toolbox.reqmgt.ui.ProjectViewerInterface;
import com.mathworks.toolbox.reqmgt.ui.Table;
import com.mathworks.toolbox.reqmgt.ui.Tree;
import com.mathworks.toolbox.reqmgt.ui.TreeNode;
import com.mathworks.toolbox.reqmgt.ui.Util;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Implements both viewer interfaces so the nested actions can be handed this object as their
 * parent and reach its tree, property manager and window.
 */
class ReqProjectViewer extends MWSplitter 
    implements ProjectViewerInterface, ReqProjectViewerInterface{
    
    /**
     * Static and shared by all viewers. Keys combine a prefix with the system name, e.g. "add"
     * plus "DOORS" gives "addDOORS". Values are parsed with new Boolean, so only "true" in any
     * case permits an operation. getString throws MissingResourceException for an absent key.
     */
    private static final transient ResourceBundle _resources =
        ResourceBundle.getBundle("com.mathworks.toolbox.reqmgt.resources.default");

    /**
     * Created by a field initializer, which runs after super(0) but before the constructor body
     * calls init, so init can already attach listeners to it.
     */
    private Tree _tree = new Tree();

    /**
     * Set once in init. getPropertyManager returns it cast to ItemListener and callers cast it
     * back to ReqPropertyManagerInterface, so the ReqPropertyManager instance must be both.
     */
    private ReqPropertyManagerInterface _propertyManager;
    
    /**
     * Set by the constructor. It selects the per-system resource keys and is the first argument of
     * most MATLAB calls.
     */
    private String _requirementSystem;

    /**
     * Bridge for the feval calls. Results arrive through CompletionObserver callbacks, not as
     * return values, so the code that depends on a result lives inside the observer.
     */
    private Matlab _matlab = new Matlab();

    /**
     * Created lazily by addPropertyChangeListener. While it is null, firePropertyChange does
     * nothing.
     */
    private PropertyChangeSupport _changeSupport;

    /**
     * Filled at the end of init in a fixed order and returned as is by getActions for menu
     * display.
     */
    private AbstractAction[] _actions;

    /* Kept as a field so addRequirement can disable it. */
    private AddAction addAction;

    /**
     * true shows all nodes and false only requirement nodes. setView passes it to
     * ReqUtil.setAllNodesVisible.
     */
    private boolean _view = true;

    /**
     * Holds the last value given to setHighLight. It is set before the rmhighlight call, whose
     * result is not checked.
     */
    private boolean _highLight = false;

    /**
     * Stays empty until the rmsystem call in setFile succeeds. HighLightAction treats the empty
     * value as allowing highlighting.
     */
    private String _file = new String();

    /**
     * Passes 0 to MWSplitter, then init wires the property manager, listeners and actions. The
     * panels are laid out later by generateUI, once a tree model arrives.
     */
    public ReqProjectViewer(final String requirementSystem){
        super(0);
        _requirementSystem = requirementSystem;
        init();
    }

    /** 
     * Called when component becomes available 
     */
    public void addNotify(){
        super.addNotify();
        // Set title and icon of the enclosing frame
        final Window window = Util.getWindow(this);
        // Only a Frame gets the title and icon. A window of another type is left as it is.
        if((window != null) && window instanceof Frame){
            final Frame frame = (Frame) window;
            // The title key is "title" plus the system name, e.g. "titleDOORS".
            frame.setTitle(_resources.getString("title" + _requirementSystem));
            // The image path comes from the "icon" key and is loaded relative to this class.
            frame.setIconImage( new MWImageResource(_resources.getString("icon"),ReqProjectViewer.class).getImage());
        }
    }
    
    /** 
     * Overides removeNotify. Turns off highlights when
     * window is closed.
     */
    public void removeNotify(){
        // Removal happens when the window closes. setHighLight(false) then asks MATLAB to turn
        // highlighting off if a model is loaded, and announces the highLight change either way.
        super.removeNotify();
        // Turn off highlighting when window is closed.
        setHighLight(false);
    }

    /** 
     * @return preferred size of window
     */
    public Dimension getPreferredSize(){
        // Fixed at 800 by 400 whatever the content.
        return new Dimension(800, 400);
    }

    /** 
     * @return outline viewer of window
     */
    public Tree getOutlineViewer(){
        return _tree;
    }
    
    /** 
     * @return property manager of window
     */
    public ItemListener getPropertyManager(){
        // Works only because ReqPropertyManager is an ItemListener. init registers it on the tree
        // so that node selection updates the list.
        return (ItemListener)_propertyManager;
    }

    /** 
     * @return array of AbstractAction for window
     */
    public AbstractAction[] getActions(){
        // Returns the array built in init itself, not a copy.
        return _actions;
    }
    
    /** 
     * @return my resources
     */
    public ResourceBundle getResourceBundle(){
        return _resources;
    }

    /** 
     * @return user interface component of window
     */
    public Component getUIComponent(){
        // The viewer itself is the component placed in a window. Actions use it to find their
        // Frame.
        return this;
    }
    
    /** 
     * Sets system file
     * @see #getFile
     */
    public void setFile(final String file){
        // The old value is taken now because _file is replaced only inside the callback.
        final String oldFile = _file;
        // rmsystem runs in MATLAB with the chosen path and nothing changes here until it
        // completes. A nonzero execution status leaves the tree, _file and the listeners
        // untouched.
        _matlab.feval("rmsystem",new Object[]{file},new CompletionObserver(){
                public void completed(final int id,final Object result){
                    if(Matlab.getExecutionStatus(id) == 0){
                        // The string MATLAB returns becomes the model's second argument.
                        // Installing the first model changes the tree's TreeModel from null, which
                        // init's listener uses to lay out the panels.
                        getOutlineViewer().setTreeModel(new ReqModel(file,(String)result,_requirementSystem));
                        // The model is installed before _file changes and before the "file" event
                        // fires, so listeners that react to the event already see the new tree.
                        _file = file;
                        // The Refresh, Synchronize, CheckSync, HighLight and view-mode actions
                        // enable or update themselves on this "file" event.
                        firePropertyChange("file",new Boolean(oldFile),file);
                    }
                }
            } );
    }

    /** 
     * @return system file
     * @see #setFile
     */
    public String getFile(){
        return _file;
    }
 
    /** 
     * @param view if true set Model visibility to view_all
     * else set Model visi to view_req_nodes
     * @see #getView
     */
    public void setView(final boolean view){
        // Returning when the value is unchanged avoids a tree reload and a redundant event.
        if(_view == view){
            return;
        }
        final boolean oldView = _view;
        _view = view;
        // The flag goes to ReqUtil first and the tree is reloaded afterwards, so the reload
        // applies the new filter.
        ReqUtil.setAllNodesVisible(_view);
        getOutlineViewer().reload();
        // Notify property change listeners
        firePropertyChange("view",new Boolean(oldView),new Boolean(_view));
    }

    /** 
     * @return if true Model visibility is view_all
     * @see #setView
     */
    public boolean getView(){
        return _view;
    }

    /** 
     * @param hiliteAncestors if true turns on hiliting else turns it off 
     * @see #getHighLight
     */
    public void setHighLight(final boolean hiliteAncestors){
        // The flag and the event change even when no model is loaded. Only the MATLAB call needs a
        // model.
        final boolean oldHighLight = _highLight;
        _highLight = hiliteAncestors;
        if(getOutlineViewer().getTreeModel() != null){
            // Arguments are the system name, the model's system twice, and "on" or "off". For
            // example, true with a loaded model gives {system, sys, sys, "on"}.
            Object[] args = new Object[] {_requirementSystem,
                                          ((ReqModel)getOutlineViewer().getTreeModel()).getSystem(),
                                          ((ReqModel)getOutlineViewer().getTreeModel()).getSystem(),
                                          hiliteAncestors ? "on" : "off"};
            // The empty observer means nothing is done with the outcome of rmhighlight.
            _matlab.feval("rmhighlight",args,new CompletionObserver(){
                    public void completed(int id,Object result){
                    }
                } );
        }
        // PropertyChangeSupport skips the event when old and new are equal, so reapplying the
        // current value announces nothing.
        firePropertyChange("highLight",new Boolean(oldHighLight),new Boolean(_highLight));
    }

    /** 
     * @return if true turned on hiliting of requirements else its off
     * @see #setHighLight  
     */
    public boolean getHighLight(){
        return _highLight;
    }

    /** 
     * Adds a listener for requirement view change events
     * @see #removePropertyChangeListener
     */
    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener){
        // Creation happens under the instance lock. init's registrations create the support object
        // during construction.
        if(_changeSupport == null){
            _changeSupport = new PropertyChangeSupport(this);
        }
        _changeSupport.addPropertyChangeListener(listener);
    }

    /** 
     * Removes a listener for requirement view changes
     * @see #addPropertyChangeListener
     */
    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener){
        // If no listener was ever added, there is nothing to remove.
        if(_changeSupport == null){
            return;
        }
        _changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Synchronizes  the requirements in the current requirement
     * system with the requirements in MATLAB/Simulink model or file.
     * @see #checkSync
     */
    public void synchronize(){
        // Arguments are the command "send", the current file, two empty strings and the system.
        String[] args =  new String[] {"send",getFile(),"","",_requirementSystem};
        _matlab.feval("reqmgruictl",args,new CompletionObserver(){
                public void completed(int status,Object result){
                    // On success the tree is reloaded so it shows the synchronized links. Any
                    // failure shows the shared error dialog.
                    if(Matlab.getExecutionStatus(status) == 0){
                        getOutlineViewer().reload();
                    } else {
                        displayErrDialog();
                    }
                }
            } );
    }

    /**
     * Check if the file has been saved since synchronizing to the requirement
     * system. Display a dialog if the file is not in sync with the current 
     * requirement system.
     * @param file file to check
     * @param alwaysDisplay if true dialog is always shown. If false only if out of sync.
     * @see #synchronize
     */
    public void checkSync(final String file,final boolean alwaysDisplay){
        
        // Does nothing unless the "checkSync" plus system resource is "true".
        if ((new Boolean(_resources.getString("checkSync" + _requirementSystem))).booleanValue()) {
            final boolean display = alwaysDisplay;
            // Unlike synchronize, this call passes the fixed string "DOORS" as the fifth argument
            // instead of _requirementSystem.
            final Object[] args = new Object[] {"getmodifieddate",file,"","","DOORS"};
            (new Matlab()).feval("reqmgruictl", args, new CompletionObserver() {
                    public void completed(int status, Object result) {
                        // was error thrown?
                        if (status == -1) {
                            // Status -1 is treated as a MATLAB error and reported against this
                            // viewer.
                            ReqUtil.displayErrDialog(getUIComponent());
                        }
                        else {
                            // The result is split on '|'. For example, "false|Model changed" gives
                            // check false and message "Model changed". A result with fewer than
                            // two tokens makes nextToken throw NoSuchElementException inside the
                            // callback.
                            StringTokenizer tokenizer = new StringTokenizer(result.toString(),
                                                                            "|");

                            /* first token is the sync status,
                               second is a message to display
                             */
                            boolean check = (new Boolean(tokenizer.nextToken())).booleanValue();
                            String message = tokenizer.nextToken();
                            /* display status if we are supposed to display always or
                               if the file is out of sync */
                            if (display) {
                                // With alwaysDisplay true the message is shown whatever the
                                // status. Otherwise only an out-of-sync status (check false)
                                // reaches the second branch.
                                displayDialog(message);
                            }
                            else if (check == false) {
                                displayDialog(message);
                            }
                        }
					
                    }
                } );
        }

    }

    /** 
     * View the requirement in the Requirements Management tool.
     * @throws IOException when the requirement system table cannot be read
     */
    public void viewRequirement() 
        throws IOException{
        // Reads the first selected row of the LIST table: column 0 is the requirement document and
        // column 1 the location.
        final Table table = (Table) ((ReqPropertyManagerInterface)getPropertyManager()).getPropertyViewer("LIST");
        final String perspective = table.getItemString(table.getFirstSelectedItem(),0);
        final String location = table.getItemString(table.getFirstSelectedItem(),1);
        // For systems other than DOORS, the text in column 0 is the requirement.
        String requirement = perspective;
        /*
          For DOORS the requirement identifier comes from the selected node.
        */
        if(_requirementSystem.equals("DOORS")){
          // DOORS takes element 1 of the selected tree node's user object instead, so a node must
          // be selected.
          requirement = (String)((Object[])getOutlineViewer().getSelectedNode().getUserObject())[1]; 
        }
        // Other systems map the requirement's file extension to a system name. For example,
        // "spec.DOC" looks up "doc" and falls back to "HTML". That lookup can throw IOException
        // before MATLAB is called.
        String[] args = new String[] {"select",getFile(),location,requirement,_requirementSystem.equals("DOORS") ? _requirementSystem : getRequirementSystem(requirement)};
        _matlab.feval("reqmgruictl",args,new CompletionObserver(){
                public void completed(int status,Object result){
                    // Only a failure is reported. Success needs no further work here.
                    if(Matlab.getExecutionStatus(status) != 0){
                        displayErrDialog();
                    }
                }
            } );
    }
    
    /** 
     * View the block associated with the requirement selected
     * in the outline viewer. 
     * @see ReqProjectViewer#setFile
     */
    public void viewBlock() throws InterruptedException, MatlabException{
        // Without a selection there is no user object to read, so nothing is sent.
        if(getOutlineViewer().getSelectedNode() == null){
            return;
        }
        // Element 1 and the last element of the node's user object go to rmreqs together with the
        // model's system.
        final Object[] userObject = (Object[])getOutlineViewer().getSelectedNode().getUserObject(); 
        Object[] args = new Object[] {_requirementSystem,
                                      userObject[1],
                                      ((ReqModel)getOutlineViewer().getTreeModel()).getSystem(),
                                      userObject[userObject.length-1]};
        // Asks for three outputs. The observer reads output index 1 as a String array of block
        // names.
        _matlab.feval("rmreqs",args,3,new CompletionObserver(){
                public void completed(int status,Object result){
                    if(Matlab.getExecutionStatus(status) == 0){
                        // Get block name and open tool
                        String[] blocks =((String[])((Object[])result)[1]);
                        // Sends "display", the file, the first block name ("" when none are
                        // returned), element 1 and the system. The outcome of this second call is
                        // ignored.
                        String[] params = new String[] {"display",
                                                        getFile(),
                                                        blocks.length == 0 ? "" : blocks[0],
                                                        (String)userObject[1],
                                                        _requirementSystem};
                        _matlab.feval("reqmgruictl",params,new CompletionObserver(){
                                public void completed(final int status, final Object result){
                                }
                            } );
                    }
                }
            } );
    }
    
    /**
     * Adds a requirement. 
     * Enables the Add requirement line on the Property Manager
     * and puts a text field for adding a requirement. 
     * @throws Exception when unable to add requirement 
     */
    public void addRequirement() throws Exception{
        // Gated by the "add" plus system resource. Otherwise it throws with the addReqError text,
        // which AddAction turns into the error dialog.
        if ((new Boolean(_resources.getString("add" + _requirementSystem))).booleanValue()){
            final ReqPropertyManagerInterface propertyManager = (ReqPropertyManagerInterface)getPropertyManager();
            // On this platform version the list page is shown before the blank row is added. On
            // other versions it is shown after editing starts.
            if(PlatformInfo.isVersion118()){
                propertyManager.show("LIST");
            }
            /*
              Add an empty row in the Property Manager list. 
              This blank row is edited to enter the new requirement.
            */
            final String[] blankRow = {"",""};
            // The blank row's cells are what the user types into. Its commit comes back through
            // the edit listener set up in init.
            final Table table = (Table) propertyManager.getPropertyViewer("LIST");
            // The value returned by add goes straight to selectItem, so the blank row becomes the
            // selection that editRequirement opens.
            table.selectItem(table.add(blankRow));
            /* 
               Start editing the requirements. 
            */
            editRequirement();
            // Disable the add button
            addAction.setEnabled(false);
            // Add was just disabled and comes back only when AddAction.cellEdited sees an edit
            // event with ID 1 or 2. On the other platforms the list is shown last.
            if(!PlatformInfo.isVersion118()){
                propertyManager.show("LIST");
            }
        } else {
            throw new Exception(_resources.getString("addReqError"));
        }
    }

    /**
     * Edit a requirement. 
     * @throws Exception when unable to edit requirement 
     */
    public void editRequirement() throws Exception{
        // Gated by the "edit" plus system resource. It opens the cell editor on column 0 of the
        // first selected row, placed in that cell's rectangle.
        if ((new Boolean(_resources.getString("edit" + _requirementSystem))).booleanValue()){
            final Table propertyViewer = (Table) ((ReqPropertyManagerInterface) getPropertyManager()).getPropertyViewer("LIST");
            propertyViewer.showEditor(propertyViewer.getItemRect(propertyViewer.getFirstSelectedItem(), 0),propertyViewer.getFirstSelectedItem(), 0);
        } else {
            throw new Exception(_resources.getString("editReqError"));
        }
    }

    /**
     * Delete a requirement. 
     * @throws Exception when unable to delete requirement
     */
    public void deleteRequirement() throws Exception{
        // Gated by the "delete" plus system resource. A selected tree node and a selected list row
        // are both needed.
        if ((new Boolean(_resources.getString("delete" + _requirementSystem))).booleanValue()){
            final Table propertyViewer = (Table) ((ReqPropertyManagerInterface)getPropertyManager()).getPropertyViewer("LIST");
            // The file comes from element 1 of the selected node's user object. The document and
            // location come from the selected list row.
            final String file = (String)((Object[])getOutlineViewer().getSelectedNode().getUserObject())[1];
            final String perspective = propertyViewer.getItemString(propertyViewer.getFirstSelectedItem(),0);
            final String location = propertyViewer.getItemString(propertyViewer.getFirstSelectedItem(),1);
            // Uses the same slot layout as the cell-edit listener: system, file, old and new
            // document, old and new location, with both new values empty. For example, {"DOORS",
            // f, "a.doc", "", "#2", ""}.
            String[] args = new String[] {_requirementSystem,file,perspective,"",location,""};
            _matlab.feval("rmedit",args,new CompletionObserver(){
                    public void completed(int status,Object result){
                        if(Matlab.getExecutionStatus(status) == 0){
                            // After success the tree is reloaded and the selection refreshed, so
                            // the list drops the deleted row.
                            getOutlineViewer().reload();
                            refreshSelection();
                            // When highlighting is on, Simulink's set_param turns hiliteancestors
                            // off on the file, and the selection is refreshed again once that call
                            // returns.
                            if(getHighLight()){
                                _matlab.feval("set_param",
                                              new String[] {file,"hiliteancestors","off"},
                                              new CompletionObserver(){
                                                  public void completed(int status,Object result){
                                                      refreshSelection();
                                                  }
                                              } );
                            }
                        }
                    }
                } );
        } else {
            throw new Exception(_resources.getString("deleteReqError"));
        }
    }

    /**
     * Casts the enclosing window to Frame and shows the message in an MWAlert that carries the
     * frame's title. A window that is not a Frame raises ClassCastException here.
     */
    private void displayDialog(final String arg){
        final Frame frame = (Frame)Util.getWindow(this);
        new MWAlert(frame, frame.getTitle(), arg, 1);
    }

    /** 
     * Lays out the components of the split pane
     */
    private void generateUI(){       
        // Status button bar panel 
        final MWPanel statusPanel = new MWPanel(new BorderLayout());

		// The status bar is registered as a listener only here, so it hears "file" events only
		// after the first model has been installed.
		final ViewStatusBar viewStatusBar = new ViewStatusBar(this);
		addPropertyChangeListener(viewStatusBar);

		statusPanel.add(viewStatusBar,BorderLayout.NORTH);
        // The left side puts the view status bar above the outline tree.
        statusPanel.add(getOutlineViewer(),BorderLayout.CENTER);
        
        // Right side property panel 
        final MWPanel propsPanel = new MWPanel(new BorderLayout());
        // The path status bar follows tree selections and sits above the property manager's
        // component on the right.
        final PathStatusBar pathStatusBar = new PathStatusBar();
        getOutlineViewer().addItemListener(pathStatusBar);
        propsPanel.add(pathStatusBar,BorderLayout.NORTH);
        propsPanel.add(((ReqPropertyManagerInterface)getPropertyManager()).getUIComponent(),BorderLayout.CENTER);

        // Both sides are installed and the divider is given 0.3 before the final validate.
        setFirstComponent(statusPanel);
        setSecondComponent(propsPanel);
        setDividerLocation(0.3);
        // recalculate the panels size
        validate();
    }
    
    /**
     * Fires a property change event
     * @param  propertyName the property name
     * @param  oldValue the old value
     * @param  newValue the new value
     */
    public void firePropertyChange(final String propertyName,final Object oldValue,final Object newValue){
        // Any event fired before the first listener is registered is dropped.
        if(_changeSupport == null){
            return;
        }
        _changeSupport.firePropertyChange(propertyName,oldValue,newValue);
    }
    
    /** 
     * Initializes components of project viewer 
     */
    private void init(){
        
        // The property manager must exist first, because the tree listener and the action wiring
        // below read it through getPropertyManager.
        _propertyManager = new ReqPropertyManager(_requirementSystem);
        getOutlineViewer().addItemListener(getPropertyManager());
        getOutlineViewer().setExpandOnDoubleClick(false);
        // Layout is deferred: generateUI runs only when TreeModel changes from null to a model,
        // which is the first successful setFile, and not on later model changes.
        getOutlineViewer().addPropertyChangeListener(new PropertyChangeListener(){
                public void propertyChange(final PropertyChangeEvent evt){
                    /* lay out the panels once the first model is loaded. */
                    if(evt.getPropertyName().compareTo("TreeModel") == 0  
                       && evt.getOldValue() == null && evt.getNewValue() != null){
                        generateUI();
                    }
                }
            } );

        /* File and window actions. */
        final OpenAction openAction = new OpenAction(this,this);
        // Each action gets the viewer, and the window actions also get it as their
        // ProjectViewerInterface parent.
        final OpenCurrentSystemAction openCurrentSystemAction = new OpenCurrentSystemAction(this,this);
        final SynchronizeAction synchronizeAction = new SynchronizeAction(this);
        final CheckSyncAction checkSyncAction = new CheckSyncAction(this,this);
        final CloseWindowAction closeWindowAction = new CloseWindowAction(this,this);
        
        /* Req Editor Actions. Dependent on RequirementSystem */
        addAction = new AddAction(this);
        final EditAction editAction = new EditAction(this);
        final DeleteAction deleteAction = new DeleteAction(this);        
        final ViewReqAction viewReqAction = new ViewReqAction(this);
        /* View and help actions. */
        final ViewBlockAction viewBlockAction = new ViewBlockAction(this);  
        final HighLightAction highLightAction = new HighLightAction(this);
        final RefreshAction refreshAction = new RefreshAction(this);
        final ViewAllNodesAction viewAllNodesAction = new ViewAllNodesAction(this);
        final ViewReqNodesAction viewReqNodesAction = new ViewReqNodesAction(this);        
        final HelpAction helpAction = new HelpAction(this);
        /* Create Action Array of Actions available for changing in Menu. */
        final AbstractAction[] actions = new AbstractAction[] {openAction,closeWindowAction,synchronizeAction,
                                                               addAction,editAction,deleteAction,
                                                               viewReqAction,viewBlockAction,refreshAction,
                                                               viewAllNodesAction,viewReqNodesAction,helpAction,
                                                               openCurrentSystemAction,highLightAction,checkSyncAction};

        /* Listen to property changes of this viewer.  */
        addPropertyChangeListener(synchronizeAction);
        // These actions turn on with the first "file" event and keep their check states in step
        // with the "view" and "highLight" properties.
        addPropertyChangeListener(checkSyncAction);
        addPropertyChangeListener(refreshAction);
        addPropertyChangeListener(viewAllNodesAction);
        addPropertyChangeListener(viewReqNodesAction);
        addPropertyChangeListener(highLightAction);
        /* Add to Outline Viewer   */
        getOutlineViewer().addItemListener(viewBlockAction);
        getOutlineViewer().addItemListener(addAction);
        getOutlineViewer().addActionListener(viewBlockAction);

        /* Add to Property Viewer */
        final Table propertyViewer = (Table)((ReqPropertyManagerInterface)getPropertyManager()).getPropertyViewer("LIST");
        // List row selection drives the enabling of view, edit and delete. List action events run
        // ViewReqAction.
        propertyViewer.addItemListener(viewReqAction);
        propertyViewer.addItemListener(editAction);
        propertyViewer.addItemListener(deleteAction);
        propertyViewer.addActionListener(viewReqAction);
        // Add listener for editting in the property viewer  
        propertyViewer.addEditCellListener(new EditCellListener(){
            public void cellEdited(final EditCellEvent evt){
                final Table tab = (Table)evt.getSource();
                // ID 0 is ignored and ID 2 only refreshes the selection. Any other ID is a
                // finished edit, which is sent to MATLAB.
                if(evt.getID() == 0){
                    return;
                } else {
                    if(evt.getID() == 2){
                        refreshSelection();
                    } else {
                        final String oldValue = evt.getOldValue();
                        final String newValue = evt.getNewValue();
                        // colId is the edited column: 0 for the document, anything else for the
                        // location.
                        final int colId = evt.getColumnReference();
                        
                        final TreeNode node = getOutlineViewer().getSelectedNode();
                        // Without a selected node there is no file to edit, so the edit is
                        // dropped.
                        if(node == null){
                            return;
                        }
                        
                        final Object[] userObj = (Object[])node.getUserObject();
                        final String systemFile = (String)userObj[1];
                        
                        
                        // The row's current cell texts fill the half of the query that did not
                        // change.
                        final String perspective = tab.getItemString(tab.getFirstSelectedItem(),0);
                        final String location = tab.getItemString(tab.getFirstSelectedItem(),1);

                        // Slots are: 0 system, 1 file, 2 and 3 old and new document, 4 and 5 old
                        // and new location, 6 element 3 of the node's user object.
                        String[] query = new String[7];
                        if(colId == 0){
                            // An empty new value is discarded
                            if(newValue.equals("") ){
                                // An empty document name is never sent. Reloading the node puts
                                // the list back as it was.
                                getOutlineViewer().reload(getOutlineViewer().getSelectedNode());
                                return;
                            }
                            // For example, changing column 0 from "a.doc" to "b.doc" at location
                            // "#3" gives slots 2 to 5 as "a.doc", "b.doc", "#3", "#3".
                            query[2] = oldValue;
                            query[3] = newValue;
                            query[4] = location;
                            query[5] = location;
                        } else {
                            // Editing the location keeps the document in both slots 2 and 3 and
                            // puts the old and new location in slots 4 and 5.
                            query[2] = perspective;
                            query[3] = perspective;
                            query[4] = oldValue;
                            query[5] = newValue;
                        }
                        
                        query[0] = _requirementSystem;
                        query[1] = systemFile;            //file
                        query[6] = (String)userObj[3];
                        
                        _matlab.feval("rmedit",query,new CompletionObserver(){
                                public void completed(int status,Object result){
                                    if(Matlab.getExecutionStatus(status) == 0){
                                        // On success only the selected node is reloaded. The list
                                        // is then rebuilt, and the current highlight value is sent
                                        // to MATLAB again without a property event, because the
                                        // value is unchanged.
                                        getOutlineViewer().reload(getOutlineViewer().getSelectedNode());
                                        // Refresh
                                        refreshSelection();
                                        
                                        // Reapply the current highlighting
                                        setHighLight(getHighLight());
                                    } else {
                                        // Edit failed: report the error and hide the editor
                                        ReqUtil.displayErrDialog(tab);
                                        tab.hideEditor();
                                    }
                                }
                            } );
                    }
                }
            }
        } );
        // AddAction also hears edit events, so it can enable itself again after the blank row from
        // addRequirement has been edited.
        propertyViewer.addEditCellListener(addAction);
        // make Actions available for menu display
        _actions = actions;
    }

    /**
     * Shows the BLANK page, then deselects and reselects the current node so the selection is
     * applied again. With no selected node, the blank page stays.
     */
    private void refreshSelection(){
        (((ReqPropertyManagerInterface)getPropertyManager())).show("BLANK");
        final TreeNode obj = getOutlineViewer().getSelectedNode();
        if(obj == null){
            return;
        }
        /* Deselect and reselect so the property manager updates. */
        getOutlineViewer().select(obj,false);
        getOutlineViewer().select(obj,true);
    }
   
    /* Looks up the requirement system from the file extension of the requirement. */
    private String getRequirementSystem(String perspective) 
        throws IOException{
        // Loads reqsystem.properties next to this class on every call. The finally block closes
        // the stream even when load fails.
        Properties properties = new Properties();
        final InputStream in = getClass().getResourceAsStream("resources/reqsystem.properties");
        try{
            properties.load(in);
        } finally {
            if(in != null){
                in.close();
            }
        }
        // Keeps the text after the last dot and lowercases it, so "Spec.HTM" becomes "htm". With
        // no dot, lastIndexOf gives -1 and the whole string is used.
        perspective = perspective.substring(perspective.lastIndexOf(".")+1);
        perspective = perspective.toLowerCase();
        // Unknown extensions default to HTML
        if(properties.get(perspective) == null){
            return "HTML";
        } else {
            return (String)properties.get(perspective);
        }
    }

    /**
     * Shared by the actions to report any failure against this viewer.
     */
    private void displayErrDialog(){
        ReqUtil.displayErrDialog(this);
    }
  
   /*----------------------
     Action Objects.
     ----------------------*/
   
    private static class DeleteAction extends AbstractAction implements ItemListener{      

        /**
         * The back-reference lets the action call the viewer and read its resources and system
         * name.
         */
        private final ReqProjectViewer viewer;

        /**
         * The NAME value plus "Image" names the icon resource. If loading fails, the action simply
         * has no icon. It starts disabled until a list row is selected.
         */
        public DeleteAction(final ReqProjectViewer viewer){
            super("delete");
            this.viewer =viewer;
            try{
                super.putValue("ICON",new MWImageResource(
                                                                       viewer._resources.getString(getValue("NAME") + "Image")
                                                                       ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
                
            } catch(final Exception e){
         
            }
            setEnabled(false);
        }
        
        /**
         * Enables only when the NAME plus system resource is "true", so item events cannot enable
         * an operation the system forbids. The override reads viewer, which the constructor
         * assigns before calling setEnabled(false).
         */
        public void setEnabled(final boolean state){
            if ((new Boolean(viewer._resources.getString(getValue("NAME") + viewer._requirementSystem))).booleanValue()) {
                super.setEnabled(state);
            } else {
                super.setEnabled(false);
            }
        }
        
        /**
         * Any failure, including the exception deleteRequirement throws for a forbidden system,
         * becomes the error dialog.
         */
        public void actionPerformed(final ActionEvent evt){
            try{
                viewer.deleteRequirement();
             } catch(final Exception e){
                 viewer.displayErrDialog();
             }
        }
        
        /**
         * Selecting a list row enables the action and deselecting it disables it, within the limit
         * of the resource gate.
         */
        public void itemStateChanged(final ItemEvent evt){
            if(evt.getStateChange() == ItemEvent.DESELECTED){
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }
    
    private static class EditAction extends AbstractAction implements ItemListener{       
        
        private final ReqProjectViewer viewer;

        /**
         * Built the same way as DeleteAction, but gated on the edit resource of the system.
         */
        public EditAction(final ReqProjectViewer viewer){
            super("edit");
            this.viewer =viewer;
            try{
                super.putValue("ICON",new MWImageResource(viewer._resources.getString(getValue("NAME") + "Image")
                                                                              ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
            } catch(final Exception e){
                
            }
            setEnabled(false);
        }
        
        /**
         * Same resource gate as DeleteAction, so selection alone cannot enable editing for a
         * system that forbids it.
         */
        public void setEnabled(final boolean state){
            if ((new Boolean(viewer._resources.getString(getValue("NAME") + viewer._requirementSystem))).booleanValue()) {
                super.setEnabled(state);
            } else {
                super.setEnabled(false);
            }
        }

        public void actionPerformed(final ActionEvent evt){
            try{
                viewer.editRequirement();
             } catch(final Exception e){
                 viewer.displayErrDialog();
             }
        }
        
        /**
         * Follows the list row selection, like DeleteAction.
         */
        public void itemStateChanged(final ItemEvent evt){
            if(evt.getStateChange() == ItemEvent.DESELECTED){
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }
  

    /**
     * Listens to both the tree and the list editor. Tree selection decides whether a requirement
     * may be added to the node, and edit events re-enable the action after addRequirement disabled
     * it.
     */
    private static class AddAction extends AbstractAction implements ItemListener, EditCellListener{       
        
        private final ReqProjectViewer viewer;

        public AddAction(final ReqProjectViewer viewer){
            super("add");
            this.viewer =viewer;
            
            try{
                super.putValue("ICON",new MWImageResource(viewer._resources.getString(getValue("NAME") + "Image")
                                                                              ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
            } catch(final Exception e){
            }
            setEnabled(false);
        }
        
        /**
         * Same resource gate as the other editing actions, using the add resource of the system.
         */
        public void setEnabled(final boolean state){
            if ((new Boolean(viewer._resources.getString(getValue("NAME") + viewer._requirementSystem))).booleanValue()) {
                super.setEnabled(state);
            } else {
                super.setEnabled(false);
            }
        }

        public void actionPerformed(final ActionEvent evt){
            try{
                viewer.addRequirement();
            } catch(final Exception e){
                viewer.displayErrDialog();
            }
        }
        
        public void itemStateChanged(final ItemEvent evt){
            if(evt.getStateChange() == ItemEvent.DESELECTED){
                setEnabled(false);
            } else {
                final Tree source = (Tree)evt.getSource();
                /* Can't add if we are in limited visibility view and 
                   selected node is the root node */
                if ((source.getParentId(source.getFirstSelectedItem()) == -1) && (!viewer.getView())){
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
            }
        }

        public void cellEdited(final EditCellEvent evt){
            // Enabled only for edit events with id 1 or 2, disabled otherwise
            if((evt.getID() == 1) || evt.getID() == 2){
                setEnabled(true);
            } else {
                setEnabled(false);
            }
        }
    }

   /**
    * Its enabling follows element 0 of the selected node's user object, a Boolean, rather than
    * selection alone.
    */
   private static class ViewReqAction extends AbstractAction implements ItemListener{       
       
        private final ReqProjectViewer viewer;

        public ViewReqAction(final ReqProjectViewer viewer){
            super("viewReq");
            this.viewer =viewer;
            
            try{
                super.putValue("ICON",new MWImageResource(viewer._resources.getString(getValue("NAME") + "Image")
                                                                              ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
            } catch(final Exception e){
                try{
                    super.putValue("ICON",new MWImageResource(viewer._resources.getString(getValue("NAME") + "Image")
                                                                              ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
                } catch(final Exception e2){
                }
            }
            setEnabled(false);
        }
        
        public void setEnabled(final boolean state){
            if ((new Boolean(viewer._resources.getString(getValue("NAME") + viewer._requirementSystem))).booleanValue()) {
                super.setEnabled(state);
            } else {
                super.setEnabled(false);
            }
        }

        public void actionPerformed(final ActionEvent evt){
            try{
                // The action is ignored while the list's cell editor is open, so activating a row
                // mid-edit does not open the requirement.
                if(((Table)((ReqPropertyManagerInterface)viewer.getPropertyManager()).getPropertyViewer("LIST")).isEditInProgress()){
                    return;
                } 
                viewer.viewRequirement();
            } catch(final Exception e){
                viewer.displayErrDialog();
            }
        }
        
        public void itemStateChanged(final ItemEvent evt){
            if(evt.getStateChange() == ItemEvent.DESELECTED){
                setEnabled(false);
            } else {
                // A selected tree node is assumed here. A null user object disables the action,
                // and otherwise element 0 decides.
                final Object obj = viewer.getOutlineViewer().getSelectedNode().getUserObject();
                if(obj == null){
                    setEnabled(false);
                } else {
                    setEnabled(((Boolean)((Object[])obj)[0]).booleanValue());
                }
            }
        }
    }

    /**
     * Enabled by any tree selection. actionPerformed runs viewBlock, which returns by itself when
     * nothing is selected.
     */
    private static class ViewBlockAction extends AbstractAction implements ItemListener{

        private final ReqProjectViewer viewer;

        public ViewBlockAction(final ReqProjectViewer viewer){
            super("viewBlock");
            
            this.viewer = viewer;

            try{
                super.putValue("ICON",new MWImageResource(viewer._resources.getString(getValue("NAME") + "Image")
                                                                              ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
            } catch(final Exception e){   
            }
            setEnabled(false);
        }
        
        public void actionPerformed(final ActionEvent evt){
            try{
                viewer.viewBlock();
            } catch(final Exception e){
                viewer.displayErrDialog();
            }
        }

        public void itemStateChanged(final ItemEvent evt){
            if(evt.getStateChange() == ItemEvent.DESELECTED){
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }
    
    /**
     * A check-state action: its state mirrors the viewer's highLight property, and its item events
     * set the highlight.
     */
    private static class HighLightAction extends AbstractAction 
        implements PropertyChangeListener{
      
        private final ReqProjectViewer viewer;

        public HighLightAction(final ReqProjectViewer viewer){
            super("highLight");
            this.viewer = viewer;

           try{
                super.putValue("ICON", new MWImageResource(
                                                                          viewer._resources.getString(getValue("NAME") + "Image")
                                                                          ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
            } catch(final Exception e){   
            }
            setEnabled(false);
            setState(false);
        }
        
        public void propertyChange(final PropertyChangeEvent evt){
            if(evt.getPropertyName().equals("file")){
                // Enabled only for files ending in "mdl" in any case, or for the empty file. For
                // example, "/w/plant.MDL" enables it and "/w/notes.txt" disables it.
                if (viewer.getFile().toLowerCase().endsWith("mdl") || viewer.getFile().equals("")){
                    setEnabled(true);
                } else {
                    setEnabled(false);
                }
            } else if(evt.getPropertyName().equals("highLight")){
                // Keeps the check mark in step when highlighting changes from elsewhere, such as
                // removeNotify or a successful cell edit.
                setState(((Boolean)evt.getNewValue()).booleanValue());
            }
        }
        
        public void itemStateChanged(final ItemEvent evt){
            // SELECTED turns highlighting on and any other state change turns it off.
            final boolean bool = evt.getStateChange() == ItemEvent.SELECTED ? true : false;
            try{
                viewer.setHighLight(bool);
            } catch(final Exception e){
                e.printStackTrace();
                viewer.displayErrDialog();
            }
        }
    } 

   /**
    * Enabled by the first "file" event and never disabled again. It runs a full tree reload.
    */
   private static class RefreshAction extends AbstractAction 
        implements PropertyChangeListener{
        
        private final ReqProjectViewer viewer;
        
        public RefreshAction(final ReqProjectViewer viewer){
            super("refresh");
            this.viewer = viewer;

            try{
                super.putValue("ICON", new MWImageResource(
                                                                          viewer._resources.getString(getValue("NAME") + "Image")
                                                                          ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
            } catch(final Exception e){   
            }
            setEnabled(false);
        }
        
        public void actionPerformed(final ActionEvent evt){
            viewer.getOutlineViewer().reload();
        }
          
        public void propertyChange(final PropertyChangeEvent evt){
            if(evt.getPropertyName().equals("file")){
                setEnabled(true);
            }
        }
    }
   
   /**
    * Enabled the same way as RefreshAction. It runs synchronize, which reports its own failures.
    */
   private static class SynchronizeAction extends AbstractAction 
        implements PropertyChangeListener{
        
        private final ReqProjectViewer viewer;
        
        public SynchronizeAction(final ReqProjectViewer viewer){
            super("synchronize");
            this.viewer = viewer;

            try{
                super.putValue("ICON", new MWImageResource(
                                                                          viewer._resources.getString(getValue("NAME") + "Image")
                                                                          ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
            } catch(final Exception e){   
            }
            setEnabled(false);
        }
        
        public void actionPerformed(final ActionEvent evt){
            viewer.synchronize();
        }
          
        public void propertyChange(final PropertyChangeEvent evt){
            if(evt.getPropertyName().equals("file")){
                setEnabled(true);
            }
        }
    }
   
   /**
    * Works as a pair with ViewReqNodesAction. Each is a check item that turns itself back on when
    * unchecked, and the "view" property sets both check states.
    */
   private static class ViewAllNodesAction extends AbstractAction 
       implements PropertyChangeListener{
             
       private final ReqProjectViewer viewer;

       public ViewAllNodesAction(final ReqProjectViewer viewer){
            super("viewAllNodes");
            this.viewer = viewer;

            try{
                super.putValue("ICON", new MWImageResource(
                                                                          viewer._resources.getString(getValue("NAME") + "Image")
                                                                          ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
            } catch(final Exception e){   
            }
            // The initial check state comes from ReqUtil's current visibility, not from the
            // viewer's _view.
            setState(ReqUtil.isAllNodesVisible());
            setEnabled(false);
        }
       
        public void itemStateChanged(final ItemEvent evt){
            /* the item cannot be unchecked by the user */
            if(evt.getStateChange() == ItemEvent.DESELECTED){
                // An uncheck on a CheckboxMenuItem is undone, and on other sources it is ignored,
                // so the user leaves this mode only by choosing the other one.
                if(evt.getSource() instanceof CheckboxMenuItem){
                    ((CheckboxMenuItem)evt.getSource()).setState(true);
                }
                return; 
            }
            viewer.setView(true);
            
        }
       
        /**
         * The .m test runs before the property name is examined, so any event for such a file
         * disables the item and a "file" event never enables it.
         */
        public void propertyChange(PropertyChangeEvent evt){
            /* Unsuported to view all nodes if file ends with * .M* */
            if(viewer.getFile().endsWith(".m") || viewer.getFile().endsWith(".M")){
                setEnabled(false);
            } else if(evt.getPropertyName().equals("file")){
                setEnabled(true);
                // A new file enables the item and sets its check from getView.
                setState(viewer.getView());
            } else if(evt.getPropertyName().equals("view")){
                setState(viewer.getView());
            }
        }
    }


    /**
     * Mirror of ViewAllNodesAction with the check state inverted, and it calls setView(false).
     */
    private static class ViewReqNodesAction extends AbstractAction 
        implements PropertyChangeListener{

        private final ReqProjectViewer viewer;
        
        public ViewReqNodesAction(final ReqProjectViewer viewer){
            super("viewReqNodes");
            this.viewer = viewer;

            try{
                super.putValue("ICON", new MWImageResource(
                                                                          viewer._resources.getString(getValue("NAME") + "Image")
                                                                          ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
            } catch(final Exception e){   
            }
            // Checked when ReqUtil reports that not all nodes are visible.
            setState(!ReqUtil.isAllNodesVisible());
            setEnabled(false);
        }
        
        public void itemStateChanged(final ItemEvent evt){
            if(evt.getStateChange() == ItemEvent.DESELECTED){
                 if(evt.getSource() instanceof CheckboxMenuItem){
                    ((CheckboxMenuItem)evt.getSource()).setState(true);
                }
                return; 
            }
            viewer.setView(false);
        }
        
        public void propertyChange(final PropertyChangeEvent evt){
            /* Unsuported to view req nodes if file ends with * .M* */
            if(viewer.getFile().endsWith(".m") || viewer.getFile().endsWith(".M")){
                setEnabled(false);
            } else if(evt.getPropertyName().equals("file")){
                setEnabled(true);
                setState(!viewer.getView());
            } else if(evt.getPropertyName().equals("view")){
                setState(!viewer.getView());
            }
        }
    }

 
    /**
     * Never disabled. It has MATLAB open the reqmgt help page under docroot with web and ignores
     * the outcome.
     */
    static class HelpAction extends AbstractAction{

        private final ReqProjectViewer viewer;
        
        HelpAction(final ReqProjectViewer viewer){
            super("helpWin");
            this.viewer = viewer;
            
            try{
                super.putValue("ICON",new MWImageResource(
                                                                       viewer._resources.getString(getValue("NAME") + "Image")
                                                                       ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
            } catch(final Exception e){   
            }
        }

        public void actionPerformed(final ActionEvent evt){
            final CompletionObserver obs = new CompletionObserver(){
                    public void completed(int id, Object result){
                    }
                } ;
            viewer._matlab.evalConsoleOutput("web([docroot '/toolbox/reqmgt/reqmgt.html']);",obs);
        }
    }

    /**
     * Closes by dispatching WINDOW_CLOSING to the enclosing window, so the window's own closing
     * handlers decide what happens.
     */
    static class CloseWindowAction extends AbstractAction{
        /**
         * The parent reference.
         */
        private ProjectViewerInterface _projectViewer;
        
        final private ReqProjectViewer viewer;
        /**
         * Creates a new Close Window Action. 
         * @param projectViewer The parent reference whose window is closed.
         */
        
        CloseWindowAction(ReqProjectViewer viewer,final ProjectViewerInterface projectViewer){
            super("exit");
            this.viewer = viewer;
            _projectViewer = projectViewer;
            
            /* Fails silently when the icon cannot be loaded. */
            try{
                super.putValue("ICON", new MWImageResource(
                                                                _resources.getString(getValue("NAME") + "Image")
                                                                ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
            } catch(final Exception e){
            }
        }
        
        public void actionPerformed(final ActionEvent evt){
            final Window window = Util.getWindow(_projectViewer.getUIComponent());
            final WindowEvent evt2 = new WindowEvent(window,WindowEvent.WINDOW_CLOSING);
            window.dispatchEvent(evt2);
        }
    }
    
    /**
     * Gated on the "checkSync" plus system resource like the editing actions, and enabled by the
     * first "file" event.
     */
    static class CheckSyncAction extends AbstractAction 
        implements PropertyChangeListener{

        ReqProjectViewer projectViewer;

        final ReqProjectViewer viewer;

        public CheckSyncAction(final ReqProjectViewer viewer,ReqProjectViewer projectViewer){
            super("checkSync");
            this.viewer = viewer;
            // The setEnabled override reads viewer, so viewer must be assigned before this call.
            setEnabled(false); //disabled by default
            this.projectViewer = projectViewer;   
        }
        
        public void setEnabled(final boolean state){
            if ((new Boolean(viewer._resources.getString(getValue("NAME") + viewer._requirementSystem))).booleanValue()) {
                super.setEnabled(state);
            } else {
                super.setEnabled(false);
            }
        }
        
        public void actionPerformed(final ActionEvent evt){
            /* Get usable model name */
            final String[] args = new String[] {viewer.getFile()};
            final Matlab matlab = new Matlab();
            
            // rmsystem turns the current file into the name passed to checkSync. The true argument
            // then shows the message whether or not the file is in sync.
            matlab.feval("rmsystem",args,new CompletionObserver(){
                    public void completed(int id,Object result){
                        // Callback id -1 is treated as an error.
                        if(id == -1){
                            ReqUtil.displayErrDialog(viewer.getUIComponent());
                        } else {
                            viewer.checkSync(result.toString(),true);
                        }
                    }
                } );
        }
        
        public void propertyChange(final PropertyChangeEvent evt){
            if(evt.getPropertyName().equals("file")){
                setEnabled(true);
            } 
        }
    }

    /**
     * Opens whatever MATLAB reports for which(gcs), the file of the current Simulink system.
     */
    static class OpenCurrentSystemAction extends AbstractAction{

      /**
       * The parent reference.
       */
      
      private ProjectViewerInterface _projectViewer;
      
      final ReqProjectViewer viewer;
      /**
       * Creates a new Open Current System Action. 
       * @param projectViewer The parent reference used for error dialogs.
       */
        
      public OpenCurrentSystemAction(final ReqProjectViewer viewer,final ProjectViewerInterface projectViewer){
        super("openCurrent");
        this.viewer = viewer;
        _projectViewer = projectViewer;
      
        /* Fails silently when the icon cannot be loaded. */
        try{
          super.putValue("ICON", new MWImageResource(
         viewer._resources.getString(getValue("NAME") + "Image")
         ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
        } catch(Exception e){   
        }
      }
      
      public void actionPerformed(final ActionEvent evt){
      
        try{
          Matlab matlab = new Matlab();        
          // The result arrives in the callback. Failures while queuing the eval fall to the outer
          // catch.
          matlab.eval("which(gcs)",new CompletionObserver(){
          public void completed(int id, Object result) {
            if(id == -1){
              ReqUtil.displayErrDialog(viewer.getUIComponent());
            } else {
          try{
            // Remove non-printing chars
          final String newStr = result.toString().replace('\n',' ').trim(); 
          // Newlines become spaces and the ends are trimmed, so "/w/plant.mdl\n" becomes
          // "/w/plant.mdl". setFile and checkSync then both go to MATLAB, and the false argument
          // shows a message only when the file is out of sync.
          viewer.setFile(newStr);
          viewer.checkSync(newStr,false);
          } catch(Exception e){
            ReqUtil.displayErrDialog(viewer.getUIComponent());
          }
            }
          }
        } );
        
        } catch(Exception e){
          // Reports failures against the parent component rather than the viewer reference.
          ReqUtil.displayErrDialog(_projectViewer.getUIComponent());
        }
      }
    }
  
    private static class OpenAction extends AbstractAction{

      /**
       * The parent reference.
       */
      
      private ProjectViewerInterface _projectViewer;
      
      final private ReqProjectViewer viewer;
      /**
       * Creates a new Open Action. 
       * @param projectViewer The parent reference used to place the file dialog.
       */
        
      public OpenAction(ReqProjectViewer viewer,final ProjectViewerInterface projectViewer){
        super("open");
        this.viewer = viewer;
        /* Fails silently when the icon cannot be loaded. */
        try{
          super.putValue("ICON", new MWImageResource(
         _resources.getString(getValue("NAME") + "Image")
         ,classForName("com.mathworks.toolbox.reqmgt.ReqProjectViewer")).getImage());
        } catch(final Exception e){   
        }
        _projectViewer = projectViewer;
      }
      
      public void actionPerformed(final ActionEvent evt){
        // The enclosing window must be a Frame, both for the cast and as the dialog's owner.
        final Frame frame = (Frame)Util.getWindow(_projectViewer.getUIComponent());     
        final FileDialog mdlDialog = new FileDialog(frame,"Open Model/File",FileDialog.LOAD);
        // Places the dialog at the frame's top-left corner, inside its insets.
        mdlDialog.setLocation(frame.getLocation().x + frame.getInsets().left, frame.getLocation().y + frame.getInsets().top);
        // FileDialog is modal, so this call blocks until the user chooses a file or cancels.
        mdlDialog.setVisible(true);
        // Cancelling leaves the directory or the file null, and then nothing is opened.
        if (mdlDialog.getDirectory() != null && mdlDialog.getFile() != null) {
          // Directory and name are joined directly, so "/w/" and "plant.mdl" give "/w/plant.mdl".
          final String systemFile = mdlDialog.getDirectory() + mdlDialog.getFile();
            try{
          viewer.setFile(systemFile);
          viewer.checkSync(systemFile,false);
            } catch(final Exception e){
          ReqUtil.displayErrDialog(_projectViewer.getUIComponent());
            }
        }
      }
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, which is an Error rather than an
     * Exception, so the icon-loading catch blocks above would not catch it.
     */
    static Class classForName(String className){
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
