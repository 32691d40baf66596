/*
 * Shows short toasts through one Toast kept in a static field. The first call creates it from that
 * context, and later calls replace its text and show it again, so messages refresh rather than
 * queue. Null or empty text is ignored.
 */
package com.quanonor.bsuw.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils
{
	
	private static Toast toast ;

    public static void showToast(Context context,CharSequence msg)
    {
        if (TextUtils.isEmpty(msg))return;
        if (null==toast)
        {
            toast = Toast.makeText(context,msg, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(msg);
        }
        toast.show();
    }

    public static void showToast(Context context,int msgId)
    {
        showToast(context,context.getString(msgId));

    }

    public static void ShowSmileToast(CharSequence msg) {
    }
}
