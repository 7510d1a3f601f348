/*
 * Tests the registry reads of Registry64Util against a registry kept as folders and files. Before
 * each test, setUp points the registry.root system property, which the OS stub reads as the
 * registry's root folder, at a fresh temporary folder and creates the ODBC.INI key under
 * HKEY_LOCAL_MACHINE. Each test then makes keys as folders and values as UTF-8 files and checks
 * what the library returns.
 */
package com.fenrenix.win32.x64.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Registry64UtilTest {

    private static final String ODBC = "SOFTWARE\\ODBC\\ODBC.INI";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Registry64Util util = new Registry64Util();

    private File machine;

    @Before
    public void setUp() {
        // The property is global, so it has to be set again for each test, since the
        // TemporaryFolder rule gives each test a new, empty root.
        System.setProperty("registry.root", folder.getRoot().getPath());
        machine = new File(folder.getRoot(), "HKEY_LOCAL_MACHINE/SOFTWARE/ODBC/ODBC.INI");
        machine.mkdirs();
    }

    /**
     * Makes the key folder if needed, then writes the value as a file named after the value name,
     * holding the data as UTF-8.
     */
    private void value(File key, String name, String data) throws IOException {
        key.mkdirs();
        Files.write(new File(key, name).toPath(), data.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void getRegStringReadsTrimmedValues() throws IOException {
        value(new File(machine, "Sales"), "Driver", " SQL Server\n");
        // In the OS stub, 0x80000001 minus 0x80000000 is 1, which selects HKEY_CURRENT_USER in
        // ROOTS. The non-ASCII text and its trailing space check UTF-8 decoding and trimming.
        value(new File(folder.getRoot(), "HKEY_CURRENT_USER/Software"), "Name", "Ünïcode ");
        assertEquals("SQL Server", util.getRegString(Registry64Util.HKEY_LOCAL_MACHINE,
                ODBC + "\\Sales", "Driver"));
        assertEquals("Ünïcode", util.getRegString(0x80000001, "Software", "Name"));
        // Builds a string of 200 'x' characters. OS.RegQueryValueEx needs 402 bytes for it, NUL
        // included, so the value must come back whole however the library sizes its buffer.
        String path = new String(new char[200]).replace('\0', 'x');
        value(machine, "Path", path);
        assertEquals(path, util.getRegString(Registry64Util.HKEY_LOCAL_MACHINE, ODBC, "Path"));
        // A missing key and a missing value both give null.
        assertNull(util.getRegString(Registry64Util.HKEY_LOCAL_MACHINE, ODBC + "\\None", "Driver"));
        assertNull(util.getRegString(Registry64Util.HKEY_LOCAL_MACHINE, ODBC + "\\Sales", "Server"));
    }

    @Test
    public void getSubKeysListsTheSubkeys() throws IOException {
        value(new File(machine, "Sales"), "Driver", "SQL Server");
        new File(machine, "Accounts").mkdir();
        new File(machine, "Stock").mkdir();
        // The expected order comes from the sort in the OS stub, and only folders count as
        // subkeys.
        assertArrayEquals(new String[] { "Accounts", "Sales", "Stock" }, util.getSubKeys(ODBC));
        assertNull(util.getSubKeys(ODBC + "\\None"));
        // Sales holds only a value file, so a key with no subkeys gives null rather than an empty
        // array.
        assertNull(util.getSubKeys(ODBC + "\\Sales"));
    }

    @Test
    public void isValidSubKeyTellsWhetherTheKeyOpens() {
        assertTrue(util.isValidSubKey(Registry64Util.HKEY_LOCAL_MACHINE, ODBC));
        assertFalse(util.isValidSubKey(Registry64Util.HKEY_LOCAL_MACHINE, ODBC + "\\None"));
    }
}
