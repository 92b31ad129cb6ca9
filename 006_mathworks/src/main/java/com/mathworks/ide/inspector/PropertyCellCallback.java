package com.mathworks.ide.inspector;

import com.mathworks.mlwidgets.inspector.NamedEditor;
import com.mathworks.mlwidgets.inspector.PropertyTarget;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwt.MWButton;
import com.mathworks.util.FileUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;

/**
 * PropertyCellCallback handles all communication for the editing
 * of a Callback.
 */
class PropertyCellCallback extends PropertyCellCustom implements
		CompletionObserver {
	// Line Feed character.
	private static final String NEWLINE = System.getProperty("line.separator");
	// CallbackEditor identifier string.
	private static final String REPLACETAG = "<FIGUREFILENAME>";
	// The boiler plate for M-file editing
	private static String sBoilerPlate = null;

	/**
	 * PropertyCellCallback constructor. Use the constructor of the super class
	 * which creates a new PropertyCell.
	 * 
	 * @param PropertyViewList
	 *            view
	 * @param PropertyTarget
	 *            target
	 * @param int row
	 * @param int column
	 * @param NamedEditor
	 *            UI text editor reference
	 */
	PropertyCellCallback(PropertyViewList view, PropertyTarget target,
			int row, int column, NamedEditor editor) {
		super(view, target, row, column, editor);
	}

	/**
	 * Uses the hg tag of this component when generating the callback template
	 * 
	 * @param comp
	 *            The component that we use the tag of when creating the
	 *            template.
	 */
	private String getComponentTag(Component comp) {
		// The component's AWT name serves as the tag. completed() joins it to the cell name as the
		// callback subfunction name: "ok" and "Callback" give "ok_Callback".
		return comp.getName();
	}

	/**
	 * Get's What to append to the front of the method name if necessary.
	 * 
	 * @param comp The component.
	 */
	private String getFigureTag(Component comp) {
		// Returns an empty prefix. completed() places it directly before ".m" in the file name and
		// before "('" in the stored command.
		return "";
	}

	/**
	 * The result must end in a separator, because completed() appends the file name by plain
	 * concatenation. Text from MATLAB is trimmed of surrounding whitespace, such as a line break
	 * after the disp output. Null falls back to the JVM working directory.
	 */
	private String getFilePath(String path) {
		String fileDirectory;

		if (path != null) {
			path = path.trim();
			fileDirectory = FileUtils.toJavaPath(path + File.separator);
		
		} else {
			// Add a '/' to the end of the default M-file path so that the callback
			// is appended correctly.
			fileDirectory = System.getProperty("user.dir");
			// Append '/' only when missing, e.g. "/work" becomes "/work/" and "/work/" stays as it
			// is.
			if (!fileDirectory.endsWith("/")) {
				fileDirectory = fileDirectory + "/";
			}
		}

		return fileDirectory;
	}

	/**
	 * ensureBoilerplateExistence - makes sure that a boilerplate template
	 * exists for a given hg object. The name of the boilerplate is figTag
	 * appended with .m, if the file does not exist, then we write it out
	 * 
	 * @param filePath
	 *            the directory of the figure file
	 * @param figTag
	 *            the name of the figure file
	 */
	private void ensureBoilerplateExistence(String filePath, String figTag) {
		// Write the figure boilerplate.
		File boilerplateFile = new File(filePath, figTag + ".m");
		// An existing file is left untouched, so code already written in it survives. Only a
		// missing file receives the template.
		if (!boilerplateFile.exists()) {
			try {
				FileWriter fw = new FileWriter(boilerplateFile);
				try {
					fw.write(generateBoilerplate(figTag));
				} finally {
					fw.close();
				}
			} catch (Throwable t) {
				System.err.println("Could not create m-file template");
				System.err.println(t);
			}
		}
	}

	/**
	 * Asks MATLAB for the current directory; the editor is opened in
	 * completed once the result arrives.
	 */
	void invokeContentEditor() {
		Matlab m = new Matlab();
		// eval reports back through this observer, so the editor is opened later in completed(),
		// not here.
		m.eval("disp(pwd)", this);
	}

	/**
	 * When evaluation is finished then open the editor.
	 */
	public void completed(int command, Object result) {
		String s = null;

		// A non-String result, including null, falls back to the JVM working directory.
		if (result instanceof String) {
			s = (String) result;
			s = getFilePath(s);
		} else {
			s = getFilePath(null);
		}

		// Get the HG object associated with this callback.
		Object handleGraphicsObject = getView().getTarget().getObjects()[0];

		// This command only makes sence of the object is an AWT component.
		if (handleGraphicsObject instanceof Component) {
			// Only the first target object is used. If it is not an AWT Component, the value is
			// left unchanged and no file is touched.
			Component hgObject = (Component) handleGraphicsObject;
			String figTag = getFigureTag(hgObject);
			String hgTag = getComponentTag(hgObject);

			String fileName = s + figTag + ".m";
			String callbackName = hgTag + "_" + getName();
			String commentMessage = null;

			// Only buttons get a header comment naming their label. For other components
			// commentMessage stays null.
			if (hgObject instanceof MWButton) {
				String label = ((MWButton) hgObject).getLabel();
				commentMessage = "%--- This code is called by the button labelled \""
						+ label + "\"";
			}

			// The value is stored before the file is written, so it is set even if writing the
			// template fails. It reads figTag + "('ok_Callback');".
			getEditor().setAsText(figTag + "('" + callbackName + "');");
			// The template must exist before the editor opens fileName. Both names use s and
			// figTag, and s ends in a separator, so they name the same file.
			ensureBoilerplateExistence(s, figTag);
			MLEditorServices.openDocumentToFunction(fileName, callbackName,
					commentMessage);
		}
	}

	/**
	 * generateBoilerplate initializes M file templates. The template
	 * supports object callbacks, and the construction of the figure.
	 * 
	 * @param figureCreateName
	 *            The name of this template.
	 */
	private static String generateBoilerplate(String figureCreateName) {
		// Replaces every REPLACETAG with figureCreateName and copies the text between occurrences
		// unchanged. "a<FIGUREFILENAME>b" with "fig" gives "afigb".
		String theString = "";

		// Where we are in the REPLACETAG string discovery
		int idx = 0;

		// Where to start the next search.
		int startAt = 0;

		// Must run before the search: sBoilerPlate stays null until this builds it.
		initBoilerplateString();

		// Loop through and find all instances of the REPLACETAG instance.
		while (idx != -1) {
			// Look for the target to replace.
			idx = sBoilerPlate.indexOf(REPLACETAG, startAt);

			// Add the stuff up to this spot.
			if (idx != -1) {
				theString += sBoilerPlate.substring(startAt, idx);
				theString += figureCreateName;
				// Resume after the whole tag so the same occurrence is not matched again and the
				// loop advances.
				startAt = idx + REPLACETAG.length();
			}
			// If we're at the end of the string, then
			// add the rest of the string.
			else {
				if (idx == -1)
					theString += sBoilerPlate.substring(startAt);
			}
		}

		return theString;
	}

	/**
	 * initBoilerplateString - Initializes the boilerplate string lazily.
	 */
	private static void initBoilerplateString() {
		// Built once and reused for every file. Lines end with the platform separator, so written
		// files use platform line endings.
		if (sBoilerPlate == null) {
			sBoilerPlate = "function varargout = " + REPLACETAG + "(varargin)"
					+ NEWLINE + "% " + REPLACETAG + " Callback and initialization file."
					+ NEWLINE + "%   " + REPLACETAG + " initializes a preconstructed "
					+ "figure with FileName " + NEWLINE + "%   " + REPLACETAG + "."
					+ "  HANDLE=" + REPLACETAG + " returns the handle of "
					+ NEWLINE + "%   the figure.  [ ... ] = " + REPLACETAG + "('SubFunctionName', ... ) "
					+ NEWLINE + "%   executes the appropriate subfunction in " + REPLACETAG + "."
					+ NEWLINE + "%" + NEWLINE + "%   This function is used to execute the callbacks of a"
					+ " figure and " + NEWLINE
					+ "%   its children and to create the figure.  GUIDE automatically" + NEWLINE
					+ "%   generates the function prototypes contained in this file based"
					+ NEWLINE
					+ "%   upon an object's callback-type and TAG. An additional function " + NEWLINE
					+ "%   prototype is supplied to allow the code that creates a figure "
					+ NEWLINE
					+ "%   to be called from other subfunctions." + NEWLINE + "%" + NEWLINE
					+ "%   Guide creates this file.  You can change the function or modify "
					+ NEWLINE
					+ "%   the help here if you wish.  Any function prototypes defined " + NEWLINE
					+ "%   in this file remain in this file unless manually deleted."
					+ NEWLINE + "%   " + NEWLINE
					+ "%   See Also: GUIDE, HGLOAD, HGSAVE." + NEWLINE + "" + NEWLINE
					+ "% Uncomment the code below if this function no longer works due to "
					+ NEWLINE + "% changes you have made." + NEWLINE + "% if (nargin==0),"
					+ NEWLINE + "%    varargout{1}=createFigure();" + NEWLINE + "% else,"
					+ NEWLINE + "%   feval(varargin{:});" + NEWLINE + "% end" + NEWLINE
					+ "" + NEWLINE + "" + NEWLINE + "" + NEWLINE + "% Create the figure"
					+ NEWLINE + "if (nargin == 0), " + NEWLINE + "" + NEWLINE + ""
					+ NEWLINE + "  % Load the figure" + NEWLINE
					+ "  varargout{1}=createFigure();" + NEWLINE + ""
					+ NEWLINE + "  % Insert additional figure initialization statements here. For"
					+ NEWLINE
					+ "  % example, include UserData property definitions and statements"
					+ NEWLINE + "  % that enable objects here." + NEWLINE + "" + NEWLINE + ""
					+ NEWLINE + "% Execute the callback" + NEWLINE + "else," + NEWLINE + ""
					+ NEWLINE + "  % Insert general setup code that should be executed before any "
					+ NEWLINE
					+ "  % callback.  Typically, include statements that initialize data "
					+ NEWLINE
					+ "  % variables, mouse pointers and handles here. For more complexity, "
					+ NEWLINE + "  % you can use a switch statement to build up a switchyard for "
					+ NEWLINE + "  % subfunction calls. For example:" + NEWLINE
					+ "  %" + NEWLINE + "  % switch varargin{1}," + NEWLINE
					+ "  %   case 'mybutton1_callback', " + NEWLINE
					+ "  %     varargout{1:2}=mybutton1_callback(figHandle);"
					+ NEWLINE + "  %   case 'mybutton2_callback', " + NEWLINE
					+ "  %     varargout{1}=mybutton2_callback();" + NEWLINE
					+ "  %   otherwise," + NEWLINE + "  %     feval(varargin{:});"
					+ NEWLINE + "  % end" + NEWLINE + "" + NEWLINE
					+ "  % Execute the specified callback.  If outputs are required from the "
					+ NEWLINE + "  % subfunction being called, you need to add them to the function "
					+ NEWLINE
					+ "  % prototype.  In that case, you should use a switchyard construct "
					+ NEWLINE + "  % similar to the one above." + NEWLINE
					+ "  feval(varargin{:});" + NEWLINE + "" + NEWLINE
					+ "  % Insert general setup code that should be executed following any "
					+ NEWLINE
					+ "  % callback. For example, insert statements that set UserData and "
					+ NEWLINE + "  % the mouse pointer back to an arrow here. " + NEWLINE
					+ "" + NEWLINE + "" + NEWLINE + "end % if (nargin == 0)"
					+ NEWLINE + "" + NEWLINE + "function varargout = createFigure()" + NEWLINE
					+ "% Execute initialization code for the figure" + NEWLINE
					+ "% This function is used to create the figure associated with this "
					+ NEWLINE + "% file. This function is machine generated and may be called by "
					+ NEWLINE + "% other subfunctions." + NEWLINE + "" + NEWLINE
					+ "figHandle = hgload(mfilename);" + NEWLINE;
		}
	}
}
