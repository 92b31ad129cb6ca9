package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

import javax.swing.UIManager;

/** 
 * A status bar for use in the command window
 */
public class
    CmdWinStatusBar
    extends                         MJStatusBar
    implements                      Observer
{
    private MJStatusBar.Field       fMiscField;
    private Color                   miscBackColor;
    private Color                   miscForeColor;
    private Color                   miscBackgroundColor;

    // The label on this field will have to change if the overwrite
    // mode UI changes.
    private MJStatusBar.Field       fInsOvrLabel;

    private static final String UI_PREFIX           = "ToolTip";

    private XCmdWndView             sCWView;

    public CmdWinStatusBar(XCmdWndView cwView)  {
        super() ;            
        fMiscField = new MJStatusBar.Field(250, true);
		// Keep the field's own background before tooltip colors are applied, so that an empty
		// string can restore it later.
		miscBackgroundColor = fMiscField.getBackground();
        fMiscField.setVisible(false);
        sCWView = cwView;
        sCWView.addIncSearchObserver(this);
        add(fMiscField);
        fInsOvrLabel = 
            new MJStatusBar.Field(sCWView.getResources().getString("statusBar.Overwrite"),
                                  0, true);
        fInsOvrLabel.setEnabled(false);
        
        // The overwrite label is not shown on the Macintosh.
        if (!PlatformInfo.isMacintosh())
            add(fInsOvrLabel);
    }

	/**
	 * Observable update
	 * @param obs Observable object
	 * @param arg Object of interest
	 */
    public void update(Observable obs, Object arg){
		// Only String arguments change the field; any other notification is ignored.
		if (arg instanceof String) {
			String string = (String)arg;
			setMiscField(string);
		}
    }
	
    /**
     * Set the text of the MiscField
     * @param s String to set the miscField to
     */
	public void setMiscField(String s) {
		// An empty string hides and resets the field and ends the incremental search in the view.
		if (!s.equals("")) {
			miscBackColor = UIManager.getColor(UI_PREFIX + ".background");
			miscForeColor = UIManager.getColor(UI_PREFIX + ".foreground");
			fMiscField.setBackground(miscBackColor);
			fMiscField.setForeground(miscForeColor);
			String endResult = "";
			// The first 13 characters are kept, or all of s if it is shorter. The rest
			// is cut to its last 30 characters after "...": a 50-character string shows characters
			// 0-12, "...", then 20-49.
			endResult = s.substring(0, Math.min(13, s.length()));
			String theRest = s.substring(Math.min(13, s.length()), s.length());
			if (theRest.length() > 30) {
				endResult += "..." + theRest.substring(theRest.length() - 30);
			} else {
				endResult += theRest;
			}
			fMiscField.setText(endResult);
			fMiscField.setVisible(true);
		} else {
			fMiscField.setVisible(false);
			fMiscField.setBackground(miscBackgroundColor);
			fMiscField.setText("");
			sCWView.endIncSearch();
		}
	}

    /**
     * Clean up the view
     */
    void cleanup() {
        sCWView.removeIncSearchObserver(this);
        sCWView = null;
    }
	
    public void setOverwriteLabelState(boolean overwriteState) {
        fInsOvrLabel.setEnabled(overwriteState);
    }
}
