/*
 * Wraps the endpoints for information posts: reading categories, paged lists and details, and
 * saving, viewing and deleting posts and uploading pictures. Object arguments are serialized with
 * the shared Gson into a single form field rather than split into separate fields. Every call
 * returns a Result filled by BaseEntry.parseObjectResult, with request or transport exceptions
 * turned into HTTP_ERR.
 */
package com.garrador.client.data;

import cn.zalvino.async.Result;

import com.google.gson.reflect.TypeToken;
import com.garrador.client.App;
import com.garrador.client.bean.News;
import com.garrador.client.bean.NewsCategory;
import com.garrador.client.bean.UploadHeadResult;
import com.garrador.client.utils.httpUtil;

import java.util.HashMap;
import java.util.List;

public class NewsData extends BaseEntry{
	public static Result<NewsCategory> getCategoryInfoType(int id)
	{		
		Result<NewsCategory> result = new Result<NewsCategory>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", String.valueOf(id));
			String res = httpUtil.post(base_service_path + "info/infoType", params);
			parseObjectResult(result, res, new TypeToken<NewsCategory>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<List<News>> getNewsList(Object filter, int page)
	{		
		Result<List<News>> result = new Result<List<News>>();
		try
		{			
			HashMap<String, String> params = new HashMap<String, String>();
			// The whole filter becomes one JSON string in param; a null filter is sent as the text
			// "null", since Gson writes null that way.
			params.put("param", gson.toJson(filter));
			// These endpoints page with pageNo, while the coupon and appraise lists use page, so
			// the key must match the endpoint.
			params.put("pageNo", String.valueOf(page));
			params.put("pageSize", String.valueOf(PAGE_SIZE));
			String res = httpUtil.post(base_service_path + "info/getInfo", params);
			parseObjectResult(result, res, new TypeToken<List<News>>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<Integer> saveInfo(News info)
	{		
		Result<Integer> result = new Result<Integer>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));			
			// The default Gson built in BaseEntry omits null fields, so only the non-null fields
			// of info reach the server.
			params.put("info", gson.toJson(info));
			String res = httpUtil.post(base_service_path + "info/saveInfo", params);
			parseObjectResult(result, res, null);
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<UploadHeadResult> uploadPicture(String path)
	{
		Result<UploadHeadResult> result = new Result<UploadHeadResult>();
		try
		{
			// Sends the file at path through httpUtil.postFile with no extra fields, so no user id
			// goes with the upload; the reply is parsed as UploadHeadResult.
			String res = httpUtil.postFile(base_service_path + "info/uploadPicture", null, path);
			parseObjectResult(result, res, new TypeToken<UploadHeadResult>()
			{
			}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<Integer> viewNews(long id)
	{
		Result<Integer> result = new Result<Integer>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));			
			// The post id goes under infoId here, while info and del send it as id.
			params.put("infoId", String.valueOf(id));
			String res = httpUtil.post(base_service_path + "info/review", params);
			parseObjectResult(result, res, null);
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<News> info(long id)
	{		
		Result<News> result = new Result<News>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", String.valueOf(id));		
			String res = httpUtil.post(base_service_path + "info/infoDetail", params);
			parseObjectResult(result, res, new TypeToken<News>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<Integer> del(long id)
	{		
		Result<Integer> result = new Result<Integer>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));	
			// Both the user id and the post id are sent, unlike info, which sends only the id.
			params.put("id", String.valueOf(id));			
			String res = httpUtil.post(base_service_path + "info/deleteInfo", params);
			parseObjectResult(result, res, null);
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	
	public static Result<List<News>> myInfo(int page)
	{		
		Result<List<News>> result = new Result<List<News>>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			// Uses the same pageNo and PAGE_SIZE paging as getNewsList, but selects by the current
			// user's id instead of by a filter object.
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("pageNo", String.valueOf(page));
			params.put("pageSize", String.valueOf(PAGE_SIZE));
			String res = httpUtil.post(base_service_path + "info/myInfo", params);
			parseObjectResult(result, res, new TypeToken<List<News>>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	
}
