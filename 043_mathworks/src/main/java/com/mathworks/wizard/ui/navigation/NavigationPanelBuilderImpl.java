/*
 * Collects left- and right-anchored buttons and lays them out in a navigation panel with a footer
 * image. Buttons build up across add calls in two lists. Building moves them into the panel and
 * empties the lists, so the builder can be refilled for the next panel. The panel nests a
 * background panel from the factory, which holds the image on the west and, in the centre, a
 * right-aligned row of left group, spacer and right group.
 */
package com.mathworks.wizard.ui.navigation;

import com.google.inject.Inject;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Default implementation of the <code>NavigationPanelBuilder</code> interface.
 * <p>Use this class by adding <code>AbstractButton</code> objects to the left
 * and/or right sides of the button panel.  When you are done, repeat the process
 * or call the <code>buildNavigationPanel</code> method and add it to a view somewhere.</p>
 */
final class NavigationPanelBuilderImpl implements NavigationPanelBuilder
{
    private final ResourceBundle bundle;
    private final SwingComponentFactory factory;
    private final List<AbstractButton> leftButtons = new ArrayList<>();
    private final List<AbstractButton> rightButtons = new ArrayList<>();

    /**
     * Constructor
     *
     * @param bundle the {@link ResourceBundle}
     * @param factory the {@link SwingComponentFactory} that constructs Swing components
     */
    @Inject
    NavigationPanelBuilderImpl (ResourceBundle bundle, SwingComponentFactory factory)
    {
        this.bundle = bundle;
        this.factory = factory;
    }

    @Override
    public NavigationPanelBuilder addLeftAnchoredButtons (AbstractButton... leftAnchoredButtons)
    {
        // Appends in argument order, after any buttons from earlier calls; the flow layout shows
        // them in that order.
        leftButtons.addAll(Arrays.asList(leftAnchoredButtons));
        return this;
    }

    @Override
    public NavigationPanelBuilder addRightAnchoredButtons (AbstractButton... rightAnchoredButtons)
    {
        rightButtons.addAll(Arrays.asList(rightAnchoredButtons));
        return this;
    }

    @Override
    public JPanel buildNavigationPanel ()
    {
        final JPanel navigationPanel =
                factory.createPanel(new BorderLayout());

        final JPanel subPanel =
                factory.createNavigationBackgroundPanel();

        navigationPanel.add(subPanel, BorderLayout.CENTER);
        subPanel.add(createImage(), BorderLayout.WEST);
        subPanel.add(createButtonPanel(), BorderLayout.CENTER);

        return navigationPanel;
    }

    private JComponent createImage (){
        // The file name comes from the bundle's image.footer entry; a missing entry makes
        // getString throw MissingResourceException.
        final String imageFileName = bundle.getString("image.footer");
        final JComponent imageComponent = factory.createImageComponent(imageFileName);
        // Ten pixels of empty space on the left keep the image off the panel edge.
        imageComponent.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        return imageComponent;
    }

    private JPanel createButtonPanel ()
    {
        final JPanel buttonPanel = factory.createPanel(new FlowLayout(FlowLayout.RIGHT));
        final JPanel spacerPanel = factory.createPanel();

        final JPanel leftButtonPanel = flushButtonsToPanel(spacerPanel, FlowLayout.LEFT, leftButtons);
        // Both calls share the spacer, so its preferred size ends as that of the last button
        // handled: the last right button, or the last left one when the right list is empty. With
        // left Help at 80x25 and right Back, Next, Cancel, where Cancel is 90x25, the spacer
        // becomes 90x25.
        final JPanel rightButtonPanel = flushButtonsToPanel(spacerPanel, FlowLayout.RIGHT, rightButtons);

        buttonPanel.add(leftButtonPanel);
        buttonPanel.add(spacerPanel);
        buttonPanel.add(rightButtonPanel);

        return buttonPanel;
    }

    private JPanel flushButtonsToPanel (JPanel spacerPanel, int alignment, List<AbstractButton> buttonList)
    {
        final JPanel buttonPanel = factory.createPanel(new FlowLayout(alignment));
        for (final AbstractButton button : buttonList){
            buttonPanel.add(button);
            spacerPanel.setPreferredSize(button.getPreferredSize());
        }
        // Clearing makes each build use up the queued buttons; building again without new adds
        // gives empty groups.
        buttonList.clear();
        return buttonPanel;
    }
}
