/*
 * Displays a block of text with per-range styles inside an AWT container. It wraps the text into
 * lines, can scroll it, and lets the user select text, copy it and click links. setText stores the
 * characters and, when they begin with <html>, hides the markup and marks anchor text as link
 * runs; all styles are kept as (offset, style word) pairs in fStyleRuns, and wrapText turns the
 * text into line start offsets for a pixel width. paint calls renderLine for each line inside the
 * clip, and renderLine walks the runs to draw visible text with its colors and the selection
 * highlight. Mouse presses go to links, whose hidden value is passed to the shared Matlab
 * interface, to scrollbars, or to selection tracking, and the size and width caches are cleared
 * whenever the text, font or layout options change.
 */
package com.mathworks.toolbox.dastudio.diagView;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.XSelection;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class MLStyledTextLabel extends MWContainer {

   /**
    * Alignment values accepted by setAlignment. renderLine positions each line's first visible run
    * from them, and setAlignment ignores any other value.
    */
   public static final int LEFT = 0;
   public static final int CENTER = 1;
   public static final int RIGHT = 2;
   
   /**
    * Scroll options. NEVER only rewraps on resize. ALWAYS makes layoutScrollbars create both bars
    * and stops removeScrollbar from dropping them. Any other value lets doResize add or remove
    * each bar as the text overflows.
    */
   public static final int SCROLLBAR_NEVER = 0;
   public static final int SCROLLBAR_ALWAYS = 1;
   public static final int SCROLLBAR_ON_DEMAND = 2; 

   
   // STYLE FLAGS
   private final static int SMALLCAPS = 1 << 8;
   /**
    * Together with SMALLCAPS above, these are the low flag bits of a style word, bits 8 down to 0.
    * HIDDEN runs are neither drawn nor measured, LINK runs react to clicks and show a hand cursor,
    * and renderLine draws the UNDERLINE and STRIKETHRU lines. SUBSCRIPT and SUPERSCRIPT appear
    * here only in combination with HIDDEN, to tag the two kinds of link value.
    */
   private final static int SUPERSCRIPT = 1 << 7;
   private final static int SUBSCRIPT = 1 << 6;
   private final static int ITALIC = 1 << 5;
   private final static int BOLD = 1 << 4;
   private final static int UNDERLINE = 1 << 3;
   private final static int STRIKETHRU = 1 << 2;
   private final static int LINK = 1 << 1;
   private final static int HIDDEN = 1;
   
   
   // TABLE INDICES
   private final static int BASE_FONT = 0;
   /**
    * BACKGROUND_COLOR, TEXT_COLOR and LINK_COLOR are indices into sColorTable. Index 0 used as a
    * background and index 1 used as a foreground are drawn with the component's own colors instead
    * of the table entries.
    */
   private final static int BACKGROUND_COLOR = 0;
   private final static int TEXT_COLOR = 1;
   private final static int LINK_COLOR = 2;
   /**
    * The base style sets only the foreground field, to TEXT_COLOR, and leaves every other field at
    * zero. Unstyled text therefore uses the component's foreground, background and font.
    */
   private final static int BASE_STYLE = (TEXT_COLOR << 20);

   // STYLES
   private final static int HIDDEN_STYLE = HIDDEN;
   /**
    * Link text is underlined in the LINK_COLOR entry and carries the LINK flag; ROLLOVER_STYLE
    * holds the same bits. The two value styles are hidden and are told apart by their whole style
    * word in processLink: MEVAL_STYLE values are evaluated as given, and HREF_STYLE values get the
    * prefix web.
    */
   private final static int LINK_STYLE = ((LINK_COLOR << 20) | UNDERLINE | LINK);
   private final static int ROLLOVER_STYLE = ((LINK_COLOR << 20) | UNDERLINE | LINK); 
   private final static int MEVAL_STYLE = (SUBSCRIPT | HIDDEN);
   private final static int HREF_STYLE = (SUPERSCRIPT | HIDDEN);

   // ATTRIBUTE MASKS
   private final static int COLOR_MASK = 63;
   /**
    * After the style word is shifted right by the matching shift below, COLOR_MASK keeps a 6-bit
    * color table index and FONT_MASK keeps a 7-bit font table index.
    */
   private final static int FONT_MASK = 127;


   // ATTRIBUTE SHIFTS
   private final static int FONT_SHIFT = 13;
   /**
    * A style word packs the font index in bits 13 to 19, the foreground index in bits 20 to 25 and
    * the background index in bits 26 to 31. STYLE_DIFF_MASK covers bit 0 and bits 4 to 19, so it
    * includes HIDDEN and the font field but not LINK, UNDERLINE, STRIKETHRU or the colors. Runs
    * that differ only in those bits count as one when measuring.
    */
   private final static int FG_SHIFT = 20;
   private final static int BG_SHIFT = 26;

   // DIFFERENCE MASK
   private final static int STYLE_DIFF_MASK = 0xFFFF1;


   /**
    * These tables are shared by every instance. The first constructor call fills sColorTable and
    * sFontTable, which are indexed by the color and font fields of a style word. sMatlab is
    * created once, when Matlab is available, and otherwise stays null, in which case processLink
    * sends nothing.
    */
   private static IntBuffer sStyleTable;
   private static Vector sColorTable;
   private static Vector sFontTable;
   private static Matlab sMatlab;
   
   
   // Drawing style attributes
   private int fAlignment;

   // Text storage
   private IntBuffer fLineBreaks;
   /**
    * fLineBreaks above holds the start offset of each display line in fText, in increasing order;
    * a line ends where the next one begins or at the text end. fStyleRuns holds (start offset,
    * style word) pairs in increasing start order, and each run lasts until the next pair's start.
    * setText always leaves a last pair at Integer.MAX_VALUE, so every offset falls inside some
    * run.
    */
   private IntBuffer fStyleRuns;
   /**
    * Raw characters with the markup included. Selections, runs and line breaks all use offsets
    * into this array, hidden parts counted. It is null after setText(null).
    */
   private char[] fText;

   /**
    * Size the lines were last wrapped for in paint. A null value makes the next paint rewrap, and
    * renderLine reads its width to fill each row.
    */
   private Dimension fCachedSize;
   /**
    * Last results of lineFromPos and styleIndexAt, which are tried before a binary search.
    * setStyle sets fStyleCache to Integer.MAX_VALUE so the next run lookup searches all runs.
    */
   private int fLineCache;
   private int fStyleCache;
   
   /**
    * Height of one display line in pixels: max ascent plus max descent plus leading of the
    * component font. lineFromPixel divides by it and pixelFromLineY multiplies by it, so it must
    * be set before painting or hit testing.
    */
   private int fLineHeight;

   // Display attributes
   private int fVOffset;
   /**
    * Scroll offsets in pixels, with fVOffset on the line above. fVOffset is the vertical scrollbar
    * value times fLineHeight, and fHOffset is the horizontal value itself. Both are subtracted
    * from drawing positions and added to mouse positions.
    */
   private int fHOffset;
   
   /**
    * With fWrap off, wrapText ends lines only at newlines, and doResize then checks the width as
    * well as the height for overflow.
    */
   private boolean fWrap;
   /**
    * One of the SCROLLBAR_ constants. It starts at 0, SCROLLBAR_NEVER, until setScrollOptions is
    * called.
    */
   private int fScrollOptions;
   private MWScrollbar fVScroll;
   private MWScrollbar fHScroll;
   
   /**
    * Popup with Copy and SelectAll. The constructor adds it as a child of this label.
    */
   private PopupMenu fContextMenu;

   // Cached max width
   private int fCachedWidth;

   // Mouse event handling
   private MWScrollbar fMouseTarget;
   /**
    * Scrollbar that took the last button 1 press, with fMouseTarget on the line above, plus the
    * offset of its origin in this label. Later drags and the release are shifted by that offset
    * and forwarded to the bar, and while it is set, drags do not extend the selection.
    */
   private int fMouseX, fMouseY;
   
   // Text selection
   private boolean fTrackSelection;
   /**
    * Selection bounds are character offsets into fText, with start <= end after select, and -1
    * means no selection. fSelAnchor is the offset where the current drag began, or -1 when no drag
    * is under way; trackSelection extends the selection from it.
    */
   private int fSelStart, fSelEnd, fSelAnchor;


   /**
    * Creates a label aligned to the left.
    */
   public MLStyledTextLabel(String text) {
      this(text, LEFT);
   }


   /**
    * Fills the shared color and font tables on first use. The line and run buffers must exist
    * before setText, which resets fStyleRuns and styles the markup. A null layout lets doResize
    * place the scrollbars with setBounds, and the enabled event masks send resize and mouse events
    * to the process methods below.
    */
   public MLStyledTextLabel(String text, int alignment) {
      if (sColorTable == null) {
         sColorTable = new Vector(4);
         sColorTable.addElement(Color.white);
         sColorTable.addElement(Color.black);
         sColorTable.addElement(Color.blue);
         
         sFontTable = new Vector(1);
         sFontTable.addElement(Decorations.getFont(0));
      }
     
      fWrap = true;

      fLineBreaks = new IntBuffer(8, 64);
      fLineBreaks.setGrowthMode(1);

      fStyleRuns = new IntBuffer(4, 64);
      fStyleRuns.setGrowthMode(1);
      
      // No drag is under way until a press sets the anchor.
      fSelAnchor = -1;
      
      setText(text);
      setAlignment(alignment);

      // setFont clears the cached sizes and sets fLineHeight from the font metrics.
      setFont(Decorations.getFont(0));

      setLayout(null);

      // create the Matlab interface if Matlab is available
      if (sMatlab == null && Matlab.isMatlabAvailable()) {
         sMatlab = new Matlab();
      }

      enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

      createContextMenu();

      addMouseListener(new MLStyledMouseAdapter(this));
      
      // PopupMenu.show needs the invoking component inside the popup's parent, so the menu is
      // added to this label.
      add(fContextMenu);
      
      addKeyListener(new KeyHandler(this));
   }
    
   
   public int getAlignment() {
      return fAlignment;
   }

   
   /**
    * Values outside LEFT..RIGHT, and the current value, are ignored. A visible label repaints so
    * renderLine uses the new offset.
    */
   public void setAlignment(int alignment) {
      if (alignment != fAlignment && alignment >= LEFT && alignment <= RIGHT) {
         fAlignment = alignment;

         if (isShowing())
            repaint();
      }
   }

   
   /**
    * Key handler handles the copy and select-all shortcut key presses.
    */
   private static class KeyHandler extends KeyAdapter {
      private final MLStyledTextLabel owner;
      
      private KeyHandler(final MLStyledTextLabel stc) {
         owner = stc;
      }
      
      /**
       * Both shortcuts need exactly the toolkit's menu shortcut modifier, so an extra modifier
       * such as Shift makes the press ignored. Select-all also copies, because doCopy(true)
       * selects everything before copying.
       */
      public void keyPressed(KeyEvent ke) {
          int modifiers = ke.getModifiers();
          int keyCode = ke.getKeyCode();
          
          boolean isCopy = (keyCode == KeyEvent.VK_C &&
              modifiers == owner.getToolkit().getMenuShortcutKeyMask());
          boolean isSelectAll = (keyCode == KeyEvent.VK_A &&
              modifiers == owner.getToolkit().getMenuShortcutKeyMask());
          
          if (isCopy) {
             owner.doCopy(false);
          }
          else if (isSelectAll) {
             owner.doCopy(true);
          }
      }
   }
   
   
   /**
    * A new font clears the cached size and maximum width, so the next paint rewraps. fLineHeight
    * is recomputed when metrics are available.
    */
   public void setFont(Font newFont) {
      super.setFont(newFont);

      fCachedSize = null;
      fCachedWidth = 0;
      
      // cache the line height
      FontMetrics fm = getFontMetrics(getFont());

      if  (fm != null) {
         fLineHeight = fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading();
      }

      if (isShowing())
         repaint();
   }

   
   /**
    * Reversed bounds are swapped and both ends are clamped to 0..text length, so select(12, -3) on
    * ten characters selects 0 to 10. It repaints only on a change. fText must be non-null.
    */
   public void select(int selStart, int selEnd) {

      if (selStart > selEnd) {
         int temp = selEnd;
         selEnd = selStart;
         selStart = temp;
      }

      if (selStart < 0)
         selStart = 0;
      else if (selStart > fText.length)
         selStart = fText.length;
      
      if (selEnd < 0)
         selEnd = 0;
      else if (selEnd > fText.length)
         selEnd = fText.length;

      if (selStart != fSelStart || selEnd != fSelEnd) {
         fSelStart = selStart;
         fSelEnd = selEnd;
         repaint();
      }
   }

   
   /**
    * Covers every character, hidden markup included; getSelectedText later drops the hidden parts.
    */
   public void selectAll() {
      if  (fSelStart != 0 || fSelEnd != fText.length) {
         fSelStart = 0;
         fSelEnd = fText.length;
         repaint();
      }
   }

   
   /**
    * Both setters go through select, so the two ends are swapped when the new value passes the
    * other end.
    */
   public void setSelectionEnd(int selEnd) {
      select(fSelStart, selEnd);
   }

   
   public void setSelectionStart(int selStart) {
      select(selStart, fSelEnd);
   }

   
   /**
    * Enables or disables selection of text.
    * 
    * @param enable
    */
   public void setSelectionTracking(boolean enable) {
      // Turning tracking off clears a non-empty selection together with the anchor. Turning it on
      // leaves the selection as it is.
      if (enable != fTrackSelection && !enable) {
         if (fSelEnd > fSelStart) {
            fSelStart = -1;
            fSelEnd = -1;
            fSelAnchor = -1;
            repaint();
         }
      }
      
      fTrackSelection = enable;
   }

   
   public int getSelectionEnd() {
      return fSelEnd;
   }

   
   public int getSelectionStart() {
      return fSelStart;
   }


   /**
    * Returns null for an empty selection. It finds the runs that hold both ends. If both ends are
    * in one run, or no run between them is hidden, the characters are copied in one piece;
    * otherwise only the visible runs' overlaps with the selection are joined in order. A selection
    * over a hidden tag and the link text after it thus yields only the link text.
    */
   public String getSelectedText() {
      String text;

      if (fSelEnd <= fSelStart)
         text = null;
      else {
         int selStartIdx = styleIndexAt(fSelStart);
         int selEndIdx = styleIndexAt(fSelEnd);

         // check to see if any of the selection has text

         if (selStartIdx == selEndIdx)
            text = new String(fText, fSelStart, fSelEnd - fSelStart);
         else {
            int s;

            // Stops at the first hidden run touched; if none is found, s ends past selEndIdx.
            for (s = selStartIdx; s <= selEndIdx; s++) {
               if ((styleAtIndex(s) & HIDDEN) != 0)
                  break;
            }

            // short circuit, include all style runs if no text is hidden

            if (s > selEndIdx)
               text = (new String(fText, fSelStart, fSelEnd - fSelStart));

            else {
               // some text is hidden, includes only selections from unhidden text

               CharBuffer buf = new CharBuffer(fSelEnd - fSelStart, 256);

               // A visible run adds its span clipped to the selection; for example, run 4..20
               // under selection 10..30 adds the characters 10..20.
               for (int i = selStartIdx; i <= selEndIdx; i++) {
                  int start = fSelStart;

                  int attr = styleAtIndex(i);

                  int flag = (attr & HIDDEN);

                  if (flag == 0) {
                     start = Math.max(start, stylePosAtIndex(i));
                     int end = Math.min(stylePosAtIndex(i + 1), fSelEnd);

                     buf.replace(buf.length(), buf.length(), fText, start, end - start);
                  }
               }

               text = buf.toString();
            }
         }
      }

      return text;
   }

   
   /**
    * Returns all characters, including markup hidden by convertHtmlToStyles.
    */
   public String getText() {
      return (new String(fText));
   }


   /**
    * Starts again from one base run up to the Integer.MAX_VALUE pair, so no style from the old
    * text survives, and then styles the markup in the new text. Null text is stored as null. The
    * caches are cleared so the next paint or size query rewraps. It is synchronized with paint.
    */
   public synchronized void setText(String text) {

      // reset all attributes to base

      fStyleRuns.setSize(0);
      // On the now empty run buffer this stores the pairs [0, BASE_STYLE] and [MAX_VALUE,
      // BASE_STYLE].
      setStyle(0, Integer.MAX_VALUE, BASE_STYLE);

      // initialize text area

      if (text == null) {
         fText = null;
      }
      else {
         fText = text.toCharArray();
         convertHtmlToStyles(fText);
      }

      fCachedWidth = 0;
      fCachedSize = null;

      if (isShowing())
         repaint();
   }

   
   /**
    * Clearing fCachedSize makes the next paint run doResize, or a plain rewrap under
    * SCROLLBAR_NEVER.
    */
   public void setScrollOptions(int scrollOptions) {
      if (scrollOptions != fScrollOptions) {
         fScrollOptions = scrollOptions;
         fCachedSize = null;
         fCachedWidth = 0;
         
         if (isShowing())
             repaint();
      }
   }

   public void setAutoWrap(boolean newWrap) {
      if (newWrap != fWrap) {
         fWrap = newWrap;
         fCachedSize = null;
         fCachedWidth = 0;
         
         if (isShowing())
             repaint();
      }
   }

   
   /**
    * Uses the current size when the label has a width. Before layout, with width below 1, it wraps
    * at 1024 pixels to count lines and measures all but the last character as one row, then picks
    * a box of about that area. With line height 16 and text width 800, a = sqrt(16*800/2) = 80;
    * for one line the height is max(16, 80) = 80 and the width 16*800/80 = 160.
    */
   public Dimension getPreferredSize() {
      Dimension dim = getMinimumSize();
      
      if (dim.width < 1) {
         // set up graphics context
   
         FontMetrics fm = getFontMetrics(getFont());

         if (fm != null) {
   
            IntBuffer lineBreaks = wrapText(fText, 1024, fm, null);
    
            int lineHeight = (fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading());
            
            int height = lineBreaks.length() * lineHeight;
         
            if (lineBreaks.length() != 0) {
               // calculate a plausible start width
               
               int width = fm.charsWidth(fText, 0, fText.length - 1);
               
               // height is at least the square root of half the text area
               
               int a = (int) Math.sqrt(lineHeight * width / 2);
               
               dim.height = Math.max(height, a);
               dim.width = (lineHeight * width / dim.height);
            }
         }
      }
      
      return dim;
   }


   /**
    * Returns the current size with the height replaced by the wrapped line count times the line
    * height. As a side effect it rewraps fLineBreaks to the current width. A size with zero width
    * is returned unchanged.
    */
   public Dimension getMinimumSize() {
      Dimension dim = getSize();

      if (dim.width > 0) {
         FontMetrics fm = getFontMetrics(getFont());

         int lineHeight = (fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading());
         fLineBreaks = wrapText(fText, dim.width, fm, fLineBreaks);

         dim.height = lineHeight * fLineBreaks.length();
      }
 
      return dim;
   }


   /**
    * Returning true lets the label take keyboard focus, so KeyHandler receives the copy shortcuts.
    */
   public boolean isFocusTraversable() {
      return true;
   }

   
   /**
    * Shows the context menu for popup triggers and takes focus on every press. Link clicks and
    * selection are handled in processMouseEvent.
    */
   private static class MLStyledMouseAdapter extends MouseAdapter {
      private final MLStyledTextLabel owner;
      
      private MLStyledMouseAdapter(final MLStyledTextLabel stc) {
         owner = stc;
      }
      
      /**
       * Popup triggers are checked on both press and release, because AWT platforms differ in
       * which of the two reports isPopupTrigger.
       */
      public void mouseReleased(MouseEvent e) {
         if (e.isPopupTrigger()) {
            owner.doContextMenu(e);
         }
      }

      public void mousePressed(MouseEvent e) {
         owner.requestFocus();

         if (e.isPopupTrigger()) {
            owner.doContextMenu(e);
         }
      }
   }
   
   
   /**
    * Returns the component font's metrics whatever the style flags, so wrapping and hit testing
    * measure every run in that one font.
    */
   private final FontMetrics getStyleFontMetrics(int styleFlags) {
      return getFontMetrics(getFont());
   }

   
   private boolean isWordChar(char c) {
      return Character.isLetterOrDigit(c) || c == '_';
   }
   

   /**
    * Every character up to the space, control characters included, counts as whitespace for
    * wrapping. isWordBreakChar below also allows a line to end at a hyphen.
    */
   private boolean isWhitespace(char c) {
      return c <= ' ' || Character.isWhitespace(c);
   }


   private boolean isWordBreakChar(char c) {
      return c <= ' ' || Character.isWhitespace(c) || c == '-';
   }
   

   /**
    * This method and setStyleForeground set the graphics color from a style word's background or
    * foreground index, using the component's colors for index 0 and index 1 respectively. Drawing
    * code uses setStyleColor, which does the same and also grays the foreground of a disabled
    * label.
    */
   private final void setStyleBackground(Graphics g, int styleFlags) {
      int background = (styleFlags >>> 26) & COLOR_MASK;

      if (background == 0)
         g.setColor(getBackground());
      else
         g.setColor((Color) sColorTable.elementAt(background));
   }


   private final void setStyleForeground(Graphics g, int styleFlags) {
      int foreground = (styleFlags >>> 20) & COLOR_MASK;

      if (foreground == 1)
         g.setColor(getForeground());
      else
         g.setColor((Color) sColorTable.elementAt(foreground));
   }


   /**
    * shift chooses the field that is read: FG_SHIFT reads the foreground, and any other value
    * reads the background. A disabled label draws all foreground text in one Decorations color,
    * whatever its style.
    */
   private final void setStyleColor(Graphics g, int shift, int styleFlags) {
      Color color;

      if (shift == FG_SHIFT) {
         if (isEnabled()) {
            int foreground = (styleFlags >>> FG_SHIFT) & COLOR_MASK;

            if (foreground == 1)
               color = getForeground();
            else
               color = (Color) sColorTable.elementAt(foreground);
         }
         else
            color = Decorations.getColor(15);
      }
      else {
         int background = (styleFlags >>> BG_SHIFT) & COLOR_MASK;

         if (background == 0)
            color = getBackground();
         else
            color = (Color) sColorTable.elementAt(background);
      }

      g.setColor(color);
   }


   /**
    * Font index 0 means the component font. Any other index is looked up in sFontTable, to which
    * the constructor adds a single entry.
    */
   private final void setStyleFont(Graphics g, int styleFlags) {
      int font = (styleFlags >>> FONT_SHIFT) & FONT_MASK;

      if (font == 0)
         g.setFont(getFont());
      else
         g.setFont((Font) sFontTable.elementAt(font));
   }


   /**
    * Rewraps only when the size differs from fCachedSize, going through doResize when scrollbars
    * are allowed so they are added or removed as well. It then draws only the lines that meet the
    * clip, fills the clip below the last drawn line with the background, and paints the scrollbars
    * last so they lie over the text.
    */
   public synchronized void paint(Graphics g) {
      if (isShowing()) {
         Dimension maxSize = getSize();

         if (!maxSize.equals(fCachedSize)) {
            // set up graphics context
    
            g.setFont(getFont());
    
            FontMetrics fm = g.getFontMetrics();

            if (fScrollOptions != SCROLLBAR_NEVER) {
               doResize(g, fm, this);
            }
            else { // recalculate line breaks
               fLineBreaks = wrapText(fText, maxSize.width, fm, fLineBreaks);
            }
            
            fCachedSize = maxSize;
    
            // cache the line height
            fLineHeight = fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading();
            
            // invalidate marks the layout stale, because the wrapped height, and with it the
            // minimum size, may have changed.
            invalidate();
         }
    
         Rectangle clip = g.getClipBounds();
         int vClipTrim = 0;
          
         if (fVScroll != null && fVScroll.isVisible()) {
            if (clip.y + clip.height > maxSize.height - fVScroll.getPreferredWidth()) {
               vClipTrim = clip.y + clip.height - maxSize.height - fVScroll.getPreferredWidth();
               clip.height -= vClipTrim;
            }
         }
          
         int hClipTrim = 0;

         if (fHScroll != null && fHScroll.isVisible()) {
            if (clip.x + clip.width > maxSize.width - fHScroll.getPreferredWidth()) {
               hClipTrim = clip.x + clip.width - maxSize.width - fHScroll.getPreferredWidth();
               clip.width -= hClipTrim;
            }
         }
    
         // dy starts at minus the clip top's offset inside its line, for example -8 for clip.y 40
         // and line height 16. It grows by each rendered line's height, and whatever of the clip
         // lies below it gets the background fill.
         int dy = -(clip.y % fLineHeight);
         int fromLine = lineFromPixel(clip.y);
         int toLine = lineFromPixel(clip.y + clip.height);
    
         // The range is clamped to the existing lines, so an empty text draws no line and the clip
         // is simply filled with the background.
         if (toLine >= fLineBreaks.length())
            toLine = fLineBreaks.length() - 1;
    
         if (fromLine < 0)
            fromLine = 0;
         
         // render text, repaint dirty lines
    
         for (int line = fromLine; line <= toLine; line++) {
            dy += renderLine(g, line, clip, fAlignment);
         }
    
         // paint background, if needed

         if (dy < clip.height) {
            g.setColor(getBackground());
            g.fillRect(clip.x, clip.y + dy, clip.width, clip.height - dy);
         }
         
         // The trimmed amounts are added back before the scrollbars are painted.
         clip.width += hClipTrim;
         clip.height += vClipTrim;
          
         // paint scrollbars
          
         paintScrollbars(g, clip, maxSize);
      }
   }
   
   
   /**
    * The scrollbars are children but are painted here, by translating the graphics to each bar's
    * origin and back. When both bars are visible, the corner square between them is filled with a
    * Decorations color.
    */
   private void paintScrollbars(Graphics g, Rectangle clipRect, Dimension maxSize) {   
       if (fVScroll != null && fVScroll.isVisible()) {
          g.translate(maxSize.width - fVScroll.getPreferredWidth(), 0);
          fVScroll.paint(g);
          g.translate(fVScroll.getPreferredWidth() - maxSize.width, 0);
       }
       
       if (fHScroll != null && fHScroll.isVisible()) {
          g.translate(0, maxSize.height - fHScroll.getPreferredWidth());
          fHScroll.paint(g);
          g.translate(0, fHScroll.getPreferredWidth() - maxSize.height);
          
          if (fVScroll != null && fVScroll.isVisible()) {
              // fill the lower right hand corner
              
              int padding = fHScroll.getPreferredWidth();
              
              g.setColor(Decorations.getColor(6));
              g.fillRect(maxSize.width - padding, maxSize.height - padding, padding, padding);
          }
       }
   }
   
   
   /**
    * Vertical values count lines, so fVOffset becomes the value times fLineHeight in pixels;
    * horizontal values are already pixels.
    */
   private class ScrollListener implements AdjustmentListener {
      public void adjustmentValueChanged(AdjustmentEvent ae) {
         if (ae.getID() == AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED) {
            if (ae.getSource() == fVScroll) {
               fVOffset = ae.getValue() * fLineHeight;
               repaint();
            }
            else if (ae.getSource() == fHScroll) {
               fHOffset = ae.getValue();
               repaint();
            }
         }
      }
   }
   
   
   /**
    * Does nothing under SCROLLBAR_ALWAYS. Otherwise a visible bar is removed from the label, its
    * field is set to null and its offset reset to 0, so the text returns to the origin. The bar's
    * orientation decides which field is cleared.
    */
   private void removeScrollbar(MWScrollbar scrollbar) {
      if (fScrollOptions != SCROLLBAR_ALWAYS) {
         if (scrollbar != null && scrollbar.isVisible()) {
            if (scrollbar.getOrientation() == MWScrollbar.VERTICAL) {
               fVOffset = 0;
               remove(fVScroll);
               fVScroll = null;
            }
            else {
               fHOffset = 0;
               remove(fHScroll);
               fHScroll = null;
            }
         }
      }
   }
       

   /**
    * Returns the existing bar of that orientation, or creates one with a ScrollListener and adds
    * it as a child. This method does not store the bar, so callers assign the result to fVScroll
    * or fHScroll.
    */
   private MWScrollbar createScrollbar(int orientation) {
      MWScrollbar scrollbar = orientation == MWScrollbar.HORIZONTAL ? fHScroll : fVScroll;
      
      if (scrollbar == null) {
         scrollbar = new MWScrollbar(orientation, 0, 0, 0, 0); 
         
         scrollbar.addAdjustmentListener(new ScrollListener());
         add(scrollbar);
      }
      
      return scrollbar;
   }
   

   /**
    * Sizes and positions each visible scrollbar after wrapping, first creating both bars under
    * SCROLLBAR_ALWAYS. The vertical model counts lines and the horizontal model counts pixels.
    * When both bars show, each one is shortened by the other's thickness.
    */
   private void layoutScrollbars(Graphics g, Dimension maxSize, int charWidth) {
      if (fScrollOptions == SCROLLBAR_ALWAYS) {         
         if (fVScroll == null)
             fVScroll = createScrollbar(MWScrollbar.VERTICAL);
            
         if (fHScroll == null)
            fHScroll = createScrollbar(MWScrollbar.HORIZONTAL);
      }
      
      boolean vVisible = (fVScroll != null && fVScroll.isVisible());
      boolean hVisible = (fHScroll != null && fHScroll.isVisible());
       
      if (vVisible) {
          int vHeight = hVisible ? maxSize.height - fHScroll.getPreferredWidth(): maxSize.height; 
          // visAmount is the number of whole lines that fit. The value is kept while the old view
          // ends before the last line; otherwise it moves by the change in visible lines, so the
          // last line stays at the bottom. For value 10, visible 5 and 15 lines, with 7 lines
          // fitting now, the new value is 10 + (5 - 7) = 8.
          int visAmount = vHeight / fLineHeight;
          
          // Reset vertical scroll offset in V Scrollbar
          
          int vOffset = fVScroll.getValue() + fVScroll.getVisibleAmount() < fLineBreaks.length() ? fVScroll.getValue() : 
                                                (fVScroll.getValue() + (fVScroll.getVisibleAmount() - visAmount)); 
          
          fVOffset = vOffset * fLineHeight;
          
          // Update scrollbar model
              
          fVScroll.setValues(vOffset, visAmount, 0, fLineBreaks.length() - visAmount);
              
          fVScroll.setBounds( maxSize.width - fVScroll.getPreferredWidth(), 0, 
                              fVScroll.getPreferredWidth(), vHeight);
              
          fVScroll.setVisible(true);
       }

      if (hVisible) {           
          int hWidth = vVisible ? maxSize.width - fVScroll.getPreferredWidth() : maxSize.width;
          
          // maxWidth is the widest wrapped line. The offset follows the vertical rule: the value
          // is kept while the view ends before maxWidth, or else shifts by the change in visible
          // width. One unit step is the width of 'M', and one block step is the whole label width.
          int maxWidth = calcMaxWidth(g, -1);
          
          // Reset horizontal scroll offset in H Scrollbar
          
          int hOffset = fHScroll.getValue() + fHScroll.getVisibleAmount() < maxWidth ? fHScroll.getValue() : 
                                                (fHScroll.getValue() + (fHScroll.getVisibleAmount() - hWidth)); 
          
          fHOffset = hOffset;
          
          // Update scrollbar model
          
          fHScroll.setValues(hOffset, hWidth, 0, maxWidth - hWidth);
          fHScroll.setUnitIncrement(charWidth);
          fHScroll.setBlockIncrement(maxSize.width);
          
          fHScroll.setBounds(0, maxSize.height - fHScroll.getPreferredWidth(), hWidth, fHScroll.getPreferredWidth());
              
          fHScroll.setVisible(true);
      }
   }

   
   /**
    * Rewraps to the component size and decides which scrollbars are needed before layoutScrollbars
    * places them. A null g is replaced by the component's graphics, which is disposed at the end.
    * Each time a vertical bar is added, the text is rewrapped narrower by the bar's width. With
    * wrapping only the height can overflow; without it both dimensions are checked, and 16 pixels
    * of slack are added before the second bar is requested.
    */
   private void doResize(Graphics g, FontMetrics fm, Component component) {
      boolean dispose = (g == null);
      
      if (fScrollOptions != SCROLLBAR_NEVER) {
         if (g == null) {
            g = component.getGraphics();
            g.setFont(getFont());
            fm = g.getFontMetrics();
         }
            
         Dimension maxSize = component.getSize();
         fLineBreaks = wrapText(fText, maxSize.width, fm, fLineBreaks);
         int textHeight = fLineBreaks.length() * fLineHeight;
 
         if (fWrap) {  
            if (textHeight > maxSize.height) {   
               fVScroll = createScrollbar(MWScrollbar.VERTICAL);
               fLineBreaks = wrapText(fText, maxSize.width - fVScroll.getPreferredWidth(), fm, fLineBreaks);
            }
            else {
               removeScrollbar(fVScroll);
            }
         }
         else {    
            // The limit lets calcMaxWidth stop at the first line wider than the area, unless a
            // full maximum is already cached.
            int width = calcMaxWidth(g, maxSize.width);            
            boolean widthOverflow = width > maxSize.width;
            boolean heightOverflow = textHeight > maxSize.height;
               
            if (widthOverflow) {
               if (textHeight + 16 > maxSize.height) {
                  fVScroll = createScrollbar(MWScrollbar.VERTICAL);
                  fLineBreaks = wrapText(fText, maxSize.width - fVScroll.getPreferredWidth(), fm, fLineBreaks);
               }
               else {
                  removeScrollbar(fVScroll);
               }
                   
               fHScroll = createScrollbar(MWScrollbar.HORIZONTAL);
            }
            else if (heightOverflow) {
               fVScroll = createScrollbar(MWScrollbar.VERTICAL);
               fLineBreaks = wrapText(fText, maxSize.width  - fVScroll.getPreferredWidth(), fm, fLineBreaks);
                   
               if (width + 16 > maxSize.width) {
                  fHScroll = createScrollbar(MWScrollbar.HORIZONTAL);
               }
               else {
                  removeScrollbar(fHScroll);
               }
            }
            else { // !(widthOverflow || heightOverflow)                
               removeScrollbar(fVScroll);
               removeScrollbar(fHScroll);
            }
         }

         // layout scrollbars

         layoutScrollbars(g, maxSize, fm.charWidth('M'));

         if (dispose == true && g != null)
            g.dispose();
      }
   }
   
   
   /**
    * Only resizes of this label while it is showing rewrap and lay out the scrollbars. The next
    * paint still finds fCachedSize outdated and wraps again at the new size.
    */
   protected void processComponentEvent(ComponentEvent componentEvent) {
      super.processComponentEvent(componentEvent);
      
      if (componentEvent.getID() == ComponentEvent.COMPONENT_RESIZED &&
          componentEvent.getComponent() == this &&
          componentEvent.getComponent().isShowing()) {
          doResize(null, null, componentEvent.getComponent());
      }
   }
   
   
   /**
    * Removes the selection and the drag anchor, then repaints the whole label.
    */
   public void clearSelection() {
      fSelStart = -1;
      fSelEnd = -1;
      fSelAnchor = -1;
      repaint();
   }
   
   
   /**
    * Handles button 1 in stages; once the event is consumed, the later stages are skipped. A press
    * on link text runs the link. A press on a visible scrollbar is forwarded to that bar, which is
    * remembered for the release. Otherwise, with tracking on, a press starts a selection at the
    * character under the mouse. A press of another button outside the selection clears it, while
    * one inside keeps it for the context menu's Copy.
    */
   public void processMouseEvent(MouseEvent event) {

      if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {

         if (event.getID() == MouseEvent.MOUSE_PRESSED) {
            int styleIdx = styleIndexAt(event.getX(), event.getY());

            // A point that hits no character resolves to run 0, which is the hidden <html> run or
            // the base run, so such presses are not link clicks.
            if ((styleAtIndex(styleIdx) & LINK) != 0) {
               if (fSelEnd > fSelStart)
                  clearSelection();

               event.consume();
            
               processLink(styleIdx);
            }
         }
            
         if (fScrollOptions != SCROLLBAR_NEVER && !event.isConsumed()) {
            if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                
               // The point is shifted into the vertical bar's coordinates, whose left edge is the
               // label width minus the bar width. It is tested against the strip and shifted back
               // whether or not the bar took it. fMouseX and fMouseY keep the shift for the
               // forwarded release and drags.
               if (fVScroll != null && fVScroll.isVisible()) {
                  fMouseX = getSize().width - fVScroll.getPreferredWidth();
                  fMouseY = 0;
                  event.translatePoint(-fMouseX, fMouseY);
             
                  if (event.getX() >=0 && event.getX() < fVScroll.getPreferredWidth()) {
                     fMouseTarget = fVScroll;
                     fMouseTarget.processMouseEvent(event);
                     event.consume();
                  }

                  event.translatePoint(fMouseX, -fMouseY);
               }
  
               if (!event.isConsumed() && fHScroll != null && fHScroll.isVisible()) {
                  fMouseX =  0;
                  fMouseY = getSize().height - fHScroll.getPreferredWidth();
                  event.translatePoint(-fMouseX, -fMouseY);
             
                  if (event.getY() >=0 && event.getY() < fHScroll.getPreferredWidth()) {
                     fMouseTarget = fHScroll;
                     fMouseTarget.processMouseEvent(event);
                     event.consume();
                  }

                  event.translatePoint(fMouseX, fMouseY);
               }
            }
            else if (event.getID() == MouseEvent.MOUSE_RELEASED && fMouseTarget != null) {
               // The release goes to the bar that took the press, shifted the same way, and ends
               // the forwarding.
               event.translatePoint(-fMouseX, -fMouseY);
               fMouseTarget.processMouseEvent(event);
               fMouseTarget = null;
               event.consume();
            }
         }
            
         if (fTrackSelection) {
            if (!event.isConsumed()) {
               if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                  // A press on a line but outside its characters maps to that line's end, newline
                  // included. A press above or below the lines gives -1 and clears any selection.
                  int offset = posFromPixel(event.getX(), event.getY());
   
                  if (offset != -1) {
                     if (fSelEnd > fSelStart) {
                        repaint();
                     }

                     setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                     fSelAnchor = offset;
                     fSelStart = offset;
                     fSelEnd = offset;

                     event.consume();
                  }
                  else if (fSelEnd > fSelStart)
                     clearSelection();
               }
               else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                  // After a release the cursor shows what lies under the mouse: a hand over link
                  // text, the default cursor elsewhere.
                  int styleIdx = styleIndexAt(event.getX(), event.getY());
   
                  if ((styleAtIndex(styleIdx) & LINK) != 0)
                     setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                  else
                     setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               }
               else if (event.getID() == MouseEvent.MOUSE_EXITED || event.getID() == MouseEvent.MOUSE_ENTERED) {
               }
            }
         }
         
         // Clearing the anchor on every button 1 release stops processMouseMotionEvent from
         // extending the selection until the next press.
         if (event.getID() == MouseEvent.MOUSE_RELEASED) {
            fSelAnchor = -1;
         }
      }
      else if (fSelEnd > fSelStart && event.getID() == MouseEvent.MOUSE_PRESSED) {
         int offset = posFromPixel(event.getX(), event.getY());

         // An offset equal to either end counts as inside. The -1 given for a point off the lines
         // lies below fSelStart and so clears the selection.
         if (offset < fSelStart || offset > fSelEnd)
            clearSelection();
      }
      
      // The superclass call still passes the event to listeners such as MLStyledMouseAdapter,
      // consumed or not.
      super.processMouseEvent(event);
   }


   /**
    * A drag extends the selection only when tracking is on, a press has set the anchor and no
    * scrollbar owns the drag. Any other motion sets the cursor for the text under the mouse, and
    * drags are forwarded, shifted into its coordinates, to the scrollbar that took the press.
    */
   protected void processMouseMotionEvent(MouseEvent event) {

      if (fTrackSelection && event.getID() == MouseEvent.MOUSE_DRAGGED && fMouseTarget == null && fSelAnchor >= 0) {
         trackSelection(event);
         event.consume();
      }
      else {
         int styleIdx = styleIndexAt(event.getX(), event.getY());

         if ((styleAtIndex(styleIdx) & LINK) != 0)
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
         else
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         
         if (fMouseTarget != null) {
            if(event.getID() == MouseEvent.MOUSE_DRAGGED) {
               event.translatePoint(-fMouseX, -fMouseY);
               fMouseTarget.processMouseEvent(event);
               event.consume();
            }
         }
      }
      
      super.processMouseMotionEvent(event);
   }

   
   /**
    * convertHtmlToStyles lays out each anchor as runs: the hidden tag start, the hidden attribute
    * value, the hidden rest of the opening tag, the link text and the hidden closing tag. The
    * value run therefore sits two runs before the link run, and the index check keeps that step
    * back inside the runs placed before any link. The whole style word of the value run chooses
    * the command, and any other word sends nothing.
    */
   private void processLink(int styleIdx) {
      if (styleIdx > 2) {
         --styleIdx;          // step back to the hidden command run of the link
         --styleIdx;

         int attr = styleAtIndex(styleIdx);
         int start = stylePosAtIndex(styleIdx);
         int end = stylePosAtIndex(styleIdx + 1);
         int length = end - start;
         String text = null;

         if (attr == MEVAL_STYLE) {
            text = new String(fText, start, length);
         }
         else if (attr == HREF_STYLE) {
            text = new StringBuffer().append("web ").append(new String(fText, start, length)).toString();
         }

         if (text != null && sMatlab != null) {
            sMatlab.evalConsoleOutput(text);
         }
      }
   }


   /**
    * Ignores points that hit no text and offsets equal to either current end. Otherwise the
    * selection spans the anchor and the new offset in either order, so anchor 8 dragged to 3 gives
    * 3..8, and only the changed stretch is repainted.
    */
   private void trackSelection(MouseEvent e) {
      int offset = posFromPixel(e.getX(), e.getY());

      // don't re-adjust selection in just one direction
      
      if  (offset > -1 && offset != fSelStart && offset != fSelEnd) {
         int oldStart = fSelStart;
         int oldEnd = fSelEnd;
        
         if (offset > fSelAnchor) {
            fSelStart = fSelAnchor;
            fSelEnd = offset;
         }
         else {
            fSelStart = offset;
            fSelEnd = fSelAnchor;
         }

         repaintRegion(oldStart, oldEnd, fSelStart, fSelEnd);
      }
   }


   /**
    * Finds a small area covering the changed part of the selection. When only the end moved, it
    * starts at the lesser of the old and new ends; when only the start moved, it stops at the
    * greater of the old and new starts; otherwise it spans both selections. Changing 5..10 to
    * 5..14 repaints 10..14. On one line the x range comes from pixelFromPosX, while several lines
    * use whole rows, and the area is cut off at any visible scrollbar.
    */
   private void repaintRegion(int oldStart, int oldEnd, int newStart, int newEnd) {
      int startRegion = Math.min(oldStart, newStart);
      int endRegion = Math.max(oldEnd, newEnd);
      int startLine = lineFromPos(startRegion);
      int endLine = lineFromPos(endRegion);
      
      if (oldEnd != newEnd) {
         if (oldStart != newStart) {
            // expansion or contraction on both ends, just repaint it all
         }
         else {                  
            // expansion or contraction from end only

            startRegion = oldEnd < newEnd ? oldEnd : newEnd;
            startLine = lineFromPos(startRegion);
         }
      }
      else if (oldStart != newStart) {
         // expansion or contraction from the start only

         if (oldEnd == newEnd) {
            endRegion = oldStart > newStart ? oldStart : newStart;
            endLine = lineFromPos(endRegion);
         }
      }
      
      // fCachedSize is the size the lines were wrapped for, so it is used before the current size.
      Dimension maxSize = fCachedSize != null ? fCachedSize : getSize();
      
      int startX, endX, startY, endY;
      
      if (startLine == endLine) {
         startX = pixelFromPosX(startLine, startRegion) - fHOffset;
         endX = pixelFromPosX(endLine, endRegion) - fHOffset;
         
         int trim = maxSize.width;

         if (fVScroll != null && fVScroll.isVisible())
            trim -= fVScroll.getPreferredWidth();
            
         if (endX > trim)
            endX = trim;
         
         endX -= startX;  // For repaint, endX will be width
      }
      else {
         startX = 0;
         endX = maxSize.width;
         
         if (fVScroll != null && fVScroll.isVisible())
            endX -= fVScroll.getPreferredWidth();
      }

      startY = pixelFromLineY(startLine) - fVOffset;
      endY = pixelFromLineY(endLine + 1) - fVOffset;
      
      int trim = maxSize.height;

      if (fHScroll != null && fHScroll.isVisible())
         trim -= fHScroll.getPreferredWidth();
         
      if (endY > trim)
         endY = trim;
      
      endY -= startY;  // For repaint, endY will be height
      
      repaint(startX, startY, endX, endY);
   }


   /**
    * Uses the highlight color only when ptr lies strictly inside the selection. It colors the
    * alignment padding and the space after a line's text.
    */
   private void setEraseColor(Graphics g, int ptr, int selStart, int selEnd, boolean focus) {
      if (ptr > selStart && ptr < selEnd) {
         g.setColor(Decorations.getColor(4, focus, getBackground()));
      }
      else {
         g.setColor(getBackground());
      }
   }

   
   /**
    * Fills the segment's box and draws its characters at the row top plus ascent and leading. A
    * selected segment uses Decorations highlight colors instead of the style's colors. The width
    * is returned so callers can advance x.
    */
   private int drawSegment(Graphics g, FontMetrics fm, int start, int length, 
            int x, int y, int h, int style, boolean selected, boolean focus) {
      // get the width of the text
        
      int width = fm.charsWidth(fText, start, length);

      if (selected) {
         g.setColor(Decorations.getColor(4, focus, getBackground()));
         g.fillRect(x, y, width, h);
         g.setColor(Decorations.getColor(5, focus, null));
      }
      else {
         setStyleColor(g, BG_SHIFT, style);
         g.fillRect(x, y, width, h);
         setStyleColor(g, FG_SHIFT, style);

      }
      
      // draw the text
      
      g.drawChars(fText, start, length, x, y + fm.getMaxAscent() + fm.getLeading());
      

      return width;   
   } 
   
   /**
    * Draws one line by walking its runs from the line start, skipping hidden runs, until the line
    * end or the right edge. The first visible run fixes the line's x offset for the alignment and
    * fills the padding before it. A run that meets the selection is split into pre-selection,
    * selected and post-selection segments. The row height is returned so paint can track the
    * filled area.
    */
   private int renderLine(Graphics g, int line, Rectangle clip, int align) {

      int height = 0;

      // baseline actually holds the row's top y, which is the line times the row height minus
      // fVOffset; text is drawn at that value plus ascent and leading.
      int baseline = clip.y;

      int displayOffset = 0;
      
      // figure out the line extents

      int lineEnd = getLineEndNoEOL(line);
      int lineWalk = getLineStart(line);

      int styleIdx = styleIndexAt(lineWalk);

      int selStart = fSelStart;
      int selEnd = fSelEnd;
      // focus is true whenever a selection exists, and it is passed to each Decorations.getColor
      // highlight lookup.
      boolean focus = (selEnd > selStart);

      // Walk down the runs, rendering text for each run as it appears
      
      while (lineWalk < lineEnd && displayOffset < fCachedSize.width) {

         // get attributes
         
         int attr = styleAtIndex(styleIdx++);
         // The run's end is the next run's start, clipped to the line end without its newline.
         int end = stylePosAtIndex(styleIdx);
         
         if (end > lineEnd)
            end = lineEnd;

         // don't draw hidden text

         if ((attr & HIDDEN) == 0) {
            int length = end - lineWalk;

            setStyleFont(g, attr);
            FontMetrics fm = g.getFontMetrics();

            int width = fm.charsWidth(fText, lineWalk, length);

            height = fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading();
            baseline = line * height - fVOffset;

            if (displayOffset == 0) {
               switch (align) {
               case LEFT:
                  displayOffset = -fHOffset;
                  break;
               // Centering and right alignment use this run's own width when the run reaches the
               // line end, and otherwise calcWidth over the rest of the line, so later runs count
               // too. Centering a 100 pixel line in 300 pixels gives (300 - 100) >> 1 = 100, minus
               // fHOffset.
               case CENTER:
                  if (end == lineEnd)
                     displayOffset = ((fCachedSize.width - width) >> 1) - fHOffset;
                  else
                     displayOffset = ((fCachedSize.width - calcWidth(g, fText, lineWalk, lineEnd)) >> 1)
                                       - fHOffset;
                  if (displayOffset > 0) {
                     setEraseColor(g, lineWalk, selStart, selEnd, focus);
                     g.fillRect(0, baseline, displayOffset, height);
                  }
                  break;
               case RIGHT:
                  if (end == lineEnd)
                     displayOffset = (fCachedSize.width - width) - fHOffset;
                  else
                     displayOffset = (fCachedSize.width - calcWidth(g, fText, lineWalk, lineEnd)) - fHOffset;
                  if (displayOffset > 0) {
                     setEraseColor(g, lineWalk, selStart, selEnd, focus);
                     g.fillRect(0, baseline, displayOffset, height);
                  }
                  break;
               }
            }

            // only draw if it's visible

            if (displayOffset + width > 0) {

               // The selection meets this run when it is non-empty and overlaps lineWalk..end.
               if (selEnd > selStart && lineWalk < selEnd && end > selStart) {
                  int xptr = displayOffset;
                  int start = lineWalk;
                  
                  // draw pre-selection

                  if (start < selStart) {
                     int select = selStart - start;

                     xptr += drawSegment(g, fm, start, select, xptr, baseline, height, attr, false, focus);
                     start = selStart;
                     length -= select;
                  }

                  // draw selection

                  int select = selEnd < end ? selEnd - start : length;

                  // The selected part ends at selEnd or at the run end, whichever comes first, and
                  // any rest of the run is drawn unselected.
                  xptr += drawSegment(g, fm, start, select, xptr, baseline, height, attr, true, focus);

                  // draw post-selection

                  start += select;

                  if (start < end)
                     xptr += drawSegment(g, fm, start, end - start, xptr, baseline, height, attr, false, focus);
               }
               else {
                  setStyleColor(g, BG_SHIFT, attr);
                  g.fillRect(displayOffset, baseline, width, height);
                  setStyleColor(g, FG_SHIFT, attr);
                  g.drawChars(fText, lineWalk, length, displayOffset, baseline + fm.getMaxAscent() + fm.getLeading());
               }

               // get attributes and draw flourishes

               if ((attr & STRIKETHRU) != 0) {
                  int y = (((height + 1) >> 1) + 1);
                  g.drawLine(displayOffset, y, displayOffset + width, y);
               }

               // The underline lies one pixel below the text baseline.
               if ((attr & UNDERLINE) != 0) {
                  int y = baseline + fm.getMaxAscent() + fm.getLeading() + 1;
                  g.drawLine(displayOffset, y, displayOffset + width, y);
               }
            }
            // displayOffset grows only for visible runs, so hidden markup takes no horizontal
            // space.
            displayOffset += width;
         }

         lineWalk = end;
      }

      // paint background, if needed

      if (height == 0) {
         // A line with no visible run still gets a row height, taken from its first run's font, so
         // empty lines take vertical space.
         styleIdx = styleIndexAt(getLineStart(line));
         int attr = styleAtIndex(styleIdx);
         setStyleFont(g, attr);
         FontMetrics fm = g.getFontMetrics();
         height = fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading();
         baseline = line * height - fVOffset;
      }

      // The rest of the row to the right of the text is cleared, in the highlight color when the
      // line end lies inside the selection.
      if (displayOffset < fCachedSize.width) {
         setEraseColor(g, lineEnd, selStart, selEnd, focus);
         g.fillRect(displayOffset, baseline, fCachedSize.width - displayOffset, height);
      }

      return height;
   }
   

   /**
    * Calculate the height of a specified range of text.
    *
    * @param g the graphics context in which to calculate the string widths.
    * @param text the text to measure.
    * @param start the starting position of the substring to measure.
    * @param lineEnd the ending position of the substring to measure.
    *
    * @return the line height.
    */
   private int calcHeight(Graphics g, char[] text, int start, int lineEnd) {
      // Every line has the cached fLineHeight, whatever its text or fonts.
      return fLineHeight;
   }

   /**
    * Calculate the width of a specified range of text
    *
    * @param g the graphics context in which to calculate the string widths
    * @param text the text to measure
    * @param start the starting position of the substring to measure
    * @param lineEnd the ending position of the substring to measure
    *
    * @return the width of the specified substring
    */
   private int calcWidth(Graphics g, char[] text, int start, int lineEnd) {
      // Consecutive runs that match under STYLE_DIFF_MASK are merged, so each width call covers as
      // many characters as possible. Hidden text is skipped, the font changes only when the font
      // index changes, and the caller's font is restored before returning. lineEnd is exclusive.
      int walk = start;
      int runIdx;
      int width = 0;
      int end;
      int prevRun = -1;

      Font font = g.getFont();
      
      while (walk < lineEnd) {
         runIdx = styleIndexAt(walk);
         int attr = styleAtIndex(runIdx++);
         int attr2;
         
         end = stylePosAtIndex(runIdx);

         if (end > lineEnd)
            end = lineEnd;
         else {
            attr2 = styleAtIndex(runIdx);
            
            // get the position of the sentinel or the start of the next style
   
            while (end < lineEnd && ((attr ^ attr2) & STYLE_DIFF_MASK) == 0) {
               runIdx++;
               end = stylePosAtIndex(runIdx);
               
               if (end > lineEnd)
                  end = lineEnd;
                  
               attr2 = styleAtIndex(runIdx);
            }
         }
         
         // don't consider hidden text

         if ((attr & HIDDEN) == 0) {
            int run = ((attr >>> FONT_SHIFT) & FONT_MASK);

            if (prevRun != run) {
               prevRun = run;
               setStyleFont(g, attr);
            }

            FontMetrics fm = g.getFontMetrics();
            int len = end - walk;
            width += fm.charsWidth(text, walk, len);
         }

         walk = end;
      }

      g.setFont(font);
      
      return width;
   }

   
   /**
    *
    * @param g the graphics context in which to calculate the string widths
    * @param limit if >=0 stop calculating after the max string width exceeds the limit;
    *    otherwise calculate and cache the max width of all lines
    * @return the maximum string width based on the current line breaks
    */
   private int calcMaxWidth(Graphics g, int limit) {
      // A nonzero cached width is returned whatever limit is asked for. With a limit, the scan
      // stops at the first line wider than it and the result is not cached: line widths 120, 350
      // and 90 with limit 300 return 350 after two lines. A negative limit scans every line and
      // caches the maximum until setText, setFont or an option change clears it.
      if (fCachedWidth > 0)
         return fCachedWidth;
      
      if (limit < 0)
         limit = Integer.MAX_VALUE;
      
      int maxWidth = 0;
      int width = 0;
      int length = fLineBreaks.length();

      for (int line = 0; line < length; line++) {
         width = calcWidth(g, fText, getLineStart(line), getLineEndNoEOL(line));
        
         if (width > maxWidth)
            maxWidth = width;
         
         if (maxWidth > limit)
            break;
      }
      
      if (limit == Integer.MAX_VALUE)
         fCachedWidth = maxWidth;
      
      return maxWidth;
   }
   
   
   /**
    * Measures each newline-delimited part of the raw text rather than the wrapped lines, counting
    * CR LF as one break, and returns the widest part. A measured width above limit stops the scan,
    * and a negative limit means no limit. A last part with no newline after it is measured after
    * the loop.
    */
   private int calcMaxWidth(Graphics g, char[] text, int limit) {
      int width = 0;
      int start = 0;
      int end = text.length;
      int maxWidth = 0;
       
      int i = 0;
      
      if (limit < 0) {
          limit = Integer.MAX_VALUE;
      } 
       
      while (i < end) {
         if (text[i] == '\n') {
            width = calcWidth(g, text, start, i - 1);
            
            if (width > maxWidth)
               maxWidth = width;
               
            start = i + 1;
         }
         else if (text[i] == '\r') {
            width = calcWidth(g, text, start, i - 1);
             
            if (width > maxWidth)
               maxWidth = width;
               
            if (i + 1 < end && text[i + 1] == '\n')
               i++;
             
            start = i + 1;
         }
         
         if (width > limit)
            break;

         i++;
      }   

      if (i == end && start < end) {
         width = calcWidth(g, text, start, i - 1);
         
         if (width > maxWidth)
            maxWidth = width;
      }
       
      return maxWidth;
   }
   
   /**
   * Find the next change of style for text, by searching along the
   * string between <I>start</I> and <I>end</I>.
   *
   * @param text the text to search for style changes.
   * @param start the starting point to search from.
   * @param end the ending point to search to.
   *
   * @return the position of the next style change found, if no style changes
   *         are found then the position <I>end</I> is returned.
   */
   private int findStyleExtent(char[] text, int start, int end) {
      // Runs that are equal under STYLE_DIFF_MASK count as one, so changes of color, underline or
      // link are passed over. With runs starting at 0 (base), 5 (base plus underline) and 9
      // (bold), start 0 gives 9.
      int runIdx = styleIndexAt(start);
      int attr = styleAtIndex(runIdx++);
      int attr2;
   
      int pos = stylePosAtIndex(runIdx);

      while (pos <= end) {
         attr2 = styleAtIndex(runIdx++);
         if (((attr ^ attr2) & STYLE_DIFF_MASK) == 0)
            pos = stylePosAtIndex(runIdx);
         else
            break;
      }
      
      if (pos > end) // this happens if loop was exited by pos > end
         pos = end;
         
      return pos;
   }
   
   /**
    * Backward counterpart of findStyleExtent. From the run containing start it steps to earlier
    * runs while their styles match under STYLE_DIFF_MASK, and returns the first offset of that
    * stretch, never less than end.
    */
   private int findPreviousStyleExtent(char[] text, int start, int end) {
      int runIdx = styleIndexAt(start);
      int attr = styleAtIndex(runIdx);

      int pos = stylePosAtIndex(runIdx);

      while (pos >= end) {
         if (((attr ^ styleAtIndex(--runIdx)) & STYLE_DIFF_MASK) == 0)
            pos = stylePosAtIndex(runIdx);
         else
            break;
      }
      
      if (pos < end) // this happens if loop was exited by pos < end
         pos = end;
      
      return pos;
   }
   
   
   /**
    * Fills lineBreaks, reused when given, with the start offset of each display line at the given
    * pixel width; with wrapping off, only newlines end lines. Null or empty text gives no lines,
    * and a trailing newline adds no empty line, so ab followed by a newline is one line. Hidden
    * runs are skipped and add no width. To avoid measuring every character, it counts characters
    * up to charLimit, an estimate based on the width of 'a', and measures exactly only from there
    * on.
    */
   private IntBuffer wrapText(char[] text, int width, FontMetrics fm, IntBuffer lineBreaks) {   
      if (lineBreaks == null)
         lineBreaks = new IntBuffer();
    
      if (!fWrap)
         width = Integer.MAX_VALUE;
         
      // clear the breakpoints buffer
      
      lineBreaks.setSize(0);
    
      if (text == null || text.length <= 0)
         return lineBreaks;
    
      // pos is the current character and seg the end of the current merged style run. lastBreak is
      // the first character of that run not yet added to segWidth, segWidth is the measured width
      // of the line so far, and charCount is the number of characters counted on the line.
      int charLimit = 1;
      int attr = 0;
      int pos = 0;
      int charCount = 0;
      int segWidth = 0;
      int seg = 0;
      int lastBreak = pos;
      int lineStart = pos;
      int length = text.length;
    
      // style runs of the current line, stored as start, end and style triples
      IntBuffer breaks = new IntBuffer(24, 24);
      
      // loop over characters, setting breakpoints
    
      while (pos < length) {
         // At a run boundary, the finished part of the run is measured unless measuring has
         // already switched to single characters. Hidden runs are then skipped, each visible run's
         // (start, end, style) triple is recorded, and charLimit is estimated again from the
         // remaining width: 200 pixels left with 'a' 7 pixels wide allows 28 more characters.
         if (pos >= seg) {
            
            // reach the end of a style run, set width of run before new run is chosen
    
            if (pos > 0 && charCount < charLimit)
               segWidth += fm.charsWidth(text, lastBreak, pos - lastBreak);
    
            // skip over hidden runs
            
            while (pos >= seg && pos < length) {
               seg = findStyleExtent(text, pos, length);
               attr = styleAt(pos);
    
               if ((attr & HIDDEN) != 0) {
                  pos = seg;
                  continue;
               }

               breaks.append(pos);
               breaks.append(seg);
               breaks.append(attr);
            }
    
            // Text that ends in hidden runs leaves pos at length, and continue then ends the loop.
            if (pos >= length)
               continue;
   
            lastBreak = pos;
           
            fm = getStyleFontMetrics(attr);
            charLimit = charCount + (width - segWidth) / fm.charWidth('a');
         }
    
         // process newlines and breaklines
        
         if (text[pos] < ' ') {
            // A newline that fits ends the line. The line start is recorded, breaks keeps only the
            // current run restarted after the newline, and charCount restarts at -1 so the
            // increment below makes it 0. If the text before the newline is already too wide,
            // charCount is set to Integer.MAX_VALUE - 1 so the wrap code below runs; with
            // charCount then at MAX_VALUE, no further width is added.
            if (text[pos] == '\n') {
               if (charCount < charLimit) {
                  segWidth += fm.charsWidth(text, lastBreak, pos - lastBreak);
               }

               if (segWidth > width) {
                  charCount = Integer.MAX_VALUE - 1;
               }
               else {
                  // mark line break, set standard width and goto next line
                  // remove breaks for the old line 
                
                  lineBreaks.append(lineStart);
                
                  if (pos < seg) {
                     breaks.delete(0, breaks.length() - 3);
                     breaks.setAt(0, pos + 1);
                  }   
                  else  
                     breaks.setSize(0);
                
                  segWidth = 0;
                  charCount = -1;
                  lastBreak = pos + 1;
                  lineStart = lastBreak;
               }
            }
            else if (text[pos] == '\r') {
               if (charCount < charLimit) {
                  segWidth += fm.charsWidth(text, lastBreak, pos - lastBreak);
               }

               // A CR LF pair counts as one break, because pos steps over the LF here.
               if (pos + 1 < length && text[pos + 1] == '\n')
                  pos++;
            
               if (segWidth > width) {
                  charCount = Integer.MAX_VALUE - 1;
               }
               else {
                  // mark line break, set standard width and goto next line
                  // remove breaks for the old line 
                 
                  lineBreaks.append(lineStart);
                 
                  if (pos < seg) {
                     breaks.delete(0, breaks.length() - 3);
                     breaks.setAt(0, pos + 1);
                  }   
                  else  
                     breaks.setSize(0);
                 
                  segWidth = 0;
                  charCount = -1;
                  lastBreak = pos + 1;
                  lineStart = lastBreak;
               }
            }
         }
                   
         // process wrapped lines
        
         if (++charCount >= charLimit) {
            // Once the count reaches charLimit, widths are measured exactly: the whole pending
            // stretch the first time, then one character at a time. While the line still fits, pos
            // moves past this character here and skips the increment at the loop bottom.
            if (segWidth == 0)
               segWidth = fm.charsWidth(text, lastBreak, pos - lastBreak + 1);
            else if (charCount != Integer.MAX_VALUE) {
               if (charCount > charLimit)
                  segWidth += fm.charWidth(text[pos]);
               else
                  segWidth += fm.charsWidth(text, lastBreak, pos - lastBreak + 1);
            }
           
            if (segWidth <= width) {
               pos++;
               continue;
            }

            // terminate line at last breakpoint if overfull
           
            int breakPoint = pos;
            // breakPointWidth marks the last character whose width is in segWidth. breakRun walks
            // back over the triples in breaks when the search steps into an earlier run of the
            // same line.
            int breakPointWidth = pos;
            int breakRun = breaks.length();
             
            // find the last line breaking point. if there are no breakpoints
            // break inside the word
             
            seekLineBreak:
            while (segWidth > width) {
               // When the overflow happens on whitespace, the trailing blanks are dropped first
               // and their width is subtracted, which alone may make the line fit.
               if (isWhitespace(text[breakPoint])) {
                  boolean done;

                  // skip back over trailing whitespace

                  do {
                     breakPoint--;

                     for (; breakPoint >= lastBreak && isWhitespace(text[breakPoint]); breakPoint--)
                         ;

                     done = true;
                  
                     if (breakPoint <= lineStart) {
                        segWidth = 0;
                        breakPoint = lineStart;
                     }
                     else {  
                        segWidth -= fm.charsWidth(text, breakPoint + 1, breakPointWidth - breakPoint);
                     
                        if (segWidth > width && breakPoint < lastBreak) {
                           // step back into the previous style run
                           attr = breaks.getAt(--breakRun);
                           breakPoint = breaks.getAt(--breakRun);
                           lastBreak = breaks.getAt(--breakRun);
                           fm = getStyleFontMetrics(attr);
                           done = false;
                        }

                        breakPointWidth = breakPoint;
                     }
                  } while (!done);
               }
               
               // If the line is still too wide, the search steps back to the last space or hyphen
               // and subtracts the width of the word after it, moving into earlier runs of the
               // line when needed.
               if (segWidth > width) {
                  int stop = breakPoint;

                  // remove the trailing segment that won't fit

                  while (true) {
                     if (breakPoint >= lastBreak && !isWordBreakChar(text[breakPoint])) {
                        breakPoint--;
                        continue;
                     }

                     boolean done = true;
                     
                     if (breakPoint <= lineStart) {
                        breakPoint = lineStart;
                     }
                     else {
                        segWidth -= fm.charsWidth(text, breakPoint + 1, breakPointWidth - breakPoint);               
                  
                        if (segWidth > width && breakPoint < lastBreak) {
                           attr = breaks.getAt(--breakRun);
                           breakPoint = breaks.getAt(--breakRun) - 1;
                           lastBreak = breaks.getAt(--breakRun);
                           fm = getStyleFontMetrics(attr);
                           done = false;
                        }

                        breakPointWidth = breakPoint;
                     }

                     if (done) {
                        // With no break character on the line, characters come off the end one at
                        // a time, through earlier runs, until the rest fits, and the next line
                        // starts after the last character kept. lineStart + 1 keeps at least one
                        // character per line, so the loop always advances.
                        if (breakPoint == lineStart) {
                           // no word break on the line, remove characters until the line fits
                           while (true) {
                              if (stop > lastBreak && segWidth > width) {
                                 segWidth -= fm.charWidth(text[stop--]);
                                 continue;
                              }

                              boolean runDone = true;

                              if (stop > lineStart && segWidth > width) {
                                 attr = breaks.getAt(--breakRun);
                                 stop = breaks.getAt(--breakRun) - 1;
                                 lastBreak = breaks.getAt(--breakRun);
                                 fm = getStyleFontMetrics(attr);
                                 runDone = false;
                              }

                              if (runDone) {
                                 if (stop == lineStart)
                                    pos = lineStart + 1;
                                 else
                                    pos = stop + 1;

                                 continue seekLineBreak;
                              }
                           }
                        }

                        // add post width back to run width
                        segWidth -= fm.charsWidth(text, breakPoint, breakPointWidth - breakPoint + 1);
                        pos = breakPoint;
                        break;
                     }
                  }
               }
            }
            
            // The overfull line is recorded, then blanks at the start of the next line are
            // skipped. The skip ends just after a newline, so a wrap right before a newline adds
            // no empty line.
            segWidth = 0;
            lineBreaks.append(lineStart);
             
            // remove leading whitespace for line
 
            while (pos < length && isWhitespace(text[pos])) {
               if (text[pos] == '\n') {
                  pos++;
                  break;
               }
               else if (text[pos] == '\r') {
                  if (++pos < length && text[pos] == '\n')
                     pos++;

                  break;
               }

               pos++;
            }
             
            // breaks keeps only the run the new line starts in, restarted at pos, or is emptied
            // when pos has reached that run's end, so the next pass fetches a new run. pos--
            // offsets the increment at the loop bottom.
            int lastRun = breaks.length() - 2;
            seg = breaks.getAt(lastRun);
          
            if (pos < seg) {
               breaks.delete(0, lastRun - 1);
               breaks.setAt(0, pos);
               fm = getStyleFontMetrics(breaks.getAt(2));
            }
            else
               breaks.setSize(0);

            lineStart = pos;
            lastBreak = pos;
            pos--;
            charCount = 0;
         }
    
         pos++;
      }
    
      // The last line is recorded only when characters follow the last break.
      if (pos > lastBreak)
         lineBreaks.append(lineStart);
    
      return lineBreaks;
   }
   
   
   /*
    * case insensitive comparison of the contents of a char array delimted by a start
    * position and the length delimited by the string, to the contents of a string
    */
   private boolean textEquals(char[] text, int start, String string) {      
      int length = string.length();
      
      boolean matching = false;

      // Gives false when fewer than the string's length of characters remain after start.
      if (text.length - start >= length) {
         matching = true;
         
         while (--length >= 0)
            if (Character.toLowerCase(string.charAt(length)) != 
                Character.toLowerCase(text[start + length])) {
               matching = false;
               break;
            }
      }
    
      return matching;
   }
   
   
   /*
    * Find the next case insensitive occurance of a character delimted by a start position
    * within a char array. If the character is not present in the array -1 is returned.
    */
   private int indexOf(char[] text, char ch, int start) {
      int textLength = text.length;
      int charPtr = start;
      
      ch = Character.toLowerCase(ch);

      while (charPtr < textLength && Character.toLowerCase(text[charPtr]) != ch) {
         charPtr++;
      }

      if (charPtr == textLength)
         charPtr = -1;
         
      return charPtr;
   }
   
   
   /**
    * Returns the first non-whitespace offset at or after start, or -1 when only whitespace
    * remains. convertHtmlToStyles uses it to allow spaces between the parts of a tag.
    */
   private int nextToken(char[] text, int start) {
      int charPtr = start;
      int textLength = text.length;

      while (charPtr < textLength && Character.isWhitespace(text[charPtr])) {
         charPtr++;
      }

      if (charPtr == textLength)
         charPtr = -1;
         
      return charPtr;
   }


   /*
    * Hides the leading <html> tag, the closing </html> tag and the tags of anchors with a
    * meval or href attribute. The attribute value of an anchor is kept as a hidden run in
    * front of the link text, which is given the link style.
    */
   private void convertHtmlToStyles(char[] text) {
    
      // Only text longer than six characters that starts with <html>, in any letter case, is
      // processed. For <html>x<a href="u">t</a>, the runs end up as hidden <html>, base x, hidden
      // <a href=", the hidden HREF_STYLE value u, the hidden closing quote and >, the LINK_STYLE
      // text t, hidden </a>, and then base.
      if (text != null && text.length > 6 && textEquals(text, 0, "<html>")) {
         int runEnd = 6;
    
         setStyle(0, runEnd, HIDDEN_STYLE);

         int linkStart = indexOf(text, '<', runEnd);
            
         while (linkStart != -1) {
            int linkType = 0;
            int tagStart = linkStart;

            linkStart = nextToken(text, linkStart + 1);

            // An anchor needs the letter a followed by whitespace, after the < and any spaces. Its
            // first attribute must be meval or href, followed by = (spaces allowed) and a
            // double-quoted value, and the tag must close with </a>; otherwise nothing is styled.
            if (linkStart > 0 && Character.toLowerCase(text[linkStart]) == 'a' && linkStart + 1 < text.length && 
                  Character.isWhitespace(text[linkStart + 1])) {
               linkStart = nextToken(text, linkStart + 1);

               // process attributes
                     
               if (linkStart > 0) {
                  if (textEquals(text, linkStart, "meval")) {
                     linkStart = nextToken(text, linkStart + 5);
                
                     if (linkStart > 0 && text[linkStart] == '=') {
                        linkType = MEVAL_STYLE;
                     }
                  }
                  else if (textEquals(text, linkStart, "href")) {
                     linkStart = nextToken(text, linkStart + 4);
                
                     if (linkStart > 0 && text[linkStart] == '=') {
                        linkType = HREF_STYLE;
                     }
                  }
               }
                     
               if (linkType != 0) {
                  linkStart = nextToken(text, linkStart + 1);
                        
                  if (linkStart > 0 && text[linkStart] == '"') {
   
                     int linkMark1 = linkStart + 1;
                     linkStart = indexOf(text, '"', linkStart + 1);
                           
                     if (linkStart > 0) {
                        int linkMark2 = linkStart;
                        linkStart = indexOf(text, '>', linkStart);
                              
                        if (linkStart > 0) {
                           int linkMark4 = linkStart + 1;
                                 
                           linkStart = indexOf(text, '<', linkStart + 1);
    
                           if (linkStart > 0) {
                              int linkMark5 = linkStart;
                              linkStart = nextToken(text, linkStart + 1);

                              if (linkStart > 0 && text[linkStart] == '/') {
                                 linkStart = nextToken(text, linkStart + 1);

                                 if (linkStart > 0 && Character.toLowerCase(text[linkStart]) == 'a') {
                                    linkStart = nextToken(text, linkStart + 1);
    
                                    if (linkStart > 0 && text[linkStart] == '>') {
                                       // linkStart now points past </a>. The styles below are
                                       // applied in increasing offset order, and each range lies
                                       // inside one existing run, which setStyle handles by
                                       // splitting that run.
                                       linkStart++;
                                             
                                       // apply styles
                                             
                                       setStyle(tagStart, linkMark4, HIDDEN_STYLE);
                                       setStyle(linkMark1, linkMark2, linkType);
                                       setStyle(linkMark4, linkMark5, LINK_STYLE);
                                       setStyle(linkMark5, linkStart, HIDDEN_STYLE);
                                    }
                                 }
                              }
                           }   
                        }   
                     }   
                  }
               }
            }
            else if (linkStart > 0 && textEquals(text, linkStart, "/html")) {
               // Hides the closing </html> from the character before its name through the >. With
               // no > left, indexOf returns -1, tagEnd becomes 0 and nothing is hidden.
               int tagEnd = indexOf(text, '>', linkStart) + 1;
                     
               if (tagEnd > 0) {
                  setStyle(linkStart - 1, tagEnd, HIDDEN_STYLE);
               }
            }   
                 
            // The next tag is searched for from where parsing stopped, so a processed anchor is
            // not scanned again. The loop ends when no < remains or a token scan reaches the text
            // end.
            if (linkStart != -1)
               linkStart = indexOf(text, '<', linkStart);
         }             
      }
   }

   
   private int pixelFromLineY(int line) {
      return line * fLineHeight;
   }

   
   /**
    * Adds up the widths of the visible text from the line start up to pos, one run at a time. Only
    * the first run is clipped to the line start; later runs start at their own offsets.
    */
   private int pixelFromPosX(int line, int pos) {
      int pixelX = 0;

      int lineStart = getLineStart(line);
      int startRun = styleIndexAt(lineStart);
      int endRun = styleIndexAt(pos);

      for (int run = startRun; run <= endRun; run++) {
         int attr = styleAtIndex(run);
         
         if ((attr & HIDDEN) == 0) {
            // get metrics for the current font
   
            FontMetrics fm = getStyleFontMetrics(attr);
   
            // retrieve the run start and end, limit to the current line
   
            int start = Math.max(lineStart, stylePosAtIndex(run));
            int end = Math.min(stylePosAtIndex(run + 1), pos);
   
            // get the width of the segment, and add it to current pixelX
   
            pixelX += fm.charsWidth(fText, start, end - start);
         }
         
         // if it's the first past through loop, only consider characters from line start onwards
         
         lineStart = 0;
      }

      return pixelX;
   }
   

   /**
    * Maps a point in the label to a character offset. A point above or below the lines gives -1;
    * otherwise the result is the character under x, or the end of that line, newline included,
    * when x hits no character.
    */
   private int posFromPixel(int pixelX, int pixelY) {
      // find line contains the y coordinate
      
      int line = lineFromPixel(pixelY);
      int pos;
        
      // find character start in the line
      
      if (line < 0 || line >= fLineBreaks.length())
        pos = -1;
      else {
        pos = posFromPixelX(line, pixelX);
        
        if (pos == -1)
            pos = getLineEnd(lineFromPixel(pixelY));
      }
    
      return pos;
   }
   

   /**
    * Returns the character whose horizontal span contains x after fHOffset is added, measuring the
    * visible runs of the line from its left edge. A point left of the text or past its last
    * character gives -1.
    */
   private int posFromPixelX(int line, int pixelX) {
       
      // if the panel is scrolled to the right, make the x event value relavent
       
      pixelX += fHOffset;
       
      // see if the event is in the text area
       
      if (pixelX < 0)
         return -1;
       
      // calculate the width between the edge of the panel and x until the width
      // exceeds the x
       
      int width = 0;
      int x = pixelX;
      int pos;
       
      int start = getLineStart(line);
      int end = getLineEndNoEOL(line);
             
      int startRun = styleIndexAt(start);
      int endRun = styleIndexAt(end);

      for (int run = startRun; run <= endRun; run++) {
         int attr = styleAtIndex(run);
         
         if ((attr & HIDDEN) == 0) {
            // get metrics for the current font
   
            FontMetrics fm = getStyleFontMetrics(attr);
   
            // retrieve the run start and end, limit to the current line
   
            start = Math.max(start, stylePosAtIndex(run));
            pos = Math.min(stylePosAtIndex(run + 1), end);  // Use pos to hold current position
   
            for (int i = start; i < pos; i++) {
               int newWidth = width + fm.charWidth(fText[i]);
    
               if (width <= x && x < newWidth)
                   return i;
    
               width = newWidth;
            }
         }
      }
       
      // didn't find it, return -1
       
      return -1;
   }


   /**
    * Gives start..end the style by splitting the run that contains start; the text from end on
    * gets that run's old style. Runs lying inside the range are not removed, so callers apply
    * ranges that lie inside one run, in increasing order. The run is replaced when it begins at
    * start, the pair at end is replaced when the next run begins there, and otherwise the new
    * pairs go in after the run. On [0 H][6 B][MAX B], setStyle(10, 20, X) gives [0 H][6 B][10
    * X][20 B][MAX B].
    */
   protected void setStyle(int start, int end, int style) {

      int styleIdx;
      int runStyle;

      if (fStyleRuns.length() == 0) {
         styleIdx = 0;
         runStyle = style;
      }
      else {
         int runIdx = styleIndexAt(start);
         runStyle = styleAtIndex(runIdx);

         if (stylePosAtIndex(runIdx) == start) {
            styleIdx = runIdx << 1;
            fStyleRuns.delete(styleIdx, styleIdx + 2);
         }
         else if (stylePosAtIndex(runIdx + 1) == end) {
            styleIdx = runIdx << 1;
            fStyleRuns.delete(styleIdx + 2, styleIdx + 4);

            if (styleIdx < fStyleRuns.length())
               styleIdx += 2;
         }
         else {
            styleIdx = runIdx << 1;
            
            if (styleIdx < fStyleRuns.length())
               styleIdx += 2;
         }
      }
      
      // make enough space for two new runs, the new style and the following style
      
      fStyleRuns.insertSpace(styleIdx, 4);
      
      fStyleRuns.setAt(styleIdx++, start);
      fStyleRuns.setAt(styleIdx++, style);
      fStyleRuns.setAt(styleIdx++, end);
      fStyleRuns.setAt(styleIdx, runStyle);

      fStyleCache = Integer.MAX_VALUE;     // Reset style cache
   }


   /**
    * Returns the style word at a point in the label. Points above or below the lines use offset 0.
    */
   private int styleAt(int x, int y) {
      int line = lineFromPixel(y);
      int pos;

      if (line < 0 || line >= fLineBreaks.length())
         pos = 0;
      else
         pos = posFromPixelX(line, x);

      return styleAt(pos);
   }

   
   private int styleAt(int pos) {
      int runIdx = styleIndexAt(pos);
      int index = checkStyleRun((runIdx << 1) + 1);
      
      return fStyleRuns.getAt(index);
   }


   private int styleAtIndex(int runIdx) {
      int index = checkStyleRun((runIdx << 1) + 1);

      return fStyleRuns.getAt(index);
   }


   /**
    * Visible within the package. The start of run i is in slot 2i, and its style word is in slot
    * 2i + 1.
    */
   int stylePosAtIndex(int runIdx) {
      int index = checkStyleRun(runIdx << 1);
      
      return fStyleRuns.getAt(index);
   }


   /**
    * Returns run 0 for any point that hits no character, so link tests on empty areas read run 0's
    * style.
    */
   private int styleIndexAt(int x, int y) {
      int line = lineFromPixel(y);
      int pos;

      if (line < 0 || line >= fLineBreaks.length())
         pos = -1;
      else
         pos = posFromPixelX(line, x);

      if (pos < 0)
         return 0;

      return styleIndexAt(pos);
   }


   /**
    * Finds the run whose start is <= pos and whose next run starts after pos. The cached run is
    * tried first, then a binary search over the runs after it or before it, and the run found is
    * cached. With run starts 0, 6, 10 and 20, pos 12 probes run 2 and keeps it because 12 < 20.
    * The last run has no upper bound, and in a full search a pos before the first start gives run
    * 0.
    */
   int styleIndexAt(int pos) {
      int start;
      int end;

      if (fStyleCache < fStyleRuns.length()) {
         if (pos >= stylePosAtIndex(fStyleCache)) {
            int last = (fStyleRuns.length() >> 1) - 1;
            
            if (fStyleCache == last)
               return fStyleCache;

            if (pos < stylePosAtIndex(fStyleCache + 1))
               return fStyleCache;
            
            start = fStyleCache;
            end = fStyleRuns.length() >> 1;
         }
         else {
            start = 0;
            end = fStyleCache;
         }
      }
      else {
         start = 0;
         end = fStyleRuns.length() >> 1;
      }

      int runIdx = -1;

      int last = end - 1;
      
      // binary search for the style run containing pos
      
      while (start < end) {
         runIdx = (start + end) >> 1;

         if (pos < stylePosAtIndex(runIdx)) {
            end = runIdx;
            continue;
         }

         if (runIdx == last) {
            break;
         }

         if (pos < stylePosAtIndex(runIdx + 1)) {
            break;
         }

         start = runIdx + 1;
      }

      fStyleCache = runIdx;

      return runIdx;
   }


   /**
    * A slot outside the buffer is reported on standard output with a stack dump, then clamped to
    * the first or last pair while keeping its kind: even slots stay on a start offset and odd
    * slots on a style word. So -1 becomes 1, and a slot past the end becomes the last start or
    * style.
    */
   private int checkStyleRun(int index) {

      if (index < 0 || index >= fStyleRuns.length()) {
         System.out.println(new StringBuffer().append("MLStyleTextLabel: Style run index out of range, ").append(
            index >> 1).append(" must be >= 0 and < ").append(fStyleRuns.length() >> 1).toString());
         Thread.dumpStack();

         if (index < 0)
            index = (-index & 1) == 0 ? 0 : 1;
         else
            index = (index & 1) == 0 ? (fStyleRuns.length() - 2) : (fStyleRuns.length() - 1);
      }

      return index;
   }


   /**
    * Reports and clamps an index into the shared sStyleTable in the same way, clamping it to the
    * first or last entry.
    */
   @SuppressWarnings("unused")
   private int checkStyleIndex(int index) {

      if (index < 0 || index >= sStyleTable.length()) {
         System.out.println(new StringBuffer().append("MLStyleTextLabel: Style index out of range, ").append(
            index).append(" must be >= 0 and < ").append(sStyleTable.length()).toString());
         Thread.dumpStack();

         index = (index < 0) ? 0 : (sStyleTable.length() - 1);
      }

      return index;
   }


   /**
    * Line lookups go through checkLine, so a bad line number is reported and clamped.
    */
   private int getLineStart(int line) {
      int runIdx = checkLine(line);
      
      return fLineBreaks.getAt(runIdx);
   }


   /**
    * A line ends, exclusively, where the next line starts, or at the text end for the last line;
    * the line's newline is included.
    */
   private int getLineEnd(int line) {
      int runIdx = checkLine(line);
      int end;
    
      if (runIdx < fLineBreaks.length() - 1)
         end = getLineStart(runIdx + 1);
      else
         end = fText.length;
      
      return end;
   }
    

   /**
    * Drops a trailing LF, CR or CR LF from the line end: a line of a, b, CR and LF starting at 0
    * has end 4, which becomes 2.
    */
   private int getLineEndNoEOL(int line) {
      int runIdx = getLineEnd(line) - 1;
    
      if (runIdx >= 0 && fText[runIdx] == '\n')
         runIdx--;

      if (runIdx >= 0 && fText[runIdx] == '\r')
         runIdx--;
    
      return runIdx + 1;
   }


   private int lineFromPixel(int pixelY) {
      return (pixelY + fVOffset) / fLineHeight;
   }
   
   
   /**
    * Uses the same cached binary search as styleIndexAt(int), but over line starts, and caches the
    * line found in fLineCache.
    */
   private int lineFromPos(int pos) {
      int start;
      int end;

      if (fLineCache < fLineBreaks.length()) {
         if (pos >= getLineStart(fLineCache)) {
            int last = fLineBreaks.length() - 1;
           
            if (fLineCache == last)
               return fLineCache;
           
            if (pos < getLineStart(fLineCache + 1))
               return fLineCache;
           
            start = fLineCache;
            end = fLineBreaks.length();
         }
         else {
            start = 0;
            end = fLineCache;
         }
      }
      else {
         start = 0;
         end = fLineBreaks.length();
      }

      int runIdx = -1;

      int last = end - 1;
      
      // binary search for the line containing pos
      
      while (start < end) {
         runIdx = (start + end) >> 1;

         if (pos < getLineStart(runIdx)) {
            end = runIdx;
            continue;
         }

         if (runIdx == last) {
            break;
         }

         if (pos < getLineStart(runIdx + 1)) {
            break;
         }

         start = runIdx + 1;
      }

      fLineCache = runIdx;

      return runIdx;
   }


   /**
    * An out-of-range line is reported on standard output with a stack dump and clamped to 0 or to
    * the last line. With no lines at all, a non-negative line becomes -1.
    */
   private int checkLine(int line) {

      if (line < 0 || line >= fLineBreaks.length()) {
         System.out.println(new StringBuffer().append("MLStyleTextLabel: Line number out of range, ").append(
            line).append(" must be >= 0 and < ").append(fLineBreaks.length()).toString());
         Thread.dumpStack();

         line = (line < 0) ? 0 : (fLineBreaks.length() - 1);
      }

      return line;
   }


   /**
    * Prints the line count and every line start offset to standard output.
    */
   @SuppressWarnings("unused")
   private void dumpLineBreaks() {

      if (fLineBreaks != null) {
         System.out.println(new StringBuffer().append("fLineBreaks.length:").append(fLineBreaks.length()).toString());

         System.out.print("[");

         for (int i = 0; i < fLineBreaks.length(); i++) {
            if (i > 0)
               System.out.print(" ");

            System.out.print(fLineBreaks.getAt(i));
         }

         System.out.println("]");
      }
      else
         System.out.println("fLineBreaks is null");
   }
   

   /**
    * Copy copies the current selection, and SelectAll selects all the text and copies it as well.
    */
   private void createContextMenu() {
      fContextMenu = new PopupMenu();

      // create menu items
          
      MenuItem copyItem = new MenuItem("Copy");

      copyItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
               doCopy(false);
            }
         });
      fContextMenu.add(copyItem);

      MenuItem selectAllItem = new MenuItem("SelectAll");

      selectAllItem.addActionListener(new ActionListener(){
              public void actionPerformed(ActionEvent e){
                 doCopy(true);
              }
         });
      fContextMenu.add(selectAllItem);
   }
   
   
   /**
    * Shows the popup at the click point, in this label's coordinates.
    */
   private void doContextMenu(MouseEvent e) {
      fContextMenu.show(this, e.getX(), e.getY());
   }


   // Copy the selected text to the clipboard, selecting all text first if requested
   private void doCopy(boolean selectAll) {
       if (selectAll)
           selectAll();

       String selection = getSelectedText();
       
       if (selection != null) {
           // On Unix systems other than Macintosh the text goes to the X selection through
           // XSelection; elsewhere it goes to the system clipboard, with no clipboard owner.
           // Nothing is copied when getSelectedText returns null.
           if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh()) {
               XSelection.setSelection(selection);
           }
           else {
               // Get the system clipboard
               StringSelection clip = new StringSelection(selection);
               Clipboard clipboard = getToolkit().getSystemClipboard();
               clipboard.setContents(clip, null);
           }
       }
   }
   
   
   /**
    * Prints the number of runs, then each run as its start and its style word in hexadecimal, to
    * standard output.
    */
   @SuppressWarnings("unused")
   private void dumpStyleRuns() {
    
      if (fStyleRuns != null) {
         System.out.println(new StringBuffer().append("fStyleRuns.length:").append(fStyleRuns.length() >> 1).toString());
            for (int i = 0; i < fStyleRuns.length(); i += 2) {
                System.out.print(new StringBuffer().append("[").append(fStyleRuns.getAt(i)).append(" ").append(
                     Integer.toHexString(fStyleRuns.getAt(i + 1))).append("] ").toString());
            }
            System.out.println();
      }
      else
         System.out.println("fStyleRuns is null");
   }
}
