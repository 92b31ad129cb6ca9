/*
 * Lets a block's formatting be copied once and pasted onto other blocks, with the copied style
 * held in one static field shared by every StyleClipBoard instance. The factory methods hand out
 * inner action classes bound to the instance's context. Either copy action overwrites the shared
 * field, from a fixed block or from the focus diagram's action elements. The apply action then
 * gives that stored style to each Block among the action elements, and hasStyle reports whether a
 * style has been stored.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.BlockStyle;

import java.awt.event.ActionEvent;
import java.util.Iterator;

//
// Style clipboard allows the re-use of formatting info across blocks
//

public class StyleClipBoard {

    /**
     * Being static, a style copied through one StyleClipBoard is seen by actions built from any
     * other; it stays null until a copy action runs.
     */
    protected static BlockStyle STYLE_CLIPBOARD = null;
    protected BDEAppContext context = null;

    public StyleClipBoard(BDEAppContext context)
    {
        this.context = context;
    }

    public BDEAbstractAction getCopyBlockStyleAction()
    {
        return new CopyBlockStyleAction(this.context);
    }

    /**
     * Unlike the no-argument version, this action always copies from the given block and ignores
     * the diagram's selection.
     */
    public BDEAbstractAction getCopyBlockStyleAction(Block oneBlock)
    {
        return new CopyStyleAction(this.context, oneBlock);
    }

    public BDEAbstractAction getApplyBlockStyleAction()
    {
        return new ApplyBlockStyleAction(this.context);
    }

    public static boolean hasStyle()
    {
        return STYLE_CLIPBOARD != null;
    }


    class CopyStyleAction extends BDEAbstractAction {

        private Block block;

        public CopyStyleAction(BDEAppContext context, Block block)
        {
            // Set up basic properties through superclass
            super("Copy Block Style", "open.gif", context);

            this.block = block;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Replaces whatever style was stored before with a new BlockStyle built from this
            // block's style.
            STYLE_CLIPBOARD = new BlockStyle(block.getStyle());
        }
    }

    class CopyBlockStyleAction extends BDEAbstractAction {

        public CopyBlockStyleAction(BDEAppContext context)
        {
            // Set up basic properties through superclass
            super("Copy Block Style", "open.gif", context);
        }

        public void actionPerformed(ActionEvent e)
        {
            Diagram focusDiagram = context.getFocusDiagram();

            if (focusDiagram != null)
            {
                for (Iterator it = focusDiagram.getActionElements().iterator(); it.hasNext(); )
                {
                    // The cast assumes every action element is a DiagramElement; any other object
                    // would throw ClassCastException.
                    DiagramElement element = (DiagramElement) it.next();

                    if (element instanceof Block)
                    {
                        STYLE_CLIPBOARD = new BlockStyle(((Block) element).getStyle());
                        // Only the first Block found is copied, so with blocks A and B selected
                        // A's style wins; if no Block is found the stored style is left as it was.
                        break;
                    }
                }
            }
        }
    }

    class ApplyBlockStyleAction extends BDEAbstractAction {

        public ApplyBlockStyleAction(BDEAppContext context)
        {
            // Set up basic properties through superclass
            super("Apply Block Style", "open.gif", context);
        }

        public void actionPerformed(ActionEvent e)
        {
            Diagram focusDiagram = context.getFocusDiagram();

            if (focusDiagram != null)
            {
                // Painting is deferred so every block restyled in the loop is redrawn together
                // once stopDeferringPainting runs.
                focusDiagram.deferPainting();

                for (Iterator it = focusDiagram.getActionElements().iterator(); it.hasNext(); )
                {
                    DiagramElement element = (DiagramElement) it.next();

                    // STYLE_CLIPBOARD is passed as it stands, so before any copy action has run
                    // this is null; hasStyle reports which case holds.
                    if (element instanceof Block)
                        ((Block) element).applyBlockStyle(STYLE_CLIPBOARD);
                }

                focusDiagram.stopDeferringPainting();
            }
        }
    }
}
