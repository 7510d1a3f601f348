import com.fenrenix.common.util.RegistryUtil;
import com.fenrenix.win32.x64.util.Registry64Util;

import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.internal.ole.win32.STGMEDIUM;

/**
 * Prints what the library reads of a key under HKEY_LOCAL_MACHINE, and a text
 * after a round trip through global memory. Arguments: key, value name, text.
 */
public class RegistryExample {

    public static void main(String[] args) {
        RegistryUtil util = new Registry64Util();
        int hklm = Registry64Util.HKEY_LOCAL_MACHINE;
        System.out.println(args[0] + " exists: "
                + util.isValidSubKey(hklm, args[0]));
        String[] subKeys = util.getSubKeys(args[0]);
        if (subKeys == null)
            System.out.println("No subkeys");
        else
            for (String subKey : subKeys)
                System.out.println(subKey + ": " + args[1] + " = " + util
                        .getRegString(hklm, args[0] + "\\" + subKey, args[1]));
        TransferData data = new TransferData();
        data.stgmedium = new STGMEDIUM();
        util.corecallJavaToNative(data, args[2].length() * 2,
                args[2].toCharArray());
        System.out.println("Round trip: " + util.callNativeToJava(data.stgmedium));
    }
}
