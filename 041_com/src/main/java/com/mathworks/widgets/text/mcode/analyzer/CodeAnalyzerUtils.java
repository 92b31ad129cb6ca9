package com.mathworks.widgets.text.mcode.analyzer;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefUtils;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.CodeAnalyzerUtilities;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MTokenContext;
import com.mathworks.widgets.text.mcode.MTokenUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.BreakIterator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.FindSupport;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;

/**
 * Utility methods for the Code Analyzer in the MATLAB editor.
 * 
 */
public final class CodeAnalyzerUtils {
    
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");
    
    public static final String MLINT_OK = "%#ok";

    public static final String MSG_PROBLEM_READING = "mlint.msg.problemReading";
    public static final String MSG_FILE_DOESNT_EXIST = "mlint.msg.fileNoLongerExists";
    public static final String MSG_PROBLEM_SAVING   = "mlint.msg.problemSaving";
    public static final String MSG_FILE_READ_ONLY    = "mlint.msg.fileReadOnly";
    
    private static final int MAX_MESSAGE_LENGTH = 35;    
           
    public static Color getColorForSeverity(int iSeverity) {
        // Severity above 1 counts as an error and 1 or below as a warning, the same split used by
        // isError and isWarning.
        return iSeverity > 1 ? CodeAnalyzerUtils.getErrorColor() : CodeAnalyzerUtils.getWarningColor();
    }
    
    public static Color getAutofixBackgroundColor(Class< ? extends EditorKit> kitClass) {
        return (Color) SettingsUtil.getValue(kitClass, "ColorsMLintAutoFixBackground", ColorPrefs.getColorPref("ColorsMLintAutoFixBackground"));
    }
    
    public static boolean isError(MLint.Message msg) {
        return isError(msg.getSeverity());
    }
    
    private static boolean isError(int severity) {
        return severity > 1;
    }
    
    public static Icon getSeverityIcon(final MLint.Message msg, int iconSize) {
        return getSeverityIcon(msg.getSeverity(), iconSize);
    }
    
    /**
     * Icon sizes are picked by threshold. For example, 14 gives 12x12, 20 gives the default size,
     * 40 gives 32x32, and anything from 48 up gives 48x48.
     */
    public static Icon getSeverityIcon(final int severity, final int iconSize) {
        if (iconSize < 12) {
            return isWarning(severity) ? 
                    DialogIcon.WARNING_10x10.getIcon() : 
                    DialogIcon.ERROR_10x10.getIcon();
        } else if (iconSize < 16) {
            return isWarning(severity) ? 
                    DialogIcon.WARNING_12x12.getIcon() : 
                    DialogIcon.ERROR_12x12.getIcon();
        } else if (iconSize < 32) {
            return isWarning(severity) ? 
                    DialogIcon.WARNING.getIcon() : 
                    DialogIcon.ERROR.getIcon();
        } else if (iconSize < 48) {
            return isWarning(severity) ? 
                DialogIcon.WARNING_32x32.getIcon() : 
                DialogIcon.ERROR_32x32.getIcon();
        } else {
            return isWarning(severity) ? 
                    DialogIcon.WARNING_48x48.getIcon() : 
                    DialogIcon.ERROR_48x48.getIcon();
        }
    }    
                
