/*
 * Removes the selected row from the frame's data table and asks MATLAB's bertool function to
 * delete it too, keeping paramsList, which is indexed like the table rows, in step. If the row's
 * parameter array has the simulation length and its export flag is not set, the user must confirm
 * first. Otherwise the row is deleted at once.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;

class DeleteAction extends MJAbstractAction implements MatlabListener {
    private ResourceBundle resources;
    private BERFrame frame;
    private List paramsList;

    DeleteAction(BERFrame frame, List paramsList, ResourceBundle resources) {
        this.frame = frame;
        setParamsList(paramsList);
        this.resources = resources;
    }

    void setParamsList(List paramsList) {
        this.paramsList = paramsList;
    }

    public void actionPerformed(ActionEvent evt) {
        int answer;
        // startIndex counts the rows above the selection whose column 2 is true; e.g. with column
        // 2 values true, false, true above index 3, startIndex is 2.
        int index = frame.getDataViewer().getTable().getSelectionModel().getMinSelectionIndex();

        Boolean plottable = (Boolean) frame.getDataViewer().getTable().getModel().getValueAt(index,2);
        int startIndex = 0;
        for (int i = 0; i < index; i++) {
            if (((Boolean) frame.getDataViewer().getTable().getModel().getValueAt(i,2)).booleanValue()) {
                startIndex++;
            }
        }

        if (((Object[]) paramsList.get(index)).length == Util.getNumParams("simulation") &&
            !frame.getDataViewer().getExportFlagAt(index)) {
            // The frame cannot be closed while the confirm dialog is open.
            BERFrame.setClosable(false);
            answer = MJOptionPane.showConfirmDialog(frame, resources.getString("deleteQuestion"));
            BERFrame.setClosable(true);
        }
        else {
            answer = MJOptionPane.YES_OPTION;
        }

        if (answer == MJOptionPane.YES_OPTION) {
            Object[] datum = frame.getDataViewer().removeDataAt(index);
            Matlab mtlb = Util.getMatlab();
            mtlb.fevalConsoleOutput("bertool", new Object[] {"delete", new Integer(index),
            datum, new Integer(startIndex), plottable}, 0, this);
            paramsList.remove(index);
        }
    }

    public void matlabEvent(MatlabEvent evt) {
    }
}
