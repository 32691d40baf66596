// Stand-in for Zhihu Matisse (not served): written from the app's calls.
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
