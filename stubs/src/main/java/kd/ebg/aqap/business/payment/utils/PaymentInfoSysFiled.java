// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

/** System fields that a pay service keeps on a payment for its query service. */
public class PaymentInfoSysFiled {
    public static void set(PaymentInfo paymentInfo, String key, String value) {
        paymentInfo.getSysFields().put(key, value);
    }

    public static void set(List<PaymentInfo> paymentInfos, String key, String value) {
        paymentInfos.forEach(paymentInfo -> set(paymentInfo, key, value));
    }

    public static String get(PaymentInfo paymentInfo, String key) {
        return paymentInfo.getSysFields().get(key);
    }
}
