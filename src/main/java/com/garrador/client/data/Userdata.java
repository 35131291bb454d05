/*
 * Wraps each server call the client makes as a static method that fills a string parameter map and
 * sends it through httpUtil as a POST, a GET or a file upload to a fixed path on one server. The
 * response text goes to parseObjectResult from BaseEntry, together with a Gson TypeToken naming
 * the bean to decode, or null. Every method catches any exception, sets the message to HTTP_ERR
 * and still returns the Result, so callers inspect the Result instead of catching. Each method
 * returns only after httpUtil hands back the response. Methods that read App.self.user need a
 * logged-in user; without one they end up with that same HTTP_ERR.
 */
package com.garrador.client.data;

import cn.zalvino.ad.Advert;
import cn.zalvino.async.Result;

import com.google.gson.reflect.TypeToken;
import com.garrador.client.App;
import com.garrador.client.bean.Consumption;
import com.garrador.client.bean.FavGasStation;
import com.garrador.client.bean.FavNews;
import com.garrador.client.bean.Order;
import com.garrador.client.bean.Protocal;
import com.garrador.client.bean.UpdateInfo;
import com.garrador.client.bean.UploadHeadResult;
import com.garrador.client.bean.User;
import com.garrador.client.utils.httpUtil;

import java.util.HashMap;
import java.util.List;

