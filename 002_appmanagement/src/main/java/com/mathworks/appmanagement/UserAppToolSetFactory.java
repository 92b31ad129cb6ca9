/*
 * Keeps user apps in sync with a toolstrip tool set. Each app becomes a tool whose code is a
 * MATLAB command that runs the app, paired with an action that carries an Uninstall context-menu
 * entry and a details tooltip. Adds and removals go to one single-threaded daemon executor, so
 * they run one at a time in the order submitted. Each add looks up the app directory on that
 * thread, then queues the toolstrip change on the event dispatch thread. The gallery path
 * configuration is a static field shared by every instance.
 */
package com.mathworks.appmanagement;

import com.mathworks.appmanagement.resources.ResourceKey;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.accessories.ToolTipContentProvider;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Custom Toolstrip has the following properties:
 *  1. The context menu for app toolcomes has an "Uninstall" option.
 *  2. The app item also has a custom tooltip (implemented via a custom ToolTipContentProvider.)
 */
public class UserAppToolSetFactory {
    private final TSToolSet toolSet;
    /**
     * Single worker thread, so queued add and remove tasks never overlap and keep their submission
     * order.
     */
    private final ExecutorService executorService;

    private static final String APPS_TOOL_SET_NAME = "apps_toolset";
    private static final String MY_APPS_NAME = "my_apps";

    public static final int DEFAULT_SCREENSHOT_WIDTH = 300;

    private static AppGalleryPathConfiguration appGalleryPathConfiguration = null;

    UserAppToolSetFactory(final TSToolSet toolSet) {
        this.toolSet = toolSet;

        // Daemon thread, so a pending app-directory lookup does not keep the JVM from exiting.
        executorService = Executors.newSingleThreadExecutor((@NotNull Runnable r) -> {
            Thread temp = new Thread(r);
            temp.setDaemon(true);
            temp.setName("App path get");
            return temp;
        });
    }

    /**
     * Each element is submitted as its own task, and the method returns before any tool appears; a
     * null array throws NullPointerException at the loop.
     */
    void addApps(final AppManagementApi appManagementApi, final AppMetadata appMetadata[]) throws InvocationTargetException, InterruptedException {
        for (final AppMetadata appObject: appMetadata) {
            addApp(appManagementApi, appObject);
        }
    }

    void addApp(final AppManagementApi appManagementApi, final AppMetadata appMetadata) throws InvocationTargetException, InterruptedException{
        // The returned Future is not kept, so the caller never sees the outcome of the task.
        executorService.submit(new AddApps(appMetadata, appManagementApi));
    }

    /**
     * invokeLater neither waits nor throws the declared checked exceptions; the runnable simply
     * runs later on the event dispatch thread.
     */
    private void doOnEDTinvokeLater(Runnable runnable) throws InterruptedException , InvocationTargetException {
        SwingUtilities.invokeLater(runnable);
    }

    void removeApp(final AppMetadata metadata) throws InvocationTargetException, InterruptedException {
        removeAppSpecifiedByGuid(metadata.getGuid());
    }

    void removeAppSpecifiedByGuid(final String guid) throws InterruptedException, InvocationTargetException {
        // Removal is queued on the executor behind any pending adds, and then runs on the EDT after
        // the EDT tasks those adds queued.
        executorService.submit(() -> {
            try {
                doOnEDTinvokeLater(new RemoveApp(guid));
            } catch (InterruptedException | InvocationTargetException e) {
                Log.logException(e);
            }
        });
    }

    static AppGalleryPathConfiguration getAppGalleryPathConfiguration() {
        return appGalleryPathConfiguration;
    }

    public static void setAppGalleryPathConfiguration(AppGalleryPathConfiguration appGalleryPathConfiguration) {
        UserAppToolSetFactory.appGalleryPathConfiguration = appGalleryPathConfiguration;
    }

    /**
     * The registry is read on the calling thread, and each child tool name is cut after its first
     * colon to recover a guid; for example, "my_apps:abc" gives "abc", and a name without a colon
     * is used whole because indexOf returns -1.
     */
    void clearMyAppsGallery() throws InvocationTargetException, InterruptedException {
        final List<TSToolSetContents.Tool> oldTools = MatlabDesktopServices.getDesktop().
                getToolstripRegistry().
                getToolSetContents(APPS_TOOL_SET_NAME).getTool(MY_APPS_NAME).
                getChildren();
        for (TSToolSetContents.Tool tool : oldTools) {
            String id = tool.getName();
            removeAppSpecifiedByGuid((id.substring(id.indexOf(':') + 1)));
        }
    }

