/*
 * Shows a single shared Swing window where the user picks a product and a target type from two
 * trees, enters a project file name and a folder, and then builds a Project and opens it in
 * ProjectMgr. newProjectDialog checks an environment variable and gets the instance, whose
 * constructor queues prjInit on the event thread to build every component. It then queues a second
 * step that resets the name and location fields and shows the window. Tree selection, edits to
 * either field and the folder browser all re-run validateOKButton, so OK stays enabled only while
 * a Product is selected and both fields are non-blank. OK validates the inputs, asks before
 * overwriting an existing .prj file, and passes a Target built from the selected one to
 * createProjectObject.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class NewProject extends MJFrame
    implements TreeSelectionListener, MJFileChooser.ApproveListener, ActionListener {
    /**
     * Counter for default project names; each use of untitledCount++ takes the current value and
     * then increments it, and Cancel steps it back by one. On the first dialog prjInit uses two
     * values (-1 and 0) and newProjectDialog uses a third, so the name field first shows
     * untitled1.prj and the counter ends at 2.
     */
    public static int untitledCount = -1;

    MJLabel m_lblPrjName = new MJLabel();

    /**
     * Static so the static newProjectDialog runnable can reset it; it stays null until prjInit has
     * run.
     */
    static MJTextField m_txtPrjName;

    MJLabel m_lblPrjLoc;

    static MJTextField m_txtPrjLoc;

    MJButton m_btnPrjLoc = new MJButton();

    MJButton m_btnHelp;

    MJButton m_btnOK = new MJButton();

    MJButton m_btnCancel = new MJButton();

    MJScrollPane m_scrlPrjTypes = new MJScrollPane();

    MJPanel m_pnlInputData = new MJPanel();

    MJPanel m_pnlButtons = new MJPanel();

    MJScrollPane m_scrlProjects = new MJScrollPane();

    ProductPanel m_productTreePanel;

    ProjectLayout m_targetTypesPanel;

    FlowLayout flowLayout1 = new FlowLayout();

    /**
     * Set only by main before the instance is built; it skips the MATLAB-thread check in the
     * constructor and selects which ProjectMgr instance opens the project.
     */
    private static boolean m_startedFromMain = false;

    /**
     * The one frame created lazily by getInstance and reused for every later dialog.
     */
    private static NewProject m_sInstance;

    /**
     * Chooser created fresh on each Browse click; approveSelection reads it, so it is only
     * meaningful while that dialog is open.
     */
    MJFileChooser fc;

    //	-----------------------------------------------------------------------

    private NewProject() {
        // Inside MATLAB, when no ProjectMgr client is on the desktop, construction must happen on
        // the MATLAB thread, and ProjectDefinitions is loaded first because prjInit reads its
        // projects.
        if (!m_startedFromMain
            && !MLDesktop.getInstance().hasClient(ProjectMgr.TITLE)) {
            if (!NativeMatlab.nativeIsMatlabThread()) {
                throw new AssertionError();
            }
            ProjectDefinitions.getInstance();
        }
        // Components are built on the event dispatch thread; the runnable asserts this before
        // calling prjInit.
        Runnable r = new Runnable() {
        	public void run() {
        		if (!SwingUtilities.isEventDispatchThread()) {
        			throw new AssertionError();
        		}
        		prjInit();
        	}
        };
        SynchronousInvokeUtility.SynchronousEventAdapter sea = new SynchronousInvokeUtility.SynchronousEventAdapter(r);
        SynchronousInvokeUtility.queueSynchronousEvent(sea, false);

        // this frame does not belong to a MATLAB, close as separate window
        if (m_startedFromMain)
            this.setDefaultCloseOperation(EXIT_ON_CLOSE);

        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //	-----------------------------------------------------------------------

    public static NewProject getInstance() {
        // Only the first call constructs the frame; later calls return it, so its fields and the
        // untitled counter carry over between dialogs.
        if (m_sInstance == null)
            m_sInstance = new NewProject();
        return m_sInstance;
    }

    //	-----------------------------------------------------------------------

    public static void showWindow() {
        // Requires getInstance to have run first; toFront raises the window even when it is
        // already visible.
        if (!m_sInstance.isVisible())
            m_sInstance.setVisible(true);
        m_sInstance.toFront();
    }

    //	-----------------------------------------------------------------------
    public static void newProjectDialog() {
        String redirectedOutput = null;
        try {
        	// A failure reading the ML_COMPILER_GUI variable prints a notice and returns, while an
        	// unset variable throws below, so in both cases no window is created.
        	redirectedOutput = System.getenv("ML_COMPILER_GUI");
        } catch(Exception e) {
        	System.out.println("This feature is not supported on this platform.");
            return;
        }
        if (redirectedOutput == null) {
            throw new RuntimeException("CMPTOOL is not a supported feature.\nUse COMTOOL to create a MATLAB Builder for COM project or \nMXLTOOL to create a MATLAB Builder for Excel project."); 
        }
        getInstance();
        // Runs on the event thread each time the dialog is requested, so a reopened window gets a
        // fresh untitled name and the current MATLAB folder instead of the previous input.
        Runnable r = new Runnable() {
        	public void run() {
        		if (!SwingUtilities.isEventDispatchThread()) {
        			throw new AssertionError();
        		}
                m_txtPrjName.setText("untitled" + untitledCount++ + ".prj");
                m_txtPrjLoc.setText(MatlabPath.getCWD());
                showWindow();
        	}
        };
        SynchronousInvokeUtility.SynchronousEventAdapter sea = new SynchronousInvokeUtility.SynchronousEventAdapter(r);
        SynchronousInvokeUtility.queueSynchronousEvent(sea, false);
    }

    //	-----------------------------------------------------------------------

    public static void main(String[] args) {
        // The flag must be set before newProjectDialog constructs the instance, because the
        // constructor reads it.
        m_startedFromMain = true;
        newProjectDialog();
    }

    //	-----------------------------------------------------------------------

    private void createProjectObject(Target type) {
        // create the new project and open it in ProjectMgr
        String prjfileName = m_txtPrjName.getText();
        // Appends .prj when the name has fewer than 4 characters or does not end in "prj" in any
        // case: "model" becomes "model.prj", while "a.PRJ" and "myprj" stay unchanged.
        if ( prjfileName.length() < 4 || 
        	 prjfileName.substring(prjfileName.length()- 3).compareToIgnoreCase("prj") != 0 ) {
        	prjfileName += ".prj";
        }
        // The location text is passed as typed; ProjectMgr.getInstance is given the
        // startedFromMain flag when choosing the manager that opens the project.
        Project prj = new Project( prjfileName, m_txtPrjLoc.getText(), type);

        ProjectMgr dt = ProjectMgr.getInstance(m_startedFromMain);
        dt.open(prj);
    }

    //	-----------------------------------------------------------------------

    private void prjInit() {
        MJPanel panel = new MJPanel(new GridBagLayout());

        // Closing releases the frame without ending the
        // JVM.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        m_txtPrjName = new MJTextField("untitled" + untitledCount++ + ".prj");
        m_txtPrjLoc = new MJTextField(MatlabPath.getCWD());
        m_txtPrjName = new MJTextField("untitled" + untitledCount++ + ".prj");
        m_txtPrjName.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent documentEvent) {
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                validateOKButton();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                validateOKButton();
            }
        });
        // Centers the fixed 500x500 frame: on a 1920x1080 screen it is placed at x 710, y 290.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = new Dimension(500, 500);
        this.setBounds((screenSize.width - frameSize.width) / 2,
            (screenSize.height - frameSize.height) / 2, frameSize.width,
            frameSize.height);
        this.setResizable(false);
        this.setTitle(Utils.sRes.getString("NewPrj.title"));
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(
            NewProject.class.getResource("/com/mathworks/mwswing/resources/matlabicon.gif")));

        // Builds the product tree from the project definitions loaded in the constructor, passing
        // this frame to the panel.
        m_productTreePanel = new ProductPanel(this, ProjectDefinitions
            .getInstance().projects);

        m_txtPrjLoc.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent documentEvent) {
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                validateOKButton();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                validateOKButton();
            }
        });
        // Pressing Enter triggers OK, but only while validateOKButton has it enabled.
        this.getRootPane().setDefaultButton(m_btnOK);
        m_lblPrjLoc = new MJLabel(Utils.sRes.getString("Location"));
        m_lblPrjName.setToolTipText(Utils.sRes.getString("NewPrj.compName"));
        m_lblPrjName.setText(Utils.sRes.getString("NewPrj.name"));

        m_btnOK.setForeground(Color.black);
        m_btnOK.setText(Utils.sRes.getString("OK"));
        m_btnOK.setEnabled(false);
        m_btnOK.setMnemonic('O');
        m_btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Without a Target selected in the target panel the click does nothing.
                if (!(m_targetTypesPanel.getSelectedTarget() instanceof Target)) {
                    // error condition
                    return;
                }
                // validateInputs returns null or an empty string when the inputs pass, or a
                // localized message describing the first failure.
                String errMsg = validateInputs();
                if (errMsg != null && errMsg.length() > 0) {
                    MJLabel msg = new MJLabel(errMsg);
                    MJOptionPane.showMessageDialog(null, msg, Utils.sRes
                        .getString("Error"), MJOptionPane.ERROR_MESSAGE);
                    return;
                }
                // This checks the name with the ".prj" suffix that createProjectObject adds.
                String prjfileName = m_txtPrjName.getText();
                if (prjfileName.length() < 4
                    || prjfileName.substring(prjfileName.length() - 3).compareToIgnoreCase("prj") != 0) {
                    prjfileName += ".prj";
                }
                // Looks for the file under the typed location using the name with the .prj suffix
                // applied, the same name createProjectObject will use.
                if ((new File(m_txtPrjLoc.getText(), prjfileName)).exists()) {
                    int response = MJOptionPane.showConfirmDialog(null,
                        new MJLabel(m_txtPrjName.getText() + ": "
                            + Utils.sRes.getString("NewPrj.prjExist")), Utils.sRes
                            .getString("NewPrj.overwritePrj"),
                        MJOptionPane.YES_NO_OPTION);
                    // Only an explicit Yes goes on and creates the project. No, or closing the
                    // dialog, aborts.
                    if (response != MJOptionPane.YES_OPTION) 
                        return;
                }

                // The project gets a new Target built from the selected one; the category name
                // below is set on this new object.
                Target proj = new Target((Target) m_targetTypesPanel
                    .getSelectedTarget());

                // For any wrapper other than main, lib, cpplib or mlib (case-insensitive), the
                // first category is named after the base file name plus "class", so "mymodel.prj"
                // gives "mymodelclass".
                if (proj.getWrapper().compareToIgnoreCase("main") != 0 
                	&& proj.getWrapper().compareToIgnoreCase("lib") != 0
                	&& proj.getWrapper().compareToIgnoreCase("cpplib") != 0
                	&& proj.getWrapper().compareToIgnoreCase("mlib") != 0) {
                    // Set the default name for the class
                    proj.getCategory(0).setName(Utils.FileParts(m_txtPrjName.getText())[1] + "class");
                }

                // After the project opens, the frame is disposed but stays the shared instance, so
                // the next newProjectDialog shows it again.
                createProjectObject(proj);
                dispose();
            }
        });
        m_btnHelp = Utils.getHelpButton("compiler" + File.separator + "compiler.map", "compilergui_newprj");
        m_btnPrjLoc.setText(Utils.sRes.getString("browse"));
        m_btnPrjLoc.addActionListener(this);
        m_lblPrjLoc.setText(Utils.sRes.getString("Location"));
        m_btnCancel.setText(Utils.sRes.getString("Cancel"));
        m_btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Returns the number this dialog used: after untitled1.prj the counter is 2,
                // Cancel sets it to 1, and the next dialog offers untitled1.prj again.
                untitledCount--;
                dispose();
            }
        });
        m_pnlInputData.setLayout(new GridBagLayout());
        m_scrlPrjTypes.setAutoscrolls(true);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        flowLayout1.setHgap(10);
        // The name row is at grid row 0 and the location row at row 1, with Browse in column 2;
        // the text fields have weightx 1, so they take all extra width.
        m_pnlInputData.add(m_lblPrjName, new GridBagConstraints(0, 0, 1, 1, 0.0,
            0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 5), 0, 0));

        m_pnlInputData.add(m_txtPrjName, new GridBagConstraints(1, 0, 1, 1, 1.0,
            0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 10), 0, 0));
        m_pnlInputData.add(m_lblPrjLoc, new GridBagConstraints(0, 1, 1, 1, 0.0,
            0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(5, 10, 5, 10), 0, 0));
        m_pnlInputData.add(m_txtPrjLoc, new GridBagConstraints(1, 1, 1, 1, 1.0,
            0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));
        m_pnlInputData.add(m_btnPrjLoc, new GridBagConstraints(2, 1, 1, 1, 0.0,
            0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                5, 5, 10), 0, 0));
        m_pnlButtons.setLayout(new GridBagLayout());
        // An empty label with weightx 1 absorbs the spare width and pushes OK, Cancel and Help to
        // the right.
        m_pnlButtons.add(new MJLabel(""), new GridBagConstraints(0, 0, 1, 1, 1.0,
            0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        m_pnlButtons.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10,
                5, 5), 0, 0));
        m_pnlButtons.add(m_btnCancel, new GridBagConstraints(2, 0, 1, 1, 0.0,
            0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
        m_pnlButtons.add(m_btnHelp, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5,
                5, 10), 0, 0));
        m_scrlPrjTypes.getViewport().add(m_productTreePanel);
        m_scrlProjects.getViewport().add(m_targetTypesPanel);
        // The two tree panes share the width equally (weightx 0.5 each) and take all vertical
        // growth, while the input and button rows below span both columns.
        panel.add(m_scrlPrjTypes, new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10,
                10, 5, 5), 0, 0));

        panel.add(m_scrlProjects, new GridBagConstraints(1, 0, 1, 1, 0.5, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5,
                5, 10), 0, 0));

        panel.add(m_pnlInputData, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        panel.add(m_pnlButtons, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        getContentPane().add(panel);

        // Sets the initial OK state; with no product selected yet it stays disabled.
        validateOKButton();
    }

    //	-----------------------------------------------------------------------

    private String validateInputs() {
        // An empty field is rejected here; a field holding only spaces passes this check, although
        // validateOKButton keeps OK disabled for it.
        if ((m_txtPrjLoc.getText().compareTo("") == 0)
            || (m_txtPrjName.getText().compareTo("") == 0)) {
            return  Utils.sRes.getString("NewPrj.nameORlocEmpty");
        }
        File prjDir = new File(m_txtPrjLoc.getText());
        // The location only has to exist; this check does not test whether it is a directory.
        if (!prjDir.exists()) 
            return  Utils.sRes.getString("NewPrj.locNotExist");
        
        // Utils.FileParts is used as folder, base name and extension; any folder part in the name
        // is rejected, since the location field supplies the folder.
        String[] fileParts = Utils.FileParts(m_txtPrjName.getText().trim());
        if (fileParts[0] != null && fileParts[0].trim().length() > 0) 
            return  Utils.sRes.getString("NewPrj.prjNameHasDirs");

        // The extension is kept for the emptiness check only when it is not prj, so "a.txt" is
        // checked as "a.txt" and "a.prj" as "a".
        String fileName = fileParts[1];
        if ((fileParts[2] != null) && (fileParts[2].trim().length() != 0) && 
            (fileParts[2].trim().compareToIgnoreCase("prj") != 0)) {
            fileName += "." + fileParts[2];
        }
        if (fileName == null || fileName.trim().length() == 0) 
            return  Utils.sRes.getString("NewPrj.invalidPrjName");
        return null;
    }

    //	-----------------------------------------------------------------------

    private void validateOKButton() {
        // The null checks matter because the name field's listener is attached before the product
        // panel exists, so a call can come early in prjInit.
        if (m_productTreePanel == null
            || (!(m_productTreePanel.getSelectedProduct() instanceof Product))
            || m_txtPrjName == null || m_txtPrjName.getText() == null
            || m_txtPrjName.getText().trim().length() == 0
            || m_txtPrjLoc == null || m_txtPrjLoc.getText() == null
            || m_txtPrjLoc.getText().trim().length() == 0) {
            m_btnOK.setEnabled(false);
        } else {
            m_btnOK.setEnabled(true);
        }
    }

    //	-----------------------------------------------------------------------

    public void valueChanged(TreeSelectionEvent e) {
        // Only tree events are handled; a cleared selection gives a null node and changes nothing.
        if (e.getSource() instanceof MJTree) {
            MJTree tree = (MJTree) e.getSource();
            DefaultMutableTreeNode currNode = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
            if (currNode == null)
                return;
            DefaultMutableTreeNode parNode = (DefaultMutableTreeNode) currNode
                .getParent();

            // Adding to the viewport replaces its current view, so the target panel always shows
            // the node selected last.
            if (currNode.getUserObject() instanceof INamedTree) {
                INamedTree selectedNode = (INamedTree) currNode.getUserObject();
                m_targetTypesPanel = new ProjectLayout(selectedNode);
                m_scrlProjects.getViewport().add(m_targetTypesPanel);

                // Selecting a non-Product node disables OK outright; a Product re-runs the full
                // check, which also covers the text fields.
                if (!(currNode.getUserObject() instanceof Product)) {
                    m_btnOK.setEnabled(false);
                } else {
                    validateOKButton();
                }
            }
        }
    }

    private void jbInit() throws Exception {
    }

    //-----------------------------------------------------------------------------

    public boolean approveSelection() {
        // Called through the approve listener set in actionPerformed; an existing directory is
        // accepted directly, and any other choice needs a Yes in the confirm dialog, otherwise
        // this returns false.
        File f = fc.getSelectedFile();
        String fileFormatDescription = Utils.sRes.getString("OpenPrj.prjFiles");
        String[] fileExtensions = new String[]{"prj"};
        FileFilters formatFilter = new FileFilters(fileFormatDescription,
            fileExtensions);
        MJFileChooser chooser = fc;
        chooser.setFileFilter(formatFilter);
        chooser = fc;
        chooser.setAcceptAllFileFilterUsed(false);
        if (f.exists() && f.isDirectory()) 
            return true;
        
        int proceed = MJOptionPane.showConfirmDialog(null, new MJLabel(Utils.sRes
            .getString("NewPrj.dirNotExist")), Utils.sRes.getString("NewPrj.prjDir"),
            MJOptionPane.YES_NO_OPTION);
        if (proceed == MJOptionPane.YES_OPTION) 
            return true;
        
        return false;
    }

    //	-----------------------------------------------------------------------

    public void actionPerformed(ActionEvent e) {
        // Falls back to the JVM working directory when MATLAB reports a null or blank current
        // folder.
        String wkdir = MatlabPath.getCWD();
        // check for an error on getCWD
        if (wkdir == null || wkdir.trim().length() == 0) {
            wkdir = System.getProperty("user.dir");
        }
        fc = new MJFileChooser(wkdir);
        // Only single directories can be picked; setting this frame as approve listener routes
        // approval through approveSelection.
        fc.setFileSelectionMode(MJFileChooser.DIRECTORIES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.setApproveButtonText(Utils.sRes.getString("Select"));
        fc.setApproveButtonToolTipText(Utils.sRes.getString("NewPrj.openDialog"));
        fc.setApproveListener(this);

        int retVal = fc.showDialog(null, Utils.sRes.getString("NewPrj.ProjectDirectory"));
        // Only an approved choice updates the location, followed by a re-check of the OK button.
        if (retVal == MJFileChooser.APPROVE_OPTION) {
            m_txtPrjLoc.setText(fc.getSelectedFile().getAbsolutePath());
            validateOKButton();
        }
    }
}
