/*
 * Fetches station data, namely cities, station searches, station details and appraisal lists, and
 * submits appraisals. Each call sends its fields by GET or POST through httpUtil and parses the
 * reply into a Result through BaseEntry.parseObjectResult. Failures before parsing are reported as
 * HTTP_ERR. No call here sends the user id.
 */
package com.garrador.client.data;

import cn.zalvino.async.Result;

import com.google.gson.reflect.TypeToken;
import com.garrador.client.bean.City;
import com.garrador.client.bean.Comment;
import com.garrador.client.bean.OilStation;
import com.garrador.client.bean.OilStationInfo;
import com.garrador.client.utils.StringUtil;
import com.garrador.client.utils.httpUtil;

import java.util.HashMap;
import java.util.List;

public class OSData extends BaseEntry{
	public static Result<List<City>> getCitys()
	{		
		Result<List<City>> result = new Result<List<City>>();
		try
		{
			// GET with no parameters, so the reply does not depend on any argument.
			String res = httpUtil.get(base_service_path + "os/city", null);
			parseObjectResult(result, res, new TypeToken<List<City>>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<List<OilStation>> getStations(long cityId,String key)
	{
		Result<List<OilStation>> result = new Result<List<OilStation>>();
		try
		{						
			HashMap<String, String> params = new HashMap<String, String>();
			// With no key the search is scoped to cityId; with a key, cityid is sent as "0", so
			// getStations(12, "north") searches by name and ignores city 12.
			if(StringUtil.isNull(key))
				params.put("cityid", String.valueOf(cityId));
			else
				params.put("cityid", "0");
			// oilname is put in both branches, including when key has no value.
			params.put("oilname", key);			
			String res = httpUtil.post(base_service_path + "os/station", params);
			parseObjectResult(result, res, new TypeToken<List<OilStation>>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<OilStationInfo> detail(long osid)
	{		
		Result<OilStationInfo> result = new Result<OilStationInfo>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("osid", String.valueOf(osid));	
			
			String res = httpUtil.get(base_service_path + "os/detail", params);
			parseObjectResult(result, res, new TypeToken<OilStationInfo>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<Integer> saveAppraise(Object info)
	{		
		Result<Integer> result = new Result<Integer>();
		try
		{						
			HashMap<String, String> params = new HashMap<String, String>();
			// The appraisal is whatever object the caller passes, serialized by Gson into one
			// field, and its shape is not checked here.
			params.put("oilAppraise", gson.toJson(info));			
			String res = httpUtil.post(base_service_path + "os/saveAppraise", params);
			parseObjectResult(result, res, null);
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<List<Comment>> appraise(long osid, int page)
	{
		Result<List<Comment>> result = new Result<List<Comment>>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			// The station id key here is osId with a capital I, unlike the osid used by detail and
			// the coupon list; each endpoint needs its own spelling.
			params.put("osId", String.valueOf(osid));			
			params.put("page", String.valueOf(page));
			params.put("pageSize", String.valueOf(PAGE_SIZE));
			
			String res = httpUtil.post(base_service_path + "os/appraise", params);
			parseObjectResult(result, res, new TypeToken<List<Comment>>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
}
