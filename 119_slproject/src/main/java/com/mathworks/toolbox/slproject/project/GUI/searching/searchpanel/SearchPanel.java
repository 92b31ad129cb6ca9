/*
 * Assembles the search panel from widgets supplied by a SearchPanelFactory and lays them out in a
 * titled split pane. The facet panel sits on the left. On the right, a two-row header sits above
 * the search results: the filter combo box and search bar on top, and the progress widget and a
 * busy affordance below. The constructor creates every widget first and only then calls
 * layoutWidget, which reads each of them through getComponent. Disposable parts are gathered in
 * fOnClose during construction and layout, so that dispose releases them together.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.searchpanel;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.searching.widgets.SearchBar;
import com.mathworks.toolbox.slproject.project.GUI.widgets.TitledSplitPane;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.VerticalButton;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

/**
 *  A class to assemble the search panel.
 *
 *  The facet panel is placed on the left of a split pane; the search bar, filter combo box,
 *  progress widget and search results are placed on the right.
 *
 */
@SuppressWarnings("ClassWithTooManyMethods")
public class SearchPanel implements DisposableComponent
{
    /**
     * Given to the root panel through setName at the end of the constructor, so the panel can be
     * looked up by name.
     */
    public static final String NAME = "Search Panel";

    private final JPanel fRoot = new MJPanel();

    private final DisposableComponent fFacetPanel;
    private final DisposableComponent fSearchResultsPalette;
    private final DisposableComponent fFilterComboBox;
    private final DisposableComponent fProgressWidget;
    private final SearchBar fSearchBar;

    /**
     * Copy-on-write, so the loop in dispose works on a snapshot and is not disturbed if an element
     * is added during iteration.
     */
    private final Collection<Disposable> fOnClose = new CopyOnWriteArrayList<Disposable>();

    /**
     * Passed to setDividerLocation as a proportion of the available width; 0.0 puts the divider at
     * the left edge, so the facet pane starts hidden until the title button is pressed.
     */
    private static final double HORIZONTAL_FRACTION = 0.0;

    /**
     *  Constructor for the SearchPanel class
     *
     */
    public <T> SearchPanel(final SearchPanelFactory<T> searchPanelFactory, final String staticHint)
    {
        // All five fields must be assigned before layoutWidget runs, because the layout methods
        // call getComponent on each of them.
        fSearchResultsPalette = searchPanelFactory.createSearchResultsPalette();
        fFilterComboBox = searchPanelFactory.createFilterComboBox();
        fFacetPanel = searchPanelFactory.createFacetPanel();
        fSearchBar = searchPanelFactory.createSearchBar(staticHint);
        fProgressWidget = searchPanelFactory.createProgressWidget();

        // These four factory widgets, followed by the busy affordance added in
        // layoutSearchBarPanel, are the items dispose releases, in that insertion order.
        fOnClose.addAll(Arrays.asList(new DisposableComponent[] {fFilterComboBox, fFacetPanel, fProgressWidget, fSearchResultsPalette}));

        layoutWidget();

        fRoot.setName(NAME);
    }

    /**
     * Returns whatever the search bar's requestFocusInWindow returns; false means the focus
     * request is certain to fail.
     */
    public boolean requestFocusOnSearchBar()
    {
        return fSearchBar.requestFocusInWindow();
    }

    /**
     * The split pane goes in the centre of a BorderLayout, so it fills the whole root panel.
     */
    private void layoutWidget()
    {
        final JComponent leftPane = layoutLeftPane();
        final JComponent rightPane = layoutRightPane();

        fRoot.setLayout(new BorderLayout());

        final JSplitPane splitPane = layoutSplitPane(leftPane, rightPane, HORIZONTAL_FRACTION);
        fRoot.add(splitPane, BorderLayout.CENTER);
    }

