/*
 * Lays out a captioned text field and a Browse button in one row, and lets the user fill the field
 * with the path of a picked image file. The button listener opens a native AWT FileDialog on Mac
 * and an MJFileChooser limited to image extensions elsewhere, writing the chosen path into the
 * field only when a file is actually chosen. The field also gets the shared cut/copy/paste popup.
 * Package-private accessors let the owning dialog read or preset the path and reach the
 * components.
 */
package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooser;

import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class TextBrowsePanel extends JPanel {

    private MJButton browseButton;
    private JTextField textField = new JTextField();
    private ActivatorLabel label = new ActivatorLabel();    
    /**
     * Lower-case image extensions, matched case-insensitively by accept; the Mac FileDialog path
     * applies no filter, so it can return any file.
     */
    private static final String[] extensionArray ={"tif","tiff","mpt","png","jpg","jpeg","gif","bmp"};
    
    public TextBrowsePanel(String title) {
        label.setText(title);        
        
        TextContextMenu theContextMenu = TextContextMenu.getSharedInstance();        
        textField.addMouseListener(new ContextMenuListener(theContextMenu));

        ResourceBundle resources = StudentActivator.getResources();
        String btnStr = resources.getString("button.browse");
        
        browseButton = new MJButton(btnStr);
        browseButton.setActionCommand("browse");
        browseButton.addActionListener(new ComponentListener());    
        browseButton.getAccessibleContext().setAccessibleName(resources.getString("button.browse.accessible"));

        setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();        
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(label,gbc);        
        
        gbc.gridx = 1;
        gbc.weightx = 1;
        // Because the same constraints object is reused, this left inset and the horizontal fill
        // also apply to the button in column 2, while weightx 1 lets only the text field absorb
        // extra width.
        gbc.insets = new Insets(0,ActivatorPanel.SPACE,0,0);
        add(textField,gbc);
                                
        gbc.gridx = 2;
        gbc.weightx = 0;
        add(browseButton,gbc);        
    }

    private final class ComponentListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if(cmd.equalsIgnoreCase("browse")) {
                                              
                ResourceBundle rb = StudentActivator.getResources();            
                String str = rb.getString("browse.title");
                
                if (StudentActivator.isMac()) {
                    FileDialog browserDialog = new FileDialog(StudentActivator.theFrame,str,FileDialog.LOAD);
                    browserDialog.setVisible(true);
                    String theDir = browserDialog.getDirectory();
                    String theFile = browserDialog.getFile();                    
                    // FileDialog returns a null directory and file when cancelled, so the field
                    // keeps its previous text in that case.
                    if (theDir!=null && theFile!=null) {
                        String resultPath = theDir+theFile;
                        textField.setText(resultPath);
                    }                     
                } else {
                    MJFileChooser browserDialog = new MJFileChooser();    
                    browserDialog.setFileFilter(new ImageFilter());
                    browserDialog.setDialogTitle(str);
                    browserDialog.setFileSelectionMode(MJFileChooser.FILES_ONLY);
                    String okStr = rb.getString("button.select");       
                    // Only an approved dialog updates the field; cancelling or closing it keeps
                    // the previous text.
                    if(browserDialog.showDialog(StudentActivator.theFrame,okStr)==MJFileChooser.APPROVE_OPTION){
                        String fileName = browserDialog.getSelectedFile().getAbsolutePath();
                        textField.setText(fileName);
                    }                    
                }     
            }            
        }
    }
    
    private final static class ImageFilter extends FileFilter {
        public boolean accept(File file) {
            return TextBrowsePanel.accept(file);
        }       
        public String getDescription() {
            ResourceBundle rb = StudentActivator.getResources();            
            String str = rb.getString("onlinenow.filter");
            return str ;
        }
    }
    
    /**
     * Directories are always accepted so the chooser can navigate into them. The extension is the
     * text after the last dot; with no dot, lastIndexOf gives -1 and the whole name is compared,
     * so "photo.JPG" matches through "JPG" while "README" does not.
     */
    private static boolean accept(File file) {        
        if(file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        String extension= name.substring(name.lastIndexOf(".")+1);
        if (extension!=null) {
            for (int ii=0;ii<extensionArray.length;ii++) {
                if (extensionArray[ii].equalsIgnoreCase(extension)) {
                    return true;
                }            
            }
        }
        return false;
    }
    
    MJButton getBrowseButton() {
		return browseButton;
	}
    
    JComponent getInputField() {
        return textField;
    }
    
    String getValue() {
        return textField.getText();
    }
    
    void setValue(String value) {
        textField.setText(value);
    }
    
}
