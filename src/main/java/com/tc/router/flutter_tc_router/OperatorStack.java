/*
 * Holds one process-wide cleanup listener behind a lazily created singleton. cleanStack forwards
 * to that listener, or logs an error if nothing was registered.
 */
package com.tc.router.flutter_tc_router;

import android.util.Log;

// 注册栈管理事件
public class OperatorStack {
    private static OperatorStack instance;
    private OperatorStack(){
    }

    public static OperatorStack getInstance(){
        if(instance == null){
            instance = new OperatorStack();
        }
        return instance;
    }

    public void registerCleanStack(OperatorStackImp listener){
        // A later registration replaces the previous listener.
        this.mListener = listener;
    }

    public OperatorStackImp mListener;

    public void cleanStack(){
        // With no listener registered, the call only logs an error.
        if (mListener != null) {
            mListener.cleanStack();
        } else {
            Log.e("cleanStack","cleanStack前未执行registerCleanStack注册");
        }
    }
}
