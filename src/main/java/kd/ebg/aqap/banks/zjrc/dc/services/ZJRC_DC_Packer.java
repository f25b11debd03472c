/*
 * Packs requests for this bank: it builds the common ebank XML header from the configured customer
 * number and operator, adds a request body, then turns the document into a form-encoded post
 * string aimed at the signing server. A caller first calls getCommonHeader (packQueryBatchXml does
 * this itself), then appends its reqBody, and finally calls getPostParams. All configuration
 * values are read at call time from the current request context. packSignXML builds a separate msg
 * envelope with a fixed header.
 */
package kd.ebg.aqap.banks.zjrc.dc.services;

import static kd.ebg.aqap.banks.zjrc.dc.ZJRCDcMetaDataImpl.BANK_REQUEST_URI;
import static kd.ebg.aqap.banks.zjrc.dc.ZJRCDcMetaDataImpl.CORP_NO;
import static kd.ebg.aqap.banks.zjrc.dc.ZJRCDcMetaDataImpl.OPNO;
import static kd.ebg.aqap.banks.zjrc.dc.ZJRCDcMetaDataImpl.SIGN_SERVER_IP;
import static kd.ebg.aqap.banks.zjrc.dc.ZJRCDcMetaDataImpl.SIGN_SERVER_PORT;
import static kd.ebg.aqap.banks.zjrc.dc.ZJRCDcMetaDataImpl.SIGN_SERVER_PROTOCOL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ZJRC_DC_Packer {
    /**
     * Shared logger that records each request's plaintext before encoding.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ZJRC_DC_Packer.class);
    /**
     * Both date formatters give eight digits in year, month, day order with no separators.
     */
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * Pattern with hyphen-separated date and dot-separated time parts, for parsing detail
     * timestamps.
     */
    public static final DateTimeFormatter DETAIL_DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH.mm.ss");

    public static String formatDate(LocalDate localDate) {
        return localDate.format(DATE_FORMATTER);
    }

    /**
     * Builds the ebank root with a reqHead carrying the configured customer number and operator,
     * the caller's transaction code and serial number. A single Date instance feeds both reqDate
     * and reqTime, so they describe the same instant, with the time written to milliseconds as
     * HHmmssSSS.
     */
    public static Element getCommonHeader(String code,String seqNo) {
        Element root = JDomUtils.createRoot("ebank");

        Element reqHead = JDomUtils.addChild(root, "reqHead");

        JDomUtils.addChild(reqHead, "custNo", RequestContextUtils.getBankParameterValue(CORP_NO));
        JDomUtils.addChild(reqHead, "userId", RequestContextUtils.getBankParameterValue(OPNO));
        JDomUtils.addChild(reqHead, "tranCode", code);

        JDomUtils.addChild(reqHead, "serialNo", seqNo);
        Date now = new Date();
        JDomUtils.addChild(reqHead, "reqDate",DateUtil.formatDate(now));
        JDomUtils.addChild(reqHead, "reqTime",new SimpleDateFormat("HHmmssSSS").format(now));

        return root;
    }

    public static String packQueryBatchXml(BankPayRequest request,String code) {
        // Each batch query gets a freshly generated serial number; the body asks for flow number
        // type 1 and carries the bank batch sequence ID of the original payment.
        Element root = getCommonHeader(code,Sequence.genSequence());

        Element reqBody = JDomUtils.addChild(root, "reqBody");
        JDomUtils.addChild(reqBody, "flowNoType", "1");
        JDomUtils.addChild(reqBody, "batchNo", request.getBankBatchSeqID());
        return getPostParams(root,code);
    }

    /**
     * 统一到签名服务器进行签名--接口调用
     */
    public static String getPostParams(Element root,String transCode) {
        // Builds tranCode=<code>&url=<protocol>://<ip>:<port>/<uri>&transData=; the code and URL
        // parts are concatenated as they are, and only the XML payload appended after them is
        // URL-encoded.
        String params = "tranCode=" + transCode + "&" +
                "url=" + RequestContextUtils.getBankParameterValue(SIGN_SERVER_PROTOCOL)
                + "://" + RequestContextUtils.getBankParameterValue(SIGN_SERVER_IP)
                + ":" + RequestContextUtils.getBankParameterValue(SIGN_SERVER_PORT)
                + "/" + RequestContextUtils.getBankParameterValue(BANK_REQUEST_URI) + "&" + "transData=";
        // The same request charset is used both to serialise the XML and to URL-encode it, so the
        // declared encoding and the encoded bytes agree.
        String charset = RequestContextUtils.getCharset();
        String requestStr = JDomUtils.root2StringNoIndentLineNoSeparator(root, charset);
        logger.info("交易码：{}-请求参数明文：{}",transCode,requestStr);
        String content = null;
        try {
            content = URLEncoder.encode(requestStr, charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes a service exception whose message includes that
            // name, with the original exception as the cause.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%s字符集不支持。",
                                                                                          "ZJRC_DC_Packer_1","ebg-aqap-banks-zjrc-dc",  new Object[0]), charset),e);
        }
        return params + content;
    }

    /**
     * 请求签名/验签接口
     */
    @Deprecated
    public static String packSignXML(String reqStr, String encoding) {
        // Builds a msg envelope with fixed header values for type, ID, serial number and version,
        // then wraps the given string.
        Element root = JDomUtils.createRoot("msg");

        Element msg_head = JDomUtils.addChild(root, "msg_head");

        JDomUtils.addChild(msg_head, "msg_type", "0");
        JDomUtils.addChild(msg_head, "msg_id", "1005");
        JDomUtils.addChild(msg_head, "msg_sn", "0");
        JDomUtils.addChild(msg_head, "version", "1");


        Element msg_body = JDomUtils.addChild(root, "msg_body");
        // The length is the Java string's character count, not its byte count in the given
        // encoding.
        JDomUtils.addChild(msg_body, "origin_data_len", ""+reqStr.length());

        JDomUtils.addChild(msg_body, "origin_data", reqStr);

        return JDomUtils.root2StringNoIndentLineNoSeparator(root, encoding);
    }
}
