/*
 * Sends the editor status bar's "main" text to a client MJStatusBar once one has been attached.
 * The constructor detaches the bar from settings changes and from EditorUI property changes, so
 * the base class no longer reacts to them. The setters drop any text whose id is not "main" and
 * any text sent before setClientStatusBar is called, while getText falls back to the base class in
 * those cases.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJStatusBar;

import java.awt.Toolkit;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Settings;
import org.netbeans.editor.StatusBar;

/** 
  Custom status bar that uses an MJStatusBar from the component.
*/


public class MWStatusBar extends StatusBar
{
    public MWStatusBar(EditorUI eui) {
        super(eui);
        Settings.removeSettingsChangeListener(this);
        eui.removePropertyChangeListener(this);
    }

    /* ---------------------------------------------
       Public
       --------------------------------------------- */

    /**
       Set the client status bar.
       
       @param c Client status bar.
    */
    public void setClientStatusBar(MJStatusBar c) {
        // Until this is called, or after it is called with null, every setter below does nothing.
        fClientStatusBar = c;
    }
    
    public void setText(String id, String text) {
        if (fClientStatusBar != null && id.equals("main")) fClientStatusBar.setText(text);
    }
    
    public void setBoldText(String id, String text) {
        if (fClientStatusBar != null && id.equals("main")) {
            // Bold text is signalled by a system beep and then shown as plain text.
            Toolkit.getDefaultToolkit().beep();
            fClientStatusBar.setText(text);
        }
    }
    
    /**
     * The coloring is ignored; only the text reaches the client bar.
     */
    public void setText(String id, String text, Coloring coloring) {
        if (fClientStatusBar != null && id.equals("main")) fClientStatusBar.setText(text);
    }
    
    public String getText(String id) {
        if (fClientStatusBar != null && id.equals("main")) {
            return fClientStatusBar.getText();
        } else {
            return super.getText(id);
        }
    }
    
    /* ---------------------------------------------
       Private
       --------------------------------------------- */

    /** The client status bar. */
    private MJStatusBar fClientStatusBar;
}
