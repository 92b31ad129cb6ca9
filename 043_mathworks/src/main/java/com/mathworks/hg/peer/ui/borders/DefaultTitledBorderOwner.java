/*
 * Keeps one titled border and rebuilds it around a new inner border (empty, etched, beveled or
 * line) described by a BorderStateObject, carrying over the old title text, font, color and
 * position. Integer codes for the six title placements are mapped onto the titled border's
 * position and justification in both directions, so a placement read from the old border can be
 * written onto the new one. createBorder and every public setter must run on the Swing event
 * dispatch thread and otherwise throw an Error. createBorder calls those setters itself after it
 * swaps in the new border.
 */
package com.mathworks.hg.peer.ui.borders;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/** Owner of a titled border that rebuilds it from a border state */
public class DefaultTitledBorderOwner implements TitledBorderOwner
{
    /**
     * Codes read from BorderStateObject.fBorderType in createBorder.
     */
    private final static int EMPTY_BORDER        = 0;
    private final static int ETCHED_IN_BORDER    = 1;
    private final static int ETCHED_OUT_BORDER   = 2;
    private final static int BEVELED_IN_BORDER   = 3;
    private final static int BEVELED_OUT_BORDER  = 4;
    private final static int LINE_BORDER         = 5;

    /**
     * Placement codes for left, center or right justification, at the top (0 to 2) or the bottom
     * (3 to 5) of the border.
     */
    private final static int LEFT_TOP_TITLE      = 0;
    private final static int CENTER_TOP_TITLE    = 1;
    private final static int RIGHT_TOP_TITLE     = 2;
    private final static int LEFT_BOTTOM_TITLE   = 3;
    private final static int CENTER_BOTTOM_TITLE = 4;
    private final static int RIGHT_BOTTOM_TITLE  = 5;

    /**
     * Replaced on each createBorder call; the setters act only on the current border, so a border
     * returned earlier no longer follows later changes.
     */
    private TitledBorder fTitledBorder;

