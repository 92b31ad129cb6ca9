/*
 * Builds the hardware settings page. A top panel holds the device panel, a collapsible size table
 * and, unless a feature switch hides it, the same-hardware widget; below it come a titled
 * toolchain section and a section with the selected board's target-specific view. A
 * HardwareWidgetBinder over the CoderHardwareModel creates the device panel and sends hardware
 * events to the inner TargetPanel, which swaps target views and reports busy state. A
 * configuration listener retitles the top panel when "param.objective" changes. dispose releases
 * the binder, the size table and the listener, and disposes the model only when this panel created
 * it.
 */
package com.mathworks.toolbox.coder.hardware;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.settingsui.ParamSetPanel;
import com.mathworks.toolbox.coder.app.FeatureSwitches;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.nwfa.util.AnimationPlayer;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.target.CoderTarget;
import com.mathworks.toolbox.coder.target.CoderTargetObserver;
import com.mathworks.toolbox.coder.target.CoderTargetUtils;
import com.mathworks.toolbox.coder.target.CtParameter;
import com.mathworks.toolbox.coder.target.view.SwingTargetView;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.CardboardCutout;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public final class HardwarePanel implements ProjectComponent {
    private final Configuration fConfiguration;
    private final CoderHardwareModel fHardwareModel;
    private final HardwareWidgetBinder fWidgetBinder;

    private final JComponent fComponent;

    private final DevicePanel fDevicePanel;
    private final ToolchainSettingsPanel fToolchainPanel;
    private final SizeTablePanel fSizeTableContainer;
    /**
     * The size table is built without its own checkbox or scrolling; SizeTableExpander moves its
     * component in and out during the expand animation.
     */
    private final HardwareImplementationWidget fSizeTable;
    /**
     * Null when the feature switch hides same hardware; buildTopPanel checks the same switch
     * before adding it.
     */
    private final Component fSameHardwareWidget;

    private final JComponent fTopPanel;
    private final TargetPanel fTargetPanel;

    /**
     * May be null. When it is set, it receives this panel's busy state so it can tell when the
     * panel is in the middle of an update.
     */
    private final ParamSetPanel.SafeDisposalSignal fDisposalSignal;

    private final PropertyChangeListener fConfigurationListener;

    /**
     * True only when the constructor created the model itself.
     */
    private final boolean fDisposeModel;

    public HardwarePanel(Configuration configuration) {
        this(configuration, (ParamSetPanel.SafeDisposalSignal) null);
    }

    public HardwarePanel(Configuration configuration, @Nullable ParamSetPanel.SafeDisposalSignal disposalSignal) {
        // Creates a model and takes ownership of it, so dispose will dispose it.
        this(configuration, new CoderHardwareModel(configuration), disposalSignal, true);
    }

    public HardwarePanel(Configuration configuration, CoderHardwareModel hardwareModel) {
        // Uses a model owned by the caller; this panel never disposes it.
        this(configuration, hardwareModel, null, false);
    }

    /**
     * The binder is created first, because the TargetPanel constructor registers an observer on it
     * and the device panel comes from it. The top panel has to exist before buildOuterPanel, which
     * asserts that every sub-panel is set. The same-hardware widget is taken from the binder's
     * default device panel config before that config builds the device panel.
     */
    private HardwarePanel(Configuration configuration, CoderHardwareModel hardwareModel, @Nullable ParamSetPanel.SafeDisposalSignal disposalSignal, boolean disposeModel) {
        fConfiguration = configuration;
        fHardwareModel = hardwareModel;
        fDisposalSignal = disposalSignal;
        fDisposeModel = disposeModel;

        fWidgetBinder = new HardwareWidgetBinder(fHardwareModel);

        fSizeTable = createHardwareImplementationWidget();
        fToolchainPanel = new ToolchainSettingsPanel(configuration, false);
        fSizeTableContainer = new SizeTablePanel();
        fTargetPanel = new TargetPanel();

        DevicePanelConfig config = fWidgetBinder.defaultDevicePanelConfig();
        if (!FeatureSwitches.isHideSameHardware()) {
            fSameHardwareWidget = config.getSameHardwareWidget();
            fSameHardwareWidget.setName("hw.sameHardware.checkbox");
        } else {
            fSameHardwareWidget = null;
        }
        fDevicePanel = fWidgetBinder.createDevicePanel(config, false);

        fTopPanel = buildTopPanel();
        fComponent = buildOuterPanel();

        fConfiguration.addPropertyChangeListener(fConfigurationListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("param.objective")) {
                    updateTopPanelBorder();
                }
            }
        }, false);
        // Sets the initial title; after this, the listener updates it only when "param.objective"
        // changes.
        updateTopPanelBorder();
    }

    private HardwareImplementationWidget createHardwareImplementationWidget() {
        // Passing false for unusedHeaderPanel makes the widget set a titled border, which the next
        // line removes. Same hardware is off because this panel places its own widget, and
        // scrolling is off so the table can grow with the page.
        HardwareImplementationWidget widget = new HardwareImplementationWidget(fHardwareModel, false, false, false);
        widget.setBorder(null);
        return widget;
    }

    private JComponent buildOuterPanel() {
        // Only checked when Java assertions are enabled.
        assert fSizeTableContainer != null && fDevicePanel != null && fTargetPanel != null && fToolchainPanel != null && fTopPanel != null; // Inits first

        // Rows 2, 4 and 6 hold the top, toolchain and target sections, with 3dlu margins at the
        // top and bottom and 1dlu gaps between them.
        final JComponent outer = new MJPanel(new FormLayout("fill:d:grow", "3dlu, p, 1dlu, p, 1dlu, p, 3dlu"));
        outer.setOpaque(false);
        GuiUtils.padBorderAsSettingsPanel(outer);

        final CellConstraints cc = new CellConstraints();
        outer.add(fTopPanel, cc.xy(1, 2));
        outer.add(wrapInBorder(fToolchainPanel.getComponent(), "hw.panel.title.toolchain"), cc.xy(1, 4));
        outer.add(fTargetPanel.getPanel(), cc.xy(1, 6));

        return outer;
    }

    private JComponent buildTopPanel() {
        final boolean addSameHardware = !FeatureSwitches.isHideSameHardware();
        // A 3px indent column and a content column. Without the same-hardware widget the rows are
        // "fill:p, 0px, fill:p", giving content rows 1 and 3; with it a fifth row is added for the
        // widget.
        final JComponent topPanel = new MJPanel(new FormLayout("3px, fill:d", "fill:p, 0px, fill:p" + (addSameHardware ? ", 0px, fill:p" : "")));
        topPanel.setOpaque(false);

        final CellConstraints cc = new CellConstraints();
        topPanel.add(fDevicePanel.getComponent(), cc.xy(2, 1));
        topPanel.add(fSizeTableContainer.getPanel(), cc.xy(2, 3));
        if (addSameHardware) {
            topPanel.add(fSameHardwareWidget, cc.xy(2, 5));
        }
        
        return topPanel;
    }

    private void updateTopPanelBorder() {
        // The GPU artifact picks the "topGpu" title. Each call replaces the border, so repeated
        // objective changes leave no old borders behind.
        wrapInBorder(fTopPanel, (GenericArtifact.fromConfiguration(fConfiguration) == GenericArtifact.GPU) ? "hw.panel.title.topGpu" : "hw.panel.title.top");
    }

    private static Component wrapInBorder(Component component, String key) {
        ((JComponent) component).setBorder(BorderFactory.createTitledBorder(CoderResources.getString(key)));
        return component;
    }

    @Override
    public Component getComponent() {
        return fComponent;
    }

    @Override
    public void dispose() {
        // The model, if owned, is disposed last, after the binder and the size table that use it.
        fWidgetBinder.dispose();
        fSizeTable.dispose();
        fConfiguration.removePropertyChangeListener(fConfigurationListener);

        if (fDisposeModel) {
            fHardwareModel.dispose();
        }
    }

    /**
     * Shows the view of the target attached to the model's board slot hardware, and reports busy
     * state to that view and to the disposal signal.
     */
    private class TargetPanel implements CoderTargetObserver {
        private final JComponent fPanel = new MJPanel(new BorderLayout());
        private CoderTarget fTarget;
        private SwingTargetView fTargetView;

        TargetPanel() {
            fPanel.setOpaque(false);
            fWidgetBinder.registerObserver(new HardwareWidgetBinder.InitializableObserver() {
                @Override
                public void hardwareBoardsUpdating() {
                    setBusy(true);
                }

                @Override
                public void availableHardwareUpdated(List<CoderHardwareTemplate> templates) {
                    // Hardware updates clear the busy state once the list of available boards
                    // arrives.
                    setBusy(false);
                }

                @Override
                public void activeHardwareChanged(CoderHardware hardware, boolean detected) {
                    // A new active board is handled the same way as model initialization, which
                    // swaps in that board's target view.
                    onModelInitialized();
                }

                @Override
                protected void onModelInitialized() {
                    updateTargetView(fHardwareModel.getBoardSlotHardware().getTarget());
                    // Stays busy until the model reports that it is initialized.
                    setBusy(!fHardwareModel.isInitialized());
                }

                @Override
                protected void dispose() {
                    updateTargetView(null);
                }

                @Override
                public void supportPackageInstallerLoading(boolean loading) {
                    setBusy(!loading);
                }
            });
        }

        void updateTargetView(@Nullable CoderTarget target) {
            // Must run on the event dispatch thread because it changes Swing components.
            assert MJUtilities.isEventDispatchThread();

            // Objects.equals is null-safe, so passing null twice, or the same target again, does
            // nothing.
            if (Objects.equals(fTarget, target)) {
                return;
            }

            // Remove existing target
            if (fTarget != null) {
                assert fTargetView != null; // This is the panel's responsibility.

                // Stop observing the old target before tearing down its view, so no parameter
                // event reaches a disposed view.
                fTarget.removeCoderHardwareObserer(this);

                fPanel.removeAll();
                fTarget.unbind(fTargetView);
                fTargetView.dispose();
                fTargetView = null;
            }

            // Add new target
            fTarget = target;

            if (fTarget != null) {
                if (fTarget.getView() != null) {
                    // Reuses a view the target already has; only when it has none is a new one
                    // created.
                    fTargetView = (SwingTargetView) fTarget.getView();
                } else {
                    fTargetView = CoderTargetUtils.createDdgStyleView(fTarget);
                }

                fTarget.addCoderHardwareObserver(this);
            }

            // The view is shown only when the board's template has at least one parameter.
            // Otherwise the panel keeps no view and no border, because the earlier teardown
            // already emptied it.
            final boolean useBorder = (fTargetView != null) && (fTarget.getHardwareTemplate().getParameterCount() > 0);
            if (useBorder) {
                assert fTarget != null;

                fPanel.add(fTargetView.getComponent());
                // The template name is placed into the localized title pattern with MessageFormat.
                fPanel.setBorder(BorderFactory.createTitledBorder(MessageFormat.format(CoderResources.getString("hw.panel.targetPanel.titleFormat"), fTarget.getHardwareTemplate().getName())));
            } else {
                fPanel.setBorder(null);
            }

            getPanel().revalidate();
            getPanel().repaint();
        }

        void setBusy(boolean busy) {
            if (fTargetView != null) {
                fTargetView.setBusy(busy);
            }
            if (fDisposalSignal != null) {
                // HardwarePanel.this identifies this panel to the signal.
                fDisposalSignal.setBusy(HardwarePanel.this, busy);
            }
        }

        JComponent getPanel() {
            return fPanel;
        }

        @Override
        public void parameterUpdating(CtParameter property) {
            setBusy(true);
        }

        @Override
        public void parameterUpdated(CtParameter property, boolean succeeded) {
            // Busy is cleared whether the update succeeded or failed.
            setBusy(false);
        }
    }

    private class SizeTablePanel {
        /**
         * Row 1 holds the animated table and row 2 holds the expand or collapse link below it.
         */
        private final JComponent fPanel = new MJPanel(new FormLayout("fill:d:grow", "p, d"));
        private final SizeTableExpander fSizeTableExpander;
        private final HyperlinkTextLabel fExpandButton;

        SizeTablePanel() {
            fPanel.setOpaque(false);

            fSizeTableExpander = new SizeTableExpander();

            fExpandButton = new HyperlinkTextLabel("", new HyperlinkTextLabel.HyperlinkHandler() {
                @Override
                public void processHyperlink(String linkName) {
                    // The "expand" link expands the table; any other link name collapses it.
                    setExpanded(linkName.equals("expand"));
                }
            });
            fPanel.add(fExpandButton.getComponent(), new CellConstraints(1, 2));
            fPanel.add(fSizeTableExpander, new CellConstraints(1, 1));
            fExpandButton.getComponent().setBorder(BorderFactory.createEmptyBorder(2, 0, 6, 0));
            fExpandButton.getComponent().setName("hw.table.expandLink");

            // Sets the initial link text. The expander ignores the call because it already starts
            // collapsed.
            setExpanded(false);
        }

        /**
         * The link text changes at once, while the table height follows through the animation.
         */
        void setExpanded(boolean expanded) {
            updateHyperlinkText(expanded);
            fSizeTableExpander.setExpanded(expanded);
        }

        JComponent getPanel() {
            return fPanel;
        }

        private void updateHyperlinkText(boolean expanded) {
            // When expanded, the link offers collapse; when collapsed, it offers expand.
            fExpandButton.setText(CoderResources.getString(expanded ? "hw.sizeTable.expandLinkHtml.collapse" : "hw.sizeTable.expandLinkHtml.expand"));
        }
    }

    private class SizeTableExpander extends MJComponent {
        private AnimationPlayer fAnimationPlayer;
        /**
         * Animation progress from 0 to 1; getPreferredSize scales the table height by it. It
         * starts at 0, so the collapsed table first reports zero height.
         */
        private double fRatio;
        private boolean fExpanded;

        SizeTableExpander() {
            setLayout(new BorderLayout());
            fExpanded = false;
            fAnimationPlayer = new AnimationPlayer(Animator.getGlobalAnimator(), AnimationTrack.HILL, new ReversibleAnimation() {

                @Override
                public void animationStarting(boolean forward) {
                    // During the animation the real table is replaced by a CardboardCutout built
                    // from it.
                    remove(fSizeTable.getComponent());
                    add(new CardboardCutout(fSizeTable.getComponent()));
                }

                @Override
                public void animationEnding(boolean completed) {
                    removeAll();

                    // The real table goes back only after a completed expand. After a collapse, or
                    // an animation that did not complete, the expander is left empty.
                    if (fExpanded && completed) {
                        // We completed animating to the expanded state. It's safe to put the real component back in.
                        add(fSizeTable.getComponent());
                    }

                    revalidate();
                    repaint();
                }

                @Override
                public void step(double ratio) {
                    // Stores the progress and revalidates, so the layout asks again for the scaled
                    // preferred size on every step.
                    fRatio = ratio;
                    revalidate();
                    repaint();
                }
            });

            fAnimationPlayer.setReversalPlayoverAllowed(true);
        }

        void setExpanded(boolean expanded) {
            // Only a real change starts the animation: play(true) runs toward expanded and
            // play(false) runs back toward collapsed.
            if (fExpanded != expanded) {
                fExpanded = expanded;
                fAnimationPlayer.play(expanded);
            }
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            if (fRatio != 0.0D || fRatio != 1.0D) {
                // The width is kept and the height is scaled; for example, a preferred height of
                // 200 at ratio 0.25 gives 50.
                size.setSize(size.getWidth(), fRatio * size.getHeight());
            }
            return size;
        }
    }
}
