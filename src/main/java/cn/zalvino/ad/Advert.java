/*
 * Plain data holder for one advert: link url, picture url, title and type.
 */
package cn.zalvino.ad;

public class Advert {
    public String url;
    public String picUrl;

    public String title;
    public String type;
}
