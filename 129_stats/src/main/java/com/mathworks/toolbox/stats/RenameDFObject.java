package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJOptionPane;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Asks for a new name of a data set ("DATASET") or an exclusion rule ("OUTLIER"), sets it on the
 * object and tells the listeners of its manager.
 */
class RenameDFObject {

    RenameDFObject(JComponent parent, String title, String oldName, String type) {
        boolean dataSet = "DATASET".equals(type);
        Object answer = MJOptionPane.showInputDialog(parent, DistributionFitting.getString("label.newName"),
                title, JOptionPane.PLAIN_MESSAGE, null, null, oldName);
        if (answer == null) return;
        String newName = DistributionFitting.nameChecker(parent, DistributionFitting.getString(dataSet ? "label.dataSet" : "label.exclusionRuleLowerCase"), (String) answer);
        if (newName.length() == 0 || newName.equals(oldName)) return;
        if (dataSet) {
            UDDObject ds = DataSetsManager.getDataSetsManager().getDataSetFromName(oldName);
            ds.setPropertyValue("name", newName);
            DataSetsManager.getDataSetsManager().dataSetRenamed(ds, oldName, newName);
        } else {
            UDDObject outlier = OutliersManager.getOutliersManager().getOutlierFromName(oldName);
            outlier.setPropertyValue("name", newName);
            OutliersManager.getOutliersManager().outlierRenamed(outlier, oldName, newName);
        }
    }
}
