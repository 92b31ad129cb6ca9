package com.mathworks.widgets.text.mcode;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.messagepanel.DefaultMessagePanelPainter;
import com.mathworks.widgets.text.STPBaseInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.BreakIterator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.FindSupport;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;

public final class MLintUtils
{
  /**
   * Every dialog text, menu label and lookup(key) result is read from this one bundle, so each key
   * used here must exist in it.
   */
  private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");

  public static final String MLINT_OK = "%#ok";
  public static final String MSG_PROBLEM_READING = "mlint.msg.problemReading";
  public static final String MSG_FILE_DOESNT_EXIST = "mlint.msg.fileNoLongerExists";
  public static final String MSG_PROBLEM_SAVING = "mlint.msg.problemSaving";
  public static final String MSG_FILE_READ_ONLY = "mlint.msg.fileReadOnly";


  static final Color ERROR_COLOR = new Color(192, 0, 0);
  static final Color WARNING_COLOR = DefaultMessagePanelPainter.MESSAGES_COLOR;

  /**
   * This is the character limit that truncateMessage uses when it shortens a message.
   */
  private static final int MAX_MESSAGE_LENGTH = 35;

  public static Color getColorForSeverity(int severity)
  {
    // Severities above 1 count as errors. For example, 2 gives ERROR_COLOR, while 0 or 1 gives the
    // warning color.
    return severity > 1 ? ERROR_COLOR : WARNING_COLOR;
  }

  public static boolean isError(MLint.Message message)
  {
    return message.getSeverity() > 1;
  }

  
  /**
   * Returns a raw list of radio menu items that share one ButtonGroup. The default-settings entry
   * always comes first, followed by each listed configuration file. The entry whose file equals
   * the active configuration starts out selected.
   */
  public static List createConfigurationMenuItems() {
    List result = new ArrayList();

    ButtonGroup bg = new ButtonGroup();
    File activeConfig = MLintPrefsUtils.getActiveConfiguration().getFile();

    String defaultItemString = MLintPrefsUtils.DEFAULT_SETTINGS;
    // A default settings file that cannot be written gets its label wrapped in the
    // "mlint.readOnly" format.
    if (!MLintPrefsUtils.DEFAULT_SETTINGS_FILE.canWrite()) {
      defaultItemString = MessageFormat.format(sRes.getString("mlint.readOnly"),
          new String[] { defaultItemString });
    }
    final MJRadioButtonMenuItem mi = new MJRadioButtonMenuItem(
        new MJAbstractAction(defaultItemString) {
          @Override
          public void actionPerformed(ActionEvent evt) {
            MLintPrefsUtils.useDefaultConfiguration();
          }
        });

    if (MLintPrefsUtils.DEFAULT_SETTINGS_FILE.equals(activeConfig)) {
      mi.setSelected(true);
    }

    result.add(mi);
    bg.add(mi);

    for (final File file : (List<File>) FileUtils.readFileList(MLintPrefsUtils.getConfigurationFileList(),
            true)) {
      // The default file is skipped here because the fixed first entry already stands for it,
      // which keeps it out of the menu twice.
      if (!file.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
        final MJRadioButtonMenuItem mri = new MJRadioButtonMenuItem(); // must be created before used in action
        String filePath = FileUtils.truncatePathname(file.getAbsolutePath());
        if (!file.canWrite()) {
          filePath = MessageFormat.format(sRes.getString("mlint.readOnly"), new String[] { filePath });
        }
        Action a = new MJAbstractAction(filePath) {
          @Override
          public void actionPerformed(ActionEvent evt) {
            try {
              MLintPrefsUtils.useConfiguration(file);
            } catch (Exception e) {
              // The menu item is the parent for the dialog, so the dialog appears over the menu
              // that made the request.
              showErrorDialog(mri, "mlint.configProblem", file, e);
            }
          }
        };
        mri.setAction(a);
        if (file.equals(activeConfig)) {
          mri.setSelected(true);
        }
        result.add(mri);
        bg.add(mri);
      }
    }

    return result;
  }

