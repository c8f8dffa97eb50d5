/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.gardatec.android.qqplugin.buscard.page;

class CardPayConstants {
}
