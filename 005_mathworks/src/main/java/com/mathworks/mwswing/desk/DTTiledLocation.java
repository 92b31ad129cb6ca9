package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;

import java.util.zip.DataFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Location of a client within a tiled layout, identified by its tile index.
 */
class DTTiledLocation
    extends DTLocation
{
    /**
     * -1 marks a minimized client.
     */
    private int fTile;
    
    DTTiledLocation(int tile)
    {
        fTile = tile;
    }

    /** Copy constructor */
    DTTiledLocation(DTTiledLocation clone)
    {
        super(clone);
        fTile = clone.fTile;
    }
    
    void setTile(int tile)
    {
        // Listeners are notified only when the tile actually changes.
        if( tile != fTile )
        {
            fTile = tile;
            fireChangeEvent();
        }
    }

    public int getTile()
    {
        return fTile;
    }

    public boolean isMinimized()
    {
        return fTile == -1;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Tile "); buf.append(fTile);
        buf.append(" at ");
        buf.append("x = "); buf.append(fX);
        buf.append(", y = "); buf.append(fY);
        buf.append(", w = "); buf.append(fWidth);
        buf.append(", h = "); buf.append(fHeight);
        return buf.toString();
    }

    public boolean equals(Object arg)
    {
        return arg instanceof DTTiledLocation && super.equals(arg) &&
            fTile == ((DTTiledLocation)arg).fTile;
    }

    /**
     * Equal locations always share fTile, so this hash stays consistent with equals.
     */
    public int hashCode() { return fTile; }


    private static final String TILE_ATTRIBUTE = "Tile";


    public Element toXML(Document document)
    {
        Element element = super.toXML(document);
        element.setAttribute("Type", "tiled");
        // Written as a decimal integer that the element constructor parses back.
        element.setAttribute(TILE_ATTRIBUTE, Integer.toString(fTile));
        return element;
    }

    /**
     * A Tile value that is not a valid integer becomes a DataFormatException carrying the bad
     * text.
     */
    DTTiledLocation(SimpleElement element)
        throws DataFormatException
    {
        String attr = element.getAttribute(TILE_ATTRIBUTE);
        try {
            fTile = Integer.parseInt(attr);
        } catch(NumberFormatException exception) {
            throw new DataFormatException("Invalid Tile: " + attr);
        }
    }
}
