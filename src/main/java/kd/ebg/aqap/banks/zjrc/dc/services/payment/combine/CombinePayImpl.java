/*
 * Builds the XML batch payment request for transaction code 100007 and turns the bank's reply into
 * per-payment states. pack writes one row per payment under reqBody/iBatchOrderList, with a header
 * carrying the first payment's batch sequence id, and hands the tree to ZJRC_DC_Packer for
 * posting. parse checks the common header and marks every payment SUBMITED on code "0000". It then
 * reads the returned batch number and row list and passes a key-to-flow-number map to
 * ZJRC_DC_Parser.matchPaymentInfo. Final outcomes are queried through CombineQueryPayImpl, named
 * as the default query class.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment.combine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class CombinePayImpl extends AbstractPayImpl implements IPay {
    @Override
    public int getBatchSize() {
        // Caps one request at 500 payments, the same limit CombineQueryPayImpl uses.
        return 500;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Declines every payment through match, whatever the payment holds.
        return false;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CombineQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The first payment's bank batch sequence id serves as the batch id for the whole request,
        // so the list must hold at least one payment.
        Element root = ZJRC_DC_Packer.getCommonHeader(getBizCode(), paymentInfos.get(0).getBankBatchSeqId());
        Element reqBody = JDomUtils.addChild(root, "reqBody");
        Element iBatchOrderList = JDomUtils.addChild(reqBody, "iBatchOrderList");
        // Each payment becomes one row, and the rows follow the order of the request list.
        for(int i=0;i<paymentInfos.size();i++){
            Element row = JDomUtils.addChild(iBatchOrderList,"row");
            JDomUtils.addChild(row,"payAccount",paymentInfos.get(i).getAccNo());
            JDomUtils.addChild(row,"payAccountName",paymentInfos.get(i).getAccName());
            JDomUtils.addChild(row,"recAccount",paymentInfos.get(i).getIncomeAccNo());
            JDomUtils.addChild(row,"recAccountName",paymentInfos.get(i).getIncomeAccName());
            JDomUtils.addChild(row,"recAccountOpenBank",paymentInfos.get(i).getIncomeBankName());
            // Sends "0" for a payee at the same bank and "1" otherwise; transferTowardType and
            // tranMate below use the same 0/1 pattern for same city and individual payee.
            JDomUtils.addChild(row,"recBankType",paymentInfos.get(i).is2SameBank()?"0":"1");
            JDomUtils.addChild(row,"transferTowardType",paymentInfos.get(i).is2SameCity()?"0":"1");
            // The amount is sent as its toString text, with no formatting applied here.
            JDomUtils.addChild(row,"payAmount",paymentInfos.get(i).getAmount().toString());
            JDomUtils.addChild(row,"payUse",paymentInfos.get(i).getExplanation());
            JDomUtils.addChild(row,"payRem",paymentInfos.get(i).getUseCn());
            JDomUtils.addChild(row,"unionBankNo",paymentInfos.get(i).getIncomeCnaps());
            JDomUtils.addChild(row, "tranMate", paymentInfos.get(i).is2Individual()?"0":"1");
        }
        return ZJRC_DC_Packer.getPostParams(root, getBizCode());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);
        // Any header code other than "0000" leaves the whole batch UNKNOWN rather than FAIL,
        // storing the bank's own code and message.
        if(!bankResponse.getResponseCode().equals("0000")){
            // 报文头处理异常
            EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常","CombinePayImpl_0","ebg-aqap-banks-zjrc-dc"),bankResponse.getResponseCode(),bankResponse.getResponseMessage());
        }else{
            // Every payment is first set SUBMITED; the branches below may overwrite that with
            // UNKNOWN.
            EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.SUBMITED,ResManager.loadKDString("银行处理中","CombinePayImpl_1","ebg-aqap-banks-zjrc-dc"),bankResponse.getResponseCode(),bankResponse.getResponseMessage());

            // 解析响应报文体，匹配银行流水号
            Element resBody = JDomUtils.getChildElement(root,"resBody");
            String batchNo = JDomUtils.getChildText(resBody,"batchNo");
            // Without a batch number there is no handle for a later result, so every payment is
            // reset to UNKNOWN with an empty code.
            if(null == batchNo){
                EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常","CombinePayImpl_0","ebg-aqap-banks-zjrc-dc"),"",ResManager.loadKDString("银行返回批次号未知，将无法获取业务结果。","CombinePayImpl_2","ebg-aqap-banks-zjrc-dc"));
            }else{
                Element bsnList = JDomUtils.getChildElement(resBody,"bsnList");
                List<Element> rows = bsnList.getChildren("row");
                // 构建付款账号+收款账号+金额与银行流水号映射的map
                if(rows.size() > 0){
                    Map<String ,String> infoMap = new HashMap<>(16);
                    for(int i=0;i<rows.size();i++){
                        String commFlowNo = JDomUtils.getChildText(rows.get(i),"commFlowNo");
                        String payAccountNo = JDomUtils.getChildText(rows.get(i),"payAccountNo");
                        String recAccountNo = JDomUtils.getChildText(rows.get(i),"recAccountNo");
                        String amount = JDomUtils.getChildText(rows.get(i),"amount");
                        // The key joins payer account, payee account and amount with no separator,
                        // e.g. "6221", "6222" and "100.00" give "62216222100.00". A later row with
                        // the same three values replaces the earlier flow number.
                        infoMap.put(payAccountNo+recAccountNo+amount,commFlowNo);
                    }
                    // Matching the map against the payments is left to ZJRC_DC_Parser, which must
                    // rebuild keys in the same format.
                    ZJRC_DC_Parser.matchPaymentInfo(infoMap,paymentInfos);
                }else{
                    // An accepted batch with no rows gives no per-instruction sequence numbers, so
                    // all payments drop back to UNKNOWN.
                    EBGBusinessUtils.setPaymentState(paymentInfos,PaymentState.UNKNOWN, ResManager.loadKDString("银行处理异常","CombinePayImpl_0","ebg-aqap-banks-zjrc-dc"),"",ResManager.loadKDString("银行返回指令序号未知，将无法获取业务结果。","CombinePayImpl_3","ebg-aqap-banks-zjrc-dc"));
                }
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "sk";
    }

    @Override
    public String getBizCode() {
        // This transaction code goes into both the header and the post parameters; the query side
        // uses 100009.
        return "100007";
    }

    @Override
    public String getBizDesc() {
        return "";
    }
}
