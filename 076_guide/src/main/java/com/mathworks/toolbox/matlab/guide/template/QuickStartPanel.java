package com.mathworks.toolbox.matlab.guide.template;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Callback;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.LayoutLooper;
import com.mathworks.toolbox.matlab.guide.LayoutMRUFiles;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

public class QuickStartPanel extends MWPanel  {
    //*---------------------------------------------------------------------*
    //*                          Data Members                               *
    //*---------------------------------------------------------------------*
    private GUIDETreeList             fTemplatesList;
    private MWCombobox                fTemplateGroups;
    private MWImageCanvas             fImagePreviewPane;
    private MWPanel                   fTemplatePanel;
    private MWPanel                   fTemplateSouthPanel;
    private MWCheckbox                fSaveOption;
    private MWTextField               fFilenameText;
    private MWButton                  fSaveBrowseButton;
    private GUIDETreeList             fRecentList;
    private MWButton                  fOpenBrowseButton;
    private MWButton                  fOKButton;
    private MWButton                  fCancelButton;
    private MWButton                  fHelpButton;

    /**
     * Origin values accepted by create. They are compared ignoring case.
     */
    public static String              sStartup = "STARTUP";
    public static String              sNew     = "NEW";

    public static String              sDialogName =
        ResourceManager.getString("dialog.title");
    private static String             sOKButtonLabel =
        ResourceManager.getString("dialog.okbutton");
    private static String             sOpenButtonLabel =
        ResourceManager.getString("dialog.openbutton");
    private static String             sBrowseButtonLabel =
        ResourceManager.getString("dialog.browsebutton");
    private static String             sTabPanelNew =
        ResourceManager.getString("dialog.tabnewlabel");
    private static String             sTabPanelOpen =
        ResourceManager.getString("dialog.tabopenlabel");
    private static String             sSaveTitle =
        ResourceManager.getString("dialog.savetitle");
    private static String             sGUIDETmplIconPath =
        "/com/mathworks/mwt/resources/matlabicon.gif";
    private static String             NO_DEST_WARN =
        "No destination specified in the " + sSaveTitle + " field.";
    private static String             NO_DIR_WARN = " doesn't exist.";
    private static String             NO_FILE_WARN = " No file name specified";

    private static int                sDialogVIndent = 25;
    private static String             sPathSep = File.separator;

    /**
     * Directory holding templateinfo.xml, under the MATLAB root and converted from Java path form.
     */
    public static final String        sTemplateInfoPath =
        FileUtils.fromJavaPath(Matlab.matlabRoot() +
                               "/toolbox/matlab/guide/");
    //*---------------------------------------------------------------------*
    //*                          String keys                                *
    //*---------------------------------------------------------------------*
    public static final String sTemplateID = "templateid";
    public static final String sSourceLabel = "source";
    public static final String sSaveFlag = "saveflag";
    public static final String sFileName = "filename";
    //*---------------------------------------------------------------------*
    //*    Private data members that retain their state                     *
    //*    between invocations of the dialog.                               *
    //*---------------------------------------------------------------------*
    private static boolean            sSaveState = false;

    private static boolean            sFirstTime = true;
    private TemplateParser            fTemplateParser;
    private String[]                  fTemplateGroupNames;
    private TemplateInfo[]            fTemplates = null;
    private SelectionResult           fResult = null;
    private boolean                   actionFlag = false;

    private CallbackWithID            fCallback = null;

