/*
 * Paints the widget chrome for the Mac OS look: bevels, buttons, check boxes, radio buttons,
 * scroll bars, sliders, popups and combo arrows. It also supplies the matching fonts and colors by
 * integer ID. Every drawing method moves the Graphics origin to its target, draws in local pixel
 * coordinates with MacColors shades, and moves the origin back before returning, so callers keep
 * the origin they passed in. Shared helpers draw the repeated shapes: drawScrollArrow the triangle
 * for scroll buttons, popups and combos in whatever color is current, drawMixedMark the bar for
 * tri-state boxes, and drawThumbKnurl the ridges on a hovered scroll thumb. Filtered icon variants
 * are cached in arrays that callers pass back in, while radio-button bitmaps are loaded into a
 * static array shared by all instances.
 */
package com.mathworks.mwt.decorations;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.ResLoader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.image.FilteredImageSource;
import java.util.Locale;

/**
 * MacintoshDecorations class configures widget decorations for the Macintosh
 * platform
 */
class MacintoshDecorations extends PlatformDecorations {
    /**
     * Arrow directions used by drawScrollArrowButton and drawScrollArrow; drawScrollArrow treats
     * any value other than DIR_UP and DIR_DOWN as horizontal.
     */
    private static final int
        DIR_UP = 0,
        DIR_LEFT = 1,
        DIR_DOWN = 2,
        DIR_RIGHT = 3;

    /**
     * Indices into sMacRadioImages; each index i is also the number in the resource name
     * MacRadio<i>.gif that loadMacImages loads into that slot.
     */
    private static final int
        kMacRadioUpOff = 0,
        kMacRadioUpOn = 1,
        kMacRadioDownOff = 2,
        kMacRadioDownOn = 3,
        kMacRadioDisOff = 4,
        kMacRadioDisOn = 5;

    //fonts 
    private static final Font DEFAULT_FONT = new Font("Geneva", Font.PLAIN,10);
    /**
     * Used by getFont instead of DEFAULT_FONT when the default locale is Japanese; it has the same
     * size and style.
     */
    private static final Font DEFAULT_FONT_JA =
        new Font("SansSerif",Font.PLAIN,10);

    /**
     * Shared by every instance; created and filled on first use by loadMacImages, which
     * drawRadiobutton calls before each draw.
     */
    private static Image[] sMacRadioImages = null;

    //hardcoded checkbox size
    private int fChecksize = 12;

    MacintoshDecorations()
    {}

    /**
     * returns Font to use for given ID
     */
    Font getFont(int fontID)
    {
        // Only ID 0 is mapped; any other fontID returns null, so callers must handle a null font.
        Font f = null;

        switch(fontID) {
          case 0:
            // Locale.equals compares language, country and variant, so only ja_JP and the bare ja
            // locale match; a Japanese locale with some other country or a variant gets
            // DEFAULT_FONT.
            if ( Locale.getDefault().equals(Locale.JAPAN) ||
                 Locale.getDefault().equals(Locale.JAPANESE) )
            {
                f = DEFAULT_FONT_JA;
            }
            else 
                 f = DEFAULT_FONT;
            break;
        }

        return f;
    }


    /**
     * returns Color to use for given ID
     */
    Color getColor(int colorID)
    {
        // Any colorID outside 0 to 19 leaves c null and the method returns null.
        Color c = null;

        // IDs 0 to 12 come from the fixed MacColors palette, several sharing a shade (0, 3 and 7
        // give WHITE; 1, 6 and 8 give SHADE_DD; 11 and 12 give BLACK), while 13 to 19 read the
        // live SystemColor values.
        switch(colorID) {
          case 0:
            c = MacColors.WHITE;
            break;
          case 1:
            c = MacColors.SHADE_DD;
            break;
          case 2:
            c = MacColors.SHADE_EE;
            break;
          case 3:
            c = MacColors.WHITE;
            break;
          case 4:
            c = MacColors.SELECTION_HILITE;
            break;
          case 5:
            c = MacColors.SELECTION_TEXT;

            //white selection text on the default navy highlight is drawn
            //black instead
            if ( (c.getRGB() == 0xFFFFFFFF) &&
                 (MacColors.SELECTION_HILITE.getRGB() == 0xFF000080) )
                c = Color.black;

            break;
          case 6:
            c = MacColors.SHADE_DD;
            break;
          case 7:
            c = MacColors.WHITE;
            break;
          case 8:
            c = MacColors.SHADE_DD;
            break;
          case 9:
            c = MacColors.SHADE_AA;
            break;
          case 10:
            c = MacColors.SHADE_55;
            break;

          case 11:
            c = MacColors.BLACK;
            break;

          case 12:
            c = MacColors.BLACK;
            break;

	  //----------non-platform specific colors---------------
          case 13:
            c = SystemColor.text;
            break;
          case 14:
            c = SystemColor.textText;
            // When the system text color has the same RGB as black, a plain Color.black is
            // returned in place of the SystemColor object; any other value is returned as is.
            if ( c.getRGB() == Color.black.getRGB() )
               c = Color.black;
            break;
          case 15:
            c = SystemColor.textInactiveText;
            break;
          case 16:
            c = SystemColor.activeCaption;

            // An active caption equal to the navy value also tested under ID 5 is swapped for
            // SHADE_BB; ID 17 checks the same condition, so its text color changes together with
            // this one.
            if ( c.getRGB() == 0xFF000080 )
                c = MacColors.SHADE_BB;

            break;
          case 17:
            c = SystemColor.activeCaptionText;
            // Mirrors ID 16: white caption text becomes black only when the caption background is
            // the navy value that ID 16 replaces with SHADE_BB.
            if ( (c.getRGB() == 0xFFFFFFFF) &&
                 (SystemColor.activeCaption.getRGB() == 0xFF000080) )
                c = Color.black;
            break;
          case 18:
            c = SystemColor.inactiveCaption;
            break;
          case 19:
            c = SystemColor.inactiveCaptionText;
            break;
        }

        return c;
    }


    /**
     * draw the outline for a given frame type
     */
    void drawBevelFrame(Graphics g, int x, int y, int w, int h)
    {
        // Coordinates below are relative to (x, y); the final translate(-x, -y) restores the
        // caller's origin.
        g.translate(x,y);

        g.setColor(Color.black);
        // Black rectangle inset one pixel: with w = 20 it covers columns 1 to 18, leaving the
        // outer ring for the shaded edges drawn next.
        g.drawRect(1,1,w-3,h-3);

        // Outer ring: top and left edges use color ID 9, bottom and right edges ID 7, and the two
        // remaining corners (top-right and bottom-left) ID 6.
        g.setColor(getColor(9));
        g.drawLine(0,h-2,0,0);
        g.drawLine(1,0,w-2,0);

        g.setColor(getColor(7));
        g.drawLine(w-1,1,w-1,h-1);
        g.drawLine(w-2,h-1,1,h-1);

        g.setColor(getColor(6));
        g.drawLine(w-1,0,w-1,0);
        g.drawLine(0,h-1,0,h-1);


        g.translate(-x,-y);
    }

    /**
     * draw widget label
     */
    void drawLabel(Graphics g, String label, int x, int y, boolean active,
                   boolean enabled)
    {
        // A null label draws nothing and leaves the Graphics color untouched.
        if ( label != null ) {

            // Disabled wins over active: a disabled label is SHADE_88 whatever active is;
            // otherwise active gives WHITE and inactive gives BLACK.
            if (! enabled ) {
               g.setColor(MacColors.SHADE_88);
            } else if ( active ) {
               g.setColor(MacColors.WHITE);
            } else {
               g.setColor(MacColors.BLACK);
            }

            g.drawString(label, x, y);
        }
    }

    /**
     * draw widget label for button
     */
    void drawButtonLabel(Graphics g, String label, int x, int y, boolean active,
			 boolean enabled)
    {
	// Button labels share drawLabel's colors and position exactly.
	drawLabel(g,label,x,y,active,enabled);
    }


