/*
 * Stand-in for Windows: the Win32 calls of SWT's OS that the library makes.
 * The registry is a folder tree under the system property registry.root, a
 * folder per predefined key by its Windows name; below it a folder is a key
 * and a file is a string value holding its UTF-8 data. Global memory is fixed:
 * a handle is its own pointer to a byte array.
 */
package org.eclipse.swt.internal.win32;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class OS {

    public static final int GMEM_ZEROINIT = 0x40;

    private static final String[] ROOTS = { "HKEY_CLASSES_ROOT",
            "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS",
            "HKEY_PERFORMANCE_DATA", "HKEY_CURRENT_CONFIG" };

    private static final Map<Long, File> keys = new HashMap<Long, File>();

    private static final Map<Long, byte[]> blocks = new HashMap<Long, byte[]>();

    private static long nextHandle = 1;

    /**
     * uFlags is ignored. A new Java array starts zeroed, so it behaves as GMEM_ZEROINIT would in
     * Windows.
     */
    public static final long GlobalAlloc(int uFlags, int dwBytes) {
        blocks.put(nextHandle, new byte[dwBytes]);
        return nextHandle++;
    }

    public static final int GlobalSize(long hMem) {
        byte[] block = blocks.get(hMem);
        return block != null ? block.length : 0;
    }

    /**
     * Gives the handle itself as the pointer and does not count locks, whereas Windows returns a
     * separate address.
     */
    public static final long GlobalLock(long hMem) {
        return blocks.containsKey(hMem) ? hMem : 0;
    }

    public static final boolean GlobalUnlock(long hMem) {
        return false;
    }

    public static final long GlobalFree(long hMem) {
        return blocks.remove(hMem) != null ? 0 : hMem;
    }

    public static final void MoveMemory(long Destination, char[] Source,
            int Length) {
        byte[] block = blocks.get(Destination);
        for (int i = 0; i < Length; i++)
            block[i] = (byte) (Source[i / 2] >> i % 2 * 8);
    }

    public static final void MoveMemory(char[] Destination, long Source,
            int Length) {
        byte[] block = blocks.get(Source);
        for (int i = 0; i < Length; i++) {
            int shift = i % 2 * 8;
            Destination[i / 2] = (char) (Destination[i / 2] & ~(0xFF << shift)
                    | (block[i] & 0xFF) << shift);
        }
    }

    public static final int RegOpenKeyEx(long hKey, TCHAR lpSubKey,
            int ulOptions, int samDesired, long[] phkResult) {
        File key = new File(key(hKey), text(lpSubKey).replace('\\', '/'));
        if (!key.isDirectory())
            return 2;
        phkResult[0] = nextHandle++;
        keys.put(phkResult[0], key);
        return 0;
    }

    public static final int RegQueryValueEx(long hKey, TCHAR lpValueName,
            long lpReserved, int[] lpType, TCHAR lpData, int[] lpcbData) {
        File value = new File(key(hKey), text(lpValueName));
        if (!value.isFile())
            return 2;
        String data;
        try {
            data = new String(Files.readAllBytes(value.toPath()),
                    StandardCharsets.UTF_8) + '\0';
        } catch (IOException e) {
            return 5;
        }
        lpType[0] = 1;
        int size = lpcbData[0];
        lpcbData[0] = data.length() * 2;
        if (lpcbData[0] > size)
            return 234;
        data.getChars(0, data.length(), lpData.chars, 0);
        return 0;
    }

    public static final int RegCloseKey(long hKey) {
        return keys.remove(hKey) != null ? 0 : 6;
    }

    public static final int RegQueryInfoKey(long hKey, long lpClass,
            int[] lpcbClass, long lpReserved, int[] lpcSubKeys,
            int[] lpcbMaxSubKeyLen, int[] lpcbMaxClassLen, int[] lpcValues,
            int[] lpcbMaxValueNameLen, int[] lpcbMaxValueLen,
            int[] lpcbSecurityDescriptor, long lpftLastWriteTime) {
        // Fills only the subkey count and leaves every other out-parameter unset, whereas Windows
        // fills each one that is given.
        lpcSubKeys[0] = subKeys(hKey).length;
        return 0;
    }

    public static final int RegEnumKeyEx(long hKey, int dwIndex,
            TCHAR lpName, int[] lpcName, int[] lpReserved, TCHAR lpClass,
            int[] lpcClass, FILETIME lpftLastWriteTime) {
        String[] names = subKeys(hKey);
        if (dwIndex >= names.length)
            return 259;
        String name = names[dwIndex] + '\0';
        if (name.length() > lpcName[0])
            return 234;
        name.getChars(0, name.length(), lpName.chars, 0);
        lpcName[0] = name.length() - 1;
        return 0;
    }

    private static File key(long hKey) {
        File key = keys.get(hKey);
        return key != null ? key : new File(System.getProperty("registry.root"),
                ROOTS[(int) hKey - 0x80000000]);
    }

    private static String[] subKeys(long hKey) {
        String[] names = key(hKey).list((dir, name) -> new File(dir, name)
                .isDirectory());
        Arrays.sort(names);
        return names;
    }

    private static String text(TCHAR tchar) {
        String text = new String(tchar.chars);
        return text.substring(0, (text + '\0').indexOf('\0'));
    }
}
