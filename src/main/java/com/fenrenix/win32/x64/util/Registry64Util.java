package com.fenrenix.win32.x64.util;

import com.fenrenix.common.util.RegistryUtil;

import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.internal.ole.win32.STGMEDIUM;
import org.eclipse.swt.internal.win32.FILETIME;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;

/**
 * This class allows a Windows 64-bit system to load a 64-bit SWT ".dll" version
 * of RegistryUtil.
 */
public class Registry64Util extends RegistryUtil {

    /**
     * Declare Constants from WinApi constants
     */
    private static final int KEY_READ = 131097;

    private static final int REG_SZ = 1;

    private static final int ERROR_SUCCESS = 0;

    private static final int MAX_PATH = 260;

    public static final int HKEY_LOCAL_MACHINE = 0x80000002;

    private static final int MAX_KEY_LENGTH = 255;

    /**
     * Copies the given characters into newly allocated global memory and
     * stores the handle in the transfer data's storage medium.
     * 
     * @param transferData
     * @param size
     *            number of bytes to copy
     * @param chars
     */
    public void corecallJavaToNative(TransferData transferData, int size,
            char[] chars) {
        // The size is a byte count, so it must not exceed twice the length of the char array.
        long globalHeap = OS.GlobalAlloc(OS.GMEM_ZEROINIT, size);
        OS.MoveMemory(globalHeap, chars, size);
        // The handle now belongs to the storage medium, and callNativeToJava frees a handle held
        // there.
        transferData.stgmedium.unionField = globalHeap;
    }

    /**
     * Reads a string from the global memory held by the storage medium and
     * frees that memory.
     * 
     * @param stgmedium
     * @return Object the string, or null when the memory is empty or can't be
     *         locked
     */
    public Object callNativeToJava(STGMEDIUM stgmedium) {
        long hMem = stgmedium.unionField;
        try {

            // Halving then doubling rounds the byte count down to an even number, since each char
            // is two bytes; a 7-byte block gives 6 bytes, which is 3 chars.
            int size = OS.GlobalSize(hMem) / 2 * 2;
            if (size == 0)
                return null;
            char[] buffer = new char[size / 2];
            long ptr = OS.GlobalLock(hMem);
            if (ptr == 0)
                return null;
            try {
                OS.MoveMemory(buffer, ptr, size);
                // char copy, stop at the first \0 if any
                int end = buffer.length;
                // Only text before the first NUL is kept, so "ab\0c" gives "ab"; with no NUL the
                // whole buffer is used.
                for (int i = 0; i < buffer.length; i++) {
                    if (buffer[i] == 0) {
                        end = i;
                        break;
                    }
                }
                return new String(buffer, 0, end);
            } finally {
                // The inner finally runs first, so the memory is unlocked before the outer finally
                // frees it.
                OS.GlobalUnlock(hMem);
            }
        } finally {
            // This outer finally frees the handle on every path, including the early null returns,
            // so the handle must not be used after this call.
            OS.GlobalFree(hMem);
        }
    }

    /**
     * Gets a registry value string by KEY value.
     * 
     * @param KEY
     * @param keyName
     * @param odbcName
     * @return String the trimmed value data, or null when the key or the value
     *         can't be read.
     */
    public String getRegString(int KEY, String keyName, String odbcName) {
        TCHAR key = new TCHAR(0, keyName, true);
        long[] phKey = new long[1];
        int stat = OS.RegOpenKeyEx(KEY, key, 0, KEY_READ, phKey);
        if (stat != ERROR_SUCCESS) {
            return null;
        }
        TCHAR valueName = new TCHAR(0, odbcName, true);
        int[] lptype = new int[1];
        lptype[0] = REG_SZ;
        TCHAR dataStr = new TCHAR(0, MAX_PATH);
        int[] lpcbData = new int[1];
        // The query overwrites this with the size of the data it returned.
        lpcbData[0] = MAX_PATH * 2;
        stat = OS
                .RegQueryValueEx(phKey[0], valueName, 0, lptype, dataStr,
                        lpcbData);
        // The key is closed before the status check, so it is released whether or not the query
        // succeeded.
        OS.RegCloseKey(phKey[0]);
        if (stat != ERROR_SUCCESS) {
            return null;
        }
        return dataStr.toString(0, lpcbData[0] / 2).trim();
    }

