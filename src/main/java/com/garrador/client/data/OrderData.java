/*
 * Creates orders through two endpoints: create and create2 both post to order/cpo, and
 * createAppointOrder posts to order/cmo. create builds the product and booking fields from an Oil
 * and a time in milliseconds. create2 takes those fields as ready-made strings plus an order
 * number. Each returns the parsed OrderCreateResult in a Result, or HTTP_ERR when the request
 * fails before parsing.
 */
package com.garrador.client.data;

import cn.zalvino.async.Result;

import com.google.gson.reflect.TypeToken;
import com.garrador.client.App;
import com.garrador.client.bean.Oil;
import com.garrador.client.bean.OrderCreateResult;
import com.garrador.client.utils.httpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OrderData extends BaseEntry{
	public static Result<OrderCreateResult> create(Oil o,String num,long couponId,long osId,long bookTime,int op)
	{		
		Result<OrderCreateResult> result = new Result<OrderCreateResult>();
		try		
		{  
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			// A null Oil leaves productId, productName and price out of the request rather than
			// sending empty values.
			if(null != o)
			{
				params.put("productId", String.valueOf(o.id));
				params.put("productName", String.valueOf(o.name));
				params.put("price", String.valueOf(o.price));
			}			
			params.put("num", num);
			params.put("couponId",  String.valueOf(couponId));
			params.put("osId",  String.valueOf(osId));
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
			// uses the device's default time zone and 24-hour HH, giving 14 digits from year to
			// second.
			SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmmss");
			// bookTime为0时取当前时间
			String bookT = sdf.format(new Date(bookTime > 0 ? bookTime : System.currentTimeMillis()));
			params.put("bookTime",  bookT);
			params.put("op",  String.valueOf(op));			
			String res = httpUtil.post(base_service_path + "order/cpo", params);	
			parseObjectResult(result, res, new TypeToken<OrderCreateResult>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<OrderCreateResult> create2(
			String productId, String productName, String price, String num, long couponId, 
			long osId, int op, String orderNo, String bookTime)
	{		
		Result<OrderCreateResult> result = new Result<OrderCreateResult>();
		try		
		{  
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("productId", productId);
			params.put("productName", productName);
			params.put("price", price);			
			params.put("num", num);
			params.put("couponId",  String.valueOf(couponId));
			params.put("osId",  String.valueOf(osId));

			// bookTime is sent as given and is not formatted the way create formats it, so the
			// caller supplies the final string.
			params.put("bookTime",  bookTime);
			params.put("op",  String.valueOf(op));
			// Only this variant of the order/cpo call sends orderNo.
			params.put("orderNo",  orderNo);								
			String res = httpUtil.post(base_service_path + "order/cpo", params);	
			parseObjectResult(result, res, new TypeToken<OrderCreateResult>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<OrderCreateResult> createAppointOrder(String productName,String num,long bookTime,String addr)
	{		
		Result<OrderCreateResult> result = new Result<OrderCreateResult>();
		try		
		{  
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			// String.valueOf turns a null productName into the text "null".
			params.put("productName", String.valueOf(productName));
			params.put("num", num);
			SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmmss");
			// Unlike create, there is no zero fallback here: a bookTime of 0 formats as the epoch
			// in local time.
			String bookT = sdf.format(new Date(bookTime));
			params.put("bookTime",  bookT);
			params.put("addr",  addr);
			String res = httpUtil.post(base_service_path + "order/cmo", params);	
			parseObjectResult(result, res, new TypeToken<OrderCreateResult>(){}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
}
