/*
 * Builds the GPU drop-down of the parallel toolstrip. create registers a list decorator with the
 * factory, so createMenuItems fills the list whenever that decorator is invoked. Device infos from
 * the provider are grouped by vendor into headed sections of checkbox items, and each item's
 * description shows either the device error or how long ago the device was used. Choosing an
 * unselected device may first ask for confirmation, then runs MATLAB gpuDevice asynchronously. The
 * shared fSelectInProgress flag disables the device items of any list built while that call is
 * outstanding.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.web.gpu;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.gpu.model.GpuDeviceInfo;
import com.mathworks.toolbox.distcomp.ui.gpu.model.GpuDeviceInfoProvider;
import com.mathworks.toolbox.distcomp.ui.gpu.model.Mf0GpuDeviceInfoProvider;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.widgets.Dialogs;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.swing.DefaultListModel;

class GpuMenu {

    private final ParallelToolSetFactory  fFactory;
    private final TSToolSetContents.Tool  fParent;
    private GpuDeviceInfoProvider         fGpuDeviceInfoProvider;
    private I18nMessageCreator            fMessageCreator = new XMLMessageCreator();
    /**
     * Set to true just before the gpuDevice call and cleared by both result-handler branches;
     * while it is true, newly built device items are disabled.
     */
    private AtomicBoolean                 fSelectInProgress = new AtomicBoolean(false);


    /**
     * The decorator is registered in setup only after the constructor has assigned fFactory and
     * fParent, which setup reads.
     */
    static GpuMenu create(ParallelToolSetFactory factory, TSToolSetContents.Tool gpuTool) {
        GpuMenu toReturn = new GpuMenu(factory, gpuTool);
        toReturn.setup();

        return toReturn;
    }

    private GpuMenu(ParallelToolSetFactory factory, TSToolSetContents.Tool parent) {
        fFactory = factory;
        fParent  = parent;
    }

    private void setup() {
        // The provider is created once here and is queried again on every list build through
        // getInfoGroupedByType.
        fGpuDeviceInfoProvider = new Mf0GpuDeviceInfoProvider();
        fFactory.addDynamicDropDownMenuItemProvider(fParent, new TSToolSet.ListDecorator() {

            public void decorateList(PopupList list) {
                createMenuItems(list);
            }
        });
    }

    /**
     * Thresholds used by buildDescription. TEN_SECONDS_IN_MILLIS is a double so that the rounding
     * division below is done in floating point before ceil.
     */
    private static long HOUR_IN_MILLIS = 60 * 60 * 1000;
    private static long NINETY_SECONDS_IN_MILLIS = 90 * 1000;
    private static long MINUTE_IN_MILLIS = 60 * 1000;
    private static long SECOND_IN_MILLIS = 1000;
    private static double TEN_SECONDS_IN_MILLIS = 10 * 1000;

    /**
     * Returns the device description plus a second line. That line is the device error when the
     * device cannot be selected, and otherwise a localized message about recent use.
     */
    private String buildDescription(GpuDeviceInfo gpuInfo) {
        if (!gpuInfo.isSelectable()) {
            return gpuInfo.getDescription() + "\n" + gpuInfo.getError();
        } else {
            // add on additional information about whether the device has been used
            // recently, and if so how recently.
            BaseMsgID message;
            // A negative last-accessed time marks a device with no recorded use.
            if (gpuInfo.getLastAccessedTime() < 0) {
                message = new gpu.InfoUnused();
            } else {
                // Round up diff to the nearest ten seconds - which should stop the message
                // changing too often when displayed to the user.
                long diff = System.currentTimeMillis() - gpuInfo.getLastAccessedTime();
                // Math.max(diff, 1) puts a zero or negative difference into the first bucket: diff
                // 0 becomes 1 ms, and ceil(0.0001) = 1 gives 10000 ms. A diff of 25000 gives
                // ceil(2.5) = 3, so 30000 ms.
                long roundedDiff = (long) Math.ceil((Math.max(diff, 1) / TEN_SECONDS_IN_MILLIS)) * (long) TEN_SECONDS_IN_MILLIS;

                // One hour or more reads as long ago, over 90 s reads as minutes, and 90 s or less
                // reads as seconds, always a multiple of ten from 10 to 90.
                if (roundedDiff >= HOUR_IN_MILLIS) {
                    message = new gpu.InfoUsedLongAgo();
                } else if (roundedDiff > NINETY_SECONDS_IN_MILLIS) {
                    // For example, 150000 ms is 2.5 minutes, which Math.round turns into 3, and
                    // 100000 ms is about 1.67 minutes, which becomes 2.
                    long roundedMins = (long) Math.round((double) roundedDiff / (double) MINUTE_IN_MILLIS);
                    message = new gpu.InfoUsedMinutesAgo(roundedMins);
                } else {
                    // The division is exact because roundedDiff is a multiple of 10000; for
                    // example, 30000 gives 30 seconds.
                    message = new gpu.InfoUsedSecondsAgo(roundedDiff / SECOND_IN_MILLIS);
                }
            }
            return gpuInfo.getDescription() + "\n" + fMessageCreator.createLocalizedMessage(message);
        }
    }

    /**
     * Items are appended to the list's model, which is cast to DefaultListModel; existing entries
     * are not removed here.
     */
    private void createMenuItems(PopupList list) {
        DefaultListModel model = (DefaultListModel) list.getModel();

        Map<String, List<GpuDeviceInfo>> infoGroupedByType = getInfoGroupedByType();
        // With no devices, a single help item is added, and its action opens the GPU documentation
        // topic.
        if (infoGroupedByType.isEmpty()) {
            String menuTitle = getToolName("NoDeviceFound");
            String menuDetail = fMessageCreator.createLocalizedMessage(new gpu.NoDeviceFound());
            String helpMessage = fMessageCreator.createLocalizedMessage(new gpu.NoDeviceFoundHelp());
            ListItem listItem = ListItem.newItem(menuTitle, menuDetail);
            listItem.getAttributes().setAttribute(ListItem.STYLE, ListStyle.ICON_TEXT_DESCRIPTION);
            listItem.getAttributes().setAttribute(ListItem.DESCRIPTION, helpMessage + "\n");
            listItem.getAttributes().setAttribute(TSFactory.ACTION_ATTRIBUTE, new OpenGpuDocAction());
            model.addElement(listItem);
        } else {
            // Header ids GpuDeviceGroup1, 2, and so on follow HashMap iteration order, which is
            // unspecified, so an id is not tied to a particular vendor.
            int groupIndex = 0;
            for (Map.Entry<String, List<GpuDeviceInfo>> entry : infoGroupedByType.entrySet()) {
                groupIndex++;
                String groupMenuTitle = getToolName("GpuDeviceGroup" + groupIndex);
                String groupName = entry.getKey();
                model.addElement(ListItem.newHeader(groupMenuTitle, groupName, null));

                // Preprocess - work this out because we won't need to ask for confirmation
                // if no selected device of this group currently has arrays. Also determine
                // if the group counts as selected or not.
                boolean needsConfirmation = false;
                boolean isSelected = false;

                // needsConfirmation becomes true when any currently selected device in this vendor
                // group holds arrays.
                for (GpuDeviceInfo info : entry.getValue()) {
                    needsConfirmation |= info.isSelected() && info.hasArrays();
                    isSelected = isSelected || info.isSelected();
                }

                // The flag is read once per group, so every device item in the group shares the
                // same enabled state.
                boolean enableDevices = !fSelectInProgress.get();

                for (GpuDeviceInfo info : entry.getValue()) {
                    String menuItemTitle = info.getIndex() + ". " + info.getName();
                    String menuItemId = getToolName("GpuDevice" + info.getIndex());

                    ListItem listItem = ListItem.newItem(menuItemId, menuItemTitle);
                    listItem.getAttributes().setAttribute(ListItem.STYLE, ListStyle.ICON_TEXT_DESCRIPTION);
                    listItem.getAttributes().setAttribute(ListItem.DESCRIPTION, buildDescription(info));
                    listItem.getAttributes().setAttribute(ListItem.HAS_CHECKBOX, true);
                    listItem.getAttributes().setAttribute(ListItem.CHECKVALUE_STATE, info.isSelected());
                    listItem.getAttributes().setAttribute(ListItem.ENABLED_STATE, enableDevices);
                    // Only unselected devices get a SelectGpuAction; the selected device's item
                    // has no action attached.
                    if (!info.isSelected()) {
                        listItem.getAttributes().setAttribute(TSFactory.ACTION_ATTRIBUTE, new SelectGpuAction(info, needsConfirmation));
                    }
                    model.addElement(listItem);
                }
            }
        }
    }

    
    /**
     * The device index and the confirmation choice are captured when the menu is built, so the
     * action uses the state seen at that time rather than rereading the provider.
     */
    private class SelectGpuAction extends MJAbstractAction {
        private final int     fGpuDeviceIndex;
        private final boolean fAskForConfirmation;

        SelectGpuAction(GpuDeviceInfo info, boolean askForConfirm) {
            fGpuDeviceIndex = info.getIndex();
            fAskForConfirmation = askForConfirm;
            setName(info.getName());
            setComponentName(getToolName("GpuDeviceAction" + info.getIndex()));
        }

        public void actionPerformed(ActionEvent event) {
            // Selection stops here when confirmation is required and the user does not choose OK.
            if (fAskForConfirmation && !userConfirmsOk()) {
                return;
            }
            selectGpu();
        }

        private boolean userConfirmsOk() {
            MLDesktop desktop = MLDesktop.getInstance();
            String message = fMessageCreator.createLocalizedMessage(new gpu.ConfirmGpuSelect());
            String title = fMessageCreator.createLocalizedMessage(new gpu.ConfirmGpuSelectTitle());
            // OK/Cancel option with a warning icon; OK is the default
            int result = Dialogs.showOptionalConfirmDialog(desktop.getMainFrame(),
                message,
                title,
                2,
                2,
                "PCT_SelectGpu",
                0,
                true);

            // Only a result of 0 counts as confirmation; any other value aborts the selection.
            return result == 0;
        }

        private void selectGpu() {
            // Both the response and the exception branches clear the flag, so a failed gpuDevice
            // call is logged and device items are enabled again in lists built afterwards.
            ResultHandler<Void> resultHandler = new ResultHandler<Void>() {
                protected void handleResponse(Void response) {
                    fSelectInProgress.set(false);
                }

                protected void handleException(final Exception exception, final boolean isInterrupt) {
                    PackageInfo.LOGGER.log(Level.SEVERE, "Failed to update GPU device selection.", exception);
                    fSelectInProgress.set(false);
                }
            };
            // The flag is raised before runAsync so that a fast completion cannot clear it first
            // and then be overwritten by this set.
            fSelectInProgress.set(true);
            FevalMatlabCmd<Void> cmd = new FevalMatlabCmd<>("gpuDevice");
            // gpuDevice receives the device index as a one-element double array.
            cmd.withArguments(new Object[]{new double[]{fGpuDeviceIndex}}).runAsync(resultHandler);
        }
    }

    /**
     * Opens the help topic by resolving the map file for the product name and looking up the topic
     * key in it.
     */
    private class OpenGpuDocAction extends MJAbstractAction {
        private static final String PRODUCT_NAME = "parallel-computing";
        private static final String MAP_FILE_NAME = "distcomp_ug";
        private static final String TOPIC_KEY = "cuda_jitting";
        
        OpenGpuDocAction() {
            setComponentName(getToolName("GpuOpenDocAction"));
        }

        public void actionPerformed(ActionEvent event) {
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName(PRODUCT_NAME, MAP_FILE_NAME), TOPIC_KEY);
        }
    }

    /**
     * Groups provider infos by vendor, keeping provider order within each list. An empty provider
     * result yields an empty map, which leads to the no-device item.
     */
    private Map<String, List<GpuDeviceInfo>> getInfoGroupedByType() {
        Map<String, List<GpuDeviceInfo>> infoGroupedByType = new HashMap<>();

        for (GpuDeviceInfo thisInfo : fGpuDeviceInfoProvider.getGpuDeviceInfos()) {
            if (!infoGroupedByType.containsKey(thisInfo.getVendor())) {
                infoGroupedByType.put(thisInfo.getVendor(), new ArrayList<GpuDeviceInfo>());
            } 
            infoGroupedByType.get(thisInfo.getVendor()).add(thisInfo);
        }

        return infoGroupedByType;
    }

    /**
     * Builds component names for headers, items and actions; for example, suffix GpuDevice2 under
     * a parent named P gives Tool.P.GpuDevice2.
     */
    private String getToolName(String suffix) {
        return "Tool." + fParent.getName() + "." + suffix;
    }
}
