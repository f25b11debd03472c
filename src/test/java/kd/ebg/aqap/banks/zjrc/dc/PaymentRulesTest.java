/*
 * Calls the pay, query and packing services directly with hand-built XML answers, and decodes
 * packed request text back into XML, to pin the rules the payment jobs rest on. These cover when a
 * pay answer leaves payments UNKNOWN, how batch rows are matched to payments, how a failed salary
 * batch fails every payment, which codes company pay packs, when the KD mark prefixes the pay use,
 * and how bank status codes are grouped. Every test except the status-code one first starts a
 * gateway with the example settings before using a service.
 */
package kd.ebg.aqap.banks.zjrc.dc;

import static kd.ebg.aqap.banks.zjrc.dc.GatewayJobsTest.A1;
import static kd.ebg.aqap.banks.zjrc.dc.GatewayJobsTest.A2;
import static kd.ebg.aqap.banks.zjrc.dc.GatewayJobsTest.INNER;
import static kd.ebg.aqap.common.entity.biz.status.PaymentState.FAIL;
import static kd.ebg.aqap.common.entity.biz.status.PaymentState.SUBMITED;
import static kd.ebg.aqap.common.entity.biz.status.PaymentState.UNKNOWN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kd.ebg.aqap.banks.zjrc.dc.services.ZJRC_DC_Parser;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.BankResponseCodeUtils;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.batch.BatchPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.combine.CombinePayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil.EBServiceException;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

/** The rules that the payment jobs rest on, on hand-made bank answers. */
class PaymentRulesTest {
    /**
     * Every answer carries the same errMsg; only the return code and body vary.
     */
    static String answer(String retCode, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ebank><resHead><retCode>" + retCode
                + "</retCode><errMsg>银行错误</errMsg></resHead><resBody>" + body + "</resBody></ebank>";
    }

    /**
     * Mutates the given payments: all join batch B1 and get detail ids D1, D2 and so on in
     * argument order, which are the orderNo values the batch rows below refer to.
     */
    static BankPayRequest request(PaymentInfo... payments) {
        for (int i = 0; i < payments.length; i++) {
            payments[i].setBankBatchSeqId("B1");
            payments[i].setBankDetailSeqId("D" + (i + 1));
        }
        return new BankPayRequest("B1", List.of(payments));
    }

    static PaymentInfo payment(String incomeAccNo, String amount) {
        return Fixture.payment("pay", A1, incomeAccNo, amount, "货款");
    }

    /** The request body of a packed form text. */
    static Element packed(String form) throws Exception {
        // Takes everything after "transData=" (10 characters) to the end of the text, URL-decodes
        // it as UTF-8 and parses it; any field after transData would end up in the XML text.
        String xml = URLDecoder.decode(form.substring(form.indexOf("transData=") + 10), StandardCharsets.UTF_8);
        return new SAXBuilder().build(new StringReader(xml)).getRootElement().getChild("reqBody");
    }

    @Test
    void payAnswersThatAcceptNothingLeaveEveryPaymentUnknown() {
        Fixture.gateway(1);
        List<AbstractPayImpl> services = List.of(new BatchPayImpl(), new CombinePayImpl(), new AllocationPayImpl(),
                new CompanyPayImpl(), new IndividualPayImpl());
        for (AbstractPayImpl service : services) {
            // An error code (E001) and a success code with an empty body must both leave the
            // payment UNKNOWN, since neither confirms acceptance.
            for (String answer : List.of(answer("E001", ""), answer("0000", ""))) {
                // A fresh request for each pass, because parse writes states onto the payments.
                BankPayRequest request = request(payment(A2, "1.00"));
                service.parse(request, answer);
                assertEquals(UNKNOWN, request.getPaymentInfos().get(0).getState(), service.getClass().getSimpleName() + answer);
            }
        }
    }

    @Test
    void batchPayMatchesRowsByOrderNoElseByAccountsAndAmount() {
        Fixture.gateway(1);
        BankPayRequest byOrderNo = request(payment(A2, "100.00"), payment(INNER, "200.00"));
        // Rows arrive out of order and include an unknown D9; matching by orderNo gives D1 CF1 and
        // D2 CF2, and the D9 row is ignored.
        new BatchPayImpl().parse(byOrderNo, answer("0000", "<batchNo>B1</batchNo><bsnList>"
                + "<row><commFlowNo>CF2</commFlowNo><orderNo>D2</orderNo></row>"
                + "<row><commFlowNo>CF9</commFlowNo><orderNo>D9</orderNo></row>"
                + "<row><commFlowNo>CF1</commFlowNo><orderNo>D1</orderNo></row></bsnList>"));
        assertEquals("CF1", byOrderNo.getPaymentInfos().get(0).getBankRefID());
        assertEquals("CF2", byOrderNo.getPaymentInfos().get(1).getBankRefID());
        assertEquals(SUBMITED, byOrderNo.getPaymentInfos().get(1).getState());

        BankPayRequest byKey = request(payment(A2, "100.00"), payment(INNER, "200.00"));
        // With no orderNo, the one row's payer A1, payee INNER and amount 200.00 match only the
        // second payment, so the first stays UNKNOWN.
        new BatchPayImpl().parse(byKey, answer("0000", "<batchNo>B1</batchNo><bsnList><row><commFlowNo>CF3</commFlowNo>"
                + "<payAccountNo>" + A1 + "</payAccountNo><recAccountNo>" + INNER + "</recAccountNo><amount>200.00</amount></row></bsnList>"));
        assertEquals(UNKNOWN, byKey.getPaymentInfos().get(0).getState());
        assertEquals("CF3", byKey.getPaymentInfos().get(1).getBankRefID());
        assertEquals(SUBMITED, byKey.getPaymentInfos().get(1).getState());
    }

