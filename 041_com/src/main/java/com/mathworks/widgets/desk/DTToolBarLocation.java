/*
 * Describes where a tool bar sits: one of five regions, plus x and y coordinates that only
 * floating locations set. Locations compare and hash by region and both coordinates, and they
 * convert to and from an XML element whose region attribute is the lower-case region name.
 * Non-floating locations keep both coordinates at UNSPECIFIED_COORDINATE, so two of them are equal
 * exactly when their regions match.
 */
package com.mathworks.widgets.desk;

import com.google.common.base.Preconditions;
import com.mathworks.mwswing.SimpleElement;

import java.util.Locale;
import java.util.zip.DataFormatException;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>This class describes the location of a toolbar.
 * Toolbar Locations instances are immutable except for
 * <tt>FLOATING</tt> regions which may have their x,y
 * values mutated by method setLocation().</p>
 *
 */
public class DTToolBarLocation
{
    /**
     * Default for both coordinates, marking a location whose x and y were never set.
     */
    public static final int UNSPECIFIED_COORDINATE = Integer.MAX_VALUE;

    public enum Region
    {
        RIGHT_OF_TABS,
        LEFT_OF_TABS,
        ON_TITLE_BAR,
        BELOW_TOOLSTRIP,
        FLOATING,
    }

    /**
     * Create a basic toolbar position.
     * @param region the region of the toolbar
     */
    public DTToolBarLocation(@NotNull Region region)
    {
        fRegion = region;
    }

    /**
     * Create a floating toolbar position.
     */
    public static DTToolBarLocation createFloating(int x, int y)
    {
        DTToolBarLocation result = new DTToolBarLocation(Region.FLOATING);
        result.fX = x;
        result.fY = y;
        return result;
    }

    public Region getRegion()
    {
        return fRegion;
    }

    public void setLocation(int x, int y)
    {
        // Throws IllegalStateException for any non-floating location, which keeps those at
        // UNSPECIFIED_COORDINATE.
        Preconditions.checkState(fRegion == Region.FLOATING, "x and y values only apply to floating locations");
        fX = x;
        fY = y;
    }

    /**
     * Get x position.
     * Results are undefined if called for non-floating locations.
     * @return current x position.
     */
    public int getX()
    {
        return fX;
    }

    /**
     * Get y position.
     * Results are undefined if called for non-floating locations.
     * @return current y position.
     */
    public int getY()
    {
        return fY;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof DTToolBarLocation)) {
            return false;
        }

        DTToolBarLocation otherLocation = (DTToolBarLocation) other;
        return fRegion == otherLocation.fRegion &&
            fX == otherLocation.fX &&
            fY == otherLocation.fY;
    }

    @Override
    public int hashCode()
    {
        // Example: region hash h and point (3, 4) give 17 * (17 * h + 3) + 4, wrapping on int
        // overflow; an enum's hash is identity-based, so the value can differ between runs.
        final int prime = 17;
        int result = fRegion.hashCode();
        result = prime * result + fX;
        result = prime * result + fY;
        return result;
    }

    public Element toXML(Document doc, String elementName)
    {
        Element result = doc.createElement(elementName);

        // The English locale fixes the case mapping regardless of the default locale, so FLOATING
        // is always written as floating, and fromXML reverses this.
        result.setAttribute(REGION_ATTRIBUTE, fRegion.toString().toLowerCase(Locale.ENGLISH));

        // Only floating locations write X and Y, so other regions round-trip with unspecified
        // coordinates.
        if (fRegion == Region.FLOATING) {
            result.setAttribute(X_ATTRIBUTE, Integer.toString(fX));
            result.setAttribute(Y_ATTRIBUTE, Integer.toString(fY));
        }
        return result;
    }

    public static DTToolBarLocation fromXML(SimpleElement elem)
        throws DataFormatException
    {
        String regionString = elem.getAttribute(REGION_ATTRIBUTE);
        Region region = null;
        if (regionString != null) {
            // A region name that matches no enum constant after upper-casing is reported as a
            // DataFormatException.
            try {
                region = Region.valueOf(regionString.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException e) {
                throw new DataFormatException("Invalid attibute " + REGION_ATTRIBUTE + " = " + regionString);
            }
        }

        if (region == Region.FLOATING) {
            // A missing X or Y attribute reads as 0, not UNSPECIFIED_COORDINATE, while a
            // non-numeric one throws DataFormatException.
            int x = 0;
            String xStr = elem.getAttribute(X_ATTRIBUTE);
            if (xStr != null) {
                try {
                    x = Integer.parseInt(xStr);
                } catch (NumberFormatException e) {
                    throw new DataFormatException("Invalid addtibute " + X_ATTRIBUTE + " = " + xStr);
                }
            }

            int y = 0;
            String yStr = elem.getAttribute(Y_ATTRIBUTE);
            if (yStr != null) {
                try {
                    y = Integer.parseInt(yStr);
                } catch (NumberFormatException e) {
                    throw new DataFormatException("Invalid addtibute " + Y_ATTRIBUTE + " = " + yStr);
                }
            }

            return createFloating(x, y);
        }

        return new DTToolBarLocation(region);
    }

    private final Region fRegion;

    /**
     * Both stay at UNSPECIFIED_COORDINATE unless createFloating or setLocation sets them, and
     * equals and hashCode include them.
     */
    private int fX = UNSPECIFIED_COORDINATE;
    private int fY = UNSPECIFIED_COORDINATE;

    private static final String REGION_ATTRIBUTE = "Region";
    private static final String X_ATTRIBUTE = "X";
    private static final String Y_ATTRIBUTE = "Y";
}
