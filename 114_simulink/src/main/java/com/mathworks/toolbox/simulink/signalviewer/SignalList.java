package com.mathworks.toolbox.simulink.signalviewer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWTList;
import com.mathworks.util.Assert;
import com.mathworks.util.ResLoader;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 *  This class creates a widget object <code>SignalList</code> of 
 *  <code>MWTList</code> type that lists signals, optionally with
 *  test point icons and checkmark controls.<br>
 *
 *  <p>It is an <code>ActionListener</code> and an <code>ItemListener</code>
 *  and fires its own action events when items are selected, checked or
 *  unchecked.</p>
 */
public class SignalList extends MWTList implements ItemListener, 
                                                   ActionListener {

	// LongActionCommands of Actions fired by this List.

	/** LongActionCommand of MouseEvent generated when a checkmark in a list 
	 *  is created.  */
	public static final int CHECKMARK_ITEM		= 7456;

	/** LongActionCommand of MouseEvent generated when a checkmark in a list 
	 *  is destroyed.  */
	public static final int REMOVE_ITEM			= 6547;

	/** LongActionCommand of MouseEvent generated when a Remove All is pressed 
	 *  in the Signal Viewer.  */
	public static final int REMOVE_ALL			= 72698;

	/** LongActionCommand of ActionEvent fired when an item is selected 
	 *  in the List.  */
	public static final int ITEM_SELECTED		= 72498;

	/** LongActionCommand of ActionEvent fired when an item is 
	 *  deselected in the List.  */
	public static final int ITEM_DESELECTED		= 72598;

	/** A name of the MATLAB interface function	*/
	public static final String sSimulinkInterfaceFunction = "sviewer";


	/**
	 * Default icons are loaded in the constructor; the setters below replace them one at a time.
	 */
	private Image imTestPointIcon = null;
	private Image imBulletIcon = null;
	private Image imCheckmarkIcon = null;
	private Image imHilitedTestPointIcon = null;
	private Image imHilitedBulletIcon = null;
	private Image imHilitedCheckmarkIcon = null;

	// Default icon names. Those icons are located below root directory.
	private String sTestPointIconName = "resources/testpoint.gif";
	private String sBulletIconName = "resources/bullet.gif";
	private String sCheckmarkIconName = "resources/checkmark.gif";
	private String sHilitedTestPointIconName = "resources/htestpoint.gif";
	private String sHilitedBulletIconName = "resources/hbullet.gif";
	private String sHilitedCheckmarkIconName = "resources/hcheckmark.gif";

	/** The handle of the currently selected signal.  */
	private Double fDbl_CurrentHandle = null;

	// No new request is made while this flag is set.
	private boolean fb_WaitingForReply = false;

	// The 'Simulink' object used for MATLAB calls and data conversion.
	private static Simulink The_Simulink;

	/*  An array of boolean flags indicating whether the signal in the
	 *  corresponding row is a test point.  */	
	private boolean[] bIsTestPoint;

	/*  An array of boolean flags indicating status of the corresponding 
	*  test point. The value "true" in certain cell indicates that the 
	*  test point in the corresponding raw is currently selected (checked)
	*/
	private boolean[] bIsSelected;

	// Indicates whether this list contains active checkmark controls.
	private boolean bIsCheckmarkable = false;

	// Next available value for unique identifier of the signal.	
	private int iNextId = 0;

	// This hashtable associates the unique ids of the listed signals
	// with their handles.
	private Hashtable hSignalHandles;

	// An identificator of the current list so that multiple list might exist
	// in certain dialog at the same time and the handling of their actions
	// is done separately.
	private String sListIdentificator = null;

	// The position of an icon in a row of text.
	private static final byte ICON_COLUMN = 0;

	// The position of a checkmark (bullet) in a row of text.
	private static final byte CHECKBOX_COLUMN = 1;

	// The string is used to identify the list that contains checkmark controls.
	private static final String LIST_WITH_ACTIVE_CHECKMARK_CONTROLS = "LIST_WITH_ACTIVE_CHECKMARK_CONTROLS";

	//The string is used to identify the list that does not contain 'checkmark's.
	private static final  String LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS = "LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS";


	/** Sets the handle of the current object and updates the list.
     *  @param fDbl_Handle A handle of the object for which the signal tree
	 *  should be created in the list.  */
    private void setCurrentHandle (Double fDbl_Handle) {
		// Storing a new handle object also triggers a new request, and that reply is matched
		// against this exact reference.
		fDbl_CurrentHandle = fDbl_Handle;
		updateList (); 
    }


	/** Requests the data for the current handle from MATLAB, unless a
	 *  reply is awaited or no handle is set.  */
	private synchronized void updateList () {

		// No request is sent when no handle is set or while a reply is awaited.
		if (fb_WaitingForReply || fDbl_CurrentHandle == null) {
			return;
		}

		// sListIdentificator is only ever assigned one of the two constants, so a reference
		// comparison selects the mode. The lhs counts must match what the observer reads:
		// GetSignalLayer gives 5 outputs (handles, signal names, block names, ports, test point
		// flags) and GetSignalName gives 2 (names, test point flags). super.removeAll clears the
		// rows without firing the REMOVE_ALL action that this class's removeAll sends.
		if (sListIdentificator == LIST_WITH_ACTIVE_CHECKMARK_CONTROLS) {

			// Clear the old list first.
			super.removeAll ();

			// Get a list of signals (with names and associated data) of the
			// selected object represented by its handle.
			fb_WaitingForReply = true;
			The_Simulink.feval (sSimulinkInterfaceFunction,
				"GetSignalLayer",
					fDbl_CurrentHandle, 
						5,
							new SignalListCompletionObserver(
								fDbl_CurrentHandle));
				
		} else if (sListIdentificator == LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS) {

			// Request the name of the signal and its associated data.
			The_Simulink.feval (sSimulinkInterfaceFunction,
					"GetSignalName",
						fDbl_CurrentHandle, 
							2,
								new SignalListCompletionObserver (
									fDbl_CurrentHandle));
		} else {
			// Reached only if sListIdentificator holds neither constant.
			Assert._assert (false, 
				"Unknown value of the sListIdentificator field of SignalList class detected");
		}
	}


	/**  Returns the handle of the signal, which is currently represented 
	 *  by the <code>SignalList</code> widget.  */
	private Double getCurrentHandle () {
        return fDbl_CurrentHandle;
	}

	/** Sets the test point icon.
     *  @param imTestPointIcon A reference to an icon that should be used
	 *  for representing test points in the tree view.  */
	public void setTestPointIcon(Image imTestPointIcon) {
		this.imTestPointIcon = imTestPointIcon;
	}


	/** Loads and sets the test point icon.
     *  @param sTestPointIconName A name of the icon file that will be used 
	 *  for representing test points in the tree view.  */
	public void setTestPointIcon (String sTestPointIconName) {
		// Each string setter blocks until its image has loaded, so the icon is complete before the
		// next repaint.
		ResLoader loader = new ResLoader(this);
		imTestPointIcon = loader.loadImage(sTestPointIconName);
		loader.waitForPendingImages();
	}


	/** Sets the bullet icon.
     *  @param imBulletIcon A reference to an icon that should be used
	 *  for representing nontestable signals in the tree view.  */
	public void setBulletIcon (Image imBulletIcon) {
		this.imBulletIcon = imBulletIcon;
	}


	/** Loads and sets the bullet icon.
     *  @param sBulletIconName A name of the icon file that will be used
	 *  for representing nontestable signals in the tree view.  */
	public void setBulletIcon (String sBulletIconName) {
		ResLoader loader = new ResLoader(this);
		imBulletIcon = loader.loadImage(sBulletIconName);
		loader.waitForPendingImages();
	}


	/** Sets the checkmark icon.
     *  @param imCheckmarkIcon A reference to an icon that should be used
	 *  for representing selected testable signals in the tree view.  */
	public void setCheckmarkIcon (Image imCheckmarkIcon) {
		this.imCheckmarkIcon = imCheckmarkIcon;
	}


	/** Loads and sets the checkmark icon.
     *  @param sCheckmarkIconName A name of the icon file that will be used
	 *  for representing selected testable signals in the tree view.  */
	public void setCheckmarkIcon (String sCheckmarkIconName) {
		ResLoader loader = new ResLoader(this);
		imCheckmarkIcon = loader.loadImage (sCheckmarkIconName);
		loader.waitForPendingImages();
	}


	/** Sets the highlighted test point icon.
     *  @param imHilitedTestPointIcon A reference to an icon that should be 
	 *  used for representing highlighted test points in the tree view.  */
	public void setHilitedTestPointIcon (Image imHilitedTestPointIcon) {
		this.imHilitedTestPointIcon = imHilitedTestPointIcon;
	}


	/** Loads and sets the highlighted test point icon.
     *  @param sHilitedTestPointIconName A name of the icon file that will 
	 *  be used for representing highlighted test points in the tree view.  */
	public void setHilitedTestPointIcon(String sHilitedTestPointIconName) {
		ResLoader loader = new ResLoader(this);
		imHilitedTestPointIcon = loader.loadImage(sHilitedTestPointIconName);
		loader.waitForPendingImages();
	}


	/** Sets the highlighted bullet icon.
     *  @param imHilitedBulletIcon A reference to an icon that should be 
	 *  used for representing highlighted nontestable signals in the tree
	 *  view.  */
	public void setHilitedBulletIcon (Image imHilitedBulletIcon) {
		this.imHilitedBulletIcon = imHilitedBulletIcon;
	}


	/** Loads and sets the highlighted bullet icon.
     *  @param sHilitedBulletIconName A name of the icon file that will be 
	 *  used for representing highlighted nontestable signals in the tree
	 *  view.  */
	public void setHilitedBulletIcon (String sHilitedBulletIconName) {
		ResLoader loader = new ResLoader(this);
		imHilitedBulletIcon = loader.loadImage (sHilitedBulletIconName);
		loader.waitForPendingImages();
	}


	/** Sets the highlighted checkmark icon.
     *  @param imHilitedCheckmarkIcon A reference to an icon that should be 
	 *  used for representing highlighted selected testable signals in the 
	 *  list view.  */
	public void setHilitedCheckmarkIcon(Image imHilitedCheckmarkIcon) {
		this.imHilitedCheckmarkIcon = imHilitedCheckmarkIcon;
	}


	/** Loads and sets the highlighted checkmark icon.
     *  @param sHilitedCheckmarkIconName A name of the icon file that will be 
	 *  used for representing highlighted selected testable signals in the list 
	 *  view.  */
	public void setHilitedCheckmarkIcon(String sHilitedCheckmarkIconName) {
		ResLoader loader = new ResLoader(this);
		imHilitedCheckmarkIcon = loader.loadImage(sHilitedCheckmarkIconName);
		loader.waitForPendingImages();
	}


	/** Clears the references to all icons. */
	public void invalidateDefaultIcons () {
		// The defaults are not reloaded; icons must be set again through the setters.
		imTestPointIcon = null;
		imBulletIcon = null;
		imCheckmarkIcon = null;
		imHilitedTestPointIcon = null;
		imHilitedBulletIcon = null;
		imHilitedCheckmarkIcon = null;
	}


	/** Creates the list.
	 *  @param bIsCheckmarkable Must be <code>true&nbsp;</code> if the list
	 *  should contain checkbox button, and false otherwise.
	 *  @param iNumberOfColumns The number of columns per list item; more
	 *  than two columns make a list with active checkmark controls.	
	 *  @param Simulink A reference to an instance of the <code>Simulink</code>
	 *  object that is a wrapper for the Simulink MATLAB API.  */
	public SignalList (boolean bIsCheckmarkable, 
		               int iNumberOfColumns, 
					   Simulink Simulink) {
		
		super (false, false, iNumberOfColumns);

		setDrawColumnLines (false);
		setDrawRowLines (false);
		setWholeItemSelect (true);
		// More than two columns (CHECKBOX_COLUMN + 1 = 2) selects checkmark mode. For example, the
		// five-column rows built by CompleteTreePopulation use it, and the two-column rows built
		// by CompleteSignalAding do not.
		if (iNumberOfColumns > CHECKBOX_COLUMN + 1) {
			sListIdentificator = LIST_WITH_ACTIVE_CHECKMARK_CONTROLS;
		} else {
			sListIdentificator = LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS;
		}

		// Holds flags for row ids 0 to 999; CompleteSignalAding writes at iNextId, so a 1001st
		// added signal goes past the end. CompleteTreePopulation replaces this array with one
		// sized to its reply.
		bIsTestPoint = new boolean[1000];

		this.bIsCheckmarkable = bIsCheckmarkable;
		
		// The field is static, so each new list replaces the shared instance for every SignalList.
		The_Simulink = Simulink;
		hSignalHandles = new Hashtable();

		ResLoader loader = new ResLoader(this);
		imTestPointIcon = loader.loadImage(sTestPointIconName);
		imBulletIcon = loader.loadImage (sBulletIconName);
		imCheckmarkIcon = loader.loadImage (sCheckmarkIconName);
		imHilitedTestPointIcon = loader.loadImage (sHilitedTestPointIconName);
		imHilitedBulletIcon = loader.loadImage (sHilitedBulletIconName);
		imHilitedCheckmarkIcon = loader.loadImage (sHilitedCheckmarkIconName);
		// Waits once for all six images instead of once per image.
		loader.waitForPendingImages();

		// The list listens to its own item events and turns them into ActionEvents whose id is one
		// of the constants above.
		addItemListener(this);

	} // SignalList ()


	/** Removes all items from the list.  */
	public void removeAll () {

		// Remove all items from superclass
		super.removeAll ();

		// Listeners receive REMOVE_ALL as the event id; the command text carries no handle.
		processActionEvent (new ActionEvent (
			this,
			REMOVE_ALL,
			"remove_all"));
	}


	/** Called when the state of an item changes in the list.
	 *	@param e The <code>ItemEvent</code> that describes the event for 
	 *	this call back.  */
	public void itemStateChanged (ItemEvent e) {
    
		switch (e.getStateChange ()) {
			case ItemEvent.SELECTED:
				// The row index is used as a row id key, so this finds the handle only while ids
				// were assigned from 0 in row order. An id with no entry yields the text "null".
				int iRow = getFirstSelectedItem ();
				Object objHandle = hSignalHandles.get (new Integer (iRow));

				// In single-signal mode the table maps handles to row ids.
				if (sListIdentificator == LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS) {
					for (Enumeration enKeys = hSignalHandles.keys (); enKeys.hasMoreElements ();) {
						Object objKey = enKeys.nextElement ();
						if (new Integer (iRow).equals (hSignalHandles.get (objKey))) {
							objHandle = objKey;
						}
					}
				}

				// Notify listeners of the handle of the selected signal.
				processActionEvent (new ActionEvent (
					this,
					ITEM_SELECTED,
					String.valueOf (
						(Double) objHandle)));
				break;	

			case ItemEvent.DESELECTED:
				processActionEvent (new ActionEvent (
					this,
					ITEM_DESELECTED,
					"deselected"));				
				break;

			default:
				return;
		}
	}


	/** Called to notify this object of actions performed upon it. 
	 *  @param e Helps to distinguish which action should be performed by 
	 *  this callback.  */
	public void actionPerformed (ActionEvent e) {
	   
		// The command code travels in the event id; the action command string carries the signal
		// handle as text.
		switch (e.getID()) {
		    
			// Clear the list and restart the id numbering.
			case 70898:
				iNextId = 0;   
				// Ids restart at 0, so the next rows are keyed from the start of the table.
				super.removeAll ();
				break;

			case REMOVE_ALL:
				// Only the checkmarks are cleared and the rows stay. bIsSelected must already have
				// been created by a tree population before this runs.
				if (sListIdentificator == LIST_WITH_ACTIVE_CHECKMARK_CONTROLS && bIsSelected != null){
					for (int iCtr = 0; iCtr < bIsSelected.length; iCtr++){
						bIsSelected[iCtr] = false;
					}
					repaint ();
				}
				break;

			case CHECKMARK_ITEM:
				// The command text is the handle in String.valueOf form. For example, "3.0" is
				// parsed back to 3.0 and requested as the new current handle.
				setCurrentHandle (Double.valueOf ((e.getActionCommand())));
				break;
                    
			case REMOVE_ITEM:
				// In single-signal mode the table maps a Double handle to an Integer row id, the
				// reverse of tree mode. A handle that was never added makes get return null, and
				// intValue then throws.
				if (sListIdentificator == LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS) {
					remove (((Integer) hSignalHandles.get (
						Double.valueOf (e.getActionCommand()))).intValue());
				}
				break;

			// The probed signals have been updated.
			case 100398:
				// The command holds delimiter-separated entries; only the first one becomes the
				// current handle.
				String[] ProbedSignals = 
					The_Simulink.MString2Array (e.getActionCommand());
				iNextId = 0;
		                    
				// iNextId has just been reset, so the rows added for this handle are numbered from
				// 0.
				setCurrentHandle (Double.valueOf (ProbedSignals[0]));
				break;   

			default:
				break;
		}
	}


	/** The list has the checkbox in the second column. The following
	 *  actions will be performed depending on the column being clicked.
	 *  @param e A mouse event that caused this call back to be initiated.
	 *  @param iRow The row of the element that is being clicked.
	 *  @param  iColumn The column of the element that is being clicked.
	 *  @param ClickRect A rectagle that contains the region being clicked.  */
	public boolean clickItem (MouseEvent e, 
		                      int iRow, 
			                  int iColumn, 
			                  Rectangle ClickRect) {
	        
		// Returns true when the click is handled here: any icon column click, or a toggled
		// checkbox. All other clicks return false.
		switch (iColumn) {

			case ICON_COLUMN:
				return true;
		            
			case CHECKBOX_COLUMN:
				// A checkbox button can be clicked only in case when it is 
				// a list with active checkmarks.
				if (sListIdentificator == LIST_WITH_ACTIVE_CHECKMARK_CONTROLS) {
	        		
					if (bIsCheckmarkable) {
		            
						// The checkmark state in bIsSelected is separate from the list's row
						// selection tested by isSelected.
						bIsSelected [iRow] = !bIsSelected[iRow];

						// Only the clicked cell is repainted, because only its icon changes.
						repaint(ClickRect.x, 
								ClickRect.y, 
								ClickRect.width, 
								ClickRect.height);

						// Checkbox has been selected.
						if (bIsSelected[iRow]) {
							 // The handle of the toggled row goes out as text, so the receiving
							 // list can parse it with Double.valueOf.
							 processActionEvent(new ActionEvent(
			   						this,
			   						CHECKMARK_ITEM,
			   						String.valueOf((Double) hSignalHandles.get(
										new Integer(iRow)))));
						} else {   // Checkbox has been unselected.
							processActionEvent(new ActionEvent(
				   						this,
				   						REMOVE_ITEM,
				   						String.valueOf((Double) hSignalHandles.get(
											new Integer(iRow)))));
						}
						return true;
					} else {
						return false;
					}						
				} else {
					return false;
				}


			default:
				return false;
		}
	}


	/** Called by the container to draw the specified item in a list box.
     *  The mode of operation of this function depends
     *  on the value of the <code>bIsCheckmarkable&nbsp;</code>. 
     *  If it is <code>true&nbsp;</code> then a checkmark or bullet icon
     *  is drawn in the checkbox column.
        <p>If the class field <code>bIsCheckmarkable&nbsp;</code> is set to
        to <code>false&nbsp;</code> then the column is drawn as plain
        text.</p>  
     *
	 *  @param g A <code>Graphics</code> object used to draw the rectangle.
	 *  @param iRow An int value indicating the row of the list item.
	 *  @param iColumn  An int value indicating the column of the list item.
	 *  @param ClickRect A rectangle that defines the bounds of the element
	 *  to be drawn.
	 *  @param b Passed on to the superclass.  */
	public void drawItem (Graphics g, 
		                  int iRow, 
			              int iColumn, 
			              Rectangle ClickRect, 
			              boolean b) {

		int iUpperLeftX;
		int iUpperLeftY;

		// Icons are scaled to 16 by 16 at the cell's top-left corner. A highlighted row uses the
		// hilited variant.
		switch (iColumn) {

			case ICON_COLUMN:
		        
				// Rows that are not test points get nothing drawn in this column, not even their
				// text.
				if (bIsTestPoint[iRow]) {
					iUpperLeftX = ClickRect.x;
					iUpperLeftY = ClickRect.y;
		            	
					if (isSelected(iRow)) {  // If the current row is selected.
		        			
						// Hilited test point has been drawn.
						g.drawImage(imHilitedTestPointIcon, 
							iUpperLeftX, 
								iUpperLeftY,
									16, 
										16,
											this);
					} else {
						g.drawImage(imTestPointIcon,
										iUpperLeftX, 
												iUpperLeftY, 
														16, 
																16,
																		this);
					}
				}  
				break;      	

			case CHECKBOX_COLUMN:
				// The checkmark is shown when bIsSelected is set for the row; a bullet is shown
				// otherwise.
				if (bIsCheckmarkable) {
					iUpperLeftX = ClickRect.x;
					iUpperLeftY = ClickRect.y;

					if (bIsSelected[iRow]) {

						if (isSelected(iRow)) {  // If the current row is selected.
		        			
							// Hilited checkmark has been drawn.
							g.drawImage(imHilitedCheckmarkIcon, 
										iUpperLeftX,
												iUpperLeftY,
														16, 
																16,
																		this);
						} else {
							g.drawImage(imCheckmarkIcon,
											iUpperLeftX,
													iUpperLeftY,
															16,
																	16,
																			this);
						}
						
					} else {
						
						if (isSelected(iRow)) {  // If the current row is selected.
		        			
							// Hilited bullet has been drawn.
							g.drawImage(imHilitedBulletIcon, 
										iUpperLeftX,
												iUpperLeftY,
														16, 
																16,
																		this);
						} else {
							g.drawImage(imBulletIcon,
											iUpperLeftX,
													iUpperLeftY,
															16,
																	16,
																			this);
						}
					}
				} else { //!bIsCheckmarkable

					// Draw without the graphic stuff if the class field bIsCheckmarkable 
					// is set to 'false;' just put a string in a list box.
					super.drawItem (g, iRow, iColumn, ClickRect, b);
				}
				break;

			default:	
				super.drawItem (g, iRow, iColumn, ClickRect, b);
		}
	}

	
	/** This class is passive listener for the execution of the MATLAB
	 *  callback that is used to get the current signal selection.	 */
	private class SignalListCompletionObserver implements CompletionObserver {


		/**
		 * Holds the handle that was current when the request was sent, so a late reply can be
		 * recognised.
		 */
		private Double fDbl_local_Handle = null;

		/** A null constructor of this class is a private one in order
		 *  to prevent its instantiation without required arguments 
		 *  (e.g., generation of <code>Double fDbl_local_Handle</code>).	 */
		private SignalListCompletionObserver () {
		}

		/** A constructor of the class <code>SignalListCompletionObserver
		 *  </code>.
		 *	@param fDbl_arg_Handle A handle of an object (model, block or a
		 *  signal) that has been used in the request made to the MATLAB 
		 *  <code>sviewer&nbsp;</code> function.  */
		public SignalListCompletionObserver (Double fDbl_arg_Handle) {
			fDbl_local_Handle = fDbl_arg_Handle;
		}


		/** A call stack comes here after the Matlab has finished 
		 *  execution of the pushed feval's and returned data. 
		 *	@param iExecID Execution ID of the queued call.
		 *	@param obj_MData The type of obj_MData depends on the
		 *  number of lhs's in the call.
		 *  <code>1&nbsp;</code> lhs:
		 *             an object or datatype
		 *  <code>>=1&nbsp;</code> lhs's: 
		 *             <code>null&nbsp;</code> if there are no 
		 *             argout's; otherwise a list of objects, 
		 *             one for each element. If a particular lhs is
		 *             undefined, then the corresponding element in 
		 *             the list is <code>null&nbsp;</code>.  */
		public void completed (int iExecID, Object obj_MData) {

			// A status other than 0 only triggers the assertion, and the list is left unchanged.
			switch (Matlab.getExecutionStatus (iExecID)) {

				// Execution succeeded.
				case 0:
					// The flag is cleared before the follow-up request below, so updateList is not
					// blocked by it.
					fb_WaitingForReply = false;

					// Check whether the data from previous request hasn't been
					// posted after the selected object has been changed.
					if (sListIdentificator == LIST_WITH_ACTIVE_CHECKMARK_CONTROLS
							&& fDbl_local_Handle != fDbl_CurrentHandle) {
						// The handles are compared by reference. A reply for an older handle is
						// dropped, and the current handle is requested again. The single-signal
						// list adds every checked signal, so each of its replies is added.
						updateList ();
					} else if (sListIdentificator == LIST_WITH_ACTIVE_CHECKMARK_CONTROLS) {
						CompleteTreePopulation (obj_MData);
					} else if (sListIdentificator == LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS) {
						CompleteSignalAding (obj_MData);
					} else {
						Assert._assert (false, 
							"Unknown value of the sListIdentificator field of SignalList class detected");
					}
					break;
	
				default:
					fb_WaitingForReply = false;
					Assert._assert (false,
						"Error in dara returned");
					break;
			}
		}


		/** This method populates the list with new items. It resets the
		 *  handle table and the test point and selection flags and then
		 *  adds a row for each valid signal handle.
		 *  @param obj_MData A a structure of nested <code>Object [] </code>
		 *  arrays, each of which contains the data relating to the 
		 *   corresponding table column that should have been generated in a
		 *   list.  */
		private void CompleteTreePopulation (Object obj_MData) {
    
			double[] adSignalsHandles; 
			String[] asSignalNames;
			String[] asBlockNames;
			String[] asPortNumbers;

			// The reply is expected to be an array of at least five entries. A single handle or
			// name arrives already wrapped as a one-element array, because PostprocessMData
			// converts it, so these casts still hold. Empty arrays arrive as null.
			Object[] obj_MData_DataFields = (Object[]) obj_MData;
	
			// Extract each data sequence from the input argument. 
			adSignalsHandles = (obj_MData_DataFields [0] != null) 
				? (double[]) obj_MData_DataFields [0] : null;
	
			asSignalNames = (obj_MData_DataFields [1] != null) 
				? (String[]) obj_MData_DataFields [1] : null;
	
			asBlockNames = (obj_MData_DataFields [2] != null) 
				? (String[]) obj_MData_DataFields [2] : null;
	
			asPortNumbers = (obj_MData_DataFields [3] != null) 
				? (String[]) obj_MData_DataFields [3] : null;
	
			int iNumberOfNewRaws = (adSignalsHandles != null)
				? adSignalsHandles.length : 0;
	        	
			// With no handles the method returns before the handle table and flags are reset, so
			// they keep their previous contents. updateList has already cleared the rows.
			if (iNumberOfNewRaws == 0) {      	
				return;
			} else {

				// Reset the mapping of row ids to signal handles.
				hSignalHandles = new Hashtable ();

				// One flag per returned entry, indexed like the handle array.
				boolean[] abAreTestPoints = The_Simulink.ConvertStrings2Booleans (
					(String[]) obj_MData_DataFields[4]);

				// One flag per added row, since invalid entries add no row.
				bIsTestPoint = new boolean [iNumberOfNewRaws];

				// The array is sized to this reply, so every checkmark starts cleared.
				bIsSelected = new boolean [iNumberOfNewRaws];
				int iRow = 0;
            
				int i;       
	            	
				for (i = 0; i < iNumberOfNewRaws; i++) {

					// Entries with an invalid handle are skipped.
					if (adSignalsHandles [i] == -1) {
						// -1 is Simulink.INVALID_HANDLE. Skipped entries use no row id.
						continue;
					}

					// Ids continue from iNextId, which is reset only in actionPerformed, so the
					// keys start at 0 only after such a reset.
					hSignalHandles.put (
						new Integer (iNextId), 
							new Double(adSignalsHandles[i]));

					// An unnamed signal is labelled from its block and port. For example, block
					// "Gain" and port "1" give "Gain_Port1".
					if (asSignalNames[i].length() == 0) {
						asSignalNames[i] = asBlockNames[i] + "_Port" + asPortNumbers[i];
					}

					bIsTestPoint [iRow++] = abAreTestPoints [i];

					// Replace line breaks in the names with spaces so that
					// each row keeps a single line height.
					add (-1, iNextId++, 
						new String[] {"", "", asSignalNames[i].replace('\n', ' '), 
							asBlockNames[i].replace('\n', ' '), asPortNumbers[i]},
								null, 
									false);

					bIsSelected [i] = false;
				}
			}
			return;
		}
	        
	        
		/** This method adds a single new item to the list, recording its
		 *  test point flag and mapping its handle to its row id.
		 *  @param obj_MData A a structure of nested <code>Object [] </code>
		 *  arrays, each of which contains the data relating to the 
		 *   corresponding table column that should have been generated in a
		 *   list.  */
		private void CompleteSignalAding (Object obj_MData) {

			// Expects names at index 0 and test point strings at index 1; only the first element
			// of each is used.
			Object[] obj_MData_DataFields = (Object[]) obj_MData;

			String[] asSignalNames;             
			boolean[] abAreTestPoints;

			// Extract each data sequence from the input argument. 
			asSignalNames = (String[]) obj_MData_DataFields [0];
			abAreTestPoints = The_Simulink.ConvertStrings2Booleans (
				(String[]) obj_MData_DataFields[1]);

			// The flag is stored at the row id; ids of 1000 or more fall outside bIsTestPoint.
			bIsTestPoint[iNextId] = abAreTestPoints[0];

			// Map the signal handle to its row id.
			hSignalHandles.put (
				fDbl_local_Handle, 							
					new Integer(iNextId));

			// The first cell stays empty for the icon that drawItem draws in that column.
			add (-1, iNextId++, new String[] {"", asSignalNames[0]}, null, false);
		}

	} // SignalListCompletionObserver

} // SignalList
