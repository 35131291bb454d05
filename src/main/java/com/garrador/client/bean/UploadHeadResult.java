/*
 * Holds the URL returned after uploading an avatar.
 */
package com.garrador.client.bean;

public class UploadHeadResult {
    public String url;//	头像链接url
}
