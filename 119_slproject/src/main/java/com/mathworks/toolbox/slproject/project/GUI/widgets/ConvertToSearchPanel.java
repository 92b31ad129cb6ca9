/*
 * Builds a panel holding a text label and an HTML hyperlink; clicking the link opens the search
 * overlay with the current filter's description. It listens to the given filter container and, on
 * every filter change, tells its own listeners whether the panel should be shown. The answer is
 * true only when the new filter is an editable text filter. The panel never hides itself; showing
 * it is left to those listeners, and nothing is broadcast until the first filter change.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.widgets.SimpleTextFilter;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.searching.OverlayPanel;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Support for embedding a progressive disclosure link in the message area of the search panel.
 */
public class ConvertToSearchPanel<T,S,E extends Exception>
    implements DisposableComponent
{
    public static final String PANEL_NAME = "convertToSearchPanel.searchPanel";
    public static final String LABEL_NAME = "convertToSearchPanel.filterDescriptionLabel";
    public static final String HYPERLINK_NAME = "convertToSearchPanel.convertToAdvancedSearchButton";

    private final JPanel fPanel;
    private final JLabel fLabel;
    private final JEditorPane fEditorPane;
    /**
     * Iteration works on a snapshot, so adding a listener during a broadcast does not disturb the
     * broadcast.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    /**
     * @param  pFilterContainer container providing the current filter
     */
    public ConvertToSearchPanel(final FilterContainer<T,S,E> pFilterContainer)
    {
        fPanel = new MJPanel();
        fPanel.setName(PANEL_NAME);

        fLabel = new MJLabel();
        fLabel.setName(LABEL_NAME);
        fLabel.setText(SlProjectResources.getString("projectSearch.progressiveDisclosure"));

        fEditorPane = new MJEditorPane();
        fEditorPane.setName(HYPERLINK_NAME);
        fEditorPane.setContentType("text/html");
        // Makes the HTML pane use the component's font and colours rather than the HTML defaults,
        // so the link matches the label beside it.
        fEditorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        fEditorPane.setEditable(false);
        // The link's href and its visible text are the same resource string; the click handler
        // never reads the href and only checks that the link was activated.
        fEditorPane.setText(
            String.format("<a href='%s'>%s</a>",
                          SlProjectResources.getString("projectSearch.progressiveDisclosure.hyperlinkText"),
                          SlProjectResources.getString("projectSearch.progressiveDisclosure.hyperlinkText")));
        fEditorPane.setOpaque(false);
        fEditorPane.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent pEvent)
            {
                // Only activation, a click, acts; hover enter and exit events are ignored.
                if (pEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    // The filter is read at click time rather than captured at construction, so
                    // the current filter is used.
                    final Filter<T, S, E> filter = pFilterContainer.getFilter();
                    hyperlinkClickAction(filter);
                }
            }
        });

        layoutPanel();
        // This overload subscribes to filter changes on the container, while the public overload
        // of the same name registers visibility listeners.
        addListener(pFilterContainer);
    }

    /**
     * Does nothing if there is no filter or the filter has no description; a failure opening the
     * overlay goes to the exception handler with this panel as parent.
     */
    private void hyperlinkClickAction(final Filter<T, S, E> pFilter)
    {
        if (pFilter != null)
        {
            final String filterDescription = pFilter.getDescription();
            if (filterDescription != null)
            {
                try
                {
                    OverlayPanel.open(filterDescription);
                }
                catch (ProjectException pProjectException)
                {
                    ProjectExceptionHandler.handle(pProjectException, getComponent());
                }
            }
        }
    }

    private void layoutPanel()
    {
        // The label at the west keeps its preferred width, and the link fills the remaining space.
        fPanel.setLayout(new BorderLayout());
        fPanel.add(fLabel, BorderLayout.WEST);
        fPanel.add(fEditorPane, BorderLayout.CENTER);
    }

    private void updateVisibility(Filter<T, S, E> filter)
    {
        broadcastShow(filter instanceof SimpleTextFilter.EditableTextFilter);
    }

    private void addListener(final FilterContainer<T, S, E> pFilterContainer)
    {
        pFilterContainer.add(new FilterContainer.Listener()
        {
            public void filterChanged()
            {
                updateVisibility(pFilterContainer.getFilter());
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getComponent()
    {
        return fPanel;
    }

    /**
     * {@inheritDoc}
     */
    public void dispose()
    {

    }

    /**
     * Listeners are called in registration order, on the thread that delivered the filter change.
     */
    private void broadcastShow(boolean show)
    {
        for (Listener listener : fListeners)
        {
            listener.show(show);
        }
    }

    /**
     * Listener for visibility changes on the convert panel
     */
    public interface Listener
    {
        /**
         * Handles visibility changes to the search panel
         * @param show whether the panel should be shown or not
         */
        void show(boolean show);
    }

    /**
     * Add a listener to changes in the visibility of the panel
     * @param listener to be called upon visibility changes
     */
    public void addListener(Listener listener)
    {
        fListeners.add(listener);
    }

}
