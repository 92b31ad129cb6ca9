package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.editors.EnhancedPropertyEditor;
import com.mathworks.beans.editors.ModelessPropertyEditor;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.util.FileUtils;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;
import java.io.File;
import java.io.FileWriter;

/**
 * The MCallbackEditor class provides a modeless property editor for the
 * MCallback object.  The invokeModelessEdit() method brings up the
 * corresponding m-function file and, if the file does not exist,
 * generates a boiler-plate file.
 */
public class MCallbackEditor extends PropertyEditorSupport
                                implements  EnhancedPropertyEditor,
                                            ModelessPropertyEditor
{
/**
 * Private ivars
 */
    private static final String     NEWLINE = System.getProperty("line.separator");
    /**
     * Every occurrence in the boiler-plate is replaced by the layout's runtime name.
     */
    private static final String     REPLACETAG = "<FIGUREFILENAME>";
    /**
     * The icon and boiler-plate text are built on first use and shared by all editors.
     */
    private static Image            sCallbackIcon = null;
    private static String           sBoilerPlate = null;

/**
 * Return state of component for display in table
 */
    public String getAsText() {

        // Any non-null value shows as "connected". With no value the table cell is empty.
        if(getValue() == null)
            return "";
        else
            return "connected";
    }

/**
 * Always return true since we can display the callback even if there
 * is no Callback attached to the component.  We do not worry about
 * whether the value is null since invokeModelessEdit() will create a boiler-plate
 * function
 */
    public boolean supportsCustomEditor() {
        return true;
    }

/**
 * Construct the path of the given directory, or of the current directory, in Unix format
 */
    private String getFilePath(String fileName) {
        String      fullPath;

        // A given directory is trimmed and gets a trailing separator before conversion. Without
        // one, the working directory is used, with "/" appended if it is missing.
        if(fileName != null) {
            fileName = fileName.trim();
            fullPath = FileUtils.toJavaPath(fileName + File.separator);
        }
        else {
            fullPath = System.getProperty("user.dir");
            if(!fullPath.endsWith("/"))
                fullPath = fullPath + "/";
        }
        return fullPath;
    }


    public void invokeModelessEdit() {
        MCallback       cb = new MCallback();
        LayoutEditor    layout;
        String          fullPath;
        String          fileName;
        String          seperator;
        String          layoutName;

        // Each invocation replaces the editor's value with a fresh MCallback.
        setValue(cb);

        layout = cb.getLayoutEditor();

        //
        //  Pop up a Save dialog since the layout has not yet been saved
        //
        if(layout.getFile() == null)
            layout.doCommand(-104);

        //
        //  Give up if the layout still has no file
        //
        File    selectedFile = layout.getFile();
        if(selectedFile == null)
            return;

        // The m-file sits beside the saved layout and is named after its runtime name. For
        // example, runtime name myfig gives <layout dir>/myfig.m.
        fullPath = selectedFile.getParent();
        seperator = System.getProperty("file.separator");
        layoutName = layout.getRuntimeName();
        fileName = fullPath + seperator + layoutName + ".m";
        // Runs before opening so the editor has a file. An existing file is never overwritten.
        ensureBoilerplateExistence(fileName, layoutName);
        // Positions the editor at the function named by the callback argument followed by "(s)",
        // the signature form the boiler-plate uses.
        MLEditorServices.openDocumentToFunction(fileName, cb.getArgument() + "(s)", null);
    }

/**
 * Return icon for MCallback objects
 */
    public Image getIcon() {
        if(sCallbackIcon == null)
            initIcons();
        return sCallbackIcon;
    }

/**
 * Set frame over which modal dialog is respectively brought up.  Ignore since we don't
 * have any
 */
    public void setFrame(Frame frame) {}

/**
 * We never have any associated data
 */
    public boolean hasAttachedData() {
        return false;
    }
    public String getDataKey() {
        return null;
    }
    public void setData(Object data) {}
    
 /**
  * Load the callback icon
  */
    private void initIcons() {
        sCallbackIcon = new MWImageResource("resources/CallbackIcon.gif").getImage();
    }

/**
 * Create a boiler-plate file if it doesn't already exist
 */
    private void ensureBoilerplateExistence(String fileNameStr, String name)
    {
        File file = new File(fileNameStr) ;

        // Only a missing file is written. A failure is printed to stderr and the edit still
        // proceeds.
        if ( !file.exists() ) {
            try {
                FileWriter fw = new FileWriter(file);
                try {
                    fw.write(generateBoilerplate(name));
                } finally {
                    fw.close();
                }
            } catch (Throwable t) {
                System.err.println("Could not create m-file template");
                System.err.println(t);
            }
        }
    }
    
    //
    //  Replace every REPLACETAG in the boiler-plate with the function name
    //
    private static String generateBoilerplate(String functionName)
    {
        // Copies the text between tags and inserts the name where each tag was. With name "myfig",
        // "function varargout = <FIGUREFILENAME>(varargin)" becomes "function varargout =
        // myfig(varargin)".
        String contents = "";
    
        int searchIndex = 0;
        int newSearchIndex = 0;
    
        initBoilerplateString();

        while( searchIndex != -1 )
        {
    
            // The search resumes after the previous tag, so inserted text is never rescanned. When
            // no tag remains, the tail is appended and the loop ends.
            searchIndex = sBoilerPlate.indexOf(REPLACETAG, newSearchIndex);
    
    
            if (searchIndex != -1) {
                contents += sBoilerPlate.substring(newSearchIndex, searchIndex);
                newSearchIndex = searchIndex + REPLACETAG.length();
                contents += functionName;
            } else if(searchIndex == -1) {
                contents += sBoilerPlate.substring(newSearchIndex);
            }
    
        } 
    
        return contents;
    }
    
    private static void initBoilerplateString()
    {
        // Built once. NEWLINE gives the file the platform line separator.
        if( sBoilerPlate == null )
        {
            // With no arguments, the generated function opens the layout and returns its window
            // reference. Otherwise it truncates its first argument to 31 characters and calls that
            // function with the layout structure.
            sBoilerPlate = "function varargout = <FIGUREFILENAME>(varargin)" + NEWLINE+
                           "\tpersistent guiWindowReference;" + NEWLINE+
                           "" + NEWLINE+
                           "\tif nargin == 0," + NEWLINE+
                           "\t\tguiWindowReference = jguide(mfilename);" + NEWLINE+
                           "\t\ts = jbuild(guiWindowReference);" + NEWLINE+
                           "\t\tinitializeLayout(s);" + NEWLINE+
                           "\t\tvarargout{1} = guiWindowReference;" + NEWLINE+
                           "\telse, " + NEWLINE+
                           "\t\tif isempty(guiWindowReference)," + NEWLINE+
                           "\t\t\tguiWindowReference = jguide(mfilename);" + NEWLINE+
                           "\t\tend;" + NEWLINE+
                           "\t\ts = jbuild(guiWindowReference);" + NEWLINE+
                           "\t\tf = varargin{1};" + NEWLINE+
                           "\t\tif length(f) > 31," + NEWLINE+
                           "\t\t    f = f(1:31);" + NEWLINE+
                           "\t\tend;" + NEWLINE+
                           "\t\tfeval(f, s);" + NEWLINE+
                           "\tend;" + NEWLINE+
                           "" + NEWLINE+
                           "%------------------------------------------------------" + NEWLINE+
                           "function initializeLayout(s)" + NEWLINE+
                           "\t% Insert code here to initialize the widgets in the layout." + NEWLINE;
        }
    }
}
