package com.mathworks.widgets;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.ComponentUtils;
import com.mathworks.mwswing.JEditorPaneHyperlinkHandler;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.text.TextUtils;
import com.mathworks.util.HTMLUtils;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.commons.lang.Validate;

/**
 * Simple component to create a label with one or more hyperlinks in the HTML text.
 *
 * The labels support word wrapping based on the width of the component.
 */
public class HyperlinkTextLabel implements ComponentBuilder {

    /**
     * Other methods cast the result to MJEditorPane when the context menu is disabled, so an
     * override must return an MJEditorPane unless every caller passes enableHTMLContextMenu as
     * true. This is called from the constructor, before any subclass fields are initialized.
     */
    protected JEditorPane makeEditorPane() {
        return new MJEditorPane();
    }


    /**
     * This is called from the constructor, before initListeners has created
     * fJEditorPaneHyperlinkHandler. The addNotify below reads that field, which is safe only
     * because addNotify runs later, when the scroll pane joins a parent.
     */
    protected JScrollPane makeScrollPane(JComponent view) {

        return new MJScrollPane(view) {
            @Override
            public void addNotify() {
                super.addNotify();

                //Register the hyperlink handler's listeners once the component is added
                fJEditorPaneHyperlinkHandler.addListeners();
            }
        };
    }

    public interface HyperlinkHandler {
        void processHyperlink(String href);
    }

    public interface HyperlinkStatusBarHandler {
        void hoveredOverLink(String hrefValue);
    }

    final private JEditorPane fTextPane;
    final private JScrollPane fTextScrollPane;
    private HyperlinkListener fHyperlinkListener;
    private HyperlinkHandler fHyperlinkHandler;
    private HyperlinkStatusBarHandler fStatusBarHandler;
    private Color fHyperlinkColor;
    private Element fLastHyperlinkElementEntered;
    private JEditorPaneHyperlinkHandler fJEditorPaneHyperlinkHandler;

    public HyperlinkTextLabel() {
        this(""); //$NON-NLS-1$
    }

    public HyperlinkTextLabel(String htmlText) {
        this(htmlText, null);
    }

    public HyperlinkTextLabel(String htmlText, HyperlinkHandler hyperlinkHandler) {
        this(htmlText, hyperlinkHandler, false);
    }

    public HyperlinkTextLabel(String htmlText, HyperlinkHandler hyperlinkHandler, boolean enableHTMLContextMenu) {
        this(htmlText, hyperlinkHandler, enableHTMLContextMenu, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public HyperlinkTextLabel(String htmlText, HyperlinkHandler hyperlinkHandler, boolean enableHTMLContextMenu, String compID, String accessibleName) {

        //Create the text pane, configure it, and add the hyperlink listener to it.
        fTextPane = makeEditorPane();
        //Create the scroll pane
        fTextScrollPane = makeScrollPane(fTextPane);

        // This must run first because it switches the pane to HTML content. Every later step casts
        // the document to HTMLDocument.
        initComponent();
        //The HTML context menu is kept only when requested.
        if (!enableHTMLContextMenu) {
            disableContextMenu();
        }
        initListeners();
        setText(htmlText);
        setFontColor(UIManager.getColor("Label.foreground")); //$NON-NLS-1$
        // This keeps code text at the body's size instead of the stylesheet's smaller default for
        // code.
        addRule("code", "font-size", "1em");
        setHyperlinkHandler(hyperlinkHandler);
        fTextPane.setName(compID);
        setAccessibleName(accessibleName);

        // getHyperlinkColor derives the default link color from the pane's actual background, and
        // that can change when the pane is reparented. Each hierarchy change therefore rewrites
        // the "a" rule.
        fTextPane.addHierarchyListener
            (new HierarchyListener()
             {
                 public void hierarchyChanged(HierarchyEvent e) {
                     // Only respond to the HIERARCHY_CHANGED event
                     if (e.getID() != HierarchyEvent.HIERARCHY_CHANGED) {
                         return;
                     }

                     // Update the hyperlink color to contrast with the current background
                     setHyperlinkColorToContrasting();
                 }
             });
    }

    public void setAccessibleName(String accessibleName) {
        fTextPane.getAccessibleContext().setAccessibleName(accessibleName);
    }

    private void initListeners(){
        fHyperlinkListener = new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                processHyperlink(e);
            }
        };
        fTextPane.addHyperlinkListener(fHyperlinkListener);

        fTextPane.addMouseListener(new MouseAdapter() {

            public void mouseExited(MouseEvent theEvent) {

                removeHyperlinkHighlight();
                setStatusBarText(null);
            }
        });

        fTextPane.addMouseMotionListener(new MouseMotionListener() {

            public void mouseDragged(MouseEvent theEvent) {}

            // topic stays null unless the pointer is over an anchor, so every move off a link also
            // clears the status bar text.
            public void mouseMoved(MouseEvent theEvent) {

                //Highlight the hovered link and report its href to the status bar
                String topic = null;
                Point p = new Point(theEvent.getX(), theEvent.getY());
                int position = fTextPane.viewToModel(p);
                if (position >= 0) {

                    HTMLDocument document = (HTMLDocument) fTextPane.getDocument();
                    Element topElement = document.getCharacterElement(position);
                    if (topElement != null) {

                        AttributeSet attributes = topElement.getAttributes();
                        // On a character element inside a link, the A tag attribute holds the
                        // anchor's own attribute set, which carries the href.
                        AttributeSet anchor = (AttributeSet) attributes.getAttribute(HTML.Tag.A);
                        if (anchor != null) {

                            highlightHyperlink(topElement);
                            topic = (String) anchor.getAttribute(HTML.getAttributeKey("href")); //$NON-NLS-1$
                        }
                    }
                }
                setStatusBarText(topic);
            }
        });

        fJEditorPaneHyperlinkHandler = new JEditorPaneHyperlinkHandler(fTextPane);
    }

