package com.mathworks.widgets;

import com.mathworks.mwswing.text.DocumentReader;
import com.mathworks.services.SystemServices;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.STPViewInterface;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.simscape.SimscapeLanguage;
import com.mathworks.widgets.text.xml.XMLLanguage;
import com.mathworks.xml.XMLUtils;

import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.FindSupport;
import org.netbeans.editor.Registry;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ExtUtilities;

/**
 * This class allows access to some functionality in the Syntax Text Pane
 * packages.  It should only be used where a specific need can not be
 * reasonably met through an API in the MW navigable text pane.
 */
public class SyntaxTextPaneUtilities {
    
    /**
     * Shared lookup; getString throws MissingResourceException for an unknown key.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");
        
    private SyntaxTextPaneUtilities() { }

    /**
     * Find some text.
     * 
     * @param aTargetStr The string to search for.
     * @param aSearchBackward True if searching backward, false otherwise.
     * @param aSearchWholeWordsOnly True if only searching for whole words only.
     * @param aWrapSearch Whether to wrap search around.
     * @param aMatchCaseOn True if the search is case sensitive, false otherwise.
     * @return True if a match was found, false otherwise.
     */
    public static boolean findString(String aTargetStr, boolean aSearchBackward,  
            boolean aSearchWholeWordsOnly, boolean aWrapSearch, boolean aMatchCaseOn) {
        FindSupport findSupport = FindSupport.getFindSupport();
        // The defaults captured here are written back after the search. The target and options set
        // below therefore do not remain in effect once the search has run.
        Map storedFindProperties = findSupport.getDefaultFindProperties();

        /*
         *  We need to set the Find What property ourselves.
         */ 
        Object currentTarget = findSupport.getFindProperty("find-what"); 
        // A null aTargetStr throws NullPointerException here.
        if(!aTargetStr.equals(currentTarget)){
            findSupport.putFindProperty("find-what", aTargetStr);
        }
        
        // The rest of the stuff can be handled by our modified searchSupport.
        setFindProperties(findSupport, aSearchWholeWordsOnly, aWrapSearch, aMatchCaseOn);
        
        // Without an active text component nothing is searched and false is returned.
        JTextComponent activeComponent = getLastActiveComponent();
        boolean result = false;
        if (activeComponent != null) {
            // Orient an existing selection so that the search starts from
            // the appropriate end of it for the search direction.
            int selectionStart = activeComponent.getSelectionStart();
            int selectionEnd = activeComponent.getSelectionEnd();
            if (selectionStart != selectionEnd) {
                // Example: selection 5..9 searched backward ends with mark 9 and dot 5. Searched
                // forward it ends with mark 5 and dot 9. A selection already in that orientation
                // is left as it is.
                if (aSearchBackward && activeComponent.getCaret().getMark() != selectionEnd) {
                    activeComponent.getCaret().setDot(selectionEnd);
                    activeComponent.getCaret().moveDot(selectionStart);
                } else if (!aSearchBackward && activeComponent.getCaret().getMark() != selectionStart) {
                    activeComponent.getCaret().setDot(selectionStart);
                    activeComponent.getCaret().moveDot(selectionEnd);
                }
            }
            // The direction is passed separately; the properties carry the target and options set
            // above.
            result = findSupport.find(findSupport.getFindProperties(), aSearchBackward);
            findSupport.putFindProperties(storedFindProperties);
        }
        return result;
    }
   
