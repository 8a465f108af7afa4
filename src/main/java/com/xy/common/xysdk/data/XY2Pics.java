/*
 * Gson holder for the image addresses used by the slider check.
 */
package com.xy.common.xysdk.data;

import java.util.List;

/**
 * 滑块验证图片地址列表（getVerifyCodeImages 解密结果）。
 */
public class XY2Pics {
    public List<String> pics;
}
