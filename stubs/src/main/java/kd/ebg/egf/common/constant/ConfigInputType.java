// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.egf.common.constant;

public enum ConfigInputType {
    TEXT, SELECT, TEXTAREA, CLICK_TEXT;

    public String getInputType() {
        return name();
    }
}
