package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

/**********************************************************************
 *
 * The purpose of this class is to display information such as position
 * and cursor location at the bottom of the layout editor.
 * The current cursor location is displayed in the first section
 * while the position of the selected control (or a multiple selection
 * notice) is displayed in the second. Cursor coordinates are measured
 * from the bottom of the layout area, so they are relative to the
 * figure and not to the screen.
 *
 **********************************************************************/
public class LayoutStatusBar extends MJStatusBar{
	// Stores the coordinates of the origin of the figure. These
	// coordinates are used to be able to report current locations with respect
	// to the figure and not the screen.
	private java.awt.Point fFigureOrigin = new Point(0,0);
	// A reference to the LayoutArea class.
	private LayoutArea fLayoutArea;
	// Keeps track of how many times we've requested the updateSelectionCoordHelper method
	private volatile int fUpdatesPending = 0;
	// Guards changes to fUpdatesPending, which may come from any thread
	private final Object fUpdatesLock = new Object();
	// Cursor location with respect to the layout
	private Point fCurrentPoint = new Point(0,0);
	// Origin of the currently displayed position
	private Point fPositionPoint = new Point(0,0);
	// Control width of currently selected control
	private int fPositionWidth = 0;
	// Control height of currently selected control
	private int fPositionHeight = 0;
	private boolean fHideX = false;
	private boolean fHideY = false;
	private boolean fHideW = false;
	private boolean fHideH = false;
	// The following two labels are used to create a two section
	// GUI header within the matlab statusbar.
	private MJLabel fPositionLabel = new MJLabel(POSITION + ": [0, 0, 0, 0]");
	private MJLabel fCurrentPointLabel = new MJLabel(CURRENT_POINT + ": [0, 0]");
	/**
	 * These constants are static, so they are set when the class loads and are already there for
	 * the instance label initializers above them.
	 */
	private static final String MULTI = ResourceManager.getString("statusbar.MultipleSelection");
	private static final String CURRENT_POINT =  ResourceManager.getString("statusbar.CurrentPoint");
	private static final String POSITION =  ResourceManager.getString("statusbar.Position");
	// Line breaks in the HTML tooltips are padded with non-breaking spaces.
	private final static String TOOLTIP_CURRENTPOINT = ("<html>" + ResourceManager.getString("statusbar.TooltipCurrentPoint") + "</html>").replaceAll("<br>", "&nbsp<br>&nbsp");
	private final static String TOOLTIP_POSITION = ("<html>" + ResourceManager.getString("statusbar.TooltipPosition") + "</html>").replaceAll("<br>", "&nbsp<br>&nbsp");
	/******************************************************************
	* LayoutStatusBar
	*
	* The constructor for the LayoutStatusBar builds two card layout swing
	* object which are custom in size. Tooltip text is assigned to both
	* cards in this method.
	*******************************************************************/
	public LayoutStatusBar(LayoutArea layoutArea) {
		super();
		// Copy a reference to the LayoutArea this StatusBar belongs to.
		fLayoutArea = layoutArea;
		// Creates a new card deck which is custom in size and attaches the
		// PositionLabel GUI component to the first card.
		MJPanel cardOne = new MJPanel();
		MJPanel cardTwo = new MJPanel();
		// Sets a border on each card of the GUI.
		cardOne.setBorder(BorderFactory.createLoweredBevelBorder());
		cardTwo.setBorder(BorderFactory.createLoweredBevelBorder());
		// Set the layout manager to card layout on each card.
		cardTwo.setLayout(new CardLayout(2,2));
		cardOne.setLayout(new CardLayout(2,2));
		// Scale the font on the GUI label relative to the Status Bar.
		Font font = fPositionLabel.getFont();
		fPositionLabel.setFont(new Font(font.getName(), font.getStyle(), 10));
		font = fCurrentPointLabel.getFont();
		fCurrentPointLabel.setFont(new Font(font.getName(), font.getStyle(), 10));
		// Anticipate the maximum size of the Position GUI field and set to the cards
		// This will also give the status bar a GUI footprint which can accept future label 
		// text without distorting the GUI layout as the label changes.
		Rectangle2D PosDiminsions = cardOne.getFontMetrics(cardOne.getFont()).getStringBounds(POSITION + ": [" +MULTI + ", " + MULTI + ", " + MULTI + ", " + MULTI + "]", cardOne.getGraphics());
		// The measured text puts the multiselection notice in all four slots. The +4 matches the
		// CardLayout gap of 2 pixels on each side.
		cardOne.setPreferredSize(new Dimension((int)PosDiminsions.getWidth()+4, (int)PosDiminsions.getHeight()+4));
		// Anticipate the maximum size of the Current Point GUI field and set to the cards
		// This will also give the status bar a GUI footprint which can accept future label 
		// text without distorting the GUI layout as the label changes.
		Rectangle2D CurPtDiminsions = cardTwo.getFontMetrics(cardTwo.getFont()).getStringBounds(CURRENT_POINT + ": [9999, 9999]", cardTwo.getGraphics());
		// Sized for four-digit coordinates. The +4 again covers the 2-pixel CardLayout gap on each
		// side.
		cardTwo.setPreferredSize(new Dimension((int)CurPtDiminsions.getWidth()+4, (int)CurPtDiminsions.getHeight()+4));	
		// Assign tooltip text to each section of the GUI.
		cardTwo.setToolTipText(TOOLTIP_CURRENTPOINT);
		cardOne.setToolTipText(TOOLTIP_POSITION);
		// Attach each GUI label to it's respective card deck.
		cardOne.add(fPositionLabel, "");
		cardTwo.add(fCurrentPointLabel, "");
		// Attach the card decks to the Status bar.
		add(cardTwo);
		add(cardOne);
	} //LayoutStatusBar constructor
	
