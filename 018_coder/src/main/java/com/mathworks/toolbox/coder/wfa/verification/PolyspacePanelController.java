package com.mathworks.toolbox.coder.wfa.verification;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.StringSequence;
import com.mathworks.toolbox.coder.util.StringSequenceEvent;
import com.mathworks.toolbox.coder.util.StringSequenceListener;
import com.mathworks.toolbox.coder.wfa.build.GenerateCodeView;
import com.mathworks.util.ParameterRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * This is the single shared controller of the Polyspace panel. It handles the panel's action
 * events and copies verification output into the log document.
 */
public class PolyspacePanelController implements ActionListener, StringSequenceListener {
	/** the associated view */
	private final com.mathworks.toolbox.coder.wfa.verification.PolyspacePanelBuilder polyspacePanelBuilder;
	/**
	 * This is set by getInstance(app, ...) and cleared by dispose().
	 */
	private static com.mathworks.toolbox.coder.wfa.verification.PolyspacePanelController polyspacePanelController;

	/** identifiers of the property that will be saved in project files */
	// psCustomPrjState = true if the custom project config file is selected, false if the generated conf file will be used
	private static final String PS_CUSTOM_PROJECT_STATE 	="param.psCustomPrjState";
	// psCustomProjectFile = path of the custom project config file
	private static final String PS_CUSTOM_PROJECT_FILE 		="param.psCustomProjectFile";
	// psUniqueOutPutState = the result folder name shall be unique
	public static final String PS_UNIQUE_OUTPUT_STATE		="param.psUniqueOutPutState";
	// psOpenResultsState = open results after analysis
	private static final String PS_OPEN_RESULTS_STATE		="param.psOpenResultsState";
	// psOutputFolder = name of the results folder
	public static final String PS_OUTPUT_FOLDER_VALUE		="param.psOutputFolder";

	// if a configuration parameter must be backup or loaded, a unique key is associated to this parameter
	// ex: if a check box is checked => the parameter is set to 'true' and will be saved in the configuration set
	private static final String PS_CHECK_CONF_VALUE			= "param.psCheckConfValue";
	/**
	 * These option keys are the stored values of PS_CHECK_CONF_VALUE and correspond to indices 0,
	 * 1 and 2.
	 */
	private static final String PS_CHECK_CONF_OFF			= "option.psCheckConfValue.offCheckConfDlg";
	private static final String PS_CHECK_CONF_ONWARN		= "option.psCheckConfValue.onWarnCheckConfDlg";
	private static final String PS_CHECK_CONF_ONHALT		= "option.psCheckConfValue.onHaltCheckConfDlg";

	private static final String PS_PRODUCT_MODE_VALUE		= "param.psProductModeValue";
	// mode can be set to CodeProver or bugFinder
	private static final String PS_PRODUCT_MODE_CP			= "option.psProductModeValue.codeProver";
	private static final String PS_PRODUCT_MODE_BF 			= "option.psProductModeValue.bugFinder";

	/**
	 * The PS_QUICK_CONF_* option keys are the stored values of this parameter.
	 */
	private static final String PS_QUICK_CONF_VALUE			= "param.psQuickConfValue";
	private static final String PS_QUICK_CONF_PROJ			= "option.psQuickConfValue.proj";
	private static final String PS_QUICK_CONF_PROJ_MISRA_AGC= "option.psQuickConfValue.projMisraAGC";
	private static final String PS_QUICK_CONF_PROJ_MISRA_2004= "option.psQuickConfValue.projMisra2004";
	private static final String PS_QUICK_CONF_MISRA_AGC		= "option.psQuickConfValue.misraAgc";
	private static final String PS_QUICK_CONF_MISRA_2004	= "option.psQuickConfValue.misra2004";
	private static final String PS_QUICK_CONF_PROJ_MISRA_2012= "option.psQuickConfValue.projMisra2012";
	private static final String PS_QUICK_CONF_MISRA_2012	= "option.psQuickConfValue.misra2012";
	private static final String PS_QUICK_CONF_PROJ_MISRA_2012GC= "option.psQuickConfValue.projMisra2012gc";
	private static final String PS_QUICK_CONF_MISRA_2012GC	= "option.psQuickConfValue.misra2012gc";

	private static final String PS_QUICK_CONF_PROJ_MISRA_CPP= "option.psQuickConfValue.projMisraCpp";
	private static final String PS_QUICK_CONF_PROJ_JSF		= "option.psQuickConfValue.projJsf";
	private static final String PS_QUICK_CONF_MISRA_CPP	= "option.psQuickConfValue.misraCpp";
	private static final String PS_QUICK_CONF_JSF			= "option.psQuickConfValue.jsf";

	// the product mode selected by the user (0: CodeProver, 1: bugFinder)
	private int productModeValue;

