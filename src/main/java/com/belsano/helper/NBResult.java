package com.belsano.helper;

import java.util.Collections;
import java.util.Map;

/**
 * NB 结果回调
 */
public interface NBResult {
    /**
     * 无附加数据的结果（只读的空集合）
     */
    Map<String, String> DEFAULT_RESULT = Collections.emptyMap();

    void onResult(int nbResultCode, Map<String, String> result);
}
