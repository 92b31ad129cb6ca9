/*
 * Hosts several FileSetView subviews in one card-layout panel, shows one at a time, and can place
 * toggle buttons for switching between them in the sidebar heading. Each subview is paired with a
 * SubViewContext that owns its toggle button, and that button's enabled flag is what marks the
 * subview as enabled. Adding or removing a subview, or changing decoration, clears fIsInitialized,
 * so the next update() rebuilds the buttons before it updates every subview and notifies update
 * listeners. File, function and event selections are routed through a SelectionPolicy across all
 * subviews, with the active view tried first. The active view also answers getSelectedFile and
 * getSelectedFunction.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.mwswing.MJButtonGroup;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.util.MulticastChangeListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A {@link FileSetView} implementation that acts as a container for multiple other views.
 * To add, remove, or show subviews, use one of the add/remove methods and the setActiveView
 * method. Also, to show the buttons to switch between views in the titlebar, call setDecorateSidebar.
 */
public class MultiFileSetView extends AbstractFileSetView {

    private static final String RES_INPUT_M_STRUCTURE_LABEL = "wfa.sidebar.inputMStructureViewLabel";
    private static final String RES_OUTPUT_VIEW = "wfa.sidebar.outputDefaultView";
    private static final String RES_VIEW_MENU_LABEL = "wfa.sidebar.viewSwitchLabel";

    private final FileSetIntegrationContext fContext;
    /**
     * LinkedHashMap keeps insertion order, which fixes the order of the toggle buttons, the
     * fallback choice in setNextEnabledView and the order in which select tries subviews.
     */
    private final Map<FileSetView, SubViewContext> fSubViews;
    private final CardPanel fCardManager;
    private final MulticastChangeListener fUpdateListener;
    private final JComponent fPanel;
    private final JComponent fSlidingPanel;
    private final String fViewName;
    /**
     * Replaced on every initDecorations run so that buttons of removed subviews drop out of the
     * group; for that reason the field is not final.
     */
    private ButtonGroup fActivateGroup;
    /**
     * Stays null until setActiveView accepts a subview, and it is only ever set to a subview that
     * is known and enabled.
     */
    private FileSetView fActiveView;
    /**
     * Cleared by any change to the subview set or to decoration; update() rebuilds decorations
     * only while this is false.
     */
    private boolean fIsInitialized;
    private boolean fDecorate;

    public MultiFileSetView(FileSetIntegrationContext context,
                            FileSetView... initSubViews) {
        this(context, null, initSubViews);
    }

    public MultiFileSetView(FileSetIntegrationContext context,
                            String viewName,
                            FileSetView... initSubViews) {
        fContext = context;
        fViewName = viewName;
        fSubViews = new LinkedHashMap<FileSetView, SubViewContext>();
        fCardManager = new CardPanel();
        fUpdateListener = new MulticastChangeListener();
        fPanel = new MJPanel(new BorderLayout());
        fSlidingPanel = new SlidingPanel();
        fActivateGroup = new MJButtonGroup();
        fDecorate = true;

        // Every field, fContext included, must already be set here, because addSubView calls
        // update(), which uses fSlidingPanel and the sidebar context; each initial subview
        // triggers a full decoration rebuild.
        for (FileSetView subView : initSubViews) {
            addSubView(subView);
        }

        fPanel.add(fCardManager.getComponent(), BorderLayout.CENTER);
        fPanel.putClientProperty("mwjavaguitest.instance", this);
    }

    public void addSubView(FileSetView newView) {
        // The view object is the key both for its card and for fSubViews, so CardPanel.show can
        // later find the card from the view.
        fCardManager.add(newView.getComponent(), newView);
        SubViewContext newContext = new SubViewContext(newView);
        fSubViews.put(newView, newContext);

        fIsInitialized = false;
        update();
    }

