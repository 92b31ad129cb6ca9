/*
 * Base Swing view for one workflow step: a content pane wrapped in a BlurPanel, with an
 * undecorated internal frame layered above it that shows at most one "sheet" at a time, plus popup
 * notifications anchored under the footer. Every displaySheet overload goes through one private
 * method. That method builds a SheetDisplayContext and hands it to a strategy, either a vertical
 * wipe or a glass-pane move from an origin component. WrapperPanel then lays out the frame from
 * the bounds recorded in that context. Every close goes through closeSheet, which either hides at
 * once or lets the strategy animate and then runs the close handler. The final activate and
 * deactivate wrap the subclass hooks and wake or nap the registered Nappables;
 * fSheetDisplayContext, fOpeningSheet and fNotification are the shared state that the sheet,
 * layout and notification code all read.
 */
package com.mathworks.toolbox.coder.wfa;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.app.MatlabJavaNotifier;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.nwfa.util.MultiplexedAnimation;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.Nappable;
import com.mathworks.toolbox.coder.wfa.core.Animation;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.AnimationUtils;
import com.mathworks.toolbox.coder.wfa.core.CardboardCutout;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepView;
import com.mathworks.toolbox.coder.widgets.BlurPanel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.TooltipWindow;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply getHelpKey and doActivate, and may override doDeactivate,
 * shouldActivateScreener and the notification priority flag; the component hierarchy is fixed here
 * and exposed through getComponent.
 */
public abstract class AbstractCoderStepView implements StepView {
    /**
     * Client property key set on the content pane with this view as its value, so code holding
     * only the Swing component can get back to the view.
     */
    public static final String VIEW_PROPERTY = "StepView";

    
    private final BlurPanel fBlurPanel;
    /**
     * Component produced by the blur panel around fContentPane; it is what the wrapper lays out to
     * fill its whole area.
     */
    private final JComponent fComponent;
    /**
     * Null-layout WrapperPanel returned by getComponent; it holds fComponent and the sheet frame
     * as siblings.
     */
    private final JComponent fWrapper;
    private final MJPanel fContentPane;
    private final CoderApp fApp;
    private final StepModel fModel;
    private final Step fStep;
    /**
     * Woken in registration order on every activate and napped on every deactivate; no removal
     * exists, so a nappable registered twice is woken twice.
     */
    private final Collection<Nappable> fNappables;
    /**
     * Non-null from the moment a sheet starts opening until makeSheetDisappear or dispose clears
     * it; at most one sheet is current.
     */
    private SheetDisplayContext fSheetDisplayContext;
    /**
     * Strategy of the most recently opened sheet, used later to resize or hide it.
     */
    private SheetDisplayStrategy fDisplayStrategy;    
    private JInternalFrame fSheetDialog;
    private SheetPositionTracker fSheetPositionTracker;
    private Notification fNotification;
    /**
     * onClose of the current sheet; runSheetCloseHandler clears it before calling it, so it runs
     * at most once per open.
     */
    private Runnable fSheetCloseHandler;
    /**
     * Deferred open stored when displaySheet runs before the view has a window ancestor; the
     * ancestor listener runs it when the view is added to a hierarchy.
     */
    private Runnable fWhenRealized;
    private boolean fIgnoreClose;
    private boolean fActive;
    private boolean fInitialActivation;
    /**
     * True from the start of an open until its opening animation finishes; while it is set, the
     * position tracker skips relayout and a hidden frame is not treated as a close.
     */
    private boolean fOpeningSheet;
    /**
     * Defaults to true, so clicking the blurred content closes the open sheet.
     */
    private boolean fClickAwayClose;
    /**
     * Defaults to false, so each new notification replaces the old one unless a subclass turns
     * priorities on.
     */
    private boolean fManageNotificationPriorities;
    