    /**
     * Replace a string.
     * 
     * @param aTargetStr The string to search for.
     * @param aReplacement The replacement string.
     * @param aSearchBackward True if searching backward, false otherwise.
     * @param aSearchWholeWordsOnly True if only searching for whole words only.
     * @param aWrapSearch Whether to wrap search around.
     * @param aMatchCaseOn True if the search is case sensitive, false otherwise.
     * @return True if a replacement was made, false otherwise.
     */
    public static boolean replaceString(String aTargetStr, String aReplacement,
            boolean aSearchBackward, boolean aSearchWholeWordsOnly, 
            boolean aWrapSearch, boolean aMatchCaseOn) {

        FindSupport findSupport = FindSupport.getFindSupport();
        // Written back after the replace, or in the catch, so the values set below do not remain
        // in effect afterwards.
        Map storedFindProperties = findSupport.getDefaultFindProperties();
        
        /*
         *  We need to set the Find What property ourselves.
         */ 
        Object currentTarget = findSupport.getFindProperty("find-what"); 
        if(!aTargetStr.equals(currentTarget)){
            findSupport.putFindProperty("find-what", aTargetStr);
        }

        /*
         *  We also need to set the Replace With property ourselves.  
         */ 
        Object currentReplacement = findSupport.getFindProperty("find-replace-with"); 
        // A null aReplacement throws NullPointerException here.
        if(!aReplacement.equals(currentReplacement)){
            findSupport.putFindProperty("find-replace-with", aReplacement);
        }
        
        // The rest of the stuff can be handled by our modified searchSupport.
        setFindProperties(findSupport, aSearchWholeWordsOnly, aWrapSearch, aMatchCaseOn);
        
        try {           
            JTextComponent activeComponent = getLastActiveComponent();
            if (activeComponent != null) {
                if (aSearchBackward) {
                    // Collapses the selection onto the end the search moves away from, so a
                    // currently selected match lies within the search range.
                    activeComponent.setCaretPosition(activeComponent.getSelectionEnd());
                } else {
                    activeComponent.setCaretPosition(activeComponent.getSelectionStart());
                }
            }
            
            boolean result = findSupport.replace(findSupport.getFindProperties(), aSearchBackward);
            // The following is needed to set a new selection.
            findSupport.find(findSupport.getFindProperties(), aSearchBackward);
            findSupport.putFindProperties(storedFindProperties);
            return result;
        } catch (BadLocationException e) {
            // The defaults are still written back. The follow-up find is skipped and false is
            // returned.
            findSupport.putFindProperties(storedFindProperties);
            return false;
        }
    }

    /**
     * Replace all instances of a string.
     * 
     * @param aTargetStr The string to search for.
     * @param aReplacement The replacement string.
     * @param aSearchWholeWordsOnly True if only searching for whole words only.
     * @param aWrapSearch Whether to wrap search around.
     * @param aMatchCaseOn True if the search is case sensitive, false otherwise.
     */    
    public static void replaceAll(String aTargetStr, String aReplacement, 
            boolean aSearchWholeWordsOnly, boolean aWrapSearch, boolean aMatchCaseOn) {
        
        // The document of the last active component must be a BaseDocument; any other type throws
        // ClassCastException.
        BaseDocument bdoc = (BaseDocument) getLastActiveComponent().getDocument();
        
        // Opens an edit group that the finally block closes, so the group ends even when
        // replaceAll throws.
        if (bdoc instanceof PrintableDocument) {
            ((PrintableDocument) bdoc).startEditGrouping();
        }
        
        try {
            FindSupport findSupport = FindSupport.getFindSupport();
            Map storedFindProperties = findSupport.getDefaultFindProperties();
       
            /*
             *  We need to set the Find What property ourselves.
             */ 
            Object currentTarget = findSupport.getFindProperty("find-what"); 
            if(!aTargetStr.equals(currentTarget)){
                findSupport.putFindProperty("find-what", aTargetStr);
            }

            /*
             *  We also need to set the Replace With property ourselves.  
             */ 
            Object currentReplacement = findSupport.getFindProperty("find-replace-with"); 
            if(!aReplacement.equals(currentReplacement)){
                findSupport.putFindProperty("find-replace-with", aReplacement);
            }
            
            // The rest of the stuff can be handled by our modified searchSupport.
            setFindProperties(findSupport, aSearchWholeWordsOnly, aWrapSearch, aMatchCaseOn);
            
            findSupport.replaceAll(findSupport.getFindProperties(), true);
            findSupport.putFindProperties(storedFindProperties);
        } finally {
            if (bdoc instanceof PrintableDocument) {
                try {
                    ((PrintableDocument) bdoc).endEditGrouping();
                } catch (BadLocationException e) {
                    // A failure to close the group is only printed and is not rethrown, so an
                    // exception from the try block still propagates.
                    e.printStackTrace();
                    
                }
            }
        } 
    }

