/*
 * Stand-in for NoHttp's OkHttp network executor: only a marker passed to NoHttp.Config; the
 * stand-in NoHttp sends everything over java.net.HttpURLConnection.
 */
package com.nbyanzhenjie.nohttp;

public class OkHttpNetworkExecutor {
}
