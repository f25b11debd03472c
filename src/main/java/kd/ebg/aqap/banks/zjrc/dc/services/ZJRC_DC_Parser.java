/*
 * Turns the bank's XML replies into states on the PaymentInfo list of a request. parserCommonInfo
 * reads the resHead code and message. The single-pay and batch-pay parsers use it to mark every
 * payment SUBMITED on "0000" and UNKNOWN otherwise, then attach the bank's flow number or batch
 * number. The status helpers map a bank status code to a message and to a flag of 1, -1 or 0.
 * matchSetPaymentState uses that flag to set SUCCESS, FAIL or UNKNOWN on each payment, found by
 * its detail sequence id or by the stored comFlowNo.
 */
package kd.ebg.aqap.banks.zjrc.dc.services;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ZJRC_DC_Parser {

    /**
     * 通用报文解析
     */
    public static BankResponse parserCommonInfo(Element root) {
        // The code and message are copied as returned, with no interpretation; each caller decides
        // what a given retCode means.
        BankResponse bankResponse = new BankResponse();

        Element resHead = JDomUtils.getChildElement(root, "resHead");
        String retCode = JDomUtils.getChildText(resHead, "retCode");
        String errMsg = JDomUtils.getChildText(resHead, "errMsg");
        bankResponse.setResponseCode(retCode);
        bankResponse.setResponseMessage(errMsg);

        return bankResponse;
    }

    /**
     * 解析支付报文
     */
    public static EBBankPayResponse parserPayResult(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        // The reply is decoded with the charset of the current request context before the header
        // is read.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        BankResponse bankResponse = parserCommonInfo(root);

        // Any code other than "0000" leaves all payments UNKNOWN rather than FAIL and returns at
        // once, so resBody is never read on this path.
        if (!bankResponse.getResponseCode().equals("0000")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理异常", "ZJRC_DC_Parser_0", "ebg-aqap-banks-zjrc-dc"), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        } else {
            // SUBMITED is set first because the flow-number check below may still downgrade every
            // payment to UNKNOWN.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "ZJRC_DC_Parser_1", "ebg-aqap-banks-zjrc-dc"),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }

        Element resBody = JDomUtils.getChildElement(root, "resBody");
        String comFlowNo = JDomUtils.getChildText(resBody, "commFlowNo");

        // A missing or empty commFlowNo makes all payments UNKNOWN, since later result queries
        // look payments up by this number. When present, it is stored under "comFlowNo", which
        // matchSetPaymentState reads when detailSeq is false.
        if (null != comFlowNo && !"".equals(comFlowNo)) {
            PaymentInfoSysFiled.set(paymentInfos, "comFlowNo", comFlowNo);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理异常", "ZJRC_DC_Parser_0", "ebg-aqap-banks-zjrc-dc"), "",
                    ResManager.loadKDString("银行返回指令序号未知，将无法获取业务结果。", "ZJRC_DC_Parser_2",
                            "ebg-aqap-banks-zjrc-dc"));
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Links each payment to a flow number by a key made of payer account, payee account and the
     * amount's toString text. For example, "6222" + "6217" + "100.50" gives "62226217100.50". A
     * matched payment keeps its current state and gains comFlowNo; an unmatched one becomes
     * UNKNOWN.
     */
    public static void matchPaymentInfo(Map<String, String> infoMap, List<PaymentInfo> paymentInfos) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            String accNo = paymentInfo.getAccNo();
            String incomeAccNo = paymentInfo.getIncomeAccNo();
            String amount = paymentInfo.getAmount().toString();
            String key = accNo + incomeAccNo + amount;
            if (infoMap.containsKey(key)) {
                PaymentInfoSysFiled.set(paymentInfo, "comFlowNo", infoMap.get(key));
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("银行处理异常", "ZJRC_DC_Parser_0", "ebg-aqap-banks-zjrc-dc"), "",
                        ResManager.loadKDString("银行返回指令序号不匹配，将无法获取业务结果。", "ZJRC_DC_Parser_3",
                                "ebg-aqap-banks-zjrc-dc"));
            }
        }
    }

    /**
     * Handles a batch submission in the same way as parserPayResult, but reads the charset from
     * EBContext and records one batch number instead of a per-payment flow number.
     */
    public static EBBankPayResponse parseBatchPayResult(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        Element root = JDomUtils.string2Root(responseStr, EBContext.getContext().getCharsetName());
        BankResponse bankResponse = parserCommonInfo(root);

        if (!bankResponse.getResponseCode().equals("0000")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理异常", "ZJRC_DC_Parser_0", "ebg-aqap-banks-zjrc-dc"), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "ZJRC_DC_Parser_1", "ebg-aqap-banks-zjrc-dc"),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }

        Element resBody = JDomUtils.getChildElement(root, "resBody");
        String batchNo = JDomUtils.getChildText(resBody, "batchNo"); // 获取批次流水号
        // Only a null batchNo counts as missing here, so an empty batchNo element is still copied
        // to the payments.
        if (null == batchNo) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理异常", "ZJRC_DC_Parser_0", "ebg-aqap-banks-zjrc-dc"), "",
                    ResManager.loadKDString("银行返回了未知的批次流水号。", "ZJRC_DC_Parser_4", "ebg-aqap-banks-zjrc-dc"));
        } else {
            // Every payment in the batch gets the same batchNo, which identifies the whole batch
            // in later queries.
            for (PaymentInfo paymentInfo : paymentInfos) {
                PaymentInfoSysFiled.set(paymentInfo, "batchNo", batchNo);
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Maps a bank status code to a localized description. A code outside the listed values, such
     * as "5", returns null, and a null code throws NullPointerException on equals.
     */
    public static String getResponseMsg(String code) {
        String responseMsg = null;
        if (code.equals("-1")) {
            responseMsg = ResManager.loadKDString("未知银行返回状态。", "ZJRC_DC_Parser_5", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("0")) {
            responseMsg = ResManager.loadKDString("等待复核", "ZJRC_DC_Parser_6", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("1")) {
            responseMsg = ResManager.loadKDString("复核被拒绝", "ZJRC_DC_Parser_7", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("10")) {
            responseMsg = ResManager.loadKDString("等待授权", "ZJRC_DC_Parser_8", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("11")) {
            responseMsg = ResManager.loadKDString("授权被拒绝", "ZJRC_DC_Parser_9", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("20")) {
            responseMsg = ResManager.loadKDString("等待系统处理", "ZJRC_DC_Parser_10", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("21")) {
            responseMsg = ResManager.loadKDString("等待手工发送", "ZJRC_DC_Parser_11", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("48")) {
            responseMsg = ResManager.loadKDString("等待加入处理队列", "ZJRC_DC_Parser_12", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("49")) {
            responseMsg = ResManager.loadKDString("等待发送主机", "ZJRC_DC_Parser_13", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("50")) {
            responseMsg = ResManager.loadKDString("主机处理中", "ZJRC_DC_Parser_14", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("90")) {
            responseMsg = ResManager.loadKDString("交易成功", "ZJRC_DC_Parser_15", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("91")) {
            responseMsg = ResManager.loadKDString("交易失败", "ZJRC_DC_Parser_16", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("92")) {
            responseMsg = ResManager.loadKDString("交易作废", "ZJRC_DC_Parser_17", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("93")) {
            responseMsg = ResManager.loadKDString("被银行取消", "ZJRC_DC_Parser_18", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("94")) {
            responseMsg = ResManager.loadKDString("提交失败", "ZJRC_DC_Parser_19", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("95")) {
            responseMsg = ResManager.loadKDString("已终止", "ZJRC_DC_Parser_20", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("96")) {
            responseMsg = ResManager.loadKDString("待发送已撤销", "ZJRC_DC_Parser_21", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("97")) {
            responseMsg = ResManager.loadKDString("待复核已撤销", "ZJRC_DC_Parser_22", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("98")) {
            responseMsg = ResManager.loadKDString("待授权已撤销", "ZJRC_DC_Parser_23", "ebg-aqap-banks-zjrc-dc");
        } else if (code.equals("99")) {
            responseMsg = ResManager.loadKDString("交易可疑", "ZJRC_DC_Parser_24", "ebg-aqap-banks-zjrc-dc");
        }

        return responseMsg;
    }

    /**
     * Returns 1 only for "90". It returns -1 for "1", "11" and "91" through "98". Every other code
     * returns 0, including the waiting states, "-1", "99" and unknown values. For example, "50"
     * gives 0 and "93" gives -1.
     */
    public static int getResponseFlag(String code) {
        int flag = 0;
        if (code.equals("1") || code.equals("11") || code.equals("91")) {
            flag = -1;
        } else if (code.equals("92") || code.equals("93")) {
            flag = -1;
        } else if (code.equals("94") || code.equals("95")) {
            flag = -1;
        } else if (code.equals("96") || code.equals("97") || code.equals("98")) {
            flag = -1;
        } else if (code.equals("90")) {
            flag = 1;
        }
        return flag;
    }

    /**
     * True only when getResponseFlag gives 1, which means code "90".
     */
    public static boolean isSuccessed(String code) {
        if (getResponseFlag(code) == 1) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * True for the ten codes that getResponseFlag maps to -1.
     */
    public static boolean isFailed(String code) {
        if (getResponseFlag(code) == -1) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Matches bank results to payments by detail sequence id.
     */
    public static void setEBGBusinessState(Map<String, BankResponse> infoMap, List<PaymentInfo> paymentInfos) {
        matchSetPaymentState(infoMap, paymentInfos, true);
    }

    /**
     * Each map value carries the bank status code in its response code and the error text in its
     * message. detailSeq selects the lookup key: the payment's bank detail sequence id, or the
     * comFlowNo stored by parserPayResult or matchPaymentInfo.
     */
    public static void matchSetPaymentState(Map<String, BankResponse> infoMap, List<PaymentInfo> paymentInfos, boolean detailSeq) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            String key = paymentInfo.getBankDetailSeqId();
            if (!detailSeq) {
                key = PaymentInfoSysFiled.get(paymentInfo, "comFlowNo");
            }
            if (infoMap.containsKey(key)) {
                String state = infoMap.get(key).getResponseCode();
                String errorString = infoMap.get(key).getResponseMessage();
                // Codes that are neither success nor failure fall to UNKNOWN. For example, "99"
                // gives UNKNOWN with the suspicious-transaction text, and an unlisted code such as
                // "42" gives UNKNOWN with a null description.
                if (isSuccessed(state)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, getResponseMsg(state), state, errorString);
                } else if (isFailed(state)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, getResponseMsg(state), state, errorString);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, getResponseMsg(state), state, errorString);
                }
            } else {
                // A payment with no entry in the map becomes UNKNOWN with the sequence-mismatch
                // text, so payments missing from a partial result set are never left in their
                // prior state.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "",
                        ResManager.loadKDString("明细序号不匹配，状态未知。", "ZJRC_DC_Parser_25", "ebg-aqap-banks-zjrc-dc"),
                        ResManager.loadKDString("明细序号不匹配，状态未知。", "ZJRC_DC_Parser_26", "ebg-aqap-banks-zjrc-dc"));
            }
        }
    }
}
