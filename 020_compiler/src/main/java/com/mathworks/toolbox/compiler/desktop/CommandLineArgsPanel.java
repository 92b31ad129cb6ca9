/*
 * Builds a collapsible help panel for command line options. The panel stays hidden unless the
 * first file of the main file set has a function signature with named inputs. The constructor adds
 * a listener to the configuration. A files change re-reads that first file and rebuilds the
 * signature and description in the shared HelpText, while a description change refreshes only the
 * description. HelpTextPanel renders from that same HelpText, so each update is followed by
 * updateText.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.mathworks.deployment.model.FunctionParameterList;
import com.mathworks.deployment.model.FunctionSignature;
import com.mathworks.deployment.util.FunctionSignatureFactory;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.desktop.TwistOpenPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.model.HelpText;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Iterator;

public class CommandLineArgsPanel {

    /**
     * Starts hidden; only the files listener makes it visible.
     */
    private MJPanel fCommandLineArgsTwistOpenPanel;
    private final DeploytoolToolstripClient fClient;
    private HelpText fHelpText;
    /**
     * Function name of the last parsed signature, set even when that signature has no named
     * inputs.
     */
    private String fName;

    public CommandLineArgsPanel(final DeploytoolToolstripClient client, final Configuration configuration) {

        fClient = client;
        fHelpText = new HelpText();
        fName = "";

        final HelpTextPanel helpTextPanel = new HelpTextPanel();

        final MJPanel helpPanel = helpTextPanel.createHelpTextPanel(configuration, fClient, fHelpText);
        final String twistTitle = CompilerResourceUtils.getString("details.commandlineoptions");

        fCommandLineArgsTwistOpenPanel = new TwistOpenPanel(twistTitle, "commandline.options", helpPanel, true);
        fCommandLineArgsTwistOpenPanel.setVisible(false);

        configuration.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
                if (propertyChangeEvent.getPropertyName().equals("files")) {
                    // Hiding first means any outcome below that misses the visible branch, such as
                    // no signature or no named inputs, leaves the panel hidden.
                    fCommandLineArgsTwistOpenPanel.setVisible(false);

                    final FileSetInstance fs = configuration.getFileSet("fileset.main");
                    if (!fs.isEmpty()) {
                        final Iterator iter = fs.getFiles().iterator();
                        // Only the first file the iterator returns is examined; the set is known
                        // to be non-empty here.
                        final File firstFile = (File) iter.next();
                        final FunctionSignature fn = FunctionSignatureFactory.getFunctionSignature(firstFile);

                        if (fn != null) {
                            fName = fn.getFunctionName();
                            final FunctionParameterList paramList = fn.getInputParameterList();
                            final int numOfParams = paramList.getNumberOfNamedParameters();
                            if (numOfParams > 0) {
                                fCommandLineArgsTwistOpenPanel.setVisible(true);
                                paramList.hasVararg();
                                // A leading space and then each name followed by a space, so
                                // inputs a and b give the string " a b ".
                                String params = " ";
                                for (int i = 0; i < numOfParams; i++) {
                                    params = params + paramList.getParameterName(i) + " ";
                                }
                                fHelpText.updateFunctionSignature(fName, params);
                                fHelpText.updateDescription(configuration.getParamAsString("param.description"));
                                helpTextPanel.updateText();
                            }
                        }
                    } else {
                        // An emptied file set restores the default help text, and the panel stays
                        // hidden from the step above.
                        fHelpText.resetDefaultString();
                        helpTextPanel.updateText();
                    }
                } else if (propertyChangeEvent.getPropertyName().equals("param.description")) {
                    fHelpText.updateDescription(configuration.getParamAsString("param.description"));
                    helpTextPanel.updateText();
                }
            }
        });
    }
    
    protected MJPanel getCommandLineArgsPanel(){
        return fCommandLineArgsTwistOpenPanel;
    }

}
