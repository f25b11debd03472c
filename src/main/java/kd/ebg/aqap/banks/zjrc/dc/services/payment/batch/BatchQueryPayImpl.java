/*
 * Asks the bank for the outcome of a batch sent by BatchPayImpl and turns each result row into a
 * payment state. pack sends a single row holding the first payment's batch sequence id, under a
 * freshly generated header sequence. parse indexes the payments by the bankRefID that BatchPayImpl
 * stored, finds each result row's payment through its orderFlowNo, and maps the row's state code
 * through BankResponseCodeUtils to SUCCESS, FAIL, SUBMITED or UNKNOWN. Payments that no row names
 * keep whatever state they had before the query.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment.batch;

import java.util.HashMap;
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
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BatchQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BatchQueryPayImpl.class);

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Each query gets a new header sequence. The batch is identified only by the orderFlowNo
        // row below, which holds the same batch sequence id the pay request put in its header.
        Element root = ZJRC_DC_Packer.getCommonHeader(getBizCode(), Sequence.genSequence());
        Element reqBody = JDomUtils.addChild(root, "reqBody");
        JDomUtils.addChild(reqBody, "flowNoType", "1");
        Element flowNoList = JDomUtils.addChild(reqBody, "flowNoList");
        Element row = JDomUtils.addChild(flowNoList, "row");
        // Only the first payment is read, so all payments in the request must share a batch
        // sequence id. An empty list throws IndexOutOfBoundsException.
        JDomUtils.addChild(row, "orderFlowNo", paymentInfos.get(0).getBankBatchSeqId());

        return ZJRC_DC_Packer.getPostParams(root, getBizCode());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);
        // A non-"0000" code marks all payments UNKNOWN and returns, as its answer carries no rows.
        if (!bankResponse.getResponseCode().equals("0000")) {
            // Both the response code and the message are recorded, so the bank's reason stays
            // visible on each payment.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常", "BatchQueryPayImpl_0", "ebg-aqap-banks-zjrc-dc"), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element resBody = JDomUtils.getChildElement(root, "resBody");
        Element tranflowResultList = JDomUtils.getChildElement(resBody, "tranflowResultList");
        List<Element> rows = tranflowResultList.getChildren("row");
        //通过bankRefID匹配付款记录，用于设置付款状态
        Map<String, PaymentInfo> matchPaymentMap = getMatchPaymentMap(paymentInfos);
        for (int i = 0; i < rows.size(); i++) {
            // The row's orderFlowNo is trimmed before lookup, but the bankRefID keys are stored
            // untrimmed. A match therefore needs the stored commFlowNo to carry no surrounding
            // spaces.
            String orderFlowNo = rows.get(i).getChildTextTrim("orderFlowNo");
            String code = JDomUtils.getChildText(rows.get(i), "state");
            String errorMsg = JDomUtils.getChildText(rows.get(i), "errorMessage");

            PaymentInfo paymentInfo = matchPaymentMap.get(orderFlowNo);
            if (paymentInfo == null){
                logger.info("当前明细流水{}没有找到匹配的付款记录",orderFlowNo);
                // Rows without a matching payment are skipped after logging and change no state.
                continue;
            }
            // Codes are tested as success, then failure, then submitted, and anything else becomes
            // UNKNOWN. The response text comes from the code lookup, except for SUBMITED, which
            // uses the state's own Chinese name.
            if (BankResponseCodeUtils.isSuccessed(code)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, BankResponseCodeUtils.getResponseMsg(code), code, errorMsg);
            } else if (BankResponseCodeUtils.isFailed(code)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, BankResponseCodeUtils.getResponseMsg(code), code, errorMsg);
            } else if (BankResponseCodeUtils.isSubmit(code)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, PaymentState.SUBMITED.getCnName(), code, errorMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, BankResponseCodeUtils.getResponseMsg(code), code, errorMsg);
            }
        }

        return new EBBankPayResponse(paymentInfos);
    }

    private void matchSetPaymentState(Map<String, BankResponse> infoMap, List<PaymentInfo> paymentInfos) {
        for (int i = 0; i < paymentInfos.size(); i++) {
            String key = PaymentInfoSysFiled.get(paymentInfos.get(i), "comFlowNo");
            if (infoMap.containsKey(key)) {
                String state = infoMap.get(key).getResponseCode();
                String errorString = infoMap.get(key).getResponseMessage();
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
                EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.UNKNOWN, "", ResManager.loadKDString("明细序号不匹配，状态未知。", "BatchQueryPayImpl_1", "ebg-aqap-banks-zjrc-dc"), ResManager.loadKDString("明细序号不匹配，状态未知。", "BatchQueryPayImpl_2", "ebg-aqap-banks-zjrc-dc"));
            }
        }
    }

    @Override
    public String getDeveloper() {
        return "sk";
    }

    @Override
    public String getBizCode() {
        // This query code differs from the pay code "100007" and selects the bank's result-query
        // service.
        return "100009";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量转账付款查询。", "BatchQueryPayImpl_3", "ebg-aqap-banks-zjrc-dc");
    }

    /**
     * Payments are keyed by bankRefID. Payments that share a bankRefID, including several with a
     * null one (HashMap allows a single null key), collapse into one entry. The last payment in
     * the list wins, so only that payment can be updated by parse.
     */
    private Map<String, PaymentInfo> getMatchPaymentMap(List<PaymentInfo> paymentInfos){
        Map<String, PaymentInfo> paymentInfoMap = new HashMap<>(16);
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfoMap.put(paymentInfo.getBankRefID(), paymentInfo);
        }
        return paymentInfoMap;
    }
}
