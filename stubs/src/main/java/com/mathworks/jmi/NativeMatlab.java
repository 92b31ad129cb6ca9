package com.mathworks.jmi;

import com.mathworks.services.message.MWMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * Stand-in for the host engine's native side of the Java bridge: the class NativeMatlab and the
 * native library behind it (in no part). It is no engine. One "engine thread" takes the messages
 * that MatlabLooper hands over, one at a time, accepts every evaluation and answers "no output":
 * a RESULT reply with status EXECUTION_SUCCESS at the base prompt and an empty result (a captured
 * "disp(cd)" prints the current folder, which cd changes, NativeCurrentFolder; the report generator's
 * "rptgen.getAppRoot" answers the engine's root; getpref/setpref expressions work on the engine's
 * preference store, NativePreferences; the block finder's findslobj searches the models of
 * NativeSimulink, the requirements browser's rm functions NativeRequirements; the job monitor's update provider, NativeJobMonitor; the cluster toolbox's
 * start-up and configuration validator, NativeConfigValidation; open, a file in the editor; web, a bare edit and ver, which
 * open the desktop's tools or list the installation's products, NativeDesktopTools). It keeps the
 * lines it was asked to evaluate (evaluated()), so that a test can see what reached it. Interest
 * registrations get their INTEREST_REPLY (event id REGISTER_INTEREST); later events only for breakpoints and the path (Debugger). Once started with the desktop, it
 * also makes the callbacks the native side makes into the Command Window when it returns to the
 * prompt, and on "exit"/"quit" it asks Java whether it may quit (Matlab.matlabQuitting) and ends
 * the process. Licence checks are refused.
 */
public class NativeMatlab {

    private static final LinkedBlockingQueue<Runnable> sQueue = new LinkedBlockingQueue<Runnable>();
    private static Thread sMatlabThread;
    private static boolean sDesktop;
    private static int sNextInterest = 1;
    private static final List<String> sEvaluated = new CopyOnWriteArrayList<String>() {
        /** A part of the list is a copy, so that a reader's later look at it meets no line added since. */
        @Override
        public List<String> subList(int from, int to) {
            final List<String> all = java.util.Arrays.asList(toArray(new String[0]));
            return new ArrayList<String>(all.subList(from, to));
        }
    };

    /** Where a lab's command window output goes while a pool runs (null when none). */
    private static java.io.Writer[] sLabCmdWin;

    /** A lab's command window writes its output and errors to these writers from now on. */
    public static synchronized void nativeLabCmdWinSetup(java.io.Writer out, java.io.Writer err) {
        sLabCmdWin = new java.io.Writer[] {out, err};
    }

    /** The lab's command window output goes back to the process's own streams. */
    public static synchronized void nativeLabCmdWinRemove() {
        sLabCmdWin = null;
    }

    /** The lines evaluated so far (EVAL and FEVAL), oldest first. */
    public static List<String> evaluated() {
        return sEvaluated;
    }

    /**
     * Start the engine stand-in: its engine thread, then tell Java that the engine is available (as
     * the engine does at start-up). With desktop true it also answers the Command Window's
     * prompt callbacks.
     */
    public static synchronized void startEngine(boolean desktop) {
        sDesktop = desktop;
        ensureThread();
        Debugger.loadPath();
        try {
            Method available = Matlab.class.getDeclaredMethod("setMatlabAvailable",
                boolean.class, int.class, int.class, String.class);
            available.setAccessible(true);
            available.invoke(null, Boolean.TRUE, Integer.valueOf(Matlab.COMMERCIAL), Integer.valueOf(63),
                System.getProperty("host.root", System.getProperty("user.dir")));
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the engine available", e);
        }
    }

    /** Whether the engine was started with its desktop (startEngine(true)). */
    public static synchronized boolean desktopRequestedAtStartup() {
        return sDesktop;
    }

