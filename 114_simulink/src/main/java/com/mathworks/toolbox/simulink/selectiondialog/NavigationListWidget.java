/*
 * Shows the items of one folder, identified by a handle, either as a grid of icons with names
 * (LIST_VIEW, a LocalCustomMWTable) or as a sortable multi-column list (DETAILED_VIEW, a
 * LocalCustomMWListbox), and exposes sort order, selection, column widths and enabled flag as
 * chain states. Data arrives as an Object[] from the proxy's data repository:
 * requestPopulationData either runs the M function through feval, whose answer comes back through
 * completed, or reuses the held data. completed and the view-switch commands then call populate,
 * which rebuilds the widget, orders the rows with sortListData and fills it. Each fill gives items
 * ids in display order and records them in an id-to-ItemRec table and a handle-to-id table, which
 * every selection read and write goes through. Typed keys build a search prefix that a timer
 * clears, and clicks on list headers change the sort state.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomListWidget;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWListbox;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWTable;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.DoubleState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.ObjectState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class NavigationListWidget extends StateMulticastCmdPanel
    implements CompletionObserver {

  /**
   * Constants
   */
  public static final int LIST_VIEW     = 201;
  public static final int DETAILED_VIEW = 202;

  /**
   * Tells reconstruct to build a fresh widget of the kind already shown.
   */
  private static final int CURRENT_VIEW = -1;

  private CustomListWidget fViewTable;
  /**
   * Fires 300 ms after the last typed key to drop the typed prefix; each key restarts it.
   */
  private Timer fTimer = 		new Timer(300, new LocalTimerListener(),
                                      "Key Timer");
  private String[] fTitleStrings;
  private int[] fColumnWidths;
  private String[] fPartitionTypes;
  private SimulinkProxy fSimulinkProxy;
  private Simulink fSimulink = Simulink.getSimulinkInstance();
  private String fMFunctionName;
  private String fActionCommand;
  /**
   * Prefix typed so far for type-ahead search; set back to null when the timer fires.
   */
  private String fMatchSequence;
  /**
   * Starts as ascending on column 0 and is replaced only through state -503.
   */
  private SortDataRec fSortingData = new SortDataRec(0,false);
  /**
   * Folder handle of the last populate; -1 before any data has been shown.
   */
  private double fCurrentHandle = -1;
  private static ResourceBundle sRes =
      ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
  public static final String WAIT_STRING = sRes.getString("string.PleaseWait");
  /**
   * Rows per grid column in the list view, so grid item n sits at column n / 9, row n % 9.
   */
  private int fMaxNumberOfRows = 9;
  /**
   * Maps item id to ItemRec and is rebuilt on every populate; ids are display positions.
   */
  private Hashtable fIdItemRecTable;
  /**
   * Maps handle, boxed as Double, to item id; if two items share a handle, the later id wins.
   */
  private Hashtable fHandleIdTable;
  /**
   * Parallel with fItemTypeIconRelationships: entry i is the icon for the type in entry i.
   */
  private String[] fItemIconFileNames;
  private String[] fItemTypeIconRelationships;
  /**
   * Set by refresh commands so data is fetched and shown even when the folder handle has not
   * changed; completed clears it after populating.
   */
  private boolean FORCE;

  // === Definition of Inner Classes ============================================
  private class ItemRec {
    /**
     * One shown item; Path holds element 4 of the data, the column populate passes as the path to
     * PostprocessSignalNames.
     */
    public double Handle = -1;
    public String Name = null;
    public String Path = null;
    public String Type = null;

    public ItemRec(double aHandle, String aName, String aPath, String aType){
      Handle = aHandle;
      Name = aName;
      Path = aPath;
      Type = aType;
    }
  }

  private class SortDataRec {
    public int SortColumn;
    public boolean ReverseFlag;
    public SortDataRec(int aSortColumn, boolean aReverseFlag) {
        this.SortColumn = aSortColumn;
        this.ReverseFlag = aReverseFlag;
    }

    /**
     * Equal when column and order both match; setState uses this to skip repopulating when the
     * sort is unchanged. An object of another class fails the cast and gives false.
     */
    public boolean equals(Object obj) {
      SortDataRec tmpValue=null;
      if (this == obj)
        return true;
      try{
        tmpValue = (SortDataRec) obj;
      } catch (Exception e){
        return false;
      }

      return SortColumn == tmpValue.SortColumn &&
             ReverseFlag == tmpValue.ReverseFlag;
    }

  }

  /**
   * Consumes the widget's own state ids (-504 to -500). For the proxy, action command and M
   * function name it keeps a copy before passing the state on to the superclass, and every other
   * id goes to the superclass unchanged.
   */
  public synchronized void setState(State state) {
    SortDataRec tmpValue;
    State originalSelectionState;

    switch (state.getStateId()) {
    case -504: // column widths
      int[] value = (int[])((ObjectState)state).getValue();
      if (null != value){
        fColumnWidths = value;
        fViewTable.setColumnWidthData(fColumnWidths);
      }
      state.setConsumed(true);
      break;
    case -503: // sorting column and order
      tmpValue = (SortDataRec)((ObjectState)state).getValue();
      if (!fSortingData.equals(tmpValue)){
        // populate replaces the widget and both id tables, so the selection is captured as handles
        // first and mapped back to the new ids afterwards.
        originalSelectionState = getState(-502);
        fSortingData = tmpValue;
        fViewTable.setWaitingState();
        populate(fSimulinkProxy.getDataRepository());
        setState(originalSelectionState);
      }
      state.setConsumed(true);
      break;
    case -502: // selection
      // The value is the Object[] that getState(-502) builds; only its handle array is used.
      double theHandles[] = (double[])((Object[])((ObjectState)state).getValue())[0];
      int theItemIds[] = new int[theHandles.length];

      // A handle that is not in fHandleIdTable from the last populate, such as the 0 of an empty
      // grid cell, selects nothing.
      int theCount = 0;
      for(int i=0;i<theHandles.length;i++)
        if (fHandleIdTable.containsKey(new Double(theHandles[i])))
          theItemIds[theCount++] = lookUpItemIdByHandle(theHandles[i]);

      // Trimmed to the matched ids so that unknown handles leave no trailing zero entries.
      int theKnownItemIds[] = new int[theCount];
      System.arraycopy(theItemIds, 0, theKnownItemIds, 0, theCount);
      fViewTable.setSelectionData(theKnownItemIds);
      state.setConsumed(true);
      break;
    case -500: // enabled
      boolean isEnabled = ((BooleanState)state).getValue();
      if (null != fViewTable)
        ((Component)fViewTable).setEnabled(isEnabled);
      state.setConsumed(true);
      break;
    case -13: // Simulink proxy
      fSimulinkProxy = (SimulinkProxy)((ObjectState)state).getValue();
      // Registers this widget so that proxy completions reach completed.
      if (null != fSimulinkProxy)
        fSimulinkProxy.addCompletionObserver(this);
      super.setState(state);
      break;
    case -12: // action command
      fActionCommand = ((StringState)state).getValue();
      super.setState(state);
      break;
    case -11: // M function name
      fMFunctionName = ((StringState)state).getValue();
      super.setState(state);
      break;
    default:
      super.setState(state);
      break;
    }
  }

  /**
   * For -502 the selected item ids are turned back into parallel handle, name and type arrays. An
   * id with no ItemRec, such as an empty grid cell, leaves 0 and null in its slots, and a null id
   * array gives three null arrays.
   */
  public State getState(int type) {
    Object[] theReturnValue;
    switch (type) {
    case -504:
      return LocalStateFactory.generateState(-504, fColumnWidths);
    case -503:
      return LocalStateFactory.generateState(-503, fSortingData);
    case -502:
      theReturnValue = null;
      double theHandles[] = null;
      String theNames[] = null;
      String theTypes[] = null;
      int theIds[] = fViewTable.getSelectionData();
      if (theIds != null){
        theHandles = new double[theIds.length];
        theNames = new String[theIds.length];
        theTypes = new String[theIds.length];
        for(int i=0;i<theIds.length;i++){
          ItemRec theItemRec = lookUpItemRecByItemId(theIds[i]);
          if (theItemRec != null){
            theHandles[i] = theItemRec.Handle;
            theNames[i] = theItemRec.Name;
            theTypes[i] = theItemRec.Type;
          }
        }
      }
      theReturnValue = new Object[]{theHandles,theNames,theTypes};
      return LocalStateFactory.generateState(-502, theReturnValue);
    case -500:
      return LocalStateFactory.generateState(-500, ((Component)fViewTable).isEnabled());
    case -13:
      return LocalStateFactory.generateState(type, fSimulinkProxy);
    case -12:
      return LocalStateFactory.generateState(type, fActionCommand);
    case -11:
      return LocalStateFactory.generateState(type, fMFunctionName);
    default:
      return super.getState(type);
    }
  }

  /**
   * The widget becomes command source 501 and fires item command 502 on activation; this must run
   * after every rebuild, because each rebuild creates a new widget object.
   */
  public void registerCommandSources(){
    MWCommandCenter localCommandCenter = getCommandCenter();
    if (null != localCommandCenter){
      if (null != fViewTable) {
        localCommandCenter.addCommandSource((MWCommandSource)fViewTable, 501);
        fViewTable.setItemCommand(502);
        localCommandCenter.addCommand(502,true,0);
      }
    }
  }

  /**
   * Undoes the registration and disables command 502 while no widget is registered.
   */
  public void unregisterCommandSources(){
    MWCommandCenter localCommandCenter = getCommandCenter();
    if (null != localCommandCenter){
      if (null != fViewTable) {
        localCommandCenter.removeCommandSource((MWCommandSource)fViewTable, 501);
        localCommandCenter.setCommandEnabled(502,false);
      }
    }
  }

  /**
   * Proxy callback: arg is the data array whose element 0 holds the folder handle first. The
   * widget is built lazily on the first completion, and data for the folder already shown is
   * ignored unless FORCE is set.
   */
  public synchronized void completed(int id, Object arg){
    double theHandle = ((double[])((Object[])arg)[0])[0];
    if (fViewTable == null)
      construct();
    if (FORCE || fCurrentHandle != theHandle) {
      populate(arg);
      clearFORCE();
    }
  }

  public void doCommand(int commandID) {
    MWCommandCenter localCommandCenter;
    State theOriginalSelectionState;
    switch(commandID) {
    // refresh the current contents
    case 101:
    // Refresh commands: with FORCE set, requestPopulationData calls feval even for the same
    // handle, and completed repopulates when the answer arrives.
    case 102:
    case 301:
    case 302:
    case 601:
      setFORCE();
      reconstruct(CURRENT_VIEW);
      fViewTable.setWaitingState();
      requestPopulationData(fCurrentHandle);
      break;
    case 201:
      // Switching views rebuilds the widget and refills it from the held data without a new
      // request, keeping the selection by handle.
      theOriginalSelectionState = getState(-502);
      reconstruct(LIST_VIEW);
      fViewTable.setWaitingState();
      populate(fSimulinkProxy.getDataRepository());
      setState(theOriginalSelectionState);
      break;
    case 202:
      theOriginalSelectionState = getState(-502);
      reconstruct(DETAILED_VIEW);
      fViewTable.setWaitingState();
      populate(fSimulinkProxy.getDataRepository());
      setState(theOriginalSelectionState);
      break;
    case 402:
      localCommandCenter = getCommandCenter();
      // The new folder handle comes from chain state -401. Data is requested only when it differs
      // from the shown folder, otherwise the held data is shown again. FORCE is not set here.
      double theNewHandle = ((DoubleState)getChainRoot().lookupState(-401)).getValue();
      reconstruct(CURRENT_VIEW);
      fViewTable.setWaitingState();
      if (fCurrentHandle != theNewHandle)
        requestPopulationData(theNewHandle);
      else
        populate(fSimulinkProxy.getDataRepository());
      if (null != localCommandCenter) {
          localCommandCenter.updateCommand(401);
      }
      super.doCommand(commandID);
      break;
    default:
      super.doCommand(commandID);
    }

  }

  /**
   * Builds the first widget for the view stored in chain state -201, then marks it enabled and
   * stores LIST_VIEW under state -501, which reaches the superclass because setState does not
   * handle -501.
   */
  protected void construct() {
    int currentView = ((IntegerState)getChainRoot().lookupState(-201)).getValue();
    setLayout(new BorderLayout());
    setInsets(new Insets(5,5,5,5));
    reconstruct(currentView);
    setState(LocalStateFactory.generateState(-500,true));
    setState(LocalStateFactory.generateState(-501,LIST_VIEW));
  }

  // === Set methods for the View ===============================================
  protected void setItemIconFileNames(String[] aFileNameArray){fItemIconFileNames = aFileNameArray;}
  /**
   * These hold the configuration the widgets read when built and filled; fTitleStrings,
   * fColumnWidths and fItemTypeIconRelationships must be set before the first construct, since the
   * listbox constructor and the actionPerformed handlers dereference them.
   */
  protected void setItemTypeIconRelationships(String[] aTypeIconRelArray){fItemTypeIconRelationships = aTypeIconRelArray;}
  protected void setTitleStrings(String[] aTitleArray){fTitleStrings = aTitleArray;}
  protected void setColumnWidths(int[] aColumnWidthArray){fColumnWidths = aColumnWidthArray;}
  protected void setPartitionTypes(String[] aPartitionTypeArray){fPartitionTypes = aPartitionTypeArray;}

  /**
   * Each call discards the current widget and adds a new, empty one, so rows, selection and
   * waiting text are lost and callers must refill the widget and restore the selection. LIST_VIEW
   * builds the icon grid and DETAILED_VIEW the column list.
   */
  private void reconstruct(int newView){
    switch(newView){
    case CURRENT_VIEW:
      // The MWListbox and MWTable checks run one after the other; a null widget matches neither,
      // so nothing is built.
      if (fViewTable instanceof MWListbox)
        reconstruct(DETAILED_VIEW);
      if (fViewTable instanceof MWTable)
        reconstruct(LIST_VIEW);
      break;
    case LIST_VIEW:
      if (null != fViewTable){
        this.remove((Component)fViewTable);
        unregisterCommandSources();
      }
      fViewTable = new LocalCustomMWTable();
      // Registration has to follow the assignment, because registerCommandSources works on
      // fViewTable.
      registerCommandSources();
      this.add((Component)fViewTable,BorderLayout.CENTER);
      ((Component)fViewTable).invalidate();
      // validate lays out the new child at once; yield only hints that other threads may run.
      this.validate();
      Thread.yield();
      break;
    case DETAILED_VIEW:
      if (null != fViewTable){
        this.remove((Component)fViewTable);
        unregisterCommandSources();
      }
      fViewTable = new LocalCustomMWListbox();
      registerCommandSources();
      this.add((Component)fViewTable,BorderLayout.CENTER);
      ((Component)fViewTable).invalidate();
      this.validate();
      Thread.yield();
      break;
    }
  }

  // === Conroller Methods for the model component ==============================
  private void requestPopulationData(double aHandle){
    // Compares the requested handle with the folder handle of the data the proxy already holds. If
    // they differ, or FORCE is set, feval runs the M function with the action command, the handle
    // and chain states -301, -302, -101 and -621, and the proxy observer for the next request id
    // delivers the answer; otherwise the held data goes straight to completed.
    Object theData = fSimulinkProxy.getDataRepository();

    double theHandle = ((double[])((Object[])theData)[0])[0];

    if (FORCE || aHandle != theHandle){
      CompletionObserver theProxyCompletionObserver = fSimulinkProxy.generateSimProxyCompletionObserver(fSimulink.getNextRequestId());
      StateChainRoot theOriginalChainRoot = getChainRoot();
      fSimulink.feval(fMFunctionName, fActionCommand, new Double(aHandle),
                      LocalStateFactory.TranslateStateToObject(theOriginalChainRoot,-301),
                      LocalStateFactory.TranslateStateToObject(theOriginalChainRoot,-302),
                      LocalStateFactory.TranslateStateToObject(theOriginalChainRoot,-101),
                      LocalStateFactory.TranslateStateToObject(theOriginalChainRoot,-621),
                      8, theProxyCompletionObserver);
    } else {
      // FORCE is false here, so completed repopulates only if the held data belongs to a folder
      // other than fCurrentHandle.
      completed(0,theData);
    }
  }

  // === Sorting and Populating subroutines =====================================
  private void populate(Object aData){

    // Data layout read here: [0] is a double[] whose first value is the folder handle, [2] the
    // item handles, [3] the names and [4] the path column; sortListData also reads [5] to [7].
    Object[] theData = (Object[])aData;
    double theHandles[] = (double[])theData[2];
    String theNames[] = (String[])theData[3];
    String theTypes[] = (String[])theData[4];

    // Save it in case of a refresh
    fCurrentHandle = (((double[])theData[0])[0]);

    // Previous Ss should be reset on population
    fIdItemRecTable = new Hashtable();
    fHandleIdTable = new Hashtable();

    // Both branches rebuild the widget first, so the new widget starts empty and waiting text set
    // on the old one disappears.
    if (null == theHandles){
      // No Items in current folder
      // Empty the components contents
      reconstruct(CURRENT_VIEW);
      // With null handles, sortListData returns null and the widget's populate leaves the list
      // empty.
      fViewTable.populate(aData);
      fViewTable.clearWaitingState();
    } else {
      reconstruct(CURRENT_VIEW);
      ((Table)fViewTable).setCursorType(Cursor.WAIT_CURSOR);

      for(int i=0;i<theHandles.length;i++)
      {
        // The strings are changed in place, so the widget's populate sees them through aData.
        theNames[i] = theNames[i].replace('\n', ' ');
        theTypes[i] = theTypes[i].replace('\n', ' ');
      }

      // Empty names are filled from their paths; for example, a blank name with path a/b/Gain
      // becomes Gain.
      PostprocessSignalNames(theNames,theTypes);
      fViewTable.populate(aData);
      fViewTable.clearWaitingState();
    }
  }

  // === Common Data Functions ==================================================
  private String getItemIconFileNameByItemType(String aType){
    // Returns the icon of the first relationship entry that is null or equals aType, so a null
    // entry catches every type not matched before it; returns null when nothing matches.
    for(int i=0;i<fItemTypeIconRelationships.length;i++){
      if ((null == fItemTypeIconRelationships[i]) ||
          (fItemTypeIconRelationships[i].equals(aType)))
        return fItemIconFileNames[i];
    }
    return null;
  }

  /**
   * Returns the pixel width of the widest non-null string in this panel's font, plus a 50-pixel
   * margin; an array holding only nulls, or no strings, gives 49.
   */
  private int getMaxTextWidth(String[] aTextArray){
    int theIndex = -1;
    FontMetrics theFontMetrics = getFontMetrics(getFont());
    for(int i=0;i<aTextArray.length;i++){
      if ((null != aTextArray[i]) &&
          (theIndex < theFontMetrics.stringWidth(aTextArray[i]))){
        theIndex = theFontMetrics.stringWidth(aTextArray[i]);
      }
    }

    return theIndex + 50;
  }

  /**
   * Each pass of the tokenizer loop overwrites the name, so the last '/' token remains; a path
   * with no tokens leaves the name empty. The same array that was changed is returned.
   */
  private String[] PostprocessSignalNames(String[] aPartSignalArray,String[] aPathArray){
    StringTokenizer theStringParser;
    for(int i=0;i<aPartSignalArray.length;i++){
      theStringParser = new StringTokenizer(aPathArray[i], "/");
      // The Signal Name part should be properly populated
      if (aPartSignalArray[i].equals(""))
        while(theStringParser.hasMoreTokens())
          aPartSignalArray[i] = theStringParser.nextToken();
    }
    return aPartSignalArray;
  }

  private Object[] sortListData(Object aData, boolean aReverseFlag){
    return sortListData(aData,0,aReverseFlag);
  }
  /**
   * Returns null for null data or null handles. The partitioned branch returns {String[][]
   * columns, int[] order} in the shape the widgets read from the SortRows result: columns[f][r] is
   * field f (name, path, two further columns, type) of display row r, and order[r] is that row's
   * index in the input arrays, which the widgets use to find its handle.
   */
  private Object[] sortListData(Object aData, int aSortColumn, boolean aReverseFlag){
    Object[] theResultArray = null;
    if (null==aData)
      return theResultArray;
    Object[] theData = (Object[])aData;
    double theHandles[] = (double[])  theData[2];
    String theNames[] =   (String[])  theData[3];
    String theParts[] =   (String[])  theData[4];
    String theConst1[] =  (String[])  theData[5];
    String theConst2[] =  (String[])  theData[6];
    String theTypes[] =   (String[])  theData[7];
    int numberOfPartitionTypes = (null == fPartitionTypes) ? 0 : fPartitionTypes.length;

    IntegerState theVicinityType =
        (IntegerState)getChainRoot().lookupState(-101);

    if (null == theHandles){
      return theResultArray;
    }

    // Without partitioning the whole list is sorted at once
    if ((0 == numberOfPartitionTypes) ||
        (102 == theVicinityType.getValue()) ||
        ((1 == numberOfPartitionTypes) && (null==fPartitionTypes[0])) ){
      // Partitioning is skipped when there are no partition types, when chain state -101 holds
      // 102, or when the only partition type is null.
      theResultArray = aReverseFlag ? SortRows.reversesortrows(new String[][]
                                                               {theNames,theParts,theConst1,theConst2,theTypes},
                                                               aSortColumn) :
                                      SortRows.sortrows(new String[][]
                                                        {theNames,theParts,theConst1,theConst2,theTypes},
                                                        aSortColumn);

    } else {
      // Rows are grouped in the order of fPartitionTypes, each group is sorted on its own, and the
      // groups are concatenated. Example: types {SubSystem, null} and rows Gain, SubSystem, Inport
      // put the SubSystem row first, followed by Gain and Inport sorted.
      int dataLength = theHandles.length;
      int stringSize = fTitleStrings.length;
      // Column-major, like the SortRows result: one array per title string, each with one entry
      // per row.
      String resultTable[][] = new String[stringSize][dataLength];

      // The following table maps each sorted row to its original index so
      // that the selection can be mapped back to the actual handle in the
      // Simulink model in multi-selection cases
      int finalSignalIndexTable[] = new int[dataLength];

      // Holds the 1-based group of each row; 0 means no partition type has matched it yet.
      int arrayIndexTypeTable[] = new int[dataLength];
      int sizeOfTypesArray[] = new int[numberOfPartitionTypes + 1];
      int subListIndex;
      int signalIndex;
      int elementLoc = dataLength;

      for(int i=0;i<numberOfPartitionTypes;i++){
        // A null partition type matches no row here.
        for(int j=0;(j<dataLength)&&(null!=fPartitionTypes[i]);j++){
          if (theTypes[j].equals(fPartitionTypes[i])){
            arrayIndexTypeTable[j] = i+1;
            sizeOfTypesArray[i+1]++;
            elementLoc--;
          }
        }
      }
      // The last group's slot receives the count of rows that matched no type, and the first pass
      // below moves those rows into that last group, so with a trailing null type the last group
      // is the catch-all.
      sizeOfTypesArray[numberOfPartitionTypes] = elementLoc;

      signalIndex = 0;
      for(int i=1;i<=numberOfPartitionTypes;i++){
        subListIndex = 0;
        String tmpSubListNames[] = new String[sizeOfTypesArray[i]];
        String tmpSubListParts[] = new String[sizeOfTypesArray[i]];
        String tmpSubListConst1[] = new String[sizeOfTypesArray[i]];
        String tmpSubListConst2[] = new String[sizeOfTypesArray[i]];
        String tmpSubListTypes[] = new String[sizeOfTypesArray[i]];
        int tmpSubListHandles[] = new int[sizeOfTypesArray[i]];
        for(int j=0;j<dataLength;j++){
          // Done only in the first pass, so later passes see unmatched rows as members of the last
          // group.
          if ((i==1) && (0==arrayIndexTypeTable[j]))
            arrayIndexTypeTable[j] = numberOfPartitionTypes;
          if (i == arrayIndexTypeTable[j]){
            tmpSubListNames[subListIndex] = theNames[j];
            tmpSubListParts[subListIndex] = theParts[j];
            tmpSubListConst1[subListIndex] = theConst1[j];
            tmpSubListConst2[subListIndex] = theConst2[j];
            tmpSubListTypes[subListIndex] = theTypes[j];
            // Holds the row's input index j, which lets the sorted group be mapped back to the
            // input.
            tmpSubListHandles[subListIndex] = j;
            subListIndex++;
          }
        }

        Object[] tmpResultArray = aReverseFlag ? SortRows.reversesortrows(new String[][]
                                                                          {tmpSubListNames,tmpSubListParts,tmpSubListConst1,
                                                                           tmpSubListConst2,tmpSubListTypes},
                                                                           aSortColumn) :
                                                 SortRows.sortrows(new String[][]
                                                                   {tmpSubListNames,tmpSubListParts,tmpSubListConst1,
                                                                    tmpSubListConst2,tmpSubListTypes},
                                                                    aSortColumn);
        String tmpSubListTable[][] = (String[][])tmpResultArray[0];
        int tmpSubListTableHandles[] = (int[])tmpResultArray[1];

        for(int k=0;k<sizeOfTypesArray[i];k++){
          for (int l=0;l<stringSize;l++){
            resultTable[l][signalIndex] = tmpSubListTable[l][k];
          }
          // Maps the sorted position k within the group, through the group's own list, to the
          // input index.
          finalSignalIndexTable[signalIndex] = tmpSubListHandles[tmpSubListTableHandles[k]];
          signalIndex ++;
        }
      }
      theResultArray = new Object[2];
      theResultArray[0] = resultTable;
      theResultArray[1] = finalSignalIndexTable;
    }

    return theResultArray;
  }

  /**
   * Records one shown item under its display id. Both tables are keyed by boxed values, so every
   * lookup boxes its key the same way.
   */
  private void createAndSaveItemRec(int aId, double aHandle, String aName, String aPath, String aType){
    ItemRec theItemRec = new ItemRec(aHandle,aName,aPath,aType);
    Integer theId = new Integer(aId);
    Double theHandle = new Double(aHandle);
    fIdItemRecTable.put(theId,theItemRec);
    fHandleIdTable.put(theHandle,theId);
  }

  private ItemRec lookUpItemRecByItemId(int aId){
    return (ItemRec)fIdItemRecTable.get(new Integer(aId));
  }

  private ItemRec lookUpItemRecByHandle(double aHandle){
    return (ItemRec)fIdItemRecTable.get(fHandleIdTable.get(new Double(aHandle)));
  }

  /**
   * Throws NullPointerException for a handle that is not in the table, so callers check
   * containsKey first, as setState does.
   */
  private int lookUpItemIdByHandle(double aHandle){
    return ((Integer)fHandleIdTable.get(new Double(aHandle))).intValue();
  }

  private void setFORCE(){FORCE = true;}
  private void clearFORCE(){FORCE = false;}

  // === Definition of Inner Classes ============================================
  private class LocalCustomMWListbox extends CustomMWListbox {
    private Style fBoldStyle;
    public LocalCustomMWListbox() {
      Style theStyle = new Style(256);
      theStyle.setHAlignment(1);

      // Uses fTitleStrings here and fColumnWidths below, so those setters must run before any
      // widget is built.
      setColumnCount(fTitleStrings.length);
      setHeaders(fTitleStrings);
      setHeaderVisible(true);

      getSelectionOptions().setMode(3);

      getColumnOptions().setResizable(true);

      setColumnStyle(2, theStyle);
      setColumnStyle(3, theStyle);

      //add an alternate cell text so that clicking on column headers will sort
      registerCellType(String.class, new CustomCellTextWithHeaderEvents(this));

      // Marks the header of the sort column; populate moves the mark when the sort changes.
      fBoldStyle = new Style(1);
      fBoldStyle.setFont(new Font("Dialog", Font.BOLD, 12));
      setColumnWidthData(fColumnWidths);
      addKeyListener(new LocalKeyListener());
    }
    /**
     * Items whose type equals the first type relationship fire normally through command source
     * 501. Any other type fires with this widget registered as the source for command 11 instead,
     * and the normal registration is restored afterwards.
     */
    public void actionPerformed(ActionEvent event){
      double theHandles[] = (double[])((Object[])((ObjectState)NavigationListWidget.this.getState(-502)).getValue())[0];
      ItemRec theItemRec = lookUpItemRecByHandle(theHandles[0]);
      String theType = theItemRec.Type;
      getCommand();

      if (theType.equals(fItemTypeIconRelationships[0])){
        super.actionPerformed(event);
      } else {
        MWCommandCenter localCommandCenter = NavigationListWidget.this.getCommandCenter();
        unregisterCommandSources();
        localCommandCenter.addCommandSource(this, 11);
        super.actionPerformed(event);
        localCommandCenter.removeCommandSource(this, 11);
        registerCommandSources();
      }
    }
    /**
     * Sorts by the column and order held in state -503. Row i gets item id i, and its ItemRec
     * takes the handle at that row's input index.
     */
    public void populate(Object aData){

      // Case: Finite list to be displayed
      double[] theHandles = (double[])((Object[])aData)[2];
      Object[] theSortedValues;
      SortDataRec theSortingData = (SortDataRec)((ObjectState)NavigationListWidget.this.getState(-503)).getValue();
      theSortedValues = sortListData(aData, theSortingData.SortColumn, theSortingData.ReverseFlag);
      // Clears the old rows, including the waiting text.
      removeAllItems();

      // Row -1 is the header row, as in the header mouse handler, and only the sort column's
      // header ends up bold.
      for(int i=0;i<fColumnWidths.length;i++)
        setCellStyle(-1,i,null);
      setCellStyle(-1,theSortingData.SortColumn,fBoldStyle);
      setColumnWidthData(fColumnWidths);
      repaint();

      // A null result leaves an empty list with its headers styled.
      if (null==theSortedValues)
        return;

      String theNames[] =   ((String[][])theSortedValues[0])[0];
      String theParts[] =   ((String[][])theSortedValues[0])[1];
      String theConst1[] =  ((String[][])theSortedValues[0])[2];
      String theConst2[] =  ((String[][])theSortedValues[0])[3];
      String theTypes[] =   ((String[][])theSortedValues[0])[4];
      int theSortedHandles[] = (int[])theSortedValues[1];

      for(int i=0;i<theNames.length;i++){
        String theValues[] = new String[]{theNames[i],theParts[i],theConst1[i],theConst2[i],theTypes[i]};
        String theIconFileName = getItemIconFileNameByItemType(theTypes[i]);
        addItem(theValues);
        // Column 0 shows the type icon beside the name.
        setCellData(i, 0, new LabeledImageResource(theIconFileName,this,theNames[i]));
        createAndSaveItemRec(i,theHandles[theSortedHandles[i]],theNames[i],theParts[i],theTypes[i]);
      }
    }

    /**
     * Selected row indexes are item ids, because populate used row indexes as ids.
     */
    public int[] getSelectionData(){return getSelectedIndexes();}
    public void setSelectionData(int[] aArrayOfIds){
      // Null or empty input leaves the selection unchanged, whereas the grid view clears it.
      if ((null!=aArrayOfIds)&&(aArrayOfIds.length>0)){
        setSelectedIndexes(aArrayOfIds);
        scrollToCell(aArrayOfIds[0],0);
      }
    }

    public void setWaitingState(){
      // The next populate's removeAllItems removes this item.
      addItem(NavigationListWidget.WAIT_STRING);
      setCursorType(Cursor.WAIT_CURSOR);
    }

    public void clearWaitingState(){
      setCursorType(Cursor.DEFAULT_CURSOR);
    }

    /**
     * Walks ids from 0 and selects the first item whose lower-cased name starts with the
     * lower-cased sequence, skipping items of any partition type. It stops at the first id with no
     * record, so the search ends after the last item.
     */
    public void locateMatchedSequence(String aSequence){
      boolean theMatchFoundFlag = false;
      ItemRec theItemRec;
      int i=0;
      int theNumberOfItems = getItemCount();
      int theSequenceLength = aSequence.length();
      String theMatchSequence = aSequence.toLowerCase();

      for(i=0;i<=theNumberOfItems;){
        theItemRec = lookUpItemRecByItemId(i);

        if (null==theItemRec)
          break;

        boolean IsSystem = false;
        for(int j=0;j<fPartitionTypes.length;j++)
          if ((null!=fPartitionTypes[j]) && (theItemRec.Type.equals(fPartitionTypes[j])))
            IsSystem = true;

        if (!IsSystem){
          String theMatchSource = theItemRec.Name.toLowerCase();
          if ((theItemRec.Name.length() >= theSequenceLength) &&
            (theMatchSource.startsWith(theMatchSequence)))
            theMatchFoundFlag = true;
        }
        if (theMatchFoundFlag)
          break;
        else
          i++;
      }
      if (theMatchFoundFlag){
        setSelectedIndex(i);
        scrollToCell(i,0);
      }
    }

    /**
     * Part code 3 from findPart is treated as the column-resize zone; the header handler uses it
     * to avoid sorting on resize drags and to save widths.
     */
    public boolean isInColumnResizeMode(int aX, int aY){
      return (3 == findPart(aX,aY));
    }

    /**
     * Reads the live widths, so a header drag can be saved into fColumnWidths.
     */
    public int[] getColumnWidthData(){
      int[] theResultArray = new int[getColumnCount()];
      for(int i=0;i<theResultArray.length;i++)
        theResultArray[i] = getColumnWidth(i);
      return theResultArray;
    }

    public void setColumnWidthData(int[] aColumnWidthArray){
      for(int i=0;i<aColumnWidthArray.length;i++)
        setColumnWidth(i,aColumnWidthArray[i]);
    }
  }

