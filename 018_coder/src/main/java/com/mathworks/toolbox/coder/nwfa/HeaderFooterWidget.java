/*
 * Builds a header bar and a footer bar on first request. Both share one toolbar style and one
 * animator. A single real breadcrumb bar goes into exactly one of them, and the other gets an
 * empty facade. The side is read from a static switch when each widget is constructed. Methods
 * that need a bar go through getHeaderComponent or getFooterComponent, which build it lazily and
 * then apply the stored height, title and model, so setters called earlier are not lost. Title and
 * model changes go to property change listeners, and dispose releases only the bars that were
 * built, plus the breadcrumb bar.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.toolbox.coder.nwfa.util.AttentionFader;
import com.mathworks.toolbox.coder.nwfa.util.Painter;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Top-level widget class.
 */
public final class HeaderFooterWidget {

    /**
     * Fired by setBreadcrumBarModel. It has the same string value as
     * BreadcrumbBarFacade.PROP_MODEL, but the two are fired by different PropertyChangeSupport
     * objects with different sources.
     */
    public static final String PROP_BREADCRUMB_BAR_MODEL = "breadcrumb-bar-model";

    public static final String PROP_HEADER_TITLE = "header-title";

    /**
     * Default placement, read once by each constructor. It is volatile so the next widget built
     * sees a change made on another thread, while widgets already built keep their placement.
     */
    private static volatile boolean sBreadcrumbsInHeader = true;

    private final Animator fAnimator;

    private final Painter<JComponent> fHeaderPainter;

    private final Painter<JComponent> fFooterPainter;

    private final ToolbarStyle fToolbarStyle;

    private final PropertyChangeSupport fPropertyChangeSupport;

    private final RealBreadcrumbBarFacade fBreadcrumbBar;

    private final EmptyBreadcrumbBarFacade fEmptyBreadcrumbBar;

    /**
     * Copy of sBreadcrumbsInHeader taken at construction. It decides, for this widget's whole
     * lifetime, which side gets the real breadcrumb facade.
     */
    private final boolean fShowBreadcrumbsInHeader;

    /**
     * Null until getHeaderComponent first runs. Every method that uses it either builds it first
     * or checks for null.
     */
    private HeaderBar fHeaderBar;

    /**
     * Null until getFooterComponent first runs, with the same build-or-check rule as fHeaderBar.
     */
    private FooterBar fFooterBar;

    /**
     * Kept here as well as in the breadcrumb bar, so the value can be applied when the header is
     * built later and the empty facade can report it.
     */
    private BreadcrumbBarModel fBarModel;

    private String fTitle;

    /**
     * Starts at 40 scaled for DPI, and the footer at 26. The setters may change either value
     * before or after the bars exist.
     */
    private int fHeaderHeight;

    private int fFooterHeight;

    public HeaderFooterWidget(final Animator animator,
                              final Painter<JComponent> headerPainter,
                              final Painter<JComponent> footerPainter,
                              final ToolbarStyle toolbarStyle) {
        fAnimator = animator;
        fHeaderPainter = headerPainter;
        fFooterPainter = footerPainter;
        fToolbarStyle = toolbarStyle;
        fShowBreadcrumbsInHeader = sBreadcrumbsInHeader;
        fPropertyChangeSupport = new PropertyChangeSupport(this);
        // The real breadcrumb bar is created eagerly whatever its side, so later code uses
        // fBreadcrumbBar without a null check. The style gets the DPI-scaled value 60 in the
        // header and 90 in the footer.
        fBreadcrumbBar = new RealBreadcrumbBarFacade(new SolidBreadcrumbStyle(GuiUtils.scaleForDPI(fShowBreadcrumbsInHeader ? 60 : 90)),
                fShowBreadcrumbsInHeader);
        fEmptyBreadcrumbBar = new EmptyBreadcrumbBarFacade();
        fHeaderHeight = GuiUtils.scaleForDPI(40);
        fFooterHeight = GuiUtils.scaleForDPI(26);
    }

    public HeaderFooterWidget(final Animator animator,
                              final Painter<JComponent> painter,
                              final ToolbarStyle toolbarStyle) {
        // Uses one painter for both header and footer.
        this(animator, painter, painter, toolbarStyle);
    }

    public static void setBreadcrumbBarInHeader(final boolean breadcrumbsInHeader) {
        sBreadcrumbsInHeader = breadcrumbsInHeader;
    }

