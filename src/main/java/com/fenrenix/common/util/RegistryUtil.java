package com.fenrenix.common.util;

import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.internal.ole.win32.STGMEDIUM;

/**
 * Reads the Windows registry and moves text through the native global memory
 * of a transfer, by way of an SWT ".dll".
 */
public abstract class RegistryUtil {

    /**
     * Copies size bytes of chars into new global memory held by transferData.
     */
    public abstract void corecallJavaToNative(TransferData transferData,
            int size, char[] chars);

    /**
     * @return Object the string in the global memory, which is freed
     */
    public abstract Object callNativeToJava(STGMEDIUM stgmedium);

    /**
     * @return String the trimmed value data, or null
     */
    public abstract String getRegString(int KEY, String keyName,
            String odbcName);

    /**
     * @return String[] the subkeys under HKEY_LOCAL_MACHINE, or null
     */
    public abstract String[] getSubKeys(String keyName);

    /**
     * @return boolean true when the key can be opened
     */
    public abstract boolean isValidSubKey(int KEY, String keyName);

}
