/*
 * Shows the project file path in an editable text field, keeps it in step with the app model, and
 * checks and applies the user's edits. An edit is committed on Enter or focus loss through
 * tryRenameProjectLocation. That method checks for a .prj extension, stores the path and asks
 * fRenameProjectFile to write it to the model on the event thread. Other key presses restart a
 * one-shot 500 ms timer that only checks the text and pops up an error hint. Model property
 * changes come back through update(), which rewrites the field unless fOverrideListener is raised.
 * While the model reports an overwrite warning, a panel with overwrite and reopen links takes the
 * bottom slot, and step completion is refreshed with it.
 */
package com.mathworks.toolbox.coder.wfa.setup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.nwfa.util.PulsingLineBorder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

/**
 * The inline project location selector, allowing the user to change the project location if
 * desired.
 */
public class ProjectLocationSelector
{
    /**
     * Client property key under which the selector stores itself on its panel, so code holding
     * only the component can reach this object.
     */
    public static final String SELECTOR_PROPERTY = "ProjectLocationSelector";

    // Swing components.
    private final JComponent fComponent;
    private final CoderApp fApp;
    private final StepModel fModel;
    private final JTextField fProjectLocationField;
    /**
     * Wraps the deferred commit that writes fPresumptiveProjectFile to the model; it is started
     * only through request() in tryRenameProjectLocation.
     */
    private final RequestFilter fRenameProjectFile;
    private final JLabel fPromptLabel;
    private final JLabel fDescriptionLabel;

    /**
     * One-shot timer restarted on every ordinary key press, so checking runs once typing has
     * paused for 500 ms.
     */
    private final Timer fMessageTimer;
    /**
     * Error hint currently shown, or null; hideMessage closes it and clears the reference.
     */
    private HintPopupFrame fMessagePopUp;
    /**
     * Overwrite warning panel while it is shown, null otherwise; closeOverwriteWarning uses the
     * null to skip work.
     */
    private MJPanel fWarning;
    
    /**
     * Path last accepted by tryRenameProjectLocation, read later by the deferred commit.
     */
    private File fPresumptiveProjectFile;
    /**
     * Raised only around the model write in the deferred commit; update() returns early while it
     * is true.
     */
    private boolean fOverrideListener;
    /**
     * Set when a commit is tried and cleared by ordinary key presses, so Enter followed by focus
     * loss tries only once per edit, and a rejected attempt is not retried until the text changes.
     */
    private boolean fAttempted;

