package com.mathworks.toolbox.coder.nwfa.start;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.mwswing.FontSize;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButtonGroup;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.coder.nwfa.layout.Anchor;
import com.mathworks.toolbox.coder.nwfa.layout.AnimatedLayout;
import com.mathworks.toolbox.coder.nwfa.layout.AnimatedLayoutApplicator;
import com.mathworks.toolbox.coder.nwfa.layout.AnimationPanel;
import com.mathworks.toolbox.coder.nwfa.layout.ApplicatorObserver;
import com.mathworks.toolbox.coder.nwfa.layout.InOutEffect;
import com.mathworks.toolbox.coder.nwfa.layout.LayoutRequest;
import com.mathworks.toolbox.coder.nwfa.layout.StylizedInOutStrategy;
import com.mathworks.toolbox.coder.nwfa.util.MultiplexedAnimation;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.AnimationUtils;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JToggleButton;

import sun.swing.ImageIconUIResource;

/**
 * Start screen content.
 * {@code StartScreen} uses a {@link StartScreenContext} instance to
 * customize itself to the current app context and receive external events;
 * the {@link StartScreenContext} instance can notify {@code StartScreen}
 * of external changes (via the {@link #updateTitle()} and related methods)
 * to keep the screen in sync with the current application state.
 */
public class StartScreen {
    
    /** Distance between title and rest of content in collapsed state. */
    private static final RowSpec TITLE_SPACER_SPEC = RowSpec.decode("15dlu");
    
    /** Distance between title and rest of content in expanded state. */
    private static final RowSpec EXPANDED_SPACER_SPEC = RowSpec.decode("6dlu:grow(0.05)");
    
    /** Space taken up between the bottom of the content and the bottom of the panel in collapsed state. */
    private static final RowSpec COLLAPSED_LOWER_MARGIN = RowSpec.decode("4dlu:grow(0.3)");
    
    /** Space taken up between the bottom of the content and the bottom of the panel in expanded state.
        (Note that this grows less than the collapsed margin.) */
    private static final RowSpec EXPANDED_LOWER_MARGIN = RowSpec.decode("4dlu:grow(0.2)");
    
    /**
     * Padding between sections is zero when collapsed and grows slightly when expanded.
     */
    private static final RowSpec COLLAPSED_CONTENT_PADDING = RowSpec.decode("0px");
    private static final RowSpec EXPANDED_CONTENT_PADDING = RowSpec.decode("6dlu:grow(0.05)");
    
    /** Base animation track from which the delayed tracks are derived. */
    private static final AnimationTrack TITLE_TRACK = AnimationTrack.FAST_ACCELERATING;
    
    /** Delayed track on which the content addition track is based. */
    private static final AnimationTrack WORKFLOW_TRACK =
        AnimationUtils.createDelayedTrack(TITLE_TRACK, 250);
    
    /** Animation track used for fading in the rest of the content.
        The fade-in in this instance is carried out through the addition animation of each component. */
    private static final AnimationTrack CONTENT_ADD_TRACK =
        AnimationUtils.createDelayedTrack(AnimationTrack.ACCELERATING,
            Math.max(0, WORKFLOW_TRACK.getDuration() - 100));
    
    private static final Color BUTTON_OUTLINE_COLOR = new Color(0x8eb4e3);

    /** Size that the title font should have, in DLUs. */
    private static final int TITLE_SIZE_IN_VERTICAL_DLU = 28;
    
    /** Size that workflow label/toggle text should have, in DLUs. */
    private static final int WORKFLOW_LABEL_SIZE_IN_VERTICAL_DLU = 16;
    
    /**
     * FormLayout indices are 1-based. Rows 3 and 5 are the spacers set in applyContext.
     */
    private static final int MAIN_COLUMN = 2;
    private static final int TITLE_ROW = 2;
    private static final int DIVIDER_ROW = 4;

    /**
     * The first section row; later sections follow on every second row.
     */
    private static final int CONTENT_ROW_START = 6;


    private final StartScreenContext fContext;
    private final Animator fAnimator;

    private final AnimationPanel fComponent;

