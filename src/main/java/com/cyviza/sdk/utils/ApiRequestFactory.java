/*
 * Turns an API identifier and a parameter map into a request body string: an XML document, a
 * key=value string or a JSON object. The static block sorts the identifiers from MarketAPI into
 * lookup lists once, at class load, and getRequestEntity checks those lists to pick the format.
 * Each generator reads only a HashMap and falls back to an empty body for null or any other type.
 * API_NO_CACHE_MAP, built in the same block, lists as strings the GET and POST identifiers that
 * are not in MarketAPI.API_CACHE.
 */
package com.cyviza.sdk.utils;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestFactory
{
    /**
     * Starts empty here; identifiers in it are sent as XML and win over every other list.
     */
    public static ArrayList<Integer> S_XML_REQUESTS = new ArrayList<Integer>();

    /**
     * Starts empty here and is checked last in getRequestEntity, so an identifier also in a GET or
     * POST list never reaches the JSON branch.
     */
    public static ArrayList<Integer> S_JSON_REQUESTS = new ArrayList<Integer>();

    public static ArrayList<Integer> S_GET_REQUESTS = new ArrayList<Integer>();

    /**
     * Holds the POST action identifiers; getRequestEntity still formats them with the same
     * key=value body as GET requests.
     */
    static ArrayList<Integer> UCENTER_API = null;

    public static ArrayList<String> API_NO_CACHE_MAP = null;

    static
    {
        for (int i = 0; i < MarketAPI.API_GET_ACTION.length; i++)
        {
            S_GET_REQUESTS.add(MarketAPI.API_GET_ACTION[i]);
        }
        UCENTER_API = new ArrayList<Integer>();
        for (int i = 0; i < MarketAPI.API_POST_ACTION.length; i++)
        {
            UCENTER_API.add(MarketAPI.API_POST_ACTION[i]);
        }

        API_NO_CACHE_MAP = new ArrayList<String>();
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < MarketAPI.API_GET_ACTION.length; i++)
        {
            list.add(MarketAPI.API_GET_ACTION[i]);
        }
        for (int i = 0; i < MarketAPI.API_POST_ACTION.length; i++)
        {
            list.add(MarketAPI.API_POST_ACTION[i]);
        }
        // Each Integer becomes its decimal string, so 12 is stored as "12".
        Object[] obj = list.toArray();
        for (Object item : obj)
        {
            API_NO_CACHE_MAP.add(item.toString());
        }
        for (int i : MarketAPI.API_CACHE)
        {
            // Building the string with "" + i makes remove(Object) match stored text instead of
            // treating i as an index; only the first equal entry goes, so an identifier present in
            // both action arrays stays listed once.
            API_NO_CACHE_MAP.remove("" + i);
        }
    }

    /**
     * Returns null when apiIdent is in no list; the checks run in the order XML, GET, POST, JSON,
     * and the first hit decides.
     */
    public static String getRequestEntity(int apiIdent, Object data)
            throws UnsupportedEncodingException
    {
        // 根据接口类型给出相对应的xml、get或json请求体
        if (S_XML_REQUESTS.contains(apiIdent))
        {
            return getXmlRequest(data);
        }
        else if (S_GET_REQUESTS.contains(apiIdent))
        {
            return getGetRequest(data);
        }
        else if (UCENTER_API.contains(apiIdent))
        {
            return getGetRequest(data);
        }
        else if (S_JSON_REQUESTS.contains(apiIdent))
        {
            return getJsonRequest(apiIdent, data);
        }
        else
        {
            return null;
        }
    }

    private static String getXmlRequest(Object data)
            throws UnsupportedEncodingException
    {
        return generateXmlRequestBody(data);
    }

    private static String getJsonRequest(int apiIdent, Object data)
            throws UnsupportedEncodingException
    {
        return generateJsonRequestBody(data);
    }

    private static String getGetRequest(Object data)
            throws UnsupportedEncodingException
    {
        return generateGetRequestBody(data);
    }

    private static String generateXmlRequestBody(Object data)
    {
        if (data == null)
        {
            return "<request version=\"2\"></request>";
        }
        else if (data instanceof HashMap)
        {
            // Keys must be Strings, or the String cast in the loop below throws
            // ClassCastException.
            HashMap map = (HashMap) data;
            StringBuilder builder = new StringBuilder();
            builder.append("<request version=\"2\"");
            // local_version becomes an attribute of the root element, not a child; it is removed
            // from the caller's map so the loop skips it, which means the passed map loses that
            // entry.
            if (map.containsKey("local_version"))
            {
                builder.append(" local_version=\""
                        + map.get("local_version") + "\" ");
                map.remove("local_version");
            }
            builder.append(">");
            Set<String> keys = map.keySet();
            Iterator<String> it = keys.iterator();
            // HashMap iteration order is unspecified, so child element order can differ between
            // maps with equal entries.
            while (it.hasNext())
            {
                String key = it.next();
                if ("upgradeList".equals(key))
                {
                    builder.append("<products>");
                    // The upgradeList value must be a List of PackageInfo; each one becomes a
                    // self-closing product element with its package name and version code.
                    List<PackageInfo> packages = (List<PackageInfo>) map
                            .get(key);
                    for (PackageInfo info : packages)
                    {
                        builder.append("<product package_name=\"");
                        builder.append(info.packageName);
                        builder.append("\" version_code=\"");
                        builder.append(info.versionCode);
                        builder.append("\"/>");
                    }
                    builder.append("</products>");
                }
                else if ("appList".equals(key))
                {
                    builder.append("<apps>");

                    builder.append("</apps>");
                }
                else
                {
                    // The value is written escaped through its toString(), so null becomes "null".
                    builder.append("<");
                    // The key is written as given, without escaping, so it must already be a valid
                    // element name.
                    builder.append(key);
                    builder.append(">");
                    builder.append(wrapText(String.valueOf(map.get(key))));
                    builder.append("</");
                    builder.append(key);
                    builder.append(">");
                }
            }
            builder.append("</request>");
            return builder.toString();
        }
        else
        {
            return "<request version=\"2\"></request>";
        }
    }

    /**
     * Joins entries as key=value with '&', e.g. {a=1, b=2} gives "a=1&b=2" in map iteration order;
     * values use their toString form unchanged, and null becomes "null".
     */
    private static String generateGetRequestBody(Object data)
    {
        String body = "";
        if (data == null)
        {
            return "";
        }
        if (data instanceof HashMap)
        {
            HashMap map = (HashMap) data;
            Iterator it = map.keySet().iterator();
            StringBuffer sb = new StringBuffer();
            try
            {
                while (it.hasNext())
                {
                    // A non-String key throws ClassCastException here; it is caught below and the
                    // whole body becomes empty.
                    String key = (String) it.next();
                    sb.append(key + "=" + map.get(key) + "&");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "";
            }
            // An empty map gives no pairs, and this check avoids substring(0, -1); otherwise only
            // the trailing '&' is cut off.
            if (sb.length() == 0)
            {
                return "";
            }
            body = sb.substring(0, sb.length() - 1);
        }
        return body;
    }

    private static String generateJsonRequestBody(Object data)
    {
        String body = "";
        if (data == null)
        {
            return "";
        }
        if (data instanceof HashMap)
        {
            HashMap map = (HashMap) data;
            Iterator it = map.keySet().iterator();
            JSONObject js = new JSONObject();
            try
            {
                while (it.hasNext())
                {
                    String key = (String) it.next();
                    // JSONObject.put throws JSONException for a null key or a non-finite number,
                    // and then the result is an empty string rather than a partial object.
                    js.put(key, map.get(key));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return "";
            }
            return js.toString();
        }
        return body;
    }

    /**
     * Pairs of original and replacement. "&" must come first, or the "&" in later replacements
     * would be escaped again: "<" would become "&amp;lt;".
     */
    private static final String[] REPLACE = { "&", "&amp;", "\"", "&quot;",
            "'", "&apos;", "<", "&lt;", ">", "&gt;" };

    /**
     * Null or empty input gives ""; otherwise each REPLACE pair is applied in array order, so
     * a<b&c becomes a&lt;b&amp;c.
     */
    private static String wrapText(String input)
    {
        if (!TextUtils.isEmpty(input))
        {
            for (int i = 0, len = REPLACE.length; i < len; i += 2)
            {
                input = input.replace(REPLACE[i], REPLACE[i + 1]);
            }
        }
        else
        {
            input = "";
        }
        return input;
    }
}
