package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * Static helpers for the compiler UI: file and directory choosers, platform-dependent string
 * comparison and names, path splitting, DOM serialization and the help button.
 */
public class Utils
{
     /**
      * Resolved once when the class loads; if the bundle is missing, getBundle throws and every
      * use of Utils fails to initialize.
      */
     public static final ResourceBundle sRes =
         ResourceBundle.getBundle("com.mathworks.toolbox.compiler." + "resources.messages");

     /**
      * This method returns path of the chosen file and {@code null} if the
      * user cancels through the file chooser file interface.
      */
     public static String browseFor(String title, String initPath,
                                    int mode, FileFilter filter, 
                                    boolean mustExist)
     {
          MJFrame frame = new MJFrame(title);
          MJFileChooser fileChooser = new MJFileChooser(initPath);
          if (filter!=null) fileChooser.setFileFilter(filter);
          fileChooser.setFileSelectionMode(mode);
          fileChooser.setMultiSelectionEnabled(false);
          fileChooser.setDialogTitle(title);
          
          // Re-shows the dialog until the user cancels or picks an acceptable file, so a
          // nonexistent path with mustExist set reports an error and asks again.
          while (true) {

               if (fileChooser.showDialog(frame, "Select") == MJFileChooser.CANCEL_OPTION) {
                    frame.dispose();
                    return null;
               }

               // the chooser may return no selected file
               if (fileChooser.getSelectedFile() != null) {
                    if (mustExist && !fileChooser.getSelectedFile().exists()) {
                         MJOptionPane.showMessageDialog(null, 
                                        new MJLabel(fileChooser.getSelectedFile().getAbsoluteFile() + " does not exist.\n"),
                                        "Error", 
                                        MJOptionPane.ERROR_MESSAGE);
                    }
                    
                    else {
                         frame.dispose();
                         return (fileChooser.getSelectedFile().getAbsolutePath());
                    }
               }
          }
     }
     
     /**
      * This method returns path of the chosen file and {@code null} if the
      * user cancels through the file chooser file interface. This call always 
      * starts the file chooser in {@code cwd}
     */
     public static String browseFor(String title, int mode)
     {
          return browseFor(title, MatlabPath.getCWD(), mode, null, false);
     }
     
     /**
      * This method returns path of the chosen file and {@code null} if the
      * user cancels through the file chooser file interface. This call always 
      * starts the file chooser in {@code cwd}
     */
     public static String browseFor(String title, int mode, boolean mustExist)
     {
          return browseFor(title, MatlabPath.getCWD(), mode, null, mustExist);
     }
     
     public static String browseForDirs(String title, String initPath, boolean mustExist, ActionListener lst)
     {
          MJFileChooser fileChooser = new MJFileChooser(initPath);
          
          // only directories are shown
          fileChooser.setMultiSelectionEnabled(false);
          fileChooser.setFileSelectionMode(MJFileChooser.DIRECTORIES_ONLY);
          fileChooser.setDialogTitle(title);
          
          // Unlike browseFor this asks only once: a nonexistent directory with mustExist set
          // reports an error and then returns null.
          if (fileChooser.showDialog(null, "Select") == MJFileChooser.CANCEL_OPTION)
               return null;
          
          // the chooser may return no selected file
          if (fileChooser.getSelectedFile() != null) {
               if (mustExist && !fileChooser.getSelectedFile().exists()) {
                    MJOptionPane.showMessageDialog(null, 
                                   new MJLabel(fileChooser.getSelectedFile().getAbsolutePath()+" does not exists."), 
                                   "Error",
                                   MJOptionPane.ERROR_MESSAGE);
               }
               else {
                    return (fileChooser.getSelectedFile().getAbsolutePath());
               }
          }
          // Reached when the chooser has no selection or the existence check failed.
          return null;
     }
     
     // compares ignoring case on platform code 1, case-sensitively otherwise
     public static int StrcmpPerPlatform(String a, String b)
     {
          // Reference equality also covers both being null; a null sorts before any non-null
          // string.
          if (a == b) return 0;
          if (a == null) return -1;
          if (b == null) return 1;
          int code;
          code = PlatformInfo.getPlatform();
          switch (code)
          {
               case 1:
                    return a.compareToIgnoreCase(b);
               default:
                    return a.compareTo(b);
          }
     }
     
