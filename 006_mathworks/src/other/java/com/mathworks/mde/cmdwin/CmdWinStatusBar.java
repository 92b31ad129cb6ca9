/*
 * Status bar for the Command Window with a field for incremental-search text and an
 * insert/overwrite indicator. The bar registers as an observer of the view's incremental search,
 * and each String it receives goes to setMiscField. Non-empty text is shown shortened, in tooltip
 * colors. Empty text hides the field, restores its color and ends the search in the view. cleanup
 * unregisters from the view and drops it.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

import javax.swing.UIManager;

public class CmdWinStatusBar extends MJStatusBar implements Observer {
    private Color miscBackColor;
    private Color miscForeColor;
    private MJStatusBar.Field fMiscField = 
        new MJStatusBar.Field(250, true);
    /**
     * The field's original background is captured here so that empty text can restore it after
     * tooltip colors were applied.
     */
    private Color miscBackgroundColor = fMiscField.getBackground();
    /**
     * Prefix for the UIManager keys "ToolTip.background" and "ToolTip.foreground".
     */
    private final static String UI_PREFIX = "ToolTip";
    
    private XCmdWndView sCWView;
    private MJStatusBar.Field fInsOvrLabel;

    public CmdWinStatusBar(XCmdWndView CWView)   {
        // Hidden until the first non-empty search text arrives.
        fMiscField.setVisible(false);
        sCWView = CWView;
        sCWView.addIncSearchObserver(this);
        add(fMiscField);
        // Insert or overwrite label
        fInsOvrLabel = new MJStatusBar.Field(sCWView.getResources().getString("statusBar.Overwrite"), 
                0, true);
        fInsOvrLabel.setEnabled(false);
	// On Macintosh the indicator is created but never added. setOverwriteLabelState still works on
	// it, but nothing is shown.
	if (!PlatformInfo.isMacintosh()) {
            add(fInsOvrLabel);
        }
    }

    public void update(Observable o, Object arg) {
        // Notifications whose argument is not a String are ignored.
        if (arg instanceof String) {
            String text = (String)arg;
            setMiscField(text);
        }
    }

    /**
     * The first 13 characters, or all of a shorter text, are kept as a prefix, and the rest is
     * cut to its last 30 with "..." in between.
     * Example: a 13-character prefix plus 45 more characters shows as prefix + "..." + the final
     * 30.
     */
    public void setMiscField(String text) {
        // The text must be non-null, since equals is called on it. A 10-character text is shown
        // whole: the prefix takes all 10 characters and the remainder is empty.
        if (!text.equals("")) {
            miscBackColor = UIManager.getColor(UI_PREFIX + ".background");
            miscForeColor = UIManager.getColor(UI_PREFIX + ".foreground");
            fMiscField.setBackground(miscBackColor);
            fMiscField.setForeground(miscForeColor);
            String blank = "";
            String startStr = text.substring(0, Math.min(13, text.length()));
            String endStr = text.substring(Math.min(13, text.length()), text.length());
            // keep only the last 30 characters after the prefix
            if (endStr.length() > 30) {
                endStr = endStr.substring(endStr.length() - 30, endStr.length());
                blank = "...";
            }
            fMiscField.setText(startStr + blank + endStr);
            fMiscField.setVisible(true);
        } else {
            fMiscField.setVisible(false);
            fMiscField.setBackground(miscBackgroundColor);
            fMiscField.setText("");
            // Clearing the field also tells the view to end incremental search, so an empty
            // notification both hides and finishes the search.
            sCWView.endIncSearch();
        }
    }
    
    void cleanup() {
        // Unregistering stops further search updates. The view is then set to null, so
        // setMiscField must not be called with empty text afterwards.
        sCWView.removeIncSearchObserver(this);
        sCWView = null;
    }

    // Overstrike status callback.
    public void setOverwriteLabelState(boolean state) {
        // Only the enabled state changes: the label always reads the Overwrite text, and enabled
        // means overwrite mode is on.
        fInsOvrLabel.setEnabled(state);
    }
  
}
