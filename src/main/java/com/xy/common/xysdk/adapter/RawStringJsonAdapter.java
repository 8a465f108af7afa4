/*
 * Gson adapter that lets a String field accept any JSON type. read peeks the next token, consumes
 * a null, and returns string content directly. Any other value is parsed whole and re-serialised
 * compactly, so [1, 2] becomes "[1,2]". write always emits a JSON string.
 */
package com.xy.common.xysdk.adapter;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 用于 String 字段的 Gson 适配器：JSON 对象、数组、数字、布尔值按原 JSON 文本保存（如 "[1,2]"），
 * 字符串取其内容，null 为 null。写出时按字符串写，读回结果不变。
 */
public class RawStringJsonAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.STRING) {
            return in.nextString();
        }
        return JsonParser.parseReader(in).toString();
    }
}
