// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.common.framework.properties;

public enum BankPropertyConfigType {
    PAY_FOR_SALARY_PARAM("pay_for_salary_param"), PAY_BIZ_PARAM("pay_biz_param");

    private final String name;

    BankPropertyConfigType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
