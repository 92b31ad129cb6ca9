/*
 * Builds the target selection section: a target type combo with icons, an artifact panel with an
 * output file type combo, a base name field and library/executable radio buttons, and a row with a
 * generate-code-only checkbox and a build button. The constructor reads target, artifact,
 * generate-code-only and output file parameters into alias fields; getComponent then builds the
 * widgets from those values. Each widget listener updates its alias field and writes the matching
 * parameter back to the configuration. Output file parameters come in a mex and a grt pair, chosen
 * by whether the current target is a MEX target, and are reloaded when the target changes.
 * Visibility of the artifact controls depends on the target and the output file type.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.BuildAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Target selection section.
 */
public class TargetSelectionSection implements ProjectComponent, ChangeListener {
    static final String PARAM_TARGET_TAG   = "param.target";
    static final String PARAM_GENCODEONLY_TAG   = "param.grt.GenCodeOnly";
    
	/**
	 * Directory under the MATLAB root from which target icons are read.
	 */
	private static final String PLUGINDIRDIR = "/toolbox/coder/plugins/coder/resources";

    /**
     * Read during construction and written by every widget listener below.
     */
    private WritableConfiguration fConfig;

    // aliased model param values
    private String fTargetParamValue;
    /**
     * After loadTarget this never holds the MEX artifact value.
     */
    private String fArtifactParamValue;
    /**
     * Null until getArtifactPanel runs; loadOutputFile checks it because the constructor calls it
     * before any GUI exists.
     */
    private MJComboBox fOutputFileComponent = null;
    private String fOutputFileParamValue;
    private String fOutputSpecifiedParamValue;
    /**
     * Created eagerly so loadOutputFile can set its text before the panel is built; its document
     * listener is attached later in getArtifactPanel.
     */
    private MJTextField fOutputSpecifiedField = new MJTextField();
    private JLabel fOutputSpecifiedLabel;

    /**
     * Filled once in the constructor and read by the target combo renderer.
     */
    private Map<TargetType, Icon> fTargetIcons = new EnumMap<TargetType, Icon>(TargetType.class);
    private MJRadioButton fLibButton;
    private MJRadioButton fExeButton;
    /**
     * Non-null only after getComponent, and used by updateArtifactVisibility as the sign that the
     * artifact widgets exist.
     */
    private JPanel fArtifactPanel;

    /**
     * Created in getBuildPanel, which getComponent calls before its first updateArtifactVisibility
     * call, so it exists whenever that method gets past its null check.
     */
    private MJCheckBox fGenCodeOnly;
    private boolean fGenCodeOnlyParamValue;

    // Ctor
    public TargetSelectionSection (WritableConfiguration config)  {
        fConfig = config;
        // load the target icons
        for (TargetType target : TargetType.values()) {
            // Icons are loaded before loadTarget so the map is complete before any GUI is built.
            fTargetIcons.put(target, loadIcon(target.getIconName()));
        }

        loadTarget();
    }
    
    private static Icon loadIcon(String name) {
    	String toolboxdir = Matlab.matlabRoot();
    	File pluginDir = new File(toolboxdir + PLUGINDIRDIR);
    	// The icon file is looked up as the MATLAB root plus the plugin directory plus the icon
    	// name.
    	File launchIcon = new File(pluginDir, name);
    	// Use forward slash in the path so that ImageIcon won't remove it.
    	return new ImageIcon(launchIcon.getAbsolutePath().replace(File.separatorChar, '/'));
    }
    
    // Load target related parameters: Target, Artifact, GenCodeOnly and Output File.
    private void loadTarget() {
        // Get target type, falling back to MEX if it can't be read.
        try {
            // Any exception while reading falls back to the MEX target key.
            fTargetParamValue = fConfig.getParamAsString(PARAM_TARGET_TAG);
        } catch (Exception e) {
            fTargetParamValue = TargetType.MEX_CODE.getKey();
        }
        try {
            fArtifactParamValue = fConfig.getParamAsString("param.artifact");
        } catch (Exception e) {
            fArtifactParamValue = TargetArtifact.LIB.getParamValue();
        }
        // A mex artifact is replaced by a library artifact
        if (TargetArtifact.lookupParamValue(fArtifactParamValue) == TargetArtifact.MEX) {
            fArtifactParamValue = TargetArtifact.LIB.getParamValue();
        }
        try {
            // A missing or unreadable flag defaults to unchecked.
            fGenCodeOnlyParamValue = fConfig.getParamAsBoolean(PARAM_GENCODEONLY_TAG);
        } catch (Exception e) {
            fGenCodeOnlyParamValue = false;
        }

        // Must follow the target read, since the target decides which output file parameter pair
        // is loaded.
        loadOutputFile();
    }

    // When target selection changes, change the target model param value
    private void changeTarget() {

        // Update the target param.
        fConfig.setParamAsString(PARAM_TARGET_TAG, fTargetParamValue);
        // After a target switch the other parameter pair applies, for example switching from a MEX
        // target to another reads the grt pair and pushes it into the combo and field. The setText
        // call also fires the field's document listener, which writes the trimmed text back to the
        // new pair.
        loadOutputFile();
        
        // Artifact choices are hidden for MEX targets
        updateArtifactVisibility();
    }

