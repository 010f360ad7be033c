/*
 * Holds the server endpoint addresses and the status strings that the reply envelope's status
 * field is compared against.
 */
package com.cyrelin.dabai.http;

public class ServerUrl {
	public static final String STATUS_OK = "1";
	public static final String STATUS_ERROR = "0"; 
	public static final String TAG = ServerUrl.class.getSimpleName();
	public static final String  BaseUrl = "http://www.health-api.example/api/index.php";
	//健康测评报告地址
		public static final String HealthSurvetUrl = "http://www.health-api.example/report/index.php?c=survey&a=showreport";

	

}
