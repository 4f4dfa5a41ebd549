/*
 * Shows a loading screen that first obtains a liveness-detection license over the network on a
 * background thread, then checks the camera permission and launches LivenessActivity for a result.
 * The caller's FaceRecognitionCallBack travels through the launching Intent as a key into
 * ObjectSessionStore, is taken out once in onCreate, and receives the outcomes: code "2" when
 * licensing fails, "4" when the camera permission is denied, or whatever code and data
 * LivenessActivity returns. The worker thread reports back through mHandler with message 1 or 2,
 * so view changes happen on the main thread.
 */
package com.dorlanix.LibFaceRecognition;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.dorlanix.LibFaceRecognition.util.ConUtil;
import com.dorlanix.LibFaceRecognition.util.SharedUtil;

import java.util.Map;

/**
 * 自定义的读条界面
 */
public class LivenessLoadingActivity extends Activity implements View.OnClickListener {

    /**
     * Set only when the launching Intent carried a store key that still mapped to an object; stays
     * null otherwise, and each use of it checks for null first.
     */
    private FaceRecognitionCallBack mFaceRecognitionCallBack;

    private ProgressBar WarrantyBar;
    private TextView WarrantyText;
    private Button againWarrantyBtn;
    private Button btn;
    private LinearLayout barLinear, versionLinear;
    private SharedUtil mSharedUtil;
    private String uuid;
    /**
     * Request code that ties onActivityResult back to the LivenessActivity launch.
     */
    private static final int PAGE_INTO_LIVENESS = 100;

    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    public final static int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;

    /**
     * 显示加载界面
     */
    public static void showPage(Activity activity, FaceRecognitionCallBack faceRecognitionCallBack) {
        // A null activity makes this a no-op.
        if (activity != null) {
            Intent intent = new Intent(activity, LivenessLoadingActivity.class);
            Bundle extras = new Bundle();
            if (null != faceRecognitionCallBack) {
                // A null callback stores nothing, so onCreate reads a null key and the activity
                // runs without reporting results.
                extras.putString("callback", ObjectSessionStore.insertObject(faceRecognitionCallBack));//把回调对象存放起来，使用时直接从缓存中获取
            }
            intent.putExtras(extras);
            activity.startActivity(intent);

        } else {
            return;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String callback = extras.getString("callback");
            // popObject removes the entry, so a second read with the same key yields null.
            mFaceRecognitionCallBack = (FaceRecognitionCallBack) ObjectSessionStore.popObject(callback);//从存储会话中拿出回调对象
        }
        // init must run first because netWorkWarranty touches the views it looks up.
        init();
        // 网络授权
        netWorkWarranty();
    }

    /**
     * 初始化控件
     */
    private void init() {
        mSharedUtil = new SharedUtil(this);
        // The same uuid identifies this device to the license manager in netWorkWarranty.
        uuid = ConUtil.getUUIDString(this);
        barLinear = findViewById(R.id.loading_layout_barLinear);
        versionLinear = findViewById(R.id.loading_layout_versionLinear);
        WarrantyText = findViewById(R.id.loading_layout_WarrantyText);
        WarrantyBar = findViewById(R.id.loading_layout_WarrantyBar);
        againWarrantyBtn = findViewById(R.id.loading_layout_againWarrantyBtn);
        againWarrantyBtn.setOnClickListener(this);
        btn = findViewById(R.id.loading_layout_livenessBtn);
        btn.setOnClickListener(this);
        TextView versionText = findViewById(R.id.loading_layout_version);
        versionText.setText(Detector.getVersion());

    }