    private static void setFindProperties(FindSupport aInputFindSupport, 
            boolean aSearchWholeWordsOnly, boolean aWrapSearch, boolean aMatchCaseOn) {

        // Set the highlight just to be safe - we won't be using it.
        Boolean highlight = false;
        // Highlighting is always switched off for these searches. An unset property compares
        // unequal, so it is written too.
        if(!highlight.equals(aInputFindSupport.getFindProperty("find-highlight-search")))
            aInputFindSupport.putFindProperty("find-highlight-search", highlight);
            
        Boolean wrapSearch = aWrapSearch;
        // Each option is written only when it differs from the stored value. A missing property
        // reads as null and so is always written.
        if(!wrapSearch.equals(aInputFindSupport.getFindProperty("find-wrap-search")))
            aInputFindSupport.putFindProperty("find-wrap-search", wrapSearch);
        
        Boolean matchCaseOn = aMatchCaseOn;
        if(!matchCaseOn.equals(aInputFindSupport.getFindProperty("find-match-case")))  
            aInputFindSupport.putFindProperty("find-match-case", matchCaseOn);  
        
        Boolean wholeWordsOnly = aSearchWholeWordsOnly;

        if(!wholeWordsOnly.equals(aInputFindSupport.getFindProperty("find-whole-words")))
            aInputFindSupport.putFindProperty("find-whole-words", wholeWordsOnly);
    }

    /**
     * Sets the selection focus override property of the specified STPViewInterface to
     * the specified value.
     */
    public static void setSelFocusOverride(STPViewInterface aStpView, boolean aOverride) {
        aStpView.setSelFocusOverride(aOverride);
    }

    /**
     * Scroll to the selection as close as is possible within the currently displayed rectangle.
     * Valid rectangles must have all coordinates on screen. The first part of the selection 
     * encountered in the document will be the first part encountered on screen.
     * @param aStpView STPViewInterface to scroll.
     * @param aOnScreenRect Currently displayed rectangle.
     */
    public static void scrollSelToView(STPViewInterface aStpView, Rectangle aOnScreenRect) {
        try {
            Rectangle dot = aStpView.modelToView(aStpView.getSelectionDot());
            Rectangle mark = aStpView.modelToView(aStpView.getSelectionMark());
            // The union of the dot and mark rectangles bounds the whole selection, whichever end
            // comes first.
            Rectangle sel = new Rectangle(dot.createUnion(mark).getBounds());
            
            Point location = aStpView.getLocationOnScreen();
            // Moves the caller's rectangle from screen into view coordinates in place, so the
            // caller's object is modified.
            aOnScreenRect.translate(-location.x, -location.y);
            // A selection that does not intersect the displayed rectangle causes no scrolling.
            if (!sel.intersects(aOnScreenRect)) return;

            Rectangle extent = aStpView.getExtentBounds(mark);

            // Example: displayed y 100, height 50, selection y 120 gives 30, the distance from the
            // selection top to the bottom of the displayed rectangle.
            int selectionDisplayDelta = aOnScreenRect.y + aOnScreenRect.height - sel.y; 
            int delta;
            // Check if the selection extends below the displayed rectangle
            if (sel.y + sel.height + selectionDisplayDelta < extent.y + extent.height &&
                extent.y >= selectionDisplayDelta) {
                delta = selectionDisplayDelta + Math.min(extent.y - selectionDisplayDelta, sel.height);

            } else {
                // Selection extends above the displayed rectangle
                // but not off the top of the view
                selectionDisplayDelta = sel.y - aOnScreenRect.y + sel.height;
                // Space left in the view below the extent; the extra upward scroll is capped at 4
                // pixels.
                int slack = aStpView.getBounds().height - (extent.y + extent.height);
                if (sel.y - selectionDisplayDelta <= extent.y) return; // Extent bottom will be above selection bottom
                delta = - selectionDisplayDelta - Math.min(slack, 4);
            }
            // adjustWindow takes a percentage of the extent height. An offset of 150 in a
            // 600-pixel extent gives 25, and the cast truncates toward zero.
            aStpView.getEditorUI().adjustWindow(
                (int)(((double)(sel.y + delta - extent.y)/extent.height)*100));
        } catch (BadLocationException ex) {
            Log.logException(ex);
        } catch (IllegalComponentStateException e) {
            // Ignore when the component is not showing on screen.
        }    
    }
    