    /**
     * @return the list of configuration menu items.
     */
    public static List<JMenuItem> createConfigurationMenuItems() {
        
        final List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
        final ButtonGroup group = new ButtonGroup();
        
        final File curFile = MLintPrefsUtils.getActiveConfiguration().getFile();
        
        // Default
        String key = MLintPrefsUtils.DEFAULT_SETTINGS;
        if (!MLintPrefsUtils.DEFAULT_SETTINGS_FILE.canWrite()) {
            key = MessageFormat.format(BUNDLE.getString("mlint.readOnly"), key);
        }              
        
        final MJRadioButtonMenuItem mlintConfigDefaultMenu = new MJRadioButtonMenuItem(new MJAbstractAction(key) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MLintPrefsUtils.useDefaultConfiguration();         
            }
        });
        
        // The ButtonGroup allows at most one selected item. If the active file matches no entry,
        // none is selected.
        if (MLintPrefsUtils.DEFAULT_SETTINGS_FILE.equals(curFile)) {
            mlintConfigDefaultMenu.setSelected(true);
        }  
        
        menuItems.add(mlintConfigDefaultMenu);
        group.add(mlintConfigDefaultMenu);

        // List of configurations from Preferences
        for (final File file : (List<File>) PrefUtils.readFileList(MLintPrefsUtils.getConfigurationFileListPrefKey(), true)) {
            //Make sure we don't have MLintPrefsUtils.DEFAULT_SETTINGS in there for some reason
            if (!file.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
                final MJRadioButtonMenuItem fileMenu = new MJRadioButtonMenuItem();
                
                String fileName = FileUtils.truncatePathname(file.getAbsolutePath());
                if (!file.canWrite()) {
                    fileName = MessageFormat.format(BUNDLE.getString("mlint.readOnly"), fileName);
                }
                
                fileMenu.setAction(new MJAbstractAction(fileName) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            MLintPrefsUtils.useConfiguration(file);
                        } catch (Exception ex) {
                            // A failure to switch configuration is reported in a dialog anchored
                            // to the menu item and is not rethrown.
                            showErrorDialog(fileMenu, "mlint.configProblem", file, ex);
                        }
                    }
                });

                if (file.equals(curFile)) {
                    fileMenu.setSelected(true);
                }
                
                menuItems.add(fileMenu);
                group.add(fileMenu);
            }
        }
        
        return menuItems;
    }
    
    /**
     * Show a standard error dialog for the MLint Configuration menu.
     * 
     * @param parent parent componnet
     * @param key key into the resource bundle
     * @param file File
     * @param cause exception that caused the error or <code>null</code>
     */
    public static void showErrorDialog(final Component parent, final String key, final File file, final Exception cause) {
        // When there is no cause, null is passed as the second format argument.
        final String msg = MessageFormat.format(BUNDLE.getString(key), FileUtils.truncatePathname(file.getAbsolutePath()), cause == null ? null : cause.getMessage());
        final String title = BUNDLE.getString("mlint.dialogTitle");
        MJOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
    }    
    
    /**
     * Disables the MLint message with the specified id.
     * 
     * @param tag the tag of the message to disable
     * @throws IOException if the save operation fails
     */
    public static void disableMessage(final String tag) throws IOException {
        final MLintConfiguration config = MLintPrefsUtils.getActiveConfiguration();
        final MLint.MessageDefinition messageDefinition = MLint.getMessageDefinition(tag);
        
        // With assertions disabled, an unknown tag passes a null definition on, and
        // defaultSelectionValue then throws a NullPointerException.
        assert messageDefinition != null : "No MessageDefinition for " + tag;
            
        config.disableMessage(tag, defaultSelectionValue(messageDefinition));
        // Same order as setCategoryEnabled: save first, so a failed save leaves the published
        // configuration unchanged.
        config.save();
        
        // Let everyone else using mlint know about the change
        MLintPrefsUtils.setConfiguration(config);
    }      
        
    /**
     * Insert a %#ok pragma to suppress the specified message on the specified line.
     *   
     * @param messageTag the tag of the message to suppress
     * @param text the text component to edit
     * @param lineOffset an offset on the line
     */
    public static void suppressMessage(final String messageTag, final JTextComponent text, final int lineOffset) {
        doInsertSuppression(messageTag, text, lineOffset);
    }

    /**
     * Insert a %#ok pragma to suppress all messages on the specified line.
     * 
     * @param messageTag the tag of the message to suppress
     * @param text the text component to edit
     * @param lineOffset an offset on the line
     */
    public static void suppressAllMessages(final String messageTag, final JTextComponent text, final int lineOffset) {
        if(messageTag == null) {
            throw new IllegalArgumentException("'messageTag' cannot be null");
        }
        
        doInsertSuppression('*' + messageTag, text, lineOffset);
    }
    
    /**
     * Gets the default selection value (enabled or disabled) for the specified message definition.
     * 
     * @param messageDefinition the definition of the MLint message 
     * 
     * @return <code>true</code> if the definition is enabled
     */
    public static boolean defaultSelectionValue(final MLint.MessageDefinition messageDefinition) {
        boolean selected = messageDefinition.isEnabledByDefault();
        
        // Messages in the "MCC" category always default to selected, whatever isEnabledByDefault
        // says.
        if(messageDefinition.getCategoryTag().equals("MCC")) {
            selected = true;
        }
                
        return selected;        
    }
    
    /**
     * Insert the %#ok pragma
     * 
     * @param messageTag
     * @param text
     * @param offset
     */
    private static void doInsertSuppression(final String messageTag, final JTextComponent text, 
            final int offset) {
        
        Validate.notNull(text, "'text' cannot be null");
        Validate.notNull(messageTag, "'messageTag' cannot be null");
        Validate.isTrue(text.getDocument() instanceof BaseDocument, "must be using a BaseDocument");
        
        try {
            final BaseDocument document = Utilities.getDocument(text);
            final int endPosition = MTokenUtils.getMLineEnd(document, offset);
            
            boolean inserted = insertAfterExistingOK(messageTag, text, document, offset, endPosition);
            
            if (!inserted) {
                inserted = insertAfterComment(messageTag, document, offset, endPosition);
            }
            
            if (!inserted) {
                // Append a new pragma at the end of the line
                document.insertString(endPosition, " " + MLINT_OK + '<' + messageTag + '>', null);
            }         
        } catch (Exception e) {
            // Failures, including bad offsets, are logged and not rethrown. The caller cannot tell
            // whether anything was inserted.
            Log.logException(e);
        }
    }

    /**
     * Insert the pragma at the start of the trailing comment on the line.
     * 
     * @param messageTag
     * @param document
     * @param offset
     * @param endPosition
     * @throws BadLocationException 
     */
    private static boolean insertAfterComment(final String messageTag, final BaseDocument document, final int offset,
            final int endPosition) throws BadLocationException {
        
        final int[] commentLocation = getCommentLocation(document, offset, endPosition, false);
        
        return insertMessage(commentLocation, 0, "%#ok<" + messageTag + "> ", document);
    }

    /**
     * @param messageTag
     * @param text
     * @param document
     * @param offset
     * @param endPosition
     * @return true if the tag was added to an existing pragma
     * @throws BadLocationException
     */
    private static boolean insertAfterExistingOK(final String messageTag, final JTextComponent text, final BaseDocument document, 
                                                                                    final int offset, final int endPosition) throws BadLocationException {
        boolean inserted = false;
        final int[] existingLocations = getCommentLocation(document, offset, endPosition, true);
        
        if(existingLocations.length > 0) {
            // If a %#OK token exists, the insertion point has to be moved
            // after it. This is a plain-text search, not a regex search.
            final FindSupport findSupport = FindSupport.getFindSupport();            
            // FindSupport is a shared instance, so its properties are overwritten only inside the
            // try block, and the finally clause always resets them.
            final Map initFindProperties = findSupport.getDefaultFindProperties();  
            String textToInsert;
            
            try {
                // The search first looks for an opening bracket so the tag can join an existing
                // list. For example, "%#ok<A>" is found up to "<" and becomes "%#ok<TAG,A>".
                findSupport.putFindProperty("find-what", MLINT_OK + "<");
                findSupport.putFindProperty("find-match-case", true);
                int[] blocks = findSupport.findInBlock(text, existingLocations[0], existingLocations[0],
                        existingLocations[1], null, false);
                
                if(blocks == null) {
                    findSupport.putFindProperty("find-what", MLINT_OK);
                    blocks = findSupport.findInBlock(text, existingLocations[0], existingLocations[0],
                            existingLocations[1], null, false);
                    textToInsert = '<' + messageTag + '>';
                } else {
                    textToInsert = messageTag + ",";
                }

                if (blocks != null) {
                    // Index 1 is the end offset of the found block, so the text goes straight
                    // after the matched characters.
                    inserted = insertMessage(blocks, 1, textToInsert, document);
                }          
            } finally {
                // Return the find properties to their startup values
                findSupport.putFindProperties(initFindProperties);
            }
        }
        
        return inserted;
    }
    
    /**
     * Search for a pragma, or for a line comment and then a pragma, until the
     * end-of-line. If more than one, return the last one. If none on this line,
     * or the last one does not end the line, return the zero-length array.
     * 
     * @param document
     * @param offset
     * @param endPosition
     * @param preExistingOK
     * @return the start and end of the token block
     * @throws BadLocationException
     */
    private static int[] getCommentLocation(final BaseDocument document, final int offset, final int endPosition,
            final boolean preExistingOK) throws BadLocationException {

        int[] location = document.getSyntaxSupport().getTokenBlocks(offset, endPosition, 
                new TokenID[] {preExistingOK ? MTokenContext.PRAGMA : MTokenContext.LINE_COMMENT});
        
        assert location != null : "result from getTokenBlocks should not be null";
            
        // No comment. Try again.
        if (location.length == 0 && !preExistingOK) {
            location = document.getSyntaxSupport().getTokenBlocks(offset, endPosition, 
                    new TokenID[] {MTokenContext.PRAGMA});
        }
            
        // Choose last of multiple
        if (location.length > 1) {
            // getTokenBlocks returns start/end pairs flattened into one array. Only the last pair
            // is kept, so [3, 8, 20, 30] becomes [20, 30].
            location = new int[] {location[location.length - 2], location[location.length - 1]};
        }
            
        // Be sure we do not insert if we have a comment somewhere in the middle
        // of the line.
        if (location.length > 1) {
            final int lastEnd = location[1];
            // A block that does not reach the end of the line is rejected, leaving the caller an
            // empty array, so nothing is inserted before trailing code.
            if(lastEnd != endPosition) {
                location = ArrayUtils.EmptyPrimitives.INT;
            }
        }

        return location;
    }
    
    /**
     * @param location
     * @param insertionPoint
     * @param insertionString
     * @param document
     * @return true if the string was inserted
     * @throws BadLocationException
     */
    private static boolean insertMessage(final int[] location, final int insertionPoint, final String insertionString,
            final BaseDocument document) throws BadLocationException {

        if(location.length > insertionPoint) {
            document.insertString(location[insertionPoint], insertionString, null);
        }
        
        return location.length > insertionPoint;
    }
        
    /**
     * Enable or disable the specified category in the current configuration and save the configuration.
     * 
     * @param category The category to set the state of
     * @param enabled state
     * @throws IOException
     */
    public static void setCategoryEnabled(final String category, final boolean enabled) throws IOException {
        if(category == null) {
            throw new IllegalArgumentException("'category' cannot be null");
        }
        
        // "MCC" is the only category accepted. Any other value throws before the configuration is
        // touched.
        if(!category.equals("MCC")) {
            throw new IllegalArgumentException("'category' must be " + 
                    MLintPrefsUtils.class.getSimpleName() + ".DEPLOYMENT_CATEGORY");
        }
        
        final MLintConfiguration activeConfiguration = MLintPrefsUtils.getActiveConfiguration();
        
        activeConfiguration.setCategoryEnabled(category, enabled, false);        
        // The configuration is saved before it is published. If save throws IOException,
        // setConfiguration is not reached.
        activeConfiguration.save();      

        // Let everyone else using mlint know about the change
        MLintPrefsUtils.setConfiguration(activeConfiguration);
    }

    /**
     * Applies all the text changes to the specified text component that is associated with the specified Auto-Fix information.
     * 
     * @param text text component to apply changes to
     * @param changes the associated list of auto-fix information
     */
    public static void applyAutoFixes(final STPBaseInterface text, final List<MLint.AutoFixChange> changes) {
        if(text == null) {
            throw new IllegalArgumentException("'text' cannot be null");
        }
        
        if(changes == null) {
            throw new IllegalArgumentException("'changes' cannot be null");
        }
        
        try {
            // The caret is saved before editing because the fixes can shorten the document. It is
            // later clamped to the new length.
            final int originalCursorPosition = text.getCaretPosition();                       

            // Do not merge the auto-fixes into a single operation.
            // Otherwise, the user will not be able to undo the individual fixes
            ((BaseDocument) text.getDocument()).resetUndoMerge();
            
            // Do the auto-fixes as a single block edit.
            text.startBlockEdit();         
            
            // Start and end offsets are recomputed from line and column against the document as
            // already edited by earlier changes. The list order therefore decides where later
            // changes land.
            for ( final MLint.AutoFixChange change : changes ) {
                final int start = CodeAnalyzerUtilities.getStartPosition(text.getDocument(), change.getStartLine(), change.getStartColumn());
                final int end = CodeAnalyzerUtilities.getEndPosition(text.getDocument(), change.getEndLine(), change.getEndColumn());

                // An empty range is handled as an insertion one character further on.
                if(start >= end) {
                    text.insert(start + 1, change.getText());
                } else {
                    text.replace(start, end, change.getText());
                }
            }   
            
            // Set the cursor to a valid position.
            text.setCaretPosition(Math.min(originalCursorPosition, text.getLength()));
            
            // The layer is refreshed once, after every change has been applied and before the
            // block edit ends.
            getCodeAnalyzerLayer(text.getEditorUI()).refresh();
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {        
            // End the block operation for the auto-fix.
            text.endBlockEdit();
        } 
    }
    
    /**
     * Return the MLint message to be displayed in tool-tips and dialogs
     * 
     * @param m the MLint message
     * @return the truncated message
     */
    public static String truncateMessage(final MLint.Message m) {
        String message = m.getMessage();
        final BreakIterator breakIterator = BreakIterator.getWordInstance();
        
        breakIterator.setText(message);
        // Callers must pass a non-empty message. An empty one makes the offset -1, which preceding
        // rejects with an exception. For a 50-character message the cut falls at the last word
        // boundary before index 35, and "..." is appended. A one-character message gives offset 0,
        // preceding returns -1, and the text is kept whole.
        int breakIndex = breakIterator.preceding(Math.min(MAX_MESSAGE_LENGTH, message.length() - 1));
        
        if(breakIndex != -1 && message.length() > MAX_MESSAGE_LENGTH) {
            message = message.substring(0, breakIndex) + "...";
        }
        
       return message;
    }
    
    /**
     * Get the first warning or first auto-fixable warning at the caret position
     * 
     * @param component containing the warnings
     * @return the first or first auto-fixable warning or null if there are no warnings
     */
    public static MLint.Message getFirstOrFirstAutoFixableMessage(final JTextComponent component) {
        MLint.Message visibleM = null;
        
        // The message list is only fetched when the layer reports a message under the selection.
        // Otherwise the result is null.
        if(selectionWithinWarning(component)) {
            final List<CodeAnalyzerMessageModel.CodeAnalyzerMessage> msgs = getMLintMessagesAtCaret(component);
        
            visibleM = getFirstOrFirstAutoFixableMessage(msgs);
        }
        
        return visibleM;
    }
    
    /**
     * @param msgs a list of CodeAnalyzerMessages
     * @return the first auto-fix-able MLint Message or the first Message if no auto-fix-able ones exist
     */
    public static MLint.Message getFirstOrFirstAutoFixableMessage(final List<CodeAnalyzerMessageModel.CodeAnalyzerMessage> msgs) {
        MLint.Message message = null;
        
        // An empty list gives null. The first message is the fallback when none has an auto-fix.
        if (!msgs.isEmpty()) {
            // If there are no auto-fix-able messages, the first message is used
            message = msgs.get(0).getMLintMessage();
            
            for (final CodeAnalyzerMessageModel.CodeAnalyzerMessage msg : msgs) {
                final MLint.Message m = msg.getMLintMessage();
                
                // Stop as soon as an auto-fix-able message is found
                if (m.hasAutoFix()) {
                    message = m;
                    break;
                }
            }
        }
        
        return message;
    }
    
    /**
     * Get the state of the editor, indicating whether the selection range is inside of an existing warning.
     * 
     * @return returns true if any warnings exist within the current selection range. False otherwise.
     */
    private static boolean selectionWithinWarning(final JTextComponent text) {
        return getCodeAnalyzerLayer(((BaseTextUI) text.getUI()).getEditorUI()).messageUnderSelection();
    }
    
    //
    // Static utility class: constructor is not required
    //
    private CodeAnalyzerUtils() {     
    }
    
    static Color getWarningColor(final Class < ? extends EditorKit> kitClass) {
        return (Color) SettingsUtil.getValue(kitClass, ColorPrefs.MatlabColor.WARNING.getKey(), getWarningColor());
    }
    
    /**
     * 
     * @return System preference for warning color
     */
    public static Color getWarningColor() {
        return ColorPrefs.MatlabColor.WARNING.getPreferredColor();
    }

    /**
     * 
     * @return System preference for error color
     */
    static Color getErrorColor() {
        return ColorPrefs.MatlabColor.ERROR.getPreferredColor();
    }

    /**
     * @param kitClass The EditorKit for the editor to retrieve color from
     * @return Color for error in this kit
     */
    static Color getErrorColor(final Class < ? extends EditorKit> kitClass) {
        return (Color) SettingsUtil.getValue(kitClass, ColorPrefs.MatlabColor.ERROR.getKey(), getErrorColor());
    }    
    
    public static boolean isWarning(final Integer severity) {
        // The Integer is unboxed here, so a null severity throws a NullPointerException.
        return severity <= 1;
    }
    
    /**
     * @param kitClass Class
     * @return true if auto-fix prefs are enabled in editor
     */    
    static boolean isAutofixEnabled(final Class < ? extends EditorKit> kitClass) {
        // The stored setting is unboxed to boolean. The preference value is only the fallback when
        // the kit has no setting.
        return (Boolean) SettingsUtil.getValue(kitClass, "ColorsUseMLintAutoFixBackground", ColorPrefs.isMLintAutoFixBackgroundEnabled());
    }

    /**
     * Get all the MLint messages related to the caret position.
     * 
     * @param component text component for which we should determine warnings
     * @return list of code analyzer warnings
     */
    public static List<CodeAnalyzerMessageModel.CodeAnalyzerMessage> getMLintMessagesAtCaret(final JTextComponent component) {
        final int offset = component.getCaretPosition();
        
        // The range runs from the character before the caret up to the caret, so a message ending
        // just before the caret is included. At offset 0 the start is -1.
        return getMLintMessagesAtPosition(component, offset - 1, offset);
    }
    
    public static List<CodeAnalyzerMessageModel.CodeAnalyzerMessage> getMLintMessagesAtPosition(final JTextComponent component, final int start, final int end) {
        return getCodeAnalyzerLayer(((BaseTextUI) component.getUI()).getEditorUI())
                .getMessagesAtPosition(start, end);
    }
    
    /**
     * @param message the message to check 
     * @return true if we either can suppress or disable the message
     */
    public static boolean isSupressableOrDisableable(final MLint.Message message) {
        // A message counts as suppressible or disableable exactly when its tag has a definition.
        return MLint.getMessageDefinition(message.getTag()) != null;
    }
    
    public static CodeAnalyzerLayer getCodeAnalyzerLayer(final EditorUI editorUI) {
        // The editor UI must be an MWEditorUI, and the layer stored under this name must be a
        // CodeAnalyzerLayer, or the casts throw ClassCastException.
        return (CodeAnalyzerLayer) ((MWEditorUI) editorUI).getLayer("Code Analyzer Layer");
    }
    
    public static ResourceBundle getBundle() {
        return CodeAnalyzerUtils.BUNDLE;
    }
}
