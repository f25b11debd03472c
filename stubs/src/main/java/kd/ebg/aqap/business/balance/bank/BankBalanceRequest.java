// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.business.balance.bank;

import java.util.List;

import kd.ebg.aqap.common.model.BankAcnt;

/** A balance query for one account in one currency. */
public class BankBalanceRequest {
    private final BankAcnt acnt;
    private final String bankCurrency;

    public BankBalanceRequest(BankAcnt acnt, String bankCurrency) {
        this.acnt = acnt;
        this.bankCurrency = bankCurrency;
    }

    public BankAcnt getAcnt() {
        return acnt;
    }

    public List<BankAcnt> getBankAcntList() {
        return List.of(acnt);
    }

    public String getBankCurrency() {
        return bankCurrency;
    }
}
