// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.bos.dataentity.resource;

public class ResManager {
    /** This stand-in has one language: the text itself. */
    public static String loadKDString(String text, String id, String module, Object... args) {
        return text;
    }
}