    /**
     * draw button bevel (with or without border)
     */
    void drawButtonBevel(Graphics g, Rectangle r, 
                         boolean pushed, boolean active, boolean border)
    {
        g.translate(r.x,r.y);

	// max_x and max_y are the last pixel column and row inside r, so a 20x10 rectangle gives max_x
	// 19 and max_y 9.
	int max_x = r.width-1;
	int max_y = r.height-1;
	
        // Bordered buttons get a two-ring bevel whose tones swap when pushed (the outer top-left
        // edge is SHADE_11 pushed and SHADE_66 raised); borderless buttons ignore pushed and vary
        // only with active.
        if(border) {

	    Color shade;
	    shade = pushed ? MacColors.SHADE_11 : MacColors.SHADE_66;
	    g.setColor(shade);
	    g.drawLine(0,max_y-1,0,0);
	    g.drawLine(0,0,max_x-1,0); 
	    
	    shade = pushed ? MacColors.SHADE_44 : MacColors.SHADE_33;
	    g.setColor(shade);
	    g.drawLine(max_x,1,max_x,max_y);
	    g.drawLine(max_x,max_y,1,max_y);
	    
	    shade = pushed ? MacColors.SHADE_55 : MacColors.WHITE;
	    g.setColor(shade); 
	    g.drawLine(1,max_y-2,1,1);
	    g.drawLine(1,1,max_x-2,1); 
	    
	    shade = pushed ? MacColors.SHADE_AA : MacColors.SHADE_88;
	    g.setColor(shade);
	    g.drawLine(max_x-1,2,max_x-1,max_y-1);
	    g.drawLine(max_x-1,max_y-1,2,max_y-1);
	    
	    shade = pushed ? MacColors.SHADE_88 : MacColors.SHADE_CC;
	    g.setColor(shade);
	    // The fill covers columns 2 to max_x-2, ending just inside the inner right ring at
	    // max_x-1.
	    g.fillRect(2,2,max_x-3,max_y-3); 
	    
	    shade = pushed ? MacColors.SHADE_77 : MacColors.SHADE_CC;
	    g.setColor(shade);
	    // These single pixels fill the bottom-left and top-right gaps the inner ring lines leave,
	    // since those lines stop one pixel short of these corners.
	    g.drawLine(1,max_y-1,1,max_y-1);
	    g.drawLine(max_x-1,1,max_x-1,1);
	    
	    shade = pushed ? MacColors.SHADE_22 : MacColors.SHADE_55;
	    g.setColor(shade);
	    // The outer ring likewise leaves the top-right and bottom-left corner pixels undrawn; they
	    // get their own shade here.
	    g.drawLine(max_x,0,max_x,0);
	    g.drawLine(0,max_y,0,max_y);
	} else {
	    Color shade;
	    shade = active ? MacColors.SHADE_77 : MacColors.SHADE_AA;
	    g.setColor(shade);
	    g.drawLine(0,max_y-1,0,0);
	    g.drawLine(0,0,max_x-1,0); 
	    
	    shade = MacColors.SHADE_99;
	    g.setColor(shade);
	    g.drawLine(max_x,1,max_x,max_y);
	    g.drawLine(max_x,max_y,1,max_y);	      
	    
	    shade = active ? MacColors.SHADE_BB : MacColors.SHADE_DD;
	    g.setColor(shade);
	    // The borderless fill covers columns 1 to max_x-1, stopping at the SHADE_99 right and
	    // bottom edges.
	    g.fillRect(1,1,max_x-1,max_y-1);
	    
	    shade = active ? MacColors.SHADE_88 : MacColors.SHADE_AA;
	    g.setColor(shade);
	    g.drawLine(max_x,0,max_x,0);
	    g.drawLine(0,max_y,0,max_y);
	}
	
        g.translate(-r.x,-r.y);
    }

    /**
     * draw button bevel for toolbar button (with or without border)
     */
    void drawTBButtonBevel(Graphics g, Rectangle r, 
                           boolean pushed, boolean active, boolean border)
    {
        // Toolbar buttons reuse drawButtonBevel unchanged.
        drawButtonBevel(g,r,pushed,active,border);
    }

    /**
     * draw button bevel for text button (with or without border)
     */
    void drawTextButtonBevel(Graphics g, Rectangle r, 
                             boolean pushed, boolean active, boolean border)
    {
        g.translate(r.x,r.y);

        // Unlike drawButtonBevel, max_x and max_y here are the full width and height, so the last
        // pixel is max_x-1; a 60x20 button has its right edge at column 59.
        int max_x = r.width;
        int max_y = r.height;

        Color shade;

        // Corner pixels are painted first with color ID 6, the same color drawPopupControl uses,
        // so they show around the cut corners of the border drawn afterwards.
        shade = getColor(6);
        g.setColor(shade);

        g.drawLine(0,0,1,0);
        g.drawLine(0,1,0,1);
        g.drawLine(0,max_y-2,0,max_y-1);
        g.drawLine(1,max_y-1,1,max_y-1);
        g.drawLine(max_x-2,max_y-1,max_x-1,max_y-1);
        g.drawLine(max_x-1,max_y-2,max_x-1,max_y-2);
        g.drawLine(max_x-1,1,max_x-1,0);
        g.drawLine(max_x-2,0,max_x-2,0);

        // The black border skips pixels at each corner, giving a rounded outline; the SHADE_22
        // pixels fill the spot right next to each cut.
        if (border)
        {
            // Dark border

            shade = MacColors.BLACK;
            g.setColor(shade);

            g.drawLine(1,1,1,1);
            g.drawLine(3,0,max_x-4,0);
            g.drawLine(max_x-2,1,max_x-2,1);
            g.drawLine(max_x-1,3,max_x-1,max_y-4);
            g.drawLine(max_x-2,max_y-2,max_x-2,max_y-2);
            g.drawLine(max_x-4,max_y-1,3,max_y-1);
            g.drawLine(1,max_y-2,1,max_y-2);
            g.drawLine(0,max_y-4,0,3);

            // Lighter shade

            shade = MacColors.SHADE_22;
            g.setColor(shade);

            g.drawLine(2,0,2,0);
            g.drawLine(max_x-3,0,max_x-3,0);
            g.drawLine(max_x-1,2,max_x-1,2);
            g.drawLine(max_x-1,max_y-3,max_x-1,max_y-3);
            g.drawLine(max_x-3,max_y-1,max_x-3,max_y-1);
            g.drawLine(2,max_y-1,2,max_y-1);
            g.drawLine(0,max_y-3,0,max_y-3);
            g.drawLine(0,2,0,2);

            // Raised look: white highlight along the top and left inside the border, SHADE_AA and
            // SHADE_77 lines along the bottom and right, then a SHADE_DD interior.
            if ( !pushed )
            {
                // Raised

                // Falling shading

                shade = MacColors.SHADE_BB;
                g.setColor(shade);

                g.drawLine(1,2,2,1);
                g.drawLine(max_x-3,1,max_x-2,2);
                g.drawLine(1,max_y-3,2,max_y-2);

                shade = MacColors.SHADE_AA;
                g.setColor(shade);

                g.drawLine(3,max_y-3,max_x-4,max_y-3);
                g.drawLine(max_x-4,max_y-4,max_x-4,max_y-4);
                g.drawLine(max_x-3,max_y-4,max_x-3,3);

                shade = MacColors.SHADE_77;
                g.setColor(shade);

                g.drawLine(3,max_y-2,max_x-3,max_y-2);
                g.drawLine(max_x-3,max_y-3,max_x-3,max_y-3);
                g.drawLine(max_x-2,max_y-3,max_x-2,3);

                // Highlight

                shade = MacColors.WHITE;
                g.setColor(shade);

                g.drawLine(2,max_y-4,2,2);
                g.drawLine(3,3,3,3);
                g.drawLine(3,2,max_x-4,2);

                // Inner fill

                shade = MacColors.SHADE_DD;
                g.setColor(shade);

                // The interior fill from (3,3) with width max_x-6 covers columns 3 to max_x-4,
                // inside the highlight and shading lines.
                g.fillRect(3,3,max_x-6,max_y-6);

                shade = MacColors.SHADE_DD;
                g.setColor(shade);

                // The remaining SHADE_DD lines fill row 1, column 1 and two single pixels that the
                // highlight and shading lines did not reach.
                g.drawLine(3,1,max_x-4,1);
                g.drawLine(max_x-3,2,max_x-3,2);
                g.drawLine(2,max_y-3,2,max_y-3);
                g.drawLine(1,max_y-4,1,3);

            }
            else
            {
                // Pressed

                // Inverted edges

                shade = MacColors.SHADE_44;
                // The pressed look inverts the raised one: dark SHADE_44 and SHADE_55 lines at top
                // and left, lighter SHADE_77 and SHADE_88 at bottom and right, and a darker
                // SHADE_66 interior.
                g.setColor(shade);

                g.drawLine(1,max_y-3,1,2);
                g.drawLine(2,2,2,2);
                g.drawLine(2,1,max_x-3,1);

                // Falling shading

                shade = MacColors.SHADE_55;
                g.setColor(shade);

                g.drawLine(2,max_y-4,2,3);
                g.drawLine(3,3,3,3);
                g.drawLine(3,2,max_x-4,2);

                shade = MacColors.SHADE_77;
                g.setColor(shade);

                g.drawLine(2,max_y-2,2,max_y-2);
                g.drawLine(3,max_y-3,max_x-4,max_y-3);
                g.drawLine(max_x-4,max_y-4,max_x-4,max_y-4);
                g.drawLine(max_x-3,max_y-4,max_x-3,3);
                g.drawLine(max_x-2,2,max_x-2,2);

                // Inner shade

                shade = MacColors.SHADE_88;
                g.setColor(shade);

                g.drawLine(3,max_y-2,max_x-3,max_y-2);
                g.drawLine(max_x-3,max_y-3,max_x-3,max_y-3);
                g.drawLine(max_x-2,max_y-3,max_x-2,3);

                // Inner fill

                shade = MacColors.SHADE_66;
                g.setColor(shade);

                g.fillRect(3,3,max_x-6,max_y-6);

                // Still in SHADE_66, these two pixels close the top-right and bottom-left gaps
                // between the inner fill and the surrounding lines.
                g.drawLine(max_x-3,2,max_x-3,2);
                g.drawLine(2,max_y-3,2,max_y-3);
            }
        }
        else
        {
            // Borderless text buttons ignore pushed and active: a flat SHADE_DD face with a
            // SHADE_88 outline whose corners are cut by one pixel.
            g.setColor(MacColors.SHADE_DD);
            g.fillRect(1,1,max_x-2,max_y-2);

            // Dark border

            shade = MacColors.SHADE_88;
            g.setColor(shade);

            g.drawLine(1,1,1,1);
            g.drawLine(2,0,max_x-3,0);
            g.drawLine(max_x-2,1,max_x-2,1);
            g.drawLine(max_x-1,2,max_x-1,max_y-3);
            g.drawLine(max_x-2,max_y-2,max_x-2,max_y-2);
            g.drawLine(max_x-3,max_y-1,2,max_y-1);
            g.drawLine(1,max_y-2,1,max_y-2);
            g.drawLine(0,max_y-3,0,2);
        }

        g.translate(-r.x,-r.y);
    }

