package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * {@code BreadcrumbBar} is a sequencer view that communicates progress or step-by-step navigable items within an
 * application. The character of the bar depends on its arrangement and widget view strategy.
 * <p>
 * A breadcrumb bar keeps track of its selection via an event indicating "item" changes, like a tab-panel.
 * Individual steps (breadcrumbs) have states associated with them, like {@link BreadcrumbStatus#ENABLED},
 * {@link BreadcrumbStatus#DISABLED} and {@link BreadcrumbStatus#COMPLETED}.
 *
 */
@SuppressWarnings("unused")
public class BreadcrumbBar
    implements ItemSelectable, ComponentBuilder
{
    public interface BreadcrumbBarPresenter
    {
        /**
         * Returns a fully configured {@link JComponent} that will render the bar and implement the
         * appropriate view strategy.
         *
         * @return a fully configured view component
         */
        JComponent getComponent();

        /**
         * Initializes a view to display the list of {@link Breadcrumb}s.
         *
         * @param breadcrumbs a list to be rendered by this view
         */
        void init(List<Breadcrumb> breadcrumbs);

        /**
         * Returns a list of controllable {@link BreadcrumbWidget}s for the presentation controller. Each
         * breadcrumb supplied via {@link #init(java.util.List)} should contain a one-to-one mapping with each
         * widget.
         * <p>
         * This list is used internally to understand which components to listen for state changes for such as
         * {@link #setSelected}.
         *
         * @return a list of breadcrumb widgets that can respond to input and selection events
         */
        List<BreadcrumbWidget> getBreadcrumbWidgets();

        /**
         * Sets the currently selected breadcrumb's index.
         *
         * @param breadcrumbIndex the index to set active
         * @param animate         whether to update the state using a transitive animation
         */
        void setSelected(int breadcrumbIndex,
                         boolean animate);

        /**
         * Expands or collapses the view to make as much room as available in the parent container. The
         * strategy of this method is up to the implementor of the view to adhere to, since the bar widget
         * layout is not tied directly to the bounds of this bar component.
         *
         * @param expanded does the view need to be expanded, or contracted
         * @param animate  whether to use an animation or not when expanding or contracting the bar
         */
        void setExpanded(boolean expanded,
                         boolean animate);

        void setEnabled(boolean enabled);

        void setPinned(boolean pinned);

        void setExpansionCallback(ParameterRunnable<Boolean> expansionCallback);

        Rectangle getPopulatedBounds();
    }

    public interface BreadcrumbWidget
    {
        Component getComponent();

        void addActionListener(ActionListener listener);

        void setStatus(BreadcrumbStatus status);

        void dispose();
    }

    private final BreadcrumbBarModel.ModelObserver fModelObserver;
    private final BreadcrumbBarPresenter fViewStrategy;
    /**
     * Rebuilt from scratch by initToModel each time a model is set.
     */
    private final Map<Breadcrumb, BreadcrumbWidget> fWidgets;
    private final List<ItemListener> fListeners;
    private BreadcrumbBarModel fBarModel;
    private boolean fPinned;

    public BreadcrumbBar(final BreadcrumbBarPresenter presenter)
    {
        this.fViewStrategy = presenter;
        this.fModelObserver = new ModelObserverImpl();
        this.fWidgets = new HashMap<>();
        this.fListeners = new LinkedList<>();
    }

    public BreadcrumbBar()
    {
        this(new DefaultBreadcrumbBarPresenter());
    }

    public void addItemListener(final ItemListener l)
    {
        fListeners.add(l);
    }

    public void removeItemListener(final ItemListener l)
    {
        fListeners.remove(l);
    }

    @Override
    public Breadcrumb[] getSelectedObjects()
    {
        // Returns null, not an empty array, when nothing is selected.
        return ((getBarModel().getSelected() != null) ? new Breadcrumb[] {
                getBarModel().getSelected()
        } : null);
    }

    public List<BreadcrumbWidget> getBreadcrumbWidgets()
    {
        return fViewStrategy.getBreadcrumbWidgets();
    }

    public BreadcrumbWidget getBreadcrumbWidgetAt(final int idx)
    {
        return getBreadcrumbWidgets().get(idx);
    }

    public void setExpanded(final boolean expand,
                            final boolean animate)
    {
        fViewStrategy.setExpanded(expand,
                                  animate);
    }

    public void setEnabled(final boolean enabled)
    {
        fViewStrategy.setEnabled(enabled);
    }

    public void setPinned(final boolean pinned)
    {
        fViewStrategy.setPinned(fPinned = pinned);
    }

    public void goToStep(final int index)
    {
        // May be called from any thread. The selection change itself runs on the event dispatch
        // thread, so fBarModel must be set by then.
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                fBarModel.setSelectedBreadcrumb(index);
            }
        });
    }

    public boolean isPinned()
    {
        return fPinned;
    }

    protected void expansionNotify(final boolean expanded)
    {
        // noop
    }

    protected BreadcrumbBarPresenter getViewStrategy()
    {
        return fViewStrategy;
    }

    @Override
    public final JComponent getComponent()
    {
        JComponent component = fViewStrategy.getComponent();
        // Each call tags the presenter's component with this bar under that client property key.
        component.putClientProperty("mwjavaguitest.instance",this);
        return component;
    }

    public BreadcrumbBarModel getBarModel()
    {
        return fBarModel;
    }

    public void setBarModel(final BreadcrumbBarModel barModel)
    {
        // Stops events from the previous model reaching this bar. barModel must not be null, since
        // it is dereferenced below.
        if (this.fBarModel != null) this.fBarModel.removeBreadcrumbModelObserver(fModelObserver);

        this.fBarModel = barModel;
        this.fBarModel.addBreadcrumbModelObserver(fModelObserver);
        initToModel(fBarModel);

        getComponent().revalidate();
        getComponent().repaint();
    }

    private void initToModel(final BreadcrumbBarModel model)
    {
        this.fWidgets.clear();

        final List<Breadcrumb> models = model.getBreadcrumbs();
        final List<Component> components = new LinkedList<>();
        // The presenter gets a copy, so it cannot alter the model's list.
        fViewStrategy.init(new LinkedList<>(models));
        fViewStrategy.setExpansionCallback(new ParameterRunnable<Boolean>()
        {
            public void run(Boolean expanded)
            {
                expansionNotify(expanded);
            }
        });

        final List<BreadcrumbWidget> widgets = fViewStrategy.getBreadcrumbWidgets();
        // Widgets are paired with breadcrumbs by position. The presenter must return exactly one
        // widget per breadcrumb, in the same order.
        if (widgets.size() != models.size()) {
            throw new IllegalStateException("Each breadcrumb must have a corresponding widget");
        }

        Iterator<BreadcrumbWidget> wit = widgets.iterator();
        Iterator<Breadcrumb> mit = models.iterator();
        while (mit.hasNext()) {
            final BreadcrumbWidget widget = wit.next();
            final Breadcrumb breadcrumb = mit.next();
            widget.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    // The item event is sent whether or not the model's acceptSelection allowed
                    // the change.
                    fBarModel.setSelectedBreadcrumb(breadcrumb);
                    final ItemEvent event = new ItemEvent(BreadcrumbBar.this,
                                                          ItemEvent.ITEM_STATE_CHANGED,
                                                          breadcrumb,
                                                          ItemEvent.SELECTED);

                    // Iterates over a copy, so a listener can add or remove listeners while being
                    // notified.
                    for (final ItemListener l : new LinkedList<>(fListeners)) l.itemStateChanged(event);
                }
            });

            // Only the initial status is set here. Later changes arrive through ModelObserverImpl.
            widget.setStatus(model.getStatus(breadcrumb));

            fWidgets.put(breadcrumb, widget);
            components.add(widget.getComponent());
        }

        applyBreadcrumbSelection(null,
                                 fBarModel.getSelected());
        // The bar starts collapsed every time a model is set. The selection is then pushed again
        // with animation, using -1 when nothing is selected.
        fViewStrategy.setExpanded(false,
                                  true);
        fViewStrategy.setSelected((fBarModel.getSelected() != null) ? fBarModel.getSelected()
                                                                               .getIndex() : -1,
                                  true);

        getComponent().revalidate();
        getComponent().repaint();
    }

    public void dispose()
    {
        if (fBarModel != null) fBarModel.removeBreadcrumbModelObserver(fModelObserver);
        fListeners.clear();
        fViewStrategy.setExpansionCallback(null);
        for (final BreadcrumbWidget widget : fWidgets.values()) widget.dispose();
        fWidgets.clear();
    }

    private void applyBreadcrumbSelection(final Breadcrumb prev,
                                          final Breadcrumb curr)
    {
        // A null selection leaves the presenter's current selection unchanged.
        if (curr != null) {
            fViewStrategy.setSelected(curr.getIndex(), false);
        }
    }

    private class ModelObserverImpl implements BreadcrumbBarModel.ModelObserver {
        public void breadcrumbStatusChanged(final Breadcrumb breadcrumb,
                                            final BreadcrumbStatus oldStatus,
                                            final BreadcrumbStatus newStatus)
        {
            // The breadcrumb must belong to the current model, or the map lookup returns null.
            fWidgets.get(breadcrumb).setStatus(newStatus);
        }

        @Override
        public void breadcrumbSelectionChanged(final Breadcrumb prev, final Breadcrumb curr)
        {
            applyBreadcrumbSelection(prev, curr);
        }
    }
}
