package com.mathworks.toolbox.parallel.hadoop;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

/**
 * Tool which writes the loaded configuration into an XML file.
 *
 * Expects a single argument: the path of the output file.
 */
public class ParseConfigurationTool extends Configured implements Tool {

    /**
     * Write the configuration to xml at path {@code args[0]}.
     */
    public int run(final String[] args) throws Exception {
        // Checked only with assertions enabled. ToolRunner has already removed generic Hadoop
        // options, so args[0] is the first remaining argument.
        assert args.length == 1;

        final File outputPath = new File(args[0]);
        // An existing file is overwritten. The stream is closed even if writeXml throws.
        try (FileOutputStream out = new FileOutputStream(outputPath)){
            getConf().writeXml(out);
        }
        return 0;
    }

    /**
     * Main method for the tool.
     *
     * @param args the arguments
     * @throws Exception on error
     */
    public static void main(final String[] args) throws Exception {
        // The value returned by run, 0 on success, becomes the process exit status.
        System.exit(ToolRunner.run(new Configuration(), new ParseConfigurationTool(), args));
    }
}