    // Doubles single quotes so the value can sit inside a quoted MATLAB char literal
    private static String escapeMatlabString(final Object value) {
        // For example, it's becomes it''s; a null value becomes the text null through
        // String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Images wider than DEFAULT_SCREENSHOT_WIDTH are shrunk to that width with the aspect ratio
     * kept; narrower ones keep their size but are still redrawn into an ARGB buffer. An icon with
     * a zero or negative dimension is wrapped unchanged.
     */
    static JComponent getScaledImage(final ImageIcon imageIcon) {
        final int imageWidth = imageIcon.getIconWidth();
        final int imageHeight = imageIcon.getIconHeight();

        if (imageWidth > 0 && imageHeight > 0) {
            final Dimension scaledDimensions;
            if (imageWidth > DEFAULT_SCREENSHOT_WIDTH) {
                scaledDimensions = new Dimension(DEFAULT_SCREENSHOT_WIDTH,
                        (int) (imageHeight * (DEFAULT_SCREENSHOT_WIDTH / (double) imageWidth)));
            } else {
                scaledDimensions = new Dimension(imageWidth, imageHeight);
            }

            final BufferedImage scaledImage = new BufferedImage(scaledDimensions.width,
                    scaledDimensions.height, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D imageGraphics = scaledImage.createGraphics();
            imageGraphics.drawImage(imageIcon.getImage(), 0, 0, scaledDimensions.width,
                    scaledDimensions.height, null);
            imageGraphics.dispose();

            return new MJLabel(new ImageIcon(scaledImage));
        } else {
            return new MJLabel(imageIcon);
        }
    }

    /**
     * Rebuilds the details panel each time the toolstrip asks for tooltip content, so the text
     * reflects the metadata current at that moment.
     */
    private static class AppToolTip implements ToolTipContentProvider {
        private final AppManagementApi appManagementApi;
        private final AppMetadata appMetadata;

        AppToolTip(final AppManagementApi appManagementApi, final AppMetadata appMetadata) {
            this.appManagementApi = appManagementApi;
            this.appMetadata = appMetadata;
        }

        @Override
        public JComponent getToolTipContent() {
            final AppFileDetails appFileDetails = new AppFileDetails(appMetadata, true);
            final AppFileDetailsPanelProvider appFileDetailsPanelProvider =
                    appFileDetails.getPanelProvider();
            final JComponent jComponent = appFileDetailsPanelProvider.getComponent();
            // The starting width is the scaled screenshot width, which is at most
            // DEFAULT_SCREENSHOT_WIDTH.
            int preferredWidthExceptBorder = getScreenshotWidth(appMetadata.getScreenShot());
            // If the code-folder lookup or the measuring throws, the exception is swallowed and
            // the screenshot width stays.
            try {
                final File codeFolderForInstalledApp =
                        appManagementApi.getCodeFolderForInstalledApp(appMetadata.getGuid());

                //if the text wider than the image itself, then just use the text width

                FontMetrics fontMetrics = jComponent.getFontMetrics(jComponent.getFont());
                int pathComponentWidth = fontMetrics.stringWidth(codeFolderForInstalledApp.getAbsolutePath());
                if (pathComponentWidth > preferredWidthExceptBorder) {
                    preferredWidthExceptBorder = pathComponentWidth;
                }
            } catch (Exception ignored) {
            }
            jComponent.setBorder(BorderFactory.createEmptyBorder(4,6,4,6));
            // The extra 12 covers the 6-pixel left and right sides of the empty border set just
            // above; for example, panel insets of 10 add 22 to the width.
            final int h_insets = appFileDetailsPanelProvider.getTotalHorizontalInsets() + 12;
            // The height is fixed at 400 whatever the content is.
            int preferredHeight = 400;
            // Set the preferred size.
            jComponent.setPreferredSize(new Dimension(preferredWidthExceptBorder + h_insets, preferredHeight));
            return jComponent;
        }

        private int getScreenshotWidth(final ImageIcon appScreenshot) {
            return UserAppToolSetFactory.getScaledImage(appScreenshot)
                    .getPreferredSize().width;
        }
    }

    /**
     * Runs on the executor thread; only the directory lookup happens there, and all toolstrip
     * changes are queued for the event dispatch thread.
     */
    private class AddApps implements Runnable {
        private final AppMetadata appMetadata;
        private final AppManagementApi appManagementApi;

        AddApps(final AppMetadata appMetadata, final AppManagementApi appManagementApi) {
            this.appMetadata = appMetadata;
            this.appManagementApi = appManagementApi;
        }

        @Override
        public void run() {
            final String appName = appMetadata.getName();
            String finalAppPath;
            try {
                // Any failure in the lookup falls back to "." so that the tool is still added.
                finalAppPath = appManagementApi.getAppDir(appMetadata).getAbsolutePath();
            } catch (Exception ignored) {
                finalAppPath = ".";
            }
            // A final copy is needed because the anonymous EDT runnable captures it.
            final String appPath = finalAppPath;

            try {
                doOnEDTinvokeLater(new Runnable() {
                    @Override
                    public void run() {
                        final TSToolSetContents toolSetContents = toolSet.getContents();
                        final String guid = appMetadata.getGuid();
                        final TSToolSetContents.Tool tool = toolSetContents.getTool(guid);
                        // Skipping a guid that already has a tool makes repeated adds harmless.
                        if (tool == null) {
                            // For example, entry point myApp and path /apps/x give
                            // appinstall.internal.runapp('myApp','/apps/x').
                            final String fullCode =
                                    "appinstall.internal.runapp('" + escapeMatlabString(appMetadata.getEntryPoint())
                                            + "','" + escapeMatlabString(appPath) + "')";
                            // The tool is registered under my_apps in apps_toolset; RemoveApp uses
                            // the same dependency to take it out again.
                            toolSetContents.addTool(new TSToolSetContents.ToolParameters(guid)
                                            .setLabel(appName)
                                            .setIcon(new IconSet(new Icon[]{appMetadata.getIcon(),
                                                    appMetadata.getScaledIcon(2)}))
                                            .setDescription(appMetadata.getDescription())
                                            .setCodeType(TSToolSetContents.CodeType.MATLAB)
                                            .setCode(fullCode),
                                    new TSToolSetContents.Dependency(MY_APPS_NAME, APPS_TOOL_SET_NAME)
                            );
                            //add context menu.
                            Action runAppAction = new RunAppAction(appManagementApi, appMetadata);
                            // One separator instance is reused every time the context menu is
                            // built for this tool.
                            final JPopupMenu.Separator separator = new JPopupMenu.Separator();

                            // The contributor runs each time the context menu is built, appending
                            // the separator and a fresh Uninstall item.
                            runAppAction.putValue("toolstrip-context-menu-contributor", (TSContextMenuContributor) (final JPopupMenu menu, final MouseEvent e) -> {
                                menu.add(separator);
                                final MJAbstractAction uninstallAction = new MJAbstractAction(ResourceKey.UNINSTALL.getString()) {
                                    @Override
                                    public void actionPerformed(final ActionEvent e) {
                                        // This only starts the uninstall; this action does not
                                        // remove the tool from the toolstrip itself.
                                        appManagementApi.uninstallAsynchronously(guid);
                                    }
                                };
                                menu.add(uninstallAction);
                            });
                            runAppAction.putValue("tool-tip-content-provider", new AppToolTip(appManagementApi, appMetadata));
                            // The action is registered under the same guid as the tool, which
                            // pairs them.
                            toolSet.configureAndAdd(guid, runAppAction);
                        }
                    }
                });
            } catch (InterruptedException | InvocationTargetException e) {
                Log.logException(e);
            }
        }
    }

    /**
     * Runs on the event dispatch thread and undoes both registrations made by AddApps: the tool
     * with its dependency, then the action.
     */
    private class RemoveApp implements Runnable {
        private final String guid;

        RemoveApp(final String guid) {
            this.guid = guid;
        }

        @Override
        public void run() {
            toolSet.getContents().removeTool(guid, new TSToolSetContents.Dependency(MY_APPS_NAME, APPS_TOOL_SET_NAME));
            toolSet.removeAction(guid);
        }
    }

}
