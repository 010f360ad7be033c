/*
 * Wraps a set of calls to one server endpoint: login, registration, reading and updating a
 * profile, changing the avatar and password, and fetching video, order and share data. Each public
 * method fills a RequestParams with an APINAME value that picks the server operation, adds that
 * operation's fields, and POSTs through the inherited httpUtils with an anonymous callback. Each
 * callback parses the response into a BaseEntity and branches on its status string. Where needed
 * it also parses the data field into a model, then reports to the caller's Handler via sendMsg
 * under an operation code from Constants. Login and registration also store the returned UserBean
 * through Constants.saveUserBean.
 */
package com.cyrelin.dabai.http.task;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.BaseController;
import com.cyrelin.dabai.http.BaseEntity;
import com.cyrelin.dabai.model.FriendDetail;
import com.cyrelin.dabai.model.HasPayed;
import com.cyrelin.dabai.model.PersonalData;
import com.cyrelin.dabai.model.UserBean;
import com.cyrelin.dabai.model.Video;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

import java.util.List;

/**
 * Used through the single instance from getInstance. httpUtils and sendMsg are not declared here
 * and come from BaseController; every request method relies on both.
 */
public class UserControllerTask extends BaseController
{
    public static final String TAG = UserControllerTask.class.getSimpleName();
    /**
     * Status values compared against BaseEntity.getStatus() in every callback. A status matching
     * neither, including a null status, leads to no sendMsg call at all, so the Handler hears
     * nothing for that request.
     */
    public static final String STATUS_OK = "1";
    public static final String STATUS_ERROR = "0";
    /**
     * Query parameter name whose value selects the server operation. Every method posts to the
     * same URL, so this value is the only thing that tells the requests apart.
     */
    private static final String APINAME = "APINAME";

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static UserControllerTask singleton;
    private static final String APIVALUE = "Login";
    private static final String PROFILE = "Profile";
    /**
     * Values sent under APINAME. Some methods pass string literals instead, such as "Profile",
     * "OrderList" and "ShareInfo".
     */
    private static final String UPDATEPROFILE = "UpdateProfile";
    private static final String REGISTER = "Register";
    private static final String AVATAR = "Avatar";
    private static final String PASSWORD = "Password";
    private static final String VIDEO = "Video";

    /**
     * Private so instances come only from getInstance.
     */
    private UserControllerTask()
    {
    }

    /**
     * Returns the same object on every call once the first call has created it.
     */
    public static UserControllerTask getInstance()
    {
        // The first call finds null and creates the instance; later calls skip straight to the
        // return.
        if (singleton == null)
        {
            singleton = new UserControllerTask();
        }
        return singleton;
    }

