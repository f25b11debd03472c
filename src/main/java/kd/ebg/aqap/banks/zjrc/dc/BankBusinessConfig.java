/*
 * Defines the configurable parameters of the ZJRC_DC bank version and gives payment code static
 * ways to read their current values. Each parameter is a static PropertyConfigItem built once with
 * its key, localized name and description, choices, default and display flags.
 * getAllPropertyConfigItems adds all thirteen items to the additional items from the superclass so
 * the framework can show and store them. The static accessors then read the same shared item
 * objects, either as one global value or, for items marked isAccNo, as a value looked up by
 * account number.
 */
package kd.ebg.aqap.banks.zjrc.dc;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 银行参数配置
 */
public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * Hidden click-text parameter for which value the transaction detail summary takes. It sets no
     * choices or default, unlike most items here, and is appended last in
     * getAllPropertyConfigItems.
     */
    private static final PropertyConfigItem ZJRC_DC_DetailDesc = PropertyConfigItem
            .builder()
            .key("detail_note_select")
            .mlName(
                    new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_0",
                            "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(
                    new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_0",
                            "ebg-aqap-banks-zjrc-dc"))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .isHide(true)
            .build();

    /**
     * The returned identifier links this parameter set to the ZJRC_DC bank version, so it must
     * match the version ID used elsewhere for this bank.
     */
    @Override
    public String getBankVersionID() {
        return "ZJRC_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The thirteen items are appended to the superclass's list, so the returned list holds its
        // additional items first and then these in the order given. An item left out of this call
        // is never registered, even if an accessor below still reads it.
        List<PropertyConfigItem> bankProp = super.getBankAddtionalPropertyConfigItems();
        bankProp.addAll(
                Lists.newArrayList(ZJRC_DC_BANKNAMES, ZJRC_DC_isInnerCompanyAcc, TRANSFERTOCOMPANY, ZJRC_DC_PAYFEETYPE, ZJRC_DC_ACTIVESUPERTRANSFER,
                        ZJRC_DC_SALARY_SELECT,
                        ZJRC_DC_SALARY_SAME_BANK,
                        ZJRC_DC_SALARY_OTHER_BANK,
                        ZJRC_DC_SALARY_BATCH_SIZE,
                        ZJRC_DC_SALARY_DETAIL,
                        ZJRC_DC_SALARY_DETAIL_BANK,
                        ZJRC_DC_IS_ADDKDFLAG,
                        ZJRC_DC_DetailDesc));
        return bankProp;
    }


    /**
     * Single-choice, required and hidden salary interface selector. The stored choice and default
     * are the localized string loaded through ResManager, so the value saved depends on the
     * language resource in effect when the class is initialized.
     */
    private static final PropertyConfigItem ZJRC_DC_SALARY_SELECT
            = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_1", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_2", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("1)代发摘要代码(9121);", "BankBusinessConfig_41", "ebg-aqap-banks-zjrc-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("代发摘要代码(9121)", "BankBusinessConfig_4", "ebg-aqap-banks-zjrc-dc")))
            .sourceValues(Lists.newArrayList(ResManager.loadKDString("代发摘要代码(9121)", "BankBusinessConfig_4", "ebg-aqap-banks-zjrc-dc")))
            .defaultValues(Lists.newArrayList(ResManager.loadKDString("代发摘要代码(9121)", "BankBusinessConfig_4", "ebg-aqap-banks-zjrc-dc")))
            .mustInput(true)
            .isHide(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * 是否支持同行
     */
    private static final PropertyConfigItem ZJRC_DC_SALARY_SAME_BANK
            = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_5", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_6", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_42", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_43", "ebg-aqap-banks-zjrc-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true).isHide(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * 是否支持跨行
     */
    private static final PropertyConfigItem ZJRC_DC_SALARY_OTHER_BANK
            = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_9", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_10", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_42", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_43", "ebg-aqap-banks-zjrc-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .isHide(true).readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();


    /**
     * Batch size for salary payment is fixed at the string "500": it is the only choice and the
     * default, and it is read-only and hidden, so it cannot be changed from the configuration
     * screen.
     */
    private static final PropertyConfigItem ZJRC_DC_SALARY_BATCH_SIZE
            = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_11", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(new MultiLangEnumBridge("不修改", "BankBusinessConfig_12", "ebg-aqap-banks-zjrc-dc"))
            .sourceNames(Lists.newArrayList("500"))
            .sourceValues(Lists.newArrayList("500"))
            .defaultValues(Lists.newArrayList("500"))
            .isHide(true)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only, hidden salary parameter whose only choice and default is the same localized
     * placeholder text as SALARY_DETAIL_BANK below.
     */
    private static final PropertyConfigItem ZJRC_DC_SALARY_DETAIL = PropertyConfigItem.builder()
            .key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细。", "BankBusinessConfig_13", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(new MultiLangEnumBridge("银企交易明细是否汇总一条明细:", "BankBusinessConfig_14", "ebg-aqap-banks-zjrc-dc"))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_15", "ebg-aqap-banks-zjrc-dc")))
            .sourceValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_15", "ebg-aqap-banks-zjrc-dc")))
            .defaultValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_15", "ebg-aqap-banks-zjrc-dc")))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .isHide(true)
            .build();

    /**
     * Same shape as SALARY_DETAIL, stored under a different key, with the same single placeholder
     * choice.
     */
    private static final PropertyConfigItem ZJRC_DC_SALARY_DETAIL_BANK = PropertyConfigItem.builder()
            .key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细", "BankBusinessConfig_16", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(new MultiLangEnumBridge("网银交易明细是否汇总一条明细:", "BankBusinessConfig_17", "ebg-aqap-banks-zjrc-dc"))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_15", "ebg-aqap-banks-zjrc-dc")))
            .sourceValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_15", "ebg-aqap-banks-zjrc-dc")))
            .defaultValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_15", "ebg-aqap-banks-zjrc-dc")))
            .readonly(true)
            .isHide(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Multi-line list of inner pool accounts, with the value count bounded by 0 and 1024 and no
     * input required. isMatchCompanyAcc reads it as a list of account numbers and compares each
     * entry whole.
     */
    public static final PropertyConfigItem ZJRC_DC_isInnerCompanyAcc = PropertyConfigItem.builder()
            .key("ZJRC_DC_isInnerCompanyAcc")
            .mlName(new MultiLangEnumBridge("内部账户池", "BankBusinessConfig_18", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("如果收款账户为内部账户池账户，则使用银行内部账转账交易接口100006。", "BankBusinessConfig_44", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("配置多个银行账号时以换行进行分隔。", "BankBusinessConfig_45", "ebg-aqap-banks-zjrc-dc")))
            .inputType(ConfigInputType.TEXTAREA.name())
            .minValueNum(0)
            .maxValueNum(1024)
            .mustInput(false)
            .build();

    /**
     * Multi-line list of bank names, grouped as a payment business parameter. getZJRCBankNames
     * returns the stored values unchanged; the description says a payee bank name matching one of
     * them exactly counts as the same bank.
     */
    private static final PropertyConfigItem ZJRC_DC_BANKNAMES = PropertyConfigItem.builder()
            .key("lists_bank_name")
            .mlName(new MultiLangEnumBridge("联合银行名称", "BankBusinessConfig_21", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("可进行配置，或是由系统进行更新，当设置值中的值与提交的收款银行名称相同时(全字匹配)，视为同行。", "BankBusinessConfig_46", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("默认系统会在调用接口后进行更新，用于判断跨行(100005)还是同行(100004)标识。", "BankBusinessConfig_23", "ebg-aqap-banks-zjrc-dc")))
            .inputType(ConfigInputType.TEXTAREA.name())
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .maxValueNum(1024)
            .build();

    /**
     * Global yes/no switch stored as "false" or "true", default "false". isTransferToCompany
     * checks it by exact string comparison.
     */
    private static final PropertyConfigItem TRANSFERTOCOMPANY = PropertyConfigItem.builder()
            .key("transferToCompany")
            .mlName(new MultiLangEnumBridge("划拨转对公支付", "BankBusinessConfig_24", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("将划拨操作转换为对公支付：", "BankBusinessConfig_47", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("1)是：将划拨转为对公支付(同行[100004]，对外支付[100005])", "BankBusinessConfig_48", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("2)否：划拨走划拨支付(银行方建议暂时不开发划拨，目前使用对外支付[100005]接口实现)，默认方式", "BankBusinessConfig_27", "ebg-aqap-banks-zjrc-dc")
            ))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .build();
    /**
     * Per-account fee mode. The codes "1" to "4" map by position to per transaction, monthly,
     * quarterly and yearly, and the default is "1". Because isAccNo is set, getTransferFeeType
     * must be given the account number.
     */
    private static final PropertyConfigItem ZJRC_DC_PAYFEETYPE = PropertyConfigItem.builder()
            .key("payFeeType")
            .mlName(new MultiLangEnumBridge("跨行转账收费方式", "BankBusinessConfig_28", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(new MultiLangEnumBridge("跨行转账收费方式，如果用户签署了指定的收费方式则可以进行选择。可选项为逐笔，按月，按季度，按年。",
                    "BankBusinessConfig_29", "ebg-aqap-banks-zjrc-dc"))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("逐笔", "BankBusinessConfig_30", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("按月", "BankBusinessConfig_31", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("按季度", "BankBusinessConfig_32", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("按年", "BankBusinessConfig_33", "ebg-aqap-banks-zjrc-dc")
            ))
            .sourceValues(Lists.newArrayList("1", "2", "3", "4"))
            .defaultValues(Lists.newArrayList("1"))
            .isAccNo(true)
            .build();

    /**
     * The value is stored per account, and isSuperTransfer reads it with the account number.
     */
    private static final PropertyConfigItem ZJRC_DC_ACTIVESUPERTRANSFER = PropertyConfigItem.builder()
            .key("activeSupperTransfer")
            .mlName(new MultiLangEnumBridge("转账是否使用超级网银", "BankBusinessConfig_34", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("转账是否使用超级网银，对外支付是否可以使用超级网银快速支付时使用。",
                    "BankBusinessConfig_35", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("此配置使用接口及字段：100005对公支付（ZHYODJ加急种类）。", "BankBusinessConfig_61", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("备注：当参数选择为否或交易金额大于50000时，对外支付，根据单据是否加急，传输加急种类，非加急传输-0普通、加急传输1-加急。当参数选择为是并且单据交易金额小于5000时，加急种类传输2跨行快汇。",
                            "BankBusinessConfig_62", "ebg-aqap-banks-zjrc-dc")
            ))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .isAccNo(true)
            .build();

    /**
     * Public and required global switch stored as "false" or "true", default "false".
     * isAddKDFlagToPay reads it as a boolean.
     */
    public static final PropertyConfigItem ZJRC_DC_IS_ADDKDFLAG = PropertyConfigItem.builder()
            .key("zjrc_dc_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_36", "ebg-aqap-banks-zjrc-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("支付是否需要进行KD标记(摘要中加入KD标记,区分付款是否由银企发起):", "BankBusinessConfig_49", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("1)是 ：支付时在付款摘要属性中加入KD标记，摘要中将显示KD标记字符串；业务系统将通过KD标记将付款单据与交易明细关联", "BankBusinessConfig_50", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("支持的付款接口：对外支付100005；同行转账100004", "BankBusinessConfig_51", "ebg-aqap-banks-zjrc-dc"),
                    new MultiLangEnumBridge("2)否 ：在支付时不加入KD标记，默认方式", "BankBusinessConfig_52", "ebg-aqap-banks-zjrc-dc")
            ))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .mustInput(Boolean.TRUE)
            .build();

    public static boolean isAddKDFlagToPay() {
        // The conversion from the stored text to a boolean is left to
        // PropertyConfigItem.getCurrentValueAsBoolean.
        return ZJRC_DC_IS_ADDKDFLAG.getCurrentValueAsBoolean();
    }

    public static boolean isTransferToCompany() {
        // Only the exact lowercase string "true" gives true. Any other stored text, including
        // "false" or "TRUE", gives false.
        return TRANSFERTOCOMPANY.getCurrentValue().equals("true");
    }

    public static String getTransferFeeType(String accNo) {
        // Returns the raw code string for this account, for example "2" when monthly billing is
        // chosen. Callers must map the code themselves.
        return ZJRC_DC_PAYFEETYPE.getCurrentValueWithObjectID(accNo);
    }

    public static boolean isSuperTransfer(String accNo) {
        // Objects.equals keeps this null-tolerant. If the account has no stored value, the lookup
        // result is not "true" and the method returns false instead of throwing.
        return Objects.equals(ZJRC_DC_ACTIVESUPERTRANSFER.getCurrentValueWithObjectID(accNo), "true");
    }

    /**
     * 获取配置的联合银行名称
     */
    public static List<String> getZJRCBankNames() {
        // Returns the configured names as stored, one entry per value, with no trimming or case
        // change done here.
        return ZJRC_DC_BANKNAMES.getCurrentValues();
    }


    /**
     * 校验是否是内部账户(内部账户使用内部转账)
     */
    public static final boolean isMatchCompanyAcc(final String accNo) {
        // Linear, case-sensitive exact match of accNo against each configured inner account,
        // stopping at the first hit.
        boolean flag = false;
        // With an empty list the loop never runs and the result is false, so accNo is not touched.
        // With a non-empty list, accNo must not be null, since equals is called on it.
        List<String> accountNo = ZJRC_DC_isInnerCompanyAcc.getCurrentValues();
        for (String key : accountNo) {
            // Example: if the entries are "6221" and "6222" and accNo is "6222", the first
            // comparison fails, the second sets flag to true and break ends the scan. The value
            // "6222 " with a trailing space would not match.
            if (accNo.equals(key)) {
                flag = true;
                break;
            }
        }
        return flag;
    }


}
