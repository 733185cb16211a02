/*
 * Turns error cases into thrown TResourceException instances, each helper pairing a fixed code
 * string with the caller's message; every method always throws and never returns normally, so a
 * call can end a branch without a following return.
 */
package com.zenronix.newretail.toolkit.util;

import com.zenronix.newretail.toolkit.Exception.TResourceException;

public class TkThrExceptionUtils {
    /**
     * 业务校验异常
     * @param msg
     */
    public static void thrBusiValid(String msg){
        throw new TResourceException("0026",msg);
    }


    /**
     * 请求传入信息为空
     * @param msg
     */
    public static void thrEmptyExce(String msg){
        throw new TResourceException("0001",msg);
    }
    /**
     * 查询结果错误
     * @param msg
     */
    public static void thrQryExce(String msg){
        throw new TResourceException("0003",msg);
    }
    /**
     * 获取数据为空
     * @param msg
     */
    public static void thrQryRspEmptyExce(String msg){
        throw new TResourceException("0002",msg);
    }
    /**
     * 新增或更新错误
     * @param msg
     */
    public static void thrUpdExce(String msg){
        throw new TResourceException("0004",msg);
    }
    /**
     * Insert failures have their own code, "0006", separate from the "0004" that thrUpdExce uses.
     */
    public static void thrInsExce(String msg){
        throw new TResourceException("0006",msg);
    }
    /**
     * 删除错误
     * @param msg
     */
    public static void thrDelExce(String msg){
        throw new TResourceException("0005",msg);
    }
    /**
     * 单据状态错误
     * @param msg
     */
    public static void thrStatusWrongExce(String msg){
        throw new TResourceException("0010",msg);
    }
    /**
     * api调用发生错误
     * @param msg
     */
    public static void thrCallExec(String msg){
        throw new TResourceException("0011",msg);
    }
    /**
     * 格式错误
     * @param msg
     */
    public static void thrFormatExce(String msg){
        throw new TResourceException("0007",msg);
    }
    /**
     * 类型异常
     * @param msg
     */
    public static void thrTypeExec(String msg){
        throw new TResourceException("0008",msg);
    }
    /**
     * 自定义异常码处理
     * @param errCode
     * @param errMsg
     */
    public static void thrExce(String errCode,String errMsg){
        // Passes the caller's code through unchanged, so a null or blank code reaches
        // TResourceException exactly as given.
        throw new TResourceException(errCode,errMsg);
    }
    /**
     * 系统异常
     * @param errMsg
     */
    public static void thrExce(String errMsg){
        // Overload taking only a message, which falls back to the fixed code "9999".
        throw new TResourceException("9999",errMsg);
    }
}
