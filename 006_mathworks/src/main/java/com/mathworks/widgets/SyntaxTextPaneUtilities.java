package com.mathworks.widgets;

import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPViewInterface;

import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.FindSupport;
import org.netbeans.editor.Registry;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtUtilities;

/**
 * This class provides utility methods to perform searching on SytaxTextPanes.
 */
public class SyntaxTextPaneUtilities
{
    /**
     * Loaded once when the class initializes; a missing bundle makes class initialization fail.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    /**
     * Find the given string in the current document.
     * @param       searchFor
     * the string to search for.
     * @param       findForward
     * if boolean is true search is done forward from mark
     * @param       wholeWords
     * if boolean is true only complete words are matched
     * @param       wrapSearch
     * if boolean is true search wraps from the end of the document to the
     * beginning
     * @param       caseSensitive
     * if boolean is true search is case sensitive
     *
     */
    public static boolean findString(final String searchFor,
                                         final boolean findForward,
                                         final boolean wholeWords,
                                         final boolean wrapSearch,
                                         final boolean caseSensitive)

    {

        // FindSupport is one shared instance, so properties set here affect every editor.
        // searchFor must be non-null.
        FindSupport fs = FindSupport.getFindSupport();
        // Captured before any change so they can be put back after the search.
        Map defFindProps = fs.getDefaultFindProperties();

        if (!searchFor.equals(fs.getFindProperty("find-what")))
        {
            fs.putFindProperty("find-what", searchFor);
        }

        setFindProperties(fs, wholeWords, wrapSearch, caseSensitive);

        // Null when no editor has been active; then nothing is searched and false is returned.
        JTextComponent current = SyntaxTextPaneUtilities.getLastActiveComponent();
        int dot, mark;
        boolean foundStr = false;

        if (current != null)
        {
            dot = current.getSelectionStart();
            mark = current.getSelectionEnd();

            // The selection is kept but given a direction: for a forward search the caret mark
            // sits at the selection end, and for a backward search at the start. Here dot and mark
            // hold the selection start and end. setDot puts both ends at one offset, and moveDot
            // extends from there, leaving the mark in place.
            if (dot != mark)
            {
                if (findForward && current.getCaret().getMark() != mark)
                {
                    current.getCaret().setDot(mark);
                    current.getCaret().moveDot(dot);

                }
                else if (!findForward && current.getCaret().getMark() != dot)
                {
                    current.getCaret().setDot(dot);
                    current.getCaret().moveDot(mark);

                }
            }

            foundStr = fs.find(fs.getFindProperties(), findForward);

            // restore the default find properties
            fs.putFindProperties(defFindProps);

        }

        return (foundStr);

    }

    /**
     * Replace the given string in the current document.
     * @param       searchFor
     * the string to search for.
     * @param       replaceWith
     * the string to replace the found matchings.
     * @param       findForward
     * if boolean is true replace is done forward from mark
     * @param       wholeWords
     * if boolean is true only complete words are matched
     * @param       wrapSearch
     * if boolean is true search wraps from the end of the document to the
     * beginning
     * @param       caseSensitive
     * if boolean is true search is case sensitive
     */

    public static boolean replaceString(final String searchFor,
                                    final String replaceWith,
                                    final boolean findForward,
                                    final boolean wholeWords,
                                    final boolean wrapSearch,
                                    final boolean caseSensitive)

    {

        FindSupport fs = FindSupport.getFindSupport();
        Map defFindProps = fs.getDefaultFindProperties();

        // searchFor and replaceWith must both be non-null.
        if (!searchFor.equals(fs.getFindProperty("find-what")))
        {
            fs.putFindProperty("find-what", searchFor);
        }

        if (!replaceWith.equals(fs.getFindProperty("find-replace-with")))
        {
            fs.putFindProperty("find-replace-with", replaceWith);
        }

        setFindProperties(fs, wholeWords, wrapSearch, caseSensitive);

        boolean replaceResult = false;

        try
        {

            JTextComponent current = getLastActiveComponent();

            if (current != null)
            {

                // Collapses the selection to its end for forward work or to its start for backward
                // work before replacing.
                if (findForward )
                {
                    current.setCaretPosition(current.getSelectionEnd());
                } else
                {
                    current.setCaretPosition(current.getSelectionStart());
                }

            }

            replaceResult = fs.replace(fs.getFindProperties(), findForward);
            // Searches once more in the same direction after replacing; its result is not
            // returned.
            fs.find(fs.getFindProperties(), findForward);

            // restore the default find properties
            fs.putFindProperties(defFindProps);

        }

        catch (BadLocationException e)
        {
          // The defaults are restored on this failure too before false is reported.
          fs.putFindProperties(defFindProps);
          return (false);

        }

    return( replaceResult );

    }

