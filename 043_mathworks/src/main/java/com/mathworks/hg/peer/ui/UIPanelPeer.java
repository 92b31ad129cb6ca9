/*
 * Shows a figure panel as a decorated MJPanel holding the figure's client container, with a
 * titled, configurable border. The panel is built only when a FigurePanelProxyNotification of type
 * 1 arrives: doInitializeContainer creates the parent container, the decorated panel, the border
 * owner and the border state cache, and the client container is placed in the center. Border
 * setters run on a non-Swing thread, update fStateCache, take a deep copy and post a task that
 * applies createBorder(copy) on the event dispatch thread. Their do* counterparts throw an Error
 * off that thread, and all of them need the type 1 notification to have come first.
 */
package com.mathworks.hg.peer.ui;

import com.mathworks.hg.peer.DebugUtilities;
import com.mathworks.hg.peer.FigureNotification;
import com.mathworks.hg.peer.FigurePanelProxyNotification;
import com.mathworks.hg.peer.HeavyweightLightweightContainerFactory;
import com.mathworks.hg.peer.ui.borders.BorderStateObject;
import com.mathworks.hg.peer.ui.borders.DefaultTitledBorderOwner;
import com.mathworks.hg.peer.ui.borders.TitledBorderOwner;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class UIPanelPeer extends UIContainerPeer implements TitledBorderOwner {

    /**
     * Outer container from HeavyweightLightweightContainerFactory; holds fDecorPanel and is what
     * getTopLevelComponent returns.
     */
    private Container fParentContainer = null;
    /**
     * Carries the border and wraps the client container; null until the first type 1 panel proxy
     * notification.
     */
    private MJPanel fDecorPanel = null;

    /**
     * Part of the border that is for drawing the title.
     */
    private TitledBorderOwner fBorderTitle;
    /**
     * State data that is used to represent the border.
     */
    private BorderStateObject fStateCache;

    //Methods from this class
    private static final int sFirstMethodIndex = UIContainerPeer.getLastMethodIndex() + 1;
    /**
     * Ids continue after UIContainerPeer's range, so for first = F: title F, title position F + 1,
     * border type F + 2.
     */
    private static final int sSetTitle = sFirstMethodIndex;
    private static final int sSetTitlePosition = sFirstMethodIndex + 1;
    private static final int sSetBorderType = sFirstMethodIndex + 2;
    /**
     * Border width, highlight and shadow reuse the border-type id, so their deferred tasks report
     * the same id; the last index is F + 3.
     */
    private static final int sSetBorderWidth = sSetBorderType;
    private static final int sSetHighlightColor = sSetBorderWidth;
    private static final int sSetShadowColor = sSetHighlightColor;
    private static final int sLastBaseMethodIndex = sSetShadowColor + 1;

    //Strings for logging
    private static final String[] sLogMessagesBase =
    {
        "setTitle",
        "setTitlePosition",
        "setBorderType",
        "setBorderWidth",
        "setHighlightColor",
        "setShadowColor"
    };

    @Override
    protected JComponent getUIComponent() {

        return fDecorPanel;
    }

    @Override
    protected Component getTopLevelComponent() {
        // Called for its side effect of building the container proxies; the returned component is
        // not used.
        super.getTopLevelComponent();
        // fParentContainer exists only after the panel proxy notification, so it is null before
        // then.
        assert fParentContainer != null;
        return fParentContainer;
    }

    @Override protected boolean doPreSetForegroundColor(final Color color) {
        return true;
    }

    /**
     * Applies the color through the parent, then passes it to the title border owner so the title
     * text follows it.
     */
    @Override public void doSetForegroundColor(final Color color) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call doSetForegroundColor from event dispatch thread");
        }

        super.doSetForegroundColor(color);

        setForegroundColorOnBorder(color);
    }

    @Override protected boolean doPreSetFont(final Font font) {
        return true;
    }

    @Override protected void doSetFont(final Font font) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call doSetFont from event dispatch thread");
        }

        super.doSetFont(font);

        setFontOnBorder(font);
    }

    @Override protected void doSetBackgroundColor(final Color color) {
        // The client container is a separate component inside fDecorPanel, so it needs the color
        // set too.
        super.doSetBackgroundColor(color);
        // need to apply to the client area too.
        fCompContainerProxy.getJComponent().setBackground(color);
    }

    void setBorderType(final int borderType) {
        DebugUtilities.logMessage(32, "UIPanelPeer.setBorderType " + borderType, this);
        assert fStateCache != null;
        // The cache is changed on the calling thread; the copy taken next is what the deferred
        // task draws, so later calls do not change a task already posted.
        fStateCache.fBorderType = borderType;
        final BorderStateObject newState = getCacheCopy();
        // The doPre hooks let subclasses veto a change; here they always allow it.
        if (doPreSetBorderType(newState)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetBorderType, 7){
                @Override
                public void run() {
                    doSetBorderType(newState);
                }
            });
        }
    }

    protected boolean doPreSetBorderType(final BorderStateObject newState) {
        return true;
    }

    protected void doSetBorderType(final BorderStateObject newState) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call doSetBorderType from event dispatch thread");
        }

        // Builds a whole new border from the snapshot, so every field in it applies, not just the
        // one that changed.
        getUIComponent().setBorder(createBorder(newState));
    }

    void setBorderWidth(final int borderWidth) {
        DebugUtilities.logMessage(32, "UIPanelPeer.setBorderWidth " + borderWidth, this);
		assert fStateCache != null;
        fStateCache.fBorderWidth = borderWidth;
        final BorderStateObject newState = getCacheCopy();
        if (doPreSetBorderWidth(newState)) {
            // The task carries the border-type id, since sSetBorderWidth equals it.
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetBorderWidth, 7) {
                   @Override
                public void run() {
                    doSetBorderWidth(newState);
                }
              });
        }
    }

    protected boolean doPreSetBorderWidth(final BorderStateObject newState) {
        return true;
    }

    protected void doSetBorderWidth(final BorderStateObject newState) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call doSetBorderWidth from event dispatch thread");
        }

        getUIComponent().setBorder(createBorder(newState));
    }

    void setHighlightColor(final Color highlightColor) {
        DebugUtilities.logMessage(32, "UIPanelPeer.setHighlightColor " + highlightColor, this);
		assert fStateCache != null;
        fStateCache.fHighlightColor = highlightColor;
        final BorderStateObject newState = getCacheCopy();
        if (doPreSetHighlightColor(newState)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetHighlightColor, 7) {
                @Override
                public void run() {
                    doSetHighlightColor(newState);
                }
            });
        }
    }

    protected boolean doPreSetHighlightColor(final BorderStateObject newState) {
        return true;
    }

    protected void doSetHighlightColor(final BorderStateObject newState) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call doSetHighlightColor from event dispatch thread");
        }

        getUIComponent().setBorder(createBorder(newState));
    }

    void setShadowColor(final Color shadowColor) {
        DebugUtilities.logMessage(32, "UIPanelPeer.setShadowColor " + shadowColor, this);
		assert fStateCache != null;
        fStateCache.fShadowColor = shadowColor;
        final BorderStateObject newState = getCacheCopy();
        if (doPreSetShadowColor(newState)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetShadowColor, 7) {
                @Override
                public void run() {
                    doSetShadowColor(newState);
                }
            });
        }
    }

    protected boolean doPreSetShadowColor(final BorderStateObject newState) {
        return true;
    }

    protected void doSetShadowColor(final BorderStateObject newState) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call doSetShadowColor from event dispatch thread");
        }
        getUIComponent().setBorder(createBorder(newState));
    }

    /**
     * Only the first label is used; the task captures the chosen title string.
     */
    void setTitle(final String[] labels) {
        DebugUtilities.logMessage(32, "UIPanelPeer.setTitle " + labels, this);
        final String title = getTitleForBorder(labels);
        if (doPreSetTitle(title)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetTitle, 7) {
                @Override
                public void run() {
                    doSetTitle(title);
                }
            });
        }
    }

    protected boolean doPreSetTitle(final String title) {
        return true;
    }

    protected void doSetTitle(final String title) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call doSetTitle from event dispatch thread");
        }

        setTitleOnBorder(title);
    }

    /**
     * For {"A", "B"} this returns "A"; a null or empty array gives a null title.
     */
    private String getTitleForBorder(final String[] labels) {
        String title = null;
        if (labels != null && labels.length > 0) {
            title = labels[ 0 ];
        }
        return title;
    }

    void setTitlePosition(final int bTPos) {
        DebugUtilities.logMessage(32, "UIPanelPeer.setTitlePosition " + bTPos, this);
        if (doPreSetTitlePosition(bTPos)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetTitlePosition, 7) {
                @Override
                public void run() {
                    doSetTitlePosition(bTPos);
                }
            });
        }
    }

    protected boolean doPreSetTitlePosition(final int bTPos) {
        return true;
    }

    protected void doSetTitlePosition(final int bTPos) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call doSetTitlePosition from event dispatch thread");
        }
        setTitlePositionOnBorder(bTPos);
    }

    @Override
    public String getUserMethodDescription(final int methodId) {
        String description = null;
        description = super.getUserMethodDescription(methodId);

        if (description == null) {
            if (methodId >= sFirstMethodIndex && methodId <= getUserLastMethodID()) {
                description = sLogMessagesBase[methodId - sFirstMethodIndex];
            }
        }

        return description;
    }


    protected static int getLastMethodIndex() {
        return sLastBaseMethodIndex;
    }

    @Override
    public void handleNotification(final FigureNotification notification) {
        // Only type 1 is acted on; panel proxy notifications of any other type are dropped without
        // reaching the parent class.
        if (notification instanceof FigurePanelProxyNotification){
            if (notification.getType() == 1){
                final Container comp = ((FigurePanelProxyNotification)notification).getContainer();
                assert comp != null;
                // The null check makes the build happen once; later type 1 notifications are
                // ignored.
                if (fDecorPanel == null) {
                    doInitializeContainer(fLightweight);
                    // The client container is added before fDecorPanel is placed in its parent,
                    // both in the center of a BorderLayout.
                    fDecorPanel.add(comp, BorderLayout.CENTER);
                    fParentContainer.add(fDecorPanel, BorderLayout.CENTER);
                }
            }
        } else {
            super.handleNotification(notification);
        }
    }

    //This is the Swing thread
    private void doInitializeContainer(final boolean isLightWeight){
        // Must run on the event dispatch thread because it creates and lays out Swing components.
        assert (SwingUtilities.isEventDispatchThread());

        //Create the container
        fParentContainer = HeavyweightLightweightContainerFactory.getUIPanelContainer(isLightWeight);

        //Create the Decorated panel
        fDecorPanel = new MJPanel(new BorderLayout());

        //Set up the border stuff
        setTitledBorderOwner(new DefaultTitledBorderOwner());

        // Create the initial cache
        // this must come after the above.
        setInitialCache();

        // The layout is set here, before handleNotification adds fDecorPanel at
        // BorderLayout.CENTER.
        fParentContainer.setLayout(new BorderLayout());

    }

    /**
     * @return A deep copy of the state of the border.
     */
    private final BorderStateObject getCacheCopy() {
        // Border setters take their snapshot off the event dispatch thread, so the cache is
        // written by one thread and only copies reach Swing.
        assert !SwingUtilities.isEventDispatchThread();
        return BorderStateObject.clone(fStateCache);
    }

    /**
     * Create the initial cache.
     */
    private void setInitialCache() {

        // The cache is created once; a second call would fail this assertion.
        assert (fStateCache == null);
        fStateCache = new BorderStateObject();
    }

    private void setTitledBorderOwner(final TitledBorderOwner border) {
        fBorderTitle = border;
    }

    /**
     * Implementation of {@link TitledBorderOwner#createBorder(com.mathworks.hg.peer.ui.borders.BorderStateObject)}.
     */
    public Border createBorder(final BorderStateObject state) {
        // fBorderTitle is set only in doInitializeContainer, so this and the other border
        // delegates need the panel to have been built.
        return fBorderTitle.createBorder(state);
    }

    public void setForegroundColorOnBorder(final Color fgColor) {
        fBorderTitle.setForegroundColorOnBorder(fgColor);
    }

    public boolean isTitledBorderNull() {
        return (fBorderTitle.isTitledBorderNull());
    }

    /**
     * Title text and position change the border's size, so the panel is invalidated and repainted;
     * color and font updates do not call updateComponent.
     */
    public void setTitleOnBorder(final String title) {
        fBorderTitle.setTitleOnBorder(title);
        updateComponent();
    }

    public void setTitlePositionOnBorder(final int titlePos) {
        fBorderTitle.setTitlePositionOnBorder(titlePos);
        updateComponent();
    }

    public void setFontOnBorder(final Font font) {
        fBorderTitle.setFontOnBorder(font);
    }

    private void updateComponent() {
        // Invalidation marks the layout for recomputation before the repaint is queued.
        getUIComponent().invalidate();
        getUIComponent().repaint();
    }
    
}
