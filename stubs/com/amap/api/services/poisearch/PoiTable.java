// Part of the stand-in for AMap's POI search (com.amap.api.services.poisearch): the small table of
// points of interest it searches (public landmarks, their approximate coordinates, districts and addresses;
// the type codes are this stand-in's own).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;

import java.util.ArrayList;
import java.util.List;

final class PoiTable {
    // id, name, type code, type, latitude, longitude, province, city, city code, district, adcode, address
    private static final String[] ROWS = {
            "P001,天安门广场,0101,风景名胜;广场,39.9055,116.3976,北京市,北京市,010,东城区,110101,东长安街",
            "P002,北京站,0201,交通设施;火车站,39.9029,116.4274,北京市,北京市,010,东城区,110101,毛家湾胡同甲13号",
            "P003,王府井大街,0301,购物;商业街,39.9110,116.4100,北京市,北京市,010,东城区,110101,王府井大街",
            "P004,北京南站,0201,交通设施;火车站,39.8652,116.3786,北京市,北京市,010,丰台区,110106,永外大街车站路12号",
            "P005,北京首都国际机场,0202,交通设施;机场,40.0799,116.6031,北京市,北京市,010,顺义区,110113,首都机场路",
            "P006,外滩,0101,风景名胜;步行街,31.2400,121.4900,上海市,上海市,021,黄浦区,310101,中山东一路",
            "P007,人民广场,0101,风景名胜;广场,31.2317,121.4726,上海市,上海市,021,黄浦区,310101,人民大道",
            "P008,上海虹桥站,0201,交通设施;火车站,31.1947,121.3203,上海市,上海市,021,闵行区,310112,申贵路1500号",
            "P009,上海浦东国际机场,0202,交通设施;机场,31.1443,121.8083,上海市,上海市,021,浦东新区,310115,启航路900号",
            "P010,广州南站,0201,交通设施;火车站,22.9880,113.2690,广东省,广州市,020,番禺区,440113,南站北路",
            "P011,广州塔,0101,风景名胜;观光塔,23.1066,113.3245,广东省,广州市,020,海珠区,440105,阅江西路222号",
    };

    static final List<PoiItemV2> POIS = new ArrayList<>();

    static {
        for (String row : ROWS) {
            String[] f = row.split(",");
            POIS.add(new PoiItemV2(f[0], f[1], f[2], f[3], new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5])),
                    f[6], f[7], f[8], f[9], f[10], f[11]));
        }
    }

    private PoiTable() {}
}
