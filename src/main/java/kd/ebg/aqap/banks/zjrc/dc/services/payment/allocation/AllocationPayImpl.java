/*
 * Sends a single allocation transfer to the bank under business code 100006 and records the bank's
 * reply on the payment. pack builds the shared XML header keyed by the payment's bank batch
 * sequence id, adds payer, payee, amount and purpose fields, and wraps the result through
 * ZJRC_DC_Packer. parse reads the common result and, on acceptance, saves the bank's flow number
 * as the sys field comFlowNo. AllocationQueryPayImpl later uses comFlowNo to match its result
 * rows, and it is returned as the default query class.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment.allocation;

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
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class AllocationPayImpl extends AbstractPayImpl implements IPay {
    @Override
    public String getDeveloper() {
        return "Robin";
    }

    /**
     * With a batch size of one, pack reads only the first payment of the request.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getBizCode() {
        return "100006";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    /**
     * Returns false for every payment; PretreatmentImpl names this class directly instead.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return AllocationQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The header carries the bank batch sequence id, and AllocationQueryPayImpl later sends
        // the same id as orderFlowNo.
        Element root = ZJRC_DC_Packer.getCommonHeader(this.getBizCode(),paymentInfos.get(0).getBankBatchSeqId());
        Element reqBody = JDomUtils.addChild(root, "reqBody");
        JDomUtils.addChild(reqBody, "payAccount",paymentInfos.get(0).getAccNo());//付款人账号
        JDomUtils.addChild(reqBody,"payAccountName",paymentInfos.get(0).getAccName());//付款人名称
        JDomUtils.addChild(reqBody,"currencyType",paymentInfos.get(0).getCurrency());//币种
        JDomUtils.addChild(reqBody,"payAmount",paymentInfos.get(0).getAmount().toString());//付款金额
        JDomUtils.addChild(reqBody,"payUse",paymentInfos.get(0).getExplanation());//付款用途
        JDomUtils.addChild(reqBody,"payRem",paymentInfos.get(0).getUseCn());//付款用途备注
        JDomUtils.addChild(reqBody,"recAccount",paymentInfos.get(0).getIncomeAccNo());//收款人账号
        JDomUtils.addChild(reqBody,"recAccountName",paymentInfos.get(0).getIncomeAccName());//收款人名称
        // Same-city payments send "0" and all others send "1".
        JDomUtils.addChild(reqBody,"transferTowardType",paymentInfos.get(0).is2SameCity()? "0":"1");//转账方向,0代表同地区,1代表异地
        return ZJRC_DC_Packer.getPostParams(root, getBizCode());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);
        // Only "0000" counts as accepted. Any other header code is recorded as UNKNOWN, not FAIL,
        // with the bank's code and message kept on the payment.
        if(bankResponse.getResponseCode().equals("0000")){
            // The state is set to SUBMITED first and is overwritten just below if the flow number
            // is missing.
            EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中","AllocationPayImpl_1","ebg-aqap-banks-zjrc-dc",new Object[]{}),
                    bankResponse.getResponseCode(),bankResponse.getResponseMessage());
            Element resBody = JDomUtils.getChildElement(root,"resBody");
            String comFlowNo = JDomUtils.getChildText(resBody,"commFlowNo");
            // Without commFlowNo the query has no key to match this payment by. The state is
            // therefore downgraded to UNKNOWN, with an empty code and a message saying results
            // cannot be fetched.
            if(null == comFlowNo){//银行返回指令序号未知，无法获取交易结果
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("银行处理异常","AllocationPayImpl_0","ebg-aqap-banks-zjrc-dc",new Object[] {}), "",ResManager.loadKDString("银行返回指令序号未知，将无法获取业务结果。","AllocationPayImpl_2","ebg-aqap-banks-zjrc-dc",new Object[] {}));
            }else {
                // The flow number is stored on the first payment only, matching the batch size of
                // one. The query reads it back under this exact key name.
                PaymentInfoSysFiled.set(paymentInfos.get(0),"comFlowNo",comFlowNo);
            }

        }else {
            EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理异常","AllocationPayImpl_0","ebg-aqap-banks-zjrc-dc",new Object[] {}),bankResponse.getResponseCode(),bankResponse.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
