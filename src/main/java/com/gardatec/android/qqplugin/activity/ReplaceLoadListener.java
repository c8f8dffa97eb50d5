/*
 * A ReplaceLoadCallback that only stores a ReplaceLoadActivity reference and declares no methods
 * of its own.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.contract.ReplaceLoadCallback;

class ReplaceLoadListener
  implements ReplaceLoadCallback
{
  final ReplaceLoadActivity activity;

  ReplaceLoadListener(ReplaceLoadActivity paramReplaceLoadActivity)
  {
    this.activity = paramReplaceLoadActivity;
  }
}