private class LocalCustomMWTable extends CustomMWTable {
    /**
     * Builds a grid with no headers, fMaxNumberOfRows rows and a single column; populate widens it
     * to fit the items.
     */
    public LocalCustomMWTable(){
      getTableStyle().setHGridVisible(false);
      getTableStyle().setVGridVisible(false);

      getColumnOptions().setHeaderVisible(false);
      getRowOptions().setHeaderVisible(false);
      setCursorType(Cursor.DEFAULT_CURSOR);
      getSelectionOptions().setMode(3);
      getTableStyle().setCustomHilite(true);
      setTableBackground(Decorations.getColor(2));
      getTableStyle().setBackground(Decorations.getColor(2));

      getData().setHeight(fMaxNumberOfRows);
      getData().setWidth(1);
      getVScrollbarOptions().setVisibility(1);
      getHScrollbarOptions().setVisibility(0);
      getHScrollbarOptions().setMode(1);
      addKeyListener(new LocalKeyListener());
    }
    /**
     * Routes activation as the list view does, but nothing happens when the selection yields no
     * handle array.
     */
    public void actionPerformed(ActionEvent event){
      double[] theHandles = (double[])((Object[])((ObjectState)NavigationListWidget.this.getState(-502)).getValue())[0];

      if (null != theHandles){
        ItemRec theItemRec = lookUpItemRecByHandle(theHandles[0]);
        String theType = theItemRec.Type;
        getCommand();

        if (theType.equals(fItemTypeIconRelationships[0])){
          super.actionPerformed(event);
        } else {
          MWCommandCenter localCommandCenter = NavigationListWidget.this.getCommandCenter();

          unregisterCommandSources();
          localCommandCenter.addCommandSource(this, 11);
          super.actionPerformed(event);
          localCommandCenter.removeCommandSource(this, 11);
          registerCommandSources();
        }
      }
    }
    /**
     * Always sorts by column 0 ascending, whatever state -503 holds, and fills the grid column by
     * column, so item n goes to row n % 9 and column n / 9 and gets item id n.
     */
    public void populate(Object aData){
      // Case: Finite list to be displayed
      double[] theHandles = (double[])((Object[])aData)[2];
      Object[] theSortedValues = sortListData(aData,false);

      if (null==theSortedValues)
        return;

      String theNames[] =   ((String[][])theSortedValues[0])[0];
      String theParts[] =   ((String[][])theSortedValues[0])[1];
      String theTypes[] =   ((String[][])theSortedValues[0])[4];
      int theSortedHandles[] = (int[])theSortedValues[1];
      // For example, 20 items in 9 rows give ceil(20/9) = 3 columns, the last holding 2 items.
      int numberOfColumns = (int)Math.ceil(((double)theHandles.length)/fMaxNumberOfRows);
      // Every column is as wide as the widest name plus the margin.
      int maxTextWidth = getMaxTextWidth(theNames);

      getColumnOptions().setDefaultWidth(maxTextWidth);
      getData().setWidth(numberOfColumns);
      int indexer = 0;

      for(int i=0;i<numberOfColumns;i++){
        for(int j=0;j<fMaxNumberOfRows;j++){
          String theIconFileName = getItemIconFileNameByItemType(theTypes[indexer]);
          setCellData(j, i, new LabeledImageResource(theIconFileName,this,theNames[indexer]));
          createAndSaveItemRec(indexer,theHandles[theSortedHandles[indexer]],theNames[indexer],theParts[indexer],theTypes[indexer]);
          indexer++;
          // This can only happen in the last column, so the outer loop ends as well.
          if (indexer == theNames.length)
            break;
        }
      }
    }

