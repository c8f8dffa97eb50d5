/*
 * Declares an empty class with no members.
 */
package com.gardatec.android.qqplugin.dialog;

public class IntentUtils
{
}
