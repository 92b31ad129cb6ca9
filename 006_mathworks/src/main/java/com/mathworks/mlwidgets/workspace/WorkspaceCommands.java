package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.array.WorkspaceUndoManager;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.util.NativeJava;
import com.mathworks.util.StringUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WorkspaceCommands {

  /**
   * Clear Selected sentinel.
   */
  public static final int CLEAR_SELECTED = -10;
  /**
   * Clear All sentinel. Passed to the deletion dialog when variables are cleared.
   */
  public static final int CLEAR_ALL = -20;

  public static final int COMPILE_ERROR = 101;
  public static final int RUNTIME_ERROR = 102;

  private static Matlab sMatlab;
  private static String sSaveDialogDirectory = null;

  /**
   * Holds only static helpers and is never instantiated.
   */
  private WorkspaceCommands() {
  }

  static {
    sMatlab = new Matlab();
  }

  /**
   * Convenience method which executes the clear MATLAB command on all of the variables in the
   * current workspace.
   *
   * @param forceDialog a flag used to determine if the deletion dialog should be shown before
   *                    deleting all of the variables.
   * @param parent      the parent Frame of the dialog window.
   * @return whether the variables were cleared.
   */
  public static boolean clearAllVariables(final boolean forceDialog, final Frame parent) {
    boolean status = false;
    if (sMatlab != null) {
      if (forceDialog == false) {
        status = true;
      } else {
        status = WorkspaceDialogs.showDefaultDeletionDialog(parent,
            WorkspaceResources.getResource("alert.clear.title"),
            WorkspaceCommands.CLEAR_ALL) == JOptionPane.YES_OPTION;
      }

      // The clear is skipped when the user declines the dialog. Without forceDialog it happens
      // with no prompt.
      if (status) {
        // The clear command is issued twice.
        sMatlab.evalNoOutput("builtin('clear', 'variables'); builtin('clear', 'variables');");
      }
    }

    return status;
  }

  /**
   * Convenience method which executes the clear MATLAB command on all of the variables specified by
   * the <code>String</code> array.
   *
   * @param varNames    the names of the variables which should be cleared.
   * @param forceDialog a flag used to determine if the deletion dialog should be shown before
   *                    deleting the variables.
   * @param parent      the parent Frame of the dialog window.
   * @return whether the variables were cleared.
   */
  public static boolean clearVariables(final String[] varNames,
                                       final boolean forceDialog,
                                       final Frame parent) {
    boolean status = false;
    if (sMatlab != null && varNames != null && varNames.length > 0) {
      if (forceDialog == false) {
        status = true;
      } else {
        status = WorkspaceDialogs.showDefaultDeletionDialog(parent,
            WorkspaceResources.getResource("alert.clear.title"),
            WorkspaceCommands.CLEAR_SELECTED) == JOptionPane.YES_OPTION;
      }

      if (status) {
        // Command to execute.
        StringBuffer command = new StringBuffer("");

        // Example: {"a","b"} gives builtin('clear', 'a', 'b'); Names go between the quotes as they
        // stand.
        for (int i = 0; i < varNames.length; ++i) {
          command.append('\'');
          command.append(varNames[i]);
          command.append('\'');

          if (i < varNames.length - 1) {
            command.append(", ");
          }
        }
        sMatlab.evalNoOutput("builtin('clear', " + command + ");");
      }
    }
    return status;
  }

  /**
   * Convenience method which is used to copy variables within the current workspace.
   *
   * @param varNames the name of the variables which you want to copy.
   * @return whether the copy commands were issued.
   */
  public static boolean duplicateVariables(final String[] varNames) {
    boolean status = false;
    if (sMatlab != null && varNames != null && varNames.length > 0) {
      // One eval per name. The method returns true once the commands are issued, not when MATLAB
      // has finished copying.
      for (int i = 0; i < varNames.length; ++i) {
        sMatlab.evalNoOutput(
            "eval([workspacefunc('getcopyname', '" + varNames[i] +
                "', who) ' = " + varNames[i] + ";']);");
      }
      status = true;
    }
    return status;
  }

  /**
   * Convenience method which is used to create a new, unique variable in the current workspace. The
   * default initial value is 0.
   *
   * @return whether the create command was issued.
   */
  public static boolean createVariable() {
    return createVariableUsingValue("0");
  }

  /**
   * Convenience method which is used to create a new, unique variable in the current workspace
   * using the specified initial value.
   *
   * @param initialValue the initial value to use for the new variable.
   * @return whether the create command was issued.
   */
  public static boolean createVariableUsingValue(final String initialValue) {
    boolean status = false;
    if (sMatlab != null) {
      // initialValue is inserted as a MATLAB expression, so text values must carry their own
      // quotes, for example "'abc'".
      sMatlab.evalNoOutput(
          "eval([workspacefunc('getnewname', who) ' = " + initialValue + ";']);");
      status = true;
    }
    return status;
  }

  /**
   * Convenience method which is used to asynchronously evaluate the shortvalue MATLAB command on
   * the specified variables.
   *
   * @param varNames the names of the variables on which the MATLAB shortvalue command should be
   *                 evaluated.
   * @param observer the observer used for asynchronous evaluation.
   */
  public static void getVariableShortStringReps(final String[] varNames,
                                                final CompletionObserver observer) {
    if (sMatlab != null && varNames != null && varNames.length > 0) {
      // Names go into the cell unquoted, so MATLAB passes their values, not their names. Example
      // {"a","b","c"} gives {a ,b ,c}. The last name is added after the loop so no separator
      // trails.
      StringBuffer commandName = new StringBuffer("{");
      for (int i = 0; i < varNames.length - 1; ++i) {
        commandName.append(varNames[i]).append(" ,");
      }
      commandName.append(varNames[varNames.length - 1]).append('}');

      sMatlab.eval("try, workspacefunc('getshortvalues', " + commandName + "); "
          + "catch, workspacefunc('getshortvalueserror', "
          + varNames.length + "); end", observer);
    }
  }

  /**
   * Get array of short values as Java objects (Strings or Doubles, etc.).
   *
   * @param varNames the names of the variables whose short values are wanted.
   * @param observer the observer used to listen for the results.
   */
  public static void getVariableShortObjects(final String[] varNames,
                                             final CompletionObserver observer) {
    if (sMatlab != null && varNames != null && varNames.length > 0) {
      StringBuffer cmd_nargout1 = new StringBuffer("{");
      for (int i = 0; i < varNames.length - 1; ++i) {
        cmd_nargout1.append(varNames[i]).append(" ,");
      }
      cmd_nargout1.append(varNames[varNames.length - 1]).append("}");

      sMatlab.fevalConsoleOutput("eval", new String[]{
          "workspacefunc('getshortvalueobjectsj', " + cmd_nargout1 + ");"}, 1, observer);
    }
  }

  /**
   * The index for the minimum function which can be evaluated asynchronously.
   */
  public static final int FUN_MIN = 0;
  /**
   * The index for the maximum function which can be evaluated asynchronously.
   */
  public static final int FUN_MAX = 1;
  /**
   * The index for the range function which can be evaluated asynchronously.
   */
  public static final int FUN_RANGE = 2;
  /**
   * The index for the mean function which can be evaluated asynchronously.
   */
  public static final int FUN_MEAN = 3;
  /**
   * The index for the median function which can be evaluated asynchronously.
   */
  public static final int FUN_MEDIAN = 4;
  /**
   * The index for the mode function which can be evaluated asynchronously.
   */
  public static final int FUN_MODE = 5;
  /**
   * The index for the variance function which can be evaluated asynchronously.
   */
  public static final int FUN_VAR = 6;
  /**
   * The index for the standard deviation function which can be evaluated asynchronously.
   */
  public static final int FUN_STD = 7;

  /**
   * The statistics functions used by WorkspaceCommands.getVariableStatObjects.
   */
  private static final String[] sStatFunctions = {"min", "max", "range", "mean", "median", "mode",
      "var", "std"};
  /**
   * The statistics functions used by WorkspaceCommands.getVariableStatObjects, in sStatFunctions,
   * rendered in appropriate titles.
   */
  private static final String[] sStatFunctionTitles = new String[sStatFunctions.length];

  static {
    for (int i = 0; i < sStatFunctions.length; i++) {
      sStatFunctionTitles[i] = WorkspaceResources.getResourceForFunction(sStatFunctions[i]);
    }
  }

  /**
   * fun_code indexes sStatFunctions directly. The FUN_XXX values must match the array order, and
   * anything outside 0..7 throws ArrayIndexOutOfBoundsException.
   */
  private static String getFunctionToFeval(final int functionIndex) {
    return sStatFunctions[functionIndex];
  }

  /**
   * Convenience method that will return the title of the statistics function at the specified
   * index.
   *
   * @param functionIndex one of the FUN_XXX constants.
   * @return the title of the function.
   */
  public static String getFunctionName(final int functionIndex) {
    return sStatFunctionTitles[functionIndex];
  }

  /**
   * Convenience method that allows you to asynchronously evaluate using the MATLAB functions
   * defined by the FUN_XXX constants.
   *
   * @param varNames      The names of the variables which we wish to get statistical
   *                      information about.
   * @param fun_code      The index of the function to calculate (one of the FUN_XXX constants).
   * @param ignore_format Flag passed on to workspacefunc.
   * @param precision     Precision value passed on to workspacefunc.
   * @param observer      The observer used to listen for the results.
   */
  public static void getVariableStatObjects(final String[] varNames,
                                            final int fun_code,
                                            final boolean ignore_format,
                                            final int precision,
                                            final CompletionObserver observer) {
    if (sMatlab != null && varNames != null && varNames.length > 0) {
      StringBuffer cmd_nargout1 = new StringBuffer("{");
      for (int i = 0; i < varNames.length - 1; i++) {
        cmd_nargout1.append(varNames[i]).append(" ,");
      }
      cmd_nargout1.append(varNames[varNames.length - 1]).append("}");

      // Example: names {x, y}, FUN_MEAN, true, precision 4 gives workspacefunc('getstatobjectsj',
      // {x ,y}, 'mean', true,4); The boolean is printed as Java text, true or false, and MATLAB
      // reads that as its logical functions.
      sMatlab.fevalConsoleOutput("eval", new String[]{
          "workspacefunc('getstatobjectsj', "
              + cmd_nargout1
              + ", '"
              + getFunctionToFeval(fun_code)
              + "', "
              + ignore_format
              + ',' + precision
              + ");"}, 1, observer);
    }
  }

  /**
   * Convenience method which is used to save all of the variables in the current workspace to a
   * MATLAB file chosen in the save dialog.
   *
   * @param parent the parent Frame of the save dialog.
   */
  public static void saveAllVariables(final java.awt.Frame parent) {
    WorkspaceCommands.saveAllVariables(null, parent);
  }

  /**
   * Convenience method which is used to save all of the variables in the current workspace to the
   * specified MATLAB file.
   *
   * @param fileName {String} The absolute path name for the MATLAB file on which all of the
   *                 variables should be written. <b>NOTE</b>: if the fileName is set to <code>
   *                 null</code>, the save dialog is shown.
   * @param parent   the parent Frame of the save dialog.
   */
  public static void saveAllVariables(final String fileName, final java.awt.Frame parent) {
    WorkspaceCommands.saveVariables(null, fileName, parent);
  }

  /**
   * Convenience method which is used to save the specified variables to a MATLAB file chosen in the
   * save dialog.
   *
   * @param varNames {String[]} The workspace names associated with the variables which should be
   *                 saved to disk as a MATLAB file. <b>NOTE</b>: if <code>varNames</code> is
   *                 <code>null</code> or has a length of zero (0), all of the variables in the
   *                 current workspace are saved.
   * @param parent   the parent Frame of the save dialog.
   */
  public static void saveVariables(final String[] varNames, final java.awt.Frame parent) {
    WorkspaceCommands.saveVariables(varNames, null, parent);
  }

  /**
   * Convenience method which is used to save the specified variables to the specified MATLAB file.
   *
   * @param varNames The workspace names associated with the variables which
   *                 should be saved to disk as a MATLAB file. <b>NOTE</b>: if
   *                 <code>varNames</code> is <code>null</code> or has a length of zero (0),
   *                 all of the variables in the current workspace are saved.
   * @param fileName The absolute path name for the MATLAB file on which
   *                 all of the variables should be written. <b>NOTE</b>: if the fileName
   *                 is set to <code>null</code>, the save dialog is shown.
   * @param parent   the parent Frame of the save dialog.
   */
  public static void saveVariables(String[] varNames, final String fileName,
                                   final java.awt.Frame parent) {

    if (sMatlab != null) {
      // Make sure that all of the names are normalized
      // before we pass them into the MATLAB.
      if (!areVariableNamesOK(varNames)) {
        if (varNameNormalizationAllowed(parent, varNames)) {
          varNames = normalizeNames(varNames);
        } else {
          return;
        }
      }

      if (fileName != null) {
        saveVariablesWithValidFile(varNames, fileName, parent);
      } else {
        showSaveDialog(parent, new FileDialogListener(varNames, parent));
      }
    }
  }

  /**
   * Private helper method to abstract out the details of showing a save file chooser. The given
   * listener is notified when the dialog state changes and can read the selected file.
   *
   * @param parent         the parent Frame of the dialog.
   * @param changeListener the listener notified by the file chooser.
   */
  private static void showSaveDialog(final Frame parent, final ChangeListener changeListener) {
    MJFileChooserPerPlatform chooser = null;
    // Starts in sSaveDialogDirectory when set, otherwise in the MATLAB current directory. The
    // proposed file name is always matlab.mat.
    if (sSaveDialogDirectory != null) {
      chooser = new MJFileChooserPerPlatform(sSaveDialogDirectory);
    } else {
      chooser = new MJFileChooserPerPlatform(com.mathworks.jmi.MatlabPath.getCWD());
    }

    chooser.setDialogTitle(WorkspaceResources.getResource("dialog.save.title"));
    chooser.setSelectedFile(new File("matlab.mat"));
    chooser.addChoosableFileFilter(FileExtensionFilter.getMatFileFilter());

    chooser.showSaveDialog(parent, changeListener);
  }

  /**
   * Internal class that handles the file save dialog.
   */
  private static class FileDialogListener implements ChangeListener {

    private String[] fVarArray = null;
    private Frame fFrame = null;

    FileDialogListener(String[] varArray, Frame frame) {
      fVarArray = varArray;
      fFrame = frame;
    }

    public void stateChanged(ChangeEvent pEvent) {
      MJFileChooserPerPlatform chooser =
          ((MJFileChooserPerPlatform) pEvent.getSource());

      // Only do the save work if the user accepted the dialog.
      if (chooser.getState() == JFileChooser.APPROVE_OPTION) {
        saveVariablesWithValidFile(fVarArray,
            chooser.getSelectedFile().getAbsolutePath(), fFrame);
      }
    }
  }

  private static void saveVariablesWithValidFile(String[] varNames, String fileName,
                                                 Frame parent) {
    boolean useUIMenuSave = true;
    boolean doSave = true;

    // A writable target saves at once. For a read-only target: status 1 leaves both flags true and
    // reopens the save dialog, status 2 saves in place, status 3 stops.
    if (isFileReadOnly(fileName)) {
      int readOnlyStatus = handleSaveReadOnly(new File(fileName), parent);

      if (readOnlyStatus == 2) {
        useUIMenuSave = false;
      }
      if (readOnlyStatus == 3) {
        useUIMenuSave = false;
        doSave = false;
      }
    } else {
      useUIMenuSave = false;
      doSave = true;
    }

    if (doSave == false) {
      return;
    }

    // Save directly with the MATLAB save command; otherwise ask for another file
    // through the save dialog.
    if (useUIMenuSave == false) {
      StringBuffer commandString = new StringBuffer("");
      if (varNames != null) {
        for (int i = 0; i < varNames.length; ++i) {
          commandString.append(", '").append(varNames[i]).append('\'');
        }
      }
      // Example: file C:\d\x.mat with names {"a","b"} gives save('C:\d\x.mat', 'a', 'b'); With
      // null names it gives save('C:\d\x.mat'); which saves the whole workspace. Quotes in the
      // path are doubled; variable names are inserted as they stand.
      String cmd = "save('" + StringUtils.quoteSingleQuotes(fileName) +
          '\'' + commandString + ");";

      // The wait cursor is set before the asynchronous eval. SaveObserver clears it when MATLAB
      // reports back.
      startWaitOperation(parent, new File(fileName).getName());

      sMatlab.eval(cmd, new SaveObserver(fileName,
          varNames, parent));
    } else {
      // Goes back through saveVariables with a null file name, which shows the save dialog again
      // for a different file.
      saveVariables(varNames, parent);
    }
  }

  /**
   * Cuts each name at its first '.', then '{', then '('. Example: "s.a(2)" gives "s" and "c{1}.f"
   * gives "c". Two entries such as "s.a" and "s.b" both become "s"; duplicates are not removed.
   */
  private static String[] normalizeNames(String[] names) {
    String[] normalized = new String[names.length];

    for (int i = 0; i < names.length; ++i) {
      String name = names[i];

      int dotIndex = name.indexOf('.');
      if (dotIndex != -1) {
        name = name.substring(0, dotIndex);
      }

      int curlyIndex = name.indexOf('{');
      if (curlyIndex != -1) {
        name = name.substring(0, curlyIndex);
      }

      int parenIndex = name.indexOf('(');
      if (parenIndex != -1) {
        name = name.substring(0, parenIndex);
      }

      normalized[i] = name;
    }

    return normalized;
  }

  private static boolean varNameNormalizationAllowed(Frame parent, String[] names) {
    String question = null;
    // Chooses the singular text for zero or one name. Callers only reach here with a non-empty
    // array.
    if (names != null && names.length <= 1) {
      question = WorkspaceResources.getResource("error.save.field.question.singular");
    } else {
      question = WorkspaceResources.getResource("error.save.field.question.plural");
    }

    int answer = MJOptionPane.showConfirmDialog(parent,
        WorkspaceResources.getResource("error.save.field.description") +
            "\n\n" + question,
        WorkspaceResources.getResource("error.save.field.title"),
        JOptionPane.YES_NO_OPTION);

    return answer == JOptionPane.YES_OPTION;

  }

  /**
   * Helper method that determines if the names are OK to be saved.
   *
   * @param names the variable names to check.
   * @return false if any name contains a field or index expression.
   */
  private static boolean areVariableNamesOK(String[] names) {
    // Null or empty means "save everything", so there is nothing to check. A null element would
    // throw NullPointerException.
    if (names == null || names.length == 0) {
      return true;
    }

    for (int i = 0; i < names.length; ++i) {
      String name = names[i];

      if (name.indexOf('.') != -1 || name.indexOf('{') != -1 || name.indexOf('(') != -1) {
        return false;
      }
    }
    return true;
  }

  /**
   * Helper observer class used for determining the status of the save command.
   */
  private static class SaveObserver implements MatlabListener {

    private String fMATFileName = null;
    private String[] fVarsToSave = null;
    private Frame fParentFrame = null;

    SaveObserver(final String pFileName, final String[] pVars, Frame parentFrame) {
      fMATFileName = pFileName;
      fVarsToSave = pVars;
      fParentFrame = parentFrame;
    }

    public void matlabEvent(final MatlabEvent event) {
      // Runs first so the cursor and status text are reset even when the read-only dialog below is
      // shown.
      endWaitOperation(fParentFrame);

      int lStatus = event.getStatus();
      int status = Matlab.getExecutionStatus(lStatus);

      // A non-zero execution status means the save failed. The user gets the read-only choice
      // again, and only "Save" (status 1) leads to another file dialog.
      if (status != 0) {
        // Make sure that the file wasn't saved as read only.
        int readOnlyStatus =
            handleSaveReadOnly(new File(fMATFileName), fParentFrame);

        if (readOnlyStatus == 1) {
          if (fVarsToSave == null) {
            // Save all of the variables.
            saveAllVariables(fParentFrame);
          } else {
            // Save the specified variables.
            saveVariables(fVarsToSave, fParentFrame);
          }
        }
      }

      // Runs whether or not the save succeeded.
      MLFileUtils.resetFileType(fMATFileName);
      // Drops the frame reference. A later event would reach endWaitOperationImpl with null and do
      // nothing.
      fParentFrame = null;
    }

    private static void endWaitOperation(Frame parent) {
      // MatlabEvent may arrive off the Swing thread. Cursor and status changes must run on the
      // event dispatch thread.
      if (SwingUtilities.isEventDispatchThread()) {
        WorkspaceCommands.endWaitOperationImpl(parent);
      } else {
        SwingUtilities.invokeLater(new EndWaitOperator(parent));
      }
    }
  }

  private static class EndWaitOperator implements Runnable {

    private java.awt.Frame lCO = null;

    private EndWaitOperator(final java.awt.Frame co) {
      lCO = co;
    }

    public void run() {
      WorkspaceCommands.endWaitOperationImpl(lCO);
    }
  }

  /**
   * A null frame is allowed and skipped. Status text is cleared only on DTFrame.
   */
  private static void endWaitOperationImpl(Frame parent) {
    if (parent == null) {
      return;
    }

    MJUtilities.clearGlobalCursor(parent);
    if (parent instanceof DTFrame) {
      ((DTFrame) parent).setStatusText(null);
    }
  }

  private static void startWaitOperation(Frame parent, String theFileName) {
    if (SwingUtilities.isEventDispatchThread()) {
      startWaitOperationImpl(parent, theFileName);
    } else {
      SwingUtilities.invokeLater(new StartWaitOperator(parent, theFileName));
    }
  }

  private static class StartWaitOperator implements Runnable {

    private Frame lCO = null;
    private String lFileName = null;

    StartWaitOperator(Frame co, String theFileName) {
      lCO = co;
      lFileName = theFileName;
    }

    public void run() {
      WorkspaceCommands.startWaitOperationImpl(lCO, lFileName);
    }
  }

  /**
   * A null frame gets no wait cursor. Only DTFrame shows the saving message.
   */
  private static void startWaitOperationImpl(Frame parent, String theFileName) {
    if (parent == null) {
      return;
    }

    MJUtilities.setGlobalWaitCursor(parent);
    if (parent instanceof DTFrame) {
      ((DTFrame) parent).setStatusText(
          WorkspaceResources.getResource("status.saving", theFileName));
    }
  }

  /**
   * Convenience method which executes the uiload MATLAB command so that the user can select a file
   * which should be loaded into the current workspace.
   */
  public static void loadData() {
    sMatlab.evalNoOutput("uiload;");
  }

  /**
   * Convenience method which executes the uiimport MATLAB command with the -pastespecial command
   * line parameter. This should prompt the user to import data from the system clipboard.
   */
  public static void importDataFromClipboard() {
    sMatlab.evalNoOutput("uiimport('-pastespecial');");
  }

  /**
   * Convenience method which executes the uiimport MATLAB command so that the user can import data
   * from a supported file type.
   */
  public static void importData() {
    sMatlab.evalNoOutput("uiimport;");
  }

  /**
   * Convenience method which executes the uiimport MATLAB command so that the user can import data
   * from the specified file.
   *
   * @param importFile {@link File} reference to import.
   */
  public static void importData(final File importFile) {
    String location = importFile.getAbsolutePath();
    sMatlab.evalNoOutput("uiimport('" + StringUtils.quoteSingleQuotes(location) + "');");
  }

  /**
   * Internal method used to import a file. If the file ends in ".mat" a load command is sent,
   * otherwise we just use importData(File).
   *
   * @param importFile {@link File} reference to import.
   */
  static void importDataSilentMat(final File importFile) {
    String location = importFile.getAbsolutePath();
    // The suffix test is case sensitive, so a name ending in ".MAT" goes to uiimport instead of
    // load.
    if (location.endsWith(".mat")) {
      sMatlab.evalNoOutput("load('" + StringUtils.quoteSingleQuotes(location) + "');");
    } else {
      WorkspaceCommands.importData(importFile);
    }
  }

  /**
   * Convenience method which executes the uiimport MATLAB command with the -file command line
   * parameter. This should prompt the user to import data from a supported file type.
   */
  public static void importDataWithDialog() {
    sMatlab.evalNoOutput("uiimport('-file');");
  }

  /**
   * Convenience method which displays an open file dialog so that the user may import data from a
   * specific file.
   *
   * @param parent {Component} The parent component for the file dialog.
   */
  public static void importDataWithDialog(final Component parent) {
    // Without a parent component, MATLAB's own uiimport file dialog is used.
    if (parent == null) {
      WorkspaceCommands.importDataWithDialog();
      return;
    }

    ImportFileChooser.showImportFileDialog(parent, sCL);
  }

  /**
   * One listener is shared by every import dialog. It reads the selected file from
   * ImportFileChooser's static state.
   */
  private static ChangeListener sCL = new IDCL();

  /**
   * Internal {@link ChangeListener}to handle the return from a file chooser.
   */
  private static class IDCL implements ChangeListener {
    public void stateChanged(ChangeEvent pEvent) {
      if (ImportFileChooser.getState() == JFileChooser.APPROVE_OPTION) {
        File f = ImportFileChooser.getSelectedFile();
        if (f != null) {
          WorkspaceCommands.importData(f);
        }
      }
    }
  }

  /**
   * Convenience method which is used to open the specified variable using the MATLAB openvar
   * command.
   *
   * @param varName the name of the variable.
   */
  public static void openVariable(final String varName) {
    // The name is used twice: as a quoted string and as an expression for its value. Example: x
    // gives openvar('x', x);
    sMatlab.evalConsoleOutput("openvar('" + varName + "', " + varName + ");");
  }

  /**
   * Convenience method which is used to open a set of variables using the MATLAB openvar command.
   *
   * @param varNames the names of the variables which should be opened.
   */
  public static void openVariables(final String[] varNames) {
    for (int i = 0; i < varNames.length; ++i) {
      WorkspaceCommands.openVariable(varNames[i]);
    }
  }

  static void openVariableInTSTool(final String varName, final java.awt.Component cmp) {
    // The original cursor is captured before the wait cursor is set. WaitCursorML restores it once
    // MATLAB finishes.
    java.awt.Cursor origCursor = cmp.getCursor();
    cmp.setCursor(java.awt.Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    final String command = "tstool(" + varName + ");";

    sMatlab.evalConsoleOutput(command, new WaitCursorML(cmp, origCursor));
  }

  /**
   * {@link MatlabListener} that simply resets the cursor on the component.
   */
  private static class WaitCursorML implements MatlabListener {

    private Cursor lOrigCursor;
    private Component lComponent;

    WaitCursorML(Component theComponent, Cursor theOrigCursor) {
      lComponent = theComponent;
      lOrigCursor = theOrigCursor;
    }

    public void matlabEvent(com.mathworks.jmi.MatlabEvent event) {
      // Restores the cursor whatever the outcome of the evaluation.
      lComponent.setCursor(lOrigCursor);
    }
  }

  /**
   * Convenience method which is used to rename a variable.
   *
   * @param oldName  the original name of the variable.
   * @param newName  the new name of the variable.
   * @param observer completion observer used for asynchronous evaluation.
   */
  public static void renameVariable(final String oldName,
                                    final String newName,
                                    final CompletionObserver observer) {
    String cmd = ";";
    // Identical names evaluate only ";" so the observer still fires. Otherwise the copy is made
    // before the clear, so the value survives. Example: a to b gives b = a; builtin('clear', 'a');
    if (!oldName.equals(newName)) {
      cmd = (newName + " = " + oldName +
          "; builtin('clear', '" + oldName + "');");
    }

    sMatlab.eval(cmd, observer);
  }

  /**
   * Convenience method which is used to rename a structure field using arrayviewfunc's renamefield.
   *
   * @param fieldName the name of the structure.
   * @param oldName   the original name of the field.
   * @param newName   the name to which the field name should be set.
   * @param observer  completion observer used for asynchronous evaluation.
   */
  public static void renameField(final String fieldName,
                                 final String oldName,
                                 final String newName,
                                 final CompletionObserver observer) {

    String cmd = ";";

    if (!oldName.equals(newName)) {
      // Example: s, f, g gives s = arrayviewfunc('renamefield', s, 'f', 'g');
      cmd = (fieldName + " = " +
          ARRAYVIEWFUNC_START + "'renamefield', " +
          fieldName + ", '" + oldName + "', '" + newName + '\'' +
          ARRAYVIEWFUNC_END);
    }

    sMatlab.eval(cmd, observer);
  }

  /**
   * Convenience method which is used to duplicate fields using the current field name.
   *
   * @param fieldName the name of the structure.
   * @param oldName   the original name of the field.
   * @param observer  completion observer used for asynchronous evaluation.
   */
  public static void duplicateField(final String fieldName,
                                    final String oldName,
                                    final CompletionObserver observer) {
    // Example: s and f give s.(workspacefunc('getcopyname', 'f', fields(s))) = s.f;
    sMatlab.eval(fieldName + ".(workspacefunc('getcopyname', '" + oldName +
        "', fields(" + fieldName + "))) = " +
        fieldName + '.' + oldName + ';', observer);
  }

  /**
   * Convenience method which is used to duplicate fields using the current field name, storing the
   * new field name into the undo key.
   *
   * @param fieldName the name of the structure.
   * @param oldName   the original name of the field.
   * @param key       the key under which the new field name is stored.
   * @param observer  completion observer used for asynchronous evaluation.
   */
  public static void duplicateFieldNameIntoKey(final String fieldName,
                                               final String oldName,
                                               final WorkspaceUndoManager.UndoKey key,
                                               final CompletionObserver observer) {
    // The copy name is computed twice. The store statement runs before the new field exists, so
    // both calls see the same field list. The key holds the created name only while getcopyname
    // gives the same answer for the same input.
    sMatlab.eval("arrayviewfunc('storeValue', " +
        WorkspaceUndoManager.UndoKey.translateKeyForMatlab(key) +
        ", workspacefunc('getcopyname', '" + oldName +
        "', fields(" + fieldName + "))); " +

        fieldName + ".(workspacefunc('getcopyname', '" + oldName +
        "', fields(" + fieldName + "))) = " +
        fieldName + '.' + oldName + ';', observer);
  }

  /**
   * Convenience method which is used to add the specified field to the target structure having the
   * default value of 0.
   *
   * @param fieldName the name of the structure.
   * @param observer  completion observer used for asynchronous evaluation.
   */
  public static void createUniqueField(final String fieldName,
                                       final CompletionObserver observer) {
    sMatlab.eval(fieldName + ".(workspacefunc('getnewname', fields(" + fieldName +
        "))) = 0;", observer);
  }

  /**
   * Convenience method which is used to add the specified field to the target structure using the
   * specified value to initialize the field.
   *
   * @param fieldName the name of the structure.
   * @param value     the MATLAB value used to initialize the new field.
   * @param observer  completion observer used for asynchronous evaluation.
   */
  public static void createUniqueField(final String fieldName,
                                       final String value,
                                       final CompletionObserver observer) {
    sMatlab.eval(fieldName + ".(workspacefunc('getnewname', fields(" + fieldName +
        "))) = " + value + ';', observer);
  }


  public static void createUniqueFieldNameIntoKey(final String fieldName,
                                                  final String value,
                                                  final WorkspaceUndoManager.UndoKey key,
                                                  final CompletionObserver observer) {

    // As in duplicateFieldNameIntoKey, the name is stored before the field is added, so both
    // getnewname calls see the same field list.
    sMatlab.eval("arrayviewfunc('storeValue', " +
        WorkspaceUndoManager.UndoKey.translateKeyForMatlab(key) +
        ", workspacefunc('getnewname', fields(" + fieldName + "))" + "); " +
        fieldName + ".(workspacefunc('getnewname', fields(" + fieldName +
        "))) = " + value + ';', observer);
  }

  /**
   * Convenience method which is used to remove a field from an existing structure.
   *
   * @param fieldName the name of the structure
   * @param oldName   the name of the field.
   * @param observer  completion observer used for asynchronous evaluation.
   */
  public static void rmField(final String fieldName,
                             final String oldName,
                             final CompletionObserver observer) {
    sMatlab.eval(fieldName + " = rmfield(" + fieldName + ", '" +
        oldName + "');", observer);
  }

  /**
   * Convenience method which is used to store a field's value into an undo key and then rmfield
   * that field.
   *
   * @param fieldName the name of the structure
   * @param oldName   the name of the field.
   * @param key       the key under which the field value is stored.
   * @param observer  completion observer used for asynchronous evaluation.
   */
  public static void rmFieldValueIntoKey(final String fieldName,
                                         final String oldName,
                                         final WorkspaceUndoManager.UndoKey key,
                                         final CompletionObserver observer) {
    // The field's value is stored under the key before rmfield removes it. Example:
    // arrayviewfunc('storeValue', K, s.f); s = rmfield(s, 'f'); where K is the translated key.
    sMatlab.eval(ARRAYVIEWFUNC_START + STORE_VALUE + ", " +
        WorkspaceUndoManager.UndoKey.translateKeyForMatlab(key) + ", " + fieldName
        + '.' + oldName + ARRAYVIEWFUNC_END + fieldName +
        " = rmfield(" + fieldName + ", '" + oldName + "'); ", observer);
  }

  /**
   * These values include their own single quotes so they can be spliced in as MATLAB string
   * literals. ARRAYVIEWFUNC_END supplies the "; " that separates chained statements.
   */
  private static final String RETREIVE_AND_CLEAR_VALUE = "'retrieveAndClearValue'";
  private static final String STORE_VALUE = "'storeValue'";
  private static final String ARRAYVIEWFUNC_START = "arrayviewfunc(";
  private static final String ARRAYVIEWFUNC_END = "); ";

  /**
   * Convenience method which is used to rmfield based on the name key.
   *
   * @param fieldName the name of the structure
   * @param key       the key associated with the field name.
   * @param observer  completion observer used for asynchronous evaluation.
   */
  public static void rmFieldNameFromKey(final String fieldName,
                                        final WorkspaceUndoManager.UndoKey key,
                                        final CompletionObserver observer) {
    // The stored field name is retrieved and cleared from the key in the same statement that
    // removes the field.
    sMatlab.eval(fieldName + " = rmfield(" +
        fieldName + ", " +
        ARRAYVIEWFUNC_START + RETREIVE_AND_CLEAR_VALUE + ", " +
        WorkspaceUndoManager.UndoKey.translateKeyForMatlab(key) +
        ')' + ARRAYVIEWFUNC_END, observer);
  }

  /**
   * Convenience method which is used to create a new variable (or overwrite an existing variable)
   * using the supplied value.
   *
   * @param name     the name of the new variable.
   * @param value    the MATLAB value used to initialize the new variable.
   * @param observer completion observer used for asynchronous evaluation.
   */
  public static void assignVariable(final String name,
                                    final String value,
                                    final CompletionObserver observer) {
    String rhs = ";";
    // Null or empty value sends just ";". The variable is left unchanged but the observer still
    // completes.
    if (value != null && value.length() != 0) {
      rhs = name + " = " + value + ';';
    }

    sMatlab.eval(rhs, observer);
  }


  public static void reassignVariableValueIntoKey(final String theName,
                                                  final String theValue,
                                                  final WorkspaceUndoManager.UndoKey theKey,
                                                  final CompletionObserver theObserver) {

    String cmd = ";";
    if (theValue != null && theValue.length() != 0) {
      // Stores the old value under the key before the assignment replaces it. A null or empty
      // value evaluates only ";", so the observer is still notified.
      cmd = ARRAYVIEWFUNC_START +
          STORE_VALUE + ", " +
          WorkspaceUndoManager.UndoKey.translateKeyForMatlab(theKey) + ", " +
          theName + ARRAYVIEWFUNC_END +
          theName + " = " + theValue + ';';
    }
    sMatlab.eval(cmd, theObserver);
  }


  public static void reassignVariableValueIntoKeyFromKey(
      final String name,
      final WorkspaceUndoManager.UndoKey retKey,
      final WorkspaceUndoManager.UndoKey storeKey,
      final CompletionObserver theObserver) {

    // The current value is stored under storeKey before it is overwritten. It is then replaced by
    // the value held under retKey, and retKey is cleared.
    String cmd = ARRAYVIEWFUNC_START +
        STORE_VALUE + ", " +
        WorkspaceUndoManager.UndoKey.translateKeyForMatlab(storeKey) + ", " +
        name + ARRAYVIEWFUNC_END +
        name + " = " + ARRAYVIEWFUNC_START +
        RETREIVE_AND_CLEAR_VALUE + ", " +
        WorkspaceUndoManager.UndoKey.translateKeyForMatlab(retKey) + ARRAYVIEWFUNC_END;

    sMatlab.eval(cmd, theObserver);
  }

  public static void createNewValueFromKey(final String theName, final WorkspaceUndoManager.UndoKey theKey,
                                           final CompletionObserver theObserver) {
    String cmd = theName + " = " + ARRAYVIEWFUNC_START +
        RETREIVE_AND_CLEAR_VALUE + ", " +
        WorkspaceUndoManager.UndoKey.translateKeyForMatlab(theKey) + ARRAYVIEWFUNC_END;
    sMatlab.eval(cmd, theObserver);
  }


  /**
   * Convenience method which is used to determine if a name is a valid MATLAB identifier.
   *
   * @param name the name which should be checked.
   * @return whether the name is a valid identifier.
   */
  public static boolean isValidVariableName(final String name) {
    if (name == null || name.length() == 0) {
      return false;
    }

    // The first character must be a letter; Character.isLetter also accepts non-ASCII letters.
    // Later characters may be letters, digits or '_'. Examples: "a_1" is true, "_a" and "1a" are
    // false.
    char lvChar = name.charAt(0);
    if (!Character.isLetter(lvChar)) {
      return false;
    }

    for (int i = 1; i < name.length(); ++i) {
      lvChar = name.charAt(i);

      if (!Character.isLetterOrDigit(lvChar) && lvChar != '_') {
        return false;
      }
    }
    return true;
  }

  private static boolean isFileReadOnly(String fileName) {
    // The target counts as writable only if its parent directory is writable and, when the file
    // exists, the file itself is writable. A path with no parent component is treated as
    // read-only.
    boolean canSave = false;
    File file = new File(fileName);
    if (file.getParent() != null) {
      canSave = new File(file.getParent()).canWrite();
    }

    if (canSave && file.exists()) {
      canSave = file.canWrite();
    }
    return !canSave;
  }

  private static int handleSaveReadOnly(File file, Frame parent) {
    int status = JOptionPane.CANCEL_OPTION;
    boolean exists = file.exists();
    String fileName = file.getAbsolutePath();

    String msg = exists ? WorkspaceResources.getResource("dialog.readonly.message") :
        WorkspaceResources.getResource("dialog.readonlydir.message");

    msg = MessageFormat.format(msg, new Object[]{
        fileName
    });
    String title = WorkspaceResources.getResource("dialog.save.title");

    // We don't need overwrite choice if the directory is readonly
    if (exists) {
      status = showReadOnlyOverwrite(parent, msg, title);
    } else {
      status = MJOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION);
    }

    // Result codes used by saveVariablesWithValidFile and SaveObserver: 1 means pick another file
    // through the save dialog, 2 means the file's attribute was changed and it can be saved in
    // place, 3 means do not save. A closed dialog counts as 3.
    if (status == JOptionPane.YES_OPTION) {
      return 1;
    } else if (status == JOptionPane.NO_OPTION) {
      if (exists) {
        NativeJava.changeFileAttribute(file.getAbsolutePath(), "w");
        return 2;
      } else {
        return 3;
      }
    } else {
      return 3;
    }
  }

  private static int showReadOnlyOverwrite(Component parent, String msg, String title) {
    Object[] options = new Object[]{
        "Save",
        "Overwrite",
        "Cancel"
    };

    // The three buttons sit in YES, NO, CANCEL order, so Save returns YES_OPTION (0), Overwrite
    // NO_OPTION (1) and Cancel CANCEL_OPTION (2). Closing the window returns CLOSED_OPTION (-1).
    return MJOptionPane.showOptionDialog(parent, msg, title,
        JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE, null,
        options, options[0]);
  }

  public static boolean isBuiltinNumericType(String className) {
    // Accepts the bare class name or the name followed by a space and more text. "double2" does
    // not match. A null className throws NullPointerException.
    if (className.equals("double") || className.startsWith("double ") ||
        className.equals("uint8") || className.startsWith("uint8 ") ||
        className.equals("uint16") || className.startsWith("uint16 ") ||
        className.equals("uint32") || className.startsWith("uint32 ") ||
        className.equals("uint64") || className.startsWith("uint64 ") ||
        className.equals("int8") || className.startsWith("int8 ") ||
        className.equals("int16") || className.startsWith("int16 ") ||
        className.equals("int32") || className.startsWith("int32 ") ||
        className.equals("int64") || className.startsWith("int64 ") ||
        className.equals("single") || className.startsWith("single ")) {
      return true;
    }
    return false;
  }

  public static boolean isBuiltinType(String className) {
    return isBuiltinNumericType(className) || isBuiltinCharType(className);
  }

  public static boolean isBuiltinCharType(String className) {
    return (className.equals("char") || className.startsWith("char "));
  }

  public static boolean isTimeseriesType(String className) {
    return (className.equals("timeseries") || className.startsWith("timeseries "));
  }

  static String getEventNameFromCode(int eventCode) {
    String eventName = "UNKNOWN";

    switch (eventCode) {
      // Only an exact match is named, so a code with several flag bits set yields UNKNOWN.
      // 0x80000000 is Integer.MIN_VALUE as a Java int.
      case 0x80000000:
        eventName = "WS_SCOPE";
        break;
      case 0x40000000:
        eventName = "WS_ADD";
        break;
      case 1:
        eventName = "WS_ARRAY_ALL";
        break;
      case 0x20000000:
        eventName = "WS_CLEAR";
        break;
      case 0x08000000:
        eventName = "WS_ARRAY_CHANGE";
        break;
      case 0x10000000:
        eventName = "WS_DELETE";
        break;
      default:
        break;
    }

    return eventName;
  }
}
