package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.WindowUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.zip.DataFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>DTFloatingLocation</code> represents the location of a floating window
 * within a <code>DTFrame</code>.
 */
class DTFloatingLocation extends DTLocation
{
  /**
   * z-order for the docking frame, if the child is a docking frame
   */
  private int fZ = Integer.MIN_VALUE;

  /**
   * x back when we were not maximized
   */
  private int fRestoreX = Integer.MIN_VALUE;
  /**
   * y back when we were not maximized
   */
  private int fRestoreY = Integer.MIN_VALUE;
  /**
   * width back when we were not maximized
   */
  private int fRestoreWidth = Integer.MIN_VALUE;
  /**
   * height back when we were not maximized
   */
  private int fRestoreHeight = Integer.MIN_VALUE;

  // The next four variables hold the data from the layout file; they are used
  // to hold location information for external floating windows before they're
  // actually created.
  /**
   * Normalized x
   */
  private float fNormalizedX = (float) Integer.MIN_VALUE;
  /**
   * Normalized y
   */
  private float fNormalizedY = (float) Integer.MIN_VALUE;
  /**
   * Normalized width
   */
  private float fNormalizedWidth = (float) Integer.MIN_VALUE;
  /**
   * Normalized height
   */
  private float fNormalizedHeight = (float) Integer.MIN_VALUE;

  /**
   * <code>true</code> if in an external frame, <code>false</code> if it is an internal frame
   */
  private boolean fIsExternal;
  /**
   * Is true if this document is currently maximized, false if not
   */
  private boolean fIsMaximized;
  /**
   * Is true if this document is currently minimized, false if not
   */
  private boolean fIsMinimized;
  /**
   * Is true if this document was entirely within the bounds last recorded.
   */
  private boolean fIsEntirelyVisible;

  /**
   * Is true if this document is currently anchored, false if not
   */
  private boolean fIsAnchored;

  /**
   * border on which to ensure visibility
   */
  private static final int MARGIN = 10;

  private static final String Z_ATTRIBUTE = "Z";
  private static final String MAXIMIZED_ATTRIBUTE = "Maximized";
  private static final String MINIMIZED_ATTRIBUTE = "Minimized";
  private static final String ANCHORED_ATTRIBUTE = "Anchored";

  private static final String EXTERNAL_ATTRIBUTE = "External";
  private static final String ENTIRELY_VISIBLE_ATTRIBUTE = "EntirelyVisible";
  private static final String YES_VALUE = "yes";

  /**
   * Create a location with no size or position information.
   *
   * @param isExternal <code>true</code> if an external frame, <code>false</code> otherwise
   */
  DTFloatingLocation(boolean isExternal)
  {
    fIsExternal = isExternal;
  }

  /**
   * Create a location with no position information.
   * @param width initial width
   * @param height initial height
   * @param isExternal <code>true</code> if in an external frame, <code>false</code> otherwise
   */
  DTFloatingLocation(int width, int height,
                     boolean isExternal)
  {
    // Position and z-order are left unset (Integer.MIN_VALUE).
    this(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, width, height,
         isExternal);
  }


  /**
   * Create a location using absolute geometry for initial location and size
   * @param x initial x position
   * @param y initial y position
   * @param z initial z-order position
   * @param width initial width
   * @param height initial height
   * @param isExternal <code>true</code> if in an external frame, <code>false</code> otherwise
   */
  DTFloatingLocation(int x, int y, int z, int width, int height,
                     boolean isExternal)
  {
    fX = x;
    fY = y;
    fZ = z;

    fWidth = width;
    fHeight = height;

    fIsExternal = isExternal;
  }

  /**
   * Create a location using normalized x and y coordinates and a normalized size
   * @param x normalized x position
   * @param y normalized y position
   * @param width normalized width
   * @param height normalized height
   * @param isExternal <code>true</code> if in an external frame, <code>false</code> otherwise
   */
  DTFloatingLocation(float x, float y,
                     float width, float height, boolean isExternal)
  {
    fNormalizedX = x;
    fNormalizedY = y;
    fNormalizedWidth = width;
    fNormalizedHeight = height;

    fIsExternal = isExternal;
  }

  /**
   * Create a location using a normalized initial size
   * @param width normalized width
   * @param height normalized height
   * @param isExternal <code>true</code> if in an external frame, <code>false</code> otherwise
   */
  DTFloatingLocation(float width, float height,
                     boolean isExternal)
  {
    // The normalized position is left unset, so hasNormalizedLocation returns false and
    // initializeLocation does not move the frame.
    this((float) Integer.MIN_VALUE, (float) Integer.MIN_VALUE, width, height, isExternal);
  }