    public void removeSubView(FileSetView subView) {
        fCardManager.remove(subView.getComponent());
        // The view must already have been added, because remove returns null for an unknown key
        // and dispose would then throw NullPointerException.
        fSubViews.remove(subView).dispose();

        fIsInitialized = false;
        update();
    }

    public void removeAll() {
        // The key set is copied because removeSubView changes fSubViews, and iterating the live
        // key set would throw ConcurrentModificationException.
        for (FileSetView view : new LinkedList<FileSetView>(fSubViews.keySet())) {
            removeSubView(view);
        }
    }

    public void setSubViewIcon(FileSetView subView, Icon icon) {
        // Views that were never added are ignored, and the same holds for the tooltip and enabled
        // setters.
        if (fSubViews.containsKey(subView)) {
            fSubViews.get(subView).setIcon(icon);
        }
    }

    public void setSubViewTooltip(FileSetView subView, String tooltip) {
        if (fSubViews.containsKey(subView)) {
            fSubViews.get(subView).setTooltip(tooltip);
        }
    }

    public void setSubViewEnabled(FileSetView subView, boolean state) {
        if (fSubViews.containsKey(subView)) {
            fSubViews.get(subView).setEnabled(state);

            // When the active view's state changes, activation moves to the first enabled view in
            // insertion order. For example, with A, B and C all enabled and B active,
            // setSubViewEnabled(B, true) switches to A.
            if (fActiveView != null && fActiveView.equals(subView)) {
                setNextEnabledView();
            }
        }
    }

    public void setDecorateSidebar(boolean decorate) {
        fDecorate = decorate;

        fIsInitialized = false;
        update();
    }

    private void initDecorations() {
        // The buttons are rebuilt from scratch with a fresh group, and the ButtonGroup keeps the
        // toggles mutually exclusive.
        fSlidingPanel.removeAll();
        fActivateGroup = new MJButtonGroup();

        if (fDecorate) {
            for (SubViewContext context : fSubViews.values()) {
                fSlidingPanel.add(context.getActivateItem());
                fActivateGroup.add(context.getActivateItem());
            }

            // Because this runs after every rebuild, adding or removing any subview resets the
            // active view to the first enabled one.
            setNextEnabledView();
        }

        // The panel is installed as the heading widget even when decoration is off, and in that
        // case it is left empty.
        fContext.getSidebarIntegrationContext().setHeadingWidget(fSlidingPanel);

        fSlidingPanel.revalidate();
        fSlidingPanel.repaint();
    }

    /**
     * Picks the first enabled subview in insertion order whichever view is active now, and does
     * nothing if none is enabled.
     */
    public void setNextEnabledView() {
        for (SubViewContext context : fSubViews.values()) {
            if (context.isEnabled()) {
                setActiveView(context.fView);
                return;
            }
        }
    }

    public int getEnabledViewCount() {
        int count = 0;
        for (SubViewContext context : fSubViews.values()) {
            if (context.isEnabled()) {
                count++;
            }
        }

        return count;
    }

    private void refresh() {
        for (SubViewContext context : fSubViews.values()) {
            context.refresh();
        }
    }

    public void addUpdateListener(ChangeListener listener) {
        fUpdateListener.addChangeListener(listener);
    }

    public void setActiveView(FileSetView subView) {
        // A null argument means the first subview in insertion order; if there are no subviews,
        // iterator().next() throws NoSuchElementException.
        if (subView == null) {
            subView = fSubViews.keySet().iterator().next();
        }

        // Unknown or disabled views are ignored, and the previous active view stays in place.
        if (fSubViews.containsKey(subView) && fSubViews.get(subView).isEnabled()) {
            fSubViews.get(subView).show();
            fActiveView = subView;
        }
    }

    /**
     * Follows the same steps as setSubViewEnabled, including the switch to the first enabled view.
     */
    public void setViewEnabled(FileSetView subView, boolean state) {
        if (fSubViews.containsKey(subView)) {
            fSubViews.get(subView).setEnabled(state);

            if (fActiveView != null && fActiveView.equals(subView)) {
                setNextEnabledView();
            }
        }
    }