    /**
     * 网络授权
     */
    private void netWorkWarranty() {

        // Shows only the progress row and message while licensing runs.
        versionLinear.setVisibility(View.GONE);
        btn.setVisibility(View.GONE);
        barLinear.setVisibility(View.VISIBLE);
        againWarrantyBtn.setVisibility(View.GONE);
        WarrantyText.setText(R.string.meglive_auth_progress);
        WarrantyBar.setVisibility(View.VISIBLE);

        // The network license fetch runs off the main thread; its result comes back only through
        // mHandler messages.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(LivenessLoadingActivity.this, false);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(LivenessLoadingActivity.this);
                manager.registerLicenseManager(licenseManager);
                manager.getContext(uuid);
                manager.takeLicenseFromNetwork(uuid);
                // A positive value from checkCachedLicense counts as success and sends message 1;
                // zero or below sends 2.
                long time = licenseManager.checkCachedLicense();
                if (time > 0) {
                    mHandler.sendEmptyMessage(1);//网络授权成功
                } else {
                    mHandler.sendEmptyMessage(2);//网络授权失败
                }
            }
        });
        thread.start();
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 网络授权成功
                    // The activity may have been closed while the thread ran; its views are then
                    // left alone.
                    if (isFinishing() || isDestroyed()) {
                        break;
                    }
                    WarrantyBar.setVisibility(View.GONE);
                    // Success goes straight to the permission check, so the user goes on without
                    // pressing the liveness button.
                    requestCameraPerm();
                    break;

                case 2:
                    // 联网授权失败
                    WarrantyBar.setVisibility(View.GONE);
                    if (mFaceRecognitionCallBack != null) {
                        String grant_fail = getResources().getString(R.string.grant_fail);
                        // Reports code "2" with the localized grant_fail text and no delta or
                        // images, then closes.
                        mFaceRecognitionCallBack.onDetectResult("2", grant_fail, null, null, "", "");//2-授权失败
                    }
                    finish();
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the liveness button repeats the permission-then-launch step, and
        // the retry button restarts licensing from the beginning.
        int id = v.getId();
        if (id == R.id.loading_layout_livenessBtn) {//启动活体检测
            requestCameraPerm();
        } else if (id == R.id.loading_layout_againWarrantyBtn) {//重新授权
            netWorkWarranty();
        }
    }

    /**
     * checkSelfPermission检查是否获取权限
     * requestPermissions请求权限
     * onRequestPermissionsResult请求权限回调
     */
    private void requestCameraPerm() {
        //android 6.0之后的操作步骤
        boolean needsPermission =
                (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
        // When the permission is already granted, the prompt is skipped and LivenessActivity
        // starts at once; otherwise the answer arrives in onRequestPermissionsResult.
        if (needsPermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    EXTERNAL_STORAGE_REQ_CAMERA_CODE);
        } else {
            enterNextPage();
        }
    }

    private void enterNextPage() {
        Intent intent = new Intent(this, LivenessActivity.class);
        // Started for a result so that onActivityResult receives the detection outcome under
        // PAGE_INTO_LIVENESS.
        startActivityForResult(intent, PAGE_INTO_LIVENESS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQ_CAMERA_CODE: {
                // An empty result, as when the request is interrupted, returns without calling
                // back or closing the activity.
                if (grantResults == null
                        || grantResults.length == 0) {
                    return;
                }
                // Only the first entry is checked because only CAMERA was requested.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //权限被拒绝 返回到调用活动
                    if (mFaceRecognitionCallBack != null) {
                        // Reports code "4", shows a toast, and closes.
                        mFaceRecognitionCallBack.onDetectResult("4", "相机权限被拒绝", null, null, "", "");//4，相机权限被拒绝
                    }
                    ConUtil.showToast(LivenessLoadingActivity.this, "获取相机权限失败");
                    finish();
                    return;
                }
                enterNextPage();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code, such as a cancelled LivenessActivity, closes
        // without calling the callback.
        if (requestCode == PAGE_INTO_LIVENESS && resultCode == RESULT_OK) {
            String code = data.getStringExtra("code");
            String result = data.getStringExtra("result");
            String delta = data.getStringExtra("delta");
            // Unchecked cast; LivenessActivity must put a Map of String to byte[] under "images".
            final Map<String, byte[]> images = (Map<String, byte[]>) data.getSerializableExtra("images");//原始图片-byte[]
            String cameraPictureString = data.getStringExtra("cameraPictureString");//相机拍摄到的图片
            String cameraVedioString = data.getStringExtra("cameraVedioString");//相机拍摄到的视屏
            if (null != mFaceRecognitionCallBack) {
                // Passes the fields through unchanged; any of them is null if LivenessActivity did
                // not set that extra.
                mFaceRecognitionCallBack.onDetectResult(code, result, delta, images, cameraPictureString, cameraVedioString);
            }
            finish();
        } else {
            finish();
        }
    }

}