    /** 
     * draw button image and return the cached state images
     */
    MWImageResource[] drawButtonImage(MWImageResource[] images, Graphics g, 
                                      MWImageResource img, int x, int y,
                                      boolean pushed, boolean state)
    {
	// The cache array is returned unchanged when img is null or when img itself is drawn; the
	// caller should keep the returned array and pass it back, so each filtered variant is built
	// once per image.
	MWImageResource[] retImages = images;
	if ( img != null ) {
	    // Slot 0 holds the variant drawn while pushed, and slot 1 the variant drawn when not
	    // pushed and state is false; with no push and state true, img itself is drawn.
	    if ( pushed ) {
		//image for pushed state
	        retImages = buildCache(img, retImages, 0);
                g.drawImage(retImages[0].getImage(), x, y, this);

	    } else {
		if ( state ) {
		    g.drawImage(img.getImage(), x, y, this);
		} else {
		    //apply image filter
		    retImages = buildCache(img, retImages, 1);
		    g.drawImage(retImages[1].getImage(), x, y, this);
		}
	    }
	}
	return retImages;
    }

    Image[] drawButtonImage(Image[] images, Graphics g, 
                            Image img, int x, int y,
                            boolean pushed, boolean state)
    {
        // Same slot rules as the MWImageResource overload; here buildCache also blocks until the
        // filtered image is fully produced, so drawImage gets a complete image.
        Image[] retImages = images;
        if ( img != null ) {
	    if ( pushed ) {
                // image for pushed state
	        retImages = buildCache(img, retImages, 0);
                g.drawImage(retImages[0], x, y, this);

	    } else {
		if ( state ) {
		    // use image
		    g.drawImage(img, x, y, this);
		} else {
		    // use disabled image
		    retImages = buildCache(img, retImages, 1);
		    g.drawImage(retImages[1], x, y, this);
		}
	    }
        }  
        return retImages;
    }

    /**
     * cache icon images for the various states
     */
    private MWImageResource[] buildCache(MWImageResource img, 
                                         MWImageResource[] images,
                                         int state)
    {
        // The array is allocated lazily with two slots, and only the requested slot is built; an
        // existing entry is reused without being checked against img, so a cache array belongs to
        // the image it was first built from.
        if ( images == null ) images = new MWImageResource[2];
        if ( images[state] == null ) { 
	    if ( state == 1)  {
		FilteredImageSource fis = 
		    new FilteredImageSource(img.getImage().getSource(),
                                       new HiliteFilter(1));
                // The variant is named after the source resource with the slot number appended; a
                // resource named "open" gives "open1".
                images[1] = new MWImageResource(img.getResourceName() + "1", fis);
	    } else {
		FilteredImageSource fis = 
		    new FilteredImageSource(img.getImage().getSource(),
                                       new HiliteFilter(0));
                images[0] = new MWImageResource(img.getResourceName() + "0", fis);
	    }
        }
        return images;
    }

    /**
     * cache icon images for the various states
     */
    private Image[] buildCache(Image img, Image[] images, int state)
    {
	// Same lazy two-slot cache as the MWImageResource overload, but images are made with
	// createImage and waited on through waitForImage before use.
	if ( images == null ) images = new Image[2];
        if ( images[state] == null ) { 
	    switch ( state )  {
		case 0:
                    images[0] = createImage(new FilteredImageSource(img.getSource(),
                                       new HiliteFilter(0)));
                    waitForImage(images[0]);
		    break;

                case 1:
                    images[1] = createImage(new FilteredImageSource(img.getSource(),
                                       new HiliteFilter(1)));
                    waitForImage(images[1]);
                    break;

                default:
                    break;
	    }
        }
        return images;
    }

    /** 
     * draw button image
     */
    void drawButtonImage(Graphics g, Image img,  int x, int y, 
                         boolean pushed, boolean state)
    {
        // Passing null as the cache means any filtered variant is rebuilt on every call and then
        // dropped with the returned array.
        drawButtonImage(null,g,img,x,y,pushed,state);
    }

    /**
     * Blocks until img is done, using a MediaTracker on this component with the fixed ID 2013 for
     * both add and wait. Returns true for a null image or once the tracker reports the image
     * finished, loaded or failed, and false if waiting throws.
     */
    private boolean waitForImage(Image img) {
       if (img == null) return true;
       MediaTracker tracker = new MediaTracker(this);
       tracker.addImage(img, 2013);
       try {
           tracker.waitForID(2013);
       } catch (Exception e) {
           return false;
       } 
       return true;
    }

    /** for now this is hardcoded **/
    int getChecksize()
    {
        // Fixed at 12, the same value fChecksize starts with, which drawCheckbox uses for the box
        // size.
        return 12;
    }

