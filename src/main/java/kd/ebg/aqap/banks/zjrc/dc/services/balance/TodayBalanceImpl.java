/*
 * Builds the bank's current-day balance query and turns its XML reply into balance records. pack
 * wraps the accounts, the currency and a fixed account type in one row under the shared header
 * from ZJRC_DC_Packer, with a fresh sequence as the channel number. parse checks the shared
 * response code, requires every returned row to belong to the requested account, and maps each row
 * to a BalanceInfo.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zjrc.dc.services.ZJRC_DC_Packer;
import kd.ebg.aqap.banks.zjrc.dc.services.ZJRC_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {

        // A new sequence on each call gives each request its own channel number in the common
        // header.
        String channelNo =Sequence.genSequence();
        String bizCode = getBizCode();
        Element root = ZJRC_DC_Packer.getCommonHeader(bizCode,channelNo);
        Element reqBody = JDomUtils.addChild(root, "reqBody");
        Element iAccAll = JDomUtils.addChild(reqBody, "iAccAll");
        Element row = JDomUtils.addChild(iAccAll, "row");
        // Each account in the request list adds its own accountNo element to the same single row,
        // so the currency and account type added after it cover all of them.
        bankBalanceRequest.getBankAcntList().forEach(acnt -> JDomUtils.addChild(row, "accountNo",acnt.getAccNo()));
        JDomUtils.addChild(row, "currencyType", bankBalanceRequest.getBankCurrency());
        JDomUtils.addChild(row, "accountType", "1");
        return ZJRC_DC_Packer.getPostParams(root,bizCode);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String bankBalance) {
        Element root = JDomUtils.string2Root(bankBalance, RequestContextUtils.getCharset());
        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);
        // Only the code "0000" counts as success; any other code aborts with the bank's message
        // placed in the error text.
        if (!bankResponse.getResponseCode().equals("0000") ){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额银行返回异常，%s。","TodayBalanceImpl_4", "ebg-aqap-banks-zjrc-dc"), bankResponse.getResponseMessage()));
        }
        Element resBody = JDomUtils.getChildElement(root, "resBody");
        Element accList = JDomUtils.getChildElement(resBody, "accList");
        List<Element> rowList = accList.getChildren("row");
        // This check has to come before the account match below, because allMatch over an empty
        // list returns true and would let an empty reply through.
        if (rowList.size() == 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("余额查询失败,原因:银行未返回余额信息", "TodayBalanceImpl_2", "ebg-aqap-banks-zjrc-dc"));
        }
        String accNo = bankBalanceRequest.getAcnt().getAccNo();
        // The comparison uses the single account from getAcnt, not the request's account list, and
        // a single foreign row fails the whole response.
        boolean  flag= rowList.stream().allMatch(row->{return accNo.equals(JDomUtils.getChildText(row, "accNo"));});
        if(!flag){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("余额查询失败，原因：请求账号与银行响应的账号不一致。","TodayBalanceImpl_1", "ebg-aqap-banks-zjrc-dc"));
        }
        List<BalanceInfo> balanceInfos = new ArrayList<>(16);
        for (int j = 0; j < rowList.size(); j++) {
            String amount = JDomUtils.getChildText(rowList.get(j),"amount");
            String balanceAvailable = JDomUtils.getChildText(rowList.get(j),"balanceAvailable");
            BalanceInfo balanceInfo = new BalanceInfo();
            balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
            balanceInfo.setBankCurrency(bankBalanceRequest.getBankCurrency());
            // The balance time is the moment of parsing, not a value read from the row.
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            // A blank amount leaves the current balance unset rather than zero; balanceAvailable
            // is handled the same way below.
            if(!StringUtils.isEmpty(amount)){
                balanceInfo.setCurrentBalance(new BigDecimal(amount));
            }
            if(!StringUtils.isEmpty(balanceAvailable)){
                balanceInfo.setAvailableBalance(new BigDecimal(balanceAvailable));
            }
            balanceInfos.add(balanceInfo);
        }
        return new EBBankBalanceResponse(balanceInfos);
    }


    @Override
    public String getDeveloper() {
        return "Sam";
    }

    @Override
    public String getBizCode() {
        // Business code placed in the common header and passed to getPostParams by pack.
        return "100001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询当日余额","TodayBalanceImpl_3", "ebg-aqap-banks-zjrc-dc");
    }
}
