package com.cyrelin.dabai.http.task;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.BaseController;
import com.cyrelin.dabai.model.Food;
import com.cyrelin.dabai.model.FoodDetails;
import com.cyrelin.dabai.model.HealthFoodCategory;
import com.cyrelin.dabai.model.HealthFoodList;
import com.cyrelin.dabai.model.HealthMove;
import com.cyrelin.dabai.model.HealthRecipeInfo;

/**
 * The user's exercise prescriptions and the food catalogue; lists come 20 a page, pages from 1.
 * Replies reach the handler as what/arg1/obj: 12 ok, 9 refused (obj the server's text), 11 parse
 * error, 13 network, 99 no data.
 */
public class HealthPrescriptionControllerTask extends BaseController {

	private static final String APINAME = "APINAME";

	private static HealthPrescriptionControllerTask instance;

	private HealthPrescriptionControllerTask() {
	}

	public static HealthPrescriptionControllerTask getInstance() {
		if (instance == null) {
			instance = new HealthPrescriptionControllerTask();
		}
		return instance;
	}

	/**
	 * A page of the user's prescriptions, the latest first (what 22, a HealthMove).
	 */
	public synchronized void QueryHealthRecipeList(long userid, int page, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "RecipeList");
		params.addQueryStringParameter("userid", userid + "");
		params.addQueryStringParameter("page", page + "");
		send(params, Constants.HEALTH_MOVE, HealthMove.class, false, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * The user's prescriptions whose name, doctor or text holds the keyword (what 22, a HealthMove).
	 */
	public synchronized void QueryHealthRecipeSearchList(long userid, String keyword, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "RecipeSearch");
		params.addQueryStringParameter("userid", userid + "");
		params.addQueryStringParameter("keyword", keyword);
		send(params, Constants.HEALTH_MOVE, HealthMove.class, false, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * One prescription with its videos (what 22, a HealthRecipeInfo).
	 */
	public synchronized void QueryHealthRecipeInfo(String recipe_id, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "RecipeInfo");
		params.addQueryStringParameter("recipe_id", recipe_id);
		send(params, Constants.HEALTH_MOVE, HealthRecipeInfo.class, false, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * The food catalogue's categories (what 22, a list of HealthFoodCategory).
	 */
	public synchronized void QueryHealthFoodCategory(Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "FoodCategory");
		send(params, 22, HealthFoodCategory.class, true, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * A page of the foods of the category guid (what 22, a HealthFoodList).
	 */
	public synchronized void QueryHealthFoodList(String guid, int page, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "FoodList");
		params.addQueryStringParameter("guid", guid);
		params.addQueryStringParameter("page", page + "");
		send(params, 22, HealthFoodList.class, false, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * The foods of the category guid whose names hold the keyword (what 22, a HealthFoodList).
	 */
	public synchronized void QueryHealthFoodSearchList(String guid, String keyword, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "FoodSearch");
		params.addQueryStringParameter("guid", guid);
		params.addQueryStringParameter("keyword", keyword);
		send(params, 22, HealthFoodList.class, false, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * One food of the catalogue (what 22, a Food).
	 */
	public synchronized void QueryHealthFoodInfo(String guid, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "FoodInfo");
		params.addQueryStringParameter("guid", guid);
		send(params, 22, Food.class, false, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * One food-therapy recipe of the user's list (what 49, a FoodDetails).
	 */
	public synchronized void QueryHealthFoodDetailInfo(String id, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "FoodTherapyInfo");
		params.addQueryStringParameter("id", id);
		send(params, Constants.FOODDERAIL, FoodDetails.class, false, Constants.HTTP_NO_DATA, handler);
	}
}
