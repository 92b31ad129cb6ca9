/*
 * Builds the settings panel for a Configuration's target language standard and code replacement
 * library, plus a warning label shown when the selected library is absent from the loaded options.
 * The constructor first migrates a deprecated flag by asking MATLAB asynchronously for a language
 * standard that matches the current library. It then installs a listener that chains option
 * refreshes and rechecks the warning. If library options are not loaded yet, it forces their load
 * and keeps the library setting disabled while a Swing timer polls every 300 ms. dispose removes
 * the listener, disposes the binder and stops any running timer.
 */
package com.mathworks.toolbox.coder.hardware;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.Timer;

public final class CodeReplacementPanel implements ProjectComponent
{
    private static final String TARGET_LANG_STANDARD_KEY = "param.TargetLangStandard";
    private static final String DEPRECATED_CRL_FLAG_KEY = "param.DeprecatedCRLFlag";
    private static final String CODE_REPLACEMENT_LIBRARY_KEY = "param.CodeReplacementLibrary";
    
    private final JComponent fComponent;
    private final MJLabel fCodeReplacementLibraryWarningLabel;
    private final Configuration fConfiguration;
    private final PropertyChangeListener fPropertyChangeListener;
    private final ParamWidgetBinder fBinder;
    /**
     * Non-null only while polling for library options; it is cleared either by the timer itself
     * once the options load or by dispose.
     */
    private Timer fTimer;
    
