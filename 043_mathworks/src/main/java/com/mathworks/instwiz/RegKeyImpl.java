package com.mathworks.instwiz;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A value of the Windows registry, read and written with the system's reg tool. Where there is no
 * such value, it reads as empty.
 */
public class RegKeyImpl implements RegKey {

    private final InstWizardIntf fApp;
    private final String fKey;
    private final String fValueName;

    public RegKeyImpl(InstWizardIntf app, String root, String keyName, String valueName) {
        fApp = app;
        fKey = root + "\\" + keyName;
        fValueName = valueName;
    }

    public String getValue() {
        String value = "";
        try {
            Process reg = regValueCommand("query").redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(reg.getInputStream(), Charset.defaultCharset()));
            for (String line = out.readLine(); line != null; line = out.readLine()) {
                String[] fields = line.trim().split("\\s{2,}|\\t", 3);
                if (fields.length == 3 && (fValueName == null ? fields[1].startsWith("REG_") : fields[0].equalsIgnoreCase(fValueName))) {
                    value = fields[2];
                }
            }
            reg.waitFor();
        } catch (IOException e) {
            fApp.exception(e, false);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return value;
    }

    public RegKeyImpl(InstWizardIntf app, String root, String keyName) {
        this(app, root, keyName, null);
    }

    private ProcessBuilder regValueCommand(String op, String... extra) {
        List<String> cmd = new ArrayList<String>(Arrays.asList("reg", op, fKey));
        if (fValueName == null) {
            cmd.add("/ve");
        } else {
            cmd.add("/v");
            cmd.add(fValueName);
        }
        cmd.addAll(Arrays.asList(extra));
        return new ProcessBuilder(cmd);
    }

    public boolean valueEquals(String value) {
        return getValue().equals(value);
    }

    public void create() {
        try {
            new ProcessBuilder("reg", "add", fKey, "/f").redirectErrorStream(true).start().waitFor();
        } catch (IOException e) {
            fApp.exception(e, false);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void setValue(String value) {
        try {
            regValueCommand("add", "/t", "REG_EXPAND_SZ", "/d", value, "/f")
                    .redirectErrorStream(true).start().waitFor();
        } catch (IOException e) {
            fApp.exception(e, false);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
