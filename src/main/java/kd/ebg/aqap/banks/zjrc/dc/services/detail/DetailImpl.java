/*
 * Builds a paged transaction-detail query for one account and date range and turns each reply page
 * into DetailInfo records. The current page and the last-page flag live on the instance: pack
 * reads the page, and parse stores the next page and decides whether paging is over from the
 * bank's page number and total count. Rows for any other account are dropped. Receipt numbers that
 * repeat within one reply get a numeric suffix so that each stays distinct.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zjrc.dc.services.ZJRC_DC_Packer;
import kd.ebg.aqap.banks.zjrc.dc.services.ZJRC_DC_Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);
    //每页显示条数
    public static final int STEPVALUE = 100;

    /**
     * Paging is on, so the current-page and last-page state that parse sets is read again by the
     * next pack on this instance.
     */
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        String channelno = Sequence.genSequence();
        String bizCode = getBizCode();
        Element root = ZJRC_DC_Packer.getCommonHeader(bizCode,channelno);
        Element reqBody = JDomUtils.addChild(root, "reqBody");
        JDomUtils.addChild(reqBody, "accountNo", bankDetailRequest.getAcnt().getAccNo());
        JDomUtils.addChild(reqBody, "currencyType", bankDetailRequest.getBankCurrency());
        JDomUtils.addChild(reqBody, "cashFlag", "1");
        JDomUtils.addChild(reqBody, "beginDate", ZJRC_DC_Packer.formatDate(bankDetailRequest.getStartDate()));
        JDomUtils.addChild(reqBody, "endDate", ZJRC_DC_Packer.formatDate(bankDetailRequest.getEndDate()));
        // A stored page of "0" is rewritten to "1" before sending, and the rewritten value stays
        // on the instance.
        if(Objects.equals(this.getCurrentPage(),"0")){
            this.setCurrentPage("1");
        }
        JDomUtils.addChild(reqBody, "page", this.getCurrentPage());
        // STEPVALUE is also the page size parse uses to find the last page, so the size sent here
        // and the size used there stay the same.
        JDomUtils.addChild(reqBody, "showNum",""+STEPVALUE); //返回数量
        return ZJRC_DC_Packer.getPostParams(root,bizCode);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String bankDetail) {
        List<DetailInfo> detailInfos = new ArrayList<>(16);
        Element root = JDomUtils.string2Root(bankDetail, EBContext.getContext().getCharsetName());
        BankResponse bankResponse = ZJRC_DC_Parser.parserCommonInfo(root);

        // The null check comes first, so a reply with no code goes to the error branch instead of
        // failing on equalsIgnoreCase.
        if (null != bankResponse.getResponseCode() && bankResponse.getResponseCode().equalsIgnoreCase("0000")) {
            Element resBody = JDomUtils.getChildElement(root, "resBody");
            String page = JDomUtils.getChildTextNotNull(resBody, "page");  //获取返回第几页
             int pageNum = 0;
            if(StringUtils.isNotEmpty(page)){
                //加1并赋值给当前页
                pageNum = Integer.parseInt(page)+1;
            }
            // The stored page is the one after the page the bank returned, so the next pack asks
            // for the following page; for example, a reply for page 2 stores 3.
            this.setCurrentPage(pageNum);

            //记录是否最后一页
            String totalStr = JDomUtils.getChildTextNotNull(resBody, "totalNumber"); //获取总条数
            //总条数为0时，该日期范围内没有明细
            if ("0".equals(totalStr)) {
                // Returns before transDetailList is read, so a zero total needs no row list in the
                // reply.
                setLastPage(true);
                log.info("没有明细返回");
                return new EBBankDetailResponse(detailInfos);
            }
            int totalNum = 0;
            if (StringUtils.isEmpty(totalStr)) {//如果返回的是空，视为最后一页
                setLastPage(true);
            } else {
                // Worked example at 100 rows per page: the bank returns page 2, so pageNum is 3
                // and (3-1)*100 = 200; a total of 150 makes this the last page, while a total of
                // 250 does not.
                totalNum = Integer.parseInt(totalStr);
                // 返回页(pageNum-1)*每页条数>=总数则是最后一页else不是最后一页
                if (((pageNum - 1) * STEPVALUE) >= totalNum) {
                    setLastPage(true);
                } else {
                    setLastPage(false);
                }
            }
            Element transDetailList = JDomUtils.getChildElement(resBody, "transDetailList");
            List<Element> rows = transDetailList.getChildren("row");
            // Counts each receipt number only within this reply, since the map is rebuilt on every
            // parse; the same number on two pages is not counted.
            final Map<String, Integer> countMap = new HashMap<>(16);
            for (int i = 0; i < rows.size(); i++) {
                String accountNo = JDomUtils.getChildText(rows.get(i), "accountNo");
                //请求账号和返回账号不匹配时过滤该明细
                if (null == accountNo || !accountNo.equals(bankDetailRequest.getAcnt().getAccNo())) {
                    log.info(String.format(ResManager.loadKDString("请求账号[%1$s]和银行返回账号[%2$s]不一致，被过滤的明细",
                            "DetailImpl_2", "ebg-aqap-banks-zjrc-dc"), bankDetailRequest.getAcnt().getAccNo(), accountNo));
                    continue;
                }
                String transferTime = JDomUtils.getChildText(rows.get(i), "transferTime");
                String currencyType = JDomUtils.getChildText(rows.get(i), "currencyType");
                String transferSum = JDomUtils.getChildText(rows.get(i), "transferSum");
                String balance = JDomUtils.getChildText(rows.get(i), "balance");
                String loanFlag = JDomUtils.getChildText(rows.get(i), "loanFlag");
                String otherAccNo = JDomUtils.getChildTextNotNull(rows.get(i), "otherAccNo");
                String recAccountName = JDomUtils.getChildText(rows.get(i), "recAccountName");
                String remark = JDomUtils.getChildText(rows.get(i), "remark");
                DetailInfo detailInfo = new DetailInfo();
                detailInfo.setAccNo(accountNo);
                detailInfo.setBalance(new BigDecimal(balance));
                // Strips a trailing fraction after the seconds so DETAIL_DATE_TIME_FORMATTER can
                // parse it. For example, …-10.15.30.123456 becomes …-10.15.30. A last segment of
                // two characters or fewer is taken to be the seconds and is kept.
                String[] arrays = transferTime.split("\\.");
                String formatDateStr = transferTime;
                if(arrays.length>2){
                    String lastArray = arrays[arrays.length-1];
                    if(lastArray.length()>2){
                        formatDateStr = transferTime.substring(0, transferTime.lastIndexOf("."));
                    }
                }
                // Time and date come from separate elements, transferTime and transferDate, and
                // each is read with its own formatter from ZJRC_DC_Packer.
                LocalDateTime dateTime =LocalDateTime.parse(formatDateStr,ZJRC_DC_Packer.DETAIL_DATE_TIME_FORMATTER);
                detailInfo.setTransTime(dateTime);
                detailInfo.setTransDate(LocalDate.parse(JDomUtils.getChildText(rows.get(i), "transferDate"), ZJRC_DC_Packer.DATE_FORMATTER));
                detailInfo.setCurrency(currencyType);
                detailInfo.setOppAccNo(otherAccNo);
                detailInfo.setOppAccName(recAccountName);
                // A loanFlag of "1" books the sum as a debit; any other value books it as a
                // credit, and the other side is set to zero.
                if (loanFlag.equals("1")) {
                    detailInfo.setDebitAmount(new BigDecimal(transferSum));
                    detailInfo.setCreditAmount(BigDecimal.ZERO);
                } else {
                    detailInfo.setDebitAmount(BigDecimal.ZERO);
                    detailInfo.setCreditAmount(new BigDecimal(transferSum));
                }
                detailInfo.setExplanation(remark);
                // The row's structured JSON is stored on the record and also used below to build
                // the receipt number.
                String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(rows.get(i));
                detailInfo.setJsonMap(jsonStr);
                detailInfo.setBankDetailNo(JDomUtils.getChildText(rows.get(i), "transferFlowNo"));
                //生成回单号流水
                String transferDate = LocalDateUtil.formatDate(detailInfo.getTransDate());
                String receiptNo = MatchRule.getInstance().getReceiptNo(accountNo, transferDate, jsonStr);
                // The first time a receipt number appears it is kept as is and its count is set to
                // 0; later repeats get a four-digit suffix, so the second becomes "-0001" and the
                // third "-0002".
                if (countMap.containsKey(receiptNo)) {
                    int count = countMap.get(receiptNo) + 1;
                    countMap.put(receiptNo, count);
                    receiptNo = receiptNo + "-" + String.format("%04d", count);
                } else {
                    countMap.put(receiptNo, 0);
                }
                detailInfo.setReceiptNo(receiptNo);
                detailInfos.add(detailInfo);

            }
            return new EBBankDetailResponse(detailInfos);
        } else {
            // A 503 code whose message equals the value configured under CORE0005 ends paging
            // without an error: the page is still advanced, the last-page flag is set and an empty
            // list is returned.
            if ("503".equals(bankResponse.getResponseCode()) && PropertiesConstants.getValue("CORE0005").equals(bankResponse.getResponseMessage())) {
                //加1并赋值给当前页
                int nextPage=Integer.parseInt(this.getCurrentPage())+1;
                this.setCurrentPage(nextPage);
                this.setLastPage(true);
                return new EBBankDetailResponse(detailInfos);
            }
            // Any other code that is not a success raises a service exception carrying the bank's
            // message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询明细银行返回异常，%s。",
                    "DetailImpl_4", "ebg-aqap-banks-zjrc-dc"), bankResponse.getResponseMessage()));
        }
    }

    @Override
    public String getDeveloper() {
        return "Sam";
    }

    @Override
    public String getBizCode() {
        // Business code that pack places in the common header and passes to getPostParams.
        return "200002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("明细查询","DetailImpl_3", "ebg-aqap-banks-zjrc-dc");
    }
}