	/******************************************************************
	* setCurrentPoint
	*
	* Stores the cursor location, adjust the origin and call displayCurrentPoint.
	*******************************************************************/
	public void setCurrentPoint(Point currentPoint) {
		// Copy into the owned point so that adjustOrigin below does not modify the caller's Point.
		fCurrentPoint.x = currentPoint.x;
		fCurrentPoint.y = currentPoint.y;
		// Adjust for figure coordinates instead of screen relative coordinates.
		adjustOrigin(getFigureOrigin(), fCurrentPoint);
		displayCurrentPoint();
	
	} //setCurrentPoint
	
	/******************************************************************
	* setPosition
	*
	* Stores the position of the selected control and display it on the
	* GUI.
	* Arguments:
	*	parent, LOControlWrapper parent of wrapper.
	* 	wrapper, the selected wrapper.
	*	lastWrapper, whether to check for a multiple selection.
	*******************************************************************/
	public void setPosition(LOControlWrapper parent, LOControlWrapper wrapper,
		boolean lastWrapper) {
		// Left/bottom is passed as bottomLeft and right/top as topRight. With y growing downward,
		// bottom is the larger y.
		setPosition(parent, new Point(wrapper.getLeft(), wrapper.getBottom()),
			new Point(wrapper.getRight(), wrapper.getTop()), lastWrapper);
	} // setPosition
	
	/******************************************************************
	* setPosition
	*
	* Stores the position of the selected control and display it on the
	* GUI.
	* Arguments:
	*	parent, LOControlWrapper parent of wrapper.
	*	bottomLeft, One one of the opposing corners of the bound.
	*	topRight, Second point describing the bound
	*	lastWrapper, whether to check for a multiple selection.
	*******************************************************************/
	public void setPosition(LOControlWrapper parent, Point bottomLeft,
		Point topRight, boolean lastWrapper) {
		// Sets the hide flags first, because displayPosition at the end reads them.
		noticeMultiSelection(lastWrapper);
		Point figureOrigin = getFigureOrigin();
		// A control inside a parent is reported relative to the parent's bottom-left corner rather
		// than the figure's.
		if (parent != null) {
			figureOrigin = new Point(parent.getLeft(), parent.getBottom());
		}
		// Establish the dimensions of the bound.
		fPositionWidth = topRight.x - bottomLeft.x;
		fPositionHeight = bottomLeft.y - topRight.y;
		fPositionPoint.x = bottomLeft.x;
		fPositionPoint.y = bottomLeft.y;
		// Example: with origin (0, 400), a bottom-left of (10, 70) is shown as (10, 330).
		adjustOrigin(figureOrigin, fPositionPoint);
		displayPosition();
	} //setPosition

