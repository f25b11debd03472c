/*
 * Asks the bank for the result of one company payment under business code 100009 and maps the
 * answer to a payment state. pack sends a fresh sequence number in the header and names the
 * payment by its bank batch sequence id as orderFlowNo. parse first checks the common response
 * code. It then reads the state and errorMessage of the first result row and classifies that state
 * with BankResponseCodeUtils. The same state is written to every payment in the request.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment.company;

import java.util.List;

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
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    public int getBatchSize()
    {
        // Only one payment is queried per request, which matches how pack and parse read only
        // index 0.
        return 1;
    }

    public String pack(BankPayRequest bankPayRequest) {
        // A new sequence is generated for each query, so the header id differs on every call.
        Element root = ZJRC_DC_Packer.getCommonHeader(getBizCode(), Sequence.genSequence());
        Element reqBody = JDomUtils.addChild(root, "reqBody");
        JDomUtils.addChild(reqBody, "flowNoType", "1");
        Element flowNoList = JDomUtils.addChild(reqBody, "flowNoList");
        Element row = JDomUtils.addChild(flowNoList, "row");

        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfoList.get(0);
        // The payment is named by its bank batch sequence id, not by the commFlowNo that the pay
        // step stored.
        JDomUtils.addChild(row, "orderFlowNo", paymentInfo.getBankBatchSeqId());

        return ZJRC_DC_Packer.getPostParams(root, getBizCode());
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);
        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();

        // When the code is not "0000", the payments become UNKNOWN and tranflowResultList is never
        // read.
        if (!bankResponse.getResponseCode().equals("0000")) {
            EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常", "CompanyQueryPayImpl_0", "ebg-aqap-banks-zjrc-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        } else {
            Element resBody = JDomUtils.getChildElement(root, "resBody");
            Element tranflowResultList = JDomUtils.getChildElement(resBody, "tranflowResultList");
            // At least one row is needed, because rowList.get(0) is read without a size check.
            List<Element> rowList = tranflowResultList.getChildren("row");
            String code = JDomUtils.getChildText(rowList.get(0), "state");
            String errorMsg = JDomUtils.getChildText(rowList.get(0), "errorMessage");
            // The checks run in the order success, failed, then submitted. A code that none of
            // them recognise ends as UNKNOWN, with the bank's own code and errorMessage kept.
            if (BankResponseCodeUtils.isSuccessed(code)) {
                EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.SUCCESS, BankResponseCodeUtils.getResponseMsg(code), code, errorMsg);
            } else if (BankResponseCodeUtils.isFailed(code)) {
                EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.FAIL, BankResponseCodeUtils.getResponseMsg(code), code, errorMsg);
            } else if (BankResponseCodeUtils.isSubmit(code)) {
                // For a still-pending payment the message is the state's Chinese name rather than
                // a text derived from the code.
                EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.SUBMITED, PaymentState.SUBMITED.getCnName(), code, errorMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.UNKNOWN, BankResponseCodeUtils.getResponseMsg(code), code, errorMsg);
            }
        }
        return new EBBankPayResponse(paymentInfoList);
    }

    public String getDeveloper() {
        return "dev";
    }

    public String getBizCode() {
        return "100009";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("对公支付查询", "CompanyQueryPayImpl_1", "ebg-aqap-banks-zjrc-dc", new Object[0]);
    }
}
