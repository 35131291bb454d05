// Stand-in for the Baidu search SDK: the small table of places the stand-in searches answer from.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Places {

    // name, address, city, latitude, longitude
    private static final Object[][] PLACES = {
            // 上海，人民广场一带 (31.2304, 121.4737)
            {"人民广场", "上海市黄浦区人民大道", "上海市", 31.2317, 121.4752},
            {"福州路小区", "上海市黄浦区福州路", "上海市", 31.2345, 121.4790},
            {"南京西路小区", "上海市静安区南京西路", "上海市", 31.2330, 121.4660},
            {"西藏南路小区", "上海市黄浦区西藏南路", "上海市", 31.2260, 121.4770},
            {"陆家嘴滨江小区", "上海市浦东新区陆家嘴环路", "上海市", 31.2380, 121.5000},
            {"上海港国际客运中心", "上海市虹口区东大名路", "上海市", 31.2520, 121.5000},
            // 舟山，定海城区 (30.0160, 122.1070)
            {"定海海港小区", "舟山市定海区人民北路", "舟山市", 30.0190, 122.1060},
            {"东管庙小区", "舟山市定海区东管庙路", "舟山市", 30.0135, 122.1100},
            {"定海船舶加油站", "舟山市定海区环城南路", "舟山市", 30.0120, 122.1020},
            {"定海客运码头", "舟山市定海区滨港路", "舟山市", 30.0050, 122.1000},
            {"沈家门渔港小区", "舟山市普陀区沈家门渔港路", "舟山市", 29.9530, 122.3010},
            {"沈家门半升洞码头", "舟山市普陀区沈家门", "舟山市", 29.9480, 122.2980},
            // 宁波，海曙 (29.8750, 121.5500)
            {"天一广场", "宁波市海曙区中山东路", "宁波市", 29.8720, 121.5560},
            {"月湖小区", "宁波市海曙区偃月街", "宁波市", 29.8740, 121.5420},
            {"江厦小区", "宁波市海曙区江厦街", "宁波市", 29.8780, 121.5560},
            {"北仑港码头", "宁波市北仑区新碶街道", "宁波市", 29.9300, 121.8500},
            {"镇海港区加油站", "宁波市镇海区招宝山街道", "宁波市", 29.9600, 121.7100},
    };

    private Places() {
    }

    /**
     * A fresh PoiInfo for every place.
     */
    public static List<PoiInfo> all() {
        List<PoiInfo> list = new ArrayList<>();
        for (Object[] p : PLACES) {
            PoiInfo info = new PoiInfo();
            info.name = (String) p[0];
            info.address = (String) p[1];
            info.city = (String) p[2];
            info.location = new LatLng((Double) p[3], (Double) p[4]);
            list.add(info);
        }
        return list;
    }

    /**
     * City names match with or without the trailing "市" ("舟山" is "舟山市").
     */
    public static boolean sameCity(String placeCity, String city) {
        return city != null && strip(placeCity).equals(strip(city));
    }

    private static String strip(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
