/*
 * Builds and maintains a footer strip with back and forward navigation buttons at the two ends
 * and, in the middle, either the breadcrumb bar component or a row of toolbar widgets. The facade
 * supplies the breadcrumb model and decides which of the two the middle cell shows. A listener on
 * the facade swaps in each new model and calls rebuild, which empties the panel and adds
 * everything again. The navigation buttons are created as a pair by the first rebuild that runs
 * with a non-null model and are reused after that; until then the getters and the blink methods
 * see null.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.toolbox.coder.nwfa.util.AttentionFader;
import com.mathworks.toolbox.coder.nwfa.util.Painter;
import com.mathworks.toolbox.coder.nwfa.util.PainterPanel;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.util.Pair;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Footer bar component for WFA.
 */
final class FooterBar {
    private final Animator fAnimator;
    private final Painter<JComponent> fPainter;
    private final JComponent fComponent;
    private final List<Component> fToolbarComponents;
    private final HeaderFooterWidget.BreadcrumbBarFacade fBreadcrumbBar;
    /**
     * Pushed onto both navigation buttons by every rebuild that has a model; null until
     * setFadeTarget is called.
     */
    private AttentionFader.AttentionEffectTarget fFadeTarget;
    /**
     * Current model taken from the facade; while it is null, rebuild leaves the panel empty and
     * creates no buttons.
     */
    private BreadcrumbBarModel fModel;
    private ToolbarStyle fButtonSyle;
    /**
     * Created together with fForwardButton by rebuild and never replaced afterwards.
     */
    private NavigationButton fBackButton;
    private NavigationButton fForwardButton;
    /**
     * Created by the first buildToolbar call, then emptied and laid out again by each later call.
     */
    private JComponent fToolbar;
    /**
     * Lower bound on the panel's preferred height, not a fixed height.
     */
    private int fHeight;

    private static final String BACK_BUTTON_DEBUG_NAME = "button.back";
    private static final String FORWARD_BUTTON_DEBUG_NAME = "button.next";


