/*
 * The entry page of the ID card scan flow. It fetches a network license on a worker thread. When
 * the license is granted, it requests the camera permission and opens IDCardDetectActivity. The
 * caller's callback travels to the page as an ObjectSessionStore key, and the page reports to it
 * exactly once before finishing: grant failure, permission denial or the scan result. Buttons let
 * the user choose the card side and the scan orientation before the page starts the scan.
 */
package com.dorlanix.libidcardrecognition;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.dorlanix.libidcardrecognition.activity.IDCardDetectActivity;
import com.dorlanix.libidcardrecognition.util.Configuration;

public class IDCardLoadingActivity extends Activity implements View.OnClickListener {


    private TextView WarrantyText;
    private ProgressBar WarrantyBar;
    private Button againWarrantyBtn;
    private Button selectBtn;

    private RelativeLayout contentRel;
    private LinearLayout barLinear;

    /**
     * Read in init and sent with the license request, so init must run before network.
     */
    private String uuid;

    /**
     * Request code that onActivityResult checks to recognise the scan page's reply.
     */
    private static final int INTO_IDCARDSCAN_PAGE = 100;
    /**
     * Request code that onRequestPermissionsResult checks to recognise the camera permission
     * answer.
     */
    public static final int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;

    public static final int SIDE_DOUBLE = 0;
    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;

    /**
     * The side last requested. It is kept here because the permission callback does not carry it
     * and must reuse it.
     */
    private int mSide = SIDE_FRONT;
    private IDCardCallBack mIDCardCallBack;

    /**
     * Starts false, flips with selectBtn and goes to the scan page as "is_vertical". It is not
     * saved, so a recreated page resets it.
     */
    boolean isVertical;//是否为竖屏

