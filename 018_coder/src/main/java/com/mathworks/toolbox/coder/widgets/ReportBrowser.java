/*
 * Shows HTML reports in a Swing frame that hosts a lazily built HTML component, and lets callers
 * on any thread navigate, retitle, show, highlight text ranges or run JavaScript in it. Nearly all
 * work is routed through initAndInvoke, which rebuilds the component on the event dispatch thread
 * when it is missing and then runs the task there. Script calls are gated by fScriptBridgeReady,
 * which flips when the page requests the "rb" custom protocol with the "ready" command. Until
 * then, tasks wait in fEvalTasks under fMutex and are run in order once the flag is set. A static
 * set records live browsers, and delete unregisters and disposes one. Optional traceability menu
 * items are fetched asynchronously from the page, and a deferring popup shows the real menu once
 * every item source has answered.
 */
package com.mathworks.toolbox.coder.widgets;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.ContextMenuTargetData;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlContextMenuBuilder;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.util.InternalUtilities;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a mechanism for displaying HTML reports in a browser.
 */
public class ReportBrowser {

    /**
     * Sizes pass through GuiUtils.scaleForDPI, and the default width and height also drive the
     * centering arithmetic in the constructor.
     */
    private static final int MIN_WIDTH = GuiUtils.scaleForDPI( 150 );
    private static final int MIN_HEIGHT = GuiUtils.scaleForDPI( 100 );
    private static final int DEFAULT_WIDTH = GuiUtils.scaleForDPI( 1000 );
    private static final int DEFAULT_HEIGHT = GuiUtils.scaleForDPI( 700 );
    /**
     * Insertion-ordered registry of browsers, synchronized because delete and initAndInvoke add
     * and remove entries from any thread; getOpenReports copies it.
     */
    private static final Collection<ReportBrowser> sInstances = Collections.synchronizedSet( new LinkedHashSet<ReportBrowser>() );
    /**
     * Shared by every browser and read each time a component is built, so a change applies only to
     * components built afterwards, including rebuilds after a window close.
     */
    private static HtmlComponentFactory.HtmlComponentType sHtmlComponentType = HtmlComponentFactory.HtmlComponentType.CHROMIUM;

    private final MJFrame           fFrame;
    /**
     * Lock that pairs the ready-flag writes with fEvalTasks access, so the check-then-queue in
     * evalInBrowser and eval cannot interleave with the drain in runPendingEvalTasks.
     */
    private final Object            fMutex;
    /**
     * Synchronized so properties can be set and read from any thread; setProperty limits values to
     * null, numbers, strings and booleans.
     */
    private final Map<String,Object>fProperties;

    /**
     * Pending script tasks in arrival order; null when empty, created by addEvalTask and detached
     * whole by runPendingEvalTasks, always under fMutex.
     */
    private Queue<Runnable>     fEvalTasks;

    /**
     * Touched only on the event dispatch thread; null before the first build and again after the
     * window is closed, which makes the next initAndInvoke rebuild it.
     */
    private HtmlComponent       fHtmlComponent;
    /**
     * Non-null once traceability items are installed for the current component; cleared on window
     * close so a rebuilt component can be decorated again.
     */
    private ContextMenuDecorator fMenuDecorator;

    /**
     * Volatile so the unlocked reads in evalVoid and eval see the latest value; writes happen
     * under fMutex.
     */
    private volatile boolean    fScriptBridgeReady;
    private volatile boolean    fDisposed;




    /**
     * Creates a new report browser on the event dispatch thread and waits for it.
     */
    public static ReportBrowser createBrowser() throws InvocationTargetException, InterruptedException {
        // invokeAndWait blocks until the constructor has run on the event dispatch thread, so the
        // holder is filled before get; a constructor exception arrives as
        // InvocationTargetException.
        final Holder holder = new Holder();
        SwingUtilities.invokeAndWait( new Runnable() {
            @Override public void run() {
                ReportBrowser browser = new ReportBrowser();
                holder.set( browser );
            }
        } );
        return (ReportBrowser)holder.get();
    }

