/*
 * Reads server replies: getCode and isSuccessStr decide success from a status field, and the other
 * helpers parse the body or its Data field. Each parser logs a JSONException and returns null
 * instead of throwing.
 */
package tv.buka.sdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtils
{
    public static boolean isSuccessStr(String jsonStr)
    {
        return getCode(jsonStr) == 0;
    }

    /**
     * A null body gives -1, and a body starting with '[' counts as success (0) without parsing. A
     * JSON object gives its Code, else its errorcode, else 0, and anything unparsable gives -100.
     * For example, {"Code":3} returns 3, so isSuccessStr is false.
     */
    public static int getCode(String jsonStr)
    {
        if (jsonStr == null)
        {
            return -1;
        }
        else
        {
            if (jsonStr.startsWith("["))
            {
                return 0;
            }
            else
            {
                try
                {
                    JSONObject object = new JSONObject(jsonStr);
                    if (object.has("Code"))
                    {
                        return object.getInt("Code");
                    }
                    else if (object.has("errorcode"))
                    {
                        return object.getInt("errorcode");
                    }
                    else
                    {
                        return 0;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                return -100;
            }
        }
    }

    /**
     * Returns null when the Data key is absent or the text is not a JSON object.
     */
    public static String getData(String jsonStr)
    {
        try
        {
            JSONObject object = new JSONObject(jsonStr);
            if (object.has("Data"))
            {
                return object.getString("Data");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null unless the body is an object whose Data is itself an object; UserManager reads
     * the login reply through this.
     */
    public static JSONObject getJSONObjectData(String jsonStr)
    {
        JSONObject object = null;
        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);
            object = jsonObject.getJSONObject("Data");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject getJSONObject(String jsonStr)
    {
        JSONObject object = null;
        try
        {
            object = new JSONObject(jsonStr);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Expects the whole body to be an array, as in the user-list reply.
     */
    public static JSONArray getJSONArray(String jsonStr)
    {
        JSONArray array = null;
        try
        {
            array = new JSONArray(jsonStr);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return array;
    }

    public static JSONArray getJSONArrayData(String jsonStr)
    {
        JSONArray array = null;
        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);
            array = jsonObject.getJSONArray("Data");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return array;
    }
}
