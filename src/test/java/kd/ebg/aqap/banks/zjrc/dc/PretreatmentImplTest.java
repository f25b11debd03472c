/*
 * Runs PretreatmentImpl.appendData on single payments and checks the pay or query service class
 * name it writes onto each, plus the package key it builds. Each test first starts a gateway with
 * the example settings, one of them with transferToCompany on, because that setting changes where
 * allocations and matching transfers go.
 */
package kd.ebg.aqap.banks.zjrc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.ebg.aqap.banks.zjrc.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.allocation.AllocationQueryPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.batch.BatchPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil.EBServiceException;

import org.junit.jupiter.api.Test;

/** The payment-routing job: the settings come from the gateway's context, as the gateway fills it. */
class PretreatmentImplTest {
    /**
     * Same accounts as A1, INNER and OUTSIDE in GatewayJobsTest.
     */
    private static final String PAYER = "6201000000000001";
    private static final String INNER = "6201000000000003";
    private static final String OUTSIDE = "6222000011112222";

    /**
     * The amount is fixed at 10.00; only the subtype, the payee and the pay use vary.
     */
    private static PaymentInfo route(String subBizType, String incomeAccNo, String useCn) {
        PaymentInfo payment = Fixture.payment(subBizType, PAYER, incomeAccNo, "10.00", useCn);
        new PretreatmentImpl().appendData(payment);
        return payment;
    }

    @Test
    void routesEachSubTypeToItsPairAndKeepsThePackageKey() {
        Fixture.gateway(1);
        PaymentInfo salary = route("pay_for_salary", OUTSIDE, "工资");
        assertEquals(IndividualQueryPayImpl.class.getName(), salary.getQueryImplClassName());
        // Fields are name=value; pairs; sameBank and bizType print as null because the payment
        // never sets them, and individual is false even for a salary payment.
        assertEquals("accNo=" + PAYER + ";urgent=false;sameBank=null;bizType=null;subBizType=pay_for_salary;individual=false;",
                salary.getPackageKey());
        // An upper-case subtype is routed the same way, so the match ignores case.
        assertEquals(AllocationQueryPayImpl.class.getName(), route("PAY_FOR_CAPITAL_ALLOCATION", OUTSIDE, "调拨").getQueryImplClassName());
        // An INNER payee sends a plain pay to allocation; so does the pay use 资金划拨 with an outside
        // payee, while any other plain pay goes to BatchPayImpl.
        assertEquals(AllocationPayImpl.class.getName(), route("pay", INNER, "货款").getImplClassName());
        assertEquals(AllocationPayImpl.class.getName(), route("pay", OUTSIDE, "资金划拨").getImplClassName());
        assertEquals(BatchPayImpl.class.getName(), route("pay", OUTSIDE, "货款").getImplClassName());
    }

    @Test
    void transferToCompanySendsAllocationsAndTransfersToTheCompanyPair() {
        Fixture.gateway(1, "transferToCompany", "true");
        // With the switch on, both the allocation subtype and the 资金划拨 transfer move to the
        // company pair.
        assertEquals(CompanyQueryPayImpl.class.getName(), route("pay_for_capital_allocation", OUTSIDE, "调拨").getQueryImplClassName());
        assertEquals(CompanyPayImpl.class.getName(), route("pay", OUTSIDE, "资金划拨").getImplClassName());
        // an inner-pool payee stays with the allocation pair whatever the switch says
        assertEquals(AllocationPayImpl.class.getName(), route("pay", INNER, "资金划拨").getImplClassName());
    }

    @Test
    void anyOtherSubTypeIsRefused() {
        Fixture.gateway(1);
        // The refusal message names the subtype it did not recognise.
        EBServiceException e = assertThrows(EBServiceException.class, () -> route("pay_for_tax", OUTSIDE, "税款"));
        assertEquals("未实现该种业务类型pay_for_tax, 请检查该业务类型是否正确.", e.getMessage());
    }
}
