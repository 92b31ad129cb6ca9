/*
 * Starts the editor as a standalone application. Loading this class marks EditorApplication as
 * standalone, so EditorServices picks the built-in editor, and main or initEditorApp then opens
 * the first document. initEditorApp also records optional release, version, build-year and
 * root-directory values, which the package-private getters return.
 */
package com.mathworks.mde.editor;

import java.awt.EventQueue;

public class EditorStandalone
{
    private static String sVerNo = "6.2.0";
    private static String sRelNo = "12.2";
    private static String sBuildYear = "2001";
    private static String sMatlabRootDir = null;

    static {
        // Runs once when the class loads, before main or initEditorApp, so the standalone flag is
        // set before any editor is loaded.
        EditorApplication.getInstance();
        EditorApplication.setStandalone(true);
    }
   
    private EditorStandalone()
    {
        // Empty
    }

    /**
     * Null arguments keep the current values.
     */
    public static void initEditorApp(String initialFileName, String relNo, String verNo,
                              String year, String matlabRoot)
    {
        if (verNo != null) {
            sVerNo = verNo;
        }

        if (relNo != null) {
            sRelNo = relNo;
        }

        if (year != null) {
            sBuildYear = year;
        }

        if (matlabRoot != null) {
            sMatlabRootDir = matlabRoot;
        }  
  
        // Layout restoring runs on the event dispatch thread. From any other thread it is queued,
        // so the document below may open before the layout is restored.
        if (EventQueue.isDispatchThread()) {
            EditorDesktop.getInstance().restorePreviousLayout();
        }
        else {
            EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        EditorDesktop.getInstance().restorePreviousLayout();
                    }
                });            
        }
      
        openNextDoc(initialFileName);
    }
   
    public static void openNextDoc(String docName)
    {     
        // A null or empty name opens a new untitled document.
        if (docName == null || docName.length() < 1) {
            // open a new document
            EditorServices.getInstance().newDocument((String) null);
        } 
        else {
            // A leading quote drops the first and last characters, so "my file.m" typed with its
            // quotes opens my file.m.
            if(docName.charAt(0) == '"') {
                docName = docName.substring(1, (docName.length()-1));
                EditorServices.getInstance().openDocument(docName);

            } else {
                EditorServices.getInstance().openDocument(docName);
            }
        }
    }

    static String matlabRoot()
    {
        // Returns a new String copy of the stored root, or null when none was given.
        return (sMatlabRootDir == null) ? null : new String(sMatlabRootDir);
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
        try {
            // only the first argument is used: the name of the
            // document to open, if specified
            if (args == null || args.length < 1) {
                openNextDoc(null);
            }
            else {
                openNextDoc(args[0]);
            }
        }
        catch (Throwable error) {
            // Any failure is printed with its stack trace, and the process ends with exit status
            // 1.
            System.err.println(error);
            error.printStackTrace();

            System.exit(1);
        }
    }
  
}
