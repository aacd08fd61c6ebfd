/*
 * Wraps the mall server's member endpoints. Each public method builds one HTTP request, sends it
 * asynchronously with xUtils HttpUtils and reports the outcome through the caller's Android
 * Handler. URLs come from getPath, which joins the server base, the API version and the endpoint
 * name, then appends the device query string. Every method with arguments except saveAddress uses
 * the parameter set inherited from BaseService in a fixed order: clearParams, then addParams, then
 * getParams. POST calls put the result in a body field named data, and GET calls URL-encode it
 * into the query. Both callbacks hand off to handleResponse, and the success path passes a Gson
 * TypeToken naming the expected DataResult payload.
 */
package com.melvirio.mall.proxy;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvirio.mall.entity.Address;
import com.melvirio.mall.entity.AddressBase;
import com.melvirio.mall.entity.BalanceLog;
import com.melvirio.mall.entity.Banner;
import com.melvirio.mall.entity.Coupon;
import com.melvirio.mall.entity.CouponList;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.HelpInfo;
import com.melvirio.mall.entity.PagerList;
import com.melvirio.mall.entity.SaveResultAddress;
import com.melvirio.mall.entity.ShareInfo;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.entity.UserCenterInfo;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.entity.Version;
import com.melvirio.mall.entity.VipBalanceLog;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.util.URLEncoderUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;
import java.util.Map;

/**
 * 会员服务
 *
 */
public class MemberService extends BaseService {
    /**
     * Builds the full request URL. The base is the mall.server system property when it is set, and
     * ProxyConfig.Address.MEMBER otherwise. For example, with base B, VERSION V, DEVICE D and
     * DEVICE_VERSION DV, getPath("getHelp", "") yields B/V/getHelp?from=D&version=DV, and a
     * non-empty params value p adds &data=p to the end.
     */
    @Override
    protected String getPath(String methodName, String params) {
        StringBuilder path = new StringBuilder();
        // The base is prefixed exactly as given, so a base ending in a slash produces a double
        // slash before the version segment.
        path.append(System.getProperty("mall.server", ProxyConfig.Address.MEMBER)).append(String.format("/%s/%s", ProxyConfig.VERSION, methodName));
        // from and version are added unconditionally, so every request carries the device type and
        // client version in its query, whether it is a GET or a POST.
        path.append(String.format("?from=%s&version=%s", ProxyConfig.DEVICE, ProxyConfig.DEVICE_VERSION));
        // params is inserted verbatim with no encoding. GET callers therefore pass it through
        // URLEncoderUtil first, because raw & or space characters would split or break the query
        // string.
        if (!StringUtil.isEmpty(params)) {
            path.append(String.format("&data=%s", params));
        }
        return path.toString();
    }

