package com.mathworks.jmi;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.eventmgr.MvmDynamicEvent;
import com.mathworks.services.message.MWMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine's current folder, the working folder
 * until cd changes it. cd folder, cd('folder'), cd .., builtin('cd', 'folder') and the function
 * call cd(folder) make the folder (relative to the current one) current and answer the one that was,
 * or refuse a folder that does not exist; an evaluated "cd" answers the current folder, and a typed
 * cd or pwd alone prints it (print). A change is told to the bridge's current-folder interests (the
 * folder in "string") and, as the engine's current-folder event, to the event manager's listeners;
 * a change of the path, as the engine's path change event.
 */
final class NativeCurrentFolder {
    /** Event id of the bridge's current-folder interests (family 2, the path's). */
    private static final int CWD_CHANGED = 1073741824;
    private static final Pattern CD = Pattern.compile(
        "\\s*(?:cd\\s*\\(|builtin\\s*\\(\\s*'cd'\\s*,)\\s*'((?:[^']|'')*)'\\s*\\)\\s*;?\\s*|\\s*cd\\s+'?(.*?)'?\\s*;?\\s*");

    private static volatile String sFolder = System.getProperty("user.dir");

    private NativeCurrentFolder() {
    }

    /** The engine's current folder. */
    static String cwd() {
        return sFolder;
    }

    /**
     * The answer to an evaluation: the current folder for "cd", the folder that was current for a
     * cd that makes another one current, null for another evaluation; a folder that does not exist
     * is refused (IllegalArgumentException).
     */
    static Object answer(String command, Object[] args) {
        boolean oneText = args != null && args.length == 1 && args[0] instanceof String;
        String name = "cd".equals(command) && oneText ? (String) args[0] : null;
        String evaluated = "eval".equals(command) && oneText ? (String) args[0] : command;
        if (name == null && evaluated != null && evaluated.trim().equals("cd")) {
            return new String(sFolder);
        }
        if (name == null) {
            Matcher m = CD.matcher(evaluated == null ? "" : evaluated);
            if (!m.matches()) {
                return null;
            }
            name = m.group(1) != null ? m.group(1).replace("''", "'") : m.group(2);
        }
        File folder = new File(name).isAbsolute() ? new File(name) : new File(sFolder, name);
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("The folder " + name + " does not exist.");
        }
        String old = sFolder;
        String path = folder.toPath().toAbsolutePath().normalize().toString();
        if (!path.equals(old)) {
            sFolder = path;
            for (Object[] interest : NativeMatlab.Debugger.interests()) {
                if (((Integer) interest[0]).intValue() == CWD_CHANGED && Integer.valueOf(2).equals(interest[3])) {
                    MWMessage event = new MWMessage(Matlab.INTEREST_REPLY);
                    event.addInteger(Matlab.INTEREST_STR, ((Integer) interest[1]).intValue());
                    event.addInteger(Matlab.EVENTID_STR, CWD_CHANGED);
                    event.addData(Matlab.STRING_STR, path);
                    MatlabLooper.replyReceived(interest[2], event);
                }
            }
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("newIRInative", path);
            fire("MathWorks::current_working_folder::CurrentWorkingFolderChangedEvent", values);
        }
        return new String(old);
    }

    /** A typed evaluation's error or folder goes into its output buffer, which the Command Window shows. */
    static void print(MWMessage intermediate, String text) {
        LeesCharBuffer typed = intermediate == null ? null
            : (LeesCharBuffer) intermediate.findData(Matlab.RESULT_STR, LeesCharBuffer.class);
        if (typed != null) {
            typed.append((text + "\n").toCharArray(), 0, text.length() + 1);
        }
    }

    /** The path changed: the engine's path change event (no folder change, no mere refresh). */
    static void pathChanged() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("isCurrentWorkingFolderChanged", new boolean[] {false});
        values.put("isRefreshOnly", new boolean[] {false});
        fire("MathWorks::PathManagement::PathChangeEvent||AfterChangeForMClients", values);
    }

    private static void fire(String tag, Map<String, Object> values) {
        MvmContext.get().getEventMgr().fireMvmEvent(new MvmDynamicEvent(new String[] {tag}, values));
    }
}