    /**
     * Draws a fChecksize-square box at (x, y): state false gives the flat gray style, and state
     * true the shaded style that varies with active. trinary takes priority over set, showing the
     * mixed bar instead of a check.
     */
    void drawCheckbox(Graphics g, int x, int y, boolean active, 
                      boolean set, boolean trinary, boolean state, 
                      boolean pushed)
    {
        g.translate(x,y);

	if (!state) {
            // An inactive checkbox has a different color & appearance than
            // an active one.

	    g.setColor(MacColors.SHADE_DD);
	    g.fillRect(1,1,fChecksize-2,fChecksize-2);

            g.setColor(MacColors.SHADE_88);
            g.drawRect(0,0,fChecksize-1,fChecksize-1);

            if (trinary)
                drawMixedMark(g, active, state);
            else if (set) {
		// The check is drawn in the SHADE_88 still current from the outline, so the mark matches
		// the gray frame.
		g.drawLine(2,5,5,8);
		g.drawLine(5,8,12,1);
		g.drawLine(11,1,5,7);
		g.drawLine(5,7,3,5);
		
            } 
        } else {
	    
	    //-- light rim
	    Color color = (active) ? MacColors.SHADE_77 : MacColors.SHADE_DD;
            Color color2 = (active) ? MacColors.SHADE_55 : MacColors.WHITE;
            Color color3 = (active) ? MacColors.SHADE_99 : MacColors.SHADE_88;
	    
	    // Fill first, then the top-left rim in color2 and the bottom-right rim in color3, all
	    // inside the black outline drawn next; active darkens the fill from SHADE_DD to SHADE_77.
	    g.setColor(color);
	    g.fillRect(1,1,fChecksize-2,fChecksize-2);
	    
	    g.setColor(color2);
	    g.drawLine(1,fChecksize-3,1,1);
	    g.drawLine(2,1,fChecksize-3,1);
	    
	    g.setColor(color3);
	    
	    g.drawLine(2,fChecksize-2,fChecksize-2,fChecksize-2);
	    g.drawLine(fChecksize-2,fChecksize-2,fChecksize-2,2);
	    
	    //black outline
	    
	    g.setColor(MacColors.BLACK);
	    g.drawRect(0,0,fChecksize-1,fChecksize-1);
	    
            if (trinary) {
                drawMixedMark(g, active, state);
            } else if (set) {
		
		// The check strokes use the BLACK left from the outline; the two tones set below add lines
		// one pixel below and beside the strokes.
		g.drawLine(2,5,5,8);
		g.drawLine(5,8,12,1);
		g.drawLine(11,1,5,7);
		g.drawLine(5,7,3,5);
		
		color = (active) ? MacColors.SHADE_44 : MacColors.SHADE_77;
		color2 = (active) ? MacColors.SHADE_55 : MacColors.SHADE_AA;
		
		g.setColor(color);
		g.drawLine(5,9,10,4);
		g.drawLine(12,2,12,2);
		
		g.setColor(color2);
		g.drawLine(3,7,4,8);
		g.drawLine(6,9,9,6);
		g.drawLine(12,3,13,2);
		
            }
        }
	
        g.translate(-x,-y);
    }

    void drawRadiobutton(Graphics g, int x, int y, boolean active, boolean set,
                         boolean trinary, boolean state, boolean pushed)
    {
        int radioImage;

        // Loads any radio bitmaps not yet present; the array is static, so once all six are loaded
        // this call only scans the slots.
        loadMacImages();

        //
        // MacOS needs to have the disabled versions of the radio button
        // imaged as "set" and "unset".
        //
        if (state) {

        // Enabled case: trinary uses an unset bitmap (the Down one when active) because the mixed
        // bar is overlaid afterwards; otherwise set picks the On bitmaps and active the Down ones,
        // so set=true and active=false gives kMacRadioUpOn.
        if (trinary && active)
            radioImage = kMacRadioDownOff;
        else if (trinary && !active)
            radioImage = kMacRadioUpOff;
        else if (set && active)
            radioImage = kMacRadioDownOn;
        else if (set && !active)
            radioImage = kMacRadioUpOn;
        else if (!set && active)
                radioImage = kMacRadioDownOff;
            else
                radioImage = kMacRadioUpOff;
        } else {
            // Disabled case ignores active; a tri-state button gets kMacRadioDisOff even when set,
            // matching the enabled case's use of an Off bitmap for trinary.
            if (set && !trinary)
                radioImage = kMacRadioDisOn;
            else
                radioImage = kMacRadioDisOff;
        }

        // A slot whose image is still null is skipped, leaving only the mixed bar, if any.
        if (sMacRadioImages[radioImage] != null) {
            boolean b;
            // When the java.vendor property contains the tested text, the bitmap is waited on
            // through a MediaTracker before drawing; other runtimes draw it straight away.
            String val = System.getProperty("java.vendor");
            if (val.indexOf("Apple")!=-1) b = true;
            else b = false;
            if (b) {
                waitForImage(sMacRadioImages[radioImage]);
            }
            g.drawImage(sMacRadioImages[radioImage], x, y, this);
	}
        // drawMixedMark uses coordinates relative to the button, so the origin is moved to (x, y)
        // around the call.
        if (trinary)
            {
            g.translate(x, y);
            drawMixedMark(g, active, state);
            g.translate(-x, -y);
            }
    }

    /**
     * Draws a two-row bar on rows 5 and 6 from column 3 to 8, black when state is true and
     * SHADE_88 when not. An enabled mark also gets a one-pixel edge below and to the right, darker
     * (SHADE_55) when active.
     */
    private void drawMixedMark(Graphics g, boolean active, boolean state)
        {
	if (state) g.setColor(MacColors.BLACK);
	else g.setColor(MacColors.SHADE_88);
	g.drawLine(3,5,8,5);
	g.drawLine(3,6,8,6);
	
	if (state) {
	    g.setColor((active) ? MacColors.SHADE_55 : MacColors.SHADE_AA);
	    g.drawLine(4,7,8,7);
	    g.drawLine(9,6,9,7);
	}
    }

    /**
     * orient 0 draws black edges at the left and right of r, and any other orient at the top and
     * bottom. state false fills the rest flat with SHADE_EE; state true draws a sunken shading.
     */
    void drawScrollTrack(Graphics g, Rectangle r, int part, int orient,
                         boolean pressed, boolean state)
    {
	// Empty rectangles return before any translate, so there is nothing to undo.
	if ( r.isEmpty() )
            return;

        g.translate(r.x,r.y);

	if( orient == 0) {
            g.setColor(MacColors.BLACK);
	    g.drawLine(0,0,0,r.height-1);
	    g.drawLine(r.width-1,0,r.width-1,r.height-1);
	
            if (!state) {
		g.setColor(MacColors.SHADE_EE);
		g.fillRect(1,0,r.width-2,r.height);
            }
            else {

		// For part 3 the shading is shifted down one pixel and shifted back before the final
		// translate, so the caller's origin is still restored.
		if ( part == 3 ) g.translate(0,1);

		g.setColor(MacColors.SHADE_77);
		g.drawLine(1,r.height-1,1,0);
		g.drawLine(2,0,r.width-3,0);
	    
		g.setColor(MacColors.SHADE_CC);
		g.drawLine(r.width-2,0,r.width-2,r.height-1);
	    
		g.setColor(MacColors.SHADE_88);
		g.drawLine(2,r.height-1,2,1);
		g.drawLine(3,1,r.width-4,1);
	    
		g.setColor(MacColors.SHADE_BB);
		g.drawLine(r.width-3,1,r.width-3,r.height-1);
	    
		g.setColor(MacColors.SHADE_AA);
		// The fill from (3,2) covers columns 3 to width-4, between the SHADE_88 line at column 2
		// and the SHADE_BB line at width-3.
		g.fillRect(3,2,r.width-6,r.height-2);
		
		if ( part == 3 ) g.translate(0,-1);

            }
	}
	else {

	    g.setColor(MacColors.BLACK);
	    g.drawLine(0,0,r.width-1,0);
	    g.drawLine(0,r.height-1,r.width-1,r.height-1);
	    
	    if ( ! state ) {
		g.setColor(MacColors.SHADE_EE);
		g.fillRect(0,1,r.width,r.height-2);
            }
            else {
		if (part == 3) {
                    // Shift right by one pixel for part 3.
                    g.translate(1, 0);
                }

		g.setColor(MacColors.SHADE_77);
		g.drawLine(r.width-1,1,0,1);
		g.drawLine(0,2,0,r.height-3);
	    
		g.setColor(MacColors.SHADE_CC);
		g.drawLine(0,r.height-2,r.width-1,r.height-2);
	    
		g.setColor(MacColors.SHADE_88);
		g.drawLine(r.width-1,2,1,2);
		g.drawLine(1,3,1,r.height-4);
	    
		g.setColor(MacColors.SHADE_BB);
		g.drawLine(1,r.height-3,r.width-1,r.height-3);
	    
		g.setColor(MacColors.SHADE_AA);
		g.fillRect(2,3,r.width-2,r.height-6);
                
                if (part == 3)
                    g.translate(-1, 0);
	    }
	}
        g.translate(-r.x,-r.y);
    }