    /**
     * A null activity starts nothing. hasFront false selects the back side. With a null callback
     * no "callback" extra is set, so onCreate pops a null key and gets no callback.
     */
    public static void showPage(Activity activity, boolean hasFront, IDCardCallBack idCardCallBack) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, IDCardLoadingActivity.class);
        Bundle bundle = new Bundle();
        int side = SIDE_FRONT;
        if (!hasFront) {
            side = SIDE_BACK;
        }
        bundle.putInt("side", side);
        if (idCardCallBack != null) {
            String sid = ObjectSessionStore.insertObject(idCardCallBack);
            bundle.putString("callback", sid);
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs again when the activity is recreated, for instance on its return from a
        // landscape scan page.
        setContentView(R.layout.activity_loading);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mSide = extras.getInt("side", SIDE_FRONT);
            String sid = extras.getString("callback");
            // popObject removes the entry, which onSaveInstanceState puts back for a recreated
            // page. A missing key yields null, and every report below checks for that.
            mIDCardCallBack = (IDCardCallBack) ObjectSessionStore.popObject(sid);
        }
        // The views and uuid bound in init are used by initData and network, so the calls must
        // stay in this order.
        init();
        initData();
        network();//联网授权
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the callback back under its original key, so the popObject in the recreated page's
        // onCreate finds it again.
        ObjectSessionStore.setObject(getIntent().getStringExtra("callback"), mIDCardCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The entry is removed only when the page is really closing. After a configuration change
        // it stays for the new instance.
        if (isFinishing()) {
            ObjectSessionStore.popObject(getIntent().getStringExtra("callback"));
        }
    }


    private void init() {
        contentRel = findViewById(R.id.loading_layout_contentRel);
        barLinear = findViewById(R.id.loading_layout_barLinear);
        WarrantyText = findViewById(R.id.loading_layout_WarrantyText);
        WarrantyBar = findViewById(R.id.loading_layout_WarrantyBar);
        againWarrantyBtn = findViewById(R.id.loading_layout_againWarrantyBtn);
        selectBtn = findViewById(R.id.loading_layout_isVerticalBtn);
        selectBtn.setOnClickListener(this);

        uuid = Configuration.getUUID(this);
        findViewById(R.id.loading_back).setOnClickListener(this);
        findViewById(R.id.loading_front).setOnClickListener(this);
    }

    private void initData() {
        if (isVertical) {
            selectBtn.setText("vertical");
        } else {
            selectBtn.setText("horizontal");
        }
    }

    private void network() {
        // Hides the side choices and shows the progress row while the license request runs.
        contentRel.setVisibility(View.GONE);
        barLinear.setVisibility(View.VISIBLE);
        againWarrantyBtn.setVisibility(View.GONE);
        WarrantyText.setText("正在联网授权中...");
        WarrantyBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The license request runs off the UI thread, and the cached license is checked
                // right after takeLicenseFromNetwork returns.
                Manager manager = new Manager(IDCardLoadingActivity.this, false);
                final IDCardQualityLicenseManager idCardLicenseManager = new IDCardQualityLicenseManager(IDCardLoadingActivity.this);
                manager.registerLicenseManager(idCardLicenseManager);
                manager.takeLicenseFromNetwork(uuid);

                // Only a positive cached-license value counts as granted. Anything else reports
                // GRANT_FAIL and closes the page. A page that has closed, or been recreated,
                // meanwhile takes no answer.
                if (idCardLicenseManager.checkCachedLicense() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            WarrantyBar.setVisibility(View.GONE);
                            // When the license is granted, the scan proceeds automatically with
                            // the side given to showPage.
                            requestCameraPerm(mSide);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            WarrantyBar.setVisibility(View.GONE);
                            if (mIDCardCallBack != null) {
                                // The text comes from the LibFaceRecognition resources, not this
                                // module's R.
                                String resultString = getResources().getString(com.dorlanix.LibFaceRecognition.R.string.grant_fail);
                                mIDCardCallBack.onIDCardResult(IDCardConstant.GRANT_FAIL, resultString, mSide, null, "", "");
                            }
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    private void UIAuthState(final boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                authState(value);
            }
        });
    }

    private void authState(boolean value) {
        if (value) {
            barLinear.setVisibility(View.GONE);
            WarrantyBar.setVisibility(View.GONE);
            againWarrantyBtn.setVisibility(View.GONE);
            contentRel.setVisibility(View.VISIBLE);
        } else {
            barLinear.setVisibility(View.VISIBLE);
            WarrantyBar.setVisibility(View.GONE);
            againWarrantyBtn.setVisibility(View.VISIBLE);
            contentRel.setVisibility(View.GONE);
            WarrantyText.setText("联网授权失败！请检查网络或找服务商");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loading_layout_againWarrantyBtn) {
            network();
        } else if (id == R.id.loading_layout_isVerticalBtn) {
            // Each press flips the orientation, and initData relabels the button to match.
            isVertical = !isVertical;
            initData();
        } else if (id == R.id.loading_front) {
            // The front and back buttons replace the side given to showPage before the permission
            // is checked.
            requestCameraPerm(SIDE_FRONT);
        } else if (id == R.id.loading_back) {
            requestCameraPerm(SIDE_BACK);
        }
    }

    private void requestCameraPerm(int side) {
        mSide = side;
        // Without the permission, the request's answer arrives later in onRequestPermissionsResult
        // under code 10. With it, the scan page opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, EXTERNAL_STORAGE_REQ_CAMERA_CODE);
        } else {
            enterNextPage(side);
        }
    }

    private void enterNextPage(final int side) {
        final Intent intent = new Intent(this, IDCardDetectActivity.class);
        // The side is stored in Configuration instead of the intent; only the orientation travels
        // as an extra.
        Configuration.setCardType(this, side);
        intent.putExtra("is_vertical", isVertical);
        // The Handler is made on the UI thread, so the scan page starts 150 ms later on that
        // thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
            }
        }, 150);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == EXTERNAL_STORAGE_REQ_CAMERA_CODE) {
            // An empty result neither reports nor finishes, so the page stays open.
            if (grantResults == null || grantResults.length == 0) {
                return;
            }
            // A denial reports REJECT with the current side and then closes the page.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(IDCardLoadingActivity.this, "获取相机权限失败", Toast.LENGTH_SHORT).show();
                if (mIDCardCallBack != null) {
                    mIDCardCallBack.onIDCardResult(IDCardConstant.REJECT, "相机权限被拒绝", mSide, null, "", "");
                }
                finish();
                return;
            }
            enterNextPage(mSide);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, closes the page without
        // calling the callback.
        if (requestCode == INTO_IDCARDSCAN_PAGE && resultCode == Activity.RESULT_OK) {
            String res = data.getStringExtra("code");
            // The side reported is the one the scan page returns, defaulting to front.
            int side = data.getIntExtra("side", SIDE_FRONT);
            //身份证图像数据
            byte[] idcardImg = data.getByteArrayExtra("idcardImg");
            String cameraPictureString = data.getStringExtra("cameraPictureString");
            String cameraVedioString = data.getStringExtra("cameraVedioString");
            if (mIDCardCallBack != null) {
                String resultString = getResources().getString(R.string.success);
                // CANCEL gets the cancel text. Any other code is reported with the success text.
                if (TextUtils.equals(res, IDCardConstant.CANCEL)) {
                    resultString = getResources().getString(R.string.cancel);
                }
                mIDCardCallBack.onIDCardResult(res, resultString, side, idcardImg, cameraPictureString, cameraVedioString);
            }
            finish();
        } else {
            finish();
        }
    }
}
