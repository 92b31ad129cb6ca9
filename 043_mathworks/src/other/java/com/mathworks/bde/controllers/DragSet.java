/*
 * Captures the elements to move when a drag starts, then repositions, paints, measures or removes
 * them. The constructor gathers selected unpinned blocks and any blocks lying inside a selected
 * container. It then records each block's start location, and last appends the lines whose two end
 * blocks are both moving. move puts each block at its start plus the total drag offset.
 */
package com.mathworks.bde.controllers;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.BlockContainer;
import com.mathworks.bde.elements.lines.Line;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Vector;

public class DragSet {
	protected Collection<DiagramElement> dragList = null;
        private Block[] blocks;
	/**
	 * Starting x is in row 0 and y in row 1. Column i belongs to the i-th block collected, and
	 * move pairs it with blocks[i], so the block array must list blocks in that same order.
	 */
	private int[][] initialBlockLocations;
        /**
         * Scratch rectangles reused on every call. total is the very object
         * getBlockBoundsInCurrentDiagram returns, so each call overwrites what an earlier caller
         * got back.
         */
        private Rectangle r = new Rectangle();
        private Rectangle r2 = new Rectangle();
        private Rectangle total = new Rectangle();

	public DragSet( Diagram diagram ) {
		init( diagram );
	}

	private void init(Diagram diagram) {
		Vector<DiagramElement> blocksToMove = new Vector<DiagramElement>();

		for( DiagramElement de : diagram.getElements() ) {
			if (de instanceof Block) {
				Block block = (Block) de;
				if ( block.isSelected() && !block.isPinned() ) {
					// The container's contents are gathered first, then the container itself goes
					// to index 0, ahead of any nested containers already placed at the front.
					if (block instanceof BlockContainer) {
						addContainedBlocksToList(diagram, block, blocksToMove);
						blocksToMove.add(0, block);
					}
					else {
						blocksToMove.add( block );
					}
				}
			}
		}

		initialBlockLocations = new int[2][blocksToMove.size()];
                Point point = new Point();
		int i = 0;
		for( DiagramElement block : blocksToMove ) {
                    block.getLocation(point);
                    initialBlockLocations[0][i] = point.x;
                    initialBlockLocations[1][i] = point.y;
                    ++i;
                }

		for( Object de : diagram.getElements() ) {
			if ( de instanceof  Line ) {
				Line line = (Line)de;
				Block startBlock = line.getEndBlock();
				Block endBlock = line.getStartBlock();
				if( blocksToMove.contains( startBlock ) &&
                                    blocksToMove.contains( endBlock ) ) {
					blocksToMove.add( line );
				}
			}
		}

		dragList = blocksToMove;
                blocks = DiagramElement.toBlockArray(dragList);
	}

	/*
	When moving a container block, collect the blocks lying within its bounds and add them to the moving
	collection. Nested containers are put at the front of the collection, other blocks at the end.
	 */
	private void addContainedBlocksToList(Diagram diagram, Block block, Vector<DiagramElement> blocksToMove) {
		Rectangle blockRect = block.getBounds();

		for( DiagramElement de : diagram.getElements() ) {
			if (de instanceof Block) {
				Block childBlock = (Block) de;
				// Containment alone decides, whatever the child's selected or pinned state. The
				// contains check keeps a block from being added twice.
				if ((!blocksToMove.contains(childBlock)) && childBlock != block && contains(blockRect, childBlock.getBounds())) {
					if (childBlock instanceof BlockContainer) {
						blocksToMove.add(0, childBlock);
					}
					else {
						blocksToMove.add( childBlock );
					}
				}
			}
		}
	}

	/**
	 * True only when the second rectangle lies wholly inside the first and is not identical:
	 * inside (0,0,100,100), (10,10,20,20) counts but (0,0,100,100) does not.
	 */
	private boolean contains(Rectangle boundingBox, Rectangle point) {
		return boundingBox.contains(point) && !boundingBox.equals(point);
	}


