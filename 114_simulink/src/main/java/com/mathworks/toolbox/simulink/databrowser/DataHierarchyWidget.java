package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.databrowser.util.EntryDataRec;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWTList;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Image;
import java.util.Hashtable;
import java.util.ResourceBundle;

// Tree widget that is used to show hierarchy of Simulink blocks
public class DataHierarchyWidget extends StateMulticastCmdPanel {

    /**
     * One bundle shared by all instances supplies the wait text, the workspace title and the error
     * prefix used below.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
               
    // static text
    public static final String WAIT_STRING = sRes.getString("string.wait");
    private String fMatlabWorkspaceTitle = sRes.getString("string.MatlabWorkspace");  
    
    // tree that is used inside of the widget
    private CustomMWTList fTree;
    
    // name of the filter M function
    private String fMFunctionName;
    
    // identifiers used to retrieve informaton about tree records
    private String fPopulationActionCommand = "GetBlockDiagrams";
    /**
     * The action command is the second feval argument: population asks for the top-level list,
     * expansion for one layer under a given parent handle.
     */
    private String fExpansionActionCommand = "GetSubSystemLayer";
    
    // icon files
    private String fMatlabWorkspaceIconFileName = "resources/MatlabWorkspaceIcon.gif";
    private String fSimulinkWorkspaceIconFileName = "resources/SimulinkWorkspaceIcon.gif";
    private String fSimulinkModelIconFileName = "resources/SimulinkModelIcon.gif";
    private String fSubSystemIconFileName = "resources/SubSystemIcon.gif";
    private String fMaskedSubSystemIconFileName = "resources/MaskedSubSystemIcon.gif";

    // icons
    private Image fMatlabWorkspaceIcon;
    private Image fSimulinkWorkspaceIcon;
    private Image fSimulinkModelIcon;
    private Image fSubSystemIcon;
    private Image fMaskedSubSystemIcon;
    
    // proxy id used to direct specific calls through specific proxies
    private Integer fPopulationProxyId = new Integer(1);
    /**
     * Each id selects its own proxy, so population and expansion replies reach separate observers
     * and are told apart by the tag each observer passes on.
     */
    private Integer fExpansionProxyId = new Integer(2);
    
    // special simulink proxies
    private SimulinkProxy fPopulationProxy = SimulinkProxy.getSimulinkProxy( fPopulationProxyId );
    private SimulinkProxy fExpansionProxy = SimulinkProxy.getSimulinkProxy( fExpansionProxyId );
    
    // completion observers used to handle asynchronous communication with the simulink
    private CompletionObserver fPopulationCompletionObserver =  new PopulationCompletionObserver();
    private CompletionObserver fExpansionCompletionObserver =  new ExpansionCompletionObserver();
    
    // data type identifiers
    private static final int POPULATION = 1<<7;
    /**
     * Distinct values 128 and 256, used only as tags telling processRawSimulnkData which parser to
     * run.
     */
    private static final int EXPANSION = 1<<8;
    
    // identifier of special Matlab workspace item
    private static final int MATLAB_WORKSPACE_ITEM_ID = 0;
    
    // hash table that can be used for storing info about tree nodes
    private Hashtable fEntryTable = new Hashtable();
    
    // maps handle to the entry
    private Hashtable fMappingTable = new Hashtable();
    
    // generator of next id for a new tree node
    private int fNextId = 0;
    
    // emergency update flag
    private boolean EMERGENCY_UPDATE_FLAG = false;
          
    // standard constructor of the class
    public DataHierarchyWidget() {
        construct();
    }
    
    // returns component state
    public State getState(int whichState) {
        // State -102 yields the record of the first selected node, -101 the tree's enabled flag
        // and -22 the filter function name; other ids go to the superclass.
        switch( whichState ) {
            case -102:
                int[] selectedEntries = fTree.getSelectedIds();
                
                // Stays null when nothing is selected, so users of state -102 must accept a null
                // record.
                EntryDataRec entryRecord = null;
                
                if( selectedEntries.length>0 ) {
                    // With several nodes selected, only the first id is reported.
                    entryRecord = retrieveEntryRecord(selectedEntries[0]);
                }
                
                return  StateFactory.generateState( whichState, entryRecord );
                
            case -101:
                boolean enable = isComponentEnabled();
                
                return  StateFactory.generateState( whichState, enable);
            case -22:
                
                return  StateFactory.generateState( whichState, fMFunctionName);
              
            default:
                return super.getState( whichState );
        }
    }
    
