package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSRegistry;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * The Quick Access tool bar's page of the tool bar customization panel: a proxy of the bar whose
 * tools the user selects, moves, separates, removes and labels with the layout controls, on a
 * working copy of the configuration that is applied to the desktop's configuration or discarded.
 */
class QuickAccessToolBarCustomizationPanel extends MJPanel
{
    private static final String SEPARATOR_TEXT = "|";

    private QuickAccessConfiguration fConfiguration;
    private QuickAccessConfiguration fDefaultConfiguration;
    private boolean fInitialized;
    private final Proxy fProxy = new Proxy();
    private DTToolbarLayoutController fLayoutController;

    boolean isInitialized()
    {
        return fInitialized;
    }

    void init(QuickAccessConfiguration configuration, QuickAccessConfiguration defaultConfiguration,
              TSRegistry registry, QuickAccessToolBar toolBar)
    {
        fConfiguration = configuration;
        fDefaultConfiguration = defaultConfiguration;
        fLayoutController = new DTToolbarLayoutController(fProxy, fProxy, true, "QuickAccess");
        fInitialized = true;
        discardModifications();
    }

    DTToolbarLayoutController getLayoutController()
    {
        return fLayoutController;
    }

    JComponent getToolbarProxy()
    {
        return fProxy;
    }

    void updateRestoreDefaultAction()
    {
        if (fLayoutController != null)
            fLayoutController.fRestoreDefaultAction.setEnabled(
                fDefaultConfiguration != null && !fDefaultConfiguration.equals(fProxy.fWorking));
    }

    boolean hasModifications()
    {
        return fInitialized && fConfiguration != null && !fConfiguration.equals(fProxy.fWorking);
    }

    void applyModifications()
    {
        if (hasModifications())
            fConfiguration.updateFrom(fProxy.fWorking);
    }

    void discardModifications()
    {
        if (fConfiguration != null)
            fProxy.setWorking(new QuickAccessConfiguration(fConfiguration), -1);
    }

    /** The bar's tools as labels in configuration order; the selection is an index into it. */
    private class Proxy extends DTComponentBar implements DTComponentBar.ItemAccess
    {
        QuickAccessConfiguration fWorking;
        private int fSelected = -1;

        Proxy()
        {
            super(SwingConstants.HORIZONTAL);
            setName("ToolBarProxy_QuickAccess");
            setFocusable(true);
        }

        void setWorking(QuickAccessConfiguration working, int selected)
        {
            fWorking = working;
            removeAll();
            List<QuickAccessConfiguration.Tool> tools = working.getTools();
            for (int i = 0; i < tools.size(); i++)
            {
                QuickAccessConfiguration.Tool tool = tools.get(i);
                final MJLabel item = new MJLabel(tool.isSeparator() ? SEPARATOR_TEXT : tool.getPath().getToolName());
                item.setName("QuickAccessItem" + i);
                item.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
                item.addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent e)
                    {
                        setSelectedItem(item);
                        requestFocusInWindow();
                    }
                });
                addToLayout(item, i);
            }
            fSelected = (selected >= 0 && selected < tools.size()) ? selected : -1;
            showSelection();
            revalidate();
            repaint();
            updateRestoreDefaultAction();
            if (fLayoutController != null)
                fLayoutController.updateSelectionDependentActions();
        }

        private void showSelection()
        {
            for (int i = 0; i < getComponentCount(); i++)
            {
                JComponent c = (JComponent) getComponentAtLayoutIndex(i);
                c.setBorder(i == fSelected
                    ? BorderFactory.createLineBorder(getForeground())
                    : BorderFactory.createEmptyBorder(2, 4, 2, 4));
            }
        }

        private void select(int index)
        {
            if (getComponentCount() == 0)
                return;
            fSelected = Math.max(0, Math.min(index, getComponentCount() - 1));
            showSelection();
            if (fLayoutController != null)
                fLayoutController.updateSelectionDependentActions();
        }

        private void move(int to)
        {
            if (fSelected < 0)
                return;
            to = Math.max(0, Math.min(to, fWorking.getTools().size() - 1));
            fWorking.moveTool(fSelected, to);
            setWorking(fWorking, to);
        }

        public void setSelectedItem(JComponent component)
        {
            select(layoutIndexOf(component));
        }

        public JComponent getSelectedItem()
        {
            return fSelected < 0 ? null : (JComponent) getComponentAtLayoutIndex(fSelected);
        }

        public void selectFirst() { select(0); }

        public void selectPrevious() { select(fSelected - 1); }

        public void selectNext() { select(fSelected + 1); }

        public void selectLast() { select(getComponentCount() - 1); }

        public void moveSelectedItemToLeft() { move(fSelected - 1); }

        public void moveSelectedItemToRight() { move(fSelected + 1); }

        public void moveSelectedItemToBegin() { move(0); }

        public void moveSelectedItemToEnd() { move(getComponentCount() - 1); }

        public void addSeparator()
        {
            int at = fSelected < 0 ? fWorking.getTools().size() : fSelected + 1;
            fWorking.insertSeparator(at);
            setWorking(fWorking, at);
        }

        public void removeSelectedItem()
        {
            if (fSelected < 0)
                return;
            fWorking.removeTool(fSelected);
            setWorking(fWorking, fSelected);
        }

        public void restoreDefault()
        {
            if (fDefaultConfiguration != null)
                setWorking(new QuickAccessConfiguration(fDefaultConfiguration), -1);
        }

        public boolean toggleLabelVisibility()
        {
            if (fSelected < 0)
                return false;
            QuickAccessConfiguration.Tool tool = fWorking.getTools().get(fSelected);
            if (tool.isSeparator())
                return false;
            boolean visible = !fWorking.isLabelVisible(tool.getPath());
            fWorking.setLabelVisible(tool.getPath(), visible);
            updateRestoreDefaultAction();
            return visible;
        }
    }
}
