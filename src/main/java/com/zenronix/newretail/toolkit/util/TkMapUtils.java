/*
 * Turns a free-text address into coordinates and address parts by calling a geocoding HTTP
 * service, whose base URL and key come from properties. getLocation builds the request, checks the
 * status field and copies the location, area code and address components into a LocationBO. It
 * returns null when a setting is missing, no response arrives or the status reports failure.
 */
package com.zenronix.newretail.toolkit.util;

import com.google.common.net.UrlEscapers;
import com.zenronix.newretail.toolkit.bo.LocationBO;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：地图插件工具类
 */
public class TkMapUtils {

    private static final Logger logger = LoggerFactory.getLogger(TkMapUtils.class);
    private static String url=null;

    private static String key=null;

    /**
     * 功能描述：根据地址获取坐标
     * @param address 地址
     * @return
     */
    public static LocationBO getLocation(String address){

        if(StringUtils.isBlank(address)){
            return null;
        }

        // Both settings load lazily and are kept once non-null; a missing property stays null and
        // is looked up again on the next call.
        if(null==url){
            url= TkPropertiesUtils.getProperty("tx.location.url");
        }

        if(null==key){
            key= TkPropertiesUtils.getProperty("tx.location.key");
        }

        if(StringUtils.isBlank(url) || StringUtils.isBlank(key)){
            logger.error("未配置请求URL或密钥");
            return null;
        }


        // The address is appended URL-encoded. The url property must therefore end with the
        // address parameter, e.g. "...?address=" as in main.
        String reqUrl=url+UrlEscapers.urlFormParameterEscaper().escape(address)+"&key="+key;
        // 调用腾讯地图API进行地址解析
        String rsp= TkHttpRequestUtils.conn("UTF-8",null,null
                ,reqUrl,null,null);
        if(null==rsp){
            logger.error("未获取地址解析响应参数");
            return null;
        }

        JSONObject jsonObject=JSONObject.fromObject(rsp);
        // Only status "0" counts as success; any other status, or none at all, is logged and
        // yields null.
        if(!jsonObject.containsKey("status") || !"0".equals(jsonObject.getString("status"))){
            logger.error("地址解析失败，解析出参"+jsonObject);
            return null;
        }

        // The nested result object carries the location, ad_info and address_components objects
        // read below.
        JSONObject jsonRsp= jsonObject.getJSONObject("result");
        LocationBO locationBO= new LocationBO();

        // 位置
        JSONObject location= jsonRsp.getJSONObject("location");
        locationBO.setLat(location.getDouble("lat"));
        locationBO.setLng(location.getDouble("lng"));

        // 行政区编码
        JSONObject adInfo= jsonRsp.getJSONObject("ad_info");
        locationBO.setAdcode(adInfo.getString("adcode"));


        // 地址成分
        JSONObject addr= jsonRsp.getJSONObject("address_components");
        locationBO.setCity(addr.getString("city"));
        locationBO.setDistrict(addr.getString("district"));
        locationBO.setProvince(addr.getString("province"));
        locationBO.setStreet(addr.getString("street"));
        locationBO.setStreetNumber(addr.getString("street_number"));

        return locationBO;
    }

    public static void main(String[] args){
        // main assigns the fields directly, so the non-null checks in getLocation skip the
        // property lookup.
        url = "https://apis.map.qq.com/ws/geocoder/v1/?address=";

        key= "YOUR_MAP_API_KEY";

        LocationBO locationBO= getLocation("示例市示例区示例路1号");
        System.out.println(locationBO);
    }
}
