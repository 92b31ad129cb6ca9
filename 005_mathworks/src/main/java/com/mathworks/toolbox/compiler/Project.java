package com.mathworks.toolbox.compiler;

import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A deployment project: the project file's name and folder, its target's categories with their
 * files, the compiler flags and the packaging settings. save() writes the project file that
 * "mcc -F" reads and XML2Project reads back.
 */
public class Project {
    private String m_name;
    private String m_location;
    private final Vector m_categories = new Vector();
    private CompilerFlags m_flags;
    private Packaging m_pkg;

    /** A new project of the target's kind, named after the file name without its extension. */
    public Project(String name, String location, Target type) {
        m_name = name;
        m_location = location;
        String outputName = Utils.FileParts(name)[1];
        for (int i = 0; i < type.getChildren().size(); i++) {
            m_categories.addElement(new Category(type.getCategory(i)));
        }
        m_flags = new CompilerFlags(outputName, type.getWrapper(), type.getLink(), type.getAdditionalProperties());
        m_flags.set_outputDir("distrib");
        m_flags.set_intermediateDir("src");
        m_pkg = new Packaging(outputName + "_pkg");
    }

    Project(String name, String location, Vector categories, CompilerFlags flags, Packaging pkg) {
        m_name = name;
        m_location = location;
        m_categories.addAll(categories);
        m_flags = flags;
        m_pkg = pkg;
    }

    public String getName() { return m_name; }

    public String getLocation() { return m_location; }

    public CompilerFlags getFlags() { return m_flags; }

    public Packaging getPackageInfo() { return m_pkg; }

    public Vector getCategories() { return m_categories; }

    public Category getCategory(int index) { return (Category) m_categories.elementAt(index); }

    /** Writes the project file, location/name. */
    public void save() {
        try {
            Document doc = XMLUtils.createDocument("project");
            Element root = doc.getDocumentElement();
            root.setAttribute("name", m_name);
            root.appendChild(m_flags.getXMLNode(doc));
            Element files = doc.createElement("file_info");
            for (int i = 0; i < m_categories.size(); i++) {
                files.appendChild(getCategory(i).getXMLNode(doc));
            }
            root.appendChild(files);
            root.appendChild(m_pkg.getXMLNode(doc));
            try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(m_location, m_name)), "UTF-8")) {
                w.write(Utils.XMLNode2String(doc));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private File resolve(String path) {
        File f = new File(path);
        return f.isAbsolute() ? f : new File(m_location, path);
    }

    /** Every file of every category exists. */
    public boolean checkFileValidity() {
        for (int i = 0; i < m_categories.size(); i++) {
            Vector files = getCategory(i).getChildren();
            for (int j = 0; j < files.size(); j++) {
                if (!resolve(files.elementAt(j).toString()).exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Moves what the compiler wrote under the output name from the project folder to the output folder:
     * the project's own files (its file and those of its categories) stay. */
    public void moveFilesToDistrib() {
        File out = resolve(m_flags.get_outputDir());
        out.mkdirs();
        File[] built = new File(m_location).listFiles();
        if (built == null) {
            return;
        }
        Vector own = new Vector();
        for (int i = 0; i < m_categories.size(); i++) {
            Vector files = getCategory(i).getChildren();
            for (int j = 0; j < files.size(); j++) {
                own.add(resolve(files.elementAt(j).toString()).getAbsoluteFile());
            }
        }
        String prefix = m_flags.get_outputName() + ".";
        for (File f : built) {
            if (f.isFile() && (f.getName().startsWith(prefix) || f.getName().equals(m_flags.get_outputName()))
                    && !f.getName().equals(m_name) && !own.contains(f.getAbsoluteFile())) {
                f.renameTo(new File(out, f.getName()));
            }
        }
    }

    /** Zips the output folder's files and the additional files into the package, output folder/package name.zip. */
    public void packagePrj() {
        File out = resolve(m_flags.get_outputDir());
        File zip = new File(out, m_pkg.getName() + ".zip");
        Vector entries = new Vector();
        File[] built = out.listFiles();
        if (built != null) {
            for (File f : built) {
                if (f.isFile() && !f.equals(zip)) entries.add(f);
            }
        }
        for (int i = 0; i < m_pkg.getAdditionalFiles().size(); i++) {
            entries.add(resolve(m_pkg.getAdditionalFiles().elementAt(i).toString()));
        }
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            byte[] buf = new byte[8192];
            for (int i = 0; i < entries.size(); i++) {
                File f = (File) entries.elementAt(i);
                z.putNextEntry(new ZipEntry(f.getName()));
                try (FileInputStream in = new FileInputStream(f)) {
                    for (int n; (n = in.read(buf)) > 0; ) z.write(buf, 0, n);
                }
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
