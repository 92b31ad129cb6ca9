package com.mathworks.toolbox.dastudio.diagView;

import com.mathworks.jmi.bean.UDDObject;

/**
 * The engine's diagnostic viewer object, as the viewer window reads and sets it: its messages,
 * the selected and opened row (1-based), the sort column and the columns shown.
 */
public interface DiagnosticViewerInterface
{
    UDDObject[] getMessages();

    int getrowSelected();
    void setrowSelected(int row);
    void setrowOpen(int row);
    void setsortColumn(int column);

    boolean getmessageVisible();
    void setmessageVisible(boolean visible);
    boolean getsourceVisible();
    void setsourceVisible(boolean visible);
    boolean getreportVisible();
    void setreportVisible(boolean visible);
    boolean getsummaryVisible();
    void setsummaryVisible(boolean visible);

    void setVisible(boolean visible);
    void helpButton();
    void hypergate();
}
