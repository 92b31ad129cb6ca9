/*
 * Shows a project configuration's build results as a Swing panel. The panel holds a description, a
 * separator, an optional link to instrumentation report settings, a report button with a busy
 * indicator, and a message shown when no report exists. The class listens to the configuration
 * and, when a report-related property changes, refreshes the header, description and button state
 * and rebuilds the whole panel on the event dispatch thread. Header text is fired to this
 * section's own listeners as a "header-text" property change. The report button opens either the
 * instrumentation report or the regular report, and the regular one is opened on the MATLAB thread
 * through a worker.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.SectionComponentWithPropertySupport;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.settingsui.ParamSetPanel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class BuildResultsSection implements SectionComponentWithPropertySupport, PropertyChangeListener {

    /**
     * Every read of artifact type, report paths and instrumentation flags goes through this
     * configuration; it is also the source of the change events handled in propertyChange.
     */
    private final Configuration fConfig;
    private final MJPanel       fPanel;

    /**
     * The button, button panel, labels and busy affordance are created anew by every rebuildPanel
     * call, so references to them go stale after a rebuild.
     */
    private MJButton          fCodeGenReportSimpleButton;
    private JPanel            fButtonPanel;
    private MJLabel           fDescription;
    private MJLabel           fReportUnavailableMessage;
    /**
     * The settings panel and dialog are created lazily and together on the first request, and are
     * reused after that.
     */
    private ParamSetPanel     fInstrumentationSettingsPanel;
    private MJDialog          fInstrumentationSettingsDialog;
    private BusyAffordance    fBusyAffordance;
    private String            fHeaderText;
    private final PropertyChangeSupport fPropertySupport;

    /**
     * The cast requires cfg to be a Configuration; any other WritableConfiguration fails here with
     * a ClassCastException.
     */
    public BuildResultsSection(WritableConfiguration cfg) {
        fConfig = (Configuration)cfg;
        fPanel = new MJPanel(new BorderLayout(0, 0));
        fPanel.setOpaque(false);
        fPropertySupport = new PropertyChangeSupport(this);
        rebuildPanel();
        updateHeaderText();
        // The listener is registered after the first build, and dispose removes it again.
        fConfig.addPropertyChangeListener(this);
        
    }

    /**
     * fHeaderText stays null until this queued runnable runs, so the first change event carries
     * null as its old value.
     */
    private void updateHeaderText() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final String oldHeaderText = fHeaderText;
                final String targetArtifact = fConfig.getParamAsString("param.artifact");
                // This assumes param.artifact is never null, because equals is called on the
                // returned value.
                fHeaderText = targetArtifact.equals("option.target.artifact.mex.instrumented") ?
                        CoderResources.getString("results.title.instrumented") : 
                        CoderResources.getString("results.title.normal");               
                // PropertyChangeSupport skips the event when the old and new values are equal and
                // non-null, so repeated refreshes with the same artifact notify nobody.
                fPropertySupport.firePropertyChange("header-text", oldHeaderText, fHeaderText);
            }
        });
    }

    public Component getComponent() {
        return fPanel;
    }
    
    /**
     * fDescription must already exist; rebuildPanel creates it just before calling this.
     */
    private void updateResultsDescription() {
    	if (fConfig.getParamAsString("param.artifact").equals("option.target.artifact.mex.instrumented")) {
    		fDescription.setText(CoderResources.getString("desc.buildResults.instrumented"));
    	} else {
    		fDescription.setText(CoderResources.getString("desc.buildResults"));
    	}
    }
    
    private void createReportUnavailableMessage() {
    	fReportUnavailableMessage = Utilities.createDescriptionComponent("desc.noBuildResults");
    }
    
    /**
     * The conditions short-circuit in order, so hasErrors reads the report file only when the
     * artifact is instrumented, both flags are set and a report path exists.
     */
    private boolean hasInstrumentationReport() {
    	return fConfig.getParamAsString("param.artifact").equals("option.target.artifact.mex.instrumented") &&
    	        fConfig.getParamAsBoolean("param.BuiltInstrumentedMex") &&
    		    fConfig.getParamAsBoolean("param.RanInstrumentedMex") &&
    		    isReportAvailable(getMainHtml()) &&
    		    !hasErrors(getMainHtml());
    }
    
    private void rebuildPanel() {
    	
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {

                fDescription = Utilities.createDescriptionComponent(null);
                updateResultsDescription();
        		createReportUnavailableMessage();      		
                
                fBusyAffordance = GuiDefaults.getBusyAffordance();
                // The busy indicator stays hidden until showRegularReport shows it.
                fBusyAffordance.getComponent().setVisible(false);

                // The three columns hold the button, a 3dlu gap and the busy indicator, and the
                // 3dlu rows pad the button row above and below.
                fButtonPanel = new MJPanel(new FormLayout("fill:d, 3dlu, fill:d", "3dlu, fill:d, 3dlu"));
                fButtonPanel.setOpaque(false);

                fCodeGenReportSimpleButton = new MJButton(CoderResources.getString("button.report"));
                fCodeGenReportSimpleButton.setName("view.report.button");
                fCodeGenReportSimpleButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    	// The choice is made at click time, so it reflects the flags and report
                    	// file as they are when the user clicks.
                    	if (hasInstrumentationReport()) {
                    		InstrumentationUtils.showReport(fConfig, fBusyAffordance);
                    	} else {
                           showRegularReport();
                    	}
                    }
                });

                CellConstraints cc = new CellConstraints();
                fButtonPanel.add(fCodeGenReportSimpleButton, cc.xy(1, 2));
                fButtonPanel.add(fBusyAffordance.getComponent(), cc.xy(3, 2));

                // This needs the button, the busy affordance, the button panel and the unavailable
                // message to exist already, so it must come after their creation.
                updateReportHyperLinkVisibility();
                
                boolean instrumentationBuild = fConfig.getParamAsString("param.artifact")
                        .equals("option.target.artifact.mex.instrumented");
                String cols = "p, default:grow";
                // For an instrumented build the rows are "p, 3dlu, p, 1dlu, p, 3dlu, p, p": row 1
                // holds the description, row 3 the separator, row 5 the settings link, row 7 the
                // buttons and row 8 the message. Otherwise they are "p, 3dlu, p, 1dlu, p, p",
                // which puts the buttons in row 5 and the message in row 6.
                String rows = "p, 3dlu, p, 1dlu, " + (instrumentationBuild ? "p, 3dlu, p" : "p") + ", p";
                FormLayout fl = new FormLayout(cols, rows);

                PanelBuilder pb = new PanelBuilder(fl);
                CellConstraints cc2 = new CellConstraints();
                pb.add(fDescription, cc2.xyw(1, 1, 2));
                pb.add(Utilities.createSeparator(), cc2.xyw(1, 3, 2));
            
                // buttonRow must agree with the row string above; changing one without the other
                // misplaces components.
                int buttonRow = 5;
                if (instrumentationBuild) {
                	pb.add(Utilities.createLink(CoderResources.getString("results.instrumentation.report.settings"), 
                            "results.instrumentation.report.settings", new Runnable() {
            			public void run() {
            				BuildResultsSection.this.showInstrumentationReportSettings();
            			}
            		}).getComponent(), cc2.xyw(1, 5, 2));
                	buttonRow = 7;
                }
                
                // The button panel takes only the first column, while the unavailable message
                // spans both.
                pb.add(fButtonPanel, cc2.xy(1, buttonRow));
                pb.add(fReportUnavailableMessage, cc2.xyw(1, buttonRow + 1, 2));
                
                // Clearing first makes a rebuild replace the previous content instead of stacking
                // a second copy beneath it.
                fPanel.removeAll();
                JPanel panel = pb.getPanel();
                panel.setOpaque(false);
                fPanel.add(panel);
                fPanel.revalidate();
                fPanel.repaint();
            }
        });
    }

    /**
     * A report counts as available when its path is non-empty. In that case the button panel is
     * shown and the message hidden, and otherwise the reverse.
     */
    private void updateReportHyperLinkVisibility() {

        Icon icon;

        final String mainhtml = getMainHtml();
        boolean visible = isReportAvailable(mainhtml);

        fButtonPanel.setVisible(visible);
        fReportUnavailableMessage.setVisible(!visible);
        
        if (visible) {
            // The icon reflects a fresh read of the report file on every call, marking a report
            // that contains a positive error count.
            icon = hasErrors(getMainHtml()) ?
                    CoderResources.getIcon("table2_error.png") : CoderResources.getIcon("table2_check.png");
            fCodeGenReportSimpleButton.setIcon(icon);
        }

        // The button panel is refilled with the same cells that rebuildPanel uses, so both paths
        // lay it out identically.
        fButtonPanel.removeAll();
        CellConstraints cc = new CellConstraints();
        fButtonPanel.add(fCodeGenReportSimpleButton, cc.xy(1, 2));
        fButtonPanel.add(fBusyAffordance.getComponent(), cc.xy(3, 2));
        fButtonPanel.revalidate();
        fButtonPanel.repaint();
    }

    private static boolean isReportAvailable(final String mainhtml) {
        // A null or empty path both mean that no report exists.
        return mainhtml != null && !mainhtml.isEmpty();
    }

    // Scans the report for a "Number of errors:" line holding a positive count.
    private static boolean hasErrors(final String mainhtml) {
        boolean errors = false;
        BufferedReader fileReader = null;
        try {
            // A missing or unreadable file raises an IOException that is swallowed, so errors
            // stays false and the report is treated as clean.
            fileReader = new BufferedReader(new FileReader(mainhtml));
            String currentLine;
            while ((currentLine = fileReader.readLine()) != null) {
                if (currentLine.indexOf("Number of errors:") >= 0) {
                    // Splitting on angle brackets separates markup from text. For example,
                    // "<td>Number of errors:</td><td>3</td>" yields "td", "Number of errors:",
                    // "/td", "td", "3", "/td", and "3" parses to 3, so the report has errors. A
                    // token such as " 3" with spaces fails parseInt and is skipped.
                    StringTokenizer tokenizer = new StringTokenizer(currentLine, "<>");
                    while (tokenizer.hasMoreTokens()) {
                        String token = tokenizer.nextToken();
                        try {
                            int val = Integer.parseInt(token);
                            if (val > 0) {
                                errors = true;
                                // This break leaves only the token loop, and the check below then
                                // leaves the line loop.
                                break;
                            }
                        } catch (NumberFormatException ignore) {

                        }
                    }
                    if (errors) {
                        break;
                    }
                }
            }
        } catch (IOException ignored) {

        } finally {
            // The reader is closed in finally, so the file is released even after a read error.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ignored) { /* ignored */ }
            }
        }
        return errors;
    }

    private void showRegularReport() {
    	
        // The indicator starts before the availability check, because the worker hides it again
        // only after MATLAB returns.
        fBusyAffordance.start();
        fBusyAffordance.getComponent().setVisible(true);

        final String mainhtml = getMainHtml();
        if (!isReportAvailable(mainhtml)) {
            alertUser(CoderResources.getString("msg.noBuildResults"));
            return;
        }

        // The MATLAB-thread method opens the report through feval, and the event-dispatch-thread
        // method receives its result and stops and hides the busy indicator.
        final MatlabWorker<MatlabResult> matlabWorker = new MatlabWorker<MatlabResult>() {

            public MatlabResult runOnMatlabThread() throws Exception {
                // The arguments are the report action name, the report path, an empty string and
                // the configuration name.
                Object[] args = new Object[] {"emcOpenReport", mainhtml, "", fConfig.getName()};
                return (MatlabResult)feval("emlcprivate", args, 0);
            }

            public void runOnAWTEventDispatchThread(MatlabResult result) {
                fBusyAffordance.stop();
                fBusyAffordance.getComponent().setVisible(false);
            }
        };

        matlabWorker.start();
    }
    
    /**
     * On the first call the dialog is built around the "paramset.instrumentation.report" parameter
     * set. Later calls only show the existing dialog again.
     */
    private void showInstrumentationReportSettings() {
    	if (fInstrumentationSettingsDialog == null) {
    		
            fInstrumentationSettingsPanel = new ParamSetPanel(fConfig.getProject(),
                    fConfig.getTarget().getParamSet("paramset.instrumentation.report"), false, false);
            
            // The cast assumes the panel's window is a Frame. The dialog is created non-modal, so
            // the settings stay open next to the main window.
            fInstrumentationSettingsDialog = new MJDialog((Frame)SwingUtilities.windowForComponent(fPanel), 
                    CoderResources.getString("title.instrumentation.settings"), false);
            
            MJButton closeButton = null;
            MJButton helpButton = new MJHelpButton();
            helpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String helpMapPath = PluginManager.resolveHelpMapPath(fConfig.getTarget().getHelpMapPath());
                    MLHelpServices.cshDisplayTopic(fInstrumentationSettingsDialog, helpMapPath, 
                            "help_button_instrumentation_report_settings");
                }});
            
            JPanel buttons;
        	// On Macintosh the dialog gets only a right-aligned help button and no close button.
        	// Other platforms get a close-and-help button bar.
        	if (PlatformInfo.isMacintosh()) {
        		buttons = new MJPanel();
        		buttons.setOpaque(false);
        		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        		buttons.add(helpButton);
        	} else {
        		closeButton = new MJButton(BuiltInResources.getString("button.close"));
                closeButton.setName("button.close");
                closeButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fInstrumentationSettingsDialog.setVisible(false);
                    }
                });
                
                buttons = ButtonBarFactory.buildCloseHelpBar(closeButton, helpButton);
                buttons.setBorder(new EmptyBorder(6, 0, 6, 6));
        	}
        	        	
        	fInstrumentationSettingsDialog.setLayout(new BorderLayout(0, 0));
        	fInstrumentationSettingsDialog.add(fInstrumentationSettingsPanel.getComponent(), BorderLayout.CENTER);
        	fInstrumentationSettingsDialog.add(buttons, BorderLayout.SOUTH);
        	fInstrumentationSettingsDialog.setResizable(false);
        	fInstrumentationSettingsDialog.pack();
        	if (PlatformInfo.isMacintosh()) {
        	    // After packing, the dialog is widened by 20 pixels on Macintosh only.
        	    fInstrumentationSettingsDialog.setSize(fInstrumentationSettingsDialog.getWidth() + 20, fInstrumentationSettingsDialog.getHeight());
        	}
            fInstrumentationSettingsDialog.setLocationRelativeTo(MLDesktop.getInstance().getMainFrame());
            
            if (!PlatformInfo.isMacintosh()) {
                // closeButton is null on Macintosh, which is why the default button is set only on
                // other platforms.
                fInstrumentationSettingsDialog.getRootPane().setDefaultButton(closeButton);
            }
    	}
    	
    	fInstrumentationSettingsDialog.show();
    }

    private void alertUser(final String alertMessage) {
        // Queuing onto the event dispatch thread lets this be called from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MJOptionPane.showMessageDialog(MJFrame.getFrame(fPanel), 
                                               alertMessage,
                                                CoderResources.getString("hdr.buildResults"),
                                                JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    private String getMainHtml() {
        // Mex targets keep their report path in param.mex.mainhtml, and all other targets in
        // param.grt.mainhtml.
        final String reportParam = TargetArtifact.isMexTarget(fConfig.getParamAsString("param.artifact")) ? 
        		"param.mex.mainhtml" : 
            	"param.grt.mainhtml";
        return fConfig.getParamAsString(reportParam);
    }

    public void dispose() {
    	fConfig.removePropertyChangeListener(this);
    	// The panel and the dialog are always created together, so checking one of them covers
    	// both.
    	if (fInstrumentationSettingsPanel != null) {
    		fInstrumentationSettingsPanel.dispose();
    		fInstrumentationSettingsDialog.dispose();
    	}
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        final String property = evt.getPropertyName();
    	// Only changes to the artifact, the report paths, the instrumentation flags or the build
    	// time trigger a refresh, and all other properties are ignored.
    	if ("param.artifact".equals(property) ||
                "param.mex.mainhtml".equals(property) ||
                "param.grt.mainhtml".equals(property) ||
                "param.BuiltInstrumentedMex".equals(property) ||
                "param.RanInstrumentedMex".equals(property) ||
        		"build-time".equals(property)) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                	// The first and third updates act on the current components before
                	// rebuildPanel replaces them and recomputes the description and button
                	// visibility on the new ones.
                	updateReportHyperLinkVisibility();
                	updateHeaderText();
                	updateResultsDescription();
                    rebuildPanel();
                }
            });
        }
    }

    /**
     * Registered listeners receive the "header-text" events fired by updateHeaderText.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    public String getHeaderToolTipText() {
        return null;
    }

}
