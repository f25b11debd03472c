/*
 * Builds the bank request for a single company payment under business code 100005 and reads the
 * bank's first answer to it. pack takes the first payment of the request and writes it into a
 * reqBody element under the common header from ZJRC_DC_Packer. Several fields come from
 * BankBusinessConfig settings for the paying account. parse checks the common response code, sets
 * the payments to SUBMITED or UNKNOWN and keeps the returned commFlowNo on them. The final outcome
 * is left to CompanyQueryPayImpl, which defaultQueryClass names.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment.company;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zjrc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.zjrc.dc.services.ZJRC_DC_Packer;
import kd.ebg.aqap.banks.zjrc.dc.services.ZJRC_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    public int getBatchSize() {
        // Each request carries one payment, which is why pack reads only index 0.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // Only the first payment is packed, so any further entries in the request would not reach
        // the bank.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Element root = ZJRC_DC_Packer.getCommonHeader(getBizCode(), bankPayRequest.getBankBatchSeqID());
        Element reqBody = JDomUtils.addChild(root, "reqBody");

        JDomUtils.addChild(reqBody, "payAccount", paymentInfo.getAccNo());
        JDomUtils.addChild(reqBody, "payAccountName", paymentInfo.getAccName());
        JDomUtils.addChild(reqBody, "currencyType", paymentInfo.getCurrency());
        JDomUtils.addChild(reqBody, "payAmount", paymentInfo.getAmount().toString());

        JDomUtils.addChild(reqBody, "payUse", CompanyPayImpl.getExplanationForPay(paymentInfo));
        JDomUtils.addChild(reqBody, "payRem", paymentInfo.getUseCn());
        JDomUtils.addChild(reqBody, "recAccount", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(reqBody, "recAccountName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(reqBody, "recAccountOpenBank", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(reqBody, "unionBankNo", paymentInfo.getIncomeCnaps());

        // Sends "0" when the payee is in the same city and "1" otherwise.
        JDomUtils.addChild(reqBody, "transferTowardType", paymentInfo.is2SameCity() ? "0" : "1");

        // "2" for super transfer on small amounts, otherwise urgent ("1") or normal ("0")
        if (BankBusinessConfig.isSuperTransfer(paymentInfo.getAccNo()) &&
                paymentInfo.getAmount().compareTo(BigDecimal.valueOf(50000)) <= 0) {
            // Reached only for a super-transfer account with an amount of at most 50000: 50000.00
            // gives "2", while 50000.01 falls to the branch below.
            JDomUtils.addChild(reqBody, "ZHYODJ", "2");
        } else {
            // Urgent payments send "1" and all others "0", including super-transfer accounts whose
            // amount is over the limit.
            JDomUtils.addChild(reqBody, "ZHYODJ", paymentInfo.is2Urgent() ? "1" : "0");
        }
        // The fee payer setting is looked up per paying account, so different accounts can send
        // different values.
        JDomUtils.addChild(reqBody, "feePayType", BankBusinessConfig.getTransferFeeType(paymentInfo.getAccNo()));
        // A payee that is an individual gets "0" and every other payee gets "1".
        JDomUtils.addChild(reqBody, "tranMate", paymentInfo.is2Individual() ? "0" : "1");

        return ZJRC_DC_Packer.getPostParams(root, getBizCode());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();

        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);
        // Any code other than "0000" marks every payment UNKNOWN, keeping the bank's code and
        // message, and returns before the body is read.
        if (!bankResponse.getResponseCode().equals("0000")) {
            EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常", "CompanyPayImpl_0", "ebg-aqap-banks-zjrc-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfoList);
        }
        // Payments are set to SUBMITED first; the check below can still overwrite this with
        // UNKNOWN.
        EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CompanyPayImpl_1", "ebg-aqap-banks-zjrc-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        Element resBody = JDomUtils.getChildElement(root, "resBody");
        String comFlowNo = JDomUtils.getChildText(resBody, "commFlowNo");

        // A null or empty commFlowNo overrides the SUBMITED state with UNKNOWN and an empty
        // response code.
        if (null == comFlowNo || "".equals(comFlowNo)) {
            EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常", "CompanyPayImpl_0", "ebg-aqap-banks-zjrc-dc", new Object[0]), "", ResManager.loadKDString("银行返回指令序号未知，将无法获取业务结果。", "CompanyPayImpl_2", "ebg-aqap-banks-zjrc-dc", new Object[0]));
        } else {
            // The value is stored under the sys field name "comFlowNo", which is spelled
            // differently from the XML tag "commFlowNo" it was read from.
            PaymentInfoSysFiled.set(paymentInfoList, "comFlowNo", comFlowNo);
        }
        return new EBBankPayResponse(paymentInfoList);
    }

    /**
     * When the add-flag setting is on, BizNoUtil.cont joins the payment's bank detail sequence id
     * with the explanation; otherwise the explanation is sent as is.
     */
    public static String getExplanationForPay(PaymentInfo paymentInfo) {
        return BankBusinessConfig.isAddKDFlagToPay() ? BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), paymentInfo.getExplanation()) : paymentInfo.getExplanation();
    }

    public String getDeveloper() {
        return "dev";
    }

    public String getBizCode() {
        // The same code is passed to both the header and getPostParams.
        return "100005";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("对公支付", "CompanyPayImpl_3", "ebg-aqap-banks-zjrc-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
