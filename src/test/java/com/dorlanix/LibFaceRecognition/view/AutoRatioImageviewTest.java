/*
 * Builds AutoRatioImageview from attributes as a layout would set them, then measures it in an
 * exact 300 x 200 box. The asserted sizes show that a ratio is height over width. Without "prefer"
 * the width is kept; with prefer "1" the height is kept. Without a ratio, the picture's aspect
 * ratio is used. With neither a ratio nor a picture, the box is kept as given.
 */
package com.dorlanix.LibFaceRecognition.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.MeasureSpec;

import com.dorlanix.LibFaceRecognition.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoRatioImageviewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The view as a layout declares it, measured in a 300 x 200 box. */
    private AutoRatioImageview measured(String ratio, String prefer, Bitmap picture) {
        org.robolectric.android.AttributeSetBuilder xml = Robolectric.buildAttributeSet();
        if (ratio != null) xml.addAttribute(R.attr.ratio, ratio);
        if (prefer != null) xml.addAttribute(R.attr.prefer, prefer);
        AutoRatioImageview view = new AutoRatioImageview(activity, xml.build());
        if (picture != null) view.setImageDrawable(new BitmapDrawable(activity.getResources(), picture));
        // Both specs are EXACTLY, so any size other than 300 x 200 comes from the view's own
        // measuring.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        return view;
    }

    @Test
    public void ratioFromXml_keepsPreferredSide() {
        AutoRatioImageview byWidth = measured("0.5", null, null);
        assertEquals(300, byWidth.getMeasuredWidth());
        // Ratio 0.5 keeping the width: 300 * 0.5 = 150.
        assertEquals(150, byWidth.getMeasuredHeight());
        AutoRatioImageview byHeight = measured("0.5", "1", null);
        // Keeping the height instead: 200 / 0.5 = 400, wider than the box.
        assertEquals(400, byHeight.getMeasuredWidth());
        assertEquals(200, byHeight.getMeasuredHeight());
    }

    @Test
    public void noRatio_usesPictureAspect_orPlainMeasureWithoutPicture() {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        AutoRatioImageview byWidth = measured(null, null, picture);
        assertEquals(300, byWidth.getMeasuredWidth());
        // A 400 x 300 picture keeping the width: 300 * 300 / 400 = 225.
        assertEquals(225, byWidth.getMeasuredHeight());
        AutoRatioImageview byHeight = measured(null, "1", picture);
        // Keeping the height: 200 * 400 / 300 = 266.67, which truncates to 266.
        assertEquals(266, byHeight.getMeasuredWidth());
        assertEquals(200, byHeight.getMeasuredHeight());
        AutoRatioImageview empty = measured(null, null, null);
        // With neither a ratio nor a picture, the measure is the plain 300 x 200.
        assertEquals(300, empty.getMeasuredWidth());
        assertEquals(200, empty.getMeasuredHeight());
    }
}
