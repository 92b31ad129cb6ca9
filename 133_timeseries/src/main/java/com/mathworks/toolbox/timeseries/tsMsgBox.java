/*
 * Shows a message dialog with a "don't show again" checkbox that is tied to a boolean preference.
 * The dialog appears only while the preference named prefname reads true, with dflt used when it
 * is unset. Ticking the box writes false, so later calls return without showing anything.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;

/*
 * Displays a message dialog with a "Don't show again" checkbox
 */
public class tsMsgBox extends MJOptionPane{

   /**
    * Holds the message and the checkbox, and answers true to both EnhancedKeyHandling queries.
    */
   private static class AllowButtonHandlingPanel
        extends MJPanel
        implements EnhancedKeyHandling {
        public AllowButtonHandlingPanel(LayoutManager layoutManager) {
            super(layoutManager);
        }
        
        public boolean allowMnemonicHandling() {
            return true;
        }
        public boolean allowArrowKeyTraversal() {
            return true;
        }
    }
    public static void showMessageDialog1(Component parentComponent, String msg, String title, String prefname, boolean dflt) {
        if( Prefs.getBooleanPref(prefname, dflt) ){
            final MJCheckBox checkBox = new MJCheckBox(MJUtilities.intlString("dialog.DontShow"), false);
            final MJPanel checkBoxPanel = new MJPanel(new BorderLayout());
            checkBoxPanel.add(checkBox, BorderLayout.CENTER);
            checkBoxPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

            final MJPanel panel = new AllowButtonHandlingPanel(new BorderLayout());
            panel.add(new MJMultilineLabel(msg), BorderLayout.CENTER);
            panel.add(checkBoxPanel, BorderLayout.SOUTH);

            // Blocks until the user closes the dialog, so the checkbox is read only after the user
            // has answered.
            showMessageDialog(parentComponent, panel, title, QUESTION_MESSAGE);

            if (checkBox.isSelected()){
                Prefs.setBooleanPref(prefname, false);
            }
        }
    }  
}
