/*
 * Queries the bank under business code 100009 for the result of an allocation payment and maps
 * each returned state onto the payment. pack asks by order flow number, using the payment's bank
 * batch sequence id. parse collects the result rows into a map from flow number to state and
 * message. matchSetPaymentState then looks up each payment by the comFlowNo sys field that
 * AllocationPayImpl stored and classifies the state through BankResponseCodeUtils. A header code
 * other than "0000" marks every payment in the request UNKNOWN.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment.allocation;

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

public class AllocationQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public String getDeveloper() {
        return "Robin";
    }

    @Override
    public String getBizCode() {
        return "100009";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Each query gets a fresh header sequence from Sequence.genSequence, unlike the payment
        // request, whose header carries the batch sequence id.
        Element root = ZJRC_DC_Packer.getCommonHeader(this.getBizCode(), Sequence.genSequence());
        Element reqBody = JDomUtils.addChild(root, "reqBody");
        // flowNoType "1" and a single row mean the request names exactly one order flow number,
        // consistent with the batch size of one.
        JDomUtils.addChild(reqBody,"flowNoType","1");
        Element flowNoList = JDomUtils.addChild(reqBody,"flowNoList");
        Element row = JDomUtils.addChild(flowNoList,"row");
        JDomUtils.addChild(row,"orderFlowNo",paymentInfos.get(0).getBankBatchSeqId());
        return ZJRC_DC_Packer.getPostParams(root, this.getBizCode());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);
        if(bankResponse.getResponseCode().equals("0000")){
            Element resBody = JDomUtils.getChildElement(root,"resBody");
            Element tranflowResultList = JDomUtils.getChildElement(resBody,"tranflowResultList");
            // If there are no row elements, JDOM returns an empty list and the map stays empty.
            // Each payment then falls to the mismatch branch and becomes UNKNOWN.
            List<Element> rows = tranflowResultList.getChildren("row");
            BankResponse rowResponse;
            Map<String, BankResponse> infoMap = new HashMap<>(16);
            for(int i = 0; i<rows.size(); i++){
                // The flow number is trimmed so that padded values still match, while state and
                // message are kept as sent. If a flow number repeats, only the last row with it
                // survives in the map.
                String orderFlowNo = rows.get(i).getChildTextTrim("orderFlowNo");
                String code = JDomUtils.getChildText(rows.get(i),"state");
                String errorMsg = JDomUtils.getChildText(rows.get(i),"errorMessage");
                rowResponse = new BankResponse();
                rowResponse.setResponseCode(code);
                rowResponse.setResponseMessage(errorMsg);
                infoMap.put(orderFlowNo,rowResponse);
            }
            matchSetPaymentState(infoMap,paymentInfos);
        }else{
            EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理异常","AllocationQueryPayImpl_0","ebg-aqap-banks-zjrc-dc",new Object[] {}),
                    bankResponse.getResponseCode(),bankResponse.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Each payment is looked up by its comFlowNo, and its state is tested as success, then
     * failure, then pending, else unknown. Example: state "90" gives SUCCESS with the text for
     * code 90. "01" gives FAIL with a null description, since getResponseMsg has no entry for it.
     * "99" gives SUBMITED.
     */
    private void matchSetPaymentState(Map<String, BankResponse> infoMap, List<PaymentInfo> paymentInfos) {
        for (int i = 0; i < paymentInfos.size(); i++) {
            String key = PaymentInfoSysFiled.get(paymentInfos.get(i), "comFlowNo");
            // A payment whose comFlowNo is missing from the returned rows becomes UNKNOWN, with an
            // empty code and a mismatch message.
            if(infoMap.containsKey(key)){
                String state = infoMap.get(key).getResponseCode();//订单状态
                String errorString = infoMap.get(key).getResponseMessage();// 错误描述
                if (BankResponseCodeUtils.isSuccessed(state)) {//成功
                    EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.SUCCESS, BankResponseCodeUtils.getResponseMsg(state),
                            state, errorString);
                } else if (BankResponseCodeUtils.isFailed(state)) {// 失败
                    EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.FAIL, BankResponseCodeUtils.getResponseMsg(state),
                            state, errorString);
                } else if (BankResponseCodeUtils.isSubmit(state)) {//待处理
                    // This branch passes the whole list rather than payment i, so every payment in
                    // the request is marked SUBMITED, and the description is the state's own name
                    // rather than the code text. With a batch size of one, the list holds only
                    // this payment.
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, PaymentState.SUBMITED.getCnName(),
                            state, errorString);
                } else {// 其他
                    // Codes outside all three groups, such as "0", become UNKNOWN, with a
                    // null description when getResponseMsg has no entry for them.
                    EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.UNKNOWN, BankResponseCodeUtils.getResponseMsg(state),
                            state, errorString);
                }
            }else{
                EBGBusinessUtils.setPaymentState(paymentInfos.get(i), PaymentState.UNKNOWN, PaymentState.UNKNOWN.getCnName(),
                        "",
                        ResManager.loadKDString("明细序号不匹配，状态未知。","AllocationQueryPayImpl_2","ebg-aqap-banks-zjrc-dc",new Object[]{}));
            }
        }
    }
}
