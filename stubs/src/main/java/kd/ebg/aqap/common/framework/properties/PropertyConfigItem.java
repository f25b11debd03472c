// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/** One bank business setting; its current value comes from the context that the gateway fills. */
public class PropertyConfigItem {
    private String key;
    private MultiLangEnumBridge mlName;
    private List<MultiLangEnumBridge> mlDesc = new ArrayList<>();
    private String inputType;
    private boolean hide;
    private List<MultiLangEnumBridge> mlSourceNames;
    private List<String> sourceNames;
    private List<String> sourceValues;
    private List<String> defaultValues = new ArrayList<>();
    private boolean mustInput;
    private boolean readonly;
    private String type;
    private int minValueNum;
    private int maxValueNum;
    private boolean accNo;

    public static Builder builder() {
        return new Builder();
    }

    public String getKey() {
        return key;
    }

    public MultiLangEnumBridge getMlName() {
        return mlName;
    }

    public String getInputType() {
        return inputType;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean isAccNo() {
        return accNo;
    }

    /** The context value for this key, else the first default. */
    public String getCurrentValue() {
        String value = EBContext.getContext().getBankProperties().get(key);
        if (value == null && !defaultValues.isEmpty()) {
            value = defaultValues.get(0);
        }
        return value;
    }

    /** The context value split into its non-empty lines, else the defaults. */
    public List<String> getCurrentValues() {
        String value = EBContext.getContext().getBankProperties().get(key);
        if (value == null) {
            return defaultValues;
        }
        return Arrays.stream(value.split("\\r?\\n")).filter(line -> !line.isEmpty()).collect(Collectors.toList());
    }

    public boolean getCurrentValueAsBoolean() {
        return Boolean.parseBoolean(getCurrentValue());
    }

    /** The value stored for this account (key.accNo), else as getCurrentValue(). */
    public String getCurrentValueWithObjectID(String objectId) {
        String value = EBContext.getContext().getBankProperties().get(key + "." + objectId);
        return value != null ? value : getCurrentValue();
    }

    public static class Builder {
        private final PropertyConfigItem item = new PropertyConfigItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder mlName(MultiLangEnumBridge mlName) {
            item.mlName = mlName;
            return this;
        }

        public Builder mlDesc(MultiLangEnumBridge mlDesc) {
            item.mlDesc = List.of(mlDesc);
            return this;
        }

        public Builder mlDesc(List<MultiLangEnumBridge> mlDesc) {
            item.mlDesc = mlDesc;
            return this;
        }

        public Builder inputType(String inputType) {
            item.inputType = inputType;
            return this;
        }

        public Builder isHide(boolean hide) {
            item.hide = hide;
            return this;
        }

        public Builder mlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
            item.mlSourceNames = mlSourceNames;
            return this;
        }

        public Builder sourceNames(List<String> sourceNames) {
            item.sourceNames = sourceNames;
            return this;
        }

        public Builder sourceValues(List<String> sourceValues) {
            item.sourceValues = sourceValues;
            return this;
        }

        public Builder defaultValues(List<String> defaultValues) {
            item.defaultValues = defaultValues;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            item.mustInput = mustInput;
            return this;
        }

        public Builder readonly(boolean readonly) {
            item.readonly = readonly;
            return this;
        }

        public Builder type(String type) {
            item.type = type;
            return this;
        }

        public Builder minValueNum(int minValueNum) {
            item.minValueNum = minValueNum;
            return this;
        }

        public Builder maxValueNum(int maxValueNum) {
            item.maxValueNum = maxValueNum;
            return this;
        }

        public Builder isAccNo(boolean accNo) {
            item.accNo = accNo;
            return this;
        }

        public PropertyConfigItem build() {
            return item;
        }
    }
}
