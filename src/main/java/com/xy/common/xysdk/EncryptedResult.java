/*
 * Gson model for an encrypted result. Adapter reads a JSON object's "o" and "t" strings and copies
 * them into every alias field through fill; writing emits only data and key as "o" and "t". A
 * non-object value reads as null, and a missing or null field leaves all its aliases null.
 */
package com.xy.common.xysdk;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 加密的应答结果（XYCommonResp.result）。线上只有一对字段：
 * <pre>{"o":"密文","t":"密钥"}</pre>
 * 解析时把同一对值填入各界面使用的全部别名：密文 = data = content = encryptedData = b，密钥 = key = a，
 * 交给 StringUtils.AESdecrypt(密文, 密钥)。
 */
@JsonAdapter(EncryptedResult.Adapter.class)
public class EncryptedResult {
    public String data, content, encryptedData, b;
    public String key, a;

    /**
     * All aliases are set to the same two strings at read time; changing one field afterwards does
     * not change the others.
     */
    void fill(String cipher, String k) {
        data = content = encryptedData = b = cipher;
        key = a = k;
    }

    /** 读写线上的 o/t 字段 */
    public static class Adapter extends TypeAdapter<EncryptedResult> {
        @Override
        public void write(JsonWriter out, EncryptedResult value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            // Only data and key are written, so a value set on another alias alone is lost on
            // write.
            out.beginObject().name("o").value(value.data).name("t").value(value.key).endObject();
        }

        @Override
        public EncryptedResult read(JsonReader in) throws IOException {
            // A string, number or array is skipped whole and yields null, so callers must check
            // the result for null.
            if (in.peek() != JsonToken.BEGIN_OBJECT) {
                in.skipValue();
                return null;
            }
            String cipher = null, k = null;
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // Null values are skipped because nextString throws on JSON null; unknown names
                // are skipped too. A number under "o" or "t" is read as its text.
                if (in.peek() == JsonToken.NULL || !("o".equals(name) || "t".equals(name))) {
                    in.skipValue();
                    continue;
                }
                String v = in.nextString();
                if ("o".equals(name)) {
                    // If a name repeats, the last value wins.
                    cipher = v;
                } else {
                    k = v;
                }
            }
            in.endObject();
            EncryptedResult r = new EncryptedResult();
            r.fill(cipher, k);
            return r;
        }
    }
}
