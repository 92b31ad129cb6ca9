/*
 * A panel that reserves border space around its children and paints one of several relief styles
 * around them, with an optional text label set into the top edge; under the Windows XP appearance
 * with no hidden edge it draws a single line with rounded corners instead. The style, hidden-edge,
 * label and include-font setters each clear the cached fBorderInsets under the object's lock, and
 * getInsets and bufferedPaint rebuild it through calcBorderInsets on next use, so layout and
 * painting read the same border sizes. getInsets adds those border insets to the margins, while
 * bufferedPaint clears the margin band and then draws the top, left, bottom and right edges in
 * that order. Static colors shared by all instances are reloaded by initColors only when the
 * reported platform appearance changes. A container listener attaches a key listener to each added
 * child so that arrow keys turn into tab or shift-tab focus moves.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * A <code>MWGroupbox</code> surrounds all its constituent components
 * with a line or relief, and optionally, a label.
 *
 */
public class
MWGroupbox extends MWPanel {
        /** Style selection for <code>MWGroupbox</code> */
        public static final int ETCHED = 0;
        /** Style selection for <code>MWGroupbox</code> */
        public static final int EMBOSSED = 1;
        /** Style selection for <code>MWGroupbox</code> */
        public static final int RAISED = 2;
        /** Style selection for <code>MWGroupbox</code> */
        public static final int RECESSED = 3;
        /** Style selection for <code>MWGroupbox</code> */
        public static final int SIMPLE = 4;
        /** Style selection for <code>MWGroupbox</code> */
        public static final int NONE = 5;

        /** Hidden edge selection for <code>MWGroupbox</code> */
        public static final int EDGE_NONE = 0;
        /** Hidden edge selection for <code>MWGroupbox</code> */
        public static final int EDGE_TOP = 1;
        /** Hidden edge selection for <code>MWGroupbox</code> */
        public static final int EDGE_LEFT = 2;
        /** Hidden edge selection for <code>MWGroupbox</code> */
        public static final int EDGE_BOTTOM = 3;
        /** Hidden edge selection for <code>MWGroupbox</code> */
        public static final int EDGE_RIGHT = 4;

        /**
         * Horizontal gap between the left border inset and the start of the label cut-out;
         * getPreferredSize counts it twice, once on each side of the label.
         */
        private static final int DEFAULT_OFFSET = 4;
        /**
         * Empty space on each side between the border and the children, copied into a fresh Insets
         * for each instance.
         */
        private static final int DEFAULT_MARGIN= 8;

        /**
         * Starts at -1 so that, for any other value PlatformInfo.getAppearance() reports, the
         * first initColors call loads the colors.
         */
        private static int sAppearance= -1;
        /**
         * These five colors are static, so every groupbox shares them; only initColors writes them
         * and all the draw methods read them.
         */
        private static Color sTextColor;
        private static Color sHilite;
        private static Color sShadow;
        private static Color sLtHilite;
        private static Color sDkShadow;

        /**
         * Null and the empty string both mean "no label" in calcBorderInsets and drawTopEdge.
         */
        private String fLabel;
        /**
         * One of the style constants; setStyle checks the value, but the constructor stores it
         * unchecked, and calcBorderInsets treats any unknown value like NONE.
         */
        private int fStyle;
        private int fLabelOffset;
        /**
         * One of the EDGE_ constants; the hidden side gets a zero inset and its draw method
         * returns early.
         */
        private int fHiddenEdge;
        /**
         * setMargins stores the caller's object itself and getMargins returns it, so changes the
         * caller makes to it show up in later insets and painting.
         */
        private Insets fMargins;
        private boolean fIncludeFontInInsets;
        /**
         * Cached border sizes; null means stale, and every reader recomputes it through
         * calcBorderInsets while holding the object's lock.
         */
        private Insets fBorderInsets;
        /**
         * Font max ascent when room for the label is reserved, else 0; drawTopEdge uses it as the
         * y of the top edge and of the label baseline.
         */
        private int fBaseline;
        /**
         * Label text width plus the left and right border insets, written only when
         * calcBorderInsets reserves label room, so otherwise it keeps its previous value
         * (initially 0).
         */
        private int fLabelWidth;

        /**
         * Under the XP appearance initColors assigns this one color to all four shade colors, so
         * any relief drawn then uses a single color.
         */
        private static final Color EDGE_COLOR_XP= new Color(145, 155, 156);
        /**
         * Indexed directly by PlatformInfo.getWindowsXPScheme(), so that value must be 0, 1 or 2
         * or the lookup throws ArrayIndexOutOfBoundsException.
         */
        private static final Color[] WINDOW_TEXT_XP= {
                new Color(0x00, 0x46, 0xd5),
                new Color(0x99, 0x54, 0x0a),
                new Color(0x00, 0x46, 0xd5),
        };
        /**
         * Line color for the XP-style border for every scheme except 2, which uses
         * XP_EDGE_COLOR_SILVER.
         */
        private static final Color XP_EDGE_COLOR= new Color(0xd0, 0xd0, 0xbf);
        private static final Color XP_EDGE_COLOR_SILVER= new Color(0xbf, 0xb8, 0xbf);

        /**
         * Same as <code>MWGroupbox("", MWGroupbox.ETCHED)</code>.
         */
        public MWGroupbox() { this("", ETCHED); }
        /**
         * Same as <code>MWGroupbox(s, MWGroupbox.ETCHED)</code>.
         */
        public MWGroupbox(String s) { this(s, ETCHED); }
        /**
         * Constructs a <code>MWGroupbox</code> with the specified parameters.
         * @param label String containing the label
         * @param style the style of the groupbox; must be one of the
         * defined styles in this class.
         */
        public MWGroupbox(String label, int style) {
                super();
                // MWPanel setting, called before any other state is set.
                setOpaqueInsets(false);
                fLabel = label;
                fStyle = style;
                // A new Insets per instance, so margins are never shared between groupboxes
                // through this default.
                fMargins = new Insets(DEFAULT_MARGIN, DEFAULT_MARGIN,
                                      DEFAULT_MARGIN, DEFAULT_MARGIN);
                fLabelOffset = DEFAULT_OFFSET;
                fHiddenEdge = EDGE_NONE;
                fIncludeFontInInsets = false;
                // Null so the first getInsets or paint computes the border from the font set just
                // below, not from whatever font exists now.
                fBorderInsets = null;

                setFont(Decorations.getFont(0));
                // The background is set only outside the XP appearance; otherwise it stays
                // whatever MWPanel or the parent supplies.
                if (!PlatformInfo.useWindowsXPAppearance())
                    setBackground(Decorations.getColor(6));
                // Registers the handler for child add and remove events; it in turn listens for
                // keys on each child.
                addContainerListener(new EventHandler());
        }


        /**
         * Rebuilds fBorderInsets, fBaseline and, when a label row is reserved, fLabelWidth.
         * Callers hold the object's lock. Example: ETCHED, EDGE_LEFT, label present with a font of
         * max ascent 11 and max descent 3 gives insets top 14, left 0, bottom 2, right 2, and
         * fBaseline 11.
         */
        private void
        calcBorderInsets() {
              switch (fStyle) {
              case ETCHED :
              case EMBOSSED :
              case RAISED :
              case RECESSED :
                      // The four relief styles draw two lines per side, so each side needs 2
                      // pixels.
                      fBorderInsets = new Insets(2, 2, 2, 2);
                      break;
              case SIMPLE :
                      fBorderInsets = new Insets(1, 1, 1, 1);
                      break;
              default :
                      // NONE and any unrecognized style reserve no border at all.
                      fBorderInsets = new Insets(0, 0, 0, 0);
                      break;
              }

              // EDGE_NONE and any other value fall through and leave all four sides.
              switch (fHiddenEdge) {
              case EDGE_TOP :
                      fBorderInsets.top = 0;
                      break;
              case EDGE_LEFT :
                      fBorderInsets.left = 0;
                      break;
              case EDGE_BOTTOM :
                      fBorderInsets.bottom = 0;
                      break;
              case EDGE_RIGHT :
                      fBorderInsets.right = 0;
                      break;
              }

              // If we don't have a label or aren't always including the font,
              // then don't reserve room for the top edge.
              if (fHiddenEdge != EDGE_TOP && ((fLabel != null && fLabel.length() > 0) || fIncludeFontInInsets)) {
                  // The top inset is replaced, not added to, by the full font height, so the edge
                  // line sits inside the label row at the baseline instead of above it.
                  FontMetrics fm= getFontMetrics(getFont());
                  fBaseline= fm.getMaxAscent();
                  fBorderInsets.top= fm.getMaxAscent() + fm.getMaxDescent();
                  // With no label but fIncludeFontInInsets set, this is just left plus right
                  // insets, e.g. 2 + 2 = 4 for ETCHED.
                  fLabelWidth= (fLabel != null ? fm.stringWidth(fLabel) : 0) + fBorderInsets.left + fBorderInsets.right;
              } else
                  fBaseline= 0;
        }

        /**
         * Returns the preferred size of the component.  The preferred width is
         * ensured to be large enough to accommodate the label and the label
         * offset on the top of a groupbox without colliding with any child
         * components.
         *
         * @see java.awt.Component#getPreferredSize
         */
        public Dimension
        getPreferredSize() {
            // Widens the Dimension returned by super.getPreferredSize() in place. Example:
            // fLabelWidth 40 and offset 4 need 40 + 4 + 4 + 2 = 50, so a width of 30 becomes 50
            // while a width of 80 stays. fLabelWidth is the value from the last calcBorderInsets
            // run.
            Dimension dim= super.getPreferredSize();
            if (dim != null) {
                // If the (explicit or inherited) preferred width is smaller than the
                // label width, increase it
                int labelWidth= fLabelWidth + fLabelOffset + fLabelOffset + 2;
                if (dim.width < labelWidth)
                    dim.width= labelWidth;
            }
            return dim;
        }


        /**
         * Returns selection of hidden edge.
         */
        public int
        getHiddenEdge() { return fHiddenEdge; }

        /**
         * Set the edge to hide
         * <br>Supported values: <code>EDGE_NONE, EDGE_TOP, EDGE_LEFT,
         * EDGE_BOTTOM, EDGE_RIGHT</code>
         */
        public void
        setHiddenEdge(int edge) {
            // Values outside the five EDGE_ constants are rejected before any state changes.
            switch (edge) {
            case EDGE_NONE :
            case EDGE_TOP :
            case EDGE_LEFT :
            case EDGE_BOTTOM :
            case EDGE_RIGHT :
                  // Locked so getInsets and bufferedPaint never pair the new edge with insets
                  // computed for the old one.
                  synchronized (this) {
                      fHiddenEdge= edge;
                      fBorderInsets= null;
                  }
                  // Requests a repaint within 5 milliseconds; the cleared cache is rebuilt by that
                  // paint or by the next getInsets.
                  repaint(5);
                  break;
            default :
                  throw new IllegalArgumentException("Unknown edge: " + edge);
            }
        }

        /**
         * Returns whether the <code>MWGroupbox</code> should always include the font
         * label height in its insets regardless of whether any text has been set.
         *
         * <p>Default is <code>false</code>.
         *
         * @see #setIncludeFontInInsets
         */
        public boolean
        getIncludeFontInInsets() { return fIncludeFontInInsets; }

        /**
         * Sets whether the <code>MWGroupbox</code> should always include the font
         * label height in its insets regardless of whether any text has been set.
         *
         * @see #getIncludeFontInInsets
         */
        public void
        setIncludeFontInInsets(boolean include) {
            // Like the other setters, this clears fBorderInsets so the top inset is recomputed
            // on next use.
            synchronized (this) {
                // With true and an empty or null label, the top inset still grows to the font
                // height, so the content does not shift when a label is set later.
                fIncludeFontInInsets= include;
                fBorderInsets= null;
            }
            repaint(5);
        }

        /**
         * Gets the label for this <code>MWGroupbox</code>.
         */
        public String
        getLabel() { return fLabel; }

        /**
         * Sets the label for this <code>MWGroupbox</code>.
         */
        public void
        setLabel(String s) {
            // Null is accepted and behaves like an empty label.
            synchronized (this) {
                fLabel= s;
                fBorderInsets= null;
            }
            repaint(5);
        }

        /**
         * Returns the style that is used to render the border.
         */
        public int
        getStyle() { return fStyle; }

        /**
         * Sets the style that is used to render the border.
         * <br>Supported styles: <code>ETCHED, EMBOSSED, RAISED, RECESSED, SIMPLE, NONE</code>
         */
        public void
        setStyle(int style) {
            // Same pattern as setHiddenEdge: validate, update the style and clear the cache under
            // the lock, then repaint.
            switch (style) {
            case ETCHED :
            case EMBOSSED :
            case RAISED :
            case RECESSED :
            case SIMPLE :
            case NONE :
                  synchronized (this) {
                      fStyle= style;
                      fBorderInsets= null;
                  }
                  repaint(5);
                  break;
            default :
                  throw new IllegalArgumentException("Unknown style: " + style);
            }
        }

        /**
         * Gets the margins for this <code>MWGroupbox</code>.  Margins
         * in this context are defined as the empty space
         * around the components which have been added
         * to the <code>MWGroupbox</code>.  If you draw inside <code>MWGroupbox</code>
         * this margin supports a translucent colors in the background.
         */
        public Insets
        getMargins() {
            // Returns the stored object, not a copy.
            return fMargins;
        }

        /**
         * Sets the margins for this <code>MWGroupbox</code>.  Margins
         * in this context are defined as the empty space
         * around the components which have been added
         * to the MWGroupbox.  If you draw inside this panel
         * this margin supports a translucent colors in the
         * background.
         */
        public void
        setMargins(Insets value) {
            // Margins are not part of the cached border, so fBorderInsets is left alone; no
            // repaint is requested. A null value makes the next getInsets throw
            // NullPointerException.
            synchronized (this) {
                fMargins= value;
            }
        }

        /**
         * Gets this <code>MWGroupbox</code> insets. Overridden to add the
         * border insets, including the label height, to the margins.
         * */
        public final Insets
        getInsets() {
           // Starts from a copy of the margins so the stored margins are never changed by adding
           // the border. Example: margins of 8 with ETCHED and no label give 10 on every side; a
           // label with a 14-pixel font height makes the top 22.
           Insets myIn= new Insets(fMargins.top, fMargins.left,
                                   fMargins.bottom, fMargins.right);
           synchronized (this) {
               // Lazy rebuild, under the same lock the setters use to clear the cache.
               if (fBorderInsets == null)
                   calcBorderInsets();
               myIn.top+= fBorderInsets.top;
               myIn.left+= fBorderInsets.left;
               myIn.bottom+= fBorderInsets.bottom;
               myIn.right+= fBorderInsets.right;
           }

           return myIn;
        }


        private void
        initColors() {
            // Called at the start of every paint; the comparison keeps reloading to once per
            // appearance change across all instances.
            if (sAppearance != PlatformInfo.getAppearance()) {
                if (!PlatformInfo.useWindowsXPAppearance()) {
                    sTextColor= Decorations.getColor(12);
                    sHilite= Decorations.getColor(8);
                    sShadow= Decorations.getColor(9);
                    sLtHilite= Decorations.getColor(7);
                    sDkShadow= Decorations.getColor(10);
                } else {
                    // In XP mode the text color depends on the scheme and all four shades collapse
                    // to EDGE_COLOR_XP.
                    sTextColor= WINDOW_TEXT_XP[PlatformInfo.getWindowsXPScheme()];
                    sHilite= EDGE_COLOR_XP;
                    sShadow= EDGE_COLOR_XP;
                    sLtHilite= EDGE_COLOR_XP;
                    sDkShadow= EDGE_COLOR_XP;
                }
                // Recorded last, so the colors are reloaded only after a change of appearance.
                sAppearance= PlatformInfo.getAppearance();
            }
        }

        /**
         * Draws the top border row, the label and the corner pieces inside the top inset;
         * bufferedPaint calls it with fBorderInsets already computed.
         */
        private void
        drawTopEdge(Graphics g) {
              // A hidden top edge or the NONE style gives a zero top inset, so nothing is drawn.
              if (fBorderInsets.top <= 0)
                  return;

              Insets myIn= fBorderInsets;
              Dimension size= getSize();
              int leftx= myIn.left;
              int rightx= size.width - myIn.right;
              int labLeft= leftx + fLabelOffset, labRight= labLeft;
              // Edge y: the baseline when a label row is reserved, else the inset bottom. The
              // relief rows are top-1 and top-2. Example: ETCHED without a label has top 2, so
              // rows 1 and 0; with baseline 11 they are rows 10 and 9.
              int top= (fBaseline > 0) ? fBaseline : myIn.top;
              int bottom= myIn.top;
              // Platform 0 changes where the label baseline and two corner pixels go.
              boolean platformZero= PlatformInfo.getPlatform() == 0;

              // Clear the area above and beside the edge, leaving the rows
              // on which the edge is drawn.
              g.setColor(getBackground());
              switch (fStyle) {
              case SIMPLE :
                      // SIMPLE uses only row top-1, so clearing stops at row top-2.
                      g.fillRect(0, 0, size.width, top - 1);
                      // Clears the rows between the edge and the content, inside the side borders,
                      // so stale label pixels are removed.
                      g.fillRect(myIn.left, top, size.width - myIn.left - myIn.right,
                                 bottom - top);
                      break;
              case NONE :
                      // NONE has no edge row, so the whole top inset is cleared.
                      g.fillRect(0, 0, size.width, myIn.top);
                      break;
              default :
                      // The two-line styles keep rows top-2 and top-1 uncleared.
                      g.fillRect(0, 0, size.width, top - 2);
                      g.fillRect(myIn.left, top, size.width - myIn.left - myIn.right,
                                 bottom - top);
                      break;
              }

              // If there is a label, widen the gap in the edge and draw the label
              if (fLabel != null && fLabel.length() > 0) {
                  // Size the label
                  g.setFont(getFont());
                  // Label gap: text width plus 2 pixels of padding on each side. Example: left
                  // inset 2 and offset 4 give labLeft 6; a 30-pixel label gives labRight 40.
                  labRight += g.getFontMetrics().stringWidth(fLabel) + 4;

                  // Clear the edge behind the label
                  if (fStyle == SIMPLE) {
                      // Still in the background color, so these lines erase the edge rows where
                      // the label will sit.
                      g.drawLine(labLeft, top - 1, labRight - 1, top - 1);
                  } else if (fStyle != NONE) {
                      g.drawLine(labLeft, top - 1, labRight - 1, top - 1);
                      g.drawLine(labLeft, top - 2, labRight - 1, top - 2);
                  }

                  // Draw the label
                  int vOffset= platformZero? top : top + (top >> 1) - 2;
                  g.setColor(sTextColor);
                  g.drawString(fLabel, labLeft + 2, vOffset);
              }

              // Windows XP appearance: a single line with rounded corners
              if (PlatformInfo.useWindowsXPAppearance() && (fHiddenEdge == EDGE_NONE) && fStyle != NONE) {
                  // Always redraw the lines with the XP color
                  if (PlatformInfo.getWindowsXPScheme() == 2)
                      g.setColor(XP_EDGE_COLOR_SILVER);
                  else
                      g.setColor(XP_EDGE_COLOR);

                  // Edge before and after the label
                  if (top + 1 < bottom) {
                      // Short vertical pieces of the side lines within the top inset, below the
                      // rounded corners.
                      g.drawLine(0, top + 1, 0, bottom);
                      g.drawLine(rightx, top + 1, rightx, bottom);
                  }
                  // Each segment is drawn only if it has length, so a label that reaches the right
                  // edge leaves no stray pixel.
                  if (leftx < labLeft)
                      g.drawLine(leftx, top - 1, labLeft - 1, top - 1);
                  if (labRight < rightx)
                      g.drawLine(labRight, top - 1, rightx - 2, top - 1);

                  // Round the corners
                  g.drawLine(1, top, 2, top);
                  // Corner pixels are mirrored at rightx - 2 and rightx - 1 to match the two left
                  // ones.
                  g.drawLine(rightx - 2, top, rightx - 1, top);
                  g.drawLine(1, top + 1, 1, top + 1);
                  g.drawLine(rightx - 1, top + 1, rightx - 1, top + 1);

                  // Clear the pixels outside the rounded corners
                  g.setColor(getBackground());
                  // With a second left border column, clears it so the XP border stays one pixel
                  // wide.
                  if (top + 2 < bottom) {
                      if (myIn.left > 1)
                          g.drawLine(1, top + 2, 1, bottom);
                  }
                  // Erases the corner pixels outside the rounding and any relief row that was
                  // there before.
                  g.drawLine(0, top - 1, leftx - 1, top - 1);
                  g.drawLine(rightx - 1, top - 1, rightx, top - 1);
                  g.drawLine(0, top, 0, top);
                  g.drawLine(rightx, top, rightx, top);

                  // Relief styles also use row top-2, so with a taller inset that row is cleared
                  // as well.
                  if (myIn.top > 1) {
                      g.drawLine(0, top - 2, leftx - 1, top - 2);
                      g.drawLine(rightx - 1, top - 2, rightx, top - 2);
                      if (leftx < labLeft)
                          g.drawLine(leftx, top - 2, labLeft - 1, top - 2);
                      if (labRight < rightx)
                          g.drawLine(labRight, top - 2, rightx - 2, top - 2);
                  }
              } else { // Do the depressed or raised boxes
                    // Reached outside the XP appearance, or under XP when an edge is hidden; NONE
                    // draws nothing here.
                    switch (fStyle) {
                    case ETCHED :
                    case EMBOSSED :
                        // Outer
                        top--;
                        g.setColor((fStyle == EMBOSSED)? sShadow : sLtHilite);
                        if (leftx > 0)
                           g.drawLine(leftx - 1, top, leftx - 1, bottom - 1);
                        if (leftx < labLeft)
                           g.drawLine(leftx, top, labLeft - 1, top);
                        if (labRight < rightx)
                           g.drawLine(labRight, top, rightx - 1, top);
                        if (myIn.right > 0) {
                           // The right column starts one row higher off platform 0.
                           g.drawLine(rightx + 1, platformZero ? top : top - 1, rightx + 1, bottom - 1);
                        }

                        // Inner
                        top--;
                        // Second decrement moves to row top-2 for the inner line.
                        g.setColor((fStyle ==  EMBOSSED)? sLtHilite : sShadow);
                        if (leftx > 0) {
                           g.drawLine(leftx - 2, top, leftx - 2, bottom - 1);
                           g.drawLine(leftx - 1, top, leftx - 1, top);
                        }
                        if (leftx < labLeft)
                              g.drawLine(leftx, top, labLeft - 1, top);
                        if (labRight < rightx)
                              g.drawLine(labRight, top, rightx - 1, top);
                        if (myIn.right > 0) {
                            g.drawLine(rightx, top, rightx, top);
                            g.drawLine(rightx, top + 1, rightx, top + 1);
                            if (bottom > top + 2)
                               g.drawLine(rightx, top + 2, rightx, bottom - 1);
                        }
                        break;
                     case RECESSED :
                     case RAISED :
                        // Row top-2 is dark shadow for RECESSED and light highlight for RAISED;
                        // row top-1 uses shadow or highlight.
                        g.setColor((fStyle == RECESSED)? sDkShadow : sLtHilite);
                        if (leftx > 0) {
                           g.drawLine(leftx - 2, top - 2, leftx - 2, bottom - 1);
                           g.drawLine(leftx - 1, top - 2, leftx - 1, top - 2);
                        }
                        if (leftx < labLeft)
                            g.drawLine(leftx, top - 2, labLeft - 1, top - 2);
                        if (labRight < rightx)
                            g.drawLine(labRight, top - 2, rightx - 1, top - 2);
                        if (myIn.right > 0)
                            g.drawLine(rightx, top - 2, rightx + 1, top - 2);

                        g.setColor((fStyle ==  RECESSED)? sShadow : sHilite);
                        if (leftx > 0)
                            g.drawLine(leftx - 1, top - 1, leftx - 1, bottom - 1);
                        if (leftx < labLeft)
                            g.drawLine(leftx, top - 1, labLeft - 1, top - 1);
                        if (labRight < rightx)
                            g.drawLine(labRight, top - 1, rightx - 1, top - 1);
                        if (myIn.right > 0) {
                            g.drawLine(rightx, top - 1, rightx, top - 1);
                            // The right side switches colors below the top row so the right edge
                            // reads as the opposite side of the relief.
                            g.setColor((fStyle ==  RECESSED)? sHilite : sShadow);
                            if (bottom > top)
                               g.drawLine(rightx, top, rightx, bottom - 1);
                            g.setColor((fStyle ==  RECESSED)? sLtHilite : sDkShadow);
                            g.drawLine(rightx + 1, top - 1, rightx + 1, bottom - 1);
                        }
                        break;

                  case SIMPLE :
                        // SIMPLE draws one row at top-1 in the text color.
                        g.setColor(sTextColor);

                        if (leftx > 0)
                            g.drawLine(leftx - 1, top - 1, leftx - 1, bottom - 1);
                        if (leftx < labLeft)
                            g.drawLine(leftx, top - 1, labLeft - 1, top - 1);
                        if (labRight < rightx)
                            g.drawLine(labRight, top - 1, rightx - 1, top - 1);
                        if (myIn.right > 0)
                            g.drawLine(rightx, top - 1, rightx, bottom - 1);
                        break;
                  }
              }
           }

           /**
            * Draws the left border from the bottom of the top inset down to the top of the bottom
            * inset; drawTopEdge draws the part above.
            */
           private void
           drawLeftEdge(Graphics g) {
              if (fBorderInsets.left <= 0)
                  return;

              int x= 0, top= fBorderInsets.top, bottom= getSize().height - fBorderInsets.bottom;

              if (PlatformInfo.useWindowsXPAppearance() && (fHiddenEdge == EDGE_NONE) && fStyle != NONE) {
                  if (PlatformInfo.getWindowsXPScheme() == 2)
                      g.setColor(XP_EDGE_COLOR_SILVER);
                  else
                      g.setColor(XP_EDGE_COLOR);

                  // The XP line starts at y 2 or lower so the rounded corner pixels from
                  // drawTopEdge stay, and ends at height - 3 where drawBottomEdge's corner begins.
                  top= Math.max(top, 2);
                  g.drawLine(x, top, x, bottom + fBorderInsets.bottom - 3);

                  // Erases the second border column so the XP line stays one pixel wide.
                  if (fBorderInsets.left > 1) {
                      g.setColor(getBackground());
                      g.drawLine(x + 1, top + 1, x + 1, bottom + fBorderInsets.bottom - 3);
                  }
              } else if (fStyle == SIMPLE) {
                  g.setColor(sTextColor);
                  g.drawLine(x, top, x, bottom - 1);
              } else {
                  // Outer column x 0: shadow for ETCHED, dark shadow for RECESSED, light highlight
                  // for RAISED and EMBOSSED; NONE never gets here because its left inset is 0.
                  if (fStyle == ETCHED)
                      g.setColor(sShadow);
                  else if (fStyle == RECESSED)
                      g.setColor(sDkShadow);
                  else
                      g.setColor(sLtHilite);
                  g.drawLine(x, top, x, bottom - 1);

                  // Inner column x 1: light highlight for ETCHED, highlight for RAISED, shadow for
                  // EMBOSSED and RECESSED.
                  if (fStyle == ETCHED)
                      g.setColor(sLtHilite);
                  else if (fStyle == RAISED)
                      g.setColor(sHilite);
                  else
                      g.setColor(sShadow);
                  g.drawLine(x + 1, top, x + 1, bottom - 1);
              }
           }

           /**
            * Draws the bottom border starting at row y, the first row of the bottom inset.
            */
           private void
           drawBottomEdge(Graphics g) {
              if (fBorderInsets.bottom <= 0)
                  return;

              Dimension size= getSize();
              int leftx= fBorderInsets.left;
              int rightx= size.width - fBorderInsets.right;
              int x2= size.width;
              int y= size.height - fBorderInsets.bottom;

              if (PlatformInfo.useWindowsXPAppearance() && (fHiddenEdge == EDGE_NONE) && fStyle != NONE) {
                  if (PlatformInfo.getWindowsXPScheme() == 2)
                      g.setColor(XP_EDGE_COLOR_SILVER);
                  else
                      g.setColor(XP_EDGE_COLOR);

                  // The XP line sits at height - 1, with corner pixels at height - 3 and height -
                  // 2 stepping inward from x 1 and rightx - 1.
                  y= size.height - 3;
                  g.drawLine(1, y, 1, y);
                  g.drawLine(rightx - 1, y, rightx - 1, y);

                  y++;
                  g.drawLine(1, y, 2, y);
                  g.drawLine(rightx - 2, y, rightx - 1, y);

                  y++;
                  g.drawLine(2, y, rightx - 2, y);

                  // Clears the pixels outside the rounded corners in the background color.
                  g.setColor(getBackground());
                  g.drawLine(0, y, 1, y);
                  g.drawLine(rightx - 1, y, rightx, y);

                  y--;
                  g.drawLine(0, y, 0, y);
                  g.drawLine(rightx, y, rightx, y);

                  // Clears row height - 2 between the corners so the XP border stays one line.
                  if (fBorderInsets.bottom > 1)
                      g.drawLine(3, y, rightx - 3, y);
              } else if (fStyle == SIMPLE) {
                  g.setColor(sTextColor);
                  // SIMPLE draws one line across the full width in the text color.
                  g.drawLine(0, y, x2 - 1, y);
              }else if (fStyle == ETCHED || fStyle == EMBOSSED) {
                  // Row y is shadow for ETCHED and light highlight for EMBOSSED; row y + 1 uses
                  // the other.
                  g.setColor((fStyle == ETCHED)? sShadow : sLtHilite);
                  g.drawLine(0, y, (fBorderInsets.right > 0)? rightx : rightx - 1, y);
                  g.setColor((fStyle == ETCHED)? sLtHilite : sShadow);
                  int x= 0;
                  // On platform 0 with a left border, the second row starts at x 1 instead of 0.
                  if (PlatformInfo.getPlatform() == 0 &&
                      fBorderInsets.left > 0)
                      x= 1;
                  g.drawLine(x, y + 1, x2 - 1, y + 1);
                  if (fBorderInsets.right > 0)
                      g.drawLine(rightx + 1, y, rightx + 1, y);
              } else {
                  // RAISED and RECESSED: row y in shadow or highlight, row y + 1 in dark shadow or
                  // light highlight, plus matching corner pixels at the side columns.
                  g.setColor((fStyle == RAISED)? sShadow : sHilite);
                  g.drawLine(leftx, y, rightx - 1, y);
                  if (fBorderInsets.right > 0) {
                      g.drawLine(rightx, y, rightx, y);
                  }
                  if (fBorderInsets.left > 0) {
                      g.drawLine(leftx - 1, y, leftx - 1, y);
                  }
                  g.setColor((fStyle == RAISED)? sDkShadow : sLtHilite);
                  g.drawLine(leftx, y + 1, rightx - 1, y + 1);
                  if (fBorderInsets.right > 0) {
                      g.drawLine(rightx, y + 1, rightx + 1, y + 1);
                      g.drawLine(rightx + 1, y, rightx + 1, y);
                  }
                  if (fBorderInsets.left > 0) {
                      g.drawLine(leftx - 1, y + 1, leftx - 1, y + 1);
                      g.setColor((fStyle == RAISED)? sLtHilite : sDkShadow);
                      g.drawLine(leftx - 2, y, leftx - 2, y);
                  }
              }
           }

           /**
            * Draws columns rightx and rightx + 1 from the bottom of the top inset to the top of
            * the bottom inset.
            */
           private void
           drawRightEdge(Graphics g) {
              if (fBorderInsets.right <= 0)
                  return;

              Dimension size= getSize();
              int top = fBorderInsets.top;
              int bottom = size.height - fBorderInsets.bottom;
              int rightx = size.width - fBorderInsets.right;

              if (PlatformInfo.useWindowsXPAppearance() && (fHiddenEdge == EDGE_NONE) && fStyle != NONE) {
                  if (PlatformInfo.getWindowsXPScheme() == 2)
                      g.setColor(XP_EDGE_COLOR_SILVER);
                  else
                      g.setColor(XP_EDGE_COLOR);

                  // Same extent as the XP left line: from y 2 or lower down to height - 3.
                  g.drawLine(rightx, Math.max(top, 2), rightx, bottom + fBorderInsets.bottom - 3);

                  if (fBorderInsets.right > 1) {
                      g.setColor(getBackground());
                      // Clears the whole second column from y 0 to the full height, including the
                      // corner rows.
                      g.drawLine(rightx + 1, 0, rightx + 1, bottom + fBorderInsets.bottom);
                  }
              } else if (fStyle == SIMPLE) {
                  g.setColor(sTextColor);
                  g.drawLine(rightx, top, rightx, bottom - 1);
              } else {
                  // Column rightx: highlight for RECESSED, light highlight for EMBOSSED, shadow
                  // for ETCHED and RAISED.
                  if (fStyle == RECESSED)
                      g.setColor(sHilite);
                  else if (fStyle == EMBOSSED)
                      g.setColor(sLtHilite);
                  else
                      g.setColor(sShadow);
                  g.drawLine(rightx, top, rightx, bottom - 1);

                  // Column rightx + 1: shadow for EMBOSSED, dark shadow for RAISED, light
                  // highlight for ETCHED and RECESSED.
                  if (fStyle == EMBOSSED)
                      g.setColor(sShadow);
                  else if (fStyle == RAISED)
                      g.setColor(sDkShadow);
                  else
                      g.setColor(sLtHilite);
                  g.drawLine(rightx + 1, top, rightx + 1, bottom - 1);
              }
        }


        /**
         * Paints the <code>MWGroupbox</code> surround, using the specified graphics
         * context.
         * @param g Graphics object that belongs to the component.
         */
         public void
         bufferedPaint(Graphics g) {
            // Runs the MWPanel painting first, then draws the border over it.
            super.bufferedPaint(g);

            // Colors must be current before any draw method reads them.
            initColors();

            // Held for the whole border paint so a setter cannot clear fBorderInsets while the
            // draw methods use it.
            synchronized (this) {
                if (fBorderInsets == null)
                    calcBorderInsets();

                Insets myIn = fBorderInsets;
                Insets margin = getMargins();
                int width = getSize().width;
                int height = getSize().height;

                // Clear translucent colors for margin regions
                g.setColor(getBackground());
                // Fills the margin bands just inside the border. Example: width 100, height 60,
                // border 2 and margin 8 on each side give a top fill of (2, 2, 96, 8) and a left
                // fill of (2, 10, 8, 40).
                if (margin.top > 0) {
                   g.fillRect(myIn.left, myIn.top, width - myIn.left - myIn.right, margin.top);
                }
                if (margin.bottom > 0) {
                   g.fillRect(myIn.left, height - myIn.bottom - margin.bottom, width - myIn.left - myIn.right, margin.bottom);
                }
                if (margin.left > 0) {
                   g.fillRect(myIn.left, myIn.top + margin.top, margin.left, height - myIn.top - myIn.bottom - margin.top - margin.bottom);
                }
                if (margin.right > 0) {
                   g.fillRect(width - myIn.right - margin.right, myIn.top + margin.top, margin.right, height - myIn.top - myIn.bottom - margin.top - margin.bottom);
                }

                // Draw the decoration edges
                drawTopEdge(g);
                drawLeftEdge(g);
                drawBottomEdge(g);
                drawRightEdge(g);
            }
        }

   /**
    * One instance listens to the groupbox for children being added or removed, and to each direct
    * child for key presses.
    */
   private class
   EventHandler implements ContainerListener, KeyListener {
      public void
      componentAdded(ContainerEvent event) {
         // Only direct children get the key listener; components nested deeper do not.
         event.getChild().addKeyListener(this);
      }

      public void
      componentRemoved(ContainerEvent event) {
         // Removed again so a child moved elsewhere stops reacting to this groupbox's arrow keys.
         event.getChild().removeKeyListener(this);
      }


      // Arrow keys move the focus among the children by turning into (shift-)tab.

      public void
      keyPressed(KeyEvent event) {
         // Acts only on unmodified, unconsumed presses from a child. It rewrites the event in
         // place and leaves the actual focus move to normal tab handling.
         if (event.getModifiers() == 0 && !event.isConsumed()) {
            Component component= (Component)event.getSource();
            // Index of the last child; also reused as a flag, set to 0 to end the search loop once
            // the source child is found.
            int count= getComponentCount() - 1;

            switch (event.getKeyCode()) {
               case KeyEvent.VK_UP :
               case KeyEvent.VK_LEFT :
                  // Example: children A, B, C with focus in B; pressing up finds B at 1, steps
                  // back to A and, if A is visible and focus traversable, turns the event into
                  // shift-tab. If no earlier child qualifies, the key stays unchanged.
                  for (int j= 0; j <= count; j++)
                     if (getComponent(j) == component) {
                        while (j > 0) {
                           component= getComponent(--j);
                           if (component.isVisible() && component.isFocusTraversable()) {
                              event.setKeyCode(KeyEvent.VK_TAB);
                              event.setModifiers(InputEvent.SHIFT_MASK);
                              break;
                           }
                        }
                        // Stops the outer loop after the source child has been handled.
                        count= 0;
                     }
                  break;

               case KeyEvent.VK_DOWN :
               case KeyEvent.VK_RIGHT :
                  // The bound excludes the last child, which has no following sibling to move to.
                  for (int j=0; j < count; j++)
                     if (getComponent(j) == component) {
                        while (j < count) {
                           component= getComponent(++j);
                           if (component.isVisible() && component.isFocusTraversable()) {
                              // No modifier is set, so the event becomes a plain forward tab.
                              event.setKeyCode(KeyEvent.VK_TAB);
                              break;
                           }
                        }
                        count= 0;
                     }
                  break;
            }
         }
     }

     public void
     keyReleased(KeyEvent e) {}

     public void
     keyTyped(KeyEvent e) {}
   }
}