    /**
     * Sizes the result by counting the selected cells, then scans the grid column-major, so each
     * selected cell yields its linear index column * 9 + row, the same id populate assigned; a
     * selected empty cell yields an id that has no record.
     */
    public int[] getSelectionData(){
      int[] theReturnValue = null;
      Enumeration e = getSelectedCells();
      int theCounter = 0;
      int lineCounter = 0;
      int theNumberOfColumns = getData().getWidth();

      while(e.hasMoreElements()) {
        e.nextElement();
        theCounter++;
      }
      theReturnValue = new int[theCounter];

      int indexer = 0;
      for(int i=0;i<theNumberOfColumns;i++){
        for(int j=0;j<fMaxNumberOfRows;j++){
          if (isSelected(j,i))
            theReturnValue[indexer++] = lineCounter;
          lineCounter++;
        }
      }

      return theReturnValue;
    }

    /**
     * Null or empty input clears the selection. Otherwise the same column-major scan turns each id
     * back into the cell at column id / 9, row id % 9, given as Rectangle(column, row, 1, 1); ids
     * outside the grid select nothing. The view scrolls to the first selected cell in scan order.
     */
    public void setSelectionData(int[] aArrayOfIds){
      int theNumberOfColumns = getData().getWidth();
      if ((null == aArrayOfIds) || (aArrayOfIds.length == 0)) {
        deselectAll();
      } else {
        Vector theCellsVector = new Vector();
        int firstIndexR = -1;
        int firstIndexC = -1;
        Vector theSelectionsVectorR = new Vector();
        Vector theSelectionsVectorC = new Vector();

        int lineCounter = 0;
        for(int i=0;i<theNumberOfColumns;i++){
          for(int j=0;j<fMaxNumberOfRows;j++){
            for(int k=0;k<aArrayOfIds.length;k++) {
              if (aArrayOfIds[k] == lineCounter) {
                theCellsVector.addElement(new Rectangle(i,j,1,1));
                if (firstIndexR == -1)
                  firstIndexR = j;
                if (firstIndexC == -1)
                  firstIndexC = i;
              }
            }
            lineCounter++;
          }
        }
        Rectangle[] theArrayOfCells = new Rectangle[theCellsVector.size()];
        if (theArrayOfCells.length > 0){
          theCellsVector.copyInto(theArrayOfCells);
          select(theArrayOfCells);
          scrollToCell(firstIndexR,firstIndexC);
        }
      }
    }