    private final FormLayout fFormLayout;
    private final JLabel fTitleLabel;
    private final JComponent fDivider;

    
    /** Current set of sections to display in content area. */
    private final List<Component> fSections;
    
    /** Set of sections currently in the display tree. */
    private final Set<Component> fCurrentSections;
    
    /** Sections mapped to their constant-width wrappers. */
    private final Map<Component, Component> fWrappers;
    
    /**
     * These stay null until assemble runs.
     */
    private JComponent fTitleComponent;
    private Component fWorkflowSelector;
    private Component fToggleSelectorLabel;
    private JComponent fToggleSelector;

    private boolean fAssembled;
    
    /** Whether the screen is in, or moving to, the expanded state. */
    private boolean fExpanded;
    
    /** Whether we're currently trying to reach the state given by {@link #fExpanded}. */
    private boolean fChangingState;
    
    /** Whether workflow selection is enabled. */
    private boolean fWorkflowSelectionEnabled;
    
    /** Whether workflow toggling is enabled. */
    private boolean fWorkflowToggleEnabled;
    

    public StartScreen(StartScreenContext context, Animator animator) {
        fContext = context;
        fAnimator = animator;
        // Column 2 holds all content, centered between two growing margins. Rows 1 to 5 are: top
        // margin, title, spacer, divider, spacer. Section rows are appended after these.
        fFormLayout = new FormLayout("4dlu:grow, center:p, 4dlu:grow",
                                     "4dlu:grow(0.3), p, 3dlu, p, 3dlu");
        
        fSections = new ArrayList<Component>(fContext.getSectionCount());

        // Initial capacity chosen to avoid rehashing.
        fCurrentSections = new HashSet<Component>((int)(Math.ceil(fContext.getSectionCount()) / 0.75));
        fWrappers = new HashMap<Component, Component>((int)(Math.ceil(fContext.getSectionCount()) / 0.75));
        
        fWorkflowSelectionEnabled = true;
        fWorkflowToggleEnabled = true;

        final RowSpec autoRowSpec = RowSpec.decode("pref");
        // All wrappers share the width of the widest section currently shown, so content width
        // changes as sections come and go.
        ReturnRunnable<Integer> widthSupplier = new ReturnRunnable<Integer>() {
            @Override
            public Integer run() {
                return calcMaxWidth();
            }
        };
         
        for (int i = 0; i < fContext.getSectionCount(); i++) {
            Component section = fContext.getSectionComponent(i);
            fSections.add(section);
            fWrappers.put(section, GuiDefaults.createConstantWidthWrapper(section, widthSupplier));
             
            
            // Each section gets a row, with a padding row only between sections, then the lower
            // margin. For 3 sections: sections on rows 6, 8 and 10, padding on rows 7 and 9,
            // margin on row 11.
            fFormLayout.appendRow(autoRowSpec);
            if (i + 1 < fContext.getSectionCount()) {
                fFormLayout.appendRow(COLLAPSED_CONTENT_PADDING);
            }
        }
        
        fFormLayout.appendRow(COLLAPSED_LOWER_MARGIN);
        
        fComponent = createAnimationPanel();
        fComponent.setLayout(fFormLayout);
       
        fTitleLabel = createTitleLabel(fContext.getTitle());
        fDivider = new Widgets.Divider(fComponent);
         
        // Hands this screen to the context only after every final field is set. This way callbacks
        // from the context see a fully built object.
        fContext.setStartScreen(this);
    }
    
    
    /**
     * Returns 0 when no section is shown. Only sections in fCurrentSections count, not every
     * section in the context.
     */
    private int calcMaxWidth() {
        int maxWidth = 0;
        for (Component comp : fCurrentSections) {
            maxWidth = Math.max(maxWidth, comp.getPreferredSize().width);
        }
        
        return maxWidth;
    }

   
    /**
     * Returns the screen component.
     */
    public Component getComponent() {
        return fComponent;
    }

