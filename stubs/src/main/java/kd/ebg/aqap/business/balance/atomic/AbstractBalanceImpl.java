// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.stub.Gateway;

public abstract class AbstractBalanceImpl implements IBalance {
    public abstract String pack(BankBalanceRequest request);

    public abstract EBBankBalanceResponse parse(BankBalanceRequest request, String response);

    /** Packs, sends through the gateway's connection to the front, and parses the answer. */
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        return parse(request, Gateway.send(pack(request)));
    }
}