    /**
     * Draw the user's attention to the forward or back navigation
     * button in the footer.
     */
    public void drawAttentionToNavButton(final boolean forward) {
        // Builds the footer if needed, because fFooterBar stays null until then and the next call
        // would fail.
        getFooterComponent();
        fFooterBar.blinkNavButton(forward);
    }

    /**
     * Stop drawing the user's attention to the forward and/or back navigation
     * buttons in the footer.
     */
    public void stopDrawingAttentionToNavButtons() {
        // Unlike the other footer methods, this does not build the footer; if it was never built,
        // nothing is blinking.
        if (fFooterBar != null) {
            fFooterBar.stopBlinkingNavButtons();
        }
    }

    public AbstractButton getForwardButton() {
        // Same lazy build as the other footer methods. The button belongs to the footer, so it
        // exists only after this call.
        getFooterComponent();
        return fFooterBar.getForwardButton().getComponent();
    }

    public AbstractButton getBackButton() {
        getFooterComponent();
        return fFooterBar.getBackButton().getComponent();
    }

    /**
     * Set whether the breadcrumb bar should stay expanded.
     *
     * @param pinned pinned iff true
     */
    public void setBreadcrumbsPinned(final boolean pinned) {
        // Force header initialization if necessary
        getHeaderComponent();

        fBreadcrumbBar.getBreadcrumbBar().setPinned(pinned);
    }

    /**
     * Get the header component.
     *
     * @return the component
     */
    public Component getHeaderComponent() {
        // Builds only once; later calls just return the existing component.
        if (fHeaderBar == null) {
            // Receives the real breadcrumb facade only when breadcrumbs are in the header;
            // otherwise the shared empty facade.
            fHeaderBar = new HeaderBar(fToolbarStyle, getBreadcrumbBarFacade(true), fHeaderPainter, fHeaderHeight);
            // Applies state stored while the header did not exist: the height, then the title from
            // setTitle, then the current model on the real breadcrumb bar. The model is set here
            // whichever side that bar lives on.
            fHeaderBar.setHeight(fHeaderHeight);
            fHeaderBar.setTitle(fTitle);
            fBreadcrumbBar.getBreadcrumbBar().setBarModel(fBarModel);
        }

        return fHeaderBar.getComponent();
    }

    /**
     * Get the footer component.
     *
     * @return the component
     */
    public Component getFooterComponent() {
        if (fFooterBar == null) {
            // The footer gets the real breadcrumb facade only when breadcrumbs are not in the
            // header.
            fFooterBar = new FooterBar(fAnimator, fFooterPainter, getBreadcrumbBarFacade(false), fToolbarStyle, fFooterHeight);
            fFooterBar.setHeight(fFooterHeight);
        }

        return fFooterBar.getComponent();
    }

    /**
     * Exactly one side gets fBreadcrumbBar. The other gets fEmptyBreadcrumbBar.
     */
    private BreadcrumbBarFacade getBreadcrumbBarFacade(final boolean header) {
        // Example: with fShowBreadcrumbsInHeader true, an argument of true returns fBreadcrumbBar
        // and false returns fEmptyBreadcrumbBar. With the flag false, the two results swap.
        if (fShowBreadcrumbsInHeader) {
            return header ? fBreadcrumbBar : fEmptyBreadcrumbBar;
        }
        return header ? fEmptyBreadcrumbBar : fBreadcrumbBar;
    }

    /**
     * Build a fancy new toolbar.
     *
     * @return the builder for a new toolbar
     */
    public ToolbarBuilder newToolbarBuilder() {
        // ToolbarBuilder later runs this with itself as the argument. The runnable builds the
        // header before adding the header widgets and the footer before adding the footer widgets.
        // The footer receives only the builder's isClearPrimary flag, not isClearSecondary.
        return new ToolbarBuilder(this, new ParameterRunnable<ToolbarBuilder>() {
            @Override
            public void run(final ToolbarBuilder builder) {
                getHeaderComponent();
                fHeaderBar.addWidgets(builder.getHeaderPrimaries(), builder.getHeaderSecondaries(),
                        builder.isClearPrimary(), builder.isClearSecondary());

                getFooterComponent();
                fFooterBar.addWidgets(builder.getFooterWidgets(), builder.isClearPrimary());
            }
        });
    }

    public BreadcrumbBarModel getBreadcrumbBarModel() {
        return fBarModel;
    }

