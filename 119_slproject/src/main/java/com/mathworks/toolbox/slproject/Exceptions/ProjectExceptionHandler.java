package com.mathworks.toolbox.slproject.Exceptions;

import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ErrorDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionUtil;
import com.mathworks.toolbox.shared.computils.exceptions.resources.ExceptionResources;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.logging.ProjectLoggerContainer;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Base exception handler. Uses the ProjectExceptionHandlingPolicy instances provided for each exception type to determine
 * how to handle it. Exceptions types which do not have an associated policy use the default.
 */
public class ProjectExceptionHandler
{
    private final static String DEFAULT_ERROR_TITLE = ExceptionResources.getString("ui.error.dialog.title");

    /**
     * Policies are looked up by the exact runtime class, so a subclass does not inherit a policy
     * registered for its superclass. The map is concurrent because handlers are called from
     * arbitrary threads.
     */
    private static final Map<Class<? extends Exception>, ProjectExceptionHandlingPolicy> POLICY_MAP = new ConcurrentHashMap<Class<? extends Exception>, ProjectExceptionHandlingPolicy>();

    /**
     * This is the extra indentation added per level of aggregate causes.
     */
    private final static int TAB_LENGTH = 2;
    private static volatile boolean sShowDialogs = true;

    private ProjectExceptionHandler()
    {
    }

    /**
     * Get the policy for the given exception class.
     * @param exceptionClass The class to find the policy for.
     * @return The handling policy for this exception type or null if none exists.
     */
    public static ProjectExceptionHandlingPolicy getPolicy(Class<? extends Exception> exceptionClass)
    {
        return POLICY_MAP.get(exceptionClass);
    }

    /**
     * Register a policy for the given exception class.
     * @param exceptionClass The class which the policy should be applied to.
     * @param policy The policy that should be applied.
     */
    public static void setPolicy(Class<? extends Exception> exceptionClass,
                          ProjectExceptionHandlingPolicy policy)
    {
        // A null policy means removal, because ConcurrentHashMap rejects null values.
        if(policy == null)
        {
            removePolicy(exceptionClass);
        }
        else
        {
            POLICY_MAP.put(exceptionClass, policy);
        }
    }

    /**
     * Removes a policy from the given exception class.
     * @param exceptionClass The class to remove the existing policy from.
     */
    public static void removePolicy(Class<? extends Exception> exceptionClass)
    {
        POLICY_MAP.remove(exceptionClass);
    }

    /**
     * Set whether or not dialogs should be shown/
     * @param showDialogs boolean indicating whether or not to show dialogs.
     */
    public static void setShowDialogs(boolean showDialogs)
    {
        sShowDialogs = showDialogs;
    }

    /**
     * Checks if dialogs should be shown
     * @return boolean indicating whether or not to show dialogs
     */
    public static boolean getShowDialogs()
    {
        // Dialogs are shown only when both the flag is set and the project UI is enabled.
        return sShowDialogs && SingletonProjectStore.isUIEnabled();
    }

    /**
     * Logs and shows a dialog for an exception.
     * @param e The exception to show.
     * @param component The component to use
     */
    public static void handle(final Exception e, Component component)
    {
        // The dialog is only queued on the event thread, so logging normally happens before it
        // appears.
        showDialog(DEFAULT_ERROR_TITLE, e, ErrorDialog.HtmlPolicy.HYPERLINKS, component);
        logException(e);
    }

    /**
     * This method should be avoided
     * @param e The exception to handle.
     * @deprecated
     */
    @Deprecated
    public static void handle(Exception e)
    {
        handle(DEFAULT_ERROR_TITLE, e, ErrorDialog.HtmlPolicy.HYPERLINKS, null);
    }

    /**
     * Logs and shows a dialog for an exception
     * @param aTitle The title to show in the dialog
     * @param e The exception to show
     */
    private static void handle(final String aTitle, final Exception e, final ErrorDialog.HtmlPolicy htmlPolicy, final Component component)
    {
        showDialog(aTitle, e, htmlPolicy, component);
        logException(e);
    }

