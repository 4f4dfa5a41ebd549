// Stand-in for Alipay's PayTask (billing). There is no wallet behind it: an order is checked and
// answered unpaid (a resultStatus other than "9000", the paid one).
package com.alipay.sdk.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) { this.activity = activity; }

    /** Blocking; call it off the main thread. Shows a loading dialog on the activity while it runs. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Dialog loading = null;
        if (isShowPayLoading && activity != null && !activity.isFinishing()) {
            FutureTask<Dialog> show = new FutureTask<>(() -> ProgressDialog.show(activity, null, "支付中"));
            activity.runOnUiThread(show);
            try {
                loading = show.get();
            } catch (Exception ignored) {
            }
        }
        Map<String, String> result = new HashMap<>();
        Map<String, String> order = parse(orderInfo);
        if (order.isEmpty()) {
            result.put("resultStatus", "4001");
            result.put("memo", "订单参数错误");
            result.put("result", "");
        } else {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败：无可用支付");
            result.put("result", "");
        }
        if (loading != null) activity.runOnUiThread(loading::dismiss);
        return result;
    }

    /** The order string's key=value pairs joined by '&'; empty when it has none. */
    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        if (orderInfo == null) return order;
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) order.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return order;
    }
}
