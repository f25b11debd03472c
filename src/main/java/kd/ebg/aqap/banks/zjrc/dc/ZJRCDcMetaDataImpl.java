/*
 * Registers this bank connector's settings with the shared framework: the transport defaults, the
 * display names, the login and proxy parameters an operator fills in, the service classes it
 * offers and the rules that identify a transaction detail. The parameter key constants declared
 * here are shared with the request packer, which reads their configured values from the request
 * context to fill each message header and to build the signing-server address. Most methods return
 * fresh lists or maps on each call, and nothing here holds state between calls except what the
 * template setters store.
 */
package kd.ebg.aqap.banks.zjrc.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zjrc.dc.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.allocation.AllocationQueryPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.batch.BatchPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.batch.BatchQueryPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.combine.CombinePayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.combine.CombineQueryPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 浙江农信社联合社-直联版 银行资源
 */

public class ZJRCDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void baseConfigInit() {
        // Sets the transport defaults inherited by every request of this bank version: HTTP
        // exchange, the template's timeout value and UTF-8 as the default charset that the front
        // configuration below lets an operator switch.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // Display texts come from localised resources by key, and the description reuses key _0,
        // so it always shows the same text as the bank name.
        setBankName(ResManager.loadKDString("浙江农信社联合社", "ZJRCDcMetaDataImpl_0","ebg-aqap-banks-zjrc-dc",  new Object[0]));
        setBankVersionID("ZJRC_DC");//用英文型
        setBankShortName("ZJRC");
        setBankVersionName(ResManager.loadKDString("浙江农信社联合社直联版","ZJRCDcMetaDataImpl_1","ebg-aqap-banks-zjrc-dc",  new Object[0]));

        setDescription(ResManager.loadKDString("浙江农信社联合社", "ZJRCDcMetaDataImpl_0","ebg-aqap-banks-zjrc-dc",  new Object[0]));

