/*
 * Queries the outcome of a batch sent by CombinePayImpl, using transaction code 100009. pack sends
 * a single lookup row whose orderFlowNo is the first payment's bank batch sequence id, under a
 * freshly generated header sequence. parse checks the common header and collects every result row
 * into a map from trimmed orderFlowNo to a BankResponse holding the row's state and error message.
 * matchSetPaymentState then sets each payment's state by looking up its comFlowNo system field in
 * that map.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment.combine;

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
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CombineQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay{
    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The header id is a new sequence on each call, unlike the pay request, which reuses the
        // batch id.
        Element root = ZJRC_DC_Packer.getCommonHeader(getBizCode(), Sequence.genSequence());
        Element reqBody = JDomUtils.addChild(root, "reqBody");
        // flowNoType "1" with one row asks for the whole batch by a single number, so only the
        // first payment is read and the list must not be empty.
        JDomUtils.addChild(reqBody,"flowNoType","1");
        Element flowNoList = JDomUtils.addChild(reqBody,"flowNoList");
        Element row = JDomUtils.addChild(flowNoList,"row");
        JDomUtils.addChild(row,"orderFlowNo",paymentInfos.get(0).getBankBatchSeqId());
        return ZJRC_DC_Packer.getPostParams(root, getBizCode());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);
        // A header code other than "0000" leaves every payment UNKNOWN with the bank's code and
        // message, and no rows are read.
        if(!bankResponse.getResponseCode().equals("0000")){
            EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常","CombineQueryPayImpl_0","ebg-aqap-banks-zjrc-dc"),bankResponse.getResponseCode(),bankResponse.getResponseMessage());
        }else{
            Element resBody = JDomUtils.getChildElement(root,"resBody");
            Element tranflowResultList = JDomUtils.getChildElement(resBody,"tranflowResultList");
            // An empty result list leaves the map empty, so every payment falls to the unmatched
            // branch and becomes UNKNOWN.
            List<Element> rows = tranflowResultList.getChildren("row");
            Map<String,BankResponse> infoMap = new HashMap<>(16);
            for(int i=0;i<rows.size();i++){
                // The key is trimmed so padding in the bank's value does not break the lookup,
                // while state and errorMessage are read untrimmed. A repeated orderFlowNo keeps
                // the last row.
                String orderFlowNo = rows.get(i).getChildTextTrim("orderFlowNo");
                String code = JDomUtils.getChildText(rows.get(i),"state");
                String errorMsg = JDomUtils.getChildText(rows.get(i),"errorMessage");
                BankResponse rowResponse = new BankResponse();
                rowResponse.setResponseCode(code);
                rowResponse.setResponseMessage(errorMsg);
                infoMap.put(orderFlowNo,rowResponse);
            }
            matchSetPaymentState(infoMap,paymentInfos);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Loops over the payments, not the rows, so a row that matches no payment is ignored.
     */
    private void matchSetPaymentState(Map<String, BankResponse> infoMap, List<PaymentInfo> paymentInfos) {
        for(int i = 0; i< paymentInfos.size(); i++){
            // The payment's comFlowNo system field must equal a returned orderFlowNo for a match.
            String key = PaymentInfoSysFiled.get(paymentInfos.get(i),"comFlowNo");
            if(infoMap.containsKey(key)){
                String state = infoMap.get(key).getResponseCode();
                String errorString = infoMap.get(key).getResponseMessage();
                // BankResponseCodeUtils sorts the state into SUCCESS, FAIL or, for any other code,
                // UNKNOWN. The text from getResponseMsg is stored with the bank's code and error
                // message.
                if(BankResponseCodeUtils.isSuccessed(state)){
                    EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.SUCCESS,BankResponseCodeUtils.getResponseMsg(state),state,errorString);
                }else if (BankResponseCodeUtils.isFailed(state))
                    EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.FAIL,BankResponseCodeUtils.getResponseMsg(state),state,errorString);
                else
                    EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.UNKNOWN,BankResponseCodeUtils.getResponseMsg(state),state,errorString);
            }else{
                // With no row for this payment it becomes UNKNOWN, with an empty first text and
                // the mismatch note in both later fields.
                EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.UNKNOWN,"",ResManager.loadKDString("明细序号不匹配，状态未知。","CombineQueryPayImpl_1","ebg-aqap-banks-zjrc-dc"),ResManager.loadKDString("明细序号不匹配，状态未知。","CombineQueryPayImpl_2","ebg-aqap-banks-zjrc-dc"));
            }
        }
    }

    @Override
    public String getDeveloper() {
        return "sk";
    }

    @Override
    public String getBizCode() {
        // The query transaction code is distinct from the 100007 used to submit.
        return "100009";
    }

    @Override
    public String getBizDesc() {
        return "";
    }
}
