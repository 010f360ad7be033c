/*
 * Keeps the app's shared keys, server status strings and the integer codes that the network
 * controllers put on Handler messages: `what` values name the request, and `arg1` values (HTTP_OK,
 * HTTP_PARSE_ERROR, HTTP_ERROR_NET, DATA_ERROR, HTTP_NO_DATA) name the outcome. It also stores one
 * UserBean across launches. saveUserBean Java-serializes the bean, Base64-encodes the bytes and
 * writes the text into a private SharedPreferences file. getUserBean reverses those steps and
 * returns a new object on each call. The non-final static fields are process-wide state that every
 * class reads and writes directly, and they are not persisted.
 */
package com.cyrelin.dabai.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cyrelin.dabai.base.App;
import com.cyrelin.dabai.model.UserBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Constants {
	public static final String TW = "Temperature";
	public static final String YW = "Waistline";
	public static final String XUE_YA = "BloodPressure";
	public static final String XUE_TANG = "BloodGlucose";
	public static final String XUE_ZI = "BloodFat";
	public static final String XUE_NIAO_S = "BloodUricAcid";
	public static final String XUE_YANG = "BloodOxygen";
	public static final String BMI = "BMI";
	public static final String APP_NAME = "healthapp";
	public static final String APPKEY = "YOUR_APP_KEY";
	/**
	 * These hold the same strings as ServerUrl.STATUS_OK and STATUS_ERROR. The response parsing in
	 * BaseController and the tasks compares against the ServerUrl copies.
	 */
	public static final String STATUS_OK = "1";
	public static final String STATUS_ERROR = "0"; 

	public static final String REMEBER_ME = "remeber_me";
	public static final String IS_USE = "isUse";
	/**
	 * Mutable static state shared by the whole process. It is never written to preferences, so it
	 * starts again at its initializer whenever the process restarts.
	 */
	public static String password="";
	public static boolean isNoName=false;
	
	
	/**
	 * Both delays equal 2 * 1000 = 2000.
	 */
	public static final int TIME_DELAY_GUIDE = 2 * 1000;
	public static final int TIME_DELAY_WELCOME = 2 * 1000;
	public static final int LEFT_MENU_OAGE_YIXIN = 0;
	public static final int LEFT_MENU_OAGE_FRIDENT = 1;
	public static final String NETERROR = "网络已断开，请检查网络设置";

	public static boolean isOpenListFramget3 = true;
	/**
	 * Outcome codes, carried in Message.arg1 by BaseController.sendMsg. The set is 9, 0x0b (11),
	 * 0x0c (12), 0x0d (13) and 99, all distinct, so a handler can switch on arg1 alone.
	 */
	public static final int HTTP_OK = 0x0c;
	public static final int HTTP_ERROR_NET = 0x0d;
	public static final int HTTP_PARSE_ERROR = 0x0b;
	public static final int LOGIN = 0x0a;
	public static final int DATA_ERROR = 9;
	public static final int HTTP_NO_DATA = 99;

	
	/**
	 * Request codes, carried in Message.what. sendMsg removes a pending message with the same
	 * `what` before posting. Two requests that share one code therefore overwrite each other's
	 * undelivered results. The codes in this block and the next are all distinct, although they
	 * are listed out of numeric order.
	 */
	public static final int HEALTH_TEST = 0x0e;
	public static final int PERSONAL_DATA = 0x0f;
	public static final int UPDATE_USER_PHOTO = 0x10;
	public static final int UPDATE_PASSWORD = 0x11;
	public static final int ADVICE = 0x12;
	public static final int HEALTH_NOTE = 0x13;
	public static final int VIDEO = 0x14;
	public static final int REGISTER = 0x15;
	public static final int ADD_NOTE = 0x17;
	public static final int HEALTH_MOVE = 0x16;
	public static final int DELETE = 0x36;
	
	
	public static final int MY_MESSAGE = 0x19;
	public static final int UPDATE_PERSONAL_DATA = 0x18;
	public static final int HEALTH_COMMENT = 0x1a;
	public static final int SURVEY_RECORD = 0x1c;
	public static final int SEND_MESSAGE = 0x1b;
	public static final int HEALTH_NOTICE = 0x1d;
	public static final int HEALTH_MERIDIANLIST = 0x1e;
	public static final int APINAME_MERIDIAN = 0x1f;
	public static final int APINAME_MERIDIANINFO = 0x20;
	public static final int HEALTH_NOTE_ONE_DAY = 0x21;
	public static final int DEL_NOTE = 0x23;
	public static final int SURVEY = 0x24;
	public static final int VIDEO_UPLOAD = 0x22;
	public static final int DEL =0x25 ;
	public static final int Doctor_List =0x26 ;
	public static final int Doctor_Detail =0x27 ;
	public static final int Doctor_Article =0x28 ;
	public static final int MYDOCTOR =0x29 ;
	public static final int ADDCOMMENT = 0x2b;
	public static final int SENDMESSAGE = 0x2a;
	public static final int MYFRIENDS = 0x2c;
	public static final int ADDFRIENDS = 0x2d;
	public static final int AUTORECIPE = 0x2e;
	public static final int HASPAYED = 0x2f;
	public static final int FOODLIST = 0x30;
	public static final int FOODDERAIL = 0x31;
	public static final int PAY = 0x32;
	public static final int PAYSUCCESS = 0x33;
	public static final int UPDATE = 0x34;
	public static final int FRIENDDETAIL = 0x35;

	/**
	 * FILE_BASE64 names the preferences file and FILE_PERSON is the key of the single entry inside
	 * it. saveUserBean and getUserBean must both use the same pair.
	 */
	private static final String FILE_BASE64 = "base64";
	private static final String FILE_PERSON = "person";

	/**
	 * 保存用户信息
	 * 
	 * @param mPerson
	 */
	public static void saveUserBean(UserBean mPerson) {

		// The bean must be Serializable. Otherwise writeObject throws an IOException, the catch
		// only prints it, and the previously saved value stays. Passing null stores a serialized
		// null, so getUserBean later returns null.
		SharedPreferences mSharedPreferences = App.getInstance()
				.getSharedPreferences(FILE_BASE64, Activity.MODE_PRIVATE);
		ObjectOutputStream oos;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(mPerson);
			// Base64.DEFAULT may insert line breaks into the text. getUserBean decodes with the
			// same flag, so the round trip matches.
			String personBase64 = new String(Base64.encode(baos.toByteArray(),
					Base64.DEFAULT));

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(FILE_PERSON, personBase64);
			// commit writes synchronously on the calling thread, and its boolean result is
			// ignored.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static UserBean getUserBean() {
		SharedPreferences mSharedPreferences = App.getInstance()
				.getSharedPreferences(FILE_BASE64, Activity.MODE_PRIVATE);
		// This stays null on every failure path. Callers must null-check the result.
		UserBean user =null;
		try {
			// With nothing stored, the default "" decodes to zero bytes. The ObjectInputStream
			// constructor then fails to read a stream header and throws, so null is returned.
			byte[] base64Bytes = Base64.decode(
					mSharedPreferences.getString(FILE_PERSON, ""),
					Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);

			 user = (UserBean) ois
					.readObject();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
		
	}

}