	// the Quick Configuration selected by the user
	// C code:
	//   prjConfig = use the current configuration set as is.
	//   prjConfigPlusMisraAGC = use the current configuration set plus the MISRA AGC software safety profile
	//   MisraAGC = use the MISRA AGC software safety profile
	//   prjConfigPlusMisra2012 = use the current configuration set plus the MISRA C2012 software safety profile
	//   Misra2012 = use the MISRA C2012 software safety profile
	// C++ code:
	//   prjConfig = use the current configuration set as is.
	//   prjConfigPlusMisraCxx = use the current configuration set plus the MISRA Cxx software safety profile
	//   prjConfigPlusJsf = use the current configuration set plus the JSF dedicated profile
	//   misraCxx = use the MISRA Cxx software safety profile
	//   jsf = JSF dedicated profile
	private int quickConfValue;

	// the check configuration selected by the user
	// can be OFF, ONWARN, ONHALT (do not check, check and continue if error = warning, check and stop if an error occur)
	private int checkConfValue;

	// true if the custom configuration file is used
	private boolean customPrjState;

	// a unique output folder will be used -> the output folder will have a unique name
	private boolean uniqueOutPutState;

	// if the PolySpace product opens after Verification
	private boolean openResultsState;

	// the custom configuation file
	private String customProjectFile;

	// name of the results folder
	private String outputFolder;

	// C or C++
	private boolean isCpp;

	// the current coder application
	private CoderApp fApp;

	// Text Output Panel
	private Document document;

	// Hosting View Panel
	private GenerateCodeView generateCodeView;

	/**
	 * Creates the controller of the Polyspace panel.
	 * @param app the application
	 */
	private PolyspacePanelController(final CoderApp app, final TestOutputArea textOutput, Document doc, GenerateCodeView gcv) {
		fApp = app;
		isCpp = Utilities.isCPlusPlus(fApp.getModel().getConfiguration());
		document = doc;
		generateCodeView = gcv;
		// The builder is given the language only here. updateCurrentProject refreshes isCpp but
		// keeps this builder.
		polyspacePanelBuilder = new PolyspacePanelBuilder(isCpp, this);
	}

	/**
	 * If PolyspaceController exists, get it
	 * Otherwise, create it
	 * @param app is the current project
	 * @return a unique Polyspace Controller
	 */
	static public synchronized com.mathworks.toolbox.coder.wfa.verification.PolyspacePanelController getInstance(CoderApp app, TestOutputArea textOutput, Document doc, GenerateCodeView gcv) {
		// The output area, document and view are used only when the instance is first created.
		// Later calls keep the first ones and only switch the project and reload the settings.
		if (polyspacePanelController == null) {
			polyspacePanelController = new com.mathworks.toolbox.coder.wfa.verification.PolyspacePanelController(app, textOutput, doc, gcv);
		}
		// reset view elements and data elements if the current project has changed
		polyspacePanelController.updateCurrentProject(app);
		// load property values from project set
		polyspacePanelController.loadOrInitValues();
		// this call updates the view and must be called after loadOrInitValues
		polyspacePanelController.updatePolyspaceControls();
		return polyspacePanelController;
	}

    /** accessor to the unique instance of the class
	 * @return the unique instance of the class
	 */
	static public com.mathworks.toolbox.coder.wfa.verification.PolyspacePanelController getInstance() {
		// This returns null before the first getInstance(app, ...) call and after dispose().
		return polyspacePanelController ;
	}

