/*
 * Empty subclass, so the group box's bean descriptors all come unchanged from MWGroupboxBeanInfo.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWGroupboxBeanInfo;

public class LOGroupboxBeanInfo extends MWGroupboxBeanInfo {
}
