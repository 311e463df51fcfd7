/*
 * Converts between objects and JSON using one shared Gson instance.
 */
package com.solrovel.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;

public class JsonHelper {
    private static final Gson sGson = new Gson();

    public static String toJSON(Object obj) {
        return sGson.toJson(obj);
    }

    // 空字符串或不是JSON的文字返回null
    public static <T> T parseObject(String json, Class<T> clz) {
        try {
            // Malformed text raises JsonSyntaxException, which is a subclass of
            // JsonParseException, so it is caught here too.
            return sGson.fromJson(json, clz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    // 按集合类型和元素类型解析，例如(ArrayList.class, NewsEntity.class)
    public static <T> Collection<T> parseCollection(String json, Class<?> collectionClass, Class<T> elementClass) {
        // Builds a type such as ArrayList<NewsEntity> at run time. Unlike parseObject, parse
        // errors propagate to the caller.
        return sGson.fromJson(json, TypeToken.getParameterized(collectionClass, elementClass).getType());
    }
}
