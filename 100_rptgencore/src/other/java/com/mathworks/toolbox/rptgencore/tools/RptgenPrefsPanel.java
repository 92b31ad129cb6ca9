/*
 * Builds a Swing panel for Report Generator preferences and supplies static methods that read and
 * write those preferences through Prefs. The panel puts a per-output-format section above a
 * section with two boolean checkboxes. Each control's listener writes its change straight to the
 * current OutputFormat or to Prefs, and each section's initializePrefsPanel copies the stored
 * values back into its controls. getViewCommand resolves a per-extension command template that
 * holds a file-name placeholder, storing a default the first time, and getViewCommandByFile puts a
 * real file name in place of that placeholder. createPrefsPanel keeps one shared instance in a
 * static field.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.rptgencore.output.ImageFormat;
import com.mathworks.toolbox.rptgencore.output.OutputFormat;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**
 * Panel to enable setting of Report Generator preferences via
 * Matlab Preferences dialog.
 */
public class RptgenPrefsPanel extends MJPanel {

    /**
     * Resource bundle for messages
     */
    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.rptgencore.tools.resources.RES_RptgenPrefsPanel");

    /**
     * Placeholder that every view command template contains; getViewCommandByFile replaces each
     * occurrence with the file name.
     */
    private static final String VIEW_KEY =
            "%<FileName>";

    private static final String VIEW_CMD_TXT =
            "edit('" + VIEW_KEY + "');";

    private static final String VIEW_CMD_WEB =
            "web(rptgen.file2urn('" + VIEW_KEY + "'));";

    private static final String VIEW_CMD_DOC =
            "docview('" + VIEW_KEY + "','UpdateFields');";

    /**
     * The leading "!" makes MATLAB pass the rest to the operating system shell; the double quotes
     * keep a name with spaces as one argument, and the trailing "&" lets the shell return without
     * waiting for the viewer.
     */
    private static final String VIEW_CMD_SYS =
            "! \"" + VIEW_KEY + "\" &";

    private static final String VIEW_CMD_OPEN =
            "open('" + VIEW_KEY + "');";

    private static final String RUNTIMEANIMATE =
            "rptgen.runtimeanimate";

    private static final String V1COMPATIBILITY = "rptgen.v1compatibility";

    /**
     * Cached panel handed out by createPrefsPanel; once it is built, later calls get the same
     * panel and controls.
     */
    private static MJPanel fPrefsPanel = null;

    public RptgenPrefsPanel() {
        super(new BorderLayout(5, 5));
        add(new OutputFormatPanel(), BorderLayout.NORTH);
        add(new MiscPrefsPanel(), BorderLayout.CENTER);
    }

    /**
     * Builds the panel only on the first call, while fPrefsPanel is still null, and returns the
     * cached one after that.
     */
    public static MJPanel createPrefsPanel() {
        if (fPrefsPanel == null) {
            fPrefsPanel = new RptgenPrefsPanel();
        }
        return fPrefsPanel;
    }

    /**
     * The panel class must be registered under the name before the dialog is asked to show that
     * same name.
     */
    public static void showPrefsDialog() {
        String name = "Report Generator";
        MLPrefsDialogServices.registerPanel(name, RptgenPrefsPanel.class.getName());
        MLPrefsDialogServices.showPrefsDialog(name);
    }

    /**
     * Empty because every control saves its value as soon as its listener fires, so nothing is
     * left to commit.
     */
    public static void commitPrefsChanges(boolean okIfNotVisible) {
    }