  /**
   * Copy constructor
   * @param location the detachable document location to copy
   */
  DTFloatingLocation(DTFloatingLocation location)
  {
    super(location);

    // Copies every field, including those that equals ignores.
    fZ = location.fZ;
    this.fRestoreX = location.fRestoreX;
    this.fRestoreY = location.fRestoreY;
    fRestoreWidth = location.fRestoreWidth;
    fRestoreHeight = location.fRestoreHeight;
    this.fNormalizedX = location.fNormalizedX;
    this.fNormalizedY = location.fNormalizedY;
    this.fNormalizedWidth = location.fNormalizedWidth;
    this.fNormalizedHeight = location.fNormalizedHeight;
    this.fIsExternal = location.fIsExternal;
    this.fIsMaximized = location.fIsMaximized;
    this.fIsMinimized = location.fIsMinimized;
    fIsEntirelyVisible = location.fIsEntirelyVisible;
    fIsAnchored = location.fIsAnchored;
  }

  /**
   * Return the z-order of this frame in the space of all frames.
   */
  public int getFrameZ()
  {
    return fZ;
  }

  /**
   * Return the x of this frame if it were not maximized
   */
  public int getRestoreX()
  {
    return fRestoreX;
  }

  /**
   * Return the y of this frame if it were not maximized
   */
  public int getRestoreY()
  {
    return fRestoreY;
  }

  /**
   * Return the width of this frame if it were not maximized
   */
  public int getRestoreWidth()
  {
    return fRestoreWidth;
  }

  /**
   * Return the height of this frame if it were not maximized
   */
  public int getRestoreHeight()
  {
    return fRestoreHeight;
  }

  /**
   * Return bounds before the frame was maximized
   */
  public Rectangle getRestoreBounds()
  {
    // Each value stays at Integer.MIN_VALUE until the frame has been maximized at least once, or
    // loaded as maximized.
    return new Rectangle(fRestoreX, fRestoreY, fRestoreWidth, fRestoreHeight);
  }

  public boolean isExternal()
  {
    return fIsExternal;
  }

  public boolean isMaximized()
  {
    return fIsMaximized;
  }

  public boolean isMinimized()
  {
    return fIsMinimized;
  }

  public boolean isAnchored()
  {
      return fIsAnchored;
  }

  /**
   * Has the normalized location been set from a layout file?
   */
  boolean hasNormalizedLocation()
  {
    // Unset normalized fields hold (float) Integer.MIN_VALUE, which is negative, so a check
    // against 0 is enough. As in initializeLocation, a value of exactly 0 counts as set here.
    return (fNormalizedX >= 0 && fNormalizedY >= 0);
  }

  /**
   * Has the normalized size been set from a layout file?
   */
  boolean hasNormalizedSize()
  {
    return (fNormalizedWidth >= 0 && fNormalizedHeight >= 0);
  }

  /**
   * Re-initialize the location using the specified root dimensions
   */
  void initializeLocation(Dimension rootBounds)
  {
    initializeLocation(new Rectangle(0, 0,
                                     rootBounds.width, rootBounds.height));
  }

  /**
   * Re-initialize the location using the specified root bounds
   */
  void initializeLocation(Rectangle rootBounds)
  {
    // A normalized X of exactly 0 places the frame at the root's left edge; only the negative
    // unset marker is skipped. For example, 0.25 in a root at x = 100 with width 800 gives
    // fX = 100 + 200 = 300; the int cast drops any fraction.
    if (fNormalizedX >= 0)
    {
      fX = rootBounds.x + (int)(fNormalizedX * rootBounds.width);
    }

    if (fNormalizedY >= 0)
    {
      fY = rootBounds.y + (int)(fNormalizedY * rootBounds.height);
    }
  }

  /**
   * Re-initialize the size using the specified root dimensions
   * @param rootBounds The bounds of the root frame
   */
  void initializeSize(Dimension rootBounds)
  {
    // Scales the normalized size by the root size, truncating. For example, 0.5 of a 1024-wide
    // root gives fWidth = 512. A value of 0 or the unset marker leaves the current size alone.
    if (fNormalizedWidth > 0)
    {
      fWidth = (int)(fNormalizedWidth * rootBounds.width);
    }

    if (fNormalizedHeight > 0)
    {
      fHeight = (int)(fNormalizedHeight * rootBounds.height);
    }
  }

