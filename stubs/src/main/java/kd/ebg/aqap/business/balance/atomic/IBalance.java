// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IBalance extends IBankService {
    EBBankBalanceResponse doBiz(BankBalanceRequest request);
}