    /**
     * Install a new model for the breadcrumb bar.
     *
     * @param barModel the new model
     * @return this widget
     */
    public HeaderFooterWidget setBreadcrumBarModel(final BreadcrumbBarModel barModel) {
        // The old value is captured before the field changes so listeners receive it.
        final BreadcrumbBarModel oldBarModel = fBarModel;
        fBarModel = barModel;

        // The real facade fires its own PROP_MODEL event, and pushModelChange makes the empty
        // facade fire one too, so listeners on either facade hear of the change.
        fBreadcrumbBar.setModel(fBarModel);
        fEmptyBreadcrumbBar.pushModelChange();

        // PropertyChangeSupport skips the event when old and new are equal and non-null.
        // Installing the same model again therefore fires nothing here, but the empty facade still
        // fires because it passes null as the old value.
        fPropertyChangeSupport.firePropertyChange(PROP_BREADCRUMB_BAR_MODEL, oldBarModel, fBarModel);
        return this;
    }

    /**
     * Set whether breadcrumb bar is enabled.
     *
     * @param enabled enabled iff true
     */
    public void setBreadcrumbBarEnabled(final boolean enabled) {
        // Builds the header first, as setBreadcrumbsPinned does, before enabling or disabling the
        // breadcrumb bar.
        getHeaderComponent();
        fBreadcrumbBar.getBreadcrumbBar().setEnabled(enabled);
    }

    /**
     * Sets the title in the header of this widget
     */
    public HeaderFooterWidget setTitle(final String title) {
        final String oldTitle = fTitle;
        fTitle = title;

        // Before the header exists, the title is only stored, and getHeaderComponent applies it
        // later.
        if (fHeaderBar != null) {
            fHeaderBar.setTitle(fTitle);
        }

        // As with the model, no event fires when the title is unchanged and non-null.
        fPropertyChangeSupport.firePropertyChange(PROP_HEADER_TITLE, oldTitle, fTitle);
        return this;
    }

    public HeaderFooterWidget setHeaderHeight(final int height) {
        // Stored for lazy construction and applied at once only if the header exists. The value is
        // not range-checked.
        fHeaderHeight = height;

        if (fHeaderBar != null) {
            fHeaderBar.setHeight(fHeaderHeight);
        }

        return this;
    }

