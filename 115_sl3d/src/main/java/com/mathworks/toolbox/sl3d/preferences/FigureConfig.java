/*
 * Builds the figure preferences page as one tab holding four group boxes: appearance, rendering,
 * recording and frame capture. All the descriptor arrays are static, so createPrefsPanel,
 * initPrefsPanel and commitPrefsChanges act on the same widgets. The two capture descriptors are
 * kept in their own fields so createPrefsPanel can link them: changing the file format rewrites
 * the extension of the capture file name.
 */
package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.SpinnerNumberModel;

public class FigureConfig extends PrefsPanel {

    private static FigureConfig sPrefsPanel = null;



    private static PrefsDescriptor[] sAppearanceDescriptor = {
	new BooleanPrefsDescriptor("ToolBar"), 
	new BooleanPrefsDescriptor("Tooltips"),
	new BooleanPrefsDescriptor("StatusBar"),
	new BooleanPrefsDescriptor("NavZones"), 
	new EnumPrefsDescriptor("NavPanel"),
	new EnumPrefsDescriptor("Triad"),
	new StringPrefsDescriptor("Position") };
    private static PrefsDescriptor[] sRenderingDescriptor = {
	new BooleanPrefsDescriptor("Antialiasing"),
	new BooleanPrefsDescriptor("Lighting"),
	new BooleanPrefsDescriptor("Transparency"),
	new BooleanPrefsDescriptor("Wireframe"),
	new BooleanPrefsDescriptor("Textures"),
	new EnumPrefsDescriptor("MaxTextureSize", new FlowLayout(
		FlowLayout.LEFT, 2, 2)) };
    /**
     * Record quality uses a spinner from 0 to 100 in steps of 1, starting at 50. Frame rate takes
     * a number, or auto or factory, which are quoted.
     */
    private static PrefsDescriptor[] sRecordingDescriptor = {
	new StringPrefsDescriptor("RecordFileName", new GridLayout(2, 1)),
	new StringPrefsDescriptor("RecordCompressMethod"),
	new SpinnerPrefsDescriptor("RecordCompressQuality",
		new SpinnerNumberModel(50, 0, 100, 1)),
	new AutoScalarNumberPrefsDescriptor("RecordFPS") };
    private static StringPrefsDescriptor sCaptureFileName = new StringPrefsDescriptor(
	    "CaptureFileName", new GridLayout(2, 1, 2, 2));
    private static EnumPrefsDescriptor sCaptureFileFormat = new EnumPrefsDescriptor(
	    "CaptureFileFormat", new FlowLayout(FlowLayout.LEFT, 2, 2));
    private static PrefsDescriptor[] sFrameCaptureDescriptor = {
	    sCaptureFileName, sCaptureFileFormat };
    /**
     * Each box gets a one-column grid and a null border, which the group box treats as no border
     * rather than a titled one.
     */
    private static PrefsDescriptor[] sFigureTabsDescriptor = {
	    new GroupBoxPrefsDescriptor("Appearance", sAppearanceDescriptor,
		    new MGridLayout(0, 1, 0, 3, 131072), null),
	    new GroupBoxPrefsDescriptor("Rendering", sRenderingDescriptor,
		    new MGridLayout(0, 1, 0, 3, 131072), null),
	    new GroupBoxPrefsDescriptor("Recording", sRecordingDescriptor,
		    new MGridLayout(0, 1, 0, 3, 131072), null),
	    new GroupBoxPrefsDescriptor("FrameCapture",
		    sFrameCaptureDescriptor, new MGridLayout(0, 1, 0, 3,
			    131072), null) };
    private static PrefsDescriptor[] sFigureConfigDescriptor = { new TabPrefsDescriptor(
	    "Figure", sFigureTabsDescriptor) };

    private static ResourceBundle sRes = ResourceBundle
	    .getBundle("com.mathworks.toolbox.sl3d.preferences.resources.RES_FigureConfig");

    public FigureConfig() {
	setLayout(new MGridLayout(0, 1, 10, 10, 131072));
    }

    static public MJPanel createPrefsPanel() {
	sPrefsPanel = null;
	sPrefsPanel = new FigureConfig();
	// This call must come before the listener is added, because the format combo exists only after
	// addPrefsWidget; before that, addActionListener does nothing.
	PrefsPanel.createPrefsPanel(sPrefsPanel, sRes, sFigureConfigDescriptor);
	/*
	 * Update the file-type extension when the capture file format changes.
	 */

	sCaptureFileFormat.addActionListener(new ActionListener() {
	    // This listener also runs when configPrefsWidget notifies listeners of the loaded
	    // selection, not only on user changes.
	    public void actionPerformed(ActionEvent event) {

		String name = sCaptureFileName.getText();
		String type = sCaptureFileFormat.getSelectedItemText();

		// Only the text after the last period is replaced, so frame.01.png with format tif becomes
		// frame.01.tif. A name with no period gains one, so frame becomes frame.tif.
		int period = name.lastIndexOf('.');
		String base = period != -1 ? name.substring(0, period) : name;

		sCaptureFileName.setText(base + "." + type);
	    }
	});

	return sPrefsPanel;

    }

    static public void initPrefsPanel() {
	PrefsPanel.initPrefsPanel(sRes, sFigureConfigDescriptor);
    }

    static public void commitPrefsChanges(boolean apply) {
	if (apply) {
	    PrefsPanel.commitPrefsChanges(sRes, sFigureConfigDescriptor);
	}
    }
    public static void installPrefs() {}
}