    public DefaultTitledBorderOwner() {
        // Starting with a titled border around an empty border keeps fTitledBorder non-null, which
        // the asserts in createBorder and the setters expect.
        this.fTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder());
    }

    /** Creates a new titled border for this owner from the given state, keeping title, font, color and position */
    public Border createBorder(BorderStateObject borderState)
    {
         // Throws Error rather than an Exception, so handlers that catch Exception won't stop it.
         if(!SwingUtilities.isEventDispatchThread())
         {
              throw new Error("Must call createBorder from event dispatch thread");
         }

         assert(!isTitledBorderNull());

         // Title, color, font and position must be read before fTitledBorder is replaced below,
         // because afterwards only the new border is reachable.
         String title = this.fTitledBorder.getTitle();
         Color foregroundColor = this.fTitledBorder.getTitleColor();
         Font font = this.fTitledBorder.getTitleFont();
         int position = getTitlePositionOnBorder();

         Border border = null;

        // A type code outside 0 to 5 matches no case and leaves border null, which is passed on to
        // createTitledBorder unchanged.
        switch (borderState.fBorderType)
        {
            case EMPTY_BORDER:
              {
                border = BorderFactory.createEmptyBorder();
                break;
              }
            case ETCHED_IN_BORDER:
            case ETCHED_OUT_BORDER:
              {
                // ETCHED_IN maps to a lowered etch and ETCHED_OUT to a raised one; both take their
                // thickness from fBorderWidth.
                border = BorderFactory.createEtchedBorderWithThickness(
                                            (borderState.fBorderType == ETCHED_IN_BORDER) ? javax.swing.border.EtchedBorder.LOWERED : javax.swing.border.EtchedBorder.RAISED,
                                            borderState.fHighlightColor,
                                            borderState.fShadowColor,
                                            borderState.fBorderWidth);
                break;
              }
            case BEVELED_IN_BORDER:
            case BEVELED_OUT_BORDER:
              {
                border = BorderFactory.createBevelBorderWithThickness(
                                            (borderState.fBorderType == BEVELED_IN_BORDER) ? javax.swing.border.BevelBorder.LOWERED : javax.swing.border.BevelBorder.RAISED,
                                            borderState.fHighlightColor,
                                            borderState.fShadowColor,
                                            borderState.fBorderWidth);
                break;
              }
            case LINE_BORDER:
              {
                // A line border uses only the highlight color; the shadow color is not used.
                border = BorderFactory.createLineBorderWithThickness(borderState.fHighlightColor,borderState.fBorderWidth);
                break;
              }
        }

        this.fTitledBorder = BorderFactory.createTitledBorder(border);
        // Reapplies the saved properties to the new border; each setter repeats the thread check,
        // which already holds here.
        setTitleOnBorder(title);
        setFontOnBorder(font);
        setForegroundColorOnBorder(foregroundColor);
        setTitlePositionOnBorder(position);

        return this.fTitledBorder;
    }

    /** Sets the text color for this owners title border */
    public void setForegroundColorOnBorder(final java.awt.Color swingColor)
    {
         if(!SwingUtilities.isEventDispatchThread())
         {
              throw new Error("Must call setForegroundColorOnBorder from event dispatch thread");
         }

         assert(!isTitledBorderNull());
         this.fTitledBorder.setTitleColor(swingColor);
    }

    public boolean isTitledBorderNull()
    {
        return this.fTitledBorder == null;
    }

    /** Sets the title string for this owners border */
    public void setTitleOnBorder(final String title)
    {
        if(!SwingUtilities.isEventDispatchThread())
        {
            throw new Error("Must call setTitleOnBorder from event dispatch thread");
        }
        assert(!isTitledBorderNull());
        this.fTitledBorder.setTitle(title);
    }

    /** Sets the position for this owners border */
    public void setTitlePositionOnBorder(int position)
    {
        if(!SwingUtilities.isEventDispatchThread())
        {
            throw new Error("Must call setTitlePositionOnBorder from event dispatch thread");
        }

        assert(!isTitledBorderNull());

        // The defaults of left and top stand for LEFT_TOP_TITLE and for any code that has no case,
        // so 0 and unknown values both give top-left. For example, CENTER_BOTTOM_TITLE (4) sets
        // BOTTOM and CENTER.
        int justification = javax.swing.border.TitledBorder.LEFT;
        int titlePosition = javax.swing.border.TitledBorder.TOP;

        switch (position)
        {
            case CENTER_TOP_TITLE:
              {
                justification = javax.swing.border.TitledBorder.CENTER;
                break;
              }
            case RIGHT_TOP_TITLE:
              {
                justification = javax.swing.border.TitledBorder.RIGHT;
                break;
              }
            case LEFT_BOTTOM_TITLE:
              {
                titlePosition = javax.swing.border.TitledBorder.BOTTOM;
                break;
              }
            case CENTER_BOTTOM_TITLE:
              {
                titlePosition = javax.swing.border.TitledBorder.BOTTOM;
                justification = javax.swing.border.TitledBorder.CENTER;
                break;
              }
            case RIGHT_BOTTOM_TITLE:
              {
                titlePosition = javax.swing.border.TitledBorder.BOTTOM;
                justification = javax.swing.border.TitledBorder.RIGHT;
                break;
              }
        }

        this.fTitledBorder.setTitlePosition(titlePosition);
        this.fTitledBorder.setTitleJustification(justification);
    }


    /** Returns the position for this owners border */
    private int getTitlePositionOnBorder() throws Error
    {
        int titlePosition = this.fTitledBorder.getTitlePosition();
        int titleJustification = this.fTitledBorder.getTitleJustification();

        if(titlePosition == javax.swing.border.TitledBorder.TOP && 
                      	     titleJustification == javax.swing.border.TitledBorder.RIGHT){
          		return RIGHT_TOP_TITLE;

        } else if(titlePosition == javax.swing.border.TitledBorder.TOP && 
                  titleJustification == javax.swing.border.TitledBorder.LEFT) {

          		return LEFT_TOP_TITLE;

        } else if(titlePosition == javax.swing.border.TitledBorder.BOTTOM && 
        		titleJustification == javax.swing.border.TitledBorder.RIGHT) {

          		return RIGHT_BOTTOM_TITLE;

        } else if(titlePosition == javax.swing.border.TitledBorder.BOTTOM && 
        		titleJustification == javax.swing.border.TitledBorder.LEFT) {

          		return LEFT_BOTTOM_TITLE;

        } else if(titlePosition == javax.swing.border.TitledBorder.TOP && 
        	    titleJustification == javax.swing.border.TitledBorder.CENTER) {

          		return CENTER_TOP_TITLE;

        } else if(titlePosition == javax.swing.border.TitledBorder.BOTTOM && 
          titleJustification == javax.swing.border.TitledBorder.CENTER) {

          		return CENTER_BOTTOM_TITLE;

        }

        return LEFT_TOP_TITLE;   
    }

    /** Sets the title's font for this owner's border */
    public void setFontOnBorder(final java.awt.Font javaFont)
    {
        if(!SwingUtilities.isEventDispatchThread())
        {
            throw new Error("Must call setFontOnBorder from event dispatch thread");
        }
        assert(!isTitledBorderNull());

        this.fTitledBorder.setTitleFont(javaFont);
    }
  }
