/*
 * Packs up to 500 payments to individuals into one batch request under business code 100008 and
 * reads the bank's acknowledgement. The first payment supplies the batch-level data: the header
 * sequence id, the paying account and the use text that picks the type. Every payment then becomes
 * a row of iSalaryRecordList. parse checks the common code and the returned batchNo and sets one
 * shared state on all payments. The final results are fetched later through
 * IndividualQueryPayImpl.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment.individual;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zjrc.dc.services.ZJRC_DC_Packer;
import kd.ebg.aqap.banks.zjrc.dc.services.ZJRC_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class IndividualPayImpl extends AbstractPayImpl implements IPay {

    public int getBatchSize()
    {
        // Up to 500 payments are sent in one request, each as its own row.
        return 500;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return IndividualQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();

        // The first payment's bank batch sequence id and account stand for the whole batch, so all
        // entries are expected to share one paying account.
        Element root = ZJRC_DC_Packer.getCommonHeader(getBizCode(), paymentInfoList.get(0).getBankBatchSeqId());
        Element reqBody = JDomUtils.addChild(root, "reqBody");

        JDomUtils.addChild(reqBody, "payAccount", paymentInfoList.get(0).getAccNo());
        // salary payments use type "1", others type "2"
        if (paymentInfoList.get(0).getUseCn().indexOf(ResManager.loadKDString("工资","IndividualPayImpl_0","ebg-aqap-banks-zjrc-dc",new Object[0])) != -1) {
            // Only the first payment's Chinese use text is checked, so a mixed batch takes its
            // type from its first entry.
            JDomUtils.addChild(reqBody, "type", "1");
        } else {
            JDomUtils.addChild(reqBody, "type", "2");
        }
        // The month comes from the server clock at pack time, not from the payment data; for
        // example, a batch packed in March sends "03".
        JDomUtils.addChild(reqBody, "payMonth", new SimpleDateFormat("MM").format(new Date()));
        // A fixed value is sent for every batch.
        JDomUtils.addChild(reqBody, "bdrantCode", "9121");

        Element iSalaryRecordList = JDomUtils.addChild(reqBody, "iSalaryRecordList");
        for (int i = 0; i < paymentInfoList.size(); i++) {
            Element row = JDomUtils.addChild(iSalaryRecordList, "row");
            // Each row carries its payment's bank detail sequence id as employeeId, together with
            // that payment's payee, card number, amount and explanation.
            JDomUtils.addChild(row, "employeeId", paymentInfoList.get(i).getBankDetailSeqId());
            JDomUtils.addChild(row, "employeeName", paymentInfoList.get(i).getIncomeAccName());
            JDomUtils.addChild(row, "cardNo", paymentInfoList.get(i).getIncomeAccNo());
            JDomUtils.addChild(row, "payAmount", paymentInfoList.get(i).getAmount().toString());
            JDomUtils.addChild(row, "comment", paymentInfoList.get(i).getExplanation());
        }
        return ZJRC_DC_Packer.getPostParams(root, getBizCode());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);
        if (!bankResponse.getResponseCode().equals("0000")) {
            // A non-"0000" code marks every payment in the batch UNKNOWN with the bank's code and
            // message.
            EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常", "IndividualPayImpl_1", "ebg-aqap-banks-zjrc-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        } else {
            Element resBody = JDomUtils.getChildElement(root, "resBody");
            String batchNo = JDomUtils.getChildText(resBody, "batchNo");
            // Only an absent batchNo leads to UNKNOWN. Any returned value marks the whole batch
            // SUBMITED, and the batchNo itself is not stored on the payments.
            if (null == batchNo) {
                EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常", "IndividualPayImpl_1", "ebg-aqap-banks-zjrc-dc", new Object[0]), "", ResManager.loadKDString("银行返回了未知的批次流水号", "IndividualPayImpl_2", "ebg-aqap-banks-zjrc-dc", new Object[0]));
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "IndividualPayImpl_3", "ebg-aqap-banks-zjrc-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            }
        }
        return new EBBankPayResponse(paymentInfoList);
    }

    public String getDeveloper() {
        return "dev";
    }

    public String getBizCode() {
        return "100008";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("批量对私付款", "IndividualPayImpl_4", "ebg-aqap-banks-zjrc-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
