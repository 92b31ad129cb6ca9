/*
 * Shows an RTF file read-only in a panel that docks into the MATLAB Desktop or sits in a
 * standalone frame. showInDesktop keeps one viewer per file name in a shared static table, so
 * asking for the same file again brings the existing viewer forward and rereads the file. Closing
 * the docked client removes its table entry and unregisters its background-color listener. If the
 * file cannot be read as RTF, the exception message is shown as wrapped plain text.
 */
package com.mathworks.toolbox.rptgen.tools;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Simple RTF viewer class that derives from docked desktop tool (DTClientBase).
 */

class RTFViewer extends DTClientBase implements PrefListener {
    /**
     * Supplies the group title that addToDesktop assigns to docked viewers.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.rptgen.tools.resources.RES_RTFViewer");
    /**
     * Maps file name strings to open viewers. showInDesktop creates it, addToDesktop adds entries
     * and DTCListener removes them, so a viewer stays in the table only while docked.
     */
    private static Hashtable sOpenViewers;

    /**
     * All viewers share this icon, which is loaded on the first docking.
     */
    private static Icon sIcon;

    private MJEditorPane fEditor;
    private String fFileName;

    /**
     * Creates a panel to graphically display RTF data.
     */
    public RTFViewer() {
        super();

        this.setLayout(new BorderLayout());
        setName("RTFViewer");

        this.fEditor = new MJEditorPane();
        this.fEditor.setEditable(false);

        // This registration is undone only by cleanup, which runs when the docked client closes.
        ColorPrefs.addColorListener("ColorsBackground", this);
        // Applies the current background color now, because prefChanged only reacts to later
        // changes.
        setColors();

        JScrollPane sPane = new MJScrollPane();
        sPane.getViewport().add(this.fEditor);
        this.add(sPane, BorderLayout.CENTER);
    }

    /**
     * Creates a panel to graphically display RTF data.
     * @param fileName - RTF File to display.
     */
    public RTFViewer(final String fileName) {
        // The editor must exist before setFileName loads content into it.
        this();
        setFileName(fileName);
    }

    /**
     * Wrap this class in a Frame for non-Desktop display
     */
    private MJFrame frameify() {
        MJFrame rFrame = new MJFrame();
        rFrame.setSize(480, 256);

        rFrame.getContentPane().setLayout(new BorderLayout());
        rFrame.getContentPane().add(this, BorderLayout.CENTER);

        // Display
        rFrame.setVisible(true);

        // Create title based on the title of the RTFViewer
        rFrame.setTitle(getPreferredTitle());
        // Closing the window disposes the frame.
        rFrame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);

        return rFrame;
    }

    /**
     * Adds this viewer to the MATLAB Desktop as a client.
     */
    private void addToDesktop() {
        this.putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);

        if (sIcon == null) {
            // Load the shared icon once
            sIcon = new ImageIcon(this.getClass().getResource(
                "/com/mathworks/toolbox/rptgencore/gui/resources/ReportGenerator.gif"));
        }
        this.setIcon(sIcon);

        // Lets several viewers, one per file, be docked at the same time.
        this.setMultipleInstances(true);
        this.setGroup(sRes.getString("group.title"));

        MLDesktop sDesktop = MLDesktop.getInstance();
        // The DTCListener removes this viewer from the table when the client is closed.
        sDesktop.addClient(this, getPreferredTitle(), true, null, true, new DTCListener());

        // The key is the same string that clientClosed later removes through getFileName.
        sOpenViewers.put(fFileName, this);

    }

    /**
     * Shows the viewer for the given file in the MATLAB Desktop, reusing
     * an already open viewer for that file if there is one.
     */

    public static RTFViewer showInDesktop(String fileName) {

        RTFViewer viewer = null;

        // The table starts empty, so the lookup is skipped on the first call.
        if (sOpenViewers == null) {
            sOpenViewers = new Hashtable(16);
        } else {
            viewer = (RTFViewer) sOpenViewers.get(fileName);
        }

        if (viewer == null) {

            viewer = new RTFViewer(fileName);

            viewer.addToDesktop();
        } else {
            // Reloads the file so the reused viewer shows its current contents.
            MLDesktop.getInstance().showClient(viewer, null, true);
            viewer.setFileName(fileName);
        }

        return viewer;
    }

    /**
     * The title is the full path, while the short title is only the last name part, for example
     * "out/report.rtf" gives "report.rtf".
     */
    private String getPreferredTitle() {
        return getFileName();
    }

    private void setFileName(String fileName) {

        this.fFileName = fileName;

        setShortTitle((new File(getFileName()).getName()));

        FileInputStream sReader = null;
        try {
            sReader = new FileInputStream(fileName);
            RTFEditorKit sKit = new RTFEditorKit();
            // Setting the kit gives the pane a new document, so the read at offset 0 fills an
            // empty document.
            this.fEditor.setEditorKit(sKit);
            sKit.read(sReader, this.fEditor.getDocument(), 0);
            sReader.close();
        } catch (Exception e) {
            // Any failure, such as a missing file, switches to wrapped plain text so the error
            // message stays readable.
            this.fEditor.setEditorKit(MJEditorPane.createEditorKitForContentType("text/plain"));
            this.fEditor.setWrapping(true);


            this.fEditor.setText(e.getLocalizedMessage());
        } finally {
            if (sReader != null) {
                try {
                    sReader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private String getFileName() {
        // A null name becomes "", which keeps the File and title calls in setFileName from failing
        // on null.
        if (fFileName == null) {
            return "";
        }
        return fFileName;
    }

    private class DTCListener extends DTClientAdapter {
        @Override
        public void clientClosed(DTClientEvent event) {
            // The null check covers the case where no viewer was ever opened through
            // showInDesktop.
            if (sOpenViewers != null)
                sOpenViewers.remove(getFileName());

            cleanup();
            super.clientClosed(event);
        }

    }

    private void cleanup() {
        ColorPrefs.removeColorListener("ColorsBackground", this);
    }

    private void setColors() {
        this.fEditor.setBackground(ColorPrefs.getBackgroundColor());
    }

    public void prefChanged(PrefEvent e) {
        // Other color preference keys are ignored.
        if (e.getPrefKey().equals("ColorsBackground")) {
            setColors();
        }
    }

}
