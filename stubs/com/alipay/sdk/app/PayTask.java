// Stand-in for Alipay's PayTask (billing). There is no wallet behind it: an order is checked and
// answered unpaid (a resultStatus other than "9000", the paid one).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PayTask {
    /** An order string holds key=value pairs joined by '&'. */
    private static final Pattern PAIR = Pattern.compile("(^|&)[^&=]+=");

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        boolean order = orderInfo != null && PAIR.matcher(orderInfo).find();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", order ? "4000" : "4001");
        result.put("memo", order ? "订单支付失败：无可用支付" : "订单参数错误");
        result.put("result", "");
        return result;
    }
}
