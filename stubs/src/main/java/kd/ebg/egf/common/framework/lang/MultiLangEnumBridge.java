// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.egf.common.framework.lang;

public class MultiLangEnumBridge {
    private final String text;
    private final String id;
    private final String module;

    public MultiLangEnumBridge(String text, String id, String module) {
        this.text = text;
        this.id = id;
        this.module = module;
    }

    public String getText() {
        return text;
    }
}
