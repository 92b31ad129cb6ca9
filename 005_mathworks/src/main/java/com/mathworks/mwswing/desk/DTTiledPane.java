/*
 * Lays out DTClient internal frames in the tiles of an MJTiledPane and keeps each client's
 * DTTiledLocation tile number in step with the grid. Clients arrive through add, which picks a
 * tile when the location is missing, not tiled or out of range. When a client leaves or moves,
 * fillVacatedTile gives the emptied tile to another client. Merge and split callbacks renumber
 * stored tiles through updateLocations. Drag-and-drop and the keyboard movers turn points into
 * tile indices, and State copies the grid geometry for XML persistence and for rebuilding the pane
 * through the state constructor.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJTiledPane;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.Assert;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TooManyListenersException;
import java.util.zip.DataFormatException;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DTTiledPane extends MJTiledPane implements DTContainer, MJTiledPane.GridListener, ItemListener, DTMenuContributor, DTDropTarget
{	
    /**
     * Source of the document list, groups, frame and maximize action; every tile decision reads
     * clients from here.
     */
    private DTDocumentContainer fDocumentContainer;
    private DropTarget fDropTarget;
    /**
     * Tile under the most recent native drop, or -1 when none is pending. LocalDropTarget.drop
     * sets it and chooseTileForNew reads it and resets it.
     */
    private int fDropTile=-1;
    
	/////////////////////////////////////////////////////////////////
	// construction
	/////////////////////////////////////////////////////////////////	
	
    DTTiledPane(DTDocumentContainer documentContainer)
    {
        init(documentContainer);
    }
    
    DTTiledPane(DTDocumentContainer documentContainer, Dimension minTileSize)
    {
        super(minTileSize);
        init(documentContainer);
    }
    
    /**
     * Rebuilds a saved layout: grid geometry is taken from the State, and the tile components stay
     * empty until clients are added.
     */
    DTTiledPane(DTDocumentContainer documentContainer, Object state)
    {
        init(documentContainer);
        // A null state keeps the default grid set up by the superclass constructor.
        if(state==null) return;
        
        // The State's objects are assigned directly rather than copied, so from here on the pane
        // and the State share them.
        State s = (State) state;
        fGridSize = s.fGridSize;
        fTileCount = s.fTileCount;
        fTileCellRect = s.fTileCellRect;
        fColumnLeft = s.fColumnLeft;
        fRowTop = s.fRowTop;
        fColumnWeight = s.fColumnWeight;
        fRowWeight = s.fRowWeight;
        
        // One component slot per cell, which is the largest number of tiles a grid of this size
        // can hold.
        fComponents = new Component[fGridSize.width*fGridSize.height]; 
        fTileInCell = new int[fGridSize.height][];
        for(int y=0; y<fGridSize.height; ++y)   
        	fTileInCell[y] = new int[fGridSize.width];
		// Rebuilds the cell-to-tile lookup from each tile's cell rectangle, so it must come after
		// fTileInCell has been allocated row by row.
		for(int t=0; t<fTileCount; ++t)
			recordOccupyingTile(fTileCellRect[t], t);
    }
    
    /**
     * Registers the pane for its own tile-selection and grid events, so itemStateChanged,
     * tilesMerged and tileSplit receive the callbacks.
     */
    private void init(DTDocumentContainer documentContainer)
    {
        setName("DesktopTiledPane");
        setOpaque(true);
        fDocumentContainer=documentContainer;
        addItemListener(this);
        addGridListener(this);
    }

	/////////////////////////////////////////////////////////////////
	// DTContainer implementation
	/////////////////////////////////////////////////////////////////
    
	public void add( DTOccupant _occupant, DTLocation location)
	{
		// Only DTClients can be hosted, because their internal frames are what fill the tiles.
		Assert._assert(_occupant instanceof DTClient);
		DTClient client=(DTClient)_occupant;
		
		// The location is replaced when it is missing, not tiled, or names a tile that no longer
		// exists. For example, tile 3 in a pane of three tiles (0 to 2) sends the client through
		// chooseTileForNew. A tile of -1 passes this check and is kept.
		if(		(location == null) || //Create a proper tiledLoc if need be
				(!(location instanceof DTTiledLocation)) ||
				(((DTTiledLocation)location).getTile()  >= getTileCount())) 
			location = DTLocation.create(chooseTileForNew(client));			
			
		// Container and frame are set on the location before it is handed to the client.
		location.setContainer(fDocumentContainer);	
        location.setFrame(fDocumentContainer.getFrame());
        client.setLocation(location);
            	
		int tilePos = ((DTTiledLocation)location).getTile();
		// Tile -1 means the client is docked here but not shown, so its location is recorded and
		// no frame is added.
		if (tilePos == -1) return;
		
		client.getInternalFrame().setMaximizeListener(fDocumentContainer.getMaximizeAction());
		add(client.getInternalFrame(), tilePos);
		// A frame that is already selected makes its tile the selected one, so tile selection and
		// frame selection agree.
		if (client.getInternalFrame().isSelected())
			setSelectedTile(tilePos);
	}
	
	public void remove(DTOccupant _component)
	{
		Assert._assert(_component instanceof DTClient);		
		DTClient client = (DTClient) _component;
		// Selection is read before the frame is removed so that it can be handed on afterwards.
		boolean shouldSelectTile = client.isSelected();
				
		remove(client.getInternalFrame());
		// Undoes the maximize wiring made in add.
		client.getInternalFrame().setMaximizeListener(null);
		
		// The location still holds the tile the frame occupied. A value of -1 means the frame was
		// hidden, so there is no tile to refill.
		int tileToFill = ((DTTiledLocation) client.getLocation()).getTile();	//Store old location	
		DTClient heir = tileToFill==-1 ? null : fillVacatedTile(tileToFill, client);
		
		// Selection passes to the heir. When a shown tile is left empty, the pane itself takes
		// focus instead.
		if(shouldSelectTile)
		{
			if(heir != null)
				heir.setSelected(true);
			else
				if(tileToFill != -1)
					requestFocus();
		}
	}
	
	/**
	 * Scans tiles upward from the selected client's tile and returns the first occupied one. For
	 * example, if the selection is in tile 1, tile 2 is empty and tile 3 is occupied, tile 3's
	 * client is returned. Without a tiled selection the scan starts at tile 0. Without goAnywhere
	 * it returns null.
	 */
	public DTSelectable getNext(DTSelectable selected, boolean goAnywhere)
	{		
		if(!(selected instanceof DTClient))    		
    		return getNextByTile(-1);
    	
    	DTLocation inLocation = ((DTClient)selected).getLocation();
    	if(!(inLocation instanceof DTTiledLocation))
    		return getNextByTile(-1);
    	
		if(goAnywhere)
			return getNextByTile(((DTTiledLocation) inLocation).getTile());
		
		return null;	
	}
	
	/**
	 * Mirror of getNext that scans downward. Starting from getTileCount() makes the scan begin at
	 * the last tile.
	 */
	public DTSelectable getPrevious(DTSelectable selected, boolean goAnywhere)
	{
		if(!(selected instanceof DTClient))
    		return getPreviousByTile(getTileCount());
    		
    	DTLocation inLocation = ((DTClient)selected).getLocation();
    	if(!(inLocation instanceof DTTiledLocation))
    		return getPreviousByTile(getTileCount());
    	
		if(goAnywhere)
			return getPreviousByTile(((DTTiledLocation) inLocation).getTile());
		
		return null;
	}

    public void replaceChild(Component _oldChild, Component _newChild)
	{
    }
          
    /**
     * A hidden client (tile -1) is first given a tile by chooseTileForSelected.
     */
    public void toFront(DTOccupant occupant, boolean checkGroup)
    {
        Assert._assert(occupant instanceof DTClient);    	
    	DTClient client=(DTClient)occupant;
    	int tilePos = ((DTTiledLocation)client.getLocation()).getTile();
    	     	
        if(tilePos == -1)
        	tilePos=chooseTileForSelected(client);
        
        // With checkGroup set, a tile held by a client of another group is left alone and nothing
        // moves.
        if(checkGroup)
        {
	    	DTClient occ = getClientInTile(tilePos);
	    	if((occ!=null) && (occ.getGroup() != client.getGroup()))
	    		return;
        }
        
        moveIntoTile(client, tilePos);
    }
    
    public boolean canMoveWithKeys(DTOccupant movable)
    {
    	return true;
    }
    
    /**
     * The first startDrag offset is one pixel beyond the drag threshold width, so the drag starts
     * at once. A second, one-pixel nudge follows through DeferredRunnable.
     */
    public void startKeyMove(DTOccupant movable)
    {
	    final DTKeyControlledMover keyMover = new KeyControlledMover();        
	    keyMover.activate(movable);
	    keyMover.startDrag(DTDragDetector.DEFAULT_THRESHOLD.width+1,0);   
	    SwingUtilities.invokeLater(new DeferredRunnable(5)
	    {
	    	public void doTask()
	    	{
	    		keyMover.startDrag(1,0);
	    	}
	    });
    }
    
    /**
     * Arrow-key moves jump from tile to tile instead of moving pixel by pixel.
     */
    private class KeyControlledMover extends DTKeyControlledMover
    {
    	/**
    	 * Handles directions 1, 3, 5 and 7 only; any other code leaves the tile unchanged. The
    	 * neighbour is the tile in the cell just past the current tile's edge, in line with its
    	 * top-left cell. For example, a tile spanning cells x=0..1 on row 0 moving east looks up
    	 * fTileInCell[0][2].
    	 */
    	protected Point getNextPoint(Point currentScreenPoint, int direction)
	    {    		
    		Point curPoint = new Point(currentScreenPoint);
    		SwingUtilities.convertPointFromScreen(curPoint, DTTiledPane.this);
    		int curTile = getTileAt(curPoint);
    		// When the point is over no tile, the base mover decides.
    		if (curTile==-1)
    			return super.getNextPoint(currentScreenPoint, direction); //Not over any tile
    		
    		int nextTile = curTile;
    		Rectangle cellRect = fTileCellRect[curTile];
    		
			switch (direction)
    		{
    			case 1: //north
    				if (cellRect.y > 0)
    					nextTile = fTileInCell[cellRect.y-1][cellRect.x];
    				break;
    			
    			case 5: //south
    				if (cellRect.y+cellRect.height < fGridSize.height)
    					nextTile = fTileInCell[cellRect.y+cellRect.height][cellRect.x];
    				break;    			
    			case 3: //east
    				if (cellRect.x+cellRect.width < fGridSize.width)
    					nextTile = fTileInCell[cellRect.y][cellRect.x+cellRect.width];
    				break;    				
    			case 7: //west
    				if (cellRect.x > 0)
    					nextTile = fTileInCell[cellRect.y][cellRect.x-1];
    				break;    				
    		}
			
    		// At the grid border no neighbour exists, so the point stays put and the move ends.
    		if (nextTile==curTile)
    			return currentScreenPoint; //We can't move
    		
    		Rectangle nextTileRect = getTilePixelRect(nextTile);
    		// The mover is steered to the centre of the neighbouring tile, converted to screen
    		// coordinates.
    		Point screenPoint = new Point(nextTileRect.x+nextTileRect.width/2, nextTileRect.y+nextTileRect.height/2);
    		SwingUtilities.convertPointToScreen(screenPoint, DTTiledPane.this);
    		return screenPoint;
	    }
    }
    
    public boolean canResizeWithKeys(DTOccupant movable)
    {
    	return true;
    }
    
    public void startKeyResize(DTOccupant movable)
    {
	    final DTKeyControlledResizer keyResizer = new KeyControlledResizer();        
	    keyResizer.activate(movable, this);
    }
    
    /**
     * Keyboard resizing works by dragging a grid line, so it needs a starting point on a line
     * inside the grid.
     */
    private class KeyControlledResizer extends DTKeyControlledResizer
    {
        /**
         * Prefers an interior corner of the invoking tile in the order southeast, northwest,
         * northeast, southwest. If there is none, it uses an interior edge a quarter of the way
         * along. A tile that fills the whole grid has no interior line, so it returns null.
         */
        protected Point getDragStartPoint()
        {
        	Point dragStartPoint = null;
        	int tile = getTileContaining(fInvoker);
			Rectangle cellRect = fTileCellRect[tile];
			int cellRight = cellRect.x+cellRect.width;
			int cellBottom = cellRect.y+cellRect.height;
				
			//Try to drag an interior corner of the tile, southeast first
        	if (cellRight<fGridSize.width && cellBottom<fGridSize.height)				
    			dragStartPoint = new Point(fColumnLeft[cellRight], fRowTop[cellBottom]);
    		else if (cellRect.x>0 && cellRect.y>0)
        		dragStartPoint = new Point(fColumnLeft[cellRect.x], fRowTop[cellRect.y]);
    		else if (cellRight<fGridSize.width && cellRect.y>0)        			
    			dragStartPoint = new Point(fColumnLeft[cellRight], fRowTop[cellRect.y]);
    		else if (cellRect.x>0 && cellBottom<fGridSize.height)
    			dragStartPoint = new Point(fColumnLeft[cellRect.x], fRowTop[cellBottom]);
        			
        	//Otherwise try to drag an interior edge
        	else
        	{
    			Rectangle tileRect = getTilePixelRect(tile);
    			if (cellRight<fGridSize.width)
        			dragStartPoint = new Point(fColumnLeft[cellRight], tileRect.y+tileRect.height/4);
    			else if (cellRect.x>0)
        			dragStartPoint = new Point(fColumnLeft[cellRect.x], tileRect.y+tileRect.height/4);
    			else if (cellBottom<fGridSize.height)
    				dragStartPoint = new Point(tileRect.x+tileRect.width/4, fRowTop[cellBottom]);
    			else if (cellRect.y>0)
    				dragStartPoint = new Point(tileRect.x+tileRect.width/4, fRowTop[cellRect.y]);
        	}
        	
        	if (dragStartPoint != null)
        	{
        		// The point is moved back by half the cell spacing so it falls between the
        		// adjoining tiles rather than on the next tile's edge.
        		dragStartPoint.translate(-fCellSpacing/2, -fCellSpacing/2);
        		SwingUtilities.convertPointToScreen(dragStartPoint, DTTiledPane.this);
        	}
        	
        	return dragStartPoint;
        }
    }
    
	/////////////////////////////////////////////////////////////////
	// DTTiledPane implementation
	/////////////////////////////////////////////////////////////////
    
    int chooseTileForNew(DTClient client)
    {
        int tilePref = -1;
       
		if(fDropTile != -1){
			tilePref = fDropTile;
        	// The drop tile is used once, so a later add cannot land in a tile from an old drop.
        	fDropTile = -1;
		}
			
        int sel = getSelectedTile();
        if((tilePref == -1) && (sel != -1) && isTileEmpty(sel))
        	tilePref = sel;			
		if(tilePref == -1)
			tilePref = getFirstEmptyTile();
		        
        if(tilePref == -1)
        {
        	// Desperation.        	
        	DTGroup group = client.getGroup();
        	if(group.getDockedDocuments().size() > 0)
        	{        		
        		if(sel != -1)
        		{
		        	DTClient occupant = getClientInTile(sel);
		        	if((occupant != null) && (occupant.getGroup() == client.getGroup()))
		        		tilePref = sel;
        		}
        		// The loop ends at the first match, so the lowest-numbered tile of the same group
        		// wins.
        		for(int i=0; (tilePref==-1) && (i<getTileCount()); i++)
        		{
        			DTClient occupant = getClientInTile(i);
        			if((occupant!=null) && (occupant.getGroup() == group))
        				tilePref = i;
        		}        	        			
        	}        	
        }
        
        if(tilePref == -1)   tilePref = getSelectedTile();
        if(tilePref == -1)   tilePref = 0; //Guarantee that we have tilePref
        return tilePref;
    }

    /**
     * Keeps the client's own tile when it has one, then tries the selected tile, the first empty
     * tile, the lowest tile holding a client of the same group, and finally 0.
     */
    int chooseTileForSelected(DTClient client)
    {
        int tilePref = ((DTTiledLocation) client.getLocation()).getTile();
        
        if(tilePref == -1)  tilePref = getSelectedTile();
        if(tilePref == -1)  tilePref = getFirstEmptyTile();
        
        for(int i=0; (tilePref==-1) && (i<getTileCount()); i++)
        {
            DTClient occupant = getClientInTile(i);
            if ((occupant!=null) && (occupant.getGroup() == client.getGroup()))
                tilePref = i;
        }
        if (tilePref==-1)   tilePref = 0;
        
        return tilePref;
    }

    DTClient getClientInSelectedTile()
    {
        int sel = getSelectedTile();
        if(sel == -1)   return null;
        return getClientInTile(sel);
    }
        
    /**
     * Several clients can record the same tile number while only one frame is shown in it;
     * moveIntoTile hides a displaced occupant without changing its location. This method picks,
     * among those clients, the one with the highest selection order. On a tie the earlier document
     * wins because the comparison is strict.
     */
    DTClient getMostRecentOccupant(int tile, DTClient exclude)
    {
    	List documents=fDocumentContainer.getDocuments();
    	DTClient mostRecentOccupant=null;
    	int mostRecentSelectionOrder=-1;
    	for(int i=0, N=documents.size(); i<N; ++i)
    	{
    		DTClient client=(DTClient)documents.get(i);
    		if(client==exclude) continue;

    		// The cast assumes every document in this container holds a tiled location.
    		DTTiledLocation loc=(DTTiledLocation)client.getLocation();
    		if(loc==null) continue;

    		if(	(loc.getTile()==tile) && 
    			(client.getSelectionOrder()>mostRecentSelectionOrder)		)
    		{
    			mostRecentOccupant=client;
    			mostRecentSelectionOrder=client.getSelectionOrder();
    		}
    	}
    	return mostRecentOccupant;

    }

    /**
     * An empty tile, or one holding a component that is not a DTClientFrame, gives null.
     */
    private DTClient getClientInTile(int tile)
    {
        Component occupant = getComponentInTile(tile);
        if (occupant instanceof DTClientFrame)
		    return((DTClientFrame)occupant).getClient();
	    return null;
    }

	private DTClient getNextByTile(int fromTile)
	{
	    DTClient blindNext=null;
		for(int i=fromTile+1;(blindNext == null) && (i<getTileCount()); i++)
	    	blindNext = getClientInTile(i);
		return blindNext;    			
	}

	private DTClient getPreviousByTile(int fromTile)
	{
	    DTClient blindPrevious=null;
		for(int i=fromTile-1;(blindPrevious == null) && (i>=0); i--)
	    	blindPrevious = getClientInTile(i);
		return blindPrevious;    			
	}

    /**
     * A client already shown in this tile needs no change.
     */
    private void moveIntoTile(DTClient client, int tile)
    {
    	DTClientFrame occupantFrame=(DTClientFrame)getComponentInTile(tile);
    	if(occupantFrame==client.getInternalFrame())
    		return;
    	
    	int origPos = getTileContaining(client.getInternalFrame());
    	// A client shown in another tile is moved: its location is updated first, and then its old
    	// tile is refilled. Because the client is passed as the excluded one, it cannot inherit
    	// its own old tile.
    	if(origPos != -1)
    	{
    		remove(origPos);
    		add(client.getInternalFrame(), tile);
    		((DTTiledLocation)client.getLocation()).setTile(tile);
    		fillVacatedTile(origPos, client);
    	}
    	else
    	{
    		// A hidden client displaces the current frame. The displaced client keeps its tile
    		// number, which makes it a later candidate for getMostRecentOccupant. The client then
    		// enters through add so that its location is set up there.
    		if(occupantFrame!=null)
    		{
    			remove(occupantFrame);
    			occupantFrame.setSelected(false);
    		}
    		add(client, DTLocation.create(tile));
    	}
		
		// Revalidates and repaints because the tile components have changed.
		revalidate();
		repaint();
    } 
    
    /**
     * @return the occupant that was moved into <tile> if any
     */
    private DTClient fillVacatedTile(int tile, DTClient exclude)
    {
		DTClient heir = getMostRecentOccupant(tile, exclude);
		if((heir==null) && ((exclude.getGroup()) !=null ))
		{
			List dockedDocuments = exclude.getGroup().getDockedDocuments();
			for(int i=0, N=dockedDocuments.size(); (i<N) && (heir==null); ++i)
			{
				DTClient orphan = (DTClient) dockedDocuments.get(i);
				if(	(orphan!=exclude)&&
					(((DTTiledLocation)orphan.getLocation()).getTile() == -1))
				{
					heir = orphan;
				}
			}
		}
		if(heir==null)
		{
			Iterator groupIter = fDocumentContainer.getGroupIterator();
			for(;(heir==null) && (groupIter.hasNext());)
			{
				DTGroup group = (DTGroup) groupIter.next();
				if(group==exclude.getGroup())
					continue;
				Iterator occIter = group.getClientIterator();	
				for(;(heir==null) && (occIter.hasNext());)
				{
					DTClient orphan = (DTClient) occIter.next();
					DTLocation loc = orphan.getLocation();
					// Only clients whose location belongs to this container are taken in this
					// step, because clients of other groups may be placed elsewhere.
					if(	(loc.isIn(fDocumentContainer))&&
						(((DTTiledLocation)loc).getTile() == -1))
					{
						heir = orphan;					
					}
				}
			}
		}
  		if(heir != null)
  		{
  			// The heir's frame and its stored tile number are updated together so the two stay in
  			// agreement.
  			add(heir.getInternalFrame(), tile);
  			((DTTiledLocation)heir.getLocation()).setTile(tile);
  		}
		return heir;
    }

	/**
	 * The whole area is painted in the background colour first, because the pane is opaque and the
	 * spacing between tiles is not covered by any child.
	 */
	public void paint(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0,0,getWidth(), getHeight());
		super.paint(g);
	}
	
	public void gridSizeChanged(MJTiledPane pane, Dimension oldSize, Dimension newSize)
	{
	}

	public void tilesMerged(MJTiledPane pane, int tileKept, int tileDeleted)
	{
		if(getTileCount()==1)
			return;
		
		// Clients in the deleted tile are moved to the kept tile before all numbers are remapped.
		List documents=fDocumentContainer.getDocuments();
		for(int i=0, N=documents.size(); i<N; ++i)
		{
			DTClient client = (DTClient) documents.get(i);
			if(!(client.getLocation() instanceof DTTiledLocation))
				continue;
			
			DTTiledLocation loc=(DTTiledLocation) client.getLocation();
			if(loc.getTile()==tileDeleted)
				loc.setTile(tileKept);
		}		
		updateLocations();
	}

	/**
	 * A split only needs the stored numbers remapped.
	 */
	public void tileSplit(MJTiledPane pane, int tileSplit, int newTile)
	{
		updateLocations();
	}
    
    /**
     * For each tile i, the shown client's stored number tells which old tile now sits at index i.
     * Every client still in the list that holds that old number is renamed i and taken off the
     * list, so it cannot be renamed twice. For example, when old tile 3 becomes index 2, all
     * clients holding 3 become 2.
     */
    private void updateLocations()
    {
    	//Re-map stored tile numbers to the tiles their clients now occupy
    	List groupInList = new LinkedList(fDocumentContainer.getDocuments());    	
		int tileCt = getTileCount();
		for(int i=0; i<tileCt; ++i)
		{
			DTClient occ=getClientInTile(i);
			if((occ==null)||!(occ.getLocation() instanceof DTTiledLocation))
				continue;
			
			int occTile = ((DTTiledLocation) occ.getLocation()).getTile();
			if(occTile==i)
				continue;
			
			Iterator iter = groupInList.iterator();
			while (iter.hasNext())
			{
			    DTClient afflicted = ((DTClient) iter.next());
			    // The cast assumes every document holds a tiled location.
			    DTTiledLocation ofTileLoc = (DTTiledLocation) afflicted.getLocation();
			    if(ofTileLoc.getTile()==occTile)
			    {
			    	ofTileLoc.setTile(i);
			    	iter.remove();   	
			    }
			}
		}
		
		// Documents that were never remapped keep their number unless it is at or above the tile count.
		// In that case they are set to -1, which means docked here but not shown.
		int N=groupInList.size();
		for(int i=0; i<N; ++i)
		{
			DTClient client = (DTClient) groupInList.get(i);
			if(!(client.getLocation() instanceof DTTiledLocation))
				continue;
			
			DTTiledLocation loc=(DTTiledLocation) client.getLocation();
			if(loc.getTile() >= getTileCount())
				loc.setTile(-1);
		}   
    }
    

    
    /**
     * The event item is the index of the newly selected tile. An empty tile clears the desktop
     * selection; otherwise the frame in that tile is selected, so tile and frame selection agree.
     */
    public void itemStateChanged(ItemEvent e)
    {
    	if(e.getStateChange() == ItemEvent.SELECTED)
        {
        	int oldTile = ((Integer) e.getItem()).intValue();
        
        	if (isTileEmpty(oldTile))
            	fDocumentContainer.getFrame().getDesktop().getSelectionManager().clearSelection();
        	else
	            ((DTInternalFrame)getComponentInTile(oldTile)).setSelected(true);
    	}    
    }
    
    
	/////////////////////////////////////////////////////////////////
	// DTMenuContributor implementation
	/////////////////////////////////////////////////////////////////
    
    public void contributeToMenu(JPopupMenu popup, MouseEvent e)
    {
        // The click is converted into pane coordinates, and getElementAt stores what lies under it
        // in fElementData before the split actions are offered.
        Point evPointInTPane = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), this);
    	getElementAt(evPointInTPane, 0, fElementData);
    	
        // A separator is added only when other contributors have already added items.
        if (popup.getComponentCount()>0)
        	popup.addSeparator();
        
        popup.add(getSplitNorthSouthAction());
        popup.add(getSplitEastWestAction());
        popup.addPopupMenuListener(fPopupListener);
    }
    
    /////////////////////////////////////////////////////////////////
	// DTDropTarget implementation
	/////////////////////////////////////////////////////////////////
    
	public DTLocation getDropLocation(Object draggable, int transX, int transY, DTLocation proposedLocation)
	{
		// Reuses and changes the proposed location when it is tiled. A point over no tile gives
		// tile -1.
		int tile = getTileAt(transX, transY);
		if(proposedLocation instanceof DTTiledLocation)
			((DTTiledLocation)proposedLocation).setTile(tile);
		else
			proposedLocation = new DTTiledLocation(tile);
		
		return proposedLocation;
	}
	
	public String getDropHint(Object draggable, DTLocation pendingDropLocation)
	{    		
		DTClient client = (DTClient) draggable;
		// Tile -1 means the point is over no tile, so the hint says the client will leave.
		if((pendingDropLocation instanceof DTTiledLocation) && ((DTTiledLocation)pendingDropLocation).getTile()==-1)
			return DTDragUtilities.getToLeaveHint(client);
				
		return DTDragUtilities.getToOutlineHint(client);
	}
	
	public void drawDropOutline(DTLocation pendingDropLocation)
	{
		int tile = ((DTTiledLocation)pendingDropLocation).getTile();
		if(tile==-1)
			return;
		
		Rectangle tileRect = getTilePixelRect(tile);
		DTDragUtilities.drawOutline(this, tileRect);
	}
	
	/**
	 * Drops over no tile are ignored. The client's focus is saved and the pane takes focus, and
	 * the move runs later on the event queue, after which the client asks for focus back.
	 */
	public void drop(final Object draggable, DTLocation loc)
	{
		final DTClient client = (DTClient) draggable;		
		final int tile = ((DTTiledLocation)loc).getTile();
		
		if(tile==-1)
			return;
			
		client.saveFocus();
		requestFocusInWindow();
		SwingUtilities.invokeLater(new Runnable(){
		    public void run()
			{
				moveIntoTile(client, tile);
				client.requestFocusLater();
			}
		});		
	}
    
    /**
     * The DropTarget is created once, on first use. java.awt.dnd.DropTarget accepts only one
     * listener, so a second add throws TooManyListenersException.
     */
    void addDropTargetListener(DropTargetListener listener) throws TooManyListenersException
    {
    	if(fDropTarget==null)
    	{
    		fDropTarget = new LocalDropTarget();
       	 	fDropTarget.setComponent(this);   	
    	}
    	fDropTarget.addDropTargetListener(listener);    	
    }
	
	void removeDropTargetListener(DropTargetListener listener)
	{
		if(fDropTarget!=null)
			fDropTarget.removeDropTargetListener(listener);
 	}

	class LocalDropTarget extends DropTarget
	{
		/**
		 * Records the tile under the drop point before handing the event on, so an add made during
		 * the drop lands there through chooseTileForNew. Points reported by another component are
		 * converted into this pane's coordinates first.
		 */
		public void drop(DropTargetDropEvent e) 
		{
			if (e==null)
				return;
	
			Component dropTarget = e.getDropTargetContext().getComponent();
			Point atPt = e.getLocation();
			if(dropTarget!=DTTiledPane.this)
				atPt = SwingUtilities.convertPoint(dropTarget, atPt, DTTiledPane.this);
	    	
			if (atPt != null)
            	fDropTile = getTileAt(atPt);
			super.drop(e);
		}
	}
    
	
	/////////////////////////////////////////////////////////////////
	// DT_State
	/////////////////////////////////////////////////////////////////
	
	public Object getState()
	{
		// A copy of the current grid, so later changes to the pane do not alter it.
		return new State(this);
	}
		
	public static Element stateToXML(Object state, Document doc)
	{
		return ((State) state).toXML(doc);
	}
	
	public static Object stateFromXML(SimpleElement e) throws DataFormatException
	{
		return new State(e);
	}
   
    private static class State   
    {
       Dimension fGridSize;                         //Number of columns and rows in layout currently
       int fTileCount;
       Rectangle[] fTileCellRect;
       int[] fColumnLeft;
       int[] fRowTop;
       float[] fColumnWeight;
       float[] fRowWeight;
       
        /**
         * Copies every array and rectangle; null tile rectangles stay null.
         */
        State(DTTiledPane tp)
        {
			fGridSize = new Dimension(tp.fGridSize);                         
			fTileCount = tp.fTileCount;
			fTileCellRect = new Rectangle[tp.fTileCellRect.length];
			for(int i=0; i< fTileCellRect.length; ++i)
				if(tp.fTileCellRect[i]!=null)
					fTileCellRect[i] = new Rectangle(tp.fTileCellRect[i]);
			fColumnLeft = new int[tp.fColumnLeft.length];
			System.arraycopy(tp.fColumnLeft, 0, fColumnLeft, 0, fColumnLeft.length);
			fRowTop = new int[tp.fRowTop.length];
			System.arraycopy(tp.fRowTop, 0, fRowTop, 0, fRowTop.length);
			fColumnWeight = new float[tp.fColumnWeight.length];
			System.arraycopy(tp.fColumnWeight, 0, fColumnWeight, 0, fColumnWeight.length);
			fRowWeight = new float[tp.fRowWeight.length];
			System.arraycopy(tp.fRowWeight, 0, fRowWeight, 0, fRowWeight.length);
        }
        
        /**
         * A missing or non-numeric attribute fails in Integer.parseInt or Float.parseFloat and is
         * reported as a DataFormatException that names the attribute.
         */
        State(SimpleElement e) throws DataFormatException
		{
        	Assert._assert(DTTiledPane.TILES_TAG.equals(e.getTagName()));
        	
        	fGridSize = new Dimension();
			String tagValue=null;
			tagValue=e.getAttribute(DTTiledPane.COLUMNS_ATTRIBUTE);
			try{ fGridSize.width=Integer.parseInt(tagValue);  }
			catch(NumberFormatException nfe){ throw new DataFormatException("Invalid "+DTTiledPane.COLUMNS_ATTRIBUTE+": "+ tagValue); }
			tagValue=e.getAttribute(DTTiledPane.ROWS_ATTRIBUTE);
			try{ fGridSize.height=Integer.parseInt(tagValue);  }
			catch(NumberFormatException nfe){ throw new DataFormatException("Invalid "+DTTiledPane.ROWS_ATTRIBUTE+": "+ tagValue); }
			tagValue=e.getAttribute(DTTiledPane.COUNT_ATTRIBUTE);
			try{ fTileCount=Integer.parseInt(tagValue);  }
			catch(NumberFormatException nfe){ throw new DataFormatException("Invalid "+DTTiledPane.COUNT_ATTRIBUTE+": "+ tagValue); }
			
			//parse the coordinates of the grid
			fColumnLeft=new int[fGridSize.width+1];
			fColumnWeight=new float[fGridSize.width];
			SimpleNodeList cols=e.getChildrenByTagName(DTTiledPane.COLUMN_TAG);
			// A grid W columns wide has W+1 column boundaries but only W weights, so the last
			// Column element carries only Left. For W=3: Left is read from elements 0 to 3 and
			// Weight from elements 0 to 2. Extra elements are ignored, and missing ones leave
			// zeros.
			for(int col=0, maxCol=cols.getLength(); (col<maxCol)&&(col<=fGridSize.width);++col)
			{
				SimpleElement colData=(SimpleElement)cols.item(col);
				tagValue=colData.getAttribute(DTTiledPane.LEFT_ATTRIBUTE);
				try{ fColumnLeft[col]=Integer.parseInt(tagValue); }
				catch(NumberFormatException nfe){ throw new DataFormatException("Invalid "+DTTiledPane.LEFT_ATTRIBUTE+": "+ tagValue); }
				if(col<fColumnWeight.length)
				{
					tagValue=colData.getAttribute(DTTiledPane.WEIGHT_ATTRIBUTE);
					try{ fColumnWeight[col]=Float.parseFloat(tagValue); }
					catch(NumberFormatException nfe){ throw new DataFormatException("Invalid "+DTTiledPane.WEIGHT_ATTRIBUTE+": "+ tagValue); }					
				}
			}
			fRowTop=new int[fGridSize.height+1];
			fRowWeight=new float[fGridSize.height];
			SimpleNodeList rows=e.getChildrenByTagName(DTTiledPane.ROW_TAG);
			for(int row=0, maxRow=rows.getLength(); (row<maxRow)&&(row<=fGridSize.height);++row){
				SimpleElement rowData=(SimpleElement)rows.item(row);
				tagValue=rowData.getAttribute(DTTiledPane.TOP_ATTRIBUTE);
				try{ fRowTop[row]=Integer.parseInt(tagValue); }
				catch(NumberFormatException nfe){ throw new DataFormatException("Invalid "+DTTiledPane.TOP_ATTRIBUTE+": "+ tagValue); }	
				if(row<fRowWeight.length)
				{
					tagValue=rowData.getAttribute(DTTiledPane.WEIGHT_ATTRIBUTE);
					try{ fRowWeight[row]=Float.parseFloat(tagValue); }
					catch(NumberFormatException nfe){ throw new DataFormatException("Invalid "+DTTiledPane.WEIGHT_ATTRIBUTE+": "+ tagValue); }					
				}
			}
			
			
			//"recordOccupyingTile" sets up all the important internal stuff, we don't have to handle it directly
			fTileCellRect=new Rectangle[fGridSize.width*fGridSize.height];
			SimpleNodeList tileNodes=e.getChildrenByTagName(DTTiledPane.TILE_TAG);
			for(int i=0, N=tileNodes.getLength(); (i<N)&&(i<fTileCount); ++i)
			{
				SimpleElement tileData=(SimpleElement)tileNodes.item(i);
		
				fTileCellRect[i]  = new Rectangle();
				tagValue=tileData.getAttribute(DTTiledPane.X_ATTRIBUTE);
				try{ fTileCellRect[i].x=Integer.parseInt(tagValue); }
				catch(NumberFormatException nfe){ throw new DataFormatException("Invalid "+DTTiledPane.X_ATTRIBUTE+": "+ tagValue); }	
				tagValue=tileData.getAttribute(DTTiledPane.Y_ATTRIBUTE);
				try{ fTileCellRect[i].y=Integer.parseInt(tagValue); }
				catch(NumberFormatException nfe){ throw new DataFormatException("Invalid "+DTTiledPane.Y_ATTRIBUTE+": "+ tagValue); }	
				tagValue=tileData.getAttribute(DTTiledPane.WIDTH_ATTRIBUTE);
				try{ fTileCellRect[i].width=Integer.parseInt(tagValue); }
				catch(NumberFormatException nfe){ throw new DataFormatException("Invalid "+DTTiledPane.WIDTH_ATTRIBUTE+": "+ tagValue); }	
				tagValue=tileData.getAttribute(DTTiledPane.HEIGHT_ATTRIBUTE);
				try{ fTileCellRect[i].height=Integer.parseInt(tagValue); }
				catch(NumberFormatException nfe){ throw new DataFormatException("Invalid "+DTTiledPane.HEIGHT_ATTRIBUTE+": "+ tagValue); }
			}
		}
		
		public Element toXML(Document doc)
		{
			Element e =doc.createElement(TILES_TAG);
			
			e.setAttribute(COLUMNS_ATTRIBUTE, Integer.toString(fGridSize.width));
			e.setAttribute(ROWS_ATTRIBUTE, Integer.toString(fGridSize.height));
			e.setAttribute(COUNT_ATTRIBUTE, Integer.toString(fTileCount));
			
			// The US locale gives a '.' decimal point that Float.parseFloat reads back. Weights
			// are cut to four fraction digits, so 0.333333 is written as "0.3333".
			NumberFormat nf=NumberFormat.getNumberInstance(Locale.US);
			nf.setMaximumFractionDigits(4);
			for(int i=0; i <= fGridSize.width; ++i)
			{
				Element col=doc.createElement(COLUMN_TAG);
				col.setAttribute(LEFT_ATTRIBUTE, Integer.toString(fColumnLeft[i]));
				if(i<fColumnWeight.length)
					col.setAttribute(WEIGHT_ATTRIBUTE, nf.format(fColumnWeight[i]));
				e.appendChild(col);
			}
			for(int i=0; i <= fGridSize.height; ++i)
			{
				Element row=doc.createElement(ROW_TAG);
				row.setAttribute(TOP_ATTRIBUTE, Integer.toString(fRowTop[i]));
				if(i<fRowWeight.length)
					row.setAttribute(WEIGHT_ATTRIBUTE, nf.format(fRowWeight[i]));
				e.appendChild(row);		
			}
			for(int i=0; i < fTileCount; ++i)
			{
				Element tile=doc.createElement(TILE_TAG);
				Rectangle r=fTileCellRect[i];
				tile.setAttribute(X_ATTRIBUTE, Integer.toString(r.x));
				tile.setAttribute(Y_ATTRIBUTE, Integer.toString(r.y));
				tile.setAttribute(WIDTH_ATTRIBUTE, Integer.toString(r.width));
				tile.setAttribute(HEIGHT_ATTRIBUTE, Integer.toString(r.height));
				e.appendChild(tile);		
			}				
			return e;
	   }
    }    
    
    
    /////////////////////////////////////////////////////////////////
    // State Persistence Constants    
    /////////////////////////////////////////////////////////////////
	

    static final String TILES_TAG = "Tiles";
    /**
     * The State reader and writer share these names, so renaming one makes layouts already saved
     * unreadable.
     */
    private static final String COLUMNS_ATTRIBUTE = "Columns";
    private static final String ROWS_ATTRIBUTE = "Rows";
    private static final String COUNT_ATTRIBUTE = "Count";
    private static final String WEIGHT_ATTRIBUTE = "Weight";
    private static final String COLUMN_TAG = "Column";
    private static final String LEFT_ATTRIBUTE = "Left";
    private static final String ROW_TAG = "Row";
    private static final String TOP_ATTRIBUTE = "Top";
    private static final String TILE_TAG = "Tile";
    private static final String X_ATTRIBUTE = "X";
    private static final String Y_ATTRIBUTE = "Y";
    private static final String WIDTH_ATTRIBUTE = "Width";
    private static final String HEIGHT_ATTRIBUTE = "Height";	
}