	/******************************************************************
	* setPosition
	*
	* Stores the position and dimensions of a rectangular region around
	* the node or wrapper selected.
	* Arguments:
	*	rect, rectangle of the bound.
	*******************************************************************/
	public void setPosition(Rectangle rect) {
		// Clears any multiselection notice. The rectangle is shown exactly as given, with no
		// origin adjustment.
		noticeMultiSelection(false);
		fPositionPoint.x = rect.x;
		fPositionPoint.y = rect.y;
		fPositionWidth = rect.width;
		fPositionHeight = rect.height;
		displayPosition();
	} //setPosition
	
	/***********************************************************************
	 * updateSelectionCoord
	 *
	 * This method is called by LayoutArea to notify this class that a new
	 * wrapper has been selected so that it can refresh it's displayed
	 * selection coodinates. If no wrapper is selected, then it will 
	 * display the runtime bounds of the layout area.
	 * If more than one control is selected, then the selection coordinates
	 * for the first selected control will be displayed, with the values
	 * that differ across the selection replaced by a multiselection notice.
	 *
	 * The work is always done on the EDT.
	 *
	 **********************************************************************/
	public void updateSelectionCoord() {
		// Keep track of how many times we've requested updateSelectionCoord
		synchronized (fUpdatesLock) {
			fUpdatesPending += 1;
		}
		// On the EDT the helper runs at once, so the count drops again before this returns.
		// Otherwise it stays raised until the queued runnable has run.
		if(SwingUtilities.isEventDispatchThread()) {
			// If we happen to be on the EDT, then we can call updateSelectionCoordHelper
			// which does all of the work
			updateSelectionCoordHelper();
		} else {
			// Otherwise, lets punt it over to the EDT by calling invokeLater(runnable)
			final Runnable runnable = new Runnable() {
				public void run() {
					updateSelectionCoordHelper();
				}
			};
			SwingUtilities.invokeLater(runnable);
		}
		
	} // updateSelectionCoord
	
	
	/**************************************************************************
	* updateSelectionCoordHelper
	*
	* This method does the work of updateSelectionCoord but it only gets to
	* run on the EDT thread. 
	**************************************************************************/
	private void updateSelectionCoordHelper() {
		Vector v = fLayoutArea.getSelectedControls();
		if (v.size() == 0) {
			// With nothing selected, show the runtime area's bounds without any multiselection
			// notice.
			setPosition(fLayoutArea.getRuntimeArea().getRuntimeBounds());
		} else if (v.size() >= 1) {
			// Aggregates information for single selections and multiselection
			LOControlWrapper wrapper = (LOControlWrapper)(v.get(0));
			// Passing true runs the multiselection check. The numbers shown are those of the first
			// selected control.
			setPosition(wrapper.getParent(), wrapper, true);
		}
		// We are done with this update
		synchronized (fUpdatesLock) {
			fUpdatesPending -= 1;
		
			// Never let the pending count go below zero
			if(fUpdatesPending < 0) {
				fUpdatesPending = 0;
			}
		}
	}
	
	
	/******************************************************************
	* noticeMultiSelection
	*
	* Determines which position values differ across a multiple selection
	* so that they are shown as a multiselection notice.
	*******************************************************************/
	private void noticeMultiSelection(boolean selected) {
		// The flags are cleared on every call, so a single selection, or selected == false,
		// removes any earlier notice.
		unhideAllPosition();
		if (selected) {
			Vector selection = fLayoutArea.getSelectedControls();
			// Each control is compared against the first one. Within the loop a flag can only turn
			// from false to true.
			if (selection.size() > 1) {
				LOControlWrapper item = (LOControlWrapper) selection.get(0);
				for (int i = 0; i < selection.size(); i++) {
					LOControlWrapper wrapper = (LOControlWrapper) selection.get(i);
					fHideX = fHideX || (wrapper.getLeft() != item.getLeft());
					fHideY = fHideY || (wrapper.getBottom() != item.getBottom());
					// Width and height are computed the same way as in setPosition: right minus
					// left and bottom minus top.
					fHideW = fHideW || ((wrapper.getRight() - wrapper.getLeft()) != (item.getRight() - item.getLeft()));
					fHideH = fHideH || ((wrapper.getBottom() - wrapper.getTop()) != (item.getBottom() - item.getTop()));
				}
			}
		}
	} //noticeMultiSelection
	