    @Test
    void salaryQueryRefusesAnotherBatchAndAFailedBatchFailsEveryPayment() {
        Fixture.gateway(1);
        // The batchErrorMessage here is expected to become each payment's state message.
        String head = "<payAccount>" + A1 + "</payAccount><batchErrorMessage>余额不足</batchErrorMessage><wageflowResultList/>";
        BankPayRequest request = request(payment(A2, "1.00"), payment(INNER, "2.00"));
        // Batch B2 does not match the request's B1, so parse must throw instead of applying the
        // states.
        assertThrows(EBServiceException.class, () -> new IndividualQueryPayImpl().parse(request,
                answer("0000", "<batchNo>B2</batchNo><batchStt>90</batchStt>" + head)));
        // Lower-case b1 is accepted, so the batch comparison ignores case; batch status 91, one of
        // the failed codes below, fails both payments.
        new IndividualQueryPayImpl().parse(request, answer("0000", "<batchNo>b1</batchNo><batchStt>91</batchStt>" + head));
        for (PaymentInfo payment : request.getPaymentInfos()) {
            assertEquals(FAIL, payment.getState());
            assertEquals("余额不足", payment.getStateMsg());
        }
    }

    @Test
    void companyPayUrgencyKindIsSuperTransferUpTo50000ElseUrgentOrNormalAndTheFeeTypeDefaultsToPerTransfer() throws Exception {
        Fixture.gateway(1);
        PaymentInfo urgent = payment(A2, "50000.01");
        urgent.setUrgent(true);
        PaymentInfo other = Fixture.payment("pay", A2, A1, "100.00", "货款");
        // Cases pinned: exactly 50000.00 from A1 to A2 gives ZHYODJ 2, 50000.01 flagged urgent
        // gives 1, and 100.00 from A2 to A1 gives 0.
        assertEquals("2", packed(new CompanyPayImpl().pack(request(payment(A2, "50000.00")))).getChildText("ZHYODJ"));
        assertEquals("1", packed(new CompanyPayImpl().pack(request(urgent))).getChildText("ZHYODJ"));
        assertEquals("0", packed(new CompanyPayImpl().pack(request(other))).getChildText("ZHYODJ"));
        // The payment sets no fee type, and the packed feePayType must be 1.
        assertEquals("1", packed(new CompanyPayImpl().pack(request(other))).getChildText("feePayType"));
    }

    @Test
    void theKdMarkGoesBeforeThePayUseOnlyWhenSwitchedOn() throws Exception {
        Fixture.gateway(1);
        // With the setting off, payUse is just the payment's useCn.
        assertEquals("货款", packed(new CompanyPayImpl().pack(request(payment(A2, "1.00")))).getChildText("payUse"));
        // Restarts the gateway with the switch on; payUse becomes "KD" + detail id D1 + useCn, and
        // batch pay applies the same rule to each row of iBatchOrderList.
        Fixture.gateway(1, "zjrc_dc_isAddKDFlagToPay", "true");
        assertEquals("KDD1货款", packed(new CompanyPayImpl().pack(request(payment(A2, "1.00")))).getChildText("payUse"));
        Element row = packed(new BatchPayImpl().pack(request(payment(A2, "1.00")))).getChild("iBatchOrderList").getChild("row");
        assertEquals("KDD1货款", row.getChildText("payUse"));
    }

    @Test
    void responseCodesFallIntoSuccessFailureAndPendingGroups() {
        // 90 is the only success code checked; 99 counts as pending.
        assertTrue(BankResponseCodeUtils.isSuccessed("90"));
        assertFalse(BankResponseCodeUtils.isSuccessed("99"));
        // Both "1" and "01" are listed as failed.
        for (String failed : List.of("1", "01", "11", "91", "92", "93", "94", "95", "96", "97", "98")) {
            assertTrue(BankResponseCodeUtils.isFailed(failed), failed);
        }
        for (String pending : List.of("00", "10", "20", "21", "37", "48", "49", "50", "99")) {
            assertTrue(BankResponseCodeUtils.isSubmit(pending), pending);
            assertFalse(BankResponseCodeUtils.isFailed(pending), pending);
        }
        // A null code must be answered false rather than throw.
        assertFalse(BankResponseCodeUtils.isSubmit(null));
        // The parser's own isFailed agrees on "1".
        assertTrue(ZJRC_DC_Parser.isFailed("1"));
        // A code with no known message gives null.
        assertNull(BankResponseCodeUtils.getResponseMsg("2"));
    }
}
