package com.mathworks.toolbox.cmlinkutils.widgets.layout;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.cmlinkutils.icon.IconUtil;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
* An auxiliary toggle button to hide/show auxiliary associated components.
* <p/>
* Compared with {@link com.mathworks.mwswing.MJButton} it has the added advantage of being able to dynamically toggle
* hiding/showing a group of components managed by the toggle button.
*/
public class HidingButton implements ComponentBuilder {
    private final MJButton fButton;
    private final Collection<JComponent> fAdvanced;

    private final String fOpenText;
    private final String fClosedText;

    private final Icon fOpenIcon;
    private final Icon fCloseIcon;

    private static final Icon DEFAULT_OPEN = IconUtil.createArrowIcon(false);
    private static final Icon DEFAULT_CLOSE = IconUtil.createArrowIcon(true);

    /**
     * Creates a toggle button to be used for hiding the "advanced" settings behind the toggle.
     * @param openText the text which will be shown when the toggle button opens.
     * @param closedText the text which will be shown when the toggle button closes.
     * @param compactIcon whether the icon should be placed on the right hand side of the text.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public HidingButton(final String openText, final String closedText,
                      final Icon openIcon, final Icon closeIcon, final boolean compactIcon) {
        // Text and icon are not set here; the button stays blank until setShowAdvanced is first
        // called.
        fOpenText = openText;
        fClosedText = closedText;
        fAdvanced = new LinkedList<JComponent>();

        fButton = new MJButton();
        fButton.setName("ToggleOptionsButton");
        fButton.setMargin(new Insets(0, 1, 1, 2));
        MJToolBar.configureButton(fButton);
        fButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // The first hideable component's visibility decides the new state, so all
                // hideables are expected to share one visibility. At least one must be added
                // before the first click, or next() throws NoSuchElementException.
                setShowAdvanced(!fAdvanced.iterator().next().isVisible());
            }
        });

        fOpenIcon = openIcon;
        fCloseIcon = closeIcon;

        // Places the text to the left of the icon.
        if (compactIcon) {//put the icon on the right to keep it compact
            fButton.setVerticalAlignment(SwingConstants.CENTER);
            fButton.setHorizontalTextPosition(SwingConstants.LEFT);
        }
    }

    /**
     * Creates a toggle button to be used for hiding the "advanced" settings behind the toggle.
     * <p/>
     * This method uses a miniature right or down arrow as the toggle icon to open or close the associated components.
     * @param openText the text which will be shown when the toggle button opens.
     * @param closedText the text which will be shown when the toggle button closes.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public HidingButton(final String openText, final String closedText) {
        // Uses the default arrow icons, with the icon on the right.
        this(openText, closedText, DEFAULT_OPEN, DEFAULT_CLOSE, true);
    }

    /**
     * Modifies the visibility of the toggle button's components.
     * @param showAdvanced The desired visibility of the group of components being toggled.  {@code true} for visible, {@code false} for invisible.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public void setShowAdvanced(final boolean showAdvanced) {
        // true shows the open text and icon, false the closed ones.
        if (showAdvanced) {
            fButton.setText(fOpenText);
            fButton.setIcon(fOpenIcon);
        } else {
            fButton.setText(fClosedText);
            fButton.setIcon(fCloseIcon);
        }

        for (final JComponent component : fAdvanced) {
            component.setVisible(showAdvanced);
        }
    }

    /**
     * Associates this component with the toggle button.
     * @param component the component to add to the toggle button.
     */
    public void addHideable(final JComponent component) {
        // The component keeps its current visibility until the next setShowAdvanced call.
        fAdvanced.add(component);
    }

    /**
     * Retrieves the actual toggle button.
     * @return {@link #fButton}
     */
    @Override
    public JComponent getComponent() {
        return fButton;
    }
}