  public static void showErrorDialog(Component c, String key, File file, Exception e)
  {
    // The message pattern is filled with the truncated path as {0} and the exception text as {1}.
    // A null exception gives null for {1}.
    MJOptionPane.showMessageDialog(c,
                                   MessageFormat.format(sRes.getString(key),
                                                        FileUtils.truncatePathname(file.getAbsolutePath()),
                                                        e == null ? null : e.getMessage()),
                                   sRes.getString("mlint.dialogTitle"),
                                   JOptionPane.ERROR_MESSAGE);
  }
  
  /**
   * Disables the tagged message in the active configuration and saves that configuration. It then
   * installs it as the current one. If save throws, setConfiguration is never reached.
   */
  public static void disableMessage(String messageTag) throws IOException {
    MLintConfiguration config = MLintPrefsUtils.getActiveConfiguration();
    MLint.MessageDefinition message = MLint.getMessageDefinition(messageTag);

    assert message != null : "No MessageDefinition for " + messageTag;
    // The state stored with the disabled message is defaultSelectionValue, so EML and MCC messages
    // store true.
    config.disableMessage(messageTag, defaultSelectionValue(message));

    config.save();
    MLintPrefsUtils.setConfiguration(config);
  }


  /**
   * Suppress a single M-Lint message by adding an %#ok on the line containing the warning
   * <p>
   * Puts the %#ok either into an existing %#ok pragma, before an existing trailing % comment,
   * or at the end of the line.
   * 
   * @param messageTag The message type to suppress
   * @param text the text where the warning will be suppressed
   * @param line an offset on the affected line.
   */
  public static void suppressMessage(String messageTag, JTextComponent text, int line)
  {
    if (text == null) {
      throw new IllegalArgumentException("'text' cannot be null");
    }

    if (messageTag == null) {
      throw new IllegalArgumentException("'messageTag' cannot be null");
    }    

    if (!(text.getDocument() instanceof BaseDocument)) {
      throw new IllegalArgumentException("must be using a BaseDocument");
    }

    try {
      BaseDocument doc = Utilities.getDocument(text);
      int endPos = getMLineEnd(doc, line);      
      boolean inserted = insertAfterExistingOK(messageTag, text, doc, line, endPos);
        
      if (!inserted) {
        inserted = insertAfterComment(messageTag, doc, line, endPos);
        
        if (!inserted) {        
          doc.insertString(endPos, " %#ok<" + messageTag + '>', null);
        }
      }
    }
    
    // Just log the occurence if in debug mode.
    catch (Exception ex) {
      // Every failure is swallowed, so callers cannot tell whether an insertion happened. A stack
      // trace is printed only when the netbeans.debug.exceptions system property is true.
      if (Boolean.getBoolean("netbeans.debug.exceptions")) {
        ex.printStackTrace();
      }
    }
  }
  
  // Warnings that are on by default
  public static boolean defaultSelectionValue(MLint.MessageDefinition msgDef) {
    boolean result = msgDef.isEnabledByDefault();

    // Messages in the EML or MCC category always count as on, whatever their own default says.
    if (msgDef.getCategoryTag(). equals("EML") || msgDef.getCategoryTag().equals("MCC")) {        
      result = true;
    }
    
    return result;
  }
  
  
  private static boolean insertAfterComment(String messageTag, BaseDocument doc, int line, int endPos) throws BadLocationException
  {
    int[] positions = getCommentLocation(doc, line, endPos, false);
    // Inserts at the start of the first line-comment block and adds a trailing space. For example,
    // "x = 1 % note" becomes "x = 1 %#ok<Tag> % note". It returns false if the line has no
    // comment.
    return insertMessage(positions, 0, "%#ok<" + messageTag + "> ", doc);
  }
  
