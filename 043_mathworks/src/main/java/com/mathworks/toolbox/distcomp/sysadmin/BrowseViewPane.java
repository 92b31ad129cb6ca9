package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.BrowseLocation;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.EtchedBorder;

/**
 * Base panel for one browse location; subclasses supply the body through createMainPanel. init
 * stacks a bordered bold title, that body, vertical glue, and a WizardNavPanel bound to the same
 * location. The constructor only stores the location, so init must be called before the pane shows
 * anything.
 */
public abstract class BrowseViewPane<B extends BrowseLocation> extends MJPanel
{
    private final B fBrowseLocation;

    public BrowseViewPane(B loc)
    {
        fBrowseLocation = loc;
    }

    public B getBrowseLocation()
    {
        return fBrowseLocation;
    }

    protected abstract MJPanel createMainPanel();

    /**
     * createMainPanel is called here rather than from the constructor, because a subclass's own
     * fields are assigned only after this constructor returns. A second call would add a second
     * set of children.
     */
    void init()
    {
        {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            MJPanel top = createTitlePanel();
            // Unlimited width but preferred height lets the title span the pane without taking
            // extra vertical space.
            top.setMaximumSize(new Dimension(Short.MAX_VALUE, top.getPreferredSize().height));
            // All children share LEFT_ALIGNMENT because BoxLayout offsets components whose
            // alignments differ.
            top.setAlignmentX(LEFT_ALIGNMENT);
            add(top);

            MJPanel lower = createMainPanel();
            lower.setAlignmentX(LEFT_ALIGNMENT);
            add(lower);

            // The glue absorbs surplus height, so the navigation panel stays at the bottom.
            add(Box.createVerticalGlue());

            WizardNavPanel nav = new WizardNavPanel(fBrowseLocation, this);
            nav.setMaximumSize(new Dimension(Short.MAX_VALUE, nav.getPreferredSize().height));
            nav.setAlignmentX(LEFT_ALIGNMENT);
            add(nav);
        }
    }

    private MJPanel createTitlePanel()
    {
        MJPanel result = new MJPanel();
        {
            result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

            result.setBorder(new EtchedBorder());

            // The location's display name is read only once, when init runs.
            MJLabel label = new MJLabel(getBrowseLocation().getDisplayName());

            label.setFont(label.getFont().deriveFont(Font.BOLD,
                                                     18f));

            result.add(label);
        }
        return result;
    }
}