    /**
     * Order matters here: fApp must be assigned before createSheetDialog reads the app window, and
     * fComponent must be added before the sheet frame so that the z-order calls can place the
     * frame above it.
     */
    public AbstractCoderStepView(final CoderApp app, final StepModel model, final Step step) {
        fApp = app;
        fModel = model;
        fStep = step;
        // Stays true until the first deactivate, so isInitialActivation reports whether the view
        // has ever been left.
        fInitialActivation = true;
        fClickAwayClose = true;
        fNappables = new LinkedList<Nappable>();

        fContentPane = new MJPanel(new BorderLayout());
        fWrapper = new WrapperPanel();
        fContentPane.putClientProperty(VIEW_PROPERTY, this);
        // Name built from the step key, so a step whose key is "build" gets a content pane named
        // "build.contentPane".
        fContentPane.setName(step.getKey() + ".contentPane");
        fBlurPanel = new BlurPanel(fContentPane,
                                   app.getAnimator());
        
        // Content
        fComponent = fBlurPanel.getComponent();
        fWrapper.add(fComponent);
        
        // Dialogs must be on top of fComponent which contains contentPane
        createSheetDialog();
        // Z-order 0 is painted last, which puts the sheet frame over the blurred content.
        fWrapper.setComponentZOrder(fSheetDialog, 0);
        fWrapper.setComponentZOrder(fComponent, 1);
        
        // Open a pending sheet once realized; close the open sheet when removed
        fComponent.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                // Swing fires "ancestor" when the component is added to or removed from a parent
                // chain; a non-null new value means the view has been added.
                if (event.getPropertyName().equals("ancestor")) {
                    if (event.getNewValue() != null) {
                        if (fWhenRealized != null) {
                            fWhenRealized.run();
                        }
                    } else if (fSheetDisplayContext != null) {
                        // On removal there is no window left to animate in, so the sheet closes
                        // immediately, without animation, and its close handler runs now.
                        closeSheet(fSheetDisplayContext.getSheet(), false);
                    }
                }
            }
        });
        
        // Every mouse, motion, wheel and key event the blur panel hands here is consumed, so the
        // content under the blur does not react to it.
        fBlurPanel.addEventHandler(new BlurPanel.EventHandler() {
            public void handleMouseEvent(final MouseEvent event) {
                Component focusMe = null;
                // With click-away enabled, a click closes the open sheet with animation and
                // records the deepest component under the click, found after converting the point
                // into fComponent's coordinates.
                if (fClickAwayClose && event.getID() == MouseEvent.MOUSE_CLICKED) {
                    if(fSheetDisplayContext != null){
                        closeSheet(fSheetDisplayContext.getSheet());
                        final Point pt = SwingUtilities.convertPoint((Component) event.getSource(),
                                event.getPoint(), fComponent);
                        focusMe = SwingUtilities.getDeepestComponentAt(fComponent, pt.x, pt.y);
                    }
                }
                
                event.consume();
                
                if (focusMe != null) {
                    // Focus is requested only after the event is consumed, so the clicked control
                    // gets focus without receiving the click itself.
                    focusMe.requestFocusInWindow();
                }
            }
            public void handleMouseMotionEvent(final MouseEvent event) {
                event.consume();
            }
            public void handleMouseWheelEvent(final MouseWheelEvent event) {
                event.consume();
            }
            public void handleKeyEvent(final KeyEvent event) {
                event.consume();
            }
        });
    }

    /**
     * Only the first call removes the tracker's window listener and disposes the frame, because
     * fSheetDialog is nulled; an open that was deferred and runs later finds the frame null and
     * does nothing.
     */
    public void dispose() {
        if (fSheetDialog != null) {
            fSheetPositionTracker.dispose();
            fSheetDialog.dispose();
            fSheetDialog = null;
            fSheetDisplayContext = null;
        }

        fBlurPanel.dispose();
    }
    
    //
    // StepView Implementation
    //
    
    @Override
    public final JComponent getComponent() {
        // Callers get the wrapper, not the content pane; subclasses put their own widgets into
        // getContentPane instead.
        return fWrapper;
    }
    
    protected final JComponent getContentPane() {
        return fContentPane;
    }
    
    @Override
    public boolean shouldStretch() {
        return true;
    }
    
    public final Step getStep() {
        return fStep;
    }
    
    protected final StepModel getModel() {
        return fModel;
    }
    
    protected final CoderApp getApp() {
        return fApp;
    }
    
    public Window getActiveWindow() {
        return fApp.getWindow();
    }

    /**
     * Closes with animation, so the close handler runs when the hide finishes rather than before
     * this returns.
     */
    public void closeOpenSheets() {
        if (fSheetDisplayContext != null) {
            closeSheet(fSheetDisplayContext.getSheet());
        }
    }

    @Override
    public void receiveMatlabNotification(final MatlabJavaNotifier.NotificationEvent event, @Nullable final Object data) {
    }
    
    //
    // final methods, wake/nap Nappables, close sheet, close notification
    //
    
    @Override
    public final void activate(final ToolbarBuilder b, final boolean initial) {
        // The flag is set before the hook runs, so doActivate and anything it starts already see
        // isActive as true.
        fActive = true;
        // Screener updates follow shouldActivateScreener, which returns false unless a subclass
        // overrides it, so steps that don't override it disable screener updating.
        getApp().getModel().getScreenerModel().setUpdatingEnabled(shouldActivateScreener());
        doActivate(b, initial);
        // Iterates over a copy, so a nappable that registers another one during wake does not
        // break the loop with a concurrent modification.
        for (final Nappable nappable : new LinkedList<Nappable>(fNappables)) {
            nappable.wake();
        }
    }
    
    @Override
    public final void deactivate() {
        // The notification and the sheet are closed before the subclass hook runs; the sheet close
        // is animated, so its handler may run after this method returns.
        hideClosableNotification();
        closeOpenSheets();
        doDeactivate();
        for (final Nappable nappable : new LinkedList<Nappable>(fNappables)) {
            nappable.nap();
        }
        // Both flags are cleared last, so doDeactivate still sees the view as active and as in its
        // initial activation.
        fInitialActivation = false;
        fActive = false;
    }
    
    public final boolean isActive() {
        return fActive;
    }
    
    public final boolean isInitialActivation() {
        return fInitialActivation;
    }
    
    //
    // Sheets
    //

    @Override
    public void displaySheet(Component sheet, int sheetAlignment, boolean pack, boolean fadeViewForSheet, @Nullable final Runnable onClose) {
        // Public entry point: vertical wipe, no onOpen callback, and the sheet is not stretched to
        // fill the view.
        displaySheet(sheet, sheetAlignment, pack, fadeViewForSheet, onClose, null, new VerticalWipeSheetDisplayStrategy(), false);
    }
    
    protected void displaySheet(Component sheet, int sheetAlignment, final boolean pack, final boolean fadeViewForSheet, final Runnable onOpen, @Nullable final Runnable onClose) {
        // Same as the public form but with an onOpen callback; the private method takes onClose
        // before onOpen, which is why the two arguments swap places here.
        displaySheet(sheet, sheetAlignment, pack, fadeViewForSheet, onClose, onOpen, new VerticalWipeSheetDisplayStrategy(), false);
    }
    
    /**
     * Ties the sheet to a toggle action: the action is marked selected after the request and
     * deselected when the sheet closes, after onClose has run.
     */
    protected void displaySheet(Component sheet, int sheetAlignment, final boolean pack, final boolean fadeViewForSheet, @Nullable final MJAbstractAction action, @Nullable final Runnable onClose) {
        final Runnable closeAction = new Runnable() {
            public void run() {
                if (onClose != null) {
                    onClose.run();
                }
                if (action != null) {
                    action.setSelected(false);
                }
            }
        };
        displaySheet(sheet, sheetAlignment, pack, fadeViewForSheet, closeAction, null, new VerticalWipeSheetDisplayStrategy(), false);
        if (action != null) {
            action.setSelected(true);
        }
    }
    
    @Override
    public void displaySheet(Component sheet, Component origin, boolean pack, boolean fadeViewForSheet, Runnable onClose){
    	// Dialog-style sheet: always centered and filling, animated out of the origin component
    	// instead of wiped down from the top.
    	displaySheet(sheet, SwingConstants.CENTER, pack, fadeViewForSheet, onClose, null, new FauxDialogSheetDisplayStrategy(origin), true);
    }
    
    private void displaySheet(final Component sheet, final int sheetAlignment, final boolean pack, final boolean fadeViewForSheet,
            final Runnable onClose, @Nullable final Runnable onOpen, final SheetDisplayStrategy displayStrategy, final boolean fill) {
        // Asking again for the sheet that is already current is a no-op, and the onClose given on
        // the second call is dropped; a different current sheet is closed first without animation,
        // which runs its own close handler.
        boolean onSameSheet = false;
        if(fSheetDisplayContext != null){
            onSameSheet = fSheetDisplayContext.getSheet().equals(sheet);
            if(!onSameSheet)
                closeSheet(fSheetDisplayContext.getSheet(), false);
        }
        if(onSameSheet)
            return;
        
        final Runnable openSheet = new Runnable() {
            @Override
            public void run() {
                // The frame is null after dispose, so an open deferred past disposal does nothing.
                if (fSheetDialog == null) {
                    return;
                }
                // The context and handler are set before the strategy runs because the strategy,
                // the layout code and isCurrentSheet all read them.
                fSheetDisplayContext = new SheetDisplayContext(sheet, fSheetDialog, onOpen, sheetAlignment, fadeViewForSheet, pack, fill);
                fSheetCloseHandler = onClose;
                fOpeningSheet = true;
                ((JComponent) fSheetDialog.getContentPane()).setBorder(new SheetBorder(displayStrategy instanceof FauxDialogSheetDisplayStrategy));
                fComponent.revalidate();
                fComponent.repaint();
                fDisplayStrategy = displayStrategy;
                if (fadeViewForSheet) {
                    fBlurPanel.startBlurEffect(true);
                }
                fDisplayStrategy.showSheet(fSheetDisplayContext, false);
            }
        };
        
        // Without a window ancestor there is no size to lay out against, so the open waits for the
        // ancestor listener to run it.
        if (SwingUtilities.getWindowAncestor(fComponent) != null) {
            openSheet.run();
        } else {
            fWhenRealized = openSheet;
        }
    }
    
    @Override
    public void updateSheetSize(final Component sheet) {
        // Resizes only when the given sheet is the very same instance as the current one; it
        // re-runs the strategy with justResize, so nothing animates.
        if (fSheetDisplayContext != null && fSheetDisplayContext.getSheet() == sheet) {
            fDisplayStrategy.showSheet(fSheetDisplayContext, true);
        }
    }

    protected void setClickAwayCloseEnabled(final boolean enabled) {
        fClickAwayClose = enabled;
    }

    private void makeSheetVisible(final SheetDisplayContext context) {
        // Puts the real sheet into the frame's content pane and shows the frame; the "SheetName"
        // client property records the sheet's name while it is shown.
        final JInternalFrame sheetDialog = context.getSheetDialog();
        sheetDialog.setName("SheetDialog");
        sheetDialog.getContentPane().removeAll();
        sheetDialog.getContentPane().add(context.getSheet());
        sheetDialog.getContentPane().revalidate();
        sheetDialog.getContentPane().repaint();
        sheetDialog.putClientProperty("SheetName", context.getSheet().getName() != null ? context.getSheet().getName() : null);
        
        sheetDialog.setVisible(true);

        getComponent().revalidate();
        getComponent().repaint();
    }
    
    private void makeSheetDisappear(final SheetDisplayContext context) {
        context.getSheetDialog().setVisible(false);
        context.getSheetDialog().putClientProperty("SheetName", null);
        fComponent.revalidate();
        fComponent.repaint();
        // The context is cleared only if it is still the one being hidden, so a late hide of an
        // older sheet does not drop a newer current one.
        if(Utilities.areEqual(fSheetDisplayContext, context)){
            fSheetDisplayContext = null;
        }
    }
    
    /**
     * The limit is the view size minus 60 by 30 scaled pixels; at a scale where scaleSize returns
     * its argument, an 800x600 view gives 740x570. With pack and a preferred size of 300x1000 the
     * result is 300x570. With neither pack nor fill and a preferred height of 200 it is 720x200,
     * since the width also loses 20. With fill it stays 740x570.
     */
    private Dimension getPreferredSheetSize(final SheetDisplayContext context){
        final Dimension maxSheetSize = new Dimension(getComponent().getWidth() - ResolutionUtils.scaleSize(60),
                                                     getComponent().getHeight() - ResolutionUtils.scaleSize(30));
        if(context.isPack()){
            final Dimension sheetSize = context.getSheet().getPreferredSize();
            maxSheetSize.setSize(Math.min(sheetSize.width, maxSheetSize.width), Math.min(sheetSize.height, maxSheetSize.height));
        }else{
            maxSheetSize.height = context.isFill() ? maxSheetSize.height : Math.min(maxSheetSize.height, context.getSheet().getPreferredSize().height);
            maxSheetSize.width = !context.isFill() ? (maxSheetSize.width - ResolutionUtils.scaleSize(20)) : maxSheetSize.width;
        }
        return maxSheetSize;
    }

    @Override
    public void closeSheet(final Component sheet){
        closeSheet(sheet, true);
    }
    
    private void closeSheet(final Component sheet, final boolean animate) {
        // Nothing happens when no sheet is open, when the argument is null, or when it is not the
        // current sheet.
        if (fSheetDisplayContext == null || sheet == null ||
                (fSheetDisplayContext != null && !fSheetDisplayContext.getSheet().equals(sheet))) {
            return;
        }
        
        if(fSheetDisplayContext.isFadeViewForSheet()){
            // The blur is removed at once, or faded out when animating, but only for sheets that
            // turned it on.
            fBlurPanel.startBlurEffect(false, null, animate);
        }
        if (!animate) {
            // Without animation the frame hides and the handler runs now; with animation the
            // strategy does both itself, the wipe doing them when its animation ends.
            makeSheetDisappear(fSheetDisplayContext);
            runSheetCloseHandler();
        } else {
            fDisplayStrategy.hideSheet(fSheetDisplayContext);
        }
    }
    
    private void runSheetCloseHandler() {
        if (fSheetCloseHandler != null) {
            // The field is cleared before the call, so a handler that opens another sheet keeps
            // that sheet's new handler, and a re-entrant close does not run it a second time.
            final Runnable closeHandler = fSheetCloseHandler;
            fSheetCloseHandler = null;
            closeHandler.run();
        }
    }
    
    private void createSheetDialog() {
        final Window window = getApp().getWindow();
        fSheetDialog = createUndecoratedInternalFrame();
        fSheetDialog.getContentPane().setLayout(null);
        
        // Each layout recomputes the preferred sheet size; when it changes, the tracker re-runs
        // the strategy's resize. Every child is then sized to the smaller of that size and the
        // panel size, less the insets.
        final MJPanel contentPanel = new MJPanel() {
            private Dimension fSheetSize;
            
            @Override
            public void doLayout() {
                super.doLayout();
                
                if (fSheetDisplayContext != null) {
                    final Dimension oldSize = fSheetSize;
                    fSheetSize = getPreferredSheetSize(fSheetDisplayContext);
                    if (oldSize == null || !oldSize.equals(fSheetSize)) {
                        fSheetPositionTracker.revalidateSheet();
                    }
                    
                    final Insets insets = getInsets();
                    final Component[] components = getComponents();
                    for (Component c : components) {
                        c.setBounds(insets.left,
                                    insets.top,
                                    Math.min(fSheetSize.width, getWidth()) - insets.left - insets.right,
                                    Math.min(fSheetSize.height, getHeight()) - insets.top - insets.bottom);
                    }
                }
            }
        };
        fSheetDialog.setContentPane(contentPanel);
        fSheetDialog.addComponentListener(new ComponentAdapter() {
            // A hide that arrives while a sheet is still current and no open is in progress
            // triggers an animated close of that sheet.
            public void componentHidden(final ComponentEvent event) {
                if (fSheetDisplayContext != null && !fOpeningSheet) {
                    closeSheet(fSheetDisplayContext.getSheet());
                }
            }
        });
        // Listens for moves and resizes of the app window so that the sheet bounds follow it.
        fSheetPositionTracker = new SheetPositionTracker(window);
        fWrapper.add(fSheetDialog);
        fApp.registerWindow(fSheetDialog);
    }

    @NotNull
    private static JInternalFrame createUndecoratedInternalFrame() {
        // The decorations are removed inside updateUI so they are removed again whenever the look
        // and feel reinstalls the UI: no window decoration, no border, and no north pane, which
        // leaves no title bar.
        return new JInternalFrame(){
            @Override
            public void updateUI() {
                super.updateUI();
                getRootPane().setWindowDecorationStyle(JRootPane.NONE);
                Border border = null;
                setBorder(border);
                ((BasicInternalFrameUI) getUI()).setNorthPane(null);
            }
        };
    }
    
    //
    // Utility methods
    //
    
    public void showHelp() {
        fApp.showCsh(getHelpKey());
    }
    
    public NotificationContext showClosableNotification(final Component content, @Nullable final BuildErrorSeverity severity, final boolean autoClose) {
        // Component form of the notification; the text and hyperlink handler are left null.
        return showClosableNotification(null, content, null, severity, autoClose);
    }
    
    @Override
    public NotificationContext showClosableNotification(final String text, @Nullable final BuildErrorSeverity severity, final boolean autoClose, @Nullable final HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler) {
        return showClosableNotification(text, null, hyperlinkHandler, severity, autoClose);
    }
    
    @NotNull 
    private NotificationContext showClosableNotification(final String text, final Component content, @Nullable final HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler, @Nullable final BuildErrorSeverity severity, final boolean autoClose) {
        // Must run on the event dispatch thread, and at least one of text or content must be
        // non-null.
        MJUtilities.assertEventDispatchThread();
        
        assert (text != null || content != null);
        
        // Keep the current notification if it takes priority over the new one
        if (isManageNotificationPriorities() &&  
                fNotification != null && fNotification.getSeverity() != null && fNotification.getSeverity().compareTo(BuildErrorSeverity.INFO) > 0 &&
                (severity == null || fNotification.getSeverity().compareTo(severity) < 0)) {
            
            return new NotificationContext() {
                @Override
                public boolean isOpen() {
                    return false;
                }
                
                @Override
                public void close() {
                    // Nothing
                }
            };
        }
        
        // Any older notification is closed before the new one becomes current.
        hideClosableNotification();
        final Notification notification = fNotification = new Notification(text, content, hyperlinkHandler, severity, autoClose);
        
        final Window activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // The notification shows now only if the view is active and the app window is active or
        // owns the active window; otherwise it waits for focus to return to the app.
        if (isActive() && (getApp().getWindow().isActive() || 
                (activeWindow != null && SwingUtilities.isDescendingFrom(activeWindow, getApp().getWindow())))) {
            fNotification.show();
        } else {
            final Notification currentNotification = fNotification;
            // Show the notification once a window of this application gets focus
            final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            focusManager.addPropertyChangeListener("focusedWindow", new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent event) {
                    // The listener removes itself on the first focus change into an app window,
                    // and shows the notification only if it is still the current one.
                    if (focusManager.getActiveWindow() != null && SwingUtilities.isDescendingFrom(focusManager.getActiveWindow(), getApp().getWindow())) {
                        focusManager.removePropertyChangeListener("focusedWindow", this);
                        if (fNotification != null && fNotification.equals(currentNotification)) {
                            fNotification.show();
                        }
                    }
                }
            });
        }
        
        return new NotificationContext() {
            @Override
            public boolean isOpen() {
                // Once the notification is replaced or closed, fNotification no longer equals it,
                // so isOpen turns false and close does nothing.
                return notification.equals(fNotification);
            }
            
            @Override
            public void close() {
                if (isOpen()) {
                    hideClosableNotification();
                }
            }
        };
    }
    
    public void hideClosableNotification() {
        if (fNotification != null) {
            fNotification.close();
            fNotification = null;
        }
    }
    
    private boolean isCurrentSheet(final SheetDisplayContext context){
        // Contexts are compared with Object.equals, since SheetDisplayContext does not override
        // it, so reopening the same sheet component yields a new context that does not count as
        // the old one.
        return fSheetDisplayContext != null && fSheetDisplayContext.equals(context);
    }
    
    //
    // Nappables
    //
    
    protected void registerNappable(@NotNull final Nappable nappable) {
        // The list only grows; each entry is woken and napped along with the view until the view
        // is dropped.
        fNappables.add(nappable);
    }
    
    //
    // Abstract methods
    //
    
    protected abstract String getHelpKey();
    
    /**
     * Called from activate after the active flag and the screener setting are updated and before
     * the nappables wake.
     */
    protected abstract void doActivate(ToolbarBuilder b, boolean initial);
    
    
    
    /**
     * Re-lays out the current sheet, without animation, whenever the app window moves or is
     * resized; with a null window it never listens.
     */
    private class SheetPositionTracker extends ComponentAdapter {
        private final Window fWindow;

        private SheetPositionTracker(Window window) {
            fWindow = window;
            if (fWindow != null) {
                fWindow.addComponentListener(this);
            }
        }

        void dispose() {
            if (fWindow != null) {
                fWindow.removeComponentListener(this);
            }
        }

        @Override
        public void componentResized(ComponentEvent e) {
            revalidateSheet();
        }

        @Override
        public void componentMoved(ComponentEvent e) {
            revalidateSheet();
        }

        void revalidateSheet() {
            // Skipped while an open is animating, so a move or a layout pass doesn't cut the
            // opening animation short by jumping to full size.
            if (!fOpeningSheet && fSheetDisplayContext != null) {
                fDisplayStrategy.showSheet(fSheetDisplayContext, true);
            }
        }
    }

    
    
    /**
     * Shows a sheet hanging from the top of the view, its height growing from 0 to full on open
     * and shrinking back to 0 on close.
     */
    private class VerticalWipeSheetDisplayStrategy implements SheetDisplayStrategy {
        @Override
        public void hideSheet(final SheetDisplayContext context) {
            // During the hide the frame shows the sheet wrapped in a CardboardCutout; on Mac the
            // FAST_ACCELERATING track is used, elsewhere ACCELERATING.
            context.getSheetDialog().getContentPane().removeAll();
            context.getSheetDialog().getContentPane().add(new CardboardCutout(context.getSheet()));
            getApp().getAnimator().animate(PlatformInfo.isMacintosh() ? AnimationTrack.FAST_ACCELERATING : AnimationTrack.ACCELERATING, new Animation() {
                @Override
                public void step(final double animationState) {
                    // Steps do nothing once another sheet, or none, is current.
                    if(!isCurrentSheet(context))
                        return;
                    // The ratio runs backwards: an animation state of 0.25 gives a height of 0.75
                    // of full, and at state 1 the ratio reaches 0, which hides the frame and runs
                    // the close handler.
                    final double completion = 1 - animationState;
                    setSheetExpansionRatio(context, completion);
                    if (completion == 0 && context.getSheetDialog() != null) {
                        makeSheetDisappear(context);
                        runSheetCloseHandler();
                    }
                }
            });
        }
    
        @Override
        public void showSheet(final SheetDisplayContext context, boolean justResize) {
            if (justResize) {
                // A resize jumps straight to full height.
                setSheetExpansionRatio(context, 1);
            } else {
                // The frame is shown with the real sheet first, then the sheet is swapped for a
                // CardboardCutout for the animation; JInternalFrame.add forwards to the content
                // pane.
                makeSheetVisible(context);
                context.getSheetDialog().getContentPane().removeAll();
                context.getSheetDialog().add(new CardboardCutout(context.getSheet()));
                
                fApp.getAnimator().animate(PlatformInfo.isMacintosh() ? AnimationTrack.FAST_ACCELERATING : AnimationTrack.ACCELERATING, new Animation() {
                    public void step(final double completion) {
                        if(!isCurrentSheet(context))
                            return;
                        setSheetExpansionRatio(context, completion);
                        // At completion the real sheet replaces the cutout, opening ends, which
                        // lets the tracker resize again, and onOpen runs.
                        if (completion == 1 && context.getSheetDialog() != null) {
                            context.getSheetDialog().getContentPane().removeAll();
                            context.getSheetDialog().getContentPane().add(context.getSheet());
                            fOpeningSheet = false;
                            if (context.getOnOpen() != null) {
                                context.getOnOpen().run();
                            }
                        }
                    }
                });
            }
        }
        
        private void setSheetExpansionRatio(final SheetDisplayContext context, final double ratio) {
            // Only the current sheet is positioned; the bounds are stored in the context, and
            // WrapperPanel.doLayout applies them during the revalidate below.
            if (fSheetDisplayContext.equals(context)) {
                final Dimension sheetSize = getPreferredSheetSize(context);
                final Insets insets = AbstractCoderStepView.this.getComponent().getInsets();
                final int sheetX, sheetY = insets.top;
                int x = insets.left;
                // LEFT and RIGHT keep 10 scaled pixels from that edge; any other alignment
                // centers. With an 800-wide view, zero insets and a 720-wide sheet, x = (800 -
                // 720) / 2 = 40, and a ratio of 0.5 on a 570 height gives ceil(285) = 285.
                if(context.getSheetAlignment() == SwingConstants.LEFT){
                    sheetX = x + GuiUtils.scaleForDPI(10);
                }else if(context.getSheetAlignment() == SwingConstants.RIGHT){
                    sheetX = AbstractCoderStepView.this.getComponent().getWidth() - sheetSize.width - GuiUtils.scaleForDPI(10) - insets.right;
                }else{
                    sheetX = x + (AbstractCoderStepView.this.getComponent().getWidth() - sheetSize.width - insets.right) / 2;
                }
                context.setDisplayBounds(new Rectangle(sheetX, sheetY, sheetSize.width, (int) Math.ceil(sheetSize.getHeight() * ratio)));
                
                // Tickle the layout of the AbstractCoderStepView and internal frame
                AbstractCoderStepView.this.getApp().getWindow().revalidate();
                AbstractCoderStepView.this.getApp().getWindow().repaint();
                final JInternalFrame dialog = context.getSheetDialog();
                dialog.revalidate();
                dialog.repaint();
            }
        }
    }

    
    
    /**
     * Opens the sheet like a dialog: a glass-pane animation moves the origin component to the
     * sheet's place before the frame appears, and the frame bounds are set directly rather than
     * recorded in the context.
     */
    private class FauxDialogSheetDisplayStrategy implements SheetDisplayStrategy {
        private final Component fOrigin;
        
        FauxDialogSheetDisplayStrategy(final Component origin) {
            fOrigin = origin;
        }
    
        @Override
        public void hideSheet(final SheetDisplayContext context) {
            // The sheet disappears and the handler runs immediately; the glass-pane move from
            // fComponent's bounds back to the origin's bounds follows and does nothing when it
            // ends.
            makeSheetDisappear(context);
            runSheetCloseHandler();
            performMoveAnimation(fComponent, fOrigin.getBounds(), fOrigin.getParent(), new Runnable() {
                public void run() {
                }
            });
        }
    
        @Override
        public void showSheet(final SheetDisplayContext context, boolean justResize) {
            final Dimension preferredSize = getPreferredSheetSize(context);
            final Point location = findLocation(context.getSheetAlignment(), preferredSize);
            // Because the context's display bounds stay null for this strategy,
            // WrapperPanel.doLayout leaves these frame bounds alone.
            final Rectangle dialogBounds = new Rectangle(location.x, location.y, preferredSize.width, preferredSize.height);
            if (justResize) {
                // A resize places the frame directly; a first show animates first and then places
                // the frame, ends the opening and runs onOpen.
                performMakeSheetVisible(context, dialogBounds);
            } else {
                final Point targetLoc = new Point(location);
                targetLoc.setLocation(SwingUtilities.convertPoint(getComponent(), location, fComponent));
                performMoveAnimation(fOrigin, new Rectangle(targetLoc.x, targetLoc.y, preferredSize.width, preferredSize.height), fComponent, new Runnable() {
                    public void run() {
                        performMakeSheetVisible(context, dialogBounds);
                        fOpeningSheet = false;
                        if (context.getOnOpen() != null) {
                            context.getOnOpen().run();
                        }
                    }
                });
            }
        }
        
        private void performMoveAnimation(final Component moveMe, final Rectangle targetBounds, final Component newParent, final Runnable thenDoMe) {
            // The animation runs in the app's glass pane and calls thenDoMe once it finishes.
            AnimationUtils.animateMoveInGlassPane(getApp().getAnimator(), fApp.getGlassPaneManager(), fApp.getWindow(),
                    moveMe.getBounds(), moveMe.getParent(), targetBounds, newParent, AnimationTrack.ACCELERATING, new Runnable() {
                public void run() {
                    thenDoMe.run();
                }
            });
        }
        
        private void performMakeSheetVisible(final SheetDisplayContext context, final Rectangle bounds) {
            context.getSheetDialog().setBounds(bounds);
            makeSheetVisible(context);
        }
    
        /**
         * Horizontal placement uses only LEFT and RIGHT and vertical placement only TOP and
         * BOTTOM; whatever the single alignment doesn't cover is centered. Thus LEFT gives x = 0
         * with y centered, and CENTER with a 740x570 size in an 800x600 view gives (30, 15).
         */
        private Point findLocation(final int alignment, final Dimension targetSize) {
            Point location = new Point();
            
            int locationX = 0;
            int locationY = 0;
            if(alignment == SwingConstants.RIGHT){
                locationX = fComponent.getWidth() - targetSize.width;
            }else if(alignment == SwingConstants.LEFT){
                locationX = 0;
            }else{
                locationX = (fComponent.getWidth() - targetSize.width) / 2;
            }
            
            if(alignment == SwingConstants.BOTTOM){
                locationY = (fComponent.getHeight() - targetSize.height);
            }else if(alignment == SwingConstants.TOP){
                locationY = 0;
            }else{
                locationY = (fComponent.getHeight() - targetSize.height) / 2;
            }
            
            return new Point(location.x + locationX, location.y + locationY);
        }
    }

    
    
    /**
     * Settings for one open of one sheet, fixed at creation, plus display bounds that the wipe
     * strategy updates on each animation step and WrapperPanel reads during layout.
     */
    private static class SheetDisplayContext {
        private final Component fSheet;
        private final JInternalFrame fSheetDialog;
        private final Runnable fOnOpen;
        private final int fSheetAlignment;
        private final boolean fPack;
        private final boolean fFadeViewForSheet;
        private final boolean fFill;
        
        private Rectangle fDisplayBounds;
        
        SheetDisplayContext(final Component sheet, final JInternalFrame sheetDialog, final Runnable onOpen,
                final int sheetAlignment, final boolean fadeViewForSheet, final boolean pack, final boolean fill) {
            fFadeViewForSheet = fadeViewForSheet;
            fSheet = sheet;
            fSheetDialog = sheetDialog;
            fOnOpen = onOpen;
            fSheetAlignment = sheetAlignment;
            fPack = pack;
            fFill = fill;
        }
        
        boolean isFadeViewForSheet(){
            return fFadeViewForSheet;
        }
        
        boolean isPack(){
            return fPack;
        }
        
        Component getSheet(){
            return fSheet;
        }
        
        int getSheetAlignment(){
            return fSheetAlignment;
        }
        
        JInternalFrame getSheetDialog(){
            return fSheetDialog;
        }
        
        boolean isFill(){
            return fFill;
        }
        
        Runnable getOnOpen(){
            return fOnOpen;
        }

        Rectangle getDisplayBounds() {
            return fDisplayBounds;
        }

        void setDisplayBounds(Rectangle displayBounds) {
            fDisplayBounds = displayBounds;
        }
    }
    
    /**
     * Paints one-pixel gray lines on the left, bottom and right, and on the top only when fShowTop
     * is set; the insets reserve exactly those pixels. It draws from the component origin and
     * ignores the x and y passed in.
     */
    private static class SheetBorder implements Border {
        private final boolean fShowTop;

        SheetBorder(boolean showTop) {
            fShowTop = showTop;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            g.setColor(new Color(0x86, 0x86, 0x86));
            
            // Draw the sides so they span the entire component
            g.drawLine(0, 0, 0, c.getHeight());
            g.drawLine(0, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1);
            g.drawLine(c.getWidth() - 1, 0, c.getWidth() - 1, c.getHeight());
            if (fShowTop) {
                g.drawLine(0, 0, c.getWidth(), 0);
            }
        }

        @Override
        public Insets getBorderInsets(Component c) {
            return new Insets(fShowTop ? 1 : 0, 1, 1, 1);
        }

        @Override
        public boolean isBorderOpaque() {
            return true;
        }
    }
    
    /**
     * One popup message with its colors, auto-close timer and fade animation; show and close move
     * it between hidden, shown and closed, and a closed one can't be shown again because
     * fPopupFrame stays set.
     */
    private class Notification {
        private final ReversibleAnimation fFadeAnimation;
        private final Component fContent;
        private final String fText;
        private final HyperlinkTextLabel.HyperlinkHandler fHyperlinkHandler;
        private final BuildErrorSeverity fSeverity;
        private final TooltipWindow.BasicTooltipWindowStyle fStyle;
        private final boolean fAutoClose;
        
        private HintPopupFrame fPopupFrame;
        private Timer fTimer;
        
        Notification(final String text, final Component content, @Nullable final HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler, @Nullable final BuildErrorSeverity severity, final boolean autoClose) {
            fText = text;
            fContent = content;
            fHyperlinkHandler = hyperlinkHandler;
            fSeverity = severity;
            fAutoClose = autoClose;
            
            // The popup style comes from a color chosen for the severity: the darker shade is
            // passed first, the base color second, with no arrow and tight padding.
            final Color background = GuiDefaults.getSuitableErrorColor(severity);
            fStyle = new TooltipWindow.BasicTooltipWindowStyle(background.darker(), background);
            fStyle.setArrowSize(new Dimension(0, 0));
            fStyle.setGeneralPadding(2);
            fStyle.setAnchorSidePadding(0);
            
            fFadeAnimation = new MultiplexedAnimation() {
                @Override
                protected List<ReversibleAnimation> multiplexedAnimationStarting(final boolean isForward) {
                    return Arrays.asList(Tweens.createFadeTween(fStyle.getOpacity(), 0, new ParameterRunnable<Double>() {
                        public void run(final Double opacity) {
                            fStyle.setOpacity(opacity.floatValue());
                        }
                    }));
                }
                
                protected void multiplexedAnimationStepping(final double animationState) {
                    fPopupFrame.repaint();
                }
                
                @Override
                protected void multiplexedAnimationEnding(final boolean completed) {
                    if (completed) {
                        // When a forward run completes and auto close is off, the notification
                        // closes; a completed reverse run only repaints.
                        if (isForwardPlayback() && !fAutoClose) {
                            Notification.this.close();
                        } else if(!isForwardPlayback()){
                            fPopupFrame.repaint();
                        }
                    }
                }
            };
        }
        
        void show() {
            // Does nothing if it is already shown or the view is inactive; a notification deferred
            // to a focus change thus stays hidden if the view was deactivated meanwhile.
            if (fPopupFrame != null || !isActive()) {
                return;
            }
            
            // Content notifications wrap the given component; text notifications show the severity
            // icon, or a checkmark when there is no severity. Both use the style above and the
            // position below the footer.
            fPopupFrame = fContent != null ? new HintPopupFrame(getApp().getWindow(),
                                                                    getComponent(),
                                                                    fContent,
                                                                    true,
                                                                    false,
                                                                    HintPopupFrame.ClosePolicy.EXPLICIT,
                                                                    null) {
                @Override
                @Nullable
                protected TooltipWindow.TooltipWindowStyle createTooltipWindowStyle() {
                    return fStyle;
                }
                
                @Override
                @NotNull
                protected Point determinePosition() {
                    return determinePopopPosition(getContent());
                }    
            }
            : new HintPopupFrame(getApp().getWindow(), 
                                    getComponent(), 
                                    fText,
                                    (fSeverity != null) ? fSeverity.getIcon() :GuiDefaults.getCheckmarkIcon(),
                                    true,
                                    false,
                                    HintPopupFrame.ClosePolicy.EXPLICIT,
                                    null,
                                    fHyperlinkHandler) {
                @Override
                @Nullable
                protected TooltipWindow.TooltipWindowStyle createTooltipWindowStyle() {
                    return fStyle;
                }

                @Override
                @NotNull
                protected Point determinePosition() {
                    return determinePopopPosition(getContent());
                }
            };
                        
            // Hovering the popup pauses the auto-close countdown, and leaving it restarts the full
            // 5 seconds.
            fPopupFrame.getContent().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(final MouseEvent event) {
                    getApp().getAnimator().stop(fFadeAnimation);
                    startCloseTimer();
                }
                
                @Override
                public void mouseEntered(final MouseEvent event) {
                    stopCloseTimer();
                }
            });
            
            startCloseTimer();
        }
        
        void close() {
            if (fPopupFrame == null) {
                return;
            }
            
            if (fTimer != null) {
                fTimer.stop();
            }
            
            getApp().getAnimator().stop(fFadeAnimation);
            
            fPopupFrame.close();
            // Clears the view's current notification even if this one is no longer current.
            fNotification = null;
        }
        
        private Point determinePopopPosition(final Component contentPane) {
            // Centers the popup under the footer, falling back to the view itself when the footer
            // isn't showing. A footer at screen (100, 500), 800 wide and 30 tall, with a 300-wide
            // popup gives (100 + 250, 530) = (350, 530).
            Component footerComponent = getApp().getAdvisor().getHeaderFooterWidget().getFooterComponent();
            if (!footerComponent.isShowing()) {
                footerComponent = getComponent();
            }
            
            Point pointOnScreen = footerComponent.getLocationOnScreen();
            pointOnScreen.setLocation(pointOnScreen.x + (footerComponent.getWidth() - contentPane.getPreferredSize().width) / 2,
                    pointOnScreen.y + footerComponent.getHeight());
            return pointOnScreen;
        }
        
        private void startCloseTimer() {
            // Without auto close the popup stays until something closes it; otherwise a
            // single-shot 5000 ms timer closes it, and restart resets the countdown.
            if (!fAutoClose) {
                return;
            }
            
            if (fTimer != null) {
                fTimer.restart();
            } else {
                fTimer = new Timer(5000, new ActionListener() {
                    public void actionPerformed(final ActionEvent event) {
                        close();
                    }
                });
                fTimer.setRepeats(false);
                fTimer.start();
            }
        }
        
        private void stopCloseTimer() {
            if (fTimer != null) {
                fTimer.stop();
            }
            
            getApp().getAnimator().stop(fFadeAnimation);
        }

        @Nullable
        BuildErrorSeverity getSeverity() {
            return fSeverity;
        }
    }
    
    /**
     * Moves a sheet's frame on and off screen; justResize means reposition to the current size
     * without any animation.
     */
    private interface SheetDisplayStrategy {
        void showSheet(SheetDisplayContext context, boolean justResize);
        void hideSheet(SheetDisplayContext context);
    }
    
    /**
     * Null-layout container that makes fComponent fill it and places the sheet frame at the
     * current context's recorded display bounds when it has any; its preferred size is that of the
     * blurred content.
     */
    private class WrapperPanel extends MJComponent {
        WrapperPanel(){
            setLayout(null);
        }
        
        @Override
        public void doLayout() {
            // Layout can run before the constructor has added fComponent, so an empty wrapper
            // skips it.
            if (getComponentCount() == 0) {
                return;
            }
            
            fComponent.setBounds(0, 0, getWidth(), getHeight());
            if (fSheetDisplayContext != null && fSheetDisplayContext.getSheetDialog() != null && fSheetDisplayContext.getDisplayBounds() != null) {
                fSheetDisplayContext.getSheetDialog().setBounds(fSheetDisplayContext.getDisplayBounds());
            }
        }

        @Override
        public Dimension getPreferredSize() {
            return fComponent.getPreferredSize();
        }
    }

    /**
     * Called from deactivate after the notification and the sheet are closed and before the
     * nappables nap.
     */
    protected void doDeactivate() {
        // No-op
    }

    /**
     * Returning true lets the screener model keep updating while this step is active.
     */
    protected boolean shouldActivateScreener() {
        return false;
    }

    /**
     * Read by showClosableNotification to decide whether a higher-severity notification can block
     * a new one.
     */
    protected boolean isManageNotificationPriorities() {
        return fManageNotificationPriorities;
    }

    protected void setManageNotificationPriorities(boolean manageNotificationPriorities) {
        fManageNotificationPriorities = manageNotificationPriorities;
    }
}
