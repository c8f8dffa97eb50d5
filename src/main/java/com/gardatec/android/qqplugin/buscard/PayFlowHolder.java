/*
 * Declares an empty package-private class that holds no state and no behaviour.
 */
package com.gardatec.android.qqplugin.buscard;

class PayFlowHolder {
}