    @Override
    public Function getSelectedFunction() {
        return (fActiveView != null) ?
                fActiveView.getSelectedFunction() :
                null;
    }

    @Override
    public void update() {
        // Decorations are rebuilt before the subview updates, so the buttons exist whenever a
        // subview reacts to update().
        if (!fIsInitialized) {
            initDecorations();
            fIsInitialized = true;
        }

        runSilently(new Runnable() {
            @Override
            public void run() {
                for (FileSetView view : fSubViews.keySet()) {
                    view.update();
                }
            }
        });

        // Listeners are told only after every subview has updated, and this container is the event
        // source.
        fUpdateListener.stateChanged(new ChangeEvent(this));
    }

    @Override
    public boolean select(File file) {
        return select(file, new MultiViewUtils.FileSelectionPolicy());
    }

    @Override
    public boolean select(Function function) {
        return select(function, new MultiViewUtils.FunctionSelectionPolicy());
    }

    @Override
    public void select(final SelectionEvent event) {
        runSilently(new Runnable() {
            @Override
            public void run() {
                select(event, new MultiViewUtils.SelectionPolicy<SelectionEvent>() {
                    @Override
                    public boolean select(FileSetView view, SelectionEvent value) {
                        view.select(value);
                        // Because SelectionEvent dispatch returns nothing, the event's consumed
                        // flag serves as the handled result.
                        return value.isConsumed();
                    }
                });
            }
        });
    }

    /**
     * Searches breadth-first through nested MultiFileSetViews and needs an exact class match, so
     * subclasses do not count. This container itself is not tested, and the result is null when
     * nothing matches.
     */
    public FileSetView getViewByType(Class<? extends FileSetView> viewType) {
        Queue<MultiFileSetView> queue = new LinkedList<MultiFileSetView>();
        queue.add(this);

        while (!queue.isEmpty()) {
            MultiFileSetView view = queue.poll();
            for (FileSetView subView : view.fSubViews.keySet()) {
                if (viewType.equals(subView.getClass())) {
                    return subView;
                } else if (subView instanceof MultiFileSetView) {
                    queue.offer((MultiFileSetView) subView);
                }
            }
        }

        return null;
    }

    /**
     * With subviews A, B and C and B active, A and C get the input first with their results
     * ignored, and then B. If B returns false, the second loop tries A, B and C again in order, so
     * each view can receive the input twice. With no active view, only the second loop runs. Views
     * after the first one that handles the input still receive it, but their results no longer
     * count.
     */
    private <T> boolean select(T input, MultiViewUtils.SelectionPolicy<T> policy) {
        boolean handled = false;

        // Try the active view first.
        if (fActiveView != null) {
            // Pass the input to the inactive subviews as well.
            for (FileSetView view : fSubViews.keySet()) {
                if (!view.equals(fActiveView)) {
                    policy.select(view, input);
                }
            }

            handled = policy.select(fActiveView, input);
        }

        // Try other views if not handled.
        if (!handled) {
            for (FileSetView subView : fSubViews.keySet()) {
                if (!handled) {
                    handled = policy.select(subView, input);
                } else {
                    policy.select(subView, input);
                }
            }
        }

        return handled;
    }

