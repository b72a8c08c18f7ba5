/*
 * Stand-in for NoHttp's Headers: the response headers, name to values.
 */
package com.nbyanzhenjie.nohttp;

import java.util.LinkedHashMap;
import java.util.List;

public class Headers extends LinkedHashMap<String, List<String>> {
}
