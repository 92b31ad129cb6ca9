/*
 * Creates and opens a MATLAB callback M-file for an inspector property cell. xinvokeContentEditor
 * has MATLAB evaluate "disp(pwd)" and passes this object as the CompletionObserver, so completed
 * runs as the continuation. completed takes its directory from a String userData, or from the JVM
 * working directory when userData is anything else. ensureBoilerplateExistence writes a template
 * file only when none exists yet. It fills the file through generateBoilerplate, which puts the
 * figure name in place of every placeholder in a static template string that is built once and
 * then shared.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.util.FileUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JComponent;

/**
 * Inherits rendering from PropertyCellCustom and adds the MATLAB round trip and file generation
 * needed to set up a callback.
 */
class PropertyCellCallback extends PropertyCellCustom implements CompletionObserver {

    /**
     * The platform line separator, so the generated M-file uses the host's line endings.
     */
    private static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Placeholder text in the template. generateBoilerplate replaces every occurrence with the
     * file name.
     */
    private static final String REPLACETAG = "<FIGUREFILENAME>";
    /**
     * Shared by all instances. It stays null until initBoilerplateString first runs, and after
     * that the same string is reused.
     */
    private static String sBoilerPlate = null;

    PropertyCellCallback(JComponent table, 
			 PropertyTarget target, 
			 int prow, int column, 
                         NamedEditor editor) {
	super(table, target, prow, column, editor);
    }

    /**
     * Returns the component's AWT name, which Component.getName may give as null.
     */
    private String getComponentTag(final Component c) {
        return c.getName();
    }
    
    public void updateComponent_EventThread() {
        
    }

    private String getFigureTag(final Component c) {
        return "";
    }

    /**
     * Gives a directory path ending in a separator. A non-null argument is trimmed, has
     * File.separator appended and is passed through FileUtils.toJavaPath. A null argument falls
     * back to the user.dir system property. For example, user.dir "/home/u/proj" becomes
     * "/home/u/proj/".
     */
    private String getFilePath(final String figureFilePath) {
        String fullPath;
        if(figureFilePath != null) {
            // Trimming removes surrounding whitespace, such as a trailing line break, so the
            // separator is appended directly after the path.
            final String filePath = figureFilePath.trim();
            fullPath = FileUtils.toJavaPath(filePath + File.separator);
        }
        else {
            fullPath = System.getProperty("user.dir");
            // Only '/' is checked, so a path that already ends in '/' is not given a second one.
            if (!fullPath.endsWith("/")) {
                fullPath += "/";
            }
        }
        return fullPath;
    }

    private void ensureBoilerplateExistence(final String filePath,
                                            final String figureName) {
        // The file is named after the figure in the given directory. For example, filePath "/w/"
        // and figureName "fig1" give "/w/fig1.m".
        final File possibleCallbackFile = new File(filePath, figureName + ".m");

        // An existing file is left untouched, so anything already written in it is never
        // overwritten by the template.
        if(possibleCallbackFile.exists()) {
            // do nothing
        }
        else {
            try {
                // FileWriter creates the file, or truncates it, and encodes with the platform
                // default charset.
                final FileWriter fw = new FileWriter(possibleCallbackFile);
                try {
                    fw.write(generateBoilerplate(figureName));
                }
                finally {
                    // Closing in finally releases the file handle even when the write throws.
                    fw.close();
                }
            }
            catch (final Throwable t) {
                System.err.println("Could not create m-file template");
                System.err.println(t);
                return;
            }
        }
    }
    
    /**
     * The eval runs through the JMI Matlab interface with this object as the observer. The result
     * arrives later in completed, not on return.
     */
    void xinvokeContentEditor() {
        final Matlab m = new Matlab();
        m.eval("disp(pwd)", this);
    }

    /**
     * The id parameter is not read. Only the type of userData decides which directory is used.
     */
    public void completed(int id, Object userData) {
        String filePath;
        // A null or non-String userData fails this instanceof test and takes the user.dir
        // fallback.
        if (userData instanceof String) {
            final String figureFilePath = (String) userData;
            filePath = getFilePath(figureFilePath);
        }
        else {
            filePath = getFilePath(null);
        }
        assert (false);
        Object component = null; 
        if (component instanceof Component) {
            final String figureTag = getFigureTag((Component) component);
            final String addr = getComponentTag((Component) component) + "_" + this.getName();
            final String filename = filePath + figureTag + ".m";
            String label = null;
            if (component instanceof MJButton) {
                final MJButton mjb = (MJButton) component;
                label = mjb.getLabel();
                label = "%--- This code is called by the button labelled \"" + label + "\"";
            }
            getEditor().setAsText(figureTag + "('" + addr + "');");
            ensureBoilerplateExistence(filePath, figureTag);
            MLEditorServices.openDocumentToFunction(filename, addr, label);
        }
    }
    
    /**
     * Copies the template piece by piece. Each placeholder is replaced with fileName, then the
     * search resumes just past it. For example, in "function varargout =
     * <FIGUREFILENAME>(varargin)" the tag is found at index 21. The code appends the 21-character
     * prefix and "fig1", then sets basePos to 21 + 16 = 37. The next indexOf returns -1, so the
     * tail "(varargin)" is appended and the loop stops.
     */
    private static String generateBoilerplate(final String fileName) {
        int basePos = 0;
        int lasttime = 0;
        String result = "";

        // The template must be built before indexOf runs on it, because sBoilerPlate starts out
        // null.
        initBoilerplateString();

        // Ends only after the -1 branch has appended the remaining tail, so no text after the last
        // placeholder is lost.
        while (lasttime != -1) {
            lasttime = sBoilerPlate.indexOf(REPLACETAG, basePos);
            if(lasttime != -1) {
                result += sBoilerPlate.substring(basePos, lasttime);
                result += fileName;
                // Skips the whole 16-character tag, so the inserted name is never searched again.
                // A name that itself contains the tag is therefore not expanded.
                basePos = lasttime + REPLACETAG.length();
            }
            else if(lasttime == -1) {
                result += sBoilerPlate.substring(basePos);
            }
        }

        return result;
    }