    // sets component state
    public synchronized void setState(State state) {
        int stateId = state.getStateId();
        
        // Only -22 is both kept here and forwarded to the superclass; -101 is applied to the tree
        // and not passed on.
        switch( stateId ) {
            case -101:
                BooleanState enabledState = (BooleanState)state;
                boolean enable = enabledState.getValue();
                setComponentEnabled( enable );
                break;
            case -22:
                StringState functionNameStringState = (StringState)state;
                fMFunctionName = functionNameStringState.getValue();
                super.setState( functionNameStringState );
                break;                
            default:
                super.setState( state );
                break;
        }
    }
    
    // command control function
    public void doCommand( int commandId ) {
        // figure out what action is reqiured by the widget
        switch(commandId) {   
            // Commands 1 and 2 both replace the tree with the wait item before asking for fresh
            // data; only 2 is also forwarded to the superclass.
            case 1:
                setWaitingState();
                requestPopulationData();                
                break;
            case 2:
                setWaitingState();
                requestPopulationData();                
                super.doCommand( commandId );
                break;
            case 3:
                // Detaches both observers and disposes both proxies before the superclass handles
                // the command.
                finalize();
                super.doCommand( commandId );
                break;
            // 801 and 802 reload by issuing command 2 through the command center rather than
            // calling requestPopulationData directly.
            case 801:
                getCommandCenter().doCommand(2);
                break;
            case 802:
                getCommandCenter().doCommand(2);
                break;                
            default:
                super.doCommand( commandId );
        }
        
        return;
    }
    
    // register objects members of the component
    public void registerCommandSources() {
        MWCommandCenter commandCenter = getCommandCenter();

        if(commandCenter != null){   
            // The tree is registered as command source 101.
            commandCenter.addCommandSource(fTree, 101);
        }

        return;
    }
    
    // construction of the component
    private void construct() {
        // load icons
        ResLoader resLoader = new ResLoader( this );
        
        fMatlabWorkspaceIcon = resLoader.loadImage(fMatlabWorkspaceIconFileName);
        fSimulinkWorkspaceIcon = resLoader.loadImage(fSimulinkWorkspaceIconFileName);
        fSimulinkModelIcon = resLoader.loadImage(fSimulinkModelIconFileName);
        fSubSystemIcon = resLoader.loadImage(fSubSystemIconFileName);
        fMaskedSubSystemIcon = resLoader.loadImage(fMaskedSubSystemIconFileName);
        
        // Blocks until all five icons are loaded, so no node is added while its image is still
        // pending.
        resLoader.waitForPendingImages();
        
        // now create its components
        fTree = new CustomMWTList(true, true, 1);
        fTree.addMWTListListener( new TreeListener() );
        
        setLayout(new BorderLayout());
        add(fTree);
        
        // Observers are attached only after fTree exists, because every reply they handle writes
        // to the tree.
        fPopulationProxy.addCompletionObserver(fPopulationCompletionObserver);
        fExpansionProxy.addCompletionObserver(fExpansionCompletionObserver);
        
        return;
    }
    
    // returns enable state of the component
    private boolean isComponentEnabled() {
        return fTree.isEnabled();
    }
    
    // enabled/disables component
    private void setComponentEnabled( boolean enableComponent ) {
        fTree.setEnabled(enableComponent);
    }
       
    // removes all nodes from the tree
    private void clearTreeView() {
        fTree.removeAll();
        fEntryTable.clear();
        // Resetting the counter makes the next added node id 0, which MATLAB_WORKSPACE_ITEM_ID and
        // setItemTwisted(0, ...) rely on.
        fNextId = 0;
        return;
    }
    
    // requests top level data from the Simulink
    private void requestPopulationData() {        
        // generate proper completion observer for it
        Simulink simulink = Simulink.getSimulinkInstance();
        // The reply for this request id comes back later through fPopulationProxy to
        // PopulationCompletionObserver, not to this method.
        CompletionObserver completionObserver =
                fPopulationProxy.generateSimProxyCompletionObserver(simulink.getNextRequestId());
        
        // get current state of the chain root
        StateChainRoot stateChainRoot = getChainRoot();
        
        // Arguments are the action command, the values of states -801 and -802, and 4, the number
        // of values expected back: handles, names, types and has-children values.
        simulink.feval( fMFunctionName,
                fPopulationActionCommand,
                LocalStateFactory.TranslateStateToObject(stateChainRoot, -801),
                LocalStateFactory.TranslateStateToObject(stateChainRoot, -802),
                4,
                completionObserver);
        
        return;
    }
    