    //----------------------------
    //the following deal with slider
    //----------------------------
  
    void drawSliderTrack(Graphics g, Rectangle r, int dir, int orient, 
                         boolean state)
    {
	// Empty rectangles return before the translate.
	if ( r.isEmpty() )
            return;

        g.translate(r.x,r.y);
        g.setColor(MacColors.BLACK);

	if(state) {

	    // dir 2 closes the groove at the far edge (right or bottom) with a short cap; any other
	    // dir puts the cap at offset 0 and runs the lines from 1 to the full length.
	    if( dir == 2) {
		// The groove is three pixels wide: black lines at offsets 4 and 8, SHADE_AA fill in rows 5
		// to 7 and a SHADE_CC line at offset 3.
		if( orient == 0) {       // ORIENT_HORIZONTAL
		    g.drawLine(0,4,r.width-2,4);
		    g.drawLine(0,8,r.width-2,8);
		    g.drawLine(r.width-1,5,r.width-1,7);
	    
		    g.setColor(MacColors.SHADE_CC);
		    g.drawLine(0,3,r.width-1,3);
		    g.drawLine(r.width,4,r.width-1,4);
	    
		    g.setColor(MacColors.SHADE_AA);
		    g.fillRect(0,5,r.width-1,3);
		}
		else {
		    g.drawLine(4,0,4,r.height-2);
		    g.drawLine(8,0,8,r.height-2);
		    g.drawLine(5,r.height-1,7,r.height-1);
	    
		    g.setColor(MacColors.SHADE_CC);
		    g.drawLine(3,0,3,r.height-1);
		    g.drawLine(4,r.height,4,r.height-1);
	    
		    g.setColor(MacColors.SHADE_AA);
		    g.fillRect(5,0,3,r.height-1);
		}
	    }
	    else {
		if( orient == 0) {    // ORIENT_HORIZONTAL
		    g.drawLine(1,4,r.width,4);
		    g.drawLine(1,8,r.width,8);
		    g.drawLine(0,5,0,7);
	    
		    g.setColor(MacColors.SHADE_CC);
		    g.drawLine(0,3,r.width,3);
		    g.drawLine(0,4,0,4);
		    g.drawLine(-1,4,-1,7);
	    
		    g.setColor(MacColors.SHADE_AA);
		    g.fillRect(1,5,r.width,3);
		}
		else {
		    g.drawLine(4,1,4,r.height);
		    g.drawLine(8,1,8,r.height);
		    g.drawLine(5,0,7,0);
	    
		    g.setColor(MacColors.SHADE_CC);
		    g.drawLine(3,0,3,r.height);
		    g.drawLine(4,0,4,0);
		    g.drawLine(4,-1,7,-1);
	    
		    g.setColor(MacColors.SHADE_AA);
		    g.fillRect(5,1,3,r.height);
		}
	    }
	}
        g.translate(-r.x,-r.y);
    }

    /**
     * Draws the scroll thumb.  The thumb body is inset by one pixel on each
     * side across the scrolling direction; the black outline is drawn along
     * the bounds.
     */
    void drawScrollThumb(Graphics g, Rectangle r, int orient, boolean hasFocus,
                         boolean over, boolean armed)
    {
	if ( r.isEmpty() )
            return;

	g.translate(r.x,r.y);

	//establish extents of actual thumb
	int x;
	int y;
	int w;
	int h;
	// The thumb body is inset one pixel across the scrolling direction: for orient 0 a 20x50 r
	// gives x=1, w=18, h=50.
	if (orient == 0) {
	    x = 1;
	    y = 0;
	    w = r.width-2;
	    h = r.height;
	} else {
	    x = 0;
	    y = 1;
	    w = r.width;
	    h = r.height-2;
	}

	// When over, a raised body is drawn whose tones darken with hasFocus; otherwise the body is
	// cleared to SHADE_EE, the same color drawScrollTrack uses when state is false, and no ridges
	// are drawn.
	if (over) {
	    //-- light rim
	    Color color = (hasFocus) ? MacColors.SHADE_AA : MacColors.SHADE_CC;
            Color color2 = (hasFocus) ? MacColors.SHADE_55 : MacColors.SHADE_77;
            Color color3 = (hasFocus) ? MacColors.SHADE_77 : MacColors.SHADE_AA;

	    g.setColor(color);
	    g.drawLine(x,y+h-2,x,y);
	    g.drawLine(x+1,y,x+w-2,y);
	    
	    g.setColor(color2);
	    
	    g.drawLine(x+w-1,y+1,x+w-1,y+h-1);
	    g.drawLine(x+w-2,y+h-1,x+1,y+h-1);
	    
	    g.setColor(color3);
	    
	    g.drawLine(x,y+h-1,x,y+h-1);
	    g.drawLine(x+w-1,y,x+w-1,y);
	    
	    // Still in color3, this fill covers the body inside the one-pixel rim.
	    g.fillRect(x+1,y+1,w-2,h-2);
	    
	}
	else {
	    // Clear the extents of the thumb body.
	    g.setColor(MacColors.SHADE_EE); 
            g.fillRect(x,y,w,h);
	}
	
	//black outline
        // The thumb's outer bounds
	g.setColor(MacColors.BLACK);    
	if (orient == 0) {
	    // When over, the outline extends one pixel beyond r at both ends along the scrolling
	    // direction (rows -1 to height for orient 0), closing the thumb's ends; otherwise only the
	    // two side lines are drawn.
	    if (over)
		g.drawRect(0,-1,r.width-1,r.height+1);
	    else {
		g.drawLine(0,0,0,r.height-1);
		g.drawLine(r.width-1,0,r.width-1,r.height-1);
	    }
	} else {
	    if (over)
		g.drawRect(-1,0,r.width+1,r.height-1);
	    else {
		g.drawLine(0,0,r.width-1,0);
		g.drawLine(0,r.height-1,r.width-1,r.height-1);
	    }
	}

	g.translate(-r.x,-r.y);

        // The origin is restored first because drawThumbKnurl positions the ridges from r's own x
        // and y.
        if ( over )
            drawThumbKnurl(g, r, orient, hasFocus);
    }

    int sliderThumbLength()
    {
        // 15 pixels, matching the width of the fixed outline drawSliderThumb draws whatever r's
        // size is.
        return 15;
    }