  private static boolean insertAfterExistingOK(String messageTag, JTextComponent text,
                                               BaseDocument doc, int line, int endPos)
    throws BadLocationException
  {
    boolean inserted = false;
    int[] positions = getCommentLocation(doc, line, endPos, true);
    if ( positions.length > 0 ) {

      FindSupport fs = FindSupport.getFindSupport();

      // The find settings are shared editor state, so a copy is taken here and restored in
      // finally. This keeps the user's own find settings from being overwritten.
      Map origProps = new HashMap(fs.getFindProperties());
      try {
        fs.putFindProperty("find-what", "%#ok<");        

        int[] pos = fs.findInBlock(text, positions[0], positions[0], positions[1], null, false);
        String insertion;
        
        if (pos != null) {
          // If a tag list already exists, the tag goes right after "%#ok<". For example, "%#ok<A>"
          // becomes "%#ok<Tag,A>".
          insertion = messageTag + ',';
        } else {
          fs.putFindProperty("find-what", "%#ok");
          pos = fs.findInBlock(text, positions[0], positions[0], positions[1], null, false);
          insertion = '<' + messageTag + '>';
        }
        
        if (pos != null) {
          // The text is inserted at pos[1], the end offset of the match.
          inserted = insertMessage(pos, 1, insertion, doc);
        }
        
      } finally {
        fs.putFindProperties(origProps);
      }
    }
    
    return inserted;
  }
  
  private static int[] getCommentLocation(BaseDocument doc, int endPos, int startPos, boolean isPragma) throws BadLocationException {
    
    // getTokenBlocks receives the line offset first and the statement end second. It returns block
    // boundaries in pairs, and the array is empty when no token of the requested kind exists
    // there.
    int[] positions = doc.getSyntaxSupport().getTokenBlocks(endPos, startPos, 
      new TokenID[] {isPragma ? MTokenContext.PRAGMA : MTokenContext.LINE_COMMENT});
    assert positions != null: "result from getTokenBlocks should not be null";
    return positions;
  }

  private static boolean insertMessage(int[] pos, int index, String insertion, BaseDocument doc) throws BadLocationException {
    // Nothing is inserted, and false is returned, when the array has no element at index. An empty
    // block list therefore means "not handled".
    if (pos.length > index) {
      doc.insertString(pos[index], insertion, null);
    }
    
    return pos.length > index;
  }

  public static void setCategoryEnabled(String category, boolean enable) throws IOException
  {
    if (category == null) {
      throw new IllegalArgumentException("'category' cannot be null");      
    }
    
    // Only MCC and EML are accepted; any other category is rejected before the configuration is
    // touched.
    if (!"MCC".equals(category) && !"EML".equals(category))
    {
      throw new IllegalArgumentException("'category' must be one of " +
                                         "MLintPrefsUtils.DEPLOYMENT_CATEGORY" +
                                         " or MLintPrefsUtils.EML_CATEGORY");
    }
    
    MLintConfiguration config = MLintPrefsUtils.getActiveConfiguration();
    // As in disableMessage, the configuration is saved before it is installed. An IOException from
    // save leaves the change uninstalled.
    config.setCategoryEnabled(category, enable, false);      
    
    config.save();
    MLintPrefsUtils.setConfiguration(config);
  }

