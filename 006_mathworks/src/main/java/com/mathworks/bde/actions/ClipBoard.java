package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.ElementCollection;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.KeyStroke;

/**
 * Creates the cut, copy, and paste actions.
 */
public class ClipBoard {
	/** The global "clip board" */ 
	protected static final Collection CLIPBOARD = new Vector();
	/** This application's global context of diagrams and views */
	protected BDEAppContext context = null;
	
	
	///////////////////////////////////////////////////////////////////////
	//	CONSTRUCTORS
	///////////////////////////////////////////////////////////////////////
	/**
	 * @param context	This application's global context of diagrams and views
	 */
	public ClipBoard(BDEAppContext context) {
		// Only the context is kept; each action asks it for the focus diagram when it runs, not
		// when it is created.
		this.context = context;
	}
	
	
	///////////////////////////////////////////////////////////////////////
	//	PUBLIC METHODS
	///////////////////////////////////////////////////////////////////////
	/** 
	 * @return The "Copy" action.
	 */
	public BDEAbstractAction getCopyAction() {
		// Each call builds a new action object, but every action shares the static CLIPBOARD.
		return new CopyAction(context); 
	}
	/** 
	 * Copies the given block, so that it doesn't 
	 * need to rely on the selected elements.
	 * @return The "Copy" action.
	 */
	public BDEAbstractAction getCopyBlockAction(Block b) {
		// The block is kept by reference and copied only when the action runs, so edits made to it
		// before then are included.
		return new CopyBlockAction(context, b); 
	}
	/** 
	 * @return The "Cut" action.
	 */
	public BDEAbstractAction getCutAction() {
		return new CutAction(context); 
	}
	/** 
	 * @return The "Paste" action.
	 */
	public BDEAbstractAction getPasteAction() { 
		return new PasteAction(context); 
	}
	/** 
	 * @return A "Paste" action that sets the center of the paste at the given point
	 */
	public BDEAbstractAction getPasteWithLocationAction(Point p) { 
		return new PasteWithLocationAction(context, p); 
	}
	/** 
	 * @return true if the clip board has something copied or cut to it; false otherwise
	 */
	public static boolean hasContents() {
		// Static because CLIPBOARD is shared by every ClipBoard instance and every diagram, so a
		// copy in one diagram can be pasted into another.
		return (CLIPBOARD.size() > 0);
	}

	
	///////////////////////////////////////////////////////////////////////
	//	PRIVATE CLASSES
	///////////////////////////////////////////////////////////////////////
	/** 
	 * Copy selected elements to the clip board.
	 */
	class CopyAction extends BDEAbstractAction {
		public CopyAction(BDEAppContext context) {
			super("Copy", "open.gif", context);
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, BDEAbstractAction.MENU_SHORTCUT_KEY_MASK, false));
		}
		public void actionPerformed(ActionEvent e) { 
			Diagram diagram = context.getFocusDiagram();
			// Returning before the clear keeps the previous clipboard contents when no diagram has
			// focus.
			if (diagram == null) return;
			
			// A copy replaces the previous contents; if no Block is selected the clipboard ends up
			// empty.
			CLIPBOARD.clear();
			for (Iterator i = diagram.getElements().iterator(); i.hasNext(); ) {
				DiagramElement element = (DiagramElement) i.next();
				// TODO: copy lines?
				if (element.isSelected() && (element instanceof Block)) CLIPBOARD.add(element.copy());
			}
		}
	}
	
	/** 
	 * Copy the given block to the clip board.
	 */
	class CopyBlockAction extends BDEAbstractAction {
		private Block b = null;
		public CopyBlockAction(BDEAppContext context, Block b) {
			super("Copy", "open.gif", context);
			this.b = b;
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, BDEAbstractAction.MENU_SHORTCUT_KEY_MASK, false));
		}
		public void actionPerformed(ActionEvent e) { 
			CLIPBOARD.clear();
			// The clipboard ends up holding exactly one copy of the given block.
			CLIPBOARD.add(b.copy());
		}
	}
	
	/** 
	 * Cut selected elements to the clip board.
	 */
	class CutAction extends BDEAbstractAction {
		public CutAction(BDEAppContext context) {
			super("Cut", "open.gif", context);
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, BDEAbstractAction.MENU_SHORTCUT_KEY_MASK, false));
		}
		public void actionPerformed(ActionEvent e) { 
			CLIPBOARD.clear();
			Diagram diagram = context.getFocusDiagram();
			if (diagram == null) return;
			for (Iterator i = diagram.getElements().iterator(); i.hasNext(); ) {
				DiagramElement element = (DiagramElement) i.next();
				// Unlike copy, any selected element is taken, and the element itself rather than a
				// copy; paste copies it again before inserting.
				if (element.isSelected()) CLIPBOARD.add(element);
			}
			// Collecting must happen before this call, since the selected elements are gone from
			// the diagram afterwards.
			diagram.getSelectionManager().deleteSelected();
			diagram.getSelectionManager().clear();
		}
	}
	
	/** 
	 * Paste elements currently on the clip board.
	 */
	class PasteAction extends BDEAbstractAction {
		public PasteAction(BDEAppContext context) {
			super("Paste", "open.gif", context);
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, BDEAbstractAction.MENU_SHORTCUT_KEY_MASK, false));
		}
		public void actionPerformed(ActionEvent e) { 
			Diagram diagram = context.getFocusDiagram();
			if (diagram == null) return;
			
			// clear current selection
			diagram.getSelectionManager().clear();
			
			// place copies into diagram
			// NOTE: copy each block before adding to diagram, so that we get new unique id
			// and it doesn't get assigned a new unique id
			Iterator i = CLIPBOARD.iterator();
			int index = 0;
			// One slot per clipboard entry, so every entry, Block or not, is pasted.
			DiagramElement[] copyElements = new DiagramElement[CLIPBOARD.size()];
			Point p = new Point();
			while (i.hasNext()) {
				DiagramElement e1 = (DiagramElement) i.next();
				e1.getLocation(p);
				// The stored Block itself is shifted before copying, so repeated pastes cascade:
				// the first lands 5 px right and down, the second 10 px, and so on.
				if (e1 instanceof Block) ((Block) e1).setLocation(p.x + 5, p.y + 5);
				// Inserting a copy leaves the clipboard entry free to be pasted again.
				copyElements[index++] = e1.copy();
			}
			// The elements are added before they are selected and brought to the front, so both
			// calls act on elements already in the diagram.
			diagram.add(copyElements);
			
			// select new elements (and move to front
			diagram.getSelectionManager().add(copyElements);
			diagram.moveToFront(copyElements);
			// TODO, also set lastActionElement (only if instanceof Block)
		}
	}
	
	/** 
	 * Paste elements currently on the clip board 
	 * with center of bounding rectangle at the given point.
	 */
	class PasteWithLocationAction extends BDEAbstractAction {
		private Point p = null;
		public PasteWithLocationAction(BDEAppContext context, Point p) {
			super("Paste", "open.gif", context);
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, BDEAbstractAction.MENU_SHORTCUT_KEY_MASK, false));
			this.p = p;
		}
		public void actionPerformed(ActionEvent e) { 
			Diagram diagram = context.getFocusDiagram();
			if (diagram == null) return;
			
			// clear current selection
			diagram.getSelectionManager().clear();
			
			// determine translation factor
			Rectangle elementsBounds = (new ElementCollection(CLIPBOARD)).getElementsBounds();
			// Integer division: x = 10 and width = 41 give centerX = 10 + 20 = 30; with p.x = 100,
			// deltaX is 70.
			final int centerX = elementsBounds.x + (elementsBounds.width / 2);
			final int centerY = elementsBounds.y + (elementsBounds.height / 2);
			final int deltaX = p.x - centerX;
			final int deltaY = p.y - centerY;
			
			// place copies into diagram
			// NOTE: copy each block before adding to diagram, so that we get new unique id
			// and it doesn't get assigned a new unique id
			Iterator i = CLIPBOARD.iterator();
			int index = 0;
			// This local shadows the field p; the target point is only read above, where the
			// deltas are computed.
			Point p = new Point();
			DiagramElement[] copyElements = new DiagramElement[CLIPBOARD.size()];
			while (i.hasNext()) {
				// Here the copy is made first and then moved, so the clipboard entries stay put
				// and pasting twice at one point lands in the same place.
				DiagramElement element = ((DiagramElement) i.next()).copy();
				copyElements[index++] = element;
				// TODO, not sure what to do with lines
				if (element instanceof Block) {
					final Block b = (Block) element;
					b.getLocation(p);
					b.setLocation(p.x + deltaX, p.y + deltaY);
				}
			}
			diagram.add(copyElements);
			
			// select new elements (and move to front
			diagram.getSelectionManager().add(copyElements);
			diagram.moveToFront(copyElements);
			// TODO, also set lastActionElement (only if instanceof Block)
		}
	}
}
