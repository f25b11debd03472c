/*
 * Builds and reads the bank's batch-transfer messages. pack writes a common header carrying the
 * first payment's batch sequence id and then one row per payment, and hands the XML tree to
 * ZJRC_DC_Packer to produce the post parameters. parse uses the common response code to mark every
 * payment SUBMITED or UNKNOWN. It then stores each returned row's commFlowNo as a payment's
 * bankRefID, matching by orderNo or else by a payer, payee and amount key. BatchQueryPayImpl,
 * named by defaultQueryClass, later finds payments in its results by that bankRefID, so a payment
 * left without one cannot get a final state from the query.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment.batch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BatchPayImpl extends AbstractPayImpl implements IPay {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BatchPayImpl.class);
    @Override
    public int getBatchSize() {
        // The batch size is 500, the same size that BatchQueryPayImpl reports, so a query can
        // cover the whole batch.
        return 500;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return BatchQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Only the first payment's batch sequence id goes into the header, so all payments in one
        // request are treated as one batch. An empty payment list throws IndexOutOfBoundsException
        // here.
        Element root = ZJRC_DC_Packer.getCommonHeader(getBizCode(), paymentInfos.get(0).getBankBatchSeqId());
        Element reqBody = JDomUtils.addChild(root, "reqBody");

        Element iBatchOrderList = JDomUtils.addChild(reqBody, "iBatchOrderList");
        for (int i = 0; i < paymentInfos.size(); i++) {
            Element row = JDomUtils.addChild(iBatchOrderList, "row");
            JDomUtils.addChild(row, "payAccount", paymentInfos.get(i).getAccNo());
            JDomUtils.addChild(row, "payAccountName", paymentInfos.get(i).getAccName());

            JDomUtils.addChild(row, "recAccount", paymentInfos.get(i).getIncomeAccNo());
            JDomUtils.addChild(row, "recAccountName", paymentInfos.get(i).getIncomeAccName());
            JDomUtils.addChild(row, "recAccountOpenBank", paymentInfos.get(i).getIncomeBankName());
            // The row gets "0" when the payee is at the same bank and "1" otherwise. The two flags
            // below use the same "0"/"1" pattern for same city and for an individual payee.
            JDomUtils.addChild(row, "recBankType", paymentInfos.get(i).is2SameBank() ? "0" : "1");
            JDomUtils.addChild(row, "transferTowardType", paymentInfos.get(i).is2SameCity() ? "0" : "1");
            JDomUtils.addChild(row, "payAmount", paymentInfos.get(i).getAmount().toString());
            JDomUtils.addChild(row, "payUse", getExplanationForPay(paymentInfos.get(i)));
            JDomUtils.addChild(row, "payRem", paymentInfos.get(i).getUseCn());
            JDomUtils.addChild(row, "unionBankNo", paymentInfos.get(i).getIncomeCnaps());
            JDomUtils.addChild(row, "tranMate", paymentInfos.get(i).is2Individual() ? "0" : "1");
            // The detail sequence id is sent as orderNo so that a response row that echoes it can
            // be tied back to exactly one payment in parse.
            JDomUtils.addChild(row, "orderNo", paymentInfos.get(i).getBankDetailSeqId());
        }

        return ZJRC_DC_Packer.getPostParams(root, getBizCode());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);
        // Only "0000" counts as accepted. Both branches store the bank's code and message, and the
        // checks below can still lower a SUBMITED batch to UNKNOWN.
        if (!bankResponse.getResponseCode().equals("0000")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常", "BatchPayImpl_0", "ebg-aqap-banks-zjrc-dc"), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BatchPayImpl_1", "ebg-aqap-banks-zjrc-dc"), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }

        Element resBody = JDomUtils.getChildElement(root, "resBody");

        /*bankRefID取值*/
        String batchNo = JDomUtils.getChildText(resBody, "batchNo");
        // Without a batch number, every payment becomes UNKNOWN even after a "0000" reply, and no
        // bankRefID is assigned.
        if (null == batchNo) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常", "BatchPayImpl_0", "ebg-aqap-banks-zjrc-dc"), "", ResManager.loadKDString("银行返回批次号未知，将无法获取业务结果。", "BatchPayImpl_2", "ebg-aqap-banks-zjrc-dc"));
        } else {
            Element bsnList = JDomUtils.getChildElement(resBody, "bsnList");
            List<Element> rows = bsnList.getChildren("row");
            // An empty row list falls to the else branch below and marks every payment UNKNOWN.
            if (rows.size() > 0) {
                //通过orderNo去和付款记录中对应的赋值付款流水号
                Map<String, String> infoMap = new HashMap<>(16);
                for (int i = 0; i < rows.size(); i++) {
                    String commFlowNo = JDomUtils.getChildText(rows.get(i), "commFlowNo");
                    String orderNo = JDomUtils.getChildText(rows.get(i), "orderNo");
                    if (StringUtils.isNotEmpty(orderNo)) {
                        // An orderNo that matches no payment is only logged, and that payment
                        // keeps the state set above.
                        PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, orderNo);
                        if (paymentInfo != null){
                            paymentInfo.setBankRefID(commFlowNo);
                        }else {
                            logger.info("银行返回的orderNo为{},无法匹配付款记录",orderNo);
                        }
                    } else {
                        String payAccountNo = JDomUtils.getChildText(rows.get(i), "payAccountNo");
                        String recAccountNo = JDomUtils.getChildText(rows.get(i), "recAccountNo");
                        String amount = JDomUtils.getChildText(rows.get(i), "amount");
                        // The key joins the three texts with no separator. For example, accounts
                        // "6222" and "6333" with amount "100.00" give "62226333100.00". A second
                        // row with the same three values overwrites the first one's commFlowNo.
                        infoMap.put(payAccountNo + recAccountNo + amount, commFlowNo);
                    }

                }
                // matchPaymentInfo runs only when at least one row lacked orderNo. It then checks
                // the payments that orderNo left without a bankRefID.
                if (infoMap.size() > 0) {
                    matchPaymentInfo(infoMap, paymentInfos);
                }
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常", "BatchPayImpl_0", "ebg-aqap-banks-zjrc-dc"), "", ResManager.loadKDString("银行返回指令序号未知，将无法获取业务结果。", "BatchPayImpl_3", "ebg-aqap-banks-zjrc-dc"));
            }

        }

        // The response wraps the same list the request held, with states and bankRefIDs changed in
        // place.
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Gives each payment the commFlowNo stored under its payer account + payee account + amount
     * key. Any payment whose key is absent and that has no bankRefID yet is marked UNKNOWN. The
     * match is plain string equality, so an amount of "100.00" only matches a bank text of exactly
     * "100.00", not "100".
     */
    private void matchPaymentInfo(Map<String, String> infoMap, List<PaymentInfo> paymentInfos) {
        for (int i = 0; i < paymentInfos.size(); i++) {

            String accNo = paymentInfos.get(i).getAccNo();
            String incomeAccNo = paymentInfos.get(i).getIncomeAccNo();
            // toPlainString avoids exponent notation, so an amount stored as 1E+3 becomes "1000"
            // before it is compared with the bank's text.
            String amount = paymentInfos.get(i).getAmount().toPlainString();
            String key = accNo + incomeAccNo + amount;
            if (infoMap.containsKey(key)) {
                paymentInfos.get(i).setBankRefID(infoMap.get(key));
            } else if (StringUtils.isEmpty(paymentInfos.get(i).getBankRefID())) {
                logger.info("通过要素匹配key{}无法匹配付款记录",key);
                EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常", "BatchPayImpl_0", "ebg-aqap-banks-zjrc-dc"), "", ResManager.loadKDString("银行返回指令序号不匹配，将无法获取业务结果。", "BatchPayImpl_4", "ebg-aqap-banks-zjrc-dc"));
            }
        }

    }

    public static String getExplanationForPay(PaymentInfo info) {
        // When the configuration flag is on, the detail sequence id is combined with the
        // explanation through BizNoUtil.cont. When it is off, the explanation is sent unchanged.
        if (BankBusinessConfig.isAddKDFlagToPay())
            return BizNoUtil.cont(info.getBankDetailSeqId(), info.getExplanation());
        return info.getExplanation();
    }

    @Override
    public String getDeveloper() {
        return "sk";
    }

    @Override
    public String getBizCode() {
        // This code is passed both to the header and to getPostParams in pack.
        return "100007";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量转账付款", "BatchPayImpl_5", "ebg-aqap-banks-zjrc-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