    void drawSliderThumb(Graphics g, Rectangle r, int orient, boolean focus, 
                         boolean vis, boolean over)
    {
	if ( r.isEmpty() )
            return;

        g.translate(r.x,r.y);

	int x = 0;
	int y = 1;
	int w = r.width;
	int h = r.height-2;

        // Nothing is drawn when vis is false; the thumb is fixed pixel art placed at r's top-left,
        // so r's size matters only for the empty check.
        if ( vis ) {
	    if( orient == 0) {      // HORIZONTAL

		g.setColor(MacColors.BLACK);
		//outline
		g.drawLine(1,0,13,0);
		g.drawLine(0,1,0,9);
		g.drawLine(0,9,6,15);
		g.drawLine(6,15,8,15);
		g.drawLine(8,15,14,9);
		g.drawLine(14,1,14,9);
	    
		g.setColor(MacColors.SHADE_AA);
		
		// Tapering rows form the pointer below the body: i=0 spans columns 3 to 11 on row 10, and
		// i=4 only column 7 on row 14.
		for(int i=0; i<5; i++) {
		    g.drawLine(3+i,10+i,11-i,10+i);
		}
		// The body fill covers columns 2 to 12 and rows 2 to 9.
		g.fillRect(2,2,11,8);

		// The white dots with the SHADE_CC and SHADE_55 columns at 4 to 9 form three grip ridges,
		// each a light column beside a dark one.
		g.setColor(MacColors.WHITE);
		g.drawLine(1,1,1,1);    
		g.drawLine(4,3,4,3);    
		g.drawLine(6,3,6,3);    
		g.drawLine(8,3,8,3); 

		g.setColor(MacColors.SHADE_CC);
	    
		g.drawLine(2,1,12,1);        
		g.drawLine(1,2,1,9);        
		g.drawLine(4,4,4,8);        
		g.drawLine(6,4,6,8);        
		g.drawLine(8,4,8,8); 
	    
		g.setColor(MacColors.SHADE_55);
		
		g.drawLine(5,4,5,9);        
		g.drawLine(7,4,7,9);        
		g.drawLine(9,4,9,9); 
		
		g.setColor(MacColors.SHADE_77);
		
		g.drawLine(2,10,6,14);        
		g.drawLine(6,14,8,14);        
		g.drawLine(8,14,13,9);        
		g.drawLine(13,9,13,2);        
		
		g.setColor(MacColors.SHADE_DD);
		g.drawLine(13,1,13,1);    
	    }
	    else {       // VERTICAL
		// The vertical art is the horizontal art with x and y swapped, so the pointer faces right
		// instead of down.
		g.setColor(MacColors.BLACK);    
		g.drawLine(0,1,0,13);
		g.drawLine(1,0,9,0);
		g.drawLine(9,0,15,6);
		g.drawLine(15,6,15,8);
		g.drawLine(15,8,9,14);
		g.drawLine(1,14,9,14);
	    
		g.setColor(MacColors.SHADE_AA);
		
		// i=0 spans rows 3 to 11 in column 10, narrowing to row 7 alone in column 14.
		for(int i=0; i<5; i++) {
		    g.drawLine(10+i,3+i,10+i,11-i);
		}
		g.fillRect(2,2,8,11);
		
		g.setColor(MacColors.WHITE);
		g.drawLine(1,1,1,1);    
		g.drawLine(3,4,3,4);    
		g.drawLine(3,6,3,6);    
		g.drawLine(3,8,3,8);    
		
		g.setColor(MacColors.SHADE_CC);
	    
		g.drawLine(1,2,1,12);
		g.drawLine(2,1,9,1);            
		g.drawLine(4,4,8,4);          
		g.drawLine(4,6,8,6);        
		g.drawLine(4,8,8,8);          
		
		g.setColor(MacColors.SHADE_55);
		
		g.drawLine(4,5,9,5);
		g.drawLine(4,7,9,7);
		g.drawLine(4,9,9,9);            
		
		g.setColor(MacColors.SHADE_77);
		g.drawLine(10,2,14,6);        
		g.drawLine(14,6,14,8);        
		g.drawLine(14,8,9,13);        
		g.drawLine(9,13,2,13);        
		
		g.setColor(MacColors.SHADE_DD);
		g.drawLine(1,13,1,13);    
	    }
	}
	g.translate(-r.x,-r.y);
    }

    void drawScrollArrowButton(Graphics g, Rectangle r, boolean focus, 
                               boolean pressed, boolean over, int dir, 
                               int orient)
    {
	if ( r.isEmpty() )
            return;

        //this maps NextUp, PrevDown, etc to left, right, up, down
        int direction;
        // dir 0 gives DIR_UP for orient 0 and DIR_DOWN otherwise; any other dir gives DIR_LEFT for
        // orient 0 and DIR_RIGHT otherwise.
        if (dir == 0)
            if (orient == 0)
                direction = DIR_UP;
            else
                direction = DIR_DOWN;
        else
            if (orient == 0)
                direction = DIR_LEFT;
            else
                direction = DIR_RIGHT;

        g.translate(r.x,r.y);

	// Pressed buttons get a shaded rim and fill, darker with focus, and leave BLACK current so the
	// arrow is drawn black.
	if ( pressed ) {
	    //-- light rim
	    Color color = (focus) ? MacColors.SHADE_55 : MacColors.WHITE;
            Color color2 = (focus) ? MacColors.SHADE_99 : MacColors.SHADE_BB;
            Color color3 = (focus) ? MacColors.SHADE_77 : MacColors.SHADE_DD;
            
	    g.setColor(MacColors.BLACK);    //black outline
	    g.drawRect(0,0,r.width-1,r.height-1);
	    
	    g.setColor(color);
	    g.drawLine(1,r.height-2,1,1);
	    g.drawLine(2,1,r.width-3,1);
	    
	    g.setColor(color2);
	    
	    g.drawLine(r.width-2,2,r.width-2,r.height-2);
	    g.drawLine(r.width-3,r.height-2,2,r.height-2);
	    
	    g.setColor(color3);
	    g.drawLine(1,r.height-2,1,r.height-2);
	    g.drawLine(r.width-2,1,r.width-2,1);
	    g.fillRect(2,2,r.width-4,r.height-4);
	    
	    g.setColor(MacColors.BLACK);
	}
	else {
	    g.setColor(MacColors.BLACK);
	    g.drawRect(0,0,r.width-1,r.height-1);

	    // dark rim on the side facing the track
	    g.setColor(MacColors.SHADE_55);
	    // The SHADE_55 line overwrites one side of the black outline: the bottom for DIR_UP, the
	    // top for DIR_DOWN, the right for DIR_LEFT and the left for DIR_RIGHT.
	    switch(direction) {
	      case DIR_UP:
		g.drawLine(1,r.height-1,r.width-2,r.height-1);
		break;
	      case DIR_DOWN:
		g.drawLine(1,0,r.width-2,0);
		break;
	      case DIR_LEFT:
		g.drawLine(r.width-1,1,r.width-1,r.height-2);
		break;
	      case DIR_RIGHT:
		g.drawLine(0,1,0,r.height-2);
		break;
	    }

	    // fill
	    g.setColor(MacColors.SHADE_EE);
	    g.fillRect(1,1,r.width-2,r.height-2);

	    // shadow
	    g.setColor(MacColors.SHADE_88);
	}

        // Unpressed buttons leave SHADE_88 current, so their arrow is gray; drawScrollArrow is
        // called after the origin is restored because it adds r.x and r.y itself.
        g.translate(-r.x,-r.y);

	//draw arrow
        drawScrollArrow(g, r, direction);
    }

