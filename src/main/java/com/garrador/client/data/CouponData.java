/*
 * Requests coupon lists and coupon actions from the service. Each call parses the reply through
 * BaseEntry.parseObjectResult and maps request or transport failures to HTTP_ERR.
 */
package com.garrador.client.data;

import cn.zalvino.async.Result;

import com.google.gson.reflect.TypeToken;
import com.garrador.client.App;
import com.garrador.client.bean.Coupon;
import com.garrador.client.utils.httpUtil;

import java.util.HashMap;
import java.util.List;

public class CouponData extends BaseEntry{
	public static Result<List<Coupon>> list(long osid,int page)
	{		
		Result<List<Coupon>> result = new Result<List<Coupon>>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();			
			// This list is keyed by the station id osid, and no user id is sent.
			params.put("osid", String.valueOf(osid));
			params.put("page", String.valueOf(page));
			params.put("pageSize", String.valueOf(PAGE_SIZE));
			String res = httpUtil.post(base_service_path + "coupon/list", params);
			parseObjectResult(result, res, new TypeToken<List<Coupon>>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<Integer> get(long cid)
	{		
		Result<Integer> result = new Result<Integer>();
		try			
		{ 
			HashMap<String, String> params = new HashMap<String, String>();			
			params.put("cid", String.valueOf(cid));
			// Pairs the coupon id with the current user's id; a null App.self.user throws here and
			// is reported as HTTP_ERR by the catch.
			params.put("userId", String.valueOf(App.self.user.id));	
			String res = httpUtil.post(base_service_path + "coupon/get", params);
			parseObjectResult(result, res, null);
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<List<Coupon>> listUser(int page)
	{		
		Result<List<Coupon>> result = new Result<List<Coupon>>();
		try
		{ 
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));			
			// The s field is always "0", and unlike list no pageSize is sent, so the page size is
			// left to the server.
			params.put("s", "0");
			params.put("page", String.valueOf(page));
			// This goes by GET, so the same kind of map is passed to httpUtil.get rather than
			// post.
			String res = httpUtil.get(base_service_path + "coupon/user", params);
			parseObjectResult(result, res, new TypeToken<List<Coupon>>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
}
