// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.stub.Gateway;

public abstract class AbstractQueryPayImpl implements IQueryPay {
    public abstract String pack(BankPayRequest request);

    public abstract EBBankPayResponse parse(BankPayRequest request, String response);

    /** Packs, sends through the gateway's connection to the front, and parses the answer. */
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return parse(request, Gateway.send(pack(request)));
    }
}