  public static void applyAutoFixes(STPBaseInterface text, List changes)
  {
    if (text == null) {
       throw new IllegalArgumentException("'text' cannot be null");                    
    }
    
    if (changes == null) {
      throw new IllegalArgumentException("'changes' cannot be null");            
    }

    try {
      // Save the caret position so we can try to restore it after the edit.
      int caret = text.getCaretPosition();

      // Enter block edit mode.
      text.startBlockEdit();

      // Changes are applied one at a time in list order, and each offset is worked out against the
      // text as earlier changes left it.
      for (Object o : changes) {
        MLint.AutoFixChange change = (MLint.AutoFixChange) o;
        
        // Get the affected text positions.
        int sPos = getStartPosition(text, change.getStartLine(), change.getStartColumn());
        int ePos = getEndPosition(text, change.getEndLine(), change.getEndColumn());
                
        if (sPos >= ePos) {
          text.insert(sPos + 1, change.getText());
        }
        else {
          text.replace(sPos, ePos, change.getText());          
        }
      }

      // The fixes may have shortened the text, so the old caret is clamped to the new length.
      text.setCaretPosition(Math.min(caret, text.getLength()));
    }
    
    // Just log the occurence if in debug mode.
    catch (BadLocationException ex) {
      // A bad position stops the remaining changes. The changes already applied stay in place.
      if (Boolean.getBoolean("netbeans.debug.exceptions")) {
        ex.printStackTrace();
      }
    }
    
    // Always make sure that we get out of block edit mode.
    finally {
      text.endBlockEdit();
    }
  }

  
  /**
   * The line argument is a document offset, not a row number. The method returns the end of the
   * row where the statement containing that offset finishes.
   */
  private static int getMLineEnd(BaseDocument doc, int line) throws BadLocationException {
    int pos = Utilities.getLineOffset(doc, line);
    // The last row has nothing after it that could continue, so its own end is returned.
    if ( pos < Utilities.getRowCount(doc)-1 ) {
      int offset = Utilities.getRowStartFromLineOffset(doc,pos+1);
      assert offset != -1;
      Utilities.MarkInfo mark = Utilities.getLeftSyntaxMark(doc,offset);
      // The loop keeps moving forward while the lexer state stored at the start of the next row
      // marks a continuation line. It stops at the first row that is not continued, at the last
      // row, or where no syntax state exists.
      while( mark != null && mark.getStateInfo() != null) {
        MState mstate = ((MSyntax.MStateInfo) mark.getStateInfo()).getStateInfo();
        if ( !MLexer.isContinLine(mstate) )
          break;
        line = mark.getStartPos();
        offset = Utilities.getRowStartFromLineOffset(doc,mark.getLineNum()+1);
        if ( offset == -1 )
          break;
        mark = Utilities.getLeftSyntaxMark(doc,offset);
      }
    }
    return Utilities.getRowEnd(doc, line);
  }

  /**
   * A message longer than 35 characters is cut at the last word boundary strictly before 35 and
   * "..." is appended; a shorter one is returned as is.
   */
  static String truncateMessage(MLint.Message message) {
    String msg = message.getMessage();
    // BreakIterator used to determine a truncated string's logical words.
    BreakIterator words = BreakIterator.getWordInstance();
    words.setText(msg);
    // Truncate at proper lengths.
    int index =
        words.preceding(Math.min(MAX_MESSAGE_LENGTH, msg.length() - 1));
    // Truncate at a word boundary.
    if (index != BreakIterator.DONE && msg.length() > MAX_MESSAGE_LENGTH) {
        msg = msg.substring(0, index) + "...";
    }

    return msg;
  }

  static int getEndPosition(STPBaseInterface text, MLint.Message message) throws BadLocationException {
    return getEndPosition(text, message.getLineNumber(), message.getEndColumn());
  }

  static int getEndPosition(STPBaseInterface text, int line, int col) throws BadLocationException {
    return text.getLineStart(line - 1) + col;
  }

  static int getStartPosition(STPBaseInterface text, MLint.Message message) throws BadLocationException {
    return getStartPosition(text, message.getLineNumber(), message.getStartColumn());
  }

  static int getStartPosition(STPBaseInterface text, int line, int col) throws BadLocationException {
    return text.getLineStart(line - 1) + col - 1;
  }

  
  /**
   * Private constructor - utility class should not be instantiated.
   *
   */
  private MLintUtils()
  {
  }

  static String lookup(String key) {
    return sRes.getString(key);
  }
}
