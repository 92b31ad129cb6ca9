package com.mathworks.page.export.pagesetup;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.page.export.print.PagePrintSettings;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.border.TitledBorder;

/**
 * The Axes and Figure tab of page setup: whether the printed axes recompute their limits and
 * ticks for the page size or keep the screen's (AxesFreezeLimits, AxesFreezeTicks), and whether
 * the figure prints on white or in its screen colours (InvertHardCopy).
 */
public class PSTabAxis extends MJPanel implements ActionListener, PropertyChangeListener {
    private final PagePrintSettings fPrintSettings;

    private MJRadioButton fRadBtnRecompute;
    private MJRadioButton fRadBtnKeepScreen;
    private MJRadioButton fRadBtnWhite;
    private MJRadioButton fRadBtnScreenColor;

    public PSTabAxis(PagePrintSettings settings) {
        fPrintSettings = settings;
        fPrintSettings.addPropertyChangeListener(this);
        createUI();
    }

    private MJPanel group(String title, MJRadioButton a, MJRadioButton b) {
        MJPanel panel = new MJPanel(new VertFlowLayout());
        panel.setBorder(new TitledBorder(title));
        ButtonGroup group = new ButtonGroup();
        group.add(a);
        group.add(b);
        panel.add(a);
        panel.add(b);
        a.addActionListener(this);
        b.addActionListener(this);
        return panel;
    }

    private void createUI() {
        setLayout(new BorderLayout());
        MJPanel main = new MJPanel(new GridBagLayout());
        add(main, BorderLayout.CENTER);

        fRadBtnRecompute = new MJRadioButton(PageSetupDialog.sResHandle.getString("radio.axesRecompute"));
        fRadBtnKeepScreen = new MJRadioButton(PageSetupDialog.sResHandle.getString("radio.axesKeepScreen"));
        fRadBtnWhite = new MJRadioButton(PageSetupDialog.sResHandle.getString("radio.backgroundWhite"));
        fRadBtnScreenColor = new MJRadioButton(PageSetupDialog.sResHandle.getString("radio.backgroundScreen"));

        main.add(group(PageSetupDialog.sResHandle.getString("groupbox.gbAxes"), fRadBtnRecompute, fRadBtnKeepScreen),
                new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(18, 6, 6, 6), 0, 0));
        main.add(group(PageSetupDialog.sResHandle.getString("groupbox.gbBackground"), fRadBtnWhite, fRadBtnScreenColor),
                new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(6, 6, 6, 6), 0, 0));
        main.add(new MJPanel(), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        fRadBtnRecompute.setName("RadBtn_AxesRecompute");
        fRadBtnKeepScreen.setName("RadBtn_AxesKeepScreen");
        fRadBtnWhite.setName("RadBtn_BackgroundWhite");
        fRadBtnScreenColor.setName("RadBtn_BackgroundScreen");
        showSettings();
    }

    private void showSettings() {
        Double freeze = fPrintSettings.getAxesFreezeLims();
        boolean keep = freeze != null && freeze.doubleValue() != 0;
        fRadBtnKeepScreen.setSelected(keep);
        fRadBtnRecompute.setSelected(!keep);
        boolean white = !"off".equals(fPrintSettings.getBackgroundColor());
        fRadBtnWhite.setSelected(white);
        fRadBtnScreenColor.setSelected(!white);
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == fRadBtnRecompute || source == fRadBtnKeepScreen) {
            Double keep = Double.valueOf(fRadBtnKeepScreen.isSelected() ? 1 : 0);
            fPrintSettings.setAxesFreezeLims(this, keep);
            fPrintSettings.setAxesFreezeTicks(this, keep);
        } else if (source == fRadBtnWhite || source == fRadBtnScreenColor) {
            fPrintSettings.setBackgroundColor(this, fRadBtnWhite.isSelected() ? "on" : "off");
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        String property = event.getPropertyName();
        if (PagePrintSettings.PROP_AXES_FREEZELIMS.equals(property) || PagePrintSettings.PROP_BKCOLOR.equals(property))
            showSettings();
    }
}
