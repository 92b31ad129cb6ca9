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
    private Field fMiscField;
    private LabeledField fRowColStatusValue;
    private Field fInsOvrLabel;
    private Field fFunctionStatusLabel;
    private Color miscBackColor;
    private Color miscForeColor;
    private EditorView fEditorView;
    private STPInterface fSyntaxPane;
    private String fFunctionName = "";
    private int fRow = -1;
    private int fColumn = -1;
    private static final String UI_PREFIX = "ToolTip";

    private CaretListener fCaretListener;

    private PropertyChangeListener fOverwriteListener;
    
    private java.awt.Color miscBackgroundColor;     
    /**Creates a StatusBar object for the specified EditorView.  Only one such object should be created per EditorView object.
     * @param view The EditorView to which the statusBar will be associated.
     */
    public EditorStatusBar(EditorView view)
    {
        super();
        
        fEditorView = view;
        fSyntaxPane = fEditorView.getSyntaxTextPane();
        
        fCaretListener = new CaretListener() {
            public void caretUpdate(CaretEvent e)
            {
                updateStatusInfo();
            }
        };
        fSyntaxPane.addCaretListener(fCaretListener);
        
        fOverwriteListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e)
            {
                updateInsOvr();
            }
        };
        fSyntaxPane.addOverwriteListener(fOverwriteListener);
        
        fSyntaxPane.addIncSearchObserver(this);

        String[] fieldNames = {
            EditorApplication.getSRes().getString("statusBar.Line") + " ", // Line
            EditorApplication.getSRes().getString("statusBar.Col") + " ", // Col
        };
        // Widths for the Line and Col fields, in the same order as fieldNames.
        int[] fieldLengths = {35 , 30};

        fRowColStatusValue = new LabeledField(fieldNames, fieldLengths, true);
        
        fInsOvrLabel = new Field(EditorApplication.getSRes().getString("statusBar.Overwrite"), 
                            0, true); // Overwrite  //I18N
        // Size the function field to fit at least the c-MATLAB content type description.
        Field dummyFunctionField = new Field(SyntaxTextPane.getContentTypeDescription("text/c-MATLAB"), 180, true); //Longest Item
        // The function field is at least 180 wide, or wider if the c-MATLAB description needs more
        // room.
        int functionPref = Math.max(180,dummyFunctionField.getPreferredSize().width);
        fFunctionStatusLabel = new Field(functionPref, true);
        fMiscField = new Field(250, true); //Width of Misc.  Width of the longest status bar string.
        miscBackgroundColor = fMiscField.getBackground();
        // The misc field stays hidden until a non-empty message arrives.
        fMiscField.setVisible(false);
        add(fMiscField);
        add(fFunctionStatusLabel);
        add(fRowColStatusValue);
        // On Macintosh the field is never added, but updateInsOvr still updates it.
        if (!PlatformInfo.isMacintosh()) // the "overwrite" field is not shown on Macintosh.
        {
            add(fInsOvrLabel);
        }
        setName("EditorStatusBar");
        
        // Fills in the fields once, before any caret or overwrite event arrives.
        updateStatusInfo();
        updateInsOvr();
        
        // Hookup the status bar we just made to the syntext pane, allowing 
        // it to get at the document caret info and the inc-search string.
        fSyntaxPane.setClientStatusBar(this);
    }
    
    public void setMiscField(String message)
    {
        if (!message.equals(""))
        {
            miscBackColor = UIManager.getColor(UI_PREFIX+".background");
            miscForeColor = UIManager.getColor(UI_PREFIX+".foreground");
            fMiscField.setBackground(miscBackColor);
            fMiscField.setForeground(miscForeColor);
            // The first 13 characters of the message are kept as they are.
            // If the remaining characters are more than 30 chars in length, only
            // their last 30 are shown, preceded by "..." as a visual indication
            // that not the entire message is shown.
            String commonMiscFieldText = "";
            String tmpMsg = message.substring(0,Math.min(13, message.length()));
            String funcMiscFieldText = message.substring(tmpMsg.length(), message.length());
            String tmpFndFileName = "";
            // Example: with a 45-character remainder, the text is the 13-character prefix, then
            // "...", then the last 30 characters, 46 characters in all.
            if (funcMiscFieldText.length() > 30)
            {
                tmpFndFileName = "..." + funcMiscFieldText.substring(funcMiscFieldText.length()-30);
                fMiscField.setText(tmpMsg + tmpFndFileName);
            }
            else
            {
                fMiscField.setText(tmpMsg + funcMiscFieldText);
            }
            fMiscField.setVisible(true);
        }
        else
        {
            // An empty message hides the field and restores the background saved in the
            // constructor.
            fMiscField.setVisible(false);
            fMiscField.setBackground(miscBackgroundColor);
            fMiscField.setText("");
        }
    }

    private void updateInsOvr()
    {
        if (fSyntaxPane != null)
        {
            boolean insertMode = fSyntaxPane.isInsertMode();
            // The label is shown enabled only in overwrite mode.
            fInsOvrLabel.setEnabled(!insertMode);
        }
    }

    private void updateStatusInfo()
    {
        // cleanup sets these to null, so caret events that arrive after it are ignored.
        if (fSyntaxPane == null || fEditorView == null) return;
        
        try
        {
            int curPos = fSyntaxPane.getSelectionDot();
            int row = fSyntaxPane.getLineFromPos(curPos);
            int charIdx = fSyntaxPane.getLineStart(row);
            // The column is the width between the line start and the caret as the pane measures
            // it. It is not a raw character offset.
            int col = fSyntaxPane.getTotalWidthInChars(charIdx, curPos);
            
            // rows and columns are shown starting at 1.
            fRowColStatusValue.setValue(0, row + 1);
            fRowColStatusValue.setValue(1, col +1);
            
            // The function is looked up only when the row or the column changed since the last
            // update.
            if (row != fRow || col != fColumn)
            {
                // The function is looked up at the end of the current line, not at the caret.
                String name = fEditorView.getCurrentFunction(fSyntaxPane.getLineEnd(row));
                if (!fFunctionName.equals(name))
                {
                    fFunctionName = name;
                    fFunctionStatusLabel.setText(fFunctionName);
                }
            }
            fRow = row;
            fColumn = col;
        }
        catch (BadLocationException e)
        {
        }
    }

    /**Observer interface method, shows string updates from the inc-search observable in the misc field*/
    public void update(Observable o, Object arg)
    {
        // Only String arguments from the incremental-search observable are shown.
        if (arg instanceof String)
        {
            setMiscField((String)arg);
        }
    }
    
    /**
     * Undoes everything the constructor registered. It must run before the view is dropped, or the
     * pane keeps this status bar alive.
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