        // Sets an empty key-name list, so this bank version declares no key names.
        this.setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Starts from the inherited front configuration and finds the first entry whose bank
        // config id matches "charset" ignoring case; if none exists, the list is returned
        // unchanged.
        List<BankLoginConfig> bankFrontConfig = super.getBankFrontConfig();
        BankLoginConfig charSetConfig = bankFrontConfig.stream()
                .filter(config -> config.getKey().getBankConfigId().equalsIgnoreCase("charset")).findFirst().orElse(null);
        if (charSetConfig != null){
            // Turns the charset entry into an editable drop-down with exactly two choices, whose
            // shown names are the same strings as the values.
            charSetConfig.setSourceValues(Lists.newArrayList("UTF-8","GBK"));
            charSetConfig.setReadOnly(false);
            charSetConfig.setInputType(ConfigInputType.SELECT.getInputType());
            charSetConfig.setSourceNames(charSetConfig.getSourceValues());
        }
        return bankFrontConfig;
    }

    /**
     * The configured value becomes the custNo element of every request header built by the packer.
     */
    public static final String CORP_NO = "CORP_NO";

    /**
     * The configured value becomes the userId header element; the login entry is nullable, so the
     * header may carry no operator number.
     */
    public static final String OPNO = "OpNo";

    /**
     * Registered below with a default of 500, labelled as a wait interval in milliseconds while
     * reading the response stream.
     */
    public static final String WAITING4DATA = "waiting4Data";

    /**
     * The stored key is the string literal shown here, not the constant's name, so other code must
     * go through this constant to read the value.
     */
    public static final String SIGN_SERVER_IP = "SING_SERVER_IP";

    public static final String SIGN_SERVER_PORT = "signPort";

    public static final String SIGN_SERVER_PROTOCOL = "signProtocol";

    /**
     * Appended after the port to form the signing-server URL, with the default bce/yq.do.
     */
    public static final String BANK_REQUEST_URI = "BANK_REQUST_URI";

    /*loginConfig的一些配置*/
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        List<BankLoginConfig> bankLoginConfigs = Lists.newArrayList();
        bankLoginConfigs.add(BankLoginConfigUtil.getMlBankLoginConfig(SIGN_SERVER_IP,new MultiLangEnumBridge("SSL服务器IP","ZJRCDcMetaDataImpl_2","ebg-aqap-banks-zjrc-dc") , "", false, false));
        bankLoginConfigs.add(BankLoginConfigUtil.getMlBankLoginConfig(SIGN_SERVER_PORT, new MultiLangEnumBridge("SSL服务器HTTP端口号","ZJRCDcMetaDataImpl_3","ebg-aqap-banks-zjrc-dc"), "7071", false, false));
        bankLoginConfigs.add(BankLoginConfigUtil.getMlBankLoginConfig(SIGN_SERVER_PROTOCOL, new MultiLangEnumBridge("SSL服务器通讯协议","ZJRCDcMetaDataImpl_4","ebg-aqap-banks-zjrc-dc"), "HTTP").set2ReadOnly());

        bankLoginConfigs.add(BankLoginConfigUtil.getMlBankLoginConfig(CORP_NO, new MultiLangEnumBridge("企业客户号","ZJRCDcMetaDataImpl_5","ebg-aqap-banks-zjrc-dc")));/*企业客户号，报文头custNo*/
        bankLoginConfigs.add(BankLoginConfigUtil.getMlBankLoginConfig(OPNO, new MultiLangEnumBridge("企业操作员编号","ZJRCDcMetaDataImpl_6","ebg-aqap-banks-zjrc-dc")).set2Nullable());/*操作员编号，报文头userId*/
        bankLoginConfigs.add(BankLoginConfigUtil.getMlBankLoginConfig(BANK_REQUEST_URI,new MultiLangEnumBridge("企业支付请求URI地址","ZJRCDcMetaDataImpl_7","ebg-aqap-banks-zjrc-dc") , "bce/yq.do", true, false));
        bankLoginConfigs.add(BankLoginConfigUtil.getMlBankLoginConfig(WAITING4DATA,new MultiLangEnumBridge("流读取过程中等待间隔(单位：毫秒)","ZJRCDcMetaDataImpl_8","ebg-aqap-banks-zjrc-dc") , "500"));
        return bankLoginConfigs;
    }


    /**
     * 如需使用前置需实现该方法
     */
    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // Declares one proxy parameter, the port with a default of 2901; its description says that
        // generating receipts needs the proxy program.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",new MultiLangEnumBridge("金蝶代理服务端口号","ZJRCDcMetaDataImpl_9","ebg-aqap-banks-zjrc-dc") , "2901", false, true).setDesc(
                new MultiLangEnumBridge("生成回单需使用代理程序。","ZJRCDcMetaDataImpl_10","ebg-aqap-banks-zjrc-dc")));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {

        // Each payment service is listed with its matching query service, and the pretreatment
        // service is listed last; only the classes in this list are offered as this bank's
        // services.
        return Lists.newArrayList(TodayBalanceImpl.class,    /*当日余额*/
                DetailImpl.class,           /* 流水*/
                AllocationPayImpl.class,    /*调拨支付*/
                AllocationQueryPayImpl.class,/*调拨支付查询*/
                BatchPayImpl.class,  /*普通批量支付*/
                BatchQueryPayImpl.class, /*普通批量支付查询*/
                CombinePayImpl.class,/*归并支付*/
                CombineQueryPayImpl.class,/*归并支付查询*/
                CompanyPayImpl.class,/*对公单笔支付*/
                CompanyQueryPayImpl.class, /*对公单笔支付查询*/
                IndividualPayImpl.class,/*对私及同行他行单笔支付*/
                IndividualQueryPayImpl.class,/*对私及同行他行单笔支付查询*/
                PretreatmentImpl.class       /*银企交易准备*/
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list means this bank supplies no custom batch sequence creator.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new BankBusinessConfig instance on every call.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the rule names account, transfer date, transfer
        // flow number and sub-transaction flow in that order, each compared as a string.
        Map<String,String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transferDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("transferFlowNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("subTranFlow", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Declares that detail queries support accounts in more than one currency.
        return true;
    }

    /**
     * 用来配置交易明细从银行返回的哪个字段取值
     * 比如交易明细唯一索引
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Holds a single rule set under the key "default" that maps each target field to the bank
        // response field it is read from. Here the serial number is taken from transferFlowNo, and
        // the Amount entry from subTranFlow.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo","accNo");    //账号
        ruleMap.put("oppAccNo","oppAccNo");
        ruleMap.put("transDate","transDate");    // 交易日期
        ruleMap.put("Amount","subTranFlow");//取子交易流水
        ruleMap.put("cdFlag","cdFlag");//借贷标志

        ruleMap.put("serialNo","transferFlowNo");//交易流水号
        result.put("default",ruleMap);
        return result;
    }
}