    /**
     * Assembles this screen's layout. No monitored state should be accessed before this point.
     */
    public void assemble() {
        // Repeated calls do nothing; the components below must be created and added only once.
        if (fAssembled) {
            return;
        }
        fAssembled = true;
        
        List<MJAbstractAction> actions = fContext.getWorkflowChoiceActions();
        // Without workflow actions, an empty label stands in so fWorkflowSelector is never null
        // after assembly.
        fWorkflowSelector = actions != null ? createActionComboBox(actions) : new MJLabel();
        
        fToggleSelectorLabel = configureAsWorkflowLabel(new MJLabel(fContext.getWorkflowToggleLabel()));
        fToggleSelector = fContext.getWorkflowToggleComponent();
        fToggleSelector.setName("nwfa.start.ToggleSelector");
        fToggleSelector.setToolTipText(fContext.getWorkflowToggleTooltip());

        JComponent workflowPanel = new MJPanel(
                new FormLayout("p, 15dlu, fill:p", "p, 6dlu, p"));
        CellConstraints cc = new CellConstraints();
        
        if (actions != null) {
            JLabel label = configureAsWorkflowLabel(new MJLabel(fContext.getWorkflowLabel()));
            workflowPanel.add(label, cc.xy(1, 1));
            workflowPanel.add(fWorkflowSelector, cc.xy(3, 1));
        }
        
        fTitleComponent = new AnimationPanel(new BorderLayout(), fAnimator) {
            @Override
            protected AnimatedLayout wrapLayout(LayoutManager layout) {
                return null;
            }
        };
        
        // We only use the animation panel so that we can get the dimensions on
        // change. We don't want any animations to actually occur.
        fTitleComponent.add(fTitleLabel);

        // The divider starts hidden; applyContext shows it once at least one section is active.
        fDivider.setVisible(false);
        
        
        fComponent.add(fTitleComponent, cc.xy(MAIN_COLUMN, TITLE_ROW));
        fComponent.add(fDivider, cc.xy(MAIN_COLUMN, DIVIDER_ROW));
        
        // Runs after the title and divider are in place and the toggle component exists, because
        // updateActionState reads fToggleSelector.
        applyContext();
        updateActionState();
    }


    /**
     * Creates a dropdown selector for workflow actions.
     */
    private JComboBox<MJAbstractAction> createActionComboBox(List<MJAbstractAction> actions) {
        JComboBox<MJAbstractAction> combo = new MJComboBox(
            new ActionComboBoxModel(actions));
        GuiDefaults.styleForCoder(combo);
        combo.setRenderer(new ActionComboRenderer());
        return combo;
    }


