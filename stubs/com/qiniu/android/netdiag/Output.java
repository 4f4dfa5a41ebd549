// Stand-in for Qiniu netdiag's Output: receives each line of a diagnosis as it is produced.
package com.qiniu.android.netdiag;

public interface Output {
    void write(String line);
}
