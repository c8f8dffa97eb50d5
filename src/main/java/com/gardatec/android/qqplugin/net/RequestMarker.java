/*
 * An empty package-private class with no fields or methods.
 */
package com.gardatec.android.qqplugin.net;

class RequestMarker {
}