    /**
     * Updates the content from the currently-set {@link StartScreenContext}.
     */
    private void applyContext() {
        int l = 0;
        CellConstraints cc = new CellConstraints();
        
        int activeSections = 0;

        // Counts layout rows, not sections: each section takes one row and a padding row sits
        // between neighbours. For 3 sections that is 3 + 2 = 5 rows; with no sections it is 0 and
        // the loop never runs.
        final int length = fSections.size() + Math.max(0, fSections.size() - 1);
        
        // We alternate between sections and empty padding rows in the layout,
        // so keep track of that separately from the context section count.
        int i = 0;
        
        RowSpec activeRowSpec = RowSpec.decode("fill:p");
        RowSpec inactiveRowSpec = RowSpec.decode("0px");

        while (l < length) {
            Component section = fSections.get(i++);
            Component wrapper = fWrappers.get(section);
            
            boolean isActive = fContext.isSectionActive(i - 1, fExpanded);

            if (isActive) {
                // add() returns false for a section that is already shown, so only newly active
                // sections are added. Only those get the reveal animation and a fresh row spec.
                if (fCurrentSections.add(section)) {
                    // Force-show the component; we'll use a revealing
                    // effect to make it fade or push in.
                    fComponent.add(wrapper, cc.xy(MAIN_COLUMN, CONTENT_ROW_START + l));
                    fFormLayout.setRowSpec(CONTENT_ROW_START + l, activeRowSpec);
                }
                activeSections++;
                
            } else {
                // Only a section that was actually shown is removed, so repeated calls with the
                // same state leave the layout untouched.
                if (fCurrentSections.remove(section)) {
                    fComponent.removeImmediately(wrapper);
                    // We can't just leave the row be, because if it's stretchy then we'll see it.
                    fFormLayout.setRowSpec(CONTENT_ROW_START + l, inactiveRowSpec);
                }
            }
        
            // There is no padding row after the last section, matching the rows appended in the
            // constructor. Without this check the lower margin row would be overwritten.
            if (l + 1 < length) {
                fFormLayout.setRowSpec(
                     CONTENT_ROW_START + l + 1,
                     fExpanded && isActive ? EXPANDED_CONTENT_PADDING : COLLAPSED_CONTENT_PADDING);
            }
            
            // Step by two so sections always sit on the even offsets from CONTENT_ROW_START and
            // the odd offsets stay padding rows. The loop runs once per section while i walks
            // fSections.
            l += 2;
        }

        RowSpec titleSpacerSpec;
        RowSpec contentSpacerSpec;
        RowSpec contentBottomPaddingSpec;
        
        boolean contentVisible;
        // With no active section, both spacers around the divider collapse to zero and the divider
        // is hidden, leaving only the title.
        if (activeSections > 0) {
            titleSpacerSpec = TITLE_SPACER_SPEC;
            contentSpacerSpec = fExpanded ? EXPANDED_SPACER_SPEC : TITLE_SPACER_SPEC;
            contentBottomPaddingSpec = fExpanded ? EXPANDED_LOWER_MARGIN : COLLAPSED_LOWER_MARGIN;
            contentVisible = true;
            
        } else {
            titleSpacerSpec = contentSpacerSpec = new RowSpec(Sizes.pixel(0));
            contentBottomPaddingSpec = COLLAPSED_LOWER_MARGIN;
            contentVisible = false;
        }
        
        // Row 3 is the spacer between the title (row 2) and the divider (row 4). Row 5 is the
        // spacer between the divider and the first content row (row 6).
        fFormLayout.setRowSpec(1 + 2, titleSpacerSpec);
        fFormLayout.setRowSpec(1 + 4, contentSpacerSpec);
        // The last row is always the lower margin appended in the constructor.
        fFormLayout.setRowSpec(fFormLayout.getRowCount(), contentBottomPaddingSpec);

        fDivider.setVisible(contentVisible);
        
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * Changes whether this screen is in expanded or collapsed state.
     */
    public void setExpanded(boolean expanded) {
        // Does nothing when the state is unchanged, so fChangingState is set only when a real
        // transition starts. The applicator observer clears it once the layout goes idle.
        if (fExpanded != expanded) {
            fExpanded = expanded;
            fChangingState = true;
            
            applyContext();
        }
    }


    /**
     * Updates the title from the {@link StartScreenContext}.
     */
    public void updateTitle() {
        fTitleLabel.setText(fContext.getTitle());
    }


    /**
     *  Sets whether the workflow choice is enabled.
     */
    public void setWorfklowChoiceEnabled(boolean enabled) {
        fWorkflowSelectionEnabled = enabled;
        updateActionState();
    }


    /**
     * Sets whether the workflow toggle action is enabled, and adjusts the visibility
     * of the component accordingly.
     */
    public void setWorkflowToggleActionEnabled(boolean enabled) {
        fWorkflowToggleEnabled = enabled;
        updateActionState();
    }
    
    /**
     * Updates component enabled and visibility states based on the current screen property states.
     */
    private void updateActionState() {
        // Before assemble these components are still null. Flags set earlier are only stored here
        // and applied when assemble calls this method.
        if (fWorkflowSelector != null) {
            fWorkflowSelector.setEnabled(fWorkflowSelectionEnabled);
        }
        if (fToggleSelector != null) {
            fToggleSelector.setEnabled(fWorkflowToggleEnabled);
            fToggleSelector.setVisible(fWorkflowToggleEnabled);
            // The label always follows the toggle's visibility, so it never shows without its
            // toggle.
            fToggleSelectorLabel.setVisible(fToggleSelector.isVisible());
        }
    }

    /**
     * Creates the animated panel that hosts the screen content.
     */
    private AnimationPanel createAnimationPanel() {
        AnimationPanel panel = new AnimationPanel(fAnimator) {
            private boolean fAddedBefore;

            @Override
            protected AnimatedLayout wrapLayout(LayoutManager layout) {
                final StylizedInOutStrategy inOutStrategy =
                    new StylizedInOutStrategy(InOutEffect.NONE, Anchor.CENTER) {
                    @Override
                    protected EffectContext getEffect(Component displayed, boolean adding) {
                        Component child = unwrap(displayed);
                        
                        // The displayed component is a wrapper, so it is unwrapped before testing
                        // against fSections. Newly added sections push in from the west. The title
                        // gets no effect, and everything else falls back to the strategy's default
                        // of no effect, centered.
                        if (adding && fSections.contains(child)) {
                            return new EffectContext(InOutEffect.PUSH, Anchor.WEST);
                        }
                        if (child.equals(fTitleComponent)) {
                            return new EffectContext(InOutEffect.NONE, Anchor.WEST);
                        }
                        
                        return super.getEffect(child, adding);
                    }
                };
        
                AnimatedLayout animatedLayout = 
                    AnimatedLayout.create(layout,
                                          this, 
                                          new AnimatedLayoutApplicator(fAnimator, 
                                                                       new AnimatedLayoutApplicator.AnimationTrackProvider() {
                                                                           // Records every component that has had an add
                                                                           // animation, for the lifetime of this layout. Only a
                                                                           // component's first add uses the delayed content
                                                                           // track.
                                                                           private final Set<Component> fAnimatedBefore = 
                                                                               new HashSet<Component>((int)(Math.ceil(fSections.size() / 0.75)));
                               
                                                                           @Override
                                                                           public AnimationTrack getAnimationTrack(LayoutRequest.ComponentContext co) {
                                                                               // The set is only updated for ADD changes, because
                                                                               // && skips add() for other change types.
                                                                               if (co.getChangeType() == LayoutRequest.ChangeType.ADD && fAnimatedBefore.add(co.getComponent())) {
                                                                                   // If we haven't seen this component before, then treat it as a change to
                                                                                   // the entire context, and use the context track
                                                                                   return CONTENT_ADD_TRACK;
                                                                               } else {
                                                                                   // If we have seen this component, then use the standard animation hill,
                                                                                   // since this is just a selection state change.
                                                                                   return AnimationTrack.HILL;
                                                                               }
                                                                           }
                                                                       }))
                        .setInOutStrategy(inOutStrategy).setCoalesce(true);
                
                animatedLayout.addApplicatorObserver(new ApplicatorObserver.ApplicatorObserverAdapter() {
                    @Override
                    public void applicatorIdleStateChanged(boolean applicatorIdle) {
                        if (applicatorIdle && fChangingState) {
                            /*
                             * Only call this within a changing state, since
                             *  1) this callback can also be triggered
                             *  by other transition animations originating in the section
                             *  removal animation and
                             *  
                             *  2) this ends the changing state
                             */
                            fContext.expansionNotify(fExpanded);
                            fChangingState = false;
                        }
                    }
                });
                return animatedLayout;
            }
        };
        
        panel.setPaintEffect(AnimationPanel.fadeEffect(0.06));
        
        panel.setBindVisibility(true);
        return panel;
    }
    
    
    private static JLabel createTitleLabel(String title) {
        JLabel label = new MJLabel(title);
        label.setFont(GuiDefaults.getCoderFont()
            .deriveFont(Font.BOLD, FontSize.createFromPointSize(32).getJavaSize()));
        label.setForeground(Color.BLACK);
        return label;
    }
    
    
    private static <T extends Component> T configureAsWorkflowLabel(T component) {
        component.setFont(GuiDefaults.getCoderFont()
            .deriveFont((float) WORKFLOW_LABEL_SIZE_IN_VERTICAL_DLU));
        component.setForeground(new Color(0x808080));
        return component;
    }
    
    private static JToggleButton createWorkflowButton(Action action) {
        JToggleButton button = new MJToggleButton(action);
        
        // createDisabledIcon casts to ImageIcon. With assertions off, any other icon type fails
        // there with a ClassCastException instead.
        assert button.getIcon() instanceof ImageIcon : "ImageIcon needed for disabled icon";
        button.setDisabledIcon(createDisabledIcon(button.getIcon()));
        
        // The button shows only its icon, with no border, background, focus ring or text.
        button.setBorder(null);
        button.setText("");
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        return button;
    }
    
    
    /**
     * The icon must be an ImageIcon. The result is a grayed copy of its image.
     */
    static Icon createDisabledIcon(Icon icon) {
        @SuppressWarnings("restriction")
        ImageIconUIResource disabledIcon =
            new ImageIconUIResource(
                GrayFilter.createDisabledImage(((ImageIcon) icon).getImage()));
        return disabledIcon;
    }
    
    /**
     * Panel of workflow buttons that draws an outline around the selected one.
     */
    private class OutliningWorkflowPanel extends MJComponent implements ItemListener {
        private final Insets fPadding;
        
        /** The group used to bind together the various workflow buttons. */
        private final ButtonGroup fButtonGroup;
        
        /** The animation currently in progress over the buttons. */
        private SelectingAnimation fAnimation;
        
        /** The button currently pointed to via {@link #markSelection(AbstractButton)}. */
        private AbstractButton fSelected;
        
        /** The rectangle that this component should be outlining. */
        private Rectangle fDrawRect;
        
        /** The opacity of the outline stroke in the range 0 to 1, inclusive. */
        private double fOpacity;
        
        /**
         * The same padding is used for the empty border, for each button's insets, and for growing
         * the outline around a button.
         */
        OutliningWorkflowPanel(int padding) {
            fPadding = new Insets(padding, padding, padding, padding);
            fButtonGroup = new MJButtonGroup();
            setLayout(new GridBagLayout());
            setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
        }
        
        @Override
        public void doLayout() {
            super.doLayout();

            // A layout pass can move buttons, so a running animation would end at a stale
            // rectangle. It is stopped and restarted from the current outline toward the
            // selection's new bounds.
            if (fAnimation != null) {
                fAnimator.stop(fAnimation);
                // Restart the animation towards the current selection
                if (fSelected != null) {
                    // A null old selection makes the animation start from the outline as currently
                    // drawn.
                    animateSelection(null, fSelected);
                }
            } else if (fSelected != null) {
                // With no animation running, the outline snaps to the selected button's new
                // bounds.
                fDrawRect = rectForButton(fSelected);
            }
        }
        
        private void markSelection(AbstractButton button) {
            AbstractButton oldSelect = fSelected;
            fSelected = button;
            animateSelection(oldSelect, button);
        }
        
        private void animateSelection(AbstractButton oldSelect, AbstractButton newSelect) {
            if (fAnimation != null) {
                fAnimator.stop(fAnimation);
            }
            fAnimation = new SelectingAnimation(oldSelect, newSelect);
            fAnimator.animate(AnimationTrack.HILL, fAnimation);
        }
        
        /**
         * Returns the rectangle that the outline should use for the
         * given component.
         */
        private Rectangle rectForButton(Component comp) {
            Rectangle r = comp.getBounds();
            // grow() widens each side by the padding. A 40x30 button with padding 4 gives a 48x38
            // rectangle starting 4 pixels up and left.
            r.grow(fPadding.left, fPadding.top);
            return r;
        }
        
        /**
         * Adds the given button to the panel.
         */
        void addWorkflowButton(AbstractButton button) {
            GridBagConstraints gbc = new GridBagConstraints();
            // Each new button takes the next grid column, so buttons form one row in the order
            // they are added.
            gbc.gridx = getComponentCount();
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = fPadding;
            add(button, gbc);
            
            fButtonGroup.add(button);
            button.addItemListener(this);
            
            // A button that is already selected is outlined at full opacity straight away, without
            // animating.
            if (button.isSelected()) {
                fSelected = button;
                fDrawRect = rectForButton(button);
                fOpacity = 1;
            }
        }
        
        @Override
        protected void paintComponent(Graphics g) {
            if (fDrawRect != null && fOpacity > 0) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setColor(new Color(
                    BUTTON_OUTLINE_COLOR.getRed(), BUTTON_OUTLINE_COLOR.getGreen(), BUTTON_OUTLINE_COLOR.getBlue(),
                    (int)(0xff * fOpacity)));
                Rectangle r = new Rectangle(fDrawRect);
                
                // Increase the width to avoid having the border spend too much time as an aliased line.
                g2d.setStroke(new BasicStroke(2));
                
                g2d.draw(r);
            }
            
            // Swing paints children after paintComponent, so the buttons are drawn over the
            // outline.
            super.paintComponent(g);
        }
        
        @Override
        public void itemStateChanged(ItemEvent evt) {
            AbstractButton target = (AbstractButton) evt.getItem();
            // A button group fires a deselect for the old button and a select for the new one.
            // Only the select is handled, so one switch starts one animation.
            if (target.isSelected()) {
                markSelection(target);
            }
        }
        
        /**
         * Animates the movement from one outlined component to another.
         */
        private class SelectingAnimation extends MultiplexedAnimation {
            private final Rectangle fStartRect;
            private final Rectangle fEndRect;
            
            SelectingAnimation(Component oldSelect, Component newSelect) {
                // At least one end must be known, or there is nothing to start or finish at.
                assert oldSelect != null || newSelect != null;
                
                // Starting from the outline as currently drawn lets an interrupted animation
                // continue from where it stopped, instead of jumping.
                if (fDrawRect != null) {
                    fStartRect = fDrawRect;
                } else if (oldSelect != null) {
                    fStartRect = oldSelect.getBounds();
                } else {
                    // Fade in from the center of the new selection.
                    fStartRect = newSelect.getBounds();
                    fStartRect.setRect(fStartRect.getCenterX(), fStartRect.getCenterY(), 0, 0);
                }
                
                if (newSelect != null) {
                    fEndRect = rectForButton(newSelect);
                } else {
                    // Just fade out towards the center of the old selection.
                    fEndRect = oldSelect.getBounds();
                    fEndRect.setRect(fEndRect.getCenterX(), fEndRect.getCenterY(), 0, 0);
                }
            }


            @Override
            protected List<ReversibleAnimation> multiplexedAnimationStarting(boolean forward) {
                // Every run starts invisible and empty, then the tweens drive opacity from 0 to 1
                // and the rectangle from start to end.
                fOpacity = 0;
                fDrawRect = new Rectangle();
                
                return Arrays.asList(
                    Tweens.createFadeTween(0, 1, new ParameterRunnable<Double>() {
                        @Override
                        public void run(Double alpha) {
                            fOpacity = alpha;
                        }
                    }),
                    Tweens.createRectTween(fStartRect, fEndRect, new ParameterRunnable<Rectangle>() {
                        @Override
                        public void run(Rectangle r) {
                            fDrawRect = r;
                        }
                    }));
            }


            @Override
            protected void multiplexedAnimationStepping(double alpha) {
                repaint();
            }


            @Override
            protected void multiplexedAnimationEnding(boolean completed) {
                // An interrupted run leaves the partial opacity and rectangle in place; the next
                // animation starts from them.
                if (completed) {
                    fDrawRect = fEndRect;
                    fOpacity = 1;
                }
                repaint();
            }
        }
    }
    
