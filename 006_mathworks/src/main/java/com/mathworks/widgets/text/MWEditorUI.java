package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.binding.KeyBinding;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.GlyphGutter;
import org.netbeans.editor.PopupManager;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.StatusBar;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ToolTipSupport;

/* <p>
 * MathWorks version of the NetBeans ExtEditorUI class
 * </p>
 *
 */
public class MWEditorUI extends ExtEditorUI {

    private final JPanel fLeftPanel = new MJPanel(new BorderLayout());
    private final JPanel fRightPanel = new MJPanel(new BorderLayout());

    private JScrollPane fScrollPane;

    private Component fVerticalComp;
    private Component fHorizontalComp;
    private boolean fShowCorners = false;

    private final Map<String, EditorLayer> fLayers = new HashMap<String, EditorLayer>();
    private STPMessagePanel fMessagePanel;

    /** Enables the layer on this editor's text; the layer is kept under its name. */
    public void installLayer(EditorLayer layer) {
        fLayers.put(layer.getLayerName(), layer);
        enableLayer(layer, getComponent());
    }

    public void disableLayer(EditorLayer layer) {
        layer.disable();
        if (layer.getMessageBarContributor() != null && fMessagePanel != null) {
            fMessagePanel.removeContributor(layer.getMessageBarContributor());
            // the panel goes with its last contributor
            if (fMessagePanel.numberOfContributors() == 0) {
                fMessagePanel.uninstall();
                removeRightPanel(fMessagePanel.getComponent());
                fMessagePanel = null;
            }
        }
    }

    /** Enables the layer on the text; a layer with a message bar shows its messages in the message panel, made for the first one. */
    private void enableLayer(EditorLayer layer, JTextComponent component) {
        layer.enable(component);
        if (layer.supportsMessageBar() && layer.getMessageBarContributor() != null) {
            if (fMessagePanel == null) {
                fMessagePanel = createMessagePanel((STPBaseInterface) component);
                setRightPanel(fMessagePanel.getComponent());
            }
            fMessagePanel.addContributor(layer.getMessageBarContributor());
        }
    }

    protected STPMessagePanel createMessagePanel(STPBaseInterface stpbi) {
        return new STPMessagePanel(stpbi);
    }

    /** The panel beside the text that marks the messages of the layers; null while no layer has a message bar. */
    public STPMessagePanel getMessagePanel() {
        return fMessagePanel;
    }

    public EditorLayer getLayer(String layerName) {
        return fLayers.get(layerName);
    }

    /** The messages of every layer between the two positions. */
    public List<? extends EditorMessage> getEditorMessagesAtPosition(int start, int end) {
        List<EditorMessage> messages = new ArrayList<EditorMessage>();
        for (EditorLayer layer : fLayers.values()) {
            messages.addAll(layer.getMessagesAtPosition(start, end));
        }
        return messages;
    }

