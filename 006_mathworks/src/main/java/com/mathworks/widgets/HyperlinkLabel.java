package com.mathworks.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * A convenience class for making bits of text into links with actions.
 * Produces a panel with a line of hyperlinked text.
 * Clickable areas operate as buttons with actions that occur when clicked.
 */
public class HyperlinkLabel extends MJPanel
{
    /**
     * Plain text of every piece appended so far, in order; link pieces add their label before any
     * HTML wrapping. Starts empty so concat never sees null.
     */
    private String fCumulativeText = ""; // running concatenation of appended text
    /**
     * Read by every Hyperlink on this panel at paint time, so a change applies on the next
     * repaint.
     */
    private boolean fPaintFocusBorder = true;    // paint border if focus

    /**
     * One instance is installed on every label that gets it on Linux; it has no fields of its own.
     */
    private static final SpacerBasicLabelUI sSpacerUI = new SpacerBasicLabelUI();

    /**
     * Default Constructor
     */
    public HyperlinkLabel()
    {
        this(FlowLayout.LEFT);
    }

    /**
     * A constructor that lets the alignment of the JPanel be specified.
     * @param layoutAlign one of the Flow Layout constants
     */
    public HyperlinkLabel(int layoutAlign)
    {
        // Zero horizontal and vertical gaps keep the labels flush, so plain and linked pieces read
        // as one line of text.
        setLayout(new FlowLayout(layoutAlign, 0, 0));
    }

    /**
     * Construct and format label.  Note that null or empty items paramenter 
     * is acceptable if no button text {n} is used in the label.
     * @param label Full label text with embedded references to button actions in HyperlinkItem array
     * @param items An array of items that dictate how to process {n} type references in the label
     */
    public HyperlinkLabel(String label, HyperlinkItem[] items)
    {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // The layout must be set first because formatLabel adds the child labels.
        formatLabel(label, items);
    }
    
    /**
     * Construct and format label.  Note that null or empty items parameter is acceptable if 
     * no button text {n} is used in the label.
     * @param label Full label text with embedded references to button actions in HyperlinkItem array
     * @param items An array of items that dictate how to process {n} type references in the label
     * @param layoutAlign one of the Flow Layout constants
     */
    public HyperlinkLabel(String label, HyperlinkItem[] items, int layoutAlign)
    {
        setLayout(new FlowLayout(layoutAlign, 0, 0));

        formatLabel(label, items);
    }

    /**
     * Construct and format label
     * 
     * @param text String comprising the link text
     * @param layoutAlign one of the Flow Layout constants
     * @param listener ActionListener which will be activated
     * @param qeName QETag of the Hyper Link
     * @param accName Accessible Name of the Hyper Link
     * @param centered true to center the hyperlink, false otherwise
     */
    public HyperlinkLabel(String text, int layoutAlign, ActionListener listener, String qeName, String accName, boolean centered)
    {
        setLayout(new FlowLayout(layoutAlign, 0, 0));

        appendLinkedText(text, listener, centered, accName, qeName);
    }

    /**
     * Construct and format label
     * @param text String comprising the link text
     * @param listener ActionListener which will be activated
     * @param qeName QETag of the Hyper Link
     * @param accName Accessible Name of the Hyper Link
     */
    public HyperlinkLabel(String text, ActionListener listener, String qeName, String accName)
    {
        this(text, FlowLayout.LEFT, listener, qeName, accName, false);
    }

