// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/** A bank's business settings, and the option lists that banks share. */
public abstract class BankPropertyConfig {
    protected static final List<String> trueFalseEN = List.of("true", "false");
    protected static final List<String> falseTrueEN = List.of("false", "true");
    protected static final List<String> defaultTrue = List.of("true");
    protected static final List<String> defaultFalse = List.of("false");
    protected static final List<MultiLangEnumBridge> mlTrueFalseCN = List.of(
            new MultiLangEnumBridge("是", "BankPropertyConfig_0", "ebg-aqap-common"),
            new MultiLangEnumBridge("否", "BankPropertyConfig_1", "ebg-aqap-common"));
    protected static final List<MultiLangEnumBridge> mlFalseTrueCN = List.of(mlTrueFalseCN.get(1), mlTrueFalseCN.get(0));

    public abstract String getBankVersionID();

    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();

    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems() {
        return new ArrayList<>();
    }
}
