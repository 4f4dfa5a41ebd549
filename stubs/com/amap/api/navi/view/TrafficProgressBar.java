// Stand-in for AMap's navigation SDK traffic bar (native SDK, Android devices only): a plain view
// keeping its colours and drawing the route as a bar, the part passed in grey, the rest in the
// colour of its traffic status.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.amap.api.navi.model.AMapTrafficStatus;

import java.util.ArrayList;
import java.util.List;

public class TrafficProgressBar extends View {
    /** Colours by traffic status: 0 unknown, 1 smooth, 2 slow, 3 jam, 4 very jammed. */
    private final int[] colors = {Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.DKGRAY};
    private final Paint paint = new Paint();
    private int totalLength;
    private int retainLength;
    private List<AMapTrafficStatus> statuses = new ArrayList<>();

    public TrafficProgressBar(Context context) {
        super(context);
    }

    public void setUnknownTrafficColor(int color) { colors[0] = color; }
    public void setSmoothTrafficColor(int color) { colors[1] = color; }
    public void setSlowTrafficColor(int color) { colors[2] = color; }
    public void setJamTrafficColor(int color) { colors[3] = color; }
    public void setVeryJamTrafficColor(int color) { colors[4] = color; }

    /** The route's length, the length still ahead, and the traffic along the route from its start. */
    public void update(int totalLength, int retainLength, List<AMapTrafficStatus> statuses) {
        this.totalLength = totalLength;
        this.retainLength = retainLength;
        this.statuses = statuses != null ? statuses : new ArrayList<>();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (12 * getResources().getDisplayMetrics().density), widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (totalLength <= 0) return;
        float scale = (float) getHeight() / totalLength;
        // the start of the route at the bottom
        float bottom = getHeight();
        for (AMapTrafficStatus status : statuses) {
            paint.setColor(colors[Math.max(0, Math.min(4, status.getStatus()))]);
            float top = bottom - status.getLength() * scale;
            canvas.drawRect(0, top, getWidth(), bottom, paint);
            bottom = top;
        }
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, getHeight() - (totalLength - retainLength) * scale, getWidth(), getHeight(), paint);
    }
}
