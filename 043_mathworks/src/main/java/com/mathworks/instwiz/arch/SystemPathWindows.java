/*
 * Reads and edits the Windows Path kept in the registry (machine-level by default), treating it as
 * a separator-delimited list of directories compared case-insensitively. Removing a directory
 * deletes every occurrence and keeps whether the value ended with a separator. Adding a product
 * root puts it just before the first entry that belongs to a product install of the same or an
 * older version, or at the end if there is none. Versions are found by asking the
 * ProductVersionFinder about the executable under each bin entry's arch subfolder. Every read goes
 * through the RegKey, so each call sees the stored value at that moment.
 */
package com.mathworks.instwiz.arch;

import com.mathworks.instutil.Environment;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.instutil.SystemEnvironment;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.RegKeyImpl;
import com.mathworks.util.VersionUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class SystemPathWindows implements SystemPath
{
    private InstWizardIntf fApp;
    private RegKey fRegKey;
    private ProductVersionFinder fProductVersionFinder;
    /**
     * Taken from the JVM, so it is ";" on Windows; the helper names below call it a semicolon.
     */
    private static final String PATH_SEPARATOR = System.getProperty("path.separator");
    private Platform fPlaform;
    private Environment fEnv;

    public SystemPathWindows(InstWizardIntf app, ProductVersionFinder productVersionFinder)
    {
        this(app, productVersionFinder,
            new RegKeyImpl(app, "HKEY_LOCAL_MACHINE",
                "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment", "Path"),
             new PlatformImpl(), new SystemEnvironment());
    }

    /**
     * Lets the registry key, platform and environment be supplied directly instead of built from
     * the real system.
     */
    SystemPathWindows(InstWizardIntf app, ProductVersionFinder productVersionFinder, RegKey pathKey, Platform platform,
        Environment env)
    {
        fApp = app;
        fRegKey = pathKey;
        fProductVersionFinder = productVersionFinder;
        fPlaform = platform;
        fEnv = env;
    }

    public String getValue()
    {
        return fRegKey.getValue();
    }

    public String getExpandedValue()
    {
        String expand = fRegKey.getValue();
        // Each %NAME% reference is replaced by the environment variable whose name matches
        // case-insensitively, and unknown names stay as written; with SystemRoot set to C:\Win,
        // %systemroot%\bin becomes C:\Win\bin. The matcher scans the original value, so text
        // produced by a substitution is never expanded again, and String.replace swaps every copy
        // of a reference at once.
        Pattern pattern = Pattern.compile(".*?(%(.+?)%).*?");
        Matcher matcher = pattern.matcher(expand);
        while (matcher.find()) {
            final String toReplace = matcher.group(1);
            final String match = matcher.group(2);
            final Map<String, String> env = fEnv.getenv();
            for (String key : env.keySet()) {
                if (key.equalsIgnoreCase(match)) {
                    final String detectedpath = env.get(key);
                    expand = expand.replace(toReplace, detectedpath);
                    break;
                }
            }
        }
        return expand;
    }

    public void removeElement(String dir)
    {
        // A null result, from an unset value or from removing the last element, is written back as
        // null.
        final String newPath = rmDirFromPathStr(dir);
        fRegKey.setValue(newPath);
    }
    
    public void addElementBeforeOlderAndSameProductVersions(String productRoot, String productVersion)
    {
        // Does nothing if the root is already listed; entries are normalized first, so a trailing
        // separator or case difference still counts as a match.
        if (!elementAlreadyInPath(productRoot)) {
            final String[] eles = findPathElementsWithLessThanOrEqualMatlabVersions(productVersion);
            final String newPath = addElementBefore(productRoot, eles);
            fRegKey.setValue(newPath);
        }
    }

    /**
     * Guarantees a trailing separator so every element, the last included, can be matched as dir
     * plus separator; a null value stays null.
     */
    private String getValueWithSemicolon()
    {
        String ret;
        final String value = getValue();
        if (value == null) {
            ret = null;
        } else {
            if (value.endsWith(PATH_SEPARATOR)) {
                ret = value;
            } else {
                ret = value + PATH_SEPARATOR;
            } 
        }
        return ret;
    }
    
    private String rmDirFromPathStr(String dir)
    {
        String temp;
        temp = getValueWithSemicolon();
        if (temp == null) return null;

        // Matching dir together with the following separator stops C:\a from matching the start of
        // C:\ab.
        dir = dir + PATH_SEPARATOR;
        Locale locale = Locale.getDefault();
        String lowerTemp = temp.toLowerCase(locale);
        final String lowerDir = dir.toLowerCase(locale);
        // Removes one case-insensitive occurrence per pass until none remain, so duplicates all
        // go; for example C:\a;D:\b;c:\A with dir C:\a becomes D:\b;, and then D:\b after the
        // trailing separator is trimmed.
        while (lowerTemp.contains(lowerDir)) {
            temp = removeOneInstanceOfElement(temp, dir);
            lowerTemp = temp.toLowerCase(locale);
        }

        // The trailing separator added by getValueWithSemicolon is removed again unless the stored
        // value had one.
        temp = trimTrailingSemiColonIfNecessary(temp);
        return temp.equalsIgnoreCase("") ? null : temp;
    }

    private String trimTrailingSemiColonIfNecessary(final String temp)
    {
        return startedWithTrailingSemiColon() ? temp : trimTrailingSemiColon(temp);
    }

    /**
     * Reads the registry value again; it is non-null here because rmDirFromPathStr already
     * returned on a null value.
     */
    private boolean startedWithTrailingSemiColon()
    {
        return this.getValue().endsWith(PATH_SEPARATOR);
    }

    private static String trimTrailingSemiColon(final String temp)
    {
        if (temp.endsWith(PATH_SEPARATOR)) {
            return temp.substring(0, temp.length() - 1);
        } else {
            return temp;
        }
    }

    /**
     * Removes the last occurrence when the path ends with dir, otherwise the first; positions
     * found in the lower-cased copy are cut from the original string, so the other elements keep
     * their case.
     */
    private static String removeOneInstanceOfElement(String temp, String dir)
    {
        Locale loc = Locale.getDefault();
        String temp2 = temp.toLowerCase(loc);
        String dir2 = dir.toLowerCase(loc);
        String r;
        if (temp2.endsWith(dir2)) {
            r = temp.substring(0, temp2.lastIndexOf(dir2));
        } else {
            final int pos = temp2.indexOf(dir2);
            if (pos > -1) {
                String front = temp.substring(0, pos);
                String back = temp.substring(pos + dir.length());
                r =  front + back;
            } else {
                r = temp;
            } 
        }
        return r;
    }

    /**
     * Finds the path elements that lie under product installations whose version is less than or equal to
     * the given version.
     */
    private String[] findPathElementsWithLessThanOrEqualMatlabVersions(String matlabVersion)
    {
        // Keeps bin entries whose probed version is not empty and for which
        // compareVersionNumbers(matlabVersion, found) is 0 or more, that is, the same or an older
        // version than the one being installed.
        List<String> matlabVersions = new ArrayList<String>();
        final String[] pathParts = getSplitPath();
        for (String dir : pathParts) {
            String sVersion = getVersionOnPath(dir, fPlaform.getArchString());
            if (!"".equalsIgnoreCase(sVersion)) {
                logPathMessage(sVersion, dir);
                if (VersionUtils.compareVersionNumbers(matlabVersion, sVersion) > -1) {
                    matlabVersions.add(dir);
                }
            }
        }
        // Then collects every path element that begins with the parent of a kept bin entry, its
        // product root; for C:\p\bin this gathers C:\p\bin and C:\p\runtime\x. The prefix test is
        // case-sensitive, and an element can be added once for each kept bin entry it matches.
        List<String> pathDirs = new ArrayList<String>();
        for (Iterator<String> itr = matlabVersions.iterator(); itr.hasNext();) {
            String bin = itr.next();
            for (String sPathEle : pathParts) {
                String sMatlabRootPlusSomeVerNum = geParentPath(bin);
                if (sPathEle.startsWith(sMatlabRootPlusSomeVerNum)) {
                    pathDirs.add(sPathEle);
                }
            }
        }
        return pathDirs.toArray(new String[pathDirs.size()]);
    }

    /**
     * Drops the last component after normalizing away any trailing separator, so C:\p\bin\ and
     * C:\p\bin both give C:\p.
     */
    private static String geParentPath(String str)
    {
        String normalizeNoEndSeparator = FilenameUtils.normalizeNoEndSeparator(str);
        return normalizeNoEndSeparator.substring(0, normalizeNoEndSeparator.lastIndexOf(File.separator));
    }

    /**
     * Rebuilds the path, inserting dir once, just before the first existing element that equals
     * any candidate ignoring case, and appending it last if none matches. Example: A;C:\p\bin;B
     * with candidate C:\p\bin and dir D gives A;D;C:\p\bin;B.
     */
    private String addElementBefore(String dir, String[] newPathElements)
    {
        final StringBuilder sb = new StringBuilder();
        boolean added = false;
        for (String dir2 : getSplitPath()) {
            if (!added) {
                for (String str : newPathElements) {
                    if (dir2.equalsIgnoreCase(str)) {
                        appendElement(sb, dir);
                        added = true;
                        break;
                    }
                }
            }
            appendElement(sb, dir2);
        }

        if (!added) {
            appendElement(sb, dir);
        }

        return sb.toString();
    }

    private static void appendElement(StringBuilder sb, String dir)
    {
        appendPathSeparatorIfNecessary(sb);
        sb.append(dir);
    }

    private static void appendPathSeparatorIfNecessary(StringBuilder sb)
    {
        // Adds no separator when the builder already ends with one or is empty, since lastIndexOf
        // then gives -1 and length - 1 is also -1.
        if (!(sb.lastIndexOf(PATH_SEPARATOR) == sb.length() -1)) {
            sb.append(PATH_SEPARATOR);
        }
    }

    private boolean elementAlreadyInPath(String dir)
    {
        for (String str : getSplitPath()) {
            String str1 = FilenameUtils.normalizeNoEndSeparator(dir);
            String str2 = FilenameUtils.normalizeNoEndSeparator(str);
            if (str1.equalsIgnoreCase(str2)) {
                return true;
            }
        }
        return false;
    }

    private String[] getSplitPath()
    {
        // String.split drops trailing empty strings, so a trailing separator yields no empty last
        // element, while empty elements in the middle remain.
        return getValue().split(PATH_SEPARATOR);
    }

    private void logPathMessage(String s1, String s2)
    {
        InstUtilResourceBundle res = fApp.getResources();
        MessageFormat mf = new MessageFormat(res.getString("path.log"));
        final Object[] messageArgs = { s1, s2 };
        String log = mf.format(messageArgs);
        // Logged at the finer level only, through the wizard's logger.
        fApp.logFiner(log);
    }

    private String getVersionOnPath(String dir, String arch)
    {
        // Only entries ending in bin, once a trailing separator is ensured, are probed: C:\p\bin
        // is checked through the executable named here in its arch subfolder. Any other entry
        // yields an empty string, meaning no version.
        String MATLABDIRS = appendFileSeparatorIfNecessary(dir);
        String version = "";
        if (MATLABDIRS.endsWith("bin" + File.separator)) {
            String matlabPath  = MATLABDIRS + arch + File.separator + "MATLAB.exe";
            version = fProductVersionFinder.getVerResource(matlabPath);
        }
        return version;
    }

    private static String appendFileSeparatorIfNecessary(String dir)
    {
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }
}