    //-------------- private methods ----------------
    /**
     * Draw the ridges on the thumb of scrollbars and sliders
     */
    private void drawThumbKnurl(Graphics g, Rectangle r, int orient, 
                                boolean focus)
    {
	// The knurl is a square patch centred along the thumb, cut down to the thumb's size across it
	// when the thumb is narrower than the square.
	Rectangle knurl = new Rectangle();
	Color fill = (focus) ? MacColors.SHADE_CC : MacColors.SHADE_EE;
	Color shade = (focus) ? MacColors.SHADE_AA : MacColors.SHADE_CC;
	Color dark = (focus) ? MacColors.SHADE_22 : MacColors.SHADE_55;
	
	if (orient == 1) {
	    // orient 1 uses side r.height, centred horizontally; r = (0,0,40,15) gives knurl
	    // (12,0,15,15).
	    knurl.setBounds(r.x + (r.width - r.height)/2, r.y, r.height, r.height);
	    
	    if( knurl.width > r.width )
		knurl.width = r.width;
	} else {
	    knurl.setBounds(r.x, r.y + (r.height - r.width)/2, r.width, r.width);
	    
	    if (knurl.height > r.height)
		knurl.height = r.height;
	}
        
        // An empty knurl returns before the translate, so nothing needs undoing.
        if (knurl.isEmpty())
            return;

	g.translate(knurl.x, knurl.y);

	if ( orient == 0) {
	    // One ridge every two pixels while i < height-5; a 15-pixel knurl gives ridges at 4, 6 and
	    // 8, each a fill dot, a shade line and a dark line one pixel further on.
	    for( int i=4; i<knurl.height-5; i+=2 ) {
		g.setColor(fill);
		g.drawLine(4,i,4,i);
		
		g.setColor(shade);
		g.drawLine(5,i,knurl.width-6,i);
		
		g.setColor(dark);
		g.drawLine(5,i+1,knurl.width-5,i+1);
	    }
	}
	else {
	    // The same pattern turned 90 degrees for orient 1, stepping along x.
	    for( int i=4; i<knurl.width-5; i+=2 ) {
		g.setColor(fill);
		g.drawLine(i,4,i,4);

		g.setColor(shade);
		g.drawLine(i,5,i,knurl.height-6);
		
		g.setColor(dark);
		g.drawLine(i+1,5,i+1,knurl.height-5);
	    }
	}

	g.translate(-knurl.x, -knurl.y);
    }

    /**
     * Draws a filled triangle in the current color, centred in r with a base of r.width/2 pixels;
     * the caller's color choice decides the arrow color.
     */
    private void drawScrollArrow(Graphics g, Rectangle r, int direction)
    {
	int half = r.width / 2;
	// evenWidth tests half, not r.width: an even half gives a two-pixel tip, and an odd half a
	// one-pixel tip.
	boolean evenWidth = (half % 2 == 0);

	// count is the number of rows from tip to base. For r.width 16: half 8, count 4, side 3,2,1,0
	// and point 4,5,6,7, so rows widen from 2 to 8 pixels. For r.width 15: half 7, count 4, and
	// rows are 1, 3, 5 and 7 pixels wide.
	int count = (evenWidth) ? ((half/2)) : ((half/2+1));
	int side[] = new int[count];
	int point[] = new int[count];

	if (evenWidth) {
	    side[0] = count-1;
	    point[0] = count;
	}
	else {
	    side[0] = count-1;
	    point[0] = count-1;
	}
	
	for( int i=1; i<count; i++) {
	    side[i] = side[i-1]-1;
	    point[i] = point[i-1]+1;
	}

	// These offsets centre the base across r and the rows along it: width 16 gives halfOffset 4
	// and countOffset 6.
	int halfOffset = (r.width-half)/2;
	int countOffset = (r.width-count)/2;

	if (direction != DIR_UP && direction != DIR_DOWN) {
	    g.translate(countOffset+r.x,halfOffset+r.y);
	    for( int i=0; i<count; i++) {
		// DIR_LEFT puts the tip (row 0) in the first column; DIR_RIGHT reverses the rows, so the
		// base comes first.
		int row = (direction==DIR_LEFT) ? i : count-i-1;
		g.drawLine(i,side[row],i,point[row]);
	    }
	    g.translate(-countOffset-r.x,-halfOffset-r.y);
	} else {
	    g.translate(halfOffset+r.x,countOffset+r.y);
	    for( int i=0; i<count; i++) {
		// DIR_UP puts the tip on the top row; DIR_DOWN puts the base there.
		int row = (direction==DIR_UP) ? i : count-i-1;
		g.drawLine(side[row],i,point[row],i);
	    }
	    g.translate(-halfOffset-r.x,-countOffset-r.y);
	}
    }
    
    /**
     * Load the images used to display radio buttons for MacOS.
     */
    private void loadMacImages()
    {
        // Slot i gets resources/MacRadio<i>.gif, matching the kMacRadio index; only empty slots
        // are requested, so a slot still null is tried again on the next call.
        if (sMacRadioImages == null)
            sMacRadioImages = new Image[6];

        ResLoader res = null;
        for (int i = 0; i < 6; i++)
            {
            if (sMacRadioImages[i] == null)
                {
                // The ResLoader is created only when some slot needs loading, and only then is
                // waitForPendingImages called, so later calls do no waiting.
                if (res == null)
                    res = new ResLoader(this);

                sMacRadioImages[i] = res.loadImage("resources/MacRadio" + i + ".gif");
                }
            }

        if (res != null)
            res.waitForPendingImages();
    }

    //-------------------------------
    //pops and choice
    //-------------------------------

