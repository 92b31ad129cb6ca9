/*
 * Shows a font picker with OK and Cancel buttons inside a dialog and keeps the chosen font for the
 * caller. The constructor builds the picker and the button bar into this panel, places the panel
 * in an MWDialog, sizes and centers that dialog on screen, and then makes it visible. Both buttons
 * share one listener, which disposes the dialog through closeWindow and stores the result.
 * getValue returns that result: the picker's selected font after OK, null after Cancel, and the
 * font passed in before either button is pressed.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.beans.editors.FontPicker;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MWFontDialog extends MWPanel implements MWWindowOwner {
	private static final String OK = MWTranslate.intlString("labelOK"); //$NON-NLS-1$
	private static final String CANCEL = MWTranslate.intlString("labelCancel"); //$NON-NLS-1$
	private FontPicker fOntEditor;
	private MWDialog fDialog;
	private Font fTheFont;
	
    /**
     * Create a Font Editor dialog.
     *
     * @param parent the parent frame of the font editor dialog
     * @param theFont the font to be edited
     *
     */
    public MWFontDialog(Frame parent, Font theFont) {
        fOntEditor = new FontPicker(theFont);
        FontActionListener listener = new FontActionListener();
        fTheFont = theFont;
        fDialog = new MWDialog(parent, true);
        setLayout(new BorderLayout());
        
        // create and install the button bar
        MWPanel bPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
        MWButton ok = new MWButton(OK);
        ok.addActionListener(listener);
        ok.setActionCommand("OK"); //$NON-NLS-1$
        bPanel.add(ok);
        MWButton cancel = new MWButton(CANCEL);
        cancel.addActionListener(listener);
        cancel.setActionCommand("Cancel"); //$NON-NLS-1$
        bPanel.add(cancel);
        add(fOntEditor, BorderLayout.CENTER);
        add(bPanel, BorderLayout.SOUTH);
		
        fDialog.add(this,BorderLayout.CENTER);
		fDialog.setResizable(false);
        // On the platform whose code is 2, the dialog is sized by hand as the panel's preferred
        // size plus the parent's insets, or zero insets when there is no parent; for example,
        // 300x200 with insets of 22 at the top and 4 elsewhere gives 308x226. Other platforms use
        // pack.
        if (PlatformInfo.getPlatform() == 2) {
            Dimension size = getPreferredSize();
            Insets theInsets = parent != null ? parent.getInsets() : new Insets(0, 0, 0, 0);
            size.width = size.width + theInsets.left + theInsets.right;
            size.height = size.height + theInsets.top + theInsets.bottom;
            fDialog.setSize(size);
        } else {
            fDialog.pack();
        }
		centerDialog();
		fDialog.setVisible(true);
    }
	
    public int closeWindow() {
		fDialog.dispose();
		return 0;
    }

	public void setActive(boolean active) {
	}

	public String getShortName() {
		return ""; //$NON-NLS-1$
	}

	public String getLongName() {
		return ""; //$NON-NLS-1$
	}

	class FontActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("OK")){ //$NON-NLS-1$
				closeWindow();
				fTheFont = fOntEditor.getSelectedFont();
			}
			else if(e.getActionCommand().equals("Cancel")){ //$NON-NLS-1$
				closeWindow();
				fTheFont = null;
			}
		}
	}
	
	public Font getValue() {
		return fTheFont;
	}
	
 	private void centerDialog() {
    	// Center the dialog on screen
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	Dimension dialogSize = fDialog.getSize();
    	// Centering uses the size set just above, so it must run after sizing; a 1280x1024 screen
    	// and a 308x226 dialog give (486, 399), and a dialog larger than the screen gets a
    	// negative position.
    	int x = (screenSize.width-dialogSize.width)/2;
    	int y = (screenSize.height-dialogSize.height)/2;
    	fDialog.setLocation(x,y);
    }
}
