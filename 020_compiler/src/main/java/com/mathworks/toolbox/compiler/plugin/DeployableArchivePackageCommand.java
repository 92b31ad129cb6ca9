/*
 * Copies build outputs and extra files named in an XML configuration into one package folder. The
 * constructor parses the XML, creates the output folder if it is missing, and collects the files
 * in document order. execute then copies each file into that folder under its own name. It reports
 * each failed copy to the status without stopping, and then signals finished.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlLooper;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

public class DeployableArchivePackageCommand implements Command
{

    /**
     * Files to copy, in XML order. Only the constructor fills this list.
     */
    private List<File> fFiles = new LinkedList<File>();
    private File fOutputDir;

    public DeployableArchivePackageCommand(String configuration)
    {
        XmlReader reader;
        try {
            reader = XmlApi.getInstance().read(configuration);
        } catch (Exception e) {
            // Any read failure becomes an IllegalArgumentException that carries the raw
            // configuration text.
            throw new IllegalArgumentException("Invalid command XML: " + configuration, e);
        }
        fOutputDir = new File(StringUtils.normalizeSpace(reader.readAttribute("package")));
        if (!fOutputDir.exists()) {
            fOutputDir.mkdirs();
        }
        reader.getChild("build-deliverables").loop(new XmlLooper() {
            @Override
            public void iterate(XmlReader child)
            {
                if (child.readText() != null) {
                    String path        = StringUtils.normalizeSpace(child.readText());
                    boolean isOptional = child.readAttribute("optional") != null &&
                             child.readAttribute("optional").equals("true");
                    File file = new File(path);
                    // A deliverable is kept when it exists or when it is not marked
                    // optional="true". So a missing required file is still passed to execute.
                    if (file.exists() || !isOptional) {
                        fFiles.add(file);
                    }
                }
            }
        }, "file");
        reader.getChild("fileset.package").loop(new XmlLooper() {
            @Override
            public void iterate(XmlReader child)
            {
                if (child.readText() != null) {
                    String path = StringUtils.normalizeSpace(child.readText());
                    File file = new File(path);
                    // Fileset entries are kept only if they exist; these entries have no optional
                    // flag.
                    if (file.exists()) {
                        fFiles.add(new File(path));
                    }
                }
            }
        }, "file");
    }

    public void execute(CommandStatus status)
    {
        for (File f : fFiles) {
            // The destination uses only the file name, so two sources with the same name map to
            // the same destination path.
            File dest = new File(fOutputDir, f.getName());
            if (!FileUtils.copy(f, dest)) {
                status.printErrorLine(MessageFormat.format(CompilerResourceUtils.getString("failed.to.copy"), f.getPath(), dest.getPath()));
            }
        }
        status.finished();
    }

    public void cancel()
    {
    }

    public String toString()
    {
        return BuiltInResources.getString("details.build.package");
    }
}
