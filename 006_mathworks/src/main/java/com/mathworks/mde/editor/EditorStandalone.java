/*
 * Runs the editor on its own. Loading the class switches the editor and AutoSave into standalone
 * mode. initEditorApp stores the release, version, build-year and root strings, restores the saved
 * layout on the event thread and then opens a file through EditorServices. Package-level getters
 * read back the stored strings.
 */
package com.mathworks.mde.editor;

import com.mathworks.mde.autosave.AutoSaveUtils;

import java.awt.EventQueue;

public class EditorStandalone
{
   private static String sVerNo = "6.2.0";
   private static String sRelNo = "12.2";
   private static String sBuildYear = "2001";
   private static String sMatlabRootDir = null;
   
   // Mark the editor and the AutoSave system as standalone as soon as this
   //  class is loaded.
   //        
   static
   {
      EditorApplication.getInstance().setStandalone(true);
      AutoSaveUtils.setStandalone(true);
   }


    private EditorStandalone()    // No instances, access only through API
    {
        super();
    }
    
   public static void initEditorApp(String fileToOpen, String editRelNo, String editVerNo,
	        String editBuildYear, String matlabRootDir)
   {
      // Each null argument leaves the matching stored value as it was.
      if (editVerNo != null)
         sVerNo = editVerNo;
      if (editRelNo != null)
         sRelNo = editRelNo;
      if (editBuildYear != null)
         sBuildYear = editBuildYear;
      if (matlabRootDir != null)
          sMatlabRootDir = matlabRootDir;
       
      // The layout restore runs on the event dispatch thread, at once if the caller is already on
      // it and otherwise queued. In the queued case, openNextDoc below runs on the calling thread
      // without waiting for the restore.
      if (EventQueue.isDispatchThread())
      {
         EditorDesktop.getInstance().restorePreviousLayout();
      }
      else
      {
         EventQueue.invokeLater(new Runnable()
                                {
                                   public void run()
                                   {
                                      EditorDesktop.getInstance().restorePreviousLayout();
                                   }
                                });
      }
      
      openNextDoc(fileToOpen);
   }
    
    public static void openNextDoc(String fileToOpen)
    {
        // A null or empty name creates a new untitled document instead of opening a file.
        if (fileToOpen == null || fileToOpen.length() < 1){
            EditorServices.getInstance().newDocument(null);
        }else{
            // A name that starts with a quote loses its first and last characters, so "my file.m",
            // quotes included, opens as my file.m.
            if (fileToOpen.charAt(0) == '"') {
                // Strip the surrounding quote characters before opening.
                String newfileToOpen = fileToOpen.substring(1, fileToOpen.length() - 1);            
                EditorServices.getInstance().openDocument(newfileToOpen);
            } else {
                EditorServices.getInstance().openDocument(fileToOpen);
            }
        }
    }

    /**
     * Returns a clone of the string of the matlab root.
     */
    static String matlabRoot()
    {
        if (sMatlabRootDir != null)
            return new String(sMatlabRootDir);
        else
            return null;
    }
    
    static String getVerNo()
    {
        return sVerNo;
    }

    static String getRelNo()
    {
        return sRelNo;
    }
    
    static String getBuildYear()
    {
        return sBuildYear;
    }
       
   public static void main(String[] args)
   {
      try
      {
          // Only the first argument is used. main never calls initEditorApp, so the default
          // strings stay in place and the layout is not restored.
          if (args != null && args.length >= 1)
          {
            openNextDoc(args[0]);
          }
          else
          {
            openNextDoc(null);
          }
      }
      catch (Throwable t)
      {
        // Any failure while opening prints the error and its stack trace, then ends the process
        // with status 1.
        System.err.println(t);
        t.printStackTrace();
        System.exit(1);
      }
   }
}
