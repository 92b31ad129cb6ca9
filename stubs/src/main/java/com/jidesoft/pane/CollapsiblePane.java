package com.jidesoft.pane;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * Stand-in for the commercial JIDE Components class com.jidesoft.pane.CollapsiblePane, which no
 * registry serves (jide-oss on Maven Central lacks the pane package). Called members only: a panel
 * with a title bar (title, optional title component) over a content pane; a click on the title bar
 * collapses or expands the content and tells the listeners.
 */
public class CollapsiblePane extends JPanel {
    private final JLabel fTitleLabel = new JLabel();
    private final JPanel fTitleBar = new JPanel(new BorderLayout());
    private final JPanel fContentPane = new JPanel();
    private final List<CollapsiblePaneListener> fListeners = new ArrayList<CollapsiblePaneListener>();
    private JComponent fTitleComponent;
    private boolean fExpanded = true;

    public CollapsiblePane() {
        this("");
    }

    public CollapsiblePane(String title) {
        super(new BorderLayout());
        fTitleLabel.setText(title);
        fTitleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        fTitleBar.add(fTitleLabel, BorderLayout.CENTER);
        fTitleBar.setBorder(BorderFactory.createEtchedBorder());
        fTitleBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setExpanded(!fExpanded);
            }
        });
        super.add(fTitleBar, BorderLayout.NORTH);
        super.add(fContentPane, BorderLayout.CENTER);
    }

    public String getTitle() {
        return fTitleLabel.getText();
    }

    public void setTitle(String title) {
        fTitleLabel.setText(title);
    }

    public void setTitleComponent(JComponent component) {
        if (fTitleComponent != null) {
            fTitleBar.remove(fTitleComponent);
        }
        fTitleComponent = component;
        if (component != null) {
            fTitleBar.add(component, BorderLayout.EAST);
        }
        fTitleBar.revalidate();
    }

    public void setEmphasized(boolean emphasized) {
        fTitleLabel.setFont(fTitleLabel.getFont().deriveFont(emphasized ? Font.BOLD : Font.PLAIN));
    }

    public Container getContentPane() {
        return fContentPane;
    }

    public java.awt.Component getActualComponent() {
        return fContentPane;
    }

    public boolean isExpanded() {
        return fExpanded;
    }

    public void setExpanded(boolean expanded) {
        if (expanded == fExpanded) {
            return;
        }
        fExpanded = expanded;
        fContentPane.setVisible(expanded);
        revalidate();
        CollapsiblePaneEvent event = new CollapsiblePaneEvent(this);
        for (CollapsiblePaneListener listener : new ArrayList<CollapsiblePaneListener>(fListeners)) {
            if (expanded) {
                listener.paneExpanded(event);
            } else {
                listener.paneCollapsed(event);
            }
        }
    }

    /** This pane expands and collapses at once, with no animation, so it has no delay to set. */
    public void setInitDelay(int delay) {
    }

    public void addCollapsiblePaneListener(CollapsiblePaneListener listener) {
        fListeners.add(listener);
    }

    public void removeCollapsiblePaneListener(CollapsiblePaneListener listener) {
        fListeners.remove(listener);
    }
}
