/*
 * Project client for MATLAB Coder that adds config-object export and import actions to its menus
 * and shows an optional screener bar as the info component. After loading, the project is
 * registered with CoderRegistry. Then, on the event dispatch thread, the bar is built if
 * param.EnableScreener is true and a listener is attached that rebuilds or removes the bar
 * whenever that parameter changes. Closing detaches the listener, disposes the bar, closes the
 * settings dialogs and the fixed-point tool, and unregisters the project.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.desktop.ProjectSettingsAction;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.coder.app.CoderRegistry;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointTool;
import com.mathworks.toolbox.coder.proj.settingsui.NewSettingsDialog;
import com.mathworks.toolbox.coder.proj.settingsui.ProjectSettingsDialog;
import com.mathworks.toolbox.coder.screener.ProjectScreenerBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * {@link BasicCoderProjectClient} for MATLAB Coder.
 */
public final class CoderToolbarClient extends BasicCoderProjectClient {
    /** Code generation toolbox name */
    public static final String NAME = "MATLAB Coder";

    /** Title for code generation projects */
    public static final String TITLE = BuiltInResources.getString("title");

    private static final String ENABLE_SCREENER_PARAM = "param.EnableScreener";

    /**
     * Holds the configuration the listener is attached to; it is set on the EDT after loading and
     * cleared on close, so the listener is only removed while attached.
     */
    private Configuration fConfiguration;
    private PropertyChangeListener fConfigurationListener;
    /**
     * Non-null only while a screener bar exists; the listener and the close paths dispose it
     * before dropping the reference.
     */
    private ProjectScreenerBar fScreenerBar;

    public CoderToolbarClient() {
        super(NAME, TITLE);

        final String newProjectTitle = BuiltInResources.getString("newproject.title.codegen");
        setTitle(newProjectTitle);
        setShortTitle(newProjectTitle);

        addAction(new ExportAction(this), false);
        addAction(new ImportAction(this), false);

        fConfigurationListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the screener flag matters; every other property change is ignored.
                if (evt.getPropertyName().equals(ENABLE_SCREENER_PARAM)) {
                    // The previous bar is disposed before a new one is made, so turning the flag
                    // off and on does not leave the old bar live.
                    if (fScreenerBar != null) {
                        fScreenerBar.dispose();
                        fScreenerBar = null;
                    }

                    // The configuration is null before loading finishes and after close; in that
                    // case, or when the flag is false, the info area is cleared.
                    if (fConfiguration != null && fConfiguration.getParamAsBoolean(ENABLE_SCREENER_PARAM)) {
                        fScreenerBar = new ProjectScreenerBar(fConfiguration);
                        setInfoComponent(fScreenerBar.getComponent());
                    } else {
                        setInfoComponent(null);
                    }
                }
            }
        };
    }

    @Override
    public void loadingFinished(final Project project) {
        super.loadingFinished(project);
        // Registration happens on the calling thread, before the EDT work below is queued.
        CoderRegistry.getInstance().register(project);

        // Set up the screener bar and configuration listener on the EDT.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (project.getConfiguration().getParamAsBoolean(ENABLE_SCREENER_PARAM)) {
                    fScreenerBar = new ProjectScreenerBar(project.getConfiguration());
                    setInfoComponent(fScreenerBar.getComponent());
                }

                // The listener is attached after the initial bar is built, so the starting state
                // comes from reading the flag directly rather than from a change event.
                fConfiguration = project.getConfiguration();
                fConfiguration.addPropertyChangeListener(fConfigurationListener);
            }
        });
    }

    @Override
    public void projectClosed() {
        if (fConfiguration != null) {
            fConfiguration.removePropertyChangeListener(fConfigurationListener);
            fConfiguration = null;
        }

        if (fScreenerBar != null) {
            fScreenerBar.dispose();
            fScreenerBar = null;
            // The info component is only reset here when a bar existed.
            setInfoComponent(null);
        }

        // Dialog and registry cleanup run with getProject() before the superclass close handling.
        ProjectSettingsDialog.close();
        NewSettingsDialog.close(getProject());
        CoderRegistry.getInstance().unregister(getProject());

        super.projectClosed();

        FixedPointTool.close();
    }

    protected ProjectSettingsAction createProjectSettingsAction() {
        return new CoderProjectSettingsAction();
    }

    @Override
    protected void switchToNoProjectMode() {
        super.switchToNoProjectMode();

        // The bar is disposed on the EDT, the same thread that creates it.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fScreenerBar != null) {
                    fScreenerBar.dispose();
                    fScreenerBar = null;
                }
            }
        });
    }

    /**
     * The popup and the project menu get the same two actions, looked up by name; the separator
     * goes after them in the popup and before them in the menu.
     */
    protected void addExtraActions(final JPopupMenu menu) {
        addToActionMenu(menu, getAction("EXPORT_CONFIG_OBJECT"));
        addToActionMenu(menu, getAction("IMPORT_CONFIG_OBJECT"));
        menu.addSeparator();
    }

    protected void addExtraProjectMenuActions(final JMenu menu) {
        menu.addSeparator();

        menu.add(getAction("EXPORT_CONFIG_OBJECT"));
        menu.add(getAction("IMPORT_CONFIG_OBJECT"));
    }
}
