// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.egf.common.constant;

import java.util.Map;

/** The platform's message texts. */
public class PropertiesConstants {
    private static final Map<String, String> VALUES = Map.of("CORE0005", "没有符合条件的数据");

    public static String getValue(String key) {
        return VALUES.get(key);
    }
}
