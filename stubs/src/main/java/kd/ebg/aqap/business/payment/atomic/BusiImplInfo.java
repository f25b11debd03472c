// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.business.payment.atomic;

/** Where a payment is routed: its pay and query services and its package key. */
public class BusiImplInfo {
    private String implName;
    private String queryImplName;
    private String packageKey;

    public String getImplName() {
        return implName;
    }

    public void setImplName(String implName) {
        this.implName = implName;
    }

    public String getQueryImplName() {
        return queryImplName;
    }

    public void setQueryImplName(String queryImplName) {
        this.queryImplName = queryImplName;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
    }
}
