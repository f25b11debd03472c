// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.common.core.utils;

public class BizNoUtil {
    /** The text with the mark KD<no> put before it. */
    public static String cont(String no, String text) {
        return "KD" + no + (text == null ? "" : text);
    }
}
