// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

/** One batch of payments that share a bank batch seq id. */
public class BankPayRequest {
    private final String bankBatchSeqID;
    private final List<PaymentInfo> paymentInfos;

    public BankPayRequest(String bankBatchSeqID, List<PaymentInfo> paymentInfos) {
        this.bankBatchSeqID = bankBatchSeqID;
        this.paymentInfos = paymentInfos;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public List<PaymentInfo> getPaymentInfos() {
        return paymentInfos;
    }
}