    private void changeOutputFile() {
        // Writes to the pair for the current target, so a MEX target never changes the grt
        // setting.
        String param = (TargetType.isMexTarget(fTargetParamValue))
                        ? "param.mex.files.output" : "param.grt.files.output";
        fConfig.setParamAsString(param, fOutputFileParamValue);
        updateArtifactVisibility();
    }

    private void changeOutputFileSpecified() {
        String param = (TargetType.isMexTarget(fTargetParamValue))
                        ? "param.mex.outputfile" : "param.grt.outputfile";
        // Surrounding spaces are dropped only in the saved value, for example "  foo " is stored
        // as "foo" while the field still shows the spaces.
        fOutputSpecifiedParamValue = fOutputSpecifiedField.getText().trim();
        fConfig.setParamAsString(param, fOutputSpecifiedParamValue);
    }

    private void loadOutputFile() {
        // load parameter data from model
        String param1;
        String param2;
        // The mex pair is used for MEX targets and the grt pair for all others.
        if (TargetType.isMexTarget(fTargetParamValue)) {
            param1 = "param.mex.files.output";
            param2 = "param.mex.outputfile";
        } else {
            param1 = "param.grt.files.output";
            param2 = "param.grt.outputfile";
        }
        // Get output file type and specified base name.  These are assumed to be present.
        fOutputFileParamValue = fConfig.getParamAsString(param1);
        fOutputSpecifiedParamValue = fConfig.getParamAsString(param2);

        // Load the text in the GUI
        if (fOutputFileComponent != null) {
            // Combo items are display strings, so the parameter key is turned into its resource
            // string before selection.
            fOutputFileComponent.setSelectedItem(
                    fConfig.getResourceString(fOutputFileParamValue));
        }
       if (fOutputSpecifiedField != null) {
            fOutputSpecifiedField.setText(fOutputSpecifiedParamValue);
        }
    }


    /**
     * Adjust visibility of artifact panel
     */
    private void updateArtifactVisibility() {
        // Before getComponent builds the panel there are no widgets to show or hide.
        if (fArtifactPanel == null) {
            return;
        }

        final boolean isMexTarget = TargetType.isMexTarget(fTargetParamValue);
        // MEX targets hide both artifact choices and the generate-code-only option.
        fLibButton.setVisible(!isMexTarget);
        fExeButton.setVisible(!isMexTarget);
        fGenCodeOnly.setVisible(!isMexTarget);
        
        // Show/hide the text field for the specified basename.
        if (OutputFileType.isSpecified(fOutputFileParamValue)) {
            fOutputSpecifiedLabel.setVisible(true);
            fOutputSpecifiedField.setVisible(true);
        } else {
            fOutputSpecifiedLabel.setVisible(false);
            fOutputSpecifiedField.setVisible(false);
        }
    }

    //
    // ChangeListener methods
    //
    public void stateChanged (ChangeEvent e) {
        // one of the artifact buttons changed state
        if (fLibButton.isSelected()) {
            fArtifactParamValue = TargetArtifact.LIB.getParamValue();
        } else {
            fArtifactParamValue = TargetArtifact.EXE.getParamValue();
        }
        fConfig.setParamAsString("param.artifact", fArtifactParamValue);
    }

