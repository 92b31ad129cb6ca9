/*
 * Builds the Swing actions that a project manager window puts on its menus and toolbar. Each
 * action keeps a reference to the shared ProjectMgr and calls into it or its Project when fired.
 * Most actions set their enabled state in validate(): from whether a project is open, from the
 * project's wrapper type, or from whether the compiled .ctf file exists in the output directory.
 * Build saves the project, prepares the intermediate and output directories and runs an mcc
 * command through the MATLAB engine. Its completion listener moves the built files and re-enables
 * Build and Package on the Swing thread. Add File and Delete call Build's validate() afterwards,
 * so Build follows whether the first category still holds files.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.action.AbstractSaveAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ProjectMgrActions {

  /**
   * Data
   */
  ProjectMgr m_pm;
  /**
   * Every action is created by these field initializers, which run before the constructor body
   * assigns m_pm. Any validate() called from an action constructor therefore sees m_pm as null and
   * disables that action, and the state only changes on a later validate() or setEnabled() call.
   */
  private SaveAction         m_save       = new SaveAction();
  private AddFileAction      m_addFile    = new AddFileAction();
  private EditFileAction     m_editFile   = new EditFileAction();
  private AddClassAction     m_addClass  = new AddClassAction();
  private DeleteAction       m_delete     = new DeleteAction();
  /**
   * Build and Package are package-private rather than private, and each is reached from the
   * other's code: Add File and Delete revalidate Build, and the build listener re-enables Build
   * and revalidates Package.
   */
  BuildPrjAction       m_build      = new BuildPrjAction();
  PackagePrjAction     m_package    = new PackagePrjAction();
  private RenameAction       m_rename     = new RenameAction();
  private CloseAction        m_close      = new CloseAction();
  private PropertiesAction   m_prop       = new PropertiesAction();
  private ComponentInfoAction m_compInfo  = new ComponentInfoAction();
  private ClearOutputPane    m_clearOutputPane = new ClearOutputPane();
  private HelpAction          m_help = new HelpAction();


  /**
   * Constructor
   * @param pm
   */
  public ProjectMgrActions (ProjectMgr pm) {
    // m_pm is assigned only here, after every action above has already been constructed.
    m_pm = pm;
    // Any exception from jbInit is printed and construction carries on, so the actions stay
    // usable.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Getters
   */
  public MJAbstractAction getSaveAction() {
    return m_save;
  }

  public MJAbstractAction getAddFileAction() {
    return m_addFile;
  }

  public MJAbstractAction getAddClassAction() {
    return m_addClass;
  }

  public MJAbstractAction getDeleteAction() {
    return m_delete;
  }

  public MJAbstractAction getBuildPrjAction() {
    return m_build;
  }

  public MJAbstractAction getPackagePrjAction() {
    return m_package;
  }

  public MJAbstractAction getRenameAction() {
    return m_rename;
  }

  public MJAbstractAction getCloseAction() {
    return m_close;
  }

  public MJAbstractAction getPropertiesAction() {
    return m_prop;
  }

  public MJAbstractAction getComponentInfoAction() {
    return m_compInfo;
  }
  public MJAbstractAction getClearOutputWindow() {
    return m_clearOutputPane;
  }

  public MJAbstractAction getEditFileAction() {
    return m_editFile;
  }

  public MJAbstractAction getHelpAction() {
    return m_help;
  }


  /**
   * Initialize
   * @throws Exception
   */
  private void jbInit() throws Exception {
  }

  /**
   * Inner action classes
   */
  class SaveAction extends AbstractSaveAction {
    public SaveAction() {
      // validate() runs while m_pm is still null, so Save starts disabled.
      setTip(Utils.sRes.getString("ProjectMgrActions.saveTip"));
      validate();
    }

    public void validate() {
      // Enabled exactly when a manager exists and has an open project.
      if ( (m_pm == null) || (m_pm.getProject() == null)) {
        setEnabled(false);
      }
      else {
        setEnabled(true);
      }
    }

    /**
     * Clearing the dirty flag after saving is what lets CloseAction close without asking to save
     * again.
     */
    public void actionPerformed(ActionEvent e) {
      m_pm.getProject().save();
      m_pm.setDirtyFlag(false);
    }
  }

  class AddFileAction extends MJAbstractAction {

    /**
     * The icon is loaded from the classpath once per action instance and shown on toolbar buttons
     * in place of text.
     */
    public final ImageIcon ICON = new ImageIcon(AddFileAction.class.getResource(
        "/com/mathworks/toolbox/compiler/images/file_add.gif"));
    final String TITLE = Utils.sRes.getString("ProjectMgrActions.addFileTitle");

    public AddFileAction() {
      setButtonOnlyIcon(ICON);
      setEnabled(true);
      setName(Utils.sRes.getString("ProjectMgrActions.addFileMenu"));
      validate();
    }

    public void validate() {
      if ( (m_pm == null) || (m_pm.getProject() == null)) {
        setEnabled(false);
      }
      else {
        setEnabled(true);
      }
    }

    public void actionPerformed(ActionEvent e) {
      // Path count 1 is the root node, count 2 is a category node and count 3 is a file under a
      // category. Selecting a file under "C/C++ Files" gives count 3, so the category is taken
      // from the parent node's user object.
      TreePath tp = m_pm.getProjectTree().getSelectionPath();
      Category curCat = null;
      if ( (tp != null) && (tp.getPathCount() != 1)) {
        // get selected node and type
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.
            getLastPathComponent();
        if (tp.getPathCount() == 3) {
          curCat = (Category) ( ( (DefaultMutableTreeNode) node.getParent()).
                               getUserObject());
        }
        else {
          curCat = (Category) node.getUserObject();
        }
        // display file chooser with proper filter
        FileFilters filter;
        // Category names are matched case-insensitively: "Other Files" gets the all-files filter,
        // "C/C++ Files" gets the C/C++ filter, and any other name, including "Main Function", gets
        // the MLEXES filter.
        if (curCat.getName().compareToIgnoreCase("Other Files") == 0) {
          filter = FileFilters.ALLFILES;
        }
        else if (curCat.getName().compareToIgnoreCase("C/C++ Files") == 0) {
          filter = FileFilters.C_CPPFILES;
        }
        else {
          filter = FileFilters.MLEXES;
        }
        String initPath = MatlabPath.getCWD();
        // Falls back to the JVM's working directory when MATLAB reports no current directory or an
        // empty one.
        if(initPath == null || initPath.length() == 0)
          initPath = System.getProperty("user.dir");
        final MJFileChooser fc = new MJFileChooser(initPath);
        // The accept-all filter is removed, so the user can pick only from the filters added here.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setMultiSelectionEnabled(true);
        // The main function category takes exactly one file and offers the C/C++ filter next to
        // the default one.
        if (curCat.getName().compareToIgnoreCase("Main Function") == 0) {
          // Add cpp filter
          fc.addChoosableFileFilter(FileFilters.C_CPPFILES);
          fc.setMultiSelectionEnabled(false);
        }
        fc.setFileFilter(filter);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int retVal = fc.showDialog(null, TITLE);
        if (retVal == JFileChooser.APPROVE_OPTION) {
          // getSelectedFile is wrapped in a one-element array, so addFileToCategory gets the same
          // array type as in the multi-select branch.
          if (curCat.getName().compareToIgnoreCase("Main Function") == 0) {
            File[] files = new File[1];
            files[0] = fc.getSelectedFile();
            m_pm.addFileToCategory(files);
          }
          else {
            m_pm.addFileToCategory(fc.getSelectedFiles());
          }
        }
        // if files exist enable BuildToolBarAction
        m_build.validate();
      }
      else { // we didn't have a category selected
        // Reached when nothing is selected or only the root is selected, since files can only go
        // into a category.
        MJOptionPane.showMessageDialog(
            null,
            new MJLabel(Utils.sRes.getString(
            "ProjectMgrActions.noCatSelectedToAddFile")));
      }
    }
  }

  class EditFileAction extends MJAbstractAction {

    public EditFileAction() {
      // No validate() is defined here, so Edit stays disabled until some other code calls
      // setEnabled(true).
      setEnabled(false);
      setName(Utils.sRes.getString("ProjectMgrActions.editFile"));
      setTip(Utils.sRes.getString("ProjectMgrActions.editFileTip"));
    }

    public void actionPerformed(ActionEvent e) {
      m_pm.editFile();
    }
  }

  class AddClassAction extends MJAbstractAction {
    public final ImageIcon ICON = new ImageIcon(AddClassAction.class.getResource(
        "/com/mathworks/toolbox/compiler/images/class_addnew.gif"));

    public AddClassAction() {
      setButtonOnlyIcon(ICON);
      setEnabled(true);
      setName(Utils.sRes.getString("ProjectMgrActions.addClass"));
      setTip(Utils.sRes.getString("ProjectMgrActions.addClassTip"));
      validate();
    }

    public void validate() {
      if ( (m_pm == null) || (m_pm.getProject() == null)) {
        setEnabled(false);
      }
      else {
        // The wrapper type comes from the open project's compiler flags and decides whether
        // classes can be added.
        String wrapperType = m_pm.getProject().getFlags().getWrapperType();
        if(Utils.isDebugEnvVarSet())
          System.out.println("<addclass> wrapperType: " + wrapperType);
        // Exact, case-sensitive matching: "main", "lib", "cpplib", "mlib" and "excel" disable the
        // action, and any other wrapper type enables it.
        if(!(wrapperType.compareTo("main") == 0 ||
            wrapperType.compareTo("lib") == 0 ||
            wrapperType.compareTo("cpplib") == 0 ||
            wrapperType.compareTo("mlib") == 0 ||
            wrapperType.compareTo("excel") == 0)) {
          setEnabled(true);
        } else {
          setEnabled(false);
        }
      }
    }

    public void actionPerformed(ActionEvent e) {
      TreePath tp = m_pm.getProjectTree().getSelectionPath();
      // A category is added only when nothing or the root is selected. With a category or file
      // selected, the action does nothing.
      if ( (tp == null) || (tp.getPathCount() == 1)) {
        m_pm.addCategory();
      }

    }
  }

  class DeleteAction extends MJAbstractAction {
    public final ImageIcon ICON = new ImageIcon(DeleteAction.class.getResource(
        "/com/mathworks/toolbox/compiler/images/edit_delete.gif"));

    public DeleteAction() {
      setButtonOnlyIcon(ICON);
      setEnabled(false);
      setName(Utils.sRes.getString("ProjectMgrActions.removeMenu"));
      setTip(Utils.sRes.getString("ProjectMgrActions.removeTip"));
      // The plain Delete key, with no modifier, triggers this action.
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
      validate();
    }

    public void validate() {
      if ( (m_pm == null) || (m_pm.getProject() == null)) {
        setEnabled(false);
      }
      else
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent e) {
      // Build is revalidated because deleting the last file of the first category must disable it.
      m_pm.deleteCurrentNode();
      m_build.validate();
    }
  }

  class BuildPrjAction
      extends MJAbstractAction {
    public final ImageIcon ICON = new ImageIcon(BuildPrjAction.class.getResource(
        "/com/mathworks/toolbox/compiler/images/project_build.gif"));
    public BuildPrjAction() {
      setButtonOnlyIcon(ICON);
      setName(Utils.sRes.getString("ProjectMgrActions.buildMenu"));
      setTip(Utils.sRes.getString("ProjectMgrActions.buildTip"));
      // Bound to B combined with the platform's menu shortcut modifier.
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
                                            MJAbstractAction.
                                            MENU_SHORTCUT_KEY_MASK));
      validate();
    }

    public void validate() {
      if ( (m_pm == null) || (m_pm.getProject() == null)) {
        setEnabled(false);
      }
      else {
        // Only the first category (index 0) is checked. If it has zero children, Build is disabled
        // even when other categories hold files.
        boolean cat1Exists = true;
        Vector cat
            = ( (Category) m_pm.getProject().getCategories().elementAt(0)).
            getChildren();
        if (cat.size() <= 0) {
          cat1Exists = false;
        }

        setEnabled(cat1Exists);
      }
    }

    public void actionPerformed(ActionEvent e) {

      // display appropriate *.prj info and switch to
      // output window
      m_pm.getProject().save();
      // Both directories and the options file path are read from the project's compiler flags.
      CompilerFlags flags = m_pm.getProject().getFlags();
      String tmpPrjPath = m_pm.getProject().getLocation();

      // check intermediate and output directory
      File intermediate;
      // An absolute intermediate directory is used as given. A relative one, such as "build" in a
      // project at /work/proj, resolves to /work/proj/build.
      if (new File(flags.get_intermediateDir()).isAbsolute()) {
        intermediate = new File(flags.get_intermediateDir()).getAbsoluteFile();
      }
      else {
        intermediate = new File(tmpPrjPath, flags.get_intermediateDir());
      }
      if (!intermediate.exists()) {
        // If the intermediate directory cannot be created, the build stops here with Build still
        // enabled.
        if (!intermediate.mkdirs()) {
          MJOptionPane.showMessageDialog(
            null,
            new MJLabel(intermediate.getAbsolutePath() + ": " +
            Utils.sRes.getString("Project.couldNotCreateDir")));
          return;
        }
      }
      File outputDir;
      if (new File(flags.get_outputDir()).isAbsolute()) {
        outputDir = new File(flags.get_outputDir()).getAbsoluteFile();
      }
      else {
        outputDir = new File(tmpPrjPath, flags.get_outputDir());
      }
      if (!outputDir.exists()) {
        // Unlike the intermediate directory, a failure to create the output directory only shows a
        // message, and the build continues.
        if (!outputDir.mkdirs()) {
          MJOptionPane.showMessageDialog(
            null,
            new MJLabel(outputDir.getAbsolutePath() + ": " +
            Utils.sRes.getString("Project.couldNotCreateDir")));
        }
      }

      // The options file must exist and be a regular file. Otherwise the build stops before any
      // action is disabled, and the message goes out at level 1, the level this class uses for
      // errors.
      if (!new File(m_pm.getProject().getFlags().get_optsFilePath()).exists() ||
          !new File(m_pm.getProject().getFlags().get_optsFilePath()).isFile()) {
        m_pm.getOutputWindow().display(1, Utils.sRes.getString(
                          "ProjectMgrActions.noOptsFile"));
        return;
      }
      // single quotes are doubled so the path stays inside the quoted argument
      String mccCmd = "mcc -F '" +
          String.valueOf(m_pm.getProject().getLocation()).replace("'", "''") +
          File.separator +
          String.valueOf(m_pm.getProject().getName()).replace("'", "''") + "'";

      // display the messages to Output Window
      Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
      // The timestamp uses a 24-hour clock in the default time zone and heads the build output.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String tzString = "";
      sdf.setTimeZone(TimeZone.getDefault());

      // display() starts fresh output, headed by the timestamp and the exact mcc command; later
      // steps use append().
      m_pm.getOutputWindow().display(0, Utils.sRes.getString("ProjectMgrActions.buildOutput") +"( "
                       + sdf.format(calendar.getTime()) + "). \n\n" + mccCmd +
                       "\n\n");
      m_pm.getOutputWindow().setStatus(Utils.sRes.getString("ProjectMgrActions.progressStatus"));
      // Build and Package stay disabled until the listener re-enables them on the Swing thread,
      // or until the file check below fails.
      // Build comes back unconditionally, and Package comes back only if validate() finds the .ctf
      // file the build produced.
      setEnabled(false);
      m_package.setEnabled(false);
      // cd to the project dir
      String tmpcwd = MatlabPath.getCWD();
      synchronized (tmpcwd) {
        MatlabPath.setCWD(m_pm.getProject().getLocation());

        // check if all files exist
        if (!m_pm.getProject().checkFileValidity()) {
          // notify user
          m_pm.getOutputWindow().append(1, Utils.sRes.getString(
              "ProjectMgrActions.didNotBuildDueToPrj"));
          // On invalid project files, the saved directory is restored and both actions are given
          // back their enabled state before returning, because no listener will run to do it.
          MatlabPath.setCWD(tmpcwd);
          setEnabled(true);
          m_package.validate();
          return;
        }

        // The wait cursor set here is reset only in the Swing task queued by the completion
        // listener.
        m_pm.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
        m_pm.getOutputWindow().setCursor(new java.awt.Cursor(java.awt.Cursor.
            WAIT_CURSOR));

        Matlab matlab = new Matlab();
        // The listener runs when MATLAB finishes the command, whether it succeeded or failed; the
        // working directory and action states are restored there, not after this call.
        matlab.eval(mccCmd,
                    new MatlabListener() {
          public void matlabEvent(MatlabEvent evt) {
/**
 * Callback method for when Matlab completes (regardless of success or
 * failure).
 */
            int status = evt.getStatus();
            Object result = evt.getResult();
            if (result != null) {
              // Output is appended at level 0 when the execution status is 0 and at level 1
              // otherwise, so a failed compile shows as error text.
              m_pm.getOutputWindow().append(Matlab.getExecutionStatus(status) ==
                                            0 ? 0 : 1,
                                            result.toString());
            }
            // Only a successful compile moves files into the distribution directory and reports
            // the output directory. Either way, the Swing task below runs afterwards.
            if (Matlab.getExecutionStatus(status) == 0) {
              m_pm.getOutputWindow().append(0, Utils.sRes.getString(
                  "ProjectMgrActions.movingFiles") + "\n\n");
              // move files to distribution directory
              m_pm.getProject().moveFilesToDistrib();
              m_pm.getOutputWindow().append(0, Utils.sRes.getString(
                  "ProjectMgrActions.compilationCompleted") + " " +
                  m_pm.getProject().getFlags().get_outputDir() + ".\n\n");

              m_pm.getOutputWindow().append(0, Utils.sRes.getString(
                  "ProjectMgrActions.packageInfo"));
            }
            else {
              // output appropriate error message in OutputWindow
              m_pm.getOutputWindow().append(1, Utils.sRes.getString(
                  "ProjectMgrActions.errors"));
            }
            // Execute these actions on the swing thread.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                m_pm.getOutputWindow().setStatus(Utils.sRes.getString(
                    "ProjectMgrActions.completedStatus"));
                m_pm.getOutputWindow().setCursor(new java.awt.Cursor(
                    java.awt.Cursor.DEFAULT_CURSOR));
                m_pm.setCursor(new java.awt.Cursor(java.awt.Cursor.
                    DEFAULT_CURSOR));
                // The outer action is reached through m_build because inside the anonymous classes
                // "this" is not the action.
                m_build.setEnabled(true);
                m_package.validate();
              }
            });
            // restore the previous working directory
            MatlabPath.setCWD(tmpcwd);

          }
        });
      }

    }
  }

  class PackagePrjAction extends MJAbstractAction {
    public final ImageIcon ICON = new ImageIcon(PackagePrjAction.class.getResource(
        "/com/mathworks/toolbox/compiler/images/icon_package.gif"));

    public PackagePrjAction() {
      setButtonOnlyIcon(ICON);
      // setEnabled(true) is overridden at once by validate(), which finds m_pm still null during
      // field initialization.
      setEnabled(true);
      setName(Utils.sRes.getString("ProjectMgrActions.packageMenu"));
      setTip(Utils.sRes.getString("ProjectMgrActions.packageTip"));
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                            MJAbstractAction.
                                            MENU_SHORTCUT_KEY_MASK));
      validate();
    }

    public void validate() {
      if ( (m_pm == null) || (m_pm.getProject() == null)) {
        setEnabled(false);
      }
      else {
        boolean b = false;
        // The output directory is resolved the same way Build resolves it. With output dir
        // "distrib" and output name "myapp", the checked file is <project
        // location>/distrib/myapp.ctf.
        File outputDir = new File(m_pm.getProject().getFlags().get_outputDir());
        if (!outputDir.isAbsolute()) {
          outputDir = new File(m_pm.getProject().getLocation(),
                               m_pm.getProject().getFlags().get_outputDir());
        }
        // enable only when the *.ctf file exists
        if (new File(outputDir,
                     m_pm.getProject().getFlags().get_outputName() + ".ctf").
            exists()) {
          b = true;
        }
        // Enabled only when that .ctf file exists, so Package follows a successful build.
        setEnabled(b);
      }
    }

    public void actionPerformed(ActionEvent e) {
      // clear the output and take focus
      m_pm.getOutputWindow().showWindow();
      // An empty display() clears earlier output before packaging starts.
      m_pm.getOutputWindow().display(0, "");
      m_pm.getOutputWindow().setStatus(Utils.sRes.getString("ProjectMgrActions.packageProgress"));
      m_pm.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
      m_pm.getOutputWindow().setCursor(new java.awt.Cursor(java.awt.Cursor.
          WAIT_CURSOR));

      // package the prj
      m_pm.getProject().packagePrj();

      m_pm.getOutputWindow().setStatus(Utils.sRes.getString("ProjectMgrActions.packageCompleted"));
      m_pm.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
      m_pm.getOutputWindow().setCursor(new java.awt.Cursor(java.awt.Cursor.
          DEFAULT_CURSOR));
    }
  }

  class RenameAction extends MJAbstractAction {
    /**
     * The icon is loaded relative to PackagePrjAction's class; the path is absolute, so only the
     * class loader matters.
     */
    public final ImageIcon ICON = new ImageIcon(PackagePrjAction.class.getResource(
        "/com/mathworks/toolbox/compiler/images/edit_rename.gif"));

    public RenameAction() {
      setButtonOnlyIcon(ICON);
      setName(Utils.sRes.getString("ProjectMgrActions.renameClassMenu"));
      setTip(Utils.sRes.getString("ProjectMgrActions.renameClassTip"));
      setEnabled(false);
      validate();
    }

    /**
     * validate() changes nothing, so the disabled state from the constructor holds until some
     * other code calls setEnabled.
     */
    public void validate() {
    }

    public void actionPerformed(ActionEvent e) {
      m_pm.renameNode();
    }
  }

  class CloseAction extends MJAbstractAction {
    public final ImageIcon ICON = new ImageIcon(PackagePrjAction.class.getResource(
        "/com/mathworks/toolbox/compiler/images/edit_close.gif"));

    public CloseAction() {
      setButtonOnlyIcon(ICON);
      // No validate() is defined, so Close stays enabled whether or not a project is open.
      setEnabled(true);
      setName(Utils.sRes.getString("ProjectMgrActions.closePrjMenu"));
      setTip(Utils.sRes.getString("ProjectMgrActions.closePrjTip"));
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
                                            MJAbstractAction.
                                            MENU_SHORTCUT_KEY_MASK));
    }

    public void actionPerformed(ActionEvent e) {
      // check if the project is Dirty
      if (m_pm.getDirtyFlag()) {
        // Asked only when there are unsaved changes. Yes saves before closing, No closes without
        // saving, and Cancel aborts the close.
        int retValue = MJOptionPane.showConfirmDialog(
            null,
            new MJLabel(Utils.sRes.getString("ProjectMgr.saveQ")),
            Utils.sRes.getString("ProjectMgr.saveTitle"),
            JOptionPane.YES_NO_CANCEL_OPTION);
        // Dismissing the dialog returns CLOSED_OPTION, which is neither cancel nor yes, so the
        // project closes without saving.
        if (retValue == JOptionPane.CANCEL_OPTION)
          return;
        if (retValue == JOptionPane.YES_OPTION)
          m_pm.getProject().save();
      }
      m_pm.close();
    }
  }

  class PropertiesAction extends MJAbstractAction {
    public final ImageIcon ICON = new ImageIcon(PackagePrjAction.class.getResource(
        "/com/mathworks/toolbox/compiler/images/properties.gif"));

    public PropertiesAction() {
      setButtonOnlyIcon(ICON);
      setEnabled(true);
      setName(Utils.sRes.getString("ProjectMgrActions.prjPropsMenu"));
      setTip(Utils.sRes.getString("ProjectMgrActions.prjPropsTip"));
      validate();
    }

    public void validate() {
      if ( (m_pm == null) || (m_pm.getProject() == null)) {
        setEnabled(false);
      }
      else {
        setEnabled(true);
      }
    }

    public void actionPerformed(ActionEvent e) {
      try {
        // A DeploymentProjectManagerException while opening the properties is reported through the
        // manager at level 1 instead of propagating.
        Properties.getInstance(m_pm.getProject()).showProperties();
      }
      catch (DeploymentProjectManagerException ex) {
        m_pm.display(1, ex.getMessage());
      }
    }
  }

  class ComponentInfoAction extends MJAbstractAction {
    public final ImageIcon ICON = new ImageIcon(PackagePrjAction.class.getResource(
        "/com/mathworks/toolbox/compiler/images/component_info.gif"));

    public ComponentInfoAction() {
      setButtonOnlyIcon(ICON);
      setEnabled(true);
      setName(Utils.sRes.getString("ProjectMgrActions.compInfoMenu"));
      setTip(Utils.sRes.getString("ProjectMgrActions.compInfoTip"));
      validate();
    }

    public void validate() {
      if ( (m_pm == null) || (m_pm.getProject() == null)) {
        setEnabled(false);
      }
      else {
        String wrapperType = m_pm.getProject().getFlags().getWrapperType();
        // Disabled for "main", "lib", "cpplib" and "mlib". "excel" is not in this list, unlike in
        // AddClassAction, so it falls through to the .ctf check.
        if (wrapperType.compareTo("main") == 0 ||
            wrapperType.compareTo("lib") == 0 ||
            wrapperType.compareTo("cpplib") == 0 ||
            wrapperType.compareTo("mlib") == 0
            ) {
          setEnabled(false);
        }
        else {
          // Uses the same .ctf existence test as PackagePrjAction.validate().
          boolean b = false;
          // Make sure the *.ctf file exists
          File outputDir = new File(m_pm.getProject().getFlags().get_outputDir());
          if (!outputDir.isAbsolute()) {
            outputDir = new File(m_pm.getProject().getLocation(),
                                 m_pm.getProject().getFlags().get_outputDir());
          }
          if ( (new File(outputDir,
                         m_pm.getProject().getFlags().get_outputName() +
                         ".ctf")).exists()) {
            b = true;
          }
          setEnabled(b);
        }
      }
    }

    public void actionPerformed(ActionEvent e) {
      // Builds a MATLAB call from the output name and up to two additional wrapper properties.
      // With name "mycomp" and properties a and b, the string is componentinfo('mycomp',a,b), and
      // the properties are inserted without quotes.
      String eval = "componentinfo('" +
          m_pm.getProject().getFlags().get_outputName() + "'";
      if ( (m_pm.getProject().getFlags().getWrapper().getAdditionalProps() !=
            null)
          && (m_pm.getProject().getFlags().getWrapper().getAdditionalProps().
              size() > 0)) {
        eval += "," +
            m_pm.getProject().getFlags().getWrapper().getAdditionalProps().
            elementAt(0) + ","
            +
            m_pm.getProject().getFlags().getWrapper().getAdditionalProps().
            elementAt(1);
      }
      eval += ")";
      // A one-element array is passed as the slot for the single requested return value.
      Object[] retJdkObject = new Object[1];
      Matlab matlab = new Matlab();
      matlab.feval(eval,
                    retJdkObject,
                    1,
                    new MatlabListener() {
        public void matlabEvent(MatlabEvent evt) {
/**
 * Callback method for when Matlab completes (regardless of success or failure).
 */
          int status = evt.getStatus();
          Object result = evt.getResult();
          // Each result replaces the output window's content with a component info heading before
          // the result text is appended.
          m_pm.getOutputWindow().display(0, Utils.sRes.getString(
              "ProjectMgrActions.componentInfo"));
          if (result != null) {
            m_pm.getOutputWindow().append(Matlab.getExecutionStatus(status) ==
                                          0 ? 0 : 1,
                                          result.toString());
          }
        }
      });
      // This dialog is shown right after feval is issued and does not wait for the listener.
      MJOptionPane.showMessageDialog(null, new MJLabel("Show the Component info panel"));
    }
  }
  class ClearOutputPane extends MJAbstractAction {
    public final ImageIcon ICON = new ImageIcon(ProjectMgrActions.class.getResource(
      "/com/mathworks/toolbox/compiler/images/clear_text_area.gif"));

    public ClearOutputPane() {
      setButtonOnlyIcon(ICON);
      setName(Utils.sRes.getString("ProjectMgrActions.clearOutWindowMenu"));
      setTip(Utils.sRes.getString("ProjectMgrActions.clearOutWindowTip"));
      // Enabled only if the output window is registered with the desktop and showing. During field
      // initialization m_pm is null, so the action starts disabled.
      if(m_pm != null &&
         MLDesktop.getInstance().hasClient(m_pm.getOutputWindow().TITLE) &&
         MLDesktop.getInstance().isClientShowing(m_pm.getOutputWindow().TITLE))
        setEnabled(true);
      else
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
      // Clearing needs the output window to be registered with the desktop but not showing.
      if((m_pm != null) &&
        MLDesktop.getInstance().hasClient(m_pm.getOutputWindow().TITLE))
        m_pm.getOutputWindow().clear();
    }
  }

  public class HelpAction extends MJAbstractAction {
    String m_helpLoc;
    String m_id;

    public HelpAction(String helpLoc, String id) {
      // Only this constructor adds the "toolbox" prefix. The default arguments give
      // toolbox/compiler/compiler.map with topic id "compilergui".
      m_helpLoc = "toolbox" + File.separator + helpLoc;
      m_id = id;
      setName(Utils.sRes.getString("ProjectMgrActions.HelpMenu"));
      setEnabled(true);
    }

    public HelpAction() {
      this("compiler" + File.separator + "compiler.map", "compilergui");
    }

    /**
     * A null argument leaves that field unchanged, and helpLoc is stored as given, without the
     * "toolbox" prefix the constructor adds.
     */
    public void setParams(String helpLoc, String id) {
      if (helpLoc != null)
        m_helpLoc = helpLoc;
      if (id != null)
        m_id = id;
    }

    public void actionPerformed(ActionEvent e) {
      Matlab m = new Matlab();
      // With the defaults this evaluates
      // helpview(fullfile(docroot,'toolbox/compiler/compiler.map'), 'compilergui'); in the MATLAB
      // console, with both values inserted between single quotes as they are.
      m.evalConsoleOutput("helpview(fullfile(docroot,'" + m_helpLoc +
                          "'), " +
                          "'" + m_id + "'" +
                          ");");
    }
  }
}
