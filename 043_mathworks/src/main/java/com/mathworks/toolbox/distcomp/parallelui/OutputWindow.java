package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;

/**
 * Component that presents a scrollable text pane with a title bar
 * at the top that allows the output-contents of the component to be
 * set via a drop-down control. The component is used by the parallel
 * computing toolbox command window for the output pane of each main
 * lab appearing under the command pane.
 */
class OutputWindow extends MJPanel implements OutputComponent {
    
    /** Ref. to the labs associated with this window.*/
    private Labs fLabs;
    /** Ref. to the output collection in use. */
    private OutputCollection fOutputCollection;
    
    /** The titlebar for this window. */
    private TitleBar fTitleBar;
    /** Ref. to the text pane where text and images are displayed. */
    private OutputTextPane fTextPane;
    /** Ref. to the scroll pane that holds the text pane. */
    private MJScrollPane fScrollPane;
    
    /** Storage for the sources we're presenting. */
    private IntSet fSources;

    // ------------------------------------------------------------
    // Sources listener
    // ------------------------------------------------------------
    
    /** Listeners for source changes. */
    private List<SourcesListener> fListeners;
    
    /**
     * The list is created on first use. Duplicates are kept, so a listener added twice is notified
     * twice and needs two removals.
     */
    void addSourcesListener(SourcesListener listener) {
        if (fListeners == null) fListeners = new ArrayList<SourcesListener>();
        fListeners.add(listener);
    }
    
    /**
     * Does nothing if no listener was ever added. Otherwise removes only the first matching entry.
     */
    void removeSourcesListener(SourcesListener listener) {
        if (fListeners != null) fListeners.remove(listener);
    }
    
    // ------------------------------------------------------------
    // Local object for handling context-menu
    // ------------------------------------------------------------
    private MouseListener fLocalMouseListener = new LocalMouseListener();
    
    // ------------------------------------------------------------
    // Resources
    // ------------------------------------------------------------
    private static final Color LIGHT_TITLE_COLOR = new Color(240,220, 0);
    private static final Color DARK_TITLE_COLOR = new Color(240,150,25);
    
    // ============================================================
    // Constructor
    // ============================================================
    
    OutputWindow(Labs labs,
                 OutputCollection output,
                 Actions actions) {

        fLabs = labs;
        fOutputCollection = output;
        
        // The panel itself never takes focus; requestFocusInWindow hands focus to the text pane
        // instead.
        setFocusable(false);
        
        // Create the title bar and put it at the top.
        fTitleBar = new TitleBar();
        // The title bar and the scroll pane are placed by doLayout below, not by a layout manager.
        add(fTitleBar);
        
        // Add the text pane.
        fTextPane = new OutputTextPane(this,actions);
        // Don't allow a context menu in output window
        fTextPane.removeContextMenu();
        
        // Set up for capturing mouse button for our context menu.
        addMouseListener(fLocalMouseListener);
        // The listener also goes on the panel because doLayout can leave empty panel space above a
        // short scroll pane. A right-click there must still open the menu.
        fTextPane.addMouseListener(fLocalMouseListener);

        // Wrap the text pane in a scroll pane.
        fScrollPane = new MJScrollPane(fTextPane);

        // Always anchor scrollbar to show most recent content.
        fScrollPane.anchorToBottom();

        // Remove the scroll-pane's border.
        Border scrollPaneBorder = fScrollPane.getBorder();
        // The original border was saved above so that, outside Metal, the panel can wear it in
        // place of the scroll pane.
        fScrollPane.setBorder(BorderFactory.createEmptyBorder());

        // With the Metal look and feel use a plain line border, otherwise
        // take over the scroll-pane's original border.
        if (PlafUtils.isMetalLookAndFeel()) {
            setBorder(BorderFactory.createLineBorder(java.awt.Color.blue));
        } else {
            setBorder(scrollPaneBorder);
        }
        add(fScrollPane);
    }
    
    // ============================================================
    // Manage the backgrounds of the enclosed components.
    // ============================================================
    
    /** Set the background of the window and of the text pane. */
    public void setBackground(Color bg) {
        // The null check matters because the superclass constructor can call this before fTextPane
        // is assigned.
        super.setBackground(bg);
        if (fTextPane != null) fTextPane.setBackground(bg);
    }

    /** Don't set the foreground of the output window. */
    public void setForeground(Color foreground) {
        // Only the text pane gets the foreground. The panel keeps its own, and the null check
        // covers calls made during construction.
        if (fTextPane != null)
            fTextPane.setForeground(foreground);
    }