    /**
     * 获得验证码
     *
     * @param moblie
     *            手机号
     */
    public void getSmsCode(String moblie, String imei, final Handler handler) {
        // Posts mobile and imei inside the data body field and reads the reply payload as a plain
        // String.
        HttpUtils http = new HttpUtils();
        String url = getPath("getSmsCode");

        RequestParams params = new RequestParams();

        // The parameter set is shared by every method of this instance. Clearing it first keeps
        // fields left over from an earlier request out of this body.
        clearParams();
        addParams("mobile", moblie);
        addParams("imei", imei);
        params.addBodyParameter("data", getParams());

        // send returns at once, and one of the two callbacks runs later when the request finishes.
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                // Network and HTTP errors arrive here. Only the exception reaches handleResponse;
                // the error text is dropped.
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                // The anonymous TypeToken subclass keeps the generic type DataResult<String> at
                // runtime so Gson can parse the payload. A plain class literal would lose the type
                // argument.
                handleResponse(handler, json, new TypeToken<DataResult<String>>() {}.getType());
            }
        });
    }

    /**
     * Sends only the session token and imei to the resetMobile endpoint, and reads the reply as
     * DataResult<String>, as getSmsCode does.
     */
    public void resetMobile(String token, String imei, final Handler handler) {
        HttpUtils http = new HttpUtils();
        String url = getPath("resetMobile");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<String>>() {}.getType());
            }
        });
    }

    /**
     * Adds verifyCode to the token and imei. Like most methods from here on, it takes its client
     * from getHttpUtils() instead of building a new HttpUtils.
     */
    public void verifyOldCode(String verifyCode, String token, String imei, final Handler handler) {
        HttpUtils http = getHttpUtils();
        String url = getPath("verifyOldCode");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("verifyCode", verifyCode);
        addParams("token", token);
        addParams("imei", imei);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<String>>() {}.getType());
            }
        });
    }

    /**
     * Uses the same body shape as verifyOldCode, with mobile in place of verifyCode. The reply is
     * parsed as DataResult<String>.
     */
    public void getNewMobileCode(String mobile, String token, String imei, final Handler handler) {
        HttpUtils http = getHttpUtils();
        String url = getPath("getNewMobileCode");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("mobile", mobile);
        addParams("token", token);
        addParams("imei", imei);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<String>>() {}.getType());
            }
        });
    }

    public void verifyNewMobile(
            String mobile, String verifyCode, String token, String imei, final Handler handler) {
        // Sends mobile, verifyCode, token and imei together. The reply is parsed as
        // DataResult<UserInfo>, the same payload type that login and autoLogin use.
        HttpUtils http = getHttpUtils();
        String url = getPath("verifyNewMobile");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("mobile", mobile);
        addParams("verifyCode", verifyCode);
        addParams("token", token);
        addParams("imei", imei);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<UserInfo>>() {}.getType());
            }
        });
    }

    /**
     * 登录
     *
     * @param moblie
     *            手机号
     */
    public void login(String moblie, String verifyCode, String imei, final Handler handler) {
        // from is sent twice: once in the query string by getPath and again inside the data body.
        // Both copies come from ProxyConfig.DEVICE.
        HttpUtils http = getHttpUtils();
        String url = getPath("login");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("mobile", moblie);
        addParams("imei", imei);
        addParams("verifyCode", verifyCode);
        addParams("from", ProxyConfig.DEVICE);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<UserInfo>>() {}.getType());
            }
        });
    }

    public void autoLogin(String token, String imei, final Handler handler) {
        // Calls the getUserByToken endpoint with only the token and imei and no verification code.
        // The reply is the same DataResult<UserInfo> that login receives.
        HttpUtils http = new HttpUtils();
        String url = getPath("getUserByToken");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<UserInfo>>() {}.getType());
            }
        });
    }

    /**
     * 获得应用首页焦点图
     *
     * @param handler
     */
    public void getFocusPictures(final Handler handler) {
        // Passes no RequestParams and does not touch the parameter set. The payload is parsed as a
        // list of Banner.
        HttpUtils http = new HttpUtils();
        String url = getPath("getFocusPictures");

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<List<Banner>>>() {}.getType());
            }
        });
    }

    /**
     * 获得分享信息
     *
     * @param handler
     */
    public void getShareMsg(final Handler handler) {
        // Follows the same pattern as getFocusPictures, but the payload is a single ShareInfo.
        HttpUtils http = getHttpUtils();
        String url = getPath("getShareMsg");

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<ShareInfo>>() {}.getType());
            }
        });
    }

    /**
     * 获得配置信息
     *
     * @param handler
     */
    public void getSysConfig(final Handler handler) {
        // The payload is read as a flat String-to-String map, so a config value that arrives as a
        // nested JSON object or array makes Gson fail to parse the reply.
        HttpUtils http = getHttpUtils();
        String url = getPath("getSysConfig");
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<Map<String, String>>>() {}.getType());
            }
        });
    }

    /**
     * 用户中心
     *
     * @param token
     * @param imei
     *            设备编号
     */
    public void getUserCenterInfo(String token, String imei, final Handler handler) {
        // GET variant. The token and imei are collected, encoded into one string and appended by
        // getPath as the data query value. The endpoint called is getBalanceByToken, and its
        // payload is parsed as UserCenterInfo.
        HttpUtils http = getHttpUtils();
        clearParams();
        addParams("token", token);
        addParams("imei", imei);

        // Encoding has to happen before getPath runs, because getPath inserts params without
        // escaping them.
        String url = getPath("getBalanceByToken", URLEncoderUtil.getURLEncoder(getParams()));

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<UserCenterInfo>>() {}.getType());
            }
        });
    }

    /**
     * 获得帮助信息
     *
     * @param handler
     */
    public void getHelp(final Handler handler) {
        // Takes no arguments and reads the payload as a list of HelpInfo.
        HttpUtils http = new HttpUtils();
        String url = getPath("getHelp");
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<List<HelpInfo>>>() {}.getType());
            }
        });
    }

    /**
     * 获取账户流水
     *
     *
     * @param page
     *            页码
     * @param pageSize
     *            页面大小
     * @param token
     * @param imei
     * @param handler
     */
    public void getBalanceHistory(int page, int pageSize, String token, String imei, final Handler handler) {
        // Paging travels inside the data value rather than as separate query keys. For example,
        // page 2, pageSize 20, a token and an imei are all added to the parameter set, encoded as
        // one string and sent as a single &data= value.
        HttpUtils http = new HttpUtils();
        clearParams();
        addParams("page", page);
        addParams("pageSize", pageSize);
        addParams("token", token);
        addParams("imei", imei);

        String url = getPath("getBalanceHistory", URLEncoderUtil.getURLEncoder(getParams()));

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                // The reply nests the list inside PagerList, so the token spells out every level.
                // Dropping one level would make Gson map the page wrapper onto a list type and
                // fail.
                handleResponse(handler, json, new TypeToken<DataResult<PagerList<List<BalanceLog>>>>() {}.getType());
            }
        });
    }

    /**
     * Sends the caller's version string together with ProxyConfig.DEVICE as from. getPath adds
     * ProxyConfig.DEVICE_VERSION to the query separately, and that value need not equal the
     * version argument.
     */
    public void getVersion(String version, final Handler handler) {
        HttpUtils http = getHttpUtils();
        clearParams();
        addParams("version", version);
        addParams("from", ProxyConfig.DEVICE);

        String url = getPath("getVersion", URLEncoderUtil.getURLEncoder(getParams()));

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<Version>>() {}.getType());
            }
        });
    }

    /** ********************* 收货地址相关 ********************* */

    /**
     * 新增收货地址
     *
     * @param handler
     */
    public void saveAddress(AddressBase address, final Handler handler) {
        // The only method with arguments that bypasses the parameter set. The whole AddressBase
        // object is serialized and sent as the data body field.
        HttpUtils http = getHttpUtils();
        String url = getPath("saveAddress");

        RequestParams params = new RequestParams();

        // A new Gson with default settings is used here, so fields that are null on address are
        // left out of the JSON.
        Gson gson = new Gson();
        String param = gson.toJson(address);

        params.addBodyParameter("data", param);

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                // The reply is parsed as SaveResultAddress, not as Address.
                handleResponse(handler, json, new TypeToken<DataResult<SaveResultAddress>>() {
                }.getType());
            }

        });
    }

    public void getAddressList(String token, String imei, final Handler handler) {
        // GET request with the token and imei encoded into the query. The payload is a list of
        // Address.
        HttpUtils http = getHttpUtils();
        clearParams();
        addParams("token", token);
        addParams("imei", imei);

        String url = getPath("getAddressList", URLEncoderUtil.getURLEncoder(getParams()));
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<List<Address>>>() {}.getType());
            }
        });
    }

    public void getStoreByAddress(int id, String token, String imei, final Handler handler) {
        // Sends the int address id alongside the token and imei, and reads back a single
        // StoreInfo.
        HttpUtils http = getHttpUtils();
        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        addParams("id", id);

        String url = getPath("getStoreByAddress", URLEncoderUtil.getURLEncoder(getParams()));
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<StoreInfo>>() {}.getType());
            }
        });
    }

    /**
     * 根据id获取收货地址
     *
     * @param handler
     */
    public void getAddressById(int id, String token, String imei, final Handler handler) {
        // Takes the same parameters as getStoreByAddress, but the payload is a single Address.
        HttpUtils http = getHttpUtils();
        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        addParams("id", id);

        String url = getPath("getAddressById", URLEncoderUtil.getURLEncoder(getParams()));
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<Address>>() {}.getType());
            }
        });
    }

    /**
     * 根据id删除收货地址
     *
     * @param id
     *            要删除的收货地址id
     * @param token
     * @param imei
     * @param handler
     */
    public void delAddress(int id, String token, String imei, final Handler handler) {
        // Deletion is a POST that carries the id in the body. The payload is typed Object, so any
        // returned data is left by Gson as generic maps, lists, strings or numbers.
        HttpUtils http = getHttpUtils();
        String url = getPath("delAddress");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        addParams("id", id);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<Object>>() {}.getType());
            }
        });
    }


    /** ***********************设置支付码相关*********************************************** */
    /**
     * 发送重置密码短信验证码
     *
     * @param mobile
     *            手机号
     * @param handler
     */
    public void getResetPwdSms(String mobile, String token, String imei, final Handler handler) {
        // Sends mobile with the token and imei to getResetPwdSms. The payload type is Object.
        HttpUtils http = getHttpUtils();
        String url = getPath("getResetPwdSms");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        addParams("mobile", mobile);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<Object>>() {}.getType());
            }
        });
    }

    /**
     * 验证短信验证码
     *
     * @param mobile
     *            手机号
     * @param code
     *            验证码
     * @param handler
     */
    public void verifyCodeByResetPwd(String mobile, String code, String token, String imei, final Handler handler) {
        // The code argument goes out under the key verifyCode, the same key the other verification
        // calls use.
        HttpUtils http = getHttpUtils();
        String url = getPath("verifyCodeByResetPwd");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        addParams("verifyCode", code);
        addParams("mobile", mobile);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<Object>>() {}.getType());
            }
        });
    }

    /**
     * 通过验证码重置密码
     * 
     * @param oldPassword
     *            旧密码
     * @param newPassword
     *            新密码
     * @param verifyCode
     *            验证码
     * @param token
     * @param imei
     * @param handler
     */
    public void resetPayPwdByVerify(
            String oldPassword, String newPassword, String verifyCode, String token, String imei, final Handler handler) {
        // Argument names and body keys differ: newPassword is sent as password and oldPassword as
        // oldPwd. Both are Strings, so a caller who swaps the first two arguments compiles without
        // error and sends each value under the wrong key.
        HttpUtils http = getHttpUtils();
        String url = getPath("resetPayPwdByVerify");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        addParams("verifyCode", verifyCode);
        addParams("password", newPassword);
        addParams("oldPwd", oldPassword);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<Object>>() {}.getType());
            }
        });
    }

    /**
     * 获取当前会员余额
     *
     * @param token
     * @param imei
     * @param handler
     */
    public void getUserAmount(final String token, final String imei, final Handler handler) {
        // The balance comes back as DataResult<Float>, so the amount is held with float precision.
        HttpUtils http = getHttpUtils();
        String url = getPath("getUserAmount");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<Float>>() {}.getType());
            }
        });
    }

    public void getUserAmountList(String token, String imei, final Handler handler) {
        // Sends the same body as getUserAmount. The payload is a plain List of VipBalanceLog with
        // no paging wrapper, unlike the one getBalanceHistory reads.
        HttpUtils http = getHttpUtils();
        String url = getPath("getUserAmountList");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<List<VipBalanceLog>>>() {}.getType());
            }
        });
    }

    /**
     * 验证当前支付码
     *
     * @param ePwd
     *            加密后当前支付码
     * @param handler
     */
    public void verifyOldPayPwd(String ePwd, String token, String imei, final Handler handler) {
        // ePwd is placed in the body unchanged under the key oldPwd. No transformation happens in
        // this method, so callers must pass the value in the form the server expects.
        HttpUtils http = getHttpUtils();
        String url = getPath("verifyOldPayPwd");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        addParams("oldPwd", ePwd);

        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<Object>>() {}.getType());
            }
        });
    }

    /** ***********************优惠券相关*********************************************** */



    /**
     * 获取领取的优惠券列表
     * 
     * @param token
     * @param imei
     * @param handler
     */
    public void getUserCouponList(String token, String imei, final Handler handler) {
        // Sends the token and imei and reads an unpaged List of Coupon.
        HttpUtils http = getHttpUtils();
        String url = getPath("getUserCouponList");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);

        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<List<Coupon>>>() {}.getType());
            }
        });
    }

    /**
     * 获取过期的优惠券列表
     * 
     * @param page
     * @param pageSize
     * @param token
     * @param imei
     * @param handler
     */
    public void getExpireCouponList(int page, int pageSize, String token, String imei, final Handler handler) {
        // page and pageSize travel in the POST body here, while getBalanceHistory puts paging into
        // the GET query. The reply wraps the coupon list in PagerList.
        HttpUtils http = getHttpUtils();
        String url = getPath("getExpireCouponList");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        addParams("page", page);
        addParams("pageSize", pageSize);

        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<PagerList<List<Coupon>>>>() {}.getType());
            }
        });
    }

    /**
     * 可用优惠券
     * 
     * @param money
     *            支付金额
     * @param type
     *            优惠券类型
     * @param token
     * @param imei
     * @param handler
     */
    public void availableCouponList(float money, int type, String token, String imei, final Handler handler) {
        // money is a float, such as 12.5, and goes into the body with type, token and imei. The
        // reply is a CouponList object rather than a bare list.
        HttpUtils http = getHttpUtils();
        String url = getPath("availableCouponList");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        addParams("money", money);
        addParams("type", type);

        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<CouponList>>() {}.getType());
            }
        });
    }

    /**
     * 运费
     * 
     * @param handler
     */
    public void getCarriage(final Handler handler) {
        // GET request whose payload is parsed as a String rather than as a number.
        HttpUtils http = getHttpUtils();
        clearParams();

        String url = getPath("getCarriage");
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<String>>() {}.getType());
            }
        });
    }

    /**
     * 输入促销码验证
     * 
     * @param cardNumber
     *            促销码
     * @param token
     * @param imei
     * @param handler
     */
    public void checkCardCoupon(String cardNumber, String token, String imei, final Handler handler) {
        // The promotion code is sent under the snake_case key card_number, unlike the camelCase
        // keys used elsewhere. The reply payload is typed Object.
        HttpUtils http = getHttpUtils();
        String url = getPath("checkCardCoupon");

        RequestParams params = new RequestParams();

        clearParams();
        addParams("token", token);
        addParams("imei", imei);
        addParams("card_number", cardNumber);

        params.addBodyParameter("data", getParams());

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException ex, String error) {
                handleResponse(handler, ex);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handleResponse(handler, json, new TypeToken<DataResult<Object>>() {}.getType());
            }
        });
    }
}
