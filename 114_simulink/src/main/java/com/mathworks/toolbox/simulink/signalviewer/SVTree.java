/*
 * Shows Simulink block diagrams as an expandable tree list and fetches each level lazily from
 * MATLAB, through the shared Simulink object's feval calls to the sviewer function. populate asks
 * for the top-level diagrams. Each reply arrives on an SVTreeCompletionObserver, which adds rows
 * with ids from a running counter and files per-id records in three hashtables: the node (TreeNode
 * or Double), the parent model-reference block handle, and the encoded path. Expanding a row sends
 * a layer request for its handle and the reply adds its children. Collapsing removes them, so the
 * next expansion fetches again. Selection changes become ActionEvents that carry the handle and
 * label.
 */
package com.mathworks.toolbox.simulink.signalviewer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;
import com.mathworks.util.Assert;
import com.mathworks.util.ResLoader;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;



/**
 * The list registers itself as its own MWTListListener and ItemListener. Expand, collapse and
 * selection callbacks therefore come back to this class.
 */
public class SVTree extends MWTList
		implements MWTListListener, ItemListener {

	/**
	 * ActionEvent ids that itemStateChanged uses, so listeners can tell a selection from a
	 * deselection.
	 */
	public static final int ITEM_SELECTED     = 100398;
	public static final int ITEM_DESELECTED   = 70898;

	/**
	 * The MATLAB function named in every feval request; its first argument selects the operation.
	 */
	public static final String fStr_SimulinkInterfaceFunction = "sviewer";

	/**
	 * The low seven bits choose the display mode and 128 sits just above them; the find-system
	 * flags LOOK_UNDER_MASKS and FOLLOW_LINKS sit inside SYSFINDMODS_MASK.
	 */
	public static final int     SHOW_SUBSYSTEMS              = 1;
	public static final int     SHOW_BLOCKS                  = 2;
	public static final int     SHOW_ALL_BLOCK_DIAGRAMS      = 128;
	private static final int SYSDISPLAY_MASK = 0x7F;
	public static final int     LOOK_UNDER_MASKS             = 256;
	public static final int     FOLLOW_LINKS                 = 512;
	private static final int SYSFINDMODS_MASK  = 0x7F00;


	private Image fIm_ModelIcon = null;
	private Image fIm_TwistedModelIcon = null;
	private Image fIm_ItemIcon = null;
	private Image fIm_TwistedItemIcon = null;
	private Image fIm_BlockIcon = null;
	private Image fIm_TwistedBlockIcon = null;
	private Image fIm_ModelRefIcon = null;

	private String fStr_DefaultModelIconName        = "resources/SimulinkIcon1Color16.gif";
	private String fStr_DefaultTwistedModelIconName = "resources/TSimulinkIcon1Color16.gif";
	private String fStr_DefaultItemIconName         = "resources/treeicon1.gif";
	private String fStr_DefaultTwistedItemIconName  = "resources/treeicon2.gif";
	private String fStr_DefaultBlockIconName        = "resources/block.gif";
	private String fStr_DefaultTwistedBlockIconName = "resources/tblock.gif";
	private String fStr_ModelRefIconName = "resources/MdlRefBlockIcon.gif";

	/**
	 * Static, so every SVTree shares one Simulink object, and each constructor call replaces it.
	 */
	private static Simulink fSim_Simulink;

	/**
	 * SHOW_SUBSYSTEMS or SHOW_BLOCKS; it picks which layer request TriggerItemExpansion sends and
	 * how CompleteItemExpansion reads the reply.
	 */
	private int  fi_DisplayFilter        = SHOW_SUBSYSTEMS;
	/**
	 * Holds only the LOOK_UNDER_MASKS and FOLLOW_LINKS bits, which getLookUnderMasks and
	 * getFollowLinks turn into option strings.
	 */
	private int  fi_FindSystemFilter     =  0;
	
	private boolean fb_AllBlockDiagrams            = false;
	private boolean fb_SubsystemsSelectableFlag    = true;
	private boolean fb_BlockPVFilterActive         = false;
	private boolean fb_DisableTwistDefaultIcons    = false;

	private boolean fb_ShowModelReferenceBlock = false;

	private String fStr_BlockPVFilterString   = null;
	private String fStr_ModelName             = null;

	/**
	 * Next row id to hand out; top-level diagrams are added first, so on a first population they
	 * take ids 0 to fi_MaxBDId-1.
	 */
	private int fi_NextId = 0;
	/**
	 * Number of top-level diagrams from the last population; ids below it are treated as diagram
	 * rows when choosing icons.
	 */
	private int fi_MaxBDId = 0;

	/**
	 * Row id to node record: a TreeNode for rows that can expand, and a plain Double handle for
	 * leaf rows.
	 */
	private Hashtable        fHash_NodeRecordPool               = new Hashtable();

	/**
	 * Row id to the handle of the parent model-reference block; top-level rows store -1.
	 */
	private Hashtable        fHash_NodeRecordPoolParentMRBlock  = new Hashtable();

	/**
	 * Row id to the encoded path string sent with expansion requests.
	 */
	private Hashtable        fHash_NodeRecordEncodedPath        = new Hashtable();

	private Dimension fDim_PreferredSize = new Dimension(250,350);

	/**
	 * Block handle to whether it is a model-reference block; it is filled only by subsystem-mode
	 * expansions.
	 */
	private Hashtable fHash_IsModelRefBlock         = new Hashtable();


	/**
	 * Returned by getHandlefromId when a row's record cannot be read, and sent as the third
	 * model-reference item on expansion.
	 */
	private double fRootModelHandle = -1.0;

	private Integer fInt_CurrentItemId = null;
	private boolean fb_WaitingForReply = false;
	private static final boolean fb_PerformBlockLevelSorting = false;

	public void setModelIcon(Image m_icon) {
		fIm_ModelIcon = m_icon;
	}

	/**
	 * The String overloads load the image and block until pending images finish loading, so the
	 * icon is ready when the next row is drawn.
	 */
	public void setModelIcon(String iconPathAndfileName) {
		ResLoader resLoader = new ResLoader(this);
		fIm_ModelIcon = resLoader.loadImage(iconPathAndfileName);
		resLoader.waitForPendingImages();
	}

	public void setItemIcon(Image item_icon) {
		fIm_ItemIcon = item_icon;
	}

	public void setItemIcon(String iconPathAndfileName) {
		ResLoader resLoader = new ResLoader(this);
		fIm_ItemIcon = resLoader.loadImage(iconPathAndfileName);
		resLoader.waitForPendingImages();
	}

	public void setTwistedItemIcon(Image item_icon) {
		fIm_TwistedItemIcon = item_icon;
	}

	public void setTwistedItemIcon(String iconPathAndfileName) {
		ResLoader resLoader = new ResLoader(this);
		fIm_TwistedItemIcon = resLoader.loadImage(iconPathAndfileName);
		resLoader.waitForPendingImages();
	}

	public void setBlockIcon(Image block_icon) {
		fIm_BlockIcon = block_icon;
	}

	public void setBlockIcon(String iconPathAndfileName) {
		ResLoader resLoader = new ResLoader(this);
		fIm_BlockIcon = resLoader.loadImage(iconPathAndfileName);
		resLoader.waitForPendingImages();
	}

	public void setTwistedBlockIcon(Image block_icon) {
		fIm_TwistedBlockIcon = block_icon;
	}

	public void setTwistedBlockIcon(String iconPathAndfileName) {
		ResLoader resLoader = new ResLoader(this);
		fIm_TwistedBlockIcon = resLoader.loadImage(iconPathAndfileName);
		resLoader.waitForPendingImages();
	}

	/**
	 * Clears the model, item and block icons and their twisted forms; the twisted model icon and
	 * the model-reference icon keep their images.
	 */
	public void invalidateDefaultIcons() {
		fIm_ModelIcon = null;
		fIm_ItemIcon = null;
		fIm_TwistedItemIcon = null;
		fIm_BlockIcon =null;
		fIm_TwistedBlockIcon = null;
	}

	/**
	 * Copies the current icon references, so expanding a row no longer changes its icon. Icons set
	 * later through the setters are not copied again.
	 */
	public void disableTwistingDefaultIcons() {
		fb_DisableTwistDefaultIcons = true;
		fIm_TwistedModelIcon = fIm_ModelIcon;
		fIm_TwistedItemIcon = fIm_ItemIcon;
		fIm_TwistedBlockIcon = fIm_BlockIcon;
	}

	public void setPreferredSize(Dimension prefDim) {
		fDim_PreferredSize = prefDim;
	}

	public Dimension getPreferredSize() {
		return fDim_PreferredSize;
	}

	public void setSubsystemsSelectable(boolean newFlag) {
		fb_SubsystemsSelectableFlag = newFlag;
	}

	public boolean areSubsystemsSelectable() {
		return fb_SubsystemsSelectableFlag;
	}

	public void setModelName(String mName) {
		fStr_ModelName = mName;
	}

	public String getModelName() {
		return fStr_ModelName;
	}

	public void setRootModelHandle (double rootModelH) {
		fRootModelHandle = rootModelH;
	}

	public double getRootModelHandle () {
		return fRootModelHandle;
	}

	/**
	 * Expandable rows keep their handle inside a TreeNode and leaf rows as a Double, so the cast
	 * follows isItemKiddable.
	 */
	public double getHandlefromId(int iNodeId) {
		try {
			if (this.isItemKiddable(iNodeId)) {
				return ((TreeNode)fHash_NodeRecordPool.get(new Integer(iNodeId))).fd_BlockHandle;
			}
			else {
				return ((Double)fHash_NodeRecordPool.get(new Integer(iNodeId))).doubleValue();
			}
		}
		catch (Exception e) {
			// An unknown id (null record) or a mismatched record type lands here, and the root
			// model handle is returned instead.
			return fRootModelHandle;
		}
	}

	/**
	 * The id must have a record; for an unknown id the lookup gives null and unboxing it throws.
	 */
	public double getParentMRBlockHandlefromId(int iNodeId) {
		  Double value = (Double)fHash_NodeRecordPoolParentMRBlock.get(new Integer(iNodeId));
		  return value.doubleValue();
	}
	
	public String getEncodedPathFromNodeId(int iNodeId) {
		  String value = (String)fHash_NodeRecordEncodedPath.get(new Integer(iNodeId));
		  return value;
	}
	
	
	/**
	 * Handles never recorded, including every handle seen in block mode, report false.
	 */
	public boolean isModelRefBlock(double handle){
		boolean isRef = false;
		Double handleToCheck = new Double(handle);
		Boolean isRefBlock = (Boolean)fHash_IsModelRefBlock.get(handleToCheck);
		if(isRefBlock != null) 
			isRef = isRefBlock.booleanValue();
		return isRef;
	}

	/**
	 * A null filter turns filtering off; any other value, including an empty string, turns it on.
	 */
	public void setBlockPVFilterString(String filt) {
		fStr_BlockPVFilterString = filt;
		if (filt != null) {
			fb_BlockPVFilterActive = true;
		} else {
			fb_BlockPVFilterActive = false;
		}
	}

	public String getBlockPVFilterString() {
		return fStr_BlockPVFilterString;
	}

	/**
	 * Example: 2|128|512 = 642 gives 642 & 0x7F = 2, so SHOW_BLOCKS; bit 128 sets all-diagrams
	 * mode; 642 & 0x7F00 = 512, so links are followed and masks are not looked under.
	 */
	public void setModifiers(int modifiers) {


		// A display value of 0 or 3 hits the default case, which prints an error and keeps the
		// previous filter.
		switch(modifiers & SYSDISPLAY_MASK) {
			case SHOW_SUBSYSTEMS:
				fi_DisplayFilter = SHOW_SUBSYSTEMS;
				break;

			case SHOW_BLOCKS:
				fi_DisplayFilter = SHOW_BLOCKS;
				break;

			default:
				System.err.println("Wrong Display Filter mask in class SVTree");
				break;
		}

		// This only ever sets the flag, so a later call without bit 128 does not turn all-diagrams
		// mode off.
		if ((modifiers & SHOW_ALL_BLOCK_DIAGRAMS) == SHOW_ALL_BLOCK_DIAGRAMS)
			fb_AllBlockDiagrams = true;

		
	        // A call with no find-system bits keeps the previous filter rather than clearing it.
	        if ((modifiers & SYSFINDMODS_MASK) != 0)
    		fi_FindSystemFilter = (modifiers & SYSFINDMODS_MASK);
	}

	public void setModelReferenceBlockDisplayStatus(boolean showMRblocks) {
		fb_ShowModelReferenceBlock = showMRblocks;
	}

	public boolean getModelReferenceBlockDisplayStatus () {
		return fb_ShowModelReferenceBlock;
	}

	public SVTree(boolean singleSelectType,
				Simulink SimulinkObject) {

		super(singleSelectType, true, 1);
		// The Simulink object must be set before populate or any expansion, since each of them
		// calls feval on it.
		fSim_Simulink = SimulinkObject;
		this.addMWTListListener(this);
        this.addItemListener(this);

		ResLoader resLoader = new ResLoader(this);
		fIm_ModelIcon = resLoader.loadImage(fStr_DefaultModelIconName);
		fIm_ItemIcon = resLoader.loadImage(fStr_DefaultItemIconName);
		fIm_BlockIcon = resLoader.loadImage(fStr_DefaultBlockIconName);
		fIm_ModelRefIcon = resLoader.loadImage(fStr_ModelRefIconName);
		
		if (! fb_DisableTwistDefaultIcons) {
			fIm_TwistedModelIcon = resLoader.loadImage(fStr_DefaultTwistedModelIconName);
			fIm_TwistedItemIcon = resLoader.loadImage(fStr_DefaultTwistedItemIconName);
			fIm_TwistedBlockIcon = resLoader.loadImage(fStr_DefaultTwistedBlockIconName);
		}
		else {
			fIm_TwistedModelIcon = fIm_ModelIcon;
			fIm_TwistedItemIcon = fIm_ItemIcon;
			fIm_TwistedBlockIcon = fIm_BlockIcon;
		}

		// Blocks until every image queued above has loaded, so the first rows are drawn with their
		// icons.
		resLoader.waitForPendingImages();
	}


	public SVTree(boolean singleSelectType,
				Simulink SimulinkObject, int modifiers) {

		this (singleSelectType, SimulinkObject);
		this.setModifiers(modifiers);


	}


	public SVTree(boolean singleSelectType,
			 String headerName,
			 Simulink SimulinkObject) {

		this(singleSelectType, SimulinkObject);
		this.setHeader(headerName);

	}


	public SVTree(boolean singleSelectType,
			 String headerName,
			 Simulink SimulinkObject,
			 int modifiers) {

		this(singleSelectType, SimulinkObject, modifiers);
		this.setHeader(headerName);
		this.setModifiers(modifiers);

	}

	/**
	 * The model name is stored after delegation, so it must be in place before populate sends it.
	 */
	public SVTree(boolean singleSelectType,
			 String headerName,
			 Simulink SimulinkObject,
			 String mName,
			 int modifiers) {

		this(singleSelectType, headerName, SimulinkObject, modifiers);
		fStr_ModelName = mName;
		
	}

	public SVTree(boolean singleSelectType,
			 String headerName,
			 Simulink SimulinkObject,
			 int modifiers, 
			 String blockPramName) {

		this(singleSelectType, headerName, SimulinkObject, modifiers);		
		this.setBlockPVFilterString(blockPramName);
		
	}

	/**
	 * Sends one request and returns at once. The reply is handled later by an observer with no
	 * item id, which routes it to CompleteTreePopulation.
	 */
	public void populate() {

		Object m_DataFetchedFromSimulink = null;
		String simulinkApiFunction = null;

		// GetAllBlockDiagrams is used when SHOW_ALL_BLOCK_DIAGRAMS was set; otherwise GetModel
		// requests the named model.
		if (fb_AllBlockDiagrams) {
			simulinkApiFunction = "GetAllBlockDiagrams";
		} else {
			simulinkApiFunction = "GetModel";
		}
		
		// Two 0/1 flags: first whether the block parameter filter is active, then whether
		// model-reference blocks are shown.
		Integer[] toggle = { fb_BlockPVFilterActive ? new Integer(1) : new Integer(0),
								fb_ShowModelReferenceBlock ? new Integer(1) : new Integer(0 )};


		fSim_Simulink.feval(fStr_SimulinkInterfaceFunction,
							 simulinkApiFunction,
							 (fStr_ModelName != null? fStr_ModelName : ""),
							 this.getLookUnderMasks(),
							 this.getFollowLinks(),
							 toggle,
							 fStr_BlockPVFilterString,
							 5,
							 new SVTreeCompletionObserver());
	}

	/**
	 * Only the first selected item is reported, so in multi-select mode further selections are not
	 * described in the event.
	 */
	public void itemStateChanged(ItemEvent e) {

		switch (e.getStateChange()) {
			case ItemEvent.SELECTED:
			int sel_ItemID = this.getFirstSelectedItem();

			// The handle is read in the same way as getHandlefromId, but with no fallback, so a
			// selected row with no record throws.
			double param_Handle =
				(this.isItemKiddable(sel_ItemID))
					? ((TreeNode)fHash_NodeRecordPool.get(new Integer(sel_ItemID))).fd_BlockHandle
					: ((Double)fHash_NodeRecordPool.get(new Integer(sel_ItemID))).doubleValue();

			// command string: handle and item label, each field delimited by U+FFFD
			this.processActionEvent(
				new ActionEvent(
					this,
					SVTree.ITEM_SELECTED,
					new StringBuffer().append("\ufffd").append(String.valueOf(param_Handle)).append("\ufffd").append(this.getItemString(sel_ItemID)).append("\ufffd").toString())
					);

				break;

			case ItemEvent.DESELECTED:
				this.processActionEvent(
					new ActionEvent(
						this,
						SVTree.ITEM_DESELECTED,
						"deselected"));
				break;

			default:
				break;
		}
	}



	/**
	 * Collapsing during a pending fetch only marks the request cancelled; completed then drops the
	 * reply and adds no children.
	 */
	public void collapseItem(MWTListEvent m) {
			int iNodeId = m.getItemId();
			TreeNode entry = (TreeNode) fHash_NodeRecordPool.get(new Integer(iNodeId));

			if(entry.fb_WaitingForChildren) {
					entry.fb_RequestCancelled = true;
			}
			else {
				// Removing the children means a later expansion sends a fresh request instead of
				// reusing the old rows.
				m.getList().removeDescendants(iNodeId);
				
				// Rows with ids at or past fi_MaxBDId get the plain item icon back only when
				// model-reference blocks are hidden; top-level diagram rows always get the model
				// icon.
				if (iNodeId > fi_MaxBDId -1){
					if(!fb_ShowModelReferenceBlock) {
						this.setItemIcon(iNodeId, fIm_ItemIcon);
					}	
				}
				else {
					this.setItemIcon(iNodeId, fIm_ModelIcon);
				}
			}
	}

	public void scrollList (MWTListEvent m) {
		return;
	}


	/**
	 * The item must be expandable, since its record is cast to TreeNode. A second expand while a
	 * reply is pending clears the cancel mark instead of sending another request.
	 */
	public void expandItem(MWTListEvent m) {
		Integer iNodeId = new Integer(m.getItemId());
		TreeNode entry = (TreeNode) fHash_NodeRecordPool.get(iNodeId);

		if(entry.fb_WaitingForChildren) {
			entry.fb_RequestCancelled = false;
		}
		else {
			entry.fb_WaitingForChildren = true;
			TriggerItemExpansion(iNodeId);
		}
	}

	/**
	 * Builds the request from the row's three records. The reply comes back to an observer holding
	 * this item id, which leads to CompleteItemExpansion.
	 */
	private synchronized void TriggerItemExpansion(Integer expItemId) {

		Double blockHandle = new Double(((TreeNode)fHash_NodeRecordPool.get(expItemId)).fd_BlockHandle);
		Double parBlkHandle = new Double(((Double)fHash_NodeRecordPoolParentMRBlock.get(expItemId)).doubleValue());
		String encodedPath = getEncodedPathFromNodeId(expItemId.intValue());
		                
		// Row 0 sends the model name as its path rather than its stored record.
		if (expItemId.intValue() == 0)
		  encodedPath = fStr_ModelName;
		  
		if(encodedPath == null)
		  encodedPath = "";		  
		
		if(parBlkHandle == null)
		  parBlkHandle = new Double(-1);
        
		
		// Items are the parent model-reference handle, the encoded path, and the root model
		// handle.
		Object[] modelReferenceInfo = new Object[3];

		modelReferenceInfo[0] = parBlkHandle;
		modelReferenceInfo[1] = encodedPath;
				
		modelReferenceInfo[2] = new Double(fRootModelHandle);
		
        
		// Subsystem mode sends the model-reference flag and path information; block mode sends the
		// parameter filter instead. Any other filter value sends nothing, so the row stays
		// waiting.
		switch (fi_DisplayFilter) {

			case SHOW_SUBSYSTEMS:

				fSim_Simulink.feval(fStr_SimulinkInterfaceFunction,
									"GetSubsystemLayer",
									blockHandle,
									this.getLookUnderMasks(),
									this.getFollowLinks(),
									fb_ShowModelReferenceBlock? new Integer(1) : new Integer(0),
									modelReferenceInfo,
									6,
									new SVTreeCompletionObserver(expItemId));
				break;

			case SHOW_BLOCKS:
				fSim_Simulink.feval(fStr_SimulinkInterfaceFunction,
									"GetBlockLayer",
									blockHandle,
									this.getLookUnderMasks(),
                                    this.getFollowLinks(),
									fb_BlockPVFilterActive ? new Integer(1) : new Integer(0),
									fStr_BlockPVFilterString,
									5,
									new SVTreeCompletionObserver(expItemId));
				break;

			default:
				break;
		}
	}


	/**
	 * Walks the subtree depth first and expands every expandable row not yet twisted. Row 0 is
	 * never expanded here, only recursed into.
	 */
	public void expandAllChilds(int ItemId) {
		if(this.isItemKiddable(ItemId)) {;
			if( (ItemId != 0) && (!this.isItemTwisted(ItemId)) ) {
				this.expandItem(new MWTListEvent(this, ItemId, 1));
				this.setItemTwisted(ItemId, true);
			}
			
			// Children come from rows already in the list; rows whose replies have not arrived yet
			// add no recursion.
			int[] kids = this.getChildren(ItemId);
			for(int i=0; i < kids.length; i++) {
				if(this.isItemKiddable(kids[i]))
					expandAllChilds(kids[i]);
			}
		}
	}


	/**
	 * Returns false, leaving the click to the default handling, for leaf rows or when subsystems
	 * are selectable. Otherwise the click toggles the twist and sends the matching collapse or
	 * expand, then returns true.
	 */
	public boolean clickItem(MouseEvent e,
			int itemId,
			int ww,
			Rectangle itemRect) {
		

		if( ! this.isItemKiddable(itemId) || fb_SubsystemsSelectableFlag) {
			return false;
		}

		if( this.isItemTwisted(itemId) ) {
			this.setItemTwisted(itemId, false);
			this.collapseItem(new MWTListEvent(this, itemId, 2));
			return true;
		}
		else {
			this.setItemTwisted(itemId, true);
			this.expandItem(new MWTListEvent(this, itemId, 1));
			return true;
		}
	}

	/**
	 * Turns the FOLLOW_LINKS bit into the "on" or "off" option string sent with each request.
	 */
	private String getFollowLinks () {
		if ((fi_FindSystemFilter & FOLLOW_LINKS) == FOLLOW_LINKS) {
				return "on";
		}
		else {
				return "off";
		}
	}

	/**
	 * Turns the LOOK_UNDER_MASKS bit into "all" or "off" for the request.
	 */
	private String getLookUnderMasks () {
		 if ((fi_FindSystemFilter & LOOK_UNDER_MASKS) == LOOK_UNDER_MASKS) {
				return "all";
		 }
		 else {
					return "off";
		 }
	}





	/**
	 * A null item id marks the reply to populate; a non-null id marks the reply to expanding that
	 * row.
	 */
	private class SVTreeCompletionObserver implements CompletionObserver {

		private Integer fInt_local_ItemId = null;

		private SVTreeCompletionObserver() {
		}


		public SVTreeCompletionObserver(Integer ItemId) {
				fInt_local_ItemId = ItemId;
			}

		public SVTreeCompletionObserver(int ItemId) {
			this(new Integer(ItemId));
		}


		/**
		 * Status 0 is success. On success, a population reply builds the top level. An expansion
		 * reply is dropped if its row is gone or the request was cancelled; otherwise the children
		 * are added.
		 */
		public void completed(int executionId, Object result) {

			switch (Matlab.getExecutionStatus(executionId)) {

				case 0:

					if(fInt_local_ItemId == null) {
						CompleteTreePopulation(result);
					}
					else {
						int i = fInt_local_ItemId.intValue();
						// The row was removed, for example by collapsing its parent, so its record
						// is dropped and the reply ignored.
						if(! itemExists(i) ) {
							fHash_NodeRecordPool.remove(fInt_local_ItemId);
							break;
						}

						TreeNode entry = (TreeNode) fHash_NodeRecordPool.get(fInt_local_ItemId);

						// The waiting flag is cleared before the cancel check, so a cancelled row
						// can be expanded again later.
						entry.fb_WaitingForChildren = false;

						if(entry.fb_RequestCancelled) {
							entry.fb_RequestCancelled = false;
							break;
						}

						CompleteItemExpansion(entry.fd_BlockHandle, result);
					}
					break;

				// On failure, both flags of the row are reset so a later expand sends a new
				// request.
				default:
					if (fInt_local_ItemId != null) {
						TreeNode failed = (TreeNode) fHash_NodeRecordPool.get(fInt_local_ItemId);
						failed.fb_WaitingForChildren = false;
						failed.fb_RequestCancelled = false;
					}
					Assert._assert(false , "Error in dara returned");
					break;
			}
		}

		/**
		 * A null reply adds nothing. Otherwise each diagram becomes a root row (parent -1) with
		 * three records; its label and path are the name with newlines turned into spaces.
		 */
		private void CompleteTreePopulation(Object result) {
			Object[] m_DataFetchedFromSimulink = (Object[]) result;

			double[]    fd_BlockDiagramHandles = null;
			double[]    fd_BlockDiagramOrder   = null;
			String[]    fStr_BlockDiagramNames = null;
			String[]    fStr_IsLinked          = null;
			String[]    fStr_HasBlocks         = null;
			boolean[]   fb_IsLinked            = null;
			boolean[]   fb_HasBlocks           = null;

			Object newParentNodeObject         = null;
			Object newNodeObject               = null;
			Double blockDiagramH               = null;
			String newNodeLabel                = null;
			int iNext = 0;


			if(m_DataFetchedFromSimulink == null)
				return;

			// The reply is sorted in place before its columns are read.
			SVTree.fSim_Simulink.SortMData(m_DataFetchedFromSimulink);

			fd_BlockDiagramHandles =  (double[])  m_DataFetchedFromSimulink[0];
			fStr_BlockDiagramNames = (String[]) m_DataFetchedFromSimulink[1];
			fb_IsLinked =  SVTree.fSim_Simulink.ConvertStrings2Booleans((String[]) m_DataFetchedFromSimulink[2]);
			fb_HasBlocks = SVTree.fSim_Simulink.ConvertStrings2Booleans((String[]) m_DataFetchedFromSimulink[3]);

			Assert._assert(fd_BlockDiagramHandles.length == fStr_BlockDiagramNames.length,
					" Dimensions of block diagram name and block diagram handle arrays do not match");

			for(int i = 0; i<fd_BlockDiagramHandles.length; i++) {

				// A diagram can expand only when it is not linked and has blocks.
				boolean fb_kiddable = !fb_IsLinked[i] & fb_HasBlocks[i];

				newParentNodeObject = (fb_kiddable)
										? new TreeNode(fd_BlockDiagramHandles[i])
										: new Double(fd_BlockDiagramHandles[i]);

				Double parentH = new Double(-1.0);

				fHash_NodeRecordPool.put(
					new Integer(fi_NextId),
					newParentNodeObject
				);

				fHash_NodeRecordPoolParentMRBlock.put(
					new Integer(fi_NextId),
					parentH
			    );

				fHash_NodeRecordEncodedPath.put(
				    new Integer(fi_NextId),
				    fStr_BlockDiagramNames[i].replace('\n',' ')
				);

				String displayStr = fStr_BlockDiagramNames[i].replace('\n',' ');

				add(-1, fi_NextId++, displayStr, fIm_ModelIcon, fb_kiddable);
			}

			// Example: three diagrams on a first population take ids 0, 1 and 2, and fi_MaxBDId
			// becomes 3.
			fi_MaxBDId = fd_BlockDiagramHandles.length;

			// With exactly one expandable diagram, its row is twisted and expanded at once, so the
			// user sees its first layer.
			if (fi_MaxBDId == 1 && SVTree.this.isItemKiddable(fi_NextId-1)) {
				SVTree.this.setItemTwisted(fi_NextId-1, true);
				expandItem(new MWTListEvent(SVTree.this, fi_NextId -1, 1));
			}
		}

		/**
		 * Runs after the cancel and existence checks in completed. It swaps the expanded row to
		 * its twisted icon, then adds one child row per returned handle with the three per-id
		 * records.
		 */
		private synchronized void CompleteItemExpansion(double block_handle, Object result) {
        
		    Object[] m_DataFetchedFromSimulink = null;
		    
			double[] fd_BlockDiagramHandles     = null;
			double[] fd_BlockDiagramOrder       = null;
			String[] fStr_BlockDiagramNames     = null;
			String[] fStr_IsLinked              = null;
			String[] fStr_HasBlocks             = null;
			String[] fStr_IsModelRefBlock       = null;
			boolean[] fb_IsLinked               = null;
			boolean[] fb_HasBlocks              = null;
			boolean[] fb_IsModelRefBlock        = null;
			double[] fd_ParentMRBlockHandle      = null;
			String[] fStr_EncodedPath           = null;

			Object    newNodeObject = null;
			Double    blockDiagramH = null;
			String    displayStr = null;

			// The row is checked again here because it may have been removed before this call.
			if(!itemExists(fInt_local_ItemId.intValue()))
				return;

			m_DataFetchedFromSimulink = (Object[]) result;


			if(m_DataFetchedFromSimulink == null)
				return;

			// Reply columns: 0 handles, 1 names, 2 linked flags, 3 model-reference flags
			// (subsystem mode) or has-blocks flags (block mode), 4 parent model-reference block
			// handles, 5 encoded paths, when the reply has six columns.
			fd_BlockDiagramHandles = (double[]) m_DataFetchedFromSimulink[0];
			fStr_BlockDiagramNames = (String[]) m_DataFetchedFromSimulink[1];
			if (m_DataFetchedFromSimulink.length > 5) {
				fd_ParentMRBlockHandle= (double[]) m_DataFetchedFromSimulink[4];
				fStr_EncodedPath = (String[]) m_DataFetchedFromSimulink[5];
			}

			// On a length mismatch no icon changes and no children are added.
			if(fd_BlockDiagramHandles.length != fStr_BlockDiagramNames.length) {
				System.err.println(" Dimensions of block diagram name and block diagram handle arrays do not match");
				System.err.println(" Class: svtree, Method: populate");
				return;
			}

			switch (fi_DisplayFilter) {
				case SHOW_SUBSYSTEMS:
					 fb_IsLinked = fSim_Simulink.ConvertStrings2Booleans((String[]) m_DataFetchedFromSimulink[2]);
					 fb_IsModelRefBlock = fSim_Simulink.ConvertStrings2Booleans((String[]) m_DataFetchedFromSimulink[3]);
					break;

				case SHOW_BLOCKS:
					fb_IsLinked = fSim_Simulink.ConvertStrings2Booleans((String[]) m_DataFetchedFromSimulink[2]);
					fb_HasBlocks =  fSim_Simulink.ConvertStrings2Booleans((String[]) m_DataFetchedFromSimulink[3]);
					break;

				default:
					break;
			}


 			// A deeper row's icon is swapped only if it still shows the plain item or block icon;
 			// diagram rows take the twisted model icon when one is loaded.
 			if(fInt_local_ItemId.intValue() > (fi_MaxBDId-1) ) {
 			    Image imageToDraw = getIcon(fInt_local_ItemId.intValue());
 			    if (fIm_ItemIcon != null && fIm_ItemIcon.equals(imageToDraw))
 			        setItemIcon(fInt_local_ItemId.intValue(),fIm_TwistedItemIcon);
 			    else if (fIm_BlockIcon != null && fIm_BlockIcon.equals(imageToDraw))
 			        setItemIcon(fInt_local_ItemId.intValue(),fIm_TwistedBlockIcon);
 			}
			else {
				if(fIm_TwistedModelIcon != null)
 					setItemIcon(fInt_local_ItemId.intValue(),fIm_TwistedModelIcon);
            }

			// An entry whose handle equals the expanded row's own handle is skipped, so the row
			// does not become its own child.
			for(int i = 0; i<fd_BlockDiagramHandles.length; i++)
				if(block_handle != fd_BlockDiagramHandles[i]) {
					int iLocal_NextId = fi_NextId++;

					boolean fb_kiddable = false;
					int iUse_BlockIcon = 0;
					Image use_this_icon = null;

					switch (fi_DisplayFilter) {
						case SHOW_SUBSYSTEMS:

							fb_kiddable = fb_IsLinked[i];


							if(fb_IsModelRefBlock[i]) {
							add(fInt_local_ItemId.intValue(), iLocal_NextId,
								fStr_BlockDiagramNames[i].replace('\n', ' '),
								fIm_ModelRefIcon, fb_kiddable);
							}
  							else {
							add(fInt_local_ItemId.intValue(), iLocal_NextId,
								fStr_BlockDiagramNames[i].replace('\n', ' '),
								fIm_ItemIcon, fb_kiddable);
  							}

  							// Recorded by handle so isModelRefBlock can answer for this block
  							// later.
  							Double checkKey = new Double(fd_BlockDiagramHandles[i]);
  							fHash_IsModelRefBlock.put(checkKey,new Boolean(fb_IsModelRefBlock[i]));

							break;

						case SHOW_BLOCKS:
							iUse_BlockIcon = 0;


							// In block mode a row can expand only when it has blocks and is not
							// linked.
							fb_kiddable = fb_HasBlocks[i] && (!fb_IsLinked[i]);

							// Leaf rows get the block icon when one is loaded; expandable rows and
							// the fallback use the item icon.
							use_this_icon = ((!fb_kiddable)&&(fIm_BlockIcon != null)
								?   fIm_BlockIcon
										: fIm_ItemIcon);

							add(fInt_local_ItemId.intValue(), iLocal_NextId,
								fStr_BlockDiagramNames[i].replace('\n', ' '),
							use_this_icon, fb_kiddable);
							break;

						default:
							break;
					}


					newNodeObject = 
						(fb_kiddable)
							? new TreeNode(fd_BlockDiagramHandles[i])
							: new Double(fd_BlockDiagramHandles[i]);

						fHash_NodeRecordPool.put(
							new Integer(iLocal_NextId),
							newNodeObject);
					
	                // Replies with five or fewer columns give -1 as the parent handle and an empty
	                // path for every child.
	                fHash_NodeRecordPoolParentMRBlock.put(
								new Integer(iLocal_NextId),
								new Double(fd_ParentMRBlockHandle != null ? fd_ParentMRBlockHandle[i] : -1.0)
						);
	                
	    		    fHash_NodeRecordEncodedPath.put(
	    			    new Integer(iLocal_NextId),
	    			    new String(fStr_EncodedPath != null ? fStr_EncodedPath[i] : "")
	    		    );
				}
		}
	}
}