    // initialize an expansion call to the Simulink
    private void requestNodeExpansionData(int itemId) {
        // retrieve handle of the node
        EntryDataRec record = retrieveEntryRecord(itemId);        
        
        // An id with no stored record sends no request, so that expansion is silently ignored.
        if(record != null) {
            // retrieve parent node handle
            double parentHandle = record.Handle;
            
            // get reference to Simulink instance
            Simulink sInstance = Simulink.getSimulinkInstance();
            
            // generate proper completion observer for it
            CompletionObserver completionObserver =
                    fExpansionProxy.generateSimProxyCompletionObserver(
                    sInstance.getNextRequestId());
            
            // get current state of the chain root
            StateChainRoot stateChainRoot = getChainRoot();
            
            // call the filter function
            sInstance.feval(
                    fMFunctionName,                // filter function name
                    fExpansionActionCommand,       // action command
                    new Double(parentHandle),      // handle of the parent 
                    LocalStateFactory.TranslateStateToObject(stateChainRoot, -801),
                    LocalStateFactory.TranslateStateToObject(stateChainRoot, -802),
                    4,                             // number of values expected back
                    completionObserver);
            
        }
        
        return;
    }
    
    // process raw data returned by the simulink
    private synchronized void processRawSimulnkData(int retCode, Object resultObject, int dataTypeId) {
        // a single failure is answered by a recovery attempt, a repeated one is fatal
        
        try {
            // check if the function is called with the right info
            if( retCode != 0 ) {
                // wrong return code
                throw new RuntimeException(
                        sRes.getString("string.SimulinkErrorStatus") +
                        Integer.toString(retCode) );
            }
            
            // An unknown dataTypeId matches no case and still counts as success, clearing the
            // flag.
            switch(dataTypeId) {
                case POPULATION:
                    repopulate((Object[])resultObject);
                    break;
                case EXPANSION:
                    expandNode((Object[])resultObject);
                    break;
            }
            
            // if it got here --- then everything went ok --- reset the emergency flag
            EMERGENCY_UPDATE_FLAG = false;

        } catch( Exception e ) {
            // Any exception counts, including cast or index errors from a malformed reply. On a
            // second failure in a row the flag is cleared first, so a later reply starts over, and
            // the error then leaves the completion callback.
            if( EMERGENCY_UPDATE_FLAG == true ) {
                // can't recover from it
                EMERGENCY_UPDATE_FLAG = false;                
                e.printStackTrace();
                throw new RuntimeException("Repeated failure in <processRawSimulnkData> method");
                
            } else {
                // attemp to recover from the failure 
                EMERGENCY_UPDATE_FLAG = true;
                // The flag stays set, so if the reply to this reload fails as well it becomes the
                // fatal case above.
                getCommandCenter().doCommand(2);
            }
        }
        
    }
    