    // Construct the component. This class is directly connected to the application model.
    ProjectLocationSelector(CoderApp app, StepModel model)
    {
        fApp = app;
        fModel = model;

        // Top-level panel.
        fComponent = new MJPanel(new BorderLayout());
        fComponent.setName("projectfile.selector.panel");
        fComponent.putClientProperty(SELECTOR_PROPERTY, this);

        // Value field.
        fProjectLocationField = new MJTextField();
        fProjectLocationField.setName("projectfile.textfield");
        fProjectLocationField.setColumns(30);
        // Fills the field from the model right away; update() touches only the field and the
        // model, so the labels built below need not exist yet.
        update();

        // Prompt Label
        final CellConstraints cc = new CellConstraints();
        fPromptLabel = new MJLabel(CoderResources.getString("wfa.projectfile.prompt"));
        fPromptLabel.setFont(GuiDefaults.DESCRIPTION_FONT);

        // Description Label
        fDescriptionLabel = new MJLabel(
            MessageFormat.format(CoderResources.getString("wfa.projectfile.description"), fApp.getModel().getGenericArtifact().getProductLabel()));
        fDescriptionLabel.setFont(CoderApp.getFont());
        fDescriptionLabel.setForeground(GuiDefaults.DEEMPHASIZED_TEXT_FOREGROUND);
        fComponent.add(fDescriptionLabel, BorderLayout.SOUTH);

        // Layout for the actual project file input
        final JComponent valueLayout = new MJPanel(new FormLayout(
            "fill:p, 6dlu, fill:p:grow",
            "5dlu, fill:d, 5dlu"));

        fProjectLocationField.setFont(CoderApp.getFont());
        valueLayout.add(fPromptLabel, cc.xy(1, 2));
        valueLayout.add(fProjectLocationField, cc.xy(3, 2));
        fComponent.add(valueLayout);

        // Callback to rename the project file.
        fRenameProjectFile = new RequestFilter(new Runnable() {
            public void run() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        fOverrideListener = true;
                        if (fPresumptiveProjectFile != null) {
                            fApp.getModel().setProjectFile(fPresumptiveProjectFile);
                        }
                        fOverrideListener = false;
                    }
                });
            }
        }, 500);
        
        fMessageTimer = createMessageTimer();

        // Callback to check the project location and update the GUI whenever location may have changed.
        fProjectLocationField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e)
            {
                hideMessage();
                tryRenameProjectLocation();
            }
        });
        fProjectLocationField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e)
            {
                hideMessage();
                // Enter commits, Escape puts the model's path back into the field, and any other
                // key re-arms a commit and restarts the check timer.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    tryRenameProjectLocation();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    update();
                } else {
                    fAttempted = false;
                    fMessageTimer.restart();
                }
            }
        });

        // Whenever the project file changes, update.
        fApp.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e)
            {
                update();
                if (e.getPropertyName().equals("overwrite-warning")) {
                    updateWarningAndCompletionStatus();
                }
            }
        });

        // Whenever the entry-point configuration changes its associated file, set that as the
        // explicit project location.
        fApp.getModel().getConfiguration().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e)
            {
                if (e.getPropertyName().equals("@file")) {
                    fApp.getModel().setExplicitProjectFile((File) e.getNewValue());
                }
            }
        });

        // Clicking elsewhere in the panel moves focus out of the text field.
        Widgets.makeComponentLoseFocusOnClicks(fProjectLocationField, new Runnable() {
            public void run()
            {
                fProjectLocationField.getParent().requestFocusInWindow();
            }
        });

        // Initialize the completion status.
        updateWarningAndCompletionStatus();
        setShowDescriptionLabel(false);
        setShowPromptLabel(true);
    }
    
    private Timer createMessageTimer()
    {
        // Runs the check with updatePrjText false, so a bad extension shows a hint without
        // replacing the text the user is still typing.
        Timer timer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                checkCurrentLocation(false);
            }
        });
        timer.setRepeats(false);
        return timer;
    }

    void setShowPromptLabel(boolean show)
    {
        fPromptLabel.setVisible(show);
        // Revalidate and repaint so the visibility change reaches the layout at once.
        fComponent.revalidate();
        fComponent.repaint();
    }

    void setShowDescriptionLabel(boolean show)
    {
        fDescriptionLabel.setVisible(show);
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * Steps run in order: guard, empty check, extension check, then store and request. For
     * example, typing "a.txt" and pressing Enter shows the error hint, resets the field to the
     * current model path and commits nothing. Because fAttempted is already set, focus loss
     * afterwards does nothing either.
     */
    private void tryRenameProjectLocation()
    {
        // Only one attempt until the text is edited again.
        if (fAttempted) {
            return;
        }
        fAttempted = true;
        
        String proposedPrjPath = fProjectLocationField.getText().trim();
        // Empty text is not committed; update() restores the model path, or leaves the field empty
        // when the model has none.
        if (proposedPrjPath.isEmpty()) {
            update();
            return;
        }
        if (!checkCurrentLocation(true)) {
            return;
        }

        fPresumptiveProjectFile = new File(proposedPrjPath);
        fRenameProjectFile.request();
    }
    
    /**
     * Only the "prj" extension is checked, through FileLocation.checkExtension. On failure the
     * error hint is shown. When updatePrjText is true, the field is also reset to
     * getProjectFilePath(). Returns whether the text passed.
     */
    private boolean checkCurrentLocation(boolean updatePrjText)
    {
        String proposedPrjPath = fProjectLocationField.getText().trim();
        
        String msg = null;
        boolean valid = true;
        
        // Check if the project file has the correct extension.
        final String prjExt = "prj";
        FileLocation location = new FileLocation(proposedPrjPath);
        if (!location.checkExtension(new String[]{prjExt})) {
            msg = CoderResources.getString("wfa.entryPoint.unsupportedProjectExtension");
            valid = false;
        }
        
        if (!valid) {
            if (msg != null) {
                showMessage(msg);
            }
            if (updatePrjText) {
                fProjectLocationField.setText(getProjectFilePath());
            }
        }

        return valid;
    }

    /**
     * Enable/disable the component. If disabling, the overwrite warning will be removed.
     */
    void setEnabled(final boolean enable)
    {
        // Toggles editability rather than the enabled state, so the path stays readable while
        // locked.
        fProjectLocationField.setEditable(enable);
        updateWarningAndCompletionStatus();
        if (!enable) {
            closeOverwriteWarning();
        }
    }

    /**
     * Gets the component.
     */
    public JComponent getComponent()
    {
        return fComponent;
    }

    /**
     * Gets the prompt label.
     */
    Component getPromptLabel()
    {
        return fPromptLabel;
    }

    /**
     * Update the main location display.
     */
    private void update()
    {
        // Marshals onto the event thread. An empty model path leaves whatever text is in the field
        // instead of clearing it.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run()
            {
                if (fOverrideListener) {
                    return;
                }

                final String val = getProjectFilePath();
                if (!val.isEmpty()) {
                    fProjectLocationField.setText(val);
                }
            }
        });
    }

    /**
     * Priority order: the explicit project file first. If there is none and entry point files
     * exist, the default project file is used while an overwrite warning is active, and the
     * configuration's file otherwise. With no entry point files the result is "".
     */
    private String getProjectFilePath()
    {
        if (fApp.getModel().getExplicitProjectFile() != null) {
            return fApp.getModel().getExplicitProjectFile().getAbsolutePath();
        } else {
            if (!fApp.getModel().getEntryPointFileSet().getFiles().isEmpty()) {
                if (fApp.getModel().hasOverwriteWarning()) {
                    return fApp.getModel().getDefaultProjectFile().getAbsolutePath();
                } else {
                    return fApp.getModel().getConfiguration().getFile().getAbsolutePath();
                }
            }
            
            return "";
        }
    }
    
    /**
     * Update for any overwrite warning that is active.
     */
    private void updateWarningAndCompletionStatus()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run()
            {
                if (fApp.getModel().hasOverwriteWarning()) {
                    showOverwriteWarning();
                } else {
                    closeOverwriteWarning();
                }
                // Completion of these three steps depends on whether the warning is active, so it
                // is refreshed after every show or close.
                fModel.refreshCompletion(CoderStepModel.CHOOSE_SOURCE_FILES_STEP);
                fModel.refreshCompletion(CoderStepModel.REVIEW_POTENTIAL_ISSUES_STEP);
                fModel.refreshCompletion(CoderStepModel.CONVERT_TO_FIXED_POINT_STEP);
            }
        });
    }

    /**
     * User has choosen to overwrite the project within the app.
     */
    public void chooseOverwrite()
    {
        fApp.getModel().ignoreOverwriteWarning();
    }

    /**
     * User has choosen to reopen the new location.
     */
    public void chooseReopen()
    {
        // Closes this app and opens one on the field's raw, untrimmed text.
        fApp.close();
        CoderApp.open(new File(fProjectLocationField.getText()));
    }

    /**
     * Shows the overwrite warning.
     */
    public void showOverwriteWarning()
    {
        // Removes any earlier panel first, so repeated calls never stack two warnings.
        if (fWarning != null) {
            removeLocationWarning(fWarning);
        }
        fWarning = new MJPanel(new FormLayout("3dlu:grow, p, 3dlu:grow", "p"));
        final HyperlinkTextLabel warning = new HyperlinkTextLabel(
            CoderResources.getString("wfa.projectfile.overwrite"), new HyperlinkTextLabel.HyperlinkHandler()
        {
            public void processHyperlink(String action)
            {
                // The "overwrite" link action calls chooseOverwrite; any other action reopens at
                // the typed location.
                if (action.equals("overwrite")) {
                    chooseOverwrite();
                } else {
                    chooseReopen();
                }
            }
        }, false, "projectfile.overwrite.warning", CoderResources.getString("wfa.projectfile.overwrite"));
        final JComponent warnComponent = warning.getComponent();
        // Pale yellow fill, made opaque so it paints. The border pulses every 2000 ms between a
        // darkened fill colour and the panel background at width 2, around 4 px of padding.
        warnComponent.setBackground(new Color(254, 253, 179));
        warnComponent.setOpaque(true);
        warnComponent.setBorder(BorderFactory.createCompoundBorder(
            new PulsingLineBorder(fApp.getAnimator(),
                GuiDefaults.darken(warnComponent.getBackground(), 0.3f),
                fComponent.getBackground(), 2).withPeriod(2000),
                BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        fWarning.add(warnComponent, new CellConstraints(2, 1));
        addLocationWarning(fWarning);
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * Close any overwrite warning that is currently being shown.
     */
    public void closeOverwriteWarning()
    {
        if (fWarning != null) {
            removeLocationWarning(fWarning);
            fWarning = null;
            fComponent.revalidate();
            fComponent.repaint();
            // Refreshes the advisor model's completion with a null argument, and only when a panel
            // was actually removed.
            fApp.getAdvisor().getModel().refreshCompletion(null);
        }
    }

    /**
     * Adds the warning panel.
     */
    protected void addLocationWarning(@NotNull Component warning)
    {
        // Takes the SOUTH slot of the BorderLayout, pushing the description label out of the
        // layout.
        fComponent.add(warning, BorderLayout.SOUTH);
    }

    /**
     * Removes the warning panel.
     */
    protected void removeLocationWarning(@NotNull Component warning)
    {
        fComponent.remove(warning);
        // Puts the description label back into SOUTH; whether it shows still depends on
        // setShowDescriptionLabel.
        fComponent.add(fDescriptionLabel, BorderLayout.SOUTH);
    }
    
    public void hideMessage()
    {
        if (fMessagePopUp != null) {
            fMessagePopUp.close();
            fMessagePopUp = null;
        }
    }

    public void showMessage(String msg)
    {
        // Links are stripped from the message and it gets the error icon. The anchor is recomputed
        // by the callback below.
        fMessagePopUp = new HintPopupFrame(SwingUtilities.windowForComponent(getComponent()),
            getComponent(), StringUtils.stripLinks(msg), BuildErrorSeverity.ERROR.getIcon(), false, false,
            new ReturnRunnable<Point>() {
                public Point run() {
                    Rectangle bounds = fProjectLocationField.getBounds();
                    // Bottom centre of the text field in panel coordinates; for example, bounds
                    // x=10, width=200, maxY=30 give (110, 30) before conversion to screen
                    // coordinates.
                    Point location = new Point(bounds.x + bounds.width / 2, (int) bounds.getMaxY());
                    SwingUtilities.convertPointToScreen(location, getComponent());
                    return location;
                }
            }
        );
    }
}
