// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.common.framework.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

public class UseConvertor {
    /** True when the payment's use names a transfer (划拨 or 调拨). */
    public static boolean isTransfer(PaymentInfo paymentInfo) {
        String use = paymentInfo.getUseCn();
        return use != null && (use.contains("划拨") || use.contains("调拨"));
    }
}
