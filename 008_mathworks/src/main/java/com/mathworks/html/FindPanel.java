package com.mathworks.html;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The find bar of an HTML component: Enter (or Next/Previous) finds the typed text in the page,
 * and the field turns red when it is not there. Close runs the close listener.
 */
public class FindPanel
{
    private static final Color NOT_FOUND = new Color(255, 200, 200);

    private final HtmlComponent fHtmlComponent;
    private final JPanel fPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    private final JTextField fTextField = new JTextField(20);
    private final JCheckBox fMatchCase = new JCheckBox("Match case");
    private final JButton fClose = new JButton("Close");
    private ActionListener fCloseListener;

    public FindPanel(HtmlComponent htmlComponent)
    {
        fHtmlComponent = htmlComponent;
        fPanel.setName("FindPanel");
        fTextField.setName("FindPanel.TextField");
        JButton next = new JButton("Next");
        JButton previous = new JButton("Previous");
        fPanel.add(new JLabel("Find:"));
        fPanel.add(fTextField);
        fPanel.add(next);
        fPanel.add(previous);
        fPanel.add(fMatchCase);
        fPanel.add(fClose);
        fTextField.addActionListener(e -> find(false));
        next.addActionListener(e -> find(false));
        previous.addActionListener(e -> find(true));
        fClose.addActionListener(e -> {
            if (fCloseListener != null) {
                fCloseListener.actionPerformed(new ActionEvent(fPanel, ActionEvent.ACTION_PERFORMED, "close"));
            }
        });
    }

    private void find(boolean backwards)
    {
        EnumSet<FindOption> options = EnumSet.noneOf(FindOption.class);
        if (fMatchCase.isSelected()) {
            options.add(FindOption.MATCH_CASE);
        }
        if (backwards) {
            options.add(FindOption.SEARCH_BACKWARDS);
        }
        fHtmlComponent.findInPage(fTextField.getText(), options, new HtmlDataListener<Boolean>() {
            public void dataRetrieved(Boolean found)
            {
                fTextField.setBackground(Boolean.FALSE.equals(found) ? NOT_FOUND : Color.WHITE);
            }
        });
    }

    public JComponent getComponent()
    {
        return fPanel;
    }

    public void setCloseListener(ActionListener closeListener)
    {
        fCloseListener = closeListener;
    }

    public void requestFocusInTextField()
    {
        fTextField.requestFocusInWindow();
        fTextField.selectAll();
    }
}