    /**
     * Build the HyperlinkLabel from the combined text/action string and the list of actions
     *
     * @param label Full label text with embedded references to button actions in HyperlinkItem array
     * @param items An array of items that dictate how to process {n} type references in the label
     */
    private void formatLabel(String label, HyperlinkItem[] items)
    {
        // Splits the label at each "{n}" reference. For "Click {0} or {1}." with two items this
        // adds: label "Click ", link 0, label " or ", link 1, label ".". A null label throws
        // NullPointerException once the search reports no match.
        int[] searchResult; //desc of next reference in label text
        int curIndex = 0; //current position in label text

        do
        {
            searchResult = findNextArg(curIndex, label);
            // -1 means no reference remains at or after curIndex; the else branch adds the tail,
            // then the loop ends.
            if (searchResult[0] != -1)
            {
                //First, add unlinked text between cur loc and found arg loc
                if (searchResult[0] - curIndex > 0)
                {
                    // Skipped when a reference starts right at curIndex, as in "{0}{1}", so no
                    // empty labels are added.
                    appendUnlinkedText(label.substring(curIndex, searchResult[0]));
                }

                //Get the index of the action in the items array that's associated with the arg
                int itemIndex = Integer.parseInt(label.substring(searchResult[0] + 1, searchResult[1] - 1));

                // The braces are stripped before parsing, so "{12}" selects items[12]. An index
                // outside items throws ArrayIndexOutOfBoundsException, null items throw
                // NullPointerException, and digits beyond int range throw NumberFormatException.
                appendLinkedText(items[itemIndex].getLabel(), items[itemIndex].getAction(), items[itemIndex].isCentered(),
                                 items[itemIndex].getAccName(), items[itemIndex].getQeName());

                //Move cur pos to end of this arg
                curIndex = searchResult[1];
            }
            else
            {
                //If there's anything left in the label that's after the last found arg, tack that on at the end
                if (label.length() > curIndex)
                {
                    appendUnlinkedText(label.substring(curIndex));
                }
            }
        }
        while (searchResult[0] != -1);
    }

    /**
     * helper method that finds the first substring matching "{x}" where x is a series
     * of N digits.  It returns the start position of the { and the position just
     * after the }, or -1 for both if nothing is found.
     * @param index offset from beginning to start looking for args
     * @param curString the search string
     * @return int[] of start and final position of found arg in search string
     */
    private static int[] findNextArg(int index, CharSequence curString)
    {
        // Stays {-1, -1} when nothing matches or when any exception is caught below.
        int[] result = {-1, -1};

        try
        {
            // \d+ also accepts leading zeros, so "{007}" refers to item 7. find(index) throws for
            // an index below 0 or past the length; an index equal to the length just finds
            // nothing.
            Matcher curMatcher = Pattern.compile("\\{\\d+\\}").matcher(curString);
            if (curMatcher.find(index))
            {
                result[0] = curMatcher.start();
                result[1] = curMatcher.end();
            }
        }
        catch (IndexOutOfBoundsException ioobExx)
        {
            // The exception is logged and swallowed; the caller sees -1 and treats the rest as
            // plain text.
            Log.printLn("Illegal starting index: " + index);
            Log.logException(ioobExx);
        }
        catch (Exception e)
        {
            Log.logException(e);
        }
        return result;
    }

    /**
     * Appends additional unlinked text to the panel
     * @param text the unlinked text to add
     * @return the newly-created unlinked label
     */
    public MJLabel appendUnlinkedText(String text)
    {
        MJLabel textLabel = new MJLabel(text);
        // On Linux every label gets the shared UI, which widens its preferred size by one pixel.
        if (PlatformInfo.isLinux()) {
            textLabel.setUI(sSpacerUI);
        }

        // Pieces are laid out left to right in the order they are appended.
        add(textLabel);

        //add the text onto the running string of what we have
        fCumulativeText = fCumulativeText.concat(text);
        
        return textLabel;
    }

    /**
     * Appends additional linked text (hyperlinked) to the panel
     *
     * @param label text of the Hyper Link
     * @param action ActionListener which will be activated
     * @param accName Accessible Name of the Hyper Link
     * @param qeName QETag of the Hyper Link
     * @return the the newly-created linked label
     */
    public MJLabel appendLinkedText(String label, ActionListener action, String accName, String qeName)
    {
        return appendLinkedText(label, action, false, accName, qeName);
    }

    /**
     * Appends additional linked text (hyperlinked) to the panel
     *
     * @param label text of the Hyper Link
     * @param action ActionListener which will be activated
     * @param center center the link?
     * @param accName Accessible Name of the Hyper Link
     * @param qeName QETag of the Hyper Link
     * @return the the newly-created linked label
     */
    public MJLabel appendLinkedText(String label, ActionListener action, boolean center, String accName, String qeName)
    {
        // Hyperlink is an inner class, so it reads this panel's fPaintFocusBorder when painting.
        MJLabel link = new Hyperlink(label, action, center);
        link.getAccessibleContext().setAccessibleName(accName);
        // The component name carries the qeName.
        link.setName(qeName);

        if (PlatformInfo.isLinux()) {
            link.setUI(sSpacerUI);
        }

        add(link);

        //add the label onto the running string of what we have
        fCumulativeText = fCumulativeText.concat(label);
        
        return link;
    }
    
