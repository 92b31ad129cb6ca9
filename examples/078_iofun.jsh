// HDF import tool (hosted code): plays the host's hdftool: it opens the tool with one file's tree
// (a dataset with its metadata text), as the engine's HDF functions would have read it.
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.matlab.iofun.*;
import javax.swing.*;

NativeMatlab.startEngine(false);
DataNode file = DataNodeFactory.createDefaultNode("example.hdf", "File");
DataNode data = DataNodeFactory.createDefaultNode("Temperature", "SDS");
data.setMetaDataDisplay("Rank: 2\nDimensions: 10 x 20\nData type: float32");
file.add(data);
SwingUtilities.invokeAndWait(() -> {
    Importer tool = Importer.getInstance();
    tool.addNewFile(file);
    tool.setVisible(true);
});
Thread.sleep(Long.getLong("wait", 600000));
/exit