    /**
     * @param keyName
     * @return String[] When the key is not in the set, null is returned.
     */
    public String[] getSubKeys(String keyName) {
        TCHAR key = new TCHAR(0, keyName, true);
        long[] phKey = new long[1];
        int stat = OS
                .RegOpenKeyEx(HKEY_LOCAL_MACHINE, key, 0, KEY_READ, phKey);
        if (stat != ERROR_SUCCESS)
            return null;
        String[] subKeys = iterateKey(phKey[0]);
        OS.RegCloseKey(phKey[0]);
        return subKeys;
    }

    /**
     * @param hkey
     * @return String[]
     */
    private String[] iterateKey(long hkey) {
        String[] returnStringArray = null;

        TCHAR achKey = new TCHAR(0, MAX_KEY_LENGTH); // buffer for subkey name
        FILETIME ftLastWriteTime = new FILETIME(); // last write time

        int resint = 0;
        int[] resintarray = null;
        TCHAR restchar = null;

        int[] cchClassName = new int[1]; // size of class string
        cchClassName[0] = 0;

        int[] cSubKeys = new int[1]; // number of subkeys
        cSubKeys[0] = 0;

        int[] cbMaxSubKey = new int[1]; // longest subkey size
        cbMaxSubKey[0] = 0;

        int[] cchMaxClass = new int[1]; // longest class string
        cchMaxClass[0] = 0;
        int[] cValues = new int[1]; // number of values for key
        cValues[0] = 0;
        int[] cchMaxValue = new int[1]; // longest value name
        cchMaxValue[0] = 0;
        int[] cbMaxValueData = new int[1]; // longest value data
        cbMaxValueData[0] = 0;
        int[] cbSecurityDescriptor = new int[1]; // size of security descriptor
        cbSecurityDescriptor[0] = 0;

        int retCode = OS.RegQueryInfoKey(hkey, resint, resintarray, resint,
                cSubKeys, cbMaxSubKey, cchMaxClass, cValues, cchMaxValue,
                cbMaxValueData, cbSecurityDescriptor, resint);
        // With no subkeys, or if the info query fails and leaves the count at zero, null is
        // returned instead of an empty array.
        if (cSubKeys[0] != 0) {
            returnStringArray = new String[cSubKeys[0]];
            int[] cbName;
            for (int i = 0; i < cSubKeys[0]; i++) {
                cbName = new int[1];
                // RegEnumKeyEx overwrites the size with the name length, so it is reset on each
                // pass or a short name would shrink the next buffer.
                cbName[0] = MAX_KEY_LENGTH;
                retCode = OS.RegEnumKeyEx(hkey, i, achKey, cbName, resintarray,
                        restchar, resintarray, ftLastWriteTime);
                if (retCode == ERROR_SUCCESS) {
                    returnStringArray[i] = achKey.toString(0, cbName[0]);
                } else {
                    // The placeholder keeps one entry per counted subkey, so no slot is left null.
                    returnStringArray[i] = "<Missing Entry>";
                }
            }
            return returnStringArray;
        } else {
            return returnStringArray;
        }
    }

    /**
     * Default Constructor
     */
    public Registry64Util() {
    }

    /**
     * Returns false when a key is not found within the registry for the KEY.
     * 
     * @param KEY
     * @param keyName
     * @return boolean true when the key can be opened, otherwise false
     */
    public boolean isValidSubKey(int KEY, String keyName) {
        TCHAR key = new TCHAR(0, keyName, true);
        long[] phKey = new long[1];
        int stat = OS.RegOpenKeyEx(KEY, key, 0, KEY_READ, phKey);
        if (stat != ERROR_SUCCESS) {
            return false;
        }
        OS.RegCloseKey(phKey[0]);
        return true;
    }

}
