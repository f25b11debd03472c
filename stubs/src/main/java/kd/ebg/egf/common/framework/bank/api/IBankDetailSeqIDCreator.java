// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator {
}
