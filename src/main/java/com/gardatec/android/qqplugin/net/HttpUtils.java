package com.gardatec.android.qqplugin.net;

/**
 * HTTP引擎工具类
 */
public class HttpUtils {
   protected static int mUniqueId = 0;
    /** 请求token
     * synchronized increase the uniqueid 
     *
     */
    public synchronized static int getUniqueId() {
        // Post-increment, so the first id is 0. Synchronized so that concurrent callers get
        // distinct ids until the int wraps.
        return mUniqueId++;
    }
    /** http 请求方式 **/
    public enum HttpMethod {
        /** get 方式 **/
        GET(0), /** post 方式 **/
        POST(1);

        private int value = 0;

        HttpMethod(int value) {

            this.value = value;

        }

        /**
         * 根据int值返回HttpMethod
         * 
         * @param value
         * @return HttpMethod
         */
        public static HttpMethod valueOf(int value) {

            // This overloads the enum's valueOf(String). An unknown value returns null instead of
            // throwing.
            switch (value) {
            case 0:
                return GET;
            case 1:
                return POST;
            default:

                return null;
            }
        }

        /**
         * 获取HttpMethod所表示的int值
         * 
         * @return int
         */
        public int value() {

            return this.value;

        }

    }
}