    /**
     * @return This method simply returns the last text component that was active.
     */
    public static JTextComponent getLastActiveComponent() {
        return Utilities.getLastActiveComponent();
    }
    
    /**
     * This method simply activates the specified text component as expected by
     * the netbeans API.
     * @param aTextComponent The text component to activate.
     * @throws IllegalArgumentException If the text component that is passed to this method
     * is not associated with a kit type based on BaseKit.
     */
    public static void activate(JTextComponent aTextComponent) {
        // Only components whose UI is a BaseTextUI can be registered with the netbeans Registry.
        if(!(aTextComponent.getUI() instanceof BaseTextUI)) {
            throw new IllegalArgumentException(
            "Text component must be using a kit derived from BaseKit");
        }
        
        Registry.activate(aTextComponent);
    }

    /**
     * This method returns the tool tip support for the specified
     * SyntaxTextPaneBase.
     * @param aSyntaxTextPane The SyntaxTextPaneBase to retrieve the MWToolTipSupport
     * from.
     * @throws IllegalArgumentException If the text component that is passed to this method
     * is not associated with a kit type based on MWKit.
     */
    public static MWToolTipSupport getToolTipSupport(SyntaxTextPaneBase aSyntaxTextPane) {
        if(!(aSyntaxTextPane.getEditorUI() instanceof MWEditorUI)) {
            throw new IllegalArgumentException(
            "Text component must be using a kit derived from MWKit");
        }
        
        // Safe to cast below because the editor UI was just checked to be an MWEditorUI.
        ExtEditorUI editorUI = ExtUtilities.getExtEditorUI(aSyntaxTextPane);
        return (MWToolTipSupport) editorUI.getToolTipSupport();
    }
    
    /**
     * Returns the internationalized version of the specified key in the
     * SyntaxTextPane RES_text.properties resource bundle.
     * @param aKey The key to the static String value.
     * @return The localized string for the key.
     */
    public static String intlString(String aKey) {
        // getString throws MissingResourceException when the key is absent from the bundle.
        return sRes.getString(aKey);
    }

    /**
     * Indicates whether the content of the specified STPInterface is 
     * M syntax, as understood by the default MLanguage.
     * 
     * @param aSTPInterface The STPInterface to check for M syntax.
     * @return True if the content type is M, false otherwise.
     */
    public static boolean isMCode(STPInterface aSTPInterface) {
    	checkSyntaxTextPaneNotNull(aSTPInterface);
        // The content type must match exactly; differing case or parameters count as not M.
        return aSTPInterface.getContentType().equals(MLanguage.M_MIME_TYPE);
    }

    /**
     * Indicates whether the content of the specified STPInterface is 
     * Simscape Language Syntax, as understood by the default SimscapeLanguage.
     * 
     * @param aSTPInterface The STPInterface to check for Simscape Language syntax.
     * @return True if the content type is Simscape Language, false otherwise.
     */
    public static boolean isSimscapeCode(STPInterface aSTPInterface) {
    	checkSyntaxTextPaneNotNull(aSTPInterface);
        return aSTPInterface.getContentType().equals(SimscapeLanguage.INSTANCE.getMimeType());
    }
    
    /**
     * Indicates whether the content of the specified STPInterface is 
     * XML syntax, as understood by the default XMLLanguage.
     * 
     * @param aSTPInterface The STPInterface to check for XML syntax.
     * @return True if the content type is XML, false otherwise.
     */
    public static boolean isXmlCode(STPInterface aSTPInterface) {
    	checkSyntaxTextPaneNotNull(aSTPInterface);
        return aSTPInterface.getContentType().equals(XMLLanguage.INSTANCE.getMimeType());
    }
    
