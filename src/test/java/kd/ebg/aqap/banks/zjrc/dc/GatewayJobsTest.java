/*
 * Runs each job end to end through a Gateway wired to a BankServer that is started before every
 * test from stubs/bank-accounts.csv and stopped after it. Payment tests pay, check that every
 * payment is SUBMITED, query, then check the final states and the balances the server now holds,
 * so a balance assertion shows whether money actually moved. Because each test starts a new server
 * from the file, the expected figures are the file's opening balances (A1 1000000.00, A2
 * 200000.00, INNER 50000.00, P4 1000.00, P5 500.00, as the assertions imply) plus or minus that
 * test's own payments.
 */
package kd.ebg.aqap.banks.zjrc.dc;

import static kd.ebg.aqap.banks.zjrc.dc.Fixture.payment;
import static kd.ebg.aqap.common.entity.biz.status.PaymentState.FAIL;
import static kd.ebg.aqap.common.entity.biz.status.PaymentState.SUBMITED;
import static kd.ebg.aqap.common.entity.biz.status.PaymentState.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.aqap.banks.zjrc.dc.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.batch.BatchPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil.EBServiceException;
import kd.ebg.stub.BankServer;
import kd.ebg.stub.Gateway;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each job through the gateway, as the program joins the plug-in, against the bank stand-in. */
class GatewayJobsTest {
    /**
     * Shared through static imports by the other test classes; OUTSIDE is used as a payee whose
     * payment is expected to fail in the allocation and salary tests.
     */
    static final String A1 = "6201000000000001";
    static final String A2 = "6201000000000002";
    static final String INNER = "6201000000000003";
    static final String P4 = "6201000000000004";
    static final String P5 = "6201000000000005";
    static final String OUTSIDE = "6222000011112222";

    BankServer bank;

    @BeforeEach
    void startBank() throws IOException {
        // Port 0 lets the system pick a free port; gateway() passes on the bound one from getPort.
        bank = BankServer.start(0, Path.of("stubs/bank-accounts.csv"));
    }

    @AfterEach
    void stopBank() {
        bank.stop();
    }

    Gateway gateway(String... keyValues) {
        return Fixture.gateway(bank.getPort(), keyValues);
    }

    /**
     * Flattens batches in order, so the resulting list lines up with the payments only if the
     * gateway keeps their order across batches.
     */
    static List<PaymentState> states(List<BankPayRequest> batches) {
        return batches.stream().flatMap(b -> b.getPaymentInfos().stream()).map(PaymentInfo::getState).collect(Collectors.toList());
    }

    /** Pays through the gateway (routed, or by the named service): all SUBMITED, then the given states after the query. */
    static List<BankPayRequest> payAndQuery(Gateway gateway, String payImpl, List<PaymentState> afterQuery, PaymentInfo... payments) {
        // A null payImpl lets the gateway route each payment; otherwise it names one service, such
        // as "CombinePayImpl".
        List<BankPayRequest> batches = gateway.pay(List.of(payments), payImpl);
        assertEquals(Collections.nCopies(payments.length, SUBMITED), states(batches));
        gateway.query(batches);
        assertEquals(afterQuery, states(batches));
        return batches;
    }

    void assertBalance(String expected, String accNo) {
        // The account number doubles as the assertion message, so a failure says which balance was
        // off.
        assertEquals(expected, bank.balance(accNo).toPlainString(), accNo);
    }

    @Test
    void settingsRefuseAnEmptyRequiredValueAndACharsetOutsideItsChoices() {
        // The error must name the offending key.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> gateway("CORP_NO", "")).getMessage().contains("CORP_NO"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> gateway("charset", "ISO-8859-1")).getMessage().contains("charset"));
    }

    @Test
    void balanceGivesEachAccountItsOwnFiguresAndTheBankErrorForAnUnknownOne() {
        Gateway gateway = gateway();
        assertEquals("1000000.00", gateway.balance(A1, "CNY").get(0).getCurrentBalance().toPlainString());
        assertEquals("200000.00", gateway.balance(A2, "CNY").get(0).getAvailableBalance().toPlainString());
        // An account absent from the file must give an EBServiceException carrying the bank's
        // error text.
        EBServiceException e = assertThrows(EBServiceException.class, () -> gateway.balance("6209999999999999", "CNY"));
        assertTrue(e.getMessage().contains("账户不存在"), e.getMessage());
    }

    @Test
    void batchPayIsSubmittedThenQueriedPerOrderAndABatchTheBankDoesNotKnowStaysUnknown() {
        PaymentInfo first = payment("pay", A1, OUTSIDE, "1200.00", "货款");
        // Both payments travel in one batch; 1200.00 to OUTSIDE succeeds, while 2000000.00 to A2
        // fails because it exceeds A1's 1000000.00, so A1 drops to 998800.00 and A2 stays at
        // 200000.00.
        assertEquals(1, payAndQuery(gateway(), null, List.of(SUCCESS, FAIL), first,
                payment("pay", A1, A2, "2000000.00", "货款")).size());
        assertEquals(BatchPayImpl.class.getName(), first.getImplClassName());
        assertBalance("998800.00", A1);
        assertBalance("200000.00", A2);

        // A payment with a hand-set batch id B0 that was never paid; querying it must leave it
        // UNKNOWN with the bank's status code stored.
        PaymentInfo unknownToTheBank = payment("pay", A1, OUTSIDE, "1.00", "货款");
        unknownToTheBank.setImplClassName(BatchPayImpl.class.getName());
        unknownToTheBank.setBankBatchSeqId("B0");
        gateway().query(List.of(new BankPayRequest("B0", List.of(unknownToTheBank))));
        assertEquals(PaymentState.UNKNOWN, unknownToTheBank.getState());
        assertEquals("E002", unknownToTheBank.getBankStatus());
    }