    /**
     * Shows the panel in its own window, which is disposed on close; adding the panel to the frame
     * takes it out of any container it was already in, since a Swing component has only one
     * parent.
     */
    public void frameify() {
        MJFrame frame = new MJFrame("RptgenPrefsPanel.java");
        frame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(this, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
        frame.toFront();
    }

    /**
     * Nested private class for UI of miscellaneous preferences
     */
    private class MiscPrefsPanel extends MJPanel {

        private MJCheckBox fControlV1Mode;
        private MJCheckBox fControlAnimate;

        /**
         * The listeners write to Prefs right away, and the closing initializePrefsPanel call loads
         * the stored values. setSelected does not fire ActionListeners, so loading does not write
         * the values back.
         */
        public MiscPrefsPanel() {
            fControlV1Mode = new MJCheckBox(sRes.getString("prop.v1compatibility"));
            fControlAnimate = new MJCheckBox(sRes.getString("prop.RuntimeAnimate"));

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createTitledBorder(sRes.getString("title.MiscPrefs")));

            add(fControlV1Mode);
            fControlV1Mode.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            setV1Compatibility(fControlV1Mode.isSelected());
                        }
                    });

            add(fControlAnimate);
            fControlAnimate.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            setRuntimeAnimate(fControlAnimate.isSelected());
                        }
                    });

            initializePrefsPanel();
        }

        /**
         * Can be called again at any time to bring the checkboxes back in line with Prefs.
         */
        public void initializePrefsPanel() {
            fControlV1Mode.setSelected(getV1Compatibility());
            fControlAnimate.setSelected(getRuntimeAnimate());
        }
    }

    /**
     * Nested private class for UI of per-format preferences
     */
    private class OutputFormatPanel extends MJPanel {

        /**
         * Format whose settings the controls show and edit. Every listener below writes into it,
         * the ID combo replaces it, and it starts as the "html" format.
         */
        private OutputFormat fFormat;

        private MJComboBox fControlID;
        private MJTextField fControlExtension;
        private MJComboBox fControlImageSL;
        private MJComboBox fControlImageSF;
        private MJComboBox fControlImageHG;
        private MJCheckBox fControlVisible;
        private MJComboBox fControlViewCmd;
        private MJButton fReset;

        public OutputFormatPanel() {
            super(new GridBagLayout());

            fFormat = OutputFormat.getFormat("html");
            fControlID = new MJComboBox(OutputFormat.listAllFormats());
            fControlExtension = new MJTextField("");
            fControlImageSL = new MJComboBox(ImageFormat.getAllFormatsSL());
            fControlImageSF = new MJComboBox(ImageFormat.getAllFormatsSF());
            fControlImageHG = new MJComboBox(ImageFormat.getAllFormatsHG());
            fControlVisible = new MJCheckBox(sRes.getString("prop.Visible"));
            // The combo is made editable further down, so a typed command is accepted and
            // initializePrefsPanel can show a stored command that is not one of these four, such
            // as the open command.
            fControlViewCmd = new MJComboBox(
                    new String[]{
                        VIEW_CMD_TXT,
                        VIEW_CMD_WEB,
                        VIEW_CMD_DOC,
                        VIEW_CMD_SYS
                    });


            fReset = new MJButton(sRes.getString("action.Reset"));

            // Labels in column 0 keep their natural size, while controls in column 1 stretch
            // across and take all extra width through weightx 1.
            GridBagConstraints leftConstraints = new GridBagConstraints();
            leftConstraints.gridx = 0;
            leftConstraints.fill = GridBagConstraints.NONE;
            leftConstraints.anchor = GridBagConstraints.NORTHWEST;
            leftConstraints.weightx = 0;

            GridBagConstraints rightConstraints = new GridBagConstraints();
            rightConstraints.gridx = 1;
            rightConstraints.fill = GridBagConstraints.HORIZONTAL;
            rightConstraints.anchor = GridBagConstraints.NORTHWEST;
            rightConstraints.weightx = 1;

            setBorder(BorderFactory.createTitledBorder(sRes.getString("title.FormatOptions")));

            leftConstraints.gridy = 0;
            rightConstraints.gridy = 0;
            add(new MJLabel(sRes.getString("prop.FormatID")), leftConstraints);
            add(fControlID, rightConstraints);
            fControlID.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Switching formats replaces fFormat and reloads every control, so
                            // later edits go to the newly chosen format.
                            fFormat = (OutputFormat) fControlID.getSelectedItem();
                            initializePrefsPanel();
                        }
                    });

            leftConstraints.gridy++;
            rightConstraints.gridy = leftConstraints.gridy;

            leftConstraints.gridy++;
            rightConstraints.gridy = leftConstraints.gridy;
            add(new MJLabel(sRes.getString("prop.Extension")), leftConstraints);
            add(fControlExtension, rightConstraints);
            // The extension is stored when Enter is pressed or when focus leaves the field; the
            // view command is stored again with it, so both reach the format at the same moment.
            fControlExtension.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fFormat.setExtension(fControlExtension.getText());
                            fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
                        }
                    });
            fControlExtension.addFocusListener(
                    new FocusListener() {
                        public void focusGained(FocusEvent e) {
                        }

                        public void focusLost(FocusEvent e) {
                            fFormat.setExtension(fControlExtension.getText());
                            fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
                        }
                    });

            leftConstraints.gridy++;
            rightConstraints.gridy = leftConstraints.gridy;
            add(new MJLabel(sRes.getString("prop.ImageFormatSL")), leftConstraints);
            add(fControlImageSL, rightConstraints);
            fControlImageSL.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fFormat.setImageFormatSL(
                                    (ImageFormat) fControlImageSL.getSelectedItem());
                        }
                    });

            leftConstraints.gridy++;
            rightConstraints.gridy = leftConstraints.gridy;
            add(new MJLabel(sRes.getString("prop.ImageFormatSF")), leftConstraints);
            add(fControlImageSF, rightConstraints);
            fControlImageSF.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fFormat.setImageFormatSF(
                                    (ImageFormat) fControlImageSF.getSelectedItem());
                        }
                    });

            leftConstraints.gridy++;
            rightConstraints.gridy = leftConstraints.gridy;
            add(new MJLabel(sRes.getString("prop.ImageFormatHG")), leftConstraints);
            add(fControlImageHG, rightConstraints);
            fControlImageHG.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fFormat.setImageFormatHG(
                                    (ImageFormat) fControlImageHG.getSelectedItem());
                        }
                    });

            // The blank label fills the left column so the checkbox lines up with the controls
            // above it.
            leftConstraints.gridy++;
            rightConstraints.gridy = leftConstraints.gridy;
            add(new MJLabel(""), leftConstraints);
            add(fControlVisible, rightConstraints);
            fControlVisible.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fFormat.setVisible(fControlVisible.isSelected());
                        }
                    });

            leftConstraints.gridy++;
            rightConstraints.gridy = leftConstraints.gridy;
            add(new MJLabel(sRes.getString("prop.ViewCommand")), leftConstraints);
            fControlViewCmd.setEditable(true);
            add(fControlViewCmd, rightConstraints);
            fControlViewCmd.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fFormat.setViewCommand(fControlViewCmd.getSelectedItem().toString());
                        }
                    });

            leftConstraints.gridy++;
            rightConstraints.gridy = leftConstraints.gridy;
            add(new MJLabel(""), leftConstraints);
            add(fReset, rightConstraints);
            fReset.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Restores the format's defaults and then reloads the controls;
                            // without the reload they would still show the old values.
                            fFormat.resetToDefaults();
                            initializePrefsPanel();
                        }
                    });

            initializePrefsPanel();
        }

        /**
         * Returns without doing anything when no format is selected. JComboBox.setSelectedItem
         * fires an action event, so loading the combos also runs their listeners, which store the
         * values just read.
         */
        public void initializePrefsPanel() {
            if (fFormat == null) {
                return;
            }
            fControlID.setSelectedItem(fFormat);
            fControlExtension.setText(fFormat.getExtension());
            fControlImageSL.setSelectedItem(fFormat.getImageFormatSL());
            fControlImageSF.setSelectedItem(fFormat.getImageFormatSF());
            fControlImageHG.setSelectedItem(fFormat.getImageFormatHG());
            fControlVisible.setSelected(fFormat.getVisible());
            fControlViewCmd.setSelectedItem(fFormat.getViewCommand());
        }
    }

    /**
     * Asks MATLAB through mtFeval whether it runs as a deployed application and reads the first
     * element of the boolean array result. Any exception, such as MATLAB being unavailable or the
     * result having another type, leaves the answer false.
     */
    private static boolean isDeployed() {
        boolean ret = false;
        try {
            ret = ((boolean[]) Matlab.mtFeval("isdeployed", new Object[0], 0))[0];
        } catch (Exception e) {
            /* assume not deployed */
        }

        return ret;
    }

    /**
     * Reads the preference "rptgen.viewcmd.<format>". If it is unset, picks a default by
     * case-insensitive extension and stores it. For example, "PDF" looks up rptgen.viewcmd.pdf;
     * when that is empty it gets the open command, which is then saved.
     */
    public static String getViewCommand(String format) {

        String prefName = makeViewCommandPrefString(format);
        String ret = Prefs.getStringPref(prefName, "");

        // A null result and an empty result both count as "not set yet".
        if ((ret == null) || (ret.length() == 0)) {
            // An empty format, which is what a file without an extension yields, opens in the
            // editor.
            if (format.equalsIgnoreCase("")) {
                ret = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("xml")) {
                ret = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("sgml")) {
                ret = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("txt")) {
                ret = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("m")) {
                ret = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("fo")) {
                ret = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("tex")) {
                ret = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("latex")) {
                ret = VIEW_CMD_TXT;
            } else if (format.equalsIgnoreCase("rtf")) {
                ret = VIEW_CMD_DOC;
            } else if (format.equalsIgnoreCase("doc")) {
                // Unlike rtf, doc files are opened by docview without the 'UpdateFields' argument.
                ret = "docview('" + VIEW_KEY + "');";
            } else if (format.equalsIgnoreCase("htm")) {
                ret = VIEW_CMD_WEB;
            } else if (format.equalsIgnoreCase("html")) {
                ret = VIEW_CMD_WEB;
            } else if (format.equalsIgnoreCase("pdf")) {
                ret = VIEW_CMD_OPEN;
            } else if (format.equalsIgnoreCase("mif")) {
                ret = VIEW_CMD_SYS;
            } else if (format.equalsIgnoreCase("dvi")) {
                // dvi files go to the xdvi program through the shell, run in the background.
                ret = "! xdvi \"" + VIEW_KEY + "\" &";
            } else if (format.equalsIgnoreCase("ps")) {
                ret = VIEW_CMD_SYS;
            } else {
                // Any extension not listed above falls back to MATLAB's open command.
                ret = VIEW_CMD_OPEN;
            }

            // Storing the default means later calls and the panel read it from Prefs rather than
            // taking this branch again.
            setViewCommand(format, ret);
        }

        // The swap comes after the default has been stored, so only the returned value changes.
        // Because it compares the whole command text, an edited editor command is not swapped.
        if (isDeployed()) {
            // In deployed applications, use the web viewer instead of the editor.
            if (ret.equalsIgnoreCase(VIEW_CMD_TXT)) {
                ret = VIEW_CMD_WEB;
            }
        }

        return ret;
    }

    public static String getViewCommandByFile(String fileName) {
        // lastIndexOf takes the last dot, so "a.tar.gz" gives the extension "gz".
        int i = fileName.lastIndexOf(".");
        String ext = "";

        if ((i >= 0) && (i != fileName.length())) {
            ext = fileName.substring(i + 1);
        }

        // The file name is inserted between single quotes of a MATLAB command, so each apostrophe
        // is doubled, except in "!" shell escape commands, which take the name as is. For
        // "my'rep.html" the extension is "html" and the result is
        // web(rptgen.file2urn('my''rep.html'));. A name with no dot, or ending in a dot, gives an
        // empty extension and so the editor command.
        String cmd = getViewCommand(ext);
        // trim lets a shell command with leading spaces still count as a "!" command.
        return StringUtils.replaceAllStrings(cmd, VIEW_KEY, cmd.trim().startsWith("!")
                ? fileName : StringUtils.replaceAllStrings(fileName, "'", "''"));
    }

    public static void setViewCommand(String format, String command) {
        String prefName = makeViewCommandPrefString(format);
        Prefs.setStringPref(prefName, command);
    }

    /**
     * Lowercasing makes "HTML" and "html" share one preference key.
     */
    private static String makeViewCommandPrefString(String format) {
        return "rptgen.viewcmd." + format.toLowerCase();
    }

    /**
     * Stored under rptgen.v1compatibility; getV1Compatibility returns false until this has been
     * called.
     */
    public static void setV1Compatibility(boolean state) {
        Prefs.setBooleanPref(V1COMPATIBILITY, state);
    }

    public static boolean getV1Compatibility() {
        return Prefs.getBooleanPref(V1COMPATIBILITY, false);
    }

    /**
     * Returns true while the preference has never been set.
     */
    public static boolean getRuntimeAnimate() {
        return Prefs.getBooleanPref(RUNTIMEANIMATE, true);
    }

    public static void setRuntimeAnimate(boolean state) {
        Prefs.setBooleanPref(RUNTIMEANIMATE, state);
    }

    /**
     * Returns a pair: the help map file for "rptgen", then the topic ID for the output-formats
     * preferences page.
     */
    public static String[] getHelpInfo() {
        String[] helpInfo = {
            MLHelpServices.getMapfileName("rptgen", "rptgen"),
            "prefs.OutputFormats"
        };

        return helpInfo;
    }
}
