// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.egf.common.model.bank.login;

import java.util.List;

import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/** One login or front setting that the gateway shows and fills. */
public class BankLoginConfig {
    private final Key key;
    private final MultiLangEnumBridge name;
    private final String defaultValue;
    private boolean readOnly;
    private boolean nullable;
    private MultiLangEnumBridge desc;
    private String inputType = ConfigInputType.TEXT.getInputType();
    private List<String> sourceValues;
    private List<String> sourceNames;

    public BankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue, boolean readOnly, boolean nullable) {
        this.key = new Key(key);
        this.name = name;
        this.defaultValue = defaultValue;
        this.readOnly = readOnly;
        this.nullable = nullable;
    }

    public Key getKey() {
        return key;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isNullable() {
        return nullable;
    }

    public BankLoginConfig set2ReadOnly() {
        this.readOnly = true;
        return this;
    }

    public BankLoginConfig set2Nullable() {
        this.nullable = true;
        return this;
    }

    public BankLoginConfig setDesc(MultiLangEnumBridge desc) {
        this.desc = desc;
        return this;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public void setSourceValues(List<String> sourceValues) {
        this.sourceValues = sourceValues;
    }

    public void setSourceNames(List<String> sourceNames) {
        this.sourceNames = sourceNames;
    }

    public static class Key {
        private final String bankConfigId;

        public Key(String bankConfigId) {
            this.bankConfigId = bankConfigId;
        }

        public String getBankConfigId() {
            return bankConfigId;
        }
    }
}
