/*
 * Holds a parsed response with status code, payload, message and page count; the constants name
 * the matching response keys.
 */
package cn.zalvino.async;

public class Result<T> {

    public final static String DATA_TAG = "result";//数据的key

    public final static String CODE_TAG = "code";//状态码的key

    public final static String TOTAL_PAGE_TAG = "totalPages";//总分页的key

    public final static String MSG_TAG = "msg";//消息字段的key

    public final static String HTTP_OK = "200";//返回成功的状态码

    public String code = "";
    public T data;
    public String message;

    public int totalPage;

    /**
     * 当前的状态码是否是OK的
     */
    public boolean isOk() {
        // code starts as an empty string, so a Result whose code is never set is not OK.
        return HTTP_OK.equals(code);
    }

}
