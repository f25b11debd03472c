/*
 * Chooses, for each payment, which bank payment class and matching query class will handle it, and
 * builds the key that groups payments into packages. appendData calls getBusiImplInfo and copies
 * the chosen class names and the key onto the payment. Routing follows the sub business type.
 * Salary goes to the individual classes. Capital allocation goes to the company or the allocation
 * classes, depending on BankBusinessConfig. Plain pay goes to the allocation classes, to that same
 * capital-allocation choice, or to the batch classes. Any other sub type raises a service
 * exception before the key is stored.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zjrc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.allocation.AllocationQueryPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.batch.BatchPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.batch.BatchQueryPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.zjrc.dc.services.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl implements IPretreat {
    @Override
    public String getDeveloper() {
        return "Alex";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    /**
     * Accepts every payment, so this routing runs for all of them.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        // The key joins six payment fields, for example
        // accNo=A1;urgent=false;sameBank=true;bizType=B;subBizType=pay;individual=false;. Payments
        // that differ in any one of these fields get different keys.
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("accNo=");
        packageKey.append(paymentInfo.getAccNo());
        packageKey.append(";");
        packageKey.append("urgent=");
        packageKey.append(paymentInfo.is2Urgent());
        packageKey.append(";");
        packageKey.append("sameBank=").append(paymentInfo.getSameBank()).append(";")
                .append("bizType=").append(paymentInfo.getBizType()).append(";")
                .append("subBizType=").append(paymentInfo.getSubBizType()).append(";")
                .append("individual=").append(paymentInfo.is2Individual()).append(";");
        // The constant-first equalsIgnoreCase lets "PAY" or "Pay" match. A null sub type matches
        // nothing, so it reaches the exception with "null" in the message.
        String subBizType = paymentInfo.getSubBizType();
        if ("pay_for_salary".equalsIgnoreCase(subBizType)) {
            setSubBizType4Salary(busiImplInfo);
        } else if ("pay_for_capital_allocation".equalsIgnoreCase(subBizType)) {
            setSubBizType4CapitalAllocation(busiImplInfo);
        } else if ("pay".equalsIgnoreCase(subBizType)) {
            // If the config recognises the receiving account as a company account, the allocation
            // classes are forced, whatever isTransferToCompany says.
            if (BankBusinessConfig.isMatchCompanyAcc(
                    paymentInfo.getIncomeAccNo()
            )) {
                busiImplInfo.setImplName(AllocationPayImpl.class.getName());
                busiImplInfo.setQueryImplName(
                        AllocationQueryPayImpl.class.getName());
            } else {
                // Otherwise a payment that UseConvertor judges to be a transfer is routed like
                // capital allocation, and the rest use the batch classes.
                if (UseConvertor.isTransfer(paymentInfo)) {
                    setSubBizType4CapitalAllocation(busiImplInfo);
                } else {
                    busiImplInfo.setImplName(BatchPayImpl.class.getName());
                    busiImplInfo.setQueryImplName(BatchQueryPayImpl.class.getName());
                }
            }
        } else {
            // This is thrown before setPackageKey, so a rejected payment keeps whatever package
            // key it already had.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.",
                    "PretreatmentImpl_2",
                    "ebg-aqap-banks-zjrc-dc",
                    new Object[]{}), subBizType)
            );
        }
        // The key is written to the payment here and again by appendData, so callers of either
        // method see it on the payment.
        paymentInfo.setPackageKey(packageKey.toString());
        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // Routing is recomputed here, so the unsupported-type exception also reaches callers of
        // appendData.
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    private void setSubBizType4Salary(BusiImplInfo busiImplInfo) {
        busiImplInfo.setImplName(IndividualPayImpl.class.getName());
        busiImplInfo.setQueryImplName(IndividualQueryPayImpl.class.getName());
    }

    private void setSubBizType4CapitalAllocation(BusiImplInfo busiImplInfo) {
        // One config switch sends every payment routed here either to the company classes or to
        // the allocation classes.
        if (BankBusinessConfig.isTransferToCompany()) {
            busiImplInfo.setImplName(CompanyPayImpl.class.getName());
            busiImplInfo.setQueryImplName(CompanyQueryPayImpl.class.getName());
        } else {
            busiImplInfo.setImplName(AllocationPayImpl.class.getName());
            busiImplInfo.setQueryImplName(AllocationQueryPayImpl.class.getName());
        }
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }
}