    // process raw data from the population call to the Simulink
    private void repopulate(Object[] resultObject) {
        // break objects
        if(resultObject == null)
            return;
        
        // The reply is four parallel arrays with equal indexing: handles, names, types and
        // has-children values.
        double[] handleArray = (double[])resultObject[0];
        String[] nameArray = (String[])resultObject[1];
        String[] typeArray = (String[])resultObject[2];
        double[] hasChildrenArray = (double[])resultObject[3];
        
        // get size of the arrays
        int lenght = (handleArray==null)?(0):(handleArray.length);
        
        // get number of frames
        int libraryCounter = 0;      
        for( int i=0; i<lenght; i++ ) {
            // Entries typed "library" are counted here and skipped below; typeArray is expected to
            // be at least as long as handleArray.
            if(typeArray[i].equals("library")) {
                libraryCounter++;
            }
        }
        
        // Example: 5 entries of which 2 are libraries gives frameCounter 3, so the workspace item
        // gets 3 children.
        int frameCounter = lenght - libraryCounter;
       
        // clean tree state - get rid of "wait" string
        clearWaitingState();        

        // add Matlab workspace item
        fTree.add(-1,               // don't append it to the root
                fNextId++,          // get next ID
                fMatlabWorkspaceTitle, // this is our always present title
                fMatlabWorkspaceIcon,  // matlab workspace icon
                frameCounter > 0);     // frames found

        // Id 0 is the workspace item just added, since clearWaitingState reset fNextId; with no
        // non-library entries it stays closed.
        if(frameCounter > 0)
            fTree.setItemTwisted(0,true);

        
        // store information about node in the list
        storeEntryRecord(-1, MATLAB_WORKSPACE_ITEM_ID,
                (double)-1, // won't have parent
                fMatlabWorkspaceTitle, "", false);

        

        // go over each element of the array and enter every non-library system into the tree
        if( frameCounter>0 ) {
            // handleArray is non-null here because frameCounter > 0 requires a positive length.
            for( int i=0; i< handleArray.length;  i++ ) {            
                if( !typeArray[i].equals("library") ) {
                    // get element
                    int newId = fNextId++;
                    // Any positive value means the entry has children.
                    boolean addedNodeHasSubNodes = (hasChildrenArray[i]>0);

                    // get rid of newline characters
                    nameArray[i] = nameArray[i].replace('\n', ' ');

                    // add specified system represented by the element
                    fTree.add(MATLAB_WORKSPACE_ITEM_ID, // parent (MatlabWorkspace item)
                            newId,          // get next ID
                            nameArray[i],   // add name of the object to the tree
                            fSimulinkModelIcon,   // add simulink model icon to the object
                            addedNodeHasSubNodes);

                    // store information about node in the list
                    storeEntryRecord(MATLAB_WORKSPACE_ITEM_ID,  // parent ID
                            newId,                              // entry ID
                            handleArray[i],                     // entry handle
                            nameArray[i],                       // entry name
                            typeArray[i],                       // entry type
                            addedNodeHasSubNodes);              // hasChild
                }  
            }
        
        } 
        
        return;
    }
    
    // process the list of new entries
    private void expandNode(Object[] resultObject) {
        // break objects
        if(resultObject == null)
            return;
        
        // Same four-array layout as in repopulate; element 0 describes the parent being expanded
        // and the rest are its children.
        double[] handleArray = (double[])resultObject[0];
        String[] nameArray = (String[])resultObject[1];
        String[] typeArray = (String[])resultObject[2];
        double[] hasChildrenArray = (double[])resultObject[3];

        // order is important
        for( int i=0; i< handleArray.length;  i++ ) {
            // Only index 0 does work: it finds the parent by handle and the inner loop adds every
            // child. If the parent was collapsed since the request, nothing is added.
            if(i==0) {
               // the first entry is the parent node
               // retrieve information about this entry
               EntryDataRec record = retrieveEntryRecord(handleArray[i]);
               // get its id
               int parentNodeId = record.Id;                
               
               // check if this node is still open
               if(fTree.isItemTwisted(parentNodeId)) {
                   // this node is still open
                   // since the first node is parent - skip it
                   for(int j = 1; j<handleArray.length; j++ ) {
                       boolean addedNodeHasSubNodes = (hasChildrenArray[j]>0);
                       // A child with sub-nodes is kept only when its type is "on". For example,
                       // hasChildren 0 is kept whatever its type, hasChildren 3 with "on" is kept,
                       // and hasChildren 3 with any other type is dropped.
                       boolean addedNodeNotEmpty = ( !addedNodeHasSubNodes ) ? (true) : (typeArray[j].equals("on"));

                       if(addedNodeNotEmpty) { 
                            // get next ID
                            int newId = fNextId++;
                            // Type "on" gets the masked subsystem icon and any other type the
                            // plain one.
                            Image iconToBeUsed;

                            // adjust icon according to what is inside
                            if( typeArray[j].equals("on") ) {
                                // masked subsystem
                                iconToBeUsed = fMaskedSubSystemIcon;
                            } else {
                                // subsystem
                                iconToBeUsed = fSubSystemIcon;
                            }

                            // get rid of newline characters
                            nameArray[j] = nameArray[j].replace('\n', ' ');

                            // add specified system represented by the element
                            fTree.add(parentNodeId,         // specified by the parent node handle
                                    newId,                  // get next ID
                                    nameArray[j],           // add name of the object to the tree
                                    iconToBeUsed,           // subsystem or masked subsystem icon
                                    addedNodeHasSubNodes);

                                    // store information about node in the list
                            storeEntryRecord(parentNodeId,  // parent ID
                                newId,                      // entry ID
                                handleArray[j],             // entry handle
                                nameArray[j],               // entry name
                                typeArray[j],               // entry type
                                addedNodeHasSubNodes);      // hasChild
                        }
                    }
                    // Children are added once; the remaining outer indices need no visit.
                    break;
                }
            }
        }
        
        
        return;
    }
    