    private void setStatusBarText(final String text) {

        if (fStatusBarHandler != null) {
            fStatusBarHandler.hoveredOverLink(text);
        }
    }

    /**
     * Activation is ignored when the pane is disabled or no handler is set. The handler receives
     * the raw href text from getDescription. ENTERED events are ignored because the mouse motion
     * listener handles hover highlighting.
     */
    public void processHyperlink(HyperlinkEvent e) {

        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (fHyperlinkHandler != null && fTextPane.isEnabled()) {
                fHyperlinkHandler.processHyperlink(e.getDescription());
                removeHyperlinkHighlight();
            }
        } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
            removeHyperlinkHighlight();
        }
    }

    /**
     * This restores the run to getHyperlinkColor, which is the explicit color if one is set and
     * otherwise the contrasting default.
     */
    private void removeHyperlinkHighlight() {
        if(null != fLastHyperlinkElementEntered)
        {
            changeColor(fLastHyperlinkElementEntered, getHyperlinkColor());
            fLastHyperlinkElementEntered = null;
        }
    }

    /**
     * Repeated moves over the same element make no document change.
     */
    private void highlightHyperlink(javax.swing.text.Element element)
    {
        //Do not highlight again if element is the last element highlighted
        if(!element.equals(fLastHyperlinkElementEntered))
        {
            removeHyperlinkHighlight();

            fLastHyperlinkElementEntered = element;
            changeColor(element, ColorUtils.HYPERLINK_HOVER_COLOR);
        }
    }

    /**
     * Only the given leaf element is recolored. If a link spans several runs, only the hovered run
     * changes. With replace set to false, the run's other character attributes are kept and only
     * the foreground is overwritten.
     */
    private void changeColor(javax.swing.text.Element element, Color color)
    {
        HTMLDocument document = (HTMLDocument) fTextPane.getDocument();
        int x = element.getStartOffset();
        int y = element.getEndOffset();
        Style newStyle = document.getStyleSheet().addStyle("HighlightedHyperlink", null);
        StyleConstants.setForeground(newStyle, color);
        document.setCharacterAttributes(x, y - x, newStyle, false);
    }


    /**
     * Only the hyperlink listener is removed; the mouse and hierarchy listeners stay attached.
     */
    public void cleanup() {
        fTextPane.removeHyperlinkListener(fHyperlinkListener);
    }

    private void initComponent() {

        //Configure the text pane
        fTextPane.setContentType(new HTMLEditorKit().getContentType());
        // HTMLEditorKit fires hyperlink events only while the pane is not editable.
        fTextPane.setEditable(false);
        setFont(UIManager.getFont("Label.font")); //$NON-NLS-1$
        fTextPane.setOpaque(false);
        fTextPane.setMargin(new Insets(1, 1, 1, 1));

        fTextScrollPane.setOpaque(false);
        fTextScrollPane.getViewport().setOpaque(false);
        // With no border and no opaque parts, the scroll pane looks like a plain label.
        fTextScrollPane.setBorder(null);
        fTextScrollPane.putClientProperty("mwjavaguitest.instance",this); //$NON-NLS-1$
    }


    /**
     * This styles the HTML body only; the pane's own Font property is unchanged. For example, a 12
     * point Dialog font adds "body { font-family: Dialog; font-size: 12pt; }".
     */
    public void setFont(Font font) {
        String rule = "body { font-family: " + font.getFamily() + "; font-size: " + font.getSize() + "pt; }"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        ((HTMLDocument) fTextPane.getDocument()).getStyleSheet().addRule(rule);
    }


    /**
     * Values are inserted as written, without escaping. A later rule for the same tag and property
     * overrides an earlier one. For example, ("code", "font-size", "1em") adds "code { font-size :
     * 1em; }".
     */
    public void addRule(String tag, String style, String value) {

        String rule =  tag + " { " + style + " : " + value + "; }"; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        ((HTMLDocument) fTextPane.getDocument()).getStyleSheet().addRule(rule);
    }

    public JComponent getComponent() {
        return fTextScrollPane;
    }

    /**
     * Set the HTML text that is displayed in the label.
     *
     * @param htmlText the HTML text to be displayed
     */
    public void setText(String htmlText) {

        fTextPane.setText(htmlText);
        // This returns the view to the start of the new text.
        scrollToTop();
    }

    /**
     * Sets the handler for any hyperlinks found in the text.  When any of the
     * hyperlinks are clicked the supplied handler will be invoked.
     *
     * Deprecated: Use constructor for setting HyperlinkHandler.
     * @param theHyperlinkHandler the handler to be called
     */
    @Deprecated
    public void setHyperlinkHandler(HyperlinkHandler theHyperlinkHandler) {
        fHyperlinkHandler = theHyperlinkHandler;
    }

    public String getText() {
        return fTextPane.getText();
    }

    public void addMouseListener(MouseListener theMouseListener) {
        fTextPane.addMouseListener(theMouseListener);
    }

    public void removeMouseListener(MouseListener theMouseListener) {
        fTextPane.removeMouseListener(theMouseListener);
    }

    /**
     * Sets the number of rows for the label's size.  The labels support word wrapping based on the width of the component.
     *
     * @param numberOfRows the number of rows the label should display
     */
    public void setRowCount(int numberOfRows) {

        FontMetrics fontMetrics = fTextPane.getFontMetrics(fTextPane.getFont());
        // The top border inset is counted twice, once for the top and once for the bottom. For
        // example, a 16 pixel line, 3 rows and a 1 pixel top inset give 50. The pane must have a
        // border. Its current width is used, so call this after the pane has been sized.
        int requiredHeight = (fontMetrics.getHeight() * numberOfRows) + (2 * fTextPane.getBorder().getBorderInsets(fTextPane).top);

        constrainSize(fTextPane.getWidth(), requiredHeight);
    }

    /**
     * Change the display to scroll to the top.
     */
    public void scrollToTop() {
        fTextPane.setCaretPosition(0);
    }

    public void setBackgroundColor(Color backgroundColor) {
        // A background is painted only when the pane is opaque. The link color is then recomputed
        // against the new background.
        fTextPane.setOpaque(true);
        fTextPane.setBackground(backgroundColor);
        setHyperlinkColorToContrasting();
    }

    @Deprecated
    public void setOpaque(boolean isOpaque) {

        fTextPane.setOpaque(isOpaque);
        setHyperlinkColorToContrasting();
    }

    public void setMargin(Insets insets) {
        fTextPane.setMargin(insets);
    }

    public Insets getMargin() {
        return fTextPane.getMargin();
    }

    public void setEnabled(boolean enabled) {
        fTextPane.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return fTextPane.isEnabled();
    }

    /**
     * Set the font color for the label.  This sets the default text color for the entire label, not individual properties within the HTML.
     *
     * @param fontColor the color with which to display the text
     */
    public void setFontColor(Color fontColor) {
        addRule("body", "color", HTMLUtils.convertColorToHex(fontColor)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Set the color of all hyperlinks in the text.
     * By default the color is set to a contrasting color to the background.
     *
     * @param hyperlinkColor the color with which to render the hyperlinks
     */
    public void setHyperlinkColor(Color hyperlinkColor) {
        // The "a" rule is not rewritten here. The new color reaches unhovered links only on the
        // next background, opacity or hierarchy change, or on reset. It is used at once when a
        // highlight is removed.
        fHyperlinkColor = hyperlinkColor;
    }

    /**
     * Gets the color of all hyperlinks in the text.
     *
     * @return the color with which to render the hyperlinks
     */
    public Color getHyperlinkColor() {
        return (fHyperlinkColor != null) ? fHyperlinkColor :
               ColorUtils.getContrastingHyperlinkColor(ComponentUtils.getActualBackgroundColor(fTextPane));
    }

    /**
     * Resets the color of all hyperlinks in the text to the contrasting hyperlink color.
     *
     */
    public void resetHyperlinkColorToDefault() {
        fHyperlinkColor = null;
        setHyperlinkColorToContrasting();
    }

    /**
     * Set the color of all hyperlinks in the text to a color that contrasts with the current background color.
     */
    private void setHyperlinkColorToContrasting() {

        // Despite the method name, an explicit color set through setHyperlinkColor wins over the
        // contrasting one.
        String hyperlinkNewColor = HTMLUtils.convertColorToHex(getHyperlinkColor());
        addRule("a", "color", hyperlinkNewColor);
    }

    /**
     * Disables the context menu.
     */
    private void disableContextMenu() {

        // Clearing the inherited popup, the component popup and the MJEditorPane context menu
        // together leaves no menu on right-click.
        fTextPane.setInheritsPopupMenu(false);
        fTextPane.setComponentPopupMenu(null);
        ((MJEditorPane) fTextPane).addContextMenu(null);
    }

    /**
     * Set the maximum size of the label and force a layout of the contents.
     *
     * The labels support word wrapping based on the width of the component.  The maximum width will be used to determine where the text may have to wrap.
     *
     * @param maximumWidth The maximum width that this label can grow to.  If the text is larger than this width then it will wrap to the next line.
     * @param maximumHeight The maximum height that this label can grow to.  If the text is larger than this height then the label will contain scroll bars.
     */
    public void constrainSize(int maximumWidth, int maximumHeight) {

        //Size the text pane to the maximum width so the text wraps accordingly
        fTextPane.setSize(maximumWidth, fTextPane.getPreferredSize().height);

        Insets borderInsets = fTextScrollPane.getInsets();
        // The height is capped at maximumHeight, and taller content scrolls. For example, a
        // viewport preferred height of 80, zero insets and a maximum of 60 give 60.
        int height = Math.min(maximumHeight, fTextScrollPane.getViewport().getPreferredSize().height + borderInsets.top + borderInsets.bottom);
        fTextScrollPane.setPreferredSize(new Dimension(maximumWidth, height));
    }

    public void setStatusBarHandler(HyperlinkStatusBarHandler theStatusBarHandler) {
        fStatusBarHandler = theStatusBarHandler;
    }

    public JTextComponent getHTMLPane() {
        return fTextPane;
    }

    /**
     * @return The scroll pane containing the label.
     */
    public JScrollPane getScrollPane() {
        return fTextScrollPane;
    }

    /**
     * This method will go through the hyperlinks in the HTML and return the hit detection spots associated with each hyperlink.  These
     * spots are rectangles which represent a hot spot in the label.  Iff the label has been made visible getHotSpots may be called and results
     * returned.  If not visible an illegal state exception will be thrown.
     * @return A list of rectangles which represent the hot spots where hyperlinks are located in the text pane.
     */
    public List<Rectangle> getHotSpots() {
        List<Rectangle> aHotSpots = new ArrayList<Rectangle>();

        // modelToView needs laid-out text, so hidden panes are rejected. This checks only the
        // visible flag, not whether the pane is on screen.
        if (!fTextPane.isVisible()) {
            throw new IllegalStateException("HyperlinkTextLabel must be visible to query the hot spots"); //$NON-NLS-1$
        }

        HTMLDocument doc = (HTMLDocument) fTextPane.getDocument();
        HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.A);

        while (iter.isValid()) {
            // An entry is null when its offsets could not be mapped to the view.
            aHotSpots.add(getRectangleForATagIteration(iter));
            iter.next();
        }
        return aHotSpots;
    }

    /**
     * Builds a rectangular hot zone surrounding the A Tag Iteration.
     *
     * @param theIterator the anchor tag A iterator.
     * @return A rectangle representing the hot zone of the A tag.
     */
    private Rectangle getRectangleForATagIteration(HTMLDocument.Iterator theIterator) {

        Rectangle result = null;
        int startOffset  = theIterator.getStartOffset();
        int endOffset    = theIterator.getEndOffset();

        try {
            //Using the relative offsets within a document for the A tag find the rectangle
            //of the beginning and the end of the tag.
            Rectangle aStart = fTextPane.modelToView(startOffset);
            Rectangle aEnd = fTextPane.modelToView(endOffset);

            //Is the A tag contained on either one line or multiple lines?
            if (aStart.y != aEnd.y) {

                //The anchor is spread over multiple lines.  Use the end of the line
                //on which the hyperlink starts as the end of the rectangle.
                int[] aLine = TextUtils.getLineStartAndEnd(fTextPane, startOffset);
                aEnd = fTextPane.modelToView(aLine[1]);
            }

            //Finally merge both rectangles to arrive at the clickable rectangular hot zone.
            result = aStart.union(aEnd);
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }

        return result;
    }

    /**
     * This method will look for the hyperlink with an id "theID" and will return the hot zone rectangle associated with it.  These
     * spots are rectangles which represent a hot spot in the label.  Iff the label has been made visible getHotSpots may be called and results
     * returned.  If not visible an illegal state exception will be thrown.
     * @param theID The id of the HTML link anchor
     * @return The rectangle representing the hot zone for the link with the associated id or NULL if not found.
     */
    public Rectangle getHotSpotForLink(String theID) {

        Validate.notNull(theID);
        Rectangle result = null;

        if (!fTextPane.isVisible()) {
            throw new IllegalStateException("HyperlinkTextLabel must be visible to query the hot spots"); //$NON-NLS-1$
        }

        HTMLDocument doc = (HTMLDocument) fTextPane.getDocument();
        HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.A);

        //Iterate over all the links to find the one with the associated ID
        while (iter.isValid()) {

            AttributeSet set = iter.getAttributes();
            String aID = (String) set.getAttribute(HTML.getAttributeKey("id")); //$NON-NLS-1$

            // The first anchor with a matching id wins; later duplicates are ignored.
            if ((aID != null) && aID.equals(theID)) {
                //Perform a merge of the rectangles if A tag is contained on multiple lines.
                result = getRectangleForATagIteration(iter);
                break;
            }

            iter.next();
        }
        return result;
    }

    /**
     * This method will look for the hyperlink with an id "theID" and will return the href value associated with it.
     * @param theID The id of the HTML link anchor
     * @return The href value for the link or null when id is not found.
     */
    public String getHrefForId(String theID) {

        Validate.notNull(theID);

        HTMLDocument doc = (HTMLDocument) fTextPane.getDocument();
        HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.A);

        //Iterate over all the links to find the one with the associated ID
        while (iter.isValid()) {

            AttributeSet set = iter.getAttributes();
            String aID = (String) set.getAttribute(HTML.getAttributeKey("id")); //$NON-NLS-1$

            if ((aID != null) && aID.equals(theID)) {
                // This is null when the matching anchor has no href.
                return (String) iter.getAttributes().getAttribute(HTML.getAttributeKey("href"));  //$NON-NLS-1$
            }

            iter.next();
        }

        return null;
    }


    /**
     * This method will look for the hyperlink with an id "theID" and will return the hyperlink text associated with it.
     * @param theID The id of the HTML link anchor
     * @return The text between \<a id="theID" ...\> and \</a\>
     */
    public String getLinkTextForId(String theID) {

        //We need to find the text on the link!
        String linkText = null;
        // The pattern matches against the HTML as the pane serializes it, not the original input.
        // The id must appear in double quotes. The rest of the opening tag is limited to 1000
        // characters because a Java lookbehind must have a bounded length.
        int[] partialText = StringUtils.findPattern("(?<=id=\\\"" + Pattern.quote(theID) + "\\\"[^>]{0,1000}?>)(.*?)(?=</a>)", 0, fTextPane.getText()); //$NON-NLS-1$ //$NON-NLS-2$
        // A value of -1 in either position means no match, and the method then returns null.
        if (partialText[0] != -1 && partialText[1] != -1) {
            linkText = fTextPane.getText().substring(partialText[0] , partialText[1]);
        }

        return linkText;
    }

}
