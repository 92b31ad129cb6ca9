/*
 * Builds the coder app's source-file step: a prompt row where the user types, browses for or drops
 * entry-point files, and a list that holds the chosen files when several entry points are allowed.
 * The list is filled from the app model at construction and later through the prompt widget's
 * check callbacks, which run after the controller has checked a file. Each later change to the
 * list model is pushed back into the app model's entry points. The first accepted file expands the
 * view, which creates the screener summary and project location selector and positions them by
 * hand in the wrapper panel. Once the entry points are valid and the step is complete, the input
 * controls are disabled and stay disabled.
 */
package com.mathworks.toolbox.coder.wfa.setup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.project.impl.DocumentCellRenderer;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.EntryPointWatchService;
import com.mathworks.toolbox.coder.model.EntryPointCheckFailureType;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.toolbox.coder.wfa.core.Animation;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.ListEntryButton;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.widgets.CoderFileChooser;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Besides the Swing components, the mutable state is the expansion ratio, the lock-out flag and
 * the two children created on expansion; all of it is read and written from event-thread
 * callbacks.
 */
public final class ChooseSourceCodeView extends AbstractCoderStepView {
    /**
     * Browse button used inside the grouped button row of the multiple-file layout;
     * fFreeBrowseButton is the ungrouped one used by the single-file layout. Both call doBrowse.
     */
    private final ListEntryButton fGroupedBrowseButton;
    private final ListEntryButton fFreeBrowseButton;
    private final ListEntryButton fAddButton;
    private final ListEntryButton fRemoveButton;
    /**
     * Shows fListModel; the model, not the list, is what the data listener turns into the app
     * model's entry points.
     */
    private final MJList           fListBox;
    private final DefaultListModel<File> fListModel;
    private final MJScrollPane     fListScroller;
    private final BusyAffordance   fBusyAffordance;
    private final MJPanel          fPromptArea;
    private final MJPanel          fWrapper;
    private final MJCheckBox       fMultiFunctionCheckBox;
    private final FileSetInstance fEntryPoints;
    private final PropertyChangeListener fEntryPointListener;
    /**
     * Created before the controller because the controller is built around it; the two are then
     * linked both ways.
     */
    private final EntryPointPromptWidget fPromptWidget;
    private final ChooseSourceCodeController fController;
    /**
     * Null until viewExpanded runs. Code that reads these two fields either checks for null or
     * runs only when fExpansionRatio is at least 1.
     */
    private ScreenerSummary fScreenerSummary;
    private ProjectLocationSelector fProjectLocationSelector;
    /**
     * 0 before expansion, follows the animation's progress while expanding, and is forced to
     * exactly 1 by viewExpanded; layout and painting treat any value of 1 or more as expanded.
     */
    private double fExpansionRatio = 0d;
    /**
     * Set once by disableIfValid and never cleared, so the lock-out runs at most once per view.
     */
    private boolean fLockedOut;
    
    /**
     * Prompt-area width in pixels after DPI scaling, larger on Mac and Linux. It is used both as
     * the prompt width and to centre the prompt, so widening the prompt for the checkbox does not
     * move its left edge.
     */
    static final int PROMPT_AREA_WIDTH = GuiUtils.scaleForDPI((PlatformInfo.isMacintosh() || PlatformInfo.isLinux()) ?
        585 : 535);
    