    public HeaderFooterWidget setFooterHeight(final int height) {
        // Stored for lazy construction and applied at once only if the footer exists. The value is
        // not range-checked.
        fFooterHeight = height;

        if (fFooterBar != null) {
            fFooterBar.setHeight(fFooterHeight);
        }

        return this;
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void useFadeOnNavigationButtons(final AttentionFader.AttentionEffectTarget target) {
        // Builds the footer so the fade target can be set on its navigation buttons.
        getFooterComponent();
        fFooterBar.setFadeTarget(target);
    }

    public ToolbarStyle getToolbarStyle() {
        return fToolbarStyle;
    }

    public Animator getAnimator() {
        return fAnimator;
    }

    public void dispose() {
        // Only bars that were built are disposed. The breadcrumb bar always exists from the
        // constructor, so it is disposed without a check.
        if (fHeaderBar != null) {
            fHeaderBar.dispose();
        }

        if (fFooterBar != null) {
            fFooterBar.dispose();
        }

        fBreadcrumbBar.getBreadcrumbBar().dispose();
    }

    /**
     * Static nested class, so it holds no reference to the widget. It wraps the real BreadcrumbBar
     * and its presenter and reports expansion and model changes as facade property events.
     */
    private static class RealBreadcrumbBarFacade implements BreadcrumbBarFacade {

        private final PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);

        private final DefaultBreadcrumbBarPresenter fBreadcrumbBarPresenter;

        private final BreadcrumbBar fBreadcrumbBar;

        private boolean fExpanded;

        RealBreadcrumbBarFacade(final BreadcrumbStyle style, final boolean inHeader) {
            // The header variant anchors LEFT and passes the DPI-scaled values 1 and 8. The footer
            // variant anchors CENTER and passes 3 and 12. Both use a chevron shaper scaled from
            // 10.
            fBreadcrumbBarPresenter = new DefaultBreadcrumbBarPresenter(new ChevronBreadcrumbShaper(GuiUtils.scaleForDPI(10)),
                    style, inHeader ? ToggleLayout.AnchorPosition.LEFT : ToggleLayout.AnchorPosition.CENTER, GuiUtils.scaleForDPI(inHeader ? 1 : 3), GuiUtils.scaleForDPI(inHeader ? 8 : 12));
            // The anonymous subclass copies each expansion change into fExpanded and fires
            // PROP_EXPANSION with the previous value. Equal booleans fire nothing, so only real
            // changes are reported.
            fBreadcrumbBar = new BreadcrumbBar(fBreadcrumbBarPresenter) {
                @Override
                protected void expansionNotify(final boolean expanded) {
                    final boolean oldExpansion = fExpanded;

                    fExpanded = expanded;
                    fChangeSupport.firePropertyChange(PROP_EXPANSION, oldExpansion, expanded);
                }
            };
            // Set after the bar exists, from the presenter's current state, so the first
            // expansionNotify compares against a real earlier value.
            fExpanded = fBreadcrumbBarPresenter.isExpanded();
            fBreadcrumbBar.getComponent().setName("wfa.breadcrumbBar");
        }

        void setModel(final BreadcrumbBarModel barModel) {
            // The old model is read from the bar itself, so the event's old value is what the bar
            // actually held.
            final BreadcrumbBarModel oldBarModel = fBreadcrumbBar.getBarModel();
            fBreadcrumbBar.setBarModel(barModel);
            fChangeSupport.firePropertyChange(PROP_MODEL, oldBarModel, barModel);
        }

        BreadcrumbBar getBreadcrumbBar() {
            return fBreadcrumbBar;
        }

        public BreadcrumbBarModel getModel() {
            return fBreadcrumbBar.getBarModel();
        }

        public boolean isShowBreadcrumbBar() {
            // Always true. EmptyBreadcrumbBarFacade answers false.
            return true;
        }

        public boolean isPinned() {
            return fBreadcrumbBar.isPinned();
        }

        public Rectangle getPopulatedBounds() {
            return fBreadcrumbBarPresenter.getPopulatedBounds();
        }

        @Nullable
        public Component getBreadcrumbBarComponent() {
            return fBreadcrumbBar.getComponent();
        }

        public void addPropertyChangeListener(final PropertyChangeListener listener) {
            fChangeSupport.addPropertyChangeListener(listener);
        }

        public void removePropertyChangeListener(final PropertyChangeListener listener) {
            fChangeSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * Inner, not static, so getModel and pushModelChange read the enclosing widget's fBarModel. It
     * gives the side without breadcrumbs a facade that shows nothing, is never pinned and has no
     * component or bounds.
     */
    private class EmptyBreadcrumbBarFacade implements BreadcrumbBarFacade {

        private final PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

        EmptyBreadcrumbBarFacade() {
        }

        public boolean isShowBreadcrumbBar() {
            return false;
        }

        public Component getBreadcrumbBarComponent() {
            return null;
        }

        public boolean isPinned() {
            return false;
        }

        public Rectangle getPopulatedBounds() {
            return null;
        }

        public void addPropertyChangeListener(final PropertyChangeListener listener) {
            fPropertyChangeSupport.addPropertyChangeListener(listener);
        }

        public void removePropertyChangeListener(final PropertyChangeListener listener) {
            fPropertyChangeSupport.removePropertyChangeListener(listener);
        }

        public BreadcrumbBarModel getModel() {
            return fBarModel;
        }

        void pushModelChange() {
            // Passing null as the old value makes PropertyChangeSupport fire even when the model
            // is unchanged or null.
            fPropertyChangeSupport.firePropertyChange(PROP_MODEL, null, fBarModel);
        }
    }

    /* package */ interface BreadcrumbBarFacade {

        /**
         * Fired by RealBreadcrumbBarFacade when the bar expands or collapses.
         */
        String PROP_EXPANSION = "breadcrumb-bar-expanded";

        /**
         * Fired by both facades when the model changes.
         */
        String PROP_MODEL = "breadcrumb-bar-model";

        boolean isShowBreadcrumbBar();

        Component getBreadcrumbBarComponent();

        boolean isPinned();

        Rectangle getPopulatedBounds();

        BreadcrumbBarModel getModel();

        void addPropertyChangeListener(PropertyChangeListener listener);

        void removePropertyChangeListener(PropertyChangeListener listener);
    }

    /**
     * Upcall interface for responding to navigation gestures.
     */
    public interface NavigationController {

        /**
         * Handle a user gesture requesting movement to an implicated context
         * in the provided breadcrumb.
         *
         * @param breadcrumb the breadcrumb implicating the context to which
         *                   the user's focus should move
         */
        void onBreadcrumbSelected(Breadcrumb breadcrumb);

        /**
         * Handle a user gesture requesting navigation through the wizard's
         * flow of control.
         *
         * @param forward whether the flow of control should move forward or
         *                back
         */
        void onNavigationButtonUsed(boolean forward);
    }
}
