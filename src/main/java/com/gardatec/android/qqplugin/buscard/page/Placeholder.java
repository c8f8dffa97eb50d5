/*
 * Declares an empty package-private class that has no members and no behavior.
 */
package com.gardatec.android.qqplugin.buscard.page;

class Placeholder {}
