/*
 * Builds absolute request addresses by joining an API path onto a base address, by default the
 * home location from CorpEngine, and compares or checks locations. All three apiToAbsLocation
 * variants go through concatAPItoDomain, which puts exactly one slash at the join. The URL, URI
 * and HomeLocationBean overloads of isLocationEquals turn their arguments into strings and hand
 * them to the String version. That version ignores case and a missing trailing slash. The empty
 * checks treat a null value, an empty string or a missing host as empty.
 */
package com.selvetix.htkjtrip.model.http.extension;

import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.leoma.model.HomeLocationBean;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class HttpUtils {

    /**
     * convert path to abs url
     * @param api
     * @return
     */
    public static String apiToAbsLocation(String api){
        // Joins onto the full string form of the home location, whereas apiToAbsLocationWithoutDir
        // joins onto its getUrl() value.
        return concatAPItoDomain(api, CorpEngine.homeLocation().toString());
    }

    public static String apiToAbsLocation(String api, String host){
        return concatAPItoDomain(api,host);
    }

    public static String apiToAbsLocationWithoutDir(String api){
        return concatAPItoDomain(api, CorpEngine.homeLocation().getUrl());
    }

    /**
     * concat home location and api path
     * @param api
     * @param baseUrl
     * @return
     */
   public static  String concatAPItoDomain(String api, String baseUrl){
        // Only one leading slash is removed, so "//v1" keeps one. Example: "base/app" with
        // "/v1/list" gives "base/app/v1/list", and "base/app/" with "v1/list" gives the same
        // result.
        if(api.startsWith("/")){
            api = api.substring(1);
        }

        if(baseUrl.endsWith("/")){
            baseUrl += api;
        }else {
            baseUrl = baseUrl + "/" + api;
        }

        return baseUrl;
    }

    /**
     * create uri from url string
     * @param urlStr url string
     * @return URI instance, or null if the string is not a legal URI
     */
    public static URI createURI(String urlStr){
        // Stays null when the string is not a legal URI, because the syntax error is swallowed.
        URI uri = null;
        try {
             uri = new URI(urlStr);
        } catch (URISyntaxException ignore) {

        }
        return uri;
    }

    public static boolean isHostEquals(HomeLocationBean url1, HomeLocationBean url2){
        if(url1 == null || url2 == null){
            return false;
        }
        // Both hosts are lowercased, so "Api.Host" and "api.host" compare equal.
        String host1 = url1.getHost().toLowerCase();
        String host2 = url2.getHost().toLowerCase();
        return TextUtils.equals(host1, host2);
    }

    public static boolean isLocationEmpty(URI uri){
        // A URI without a host, such as the relative "v1/list", counts as empty even though its
        // string is not.
        return uri == null || TextUtils.isEmpty(uri.toString()) || TextUtils.isEmpty(uri.getHost());
    }

    public static boolean isLocationEmpty(HomeLocationBean homeLocationBean){
        return homeLocationBean == null || TextUtils.isEmpty(homeLocationBean.toString()) ||
                TextUtils.isEmpty(homeLocationBean.getHost());
    }

    /**
     * 两个url是否相等（忽略大小写和末尾的斜杠）
     * @param url1
     * @param url2
     * @return
     */
    public static  boolean isLocationEquals( URL url1, URL url2){

        if(url1 == null || url2 == null){
            return false;
        }

        return isLocationEquals(url1.toString(), url2.toString());
    }

    public static  boolean isLocationEquals( URI uri1, URI uri2){

        if(uri1 == null || uri2 == null){
            return false;
        }

        return isLocationEquals(uri1.toString(), uri2.toString());
    }

    public static  boolean isLocationEquals( HomeLocationBean uri1, HomeLocationBean uri2){

        if(uri1 == null || uri2 == null){
            return false;
        }

        return isLocationEquals(uri1.toString(), uri2.toString());
    }

    public static  boolean isLocationEquals( String url1, String url2){

        if(TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)){
            return false;
        }

        // Example: "base/app" and "BASE/APP/" both become "base/app/" once the slash is added and
        // both are lowercased, so they match. Only a missing slash is added, so "a//" still
        // differs from "a/".
        if(!url1.endsWith("/")){
            url1 += "/";
        }

        if(!url2.endsWith("/")){
            url2 += "/";
        }

        return TextUtils.equals(url1.toLowerCase(), url2.toLowerCase());
    }

}