  /**
   * Sets whether this frame is maximized
   * @param maximizedState the new maximized state
   */
  void setMaximized(boolean maximizedState)
  {
    // Don't bother with work and event if no real change
    if (fIsMaximized == maximizedState)
      return;

    fIsMaximized = maximizedState;

    // Restore bounds are captured only if the frame was not minimized. Minimizing from a maximized
    // state never updates them, so they still hold the last normal geometry.
    if (maximizedState)
    {
      if (!fIsMinimized)
      {
        fRestoreX = fX;
        fRestoreY = fY;
        fRestoreWidth = fWidth;
        fRestoreHeight = fHeight;
      }

      fIsMinimized = false;
    }

    fireChangeEvent();
  }

  /**
   * Sets whether this frame is minimized
   * @param minimizedState the new minimized state
   */
  void setMinimized(boolean minimizedState)
  {
    // Don't bother with work and event if no real change
    if (minimizedState != fIsMinimized)
    {
      // The flag is set before setMaximized(false) runs, so that call skips the restore capture.
      // Minimizing a maximized frame fires two change events, one from setMaximized and one below.
      fIsMinimized = minimizedState;

      // If we just minimized, the frame was obviously not maximized
      if (minimizedState)
        setMaximized(false);

      fireChangeEvent();
    }
  }

  /**
   * Sets whether this frame is anchored
   * @param anchoredState the new anchored state
   */
  void setAnchored( boolean anchoredState )
  {
    // Don't bother with work and event if no real change
    if ( anchoredState != fIsAnchored )
    {
      fIsAnchored = anchoredState;
      fireChangeEvent();
    }
  }

  void ensureVisible(Dimension rootBounds)
  {
    ensureVisible(new Rectangle(0, 0,
                                rootBounds.width, rootBounds.height));
  }


  void ensureVisible(Rectangle rootBounds)
  {
    Point location = getFrameLocation();
    Dimension size = getFrameSize();
    final Point adjPoint;

    // The choice of mode depends on recordVisibility having been called with the earlier root
    // bounds. A frame that fitted entirely is kept entirely on screen. Any other frame only has
    // its title bar kept in bounds.
    if (fIsEntirelyVisible)
    {
      int border = 0;
      // An oversized frame is shrunk to the root size minus MARGIN on each side. For example, an
      // 800-wide root gives a width of 780 and a 10-pixel border. If neither dimension is shrunk,
      // the border stays 0.
      if (size.width > rootBounds.width)
      {
        size.width = rootBounds.width - (2 * MARGIN);
        fWidth = size.width;
        border = MARGIN;
      }
      if (size.height > rootBounds.height)
      {
        size.height = rootBounds.height - (2 * MARGIN);
        fHeight = size.height;
        border = MARGIN;
      }
      adjPoint = WindowUtils.ensureOnScreen(rootBounds, location, size, border);
    }
    else
    {
      adjPoint = WindowUtils.ensureTitleInBounds(
          rootBounds, getFrameLocation(), getFrameSize(), null);
    }
    fX = adjPoint.x;
    fY = adjPoint.y;
  }

  void recordVisibility(Rectangle rootBounds)
  {
    // Stores whether the full frame bounds lie inside the root. It is written to and read from XML
    // as EntirelyVisible, and it decides which branch ensureVisible takes.
    fIsEntirelyVisible = rootBounds.contains(getFrameBounds());
  }

  /**
   * @return a string representation of this location
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer(80);

    if (fIsExternal)
      buf.append("Top-level frame at ");
    else
      buf.append("Internal frame at ");

    buf.append("x = ");
    buf.append(fX);
    buf.append(", y = ");
    buf.append(fY);
    buf.append(", w = ");
    buf.append(fWidth);
    buf.append(", h = ");
    buf.append(fHeight);
    if (fIsMaximized)
      buf.append(", Maximized");
    if (fIsMinimized)
      buf.append(", Minimized");
    if ( fIsAnchored )
      buf.append(", Anchored");

    // Z-order is shown only for internal frames.
    if (!fIsExternal)
    {
      buf.append(", z-order = ");
      buf.append(fZ);
    }

    return buf.toString();
  }

  /**
   * Returns <code>true</code> of the specified object is a <code>DTFloatingLocation</code>
   * with the same values as this location
   * @param other Another object
   * @return <code>true</code> if equal, <code>false</code> if not
   */
  public boolean equals(Object other)
  {
    if ((other instanceof DTFloatingLocation) && super.equals(other))
    {
      DTFloatingLocation tempOther = (DTFloatingLocation)other;

      // Normalized values, restore bounds and the entirely-visible flag are left out, so two
      // locations can compare equal while restoring or serializing differently.
      return ((this.fX == tempOther.fX) &&
              (this.fY == tempOther.fY) &&
              (fZ == tempOther.fZ) &&
              (this.fWidth == tempOther.fWidth) &&
              (this.fHeight == tempOther.fHeight) &&
              (this.fIsExternal == tempOther.fIsExternal) &&
              (this.fIsMaximized == tempOther.fIsMaximized) &&
              (this.fIsMinimized == tempOther.fIsMinimized) &&
              (this.fIsAnchored == tempOther.fIsAnchored));
    }
    else
      return false;
  }