    /**
     * Replace all in the current document.
     * @param       searchFor
     * the string to search for.
     * @param       replaceWith
     * the string to replace the found matchings.
     * @param       wholeWords
     * if boolean is true only complete words are matched
     * @param       wrapSearch
     * if boolean is true search wraps from the end of the document to the
     * beginning
     * @param       caseSensitive
     * if boolean is true search is case sensitive
     *
     */

    public static void replaceAll(final String searchFor,
                                    final String replaceWith,
                                    final boolean wholeWords,
                                    final boolean wrapSearch,
                                    final boolean caseSensitive)

    {

        // Requires an active component whose document is a BaseDocument; otherwise the call or the
        // cast throws before any find property changes.
        BaseDocument baseDoc = (BaseDocument)Utilities.getLastActiveComponent().getDocument();
        // On a PrintableDocument all replacements form one edit group. The group is closed in the
        // finally block even if replacing throws.
        if( baseDoc instanceof PrintableDocument )
            ((PrintableDocument)baseDoc).startEditGrouping();
        try {

            FindSupport fs = FindSupport.getFindSupport();
            Map defFindProps = fs.getDefaultFindProperties();

            if (!searchFor.equals(fs.getFindProperty("find-what")))
                fs.putFindProperty("find-what", searchFor);

            if (!replaceWith.equals(fs.getFindProperty("find-replace-with")))
                fs.putFindProperty("find-replace-with", replaceWith);

            setFindProperties(fs, wholeWords, wrapSearch, caseSensitive);
            fs.replaceAll(fs.getFindProperties(), true);

            // restore the default find properties
            fs.putFindProperties(defFindProps);

        } finally {
            if( baseDoc instanceof PrintableDocument )
            try {
                ((PrintableDocument)baseDoc).endEditGrouping();
            } catch (BadLocationException ble) {
                ble.printStackTrace();
            }
        }

    }

    /**
     * helper sets various find properties.
     */
    private static void setFindProperties(final FindSupport fs,
                                            final boolean wholeWords,
                                            final boolean wrapSearch,
                                            final boolean caseSensitive)
    {

        // Search highlighting is always turned off. Each property is written only when its stored
        // value differs.
        Boolean highlightSearch = new Boolean(false);
        if (!highlightSearch.equals(
                            fs.getFindProperty("find-highlight-search")))
        {

            fs.putFindProperty("find-highlight-search", highlightSearch);
        }

        Boolean wrapSearchBoolean = new Boolean(wrapSearch);
        if (!wrapSearchBoolean.equals(fs.getFindProperty("find-wrap-search") ))
        {
            fs.putFindProperty("find-wrap-search", wrapSearchBoolean);
        }

        Boolean matchCaseBoolean = new Boolean(caseSensitive);
        if (!matchCaseBoolean.equals(fs.getFindProperty("find-match-case")))
        {
            fs.putFindProperty("find-match-case", matchCaseBoolean);
        }

        Boolean fwholeWords = new Boolean(wholeWords);
        if (!fwholeWords.equals(fs.getFindProperty("find-whole-words")))
        {
            fs.putFindProperty("find-whole-words", fwholeWords);
        }

    }

    /**
     * overrides default focus gained and focus lost behavior.
     */
    public static void setSelFocusOverride( final STPViewInterface view,
                                            boolean override )
    {
        view.setSelFocusOverride( override );
    }

