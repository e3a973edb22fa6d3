/*
 * Turns a Retrofit response body into the caller's type by reading an envelope JSON whose field
 * names and success code come from the static ResultKey. setResultKeyFactory must run before any
 * conversion, because convert reads mResultKey on every response. A non-success code becomes a
 * ServerException. Otherwise the data field is returned as raw text, parsed with fastjson into the
 * target type, or wrapped in a CacheResult.
 */
package cn.jx.android.net.retrofit;

import android.util.Log;

import cn.jx.android.net.exception.ServerException;
import cn.jx.android.net.okhttp.cache.CacheResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private static final String TAG = FastJsonResponseBodyConverter.class
            .getSimpleName();

    private static ResultKey mResultKey;

    public static void convertJson() {

    }

    /**
     * 在应用程序初始化的时候调用 此方法，设置解析字段
     */
    public static void setResultKeyFactory(ResultKey.Factory factory) {
        mResultKey = factory.crteat();
    }

    private final Type mType;

    public FastJsonResponseBodyConverter(Type type) {
        mType = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        if (value == null) {
            return null;
        }
        String rawValStr = value.string();
        try {
            JSONObject result = new JSONObject(rawValStr);
            // The data field is required even on failure replies: if it is missing, getString
            // throws JSONException, so the caller gets an IOException instead of a
            // ServerException.
            final String dataString = result.getString(mResultKey.data_key);
            final int code = result.getInt(mResultKey.state_key);
            final String message = result.optString(mResultKey.msg_key);
            if (code != mResultKey.STATE_SUCCESS) {
                Log.d(TAG, "convert: ");
                throw new ServerException(code, message, dataString);
            } else if (mType == String.class) {
                // String 类型直接返回数据，不用解析
                return (T) dataString;
            }

            if (isNotCacheResult()) {
                return JSON.parseObject(dataString, mType,
                        ParserConfig.getGlobalInstance(), JSON.DEFAULT_PARSER_FEATURE);
            }
            // Only reached for CacheResult<X>: the first type argument X is the type the data is
            // parsed into, and the result goes into a new CacheResult whose first constructor
            // argument is false.
            Type[] types = ((ParameterizedType) mType).getActualTypeArguments();
            CacheResult cacheResult = new CacheResult(false,
                    JSON.parseObject(dataString, types[0]));
            return (T) cacheResult;

        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException(e);//应答缺少约定的字段，交给订阅者的 onError
        } finally {
            value.close();
        }
    }

    /**
     * Example: User.class and List<User> give true; CacheResult<User> gives false, which sends
     * convert down the wrapping path.
     */
    private boolean isNotCacheResult() {
        return !(mType instanceof ParameterizedType)
                || ((ParameterizedType) mType).getRawType() != CacheResult.class;
    }
}