    /**
     * Builds the template the first time it is called. Later calls see a non-null string and
     * return at once.
     */
    private static void initBoilerplateString() {
        if (sBoilerPlate == null) {
            // Every template line ends with NEWLINE. The placeholder appears in the function
            // signature and in the help text lines.
            sBoilerPlate = "function varargout = " + REPLACETAG + "(varargin)" + NEWLINE +
                "% " + REPLACETAG + " Callback and initialization file." + NEWLINE +
                "%   " + REPLACETAG + " initializes a preconstructed figure with FileName " + NEWLINE +
                "%   " + REPLACETAG + ".  HANDLE=" + REPLACETAG + " returns the handle of " + NEWLINE +
                "%   the figure.  [ ... ] = " + REPLACETAG + "('SubFunctionName', ... ) " + NEWLINE +
                "%   executes the appropriate subfunction in " + REPLACETAG + "." + NEWLINE +
                "%" + NEWLINE +
                "%   This function is used to execute the callbacks of a figure and " + NEWLINE +
                "%   its children and to create the figure.  GUIDE automatically" + NEWLINE +
                "%   generates the function prototypes contained in this file based" + NEWLINE +
                "%   upon an object's callback-type and TAG. An additional function " + NEWLINE +
                "%   prototype is supplied to allow the code that creates a figure " + NEWLINE +
                "%   to be called from other subfunctions." + NEWLINE +
                "%" + NEWLINE +
                "%   Guide creates this file.  You can change the function or modify " + NEWLINE +
                "%   the help here if you wish.  Any function prototypes defined " + NEWLINE +
                "%   in this file remain in this file unless manually deleted." + NEWLINE +
                "%   " + NEWLINE +
                "%   See Also: GUIDE, HGLOAD, HGSAVE." + NEWLINE +
                "" + NEWLINE +
                "% Uncomment the code below if this function no longer works due to " + NEWLINE +
                "% changes you have made." + NEWLINE +
                "% if (nargin==0)," + NEWLINE +
                "%    varargout{1}=createFigure();" + NEWLINE +
                "% else," + NEWLINE +
                "%   feval(varargin{:});" + NEWLINE +
                "% end" + NEWLINE +
                "" + NEWLINE +
                "" + NEWLINE +
                "" + NEWLINE +
                "% Create the figure" + NEWLINE +
                "if (nargin == 0), " + NEWLINE +
                "" + NEWLINE +
                "" + NEWLINE +
                "  % Load the figure" + NEWLINE +
                "  varargout{1}=createFigure();" + NEWLINE +
                "" + NEWLINE +
                "  % Insert additional figure initialization statements here. For" + NEWLINE +
                "  % example, include UserData property definitions and statements" + NEWLINE +
                "  % that enable objects here." + NEWLINE +
                "" + NEWLINE +
                "" + NEWLINE +
                "% Execute the callback" + NEWLINE +
                "else," + NEWLINE +
                "" + NEWLINE +
                "  % Insert general setup code that should be executed before any " + NEWLINE +
                "  % callback.  Typically, include statements that initialize data " + NEWLINE +
                "  % variables, mouse pointers and handles here. For more complexity, " + NEWLINE +
                "  % you can use a switch statement to build up a switchyard for " + NEWLINE +
                "  % subfunction calls. For example:" + NEWLINE +
                "  %" + NEWLINE +
                "  % switch varargin{1}," + NEWLINE +
                "  %   case 'mybutton1_callback', " + NEWLINE +
                "  %     varargout{1:2}=mybutton1_callback(figHandle);" + NEWLINE +
                "  %   case 'mybutton2_callback', " + NEWLINE +
                "  %     varargout{1}=mybutton2_callback();" + NEWLINE +
                "  %   otherwise," + NEWLINE +
                "  %     feval(varargin{:});" + NEWLINE +
                "  % end" + NEWLINE +
                "" + NEWLINE +
                "  % Execute the specified callback.  If outputs are required from the " + NEWLINE +
                "  % subfunction being called, you need to add them to the function " + NEWLINE +
                "  % prototype.  In that case, you should use a switchyard construct " + NEWLINE +
                "  % similar to the one above." + NEWLINE +
                "  feval(varargin{:});" + NEWLINE +
                "" + NEWLINE +
                "  % Insert general setup code that should be executed following any " + NEWLINE +
                "  % callback. For example, insert statements that set UserData and " + NEWLINE +
                "  % the mouse pointer back to an arrow here. " + NEWLINE +
                "" + NEWLINE +
                "" + NEWLINE +
                "end % if (nargin == 0)" + NEWLINE +
                "" + NEWLINE +
                "function varargout = createFigure()" + NEWLINE +
                "% Execute initialization code for the figure" + NEWLINE +
                "% This function is used to create the figure associated with this " + NEWLINE +
                "% file. This function is machine generated and may be called by " + NEWLINE +
                "% other subfunctions." + NEWLINE +
                "" + NEWLINE +
                "figHandle = hgload(mfilename);" + NEWLINE;
        }
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
     * the same message, so callers need no throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } 
        catch (ClassNotFoundException x) {
            throw new java.lang.NoClassDefFoundError(x.getMessage());
        }
    }
}