public class Userdata extends BaseEntry {
	private static final String TAG = "Userdata";

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 * @return
	 */
	public static Result<Integer> getCode(String phone) {
		Result<Integer> result = new Result<Integer>();

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/user/code", params);

			parseObjectResult(result, response, null);

		} catch (Exception e) {
			// Any failure lands here, whether from the request or from parsing. The exception is
			// printed and only the HTTP_ERR message reaches the caller.
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 注册
	 * 
	 * @param phone
	 * @param code
	 * @param password
	 * @param username
	 * @param shipname
	 * @param shipno
	 * @return
	 */
	public static Result<Integer> register(String phone, String code,
			String password, String username, String shipname, String shipno) {
		Result<Integer> result = new Result<Integer>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();

			HashMap<String, String> pa = new HashMap<String, String>();
			pa.put("phone", phone);
			pa.put("password", password);
			pa.put("code", code);
			pa.put("username", username);
			pa.put("shipname", shipname);
			pa.put("shipno", shipno);
			// Unlike the other calls, registration sends its six fields as one JSON object string
			// under the single key "param", built with the shared gson instance. The server
			// therefore receives one value holding phone, password, code, username, shipname and
			// shipno keys, not six separate fields.
			params.put("param", gson.toJson(pa));
			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/user/register", params);

			parseObjectResult(result, response, null);

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 登陆
	 * 
	 * @param phone
	 * @param password
	 * @param deviceToken
	 * @return
	 */
	public static Result<User> login(String phone, String password,
			String deviceToken) {
		Result<User> result = new Result<User>();

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			params.put("password", password);
			// deviceToken is sent alongside the credentials. A successful reply is decoded into a
			// User through the anonymous TypeToken subclass, which keeps the generic type
			// available at run time.
			params.put("deviceToken", deviceToken);
			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/user/login", params);

			parseObjectResult(result, response, new TypeToken<User>() {
			}.getType());

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取广告
	 * 
	 * @return
	 */
	public static Result<List<Advert>> getAdverts() {
		Result<List<Advert>> result = new Result<List<Advert>>();

		try {
			// A plain GET with no parameters. The List<Advert> TypeToken lets Gson build a typed
			// list rather than a list of raw maps.
			String response = httpUtil.get(
					"http://www.appserver.example:8080/shipService/api/v1/home/getAdvert", null);

			parseObjectResult(result, response,
					new TypeToken<List<Advert>>() {
					}.getType());

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 检查版本更新
	 * 
	 * @param version
	 * @param vercode
	 * @return
	 */
	public static Result<UpdateInfo> checkVersion(String version, String vercode) {
		Result<UpdateInfo> result = new Result<UpdateInfo>();

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("version", version);
			params.put("vercode", vercode);
			// The fixed "1" travels with the two version strings, which MainActivity.getVersion
			// supplies as the versionName and the versionCode as text. Both are null if its
			// package lookup failed.
			params.put("type", "1");

			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/checkVersion", params);

			parseObjectResult(result, response, new TypeToken<UpdateInfo>() {
			}.getType());

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提交投诉建议
	 * 
	 * @param advice
	 * @param email
	 * @return
	 */
	public static Result<Integer> advice(String advice, String email) {
		Result<Integer> result = new Result<Integer>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// The user id comes from App.self rather than from a parameter, so a user must be set.
			// Otherwise the NullPointerException is caught below and reported as HTTP_ERR.
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("advice", advice);
			params.put("email", email);
			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/userInfo/advice", params);

			parseObjectResult(result, response, null);

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新用户资料
	 * 
	 * @param params
	 * @return
	 */
	public static Result<User> updateUser(HashMap<String, String> params) {
		Result<User> result = new Result<User>();
		try {
			// This mutates the caller's map. The current user's phone is added, overwriting any
			// "phone" entry already there, so the server always gets the logged-in phone and the
			// caller sees the extra key afterwards.
			params.put("phone", App.self.user.phone);
			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/userInfo/updateUser", params);

			parseObjectResult(result, response, new TypeToken<User>() {
			}.getType());

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 上传头像
	 * 
	 * @param path
	 * @return
	 */
	public static Result<UploadHeadResult> uploadHeadImg(String path) {
		Result<UploadHeadResult> result = new Result<UploadHeadResult>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", App.self.user.phone);
			// postFile sends the file at path together with the phone field, and the reply is
			// decoded into UploadHeadResult.
			String response = httpUtil.postFile(
					"http://www.appserver.example:8080/shipService/api/v1/userInfo/uploadHeadImg", params,
					path);
			parseObjectResult(result, response,
					new TypeToken<UploadHeadResult>() {
					}.getType());

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 充值订单列表
	 * 
	 * @param status
	 * @param page
	 * @return
	 */
	public static Result<List<Order>> getOrder(int status, int page) {
		Result<List<Order>> result = new Result<List<Order>>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("status", String.valueOf(status));

			params.put("page", String.valueOf(page));
			// page is forwarded as given, and the size is BaseEntry's PAGE_SIZE. All four paged
			// lists in this class therefore request the same number of items per page.
			params.put("pageSize", String.valueOf(PAGE_SIZE));
			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/order/list", params);

			parseObjectResult(result, response,
					new TypeToken<List<Order>>() {
					}.getType());

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 消费记录
	 * 
	 * @param page
	 * @return
	 */
	public static Result<List<Consumption>> consumeInfo(int page) {
		Result<List<Consumption>> result = new Result<List<Consumption>>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("page", String.valueOf(page));
			params.put("pageSize", String.valueOf(PAGE_SIZE));
			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/userInfo/consumeInfo", params);

			parseObjectResult(result, response,
					new TypeToken<List<Consumption>>() {
					}.getType());

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 保存收藏
	 * 
	 * @param type
	 * @param faId
	 * @return
	 */
	public static Result<Integer> savefavorite(int type, long faId) {
		Result<Integer> result = new Result<Integer>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("type", String.valueOf(type));
			// Saving sends type plus faId. Deleting later sends only the record id, by GET (see
			// deleteFav).
			params.put("faId", String.valueOf(faId));

			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/userInfo/savefavorite", params);

			parseObjectResult(result, response, null);

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 我收藏的加油站
	 * 
	 * @param page
	 * @return
	 */
	public static Result<List<FavGasStation>> listFavGasStation(int page) {
		Result<List<FavGasStation>> result = new Result<List<FavGasStation>>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			// This endpoint is shared with listFavNews. Only this type value ("1" here, "2" there)
			// and the TypeToken differ, so each type string must stay paired with its bean class.
			params.put("type", "1");
			params.put("page", String.valueOf(page));
			params.put("pageSize", String.valueOf(PAGE_SIZE));

			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/userInfo/myfavorite", params);

			parseObjectResult(result, response,
					new TypeToken<List<FavGasStation>>() {
					}.getType());

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 我收藏的资讯
	 * 
	 * @param page
	 * @return
	 */
	public static Result<List<FavNews>> listFavNews(int page) {
		Result<List<FavNews>> result = new Result<List<FavNews>>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			// "2" pairs with the FavNews list type below.
			params.put("type", "2");
			params.put("page", String.valueOf(page));
			params.put("pageSize", String.valueOf(PAGE_SIZE));

			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/userInfo/myfavorite", params);

			parseObjectResult(result, response,
					new TypeToken<List<FavNews>>() {
					}.getType());

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除收藏
	 * 
	 * @param id
	 * @return
	 */
	public static Result<Integer> deleteFav(long id) {
		Result<Integer> result = new Result<Integer>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", String.valueOf(id));

			// Deletion goes out as a GET carrying the id, unlike the POST used to save a
			// favourite.
			String response = httpUtil.get(
					"http://www.appserver.example:8080/shipService/api/v1/userInfo/deleteFavorite",
					params);

			parseObjectResult(result, response, null);

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 关于我们
	 * 
	 * @return
	 */
	public static Result<Protocal> aboutUs() {
		Result<Protocal> result = new Result<Protocal>();
		try {

			String response = httpUtil.get(
					"http://www.appserver.example:8080/shipService/api/v1/userInfo/aboutUs", null);

			// No parameters are sent; the reply decodes into a Protocal bean.
			parseObjectResult(result, response, new TypeToken<Protocal>() {
			}.getType());

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 重置密码
	 * 
	 * @param phone
	 * @param password
	 * @param code
	 * @return
	 */
	public static Result<Integer> resetPwd(String phone, String password,
			String code) {
		Result<Integer> result = new Result<Integer>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// Unlike the userInfo calls, this reads nothing from App.self.user. The account is
			// named only by the phone, with the password and code sent alongside.
			params.put("phone", phone);
			params.put("password", password);
			params.put("code", code);

			String response = httpUtil.post(
					"http://www.appserver.example:8080/shipService/api/v1/user/update", params);

			parseObjectResult(result, response, null);

		} catch (Exception e) {
			result.message = HTTP_ERR;
			e.printStackTrace();
		}
		return result;
	}

}