    /**
     * Lays out the title with the workflow panel below it.
     */
    private static class TitleLayout implements LayoutManager {
        /**
         * The workflow component is indented this many pixels from the title's left edge.
         */
        private static final int LEFT_OFFSET = 36;
        
        private final Component fTitleComponent;
        private final Component fWorkflowComponent;
        private final int fPadding;

        TitleLayout(Component titleComponent, Component workflowComponent, int padding) {
            fTitleComponent = titleComponent;
            fWorkflowComponent = workflowComponent;
            fPadding = padding;
        }
        
        
        @Override
        public void addLayoutComponent(String name, Component comp) { }


        @Override
        public void removeLayoutComponent(Component comp) { }


        @Override
        public Dimension preferredLayoutSize(Container parent) {
            Dimension titleSize = fTitleComponent.getPreferredSize();
            
            Dimension workflowSize = fWorkflowComponent.isVisible()
                ? fWorkflowComponent.getPreferredSize()
                : new Dimension();
            
            // Example: a 300x40 title and a 200x30 workflow with padding 6 give max(300, 236) =
            // 300 by 40 + 36 = 76. With the workflow hidden, the size is 300x40.
            return new Dimension(
                Math.max(titleSize.width, workflowSize.width + LEFT_OFFSET),
                titleSize.height + (workflowSize.height > 0 ? workflowSize.height + fPadding : 0));
        }


        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // The minimum equals the preferred size, so the layout never asks for less than its
            // full content.
            return preferredLayoutSize(parent);
        }


