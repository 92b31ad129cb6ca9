/*
 * File dialog for the discretizer that picks HTML files in save mode and .mdl files in any other
 * mode, with a custom FileView for names and icons. In save mode, approveSelection asks before
 * overwriting an existing file; in other modes it approves directly.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJOptionPane;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

class MdlDiscFileChooser extends MJFileChooser
{
  /**
   * Mode chosen at construction. It is compared case-insensitively with "save" and must not be
   * null.
   */
  String openOrSave = null;

  public MdlDiscFileChooser(String openOrSave, File baseDir)
  {
    super(baseDir);
    this.openOrSave = openOrSave;

    FileFilter flt = null;
    if (this.openOrSave.equalsIgnoreCase("save"))
    {
      flt = new FileFilter ()
      {
        public boolean accept (File file)
        {
          if (file.isDirectory ())
          {
            return true;
          }
          String fileName = file.getName();
          // The extension is the text after the last dot, or the whole name when there is no dot;
          // page.HTM gives HTM and is accepted.
          String postfix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
          if (postfix.equalsIgnoreCase("html") ||
              postfix.equalsIgnoreCase("htm"))
            return true;
          return false;
        }
        public String getDescription ()
        {
          return "html(*.html, *.htm)";
        }
      };
    }
    else /*open one configurable dialog*/
    {
      flt = new FileFilter ()
      {
        public boolean accept (File file)
        {
          if (file.isDirectory ())
          {
            return true;
          }
          String fileName = file.getName();
          String postfix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
          if (postfix.equalsIgnoreCase("mdl"))
            return true;
          return false;
        }
        public String getDescription ()
        {
          return MdlDisc.getString("fileDlg.Filter.Description"); //resource bundle
        }
      };
    }
    setFileFilter (flt);
    // The FileView supplies display names, icons and traversability, and leaves the description
    // strings blank.
    setFileView(new javax.swing.filechooser.FileView()
    {
      public String getName(File f)
      {
        String s = f.getName();
        // Roots such as / have an empty name, so the path is shown instead.
        if (s.equals(""))
          s = f.getPath();
        return s;
      }
      public String getDescription(File f)
      {
        return "";
      }
      public String getTypeDescription(File f)
      {
        return "";
      }
      public Icon getIcon(File f)
      {
        // Roots get the hard-drive icon and other directories get the folder icon, both from the
        // current look and feel.
        if (f != null && f.isDirectory() )
        {
          if (getFileSystemView().isRoot(f))
          {
            return UIManager.getIcon("FileView.hardDriveIcon");
          }
          else
          {
            return UIManager.getIcon("FileView.directoryIcon");
          }
        }
        String name = f.getName();
        String postfix = name.substring(name.lastIndexOf(".") + 1, name.length());
        // .mdl and .m files get gif icons loaded from the resources folder next to this class; any
        // other file gets the default file icon.
        if (postfix.equalsIgnoreCase("mdl"))
          return new ImageIcon(getClass().getResource("resources/mdl.gif"));
        else if(postfix.equalsIgnoreCase("m"))
            return new ImageIcon(getClass().getResource("resources/m.gif"));
        return UIManager.getIcon("FileView.fileIcon");
      }
      public Boolean isTraversable(File f)
      {
        // Only directories can be entered.
        return new Boolean(f.isDirectory() ? true : false);
      }
    }
    );
  }
  /**
    * This is for file saving, if the chosen file name already exists in the directory,
    * an overwrite message will pop up
    */
  public void approveSelection()
  {
    if (openOrSave.equalsIgnoreCase("save"))
    {
      // Only YES approves. NO, CANCEL or closing the dialog keeps the chooser open so another name
      // can be picked.
      if (getSelectedFile().exists())
      {
        int answer = MJOptionPane.showConfirmDialog(MdlDiscFileChooser.this,
                                                    "Overwrite the existing file?",
                                                    "Warning",
                                                    JOptionPane.YES_NO_CANCEL_OPTION,
                                                    JOptionPane.WARNING_MESSAGE);
        if (answer == JOptionPane.YES_OPTION)
        {
          super.approveSelection(); /*call the superclass action*/
        }
        else
        {
          return;
        }
      }
      else
      {
        super.approveSelection(); /*call the superclass action*/
      }
    }
    else
    {
      super.approveSelection(); /*call the superclass action*/
    }
  }
}