    /**
     * Show the dialog for this exception.
     */
    private static void showDialog(final String aTitle, final Exception exception, final ErrorDialog.HtmlPolicy htmlPolicy, final Component component)
    {
        ProjectExceptionHandlingPolicy policy = POLICY_MAP.get(exception.getClass());

        // A registered policy overrides the global setting both ways: it can show a dialog while
        // dialogs are off, or suppress one while they are on.
        if((policy == null && getShowDialogs())||(policy != null && policy.showDialog()))
        {
            // The dialog is built and shown on the Swing event thread, so this may be called from
            // any thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    final ProjectExceptionDialog dialog = new ProjectExceptionDialog(aTitle, exception, htmlPolicy, component);
                    dialog.show();
                }
            });
        }
        else if(!getShowDialogs())
        {
            System.out.println(ExceptionUtil.getUserMessage(exception));
        }
    }

    /**
     * Log the exception unless its policy disables logging.
     */
    public static void logException(Exception e)
    {
        ProjectExceptionHandlingPolicy policy = POLICY_MAP.get(e.getClass());
        if((policy == null) || policy.logException())
        {

            // The caller is captured here and recorded only for the top-level exception. Nested
            // causes are logged with a null caller.
            ProjectExceptionHandler.logExceptionWitCaller(e, ThreadUtils.getCaller(),0);
        }
    }

    private static void logExceptionWitCaller(Exception e, StackTraceElement caller, int tabs)
    {
        ProjectLoggerContainer.getLogger().logException(e, caller, tabs);
        if(e instanceof AggregateProjectException)
        {
            // The heading is one tab deeper than the exception and the causes two deeper. For
            // example, tabs 0 puts the heading at 1 and the causes at 2. Policies are not
            // consulted for causes.
            ProjectLoggerContainer.getLogger().log("Multiple causes: ", tabs + 1);
            int count = 1;
            tabs = tabs + TAB_LENGTH;
            AggregateProjectException projectException = (AggregateProjectException)e;
            for(Exception cause : projectException.getCauses())
            {
                // Causes are numbered from 1 in the order returned by getCauses.
                ProjectLoggerContainer.getLogger().log("Cause " + (count++) + ":", tabs);
                logExceptionWitCaller(cause, null, tabs);
            }
        }
    }

    /**
     * Creates an ExceptionHandler to log and show a handled exception.
     * The component used as the dialog parent is read from the reference
     * each time, so it can be updated after construction.
     * @return generate an exception handler.
     */
    public static ExceptionHandler generateCMLinkHandler(final AtomicReference<Component> componentAtomicReference)
    {
        return new ExceptionHandler()
        {
            public void handle(Exception e, String aTitle)
            {
                handle(e, false, aTitle);
            }

            public void handle(Exception e, boolean enableHTML, String aTitle)
            {
                // enableHTML chooses between allowing all HTML and none. The tool's title is
                // wrapped in a resource-formatted dialog title.
                ProjectExceptionHandler.handle(SlProjectResources.getString("ui.error.dialog.title.forTool",  aTitle), e, enableHTML ? ErrorDialog.HtmlPolicy.ALL : ErrorDialog.HtmlPolicy.NONE, componentAtomicReference.get());
            }

            public void log(Exception e, String title)
            {
                // The title is ignored when only logging.
                ProjectExceptionHandler.logException(e);
            }
        };
    }

    public static com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler generateCompUtilsHandler()
    {
        return new com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler()
        {
            @Override
            public void handle(Exception exception)
            {
                // This uses the deprecated overload, so the dialog gets no parent component.
                ProjectExceptionHandler.handle(exception);
            }
        };
    }

    public static com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler generateCompUtilsHandler(final Component component)
    {
        return new com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler()
        {
            @Override
            public void handle(Exception exception)
            {
                ProjectExceptionHandler.handle(exception, component);
            }
        };
    }

}