    public void setWaitingState(){
      // Writes the text into the top-left cell; populate replaces the widget, which removes it.
      getData().setDataAsText(0,0,NavigationListWidget.WAIT_STRING);
      setCursorType(Cursor.WAIT_CURSOR);
    }

    public void clearWaitingState(){
      setCursorType(Cursor.DEFAULT_CURSOR);
    }

    public void locateMatchedSequence(String aSequence){
      boolean theMatchFoundFlag = false;
      ItemRec theItemRec;
      int lineCounter = 0;
      char[] theSequence = aSequence.toLowerCase().toCharArray();
      char[] theMatchSource;
      int theNumberOfColumns = getData().getWidth();
      int i = 0;
      int j = 0;

      // The items are sorted, so the search stops at the first name that
      // sorts after the typed sequence
      searchLoop:
      for(i=0;i<theNumberOfColumns;i++){
        for(j=0;j<fMaxNumberOfRows;j++){
          theItemRec = lookUpItemRecByItemId(lineCounter);

          if (null==theItemRec)
            break searchLoop;

          boolean IsSystem = false;
          for(int k=0;k<fPartitionTypes.length;k++)
            if ((null!=fPartitionTypes[k]) && (theItemRec.Type.equals(fPartitionTypes[k])))
              IsSystem = true;

          if (!IsSystem){
            theMatchSource = theItemRec.Name.toLowerCase().toCharArray();
            // Names shorter than the sequence are skipped.
            if (theSequence.length <= theMatchSource.length){
              int k = 0;
              // k ends at the first differing character or at the end of the sequence.
              while ((k < theSequence.length) && (theSequence[k] == theMatchSource[k])){
                theMatchFoundFlag = true;
                k++;
              }
              // The whole sequence matched, so lineCounter is this item's id.
              if (k == theSequence.length)
                break searchLoop;
              // If the typed character is lower, this name and all later ones sort after the
              // sequence. Example: for 'ga' over the names 'add' and 'gain', 'add' continues
              // because 'g' > 'a', and 'gain' matches at id 1.
              if (theSequence[k] < theMatchSource[k]){
                theMatchFoundFlag = false;
                break searchLoop;
              }
              theMatchFoundFlag = false;
            }
          }
          lineCounter++;
        }
      }
      if (theMatchFoundFlag){
        // Selects by id through setSelectionData, then scrolls to the found row j and column i.
        int[] tmpArray = new int[]{lineCounter};
        setSelectionData(tmpArray);
        scrollToCell(j,i);
      }
    }