    // Move the line number gutter into the left panel and replace the scroll pane with an MJScrollPane.
    protected JComponent createExtComponent() {
        JComponent comp = super.createExtComponent();

        Component[] innerComps = comp.getComponents();
        // Every JScrollPane child is replaced; if there were several, fScrollPane would end up
        // holding the last one.
        for (int i = 0; i != innerComps.length; i++) {
            if (innerComps[i] instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) innerComps[i];

                // Expects the NetBeans scroll pane to already have a row header.
                Component[] rowComps = scrollPane.getRowHeader().getComponents();
                for (int j = 0; j != rowComps.length; j++) {
                    if (rowComps[j] instanceof GlyphGutter) {
                        GlyphGutter gutter = (GlyphGutter) rowComps[j];
                        gutter.getAccessibleContext().setAccessibleName(
                                ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text").getString(
                                        "acc.lineNumberDisplay"));
                        gutter.setName("LineNumberPanel");
                        // The gutter moves to the west side of fLeftPanel, and fLeftPanel becomes
                        // the row header. Panels added by setLeftPanel therefore sit east of the
                        // line numbers, between them and the text.
                        scrollPane.getRowHeader().remove(gutter);
                        fLeftPanel.add(gutter, BorderLayout.WEST);
                        scrollPane.setRowHeaderView(fLeftPanel);
                        // Only the first gutter is moved.
                        break;
                    }
                }

                // remove the scrollPane from the comp and create a new MJScrollPane using the contents
                comp.remove(scrollPane);
                // The new pane wraps the same view, the text component, and the original pane is
                // dropped.
                fScrollPane = new MJScrollPane(scrollPane.getViewport().getView());

                FancyLayout layout = new FancyLayout();
                fScrollPane.setLayout(layout);
                // Fills the layout's viewport, scrollbar and header fields from the new pane so
                // the first layoutContainer call can see them.
                layout.syncWithScrollPane(fScrollPane);

                // Corners passed to addCorners before this point were only stored; they are added
                // to the pane here.
                if (fVerticalComp != null) {
                    fScrollPane.add(fVerticalComp);
                }
                if (fHorizontalComp != null) {
                    fScrollPane.add(fHorizontalComp);
                }
                if (fHideScrollPaneBorder) {
                    fScrollPane.setBorder(BorderFactory.createEmptyBorder());
                }

                // copy the settings of the original scroll pane
                fScrollPane.getViewport().setMinimumSize(scrollPane.getViewport().getMinimumSize());
                fScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                // This is fLeftPanel if a gutter was found, otherwise the original row header
                // view.
                fScrollPane.setRowHeaderView(scrollPane.getRowHeader().getView());

                comp.add(fScrollPane, BorderLayout.CENTER);
            }
        }

        /*
         * prepare the placeholder for the right panel this is used if we need to place something
         * at the right of the editor
         */
        comp.add(fRightPanel, BorderLayout.EAST);

        return comp;
    }
   /**
    * BorderLayout keeps one component per region, so only the latest component given here is laid
    * out in CENTER.
    */
   public void setRightPanel(final Component c) {
        fRightPanel.add(c, BorderLayout.CENTER);
        fRightPanel.revalidate();
    }
   public void removeRightPanel(final Component c) {
        fRightPanel.remove(c);
        fRightPanel.revalidate();
    }

    public void setLeftPanel(final JPanel panel) {
        fLeftPanel.add(panel, BorderLayout.EAST);
    }

    protected MWStatusBar statusBar;

    /**
     * Overrides the inherited handler with a no-op, so change events sent to this UI do nothing.
     */
    public void stateChanged(final ChangeEvent evt) {
    }

    /**
     * Created on first request and reused after that.
     */
    public StatusBar getStatusBar() {
        if (statusBar == null) {
            statusBar = new MWStatusBar(this);
        }
        return statusBar;
    }

    public ToolTipSupport getToolTipSupport() {
        if (toolTipSupport == null) {
            toolTipSupport = new MWToolTipSupport(this);
        }
        return toolTipSupport;
    }

    /**
     * Returns null while no component is installed; a later call creates the manager once one is.
     */
    public PopupManager getPopupManager() {
        if (popupManager == null) {
            synchronized (getComponentLock()) {
                if (getComponent() != null) {
                    popupManager = new MWPopupManager(getComponent());
                }
            }
        }
        return popupManager;
    }

    public void cleanup() {

    }

    /**
     * Install UI for the component and disable dragging on it.
     *
     * @param component the component this UI is installed for.
     */
    @Override
    protected void installUI(final JTextComponent component) {
        super.installUI(component);
        // Called after super.installUI, which is where the component gets attached.
        getComponent().setDragEnabled(false);
        for (EditorLayer layer : fLayers.values()) {
            enableLayer(layer, component);
        }
    }

    /**
     * Change the extent's position.
    *
    * @param x new x coordinate of editor's scrolling area
    * @param y new y coordinate of editor's scrolling area
    */
   @Override
   protected void setExtentPosition(final int x, final int y) {
       boolean needsRevalidation = false; //will need to revalidate viewport after scrolling
       JViewport mainViewport = getParentViewport();

       // The old view position must be read before super.setExtentPosition moves it. A negative x
       // counts as 0, so a move to the left or to the same x skips the revalidate.
       if (mainViewport != null && Math.max(x, 0) > mainViewport.getViewPosition().getX() ){
           //scrolling to the right of the current view position
           needsRevalidation = true;
       }
       super.setExtentPosition(x, y);

       if(mainViewport != null && needsRevalidation){
           //update the horizontal scroll bar range
           mainViewport.revalidate();
       }
   }


    /**
     * Marker type, so a later settings change can find the map this class installed in the focused
     * input-map chain.
     */
    private static class MWEditorInputMap extends MInputMap {
    }
    public void settingsChange(final SettingsChangeEvent evt) {
        super.settingsChange(evt);

        final JTextComponent component = getComponent();
        if (component != null && Utilities.getKit(component) == null) {
            return;
        }

        // The input map is rebuilt from the kit's bindings on every settings change.
        if (this.getDocument() != null && component != null && Utilities.getKit(component) instanceof MWKit) {

            final MInputMap textInputMap = new MWEditorInputMap();

            KeyBinding[] keyBindings = ((MWKit) Utilities.getKit(component)).getKeyBindings();
            for (int i = 0; i < keyBindings.length; i++) {
                KeyBinding keyBinding = keyBindings[i];
                List bindings = keyBinding.fStrokeList;
                for (int j = 0; j < bindings.size(); j++) {
                    Object stroke = bindings.get(j);
                    // Each stroke entry is either one KeyStroke or a List of KeyStrokes for a
                    // multi-key sequence.
                    if (stroke instanceof List) {
                        textInputMap.put(((List<?>) stroke).toArray(new KeyStroke[0]),
                                keyBinding.fActionKey);
                    } else {
                        textInputMap.put((KeyStroke) stroke, keyBinding.fActionKey);
                    }
                }
            }

            // Swaps in the new map in place of any earlier MWEditorInputMap. For example, A -> old
            // -> B becomes A -> new -> B. If no earlier map exists, the new map goes right after the
            // focused map, which keeps its own bindings.
            final Runnable runnable = new Runnable() {
                public void run() {
                    InputMap im = component.getInputMap(JComponent.WHEN_FOCUSED);
                    InputMap last = null;
                    while (im != null && !(im instanceof MWEditorInputMap)) {
                        last = im;
                        im = im.getParent();
                    }

                    if (im != null) {
                        textInputMap.setParent(im.getParent());
                    } else {
                        textInputMap.setParent(component.getInputMap(JComponent.WHEN_FOCUSED).getParent());
                        last = component.getInputMap(JComponent.WHEN_FOCUSED);
                    }

                    if (last != null) {
                        last.setParent(textInputMap);
                    } else {
                        component.setInputMap(JComponent.WHEN_FOCUSED, textInputMap);
                    }
                }
            };

            // Input maps are Swing state, so they are changed on the event dispatch thread.
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                SwingUtilities.invokeLater(runnable);
            }
        }
    }

    public void fireFakePropertyChange(final String propertyName, final Object value) {
        // Sends the value as new, with no old value.
        firePropertyChange(propertyName, null, value);
    }

    /**
     * Add the components that fill the gap between the scrollBars and the
     * scrollPane.
     *
     * @param vComp vertical component
     * @param hComp horizontal component
     */
    public void addCorners(final Component vComp, final Component hComp) {
        // Old corners are taken out before the new ones are stored. Before createExtComponent
        // runs, the corners are only stored here.
        if (fVerticalComp != null && fScrollPane != null) {
            fScrollPane.remove(fVerticalComp);
        }
        if (fHorizontalComp != null && fScrollPane != null) {
            fScrollPane.remove(fHorizontalComp);
        }
        fVerticalComp = vComp;
        fHorizontalComp = hComp;
        if (fScrollPane != null) {
            fScrollPane.add(fVerticalComp);
            fScrollPane.add(fHorizontalComp);
        }
        // Hidden corners are not positioned by FancyLayout, so a relayout is needed only while
        // they are shown.
        if (fShowCorners) {
            fScrollPane.revalidate();
        }
    }

    /**
     * Set the corner visibility
     *
     * @param cornerVisibility if true the corners are visible otherwise they are
     *                         not
     */
    public void setCornerVisibility(final boolean cornerVisibility) {
        // Requires createExtComponent to have run, since fScrollPane is used directly.
        fShowCorners = cornerVisibility;
        fScrollPane.revalidate();
    }

    private boolean fHideScrollPaneBorder;

    /** The code folding side bar: none in this UI; a UI that adds one returns it. */
    public com.mathworks.widgets.text.fold.MWCodeFoldingSideBar getFoldSideBar() {
        return null;
    }

    /** Draws the text's scroll pane without a border; to be called before the component is built. */
    public void hideScrollPaneBorder() {
        fHideScrollPaneBorder = true;
    }

    /** Keeps the layer under its name and enables it on the text when there is one. */
    public void addLayer(EditorLayer layer) {
        if (getComponent() != null) {
            installLayer(layer);
        } else {
            fLayers.put(layer.getLayerName(), layer);
        }
    }

    /** Adds a layer that was built for the editor, as addLayer does. */
    public void addAndBuildLayerForEditor(EditorLayer layer, com.mathworks.matlab.api.editor.Editor editor) {
        addLayer(layer);
    }

    /*
     * Layout that can show two components filling the space
     * beside the scrollbars.
     */
    private class FancyLayout extends ScrollPaneLayout {
        public void layoutContainer(final Container parent) {
            super.layoutContainer(parent);
            Rectangle newHSBbounds = null;

           /*
            * if the horizontal scrollBar and the row header exist,
            * extend the scrollBar under the row header
            */
            if (rowHead != null && hsb != null) {
                Rectangle hsbR = hsb.getBounds();
                Rectangle rhsbR = rowHead.getBounds();
                // Example: row header x=0, width 40; scrollbar x=40, width 300. The scrollbar
                // becomes x=0, width 340.
                newHSBbounds = new Rectangle(rhsbR.x, hsbR.y, hsbR.width + rhsbR.width, hsbR.height);
            }

             /*
              * place the horizontal corner component at the start of the scrollbar
              */
            if (hsb != null && fShowCorners && fHorizontalComp != null) {
                // Continuing the example with w=20: the corner takes x=0..20 and the scrollbar
                // becomes x=20, width 320.
                int w = fHorizontalComp.getMinimumSize().width;
                Rectangle r;
                if (newHSBbounds == null) {
                    r = hsb.getBounds();
                } else {
                    r = newHSBbounds;
                }
                fHorizontalComp.setBounds(new Rectangle(r.x, r.y, w, r.height));
                newHSBbounds = new Rectangle(r.x + w, r.y, r.width - w, r.height);
            }

            if (newHSBbounds != null) {
                hsb.setBounds(newHSBbounds);
            }
           /*
            * show the vertical corner if it's visible and set its size to the minimum
            */
            if (vsb != null && fShowCorners && fVerticalComp != null) {
                // The vertical corner takes the top h pixels of the scrollbar's area, and the
                // scrollbar shrinks by h.
                int h = fVerticalComp.getMinimumSize().height;
                Rectangle vsbR = vsb.getBounds();
                fVerticalComp.setBounds(new Rectangle(vsbR.x, vsbR.y, vsbR.width, h));
                vsb.setBounds(new Rectangle(vsbR.x, vsbR.y + h, vsbR.width, vsbR.height - h));
            }
        }
    }
}