    // add record to the entry table and mapping table
    private void storeEntryRecord(int parentId, int id, double handle, String name, String type,
            boolean hasChild) {
        // allocate record that will be stored   
        EntryDataRec record = new EntryDataRec(id, parentId, handle, name, type, hasChild);        
        
        // integer objects
        Integer keyId = new Integer(id);

        // double objects
        Double keyHandle = new Double(handle);

        // The same record is stored under both keys: the tree id for selection and expansion
        // requests, and the Simulink handle for matching expansion replies. A repeated id or
        // handle replaces the earlier record.
        fEntryTable.put(keyId, record);
        fMappingTable.put(keyHandle, record);

        return;
    }
    
   // retrieve info about entry (nodeId) assigned by the tree 
    private EntryDataRec retrieveEntryRecord(int nodeId) {
        Integer key = new Integer(nodeId);
        return (EntryDataRec)fEntryTable.get(key);
    }
    
    // retrieve info about entry (handle) assigned by the Simulink
    private EntryDataRec retrieveEntryRecord(double nodeHandle) {
        // Boxed keys match by equals, so the double handle must match the stored one exactly, bit
        // for bit.
        Double key = new Double(nodeHandle);
        return (EntryDataRec)fMappingTable.get(key);
    }
   
   // set waiting state
    public void setWaitingState() {
        // clear the current state of the tree
        clearTreeView();         

        // add wait string
        fTree.add(-1,               // append string to the root
                0,                  // item ID
                WAIT_STRING);       // string indicating the wait
        
    }
     
    // clears waiting state from the tree
   public void clearWaitingState() {
        // clear the current state of the tree
        clearTreeView();         
    }

    // finalize the component
    protected void finalize() {
        // remove callbacks of the component
        fPopulationProxy.removeCompletionObserver(fPopulationCompletionObserver);
        // Observers are removed before their proxies are disposed by id.
        fExpansionProxy.removeCompletionObserver(fExpansionCompletionObserver);
        
        SimulinkProxy.disposeSimulinkProxy(fPopulationProxyId);
        SimulinkProxy.disposeSimulinkProxy(fExpansionProxyId);
        
        return;
    }
    
    // completion observer of the fPopulationProxy object 
    // that is used to process data returned by the Simulink
    private class PopulationCompletionObserver implements CompletionObserver{
        public void completed( int retCode, Object realResult ){
            // The tag makes processRawSimulnkData parse the reply as the top-level list.
            processRawSimulnkData(retCode, realResult, POPULATION);
        }
    }
    
    // completion observer of the fExpansionProxy object 
    // that is used to process data returned by the Simulink
    private class ExpansionCompletionObserver implements CompletionObserver{
        public void completed( int retCode, Object realResult ){
            // The tag makes processRawSimulnkData parse the reply as one expanded layer.
            processRawSimulnkData(retCode, realResult, EXPANSION);
        }
    }
  
    // listener that expands and collapses tree nodes
    private class TreeListener implements MWTListListener{
        /**
         * Dropping the children means the next expand asks Simulink again and rebuilds them; their
         * records stay in fEntryTable.
         */
        public void collapseItem(MWTListEvent event){
            // get id of the item that was selected
            int selectedItemId = event.getItemId();

            // close it
            event.getList().removeDescendants(selectedItemId);

            return;
        }

        public void expandItem(MWTListEvent event){
            // get id of the item that was selected
            int selectedItemId = event.getItemId();
            
            // Expanding the workspace item rebuilds the whole tree, not just its children.
            if( selectedItemId == MATLAB_WORKSPACE_ITEM_ID) {
                // request population information from the simulink
                requestPopulationData();
            } else {
                // item selected is inside the tree
                // query Simulink about this node and get children
                requestNodeExpansionData(selectedItemId);
            }

            return;
        }
        
        /**
         * Required by MWTListListener; scrolling needs no action.
         */
        public void scrollList(MWTListEvent mE) {
        }

    };
    
};