    /**
     * @return the text associated with the whole HyperlinkLabel 
     * (not a rich-text equivalent, don't use this as the text for a JLabel; 
     *  used for automatic determination of the required size in many cases)
     */
    public String getText()
    {
        // Not markup and not escaped; link pieces appear as their raw label text.
        return fCumulativeText;
    }

    /**
     * Sets the font for all components on the panel
     */
    @Override
    public void setFont(final Font font)
    {
        // Only children present now get the font. The panel's own font is not set, and labels
        // appended later keep their default.
        final Component[] components = getComponents();
        for (int i=0; i<components.length; i++)
        {
            components[i].setFont(font);
        }
    }
    
    /**
     * A helper class to make it easy for the calling code to populate an
     * array full of its Hyperlinks.
     */
    public static class HyperlinkItem
    {
        /**
         * All fields are final, so an item cannot change after construction.
         */
        private final String iLabel;
        private final String iQeName;
        private final String iAccName;
        private final ActionListener iAction;
        private final boolean iCentered;

        /**
         * Construct a hyperlink item with an ActionListener.
         * 
         * @param label text of the Hyper Link
         * @param action ActionListener which will be activated
         * @param qeName QETag of the Hyper Link
         * @param accName Accessible Name of the Hyper Link
         */
        public HyperlinkItem(String label, ActionListener action, String qeName, String accName)
        {
            this(label, action, qeName, accName, false);
        }

        /**
         * Construct a hyperlink item with an ActionListener.
         * 
         * @param label text of the Hyper Link
         * @param action ActionListener which will be activated
         * @param qeName QETag of the Hyper Link
         * @param accName Accessible Name of the Hyper Link
         * @param centered center it?
         */
        public HyperlinkItem(String label, ActionListener action, String qeName, String accName, boolean centered)
        {
            iLabel = label;
            iQeName = qeName;
            iAccName = accName;
            iAction = action;
            iCentered = centered;
        }

        /**
         * @return the text associated with the label
         */
        public String getLabel() 
        { 
            return iLabel; 
        }

        /**
         * @return the Internal name of the label.
         */
        public String getQeName()
        {
            return iQeName;
        }

        /**
         * @return the Accessible name of the label.
         */
        public String getAccName()
        {
            return iAccName;
        }

        /**
         * @return the action listener associated with the label
         */
        public ActionListener getAction() 
        { 
            return iAction; 
        }

        /**
         * @return whether the label is centered
         */
        public boolean isCentered()
        {
            return iCentered;
        }
    }

    /**
     * A clickable label that runs an action when activated.
     */
    public class Hyperlink extends MJLabel
    {
        /**
         * The empty href gives link styling in the HTML renderer; activation comes only from the
         * listeners below. The label goes in unescaped, so "<" or "&" in it is read as HTML.
         */
        private static final String HTML_PRE = "<html><a href=\"\">";
        private static final String HTML_POST = "</a></html>";

        private static final String HTML_CENTER_PRE = "<html><p align=\"center\"><a href=\"\">";
        private static final String HTML_CENTER_POST = "</a></p></html>";

        private final ActionListener fAction;
        private String fText;
        /**
         * Used as the font color name while the mouse is over the link.
         */
        private final String fHyperHoverColor = "red";
        private final boolean fCenter;

