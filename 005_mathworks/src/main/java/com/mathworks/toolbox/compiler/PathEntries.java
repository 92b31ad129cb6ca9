/*
 * Shows a modal dialog with one entry per line in an editable text area. The constructor opens the
 * dialog itself, and because it is modal the call does not return until OK or Cancel disposes it.
 * OK joins the lines with ";" and writes the result into the parent text component. Cancel
 * discards the edits.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.JTextComponent;

/**
 * A modal dialog for editing path entries, one per line, with OK/Cancel buttons.
 */

public class PathEntries extends MJDialog implements ActionListener  {

    JTextComponent m_cmpParent;
    MJTextArea m_txtData;
    MJDialog modalDialog = new MJDialog(this, true);
    public static final String separator = ";";

    public PathEntries( String sTitle, String[]aEntries, JTextComponent cmpParent ) {
        m_cmpParent = cmpParent;
        MJPanel contents = new MJPanel(new BorderLayout());
        String sContent ="";
        for( int i=0; i<aEntries.length; i++ ) {
            // Every entry is followed by a newline, so the entries a and b give "a\nb\n", and OK
            // turns that into "a;b;".
            sContent = sContent + aEntries[i] + "\n";
        }
        m_txtData = new MJTextArea( sContent );
        contents.add(m_txtData);
        this.setTitle(sTitle);

        getContentPane().add(m_txtData, BorderLayout.CENTER);
        MJPanel panel = new MJPanel();
        MJButton cancel = new MJButton("Cancel");
        MJButton ok = new MJButton("OK");
        panel.add(ok);
        panel.add(cancel);
        ok.addActionListener( this );
        cancel.addActionListener( this );
        getContentPane().add(panel, BorderLayout.SOUTH); 
        pack();
        this.setModal(true);
        this.setSize(300,300);
        this.showFrame();
    }
    public void showFrame() {
       setVisible(true);      
    }
    public static char seperatorChar() {
        return separator.charAt(0);
    }
    public void actionPerformed( ActionEvent e ) {
            // No action command is set on the buttons, so each command equals the button's label.
            if ( e.getActionCommand().compareTo("OK") == 0 )
                m_cmpParent.setText( m_txtData.getText().replace('\n', seperatorChar()) );
            dispose();

    }
}