	/**
	 * Document changes are made on the event dispatch thread. Output can arrive from MATLAB worker
	 * threads through StreamWriter, so those calls are queued with invokeLater, which keeps them
	 * in arrival order. The length is read when the insert runs, so text always goes at the
	 * current end.
	 */
	@Override
	public void insertedSequence(final StringSequenceEvent e) {
		// verify that the inserteString operation is not done in a worker thread
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				document.insertString(document.getLength(), e.getStringSection(), null);
			}
			catch (BadLocationException e1) {
				e1.printStackTrace();
			}
        }
		else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                    	document.insertString(document.getLength(), e.getStringSection(), null);
                    }
                    catch (BadLocationException e1) {
        				e1.printStackTrace();
        			}
                }
            });
		}
	}

	@Override
	public void removedSequence(StringSequenceEvent e) {}

	@Override
	public void updatedSequence(StringSequenceEvent e) {}

	/** gets the main dialog for the polyspace panel.
	 * @return the polyspace panel */
	public JComponent getComponent() {
		// fill the list of item to display in the polyspace Quick Configure Combo box
		polyspacePanelBuilder.getPSQuickConfCombo().removeAllItems();
		// The language is read from the current configuration each time, so the item list follows
		// a project switch even though the builder was created for the first project.
		String[] items = polyspacePanelBuilder.getPSQuickConfValues(Utilities.isCPlusPlus(fApp.getModel().getConfiguration()));
		for (int idx=0; idx < items.length; idx++) {
			polyspacePanelBuilder.getPSQuickConfCombo().addItem(items[idx]);
		}

		// display the selected item
		if ( getQuickConfMode() < items.length ) {
			polyspacePanelBuilder.getPSQuickConfCombo().setSelectedIndex( getQuickConfMode() );
		}

		return polyspacePanelBuilder.getPolyspacePane();
	}

	/** updates the polyspace's dialog components and constraints based on the current project and its state
	*/
	public void updatePolyspaceControls() {
		// display saved/associated values
		polyspacePanelBuilder.getPSProductModeCombo().setSelectedIndex(getProductMode());
		if (getQuickConfMode() < polyspacePanelBuilder.getPSQuickConfCombo().getItemCount())
			polyspacePanelBuilder.getPSQuickConfCombo().setSelectedIndex(getQuickConfMode());
		else
			// fall back to the first item if the saved index is out of range
			polyspacePanelBuilder.getPSQuickConfCombo().setSelectedIndex(0);
		polyspacePanelBuilder.getPSOutputDirField().setText(getOutputFolder());
		polyspacePanelBuilder.getPSCustomPrjCheck().setSelected(getCustomPrjState());
		polyspacePanelBuilder.getPSCustomPrjField().setText(getCustomProjectFile());
		polyspacePanelBuilder.getPSCheckConfCombo().setSelectedIndex(getCheckConfValue());
		polyspacePanelBuilder.getPSUniqueResFolderCheck().setSelected(getUniqueOutPutState());
		polyspacePanelBuilder.getPSOpenResultsCheck().setSelected(getOpenResultsState());

		// initialize view status
		polyspacePanelBuilder.getPSCustomPrjField().setEnabled(polyspacePanelBuilder.getPSCustomPrjCheck().isSelected());
		polyspacePanelBuilder.getPSCustomPrjBrowser().setEnabled(polyspacePanelBuilder.getPSCustomPrjCheck().isSelected());
	}

	/** resets information when a new project is opened
	 * based on the new project.
	 *
	 */
	public void updateCurrentProject(final CoderApp app) {
		fApp = app;
		isCpp = Utilities.isCPlusPlus(fApp.getModel().getConfiguration());
	}

	/** disposes of all the data stored by this controller.
	 */
	public void dispose() {
		// Only the shared reference is dropped. The next getInstance(app, ...) builds a new
		// controller and a new panel builder.
		polyspacePanelController = null;
	}

	/** gets the product mode (0:CodeProver, 1:bugFinder)
	 * @return the product mode
	 */
	public int getProductMode() {
		return productModeValue;
	}

	/** sets the product mode (0:CodeProver, 1:bugFinder)
	 * @param i the product mode
	 */
	public void setProductMode(int i) {
		this.productModeValue = i;
	}

	/** gets the quick configuration mode
	 * @return the quick configuration mode
	 */
	public int getQuickConfMode() {
		return quickConfValue;
	}

	/** sets the quick configuration mode
	 * @param i the quick configuration mode
	 */
	public void setQuickConfMode(int i) {
		this.quickConfValue = i;
	}

	/** gets the custom project file state
	 * @return the custom project file state
	 */
	public boolean getCustomPrjState() {
		return customPrjState;
	}

	/** sets the custom project file state
	 * @param b the value to set for the custom project file state
	 */
	public void setCustomPrjState(boolean b) {
		this.customPrjState = b;
	}

	/** gets the custom project file name
	 * @return the custom project file name
	 */
	public String getCustomProjectFile() {
		return customProjectFile;
	}

	/** sets the custom project file name
	 * @param s the custom project file to set
	 */
	public void setCustomProjectFile(String s) {
		this.customProjectFile = s;
	}

	/** gets the output folder name
	 * @return the output folder name
	 */
	public String getOutputFolder() {
		return outputFolder;
	}

	/** sets the output folder
	 * @param s the output folder to set
	 */
	public void setOutputFolder(String s) {
		this.outputFolder = s;
	}

	/** gets the output unique state
	 * @return the output folder automatically name with a unique name
	 */
	public boolean getUniqueOutPutState() {
		return uniqueOutPutState;
	}

	/** sets the output unique state
	 * @param b the value to set for the unique state
	 */
	public void setUniqueOutPutState(boolean b) {
		this.uniqueOutPutState = b;
	}

	/** gets the open results after Verification
	 * @return the open results after verification
	 */
	public boolean getOpenResultsState() {
		return openResultsState;
	}

	/** sets the open results state
	 * @param b the value to set for the open results state
	 */
	public void setOpenResultsState(boolean b) {
		this.openResultsState = b;
	}

	/** gets a consistent configuration state
	 * @return the checkConfValue
	 */
	public int getCheckConfValue() {
		return checkConfValue;
	}

	/** sets the consistent configuration state
	 * @param i the integer value to set for the consistent configuration state
	 */
	public void setCheckConfValue(int i) {
		this.checkConfValue = i;
	}

	/**
	 * Triggers on any event from the PS Dialog
	 */
	public void actionPerformed(ActionEvent evt) {
		// get event information
		String s = evt.getActionCommand();

		// Every action reads all panel fields and saves them through saveValues(), including the
		// pane toggle and the browse button. Any click therefore persists the current panel state.
		String codeGenerationName = fApp.getModel().getCompiledArtifactName();
		String projectWorkingFolder = fApp.getModel().getProjectWorkingFolder();

		// the verification settings name depends on the language
		String myCompilerSettings = "verificationSettings";
		if( Utilities.isCPlusPlus(fApp.getModel().getConfiguration())){
			myCompilerSettings = "cxxVerificationSettings";
		}

        String genCodeDir = "";
        // When no code has been generated, genCodeDir stays "" and new File("") does not exist.
        // Every action, including toggling the panes, then stops with the "no code found" message.
        File rootCodegenFolder = fApp.getModel().getLastOutputRoot();
        if( rootCodegenFolder != null ) {
            genCodeDir = rootCodegenFolder.getAbsolutePath();
        }
        File codegenDir = new File(genCodeDir);
        if (!codegenDir.exists()) {
			generateCodeView.closeOpenSheets();
			generateCodeView.activatePolyspaceTabbedLogPane();
			generateCodeView.getPolyspaceLogTextArea().setText(polyspacePanelBuilder.getPslinkMessage("codegenGuiNoCodeFound"));
			return;
		}

		// The combo shows localized labels, which are mapped to the tokens passed to
		// pslinkprivate. A label that matches neither case is passed on unchanged and leaves the
		// stored mode as it was.
		String ps_mode = polyspacePanelBuilder.getPSProductModeCombo().getSelectedItem().toString();
		if(polyspacePanelBuilder.getPslinkMessage("VerificationModeCodeProver").equals(ps_mode)){
			ps_mode ="CodeProver";
			setProductMode(0);
		} else if(polyspacePanelBuilder.getPslinkMessage("VerificationModeBugFinder").equals(ps_mode)){
			ps_mode = "bugFinder";
			setProductMode(1);
		}

		// Get the selected item and map to value accepted
		// by pslinkprivate.  Save the selected item
		String ps_verificationSettings = polyspacePanelBuilder.getPSQuickConfCombo().getSelectedItem().toString();
		// Indices are positions in the combo, which lists only C or only C++ items. C and C++
		// entries therefore reuse indices 1 to 4. An unmatched label is passed on as shown and
		// keeps the previous index.
		if (polyspacePanelBuilder.getPslinkMessage("cgVerificationSettingsInheritDlg").equals(ps_verificationSettings) ||
				polyspacePanelBuilder.getPslinkMessage("cgCxxVerificationSettingsInheritDlg").equals(ps_verificationSettings) ) {
			ps_verificationSettings ="PrjConfig";
			setQuickConfMode(0);
		} else if (polyspacePanelBuilder.getPslinkMessage("cgVerificationSettingsInheritAndMisraAGCDlg").equals(ps_verificationSettings)) {
			ps_verificationSettings ="PrjConfigAndMisraAGC";
			setQuickConfMode(1);
		} else if (polyspacePanelBuilder.getPslinkMessage("cgVerificationSettingsMisraAGCDlg").equals(ps_verificationSettings)) {
			ps_verificationSettings ="MisraAGC";
			setQuickConfMode(2);
		} else if (polyspacePanelBuilder.getPslinkMessage("cgVerificationSettingsInheritAndMisra2012AGCDlg").equals(ps_verificationSettings)) {
			ps_verificationSettings ="PrjConfigAndMisraC2012";
			setQuickConfMode(3);
		} else if (polyspacePanelBuilder.getPslinkMessage("cgVerificationSettingsMisra2012AGCDlg").equals(ps_verificationSettings)) {
			ps_verificationSettings ="MisraC2012";
			setQuickConfMode(4);
		} else if (polyspacePanelBuilder.getPslinkMessage("cgCxxVerificationSettingsInheritAndMisraDlg").equals(ps_verificationSettings)) {
			ps_verificationSettings ="PrjConfigAndMisraCxx";
			setQuickConfMode(1);
		} else if (polyspacePanelBuilder.getPslinkMessage("cgCxxVerificationSettingsInheritAndJsfDlg").equals(ps_verificationSettings)) {
			ps_verificationSettings ="PrjConfigAndJSF";
			setQuickConfMode(2);
		} else if (polyspacePanelBuilder.getPslinkMessage("cgCxxVerificationSettingsMisraDlg").equals(ps_verificationSettings)) {
			ps_verificationSettings ="MisraCxx";
			setQuickConfMode(3);
		} else if (polyspacePanelBuilder.getPslinkMessage("cgCxxVerificationSettingsJsfDlg").equals(ps_verificationSettings)) {
			ps_verificationSettings ="JSF";
			setQuickConfMode(4);
		}

		// Get the selected item and map to value accepted
		// by pslinkprivate.  Save the selected item
		String ps_checkConfig = polyspacePanelBuilder.getPSCheckConfCombo().getSelectedItem().toString();
		// Indices 0, 1 and 2 match the item order of the check-configuration combo and the option
		// keys used by loadOrInitValues and saveValues.
		if (polyspacePanelBuilder.getPslinkMessage("offCheckConfDlg").equals(ps_checkConfig)) {
			ps_checkConfig ="Off";
			setCheckConfValue(0);
		} else if (polyspacePanelBuilder.getPslinkMessage("onWarnCheckConfDlg").equals(ps_checkConfig)) {
			ps_checkConfig ="OnWarn";
			setCheckConfValue(1);
		} else if (polyspacePanelBuilder.getPslinkMessage("onHaltCheckConfDlg").equals(ps_checkConfig)) {
			ps_checkConfig ="OnHalt";
			setCheckConfValue(2);
		}

		// Get or save the output directory
		setOutputFolder(polyspacePanelBuilder.getPSOutputDirField().getText());

		// The stored folder keeps the $codegenName$ placeholder, and only the copy sent to MATLAB
		// is expanded. For example, "ps_$codegenName$" with artifact "foo" becomes "ps_foo".
		String psOutputDir = getOutputFolder();
		psOutputDir = psOutputDir.replace("$codegenName$", codeGenerationName);

		// Get uniqueness state and save current state
		setUniqueOutPutState(polyspacePanelBuilder.getPSUniqueResFolderCheck().isSelected());

		//openProjectManager
		setOpenResultsState(polyspacePanelBuilder.getPSOpenResultsCheck().isSelected());

		//enable PRJ configuration file
		setCustomPrjState(polyspacePanelBuilder.getPSCustomPrjCheck().isSelected());

		//set the PRJ configuration file
		setCustomProjectFile(polyspacePanelBuilder.getPSCustomPrjField().getText());

		// backup values
		saveValues();

		// Check if the previous set CustomPrjFile is valid :
		boolean validPrjConfigFile = getCustomPrjState() && isValidCustomProjectFile(Utilities.isCPlusPlus(fApp.getModel().getConfiguration()) ? "CPP" : "C", ps_mode);

		// This ends the whole Java process. The settings have already been saved above.
		if( s.equals("EXIT")) {
			System.exit(0);
		} else if( s.equals(polyspacePanelBuilder.getPslinkMessage("cgHiddenSettingsPush"))) {
			// The config pane's visibility drives both panes. The show icon is set when the panes
			// are about to be hidden, and the hide icon when they are about to be shown.
			boolean status = polyspacePanelBuilder.getConfigPane().isVisible();
			if (status)
				polyspacePanelBuilder.getPSFlippyButton().setIcon(CoderResources.getIcon("polyspace_show_16.png"));
			else
				polyspacePanelBuilder.getPSFlippyButton().setIcon(CoderResources.getIcon("polyspace_hide_16.png"));
			polyspacePanelBuilder.getConfigPane().setVisible(!status);
			polyspacePanelBuilder.getResultsPane().setVisible(!status);
		} else if( s.equals(polyspacePanelBuilder.getPslinkMessage("cgConfigSelectorLbl"))) {
			// The custom file field and its browse button are enabled only while the check box is
			// selected.
			polyspacePanelBuilder.getPSCustomPrjField().setEnabled(polyspacePanelBuilder.getPSCustomPrjCheck().isSelected());
			polyspacePanelBuilder.getPSCustomPrjBrowser().setEnabled(polyspacePanelBuilder.getPSCustomPrjCheck().isSelected());
		} else if (s.equals("")) {
			JFileChooser pathBrowser = new JFileChooser();
			// PSPRJ files
			String[] exts = new String[]{"psprj"};
			pathBrowser.setFileFilter(new FileNameExtensionFilter(polyspacePanelBuilder.getPslinkMessage("cgFilechooserFilter"), exts));
			int returnVal = pathBrowser.showOpenDialog(polyspacePanelBuilder);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				polyspacePanelBuilder.setPSCustomPrjField(pathBrowser.getSelectedFile().getAbsolutePath());
			}
		} else if(s.equals(polyspacePanelBuilder.getPslinkMessage("GUIprjConfPush"))) {
			// disable the buttons until the advanced settings call has completed
			polyspacePanelBuilder.getPSPrjConfButton().setEnabled(false);
			polyspacePanelBuilder.getPSRunVerifButton().setEnabled(false);

			// Output of the advanced-settings call is discarded. The two buttons are enabled again
			// from done() once the call returns.
			runPolyspaceAdvancedSettingsOnMatlab("pslinkprivate", null, 0, "codegenInterface",
            		"action", "advancedSettings",
					"codeGenFolder", genCodeDir,
					"verificationMode", ps_mode,
					"resultDir", psOutputDir,
					"addSuffixToResultDir", getUniqueOutPutState(),
					"openProjectManager", getOpenResultsState(),
					"checkConfigBeforeAnalysis", ps_checkConfig,
					"enablePrjConfigFile", validPrjConfigFile,
					"prjConfigFile", getCustomProjectFile(),
					myCompilerSettings, ps_verificationSettings);
		} else if(s.equals(polyspacePanelBuilder.getPslinkMessage("cgGuistartPush"))) {
			// update the log view
			generateCodeView.togglePolyspaceActionButtons(false);
			generateCodeView.closeOpenSheets();
			generateCodeView.addPolyspaceLogTab();
			generateCodeView.getPolyspaceLogTextArea().setText(polyspacePanelBuilder.getPslinkMessage("codegenHandleDelay"));

			// Add the suffix to the results directory
			int i = 0;
			File outDir = new File(psOutputDir);
			// prepend the working folder if the initial directory is not absolute
			if ( !outDir.isAbsolute() ) {
				outDir = new File(projectWorkingFolder + File.separator + psOutputDir);
			}
			// add suffix if the state is unique
			if (getUniqueOutPutState()) {
				// This probes numbered siblings until one is free. For example, if "ps" and "ps_1"
				// both exist, outDir becomes "ps_2".
				final String outDirBase = outDir.getPath();
				while (outDir.exists()) {
					i++;
					outDir = new File(outDirBase + "_" + i);
				}
			}
			// The status path is <outDir>/<codegenName>/.status/.status.txt. An existing file is
			// removed before the run so that the status shown afterwards cannot come from an
			// earlier run.
			File psStatusFile = new File(outDir + File.separator + codeGenerationName);
			psStatusFile = new File(psStatusFile + File.separator + ".status" + File.separator + ".status.txt");
			if (psStatusFile.exists()) {
				psStatusFile.delete();
			}

			runPolyspaceVerifOnMatlab(psStatusFile, "pslinkprivate", null, 0, "codegenInterface",
            		"action", "runVerif",
					"codeGenFolder", genCodeDir,
					"verificationMode", ps_mode,
					"resultDir", psOutputDir,
					"addSuffixToResultDir", getUniqueOutPutState(),
					"openProjectManager", getOpenResultsState(),
					"checkConfigBeforeAnalysis", ps_checkConfig,
					"enablePrjConfigFile", validPrjConfigFile,
					"prjConfigFile", getCustomProjectFile(),
					myCompilerSettings, ps_verificationSettings);
		}
	}

	/** test the validity of the custom project configuration file
	 * A customProjectFile is valid when:
	 *  - it is an absolute path
	 *  - it exists
	 *  - its -lang value matches expectedLang (bugFinder also accepts C-CPP)
	 * @param expectedLang the expected language for the customProjectFile
	 * @param mode the verification mode
	 * @return the status of the validity test
	 */
	private boolean isValidCustomProjectFile(String expectedLang, String mode) {
		// Both patterns are lowercase because they are matched against lowercased lines.
		final String patternPrjLang = "-lang\">";
		final String patternPrjConfig = "polyspace_project";

		// the detected language
		String detectedLang = null;
		// the status of the validity test
		boolean result = false;
		// the file path to the project configuration file
		String filePath = getCustomProjectFile();

		// the file path must be non-empty and end with .psprj
		if (null != filePath && !"".equals(filePath) && filePath.endsWith(".psprj")) {
			File customFile = new File(filePath);
			if (customFile.exists() && customFile.isFile() && customFile.isAbsolute()){
				try (FileInputStream fis = new FileInputStream(customFile);
					 BufferedReader br = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8))) {
					String line;

					// detect the PrjConfig pattern first
					while (null != (line=br.readLine()) && -1 == line.toLowerCase().indexOf(patternPrjConfig));

					if (null !=line && -1 < line.toLowerCase().indexOf(patternPrjConfig)) {

						// then detect the language pattern
						while (null != (line=br.readLine()) && -1== line.toLowerCase().indexOf(patternPrjLang));

						if (null != line && -1 < line.toLowerCase().indexOf(patternPrjLang)) {
							// The text between the pattern and the next '<' is taken from the
							// original line, so its case is kept. For example, a line with
							// -lang">C</ gives "C".
							line = line.substring(line.toLowerCase().indexOf(patternPrjLang) + patternPrjLang.length());
							int endLang = line.indexOf('<');
							detectedLang = endLang < 0 ? line : line.substring(0, endLang);

							// for code prover mode only one language per project is accepted
							if ("bugFinder".equals(mode)){
								// bugfinder supports languages independent projects
								result = expectedLang.equals(detectedLang) || "C-CPP".equals(detectedLang); // C-CPP is accepted since bugFinder supports both at the same time
							} else {
								result = expectedLang.equals(detectedLang);
							}
						}
					}
				} catch (FileNotFoundException e) {
					// File not found => this file isn't accepted
					result = false;
				} catch (IOException e) {
					// IOException => the result can not be definitively related to the current project
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * This is used only for the advanced-settings call. Its stdout and stderr go to NULL_WRITER.
	 */
	private <T> void runPolyspaceAdvancedSettingsOnMatlab(String commandString, ParameterRunnable<T> receiver, int nOutputs, Object ... inputs) {
        MvmSwingWorker<T> worker = new MvmSwingWorker<T>(
            MvmContext.get().getExecutor().submit(
                new MatlabFevalRequest(commandString, nOutputs, MatlabRequest.NULL_WRITER, MatlabRequest.NULL_WRITER, inputs)))
        {
            protected void done() {
                try {
                    get();
                    polyspacePanelBuilder.getPSPrjConfButton().setEnabled(true);
                    polyspacePanelBuilder.getPSRunVerifButton().setEnabled(true);
                }
                catch (ExecutionException e) {
                    polyspacePanelBuilder.getPSPrjConfButton().setEnabled(true);
                    polyspacePanelBuilder.getPSRunVerifButton().setEnabled(true);
                	if (receiver != null) {
                		receiver.run(null);
                	}
                }
            }
        };
        worker.runWhenReady();
    }

	/**
	 * This runs a MATLAB function with its output discarded and changes no UI state.
	 */
	public static <T> void runMatlabFunctionWithoutError(String commandString, ParameterRunnable<T> receiver, int nOutputs, Object ... inputs) {
        MvmSwingWorker<T> worker = new MvmSwingWorker<T>(
            MvmContext.get().getExecutor().submit(
                new MatlabFevalRequest(commandString, nOutputs, MatlabRequest.NULL_WRITER, MatlabRequest.NULL_WRITER, inputs)))
        {
            protected void done() {
                try {
                	get();
                }
                catch (ExecutionException e) {
                	if (receiver != null) {
                		receiver.run(null);
                	}
                }
            }
        };
        worker.runWhenReady();
    }

	/**
	 * Each run gets a fresh StringSequence. MATLAB stdout and stderr both feed it line by line,
	 * and every append is echoed into the output document through insertedSequence.
	 */
	private <T> void runPolyspaceVerifOnMatlab(File psStatusFile, String commandString, ParameterRunnable<T> receiver, int nOutputs, Object ... inputs) {
      
		StringSequence buffer = new StringSequence();
        // register the current class to get notified when new strings are appended to the buffer
        buffer.addStringSequenceListener(this);
        final StreamWriter streamWriterOut = new StreamWriter(buffer);
        final StreamWriter streamWriterErr = new StreamWriter(buffer);
        MatlabFevalRequest requestObj = new MatlabFevalRequest(commandString, nOutputs, streamWriterOut, streamWriterErr, inputs);
        FutureFevalResult futureResult = MvmContext.get().getExecutor().submit(requestObj);
        
        MvmSwingWorker<T> worker = new MvmSwingWorker<T>(futureResult) {
            protected void done() {
                try {
                	get();
                	streamWriterOut.flush(); 
                	streamWriterErr.flush(); 
                	// close must run before buffer.clear(), otherwise the last unterminated line
                	// of output is never appended.
                	streamWriterOut.close();
                	streamWriterErr.close();
                	buffer.clear();
                	// The status file is read only after the MATLAB call has returned and all
                	// output has been pushed to the log.
                	generateCodeView.polyspaceVerificationStatus(psStatusFile.toString());
                	generateCodeView.togglePolyspaceActionButtons(true);
                }
                catch (ExecutionException e) {
                	streamWriterOut.close();
                	streamWriterErr.close();
                	buffer.clear();
                	generateCodeView.togglePolyspaceActionButtons(true);
                	if (receiver != null) {
                		receiver.run(null);
                	}
                }
            }
        };
        worker.runWhenReady();
    }
	
	/**
	 * A Writer which appends the received strings, line by line,
	 * to a StringSequence
	 */
	private class StreamWriter extends Writer {
	    /**
	     * CRLF is tried first, so it counts as a single line end. Otherwise any one of CR, LF,
	     * NEL, or the Unicode line and paragraph separators ends a line.
	     */
	    private static final String LINE_PATTERN = "(\r\n|[\n\r\u2028\u2029\u0085])"; //$NON-NLS-1$

		private final StringBuilder buffer = new StringBuilder();
	    private final Pattern linePattern = Pattern.compile(LINE_PATTERN);
	    // the StringSequence to which the string will be appended
	    private final StringSequence stringSequence;

	    /**
	     * Constructor
	     * @param stringSequence the StringSequence to which the string will be appended
	     */
	    public StreamWriter(StringSequence stringSequence) {
	        this.stringSequence = stringSequence; 
	    }

	    @Override
	    public void write(final char[] cbuf,
	                      final int off,
	                      final int len) {
	        // Writer's lock is the writer itself by default, so concurrent writes to one
	        // StreamWriter are serialised and lines are not interleaved.
	        synchronized (lock) {
	            // This follows the Writer bounds contract. The off + len < 0 test catches int
	            // overflow when the two values are both large.
	            if (off < 0 || off > cbuf.length || len < 0 ||
	                    off + len > cbuf.length || off + len < 0) {
	                throw new IndexOutOfBoundsException();
	            } else if (len == 0) {
	                return;
	            }

	            // The new chars are appended to any partial line held from earlier calls. Only
	            // text up to the end of the last line break is passed on, and the unterminated
	            // tail stays buffered. For example, with "ab" held and "\ncd\nef" written,
	            // "ab\ncd\n" is appended and "ef" is kept.
	            buffer.append(cbuf, off, len);
	            Matcher lineMatcher = linePattern.matcher(buffer);
	            int endOfLastLine = 0;

	            while (lineMatcher.find()) {
	                endOfLastLine = lineMatcher.end();
	            }

	            if (endOfLastLine > 0) {
	                CharSequence prefix = buffer.subSequence(0, endOfLastLine);
	                // append the new string to the StringSequence 
	                stringSequence.append(prefix);
	                buffer.delete(0, endOfLastLine);
	            }
	        }
	    }

	    /**
	     * Complete lines are already forwarded by write, so there is nothing to push here. A
	     * partial line waits for close.
	     */
	    @Override
	    public void flush() {
	    }

	    /**
	     * A trailing line without a terminator only reaches the StringSequence here. Nothing else
	     * pushes it out.
	     */
	    @Override
	    public void close() {
	        stringSequence.append(buffer);
	        buffer.delete(0, buffer.length());
	    }
	    
	}

	/** Loads settings from the project configuration
	 */
	public void loadOrInitValues() {
		// Any stored value other than the CodeProver key, including a missing one, loads as
		// bugFinder (1).
		if(PS_PRODUCT_MODE_CP.equals(fApp.getModel().getConfiguration().getParamAsString(PS_PRODUCT_MODE_VALUE))){
			setProductMode(0);
		} else {
			setProductMode(1);
		}
		// Any value other than Off or OnWarn loads as OnHalt (2).
		if(PS_CHECK_CONF_OFF.equals(fApp.getModel().getConfiguration().getParamAsString(PS_CHECK_CONF_VALUE))){
			setCheckConfValue(0);
		} else if(PS_CHECK_CONF_ONWARN.equals(fApp.getModel().getConfiguration().getParamAsString(PS_CHECK_CONF_VALUE))){
			setCheckConfValue(1);
		} else {
			setCheckConfValue(2);
		}

		// Only five quick-configuration keys are recognised here, and anything else loads as index
		// 0. saveValues writes the same five keys for indices 0 to 4, so the two switches must
		// change together.
		switch(fApp.getModel().getConfiguration().getParamAsString(PS_QUICK_CONF_VALUE)){
			case PS_QUICK_CONF_PROJ:
				setQuickConfMode(0);
				break;
			case PS_QUICK_CONF_PROJ_MISRA_AGC:
				setQuickConfMode(1);
				break;
			case PS_QUICK_CONF_MISRA_AGC:
				setQuickConfMode(2);
				break;
			case PS_QUICK_CONF_PROJ_MISRA_2012GC:
				setQuickConfMode(3);
				break;
			case PS_QUICK_CONF_MISRA_2012GC:
				setQuickConfMode(4);
				break;
			default:
				setQuickConfMode(0);
				break;
		}
		setOutputFolder(fApp.getModel().getConfiguration().getParamAsString(PS_OUTPUT_FOLDER_VALUE));
		setUniqueOutPutState(fApp.getModel().getConfiguration().getParamAsBoolean(PS_UNIQUE_OUTPUT_STATE));
		setOpenResultsState(fApp.getModel().getConfiguration().getParamAsBoolean(PS_OPEN_RESULTS_STATE));
		setCustomPrjState(fApp.getModel().getConfiguration().getParamAsBoolean(PS_CUSTOM_PROJECT_STATE));
		setCustomProjectFile(fApp.getModel().getConfiguration().getParamAsString(PS_CUSTOM_PROJECT_FILE));
	}

	/** backup project configuration for the polyspace plugin
	 */
    public void saveValues(){
    	//Save new values in the current configuration set
		if(getProductMode() == 0){
			// Only mode 0 is stored as CodeProver, and any other value is stored as bugFinder.
			fApp.getModel().getConfiguration().setParamAsString(PS_PRODUCT_MODE_VALUE, PS_PRODUCT_MODE_CP);
		} else {
			fApp.getModel().getConfiguration().setParamAsString(PS_PRODUCT_MODE_VALUE, PS_PRODUCT_MODE_BF);
		}

		// Any index other than 0 or 1 is stored as OnHalt.
		if(getCheckConfValue() == 0){
			fApp.getModel().getConfiguration().setParamAsString(PS_CHECK_CONF_VALUE, PS_CHECK_CONF_OFF);
		} else if(getCheckConfValue() == 1){
			fApp.getModel().getConfiguration().setParamAsString(PS_CHECK_CONF_VALUE, PS_CHECK_CONF_ONWARN);
		} else {
			fApp.getModel().getConfiguration().setParamAsString(PS_CHECK_CONF_VALUE, PS_CHECK_CONF_ONHALT);
		}

		String tmpQuickConf;
		// An index outside 0 to 4 is stored as the plain project configuration.
		switch(getQuickConfMode()){
			case 0:
				tmpQuickConf = PS_QUICK_CONF_PROJ;
				break;
			case 1:
				tmpQuickConf = PS_QUICK_CONF_PROJ_MISRA_AGC;
				break;
			case 2:
				tmpQuickConf = PS_QUICK_CONF_MISRA_AGC;
				break;
			case 3:
				tmpQuickConf = PS_QUICK_CONF_PROJ_MISRA_2012GC;
				break;
			case 4:
				tmpQuickConf = PS_QUICK_CONF_MISRA_2012GC;
				break;
			default:
				tmpQuickConf = PS_QUICK_CONF_PROJ;
				break;
		}
		fApp.getModel().getConfiguration().setParamAsString(PS_QUICK_CONF_VALUE, tmpQuickConf);

		fApp.getModel().getConfiguration().setParamAsBoolean(PS_CUSTOM_PROJECT_STATE, getCustomPrjState());
		fApp.getModel().getConfiguration().setParamAsString(PS_CUSTOM_PROJECT_FILE, getCustomProjectFile());
		fApp.getModel().getConfiguration().setParamAsString(PS_OUTPUT_FOLDER_VALUE, getOutputFolder());
		fApp.getModel().getConfiguration().setParamAsBoolean(PS_UNIQUE_OUTPUT_STATE, getUniqueOutPutState());
		fApp.getModel().getConfiguration().setParamAsBoolean(PS_OPEN_RESULTS_STATE, getOpenResultsState());
    }
}
