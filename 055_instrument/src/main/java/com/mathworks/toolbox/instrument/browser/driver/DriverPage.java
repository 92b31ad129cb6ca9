package com.mathworks.toolbox.instrument.browser.driver;

import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowserPage;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The page of an instrument driver node: its name, type and file, and an engine driver's text.
 */
public class DriverPage extends InstrumentControlBrowserPage {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel(" ");
    private final JTextArea text = new JTextArea();

    public DriverPage() {
        setName("Driver Page");
        setLayout(new BorderLayout());
        text.setEditable(false);
        add(label, BorderLayout.NORTH);
        add(new JScrollPane(text), BorderLayout.CENTER);
    }

    public void update(BrowserTreeNode node) {
        DriverPageInfo info = (DriverPageInfo) node.getUserData();
        label.setText(info.getName() + " (" + info.getType() + "): " + info.getDriverNameWithPath());
        text.setText(info instanceof MLDriverPageInfo ? ((MLDriverPageInfo) info).getContents() : "");
        text.setCaretPosition(0);
    }
}