        @Override
        public void layoutContainer(Container parent) {
            Dimension titleSize = fTitleComponent.getPreferredSize();
            fTitleComponent.setBounds(0, 0, titleSize.width, titleSize.height);
            
            Dimension workflowSize = fWorkflowComponent.isVisible()
                ? fWorkflowComponent.getPreferredSize()
                : new Dimension();
            
            fWorkflowComponent.setBounds(
                LEFT_OFFSET, titleSize.height + fPadding, workflowSize.width, workflowSize.height);
        }
        
    }
    
    
    /**
     * Provides a combo box model for a set of Actions. Updates the properties
     * of both the model itself and the components accordingly.
     */
    private class ActionComboBoxModel
        extends DefaultComboBoxModel<MJAbstractAction>
        implements PropertyChangeListener
    {
        /** Whether to suppress firing the selected action. */
        private boolean fSuppress;

        
        ActionComboBoxModel(List<MJAbstractAction> actions) {
            super(actions.toArray(new MJAbstractAction[actions.size()]));
            
            // Suppresses firing while the initial selection is restored, so building the model
            // never runs an action.
            fSuppress = true;
            
            for (MJAbstractAction action : actions) {
                action.addPropertyChangeListener(this);
                
                if (action.isSelected()) {
                    // When several actions are selected, the last one wins, because
                    // setSelectedItem clears all the others.
                    setSelectedItem(action);
                }
            }
            
            fSuppress = false;
        }
        
        
        private void updateSelection(Action action) {
            for (int i = 0; i < getSize(); i++) {
                if (getElementAt(i).equals(action)) {
                    setSelectedItem(getElementAt(i));
                }
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only an action becoming checked moves the combo selection. Unchecking is ignored,
            // since another action's check takes its place.
            if (evt.getPropertyName().equals("checked") && evt.getNewValue() == Boolean.TRUE) {
                updateSelection((Action) evt.getSource());
            }
        }
        
        
        @Override
        public void setSelectedItem(Object anObject) {
            super.setSelectedItem(anObject);
            
            for (int i = 0; i < getSize(); i++) {
                MJAbstractAction element = getElementAt(i);
                // Matches by identity, so exactly the chosen action ends up selected. A null
                // selection clears all of them.
                element.setSelected(element == getSelectedItem());
            }
            
            // Runs the chosen action, with this screen as the event source, only for selections
            // made after construction.
            if (!fSuppress && anObject != null) {
                ((Action) anObject).actionPerformed(
                    new ActionEvent(StartScreen.this, ActionEvent.ACTION_PERFORMED, "selected"));
            }

            // The title is re-read from the context after every selection change, including during
            // construction.
            fTitleLabel.setText(fContext.getTitle());
        }
    }
    
    
    /**
     * Provides a list cell renderer that renders actions in a combo box.
     */
    private static class ActionComboRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            // The super call applies the list's selection colors. The text and icon are then
            // replaced with the action's name and small icon.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof MJAbstractAction) {
                final MJAbstractAction action = (MJAbstractAction) value;
                setText(action.getName());
                // An action without a small icon renders with no icon.
                setIcon((Icon) action.getValue(Action.SMALL_ICON));
            } else {
                // Non-action values, such as null when nothing is selected, render as a blank
                // cell.
                setText("");
                setIcon(null);
            }
            
            return this;
        }
    }
}