    /**
     * Must run on the event dispatch thread (asserted), because it builds Swing components and the
     * HTML component directly.
     */
    private ReportBrowser() {
        super();
        MJUtilities.assertEventDispatchThread();
        fMutex = new Object();
        fFrame = new MJFrame();
        fHtmlComponent = null;
        fProperties = Collections.synchronizedMap( new HashMap<String, Object>() );

        MJPanel panel = new MJPanel( new BorderLayout() );
        fFrame.setContentPane( panel );
        fFrame.setTitle( CoderResources.getString( "title.reportBrowser" ) );
        fFrame.setName( "coder.report.browser" );
        fFrame.setSize( new Dimension( DEFAULT_WIDTH, DEFAULT_HEIGHT ) );
        fFrame.setMinimumSize( new Dimension( MIN_WIDTH, MIN_HEIGHT ) );
        // Toolkit.getScreenSize throws HeadlessException in a headless environment, so centering
        // is skipped there; e.g. a 1920x1080 screen with a 1000x700 frame gives location (460,
        // 190).
        if( !GraphicsEnvironment.isHeadless() ) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            fFrame.setLocation( ((int)screenSize.getWidth() - DEFAULT_WIDTH) / 2,
                                ((int)screenSize.getHeight() - DEFAULT_HEIGHT) / 2);
        }

        // Registered before the component is built, so the browser is listed even if building
        // fails.
        sInstances.add( this );
        initHtmlComponentIfNecessary();