	public void move(int changeFromX, int changeFromY, Diagram diagram) {
		int[] xChanges = new int[blocks.length];
		int[] yChanges = new int[blocks.length];

		// Offsets are added to the start locations, not the current ones, so callers pass the
		// total drag distance. A block starting at (40,60) goes to (45,50) for move(5,-10), and to
		// (48,50) for a later move(8,-10).
		for( int i = 0; i < blocks.length ; ++i ) {
			xChanges[i] = initialBlockLocations[0][i] + changeFromX;
			yChanges[i] = initialBlockLocations[1][i] + changeFromY;
		}
		final boolean ignoreSecondaryBlocksDuringBoundsChange = diagram.isIgnoreSecondaryBlocksDuringBoundsChange();
		diagram.setIgnoreSecondaryBlocksDuringBoundsChange(true);
		diagram.getDiagramManager().setBlocksXY(blocks,xChanges,yChanges, true);
		diagram.setIgnoreSecondaryBlocksDuringBoundsChange(ignoreSecondaryBlocksDuringBoundsChange); // reset the current value
	}

	public void paint(Graphics2D g2, DiagramView folderView, DiagramView currentView) {
		Point folderViewsLocationOnScreen = currentView.getLocationOnScreen();
		Point currentViewLocationOnScreen = folderView.getLocationOnScreen();
		double folderViewScale = currentView.getScale();
		// scaleDiff is folderView's scale over currentView's, minus one. With scales 2 and 1 it is
		// 1, so an element at x=30 is shifted a further 30.
		double scaleDiff = folderView.getScale() / folderViewScale - 1;

		int screenDiffX = currentViewLocationOnScreen.x - folderViewsLocationOnScreen.x;
		int screenDiffY = currentViewLocationOnScreen.y - folderViewsLocationOnScreen.y;

		// Shifts the origin by the screen offset of folderView from currentView, divided by
		// currentView's scale. The closing translate undoes it, leaving the caller's transform as
		// it was.
		g2.translate( screenDiffX / folderViewScale, screenDiffY / folderViewScale );

		for( DiagramElement de : dragList ) {
			de.getOuterBounds(r);
			g2.translate( r.x * scaleDiff, r.y * scaleDiff );
			de.paint(g2, null);
			g2.translate( - r.x * scaleDiff, - r.y * scaleDiff );
		}

		g2.translate( - screenDiffX / folderViewScale, - screenDiffY / folderViewScale );
	}

	public Rectangle getBlockBoundsInCurrentDiagram(Point folderViewOffsetFromMouseInCurrentDiagram, DiagramView currentView) {
		Point currentViewLocationOnScreen = currentView.getLocationOnScreen();
		int screenDiffX = currentViewLocationOnScreen.x - folderViewOffsetFromMouseInCurrentDiagram.x;
		int screenDiffY = currentViewLocationOnScreen.y - folderViewOffsetFromMouseInCurrentDiagram.y;
		double currentViewScale = currentView.getScale();

		boolean isFirst = true;
		// Only blocks count. Each is shifted by currentView's screen location minus the given
		// point, and its size is scaled: bounds (50,40,20,10), view at (300,200), point (100,100)
		// and scale 1.5 give (-150,-60,30,15).
		for( DiagramElement dropped : dragList ) {
			if (dropped instanceof Block) {
				dropped.getOuterBounds(r);
				r2.x = r.x - screenDiffX;
				r2.y = r.y - screenDiffY;
				r2.width = (int) (r.width * currentViewScale);
				r2.height = (int) (r.height * currentViewScale);

				if(isFirst) {
					isFirst = false;
					total.x = r2.x;
					total.y = r2.y;
					total.width = r2.width;
					total.height = r2.height;
				}
				else {
					total.add( r2 );
				}
			}
		}
		return total;
	}

	public void removeAll(Diagram diagram) {
		diagram.remove( DiagramElement.getElementsAsArray( dragList ) );
	}

	public void clear() {
		// Only the element list is emptied; the block array and start locations stay, so move and
		// getDraggedBlockArray still act on the original blocks.
		dragList.clear();
	}

	public Collection<DiagramElement> getDraggedBlocks() {
		return dragList;
	}

        public Block[] getDraggedBlockArray() {
                return blocks;
        }
}
