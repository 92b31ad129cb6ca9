package com.mathworks.bde.diagram;

import com.mathworks.bde.controllers.BDEDropTarget;
import com.mathworks.bde.controllers.BlockDroppedEvent;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.CompartmentBlock;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * The BDE DiagramManager
 * <p>
 * This class coordinates global changes involving <code>DiagramElement</code>s,
 * especially moving and resizing of <code>DiagramElement</code>s.  The goal of
 * this class is to perform all such updates and then do one check of whether the
 * modification is OK.  If it is not OK, the state is reset to the situation before
 * the change.
 *
 * You can perform multiple changes and then check the resulting state using
 * <code>turnOffBlockBoundsChecking</code> and <code>turnOnBlockBoundsChecking</code>.
 *
 *
 */
public class DiagramManager {

    /**
     * Used when turning checking back on, determines whether the state is reset
     */
    public enum RESTORE_ACTION { NONE, RESTORE }

    /**
     * Options for notifying drop targets about blocks being dropped.
     */
    public enum ACCEPT_ACTION  { NONE, NOTIFY }
    
    /**
     * The message returned when the diagram manager receives a move request that
     * violates a constraint.
     */
    public static String MESSAGE_PREFIX = "Move failed: ";

    /**
     * The message returned when a requested block change would cause the block to extend
     * beyond the diagram bounds.
     */
    public static String BLOCKS_IN_DIAGRAM = "Blocks must be completely in a diagram";
            
    // The diagram being layed out
    private Diagram diagram;
    private ConstraintChecker diagramChecker;
    
    // Support for turning of diagram checks
    // This controls whether updates to blocks are done
    // without any checking
    private boolean checking = true;
    private Collection<DiagramElement> elementsToCheck;
    private Rectangle[] initialBounds;

    // Reused rectangle objects
    private Rectangle r1 = new Rectangle();
    private Rectangle r2 = new Rectangle();

    // A list of constraints to check on a move
    private ArrayList<ConstraintChecker> constraintCheckers = new ArrayList<ConstraintChecker>();
   
    /**
     * Create a new DiagramManager for the given Diagram.
     * @param diagram The BDE Diagram to be managed
     */
    public DiagramManager(Diagram diagram) {
        this.diagram = diagram;
        
        constrainBlocksToDiagram();
    }

    /**
     * Add a constraint to objects in a diagram.
     * @param checker Check that is called when a change is attempted.
     */
    public void addConstraintChecker(ConstraintChecker checker) {
        constraintCheckers.add(checker);
    }
    
    /**
     * Add a constraint that blocks must fit within the diagram
     */
    private void constrainBlocksToDiagram() {
        diagramChecker = new ConstraintChecker() {
            public String constraintSatisfied(Diagram diagram, Collection<DiagramElement> elements) {
                // The allowed area starts at the origin. For a 200 by 100 diagram, an icon at
                // (150,50) with width 60 reaches x = 210 and fails.
                Rectangle r = new Rectangle(0, 0, diagram.getWidth(), diagram.getHeight());
                for (DiagramElement elem : elements ) {
                    if (elem instanceof Block) {
                        // Icon bounds are tested, not getBounds(). Non-block elements are never
                        // tested.
                        if (!r.contains( ((Block)elem).getIconBounds() ) ) {
                            return BLOCKS_IN_DIAGRAM;
                        }
                    }
                }
                return null;
            }
        };
        
        addConstraintChecker(diagramChecker);
    }


    /**
     * Check whether the passed elements that still belong to the
     * <code>Diagram</code> meet the layout constraints.
     *
     * @param diagramElements The elements to apply constraints to
     * @return An error message if a constraint is violated, null otherwise.
     */
    private String areConstraintsMet(Collection<DiagramElement> diagramElements) {
        // The filter removes elements from the passed collection itself, so callers must pass a
        // collection they own.
        filterBlocksThatChanged(diagramElements);
        return areConstraintsMetNoFilter(diagramElements);
    }
    
    
    /**
     * Check whether DiagramElements in a diagram violate the set constraints.
     * @param diagramElements Collection of elements to test
     * @return An error message if a constraint is violated, null otherwise.
     */
    private String areConstraintsMetNoFilter(Collection<DiagramElement> diagramElements) {

        // diagramChecker is always first because the constructor adds it, so a diagram-bounds
        // failure is reported before any added checker runs. Checking stops at the first failing
        // checker.
        for (ConstraintChecker constraintChecker : constraintCheckers) {
            
            String message = constraintChecker.constraintSatisfied(diagram, diagramElements);            
            if (message != null) {
            
                // Only the status line carries the prefix; the caller gets the bare message.
                String fullMessage = MESSAGE_PREFIX + message;
                diagram.setStatus(fullMessage);
                return message;
            }
        }
        return null;
    }
    
    /**
     * Remove elements that do not belong to this diagram
     */
    private void filterBlocksThatChanged(Collection<DiagramElement> diagramElements) {
        for (Iterator<DiagramElement> iter = diagramElements.iterator(); iter.hasNext(); ) {
            DiagramElement el = iter.next();
            // Calling equals on this diagram means an element with no diagram is simply removed.
            if ( !diagram.equals(el.getDiagram()) ) {
                iter.remove();
            }
        }
    }
    
    /**
     * Checks only the constraint that blocks must fit within the diagram.
     * This is called during a drag.
     */
    private String areDiagramConstraintsMet(Collection<DiagramElement> elements) {
        filterBlocksThatChanged(elements);
        // Only the diagram-bounds checker runs here; checkers added through addConstraintChecker
        // are skipped during a drag.
        return diagramChecker.constraintSatisfied(diagram, elements);
    }
    