    FooterBar(final Animator animator,
              final Painter<JComponent> painter,
              final HeaderFooterWidget.BreadcrumbBarFacade breadcrumbBar,
              final ToolbarStyle buttonStyle,
              final int height) {
        fAnimator = animator;
        fPainter = painter;
        fBreadcrumbBar = breadcrumbBar;
        fButtonSyle = buttonStyle;
        fHeight = height;
        fToolbarComponents = new ArrayList<Component>();

        // Column 2 holds the back button, column 4 is the growing centre cell, and column 6 holds
        // the forward button, with dialog-unit gaps in columns 1, 3, 5 and 7. With visibility not
        // honoured, a hidden component keeps its column size.
        final FormLayout layout =
            new FormLayout("2dlu, left:pref, 4dlu, fill:pref:grow, 4dlu, right:pref, 2dlu",
                           "fill:pref:grow");
        layout.setHonorsVisibility(false);

        fComponent = new PainterPanel(layout, fPainter) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension size = super.getPreferredSize();
                // A configured height of 40 with content preferring 30 yields 40, while content
                // preferring 50 still gets 50.
                size.height = Math.max(size.height, fHeight);
                return size;
            }
        };

        fModel = fBreadcrumbBar.getModel();

        // Only the model property is handled: the bar adopts the new model, which may be null, and
        // rebuilds. Any other property name is ignored.
        fBreadcrumbBar.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                if (event.getPropertyName().equals("breadcrumb-bar-model")) {
                    fModel = (BreadcrumbBarModel) event.getNewValue();
                    rebuild();
                }
            }
        });

        // The first build uses the model read just above; with a null model the panel stays empty.
        rebuild();
    }


    /////////////////////////////////////////////////////////////////////////
    // Manipulation methods

    Component getComponent() {
        return fComponent;
    }

    void setHeight(final int height) {
        // Only the preferred height changes; revalidate makes the container ask getPreferredSize
        // again.
        fHeight = height;

        fComponent.revalidate();
        fComponent.repaint();
    }

    void blinkNavButton(final boolean forward) {
        // Only one button blinks per call, and the call does nothing if rebuild has not created
        // the buttons yet.
        if (forward && fForwardButton != null) {
            fForwardButton.drawAttention();

        } else if (!forward && fBackButton != null) {
            fBackButton.drawAttention();
        }
    }

    void stopBlinkingNavButtons() {
        if (fForwardButton != null) {
            fForwardButton.stopDrawingAttention();
        }
        if (fBackButton != null) {
            fBackButton.stopDrawingAttention();
        }
    }

    void addWidgets(final List<Component> widgets,
                    final boolean clearUnusedWidgets) {
        // Without the clear flag, widgets accumulate across calls, so passing the same widget
        // twice lists it twice.
        if (clearUnusedWidgets) {
            fToolbarComponents.clear();
        }
        fToolbarComponents.addAll(widgets);

        // While the breadcrumb bar is shown the widgets are only stored; they appear at the next
        // rebuild that takes the toolbar branch.
        if (!fBreadcrumbBar.isShowBreadcrumbBar()) {
            rebuild();
        }
    }

    void dispose() {

    }

    /**
     * Sets the fade target of the navigation buttons' attention effect and rebuilds the bar.
     */
    void setFadeTarget(final AttentionFader.AttentionEffectTarget target) {
        fFadeTarget = target;
        // The rebuild is what applies the new target to the buttons; with a null model the target
        // is only stored until a later rebuild.
        rebuild();
    }


    /////////////////////////////////////////////////////////////////////////
    // Getter methods

    NavigationButton getForwardButton() {
        return fForwardButton;
    }

    NavigationButton getBackButton() {
        return fBackButton;
    }


    /////////////////////////////////////////////////////////////////////////
    // Create and setup components

    private void rebuild() {
        // Every child is removed first, so each call adds the components again from scratch and
        // repeated calls never duplicate them.
        fComponent.removeAll();

        // No breadcrumb model, so there is nothing to show.
        if (fModel == null) {
            fComponent.revalidate();
            fComponent.repaint();
            return;
        }

        final CellConstraints cc = new CellConstraints();

        // Both buttons come from one paired creation call, so they are always created together.
        if (fBackButton == null || fForwardButton == null) {
            final Pair<NavigationButton,NavigationButton> buttons =
                NavigationButton.createPairedButtons(
                    createBackAndForwardAction(NavigationButton.ButtonType.BACKWARD),
                    createBackAndForwardAction(NavigationButton.ButtonType.FORWARD),
                    fButtonSyle,
                    fAnimator);

            fForwardButton = buttons.getSecond();
            fForwardButton.getComponent().setName(FORWARD_BUTTON_DEBUG_NAME);

            fBackButton = buttons.getFirst();
            fBackButton.getComponent().setName(BACK_BUTTON_DEBUG_NAME);
        }

        // The effect target and attention vectors are applied again on each rebuild, so a new fade
        // target reaches existing buttons. The two vectors mirror each other horizontally: x is 20
        // for back and -20 for forward, with y at -90 for both.
        fBackButton.setEffectTarget(fFadeTarget);
        fBackButton.setAttentionVector(new Point(20, -90));

        fForwardButton.setEffectTarget(fFadeTarget);
        fForwardButton.setAttentionVector(new Point(-20, -90));

        // Back / forward
        fComponent.add(fBackButton.getComponent(), cc.xy(2, 1));
        fComponent.add(fForwardButton.getComponent(), cc.xy(6, 1));

        // The flag is read at rebuild time, so the centre cell shows either the breadcrumb bar or
        // the toolbar, never both.
        if (fBreadcrumbBar.isShowBreadcrumbBar()) {
            // Breadcrumbs
            fComponent.add(fBreadcrumbBar.getBreadcrumbBarComponent(), cc.xy(4, 1));

        } else {
            // Widgets
            fComponent.add(buildToolbar(), cc.xy(4, 1));
        }

        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * Widgets go in odd columns, with a growing 3dlu gap column before each widget after the
     * first. For three widgets the columns are pref, gap, pref, gap, pref, and the widgets land in
     * columns 1, 3 and 5. An empty list gives an empty panel.
     */
    private Component buildToolbar() {
        if (fToolbar == null) {
            fToolbar = new JPanel();
            fToolbar.setOpaque(false);
            fToolbar.setBorder(null);

        } else {
            fToolbar.removeAll();
        }

        // A new layout on every call drops the columns from the previous build; it starts with no
        // columns so the loop adds exactly as many as it needs.
        final FormLayout layout = new FormLayout("", "fill:pref:grow");
        fToolbar.setLayout(layout);
        final ColumnSpec groupSpec = ColumnSpec.decode("3dlu:grow");
        final ColumnSpec spec = ColumnSpec.decode("pref");
        final CellConstraints cc = new CellConstraints();

        // Add all widget components.
        for (int col = 1;  col <= fToolbarComponents.size();  ++col) {
            if (col > 1) {
                layout.appendColumn(groupSpec);
            }
            layout.appendColumn(spec);
            fToolbar.add(fToolbarComponents.get(col - 1), cc.xy(col * 2 - 1, 1));
        }

        return fToolbar;
    }

    /**
     * Selects the next or previous breadcrumb. A negative number will go back.
     *
     * @param delta Distance from current breadcrumb to next breadcrumb
     */
    private void selectAhead(final int delta) {
        final int current = fModel.getSelectedIndex();

        // A negative index means nothing is selected, and a step past either end is ignored. With
        // 5 breadcrumbs and index 4 selected, a delta of 1 gives 5 and nothing changes.
        if (current >= 0) {
            final int next = current + delta;
            if (next >= 0  &&  next < fModel.getBreadcrumbCount()) {
                fModel.setSelectedBreadcrumb(next);
            }
        }
    }

    private ActionListener createBackAndForwardAction(final NavigationButton.ButtonType type) {
        final int delta = (type == NavigationButton.ButtonType.FORWARD ? 1 : -1);

        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
            }
        };
    }
}
