// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.common.entity.biz.status;

public enum PaymentState {
    SUBMITED("已提交"), SUCCESS("成功"), FAIL("失败"), UNKNOWN("未知");

    private final String cnName;

    PaymentState(String cnName) {
        this.cnName = cnName;
    }

    public String getCnName() {
        return cnName;
    }
}