        public Hyperlink(String label, final ActionListener action, boolean center)
        {
            // The super call must come first, so it always uses the left-aligned markup; the
            // centered form replaces it below.
            super(HTML_PRE + label + HTML_POST);
            fAction = action;
            fText = label;
            fCenter = center;

            if (fCenter) {
                super.setText(HTML_CENTER_PRE + label + HTML_CENTER_POST);
            }

            // Focusable so the link can be reached and triggered from the keyboard.
            this.setFocusable(true);

            // Repainting on both focus changes draws or erases the focus border in paintComponent.
            addFocusListener(new FocusListener()
            {
                public void focusGained(FocusEvent e)
                {
                    repaint();
                }
                
                public void focusLost(FocusEvent e)
                {
                    repaint();
                }
            });

            // need to be focused to catch a key press or type event
            addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    // Enter reports '\n' as its key char. Consuming the event stops further
                    // handling of that key.
                    char actionKeyVM = '\n';
                    if(e.getKeyChar() == actionKeyVM)
                    {
                        performAction();
                        e.consume();
                    }
                }
            });

            // Handles the hover color, the hand cursor and clicks.
            addMouseListener(new HyperMouseListener());
        }

        /**
         * Allow the link text to change on-the-fly
         */
        @Override
        public void setText(String label)
        {
            // fText keeps the plain label so hover and un-hover can rebuild the markup from it.
            fText = label;

            if (fCenter) {
                super.setText(HTML_CENTER_PRE + fText + HTML_CENTER_POST);
            }
            else {
                super.setText(HTML_PRE + fText + HTML_POST);
            }

            repaint();
        }

        /**
         * Paints the focus border if this component has focus
         * @param graphics canvas to paint into
         */
        @Override
        public void paintComponent(Graphics graphics)
        {
            // The label is painted first so the focus rectangle is drawn over the text.
            super.paintComponent(graphics);

            // if we have focus and supposed to paint the focus border
            if (hasFocus() && fPaintFocusBorder)
            {
                // color in the highlighted color
                graphics.setColor(UIManager.getColor("RadioButton.focus"));
                // Both branches use width - 1 and height - 1 so the right and bottom edges stay
                // inside the component.
                if (PlatformInfo.isXWindows())
                {
                    // solid rectangle on X Windows
                    graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
                }
                else
                {
                    // dashed rectangle elsewhere
                    BasicGraphicsUtils.drawDashedRect(graphics, 0, 0, getWidth() - 1, getHeight() - 1);
                } 
            }
        }

        /**
         * Entering shows the hover color and a hand cursor; exiting restores both.
         */
        private class HyperMouseListener extends MouseAdapter
        {
            @Override
            public void mouseEntered(MouseEvent e)
            {
                reformatLink(true);
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                reformatLink(false);
                setCursor(Cursor.getDefaultCursor());
            }
            
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // mouseClicked fires only for a press and release without a drag, so a drag off
                // the link does not trigger it.
                performAction();
            }
        }
        
        // perform the action associated with this hyperlink
        private void performAction()
        {
            // Source is this link and the command is "LinkClicked"; a null action throws
            // NullPointerException on activation.
            fAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "LinkClicked"));
        }

        // turns the link into the hovered over color or sets it back to the default state.
        private void reformatLink(boolean onOrOFF)
        {
            // The hover markup goes through super.setText so fText keeps the plain label for the
            // restore.
            if (onOrOFF)
            {
                if (fCenter) {
                    super.setText(HTML_CENTER_PRE + "<font color=\"" + fHyperHoverColor + "\">" + fText + "</font>" + HTML_CENTER_POST);
                }
                else {
                    super.setText(HTML_PRE + "<font color=\"" + fHyperHoverColor + "\">" + fText + "</font>" + HTML_POST);
                }
            }
            else
            {
                // The overridden setText rebuilds the normal markup from fText and repaints.
                setText(fText);
            }
        }
    }

    /**
     * Applies the foreground color to the plain text labels, leaving the hyperlinks alone.
     */
    public void setForeground(Color col)
    {
        // Hyperlinks are skipped so they keep the link color from their HTML.
        super.setForeground(col);
        Component[] tmpArray = getComponents();
        
        for (int i=0; i!=getComponentCount(); i++) 
            if ((tmpArray[i] instanceof JLabel && !(tmpArray[i] instanceof Hyperlink))) 
                tmpArray[i].setForeground(col);
    }


    public boolean isPaintingFocusBorder()
    {
        return fPaintFocusBorder;
    }

    /**
     * No repaint is triggered; the new value shows on the next paint.
     */
    public void setPaintFocusBorder(boolean paintFocusBorder)
    {
        fPaintFocusBorder = paintFocusBorder;
    }

    private static class SpacerBasicLabelUI extends BasicLabelUI
    {
        @Override
        public Dimension getPreferredSize(JComponent c)
        {
            // Adds one pixel to the width only; the height is unchanged.
            Dimension dim = super.getPreferredSize(c);

            //provide an extra pixel on the width
            dim.width = dim.width + 1;
            return dim;
        }
    }
}