    /**
     * The grid has no headers or resizable columns, so it never reports resize mode and keeps no
     * widths; state -504 has no effect on it.
     */
    public boolean isInColumnResizeMode(int aX, int aY){
      return false;
    }

    public int[] getColumnWidthData(){
      return null;
    }

    public void setColumnWidthData(int[] aColumnWidthArray){
    }
  }

  private class LocalTimerListener implements ActionListener {
    /**
     * Drops the typed prefix so that the next key starts a new search.
     */
    public void actionPerformed(ActionEvent ae) {
      fMatchSequence = null;
    }
  }

  private class LocalKeyListener extends KeyAdapter {
    /**
     * Each typed key stops the timer, extends the prefix by a printable character, searches again
     * and restarts the timer; action keys and control characters only restart it. For example, 'g'
     * then 'a' within 300 ms search 'g', then 'ga'.
     */
    public void keyTyped(KeyEvent e){
      fTimer.stop();
      if (e.isActionKey() || Character.isISOControl(e.getKeyChar())){
      } else {
        char keyChar = e.getKeyChar();
        fMatchSequence = (fMatchSequence==null)?"" + keyChar:fMatchSequence + keyChar;
        fViewTable.locateMatchedSequence(fMatchSequence);
      }
      fTimer.start();
    }
  }

  /**
   * Text cell type for the list view that makes header cells act as buttons: a press on a header
   * outside the resize zone draws that header pressed, and a release on the same header changes
   * the sort.
   */
  private class CustomCellTextWithHeaderEvents extends CellText {
    private int selRow;
    private int selCol;
    private boolean mouseIn;
    private CustomListWidget fTable;

    public CustomCellTextWithHeaderEvents(CustomListWidget aTable) {
      super((Table)aTable);
      setEventMask(67);
      // -2 means no header press is being tracked; it never equals a real row, including the
      // header row -1.
      selRow = -2;
      selCol = -2;
      mouseIn = false;
      fTable = aTable;
    }
    public void render(Graphics graphics, int row, int col, Rectangle cellRect, Object data, Style style, boolean selected) {
      // Draws the pressed bevel only while the pointer is still on the pressed header cell.
      if (mouseIn && row == selRow && col == selCol) {
        Decorations.drawButtonBevel(graphics, cellRect, true, false, true);
        graphics.setColor(Color.black);
        graphics.drawLine(cellRect.x, cellRect.y + cellRect.height - 1, cellRect.x + cellRect.width - 1, cellRect.y + cellRect.height - 1);
      }
      super.render(graphics, row, col, cellRect, data, style, selected);
    }

    public boolean mousePressed(MouseEvent event, int row, int column, Object value) {
      if (row == -1 && !fTable.isInColumnResizeMode(event.getX(),event.getY())) {
        selRow = row;
        selCol = column;
        mouseIn = true;
        NavigationListWidget.this.repaint();
      }
      return super.mousePressed(event, row, column, value);
    }
    public boolean mouseDragged(MouseEvent event, int row, int column, Object value) {
      // Tracks whether the pointer is still over the pressed cell so that render shows or drops
      // the pressed look; returns false without passing the event on.
      boolean inBounds = row == selRow && column == selCol;
      if (mouseIn != inBounds)
        mouseIn = inBounds;
      return false;
    }
    public boolean mouseReleased(MouseEvent event, int row, int column, Object value) {
      if (row == -1){
        // A press in the resize zone left selRow at -2, so a resize drag never sorts.
        if (row == selRow && column == selCol){
          SortDataRec theSortingData = (SortDataRec)((ObjectState)NavigationListWidget.this.getState(-503)).getValue();
          int theNewSortingColumn = column;
          // The same column flips the order and a new column starts ascending: from {0,
          // ascending}, clicking column 0 gives {0, reverse} and clicking column 2 gives {2,
          // ascending}.
          boolean theNewSortingOrder = theNewSortingColumn == theSortingData.SortColumn ?
                                     !theSortingData.ReverseFlag : false;
          // setState(-503) repopulates only if the sort actually changed.
          NavigationListWidget.this.setState(StateFactory.generateState(-503,
                                              new SortDataRec(theNewSortingColumn, theNewSortingOrder)));
        }
        // Saves the widths after a resize drag so that rebuilt widgets use them.
        if (fTable.isInColumnResizeMode(event.getX(),event.getY()))
          fColumnWidths = fTable.getColumnWidthData();
      }
      NavigationListWidget.this.repaint();
      // Resets tracking for the next press, wherever the release happened.
      selRow = -2;
      selCol = -2;
      mouseIn = false;
      return super.mouseReleased(event, row, column, value);
    }
  }
}
