/*
 * Runs a MATLAB dependency analysis for the current deployment project and turns its two-part
 * reply into a set of extra dependency files and a map of support packages.
 * createDependencyRequest builds the feval call and passes along the "-a" files found on the
 * project's generated command line. updateWithFileAnalysisServiceOutput decodes the reply, and
 * fileAnalysisServiceCompleted notifies listeners before handing the files to consumers.
 * analyzableFilesChanged restarts the whole cycle through the inherited doFileAnalysisService.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.deployment.model.DepfunEvent;
import com.mathworks.deployment.model.FileAnalysisServiceEventListener;
import com.mathworks.deployment.services.FileAnalysisService;
import com.mathworks.deployment.util.DeploymentFileUtils;
import com.mathworks.deployment.widgets.SupportPackageData;
import com.mathworks.deployment.widgets.SupportPackageThirdPartyData;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.MessageHandler;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;

import java.awt.Component;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeploytoolFileAnalysisService
  extends FileAnalysisService
{
  public DeploytoolFileAnalysisService(Configuration configuration, MessageHandler messageHandler)
  {
    super(configuration, messageHandler);
  }
  
  /**
   * When MATLAB is not running the license check is skipped and true is returned; otherwise the
   * license checker decides.
   */
  private static boolean isLicenseAvailable(String feature)
  {
    return (!Matlab.isMatlabAvailable()) || (MLLicenseChecker.hasLicense(feature));
  }
  
  /**
   * Counts as closed when there is no project GUI at all or it has no current client.
   */
  public boolean isGUIClosed()
  {
    return (ProjectGUI.getInstance() == null) || (ProjectGUI.getInstance().getCurrentClient() == null);
  }
  
  public Component getClientInstance()
  {
    return DeploytoolToolstripClient.getInstance();
  }
  
  /**
   * output[0] holds the dependency paths as a string array and output[1] a flat support-package
   * table; either may be a MATLAB null. A null output and an empty array both end in a null file
   * set with an empty package map.
   */
  protected void updateWithFileAnalysisServiceOutput(Object[] output)
  {
    HashMap<String, SupportPackageData> supportPackages = new HashMap<String, SupportPackageData>();
    Set<File> files = null;
    if (output != null)
    {
      if (output.length == 0)
      {
        fileAnalysisServiceCompleted(null, supportPackages);
        return;
      }
      if (!isMatlabNull(output[0]))
      {
        String[] paths = (String[])output[0];
        // Only dependencies that are not already among the project's analyzable files stay in the
        // set, so consumers receive just the extra ones.
        files = new HashSet<File>(paths.length);
        Set<File> allFiles = new HashSet<File>(paths.length);
        for (String path : paths) {
          files.add(new File(path));
        }
        allFiles.addAll(files);
        ArrayList analyzableFiles = new ArrayList();
        DeploymentFileUtils.recursiveFlattenFilesList(analyzableFiles, getAllAnalyzableFiles());
        files.removeAll(analyzableFiles);
      }
      if (!isMatlabNull(output[1]))
      {
        // Column-major table with six columns per support package
        Object[] packageTable = (Object[])output[1];
        int packageCount = 0;
        
        // The table is column-major with six columns, so the cell for row r and column c sits at r
        // + packageCount * c. For example, 12 cells give 2 packages, and row 1, column 3 is cell 1
        // + 2 * 3 = 7.
        packageCount = packageTable.length / 6;
        if (packageCount > 0)
        {
          int thirdPartyCount = 0;
          int column1 = 1;
          int column2 = 2;
          int column3 = 3;
          int column4 = 4;
          int column5 = 5;
          for (int row = 0; row < packageCount; row++)
          {
            // Column 3 holds the text "true" or some other value; only an exact "true" sets the
            // flag.
            Boolean flag = packageTable[(row + packageCount * column3)].equals("true");
            SupportPackageData supportPackage = new SupportPackageData((String)packageTable[row], (String)packageTable[(row + packageCount * column1)], (String)packageTable[(row + packageCount * column2)], flag.booleanValue());
            // Column 4 holds a numeric array whose first element is the number of third-party
            // entries for this package.
            double[] counts = (double[])packageTable[(row + packageCount * column4)];
            thirdPartyCount = (int)counts[0];
            if (thirdPartyCount > 0)
            {
              // Column 5 is a column-major string table with three columns of thirdPartyCount
              // rows. With a count of 2, entry 1 reads indices 1, 3 and 5.
              String[] thirdPartyTable = (String[])packageTable[(row + packageCount * column5)];
              for (int index = 0; index < thirdPartyCount; index++) {
                supportPackage.addThirdPartyDependency(new SupportPackageThirdPartyData(thirdPartyTable[index], thirdPartyTable[(index + thirdPartyCount)], thirdPartyTable[(index + thirdPartyCount * 2)]));
              }
            }
            // The map is keyed by package name, so a later row with the same name replaces the
            // earlier one.
            supportPackages.put(supportPackage.getName(), supportPackage);
          }
        }
      }
    }
    fileAnalysisServiceCompleted(files, supportPackages);
  }
  
  /**
   * Requests two outputs from deploytoolDependencies and sends both output streams to one local
   * writer. The arguments are the files, two empty string arrays, the values of "-a" and false.
   */
  protected MatlabFevalRequest<Object[]> createDependencyRequest(String[] files)
  {
    StringWriter writer = new StringWriter();
    
    String[] additionalFiles = getDashList("-a", getMCCFlags());
    String[] emptyList1 = new String[0];
    String[] emptyList2 = new String[0];
    Boolean flag = Boolean.valueOf(false);
    Object[] arguments = { files, emptyList1, emptyList2, additionalFiles, flag };
    
    return new MatlabFevalRequest("matlab.depfun.internal.DependencyFormatter.deploytoolDependencies", Integer.valueOf(2), writer, writer, arguments);
  }
  
  public void analyzableFilesChanged()
  {
    doFileAnalysisService();
  }
  
  /**
   * Listeners are told about the support packages before the files, which may be null, reach the
   * consumers.
   */
  protected void fileAnalysisServiceCompleted(Set<File> files, Map<String, SupportPackageData> supportPackages)
  {
    Object[] eventData = { supportPackages };
    
    DepfunEvent event = new DepfunEvent(eventData);
    for (FileAnalysisServiceEventListener listener : (List<FileAnalysisServiceEventListener>)(List)getEventListeners()) {
      listener.fileAnalysisServiceCompleted(event);
    }
    provideFilesToConsumers(files);
  }
  
  /**
   * Groups command-line tokens under the most recent dash flag. For example,
   * ["-a","x.m","-v","-a","y.m"] gives {-a:[x.m,y.m], -v:[]}. Tokens before any flag are dropped
   * because currentFlag is still empty, and a repeated flag appends to its existing list.
   */
  private Map<String, List<String>> getMCCFlags()
  {
    List commandLine = ProjectConverter.generateCommandLine(getConfiguration());
    String currentFlag = "";
    
    Map flags = new HashMap();
    for (int i = 0; i < commandLine.size(); i++)
    {
      String token = (String)commandLine.get(i);
      if (token.startsWith("-"))
      {
        currentFlag = token;
        if (!flags.keySet().contains(currentFlag)) {
          flags.put(currentFlag, new LinkedList());
        }
      }
      else if (!currentFlag.isEmpty())
      {
        ((List)flags.get(currentFlag)).add(token);
      }
    }
    return flags;
  }
  
  /**
   * Returns the values gathered for the flag, or an empty array when the flag never appeared.
   */
  private String[] getDashList(String flag, Map<String, List<String>> flags)
  {
    Object values;
    if (flags.keySet().contains(flag))
    {
      values = (List)flags.get(flag);
      String[] result = new String[((List)values).size()];
      ((List)values).toArray(result);
      return result;
    }
    return new String[0];
  }
}