  /**
   * @return a hash code consistent with {@link #equals(Object)}
   */
  public int hashCode()
  {
    // Combines exactly the fields compared in equals, so the two stay consistent. Any field added
    // to equals must be added here as well.
    int answer = 17;
    answer = 37 * answer + fX;
    answer = 37 * answer + fY;
    answer = 37 * answer + fZ;
    answer = 37 * answer + fWidth;
    answer = 37 * answer + fHeight;
    answer = 37 * answer + (fIsExternal ? 1 : 0);
    answer = 37 * answer + (fIsMaximized ? 1 : 0);
    answer = 37 * answer + (fIsMinimized ? 1 : 0);
    answer = 37 * answer + (fIsAnchored ? 1 : 0);
    return answer;
  }

  /**
   * @return the floating location as an XML block
   */
  public Element toXML(Document document)
  {
    Element element = super.toXML(document);

    element.setAttribute("Type", "floating");

    int x, y, width, height;

    // A maximized frame saves its restore bounds rather than its current ones. The XML constructor
    // reads these back into the restore fields when Maximized is yes.
    if (fIsMaximized)
    {
      x = fRestoreX;
      y = fRestoreY;
      width = fRestoreWidth;
      height = fRestoreHeight;
    }
    else
    {
      x = fX;
      y = fY;
      width = fWidth;
      height = fHeight;
    }

    // Integer.MIN_VALUE means unset. An absolute value takes precedence over a normalized one. A
    // normalized value is written through Float.toString, whose output for finite values always
    // contains a '.', and that '.' is how the reader tells the two forms apart.
    if (x != Integer.MIN_VALUE)
    {
      element.setAttribute("X", Integer.toString(x));
    }
    else if (fNormalizedX != (float) Integer.MIN_VALUE)
    {
      element.setAttribute("X", Float.toString(fNormalizedX));
    }

    if (y != Integer.MIN_VALUE)
    {
      element.setAttribute("Y", Integer.toString(y));
    }
    else if (fNormalizedY != (float) Integer.MIN_VALUE)
    {
      element.setAttribute("Y", Float.toString(fNormalizedY));
    }

    // Z has no normalized form, so it is written only when it has been set.
    if ( fZ != Integer.MIN_VALUE )
    {
      element.setAttribute( Z_ATTRIBUTE, Integer.toString( fZ ) );
    }

    if (width != Integer.MIN_VALUE)
    {
      element.setAttribute("Width", Integer.toString(width));
    }
    else if (fNormalizedWidth != (float) Integer.MIN_VALUE)
    {
      element.setAttribute("Width", Float.toString(fNormalizedWidth));
    }

    if (height != Integer.MIN_VALUE)
    {
      element.setAttribute("Height", Integer.toString(height));
    }
    else if (fNormalizedHeight != (float) Integer.MIN_VALUE)
    {
      element.setAttribute("Height", Float.toString(fNormalizedHeight));
    }

    if (fIsMaximized)
      element.setAttribute(MAXIMIZED_ATTRIBUTE, YES_VALUE);

    if (fIsMinimized)
      element.setAttribute(MINIMIZED_ATTRIBUTE, YES_VALUE);

    if (fIsAnchored)
      element.setAttribute(ANCHORED_ATTRIBUTE, YES_VALUE);

    if (fIsExternal)
      element.setAttribute(EXTERNAL_ATTRIBUTE, YES_VALUE);

    if (fIsEntirelyVisible)
      element.setAttribute(ENTIRELY_VISIBLE_ATTRIBUTE, YES_VALUE);

    return element;
  }

