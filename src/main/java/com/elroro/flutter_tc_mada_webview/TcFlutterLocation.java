/*
 * Fetches one location fix for a Flutter method-channel call and answers with a string map:
 * "lon"/"lat" on success, error "1001" when permission is missing or refused, or "1002" when no
 * fix arrives. getLocation stores the pending Result. If fine or coarse permission is already
 * held, it goes straight to getLastKnownLocation. Otherwise it either requests permissions and
 * waits in onRequestPermissionsResult, or replies 1001 at once. getLastKnownLocation subscribes to
 * the best enabled provider and arms a 30 s timeout. onLocationChanged is reached by the first
 * fix, the timeout, or a missing provider; it replies, then cancels both the timeout and the
 * subscription. _result is the single shared pending reply, so a second getLocation before the
 * first answers replaces it.
 */
package com.elroro.flutter_tc_mada_webview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

class TcFlutterLocation implements TcPermissionsResultListener, LocationListener {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int OPEN_SET_REQUEST_CODE = 100;
    // 等待定位的最长时间(毫秒)，与系统 getCurrentLocation 的上限相同
    private static final long LOCATION_TIMEOUT = 30000;

    private Context _context;

    private LocationManager _locationManager;
    /**
     * Pending reply for the current call; onLocationChanged nulls it after answering, so later
     * updates or a late timeout send nothing.
     */
    private MethodChannel.Result _result;
    /**
     * Main-looper handler, so the timeout runnable runs on the main thread.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    // 超时仍无定位：按无位置(1002)回复并关闭定位
    private final Runnable _timeout = () -> onLocationChanged((Location) null);
    /**
     * All three are requested together when locationAlert is true.
     */
    private  String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

    TcFlutterLocation(Context context) {
        _context = context;
        _locationManager = (LocationManager)context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    void getLocation(MethodChannel.Result result, boolean locationAlert) {
        this._result = result;
        // Either permission suffices; only when both fine and coarse are ungranted does it prompt
        // or refuse.
        if (ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (locationAlert) {
                ActivityCompat.requestPermissions(TcFlutterWebviewHelp.getInstance().webViewDelegate.getActivity(), permissions, OPEN_SET_REQUEST_CODE);
                // Registered so the helper can forward the permission result here;
                // onRequestPermissionsResult removes it again.
                TcFlutterWebviewHelp.getInstance().permissionsResultListeners.add(this);
            }else{
                HashMap<String, String> reply = new HashMap<>();
                reply.put("error", "1001");
                _result.success(reply);
            }
        }else{
            getLastKnownLocation();
        }
    }

    /**
     * No cached location is read: it subscribes for live updates and waits for the first one or
     * the timeout.
     */
    void getLastKnownLocation(){
        Criteria criteria = new Criteria();
        // 粗略定位精度
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 不需要海拔和方向信息
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        // 允许净花费
        criteria.setCostAllowed(true);
        // 高电源消耗
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        //获取符合criteria的最佳可用定位器
        String locationProvider = _locationManager.getBestProvider(criteria, true);
        //定位器全部关闭时没有可用定位器：按无位置回复
        if (locationProvider == null) {
            onLocationChanged((Location) null);
            return;
        }
        //timer 位置信息的最小时间间隔(单位毫秒) distance 位置信息的最小距离间隔(单位米)
        _locationManager.requestLocationUpdates(locationProvider, 1000, 1, this);
        // Posted after subscribing; a fix within 30 s removes it in onLocationChanged.
        _handler.postDelayed(_timeout, LOCATION_TIMEOUT);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes return false and leave this listener registered.
        if (requestCode == OPEN_SET_REQUEST_CODE) {
            TcFlutterWebviewHelp.getInstance().permissionsResultListeners.remove(this);
            if (grantResults.length > 0) {
                // Example: results [GRANTED, DENIED, GRANTED] for fine, coarse and extra commands
                // give 1001. [DENIED, GRANTED, GRANTED] skips the fine denial and continues to
                // getLastKnownLocation. A denied extra-commands permission also gives 1001.
                for(int i = 0; i < grantResults.length; ++i) {
                    //只拒绝精确定位时粗略定位仍可用
                    if(grantResults[i] !=  PackageManager.PERMISSION_GRANTED && !Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])){
                        HashMap<String, String> reply = new HashMap<>();
                        reply.put("error", "1001");
                        _result.success(reply);
                        return true;
                    }
                }
                getLastKnownLocation();
                return true;
            } else {
                //请求被中断，结果为空：按未授权回复
                HashMap<String, String> reply = new HashMap<>();
                reply.put("error", "1001");
                _result.success(reply);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * True when either permission is held: the inverse of the test in getLocation.
     */
    boolean checkPermission(){
        return ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(Location location) {
        //将定位信息返回给flutter
        HashMap<String, String> reply = new HashMap<>();
        if(location == null){
            reply.put("error", "1002");
        }else{
            reply.put("lon", Double.toString(location.getLongitude()));
            reply.put("lat", Double.toString(location.getLatitude()));
        }
        // Null guard makes the reply at most once per request, while the cleanup below still runs
        // every time.
        if(_result != null){
            _result.success(reply);
            _result = null;
        }
        // 关闭定位
        _handler.removeCallbacks(_timeout);
        _locationManager.removeUpdates(this);
    }


}
