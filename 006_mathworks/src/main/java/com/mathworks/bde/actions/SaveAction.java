/*
 * Writes the focus view to a file the user picks, as XML. actionPerformed shows a save dialog
 * filtered to .diagram files and passes the absolute path to saveFile, which serializes the
 * DiagramView through the XMLEncoder that createXMLEncoder builds.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.components.BDEFileChooser;
import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.components.FileChooserFilter;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.DiagramPersistenceDelegate;
import com.mathworks.mwswing.MJFileChooser;

import java.awt.event.ActionEvent;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

/**
 * SaveAction is responsible for saving serialized version of the
 * BDE diagram to disk.
 * 
 * Writes the contents to XML...
 */

public class SaveAction extends BDEAbstractAction {

    public SaveAction(BDEAppContext context) {
        super("Save diagram", "save.gif", context);
    }
    
    public void actionPerformed(ActionEvent event) {
        final DiagramView focus = context.getFocusView();
        if (focus == null) return;

        MJFileChooser fileChooser = new BDEFileChooser("diagram");
        fileChooser.setDialogType(MJFileChooser.SAVE_DIALOG);
        String[] filterRules = {"diagram"};
        fileChooser.setFileFilter(new FileChooserFilter(filterRules, "Diagram .diagram"));
        
        // Nothing is written unless the user approves a file; cancelling the dialog leaves
        // everything as it was.
        final int choice = fileChooser.showSaveDialog(null);
        if (choice == MJFileChooser.APPROVE_OPTION) {
            saveFile(fileChooser.getSelectedFile().getAbsolutePath(), focus);
        } 
    }
    
    public void saveFile(String path, DiagramView diagramView) {
    	try {
    		XMLEncoder encoder = createXMLEncoder(path);
    		encoder.writeObject(diagramView);
    		// close flushes the buffered stream and finishes the XML, so the file is complete only
    		// after this call.
    		encoder.close();
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    		JOptionPane.showMessageDialog(null, "Could not save diagram to " + path,
    				"Save diagram", JOptionPane.ERROR_MESSAGE);
    	}
    }
    
    protected XMLEncoder createXMLEncoder(String path) throws FileNotFoundException {
    	XMLEncoder encoder = new XMLEncoder(
    			new BufferedOutputStream(new FileOutputStream(path)));
    	// Diagram objects met while the view is encoded are written by DiagramPersistenceDelegate;
    	// a subclass can override this method to configure the encoder differently.
    	encoder.setPersistenceDelegate(Diagram.class, new DiagramPersistenceDelegate());
    	
    	return encoder;
    }
}