    public ChooseSourceCodeView(final @NotNull CoderApp app,
                                final @NotNull StepModel model,
                                final @NotNull Step step) {
        super(app, model, step);
        // The controller needs the widget at construction, so the widget's back reference to the
        // controller can only be set afterwards.
        fPromptWidget = new DecoratedEntryPointPromptWidget();
        fController = new ChooseSourceCodeController(app, fPromptWidget);
        fPromptWidget.setController(fController);
        
        fBusyAffordance = GuiDefaults.getBusyAffordance();
        // The busy indicator starts hidden in effect; checkStarted and checkEnded toggle its
        // visibility around each file check.
        fBusyAffordance.getComponent().setName("entrypoint.wheel"); //$NON-NLS-1$
        
        fAddButton = new ListEntryButton(ListEntryButton.ButtonType.ADD);
        fAddButton.setName("button.entrypoint.add");
        fRemoveButton = new ListEntryButton(ListEntryButton.ButtonType.REMOVE);
        fRemoveButton.setName("button.entrypoint.remove");
        fListModel = new DefaultListModel<>();
        fListBox = new MJList(fListModel);
        fListBox.setName("entrypoint.list");
        fListBox.setCellRenderer(new Renderer());
        fListScroller = new MJScrollPane(fListBox);
        fListScroller.setName("entrypoint.list.scroller");
        fListScroller.setBorder(new LineBorder(new Color(200, 200, 200)));

        // The true argument makes the button ungrouped; the grouped one keeps the default look for
        // the button group of the multiple-file layout.
        fFreeBrowseButton = createBrowseButton(true);
        fGroupedBrowseButton = createBrowseButton(false);
        
        fAddButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty or all-blank prompt opens the file chooser instead; any other text goes
                // to the controller as a file or name to check and add.
                if (fPromptWidget.getText().trim().isEmpty()) {
                    doBrowse();
                }
                else  {
                    fController.checkAndAdd(fPromptWidget.getText());
                }
            }
        });
        
        fRemoveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With nothing selected the last entry is removed, so [a, b, c] becomes [a, b].
                // Each removal fires the list data listener, which rewrites the app model's entry
                // points.
                if (fListBox.getSelectedIndex() == -1) {
                    if (!fListModel.isEmpty()) {
                        fListModel.removeElement(fListModel.getElementAt(fListModel.size()-1));
                    }
                }
                else {
                    // The selected values are copied first because removing an element changes the
                    // list's selection while it is being iterated.
                    for (Object item : new ArrayList<>(fListBox.getSelectedValuesList())) {
                        fListModel.removeElement(item);
                    }
                }
            }
        });

        fMultiFunctionCheckBox = new MJCheckBox(CoderResources.getString("wfa.chooseSource.multiple"));
        fMultiFunctionCheckBox.setName("wfa.entrypoint.multi.check"); //$NON-NLS-1$
        // When support for multiple entry points changes in the app model, the prompt area is
        // rebuilt so the checkbox's visibility and the chosen layout follow it.
        app.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("multiple-entry-points-supported")) { //$NON-NLS-1$
                    rebuildPromptArea();
                }
            }
        });
        
        fPromptArea = new MJPanel();
        
        // Use manual layout for main wrapper, since the layout is *mostly* anchored
        // and we want precise control over animations.
        fWrapper = new MJPanel() {
            @Override
            public void doLayout() {
                super.doLayout();
                
                // topInset centres the prompt vertically; the expansion ratio slides it from there
                // to 20 px from the top. With height 600 and prompt height 40, topInset is 280, so
                // the prompt's y is 150 at ratio 0.5 and 20 at ratio 1.
                Dimension preferredSize = fPromptArea.getPreferredSize();
                int preferredTopInset = 20;
                int topInset = getHeight()/2 - preferredSize.height / 2;
                
                if (fExpansionRatio >= 1d) {
                    Dimension summarySize = fScreenerSummary.getComponent().getPreferredSize();
                    Dimension selectorSize = fProjectLocationSelector.getComponent().getPreferredSize();
                    int promptWidth = PROMPT_AREA_WIDTH;
                    // In the expanded single-file layout the checkbox sits right of the prompt, so
                    // its width is added to the prompt area; x still uses PROMPT_AREA_WIDTH,
                    // keeping the text field in place.
                    if (getApp().getModel().supportsMultipleEntryPoints()) {
                        promptWidth += fMultiFunctionCheckBox.getPreferredSize().width;
                    }
                    
                    fPromptArea.setBounds(getWidth() / 2 - PROMPT_AREA_WIDTH/2,
                            (int) (topInset - (topInset - preferredTopInset) * fExpansionRatio),
                                promptWidth, preferredSize.height);
                    // The selector is centred horizontally and anchored 12 px above the bottom
                    // edge; getBottomLineY then reads its y, so it must be placed before painting.
                    fProjectLocationSelector.getComponent().setBounds(
                            getWidth() / 2 - selectorSize.width/2,
                            getHeight() - 12 - selectorSize.height,
                            selectorSize.width,
                            selectorSize.height);
                    // The summary is centred horizontally and vertically between the two gradient
                    // lines drawn in paintComponent.
                    fScreenerSummary.getComponent().setBounds(
                            getWidth() / 2 - summarySize.width/2,
                            getTopLineY() + (getBottomLineY() - getTopLineY()) / 2 - summarySize.height / 2,
                            summarySize.width,
                            summarySize.height);
                }
                else {
                    // Before full expansion only the prompt area exists in the wrapper, so only it
                    // is placed.
                    fPromptArea.setBounds(getWidth() / 2 - PROMPT_AREA_WIDTH/2,
                            (int) (topInset - (topInset - preferredTopInset) * fExpansionRatio),
                                PROMPT_AREA_WIDTH, preferredSize.height);
                }
            }
            
            @Override
            public Dimension getPreferredSize() {
                // Width is fixed rather than taken from the prompt area; only the height follows
                // the prompt's preferred size.
                Dimension preferredSize = fPromptArea.getPreferredSize();
                preferredSize.width = PROMPT_AREA_WIDTH;
                
                if (fExpansionRatio >= 1d && getApp().getModel().supportsMultipleEntryPoints()) {
                    preferredSize.width += fMultiFunctionCheckBox.getPreferredSize().width;
                }
                
                return new Dimension(preferredSize.width, preferredSize.height);
            }
            
            @Override
            public void paintComponent(final Graphics g) {
                super.paintComponent(g);
                
                // Once the view is expanded, draw two gradient lines above and below the
                // screener summary.
                if (fExpansionRatio >= 1d) {
                    // A copy of the graphics context is used so the colour and paint changes do
                    // not leak to later painting; it is disposed below.
                    Graphics2D g2 = (Graphics2D) g.create();
                    
                    // The whole panel is first filled with the look-and-feel's control colour so
                    // the gradient's end colour blends into the background.
                    g2.setColor(UIManager.getColor("control"));
                    g2.fillRect(0, 0, getWidth(), getHeight());
                    
                    // A cyclic gradient runs from the control colour at x 0 to grey at the middle
                    // and back, so each line is darkest at the centre and fades out at both ends.
                    g2.setPaint(new GradientPaint(0f, 0f, UIManager.getColor("control"), getWidth() / 2, 0f, new Color(180, 180, 180), true));
                    // Both lines are 1 px high, start 10 px from the left and stop 11 px short of
                    // the right edge.
                    g2.fill(new Rectangle2D.Double(10, getTopLineY(), getWidth() - 21, 1));
                    g2.fill(new Rectangle2D.Double(10, getBottomLineY(), getWidth() - 21, 1));
                    g2.dispose();
                }
            }
        };
        
        // No layout manager, so the bounds set in doLayout are the only positioning of the
        // wrapper's children.
        fWrapper.setLayout(null);
        fWrapper.add(fPromptArea);
        
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add(fWrapper);
        // First build happens before the list is filled, so it uses the single-file layout unless
        // support changes it later.
        rebuildPromptArea();

        fMultiFunctionCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Selecting the checkbox switches to the multiple-file layout; unselecting
                // collapses back to single-file mode.
                if (fMultiFunctionCheckBox.isSelected()) {
                    // Clear the prompt if it only shows the single entry point's name
                    if (textFieldContainsEntryPointName()) {
                        fPromptWidget.setFunctionPromptText(""); //$NON-NLS-1$
                    }
                }
                else {
                    // Flip back to a single file prompt entry in which just the first file is shown.
                    if (!fListModel.isEmpty()) {
                        // The prompt then shows the first file's name without extension, for
                        // example "foo" for /work/foo.m.
                        fPromptWidget.setFunctionPromptText(new FileLocation(fListModel.get(0)).getNameBeforeDot());
                    }
                    // Keep only the first entry.
                    while (fListModel.size() > 1) {
                        // Removing index 1 repeatedly leaves only the first file; [a, b, c]
                        // becomes [a]. Each removal fires the list data listener and updates the
                        // app model.
                        fListModel.remove(1);
                    }
                }
                
                rebuildPromptArea();
            }
        });
        
        // The data listener is attached only after this loop, so loading the existing files does
        // not write them back to the app model.
        fEntryPoints = getApp().getModel().getEntryPointFileSet();
        for (File entryPoint : fEntryPoints.getFiles()) {
            fListModel.addElement(entryPoint);
        }
        if (!fListModel.isEmpty()) {
            // Reopening with saved files expands at once without animation.
            expandView(false);
            if (fListModel.size() > 1 && getApp().getModel().supportsMultipleEntryPoints()) {
                // Selecting the checkbox fires its item listener, which rebuilds the prompt area
                // in the multiple-file layout.
                fMultiFunctionCheckBox.setSelected(true);
            }
            else {
                // Show the single entry point's name in the prompt.
                fPromptWidget.setFunctionPromptText(new FileLocation(fListModel.get(0)).getNameBeforeDot());
            }
        }
        
        // Every add, removal or change replaces the app model's entry points with the list's
        // current files as a set, so duplicates collapse.
        fListModel.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                contentsChanged(e);
            }
            
            @Override
            public void intervalRemoved(ListDataEvent e) {
                contentsChanged(e);
            }
            
            @Override
            public void contentsChanged(ListDataEvent e) {
                // Control the global single/multiple entry point state directly from the presence of
                // all the entry point files.
                getApp().getModel().setEntryPoints(fPromptWidget.getSelectedFiles());
            }
        });
        
        // The getter reads the field at call time, so the listener sees the selector once the view
        // has expanded and skips refreshing before that.
        final PropertyChangeListener baseListener = createEntryPointFileListener(model, step, new ReturnRunnable<ProjectLocationSelector>() {
            @Override
            public ProjectLocationSelector run() {
                return fProjectLocationSelector;
            }
        });
        
        // Wraps the shared listener so that, after the completion refresh, the checkbox's enabled
        // state follows the file count; both run on the event dispatch thread.
        fEntryPointListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent e) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        baseListener.propertyChange(e);
                        
                        // The multiple entry point toggle is only enabled while at most one
                        // entry point file is set.
                        if (fProjectLocationSelector != null) {
                            // Enabled only with zero or one entry-point file and only after
                            // expansion, when the selector exists.
                            fMultiFunctionCheckBox.setEnabled(fEntryPoints.getFiles().size() <= 1);
                        }
                    }
                });
            }
        };
        
        // The listener is registered on the app's shared file set and removed again in dispose.
        fEntryPoints.addPropertyChangeListener(fEntryPointListener);
        
        // Drops are accepted on the whole content pane, the prompt's text component and the list.
        installDropSupport(getContentPane());
        installDropSupport(fPromptWidget.getTextComponent().getComponent());
        installDropSupport(fListBox);
        // The lock-out check reruns whenever the watcher reports a change in entry-point validity.
        getApp().getModel().getEntryPointWatcher().addEntryPointObserver(new EntryPointWatchService.EntryPointObserverAdapter() {
            @Override
            public void entryPointsValidityChanged(boolean areValid) {
                disableIfValid();
            }
        });
        // Checked once now as well, in case the entry points are already valid when the view
        // opens.
        disableIfValid();
    }
    
    /**
     * Static and package-visible so other views can supply their own selector getter. On the event
     * dispatch thread it refreshes completion of the given step and of the two later steps, but
     * only when the getter returns a selector.
     */
    static PropertyChangeListener createEntryPointFileListener(final StepModel model,
                                                               final Step step,
                                                               final ReturnRunnable<ProjectLocationSelector> selectorGetter) {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent e) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        if (selectorGetter.run() != null) {
                            model.refreshCompletion(step);
                            model.refreshCompletion(CoderStepModel.REVIEW_POTENTIAL_ISSUES_STEP);
                            model.refreshCompletion(CoderStepModel.CONVERT_TO_FIXED_POINT_STEP);
                        }
                    }
                });
            }
        };
    }
    
    private void disableIfValid() {
        // Returns early unless an entry point is set, the source-files step is complete, the
        // watcher reports all entry points valid, and the view is not already locked.
        if (getApp().getModel().getEntryPoint() == null || !getModel().isCompleted(CoderStepModel.CHOOSE_SOURCE_FILES_STEP) || !getApp().getModel().getEntryPointWatcher().isAllValid() || fLockedOut) {
            return;
        }
        
        fLockedOut = true;
        fFreeBrowseButton.setEnabled(false);
        fGroupedBrowseButton.setEnabled(false);
        fAddButton.setEnabled(false);
        fRemoveButton.setEnabled(false);
        fMultiFunctionCheckBox.setEnabled(false);
        fPromptWidget.setEnabled(false);
        // The selector exists only after expansion, hence the null check.
        if (fProjectLocationSelector != null) {
            fProjectLocationSelector.setEnabled(false);
        }
    }
    
    /**
     * True only with exactly one listed file whose name before the dot equals the prompt text
     * exactly; [/work/foo.m] with text "foo" gives true, text "foo " gives false.
     */
    private boolean textFieldContainsEntryPointName() {
        return fListModel.size() == 1 && new FileLocation(fListModel.get(0)).getNameBeforeDot().equals(fPromptWidget.getText());
    }
    
    /**
     * Measured from the prompt's preferred height, not its position; at full expansion the prompt
     * starts at y 20, so with a 30 px prompt the line is at 70, 20 px below it.
     */
    private int getTopLineY() {
        return fPromptArea.getPreferredSize().height + 40;
    }
    
    /**
     * Depends on doLayout having already placed the selector, and on the selector existing, so it
     * is only called in the expanded state.
     */
    private int getBottomLineY() {
        return fProjectLocationSelector.getComponent().getY() - 16;
    }
    
    /**
     * The step view fills the available space, which the wrapper's centred manual layout relies
     * on.
     */
    @Override
    public boolean shouldStretch() {
        return true;
    }
    
    @Override
    protected String getHelpKey() {
        return "help_button_select_source_files"; //$NON-NLS-1$
    }
    
    /**
     * The prompt gets focus on every activation, not only the first.
     */
    @Override
    protected void doActivate(final ToolbarBuilder builder, final boolean firstTime) {
        fPromptWidget.focus();
    }
    
    /**
     * The listener on the shared entry-point file set is removed so this view is no longer
     * notified after disposal.
     */
    @Override
    public void dispose() {
        super.dispose();
        fPromptWidget.dispose();
        fEntryPoints.removePropertyChangeListener(fEntryPointListener);
    }
    
    /**
     * Opens a chooser in the current MATLAB folder with the M-file filter; multi-selection is
     * allowed only when the app supports multiple entry points.
     */
    private void doBrowse() {
        CoderFileChooser.selectSingleFile(new CoderFileChooser.FileChooserClient() {
            @Override
            protected void runWithFileChooser(@NotNull final MJFileChooserPerPlatform fileChooser) {
                fileChooser.setCurrentDirectory(MatlabPathModel.getInstance().getCurrentFolder().toFile());
                
                fileChooser.addChoosableFileFilter(MatlabProductFileExtensionFilter.getMFileFilter());
                fileChooser.setMultiSelectionEnabled(getApp().getModel().supportsMultipleEntryPoints());
                fileChooser.showOpenDialog(fPromptWidget.getTextComponent().getComponent());
            }
            
            @Override
            protected void filesSelected(@NotNull final File[] files) {
                // Several files tick the checkbox first, switching to the multiple-file layout,
                // and then pass each path through the controller's checkAndAdd.
                if (files.length > 1) {
                    // In multiple mode.
                    fMultiFunctionCheckBox.setSelected(true);
                    for (File file : files) {
                        fController.checkAndAdd(file.getAbsolutePath());
                    }
                }
                else {
                    // In single, possibly renaming mode.
                    assert files.length == 1;
                    // One file takes the single-file path: busy indicator on, then
                    // checkAndAddLocation with the path, null, and the name before the dot as
                    // entry-point name.
                    final File selectedFile = files[0];
                    final String entryPointName = new FileLocation(selectedFile).getNameBeforeDot();
                    
                    checkStarted();
                    fController.checkAndAddLocation(selectedFile.getAbsolutePath(), null, entryPointName);
                }
            }
        });
    }
    
    /**
     * Paired with checkEnded, which the prompt widget's result callbacks call when the check
     * finishes.
     */
    private void checkStarted() {
        fBusyAffordance.start();
        fBusyAffordance.getComponent().setVisible(true);
    }
    
    private void checkEnded() {
        fBusyAffordance.stop();
        fBusyAffordance.getComponent().setVisible(false);
    }

    /**
     * Acts only while the ratio is 0 or below, so once an animation has started or expansion has
     * finished, further calls do nothing.
     */
    private void expandView(boolean animate) {
        if (fExpansionRatio <= 0) {
            if (animate) {
                getApp().getAnimator().animate(AnimationTrack.ACCELERATING, new Animation() {
                    @Override
                    public void step(final double percentComplete) {
                        // Each animation step stores its progress so doLayout can interpolate the
                        // prompt's position; reaching 1 creates the expanded children.
                        fExpansionRatio = percentComplete;
                        if (fExpansionRatio >= 1) {
                            viewExpanded();
                        }
                        fWrapper.revalidate();
                        fWrapper.repaint();
                    }
                });
            }
            else {
                viewExpanded();
            }
        } 
    }
    
    /**
     * The ratio is forced to exactly 1 before the children are created, so layout code that reads
     * them never sees a partial state.
     */
    private void viewExpanded() {
        fExpansionRatio = 1d;
        fScreenerSummary = new ScreenerSummary(getApp());
        fProjectLocationSelector = new ProjectLocationSelector(getApp(), getModel()); 
        fWrapper.add(fScreenerSummary.getComponent());
        fWrapper.add(fProjectLocationSelector.getComponent());
        
        // In single-file mode the checkbox is added to column 10 of the configurePromptArea
        // layout, its last sized column; in multiple-file mode it is already in place.
        if (getApp().getModel().supportsMultipleEntryPoints() && !fMultiFunctionCheckBox.isSelected()) {
            CellConstraints cc = new CellConstraints();
            fPromptArea.add(fMultiFunctionCheckBox, cc.xy(10, 2));
            fPromptArea.revalidate();
            fPromptArea.repaint();
        }
        
        fWrapper.revalidate();
        fWrapper.repaint();
    }
    
    private void rebuildPromptArea() {
        // Checkbox visibility follows the app's support for multiple entry points.
        fMultiFunctionCheckBox.setVisible(getApp().getModel().supportsMultipleEntryPoints());
        
        if (!fMultiFunctionCheckBox.isVisible()) {
            // If it was selected, this fires the item listener, which trims the list to one file
            // and rebuilds the area again.
            fMultiFunctionCheckBox.setSelected(false);
        }
        
        CellConstraints cc = new CellConstraints();
        // The same components are removed and re-added under a new layout rather than recreated.
        fPromptArea.removeAll();
        
        if (fMultiFunctionCheckBox.isSelected()) {
            // Columns: label 2, prompt 4, browse 6, add 8, remove 10, busy 12, checkbox 14; rows:
            // prompt 2, list 4. On Mac columns 8 and 10 are zero width because the three buttons
            // form one group in column 6.
            fPromptArea.setLayout(new FormLayout(
                    PlatformInfo.isMacintosh() ? 
                        "0dlu, fill:p, 4dlu, fill:d:grow, 4dlu, p, 0dlu, 0dlu, 0dlu, 0dlu, 3dlu, 10dlu, 3dlu, fill:d, 0dlu" //$NON-NLS-1$
                        : "0dlu, fill:p, 4dlu, fill:d:grow, 4dlu, 15dlu, 4dlu, 15dlu, 3dlu, 15dlu, 3dlu, 10dlu, 3dlu, fill:d, 0dlu", //$NON-NLS-1$
                    "0dlu, fill:p, 4dlu, fill:d:grow, 0dlu")); //$NON-NLS-1$
            fPromptArea.add(fPromptWidget.getPromptLabel(), cc.xy(2, 2));
            fPromptArea.add(fPromptWidget.getFunctionPromptWrapper(), cc.xy(4, 2));
            
            if (PlatformInfo.isMacintosh()) {
                JComponent utilityButton = ButtonFactory.makeComponentUtilityButtonGroup(new AbstractButton[] {
                        fGroupedBrowseButton, fAddButton, fRemoveButton });
                fPromptArea.add(utilityButton, cc.xy(6, 2));   
            }
            else {
                fPromptArea.add(fGroupedBrowseButton, cc.xy(6, 2));
                fPromptArea.add(fAddButton, cc.xy(8, 2));
                fPromptArea.add(fRemoveButton, cc.xy(10, 2));
            }
            
            fPromptArea.add(fBusyAffordance.getComponent(), cc.xy(12, 2));
            fPromptArea.add(fMultiFunctionCheckBox, cc.xy(14, 2));
            // The list spans seven columns from 4 to 10, under the prompt through the remove
            // button.
            fPromptArea.add(fListScroller, cc.xyw(4, 4, 7));
        }
        else {
            configurePromptArea(fPromptArea, fPromptWidget, fFreeBrowseButton, fBusyAffordance.getComponent());
            // Before expansion the checkbox is left out here; viewExpanded adds it when the view
            // expands.
            if (fExpansionRatio >= 1) {
                fPromptArea.add(fMultiFunctionCheckBox, cc.xy(10, 2));
            }
        }
        
        fPromptArea.revalidate();
        fPromptArea.repaint();
        fWrapper.revalidate();
        fWrapper.repaint();
    }
    
    /**
     * Shared single-file layout: label in column 2, prompt in 4, optional browse button in 6, busy
     * indicator in 8, column 10 left for the checkbox. Without a browse button columns 5 and 6
     * collapse to zero width.
     */
    static JComponent configurePromptArea(final JComponent promptArea,
                                          final EntryPointPromptWidget promptWidget,
                                          final @Nullable Component browseButton,
                                          final Component busyAffordance) {
        CellConstraints cc = new CellConstraints();
        FormLayout layout = new FormLayout(
                "0dlu, fill:p, 4dlu, fill:d:grow, " +
                    (browseButton != null ? "2dlu," + (PlatformInfo.isMacintosh() ? "20dlu" : "10dlu") : "0dlu, 0dlu") +
                    ", 4dlu, 10dlu, 4dlu, fill:d, 0dlu", //$NON-NLS-1$
                PlatformInfo.isMacintosh() ?
                    "3dlu, fill:p, 3dlu" //$NON-NLS-1$
                    : "0dlu, fill:p, 0dlu"); //$NON-NLS-1$
        
        // Toggling the visibility of the multi-function toggle should not result in movement of the text field.
        layout.setHonorsVisibility(false);
        promptArea.setLayout(layout);
        promptArea.add(promptWidget.getPromptLabel(), cc.xy(2, 2));
        promptArea.add(promptWidget.getFunctionPromptWrapper(), cc.xy(4, 2));
        
        if (browseButton != null) {
            // On Mac the browse button spans rows 1 to 3, covering the 3dlu padding rows above and
            // below the prompt.
            promptArea.add(browseButton, PlatformInfo.isMacintosh() ?
                    cc.xywh(6, 1, 1, 3) :
                    cc.xy(6, 2));
        }
        promptArea.add(busyAffordance, cc.xy(8, 2));
        
        return promptArea;
    }
    
    private ListEntryButton createBrowseButton(final boolean freeButton) {
        ListEntryButton button = new ListEntryButton(ListEntryButton.ButtonType.BROWSE);
        button.setName("button.entrypoint.browse"); //$NON-NLS-1$
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doBrowse();
            }
        });
        // Only the free button is marked ungrouped; both share the same name and action.
        if (freeButton) {
            button.setGrouped(false);
        }
        return button;
    }
    
    /**
     * Lists each file by its name before the dot, so /work/foo.m appears as "foo"; values are cast
     * to File, matching the list model's type.
     */
    private static class Renderer extends DocumentCellRenderer {
        @Override
        public Component getListCellRendererComponent(final JList list,
                                                      final Object value,
                                                      final int index,
                                                      final boolean isSelected,
                                                      final boolean cellHasFocus) {
            Component cell = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setText(new FileLocation((File) value).getNameBeforeDot());
            return cell;
        }
    }
    
    private void installDropSupport(final Component dropComponent) {
        // The anonymous subclass ties the drop target's hooks to this view: the checkbox is the
        // multiple-mode flag, and checks start the busy indicator.
        installDropSupport(dropComponent, new EntryPointDropTarget(fEntryPoints, fController, getApp()) {
            @Override boolean isUsingMultipleEntryPoints() {
                return fMultiFunctionCheckBox.isSelected();
            }

            @Override void enableMultipleEntryPoints() {
                fMultiFunctionCheckBox.setSelected(true);
            }
            
            @Override void startingCheckAndAdd() {
                ChooseSourceCodeView.this.checkStarted();
            }
        });
    }
    
    /**
     * Static so other views can install their own listener; only copy drops are offered, and the
     * target is active at once.
     */
    static void installDropSupport(final Component dropComponent,
                                   final DropTargetListener dropTargetListener) {
        dropComponent.setDropTarget(new DropTarget(dropComponent, DnDConstants.ACTION_COPY,
            dropTargetListener, true));
    }
    
    /**
     * Widget subclass whose callbacks stop the busy indicator and keep the list model in step with
     * check results.
     */
    private class DecoratedEntryPointPromptWidget extends EntryPointPromptWidget {
        DecoratedEntryPointPromptWidget() {
            super(ChooseSourceCodeView.this.getApp());
        }
        
        @Override
        public void onPromptTextAnalyzed(boolean validFilename) {
            // The base behaviour runs first; the busy indicator started for the check is then
            // stopped.
            super.onPromptTextAnalyzed(validFilename);
            checkEnded();
        }
        
        @Override
        public void onPendingFileCheckReturned(final EntryPointCheckFailureType failure) {
            super.onPendingFileCheckReturned(failure);
            checkEnded();
        }
        
        @Override
        public void handlePendingFileCheckResults(String filename,
                                                  @Nullable String entryPointName,
                                                  String entryPointLabel,
                                                  boolean shadowed,
                                                  boolean replaceAdd) {
            // After base handling, a shadowed file only shows an error dialog and leaves the list
            // alone.
            super.handlePendingFileCheckResults(filename, entryPointName, entryPointLabel, shadowed, replaceAdd);
            File pendingFile = new File(filename);
            if (shadowed) {
                MJOptionPane.showMessageDialog(getContentPane(),
                        MessageFormat.format(CoderResources.getString("wfa.entrypoint.shadow"), pendingFile.getAbsolutePath()),
                        CoderResources.getString("wfa.entrypoint.error.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
            else {
                if (!fMultiFunctionCheckBox.isSelected()) {
                    // Single-file mode replaces the list's contents, so the data listener first
                    // sets an empty entry-point set and then the new file; multiple-file mode
                    // appends.
                    fListModel.removeAllElements();
                }
                fListModel.addElement(pendingFile);
                // Animates the first expansion; once expanded, expandView does nothing.
                expandView(true);
            }
        }

        @Override
        public void onWhichBeginning(String filename) {
            super.onWhichBeginning(filename);
            // An empty filename in single-file mode clears the list; the busy indicator starts for
            // every lookup regardless.
            if (filename.isEmpty() && !fMultiFunctionCheckBox.isSelected()) {
                fListModel.removeAllElements();
            }
            checkStarted();
        }
        
        @Override
        public void onRejectFilenameChange(@Nullable String filename) {
            // A rejected change clears the list in either mode, before the base handling runs.
            fListModel.removeAllElements();
            checkEnded();
            super.onRejectFilenameChange(filename);
        }
        
        @Override
        public Set<File> getSelectedFiles() {
            // Built from the list model each time; used by the data listener to set the app
            // model's entry points.
            Set<File> files = new HashSet<>();
            for (int i = 0; i < fListModel.size(); ++i) {
                files.add(fListModel.get(i));
            }
            return files;
        }
        
        @Override
        void onPromptChange() {
            // In single-file mode, any difference between the list and the app model's files
            // empties the list; multiple-file mode keeps it.
            if (!fMultiFunctionCheckBox.isSelected() && !getSelectedFiles().equals(getApp().getModel().getEntryPointFileSet().getFiles())) {
                fListModel.removeAllElements();
            }
        }
    }

    /**
     * Shared drag and drop handling for entry-point files; subclasses supply the mode flag, the
     * switch to multiple mode and the start-of-check hook.
     */
    abstract static class EntryPointDropTarget extends DropTargetAdapter {
        private final FileSetInstance fEntryPoints;
        private final ChooseSourceCodeController fController;
        private final CoderApp fApp;

        EntryPointDropTarget(final FileSetInstance entryPoints,
                             final ChooseSourceCodeController controller,
                             final CoderApp app) {
            fEntryPoints = entryPoints;
            fController = controller;
            fApp = app;
        }
        
        @Override
        public void dragEnter(final DropTargetDragEvent dte) {
            // Entering uses the same acceptance test as moving over the component.
            dragOver(dte);
        }
        
        @Override
        public void dragOver(final DropTargetDragEvent dte) {
            // For non-file data the method returns without accepting or rejecting the drag.
            if (!MJDataFlavor.isDecodableFileFlavor(dte)) {
                // Skip if we are not dropping a file list.
                return;
            }
            
            final Transferable transferable = dte.getTransferable();
            boolean accepted = false;
            
            if (!PlatformInfo.isMacintosh() && transferable != null) {
                // Outside the Mac, inspect the dragged files and accept only if some of them
                // are valid entry points. On the Mac the drag is accepted without inspection.
                try {
                    final File[] files = MJDataFlavor.decodeJavaFileListFlavor(transferable);
                    
                    if (files != null && files.length > 0) {
                        Set<File> acceptedFiles = validateDrop(files);
                        accepted = !acceptedFiles.isEmpty();
                    }
                }
                catch (final Exception ex) {
                    // Cannot decode. Reject drag.
                    accepted = false;
                }
            }
            else {
                // On Mac, or with no transferable, the drag is accepted without inspection; the
                // files are validated only on drop.
                accepted = true;
            }
            
            if (accepted) {
                dte.acceptDrag(DnDConstants.ACTION_COPY);
            }
            else {
                // Cannot handle the drag.
                dte.rejectDrag();
            }
        }
        
        @Override
        public void drop(DropTargetDropEvent dtde) {
            // The drop is accepted before decoding; dropComplete below reports whether handling
            // finished.
            dtde.acceptDrop(dtde.getDropAction());
            Transferable transferable = dtde.getTransferable();
            boolean completed = false;
            
            if (transferable != null) {
                try {
                    File[] files = MJDataFlavor.decodeJavaFileListFlavor(transferable);
                    Set<File> acceptedFiles = validateDrop(files);
                    
                    // Multiple-file mode is used when more than one file passes validation or the
                    // view is already in that mode, and only if the app supports it; each file
                    // then goes through checkAndAdd.
                    if ((acceptedFiles.size() > 1 || isUsingMultipleEntryPoints()) && fApp.getModel().supportsMultipleEntryPoints()) {
                        // Enable multi-file mode and push each of the drop files
                        enableMultipleEntryPoints();
                        for (File file : acceptedFiles) {
                            fController.checkAndAdd(file.getAbsolutePath());
                        }
                    }
                    else if (!acceptedFiles.isEmpty()) {
                        // The set has no order, so when several files pass but multiple mode is
                        // not used, which one is taken is not fixed.
                        File file = acceptedFiles.iterator().next();
                        String entryPointName = new FileLocation(file).getNameBeforeDot();
                        
                        startingCheckAndAdd();
                        fController.checkAndAddLocation(file.getAbsolutePath(), null, entryPointName);
                    }
                    // Set even when no file passed validation; only an exception leaves the drop
                    // incomplete, after logging it.
                    completed = true;
                }
                catch (Exception ex) {
                    Log.logException(ex);
                }
            }
            dtde.dropComplete(completed);
        }
        
        /**
         * Each file is validated alone as a one-element set; a null result from validateAdd means
         * acceptable. Duplicates collapse and input order is lost.
         */
        private Set<File> validateDrop(File[] files) {
            Set<File> fileSet = new HashSet<>();
            for (File file : files) {
                Set<File> singleFileFileSet = new HashSet<>();
                singleFileFileSet.add(file);
                if (fEntryPoints.validateAdd(singleFileFileSet) == null) {
                    fileSet.add(file);
                }
            }
            
            return fileSet;
        }
        
        abstract boolean isUsingMultipleEntryPoints();
        
        abstract void enableMultipleEntryPoints();
        
        abstract void startingCheckAndAdd();
    }
}
