/*
 * Shows short or long toasts from either a string or a string resource id. The int overloads make
 * Toast look the text up in resources, so a number that is not a resource id throws
 * Resources.NotFoundException. The calls must run on a thread with a Looper, normally the main
 * thread.
 */
package com.cyrelin.dabai.util;

import android.content.Context;
import android.widget.Toast;

//Toast信息提示
public class ToastUtils 
{
	
	public static void showMessage(Context context, String strMsg) 
	{
		Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
	}

	//显示数据
	public static void showMessage(Context context, int strId) 
	{
		Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
	}
	
	//显示数据
	public static void showMessageLong(Context context, int strId) 
	{
		Toast.makeText(context, strId, Toast.LENGTH_LONG).show();
	}
	
	//显示数据
	public static void showMessageLong(Context context, String strMsg) 
	{
		Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
	}
}
