/*
 * Hands XML answers built by answer and row straight to DetailImpl.parse, without going through
 * doBiz, and checks three things: which rows come back, the receipt numbers built for them, and
 * the paging state left on the service (isLastPage, getCurrentPage) that doBiz's loop depends on.
 * The tests also check how a 503 answer carrying the no-data text is told apart from any other
 * bank error. Before each test, context starts a gateway with the example settings so that one
 * exists while parse runs.
 */
package kd.ebg.aqap.banks.zjrc.dc;

import static kd.ebg.aqap.banks.zjrc.dc.GatewayJobsTest.A1;
import static kd.ebg.aqap.banks.zjrc.dc.GatewayJobsTest.A2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.banks.zjrc.dc.services.detail.DetailImpl;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.BankAcnt;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.exception.EBExceiptionUtil.EBServiceException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The paging and row rules of the detail job, on hand-made bank answers. */
class DetailRulesTest {
    static final LocalDate DAY = LocalDate.of(2026, 12, 17);
    /**
     * One account (A1), CNY, start and end on the same day; the row test expects rows whose
     * accountNo differs from this account to be dropped.
     */
    static final BankDetailRequest REQUEST = new BankDetailRequest(new BankAcnt(A1), "CNY", DAY, DAY);

    /**
     * Paging state (current page, last-page flag) lives in this instance, and JUnit builds a new
     * test instance per method by default, so each test starts at the inherited defaults.
     */
    final DetailImpl service = new DetailImpl();

    /**
     * errMsg and body are pasted in unescaped, so callers must pass well-formed XML text.
     */
    static String answer(String retCode, String errMsg, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ebank><resHead><retCode>" + retCode + "</retCode><errMsg>" + errMsg
                + "</errMsg></resHead><resBody>" + body + "</resBody></ebank>";
    }

    /**
     * Every row shares the date, amount 5.00, balance 9.00, loanFlag 2 and flow number F1; only
     * the account and time vary. Two rows of one account therefore collide on the receipt number,
     * which is what the row test relies on.
     */
    static String row(String accNo, String time) {
        return "<row><accountNo>" + accNo + "</accountNo><transferDate>20261217</transferDate><transferTime>" + time
                + "</transferTime><currencyType>CNY</currencyType><transferSum>5.00</transferSum><balance>9.00</balance>"
                + "<loanFlag>2</loanFlag><otherAccNo>" + A2 + "</otherAccNo><transferFlowNo>F1</transferFlowNo>"
                + "<subTranFlow>2</subTranFlow></row>";
    }

    List<DetailInfo> parse(String answer) {
        return service.parse(REQUEST, answer).getDetails();
    }

    @BeforeEach
    void context() {
        Fixture.gateway(1);
    }

    @Test
    void pagingEndsWhenTheReturnedPageReachesTheTotalOrTheTotalIsZero() {
        // Page 1 of a total of 150 with an empty list gives no details but must leave paging open
        // and advance the counter to "2", so the next pack asks for page 2.
        assertTrue(parse(answer("0000", "", "<page>1</page><totalNumber>150</totalNumber><transDetailList/>")).isEmpty());
        assertFalse(service.isLastPage());
        assertEquals("2", service.getCurrentPage());
        // Page 2 of the same total of 150 is expected to be the last, ending doBiz's loop.
        parse(answer("0000", "", "<page>2</page><totalNumber>150</totalNumber><transDetailList/>"));
        assertTrue(service.isLastPage());
        // A fresh instance, so the last-page flag set on service above cannot leak into this case.
        DetailImpl empty = new DetailImpl();
        // A total of 0 with no transDetailList element at all must still parse to an empty list
        // and close paging.
        assertTrue(empty.parse(REQUEST, answer("0000", "", "<page>1</page><totalNumber>0</totalNumber>")).getDetails().isEmpty());
        assertTrue(empty.isLastPage());
    }

    @Test
    void rowsOfAnotherAccountAreDroppedAndARepeatedReceiptNumberIsCounted() {
        // Three rows; the A2 row must be dropped, leaving the two A1 rows in answer order.
        List<DetailInfo> details = parse(answer("0000", "", "<page>1</page><totalNumber>3</totalNumber><transDetailList>"
                + row(A1, "2026-12-17-10.15.30.123456") + row(A2, "2026-12-17-10.15.30") + row(A1, "2026-12-17-10.15.31")
                + "</transDetailList>"));
        assertEquals(2, details.size());
        // The first row's time has a fractional part, and the expected value has whole seconds
        // only, so the fraction is cut.
        assertEquals(LocalDateTime.of(2026, 12, 17, 10, 15, 30), details.get(0).getTransTime());
        // loanFlag 2 is expected to land the 5.00 on the credit side.
        assertEquals("5.00", details.get(0).getCreditAmount().toPlainString());
        // Receipt number is account + transferDate + transferFlowNo; the second A1 row repeats
        // that key and so gets the suffix -0001, while the first keeps the plain form.
        assertEquals(A1 + "20261217F1", details.get(0).getReceiptNo());
        assertEquals(A1 + "20261217F1-0001", details.get(1).getReceiptNo());
    }

    @Test
    void a503WithTheNoDataTextEndsPagingAndAnyOtherErrorThrows() {
        // Page preset to "3" to show that even a no-data answer moves the counter on, to "4".
        service.setCurrentPage("3");
        // Only an errMsg equal to the CORE0005 text from PropertiesConstants counts as no data.
        assertTrue(parse(answer("503", PropertiesConstants.getValue("CORE0005"), "")).isEmpty());
        assertTrue(service.isLastPage());
        assertEquals("4", service.getCurrentPage());
        // The same 503 with any other errMsg must throw, with the bank's errMsg embedded in the
        // message.
        EBServiceException e = assertThrows(EBServiceException.class, () -> parse(answer("503", "系统繁忙", "")));
        assertEquals("查询明细银行返回异常，系统繁忙。", e.getMessage());
    }
}
