// Stand-in for Qiniu netdiag's Task: a running diagnosis that can be stopped.
package com.qiniu.android.netdiag;

public interface Task {
    void stop();
}