        // Closing the window disposes only the HTML component, not the frame or this object.
        // Clearing the ready flag makes later scripts queue until a rebuilt page reports ready
        // again.
        fFrame.addWindowListener( new WindowAdapter() {
            @Override public void windowClosing( WindowEvent e ) {
                super.windowClosing( e );
                if( fHtmlComponent != null ) {
                    synchronized( fMutex ) {
                        fScriptBridgeReady = false;
                    }
                    fHtmlComponent.dispose();
                    fHtmlComponent = null;
                    fMenuDecorator = null;
                }
            }
        } );
    }

    /**
     * Determines if the application is in debugging mode.
     */
    public static boolean isReportDebuggingMode() {
        return InternalUtilities.isDebugMode();
    }

    /**
     * Builds the component first if needed, then navigates on the event dispatch thread; throws
     * IllegalStateException after delete.
     */
    public void setLocation( final String location ) {
        initAndInvoke( new Runnable() {
            @Override public void run() {
                fHtmlComponent.setCurrentLocation( location );
            }
        } );
    }

    public void setTitle( final String title ) {
        initAndInvoke( new Runnable() {
            @Override public void run() {
                fFrame.setTitle( title );
            }
        } );
    }

    public void show() {
        initAndInvoke( new Runnable() {
            @Override public void run() {
                fFrame.show();
            }
        } );
    }

    /**
     * Repeated calls return at once. The flag and unregistering happen on the calling thread, so
     * later calls fail fast; the component and frame are disposed on the event dispatch thread.
     */
    public void delete() {
        if( fDisposed ) {
            return;
        }
        fDisposed = true;
        sInstances.remove( this );
        synchronized( fMutex ) {
            fScriptBridgeReady = false;
        }
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            @Override public void run() {
                if( fHtmlComponent != null ) {
                    fHtmlComponent.dispose();
                }
                fFrame.dispose();
            }
        } );
    }

    public boolean isDisposed() {
        return fDisposed;
    }

    public Frame getFrame() {
        return fFrame;
    }

    /**
     * Associates a property with this browser object. Use the {@code hasProperty()} and
     * {@code getProperty()} methods to retrieve the property.
     * @param property the identifier
     * @param value the value of the property
     */
    public void setProperty( @NotNull String property, @Nullable Object value ) {
        // A null value is stored as a mapping, so hasProperty then returns true while getProperty
        // returns null. An Integer or "x" is accepted, while a list throws
        // IllegalArgumentException.
        if( value != null &&
            !Number.class.isInstance( value ) &&
            !String.class.isInstance( value ) &&
            !Boolean.class.isInstance( value) ) {
            throw new IllegalArgumentException( String.format(
                    "Only strings, numbers, and booleans are allowed. Found %s instead.", value.getClass() ) );
        }
        fProperties.put( property, value );
    }

    /**
     * Checks if a property exists.
     * @param property the property identifier
     * @return {@code true} iff the property exists
     */
    public boolean hasProperty( @NotNull String property ) {
        return fProperties.containsKey( property );
    }

    @Nullable
    public Object getProperty( @NotNull String property ) {
        return fProperties.get( property );
    }


    /**
     * Evaluates JavaScript code in the browser. The code is queued until the script bridge
     * reports that the page is ready. This method can be invoked from any thread.
     * @param code the JavaScript code
     * @param dataListener optional callback that receives the result of the execution
     */
    private void evalInBrowser( @NotNull final String code, @Nullable final HtmlDataListener<String> dataListener ) {
        assertNotDisposed();

        // Wrapped in initAndInvoke so that, whether run now or later from the queue, the script
        // always executes on the event dispatch thread against a built component.
        final Runnable runnable = new Runnable() {
            @Override public void run() {
                initAndInvoke( new Runnable() {
                    @Override public void run() {
                        if( dataListener != null ) {
                            fHtmlComponent.executeScript( code, dataListener );
                        } else {
                            fHtmlComponent.executeScript( code );
                        }
                    }
                } );

            }
        };

        // Checking the flag and queueing under one lock means the ready handler cannot drain the
        // queue between the two steps, which would strand the task until the next ready signal.
        synchronized( fMutex ) {
            if( !fScriptBridgeReady ) {
                addEvalTask( runnable );
                return;
            }
        }
        // Runs outside the lock, so no lock is held while the task is handed to the event dispatch
        // thread.
        runnable.run();
    }

    /**
     * Callers must hold fMutex; every call in this class does.
     */
    private void addEvalTask( Runnable runnable ) {
        if( fEvalTasks == null ) {
            fEvalTasks = new LinkedList<>();
        }
        fEvalTasks.add( runnable );
    }

    public void highlight( @NotNull String highlightId, @NotNull Color highlightColor, final int... ranges ) {
        // Color(255, 128, 0) becomes "#FF8000".
        highlight( highlightId, String.format( "#%02X%02X%02X", highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue() ), ranges );
    }

    public void highlight( @NotNull String highlightId, @NotNull String highlightColorHex, final int... ranges ) {
        // For highlight("h1", "#FF8000", 3, 7) this sends: RangeHighlighter.highlight('h1',
        // '#FF8000', {start: 3, end: 7});
        evalInBrowser( String.format( "RangeHighlighter.highlight('%s', '%s', %s);", highlightId, highlightColorHex, buildRangesArgString( ranges ) ), null );
    }

    public void clearHighlights() {
        evalInBrowser( "RangeHighlighter.clear();", null );
    }

    /**
     * Evaluates JavaScript code in the browser without waiting for a result.
     * @param code the JavaScript code
     */
    public void evalVoid( @NotNull String code ) {
        // Unlike evalInBrowser, this throws at once instead of queueing when the bridge is not
        // ready, and it requires debugging mode.
        assertReportDebuggingMode();
        if( !fScriptBridgeReady ) {
            throw new IllegalStateException( "Java-JavaScript bridge not ready" );
        }
        evalInBrowser( code, null );

    }


    /**
     * Evaluates JavaScript code in the browser and returns the execution result.
     * @param code the JavaScript code
     * @return the result of the execution
     * @throws InvocationTargetException upon throw exceptions
     * @throws InterruptedException upon interrupted
     */
    @Nullable
    public String eval( @NotNull final String code ) throws InvocationTargetException, InterruptedException {
        assertNotDisposed();

        assertReportDebuggingMode();

        // Off the event dispatch thread, a caller arriving before the page is ready queues a task
        // that releases a latch, then waits up to 60 seconds for the ready signal. An interrupt
        // just ends the wait. On the event dispatch thread there is no wait, so a not-ready bridge
        // fails at the check below.
        if( !MJUtilities.isEventDispatchThread() ) {
            final CountDownLatch bridgeLatch;
            synchronized( fMutex ) {
                if( !fScriptBridgeReady ) {
                    bridgeLatch = new CountDownLatch( 1 );
                    addEvalTask( new Runnable() {
                        @Override public void run() {
                            bridgeLatch.countDown();
                        }
                    } );
                } else {
                    bridgeLatch = null;
                }
            }
            if( bridgeLatch != null ) {
                try {
                    bridgeLatch.await( 60, TimeUnit.SECONDS );
                } catch( InterruptedException ignored ) {
                }
            }
        }

        // Reached after a timeout or interrupt without the ready signal.
        if( !fScriptBridgeReady ) {
            throw new IllegalStateException( "Java-JavaScript bridge not ready" );
        }

        // The latch is released either by the result callback or by a failure while submitting.
        // executionHolder tells completion apart from timeout, because the return value of await
        // is ignored.
        final CountDownLatch latch = new CountDownLatch( 1 );
        final AtomicReference<String> resultHolder = new AtomicReference<String>();
        final AtomicBoolean executionHolder = new AtomicBoolean();
        // The inner evalInBrowser passes through initAndInvoke again. With the bridge ready it
        // runs immediately; if the window was closed meanwhile, it is queued again.
        initAndInvoke( new Runnable() {
            @Override public void run() {
                try {
                    evalInBrowser( code, new HtmlDataListener<String>() {
                        @Override public void dataRetrieved( String data ) {
                            resultHolder.set( data );
                            executionHolder.set( true );
                            latch.countDown();
                        }
                    } );
                } catch( Throwable e ) {
                    executionHolder.set( true );
                    if( InternalUtilities.isDebugMode() ) {
                        e.printStackTrace();
                    }
                    latch.countDown();
                }
            }
        } );

        latch.await( 90, TimeUnit.SECONDS );
        if( !executionHolder.get() ) {
            throw new IllegalStateException( "Eval request timed out after 90 seconds" );
        }
        // May return null when the page reports no value.
        return resultHolder.get();
    }

    /**
     * Retrieves all opened reports.
     */
    @NotNull public static ReportBrowser[] getOpenReports() {
        assertReportDebuggingMode();
        // Returns a copy, so browsers created or deleted later do not change the returned array.
        return sInstances.toArray( new ReportBrowser[ sInstances.size() ] );
    }

    /**
     * Throws an {@link UnsupportedOperationException} if this browser is not in debugging mode.
     */
    private static void assertReportDebuggingMode() {
        if( !isReportDebuggingMode() ) {
            throw new UnsupportedOperationException( "This operation requires the ReportBrowser be in debugging mode." );
        }
    }


    @NotNull
    private static String buildRangesArgString( final int[] ranges ) {
        // Ranges come as flat start/end pairs. For (2, 5, 8, 8) the result is "{start: 2, end:
        // 5},{start: 8, end: 8}", and an empty array gives an empty string. A start equal to its
        // end is accepted.
        if( ranges.length % 2 != 0 ) {
            throw new IllegalArgumentException( "A start and an end must be provided for each range." );
        }
        StringBuilder sb = new StringBuilder( 64 );
        for( int i = 0; i < ranges.length; i += 2 ) {
            int start = ranges[ i ];
            int end = ranges[ i + 1 ];
            if( start < 0 ) {
                throw new IllegalArgumentException( "Range start must be non-negative: " + start );
            }
            if( end < 0 ) {
                throw new IllegalArgumentException( "Range end must be non-negative: " + end );
            }
            if( start > end  ) {
                throw new IllegalArgumentException( String.format( "Range end (%d) must be greater than range start (%d).", end, start ) );
            }
            sb.append( String.format( "{start: %d, end: %d}", start, end ) );
            // A comma goes only between entries, never after the last one.
            if( i + 2 < ranges.length ) {
                sb.append( "," );
            }
        }
        sb.trimToSize();
        return sb.toString();
    }

    /**
     * Associate the RTW traceability actions to this report browser;
     * this will replace existing menu; do not use this if a custom menu
     * needs to be displayed.
     * @param documentId the RTW code document ID
     */
    public void integrateRtwTraceability( final int documentId ) {
        // Runs at most once per built component, because a second call returns while a decorator
        // exists. It wraps whatever menu builder the panel has, and does nothing for component
        // types other than MJHtmlPanel.
        initAndInvoke( new Runnable() {
            @Override
            public void run() {
                if( fMenuDecorator != null ) {
                    return;
                }
                if( isProductionContext() ) {
                    fMenuDecorator = new ContextMenuDecorator( getHtmlPanel().getContextMenuBuilder() );
                    fMenuDecorator.addAction( new RtwActionFactory( documentId ) );
                    getHtmlPanel().setHtmlContextMenuBuilder( fMenuDecorator );
                }
            }
        } );
    }

    /**
     * Only for this component type are the ready-signal handler and the context-menu decorator
     * installed, so with other types fScriptBridgeReady is never set by this class.
     */
    private boolean isProductionContext() {
        return fHtmlComponent instanceof MJHtmlPanel;
    }

    private MJHtmlPanel getHtmlPanel() {
        assert isProductionContext();
        return ((MJHtmlPanel)fHtmlComponent);
    }


    private void assertNotDisposed() {
        if( fDisposed ) {
            throw new IllegalStateException( "This ReportBrowser is already disposed" );
        }
    }

    /**
     * Adding to a set is a no-op for a browser already registered. A disposed browser throws
     * before anything is scheduled.
     */
    private void initAndInvoke( @NotNull final Runnable runnable ) {
        assertNotDisposed();
        sInstances.add( this );
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            @Override  public void run() {
                initHtmlComponentIfNecessary();
                runnable.run();
            }
        } );
    }

    /**
     * Event dispatch thread only. The "rb" handler sets the ready flag and runs queued scripts
     * when the page asks for the "ready" command. The browser's "NewBrowserActions" group is
     * removed whenever the component supplies actions.
     */
    private void initHtmlComponentIfNecessary() {
        if( fHtmlComponent == null ) {
            fHtmlComponent = HtmlComponentFactory.buildHtmlComponent( sHtmlComponentType );
            if( isProductionContext() ) {
                getHtmlPanel().addRequestHandler( new CustomProtocolRequestHandler( "rb" ) {
                    @Override
                    protected void handleMatchedRequest( BrowserRequest request, CustomProtocolUrl url ) {
                        if( "ready".equals( url.getCommand() ) ) {
                            synchronized( fMutex ) {
                                fScriptBridgeReady = true;
                            }
                            runPendingEvalTasks();
                        }
                    }
                } );
            }
            if( fHtmlComponent.getBrowserSuppliedActions() != null ) {
                fHtmlComponent.getBrowserSuppliedActions().removeHtmlActionGroup( "NewBrowserActions" );
            }
            // Clears the view of a previous, disposed component after a rebuild before the new one
            // is added.
            fFrame.getContentPane().removeAll();
            fFrame.getContentPane().add( fHtmlComponent.getComponent() );
        }
    }

    /**
     * Detaches the queue under the lock and runs it outside, in arrival order. Each exception is
     * logged so one failing task does not stop the rest. Tasks arriving after the flag is set run
     * directly instead of being queued.
     */
    private void runPendingEvalTasks() {
        Queue<Runnable> tasks;
        synchronized( fMutex ) {
            assert fScriptBridgeReady;
            tasks = fEvalTasks;
            fEvalTasks = null;
        }
        if( tasks != null ) {
            for( Runnable task : tasks ) {
                try {
                    task.run();
                } catch( Exception e ) {
                    Log.logException( e );
                }
            }
        }
    }

    public static void setHtmlComponentType( String type ) {
        // Case-insensitive through English-locale upper-casing, which keeps locale-specific
        // mappings such as the Turkish dotless i out; an unknown name throws
        // IllegalArgumentException from valueOf.
        sHtmlComponentType = HtmlComponentFactory.HtmlComponentType.valueOf( type.toUpperCase(Locale.ENGLISH) );
    }

    public static String getHtmlComponentType() {
        return sHtmlComponentType.name();
    }

    /**
     * Asks the page for the context under the mouse as JSON and turns it into up to three menu
     * actions: open in editor, highlight generated code, and clear highlights.
     */
    private class RtwActionFactory implements ActionFactory {
        /**
         * Type token that makes Gson produce Map<String, Object>; Gson parses JSON numbers as
         * Double, hence the Number casts below.
         */
        private final Type fMapType = new TypeToken<Map<String, Object>>(){}.getType();
        private final Gson fGson;
        private final int fDocumentId;

        RtwActionFactory( int documentId ) {
            fDocumentId = documentId;
            fGson = new Gson();
        }

        @Override
        public void createAction( final ParameterRunnable<List<Action>> receiver ) {
            fHtmlComponent.executeScript( "RangeHighlighter.getMouseContext(true);",
                                          new HtmlDataListener<String>() {
                                              @Override public void dataRetrieved( final String data ) {
                                                  // The menu is built on the event dispatch thread
                                                  // whatever thread delivers the script result.
                                                  MJUtilities.runOnEventDispatchThread( new Runnable() {
                                                          @Override public void run() {
                                                              List<Action> actions = new LinkedList<Action>();
                                                              final Map<String, Object> dataMap = fGson.fromJson( data, fMapType );
                                                              // With no "script" value the list stays empty, but
                                                              // the receiver is still called so the decorator can
                                                              // finish waiting.
                                                              if( dataMap != null && dataMap.get( "script" ) != null ) {
                                                                  // If there is a line number, create an action for revealing in editor
                                                                  if( dataMap.containsKey( "line" ) && ((Number)dataMap.get( "line" )).intValue() > 0 ) {
                                                                      actions.add( new MJAbstractAction( CoderResources.getString( "report.contextMenu.openInEditor" ) ) {
                                                                          @Override public void actionPerformed( ActionEvent event ) {
                                                                              CodeGenerationUtils.runVoidMatlabFunction( "emlcprivate", false, null, null, "irOpenToLine", dataMap.get( "script" ).toString(), dataMap.get( "line" ) );
                                                                          }
                                                                      } );
                                                                  }

                                                                  // If the script is off the path, create an action for RTW highlighting
                                                                  if( !isScriptOnPath( dataMap.get( "script" ).toString() ) && dataMap.get( "line" ) != null ) {
                                                                      actions.add( new MJAbstractAction( CoderResources.getString( "report.contextMenu.rtwHighlightCode" ) ) {
                                                                          @Override public void actionPerformed( ActionEvent event ) {
                                                                              invokeMatlabHandler( ((Number)dataMap.get( "line" )).intValue() - 1 );
                                                                          }
                                                                      } );
                                                                  }

                                                                  // If this a report in the editor, create an action for clearing highlights
                                                                  if( dataMap.containsKey( "oneditor" ) && dataMap.get( "oneditor" ) == Boolean.valueOf( true ) && dataMap.get( "highlight" ) != null ) {
                                                                      // Offered only when the page reports "oneditor" as
                                                                      // true and a "highlight" value is present; it clears
                                                                      // every range highlight in the page.
                                                                      actions.add( new MJAbstractAction( CoderResources.getString( "report.contextMenu.clearHighlights" ) ) {
                                                                          @Override public void actionPerformed( ActionEvent event ) {
                                                                              fHtmlComponent.executeScript( "RangeHighlighter.clear();" );
                                                                          }
                                                                      } );
                                                                  }
                                                              }
                                                              // Always called exactly once per request, with an
                                                              // empty list when nothing applies.
                                                              receiver.run( actions );
                                                          }
                                                      }
                                                  );
                                              }
                                          } );
        }

        private void invokeMatlabHandler( int line ) {
            // Forwards this browser's document id together with the zero-based line.
            CodeGenerationUtils.runVoidMatlabFunction( "sfprivate", false, null, null, "eml_man", "rtw_highlight_code", fDocumentId, line );
        }

        private boolean isScriptOnPath( @NotNull String scriptName ) {
            // If a script is not in the MATLAB path, the script path has a # prepended.
            return !scriptName.startsWith( "#" );
        }
    }

    /**
     * Callback based, so a factory may deliver its actions later, after the menu has already been
     * returned.
     */
    private interface ActionFactory {
        void createAction( ParameterRunnable<List<Action>> receiver );
    }

    /**
     * Wraps another menu builder: it builds the delegate's menu, then appends each factory's
     * actions after a separator as they arrive.
     */
    private static class ContextMenuDecorator implements HtmlContextMenuBuilder {

        private final HtmlContextMenuBuilder fDelegate;
        private final List<ActionFactory> fCustomActions;

        ContextMenuDecorator( @NotNull HtmlContextMenuBuilder delegate ) {
            fDelegate = delegate;
            fCustomActions = new LinkedList<ActionFactory>();
        }

        void addAction( ActionFactory f ) {
            fCustomActions.add( f );
        }

        @Override
        public JPopupMenu buildContextMenu( HtmlActions actions, ContextMenuTargetData targetData ) {
            final JPopupMenu menu = fDelegate.buildContextMenu( actions, targetData );
            // A null menu or an empty factory list returns the delegate's menu unchanged.
            if( menu != null && !fCustomActions.isEmpty() ) {
                // Tracks factories that have not answered yet. Because this is a set, a factory
                // added twice counts once.
                final Set<ActionFactory> pendingFactories = new HashSet<ActionFactory>( fCustomActions );
                final Holder dummyPopupMenuHolder = new Holder();
                for( final ActionFactory f : fCustomActions ) {
                    f.createAction( new ParameterRunnable<List<Action>>() {
                            @Override
                            public void run( List<Action> actions ) {
                                pendingFactories.remove( f );
                                if( actions != null && !actions.isEmpty() ) {
                                    menu.addSeparator();
                                    for( Action action : actions ) {
                                        menu.add( action );
                                    }
                                }
                                // Callbacks that answer synchronously, during the loop, find the
                                // holder empty and skip flushing; the check after the loop covers
                                // them.
                                if( dummyPopupMenuHolder.get() != null && pendingFactories.isEmpty() ) {
                                    ((DummyPopupMenu)dummyPopupMenuHolder.get()).flushTasks();
                                }
                        }
                    } );
                }

                DummyPopupMenu dummyPopupMenu = new DummyPopupMenu( menu );
                dummyPopupMenuHolder.set( dummyPopupMenu );
                // If every factory has already answered, the queue of the deferring menu is empty
                // and the real, complete menu is returned.
                if( pendingFactories.isEmpty() ) {
                    dummyPopupMenu.flushTasks();
                } else {
                    // Otherwise the caller gets the deferring menu, and the last callback flushes
                    // it so the real menu appears.
                    return dummyPopupMenu;
                }
            }

            return menu;
        }
    }

    /**
     * Stand-in menu that defers showing the actual menu until all custom actions have been added.
     */
    private static class DummyPopupMenu extends MJPopupMenu {

        private final JPopupMenu fActualMenu;
        /**
         * Show requests made before all actions arrived, replayed by flushTasks.
         */
        private final Queue<Runnable> fTasks;
        private boolean fReady;

        private DummyPopupMenu( JPopupMenu actualMenu ) {
            super();
            fActualMenu = actualMenu;
            fTasks = new LinkedList<>();
        }

        @Override
        public void show( final Component invoker, final int x, final int y ) {
            runOrQueue( new Runnable() {
                @Override
                public void run() {
                    fActualMenu.show( invoker, x, y );
                }
            } );
        }

        private void runOrQueue( Runnable task ) {
            if( fReady ) {
                task.run();
            } else {
                fTasks.offer( task );
            }
        }

        void flushTasks() {
            // The flag is set before the replay, so show calls made from now on run at once. The
            // queue is cleared so no request is replayed twice.
            fReady = true;
            for( Runnable task : fTasks ) {
                task.run();
            }
            fTasks.clear();
        }

    }


}
