/*
 * Checks a deployment project configuration against rules for names, versions, install paths,
 * namespaces and installer file names, and returns one ValidationMessage per problem, each tied to
 * the parameter key it concerns. validate reads the target key and target type once and uses them
 * to choose which checks apply and which localized message to report. The regex constants define
 * the accepted shapes. validateSettings separately checks a free-text mcc option string, using
 * tokenize to split it, and returns a localized error text or null.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.project.api.ConfigurationValidator;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.Severity;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class EZDeployValidator
  implements ConfigurationValidator
{
  /**
   * A light red, RGB (255, 200, 200).
   */
  public static final Color ERROR_COLOR = new Color(0xFF << 16 | 0xC8 << 8 | 0xC8);
  private static final String ID_REGEX = "[A-Za-z_][A-Za-z0-9_]*";
  /**
   * Matches one path component: the characters <>\/?*:|" are never allowed, and neither is leading
   * whitespace. On Windows, later characters may be whitespace; elsewhere no whitespace is
   * accepted at all.
   */
  private static final String PATH_REGEX = PlatformInfo.isWindows() ? "[^\\s<>\\\\/?*:|\"][^<>\\\\/?*:|\"]*" : "[^\\s<>\\\\/?*:|\"]+";
  public static final Pattern PATH_PATTERN = Pattern.compile(PATH_REGEX);
  private static final Pattern APP_NAME_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
  private static final Pattern VERSION_PATTERN = Pattern.compile("[0-9]+\\.[0-9]+");
  /**
   * On Windows this yields an escaped backslash, so inside the character classes below it matches
   * a single backslash.
   */
  private static final String PATH_SEP = PlatformInfo.isWindows() ? "" + File.separator + File.separator + File.separator + File.separator : File.separator;
  /**
   * An optional leading separator, components joined by single separators, and an optional
   * trailing separator. On Unix "/opt/app/" matches, but "/opt//app" fails because the empty
   * component between the slashes does not match PATH_REGEX.
   */
  private static final Pattern INSTALL_PATH_PATTERN = Pattern.compile("[" + PATH_SEP + "]?" + PATH_REGEX + "([" + PATH_SEP + "]" + PATH_REGEX + ")*[" + PATH_SEP + "]?");
  /**
   * Accepts dotted identifiers such as "a.b_c"; "a..b", "1a" and a trailing dot are rejected.
   */
  private static final Pattern NAMESPACE_PATTERN = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)([.][A-Za-z_][A-Za-z0-9_]*)*");
  private static final Pattern SUPERCLASS_PATTERN = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)([.][A-Za-z_][A-Za-z0-9_]*)*");
  private static final Pattern PACKAGE_PATTERN = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)([.][A-Za-z_][A-Za-z0-9_]*)*");
  
  public List<ValidationMessage> validate(ReadableConfiguration configuration)
  { 
    ArrayList messages = new ArrayList();
    
    boolean isMpsArchive = configuration.getTargetKey().equals("target.ezdeploy.mps.archive");
    boolean isMapReduce = configuration.getTargetKey().equals("target.ezdeploy.map.reduce");
    boolean isMpsExcel = configuration.getParamAsString("param.target.type").equals("subtarget.mps.excel");
    boolean isMads = configuration.getParamAsString("param.target.type").equals("subtarget.mads");
    
    String appName = configuration.getParamAsString("param.appname");
    
    boolean isStandalone = configuration.getParamAsString("param.target.type").startsWith("subtarget.standalone");
    boolean isLibrary = configuration.getParamAsString("param.target.type").startsWith("subtarget.library");
    // A prefix test, so any type beginning with "subtarget.ex", such as the Excel add-in, counts
    // as Excel.
    boolean isExcel = configuration.getParamAsString("param.target.type").startsWith("subtarget.ex");
    boolean isCom = configuration.getParamAsString("param.target.type").startsWith("subtarget.com");
    boolean isJava = configuration.getParamAsString("param.target.type").startsWith("subtarget.java");
    
    // The TSA checks apply only to .NET component targets with TSA enabled. The superclass is
    // required, while the namespace may be blank but must otherwise be dotted identifiers.
    boolean isNetTsa = (configuration.getParamAsString("param.target.type").startsWith("subtarget.net.component")) && (configuration.getParamAsBoolean("param.net.tsa.enable"));
    if (isNetTsa)
    {
      String superclass = configuration.getParamAsString("param.net.tsa.superclass");
      if ((superclass == null) || (superclass.length() == 0) || (!SUPERCLASS_PATTERN.matcher(superclass).matches())) {
        messages.add(new ValidationMessage(Severity.ERROR, CompilerResourceUtils.getString("error.net.tsa.superclass"), "param.net.tsa.superclass"));
      }
      String tsaNamespace = configuration.getParamAsString("param.net.tsa.namespace");
      if ((tsaNamespace != null) && (tsaNamespace.length() > 0) && (!NAMESPACE_PATTERN.matcher(tsaNamespace).matches())) {
        messages.add(new ValidationMessage(Severity.ERROR, CompilerResourceUtils.getString("error.net.tsa.namespace"), "param.net.tsa.namespace"));
      }
      // The assembly checks are chained, so at most one assembly message is added: missing, then
      // not existing, then not a regular file.
      File assembly = configuration.getParamAsFile("param.net.tsa.assembly");
      if (assembly == null) {
        messages.add(new ValidationMessage(Severity.ERROR, CompilerResourceUtils.getString("error.net.tsa.assembly.noname"), "param.net.tsa.assembly"));
      } else if (!assembly.exists()) {
        messages.add(new ValidationMessage(Severity.ERROR, CompilerResourceUtils.getString("error.net.tsa.assembly.doesnotexist"), "param.net.tsa.assembly"));
      } else if (!assembly.isFile()) {
        messages.add(new ValidationMessage(Severity.ERROR, CompilerResourceUtils.getString("error.net.tsa.assembly.notfile"), "param.net.tsa.assembly"));
      }
    }
    // Name, install-path and namespace checks run only once the project has files: a non-empty
    // exports or main set, or, for map-reduce, non-empty mapper and reducer sets.
    if (((configuration.getFileSetKeys().contains("fileset.exports")) && (configuration.getFileSet("fileset.exports").getCurrentCount() > 0)) || 
      ((configuration.getFileSetKeys().contains("fileset.main")) && (configuration.getFileSet("fileset.main").getCurrentCount() > 0)) || ((isMapReduce) && (configuration.getFileSet("fileset.mapper").getCurrentCount() > 0) && (configuration.getFileSet("fileset.reducer").getCurrentCount() > 0)))
    {
      if ((appName != null) && (appName.length() != 0))
      {
        // Standalone and library names must be plain identifiers without dots, while other targets
        // accept dotted package-style names.
        if ((isStandalone) || (isLibrary))
        {
          if (!APP_NAME_PATTERN.matcher(appName).matches()) {
            messages.add(new ValidationMessage(Severity.ERROR, isStandalone ? 
              CompilerResourceUtils.getString("error.appname.c.identifier") : CompilerResourceUtils.getString("error.libname.c.identifier"), "param.appname"));
          }
        }
        else if (!PACKAGE_PATTERN.matcher(appName).matches()) {
          messages.add(new ValidationMessage(Severity.ERROR, isExcel ? 
            CompilerResourceUtils.getString("error.excel.identifier") : 
            (isJava) ? CompilerResourceUtils.getString("error.java.package.identifier") : CompilerResourceUtils.getString("error.component.identifier"), "param.appname"));
        }
      }
      else {
        // The blank-name message is the first that applies in this order: standalone, library,
        // Excel, Java, and otherwise component.
        messages.add(new ValidationMessage(Severity.ERROR, isStandalone ? CompilerResourceUtils.getString("error.appname.blank") : isLibrary ? CompilerResourceUtils.getString("error.libname.blank") : isExcel ? CompilerResourceUtils.getString("error.excel.name.blank") : isJava ? CompilerResourceUtils.getString("error.package.name.blank") : CompilerResourceUtils.getString("error.component.name.blank"), "param.appname"));
      }
      // MPS archives and map-reduce targets have no install path to check.
      if ((!isMpsArchive) && (!isMapReduce))
      {
        String installPath = configuration.getParamAsString("param.installpath.string");
        if (!INSTALL_PATH_PATTERN.matcher(installPath).matches()) {
          messages.add(new ValidationMessage(Severity.ERROR, PlatformInfo.isWindows() ? CompilerResourceUtils.getString("error.installpath.string") : CompilerResourceUtils.getString("error.installpath.string.unix"), "param.installpath.string"));
        }
      }
      // The namespace is checked only when the parameter exists and is visible, and an empty
      // namespace is allowed.
      if ((configuration.getParamKeys().contains("param.namespace")) && (configuration.isParamVisible("param.namespace"))) {
        String namespace = configuration.getParamAsString("param.namespace");
        if ((namespace != null) && (!namespace.isEmpty()) && (!NAMESPACE_PATTERN.matcher(namespace).matches())) {
          messages.add(new ValidationMessage(Severity.ERROR, CompilerResourceUtils.getString("error.namespace.illegal"), "param.namespace"));
        }
      }
    }
    // The version must be "digits.digits", such as "1.0". For Excel, MPS Excel and COM targets a
    // leading 0 is also rejected, so "0.5" and "01.2" fail while "10.5" passes.
    if ((!isMads) && (!isMapReduce))
    {
      String version = configuration.getParamAsString("param.version");
      if ((version == null) || (!VERSION_PATTERN.matcher(version).matches()) || ((
        (isMpsExcel) || (isExcel) || (isCom)) && (version.startsWith("0")))) {
        messages.add(new ValidationMessage(Severity.ERROR, (isMpsExcel) || (isExcel) || (isCom) ? CompilerResourceUtils.getString("error.version.string.with.minimum") : CompilerResourceUtils.getString("error.version.string"), "param.version"));
      }
    }
    // The log file is checked only for plain standalone and Excel add-in targets with logging on.
    // PATH_PATTERN excludes separators, so the value must be a single file name.
    if (((configuration.getParamAsString("param.target.type").equals("subtarget.standalone")) || (configuration.getParamAsString("param.target.type").equals("subtarget.ex.addin"))) && (configuration.getParamAsBoolean("param.create.log")))
    {
      String logFile = configuration.getParamAsString("param.log.file");
      if ((logFile == null) || (logFile.isEmpty()) || (!PATH_PATTERN.matcher(logFile).matches())) {
        messages.add(new ValidationMessage(Severity.ERROR, PlatformInfo.isWindows() ? CompilerResourceUtils.getString("error.invalid.log.file") : CompilerResourceUtils.getString("error.invalid.log.file.unix"), "param.log.file"));
      }
    }
    // Each enabled installer name must be a single file name. A name that is not enabled stays
    // null, so duplicates are checked only among enabled names: the package name against the web
    // name, and the no-runtime name against both.
    if ((!isMpsArchive) && (!isMapReduce))
    {
      String webMcrName = null;
      String packageMcrName = null;
      if (configuration.getParamAsBoolean("param.web.mcr"))
      {
        webMcrName = configuration.getParamAsString("param.web.mcr.name");
        if ((webMcrName == null) || (webMcrName.isEmpty()) || (!PATH_PATTERN.matcher(webMcrName).matches())) {
          messages.add(new ValidationMessage(Severity.ERROR, PlatformInfo.isWindows() ? CompilerResourceUtils.getString("error.invalid.package.name") : CompilerResourceUtils.getString("error.invalid.package.name.unix"), "param.web.mcr.name"));
        }
      }
      if (configuration.getParamAsBoolean("param.package.mcr"))
      {
        packageMcrName = configuration.getParamAsString("param.package.mcr.name");
        if ((packageMcrName == null) || (packageMcrName.isEmpty()) || (!PATH_PATTERN.matcher(packageMcrName).matches())) {
          messages.add(new ValidationMessage(Severity.ERROR, CompilerResourceUtils.getString("error.invalid.package.name"), "param.package.mcr.name"));
        }
        if ((webMcrName != null) && (webMcrName.equals(packageMcrName))) {
          messages.add(new ValidationMessage(Severity.ERROR, CompilerResourceUtils.getString("error.repeat.package.name"), "param.package.mcr.name"));
        }
      }
      if (configuration.getParamAsBoolean("param.no.mcr"))
      {
        String noMcrName = configuration.getParamAsString("param.no.mcr.name");
        if ((noMcrName == null) || (noMcrName.isEmpty()) || (!PATH_PATTERN.matcher(noMcrName).matches())) {
          messages.add(new ValidationMessage(Severity.ERROR, CompilerResourceUtils.getString("error.invalid.package.name"), "param.no.mcr.name"));
        }
        if (((webMcrName != null) && (webMcrName.equals(noMcrName))) || ((packageMcrName != null) && (packageMcrName.equals(noMcrName)))) {
          messages.add(new ValidationMessage(Severity.ERROR, CompilerResourceUtils.getString("error.repeat.package.name"), "param.no.mcr.name"));
        }
      }
    }
    return messages;
  }
  
  /**
   * Returns null when every option is accepted; a lone "-" returns its own message at once. Dash
   * tokens containing any of "?bdoBWTmel" are invalid. Other dash tokens must use only "-" and the
   * letters "acCfgGIKMNpRSuvwY", unless listed in allowedOptions. Tokens without a dash are not
   * checked, so "-v -o out" reports " -o".
   */
  public static String validateSettings(String settings)
  {
    // "-win32" passes the first character test but contains letters outside the allowed set, so it
    // is accepted only through this list.
    Collection<String> allowedOptions = new HashSet<String>(Arrays.asList(new String[] { "-win32" }));
    String result = null;
    
    Vector tokens = tokenize(settings);
    
    String invalidOptions = "";
    String unrecognizedOptions = "";
    for (int i = 0; i < tokens.size(); i++)
    {
      String token = (String)tokens.elementAt(i);
      if (token.startsWith("-")) {
        if (token.length() == 1)
        {
          return CompilerResourceUtils.getString("no.option.specified.after.dash");
        }
        else if (!StringUtils.containsNone(token, "?bdoBWTmel".toCharArray()))
        {
          invalidOptions = invalidOptions + " " + token;
        }
        else if ((!StringUtils.containsOnly(token, "-acCfgGIKMNpRSuvwY")) && (!allowedOptions.contains(token)))
        {
          invalidOptions = invalidOptions + " " + token;
        }
        else if ("R".indexOf(token.charAt(token.length() - 1)) >= 0)
        {
          // -R takes the following token as its argument
          i++;
        }
      }
    }
    if (invalidOptions.length() > 0) {
      result = MessageFormat.format(CompilerResourceUtils.getString("error.invalid.mcc.option"), new Object[] { invalidOptions });
    }
    if (unrecognizedOptions.length() > 0)
    {
      String prefix = result == null ? "" : result + " ";
      result = prefix + MessageFormat.format(CompilerResourceUtils.getString("unrecognized.option"), new Object[] { unrecognizedOptions });
    }
    return result;
  }
  
  /**
   * Quoted tokens are kept without their quotes, so "-R 'x y' -v" yields ["-R", "x y", "-v"]. A null input
   * yields no tokens, so validateSettings returns null.
   */
  private static Vector<String> tokenize(String settings)
  {
    Vector tokens = new Vector();
    if (settings == null) {
      return tokens;
    }
    // At each position a double-quoted string, then a single-quoted string, then a run without
    // whitespace is tried. An unclosed quote fails both quoted forms, so in "\"abc" the quote
    // stays part of the token.
    Pattern tokenPattern = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)");
    
    Matcher matcher = tokenPattern.matcher(settings);
    while (matcher.find()) {
      if (matcher.group(3) != null) {
        tokens.add(matcher.group(3));
      } else {
        tokens.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
      }
    }
    return tokens;
  }
}
