/*
 * Status bar for one editor view. It shows the caret's line and column, the function containing
 * the caret and an overwrite-mode indicator, plus a hidden message field revealed for strings from
 * the incremental-search observer. The constructor registers caret, overwrite and
 * incremental-search listeners on the view's syntax pane, and these drive updateStatusInfo,
 * updateInsOvr and setMiscField. cleanup detaches them all; afterwards the update methods return
 * early because the pane reference is null.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.STPInterface;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

public class EditorStatusBar extends MJStatusBar implements Observer
{
    /**
     * Message field 250 wide, hidden while it holds no text.
     */
    private MJStatusBar.Field fMiscField;
    private MJStatusBar.LabeledField fRowColStatusValue;
    private MJStatusBar.Field fInsOvrLabel;
    private MJStatusBar.Field fFunctionStatusLabel;
  
    private Color miscBackColor;
    private Color miscForeColor;

    private EditorView fEditorView;
    private STPInterface fSyntaxPane;

    /**
     * Last function name shown, compared so the label is rewritten only when the name changes.
     */
    private String fFunctionName = "";

    /**
     * Caret line and column from the previous update. They start at -1 so the first update always
     * looks up the function.
     */
    private int fRow = -1;
    private int fColumn = -1;

    private static final String UI_PREFIX = "ToolTip";
    private CaretListener fCaretListener;
    private PropertyChangeListener fOverwriteListener;

    /**
     * Original background of the message field, restored when the field is cleared.
     */
    private Color miscBackgroundColor;

    public EditorStatusBar(EditorView aEditorView)
    {
        super();
        fEditorView = aEditorView;
        fSyntaxPane = fEditorView.getSyntaxTextPane();

        fCaretListener = new CaretListener() {
                @Override public void caretUpdate(CaretEvent e) {
                    updateStatusInfo();
                }
            };
        fSyntaxPane.addCaretListener(fCaretListener);

        fOverwriteListener = new PropertyChangeListener() {
                @Override public void propertyChange(PropertyChangeEvent e) {
                    updateInsOvr();
                }
            };
        fSyntaxPane.addOverwriteListener(fOverwriteListener);
        fSyntaxPane.addIncSearchObserver(this);

        String [] fRowColStatusLabels = { 
            EditorApplication.getSRes().getString("statusBar.Line") + " ", 
            EditorApplication.getSRes().getString("statusBar.Col") + " "
        };

        // Widths of the Line and Col parts, in the order of the labels above.
        int [] fRowColStatusWidths = {
            35, 30
        };
        fRowColStatusValue = new MJStatusBar.LabeledField(fRowColStatusLabels, fRowColStatusWidths, true);
      
        fInsOvrLabel = new MJStatusBar.Field(EditorApplication.getSRes().getString("statusBar.Overwrite"), 0, true);
     
        // Temporary field that only measures the width of the content-type description; the
        // function field is 180 wide, or wider if that description needs more room.
        MJStatusBar.Field tempField = new MJStatusBar.Field(SyntaxTextPane.getContentTypeDescription("text/c-MATLAB"), 180, true);
        fFunctionStatusLabel = new MJStatusBar.Field(Math.max(180, tempField.getPreferredSize().width), true);
      

        fMiscField = new Field(250, true);
        miscBackgroundColor = fMiscField.getBackground();
        fMiscField.setVisible(false);
      
        add(fMiscField);

        add(fFunctionStatusLabel);
        add(fRowColStatusValue);
        // On Macintosh the overwrite field is still created and updated but never added to the
        // bar.
        if (!PlatformInfo.isMacintosh()) {
            add(fInsOvrLabel);
        }
        setName("EditorStatusBar");
        // Initial refresh, so the bar shows the caret position and mode before any event arrives.
        updateStatusInfo();
        updateInsOvr();
        fSyntaxPane.setClientStatusBar(this);
    }

    /**
     * Non-empty text is shown in UIManager's tooltip colours. Empty text hides the field and
     * restores its original background.
     */
    public void setMiscField(String value)
    {
        if (!value.equals("")) {
            miscBackColor = UIManager.getColor(UI_PREFIX + ".background");
            miscForeColor = UIManager.getColor(UI_PREFIX + ".foreground");
            fMiscField.setBackground(miscBackColor);
            fMiscField.setForeground(miscForeColor);

            String finalString = "";

            // Keep the first 13 characters; of the rest, show only the
            // last 30 characters when it is longer than that.
            String firstPartOfStr = value.substring(0,Math.min(13, value.length()));
            String secondPartOfStr = value.substring(firstPartOfStr.length(),value.length());
        
            // A 50-character value keeps its first 13 characters, leaving 37. Since 37 exceeds 30,
            // the result is those 13, then "...", then the last 30, giving 46 characters.
            if (secondPartOfStr.length() > 30) {
                finalString = firstPartOfStr + "..." + secondPartOfStr.substring(secondPartOfStr.length() - 30);
            }
            else {
                finalString = firstPartOfStr + secondPartOfStr;
            }
        
            fMiscField.setText(finalString);
            fMiscField.setVisible(true);
        }
        else {
            fMiscField.setVisible(false);
            fMiscField.setBackground(miscBackgroundColor);
            fMiscField.setText("");
        }
    }
    
    private void updateInsOvr()
    {
        if (fSyntaxPane != null) {
            boolean result = fSyntaxPane.isInsertMode();
            // The overwrite label is enabled only when the pane is not in insert mode.
            fInsOvrLabel.setEnabled(!result);
        }
    }

    private void updateStatusInfo()
    {
        if (fSyntaxPane == null || fEditorView == null) {
            return;
        }
        // A BadLocationException leaves the previously shown values in place.
        try {
            // The caret dot becomes a zero-based line. The column is the width in characters from
            // that line's start to the caret, and both are displayed one-based.
            int aPosition = fSyntaxPane.getSelectionDot();
            int line = fSyntaxPane.getLineFromPos(aPosition);

            int start = fSyntaxPane.getLineStart(line);
            int column = fSyntaxPane.getTotalWidthInChars(start, aPosition);

            fRowColStatusValue.setValue(0, line + 1);
            fRowColStatusValue.setValue(1, column + 1);

            // The function lookup, which uses the end of the current line, runs only when the
            // caret has moved since the previous update.
            if (line != fRow || column != fColumn) {
                String function = fEditorView.getCurrentFunction(fSyntaxPane.getLineEnd(line));
                if (!fFunctionName.equals(function)) {
                    fFunctionName = function;
                    fFunctionStatusLabel.setText(fFunctionName);
                }
            }
            fRow = line;
            fColumn = column;
        }
        catch (BadLocationException e) {}
    }

    public void update(Observable o, Object arg)
    {
        // Only String notifications are shown; any other argument is ignored.
        if (arg instanceof String) {
            setMiscField((String)arg);
        }
    }

    /**
     * Undoes every registration made by the constructor and releases the view and the pane, after
     * which the update methods return early.
     */
    void cleanup()
    {
        fSyntaxPane.removeIncSearchObserver(this);
        fSyntaxPane.removeCaretListener(fCaretListener);
        fSyntaxPane.removeOverwriteListener(fOverwriteListener);
        fSyntaxPane.setClientStatusBar(null);
        fEditorView = null;
        fSyntaxPane = null;
    }
}
