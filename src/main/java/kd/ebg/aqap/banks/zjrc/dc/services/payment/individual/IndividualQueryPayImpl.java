/*
 * Builds and reads the bank's status query for a batch of individual payments. pack sends a
 * request keyed by the bank batch id of the first payment. parse checks the common response code
 * and confirms that the returned batch number and payer account match the first payment. It then
 * applies the batch status to the whole list or, when the batch succeeded, matches per-row results
 * to payments through setEBGBusinessState. The request's payment list is updated in place and
 * wrapped in the response, and both methods expect that list to be non-empty.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment.individual;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zjrc.dc.services.ZJRC_DC_Packer;
import kd.ebg.aqap.banks.zjrc.dc.services.ZJRC_DC_Parser;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.BankResponseCodeUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 批量对私付款查询
 *
 */
public class IndividualQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The header gets the business code and a freshly generated sequence, so each query
        // carries its own serial number.
        Element root = ZJRC_DC_Packer.getCommonHeader(getBizCode(), Sequence.genSequence());
        Element reqBody = JDomUtils.addChild(root, "reqBody");
        JDomUtils.addChild(reqBody, "flowNoType", "1");
        // Only the first payment's batch id is sent, so all payments in one request are expected
        // to belong to the same bank batch; an empty list fails here with an index error.
        JDomUtils.addChild(reqBody, "batchNo", paymentInfos.get(0).getBankBatchSeqId());

        return ZJRC_DC_Packer.getPostParams(root, getBizCode());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);
        // Any code other than "0000" means the batch outcome is unknown, so every payment is left
        // UNKNOWN rather than failed.
        if (bankResponse.getResponseCode().equals("0000")) {
            Element resBody = JDomUtils.getChildElement(root, "resBody");
            String batchNo = JDomUtils.getChildText(resBody, "batchNo");
            String payAccount = JDomUtils.getChildText(resBody, "payAccount");
            String batchErrorMessage = JDomUtils.getChildText(resBody, "batchErrorMessage");
            // The batch number is compared ignoring case and the account exactly; a mismatch
            // throws instead of changing any payment state.
            if (!(batchNo.equalsIgnoreCase(paymentInfos.get(0).getBankBatchSeqId()) && payAccount.equals(paymentInfos.get(0).getAccNo()))) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回信息无法匹配批次号，或无法匹配账号。", "IndividualQueryPayImpl_1", "ebg-aqap-banks-zjrc-dc", new Object[0]));
            }
            String batchStt = JDomUtils.getChildText(resBody, "batchStt");
            // Per-row results are read only when the batch itself reports success; the other batch
            // states are copied onto every payment without looking at rows.
            if (BankResponseCodeUtils.isSuccessed(batchStt)) {
                Element wageflowResultList = JDomUtils.getChildElement(resBody, "wageflowResultList");
                List<Element> rows = wageflowResultList.getChildren("row");
                // Row results are held in temporary PaymentInfo objects keyed by empNo, not in the
                // request's payments; a repeated empNo keeps only the last row.
                Map<String, PaymentInfo> detailMap = Maps.newHashMapWithExpectedSize(16);
                for (Element element : rows) {
                    String recAccount = JDomUtils.getChildText(element, "recAccount");
                    String recAccountName = JDomUtils.getChildText(element, "recAccountName");
                    String empNo = JDomUtils.getChildText(element, "empNo");
                    String amount = JDomUtils.getChildText(element, "amount");
                    String state = JDomUtils.getChildText(element, "state");
                    String errorMessage = JDomUtils.getChildText(element, "errorMessage");
                    PaymentInfo paymentInfo = new PaymentInfo();
                    paymentInfo.setIncomeAccNo(recAccount);
                    paymentInfo.setIncomeAccName(recAccountName);
                    // A non-numeric amount makes BigDecimal throw, which aborts the whole parse.
                    paymentInfo.setAmount(new BigDecimal(amount));
                    paymentInfo.setBankStatus(state);
                    paymentInfo.setErrorMsg(errorMessage);
                    detailMap.put(empNo, paymentInfo);
                }
                setEBGBusinessState(detailMap, paymentInfos);
            } else if (BankResponseCodeUtils.isFailed(batchStt)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, batchErrorMessage, batchStt, BankResponseCodeUtils.getResponseMsg(batchStt));
            } else if (BankResponseCodeUtils.isSubmit(batchStt)) {
                // A submitted batch gets the state's display name as its message and an empty bank
                // message.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, PaymentState.SUBMITED.getCnName(), batchStt, "");
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, batchErrorMessage, batchStt, BankResponseCodeUtils.getResponseMsg(batchStt));
            }
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常", "IndividualQueryPayImpl_0", "ebg-aqap-banks-zjrc-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Looks up each request payment by its bank detail sequence id among the empNo keys and maps
     * that row's state through the same success, failed, submitted and unknown checks as the
     * batch. For example, a payment with detail id "3" takes the state and error text of the row
     * whose empNo is "3". The row's errorMessage becomes the bank message, and the state text is
     * taken from BankResponseCodeUtils.
     */
    private void setEBGBusinessState(Map<String, PaymentInfo> detailMap, List<PaymentInfo> paymentInfos) {
        for (int i = 0; i < paymentInfos.size(); i++) {
            if (detailMap.containsKey(paymentInfos.get(i).getBankDetailSeqId())) {
                PaymentInfo paymentInfo = detailMap.get(paymentInfos.get(i).getBankDetailSeqId());
                String state = paymentInfo.getBankStatus();
                String errorString = paymentInfo.getErrorMsg();
                if (BankResponseCodeUtils.isSuccessed(state)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.SUCCESS, BankResponseCodeUtils.getResponseMsg(state), state, errorString);
                } else if (BankResponseCodeUtils.isFailed(state)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.FAIL, BankResponseCodeUtils.getResponseMsg(state), state, errorString);
                } else if (BankResponseCodeUtils.isSubmit(state)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.SUBMITED, PaymentState.SUBMITED.getCnName(), state, errorString);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.UNKNOWN, BankResponseCodeUtils.getResponseMsg(state), state, errorString);
                }
            } else {
                // A payment with no matching row becomes UNKNOWN with an empty bank code and the
                // mismatch text in both message fields, so rows missing from the reply never count
                // as success.
                EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.UNKNOWN, "",
                        ResManager.loadKDString("明细序号不匹配，状态未知。", "IndividualQueryPayImpl_2", "ebg-aqap-banks-zjrc-dc", new Object[0]),ResManager.loadKDString("明细序号不匹配，状态未知。", "IndividualQueryPayImpl_3", "ebg-aqap-banks-zjrc-dc", new Object[0]));
            }
        }
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        // The same code goes into both the header and the post parameters in pack.
        return "100010";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量对私付款查询。", "IndividualQueryPayImpl_4", "ebg-aqap-banks-zjrc-dc", new Object[0]);
    }


}