    void drawPopupControl(Graphics g, Rectangle r, String value, boolean hasFocus, boolean state, boolean isEditable)
    {
         // For determining the label placement and displayed width.
        FontMetrics fm = g.getFontMetrics();

	int w;

	int h = r.height;

	w = r.width;

	// The right-hand square of side h holds the arrow, and the text area is everything to its
	// left; w=100, h=20 gives startArrow 80 and an arrow box at (80,0,20,20).
	int startArrow = w - h;

	g.translate(r.x,r.y);

	// Corner pixels use color ID 6, as in drawTextButtonBevel, beneath the cut-corner border drawn
	// next.
	g.setColor(getColor(6));
        g.drawLine(0,0,1,0);
        g.drawLine(0,1,0,1);
        g.drawLine(0,h-2,0,h-1);
        g.drawLine(1,h-1,1,h-1);
        g.drawLine(w-2,h-1,w-1,h-1);
        g.drawLine(w-1,h-2,w-1,h-2);
        g.drawLine(w-1,1,w-1,0);
        g.drawLine(w-2,0,w-2,0);


	// color through color8 are the same for both hasFocus values, so focus does not change the
	// enabled frame; only the label color depends on it, through drawLabel.
	if ( state ) {

	    //------------
	    //the outline of the button
	    //------------

	    Color color = (hasFocus) ? MacColors.SHADE_DD : MacColors.SHADE_DD;
            Color color2 = (hasFocus) ? MacColors.BLACK : MacColors.BLACK;
            Color color3 = (hasFocus) ? MacColors.SHADE_22 : MacColors.SHADE_22;
			   
            Color color4 = (hasFocus) ? MacColors.WHITE : MacColors.WHITE;
	    Color color5 = (hasFocus) ? MacColors.SHADE_EE : MacColors.SHADE_EE;
            Color color6 = (hasFocus) ? MacColors.SHADE_BB : MacColors.SHADE_BB;
            Color color7 = (hasFocus) ? MacColors.SHADE_AA : MacColors.SHADE_AA;
            Color color8 = (hasFocus) ? MacColors.SHADE_77 : MacColors.SHADE_77;
	    
	    //highlight
	    g.setColor(color4);               
	    g.drawLine(1,h-3,1,2);
	    g.drawLine(2,1,startArrow-3,1);
	    g.drawLine(startArrow,h-4,startArrow,2);
	    g.drawLine(startArrow+1,2,w-4,2);

	    g.setColor(color5);
	    g.drawLine(startArrow-2,1,startArrow-2,1);

	    g.setColor(color6);
	    g.drawLine(w-3,1,w-3,1);
	    g.drawLine(startArrow-1,h-2,startArrow-1,h-2);
	
	    g.setColor(color7);
	    g.drawLine(2,h-2,startArrow-2,h-2);
	    g.drawLine(startArrow-2,h-3,startArrow-2,2);
	    g.drawLine(startArrow+1,h-3,w-4,h-3);
	    g.drawLine(w-3,h-4,w-3,3);
	    g.drawLine(w-2,2,w-2,2);
	    
	    g.setColor(color8);
	    g.drawLine(startArrow,h-2,w-3,h-2);
	    g.drawLine(w-3,h-3,w-3,h-3);
	    g.drawLine(w-2,h-3,w-2,3);

	    g.setColor(color);
	    // Two fills: the text area covers columns 2 to startArrow-3, and the arrow box from
	    // startArrow+1 to w-4 on rows 3 to h-4.
	    g.fillRect(2,2,startArrow-4,h-4);
	    g.fillRect(startArrow+1,3,h-4,h-6);  

	    // Still in color, these lines fill column startArrow-1 and row 1 above the arrow box.
	    g.drawLine(startArrow,h-3,startArrow-1,h-3);
	    g.drawLine(startArrow-1,h-4,startArrow-1,1);
	    g.drawLine(startArrow,1,w-4,1);
	    
	    //black border
	    g.setColor(color2);
	    g.drawLine(3,0,w-4,0);
	    g.drawLine(w-2,1,w-2,1);
	    g.drawLine(w-1,3,w-1,h-4);
	    g.drawLine(w-2,h-2,w-2,h-2);
	    g.drawLine(w-4,h-1,3,h-1);
	    g.drawLine(1,h-2,1,h-2);
	    g.drawLine(0,h-4,0,3);
	    
	    // The arrow drawn after this is in color2 (black), the color still current, centred in the
	    // h-by-h box at startArrow.
	    g.drawLine(1,1,1,1);
	    
	    //draw arrow 
	    drawScrollArrow(g,new Rectangle(startArrow,0,h,h),DIR_DOWN);
	    //inner shade
	    g.setColor(color3);
	    g.drawLine(2,0,2,0);
	    g.drawLine(w-3,0,w-3,0);
	    g.drawLine(w-1,2,w-1,2);
	    g.drawLine(w-1,h-3,w-1,h-3);
	    g.drawLine(w-3,h-1,w-3,h-1);
	    g.drawLine(2,h-1,2,h-1);
	    g.drawLine(0,h-3,0,h-3);
	    g.drawLine(0,2,0,2);
	    
	} else {
	    g.setColor(MacColors.SHADE_DD);
	    g.fillRect(1,1,w-2,h-2);
	    g.setColor(MacColors.SHADE_88);
	    g.drawLine(2,0,w-3,0);
	    g.drawLine(w-2,1,w-2,1);
	    g.drawLine(w-1,2,w-1,h-3);
	    g.drawLine(w-2,h-2,w-2,h-2);
	    g.drawLine(w-3,h-1,2,h-1);
	    g.drawLine(1,h-2,1,h-2);
	    g.drawLine(0,h-3,0,2);
	    g.drawLine(1,1,1,1);
	    // Disabled popups draw a flat SHADE_DD face with a SHADE_88 outline and a line at
	    // startArrow-2, but no arrow.
	    g.drawLine(startArrow-2,1,startArrow-2,h-2);
	}

	// After the frame, the label is fitted to (w - h) - 4 pixels, the text area less a margin (76
	// for w=100, h=20), and starts 4 pixels in from r.x.
	g.translate(-r.x,-r.y);
 
        //----------
        // Draw the label string, shortened if it's too long.
        //----------
        String displayString = shortenString(value, fm, (w-h) - 4);

        // Set the origin at the beginning of the string.
        int xOrigin = r.x + 4;

        // This is the normal behavior.
        int yOrigin = r.y + fm.getAscent() + fm.getLeading() + 2;

        // CJK line spacing adjustment.
        if ((fm.getLeading() > (fm.getMaxAscent() >> 1) &&
            (Locale.getDefault().equals(Locale.JAPAN) ||
             Locale.getDefault().equals(Locale.JAPANESE))))
            {
            // In a Japanese locale with a font whose leading exceeds half its max ascent, yOrigin
            // changes by maxAscent/8 minus leading; maxAscent 16 and leading 10 give 2 - 10, so
            // yOrigin decreases by 8.
            yOrigin += (fm.getMaxAscent() >> 3) - fm.getLeading();
            }

        // hasFocus is passed as the active flag, so an enabled, focused popup gets WHITE text and
        // a disabled one SHADE_88.
        drawLabel(g, displayString, xOrigin, yOrigin, hasFocus, state);
    }

    /**
     * Draws only the h-by-h arrow button at the right end of r; the area to its left is not
     * painted here.
     */
    void drawComboControl(Graphics g, Rectangle r, boolean hasFocus, boolean state, boolean isEditable)
    {
	int w = r.width;
	int h = r.height;

	// startArrow is absolute here (r.x is added), because the origin moves straight to the arrow
	// box; r=(10,5,120,22) gives startArrow 108.
	int startArrow = r.x + w - h;
	int startY = r.y + 0;

	Color fillGray = MacColors.SHADE_DD;   //fill
	Color edgeBlack = MacColors.BLACK;	   //outside edge
	Color edgeWhite = MacColors.WHITE;  	   //inside edge
	Color shadeGray = MacColors.SHADE_AA;  //lines next to outside edge
	Color divider = MacColors.SHADE_77; 	   //divider line
	
	g.translate(startArrow, startY);
	
	//Edge start here (w/center segment)
	g.setColor(getColor(6));
	// Color ID 6 paints two columns just left of the box, at -2 and -1, and then the box's corner
	// pixels.
	g.fillRect(0-2,0,0+2,0+h);
	
	//corner pixels
	g.drawLine(0+0,0+0,0+1,0+0);
	g.drawLine(0+0,0+1,0+0,0+1);
	g.drawLine(h-2,0+0,h-2+1,0+0);
	g.drawLine(h-1,0+1,h-1,0+1);
	g.drawLine(0+0,h-1,0+1,h-1);
	g.drawLine(0+0,h-2,0+0,h-2);
	g.drawLine(h-2,h-1,h-2+1,h-1);
	g.drawLine(h-1,h-2,h-1,h-2);
	    
	//Draw edges for border.	
	if (state)
	    g.setColor(edgeBlack);
	else
	    g.setColor(MacColors.SHADE_88);
	    
	//Outside border
	g.drawLine(0+2,0+0,h-2-1,0+0);

	// The outside border skips the corner pixels, giving the same cut corners as the text button;
	// state false draws it in SHADE_88 instead of black.
	g.drawLine(h-2,0+1,h-2,0+1);
	g.drawLine(h-2+1,0+2,h-2+1,h-2-1);
	g.drawLine(h-2,h-2,h-2,h-2);
	g.drawLine(h-2-1,h-2+1,0+2,h-2+1);
	g.drawLine(0+1,h-2,0+1,h-2);
	g.drawLine(0+0,h-2-1,0+0,0+2);
	g.drawLine(0+1,0+1,0+1,0+1);
	
	//White inside edge
	g.setColor(edgeWhite);
	g.drawLine(0+2,h-2-2,0+2,0+2);
	g.drawLine(0+2+1,0+2,h-2-2,0+2);
	    
	//Lighter edge
	g.setColor(shadeGray);
	g.drawLine(h-2-1,0+1,h-2,0+2);
	g.drawLine(h-2-1,0+1+2,h-2-1,h-2-2);
	g.drawLine(h-2-2,h-2-1,0+1+2,h-2-1);
		    
	g.setColor(divider);
	g.drawLine(0+2,h-2,h-2-1,h-2);
	g.drawLine(h-2-1,h-2-1,h-2-1,h-2-1);
	g.drawLine(h-2,h-2-1,h-2,0+1+2);
    
	//This is the center gray box.
	g.setColor(fillGray);
	g.drawLine(0+2,h-2-1,0+2,h-2-1);
	g.drawLine(0+1,h-2-1,0+1,0+2);
	g.drawLine(0+2,0+1,h-2-2,0+1);
	g.drawLine(h-2-1,0+1+1,h-2-1,0+1+1);
    
	// The centre fill starts at (3,3) with side h-6, inside the white and gray edges.
	g.fillRect(0+1+2,0+1+2,h-2-4,h-2-4);

	//Arrow color
	if (state)
	    g.setColor(edgeBlack);
	else
	    g.setColor(MacColors.SHADE_88);

	// The arrow fills the full h-by-h box, in black when state is true and in SHADE_88 otherwise,
	// the color set just above.
	drawScrollArrow(g,new Rectangle(0,0,h,h),DIR_DOWN);
	
	g.translate(-startArrow, -startY);
    }
}