  /**
   * Converts an XML block to a floating location
   */
  DTFloatingLocation(SimpleElement element) throws DataFormatException
  {
    String locationString;

    int x = Integer.MIN_VALUE;
    int y = Integer.MIN_VALUE;
    int width = Integer.MIN_VALUE;
    int height = Integer.MIN_VALUE;

    // Get the document location
    locationString = element.getAttribute("X");

    if (locationString != null && locationString.length() > 0)
    {
      try
      {
        // We check the string for the presence of a '.' to decide if it's
        // normalized or not.
        if (locationString.indexOf('.') == -1)
        {
          x = Integer.parseInt(locationString);

          if (x == -1)
            x = Integer.MIN_VALUE;
        }
        else
        {
          fNormalizedX = Float.parseFloat(locationString);
        }
      }
      catch (NumberFormatException e)
      {
        throw new DataFormatException("Invalid X: " + locationString);
      }
    }

    locationString = element.getAttribute("Y");

    if (locationString != null && locationString.length() > 0)
    {
      try
      {
        // We check the string for the presence of a '.' to decide if it's
        // normalized or not.
        if (locationString.indexOf('.') == -1)
        {
          y = Integer.parseInt(locationString);

          if (y == -1)
            y = Integer.MIN_VALUE;
        }
        else
        {
          fNormalizedY = Float.parseFloat(locationString);
        }
      }
      catch (NumberFormatException e)
      {
        throw new DataFormatException("Invalid Y: " + locationString);
      }
    }

    locationString = element.getAttribute( Z_ATTRIBUTE);

    if ( locationString != null && locationString.length() > 0 )
    {
      try
      {
        // Z is parsed as a plain integer, with no '.' check and no special meaning for -1.
        fZ = Integer.parseInt( locationString );
      }
      catch (NumberFormatException e)
      {
        throw new DataFormatException("Invalid Z: " + locationString);
      }
    }

    // Get the document size
    locationString = element.getAttribute("Width");

    if (locationString != null && locationString.length() > 0)
    {
      try
      {
        // We check the string for the presence of a '.' to decide if it's
        // normalized or not.
        if (locationString.indexOf('.') == -1)
        {
          width = Integer.parseInt(locationString);

          if (width == -1)
            width = Integer.MIN_VALUE;
        }
        else
        {
          fNormalizedWidth = Float.parseFloat(locationString);
        }
      }
      catch (NumberFormatException e)
      {
        throw new DataFormatException("Invalid Width: " + locationString);
      }
    }

    locationString = element.getAttribute("Height");

    if (locationString != null && locationString.length() > 0)
    {
      try
      {
        // We check the string for the presence of a '.' to decide if it's
        // normalized or not.
        if (locationString.indexOf('.') == -1)
        {
          height = Integer.parseInt(locationString);

          if (height == -1)
            height = Integer.MIN_VALUE;
        }
        else
        {
          fNormalizedHeight = Float.parseFloat(locationString);
        }
      }
      catch (NumberFormatException e)
      {
        throw new DataFormatException("Invalid Height: " + locationString);
      }
    }

    // Is it maximized?
    fIsMaximized = YES_VALUE.equalsIgnoreCase(element.getAttribute(MAXIMIZED_ATTRIBUTE));
    // Each flag is true only for a case-insensitive "yes". A missing attribute gives false.
    fIsMinimized = YES_VALUE.equalsIgnoreCase(element.getAttribute(MINIMIZED_ATTRIBUTE));
    fIsAnchored = YES_VALUE.equalsIgnoreCase(element.getAttribute(ANCHORED_ATTRIBUTE));

    // Is it external
    fIsExternal = YES_VALUE.equalsIgnoreCase(element.getAttribute(EXTERNAL_ATTRIBUTE));

    // Was it entirely visible?
    fIsEntirelyVisible = YES_VALUE.equalsIgnoreCase(element.getAttribute(ENTIRELY_VISIBLE_ATTRIBUTE));

    // The parsed absolute geometry goes to the restore fields if the frame was saved maximized,
    // matching how toXML wrote it. Otherwise it becomes the current geometry. Fields that were
    // never parsed stay at Integer.MIN_VALUE.
    if (fIsMaximized)
    {
      fRestoreX = x;
      fRestoreY = y;
      fRestoreWidth = width;
      fRestoreHeight = height;
    }
    else
    {
      fX = x;
      fY = y;
      fWidth = width;
      fHeight = height;
    }
  }
}
