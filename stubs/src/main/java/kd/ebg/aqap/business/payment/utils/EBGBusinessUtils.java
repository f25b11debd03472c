// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {
    public static void setPaymentState(PaymentInfo paymentInfo, PaymentState state, String stateMsg, String bankStatus, String bankMsg) {
        paymentInfo.setState(state);
        paymentInfo.setStateMsg(stateMsg);
        paymentInfo.setBankStatus(bankStatus);
        paymentInfo.setBankMsg(bankMsg);
    }

    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String stateMsg, String bankStatus, String bankMsg) {
        paymentInfos.forEach(paymentInfo -> setPaymentState(paymentInfo, state, stateMsg, bankStatus, bankMsg));
    }

    /** The payment with this bank detail seq id, or null. */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> paymentInfos, String bankDetailSeqId) {
        return paymentInfos.stream().filter(p -> bankDetailSeqId.equals(p.getBankDetailSeqId())).findFirst().orElse(null);
    }
}