    /**
     * Notify <code>BDEDropTarget</code>s that drops have been made.
     * <code>BDEDropTarget</code>s will then take action if possible.
     * <p>
     * This method is a convenience method use for adding blocks or 
     * moving blocks.
     */
    public void notifyDropTargetsAboutDrop(Block[] blocks) {
        
        // Notify CompartmentBlocks
        for (int i = 0; i < blocks.length; i++) {
            // Compartments are notified in a first pass and all other blocks in a second. Every
            // compartment has handled its drop before any plain block is offered to targets.
            if (blocks[i] instanceof CompartmentBlock) {
                postDropTargetEvents(blocks[i]); 
            }
        }
        
        // Notify other BDEBlocks
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i] instanceof Block && !(blocks[i] instanceof CompartmentBlock)) {
                postDropTargetEvents(blocks[i]); 
            }
        }
    }

    /**
     * Notify <code>BDEDropTarget</code>s that drops have been made.
     * <code>BDEDropTarget</code>s will then take action if possible.
     * <p>
     * This method is a convenience method use for adding blocks or 
     * moving blocks.
     * @param newBoundsByBlock Mapping of Block objects that were dropped to their
     *                         newly assigned bounds
     */
    public void notifyDropTargetsAboutDrop(HashMap<Block, Rectangle> newBoundsByBlock) {
        // Order blocks by decreasing area of their new bounds
        Block[] blocks = sortBlocks(newBoundsByBlock);
        // Each pass keeps the array order, so within a pass larger blocks are notified before
        // smaller ones.
        notifyDropTargetsAboutDrop(blocks);       
    }
    
    /**
     * Sends a new <code>BlockDroppedEvent</code> with the passed in
     * <code>Block</code> to the <code>Block</code>'s drop targets
     * until one of them consumes the event.
     * @param b The <code>Block</code> that was dropped
     * @return true if the drop was accepted, otherwise false
     */
    private boolean postDropTargetEvents(Block b) {
        BlockDroppedEvent bde = new BlockDroppedEvent(b);
        
        Iterator<BDEDropTarget> dropTargets = getDropTargets(b);
        // Targets are tried in diagram element order, and the first one that consumes the event
        // stops the rest. The return value reports acceptance, which is tracked apart from
        // consumption.
        while (dropTargets.hasNext() && !bde.isConsumed()) {
            BDEDropTarget targ = dropTargets.next();
            targ.handleDrop(bde);
        }
        return bde.isAccepted();
    }
    
    /**
     * Get a list of <code>BDEDropTarget</code>s for the given  
     * <code>Block</code>.  These are the <code>Block</code>s that intersect
     * the Block's bounds without being contained in it, or the
     * <code>Diagram</code> if there are none.
     * @param b The <code>Block</code> being dropped
     * @return an <code>Iterator</code> of <code>BDEDropTarget</code>s
     *         on which the <code>BlockDroppedEvent</code> should be called
     */
    public Iterator<BDEDropTarget> getDropTargets(Block b) {
        
        ArrayList<BDEDropTarget> result = new ArrayList<BDEDropTarget>();

        Rectangle bounds = b.getBounds();       
        for (DiagramElement e : diagram.getElements()) {
            // Another block is a drop target when it overlaps b and is not strictly inside b. A
            // block with exactly b's bounds still counts. For b at (0,0,100,100), a block at
            // (10,10,20,20) is skipped and one at (50,50,100,100) is kept.
            if (e instanceof Block) {
                Block b2 = (Block) e;
                // Check for overlap and contain
                if ( (b != b2) && b2.getBounds().intersects(bounds) &&
                      !(bounds.contains(b2.getBounds()) && !b2.getBounds().equals(bounds)) ) {                    
                    result.add(b2);
                }
            }
        }
        // Add the diagram if no intersections found
        if (result.size() == 0) {
            // The diagram is offered the drop only when no block qualified, so the iterator is
            // never empty.
            result.add(diagram);
        }
        return result.iterator();
    }
    
    /**
     * Adds a single block to this diagram.
     * @param b The <code>Block</code> to be added.
     */
    public String addBlocksToDiagram(Block b) {
        // A zero offset keeps the block at its current location.
        return addBlocksToDiagramMoveBy(new Block[] {b}, 0, 0);
    }

    /**
     * Add one or more <code>Block</code>s  to a diagram initially
     * set at supplied locations.
     * The Blocks are added to the global <code>SelectionManager</code>, giving
     * selected semantics to added <code>Block</code>s.
     * @param blocks The <code>Block</code>s to be added.
     * @param locx The initial x positions for the <code>Block</code>s.
     * @param locy The initial y positions for the <code>Block</code>s.
     * @return An errorMessage if the <code>Block</code>s cannot be added, null overwise
     */
    public String addBlocksToDiagram(Block[] blocks, int[] locx, int[] locy) {
        diagram.deferPainting();
        diagram.getSelectionManager().clear();
    
        Collection<DiagramElement> boundList = createCollection(blocks);    
        for (int i = 0; i < blocks.length; i++) {
            // locx and locy must be at least as long as blocks.
            blocks[i].setLocation(locx[i], locy[i]);
        }
    
        String errorMessage = addBlocksToDiagram(boundList, blocks);        
        diagram.stopDeferringPainting();
        return errorMessage;
    }
    
    /**
     * Add one or more <code>Block</code>s  to a diagram initially
     * set at supplied locations relative to their current location.
     * @param blocks The <code>Block</code>s to be added.
     * @param deltaX The offset for the x positions for the <code>Block</code>s.
     * @param deltaY The offset for the y positions for the <code>Block</code>s.
     * The <code>Block</code>s are added to the global <code>SelectionManager</code>, giving
     * selected semantics to added <code>Block</code>s.
     * @return An errorMessage if the <code>Block</code>s cannot be added, null overwise
     */
    public String addBlocksToDiagramMoveBy(Block[] blocks, int deltaX, int deltaY) {
        diagram.deferPainting();
        diagram.getSelectionManager().clear();

        Collection<DiagramElement> boundList = createCollection(blocks);
    
        // Offset each block from its current location
        for (int i = 0; i < blocks.length; i++) {
            blocks[i].getBounds(r1);
            blocks[i].setLocation(r1.x + deltaX, r1.y + deltaY);
        }
    
        String errorMessage = addBlocksToDiagram(boundList, blocks);        
        diagram.stopDeferringPainting();
        return errorMessage;
    }
    
    
    private String addBlocksToDiagram(Collection<DiagramElement> boundList, Block[] blocks) {
    
        // Constraints are checked before diagram.add and without the ownership filter. On failure
        // nothing is added, the blocks keep their shifted locations and the selection stays
        // cleared.
        String errorMessage = areConstraintsMetNoFilter(boundList);
        if (errorMessage == null) {
            diagram.add(blocks);
            for (int i = 0; i < blocks.length; i++) {
                 // CompartmentBlocks are passive, do not bring them to the front
                if (blocks[i] instanceof CompartmentBlock) {
                    // Compartments go to the back so that blocks placed on them stay above them.
                    diagram.moveToBack(blocks[i]);
                } else {
                    diagram.moveToFront(blocks[i]);
                }
                diagram.getSelectionManager().add(blocks[i]);
            }
            notifyDropTargetsAboutDrop(blocks);
        }
        
        return errorMessage;
    }

    /**
     * Change the <code>Block</code>s' orientation.
     *
     * @param blocks An array of <code>Block</code>s
     * @param orientationDelta The angle added to each block's orientation
     * @return error message if the orientation cannot be set
     */
    public String setBlockOrientation(Block[] blocks, double orientationDelta) {
        String errorMessage = null;

        diagram.deferPainting();

        // The rotation is applied first so that the checkers see the rotated state. Rollback
        // applies the negated delta rather than a stored value.
        setOrientationUnChecked(blocks, orientationDelta);

        Collection<DiagramElement> elements = createCollection(blocks);
        errorMessage = areConstraintsMet(elements);
        if (errorMessage != null) {
            // Roll back
            setOrientationUnChecked(blocks, -orientationDelta);
        }

        diagram.stopDeferringPainting();
        return errorMessage;
    }

    // Set blocks orientation without error checking
    private void setOrientationUnChecked(Block[] blocks, double orientationDelta) {
        for (int i = 0; i < blocks.length; i++) {
            blocks[i].setOrientation(blocks[i].getOrientation() + orientationDelta);
        }
    }

    /**
     * Turn off checking the <code>Block</code>s bounds for validity during updates.
     * The block bounds changes will not be tested for correctness
     * by <code>areConstraintsMet</code>.
     *
     * To re-enable checking, call the <code>turnOnBlockBoundsChecking()</code> method.
     *
     * @param block A <code>Block</code> being modified.
     * @throws DiagramMoveException if this method is called when checking is not turned on.
     * @see   DiagramManager#turnOnBlockBoundsChecking
     */
    public void turnOffBlockBoundsChecking(Block block) throws DiagramMoveException {
        Block[] blocks = new Block[1];
        blocks[0] = block;
        turnOffBlockBoundsChecking(blocks);
    }


    /**
     * Turn off checking the <code>Block</code>s bounds for validity during updates.
     * The block bounds changes will not be tested for correctness
     * by <code>areConstraintsMet</code>.
     *
     * To re-enable checking, call the <code>turnOnBlockBoundsChecking()</code> method.
     *
     * @param blocks An array of <code>Block</code>s being modified.
     * @throws DiagramMoveException if this method is called when checking is not turned on.
     */
    public void turnOffBlockBoundsChecking(Block[] blocks) throws DiagramMoveException {
        // Off and on calls must alternate; nesting is not supported and throws.
        if (!checking) {
            throw new DiagramMoveException("Diagram checking is already off.");
        }
        checking = false;

        // Snapshot taken at switch-off. It is the baseline that turnOnBlockBoundsChecking restores
        // to.
        elementsToCheck = createCollection(blocks);
        initialBounds = getInitialBounds(blocks);
    }

    /**
     * Turn block bounds checking back on, and check to see whether the <code>Block</code>s
     * that changed while checking was turned off do still meet the constraints.
     * @param block A <code>Block</code> being modified.
     * @see   DiagramManager#turnOffBlockBoundsChecking
     */
    public String turnOnBlockBoundsChecking(Block block, RESTORE_ACTION restoreAction) throws DiagramMoveException{
        
        Block[] blocks = new Block[1];
        blocks[0] = block;
        return turnOnBlockBoundsChecking(blocks, restoreAction);
    }

    /**
     * Turn block bounds checking back on, and check to see whether the <code>Block</code>s
     * that changed while checking was turned off do still meet the constraints.
     * @param blocks The <code>Block</code>s being modified.
     * @see   DiagramManager#turnOffBlockBoundsChecking
     */
    public String turnOnBlockBoundsChecking(Block[] blocks, RESTORE_ACTION restoreAction) throws DiagramMoveException{
        if (checking) {
            throw new DiagramMoveException("Diagram checking is already on.");
        }
        checking = true;

        Collection<DiagramElement> removeList = null;
        // The constraints are run against the blocks given to turnOffBlockBoundsChecking. The
        // blocks passed here are the ones restored and notified. initialBounds is paired with this
        // array index by index, so both calls must pass the same blocks in the same order.
        String errorMessage = areConstraintsMet(elementsToCheck);
        if (errorMessage != null && restoreAction == RESTORE_ACTION.RESTORE) {
            // Otherwise drop targets are notified, including when a constraint failed and
            // restoreAction is NONE.
            setBlockBoundsUnChecked(blocks, initialBounds);
        } else {
            // Notify drop target containers about the drop location
            notifyDropTargetsAboutDrop(blocks); 
        }

        // Clearing the snapshot lets the next switch-off start fresh.
        elementsToCheck = null;
        initialBounds = null;
        return errorMessage;
    }



    /**
     * Set the <code>Block</code>'s bounds and update the UI.
     * @param block The <code>Block</code> to modify
     * @param newBounds The bounds to set
     * @return an error message if the block's bounds are not valid
     */
    public String setBlockBounds(Block block, Rectangle newBounds) {
        Block[] blocks = new Block[1];
        blocks[0] = block;

        Rectangle[] newBoundsArray = new Rectangle[1];
        newBoundsArray[0] = newBounds;
        return setBlockBounds(blocks, newBoundsArray);
    }

    /**
     * Set the <code>Block</code>'s bounds and update the UI.
     * @param blocks An array of <code>Block</code>s
     * @param newBounds The bounds to set
     * @return an error message if the block's bounds are not valid
     */
    public String setBlockBounds(Block[] blocks, Rectangle[] newBounds) {
        String errorMessage = null;
        
        diagram.deferPainting();

        Collection<DiagramElement> boundList = createCollection(blocks);        
        // This must run before any bounds change. It uses the compartments' current bounds both
        // for containment and for the offset. It also removes carried blocks from boundList.
        HashMap<Block, Rectangle> secondaryBlocks = findSecondaryDragList(blocks, newBounds, boundList);
        
        // The rollback snapshot must be taken before the new bounds are applied.
        Rectangle[] initialBounds = getInitialBounds(blocks);
        HashMap<Block, Rectangle> initialSecondaryBounds = getInitialBounds(secondaryBlocks);        
        if (checking) {
            // Set the bounds of the passed in primary and secondary blocks
            setBlockBoundsUnChecked(blocks, newBounds);
            // Secondaries are set after primaries. A primary that lies inside a moving compartment
            // therefore ends at its compartment-relative position, not at its requested bounds.
            setBlockBoundsUnChecked(secondaryBlocks);
            
            // Apply the constraints
            errorMessage = areConstraintsMet(createCollection(blocks));

            // Update the diagram if there was an error, to rollback the change
            if (errorMessage != null) {
                setBlockBoundsUnChecked(blocks, initialBounds);
                setBlockBoundsUnChecked(initialSecondaryBounds);
            } else {
                notifyDropTargetsAboutDrop(blocks);
                notifyDropTargetsAboutDrop(secondaryBlocks);
            }
        } else {
            // With checking off, bounds are applied without constraints unless the diagram asks
            // for drag checking. That check covers only the blocks still in boundList.
            setBlockBoundsUnChecked(blocks, newBounds);
            setBlockBoundsUnChecked(secondaryBlocks);
            
            // If this diagram enabled constraint checking during drags,
            // check the constraints before committing to the bounds
            if (diagram.isConstrainBlocksDuringDrag()) {
                errorMessage = areDiagramConstraintsMet(boundList);
                if (errorMessage != null) {
                    setBlockBoundsUnChecked(blocks, initialBounds);
                    setBlockBoundsUnChecked(initialSecondaryBounds);
                }
            }
        }
        diagram.stopDeferringPainting();
        return errorMessage;
    }

    /**
     * Set the list of <code>Block</code>'s bounds without first
     * checking the <code>Block</code> bounds validity.
     */
    private void setBlockBoundsUnChecked(Block[] blocks, Rectangle[] newBounds) {
        for (int i = 0; i < blocks.length; i++) {
            setBlockBoundsUnChecked(blocks[i], newBounds[i]);
        }
    }

    /**
     * Set the list of <code>Block</code>'s bounds without first
     * checking the <code>Block</code> bounds validity.
     */
    private void setBlockBoundsUnChecked(HashMap<Block, Rectangle> blocks) {
        for ( Block b : blocks.keySet() ) {
            setBlockBoundsUnChecked(b, blocks.get(b));
        }
    }


    /**
     * Set the passed in <code>Block</code>'s bounds
     * without first checking the <code>Block</code> bounds validity.
     */
    private void setBlockBoundsUnChecked(Block block, Rectangle newBounds) {
        // No constraint check and no painting control here; callers handle both.
        block.setBounds(newBounds);
    }

    /**
     * Find the current bounds of each of the passed Blocks.  This is used to store
     * the initial position of the blocks in the event we need to roll back the
     * changes.
     *
     * @param blocks Blocks of interest
     */
    public static Rectangle[] getInitialBounds(Block[] blocks) {
        // Each entry is a new Rectangle. Callers may edit the returned array without touching the
        // blocks, and a snapshot stays valid after the blocks change.
        Rectangle[] initialBounds = new Rectangle[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            initialBounds[i] = new Rectangle();
            blocks[i].getBounds(initialBounds[i]);
        }
        return initialBounds;
    }

    /**
     * Find the current bounds of each of the passed Blocks.  This is used to store
     * the initial position of the blocks in the event we need to roll back the
     * changes.
     *
     * @param blocks Blocks of interest
     */
    private HashMap<Block, Rectangle> getInitialBounds(HashMap<Block, Rectangle> blocks) {
        HashMap<Block, Rectangle> bounds = new HashMap<Block, Rectangle>();        
        for ( Block b : blocks.keySet() ) {
            Rectangle r = new Rectangle();
            b.getBounds(r);
            bounds.put(b, r);
        }
        return bounds;
    }
     
    /**
     * Set the visible state of all passed <code>Block</code>'s and
     * their descendents.
     *
     * @param blocks Blocks of interest
     */
    public void setBlocksAndDescendentsVisible(Block[] blocks, boolean visible) {
        
        Collection<DiagramElement> boundList = createCollection(blocks);
        
        // Get all blocks contained in the passed compartments
        HashMap<Block, Rectangle> secondaryBlocks = findSecondaryDragList(blocks, getInitialBounds(blocks), boundList);
        
        setBlocksVisible(boundList, visible);
        setBlocksVisible(secondaryBlocks, visible);
    }
    
    public void setBlocksAndAncestorsVisible(Block[] blocks) {
        
        // Ancestors are found from bounds, which visibility does not change.
        Collection<DiagramElement> ancestors = findAncestors(blocks);
        
        setBlocksVisible(blocks, true);
        
        setBlocksVisible(ancestors, true);
    }
    
    /**
     * Set the visible state of all <code>Block</code>s in the passed collection.
     *
     * @param blocks Elements of interest
     */
    private void setBlocksVisible(Collection<DiagramElement> blocks, boolean visible) {
        for ( DiagramElement b : blocks ) {
            if (b instanceof Block) {
                b.setVisible(visible);
            }
        }
    }
    
    /**
     * Set the visible state of all passed blocks
     * @param blocks HashMap whose keys are the <code>Block</code>s to modify
     * @param visible The visibility to set on the blocks
     */
    private void setBlocksVisible(HashMap<Block, Rectangle> blocks, boolean visible) {
        for ( Block b : blocks.keySet() ) {
            b.setVisible(visible);
        }
    }
    
    /**
     * Set the visible state of all passed blocks
     * @param blocks A list of blocks
     * @param visible The visibility to set on the blocks
     */
    private void setBlocksVisible(Block[] blocks, boolean visible) {
        for (int i = 0; i < blocks.length; i++) {
            blocks[i].setVisible(visible);
        }
    }
    
    public HashMap<CompartmentBlock, ArrayList<Block>> getGroups(Block[] blocks) {
        
        HashMap<CompartmentBlock, ArrayList<Block>> groups = new HashMap<CompartmentBlock, ArrayList<Block>>();
        Collection<CompartmentBlock> compartments = getCompartments();
        
        for (int i = 0; i < blocks.length; i++) {            
            Block block = blocks[i];
            
            // r1 and r2 are shared scratch rectangles. No method may keep a value in them across a
            // call to another method that also uses them.
            block.getBounds(r1);
            // Is it contained in any compartments
            boolean foundCompartment = false;
            // Each block is assigned to the first compartment, in element order, whose bounds
            // contain it. With nested compartments that may be the outer one.
            for (CompartmentBlock group : compartments ) {
                // A compartment in blocks is not grouped under itself.
                if (group.equals(block)) {
                    continue;
                }
                group.getBounds(r2);
                if (r2.contains(r1)) {
                    foundCompartment = true;
                    ArrayList<Block> blocksInCompartment = groups.get(group);
                    if (blocksInCompartment == null) {
                        blocksInCompartment = new ArrayList<Block>();
                        blocksInCompartment.add(block);
                        groups.put(group, blocksInCompartment);
                    } else {
                        blocksInCompartment.add(block);
                    }
                    break;
                }
            }
            if (!foundCompartment) {
                // The null key collects blocks that lie in no compartment; HashMap permits a null
                // key.
                ArrayList<Block> orphanedBlocks = groups.get(null);
                if (orphanedBlocks == null) {
                    orphanedBlocks = new ArrayList<Block>();
                    orphanedBlocks.add(block);
                    groups.put(null, orphanedBlocks);
                } else {
                    orphanedBlocks.add(block);
                }
            }
        }
        return groups;
    }

    
    /**
     * Returns the compartments that contain any of the passed blocks.
     */
    public Collection<DiagramElement> findAncestors(Block[] blocks) {
        ArrayList<DiagramElement> ancestors = new ArrayList<DiagramElement>();  
        Collection<CompartmentBlock> compartments = getCompartments();

        for (int i = 0; i < blocks.length; i++) {            
            Block block = blocks[i];
            block.getBounds(r1);
            
            // Stop once every compartment has been claimed; nothing more can be found.
            if (compartments.size() == 0) {
                break;
            }
          
            // Is it contained in any compartments
            for (Iterator<CompartmentBlock> iter = compartments.iterator(); iter.hasNext(); ) {
                CompartmentBlock group = iter.next();
                group.getBounds(r2);
                if (r2.contains(r1)) {
                    ancestors.add(group);
                    // A compartment that holds several blocks is reported only once. Every
                    // enclosing compartment is reported, not just the nearest.
                    iter.remove();
                }
            }
        }
        return ancestors;
    }

    /** 
     * Gets all CompartmentBlocks for the <code>Diagram</code>.
     */
    private Collection<CompartmentBlock> getCompartments() {
        ArrayList<CompartmentBlock> compartments = new ArrayList<CompartmentBlock>();
        for (DiagramElement e : diagram.getElements()) {
           if (e instanceof CompartmentBlock) {
               compartments.add( (CompartmentBlock) e);
           }
        }
        return compartments;
    }
    
    /**
     * Find blocks that are contained within moving compartments
     * @param blocks The primary blocks being moved
     * @param newBounds The primary blocks' new bounds
     * @param elementsToMove All the elements being moved.  This is an in/out 
     *                       parameter.  Any secondary blocks that are 
     *                       contained within the returned HashMap will be removed
     *                       from this list.
     * @return HashMap of new block bounds, indexed by the blocks
     */
    public HashMap<Block, Rectangle> findSecondaryDragList(Block[] blocks, Rectangle[] newBounds, Collection<DiagramElement> elementsToMove) {
        
        HashMap<Block, Rectangle> secondaryBlocks = new HashMap<Block, Rectangle>();
        
        // If secondary blocks need not be moved, return
        if (diagram.isIgnoreSecondaryBlocksDuringBoundsChange()) {
            return secondaryBlocks;            
        }        
        
        // Only outermost compartments are used, so a block nested two levels deep is moved once,
        // by its top compartment's offset.
        ConcurrentHashMap<CompartmentBlock, Rectangle> movingCompartments = getTopLevelMovingCompartments(blocks, newBounds);
        
        // Blocks inside a moving compartment move along with it
        for (DiagramElement e : diagram.getElements()) {
            if (e instanceof Block) {
                Block sBlock = (Block )e;
                sBlock.getBounds(r1);
                
                for ( Iterator<CompartmentBlock> iter = movingCompartments.keySet().iterator(); iter.hasNext(); ) {
                    CompartmentBlock cBlock = iter.next();
                
                    cBlock.getBounds(r2);

                    // Skip the compartment itself and blocks it does not contain
                    if (sBlock.equals(cBlock) || !r2.contains(r1)) {
                        continue;
                    }
                    
                    Rectangle newCompartmentBounds = movingCompartments.get(cBlock);
                    // For a compartment moving from (10,10) to (50,30), dx = 40 and dy = 20. A
                    // block at (15,20) goes to (55,40) and keeps its size.
                    int dx = newCompartmentBounds.x - r2.x;
                    int dy = newCompartmentBounds.y - r2.y;

                    // This changes the caller's collection, which is what lets setBlockBounds
                    // check only blocks not carried by a compartment.
                    elementsToMove.remove(sBlock);

                    // Needs to move with the compartment
                    secondaryBlocks.put(sBlock, new Rectangle(r1.x + dx, r1.y + dy, r1.width, r1.height));
                    // A block moves with one compartment only, the first one found that contains
                    // it.
                    break;
                }                
            }
        }
        return secondaryBlocks;
    }
    
    /**
     * Maps the outermost <code>CompartmentBlock</code>s among the primary
     * blocks to their new bounds.
     */
    private ConcurrentHashMap<CompartmentBlock, Rectangle> getTopLevelMovingCompartments(Block[] blocks, Rectangle[] newBounds) {
        // Get all compartments that need to be moved
        ConcurrentHashMap<CompartmentBlock, Rectangle> movingCompartments = new ConcurrentHashMap<CompartmentBlock, Rectangle>();
        for (int i = 0; i < blocks.length; i++) {
            if ( blocks[i] instanceof CompartmentBlock ) {
             
                CompartmentBlock compartment = (CompartmentBlock) blocks[i];

                // Nesting is decided on current bounds, not on newBounds.
                Rectangle rOuter = compartment.getBounds();
                
                // Only keep top most compartments
                boolean keepCompartment = true;
                // Entries are removed while the key set is being iterated. ConcurrentHashMap
                // iterators allow this, whereas a HashMap iterator would throw
                // ConcurrentModificationException.
                for ( Iterator<CompartmentBlock> iter = movingCompartments.keySet().iterator(); iter.hasNext(); ) {
                    CompartmentBlock parentCompartment = iter.next();
                    Rectangle rInner = parentCompartment.getBounds();

                    // With equal bounds this branch wins, so the compartment seen first is kept.
                    if (rInner.contains(rOuter)) {
                        keepCompartment = false;
                        break;
                    } else if ( rOuter.contains(rInner) ) {
                        // Remove the old entry
                        movingCompartments.remove(parentCompartment);
                    }
                }
                if (keepCompartment) {
                    // newBounds is indexed like blocks.
                    movingCompartments.put(compartment, newBounds[i]);
                }
            }
        }
        return movingCompartments;
    }
            
    /**
     * Set the X location of one or more <code>Block</code>s.  <code>Pin</code>s are ignored.
     * @param blocks Array of <code>Block</code>s to modify.
     * @param x The New x location
     * @return error message if one occured
     */
    public String setBlocksX(Block[] blocks, int x) {   
        return setBlocksX(blocks, x, true);
    }

    /**
     * Set the X location of one or more <code>Block</code>s, optionally defining whether
     * <code>Pin</code>s should be ignored.   
     * @param blocks Array of <code>Block</code>s to modify
     * @param x The New x location
     * @param ignorePin States if <code>Pin</code>s should be ignored.
     * @return error message if one occured
     */
    public String setBlocksX(Block[] blocks, int x, boolean ignorePin) {   
        Rectangle[] newBounds = getInitialBounds(blocks);
        for (int i = 0; i < blocks.length; i++) {
            newBounds[i].x = x;
        }
        boolean initialIgnorePin = diagram.isIgnorePinDuringDrag();
        // The pin flag is switched only for this call and set back afterwards.
        diagram.setIgnorePinDuringDrag(ignorePin);
        String error = setBlockBounds(blocks, newBounds);
        diagram.setIgnorePinDuringDrag(initialIgnorePin);
        return error;
    }
    
    /**
     * Set the Y location of one or more <code>Block</code>s.  <code>Pin</code>s are ignored. 
     * @param blocks Array of <code>Block</code>s to modify
     * @param y The New y location
     * @return error message if one occured
     */
    public String setBlocksY(Block[] blocks, int y) {   
        return setBlocksY(blocks, y, true);
    }


    
    /**
     * Set the Y location of one or more <code>Block</code>s, optionally defining whether
     * <code>Pin</code>s should be ignored.   
     * @param blocks Array of <code>Block</code>s to modify
     * @param y The New y location
     * @param ignorePin States if <code>Pin</code>s should be ignored.
     * @return error message if one occured
     */
    public String setBlocksY(Block[] blocks, int y, boolean ignorePin) {   
        Rectangle[] newBounds = getInitialBounds(blocks);
        for (int i = 0; i < blocks.length; i++) {
            newBounds[i].y = y;
        }
        boolean initialIgnorePin = diagram.isIgnorePinDuringDrag();
        diagram.setIgnorePinDuringDrag(ignorePin);
        String error =  setBlockBounds(blocks, newBounds);
        diagram.setIgnorePinDuringDrag(initialIgnorePin);
        return error;
    }

    /**
     * Set the width on all <code>Block</code>s in the passed Array.
     * @param blocks Array of <code>Block</code>s to modify
     * @param newWidth The New width
     * @return error message if one occured
     */
    public String setBlocksWidth(Block[] blocks, int newWidth) {   
        Rectangle[] newBounds = getInitialBounds(blocks);
        for (int i = 0; i < blocks.length; i++) {
            newBounds[i].width = newWidth;
        }
        return setBlockBounds(blocks, newBounds);
    }

    /**
     * Set the height on all <code>Block</code>s in the passed Array.
     * @param blocks Array of <code>Block</code>s to modify
     * @param newHeight The New height
     * @return error message if one occured
     */
    public String setBlocksHeight(Block[] blocks, int newHeight) {   
        Rectangle[] newBounds = getInitialBounds(blocks);
        for (int i = 0; i < blocks.length; i++) {
            newBounds[i].height = newHeight;
        }
        return setBlockBounds(blocks, newBounds);
    }

    /**
     * Set X and Y locations on all <code>Block</code>s in the passed Array.
     * <code>Pin</code>s are considered.
     * @param blocks Array of <code>Block</code>s to modify
     * @param newX The New x location
     * @param newY The New y location
     * @return error message if one occured
     */
    public String setBlocksXY(Block[] blocks, int newX, int newY) {
        return setBlocksXY(blocks, newX, newY, false);
    }
    
    /**
     * Set X and Y locations on all <code>Block</code>s in the passed Array.
     * @param blocks Array of <code>Block</code>s to modify
     * @param newX The New x location
     * @param newY The New y location
     * @param ignorePin States if <code>Pin</code>s should be ignored.
     * @return error message if one occured
     */
    public String setBlocksXY(Block[] blocks, int newX, int newY, boolean ignorePin) {   
        Rectangle[] newBounds = getInitialBounds(blocks);
        for (int i = 0; i < blocks.length; i++) {
            newBounds[i].x = newX;
            newBounds[i].y = newY;
        }
        boolean initialIgnorePin = diagram.isIgnorePinDuringDrag();
        diagram.setIgnorePinDuringDrag(ignorePin);
        String error = setBlockBounds(blocks, newBounds);
        diagram.setIgnorePinDuringDrag(initialIgnorePin);
        return error;
    }
    
    /**
     * Set width and height on all <code>Block</code>s in the passed Array.
     * @param blocks Array of <code>Block</code>s to modify
     * @param newWidth The New width
     * @param newHeight The New height
     * @return error message if one occured
     */
    public String setBlocksWidthHeight(Block[] blocks, int newWidth, int newHeight) {   
        Rectangle[] newBounds = getInitialBounds(blocks);
        for (int i = 0; i < blocks.length; i++) {
            newBounds[i].width = newWidth;
            newBounds[i].height = newHeight;
        }
        return setBlockBounds(blocks, newBounds);
    }

    /**
     * Set x location on all <code>Block</code>s in the passed Array.
     * @param blocks Array of <code>Block</code>s to modify
     * @param x An Array of new x locations
     * @return error message if one occured
     */
    public String setBlocksX(Block[] blocks, int[] x) {   
        Rectangle[] newBounds = getInitialBounds(blocks);
        for (int i = 0; i < blocks.length; i++) {
            newBounds[i].x = x[i];
        }
        return setBlockBounds(blocks, newBounds);
    }

    /**
     * Set y location on all <code>Block</code>s in the passed Array.
     * @param blocks Array of <code>Block</code>s to modify
     * @param y An Array of new y locations
     * @return error message if one occured
     */
    public String setBlocksY(Block[] blocks, int[] y) {   
        Rectangle[] newBounds = getInitialBounds(blocks);
        for (int i = 0; i < blocks.length; i++) {
            newBounds[i].y = y[i];
        }
        return setBlockBounds(blocks, newBounds);
    }
    
    /**
     * Set x and y locations on all <code>Block</code>s in the passed Array.
     * @param blocks Array of <code>Block</code>s to modify
     * @param x An Array of new x locations
     * @param y An Array of new y locations
     * @param ignorePin States if <code>Pin</code>s should be ignored.
     * @return error message if one occured
     */
    public String setBlocksXY(Block[] blocks, int[] x, int[] y, boolean ignorePin) {   
        Rectangle[] newBounds = getInitialBounds(blocks);
        for (int i = 0; i < blocks.length; i++) {
            newBounds[i].x = x[i];
            newBounds[i].y = y[i];
        }
        boolean initialIgnorePin = diagram.isIgnorePinDuringDrag();
        diagram.setIgnorePinDuringDrag(ignorePin);
        String error = setBlockBounds(blocks, newBounds);
        diagram.setIgnorePinDuringDrag(initialIgnorePin);
        return error;
    }
    
    /**
     * Move X and Y locations on all <code>Block</code>s in the passed Array.
     * <code>Pin</code>s are considered.
     * @param blocks Array of <code>Block</code>s to modify
     * @param diffX The difference  with the x location
     * @param diffY The difference  with the y location
     * @return error message if one occured
     */
    public String moveBlocksXY(Block[] blocks, int diffX, int diffY) {
        return moveBlocksXY(blocks, diffX, diffY, false);
    }

    /**
     * Move X and Y locations on all <code>Block</code>s in the passed Array.
     * @param blocks Array of <code>Block</code>s to modify
     * @param diffX The difference  with the x location
     * @param diffY The difference  with the y location
     * @param ignorePin States if <code>Pin</code>s should be ignored.
     * @return error message if one occured
     */
    public String moveBlocksXY(Block[] blocks, int diffX, int diffY, boolean ignorePin) {   
        Rectangle[] newBounds = getInitialBounds(blocks);
        
        for (int i = 0; i < blocks.length; i++) {
            newBounds[i].x = newBounds[i].x + diffX;
            newBounds[i].y = newBounds[i].y + diffY;
        }
        boolean initialIgnorePin = diagram.isIgnorePinDuringDrag();
        diagram.setIgnorePinDuringDrag(ignorePin);
        String error = setBlockBounds(blocks, newBounds);
        diagram.setIgnorePinDuringDrag(initialIgnorePin);
        return error;
    }
    
    /**
     * Move X and Y locations on all <code>Block</code>s in the passed Array.
     * @param blocks Array of <code>Block</code>s to modify
     * @param diffX An array of differences to apply to the x location
     * @param diffY An array of differences to apply to the y location
     * @param ignorePin States if <code>Pin</code>s should be ignored.
     * @return error message if one occured
     */
    public String moveBlocksXY(Block[] blocks, int[] diffX, int[] diffY, boolean ignorePin) {   
        Rectangle[] newBounds = getInitialBounds(blocks);
        
        for (int i = 0; i < blocks.length; i++) {
            newBounds[i].x = newBounds[i].x + diffX[i];
            newBounds[i].y = newBounds[i].y + diffY[i];
        }
        boolean initialIgnorePin = diagram.isIgnorePinDuringDrag();
        diagram.setIgnorePinDuringDrag(ignorePin);
        String error = setBlockBounds(blocks, newBounds);
        diagram.setIgnorePinDuringDrag(initialIgnorePin);
        return error;
    }
    
    /**
     * Move a collection of DiagramElements to the upper left corner of the diagram.
     * @param elements Collection of elements to modify
     * @return error message if one occured
     */
    public String moveBlocksToUpperLeft(Collection<DiagramElement> elements) {
        
        Rectangle bounds = DiagramElement.getElementsBounds(elements);
        final int OFFSET = 20;        
        // For elements whose bounds start at (100,45), diffX = -80 and diffY = -25, moving the
        // group's corner to (20,20).
        int diffX = OFFSET - bounds.x;
        int diffY = OFFSET - bounds.y;
        
        // Pins are ignored so the whole group can move.
        return moveBlocksXY(DiagramElement.toBlockArray(elements), diffX, diffY, true);
    }



    /**
     * Convenience method to create a collection of <code>Block</code>s.
     * @param blocks Array of <code>Block</code>s
     * @return A collection of <code>Block</code>s , with no locations applied
     */
    private Collection<DiagramElement> createCollection(Block[] blocks) {
        // A HashSet collapses duplicate blocks and drops array order.
        Collection<DiagramElement> collection = new HashSet<DiagramElement>(blocks.length);
        for (int i = 0; i < blocks.length; i++) {
            collection.add(blocks[i]);
        }
        return collection;
    }
    
    /**
     * Create an array of Blocks in order of decreasing area of the mapped rectangles.
     */
    private Block[] sortBlocks(HashMap<Block, Rectangle> blocks) {
        Block[] sortedBlocks = new Block[blocks.size()];
        Rectangle[] sortedBlockRectangles = new Rectangle[blocks.size()];
        int i = 0;
        // One pass over keySet fills both arrays, so each block stays at the same index as its
        // rectangle.
        for (Block key : blocks.keySet()) {
            sortedBlocks[i] = key;
            sortedBlockRectangles[i++] = blocks.get(key);
        }
        return sortBlocks(sortedBlocks, sortedBlockRectangles);
    }

    /**
     * Create an array of Blocks in order of decreasing area of the matching rectangles.
     */
    private Block[] sortBlocks(Block[] blocks, Rectangle[] blockRectangles) {
        RectangleSizeSorter sorter = new RectangleSizeSorter();
        Integer[] order = sorter.sort(blockRectangles);
        Block[] sortedBlocks = new Block[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            // The sorter returns indices in ascending area, so filling the result from the end
            // gives descending area. For areas 100, 400 and 50 the order is 2, 0, 1, and the
            // result is blocks 1, 0, 2.
            sortedBlocks[blocks.length - i - 1] = blocks[order[i].intValue()];
        }
        return sortedBlocks;
    }

    /**
     * RectangleSizeSorter is a builderapp class that compares the area of two
     * rectangles.  This enables rectangles to be sorted from smallest to largest.
     */
    public class RectangleSizeSorter implements Comparator<Integer> {

        protected Object[] data = null;     // The records being sorted
        protected Integer[] indices = null; // The index array(s)


        /** 
         * Sort the indices of the passed records by their values.
         * @param ob Object[] being Sorted.
         * @return an array of indices into ob, sorted by value.
         */
        public Integer[] sort(Object[] ob) {
            data = ob;

            initIndexArray();
            // Arrays.sort on objects is stable, so equal areas keep index order. The reversal in
            // sortBlocks then puts the later index first.
            Arrays.sort(indices, this);
            return indices;
        }

        /** Initialize the indices array, once it is known how big it should be */
        private void initIndexArray() {
            // The index array is sized on the first call only; later calls on the same sorter keep
            // that length.
            if (indices == null) {
                indices = new Integer[data.length];
            }
            for (int i=0; i<indices.length; i++) {
                indices[i] = new Integer(i);
            }
        }

        /** Compares the records at two indices */
        public int compare(Integer int1, Integer int2) {
            return getValue(data[int1.intValue()]).compareTo(getValue(data[int2.intValue()]));
        }

        /* return the Integer value of the Rectangle */
        public Integer getValue(Object element) {
            if (element instanceof Rectangle) {
                Rectangle rect = (Rectangle)element;
                // The sort key is width times height.
                return rect.width * rect.height;
            }
            // Any record that is not a Rectangle must be an Integer.
            return (Integer)element;
        } 
    }
}
