package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.KeyStroke;

/**
 * Acts as cut, copy, paste buffer within the BDE application
 */
public class ClipBoard {
    /** cut, copy, paste copy/reference */
    protected static final Collection<DiagramElement> CLIPBOARD = new Vector<DiagramElement>();

    /** instance of application context */
    protected BDEAppContext context = null;

    /**
     * Contructor
     *
     * @param context instance of application context
     */
    public ClipBoard(BDEAppContext context) {
        this.context = context;
    }

    /**
     * Getter method for CopyAction
     *
     * @return action the action puts copies of the selected diagram blocks into the ClipBoard.
     */
    public BDEAbstractAction getCopyAction() {
        return new CopyAction(context);
    }

    /**
     * Getter method for CopyBlockAction
     *
     * @param block block for the CopyBlockAction
     * @return action the action puts a copy of the block into the ClipBoard.
     */
    public BDEAbstractAction getCopyBlockAction(Block block) {
        return new CopyBlockAction(context, block);
    }


    /**
     * Getter method for CutAction
     *
     * @return action the action removes the selected diagram elements into the ClipBoard.
     */
    public BDEAbstractAction getCutAction() {
        return new CutAction(context);
    }

    /**
     * Getter method for PasteAction
     *
     * @return action the action inserts elements from ClipBoard into current diagram.
     */
    public BDEAbstractAction getPasteAction() {
        return new PasteAction(context);
    }

    /**
     * Getter method for PasteWithLocationAction
     *
     * @param p point the pasted elements are centered on
     * @return action the action inserts elements from ClipBoard into current diagram.
     */
    public BDEAbstractAction getPasteWithLocationAction(Point p) {
        return new PasteWithLocationAction(context, p);
    }

    /**
     * Checks if the ClipBoard has contents
     *
     * @return true if ClipBoard has Contents
     */
    static public boolean hasContents() {
        // CLIPBOARD is static, so every ClipBoard instance and every diagram shares one buffer.
        return CLIPBOARD.size() > 0;
    }

    /**
     * class to Describe the Copy action
     */
    class CopyAction extends BDEAbstractAction {
        public CopyAction(BDEAppContext context) {
            super("Copy", context);
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, false));
        }

        public void actionPerformed(ActionEvent e) {
            Diagram diagram = context.getFocusDiagram();
            if (diagram != null) {
                // The buffer is emptied only when a diagram has focus; with no focused diagram the
                // earlier contents stay.
                CLIPBOARD.clear(); // kill what is in there
                // copy only blocks
                for (DiagramElement elem : diagram.getElements()) {
                    if (elem.isSelected() && elem instanceof Block) {
                        // Only selected Blocks are kept, as copies, so later edits in the diagram
                        // do not change what will be pasted.
                        CLIPBOARD.add(elem.copy());
                    }
                }
            }
        }
    }

    /**
     * class to Describe the Copy a block action
     */
    class CopyBlockAction extends BDEAbstractAction {
        private Block block = null;

        public CopyBlockAction(BDEAppContext context, Block block) {
            super("Copy", context);
            this.block = block;
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, false));
        }

        public void actionPerformed(ActionEvent e) {
            // The block given at construction must be non-null, or copy() throws here after the
            // buffer is already empty.
            CLIPBOARD.clear(); // kill what is in there
            CLIPBOARD.add(this.block.copy());
        }
    }

    /**
     * class to Describe the Cut action
     */
    class CutAction extends BDEAbstractAction {
        public CutAction(BDEAppContext context) {
            super("Cut", context);
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, false));
        }

        public void actionPerformed(ActionEvent e) {
            // Cleared before the focus check, so Cut with no focused diagram still empties the
            // buffer.
            CLIPBOARD.clear(); // kill what is in there
            Diagram diagram = context.getFocusDiagram();
            if (diagram != null) {
                for (DiagramElement elem : diagram.getElements()) {
                    if (elem.isSelected()) {
                        // Unlike Copy, this keeps the elements themselves, of any type. Paste
                        // copies them each time, so these are never inserted directly.
                        CLIPBOARD.add(elem);
                    }
                }
                diagram.getSelectionManager().deleteSelected();
                // Deletion goes first, then the selection is cleared so no removed element stays
                // selected.
                diagram.getSelectionManager().clear();
            }
        }
    }

    /**
     * class to Describe the Paste action
     */
    class PasteAction extends BDEAbstractAction {
        public PasteAction(BDEAppContext context) {
            super("Paste", context);
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, false));
        }

        public void actionPerformed(ActionEvent e) {
            Diagram diagram = context.getFocusDiagram();
            if (diagram != null) {
                // The old selection is dropped before the pasted elements are added.
                diagram.getSelectionManager().clear();
                Iterator it = CLIPBOARD.iterator();
                ArrayList copies = new ArrayList();
                while (it.hasNext()) {
                    // A fresh copy on every paste means repeated pastes make separate elements and
                    // leave the buffer unchanged.
                    copies.add(((DiagramElement) it.next()).copy());
                }

                // The copies are shifted 5 pixels right and down, so a paste in place does not
                // land exactly on the originals.
                diagram.getDiagramManager().addBlocksToDiagramMoveBy(DiagramElement.toBlockArray(copies), 5, 5);
            }
        }
    }

    /**
     * class to Describe the Paste with Location action
     */
    class PasteWithLocationAction extends BDEAbstractAction {
        private Point p;

        public PasteWithLocationAction(BDEAppContext context,Point p) {
            super("Paste", context);
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, false));
            // p must be non-null; it is read only when the action runs.
            this.p = p;
        }

        public void actionPerformed(ActionEvent e) {
            Diagram diagram = context.getFocusDiagram();
            if (diagram != null) {
                diagram.getSelectionManager().clear();

                // find center of CLIPBOARD
                Rectangle r = DiagramElement.getElementsBounds(CLIPBOARD);
                // Integer halving: bounds (10,20,100,40) give center (60,40). For p=(200,100) that
                // makes dx=140, dy=60, so the group's center lands on p.
                int x = r.x + r.width / 2;
                int y = r.y + r.height / 2;

                // find diff
                int dx = p.x - x;
                int dy = p.y - y;

                Iterator it = CLIPBOARD.iterator();
                ArrayList copies = new ArrayList();
                while (it.hasNext()) {
                    copies.add(((DiagramElement) it.next()).copy());
                }

                diagram.getDiagramManager().addBlocksToDiagramMoveBy(DiagramElement.toBlockArray(copies), dx, dy);
            }
        }
    }
}