    @Test
    void allocationPayCreditsTheInnerPoolAndFailsForAPayeeOutsideTheBank() {
        PaymentInfo allocation = payment("pay_for_capital_allocation", A1, OUTSIDE, "10.00", "调拨");
        // The INNER payee routes a plain pay to allocation and moves 3000.00 (A1 997000.00, INNER
        // 50000.00 + 3000.00 = 53000.00), while the 10.00 allocation to OUTSIDE fails and moves
        // nothing.
        payAndQuery(gateway(), null, List.of(SUCCESS, FAIL), payment("pay", A1, INNER, "3000.00", "归集"), allocation);
        assertEquals(AllocationPayImpl.class.getName(), allocation.getImplClassName());
        assertBalance("997000.00", A1);
        assertBalance("53000.00", INNER);
    }

    @Test
    void companyPayCarriesAllocationsWhenTransferToCompanyIsOn() {
        PaymentInfo allocation = payment("pay_for_capital_allocation", A1, A2, "5000.00", "调拨");
        // With transferToCompany on, the allocation goes through CompanyPayImpl: 1000000.00 −
        // 5000.00 = 995000.00 and 200000.00 + 5000.00 = 205000.00.
        payAndQuery(gateway("transferToCompany", "true"), null, List.of(SUCCESS), allocation);
        assertEquals(CompanyPayImpl.class.getName(), allocation.getImplClassName());
        assertBalance("995000.00", A1);
        assertBalance("205000.00", A2);
    }

    @Test
    void combinePayNamedByTheGatewayIsMatchedByAccountsAndAmount() {
        // A2 gains 100.00; P5's 600.00 to INNER fails, so P5 keeps its 500.00.
        payAndQuery(gateway(), "CombinePayImpl", List.of(SUCCESS, FAIL), payment("pay", A1, A2, "100.00", "货款"),
                payment("pay", P5, INNER, "600.00", "货款"));
        assertBalance("200100.00", A2);
        assertBalance("500.00", P5);
    }

    @Test
    void salaryBatchInGbkGivesEachEmployeeItsOwnState() {
        PaymentInfo first = payment("pay_for_salary", P4, P5, "800.00", "三月工资");
        // Packed in GBK; P4 pays 800.00 to P5 (P4 1000.00 → 200.00, P5 500.00 → 1300.00), and the
        // 900.00 to OUTSIDE fails.
        payAndQuery(gateway("charset", "GBK"), null, List.of(SUCCESS, FAIL), first,
                payment("pay_for_salary", P4, OUTSIDE, "900.00", "三月工资"));
        assertEquals(IndividualPayImpl.class.getName(), first.getImplClassName());
        assertBalance("200.00", P4);
        assertBalance("1300.00", P5);
    }

    @Test
    void detailsOfBookedTransfersComeBackOverTwoPages() {
        Gateway gateway = gateway();
        List<PaymentInfo> out = new ArrayList<>();
        List<PaymentInfo> in = new ArrayList<>();
        // 100 debits of 1.00 are paid before 50 credits of 3.00, in separate calls, so the debits
        // are booked first; no query is needed for them to appear as details.
        for (int i = 0; i < 100; i++) {
            out.add(payment("pay", A1, A2, "1.00", "货款"));
        }
        for (int i = 0; i < 50; i++) {
            in.add(payment("pay", A2, A1, "3.00", "回款"));
        }
        gateway.pay(out, null);
        gateway.pay(in, null);
        // The range runs from yesterday to tomorrow so the bookings fall inside it whatever the
        // clock says.
        LocalDate today = LocalDate.now();
        List<DetailInfo> details = gateway.detail(A1, today.minusDays(1), today.plusDays(1), "CNY");
        // 150 rows are expected to come back over two pages through doBiz's page loop.
        assertEquals(150, details.size());
        assertEquals(100, details.stream().filter(d -> d.getDebitAmount().signum() > 0).count());
        assertEquals(50, details.stream().filter(d -> d.getCreditAmount().signum() > 0).count());
        // Index 99 is the last debit: 1000000.00 − 100 × 1.00 = 999900.00, which holds only if
        // details come back in booking order.
        assertEquals("999900.00", details.get(99).getBalance().toPlainString());
        assertEquals("3.00", details.get(100).getCreditAmount().toPlainString());
        // The final balance is 999900.00 + 50 × 3.00 = 1000050.00; BigDecimal.equals also compares
        // scale.
        assertEquals(bank.balance(A1), details.get(149).getBalance());
        assertEquals(A2, details.get(149).getOppAccNo());
        // The counterparty name comes from the bank's account file, not from the payment, whose
        // payee name would be built from the account number.
        assertEquals("宁波示例贸易有限公司", details.get(149).getOppAccName());
        assertTrue(details.stream().allMatch(d -> d.getReceiptNo().startsWith(A1) && d.getReceiptNo().endsWith(d.getBankDetailNo())));
    }
}