    //*---------------------------------------------------------------------*
    //*                           Constructor                               *
    //*---------------------------------------------------------------------*
    /**
     *   Creates a QuickStartPanel for the given origin.
     */
    private QuickStartPanel(final String origin)
    {
        fCallback = new CallbackWithID();
        doInit(origin);
        
        //Request a preload of the first fig file
        if (sFirstTime && fTemplates != null && fTemplates.length > 0) {
            sFirstTime = false;
            // sFirstTime is static, so only the first panel created in this session requests the
            // preload. Later panels skip it.
            LayoutLooper.requestPreload(fTemplates[0].getFilename()+".fig");
        }
        
        //Give the template list the focus once the panel is resized.
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (fTemplatesList != null)
                    fTemplatesList.requestFocusInWindow();
            }
        });
    }

    /**
     * Creates a quick start panel.
     * @param origin "STARTUP" for Open/New tab panel or "NEW" for just
     *               the New tab panel.
     * @return quick start panel
     */
    public static QuickStartPanel create(final String origin) throws Exception {
        // The constructor runs on the event thread. Any exception it throws is returned as the
        // result instead of propagating, so it can be rethrown here on the calling thread rather
        // than being lost inside the runnable.
        final Object quickStartPanel = AWTUtilities.invokeAndWait(
                                      new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                try {
                  return new QuickStartPanel(origin);
                } catch (Exception err) {
                  return err;
                }
            }
        });
        // The returned object is either the new panel or the exception caught while building it.
        // Nothing else is returned.
        if (quickStartPanel instanceof Exception) {
          throw (Exception) quickStartPanel;
        }
        return (QuickStartPanel) quickStartPanel;
    }
    
    /**
     * The callback for this container's events.
     * @return The callback.
     */
    public Callback getCallback() {
        return fCallback;
    }
    
    private void doInit(String origin) {
        setName(sDialogName);
        populateDialog(origin);
        initSelection();
        // Measure the preferred size before the save row is added, then keep the old width and
        // take the new height. The filename field therefore adds height to the New tab but never
        // widens it.
        Dimension dimOld =  fTemplatePanel.getPreferredSize();
        fTemplatePanel.add(fTemplateSouthPanel, BorderLayout.SOUTH);
        Dimension dimNew =  fTemplatePanel.getPreferredSize();
        fTemplatePanel.setPreferredSize(new Dimension((int)dimOld.getWidth(), (int)dimNew.getHeight()));
    }

    /**
     *   Selects the first template and displays its preview.
     */
    public void initSelection() {
        if (fTemplatesList != null){
            fTemplatesList.selectItem(fTemplatesList.getFirstItem());
            // List item numbers start at getFirstItem(), so subtracting it gives the position in
            // fTemplates. For example, with a first item of 1 and item 3 selected, the index is 2.
            int index = fTemplatesList.getFirstSelectedItem() - fTemplatesList.getFirstItem();
            fImagePreviewPane.setImage( fTemplates[index].getPreview());
            fImagePreviewPane.repaint();
        }
    }

    /**
     *   Informs the listener that this panel is being dismissed.
     */
    public void close() {
        // One callback object is shared by all events. Its ID is overwritten before each post, so
        // a listener reading getID sees the reason for the latest post.
        fCallback.setID(CallbackWithID.sDialogDismissed);
        fCallback.postCallback();
    }

    //*---------------------------------------------------------------------*
    //*                    Dialog Construction Methods                      *
    //*---------------------------------------------------------------------*
    /**
     *   Creates the dialog panels.
     */
    private void populateDialog(final String origin) {
        //
        // Create content pane and container
        //
        MWPanel contentPane = new MWPanel(new MWBorderLayout());
        contentPane.setInsets(new Insets(5,5,5,5));
        MWPanel addPanel1 = new MWPanel(new MWGridLayout(2, 2, 0, 0, 131072));
        MWPanel addPanel2 = new MWPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        MWPanel southPanel = new MWPanel(new MWGridLayout(1, 3, 5, 0));
        southPanel.setInsets(new Insets(10,0,0,0));
        // Create the OK Button and attach the listener
        fOKButton = new MWButton(sOKButtonLabel);
        southPanel.add(fOKButton);
        OKButtonListener okButtonListener = new OKButtonListener();
        fOKButton.addActionListener(okButtonListener);
        // Create the Cancel Button and attach the listener
        fCancelButton = new MWButton(
            ResourceManager.getString("dialog.cancelbutton"));
        southPanel.add(fCancelButton);
        CancelButtonListener cancelButtonListener = new CancelButtonListener();
        fCancelButton.addActionListener(cancelButtonListener);
        // Create the Help Button and attach the listener
        fHelpButton = new MWButton(
            ResourceManager.getString("dialog.helpbutton"));
        southPanel.add(fHelpButton);
        HelpButtonListener helpButtonListener = new HelpButtonListener();
        fHelpButton.addActionListener(helpButtonListener);
        addPanel2.add(southPanel);
        addPanel1.add(addPanel2);
        contentPane.add(addPanel1, BorderLayout.SOUTH);
        // Create tab panels
        MWTabPanel tabPanel = new MWTabPanel(1, 0);
        tabPanel.addItemListener(new TabPanelListener());
        fTemplatePanel = new MWPanel(new MWBorderLayout(10, 10));
        fTemplatePanel.setInsets(new Insets(10, 5, 5, 5));
        fTemplatePanel.setOpaque(false);
        //
        // Get the group names and the templates of the default group.
        fTemplateParser = parseTemplate();
        if (fTemplateParser != null) {
            fTemplateGroupNames = fTemplateParser.getTemplateGroupNames();
            fTemplates = fTemplateParser.getTemplates(
                fTemplateParser.getDefaultGroupIndex());
        }
        // If the parser gives no group names or no templates, a label replaces the list and
        // preview. fTemplatesList and fImagePreviewPane then stay null, which initSelection and
        // the tab listener check for.
        if (null != fTemplateGroupNames && null != fTemplates) {
            // Start adding components to the New tab panel.
            MWPanel templatesPanel = new MWPanel(new MWBorderLayout(10, 10));
            //
            // Create and add a GUIDETreeList containing the names of the templates.
            //
            fTemplatesList = new GUIDETreeList(true);
            // Add the group name component if more than one group exists.
            if (fTemplateGroupNames.length > 1) {
                fTemplateGroups =  new MWCombobox( fTemplateGroupNames[0], fTemplateGroupNames);
                fTemplateGroups.setTextEditable(false);
                int index =   fTemplateParser.getDefaultGroupIndex();
                // The combo box is built with the first name as its text, then moved to the
                // parser's default group. This keeps it matching the templates loaded into
                // fTemplates.
                fTemplateGroups.setSelectedIndex(index);
                TemplateGroupsListener templateGroupsListener = new TemplateGroupsListener();
                fTemplateGroups.addActionListener(templateGroupsListener);
                templatesPanel.add(fTemplateGroups, BorderLayout.NORTH);
            }
            else {
                // Use the header if only one group.
                fTemplatesList.setHeader(fTemplateGroupNames[ fTemplateParser.getDefaultGroupIndex()]);
            }
            GUIDETreeListListener quickStartListListener = new GUIDETreeListListener();
            fTemplatesList.addActionListener(quickStartListListener);
            fTemplatesList.addItemListener(quickStartListListener);

            // Populate the GUIDETreeList widget with the template names
            for (TemplateInfo info : fTemplates) {
                fTemplatesList.add(info.getName());
                // Each item gets its own image resource loaded from the same icon path.
                MWImageResource imageResource = new MWImageResource(sGUIDETmplIconPath);
                fTemplatesList.setItemIcon(fTemplatesList.getLastItem(), imageResource.getImage());
            }
            templatesPanel.add(fTemplatesList, BorderLayout.CENTER);
            fTemplatePanel.add(templatesPanel, BorderLayout.WEST);

            //
            // Create the group box for the image preview
            //
            MWGroupbox groupBox = new MWGroupbox(ResourceManager.getString("dialog.previewlabel"));
            groupBox.setLayout(new MWBorderLayout(10, 10));
            groupBox.setStyle(0);
            fImagePreviewPane = new MWImageCanvas();
            groupBox.add(fImagePreviewPane, BorderLayout.CENTER);
            fTemplatePanel.add(groupBox, BorderLayout.CENTER);
        }
        else {
            // No templates, so display a label that no templates were found.
            MWLabel label = new MWLabel(ResourceManager.getString("dialog.notemplatelabel"),
                                        1);
            fTemplatePanel.add(label);
        }

        //
        // Save option and destination filename
        //
        fTemplateSouthPanel = new MWPanel(new MWBorderLayout(5, 5));
        MWPanel fileNamePanel = new MWPanel(new MWBorderLayout(5, 5));
        fileNamePanel.setInsets(new Insets(15, 0, 0, 0));
        // Checkbox
        fSaveOption = new MWCheckbox(
            ResourceManager.getString("dialog.savelabel"));
        fSaveOption.addItemListener(new SaveOnCreateListener());
        fileNamePanel.add(fSaveOption, BorderLayout.WEST);
        fFilenameText = new MWTextField(getSuggestedFileName(MatlabPath.getCWD()));
        fileNamePanel.add(fFilenameText, BorderLayout.CENTER);
        // Browse button(s).
        fSaveBrowseButton = new MWButton(sBrowseButtonLabel);
        fSaveBrowseButton.addActionListener(new BrowseSaveButtonListener());
        fileNamePanel.add(fSaveBrowseButton, BorderLayout.EAST);
        // sSaveState is static, so the checkbox keeps its state from the last accepted dialog. The
        // field and Browse button are enabled only when the box is checked, matching
        // SaveOnCreateListener.
        if (sSaveState) {
            fSaveOption.setState(sSaveState);
            fFilenameText.setEnabled(true);
            fSaveBrowseButton.setEnabled(true);
        }
        else {
            fSaveOption.setState(sSaveState);
            fFilenameText.setEnabled(false);
            fSaveBrowseButton.setEnabled(false);
        }
        fTemplateSouthPanel.add(fileNamePanel, BorderLayout.CENTER);
        // Add components to the tab panels.
        tabPanel.addPanel(sTabPanelNew, fTemplatePanel);

        ////////////////////////////////////////////////////////////////////////
        // Start adding components to the Open tab panel.
        if (origin.equalsIgnoreCase(sStartup)) {
            MWPanel openPanel = new MWPanel(new MWBorderLayout(10, 10));
            openPanel.setInsets(new Insets(10, 5, 5, 5));
            openPanel.setOpaque(false);
            //
            // Create the GUIDETreeList of recent files
            //
            int fileCount = LayoutMRUFiles.getMRUListSize();
            boolean emptyListFlag_Open = true;
            MWPanel mruPanel = new MWPanel(new MWBorderLayout());
            if (fileCount > 0) {
                fRecentList = new GUIDETreeList(true);
                fRecentList.setHeader(ResourceManager.getString("dialog.recentlabel"));
                GUIDETreeListListener recentListListener = new GUIDETreeListListener();
                fRecentList.addActionListener(recentListListener);
                fRecentList.addItemListener(recentListListener);
                //Populate the GUIDETreeList widget with the recent file names
                for (int i = 1; i <= fileCount; i++) {
                    String itemPath = LayoutMRUFiles.getItem(i);
                    //The existence of each file is checked and any non-existent
                    // file is not displayed
                    if (FileUtils.fileExists(itemPath)) {
                        fRecentList.add(itemPath);
                        MWImageResource iconResource = new MWImageResource(sGUIDETmplIconPath);
                        fRecentList.setItemIcon(fRecentList.getLastItem(), iconResource.getImage());
                        //if there is atleast one item in the list, set this to false
                        if (emptyListFlag_Open == true)
                            emptyListFlag_Open = false;
                    }
                }
                fRecentList.selectItem(fRecentList.getFirstItem());
            }
            //Add the GUIDETreeList to the Open tab panel, if the list is not empty
            //else add the "no recent history" to the the Open tab panel
            if (!emptyListFlag_Open) {
                mruPanel.add(fRecentList, BorderLayout.CENTER);
            }
            else {
                mruPanel.add(new MWLabel(ResourceManager.getString ("dialog.nohistorylabel"),
                    1));
            }
            openPanel.add(mruPanel, BorderLayout.CENTER);

            MWPanel addBrowsePanel = new MWPanel( new FlowLayout(FlowLayout.RIGHT, 0, 0));
            addBrowsePanel.setInsets(new Insets(15, 0, 0, 0));
            // Browse button
            fOpenBrowseButton = new MWButton(sBrowseButtonLabel);
            fOpenBrowseButton.addActionListener(new BrowseOpenButtonListener());
            addBrowsePanel.add(fOpenBrowseButton);
            openPanel.add(addBrowsePanel, BorderLayout.SOUTH);

            tabPanel.addPanel(sTabPanelOpen, openPanel);
        }

        contentPane.add(tabPanel, BorderLayout.CENTER);
        // The New tab is always shown first.
        tabPanel.showPanel(0);

        setLayout(new MWBorderLayout());
        add(contentPane, BorderLayout.CENTER);
    }

    /**
     *   Parses the template info file; returns null on failure.
     */
    private TemplateParser parseTemplate() {
        String xmlLocalizedFile = null;
        TemplateParser templateParser = null;
        try {
            // Create new instance of TemplateParser here everytime because
            // the user may create a new template.
            templateParser = new TemplateParser();
            xmlLocalizedFile = sTemplateInfoPath+"templateinfo.xml";
            // Use the localized variant of the template file name.
            xmlLocalizedFile = FileUtils.getLocalizedFilename(xmlLocalizedFile);
            templateParser.parseTemplateInfo(xmlLocalizedFile);
        } catch (Exception parseException) {
            // Any failure while reading or parsing the template file yields null rather than an
            // exception.
            templateParser = null;
        }
        return templateParser;
    }
    //*---------------------------------------------------------------------*
    //*                        Utility Methods                              *
    //*---------------------------------------------------------------------*
    /**
     *   Gets suggested file name for the destination save file.
     *   the default directory is appended to the "untitled" filename.
     */
    public String getSuggestedFileName(String defaultDir) {
        int index = 0;
        // If slash not present at end of default directory, append one.
        if (!defaultDir.endsWith(sPathSep)) {
            defaultDir += sPathSep;
        }
        // Untitled file, so make sure the file isn't already present on disk.
        //    Given untitled1.fig, untitled2.fig...etc.
        for (;;) {
            String prefixName = defaultDir + "untitled";
            if (index > 0) {
                prefixName += index;
            }
            File fileName = new File(prefixName + ".fig");
            File fileName2 = new File(prefixName + ".m");
            if (!fileName.exists() && !fileName2.exists()) {
                return prefixName + ".fig";
            }
            index++;
        }
    }

    /**
     *   Validates the destination file and gives a dialog box with options
     *   Yes or No if the destination file entered by the user already exists.
     */
    public void validateDestinationFile(String btnLabel,
                                        String templateName,
                                        String destFile,
                                        boolean saveOption) {
        //
        // If an invalid filename, bring up a dialog stating the error.
        //
        int reply;
        boolean NO_ERROR = false;
        // A null or empty destination is rejected before any file check. Every rejection leaves
        // fResult unchanged, keeps the panel open and returns focus to the filename field.
        if ((destFile == null) || destFile.equalsIgnoreCase("")) {
            layoutAlertDialog(null, sSaveTitle, NO_DEST_WARN,
                1,
                "/com/mathworks/mwt/dialog/resources/erroricon.gif");
            fFilenameText.requestFocus();
            return;
        }
        //
        // Reject a destination that is a directory.
        File checkFile = new File(destFile);
        // A name that is an existing directory is rejected, since it cannot be used as the fig and
        // m file pair.
        if (checkFile.isDirectory()) {
            layoutAlertDialog(null, sSaveTitle, NO_FILE_WARN,
                1,
                "/com/mathworks/mwt/dialog/resources/erroricon.gif");
            fFilenameText.requestFocus();
            return;
        }
        String pathName = checkFile.getParent();
        String fileName = checkFile.getName();
        // If pathName equals null, that means the user only entered the fileName,
        //      so use the CWD as the path name.
        if (pathName == null)
            pathName = MatlabPath.getCWD();
        // If slash not present at end of path name, append one.
        if (pathName.endsWith(sPathSep) != true)
            pathName += sPathSep;
        // Test for the existence of the directory.
        checkFile = new File(pathName);
        if (checkFile.exists()) {
            // Ensure the user has write permission on the specified folder.
            // Create a temporary directory to test this out ... !
            File tempFile = new File(pathName + "tempdir");
            for (int i = 1; tempFile.exists(); i++)
                tempFile = new File(pathName + "tempdir" + i);
            if (tempFile.mkdir()) {
                tempFile.delete();
            }
            else {
                layoutAlertDialog(null, sSaveTitle,
                    "Error writing files. Check if " +
                     checkFile.getAbsolutePath() + " is read only.",
                    1);
                fFilenameText.requestFocus();
                return;
            }
        }
        else {
            layoutAlertDialog(null, sSaveTitle,
                checkFile.getAbsolutePath() + NO_DIR_WARN,
                1);
            fFilenameText.requestFocus();
            return;
        }
        //
        // Append the destination path name to the full file name.
        destFile = pathName + fileName;
        // Does destination file have an extension? If yes, then strip it, and
        // add an extension of fig and m file.
        int slashDot = destFile.lastIndexOf('.');
        // Strip an extension only when the last dot is inside the file name, not in a directory
        // name. For example, "/w/gui.fig" gives "/w/gui", while for "/a.b/gui" the dot is at index
        // 2, which is less than pathName.length() of 5, so nothing is stripped.
        if (slashDot >= pathName.length())
            destFile = destFile.substring(0,slashDot);
        File file1 = new File(destFile + ".fig");
        File file2 = new File(destFile + ".m");
        //
        // New (not overwriting) if neither the fig nor the m file
        // exists.
        if (!file1.exists() && !file2.exists()) {
            NO_ERROR = true;
        }
        else {
            // The fig or m file or both exist.
            reply = layoutAlertDialog(null, sSaveTitle,
                file1.getAbsolutePath()+ " or " + file2.getAbsolutePath() +
                " already exists.\nDo you want to replace it?",
                3);
            // Yes selected. Check if figure exist and is open, if not open, can
            // you write to it on disk ?
            if (reply == 3) {
                String guiName = file1.getAbsolutePath();
                // A GUI open in GUIDE is looked up by its .fig path. Saving over an open GUI is
                // refused even after the user answers Yes.
                if (LayoutEditor.isGUIOpen(guiName)) {
                    layoutAlertDialog(null, sSaveTitle, "File: \n"+file1.getAbsolutePath()+
                        "\nis already open in GUIDE. Cannot save to an open GUI.",
                        1,
                        "/com/mathworks/mwt/dialog/resources/erroricon.gif");
                    fFilenameText.requestFocus();
                    return;
                }
                else {
                    // Check if figure exist and is writable on disk.
                    if ((!file1.exists() || file1.canWrite()) && (!file2.exists() || file2.canWrite())) {
                        NO_ERROR = true;
                    }
                    else {
                        // Ask whether to overwrite the files that are not writable.
                        int reply2 = layoutAlertDialog(null, sSaveTitle,
                            file1.getAbsolutePath() +" or " + file2.getAbsolutePath()+
                            " is not writable on disk.\nDo you want to overwrite it?",
                            3);
                        if (reply2 == 3) {
                            NO_ERROR = true;
                        }
                        else if (reply2 == 4) {
                            fFilenameText.requestFocus();
                        }
                    }
                }
            }
            else if (reply == 4) {
                fFilenameText.requestFocus();
            }
        }
        // If there were no errors, store the selection and dismiss the panel.
        if (NO_ERROR) {
            fResult = new SelectionResult(btnLabel, templateName,
                                          file1.getAbsolutePath(), saveOption);
            close();
        }
    }

    /**
     * Displays the Alert Dialog.
     * @param frame MWFrame
     * @param title alert dialog title
     * @param message message to display
     * @param buttons alert button style
     */
    protected int layoutAlertDialog(MWFrame frame, String title, String message,
        int buttons) {
        String sAlertIcon = "/com/mathworks/mwt/dialog/resources/alerticon.gif";
        return layoutAlertDialog(frame, title, message, buttons, sAlertIcon);
    }

    protected int layoutAlertDialog(MWFrame frame, String title, String message,
        int buttons, String iconPath) {
        MWFrame tempFrame;
        if (frame == null) {
            tempFrame = new MWFrame();
        }
        else {
            tempFrame = frame;
        }
        //Move the frame to correspond with the save dialog
        Rectangle rect = this.getBounds();
        // The alert frame covers this panel's bounds, shifted down by sDialogVIndent - 20, that is
        // 25 - 20 = 5 pixels.
        tempFrame.setBounds(rect.x, rect.y + sDialogVIndent - 20, rect.width, rect.height);
        MWAlert dlgAlert = new MWAlert(tempFrame, title, message, buttons, null,
            iconPath);
        dlgAlert.setVisible(true);
        // The frame is disposed after the alert, including a frame passed in by the caller.
        tempFrame.dispose();
        int reply = dlgAlert.getReply();
        return reply;
    }
    //*---------------------------------------------------------------------*
    //*                          GUIDETreeList Classes                      *
    //*---------------------------------------------------------------------*

    /**
     * Struct of the selection result.
     */
    private class SelectionResult {
        String fBtnLabel;
        String fTemplateFileName;
        String fDestFileName;
        boolean fSaveFlag;
        public SelectionResult(String btnLabel, String templateFileName,
                               String destFileName, boolean saveFlag) {
            fBtnLabel = btnLabel;
            fTemplateFileName = templateFileName;
            fDestFileName = destFileName;
            fSaveFlag = saveFlag;
        }
        public String getButtonLabel() {
            return fBtnLabel;
        }
        public String getTemplateFileName() {
            return fTemplateFileName;
        }
        public String getDestFileName() {
            return fDestFileName;
        }
        public boolean isSaveOn() {
            return fSaveFlag;
        }
    }
    /**
     * Returns the selection result.
     */
    public SelectionResult getResult() {
        return fResult;
    }
    /**
     * Set the destination filename for opening a file.
     */
    public void setSelectionResult(String destFile) {
        if(null != fRecentList)
            fRecentList.repaint();
        // A null path leaves fResult unchanged. The result takes the Browse label, no template and
        // saving off, and this method does not dismiss the panel.
        if (null != destFile) {
            fResult = new SelectionResult(sBrowseButtonLabel, null, destFile, false);
        }
    }
    /**
     * Set the destination filename for saving a file.
     */
    public void setSaveDestination(String destFile) {
        if(null != fTemplatesList)
            fTemplatesList.repaint();
        // A null path leaves the filename field unchanged.
        if (null != destFile) {
            fFilenameText.setText(destFile);
        }
    }
    /**
     * Single-selection list that remembers its last selected index.
     */
    private class GUIDETreeList extends MWTList implements FocusListener {
      int fLastSelectedIndex = 0;

      public GUIDETreeList(boolean b) {
        super(b);
        setMultiSelection(false);
        setWholeItemSelect(true);
        addFocusListener(this);
        setHiliteItemHilite(true);
        setFont(new Font("Dialog", Font.PLAIN, 12));
      }
      public boolean isFocusTraversable() {
        return true;
      }
      public void focusGained(FocusEvent fe) {

      }
      public void focusLost(FocusEvent fe) {
      }
      public void setLastSelectedIndex(int lastSelectedIndex) {
          fLastSelectedIndex = lastSelectedIndex;
      }
      public int getLastSelectionIndex() {
        return fLastSelectedIndex;
      }
    }
    /**
     * GUIList listener implements ActionListener and ItemListener classes. This class
     * determines if the user made a selection by double-clicking,
     * ENTER-key-pressing on an item.
     */
    private class GUIDETreeListListener implements ActionListener, ItemListener {
        public GUIDETreeListListener() {
             super();
        }
        public void actionPerformed(ActionEvent ae) {
            //
            // We only get here if an item was double clicked
            // or user pressed enter.
             GUIDETreeList templateList = (GUIDETreeList)ae.getSource();
             int index = templateList.getFirstSelectedItem() -
                            templateList.getFirstItem();
             if (templateList.equals(fTemplatesList)) {
                 if (index >= 0 && index < templateList.getRows()) {
                     // Save off the file name of the template
                     String valueToSet = fTemplates[index].getFilename();
                     String destFile = fFilenameText.getText();
                     // Raising actionFlag makes the OK listener swallow the next press while its
                     // label is the OK label. That press then only clears the flag and does not
                     // act on the selection again.
                     actionFlag = true;
                     // Store the checkbox state on every accept so the next dialog opens with the
                     // same save setting.
                     sSaveState = fSaveOption.getState();
                     if (sSaveState) {
                         // Validate the destination file before saving.
                             validateDestinationFile(sOKButtonLabel, valueToSet, destFile,
                               sSaveState);
                     }
                     else {
                         fResult = new SelectionResult(sOKButtonLabel, valueToSet, "", sSaveState);
                         close();
                     }
                 }
            }
            else if (templateList.equals(fRecentList)) {
                 if (index >= 0 && index < templateList.getRows()) {
                    String valueToSet = templateList.getItemString(templateList.getFirstSelectedItem());
                    fResult = new SelectionResult(sOpenButtonLabel, null, valueToSet, false);
                 }
                 close();
             }
        }
        public void itemStateChanged(ItemEvent ie) {
            GUIDETreeList templateList = (GUIDETreeList)ie.getSource();
            int index = templateList.getFirstSelectedItem() -
                            templateList.getFirstItem();
            // A negative index means the selection was cleared. The remembered position is
            // selected again, so the list is not left with nothing selected.
            if (index < 0) {
                int previousIndex = templateList.getLastSelectionIndex();
                templateList.selectItem(templateList.getFirstItem() + previousIndex);
            }
            else {
                templateList.setLastSelectedIndex(index);
                if (templateList.equals(fTemplatesList)) {
                    // A preview that fails to load is ignored and the previous image stays.
                    try {
                        fImagePreviewPane.setImage( fTemplates[index].getPreview());
                        fImagePreviewPane.repaint();
                    } catch (Exception e) {}
                }
            }
        }
    }
    //*---------------------------------------------------------------------*
    //*                          Listener Classes                           *
    //*---------------------------------------------------------------------*

    /**
     * Listener for the tab panel display.
     */
    private class TabPanelListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            MWTabPanel tabPanel = (MWTabPanel)ie.getSource();
            // The tab name decides the OK label, and OKButtonListener dispatches on that label.
            // The New tab always enables OK.
            if (tabPanel.getPanelName(tabPanel.getSelectedIndex()) ==  sTabPanelNew) {
                fOKButton.setLabel(sOKButtonLabel);
                fOKButton.invalidate();
                fOKButton.repaint();
                fOKButton.setEnabled(true);
                if (fTemplatesList != null){
                    fTemplatesList.requestFocus();
                }
            }
            else if (tabPanel.getPanelName(tabPanel.getSelectedIndex()) ==  sTabPanelOpen) {
                fOKButton.setLabel(sOpenButtonLabel);
                fOKButton.invalidate();
                fOKButton.repaint();
                // Without a recent list, either for the NEW origin or with an empty MRU, the Open
                // tab disables OK.
                if (fRecentList != null){
                    fOKButton.setEnabled(true);
                    fRecentList.requestFocus();
                }
                else {
                    fOKButton.setEnabled(false);
                }
            }
        }
    }
    //*---------------------------------------------------------------------*
    //*                           Button Listeners                          *
    //*---------------------------------------------------------------------*

    /**
     * Listener implements ActionListener class. This class
     * determines if the user made a selection on the OK (Button)
     */
    private class OKButtonListener implements ActionListener {
        public OKButtonListener() {
            super();
        }
        public void actionPerformed( ActionEvent ae ) {
            MWButton clicked = (MWButton)ae.getSource();
            String labelText = clicked.getLabel();
            // The button's current label, set by the tab listener, decides whether to create from
            // a template or open a recent file.
            if ( labelText == sOKButtonLabel ) {
              // A pending list action consumes exactly one OK press. The flag is reset here and
              // nothing else happens for that press.
              if (actionFlag) {
                  actionFlag = false;
              }
              else {
                //Get the values from the GUIDETreeList
                 try {
                     GUIDETreeList templateList = fTemplatesList;
                     int index = templateList.getFirstSelectedItem() -
                         templateList.getFirstItem();
                     if (index >= 0 && index < templateList.getRows()) {
                         String valueToSet = fTemplates[index].getFilename();
                         String destFile = fFilenameText.getText();
                         sSaveState = fSaveOption.getState();
                         if (sSaveState) {
                             //If it is requested to Save the stuff then
                             validateDestinationFile(labelText, valueToSet, destFile,
                                                     sSaveState);
                         }
                         else {
                             fResult = new SelectionResult(labelText, valueToSet, "", sSaveState);
                             close();
                         }
                     }
                 } catch (Exception e) {
                     // Fall back to a new layout editor if the selection fails.
                     LayoutEditor.newLayoutEditor();
                     close();
                 }
              }
            }
            else if (labelText == sOpenButtonLabel) {
                //Get the values from the GUIDETreeList
                GUIDETreeList templateList = fRecentList;
                int index = templateList.getFirstSelectedItem() -
                    templateList.getFirstItem();
                 // As with double-clicking, Open dismisses the panel even without a valid
                 // selection, keeping any earlier result.
                 if (index >= 0 && index < templateList.getRows()) {
                    String valueToSet = templateList.getItemString(templateList.getFirstSelectedItem());
                    fResult = new SelectionResult(labelText, null, valueToSet, false);
                 }
                 close();
            }
        }
    }

    /**
     * Listener implements ActionListener class. This class dismisses
     * the panel.
     */
    private class CancelButtonListener implements ActionListener {
        public CancelButtonListener() {
            super();
        }
        public void actionPerformed( ActionEvent ae ) {
            close();
        }
    }

    /**
     * Listener implements ActionListener class. This class
     * displays the help topic for the GUIDE templates.
     */
    private class HelpButtonListener implements ActionListener {
        public HelpButtonListener() {
            super();
        }
        public void actionPerformed( ActionEvent ae ) {
            // Context-sensitive help map under the documentation root. The help topic is looked up
            // by the key "guide_templates".
            String cshMap = MLHelpServices.getDocRoot() +
                            "/techdoc/creating_guis/creating_guis.map";
            MLHelpServices.cshDisplayTopic(QuickStartPanel.this, cshMap, "guide_templates");
        }
    }

    /**
     * Posts a callback requesting a browse for the save file name
     */
    private class BrowseSaveButtonListener implements ActionListener {
        public BrowseSaveButtonListener() {
            super();
        }
        public void actionPerformed( ActionEvent ae ) {
            // Only posts the request. A chosen path is applied through setSaveDestination.
            fCallback.setID(CallbackWithID.sBrowseForSave);
            fCallback.postCallback();
        }
    }

    /**
     * Posts a callback requesting a browse for a file to open
     */
    private class BrowseOpenButtonListener implements ActionListener {
        public BrowseOpenButtonListener() {
            super();
        }
        public void actionPerformed( ActionEvent ae ) {
            // Only posts the request. A chosen file is applied through setSelectionResult.
            fCallback.setID(CallbackWithID.sBrowseForOpen);
            fCallback.postCallback();
        }
    }

    /**
     * Listener for enable/disable filename and browse button if the save option is checked.
     */
    private class SaveOnCreateListener implements ItemListener {
        public SaveOnCreateListener() {
            super();
        }
        public void itemStateChanged(ItemEvent ie) {
            if (fSaveOption.getState()) {
                fFilenameText.setEnabled(true);
                fSaveBrowseButton.setEnabled(true);
            }
            else {
                fFilenameText.setEnabled(false);
                fSaveBrowseButton.setEnabled(false);
            }
        }
    }

    /**
     * Listener for enabling selection of the list of templates
     * based on selected template group.
     */
    private class TemplateGroupsListener implements ActionListener {
        public void actionPerformed( ActionEvent ae ) {
            int index =  fTemplateGroups.getSelectedIndex();
            // fTemplates is replaced along with the list, so list positions keep indexing the
            // group now shown. initSelection then selects and previews the first template.
            fTemplates = fTemplateParser.getTemplates(index);
            // Populate the GUIDETreeList widget with the template names
            fTemplatesList.removeAll();
            for (int i=0; i < fTemplates.length; i++) {
                fTemplatesList.add(fTemplates[i].getName());
                MWImageResource imageResource = new MWImageResource(sGUIDETmplIconPath);
                fTemplatesList.setItemIcon(fTemplatesList.getLastItem(), imageResource.getImage());
            }
            initSelection();
         }
    }

    /**
     * Callback that carries the ID of the event source.
     */
    private class CallbackWithID extends Callback {
        /** ID to keep track of event source. */
        private int fID = -1;
        /**
         * Sets and retrieves the ID of the event callback.
         */
        public int getID() {
            return (fID);
        }
        public void setID(int id) {
            fID = id;
        }
        // ID values for callback events.
        public static final int sBrowseForSave = 0;
        public static final int sBrowseForOpen = 1;
        public static final int sOKButtonPress = 2;
        public static final int sHelpButtonPress = 3;
        public static final int sCancelButtonPress = 4;
        public static final int sDialogDismissed = 5;
    }

    /** The ID attached to callback events. */
    private int fCallbackID = -1;
    /**
     * Returns the ID number attached to the callback of this component.
     * @return The callback ID.
     */
    public int getCallbackID() {
      return fCallback.getID();
    }

    //*---------------------------------------------------------------------*
    //*                          Miscellaneous                              *
    //*---------------------------------------------------------------------*
    /**
     *   Main method for testing dialogs.
     */
    public static void main(String args[]) {
        QuickStartPanel qsd = new QuickStartPanel(sStartup);
        qsd.setVisible( true );
    }
    public static QuickStartPanel getTestDialog() {
        QuickStartPanel qsd = new QuickStartPanel(sStartup);
        qsd.setVisible( true );
        return qsd;
    }
}
