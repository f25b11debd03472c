// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.common.framework.bank.meta;

import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/** How a bank plug-in registers itself with the gateway (found with java.util.ServiceLoader). */
public interface BankMetaDataCollector {
    void baseConfigInit();

    void metaDataInit();

    String getBankName();

    String getBankVersionID();

    String getBankVersionName();

    List<BankLoginConfig> getBankFrontConfig();

    List<BankLoginConfig> getBankLoginExtraConfig();

    List<BankLoginConfig> getFrontProxyConfig();

    List<Class<? extends IBankService>> getBizImplClasses();

    List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses();

    List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses();

    BankPropertyConfig getPropertyConfig();

    Map<String, String> getDetailUniqueRule();

    boolean isDetailSupportMultiCurrency();

    Map<String, Map<String, String>> getDetailNoRule();
}