    private JComponent layoutRightPane()
    {
        final JComponent rightPane = new MJPanel();
        rightPane.setBorder(new EmptyBorder(2, 2, 2, 2));
        rightPane.setLayout(new BorderLayout());

        rightPane.add(layoutSearchBarPanel(), BorderLayout.NORTH);
        rightPane.add(fSearchResultsPalette.getComponent(), BorderLayout.CENTER);

        return rightPane;
    }

    /**
     * Top row: the filter combo box keeps its preferred width at the west edge, and the search bar
     * stretches across the rest. Bottom row: the progress widget stretches, and the busy
     * affordance sits at the east edge. The 5-pixel top border separates the header from the pane
     * edge.
     */
    private JComponent layoutSearchBarPanel()
    {
        final JComponent searchBarPanel = new MJPanel();
        searchBarPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
        searchBarPanel.setLayout(new BorderLayout());

        final JComponent topRow = new MJPanel();
        topRow.setLayout(new BorderLayout());

        final JComponent bottomRow = new MJPanel();
        bottomRow.setLayout(new BorderLayout());

        final JComponent searchBarComponent = fSearchBar.getComponent();
        final JComponent filterComponent = fFilterComboBox.getComponent();
        final JComponent progressComponent = fProgressWidget.getComponent();

        topRow.add(filterComponent, BorderLayout.WEST);
        topRow.add(searchBarComponent, BorderLayout.CENTER);

        bottomRow.add(progressComponent, BorderLayout.CENTER);
        // The busy affordance is created here and kept by the layout and the dispose list, not by any field.
        final DisposableBusyAffordance busyAffordance = new DisposableBusyAffordance();
        fOnClose.add(busyAffordance);
        bottomRow.add(busyAffordance.getComponent(), BorderLayout.EAST);

        searchBarPanel.add(topRow, BorderLayout.NORTH);
        searchBarPanel.add(bottomRow, BorderLayout.SOUTH);

        return searchBarPanel;
    }

    private JComponent layoutLeftPane()
    {
        final JComponent leftPane = new MJPanel();

        leftPane.setBorder(new EmptyBorder(2, 2, 2, 2));
        leftPane.setLayout(new BorderLayout());
        leftPane.add(fFacetPanel.getComponent(), BorderLayout.CENTER);

        return leftPane;
    }

    /**
     *
     * @param leftComponent the component shown left of the divider
     * @param rightComponent the component shown right of the divider
     * @param dividerLocation The divider location as a proportional value of the width available.
     * A value in the range [0.0, 1.0] should be specified.
     * @return the split pane holding both components
     */
    private static JSplitPane layoutSplitPane(final JComponent leftComponent, final JComponent rightComponent, final double dividerLocation)
    {
        // JSplitPane does not move the divider past a component's minimum size, so a zero minimum
        // lets the divider reach the left edge and hide the facet pane completely.
        leftComponent.setMinimumSize(new Dimension(0, 0));

        final JButton button =  new VerticalButton(SlProjectResources.getString("projectSearch.ui.facetPanel.title"));
        final JComponent buttonContainer = new MJPanel(new BorderLayout());
        buttonContainer.add(button, BorderLayout.SOUTH);

        final TitledSplitPane splitPane = new TitledSplitPane(leftComponent, rightComponent, buttonContainer, TitledSplitPane.Orientation.LEFT);

        splitPane.setDividerLocation(dividerLocation);

        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // Reopens the facet pane at one fifth of the width, about 160 pixels of an
                // 800-pixel split, whatever the current divider position is.
                splitPane.setDividerLocation(0.2);
            }
        });

        return splitPane;
    }

    public JComponent getComponent()
    {
        return fRoot;
    }

    /**
     * Dispose of all the items in the SearchPanel
     */
    public void dispose()
    {
        // Disposes in insertion order: filter combo box, facet panel, progress widget, results
        // palette, then the busy affordance.
        for(Disposable disposable : fOnClose)
        {
            disposable.dispose();
        }
    }
}
