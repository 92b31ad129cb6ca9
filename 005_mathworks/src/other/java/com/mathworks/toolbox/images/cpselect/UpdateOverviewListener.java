/*
 * Moves the rectangle drawn on the overview panel so that it matches the image area the detail
 * pane currently shows. enable registers this listener for overview change events from the detail
 * pane, and disable removes that registration. On each event, updateOverview copies the detail
 * ImagePanel's image rect into the overview CPPanel and repaints it.
 */
package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ImagePanel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*------------------------------------------------------------------------------
 * Change listener that updates the detail image rect on 
 * the <code>CPPanel</code> associated with the <code>overviewPane</code>.
 *
 *----------------------------------------------------------------------------*/
public class UpdateOverviewListener  implements ChangeListener
{
    
    private CPScrollPane fDetailPane;
    private CPScrollPane fOverviewPane;
    
    UpdateOverviewListener(CPScrollPane detailPane, CPScrollPane overviewPane)
    {
        setDetailPane(detailPane);
        setOverviewPane(overviewPane);
    }

    public void stateChanged(ChangeEvent e)
    {
        updateOverview();
    }
    
    /**
     * The rect comes from the detail pane's ImagePanel and is stored on the overview panel; the
     * repaint makes the moved rectangle visible at once.
     */
    void updateOverview()
    {
        ImagePanel imPanel = getDetailPane().getImPanel();
        // Get the CPPanel of the overview
        CPPanel cpPanel = getOverviewPane().getCPPanel();
        // Update the overviewPanel with new detail rect
        cpPanel.setDetailImageRect(imPanel.getImageRect());
        if (cpPanel != null)
            cpPanel.repaint();
    }
    
    private void setDetailPane(CPScrollPane detailPane)
    {
        fDetailPane = detailPane;
    }

    private CPScrollPane getDetailPane()
    {
        return fDetailPane;
    }
    
    private void setOverviewPane(CPScrollPane overviewPane)
    {
        fOverviewPane = overviewPane;
    }

    private CPScrollPane getOverviewPane()
    {
        return fOverviewPane;
    }
    
    /**
     * Registers on the detail pane, not the overview pane, because changes in the detail view are
     * what move the rectangle.
     */
    void enable()
    {
        getDetailPane().addOverviewChangeListener(this);
    }
    
    void disable()
    {
        getDetailPane().removeOverviewChangeListener();
    }

    
}