    /**
     * Return the {@link Charset} which this system most likely uses by default
     * to store text.
     * @return The default encoding.
     */
    public static Charset getDefaultFileEncoding() {
        // This is our best guess at the charset which this system uses by default to store text.
        return SystemServices.CharsetForName(SystemServices.detectCharset(new byte[0]));
    }
    
    /**
     * Return the {@link Charset} which has most likely been used to encode a file.
     * For XML files the encoding attribute of the XML header is used if present;
     * otherwise the encoding is detected from the file's byte content.
     * @param file The <code>File</code> whose encoding will be determined. 
     * @return The default encoding.
     */
    public static Charset getDefaultFileEncoding(File file){
        checkFileNotNull(file);
        
        String mimetype = EditorLanguageUtils.getMimeTypeFromFilename(file.getName());
        // Every branch below reassigns this value, so it is never the one returned.
        Charset encoding = StandardCharsets.UTF_8;

        if (XMLLanguage.INSTANCE.getMimeType().equals(mimetype)) {
          //Use the encoding attribute from the XML header of the file if present.
            try (FileInputStream xmlToRead = new FileInputStream(file)) {
                
                String encoding_attribute = XMLUtils.getEncoding(xmlToRead);
                
                // Charset.forName throws for an illegal or unsupported name. The catch below then
                // falls back to detection from the file content.
                if(encoding_attribute != null)
                  encoding = Charset.forName(encoding_attribute);
                else
                  encoding = SystemServices.CharsetForName(SystemServices.detectCharset(file));
            
            } catch(Exception e){
                // If the header cannot be used, fall back to detecting the encoding from the content.
                encoding = SystemServices.CharsetForName(SystemServices.detectCharset(file));
            }

        } else {        
            // Non-XML files are always detected from their byte content.
            encoding = SystemServices.CharsetForName(SystemServices.detectCharset(file));
        }
        
        return encoding;
    }  
        
    
    /**
     * Indicates whether the content of the specified STPInterface contains an
     * encoding attribute statement in its document header, which should override the given default 
     * encoding. For non-xml files this just returns the given default charset.
     * 
     * @param stp The STPInterface which contains an encoding XML tag.
     * @param defaultEncoding The encoding which should be used if no overriding encoding is found.
     * @return the Charset represented by the given encoding, or the given default encoding if the encoding is not supported by this platform.
     */
    public static Charset getContentBasedEncodingOrGivenDefault(STPInterface stp, Charset defaultEncoding){
      
     checkSyntaxTextPaneNotNull(stp);
     checkEnodingNotNull(defaultEncoding);
     
     // Only do XML files
     Charset xmlEncoding = defaultEncoding;
     // Non-XML content always returns defaultEncoding unchanged.
     if(SyntaxTextPaneUtilities.isXmlCode(stp)){
      // Get Charset from XML file
      try {
           // Reads the declaration from the document's current text, not from the file on disk, so
           // unsaved edits to the header count.
           String encoding = XMLUtils.getEncoding(new DocumentReader(stp.getDocument())); 
           // An illegal or unsupported name throws from Charset.forName. The catch keeps
           // defaultEncoding.
           xmlEncoding = encoding == null ? defaultEncoding : Charset.forName(encoding);           
      } catch (Exception e) {
           // If we cannot guess the encoding sensibly then use the defaultEncoding which is our best guess.
            
      }
     }
     return xmlEncoding;
    }   
    
    /**
     * These checks throw IllegalArgumentException, not NullPointerException, for null arguments.
     */
    private static void checkSyntaxTextPaneNotNull(STPInterface stp){
     if (stp == null) {
         throw new IllegalArgumentException("The STPInterface cannot be null.");
     }
    }    
    
    private static void checkEnodingNotNull(Charset encoding){
     if (encoding == null) {
         throw new IllegalArgumentException("The encoding cannot be null.");
     }
    } 
    
    private static void checkFileNotNull(File file)
    {
     if (file == null) {
         throw new IllegalArgumentException("The file cannot be null.");
     }        
    }

}
