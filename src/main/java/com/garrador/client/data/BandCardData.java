/*
 * Wraps the service's bank-card and order-payment endpoints as static blocking calls that each
 * return a Result. Every method builds a map of string form fields, usually led by the logged-in
 * user's id from App.self, and sends it through httpUtil. It then hands the raw reply to
 * BaseEntry.parseObjectResult, which fills code and message, and data when a Type is given.
 * Failures while building the request or sending it are caught in each method and reported as
 * HTTP_ERR instead of being thrown.
 */
package com.garrador.client.data;

import cn.zalvino.async.Result;

import com.google.gson.reflect.TypeToken;
import com.garrador.client.App;
import com.garrador.client.bean.Bank;
import com.garrador.client.bean.BankCard;
import com.garrador.client.bean.BankCardAddReq;
import com.garrador.client.bean.BankCardReqResult;
import com.garrador.client.bean.OrderCreateResult;
import com.garrador.client.utils.httpUtil;

import java.util.HashMap;
import java.util.List;

public class BandCardData extends BaseEntry {

	public static Result<List<BankCard>> list()
	{
		// The Result is created before the try so the catch can still return it; on failure only
		// message is set, and code keeps whatever a new Result holds.
		Result<List<BankCard>> result = new Result<List<BankCard>>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			// If App.self.user is null this line throws, and the catch reports it as HTTP_ERR, the
			// same as a network failure.
			params.put("userId", String.valueOf(App.self.user.id));
			String res = httpUtil.post(base_service_path + "bank/list", params);
			// The anonymous TypeToken subclass keeps the generic List<BankCard> type at runtime,
			// so Gson builds BankCard elements rather than generic maps.
			parseObjectResult(result, res, new TypeToken<List<BankCard>>()
			{
			}.getType());
		} catch (Exception e)
		{
			// Only exceptions from building the request or from httpUtil reach here, because
			// parseObjectResult catches its own parse errors.
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<Integer> unsign(int bankId)
	{
		Result<Integer> result = new Result<Integer>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("bankId", String.valueOf(bankId));
			String res = httpUtil.post(base_service_path + "bank/unsign", params);
			// A null Type makes parseObjectResult skip the result field, so callers of this and
			// the other Result<Integer> methods here get only code and message, and data is never
			// filled.
			parseObjectResult(result, res, null);
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<List<Bank>> banklist()
	{
		Result<List<Bank>> result = new Result<List<Bank>>();
		try
		{
			// No parameters and no user id are sent, so this list does not depend on who is logged
			// in.
			String res = httpUtil.get(base_service_path + "bank/instList", null);
			parseObjectResult(result, res, new TypeToken<List<Bank>>()
			{
			}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<BankCardReqResult> pfs(BankCardAddReq req)
	{
		Result<BankCardReqResult> result = new Result<BankCardReqResult>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			// The card and identity fields are copied from req as they are; none is checked or
			// trimmed here.
			params.put("bankCode", req.bankCode);
			params.put("bankName", req.bankName);
			params.put("bankCardType", req.bankCardType);
			params.put("bankCardNo", req.bankCardNo);
			params.put("realName", req.realName);
			params.put("idNo", req.idNo);
			params.put("idType", req.idType);
			params.put("mobileNo", req.mobileNo);
			String res = httpUtil.post(base_service_path + "bank/pfs", params);
			parseObjectResult(result, res, new TypeToken<BankCardReqResult>()
			{
			}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<Integer> sign(String requestNo,String code)
	{
		Result<Integer> result = new Result<Integer>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("requestNo", requestNo);
			params.put("code", code);
			// requestNo and code are forwarded unchanged; this class keeps no state linking them
			// to an earlier pfs call.
			String res = httpUtil.post(base_service_path + "bank/sign", params);
			parseObjectResult(result, res, null);
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<Integer> pfp(String orderNo,String bankId)
	{
		Result<Integer> result = new Result<Integer>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("orderNo", orderNo);
			// bankId is a String here, while unsign takes it as an int.
			params.put("bankId", bankId);

			String res = httpUtil.post(base_service_path + "order/pfp", params);
			parseObjectResult(result, res, null);
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<Integer> pay(String orderNo,String code)
	{
		Result<Integer> result = new Result<Integer>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("orderNo", orderNo);
			params.put("code", code);

			String res = httpUtil.post(base_service_path + "order/pay", params);
			parseObjectResult(result, res, null);
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<Integer> payByAccountCheck(String orderNo)
	{
		Result<Integer> result = new Result<Integer>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("orderNo", orderNo);

			// This differs from payByAccount only in the endpoint and in sending no code.
			String res = httpUtil.post(base_service_path + "order/crcp", params);
			parseObjectResult(result, res, null);
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<Integer> payByAccount(String orderNo,String code)
	{
		Result<Integer> result = new Result<Integer>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("orderNo", orderNo);
			params.put("code", code);

			String res = httpUtil.post(base_service_path + "order/rcp", params);
			parseObjectResult(result, res, null);
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
	public static Result<OrderCreateResult> chargeOrder(String bankId,double amount)
	{
		Result<OrderCreateResult> result = new Result<OrderCreateResult>();
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(App.self.user.id));
			params.put("bankId", bankId);
			// String.valueOf(double) uses Java's shortest decimal form, so 50 is sent as "50.0"
			// and 12345678 as "1.2345678E7".
			params.put("amount", String.valueOf(amount));
			String res = httpUtil.post(base_service_path + "order/prc", params);
			parseObjectResult(result, res, new TypeToken<OrderCreateResult>()
			{
			}.getType());
		} catch (Exception e)
		{
			result.message = HTTP_ERR;
			e.printStackTrace();
		}

		return result;
	}
}