    /**
     * Results never come back as a return value; they arrive later at handler under
     * Constants.LOGIN. The callback delivers a UserBean with HTTP_OK, the server's data text with
     * DATA_ERROR, or an error code with no payload on parse or network failure.
     */
    public synchronized void login(String UserName, String pwd, String remember, final Handler handler)
    {
        // A fresh params object per call, so nothing from an earlier request carries over.
        RequestParams params = new RequestParams();
        // addQueryStringParameter puts a pair in the URL query, while addBodyParameter puts it in
        // the POST body. Here only the password goes in the body.
        params.addQueryStringParameter(APINAME, "Login");
        params.addQueryStringParameter("user_name", UserName);
        params.addBodyParameter("user_password", pwd);
        params.addQueryStringParameter("remember", remember);
        // Logs only the base URL; the query pairs are not included in this line.
        Logger.d(TAG, "URl::http://www.healthapp.example/api/index.php");

        // The synchronized lock covers building params and handing them to send. The callback
        // methods below are separate methods that the library invokes, and they take no lock on
        // this object.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.healthapp.example/api/index.php", params, new RequestCallBack<BaseEntity>()
        {
            @Override
            public void onSuccess(ResponseInfo<BaseEntity> responseInfo)
            {
                // Assigned only inside the try, so the catch must return before entity is read.
                BaseEntity entity;
                Logger.d(TAG, "Login onSuccess:" + responseInfo.result);
                try
                {
                    // The result is already typed BaseEntity, so concatenating with "" turns it
                    // into its toString text, or the text "null" if the result is null, and
                    // JsonUtil then parses that text again.
                    entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
                    sendMsg(handler, Constants.LOGIN, Constants.HTTP_PARSE_ERROR);
                    return;
                }
                Logger.i(TAG, "entity===" + entity);
                // A null entity is reported as a network error carrying a fixed message string,
                // not as a parse error.
                if (entity != null)
                {
                    if (STATUS_OK.equals(entity.getStatus()))
                    {
                        // Only the envelope parse above sits in the try. An exception thrown while
                        // parsing the data field into UserBean here is not turned into
                        // HTTP_PARSE_ERROR by this method.
                        UserBean userBean = JsonUtil.getObject(entity.getData(), UserBean.class);
                        // The bean is stored only when parsing gave a non-null object.
                        if (userBean != null)
                        {
                            Logger.d(TAG, "userBean::" + userBean.toString());
                            Constants.saveUserBean(userBean);
                        }
                        // Sent whether or not the bean was null, so a Handler receiving HTTP_OK
                        // may get a null payload.
                        sendMsg(handler, Constants.LOGIN, Constants.HTTP_OK, userBean);
                    } else if (STATUS_ERROR.equals(entity.getStatus()))
                    {
                        // With status "0" the data field is passed on as plain text, unparsed.
                        sendMsg(handler, Constants.LOGIN, Constants.DATA_ERROR, entity.getData());
                    }
                } else
                {
                    sendMsg(handler, Constants.LOGIN, Constants.HTTP_ERROR_NET, "网络错误");
                }

            }

            // Called for transport-level failures. Neither error nor msg is forwarded; the Handler
            // gets only the code.
            @Override
            public void onFailure(HttpException error, String msg)
            {
                Logger.d(TAG, "Login onFailure:" + msg);
                sendMsg(handler, Constants.LOGIN, Constants.HTTP_ERROR_NET);
            }
        });
    }

    /**
     * 获取将要显示的个人信息
     *
     * @param User_id
     * @param handler
     */
    public synchronized void getMyPersonalData(final long User_id, final Handler handler)
    {

        // Same request-and-callback shape as login, reported under Constants.PERSONAL_DATA. Every
        // field is sent in the query string.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter(APINAME, "Profile");
        // Concatenating with "" converts the long to its decimal text, so 42 is sent as "42".
        params.addQueryStringParameter("user_id", User_id + "");
        // getQueryStringParams supplies the query pairs, so this log shows the full request URL.
        Logger.d(TAG, "URl::http://www.healthapp.example/api/index.php?" + params.getQueryStringParams());

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.healthapp.example/api/index.php", params, new RequestCallBack<BaseEntity>()
        {
            @Override
            public void onSuccess(ResponseInfo<BaseEntity> responseInfo)
            {
                BaseEntity entity;
                Logger.d(TAG, " onSuccess:" + responseInfo.result);
                try
                {
                    entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
                    sendMsg(handler, Constants.PERSONAL_DATA, Constants.HTTP_PARSE_ERROR);
                    return;
                }
                Logger.i(TAG, "entity===" + entity);
                if (entity != null)
                {
                    if (STATUS_OK.equals(entity.getStatus()))
                    {
                        // The parsed PersonalData goes out with HTTP_OK even if parsing gave null.
                        PersonalData personalData = JsonUtil.getObject(entity.getData(), PersonalData.class);
                        sendMsg(handler, Constants.PERSONAL_DATA, Constants.HTTP_OK, personalData);
                    } else if (STATUS_ERROR.equals(entity.getStatus()))
                    {
                        sendMsg(handler, Constants.PERSONAL_DATA, Constants.DATA_ERROR, entity.getData());
                    }
                } else
                {
                    // Unlike login, the null-entity case here carries a null payload instead of a
                    // message string.
                    sendMsg(handler, Constants.PERSONAL_DATA, Constants.HTTP_ERROR_NET, null);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Logger.d(TAG, "Login onFailure:" + msg);
                // No payload; the caller tells this apart from the null-entity case only by the
                // missing object.
                sendMsg(handler, Constants.PERSONAL_DATA, Constants.HTTP_ERROR_NET);
            }
        });
    }

    /**
     * 修改个人信息
     *
     * @param User_id
     * @param userName
     * @param userType
     * @param idNumber
     * @param trueName
     * @param sex
     * @param birth
     * @param weight
     * @param height
     * @param stepLength
     * @param stepGoal
     * @param healthGoal
     * @param remarks
     * @param handler
     */
    public synchronized void UpdateMyPersonalData(final long User_id, String idNumber, String userName,
                                                  String userType, String trueName, String sex, String birth, String weight, String height,
                                                  String stepLength, String stepGoal, String healthGoal, String remarks, final Handler handler)
    {

        // The argument order is User_id, idNumber, userName, userType, and so on; it differs from
        // the order listed in the doc block above. Callers must follow the signature, because
        // every argument is a String and a swap would still compile.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter(APINAME, UPDATEPROFILE);
        // Every profile field, including idNumber, travels as a query parameter. None goes in the
        // body.
        params.addQueryStringParameter("user_id", User_id + "");
        params.addQueryStringParameter("userName", userName);
        params.addQueryStringParameter("userType", userType);
        params.addQueryStringParameter("trueName", trueName);
        params.addQueryStringParameter("sex", sex);
        params.addQueryStringParameter("birth", birth);
        // String.valueOf returns a String argument unchanged, but turns null into the four-letter
        // text "null". A null weight, height, stepLength or stepGoal is therefore sent as that
        // word, while the other fields pass null on as given.
        params.addQueryStringParameter("weight", String.valueOf(weight));
        params.addQueryStringParameter("height", String.valueOf(height));
        params.addQueryStringParameter("stepLength", String.valueOf(stepLength));
        params.addQueryStringParameter("stepGoal", String.valueOf(stepGoal));
        params.addQueryStringParameter("healthGoal", healthGoal);
        params.addQueryStringParameter("remarks", remarks);
        params.addQueryStringParameter("idNumber", idNumber);
        Logger.d(TAG, "URl::http://www.healthapp.example/api/index.php?" + params.getQueryStringParams());

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.healthapp.example/api/index.php", params, new RequestCallBack<BaseEntity>()
        {
            @Override
            public void onSuccess(ResponseInfo<BaseEntity> responseInfo)
            {
                BaseEntity entity;
                Logger.d(TAG, " onSuccess:" + responseInfo.result);
                try
                {
                    entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
                    sendMsg(handler, Constants.UPDATE_PERSONAL_DATA, Constants.HTTP_PARSE_ERROR);
                    return;
                }
                Logger.i(TAG, "entity===" + entity);
                if (entity != null)
                {
                    if (STATUS_OK.equals(entity.getStatus()))
                    {
                        // On success the raw data text is forwarded; no model is parsed for this
                        // operation.
                        sendMsg(handler, Constants.UPDATE_PERSONAL_DATA, Constants.HTTP_OK, entity.getData());
                    } else if (STATUS_ERROR.equals(entity.getStatus()))
                    {
                        sendMsg(handler, Constants.UPDATE_PERSONAL_DATA, Constants.DATA_ERROR, entity.getData());
                    }
                } else
                {
                    // Reported under UPDATE_PERSONAL_DATA with a null payload, matching the
                    // PERSONAL_DATA handling.
                    sendMsg(handler, Constants.UPDATE_PERSONAL_DATA, Constants.HTTP_ERROR_NET, null);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Logger.d(TAG, "Login onFailure:" + msg);
                sendMsg(handler, Constants.UPDATE_PERSONAL_DATA, Constants.HTTP_ERROR_NET);
            }
        });
    }


    /**
     * 更新头像，成功时返回服务器数据
     *
     * @param User_id
     * @param Update_user_photo
     * @param handler
     */
    public synchronized void updateUserPhoto(final long User_id, String Update_user_photo, final Handler handler)
    {
        // Reports under Constants.UPDATE_USER_PHOTO; the envelope handling matches login.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter(APINAME, AVATAR);
        params.addQueryStringParameter("user_id", User_id + "");
        // The photo value goes in the POST body while user_id stays in the query.
        params.addBodyParameter("update_user_photo", Update_user_photo);
        Logger.d(TAG, "URl::http://www.healthapp.example/api/index.php?" + params.getQueryStringParams());

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.healthapp.example/api/index.php", params, new RequestCallBack<BaseEntity>()
        {
            @Override
            public void onSuccess(ResponseInfo<BaseEntity> responseInfo)
            {
                BaseEntity entity;
                Logger.d(TAG, " onSuccess:" + responseInfo.result);
                try
                {
                    entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
                    sendMsg(handler, Constants.UPDATE_USER_PHOTO, Constants.HTTP_PARSE_ERROR);
                    return;
                }
                Logger.i(TAG, "entity===" + entity);
                if (entity != null)
                {
                    if (STATUS_OK.equals(entity.getStatus()))
                    {
                        // On success the data field is forwarded as a plain String, without
                        // parsing.
                        String photoUrl = entity.getData();
                        sendMsg(handler, Constants.UPDATE_USER_PHOTO, Constants.HTTP_OK, photoUrl);
                    } else if (STATUS_ERROR.equals(entity.getStatus()))
                    {
                        // Status "0" also forwards the data text, so the Handler tells the cases
                        // apart by the code, not by the payload type.
                        sendMsg(handler, Constants.UPDATE_USER_PHOTO, Constants.DATA_ERROR, entity.getData());
                    }
                } else
                {
                    sendMsg(handler, Constants.UPDATE_USER_PHOTO, Constants.HTTP_ERROR_NET, null);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Logger.d(TAG, "Login onFailure:" + msg);
                sendMsg(handler, Constants.UPDATE_USER_PHOTO, Constants.HTTP_ERROR_NET);
            }
        });
    }

    public synchronized void updatePassword(long User_id, String userName, String Old_password, String New_password, final Handler handler)
    {
        // Reports under Constants.UPDATE_PASSWORD. user_id and user_name are sent in the query and
        // both passwords in the body.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter(APINAME, PASSWORD);
        params.addQueryStringParameter("user_id", User_id + "");
        params.addQueryStringParameter("user_name", userName);
        params.addBodyParameter("old_password", Old_password);
        params.addBodyParameter("new_password", New_password);
        // Logs only the base URL, without the query pairs.
        Logger.d(TAG, "URl::http://www.healthapp.example/api/index.php");

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.healthapp.example/api/index.php", params, new RequestCallBack<BaseEntity>()
        {
            @Override
            public void onSuccess(ResponseInfo<BaseEntity> responseInfo)
            {
                BaseEntity entity;
                Logger.d(TAG, " onSuccess:" + responseInfo.result);
                try
                {
                    entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
                    sendMsg(handler, Constants.UPDATE_PASSWORD, Constants.HTTP_PARSE_ERROR);
                    return;
                }
                Logger.i(TAG, "entity===" + entity);
                if (entity != null)
                {
                    if (STATUS_OK.equals(entity.getStatus()))
                    {
                        // The data text is passed on as-is for both the "1" and "0" statuses.
                        sendMsg(handler, Constants.UPDATE_PASSWORD, Constants.HTTP_OK, entity.getData());
                    } else if (STATUS_ERROR.equals(entity.getStatus()))
                    {
                        sendMsg(handler, Constants.UPDATE_PASSWORD, Constants.DATA_ERROR, entity.getData());
                    }
                } else
                {
                    // A null entity gives HTTP_ERROR_NET with a null payload.
                    sendMsg(handler, Constants.UPDATE_PASSWORD, Constants.HTTP_ERROR_NET, null);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Logger.d(TAG, "Login onFailure:" + msg);
                sendMsg(handler, Constants.UPDATE_PASSWORD, Constants.HTTP_ERROR_NET);
            }
        });
    }

    public synchronized void queryMyVideoData(long User_id, final Handler handler)
    {
        // Reports under Constants.VIDEO and returns a List of Video on success.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter(APINAME, VIDEO);
        params.addQueryStringParameter("user_id", User_id + "");
        Logger.d(TAG, "URl::http://www.healthapp.example/api/index.php?" + params.getQueryStringParams());

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.healthapp.example/api/index.php", params, new RequestCallBack<BaseEntity>()
        {
            @Override
            public void onSuccess(ResponseInfo<BaseEntity> responseInfo)
            {
                BaseEntity entity;
                Logger.d(TAG, " onSuccess:" + responseInfo.result);
                try
                {
                    entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
                    sendMsg(handler, Constants.VIDEO, Constants.HTTP_PARSE_ERROR);
                    return;
                }
                Logger.i(TAG, "entity===" + entity);
                if (entity != null)
                {
                    if (STATUS_OK.equals(entity.getStatus()))
                    {
                        // Stays null unless there is data to parse.
                        List<Video> list = null;
                        // TextUtils.isEmpty is true for null or a zero-length string. For example,
                        // data "" yields a null payload, while data "[]" yields an empty list from
                        // parseArray.
                        if (!TextUtils.isEmpty(entity.getData()))
                            list = JSON.parseArray(entity.getData(), Video.class);
                        // The Handler may receive null or a list of any length with HTTP_OK.
                        sendMsg(handler, Constants.VIDEO, Constants.HTTP_OK, list);
                    } else if (STATUS_ERROR.equals(entity.getStatus()))
                    {
                        sendMsg(handler, Constants.VIDEO, Constants.DATA_ERROR, entity.getData());
                    }
                } else
                {
                    sendMsg(handler, Constants.VIDEO, Constants.HTTP_ERROR_NET, null);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Logger.d(TAG, "Login onFailure:" + msg);
                // Network failure carries no payload.
                sendMsg(handler, Constants.VIDEO, Constants.HTTP_ERROR_NET);
            }
        });
    }

    /**
     * Builds the same request as queryMyVideoData, with APINAME VIDEO plus user_id, and reports
     * under the same Constants.VIDEO codes. Unlike it, it parses no payload.
     */
    public synchronized void queryMyAsscement(long User_id, final Handler handler)
    {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter(APINAME, VIDEO);
        params.addQueryStringParameter("user_id", User_id + "");
        Logger.d(TAG, "URl::http://www.healthapp.example/api/index.php?" + params.getQueryStringParams());

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.healthapp.example/api/index.php", params, new RequestCallBack<BaseEntity>()
        {
            @Override
            public void onSuccess(ResponseInfo<BaseEntity> responseInfo)
            {
                BaseEntity entity;
                Logger.d(TAG, " onSuccess:" + responseInfo.result);
                try
                {
                    entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
                    sendMsg(handler, Constants.VIDEO, Constants.HTTP_PARSE_ERROR);
                    return;
                }
                Logger.i(TAG, "entity===" + entity);
                if (entity != null)
                {
                    // With status "1" the branch is empty, so only errors reach the Handler for
                    // this request.
                    if (STATUS_OK.equals(entity.getStatus()))
                    {
                        // 成功时不发送消息
                    } else if (STATUS_ERROR.equals(entity.getStatus()))
                    {
                        // With status "0" the server's data text is passed on.
                        sendMsg(handler, Constants.VIDEO, Constants.DATA_ERROR, entity.getData());
                    }
                } else
                {
                    sendMsg(handler, Constants.VIDEO, Constants.HTTP_ERROR_NET, null);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Logger.d(TAG, "Login onFailure:" + msg);
                sendMsg(handler, Constants.VIDEO, Constants.HTTP_ERROR_NET);
            }
        });
    }

    /**
     * 注册
     *
     * @param phone
     * @param real_name
     * @param password
     * @param confirm_password
     * @param user_type
     * @param handler
     */
    public synchronized void Register(String phone, String real_name, String password,
                                      String confirm_password, String user_type, final Handler handler)
    {
       // Reports under Constants.REGISTER. The method builds the request and handles the result as
       // login does, but with its own fields.
       RequestParams params = new RequestParams();
        params.addQueryStringParameter(APINAME, REGISTER);
        params.addQueryStringParameter("phone", phone);
        // channel is always the fixed value "android", whatever the arguments.
        params.addQueryStringParameter("channel", "android");
        params.addQueryStringParameter("real_name", real_name);
        // Both password fields go in the body exactly as given. This method does not compare them
        // before sending.
        params.addBodyParameter("password", password);
        params.addBodyParameter("confirm_password", confirm_password);
        // user_type is sent as given in the query string.
        params.addQueryStringParameter("user_type", user_type);
        Logger.i(TAG, "URl::http://www.healthapp.example/api/index.php");

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.healthapp.example/api/index.php", params, new RequestCallBack<BaseEntity>()
        {
            @Override
            public void onSuccess(ResponseInfo<BaseEntity> responseInfo)
            {
                BaseEntity entity;
                Logger.i(TAG, "Login onSuccess:" + responseInfo.result);
                try
                {
                    entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
                    sendMsg(handler, Constants.REGISTER, Constants.HTTP_PARSE_ERROR);
                    return;
                }
                Logger.i(TAG, "entity===" + entity);
                if (entity != null)
                {
                    if (STATUS_OK.equals(entity.getStatus()))
                    {
                        // As in login, parses the returned user and stores it when non-null; an
                        // exception here is outside the try.
                        UserBean userBean = JsonUtil.getObject(entity.getData(), UserBean.class);
                        if (userBean != null)
                        {
                            Logger.i(TAG, "userBean::" + userBean.toString());
                            Constants.saveUserBean(userBean);
                        }
                        // HTTP_OK goes out even when userBean is null.
                        sendMsg(handler, Constants.REGISTER, Constants.HTTP_OK, userBean);
                    } else if (STATUS_ERROR.equals(entity.getStatus()))
                    {
                        // The data text is forwarded unparsed for status "0".
                        sendMsg(handler, Constants.REGISTER, Constants.DATA_ERROR, entity.getData());
                    }
                } else
                {
                    sendMsg(handler, Constants.REGISTER, Constants.HTTP_ERROR_NET, null);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Logger.i(TAG, "Login onFailure:" + msg);
                sendMsg(handler, Constants.REGISTER, Constants.HTTP_ERROR_NET);
            }
        });
    }

    public synchronized void getHasPayed(String userid, final Handler handler)
    {
        // Reports under Constants.HASPAYED, using APINAME "OrderList".
        RequestParams params = new RequestParams();
        params.addQueryStringParameter(APINAME, "OrderList");
        // The key here is "userid", not the "user_id" the other requests use, and the id arrives
        // as a String rather than a long.
        params.addQueryStringParameter("userid", userid);
        Logger.i(TAG, "URl::http://www.healthapp.example/api/index.php?" + params.getQueryStringParams());

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.healthapp.example/api/index.php", params, new RequestCallBack<BaseEntity>()
        {
            @Override
            public void onSuccess(ResponseInfo<BaseEntity> responseInfo)
            {
                BaseEntity entity;
                Logger.i(TAG, "Login onSuccess:" + responseInfo.result);
                try
                {
                    entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
                    sendMsg(handler, Constants.HASPAYED, Constants.HTTP_PARSE_ERROR);
                    return;
                }
                Logger.i(TAG, "entity===" + entity);
                if (entity != null)
                {
                    if (STATUS_OK.equals(entity.getStatus()))
                    {
                        // Parses the data as a fastjson array of HasPayed. There is no empty check
                        // like the one in queryMyVideoData, so whatever parseArray gives for empty
                        // or null data is passed on, and an exception here is not caught.
                        List<HasPayed> payeds = JSON.parseArray(entity.getData(),
                                HasPayed.class);
                        // The list goes out with HTTP_OK as the payload.
                        sendMsg(handler, Constants.HASPAYED, Constants.HTTP_OK, payeds);
                    } else if (STATUS_ERROR.equals(entity.getStatus()))
                    {
                        sendMsg(handler, Constants.HASPAYED, Constants.DATA_ERROR, entity.getData());
                    }
                } else
                {
                    sendMsg(handler, Constants.HASPAYED, Constants.HTTP_ERROR_NET, null);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Logger.i(TAG, "Login onFailure:" + msg);
                sendMsg(handler, Constants.HASPAYED, Constants.HTTP_ERROR_NET);
            }
        });
    }

    public synchronized void getFriendDetail(String userid, final Handler handler)
    {
        // Reports under Constants.FRIENDDETAIL, using APINAME "ShareInfo" and the same "userid"
        // key as getHasPayed.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter(APINAME, "ShareInfo");
        params.addQueryStringParameter("userid", userid);
        Logger.i(TAG, "URl::http://www.healthapp.example/api/index.php?" + params.getQueryStringParams());

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.healthapp.example/api/index.php", params, new RequestCallBack<BaseEntity>()
        {
            @Override
            public void onSuccess(ResponseInfo<BaseEntity> responseInfo)
            {
                BaseEntity entity;
                Logger.i(TAG, "Login onSuccess:" + responseInfo.result);
                try
                {
                    entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
                    sendMsg(handler, Constants.FRIENDDETAIL, Constants.HTTP_PARSE_ERROR);
                    return;
                }
                Logger.i(TAG, "entity===" + entity);
                if (entity != null)
                {
                    if (STATUS_OK.equals(entity.getStatus()))
                    {
                        // Parses with fastjson parseObject directly rather than
                        // JsonUtil.getObject. The resulting FriendDetail goes out with HTTP_OK
                        // even if it is null.
                        FriendDetail mDetail = JSON.parseObject(entity.getData(),
                                FriendDetail.class);
                        sendMsg(handler, Constants.FRIENDDETAIL, Constants.HTTP_OK, mDetail);
                    } else if (STATUS_ERROR.equals(entity.getStatus()))
                    {
                        // For status "0" the data text is forwarded as the payload.
                        sendMsg(handler, Constants.FRIENDDETAIL, Constants.DATA_ERROR, entity.getData());
                    }
                } else
                {
                    // A null entity gives a network error with a null payload.
                    sendMsg(handler, Constants.FRIENDDETAIL, Constants.HTTP_ERROR_NET, null);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Logger.i(TAG, "Login onFailure:" + msg);
                // Network failure reports only the code, as in every other method here.
                sendMsg(handler, Constants.FRIENDDETAIL, Constants.HTTP_ERROR_NET);
            }
        });
    }

}