    /** Don't set the font of the output window. */
    public void setFont(java.awt.Font font) {
        // Only the text pane gets the font, with the same guard against calls made during
        // construction.
        if (fTextPane != null)
            fTextPane.setFont(font);
    }

    // ============================================================
    // Manage the source associated with this output window.
    // ============================================================

    public boolean requestFocusInWindow() {
        return fTextPane.requestFocusInWindow();
    }
    
    /**
     * Equal sources return early, so the document is not rebuilt and listeners are not notified.
     * The set is copied so later changes by the caller cannot alter the stored sources.
     */
    void setSources(IntSet sources) {
        
        if (sources.equals(fSources)) return;
        
        // Create a copy of the sources and set.
        fSources = new IntSet(sources);
        
        // Create the new document.
        Document oldDoc = fTextPane.getDocument();
        // An empty set gets a plain empty document instead of one built by the output collection.
        if (sources.isEmpty()) {
            fTextPane.setDocument(new DefaultStyledDocument());
        } else {
            fTextPane.setDocument(fOutputCollection.createDocument(sources));
        }
    
        // Destroy the old document.
        fOutputCollection.destroyDocument(oldDoc);
        
        // Notify source-listeners.
        if (fListeners != null) {
            // Listeners run after the swap, so getSources already returns the new set when they
            // are called.
            for (SourcesListener listener : fListeners) {
                listener.sourcesChanged(this);
            }
        }
    }
    
    /**
     * Returns a copy, or an empty set before any sources were set, so callers cannot change the
     * stored set.
     */
    IntSet getSources() { return fSources != null ? new IntSet(fSources) : new IntSet(); }
    
    // ============================================================
    // Control options for displaying command text.
    // ============================================================
    
    public void setShowCommandText(boolean show) {
        fTextPane.setShowCommandText(show);
    }
    
    public boolean isShowingCommandText() {
        return fTextPane.isShowingCommandText();
    }
    
    public void showCorrespondingOutput(OutputCollection.CommandRecord record) {
        fTextPane.showCorrespondingOutput(record);
    }

    public void clear() {
        fTextPane.clear();
    }
    
    public void setKeyRedirector(KeyListener redirector) {
        fTextPane.setKeyRedirector(redirector);
    }
    
    // ============================================================
    // Implementation of OutputComponent interface.
    // ============================================================
    
    public JComponent getComponent() { return this; }
    
    /** Get the left inset from the text-pane. */
    int getLeftInset() { return fTextPane.getLeftInset(); }
   
    /** Make the local title-bar visible or not. */
    void setTitleBarVisible(boolean visible) {
        // A hidden title bar is skipped by doLayout, and its height goes to the scroll pane.
        fTitleBar.setVisible(visible);
    }
    
    // ============================================================
    // doLayout - handle special scrolling behavior if the contents
    // are small enough to fit. This configuration ensures that all
    // of the content remains visible as the content changes. The
    // alternative would be to leave the content always at the top
    // whether or not it fills the component. This
    // mode always keeps it anchored to the bottom.
    // ============================================================
    public void doLayout() {
        
        // Get the size of the window.
        Insets insets = getInsets();
        // w and h are the interior size inside this panel's border.
        int w = getWidth()  - insets.left - insets.right;
        int h = getHeight() - insets.top  - insets.bottom;
               
        // Layout the titlebar.
        int titleBarHeight = 0;
        if (fTitleBar.isVisible()) {
            titleBarHeight = fTitleBar.getPreferredSize().height;
            fTitleBar.setBounds(insets.left,
                                insets.top,
                                w,
                                titleBarHeight);
            // From here on, h is the height left below the title bar.
            h -= titleBarHeight;
        }
        
        // Compute the preferred height of the text-pane.
        Dimension tpSize = fTextPane.getPreferredSize();
        int paneHeight = tpSize.height;
        
        // Scroll-pane overhead is added only when the text fits. Otherwise paneHeight already
        // reaches h and the pane simply fills the space.
        if (paneHeight < h) {
            
            // Compute the desired height of the scroll-pane as the
            // sum of the preferred height of the text-pane plus
            // whatever we'd want to display of the scroll-pane
            // scrollbars, plus borders.
            Insets borderInsets = fScrollPane.getBorder().getBorderInsets(fScrollPane);
            JScrollBar vsb = fScrollPane.getVerticalScrollBar();
            JScrollBar hsb = fScrollPane.getHorizontalScrollBar();
            paneHeight += borderInsets.top + borderInsets.bottom;
            
            // Include a horizontal scrollbar.
            if ((tpSize.width + vsb.getPreferredSize().width > w) ||
                 PlatformInfo.isMacintosh()) {
                paneHeight += hsb.getPreferredSize().height;
            }
        }
        
        // Show as much as possible.
        if (paneHeight < h) {
            // The pane is pinned to the bottom. With height 300, insets of 1, a 20-pixel title bar
            // and a pane height of 100, y = 300 - 1 - 100 = 199, which leaves rows 21 to 198
            // empty.
            fScrollPane.setBounds(insets.left,
                                  getHeight() - insets.bottom - paneHeight,
                                  w,
                                  paneHeight);
        } else {
            // The pane fills everything below the title bar; this also covers the case where the
            // overhead made paneHeight reach h.
            fScrollPane.setBounds(insets.left, insets.top + titleBarHeight,
                                  w, h);
        }
    }
        
