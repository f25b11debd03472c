/*
 * Translates the bank's order state codes into localized descriptions and sorts them into success,
 * failure and pending groups. getResponseMsg gives the text and getResponseFlag gives 1, -1 or 0.
 * isSuccessed and isFailed read that flag, while isSubmit keeps its own list of pending codes. The
 * message table and the groups are separate lists, so a code can appear in one and not the other:
 * "01", "00" and "37" are grouped but have no text, and "0" and "-1" have text but fall in no
 * group. AllocationQueryPayImpl tests success, then failure, then pending, and falls back to
 * unknown.
 */
package kd.ebg.aqap.banks.zjrc.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;

/**
 * 银行响应状态判断
 */
public class BankResponseCodeUtils {

    /**
     * Each code is matched exactly as a string. An unlisted code such as "01" leaves the result
     * null, and a null code throws NullPointerException because equals is called on it.
     */
    public static String getResponseMsg(String code){
        String responseMsg =null;
        if(code.equals("-1")) {
            responseMsg = ResManager.loadKDString("未知银行返回状态", "BankResponseCodeUtils_0","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("0")) {
            responseMsg = ResManager.loadKDString("等待复核", "BankResponseCodeUtils_1","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("1")) {
            responseMsg = ResManager.loadKDString("复核被拒绝", "BankResponseCodeUtils_2","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("10")) {
            responseMsg = ResManager.loadKDString("等待授权", "BankResponseCodeUtils_3","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("11")) {
            responseMsg = ResManager.loadKDString("授权被拒绝", "BankResponseCodeUtils_4","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("20")) {
            responseMsg = ResManager.loadKDString("等待系统处理", "BankResponseCodeUtils_5","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("21")) {
            responseMsg = ResManager.loadKDString("等待手工发送", "BankResponseCodeUtils_6","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("48")) {
            responseMsg = ResManager.loadKDString("等待加入处理队列。", "BankResponseCodeUtils_7","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("49")) {
            responseMsg = ResManager.loadKDString("等待发送主机", "BankResponseCodeUtils_8","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("50")) {
            responseMsg = ResManager.loadKDString("主机处理中", "BankResponseCodeUtils_9","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("90")) {
            // "90" is the only code that getResponseFlag reports as success.
            responseMsg = ResManager.loadKDString("交易成功", "BankResponseCodeUtils_10","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("91")) {
            responseMsg = ResManager.loadKDString("交易失败", "BankResponseCodeUtils_11","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("92")) {
            responseMsg = ResManager.loadKDString("交易作废", "BankResponseCodeUtils_12","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("93")) {
            responseMsg = ResManager.loadKDString("被银行取消", "BankResponseCodeUtils_13","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("94")) {
            responseMsg = ResManager.loadKDString("提交失败", "BankResponseCodeUtils_14","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("95")) {
            responseMsg = ResManager.loadKDString("已终止", "BankResponseCodeUtils_15","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("96")) {
            responseMsg = ResManager.loadKDString("待发送已撤销", "BankResponseCodeUtils_16","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("97")) {
            responseMsg = ResManager.loadKDString("待复核已撤销", "BankResponseCodeUtils_17","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("98")) {
            responseMsg = ResManager.loadKDString("待授权已撤销", "BankResponseCodeUtils_18","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }else if(code.equals("99")) {
            // "99" carries the text for a doubtful transaction, yet isSubmit lists it as pending,
            // so the query marks such payments SUBMITED rather than FAIL.
            responseMsg = ResManager.loadKDString("交易可疑", "BankResponseCodeUtils_19","ebg-aqap-banks-zjrc-dc", (new Object[] {}));
        }
        return responseMsg;
    }

    //返回标识,0表示未知 1表示成功 -1表示失败

    public static int getResponseFlag(String code){

        // Codes that reach no branch keep 0, meaning unknown. For example "99", "50", "0" and "-1"
        // all return 0 here.
        int flag = 0;
        // All four failure branches set -1 and differ only in how the codes are grouped. "01" is
        // matched here even though getResponseMsg has no entry for it. As in getResponseMsg, a
        // null code throws here.
        if(code.equals("1") || code.equals("11") || code.equals("91") || code.equals("01")){
            flag =-1;
        }else if(code.equals("92") || code.equals("93")){
            flag =-1;
        }else if(code.equals("94") || code.equals("95")){
            flag =-1;
        }else if(code.equals("96") || code.equals("97") || code.equals("98")){
            flag =-1;
        }else if(code.equals("90")){
            flag =1;
        }
        return flag;
    }

    //是否成功
    public static boolean isSuccessed(String code){
        // Returns true only when getResponseFlag gives 1, which happens only for "90". The Boolean
        // constants unbox to the primitive result.
        if(getResponseFlag(code)==1){
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    //是否失败
    public static boolean isFailed(String code){
        // True for each code mapped to -1, such as "91" or "96". Unknown codes such as "99" give
        // false.
        if(getResponseFlag(code)==-1){
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    //待处理状态
    public static boolean isSubmit(String code){
        // Putting the constant first makes a null code return false instead of throwing. None of
        // these codes is "90" or a failure code, so for any of them isSuccessed and isFailed are
        // both false. The list has "00", not the "0" known to getResponseMsg, so "0" is not
        // pending.
        if("00".equals(code)||"10".equals(code)||"20".equals(code)||"21".equals(code)||"37".equals(code)
                ||"48".equals(code)||"49".equals(code)||"50".equals(code)||"99".equals(code)){
            return true;
        }else{
            return false;
        }
    }
}