	/******************************************************************
	* adjustOrigin
	*
	* Adjusts the cursor location to be relative to the figure and not
	* to the screen resolution. So the origin of the screen as seen by
	* the cursor location will be the bottom of the layout area which 
	* aligns with the bottom of the figure.
	* Arguments:
	* 	figureOrigin, the new point of origin referrence
	*	otherPoint, the absolute cursor screen location.
	*******************************************************************/
	private void adjustOrigin(Point figureOrigin, Point otherPoint) {
		// Changes otherPoint in place. x is shifted and y is flipped (origin.y - y), so y grows
		// upward from the origin.
		otherPoint.x -= figureOrigin.x;
		otherPoint.y = figureOrigin.y - otherPoint.y;
	} //adjustOrigin

	/******************************************************************
	* getFigureOrigin
	*
	* Gets the bottom left hand corner of the layout were the
	* origin should be.
	*******************************************************************/
	private Point getFigureOrigin() {
		
		// Only y is refreshed, from the layout area's current height. x stays 0, so the origin is
		// the bottom-left corner of the layout area.
		fFigureOrigin.y = fLayoutArea.getHeight();
		return fFigureOrigin;
		
	} //getFigureOrigin

	/******************************************************************
	* displayPostion
	*
	* Dynamically makes the origin size and location of the selected
	* control visible on the GUI.
	*******************************************************************/
	private void displayPosition() {
		
		// Creates an array to store the formated string of positions.
		String [] positionValue = {String.valueOf(fPositionPoint.x),
			String.valueOf(fPositionPoint.y), String.valueOf(fPositionWidth),
			String.valueOf(fPositionHeight)};
		// Each value that differs across the selection is replaced by the multiselection notice.
		if (fHideX)
			positionValue[0] = MULTI;
		if (fHideY)
			positionValue[1] = MULTI;
		if (fHideW) 
			positionValue[2] = MULTI;
		if (fHideH)
			positionValue[3] = MULTI;
		fPositionLabel.setText(POSITION + ": [" 
			+ positionValue[0] + ", "
			+ positionValue[1] + ", " 
			+ positionValue[2] + ", "                                                                                                       
			+ positionValue[3] + "]");

	} //displayPosition

	/******************************************************************
	* displayCurrentPoint
	*
	* Dynamically makes the cursor location within the layout visible
	* on the GUI 
	*******************************************************************/

	private void displayCurrentPoint() {
		
		fCurrentPointLabel.setText(CURRENT_POINT + ":  [" + fCurrentPoint.x +
			", " + fCurrentPoint.y + "]");
			
	} //displayCurrentPoint
	
	/******************************************************************
	* unhideAllPosition
	*
	* Resets the position hide booleans.
	*******************************************************************/
	private void unhideAllPosition() {
		fHideX = fHideY = fHideW = fHideH = false;
	}
	
	/******************************************************************
	* Method getCurrentPoint
	*
	*******************************************************************/
	public Point getCurrentPoint() {
		// Returns the stored point itself, so the next setCurrentPoint changes what the caller
		// holds.
		return fCurrentPoint;
	} //getCurrentPoint
	
	/******************************************************************
	* Method getPosition
	*
	*******************************************************************/
	public java.awt.Rectangle getPosition() {
		// Unlike getCurrentPoint, builds a new rectangle on every call.
		return new java.awt.Rectangle(fPositionPoint.x, fPositionPoint.y, fPositionWidth, fPositionHeight);
	} //getPosition
	
	/******************************************************************
	* Method isHidingX
	*
	*******************************************************************/
	public boolean isHidingX() {
		return fHideX;
		
	} //isHidingX
	
	/******************************************************************
	* Method isHidingY
	*
	*******************************************************************/
	public boolean isHidingY() {
		
		return fHideY;
	} //isHidingY
	
	/******************************************************************
	* Method isHidingW
	*
	*******************************************************************/
	public boolean isHidingW() {
		return fHideW;
	} //isHidingW
	
	/******************************************************************
	* Method isHidingH
	*
	*******************************************************************/
	public boolean isHidingH() {
		
		return fHideH;
	} //isHidingH
	
	/*****************************************************************
	 * Method: getUpdatesPending
	 *****************************************************************/
	public int getUpdatesPending() {
		// Greater than zero while updates queued to the EDT have not yet run.
		return fUpdatesPending;
	}
	
} //LayoutStatusBar