     /**
      * This method takes the file path as input and returns a String array
      * of size 3. The 0th element contains dir that file is in, the 1th element of 
      * the String array contains the basename of the file and 2th element of 
      * the String array contains the extension of the file name.
      */
     public static String[] FileParts(String f)
     {
          // Example: "/a/b/c.tar.gz" gives {"/a/b", "c.tar", "gz"}; "x.m" gives {null, "x", "m"};
          // ".cshrc" gives a parent, "" and "cshrc", since only the last dot splits.
          String[] retVal = new String[3];
         
          String name = new File(f).getName();
          retVal[0] = new File(f).getParent();
          
          int index = name.lastIndexOf('.');
          
          // if no "." was found, then the extension is empty and the base name is the file
          if (index < 0) {
               retVal[1] = name;
               retVal[2] = "";
          }
          else {
               retVal[1] = name.substring(0, index);
               retVal[2] = name.substring(index+1);
          }
          return retVal;
     }
     
     public static String XMLNode2String(Document doc)
       throws DeploymentProjectManagerException
    {
         // Output wraps at 72 columns, indents by 2 spaces and has no XML declaration.
         OutputFormat   format  = new OutputFormat(doc);
         format.setLineWidth(72);
         format.setIndenting(true);
         format.setOmitXMLDeclaration(true);
         format.setIndent(2);

         ByteArrayOutputStream outStream = new ByteArrayOutputStream();
         
         //Serialize DOM
         XMLSerializer serializer = new XMLSerializer(outStream, format);
         try
         {
             serializer.serialize(doc);
         }
         catch (IOException e)
         {
             throw new DeploymentProjectManagerException("Could not serialize the project data.");
         }

         // Decodes the bytes with the encoding the serializer wrote them in.
         String str;
         try
         {
             str = outStream.toString(format.getEncoding());
         }
         catch (IOException e)
         {
             throw new DeploymentProjectManagerException("Could not decode the project data.");
         }

          try {
               outStream.close();
          }
          catch (IOException e) {
               throw new DeploymentProjectManagerException("Could not close the output stream");
          }
          
          return str;
    }
    
    public static MJButton getHelpButton(String compName, String helpFile)
    {
         MJButton helpButton = new MJButton(sRes.getString("Help"));
         // The action command is a MATLAB helpview expression; compName and helpFile are inserted
         // verbatim between single quotes, so neither may contain a single quote.
         helpButton.setActionCommand("helpview (fullfile(docroot,'toolbox','" + compName + "')," +
                                     " '" + helpFile + "');");
         
         helpButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent actionEvent) {
                   String command = actionEvent.getActionCommand(); 
                   // Each click evaluates the stored command in the MATLAB console.
                   MatlabMCR matlabMCR = new MatlabMCR();
                   matlabMCR.evalConsoleOutput(command);
              }
         });
          
         return helpButton;
    }
    
     public static String getArch()
     {
          if (PlatformInfo.isLinux()) {
               // Only Linux distinguishes 64-bit; every Windows platform is reported as "win32".
               return PlatformInfo.isLinux64() ? "glnxa64" : "glnx86";
          } else if (PlatformInfo.isWindows()) {
               return "win32";
          } else if (PlatformInfo.isMacintosh()) {
               return "mac";
          } else if (PlatformInfo.isSolaris()) {
               return "sol";
          }

          return "unknown";
     }
     
    public static String getDefaultOptsFile()
    {
        // Unix platforms use the shell-script options file, all others the batch file, both under
        // the preferences directory.
        return Prefs.getPropertyDirectory() + File.separator +
                (PlatformInfo.isUnix() ? "mbuildopts.sh" : "compopts.bat");
    }
    
    public static boolean isDebugEnvVarSet()
    {
        // Only the presence of the variable matters; its value is ignored.
        return System.getenv("ML_COMPILER_UI_DEBUG") != null;
    }
}