    @Override
    public void setEnabled(boolean state) {
        for (FileSetView view : fSubViews.keySet()) {
            view.setEnabled(state);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    @Override
    public File getSelectedFile() {
        return (fActiveView != null) ?
                fActiveView.getSelectedFile() :
                null;
    }

    @Override
    public void clearSelection() {
        runSilently(new Runnable() {
            @Override
            public void run() {
                for (FileSetView view : fSubViews.keySet()) {
                    view.clearSelection();
                }
            }
        });
    }

    @Override
    public String getViewName() {
        return fViewName;
    }

    /**
     * Binds a subview to its toggle button and listens for the subview's selections from
     * construction until dispose.
     */
    private class SubViewContext implements SelectionListener {

        private final FileSetView fView;
        private final AbstractButton fActivateItem;
        private boolean fEnabled;

        SubViewContext(FileSetView view) {
            fView = view;

            // Clicking the button activates its subview through the outer setActiveView, which
            // ignores the click if the button is disabled.
            fActivateItem = new SlidingPanel.MonochromeToggleButton(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setActiveView(fView);
                }
            });
            // The button gets a component name only when the subview reports a view name.
            if (fView.getViewName() != null) {
                fActivateItem.setName(fView.getViewName() + ".button");
            }

            view.addSelectionListener(this);
        }

        @Override
        public void selectionChanged(SelectionEvent event) {
            // Re-fires subview selections as this container's own events, so listeners on the
            // container see selections from any subview.
            fireSelectionEvent(event);
        }

        void dispose() {
            fView.removeSelectionListener(this);

            // Removes the button from the current panel and group, which initDecorations may have
            // replaced since the button was added.
            fSlidingPanel.remove(fActivateItem);
            fActivateGroup.remove(fActivateItem);
        }

        AbstractButton getActivateItem() {
            return fActivateItem;
        }

        void setIcon(Icon icon) {
            fActivateItem.setIcon(icon);
            fActivateItem.revalidate();
            fActivateItem.repaint();
        }

        void setEnabled(boolean state) {
            // The enabled state is stored on the button and also pushed to the subview, and
            // isEnabled reads it back from the button.
            getActivateItem().setEnabled(state);
            fView.setEnabled(state);
        }

        void refresh() {
            if (fActivateItem.isSelected()) {
                show();
            }
        }

        void show() {
            // Selecting a toggle that belongs to the ButtonGroup deselects the previously selected
            // one, so the sidebar and the card stay in step.
            fActivateItem.setSelected(true);
            fCardManager.show(fView);
        }

        void setTooltip(String tooltip) {
            fActivateItem.setToolTipText(tooltip);
        }

        boolean isEnabled() {
            return getActivateItem().isEnabled();
        }
    }

    /**
     * Wraps CardLayout, which needs string card names, by mapping arbitrary keys to generated
     * names. idCounter is never reused, so names stay unique after removals: adding A gives "0", B
     * gives "1", and after removing A, adding C gives "2".
     */
    private static class CardPanel {

        private final JComponent fComponent = new MJPanel(new BorderLayout());
        private final CardLayout fCardLayout;
        private final Map<Object, JComponent> fComponentMap;
        private final Map<Object, String> fKeys = new HashMap<Object, String>();
        private JComponent fCurrent;
        private int idCounter;

        CardPanel() {
            fComponentMap = new HashMap<Object, JComponent>();
            fCardLayout = new CardLayout();
            idCounter = 0;

            // This replaces the BorderLayout given when the panel was created.
            fComponent.setLayout(fCardLayout);
        }

        void add(JComponent component, Object key) {
            String name = Integer.valueOf(idCounter++).toString();

            fKeys.put(key, name);
            fComponentMap.put(key, component);
            fComponent.add(component, name);
        }

        void remove(JComponent component) {
            fComponent.remove(component);
            Iterator<Map.Entry<Object, JComponent>> it = fComponentMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Object, JComponent> entry = it.next();
                // Matching is by identity, so every key mapped to this component is removed.
                if (entry.getValue() == component) {
                    fKeys.remove(entry.getKey());
                    it.remove();
                }
            }
        }

        void show(Object key) {
            // Unknown keys are ignored.
            if (!fKeys.containsKey(key)) {
                return;
            }

            JComponent component = fComponentMap.get(key);
            // If the requested card is already showing, only a repaint happens and CardLayout.show
            // is skipped.
            if (fCurrent != null && fCurrent == component) {
                fComponent.repaint();
                return;
            }

            fCardLayout.show(fComponent, fKeys.get(key));
            fCurrent = component;
        }

        JComponent getComponent() {
            return fComponent;
        }
    }
}
