package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for CANdb exports.
 */
class CANdbFileFilter extends FileFilter {

        private final MessageCompositionPanel owner;

        CANdbFileFilter(MessageCompositionPanel owner){
                this.owner = owner;
        }

        // This method determines if the file should be shown in our
        // dialog: directories and .dbf/.dbc files.
        public boolean accept(File f){
                // Directories are always accepted so the user can navigate. Files are accepted
                // only for .dbf or .dbc, in any case.
                if(f.isDirectory()){
                        return true;
                }else if(f.getName().toLowerCase().endsWith(".dbf")){
                        return true;
                }else if(f.getName().toLowerCase().endsWith(".dbc")){
                        return true;
                }
                return false;
        }
        
        // This method is part of the FileFilter abstract class, which
        // all FileFilters must extend
        public String getDescription(){
                return "CANdb files";
        }
}