    /**
     * scrolls the text pane so that the selection is moved out from under
     * the given screen rectangle.
     */
    public static void scrollSelToView (final STPViewInterface view,
       Rectangle visibleView )
    {

        // visibleView arrives in screen coordinates and is translated in place, so the caller's
        // rectangle is changed. Scrolling happens only when the selection overlaps it. A failure
        // to locate the selection or the view leaves the pane as it is.
        try
        {
           // Get the bounds of the selection end points in the pane coordinate
           // system.
           Rectangle selDot = view.modelToView( view.getSelectionDot() );
           Rectangle selMark = view.modelToView( view.getSelectionMark() );

           // Find the union of the two rectangles.
           Rectangle selRect = new Rectangle( selDot.createUnion( selMark).
                                              getBounds() );

           // Get the location of this view on the screen.
           Point locationOnScreen = view.getLocationOnScreen();

           // Make the given rectangle relative to the view's coordinate
           // system, so that both the selRect and visibleView rectangles are
           // using the same coordinate system.
           visibleView.translate( -locationOnScreen.x, -locationOnScreen.y );

           // If the selection is not covered by the rectangle, do nothing.
           if ( !selRect.intersects( visibleView) )
                return;

           // The selection is covered by the rectangle
           Rectangle extentRect = view.getExtentBounds( selMark ) ;

           int scrollAmount = 0;

           // Distance from the selection top down to the rectangle bottom, which is the scroll
           // needed to clear it. Example: rectangle y=100 with height 50 and selection y=120 give
           // 30.
           int fromBottom = visibleView.y + visibleView.height - selRect.y;

           // if the selection fits below the rectangle within the extent,
           // scroll it down past the bottom of the rectangle.
           if ( selRect.y + selRect.height + fromBottom <
                extentRect.y + extentRect.height &&
                extentRect.y >= fromBottom
              )
           {

              // Example: fromBottom 30, selection height 15 and extent y 200 give min(170, 15) +
              // 30 = 45.
              scrollAmount = Math.min( extentRect.y - fromBottom,
                                       selRect.height ) ;         // the last (possibly partial) line
              scrollAmount += fromBottom;                      // full view
           }
           else
           {
              // otherwise scroll the selection up above the rectangle
              fromBottom = selRect.y - visibleView.y + selRect.height ; // full view + partial view
              int fromTop = extentRect.y;
              // Space left under the extent within the view bounds; at most 4 pixels of it are
              // added to the upward scroll.
              int fromBelow = view.getBounds().height -
                        ( extentRect.y + extentRect.height);


              // if the selection can't be moved up far enough
              // then return (no scrolling)
              int expScrollAmount = selRect.y - fromBottom;
              // expScrollAmount is where the selection top would land after scrolling. At or above
              // the extent top there is no room, so nothing scrolls.
              if ( expScrollAmount <= fromTop )
                 return;

              scrollAmount = -fromBottom -
                             Math.min( fromBelow, 4);      // under bottom

           }

           // convert pixels to percents, view.adjustWindow doesn't work
           // properly when you feed it scroll amount in pixels
           int percentScrollAmount = (int)
              ( (double)(selRect.y + scrollAmount - extentRect.y) /
                        (double) (extentRect.height) * 100 );

           // Example for the percent above: selection y 120, scroll 45, extent y 100 and height
           // 400 give (165 - 100) / 400 * 100 = 16. A zero extent height gives infinity or NaN,
           // which the int cast turns into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
           view.getEditorUI().adjustWindow( percentScrollAmount );

        }

        // Expected
        catch ( BadLocationException badLocationException)
        {
           // Thrown if modelToView fails. Scroll not possible ==> do nothing
        }

        // Rare
        catch ( IllegalComponentStateException noLocationOnScreen )
        {
           // Not on screen ==> do nothing
        }

    }


    /**
     * return the currently active component.
     * @return      the active component.
     */
    public static JTextComponent getLastActiveComponent()
    {

        // May return null when no editor component has been active.
        return (Utilities.getLastActiveComponent());

    }

     /**
     * Call when editor becomes active.
     * @param       comp the component to activate
     */
    public static void activate(final JTextComponent comp)
    {
        // Components whose UI is not a BaseTextUI are rejected before anything is registered for
        // them.
        if (!(comp.getUI() instanceof BaseTextUI))
        {

            throw new IllegalArgumentException(
                       "Text component must be using a kit derived from BaseKit");
        }

        Registry.activate(comp);

    }

    /**
     * Returns an object capable of handling tooltips for this text pane.
     * @param textPane the text pane to retrieve the tooltip support object for.
     * @return MWToolTipSupport the object capable of handling tooltip events.
     */
    public static MWToolTipSupport getToolTipSupport(SyntaxTextPaneBase textPane)
    {
        // Requires an MWEditorUI; the tool tip support is then cast to MWToolTipSupport.
        if (!(textPane.getEditorUI() instanceof MWEditorUI))
        {

            throw new IllegalArgumentException(
                "Text component must be using a kit derived from MWKit");
        }

        return (MWToolTipSupport)ExtUtilities.getExtEditorUI(textPane).getToolTipSupport();
    }


    /**
     * The internationalized version of this string is returned. The key is the
     * string that appears in code.
     * @param key the key to lookup
     * @return the internationalized string
     */
    public static java.nio.charset.Charset getDefaultFileEncoding(java.io.File file) { return java.nio.charset.Charset.defaultCharset(); }

    public static boolean isMCode(SyntaxTextPane pane) { return com.mathworks.widgets.text.mcode.MLanguage.INSTANCE.getMimeType().equals(pane.getContentType()); }

    public static String intlString(final String key)
    {

        // Throws MissingResourceException when the key is absent.
        return sRes.getString(key);


    }

}