    public CodeReplacementPanel(Configuration configuration)
    {
        fConfiguration = configuration;
        fBinder = new ParamWidgetBinder(fConfiguration.getProject(), false);
        fCodeReplacementLibraryWarningLabel = new MJLabel();

        // On macOS the warning label uses a font one point smaller than its default.
        if (PlatformInfo.isMacintosh())
        {
            final Font font = fCodeReplacementLibraryWarningLabel.getFont();
            fCodeReplacementLibraryWarningLabel.setFont(font.deriveFont(font.getSize() - 1f));
        }

        // The flag is cleared before the MATLAB query starts, so the migration is attempted only
        // once even if the query fails or returns a blank result.
        if (fConfiguration.getParamAsBoolean(DEPRECATED_CRL_FLAG_KEY))
        {
            fConfiguration.setParamAsBoolean(DEPRECATED_CRL_FLAG_KEY, false);
            setInitialTargetLangStandard();
        }

        // Computes the warning once before the listener exists, so the label matches the value
        // already in the configuration.
        updateCodeReplacementLibraryWarning();

        // Chains refreshes: a target language change refreshes the language standard options, and
        // a language standard change refreshes the library options. A library change only rechecks
        // the warning.
        fConfiguration.addPropertyChangeListener(fPropertyChangeListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent event)
            {
                if (event.getPropertyName().equals(CODE_REPLACEMENT_LIBRARY_KEY))
                {
                    updateCodeReplacementLibraryWarning();
                }
                else if (event.getPropertyName().equals("param.TargetLang"))
                {
                    fConfiguration.refreshParamOptions(TARGET_LANG_STANDARD_KEY);
                }
                else if (event.getPropertyName().equals(TARGET_LANG_STANDARD_KEY))
                {
                    fConfiguration.refreshParamOptions(CODE_REPLACEMENT_LIBRARY_KEY);
                }
            }
        });

        // Until the library options are loaded, the setting stays forced disabled and a load is
        // requested. The repeating timer re-enables it on the first tick that finds the options
        // present.
        if (!fConfiguration.areOptionsReallyLoaded(CODE_REPLACEMENT_LIBRARY_KEY))
        {
            setCRLClientsEnabled(false);
            fConfiguration.forceEnumOptionLoad(CODE_REPLACEMENT_LIBRARY_KEY);
            // javax.swing.Timer fires on the event dispatch thread. On success it stops itself and
            // nulls the field, so a later dispose finds nothing to stop.
            fTimer = new Timer(300, new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    if (fConfiguration.areOptionsReallyLoaded(CODE_REPLACEMENT_LIBRARY_KEY))
                    {
                        setCRLClientsEnabled(true);
                        fTimer.stop();
                        fTimer = null;
                    }
                }
            });

            fTimer.setRepeats(true);
            fTimer.start();
        }
        else
        {
            setCRLClientsEnabled(true);
        }

        // The panel is built last, after the binder, the listener and the enabled state are in
        // place.
        fComponent = buildPanel();
    }
    
    private JComponent buildPanel()
    {
        Target target = fConfiguration.getTarget();
        
        MJLabel l0 = createLabel(TARGET_LANG_STANDARD_KEY);
        Component c0 = fBinder.createOrGet(target.getParam(TARGET_LANG_STANDARD_KEY));
        MJLabel l1 = createLabel(CODE_REPLACEMENT_LIBRARY_KEY);
        Component c1 = fBinder.createOrGet(target.getParam(CODE_REPLACEMENT_LIBRARY_KEY));
    
        // Three columns (label, a 6dlu gap, and a field at least 42dlu wide) over rows for the
        // standard, the library and the warning. The warning spans all three columns through
        // xyw(1, 5, 3).
        JComponent panel = new MJPanel(new FormLayout("d, 6dlu, fill:max(42dlu;d)",
                                                      "d, 5dlu, d, 5dlu, d"));
        CellConstraints cc = new CellConstraints();
        panel.add(l0, cc.xy(1, 1));
        panel.add(c0, cc.xy(3, 1));
        panel.add(l1, cc.xy(1, 3));
        panel.add(c1, cc.xy(3, 3));
        panel.add(fCodeReplacementLibraryWarningLabel, cc.xyw(1, 5, 3));
        panel.setOpaque(false);
        
        return panel;
    }

    private MJLabel createLabel(final String paramKey)
    {
        // Labels take a trailing colon on every platform except macOS.
        return new MJLabel(fConfiguration.getTarget().getParam(paramKey).getName() + (PlatformInfo.isMacintosh() ? "" : ":"));
    }
    
    private void setCRLClientsEnabled(boolean enabled)
    {
        // Keep the code replacement library setting disabled until its options are loaded.
        fConfiguration.setForcedDisabled(CODE_REPLACEMENT_LIBRARY_KEY, !enabled);
    }

    /**
     * The label update is posted through MJUtilities.runOnEventDispatchThread because it changes
     * Swing components. It is called both from the constructor and from the configuration
     * listener.
     */
    private void updateCodeReplacementLibraryWarning()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                String curCRL = fConfiguration.getParamAsString(CODE_REPLACEMENT_LIBRARY_KEY);

                // A warning appears only once options are really loaded; before that, a missing
                // key only means the options are not there yet, so the label is cleared. For
                // example, with loaded options lacking the current value, the warning text and
                // icon are shown.
                if (fConfiguration.areOptionsReallyLoaded(CODE_REPLACEMENT_LIBRARY_KEY) &&
                    !fConfiguration.getParamOptions(CODE_REPLACEMENT_LIBRARY_KEY).getOptions().containsKey(curCRL))
                {
                    // The selected value is missing from the available options.
                    // Show a warning.
                    fCodeReplacementLibraryWarningLabel.setText(CoderResources.getString("msg.crl.notRegistered"));
                    fCodeReplacementLibraryWarningLabel.setIcon(DialogIcon.WARNING_12x12.getIcon());
                }
                else
                {
                    fCodeReplacementLibraryWarningLabel.setText("");
                    fCodeReplacementLibraryWarningLabel.setIcon(null);
                }
            }
        });
    }

    private void setInitialTargetLangStandard()
    {
        // Calls the MATLAB function asynchronously with the current library as its single argument
        // and asks for one output. The result is applied in the completion callback, after the
        // constructor may already have returned.
        Matlab matlab = new Matlab();
        matlab.fevalConsoleOutput("coder.internal.getTargetLangStdFromCrl",
                                  new Object[]{ fConfiguration.getParamAsString(CODE_REPLACEMENT_LIBRARY_KEY) }, 1, new CompletionObserver()
                                  {
                                      @Override
                                      public void completed(int errorCode, Object result)
                                      {
                                          // The result is applied only when execution status is 0
                                          // and the result is non-null and non-blank; otherwise
                                          // the configuration keeps its existing language
                                          // standard.
                                          if (Matlab.getExecutionStatus(errorCode) == 0 && result != null && 
                                              !result.toString().trim().isEmpty())
                                          {
                                              // We have a value for TargetLangStandard key, apply it to the configuration
                                              fConfiguration.setParamAsString(TARGET_LANG_STANDARD_KEY, result.toString());
                                          }
                                      }
                                  });
    }
    
    @Override
    public Component getComponent()
    {
        return fComponent;
    }
    
    @Override
    public void dispose()
    {
        // Removes the same listener instance that was added in the constructor, stopping further
        // warning updates and option refreshes.
        fConfiguration.removePropertyChangeListener(fPropertyChangeListener);
        fBinder.dispose();

        // The timer is still running here only if the library options never finished loading
        // before disposal.
        if (fTimer != null)
        {
            fTimer.stop();
            fTimer = null;
        }
    }
}
