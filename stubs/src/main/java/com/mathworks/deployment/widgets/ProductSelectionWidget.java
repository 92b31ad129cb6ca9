package com.mathworks.deployment.widgets;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.settingsui.AbstractParamWidget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

/* Stand-in for the host's deployment framework (not in any part): the products an app needs, one check box a
 * product that the file analysis named; the checked ones are the setting's value. */
public class ProductSelectionWidget extends AbstractParamWidget<List<String>> {
    private final MJPanel fPanel = new MJPanel(new GridLayout(0, 1));
    private final List<MJCheckBox> fBoxes = new ArrayList<MJCheckBox>();

    public ProductSelectionWidget(Configuration configuration, int width) {
        fPanel.setName("product.selection.panel");
        fPanel.setPreferredSize(new Dimension(Math.max(width, 100), fPanel.getPreferredSize().height));
    }

    public MJPanel getPanel() {
        return fPanel;
    }

    public void setData(List<String> products) {
        fPanel.removeAll();
        fBoxes.clear();
        for (String product : products == null ? new ArrayList<String>() : products) {
            MJCheckBox box = new MJCheckBox(product, true);
            box.addActionListener(e -> fireListeners());
            fBoxes.add(box);
            fPanel.add(box);
        }
        fPanel.revalidate();
    }

    public List<String> getData() {
        List<String> products = new ArrayList<String>();
        for (MJCheckBox box : fBoxes) {
            if (box.isSelected()) {
                products.add(box.getText());
            }
        }
        return products;
    }

    public Component getComponent() {
        return fPanel;
    }
}