    //
    // ProjectComponent methods
    //
    public Component getComponent() {
        // Items follow TargetType.values() order, so a combo index is the same position in that
        // order that TargetType.getKeyOf receives.
        List<String> targetList = new ArrayList<String>();
        for (TargetType entry : TargetType.values()) {
            String type = entry.getKeyAsText(fConfig);
            targetList.add(type);
        }
        
        final MJComboBox targets = new MJComboBox(targetList);

        targets.setToolTipText(CoderResources.getString("target.desc.type"));
        // If the resource string is not in the list, indexOf gives -1 and the combo starts with no
        // selection.
        targets.setSelectedIndex(targetList.indexOf(fConfig.getResourceString(fTargetParamValue)));
        targets.setEditable(false);
        targets.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int index = targets.getSelectedIndex();
                fTargetParamValue = TargetType.getKeyOf(index);
                changeTarget();
            }
        });
        // show each target row with its icon and text.
        targets.setRenderer(new DefaultListCellRenderer()
            {
                // The icon is found by matching the displayed text against each target's text; a
                // value with no match keeps whatever icon the default renderer set.
                public Component getListCellRendererComponent(JList list, Object value,
                                                              int index, boolean isSelected, boolean cellHasFocus)
                {
                    Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    
                    for (TargetType target : TargetType.values()) {
                        String desc = target.getKeyAsText(fConfig);
                        if (desc.equals(value)) {
                            setIcon(fTargetIcons.get(target));
                            break;
                        }
                    }
                    
                    return c;
                }
            });

        // Three rows hold the target combo, the artifact panel and the build row, separated by
        // 4dlu gaps.
        FormLayout layout = new FormLayout(
        		"p, 3dlu, p:grow, 3dlu",
        		"p, 4dlu, p, 4dlu, p");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.addLabel(CoderResources.getString("target.label.type"), cc.xy(1, 1));
        builder.add(targets, cc.xy(3, 1));

        // Stored before updateArtifactVisibility runs below, since that method skips all work
        // while this field is null.
        fArtifactPanel = getArtifactPanel();
        builder.add(fArtifactPanel, cc.xyw(1, 3, 3));
        // The build row spans all four columns, including the trailing gap column.
        builder.add(getBuildPanel(), cc.xyw(1,  5,  4));

        // Sets the first visibility state from the loaded target and output file type.
        updateArtifactVisibility();
        return builder.getPanel();
    }

    private Component getBuildPanel() {
    	MJButton buildButton = new MJButton(new BuildAction(ProjectGUI.getInstance().getCurrentClient()));
    	// The action's icon is cleared so the button shows text only.
    	buildButton.setIcon(null);
    	
    	fGenCodeOnly = new MJCheckBox(CoderResources.getString("target.name.genCodeOnly"));
    	fGenCodeOnly.setToolTipText(CoderResources.getString("target.name.genCodeOnly.desc"));
    	fGenCodeOnly.setSelected(fGenCodeOnlyParamValue);
        // Every change event writes the checkbox state straight to the parameter.
        fGenCodeOnly.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
            	fGenCodeOnlyParamValue = fGenCodeOnly.isSelected();
            	fConfig.setParamAsBoolean(PARAM_GENCODEONLY_TAG, fGenCodeOnlyParamValue);
            }});
    	
    	FormLayout layout = new FormLayout("p:grow, 3dlu, p, 3dlu",
    			"p");
    	PanelBuilder builder = new PanelBuilder(layout);
    	CellConstraints cc = new CellConstraints();
    	builder.add(fGenCodeOnly, cc.xy(1, 1));
    	builder.add(buildButton, cc.xy(3, 1));
    	return builder.getPanel();
    }
    
    private static MJRadioButton getArtifactButton(TargetArtifact artifact) {
        MJRadioButton artifactButton = new MJRadioButton(artifact.getKeyAsText());
        artifactButton.setToolTipText(artifact.getToolTipText());
        return artifactButton;
    }

    /*
     * Return a panel showing targets artifact choices plus file name
     */
    private JPanel getArtifactPanel() {
        
        fLibButton = getArtifactButton(TargetArtifact.LIB);
        fExeButton = getArtifactButton(TargetArtifact.EXE);
        // Any artifact value other than EXE selects the library button.
        boolean exeSelected = (TargetArtifact.lookupParamValue(fArtifactParamValue) == TargetArtifact.EXE);
        fLibButton.setSelected(!exeSelected);
        fExeButton.setSelected(exeSelected);
        fLibButton.addChangeListener(this);
        ButtonGroup artifactGroup = new ButtonGroup();
        artifactGroup.add(fLibButton);
        artifactGroup.add(fExeButton);

        // Create the combo box for the output file type.
        List<String> targetList = new ArrayList<String>();
         // Same ordering rule as the target list: the combo index is what OutputFileType.getKeyOf
         // receives.
         for (OutputFileType entry : OutputFileType.values()) {
            String otype = entry.getKeyAsText(fConfig);
            targetList.add(otype);
        }

        fOutputFileComponent = new MJComboBox(targetList);
        fOutputFileComponent.setToolTipText(fConfig.getResourceString("param.files.output.desc"));
        fOutputFileComponent.setSelectedIndex(targetList.indexOf(fConfig.getResourceString(fOutputFileParamValue)));
        fOutputFileComponent.setEditable(false);
        fOutputFileComponent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int index = fOutputFileComponent.getSelectedIndex();
                fOutputFileParamValue = OutputFileType.getKeyOf(index);
                changeOutputFile();
            }
        });

        // Create the listener for the specified basename text field.
        fOutputSpecifiedField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate (DocumentEvent e) {
                    changeOutputFileSpecified();
                }
                public void removeUpdate (DocumentEvent e) {
                    changeOutputFileSpecified();
                }
                public void changedUpdate (DocumentEvent e) {
                    changeOutputFileSpecified();
                }
            });

        FormLayout layout
            = new FormLayout(
            		"p, 3dlu, p:grow",
            		"p,4dlu,p, 6dlu, p, 3dlu, p");
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setBorder(Utilities.getTitledBorder("target.artifact.title"));
        CellConstraints cc = new CellConstraints();

        builder.addLabel(CoderResources.getString("output.label"),    cc.xy (1,1));
        builder.add(fOutputFileComponent,  cc.xy (3,1));
        // The label is kept so updateArtifactVisibility can hide it together with the field.
        fOutputSpecifiedLabel = builder.addLabel(CoderResources.getString("output.specified.label"),  cc.xy (1,3));
        builder.add(fOutputSpecifiedField, cc.xy (3,3));
        builder.add(fLibButton,  cc.xyw (1,5,3));
        builder.add(fExeButton,  cc.xyw (1,7,3));

        return builder.getPanel();
    }

    public void dispose () {
    }

}
