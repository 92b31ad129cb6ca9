package com.mathworks.mlwidgets.graphics;

import com.mathworks.mlservices.MLExecuteServices;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The window listing all plot functions for the variables being plotted: the chosen function is
 * called with them (Plot button or double click).
 */
public class PlotCatalog
{
    private static final String[] FUNCTIONS = { "plot", "bar", "barh", "area", "pie", "hist",
        "stem", "stairs", "scatter", "semilogx", "semilogy", "loglog", "plot3", "scatter3",
        "stem3", "surf", "mesh", "contour", "imagesc", "pcolor" };

    private static PlotCatalog sInstance;

    private final JFrame fFrame;
    private final JList fList;
    private final JLabel fVarsLabel;
    private String[] fVars = new String[0];

    public static synchronized PlotCatalog getInstance()
    {
        if (sInstance == null) {
            sInstance = new PlotCatalog();
        }
        return sInstance;
    }

    private PlotCatalog()
    {
        fFrame = new JFrame("Plot Catalog");
        fFrame.setName("PlotCatalog");
        fList = new JList(FUNCTIONS);
        fList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fList.setSelectedIndex(0);
        fList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) plotSelected();
            }
        });
        fVarsLabel = new JLabel(" ");
        JButton plotButton = new JButton("Plot");
        plotButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                plotSelected();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(plotButton);
        fFrame.getContentPane().add(fVarsLabel, BorderLayout.NORTH);
        fFrame.getContentPane().add(new JScrollPane(fList), BorderLayout.CENTER);
        fFrame.getContentPane().add(buttons, BorderLayout.SOUTH);
        fFrame.setSize(300, 400);
    }

    /** Sets the variables the chosen function is called with, in order. */
    public void setPlottedVars(String[] vars)
    {
        fVars = vars == null ? new String[0] : vars;
        fVarsLabel.setText(argList());
    }

    public void show()
    {
        fFrame.setVisible(true);
        fFrame.toFront();
    }

    /** @return the command for the selected function, or null when nothing is selected */
    String getSelectedCommand()
    {
        Object function = fList.getSelectedValue();
        if (function == null) return null;
        return function + "(" + argList() + ");figure(gcf)";
    }

    private String argList()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fVars.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(fVars[i]);
        }
        return sb.toString();
    }

    private void plotSelected()
    {
        String cmd = getSelectedCommand();
        if (cmd != null) MLExecuteServices.executeCommand(cmd);
    }
}