    /**
     * Local class that represents the title bar for the output
     * window. The title bar has a gradient background from LIGHT_TITLE_COLOR
     * to DARK_TITLE_COLOR and contains a drop-down for selecting the output.
     */
    class TitleBar extends MJPanel {
        
        TitleBar() {
            // Left to right: a 10-pixel strut, the selector, then glue that takes up the remaining
            // width.
            setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
            
            // Add a small padding on the left. (We config this more carefully
            // than just using the setBorder method because we're are overriding
            // painting below so we can add the gradient background which
            // would cover up the border.)
            add(Box.createHorizontalStrut(10));
            
            // Add the output selector
            add(new OutputSelector(fLabs,OutputWindow.this));
            
            // Put the layout-filler blob to pull the selector
            // to the left side.
            add(Box.createHorizontalGlue());
        }
        
        /**
         * Overriding paint skips the border and background painting, so the children must be
         * painted explicitly at the end.
         */
        public void paint(Graphics g) {
            
            // Set up the drawing surface.
            Graphics2D g2d = (Graphics2D) g;
            int w = getWidth();
            int h = getHeight();

            // In high-contrast mode, we fill in the background color, and
            // draw a contrasting line at the bottom.
            if (MJUtilities.isHighContrast()) {
                g2d.setColor(getBackground());
                g2d.fillRect(0,0,w,h);

                g2d.setColor(ColorUtils.getBlackOrWhiteContrasting(getBackground()));
                // The last row of pixels inside the panel is h-1.
                g2d.drawLine(0, h-1, w-1, h-1);
            }
            // In the normal color-mode, we draw the gradient-fill
            // covering the entire background of the panel.
            else {
                // The gradient runs from 10% to 90% of the width and is cyclic, so outside that
                // span the colors repeat back. For w=400 it spans x=40 to 360.
                Paint gradientP = new GradientPaint((int)(w*0.1),0,LIGHT_TITLE_COLOR,
                                                    (int)(w*0.9),0,DARK_TITLE_COLOR,true);
                // Paint the gradient, then restore the previous paint.
                Paint currentP = g2d.getPaint();
                g2d.setPaint(gradientP);
                g2d.fillRect(0,0,w,h);
                // The previous paint is restored so the children are not drawn with the gradient.
                g2d.setPaint(currentP);
            }

            // Draw the children of the panel, which includes the
            // labels and controls.
            paintComponents(g);
        }
    }
    
    /**
     * Mouse listener that watches for mouse events, specifically
     * the right mouse button, and shows a context menu for the
     * working area.
     */
    class LocalMouseListener extends MouseAdapter {
        
        /**
         * Both press and release are checked because, depending on the platform, isPopupTrigger is
         * true on one or the other.
         */
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) showPopup(e);
        }
        
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) showPopup(e);
        }
        
        /**
         * A new menu is built on every trigger, so it always holds the text pane's current
         * actions.
         */
        void showPopup(MouseEvent e) {
            
            // Create the menu.
            MJPopupMenu menu = new MJPopupMenu();

            // Add the text pane's actions.
            menu.add(fTextPane.getAction(Actions.Type.COPY));
            menu.add(fTextPane.getAction(Actions.Type.SELECT_ALL));
            menu.add(fTextPane.getAction(Actions.Type.CLEAR_OUTPUT));
            
            // Get the parent which will provide other context menu contributions.
            MenuContributor mc = (MenuContributor) SwingUtilities.getAncestorOfClass(MenuContributor.class,e.getComponent());
            // The search starts at the clicked component, panel or text pane, and contributions
            // are added only if a MenuContributor ancestor exists.
            if (mc != null) mc.contributeToMenu(menu,e);
            
            // Show the menu.
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
    
    /** Interface for watching sources-changed. */
    interface SourcesListener {
        void sourcesChanged(OutputWindow source);
    }
}