    private static synchronized void ensureThread() {
        if (sMatlabThread == null) {
            sMatlabThread = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            sQueue.take().run();
                        } catch (InterruptedException e) {
                            return;
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "Engine (stand-in)");
            sMatlabThread.setDaemon(true);
            sMatlabThread.start();
        }
    }

    // ---------------------------------------------------------------- called by MatlabLooper

    static void sendMatlabMessage(final MWMessage message, final Object replyHandler) {
        ensureThread();
        sQueue.add(new Runnable() {
            public void run() {
                evaluate(message, replyHandler);
            }
        });
    }

    static void postMatlabRequest(Runnable request) {
        ensureThread();
        sQueue.add(request);
    }

    static void interruptMatlab(MWMessage message) {
        switch (message.getType()) {
            case Matlab.GET_CWD:
                message.addData(Matlab.RESULT_STR, NativeCurrentFolder.cwd());
                break;
            case Matlab.JAVA_SUPPORT_QUERY:
                // Java, AWT and Swing are on; the desktop only when started with it.
                String symbol = (String) message.findData(Matlab.STRING_STR, String.class);
                boolean on = !"Desktop".equals(symbol) || sDesktop;
                message.addData(Matlab.RESULT_STR, Boolean.valueOf(on));
                break;
            case Matlab.MAX_TAB_COMPLETIONS:
                message.addData(Matlab.RESULT_STR, Integer.valueOf(-1));
                break;
            default:
                // INTERRUPT: nothing runs long enough here to be interrupted.
                break;
        }
    }

    /** Java code for the engine thread: runs on the stand-in's engine thread (at once when called there). */
    public static <T> FutureTask<T> runOnMatlabThread(Callable<T> work) {
        FutureTask<T> task = new FutureTask<T>(work);
        if (nativeIsMatlabThread()) {
            task.run();
        } else {
            ensureThread();
            sQueue.add(task);
        }
        return task;
    }

    static Object sendThreadMessage(final MWMessage message) throws Exception {
        if (nativeIsMatlabThread()) {
            return send(message);
        }
        ensureThread();
        FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
            public Object call() {
                return send(message);
            }
        });
        sQueue.add(task);
        return task.get();
    }

    // ---------------------------------------------------------------- the evaluation loop

    private static void evaluate(MWMessage message, Object replyHandler) {
        switch (message.getType()) {
            case Matlab.EVAL:
            case Matlab.FEVAL: {
                String command = (String) message.findData(Matlab.STRING_STR, String.class);
                Object[] args = (Object[]) message.findData(Matlab.ARGUMENTS_STR, Object[].class);
                sEvaluated.add(String.valueOf(command));
                if (isExit(command, args)) {
                    quit();
                }
                Integer flags = (Integer) message.findData(Matlab.FLAGS_STR, Integer.class);
                boolean capture = flags != null && (flags.intValue() & Matlab.CAPTURE_OUTPUT) != 0;
                Object result = message.getType() == Matlab.EVAL || capture ? "" : null;
                // The engine's current folder (NativeCurrentFolder, as GET_CWD gives it): a
                // captured "disp(cd)", as MatlabPath asks for it, prints that folder.
                if (capture && "disp(cd)".equals(String.valueOf(command).trim())) {
                    result = NativeCurrentFolder.cwd() + "\n";
                }
                // A streamed evaluation may bring a message whose result is the buffer to write
                // the output into: it comes back, locked and empty (no output).
                MWMessage intermediate = (MWMessage) message.findData(Matlab.RESULT_STR, MWMessage.class);
                if (replyHandler != null && intermediate != null
                        && intermediate.findData(Matlab.RESULT_STR, LeesCharBuffer.class) != null) {
                    LeesCharBuffer buffer = (LeesCharBuffer) intermediate.findData(Matlab.RESULT_STR, LeesCharBuffer.class);
                    try {
                        buffer.lock();
                    } catch (InterruptedException e) {
                        return;
                    }
                    result = buffer;
                }
                // The workspace browser's questions: the variables of the base workspace.
                int status = Matlab.EXECUTION_SUCCESS;
                Object workspaceAnswer;
                try {
                    workspaceAnswer = NativeWorkspace.answer(command, args);
                } catch (IllegalArgumentException e) {
                    status = Matlab.RUNTIME_ERROR;
                    workspaceAnswer = e.getMessage();
                }
                if (workspaceAnswer != null) {
                    result = workspaceAnswer;
                }
                // cd changes the current folder; a typed cd to a folder that does not exist prints the
                // error, a typed cd or pwd alone prints the current folder.
                try {
                    Object folderAnswer = NativeCurrentFolder.answer(command, args);
                    result = folderAnswer != null ? folderAnswer : result;
                    if (args == null && String.valueOf(command).trim().matches("cd|pwd")) {
                        NativeCurrentFolder.print(intermediate, NativeCurrentFolder.cwd());
                    }
                } catch (IllegalArgumentException e) {
                    status = Matlab.RUNTIME_ERROR;
                    result = e.getMessage();
                    NativeCurrentFolder.print(intermediate, e.getMessage());
                }
                // The older cluster worker's task function.
                NativeDistcompTask.answer(command, args);
                // The cluster toolbox's start-up and its configuration validator.
                Object validationAnswer = NativeConfigValidation.answer(command, args);
                if (validationAnswer != null) {
                    result = validationAnswer;
                }
                // The cluster toolbox's configurations (the configurations manager's calls).
                Object configurationAnswer = NativeParallelConfigurations.answer(command, args);
                if (configurationAnswer != null) {
                    result = configurationAnswer;
                }
                // The curve fitting tool's databases.
                Object curveFitAnswer = NativeCurveFitting.answer(command, args);
                if (curveFitAnswer != null) {
                    result = curveFitAnswer;
                }
                // The distribution fitting tool's databases.
                Object distributionFitAnswer = NativeDistributionFitting.answer(command, args);
                if (distributionFitAnswer != null) {
                    result = distributionFitAnswer;
                }
                // The time-series tools' preprocessing objects.
                Object timeSeriesAnswer = NativeTimeSeries.answer(command, args);
                if (timeSeriesAnswer != null) {
                    result = timeSeriesAnswer;
                }
                // The optimization tool's runs and the bit error rate tool's curves.
                Object toolAnswer = NativeOptimization.answer(command, args);
                toolAnswer = toolAnswer != null ? toolAnswer : NativeCommunications.answer(command, args);
                if (toolAnswer != null) {
                    result = toolAnswer;
                }
                // Basic Fitting's and Data Statistics' basicfitdatastat.
                Object basicFitAnswer = NativeBasicFitting.answer(command, args);
                result = basicFitAnswer != null ? basicFitAnswer : result;
                // GUIDE's figure layouts: their figures and controls.
                Object guideAnswer = NativeGuide.answer(command, args);
                result = guideAnswer != null ? guideAnswer : result;
                // The code generation app's device details.
                Object coderAnswer = NativeCoder.hardwareDetails(command, args, (Integer) message.findData(Matlab.NLHS_STR, Integer.class));
                result = coderAnswer != null ? coderAnswer : result;
                // The block finder's searches in the block-diagram add-on's models.
                try {
                    Object simulinkAnswer = NativeSimulink.answer(command, args);
                    simulinkAnswer = simulinkAnswer != null ? simulinkAnswer : NativeBlockDiagramTools.answer(command, args);
                    simulinkAnswer = simulinkAnswer != null ? simulinkAnswer : NativeRequirements.answer(command, args);
                    if (simulinkAnswer != null) {
                        result = simulinkAnswer;
                    }
                    // The compiler: "mcc ..." hands on to the installation's compiler program.
                    Object compilerAnswer = NativeCompiler.answer(command, args);
                    result = compilerAnswer != null ? compilerAnswer : result;
                } catch (IllegalArgumentException e) {
                    status = Matlab.RUNTIME_ERROR;
                    result = e.getMessage();
                }
                // The preference panels' getpref/setpref expressions, on the engine's preference store.
                Object preferencesAnswer = NativePreferences.answer(command, args);
                if (preferencesAnswer != null) {
                    result = preferencesAnswer;
                }
                // The desktop's tools that web and a bare edit open.
                if (NativeDesktopTools.open(command, args) != null) {
                    result = "";
                }
                String debuggerOutput;
                try {
                    debuggerOutput = Debugger.evaluate(String.valueOf(command));
                } catch (IllegalArgumentException e) {
                    status = Matlab.RUNTIME_ERROR;
                    debuggerOutput = e.getMessage();
                    NativeCurrentFolder.print(intermediate, e.getMessage());
                }
                if (debuggerOutput != null && result instanceof String) {
                    result = debuggerOutput;
                }
                if ("clc".equals(String.valueOf(command).trim())) {
                    Debugger.clearCommandWindow();
                }
                if ("savepath".equals(command)) {
                    result = Debugger.savepath(args);
                }
                if ("visdiff".equals(command) && args != null && args.length >= 2 && !(result instanceof LeesCharBuffer)) {
                    result = visdiff(String.valueOf(args[0]), String.valueOf(args[1]));
                }
                // No answer replaces a typed command's output buffer: the Command Window waits for it.
                Object typed = intermediate == null ? null : intermediate.findData(Matlab.RESULT_STR, LeesCharBuffer.class);
                reply(replyHandler, status, typed != null ? typed : result);
                if (sQueue.isEmpty()) {
                    backAtPrompt();
                }
                break;
            }
            case Matlab.SEND: {
                Object result = send(message);
                reply(replyHandler, Matlab.EXECUTION_SUCCESS, result);
                break;
            }
            case Matlab.REGISTER_INTEREST: {
                if (replyHandler != null) {
                    MWMessage interestReply = new MWMessage(Matlab.INTEREST_REPLY);
                    interestReply.addData(Matlab.FAMILYID_STR, message.findData(Matlab.FAMILYID_STR, Integer.class));
                    interestReply.addInteger(Matlab.INTEREST_STR, sNextInterest++);
                    interestReply.addInteger(Matlab.EVENTID_STR, Matlab.REGISTER_INTEREST);
                    MatlabLooper.replyReceived(replyHandler, interestReply);
                    Integer eventId = (Integer) message.findData(Matlab.EVENTID_STR, Integer.class);
                    Integer family = (Integer) message.findData(Matlab.FAMILYID_STR, Integer.class);
                    Debugger.interested(family, eventId, sNextInterest - 1, replyHandler);
                }
                break;
            }
            default:
                // UNREGISTER_INTEREST, SET_WINDOW_SIZE, POST_KEY: accepted, no reply.
                break;
        }
    }

    private static Object send(MWMessage message) {
        Integer cmd = (Integer) message.findData(Matlab.CMD_STR, Integer.class);
        int sub = cmd == null ? Matlab.MT_FEVAL : cmd.intValue();
        Object[] args = (Object[]) message.findData(Matlab.ARGUMENTS_STR, Object[].class);
        switch (sub) {
            case Matlab.MT_FEVAL:
                sEvaluated.add(String.valueOf(message.findData(Matlab.STRING_STR, String.class)));
                if (isExit((String) message.findData(Matlab.STRING_STR, String.class), args)) {
                    quit();
                }
                // An evaluated "path" or "matlabpath" answers the search path (the project tool's path
                // analyzer, the file utilities), "cd" the current folder, which cd changes.
                if ("eval".equals(message.findData(Matlab.STRING_STR, String.class)) && args != null
                        && args.length == 1 && ("path".equals(args[0]) || "matlabpath".equals(args[0]))) {
                    return Debugger.pathString();
                }
                Object folderAnswer = NativeCurrentFolder.answer((String) message.findData(Matlab.STRING_STR, String.class), args);
                if (folderAnswer != null) {
                    return folderAnswer;
                }
                Object curveFitAnswer = NativeCurveFitting.answer((String) message.findData(Matlab.STRING_STR, String.class), args);
                if (curveFitAnswer != null) {
                    return curveFitAnswer;
                }
                // The template comparison's archives, the project archive's unpacking, the preference workers' getpref/setpref, the block-diagram tools.
                String function = (String) message.findData(Matlab.STRING_STR, String.class);
                Object toolAnswer = NativeComparisons.answer(function, args);
                toolAnswer = toolAnswer != null ? toolAnswer : NativeProjectPackaging.answer(function, args);
                toolAnswer = toolAnswer != null ? toolAnswer : NativePreferences.answer(function, args);
                toolAnswer = toolAnswer != null ? toolAnswer : NativeBlockDiagramTools.answer(function, args);
                if (toolAnswer != null) {
                    return toolAnswer;
                }
                if (Debugger.projectPath(function, args)) {
                    return null;
                }
                // The project tool's dependency analysis.
                Object dependencyAnswer = NativeDependencyAnalysis.answer((String) message.findData(Matlab.STRING_STR, String.class), args);
                if (dependencyAnswer != null) {
                    return dependencyAnswer;
                }
                // ver: the products of the installation.
                Object productsAnswer = NativeDesktopTools.answer((String) message.findData(Matlab.STRING_STR, String.class));
                if (productsAnswer != null) {
                    return productsAnswer;
                }
                // The report generator's app root is the engine's root.
                if ("rptgen.getAppRoot".equals(message.findData(Matlab.STRING_STR, String.class))) {
                    return Matlab.matlabRoot();
                }
                // genvarname: a valid variable name back unchanged, another made into one (the project's shortcut names).
                if ("genvarname".equals(function) && args != null && args.length == 1 && args[0] instanceof String) {
                    return genvarname((String) args[0]);
                }
                Object distributionFitAnswer = NativeDistributionFitting.answer((String) message.findData(Matlab.STRING_STR, String.class), args);
                if (distributionFitAnswer != null) {
                    return distributionFitAnswer;
                }
                // The cluster toolbox's start-up and its configuration validator.
                Object validationAnswer = NativeConfigValidation.answer((String) message.findData(Matlab.STRING_STR, String.class), args);
                if (validationAnswer != null) {
                    return validationAnswer;
                }
                // The job monitor's update provider.
                Object jobMonitorAnswer = NativeJobMonitor.answer((String) message.findData(Matlab.STRING_STR, String.class), args);
                if (jobMonitorAnswer != null) {
                    return jobMonitorAnswer;
                }
                // The time-series import table, the neural network manager's data, instrument properties.
                toolAnswer = NativeTimeSeries.answer(function, args);
                toolAnswer = toolAnswer != null ? toolAnswer : NativeNeuralNetwork.answer(function, args);
                Integer outputs = (Integer) message.findData(Matlab.NLHS_STR, Integer.class);
                toolAnswer = toolAnswer != null ? toolAnswer : NativeInstrument.answer(function, args, outputs == null ? 1 : outputs.intValue());
                if (toolAnswer != null) {
                    return toolAnswer;
                }
                // The plot tools' selection manager of a figure, and the figure's Java object.
                Object plotToolAnswer = plotTools(function, args);
                if (plotToolAnswer != null) {
                    return plotToolAnswer;
                }
                return NativeParallelConfigurations.answer((String) message.findData(Matlab.STRING_STR, String.class), args);
            case Matlab.MT_FIND_ALL_TAB_COMPLETIONS:
                return tabCompletions((String) message.findData(Matlab.STRING_STR, String.class));
            case Matlab.MT_FORM_TAB_COMPLETIONS:
                return "";
            case Matlab.MT_LICENSE_CHECK:
            case Matlab.MT_LICENSE_CHECKOUT:
                // Licence checks are refused.
                return new boolean[args == null ? 0 : args.length];
            default:
                return null;
        }
    }

    /**
     * The completions of the typed line's last word: the base workspace's variables and the M files
     * (without .m) of the current folder whose names start with it, sorted; none for no word.
     */
    private static String[] tabCompletions(String partial) {
        String word = partial == null ? "" : partial.replaceAll("^.*[^A-Za-z0-9_]", "");
        java.util.TreeSet<String> names = new java.util.TreeSet<String>();
        for (String name : NativeWorkspace.names()) {
            if (name.startsWith(word)) {
                names.add(name);
            }
        }
        String[] files = new java.io.File(NativeCurrentFolder.cwd()).list();
        for (String file : files == null ? new String[0] : files) {
            if (file.endsWith(".m") && file.startsWith(word)) {
                names.add(file.substring(0, file.length() - 2));
            }
        }
        return word.isEmpty() ? new String[0] : names.toArray(new String[0]);
    }

    /** The engine's keywords, which no variable may be named. */
    private static final List<String> KEYWORDS = java.util.Arrays.asList("break", "case", "catch", "classdef",
            "continue", "else", "elseif", "end", "for", "function", "global", "if", "otherwise", "parfor",
            "persistent", "return", "spmd", "switch", "try", "while");

    /**
     * genvarname of one name: a valid variable name (a letter, then letters, digits and underscores, at
     * most 63 characters, no keyword) comes back as it is; another is made into one: each other character
     * becomes an underscore, an x goes before a first character that is no letter and before a keyword,
     * and the name is cut to 63 characters.
     */
    private static String genvarname(String name) {
        String valid = name.replaceAll("[^A-Za-z0-9_]", "_");
        if (valid.isEmpty() || !Character.isLetter(valid.charAt(0)) || KEYWORDS.contains(valid)) {
            valid = "x" + valid;
        }
        return valid.length() > 63 ? valid.substring(0, 63) : new String(valid);
    }

    private static boolean isExit(String function, Object[] args) {
        if (function == null) {
            return false;
        }
        String f = function.trim();
        if (f.equals("builtin") && args != null && args.length > 0 && args[0] instanceof String) {
            f = ((String) args[0]).trim();
        }
        return f.equals("exit") || f.equals("quit");
    }

    private static void reply(Object replyHandler, int status, Object result) {
        if (replyHandler != null) {
            MWMessage reply = new MWMessage(Matlab.RESULT);
            // The bridge reads the execution status from bits 16-22 (Matlab.getExecutionStatus).
            reply.addInteger(Matlab.STATUS_STR, status << 16);
            reply.addData(Matlab.RESULT_STR, result);
            if (replyHandler.getClass().getEnclosingClass() == MatlabMCR.class
                    && replyHandler instanceof com.mathworks.services.message.MWHandler) {
                // An MCR's evaluation completes on the engine's own thread: the engine calls its
                // completion handler there, before it takes the next request.
                try {
                    Method received = com.mathworks.services.message.MWHandler.class
                        .getDeclaredMethod("messageReceived", MWMessage.class);
                    received.setAccessible(true);
                    received.invoke(replyHandler, reply);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    e.getCause().printStackTrace();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
            MatlabLooper.replyReceived(replyHandler, reply);
        }
    }

    /** The native side tells the Command Window that the engine waits at the base prompt. */
    private static void backAtPrompt() {
        if (!sDesktop) {
            return;
        }
        try {
            Class cw = Class.forName("com.mathworks.mde.cmdwin.CmdWinMLIF");
            Method inputRequested = cw.getDeclaredMethod("inputRequested", int.class);
            inputRequested.setAccessible(true);
            inputRequested.invoke(null, Integer.valueOf(Matlab.EXECUTION_SUCCESS));
        } catch (NoSuchMethodException e) {
            // This Command Window learns of the prompt from the completion reply.
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The Java object (UDDObject) and the plot tools' selection manager of each figure of the graphics layer (host.Graphics) that Java asked for. */
    private static final java.util.Map<host.Graphics.Handle, Object[]> sFigureObjects = new java.util.HashMap<host.Graphics.Handle, Object[]>();

    /**
     * The plot tools' questions about a figure (fig a figure or its number), answered on the engine
     * thread: getplottool(fig, 'selectionmanager') gives the figure's selection manager, made at the
     * first request (one per figure); javaGetHandles(fig) the figure's Java object, with the figure's
     * properties; plottoolfunc('getFigureChildrenList', object) that object's children. Null for any
     * other call.
     */
    private static Object plotTools(String function, Object[] args) {
        if ("plottoolfunc".equals(function) && args != null && args.length == 2 && "getFigureChildrenList".equals(args[0])
                && args[1] instanceof com.mathworks.jmi.bean.UDDObject) {
            List<Object> children = new ArrayList<Object>();
            for (Object child = ((com.mathworks.jmi.bean.UDDObject) args[1]).firstDown(); child != null;
                    child = ((com.mathworks.jmi.bean.TreeObject) child).right()) {
                children.add(child);
            }
            return children.toArray();
        }
        boolean manager = "getplottool".equals(function) && args != null && args.length == 2 && "selectionmanager".equals(args[1]);
        if (!manager && !("javaGetHandles".equals(function) && args != null && args.length == 1)) {
            return null;
        }
        host.Graphics.Handle figure = args[0] instanceof host.Graphics.Handle ? (host.Graphics.Handle) args[0]
                : args[0] instanceof Number ? host.Graphics.find(((Number) args[0]).doubleValue()) : null;
        if (figure == null || figure.parent != null) {
            return null;
        }
        if (!sFigureObjects.containsKey(figure)) {
            sFigureObjects.put(figure, new Object[] { new com.mathworks.jmi.bean.UDDObject(figure.properties), null });
        }
        Object[] objects = sFigureObjects.get(figure);
        if (manager && objects[1] == null) {
            objects[1] = new com.mathworks.page.plottool.SelectionManager(args[0]);
        }
        return manager ? objects[1] : new Object[] { objects[0] };
    }

    /** Ask Java whether the engine may quit; if so, end the process. */
    private static void quit() {
        int cancelled = 1;
        try {
            Method quitting = Matlab.class.getDeclaredMethod("matlabQuitting");
            quitting.setAccessible(true);
            cancelled = ((Integer) quitting.invoke(null)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cancelled == 0) {
            com.mathworks.util.event.GlobalEventManager.fireShutdown();
            System.exit(0);
        }
    }

    // ---------------------------------------------------------------- native methods called by the project

    public static boolean nativeIsMatlabThread() {
        return Thread.currentThread() == sMatlabThread;
    }

    public static void nativeKillSplashScreen() {
        // No splash screen is shown.
    }

    public static void nativeDisplayAboutBox(long handle) {
        // The engine's about box is not part of the stand-in.
    }

    /** The engine's version, "version (release)"; the setting engine.version names the one the stand-in plays. */
    public static String GetMatlabVersion() {
        return System.getProperty("engine.version", "0.0 (engine stand-in)");
    }

    public static void disableMatlabWindows() {
    }

    public static void restoreMatlabWindows() {
    }

    public static boolean processPendingEvents() {
        return false;
    }

    public static boolean processExposeEvents() {
        return false;
    }

    /** The engine keeps no file system cache or function paths here: nothing to refresh. */
    public static void nativeCallFSChange(String path, boolean existed) {
    }

    public static void nativeClearFunctionFullPath(String path) {
    }

    /** The licence keep-alive: there is no licence to keep alive (licence checks are refused). */
    public static void nativeLMKeepAlive() {
    }

    private static final Object sWaitLock = new Object();

    /**
     * The engine's wait on its engine thread: blocks until matlabNotify (or a short time passes, so
     * a caller re-checks its condition); true would mean the user asked to stop, which no one
     * asks here.
     */
    public static boolean matlabWait() throws com.mathworks.util.MatlabThreadException {
        synchronized (sWaitLock) {
            try {
                sWaitLock.wait(50);
            } catch (InterruptedException e) {
                throw new com.mathworks.util.MatlabThreadException(e.toString());
            }
        }
        return false;
    }

    /** Wakes the threads blocked in matlabWait. */
    public static void matlabNotify() {
        synchronized (sWaitLock) {
            sWaitLock.notifyAll();
        }
    }

    // ---------------------------------------------------------------- the engine's debugger

    /**
     * The engine's debugger, as far as the editor uses it: it keeps the breakpoints that dbstop
     * sets and dbclear clears, lists them for mdbstatus, tells mdbfileonpath whether a file runs
     * (its folder is the current folder, which cd changes, or on the path addpath extends), and
     * when a file with breakpoints is run by its name or run('file') it stops at the first one and
     * tells the debug observers. It also plays the engine's edit and uiopen, which open a file in
     * the editor, and profile on, off and viewer, which start and stop the Profiler client. It
     * keeps the search path that addpath, rmpath, matlabpath and the project tool's path calls change, prints it for
     * disp(matlabpath), tells the path's interests each change, opens the path tool on pathtool, writes
     * the path to a pathdef.m on savepath and reads it back at start.
     */
    static final class Debugger {
        private static final java.util.Map<String, java.util.TreeSet<Integer>> sBreakpoints =
            new java.util.HashMap<String, java.util.TreeSet<Integer>>();
        private static final List<String> sPath = new ArrayList<String>();
        /** Event ids of the breakpoint events, as the editor registers its interest in them. */
        private static final int BREAKPOINTS_ADDED = Integer.MIN_VALUE;
        private static final int BREAKPOINTS_DELETED = 536870912;
        private static final int BREAKPOINTS_ALL_CLEARED = 1073741824;
        /** Event family of the debugger's events; the path's events are family PATH_FAMILY. */
        private static final int DEBUG_FAMILY = 1;
        private static final int PATH_FAMILY = 2;
        private static final int PATH_CHANGED = Integer.MIN_VALUE;
        /** The registered interests: event id, interest id, reply handler, family. */
        private static final List<Object[]> sInterests = new ArrayList<Object[]>();

        /** The registered interests (a copy), for the answer classes that send events. */
        static synchronized List<Object[]> interests() {
            return new ArrayList<Object[]>(sInterests);
        }

        static synchronized void interested(Integer family, Integer eventId, int interestId, Object replyHandler) {
            if (eventId != null) {
                sInterests.add(new Object[] {eventId, Integer.valueOf(interestId), replyHandler, family});
            }
        }

        /** clc: the engine tells the Command Window's handler (its interest in family 5) to clear, status -1. */
        private static void clearCommandWindow() {
            for (Object[] interest : interests()) {
                if (Integer.valueOf(5).equals(interest[3]) && interest[2] instanceof com.mathworks.services.message.MWHandler) {
                    MWMessage event = new MWMessage(Matlab.INTEREST_REPLY);
                    event.addInteger(Matlab.FAMILYID_STR, 5);
                    event.addInteger(Matlab.STATUS_STR, -1);
                    try {
                        Method received = com.mathworks.services.message.MWHandler.class
                            .getDeclaredMethod("messageReceived", MWMessage.class);
                        received.setAccessible(true);
                        received.invoke(interest[2], event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /** The path as the engine's matlabpath gives it: the folders, each followed by the separator. */
        private static String pathString() {
            StringBuilder path = new StringBuilder();
            for (String folder : sPath) {
                path.append(folder).append(java.io.File.pathSeparator);
            }
            return path.toString();
        }

        /** Tells the path's interests the new path, and the event manager's listeners the path change. */
        private static void pathChanged() {
            NativeCurrentFolder.pathChanged();
            for (Object[] interest : sInterests) {
                if (((Integer) interest[0]).intValue() == PATH_CHANGED && Integer.valueOf(PATH_FAMILY).equals(interest[3])) {
                    MWMessage event = new MWMessage(Matlab.INTEREST_REPLY);
                    event.addInteger(Matlab.INTEREST_STR, ((Integer) interest[1]).intValue());
                    event.addInteger(Matlab.EVENTID_STR, PATH_CHANGED);
                    event.addData(Matlab.STRING_STR, pathString());
                    MatlabLooper.replyReceived(interest[2], event);
                }
            }
        }

        /**
         * The project tool's path calls: addPathNoException puts the folders (every argument but
         * the last, which joins them) in front of the path, removePathNoWarning takes its arguments off.
         */
        static synchronized boolean projectPath(String function, Object[] args) {
            boolean add = "matlab.internal.project.util.addPathNoException".equals(function);
            if (!add && !"matlab.internal.project.util.removePathNoWarning".equals(function)) {
                return false;
            }
            List<String> folders = new ArrayList<String>();
            for (int i = 0; i < args.length - (add ? 1 : 0); i++) {
                folders.add(String.valueOf(args[i]));
            }
            sPath.removeAll(folders);
            if (add) {
                sPath.addAll(0, folders);
            }
            pathChanged();
            return true;
        }

        /** The pathdef.m that the path was read from at start; null if none. */
        private static java.io.File sPathdef;

        /** savepath(file): the path written as a pathdef.m (no file: the one read at start, else the preference folder's); 0 once written, else 1. */
        static synchronized double[] savepath(Object[] args) {
            java.io.File file = args != null && args.length > 0 ? new java.io.File(String.valueOf(args[0]))
                    : sPathdef != null ? sPathdef : new java.io.File(com.mathworks.util.FileUtils.getPreferencesDirectory(), "pathdef.m");
            StringBuilder text = new StringBuilder("function p = pathdef\np = [...\n");
            for (String folder : sPath) {
                text.append("'").append(folder.replace("'", "''")).append(java.io.File.pathSeparator).append("', ...\n");
            }
            try {
                java.nio.file.Files.write(file.toPath(), text.append("];\n").toString().getBytes("UTF-8"));
                return new double[] {0};
            } catch (java.io.IOException e) {
                return new double[] {1};
            }
        }

        /** At start the path of the saved pathdef.m, the start folder's or else the preference folder's, if there is one. */
        static synchronized void loadPath() {
            java.io.File file = new java.io.File(System.getProperty("user.dir"), "pathdef.m");
            file = file.isFile() ? file : new java.io.File(com.mathworks.util.FileUtils.getPreferencesDirectory(), "pathdef.m");
            try {
                List<String> folders = strings(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
                sPath.clear();
                for (String folder : folders) {
                    sPath.add(folder.substring(0, folder.length() - java.io.File.pathSeparator.length()));
                }
                sPathdef = file;
            } catch (java.io.IOException e) {
                // No saved path: the path stays as it is.
            }
        }

        /** The folder and, for genpath, every folder below it. */
        private static void addFolders(java.io.File folder, boolean below, List<String> out) {
            out.add(folder.getPath());
            java.io.File[] children = below ? folder.listFiles() : null;
            if (children != null) {
                java.util.Arrays.sort(children);
                for (java.io.File child : children) {
                    if (child.isDirectory()) {
                        addFolders(child, true, out);
                    }
                }
            }
        }

        /** Sends the event to every interest registered for it; for breakpoints, one entry per line. */
        private static void notify(int eventId, String file, Integer line) {
            MWMessage[] entries = new MWMessage[0];
            if (line != null) {
                MWMessage entry = new MWMessage(Matlab.INTEREST_REPLY);
                entry.addData(Matlab.STRING_STR, file);
                entry.addInteger("lineno", line.intValue());
                entry.addData("value", "");
                entries = new MWMessage[] {entry};
            }
            for (Object[] interest : sInterests) {
                if (((Integer) interest[0]).intValue() == eventId && !Integer.valueOf(PATH_FAMILY).equals(interest[3])) {
                    MWMessage event = new MWMessage(Matlab.INTEREST_REPLY);
                    event.addInteger(Matlab.INTEREST_STR, ((Integer) interest[1]).intValue());
                    event.addInteger(Matlab.EVENTID_STR, eventId);
                    event.addData(Matlab.RESULT_STR, entries);
                    MatlabLooper.replyReceived(interest[2], event);
                }
            }
        }
        private static final java.util.regex.Pattern TRY =
            java.util.regex.Pattern.compile("\\s*try[\\s,]+(.*?)catch[\\s,]+(.*?)[\\s,;]*end\\s*;?\\s*", java.util.regex.Pattern.DOTALL);
        private static final java.util.regex.Pattern CALL =
            java.util.regex.Pattern.compile("\\s*(\\w+)\\s*\\((.*)\\)\\s*;?\\s*", java.util.regex.Pattern.DOTALL);

        /** The output of a debugger command, or null when the command is none. */
        static synchronized String evaluate(String command) {
            java.util.regex.Matcher t = TRY.matcher(command);
            if (t.matches()) {
                // try call; catch fallback; end: the call is run, and the fallback when the call errs.
                try {
                    return evaluate(t.group(1));
                } catch (IllegalArgumentException e) {
                    return evaluate(t.group(2));
                }
            }
            if (command.trim().equals("disp(matlabpath)")) {
                return pathString() + "\n";
            }
            java.util.regex.Matcher m = CALL.matcher(command);
            String function = m.matches() ? m.group(1) : command.trim();
            List<String> args = m.matches() ? strings(m.group(2)) : Collections.<String>emptyList();
            if (function.equals("dbstop") && args.size() >= 2) {
                Integer line = Integer.valueOf(args.get(1).replaceAll("@.*", ""));
                breakpoints(args.get(0)).add(line);
                notify(BREAKPOINTS_ADDED, new java.io.File(args.get(0)).getAbsolutePath(), line);
                return "";
            } else if (function.equals("dbclear") && args.size() >= 2) {
                Integer line = Integer.valueOf(args.get(1).replaceAll("@.*", ""));
                breakpoints(args.get(0)).remove(line);
                notify(BREAKPOINTS_DELETED, new java.io.File(args.get(0)).getAbsolutePath(), line);
                return "";
            } else if (function.equals("dbclear all")) {
                sBreakpoints.clear();
                notify(BREAKPOINTS_ALL_CLEARED, null, null);
                return "";
            } else if (function.equals("mdbstatus") && args.size() == 1) {
                StringBuilder status = new StringBuilder();
                for (Integer line : breakpoints(args.get(0))) {
                    status.append(line).append('\u0001').append('\u0001').append('0').append('\u0001').append(';');
                }
                return status.toString();
            } else if (function.equals("mdbfileonpath") && args.size() == 1) {
                java.io.File file = new java.io.File(args.get(0)).getAbsoluteFile();
                String folder = file.getParent();
                boolean runs = file.isFile() && (folder.equals(new java.io.File(NativeCurrentFolder.cwd()).getAbsolutePath())
                        || sPath.contains(folder));
                return file.getPath() + "\n" + (runs ? 1 : 0) + "\n";
            } else if (function.equals("addpath")) {
                // The folders (genpath: with the folders below them) go in front, or after the
                // path with '-end'.
                List<String> folders = new ArrayList<String>();
                for (String folder : args) {
                    if (!folder.equals("-begin") && !folder.equals("-end")) {
                        addFolders(new java.io.File(folder), m.group(2).contains("genpath("), folders);
                    }
                }
                sPath.removeAll(folders);
                sPath.addAll(args.contains("-end") ? sPath.size() : 0, folders);
                pathChanged();
                return "";
            } else if (function.equals("rmpath")) {
                sPath.removeAll(args);
                pathChanged();
                return "";
            } else if (function.equals("matlabpath") && args.size() == 1) {
                sPath.clear();
                for (String folder : args.get(0).split(java.io.File.pathSeparator)) {
                    if (folder.length() > 0) {
                        sPath.add(folder);
                    }
                }
                pathChanged();
                return "";
            } else if (function.equals("pathtool") || function.equals("pathtool;")) {
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        com.mathworks.mlservices.MLPathBrowserServices.invoke();
                    }
                });
                return "";
            }
            if (function.equals("profile on") || function.equals("profile off") || function.equals("profile viewer")) {
                // The engine's profiler tells the Profiler client that it started or stopped.
                final String method = function.equals("profile on") ? "start" : "stop";
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            Class.forName("com.mathworks.mde.profiler.Profiler").getMethod(method).invoke(null);
                        } catch (Exception e) {
                            // No Profiler client in this program.
                        }
                    }
                });
                return "";
            }
            if (function.equals("uiimport") || function.equals("uiimport;")) {
                // The engine's uiimport: the import wizard on the file (see host.UiImport).
                final String file = args.isEmpty() || args.get(0).startsWith("-") ? null
                        : new java.io.File(args.get(0)).isAbsolute() ? args.get(0)
                        : new java.io.File(NativeCurrentFolder.cwd(), args.get(0)).getPath();
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        host.UiImport.open(file);
                    }
                });
                return "";
            }
            String edited = function.startsWith("edit ") ? function.substring(5).trim()
                    : (function.equals("edit") || function.equals("uiopen")) && !args.isEmpty() ? args.get(0) : null;
            if (edited != null) {
                // The engine's edit and uiopen: the file (relative to the current folder) opens in the editor;
                // a name with no extension and no such file is its .m file.
                final String given = new java.io.File(edited).isAbsolute() ? edited
                        : new java.io.File(NativeCurrentFolder.cwd(), edited).getPath();
                final String file = new java.io.File(given).exists() || new java.io.File(given).getName().contains(".")
                        ? given : given + ".m";
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        com.mathworks.mlservices.MLEditorServices.openDocument(file);
                    }
                });
                return "";
            }
            String opened = function.startsWith("open ") ? function.substring(5).trim()
                    : function.equals("open") && !args.isEmpty() ? args.get(0) : null;
            if (opened != null) {
                // The engine's open: the file as named, or the name's .m file, in the current folder or
                // on the path opens in the editor, as the Current Folder's Open does; a folder, nothing;
                // another name is an error.
                List<String> folders = new ArrayList<String>(sPath);
                folders.add(0, NativeCurrentFolder.cwd());
                for (String name : new String[] {opened, opened + ".m"}) {
                    for (String folder : folders) {
                        final java.io.File file = new java.io.File(name).isAbsolute() ? new java.io.File(name) : new java.io.File(folder, name);
                        if (file.isFile()) {
                            javax.swing.SwingUtilities.invokeLater(() -> com.mathworks.mlservices.MLEditorServices.openDocument(file.getPath()));
                            return "";
                        }
                    }
                }
                if (!(new java.io.File(opened).isAbsolute() ? new java.io.File(opened) : new java.io.File(NativeCurrentFolder.cwd(), opened)).isDirectory()) {
                    throw new IllegalArgumentException("The file " + opened + " does not exist.");
                }
                return "";
            }
            String run = function.equals("run") && args.size() == 1 ? args.get(0) : function;
            for (java.util.Map.Entry<String, java.util.TreeSet<Integer>> e : sBreakpoints.entrySet()) {
                String name = new java.io.File(e.getKey()).getName().replaceAll("\\.m$", "");
                if (!e.getValue().isEmpty() && (run.equals(name) || run.equals(e.getKey()))) {
                    com.mathworks.mlservices.MatlabDebugServices.engineStopped(e.getKey(), e.getValue().first().intValue() - 1);
                    return "";
                }
            }
            return null;
        }

        private static java.util.TreeSet<Integer> breakpoints(String file) {
            String key = new java.io.File(file).getAbsolutePath();
            java.util.TreeSet<Integer> lines = sBreakpoints.get(key);
            if (lines == null) {
                lines = new java.util.TreeSet<Integer>();
                sBreakpoints.put(key, lines);
            }
            return lines;
        }

        /** The single-quoted strings of an argument list ('' inside stands for one quote). */
        private static List<String> strings(String argumentList) {
            List<String> out = new ArrayList<String>();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("'((?:[^']|'')*)'").matcher(argumentList);
            while (m.find()) {
                out.add(m.group(1).replace("''", "'"));
            }
            return out;
        }
    }

    // ---------------------------------------------------------------- the engine's file comparison

    /**
     * The engine's visdiff(left, right, width): the comparison report of two text files as HTML,
     * the lines of both side by side, matched by their longest common subsequence; a line only on
     * the left or only on the right is marked, and the head counts the differing lines.
     */
    static String visdiff(String leftFile, String rightFile) {
        List<String> a;
        List<String> b;
        try {
            a = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(leftFile));
            b = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(rightFile));
        } catch (java.io.IOException e) {
            return "<html><body>" + html(e.toString()) + "</body></html>";
        }
        int[][] common = new int[a.size() + 1][b.size() + 1];
        for (int i = a.size() - 1; i >= 0; i--) {
            for (int j = b.size() - 1; j >= 0; j--) {
                common[i][j] = a.get(i).equals(b.get(j)) ? common[i + 1][j + 1] + 1
                        : Math.max(common[i + 1][j], common[i][j + 1]);
            }
        }
        StringBuilder rows = new StringBuilder();
        int differences = 0;
        int i = 0;
        int j = 0;
        while (i < a.size() || j < b.size()) {
            if (i < a.size() && j < b.size() && a.get(i).equals(b.get(j))) {
                rows.append(row(i + 1, a.get(i), j + 1, b.get(j), null));
                i++;
                j++;
            } else if (j < b.size() && (i == a.size() || common[i][j + 1] >= common[i + 1][j])) {
                rows.append(row(0, "", j + 1, b.get(j), "#ccffcc"));
                differences++;
                j++;
            } else {
                rows.append(row(i + 1, a.get(i), 0, "", "#ffcccc"));
                differences++;
                i++;
            }
        }
        return "<html><body><p>" + html(leftFile) + " vs. " + html(rightFile) + ": " + differences
                + " line(s) differ</p><table cellspacing=0>" + rows + "</table></body></html>";
    }

    private static String row(int leftLine, String left, int rightLine, String right, String colour) {
        String style = colour == null ? "" : " bgcolor=\"" + colour + "\"";
        return "<tr" + style + "><td>" + (leftLine > 0 ? leftLine : "") + "</td><td><pre>" + html(left)
                + "</pre></td><td>" + (rightLine > 0 ? rightLine : "") + "</td><td><pre>" + html(right)
                + "</pre></td></tr>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
