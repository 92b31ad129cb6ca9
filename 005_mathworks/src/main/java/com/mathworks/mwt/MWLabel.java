/*
 * Draws a label whose text may span several lines split on '\n' and '\r'. Each line is aligned
 * horizontally on its own, and the block of lines is aligned vertically. The preferred size is the
 * widest line by the line count times the font's full line height, with a fixed 70x20 default when
 * no font or text is set. Painting fills the background when opaque and draws in the foreground
 * color, or through Decorations.drawLabel when disabled. On the Mac under a Japanese locale, the
 * line height of a single line is tightened when the font's leading is large.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Locale;

public class MWLabel extends MWCanvas {

    //
    // Constants
    //
    
    public static final int LEFT   = 0;
    /**
     * CENTER is shared by horizontal and vertical alignment.
     */
    public static final int CENTER = 1;
    public static final int RIGHT  = 2;

    // Vertical Alignment
    public static final int TOP    = 0;
    public static final int BOTTOM = 2;
    /**
     * Vertical-only mode: centers the text like CENTER, but moves the baseline down by the font's
     * leading and skips the Mac line-height adjustment.
     */
    public static final int TEXT_FIELD_CENTER = 3;    

    //
    // Members
    //
    
    private String fText;
    private int fAlignment;
    private int fVerticalAlignment = CENTER;
    /**
     * fTextX and fTextY are recomputed on each paint and hold the origin of the last line drawn.
     */
    private int fTextX;

    private int fTextY;

    //
    // Constructors
    //
    
    public MWLabel(String text, int alignment) {
        setText(text);
        setAlignment(alignment);
    }

    public MWLabel(String text) {
        this(text, LEFT);
    }

    public MWLabel() {
        // Starts with empty text, which counts as zero lines and so gives a preferred size of 0x0
        // once a font is set.
        this("", LEFT);
    }

    //
    // Public Methods
    //
    
    public String getText() {
        return fText;
    }
    
    public void setText(String text) {
        fText = text;
        repaint();
    }

    public int getAlignment() {
        return fAlignment;
    }
    
    /**
     * Any value other than the three horizontal constants is stored as LEFT, e.g. setAlignment(3)
     * gives LEFT.
     */
    public void setAlignment(int alignment) {
        switch (alignment) {
        case LEFT:
        case CENTER:
        case RIGHT:
            fAlignment = alignment;
            break;
        default:
            fAlignment = LEFT;
            break;
        }
        repaint();
    }
    
    public int getVerticalAlignment() {
        return fVerticalAlignment;
    }
    
    /**
     * Unknown values fall back to CENTER.
     */
    public void setVerticalAlignment(int alignment) {
        switch (alignment) {
        case TOP:
        case CENTER:
        case BOTTOM:
        case TEXT_FIELD_CENTER:
            fVerticalAlignment = alignment;
            break;
        default:
            fVerticalAlignment = CENTER;
            break;
        }
        repaint();
    }
    
    //
    // MWComponent Methods
    //
    
    private void drawLabel(Graphics graphics, boolean drawLighter) {
      int i = 0;
      int lastIndex = 1;
      int lineHeight, lineCount, stringWidth, paintCounter;
      String graphicsText;
      Dimension size = getSize();
      String text = fText;
      FontMetrics metrics = graphics.getFontMetrics();
      
      lineHeight = metrics.getMaxAscent() + metrics.getMaxDescent() + metrics.getLeading();
      lineCount = getLineCount();

      // Example: with maxAscent 16 and leading 10, 16>>1 is 8 and 10 > 8, so the adjustment
      // applies.
      if((PlatformInfo.isMacintosh()) && metrics.getLeading() > (metrics.getMaxAscent()>>1)) {
        if(lineCount <= 1)
          if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE))
            if (fVerticalAlignment != TEXT_FIELD_CENTER) {
              // Continuing with descent 4: lineHeight 30 becomes 30 - (10 - 2) = 22, and if 22
              // exceeds the component height it drops by another 2 to 20.
              lineHeight -= metrics.getLeading() - (metrics.getMaxAscent()>>3);
              if(lineHeight > size.height)
                lineHeight -= (metrics.getMaxAscent()>>3);
            }
      }
      
      switch(fVerticalAlignment) {
        case TOP:
          fTextY = 0;
          break;
        case BOTTOM:
          fTextY = size.height - (lineHeight * lineCount);
          break;
        default:
          // Also covers TEXT_FIELD_CENTER. Integer division rounds down, and a block taller than
          // the component gives a negative start, so the text spills above the top.
          fTextY = (size.height - (lineHeight * lineCount)) / 2;
          break;
      }
      // drawString takes a baseline y, so adding the maximum ascent moves from the top of the
      // first line to its baseline.
      fTextY += metrics.getMaxAscent();
      
      if(fVerticalAlignment == TEXT_FIELD_CENTER) {
        fTextY += metrics.getLeading();
      }
      paintCounter = fTextY;
      int size2 = text.length();
      
      while(i < size2) {
        lastIndex = i;
        // A "\r\n" pair leaves an empty segment between its two characters, drawn as a blank line;
        // getLineCount counts that line too, so the height stays consistent.
        while(i < size2 && text.charAt(i) != '\n' && text.charAt(i) != '\r') {
          i++;
        }
        stringWidth = metrics.stringWidth(text.substring(lastIndex, i));
        switch(fAlignment) {
          case LEFT:
            fTextX = 0;
            break;
          case CENTER:
            // Example: width 100 and line width 40 give x = 30.
            fTextX = (size.width - (stringWidth)) / 2;
            break;
          case RIGHT:
            fTextX = size.width - stringWidth;
            break;
        }
        graphicsText = text.substring(lastIndex, i);
        if(drawLighter) Decorations.drawLabel(graphics, graphicsText, fTextX, paintCounter, false, false);
        else graphics.drawString(graphicsText, fTextX, paintCounter);
        // Steps past the break character that ended this line.
        i++;
        lastIndex = i;
        paintCounter += lineHeight;
      }
    }

    public void paint(Graphics g) {
        // fill the background when opaque
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getSize().width, getSize().height);
        }
        // With null text only the background is painted.
        if (fText != null) {
            if(isEnabled()) {
              g.setFont(getFont());
              g.setColor(getForeground());
              drawLabel(g, false);
            } else {
              g.setFont(getFont());
              // No color is set here; the disabled look is left to Decorations.drawLabel.
              drawLabel(g, true);
            }
        }
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
    
    public Dimension getPreferredSize() {
        // The 70x20 default survives only when the font or text is null or no metrics are
        // available.
        Dimension size = new Dimension(70, 20);
        Font font = getFont();
        
        if (font != null && fText != null) {
            FontMetrics metrics = getFontMetrics(font);
            
            if (metrics != null) {
                size.width = maxStringWidth(metrics);
                size.height = metrics.getMaxAscent() + metrics.getMaxDescent() + metrics.getLeading();
                // Example: "a\nbc" counts two lines, so the height is twice the line height.
                size.height *= getLineCount();
            }
        }
        
        return size;
    }

    //
    // Internal Methods
    //

    private int maxStringWidth(FontMetrics metrics) {
      int lastIndex = 0;
      int stringWidth;
      int maxWidth = 0;
      int size;
      int i = 0;
      
      size = fText.length();
      
      while(i < size) {
        lastIndex = i;
        // Splits lines exactly as drawLabel does, so the width matches the drawn text.
        while(i < size) {
          if(fText.charAt(i) != '\n' && fText.charAt(i) != '\r') i++;
          else break;
        }
        stringWidth = metrics.stringWidth(fText.substring(lastIndex, i));
        if(maxWidth < stringWidth) maxWidth = stringWidth;
	
        i++;
        lastIndex = i;
      }
      return maxWidth;
    }
    
    /**
     * Counts lines as drawLabel splits them, but ignores trailing breaks: "ab\n" counts 1. Text
     * made only of breaks is counted in full, so "\n\n" counts 2, matching the two empty lines
     * drawLabel paints.
     */
    private int getLineCount() {
      String text = fText;
      boolean lastWasNewline = true;
      int count = 0;
      int i = 0;
      int size = text.length();
      
      if(size == 0)
        return 0;
        
      while(size > 0 && (text.charAt(size - 1) == '\n' || text.charAt(size - 1) == '\r')) {
        size--;
      }
      if(size == 0) size = text.length();
      
      while(i < size) {
        if(text.charAt(i) == '\n' || text.charAt(i) == '\r') {
          if(lastWasNewline) count++;
          lastWasNewline = true;
        } else {
          if(lastWasNewline) {
            count++;
            lastWasNewline = false;
          }
        }
        i++;
      }
      
      return count;
    }
}
