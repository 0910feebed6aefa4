/*
 * Posted by a save's progress handler 1.5 seconds after the save ends. When it arrives, it clears
 * the activity's saving flag and dismisses the saving dialog.
 */
package soo.coloring.eun.girl;

import android.os.Handler;
import android.os.Message;

class SaveCompletionHandler extends Handler {
    /**
     * The task whose getActivity() leads back to the activity that owns the dialog and the flag.
     */
    final SoosPaintActivity.SaveTask saveTask;
    SaveCompletionHandler(SoosPaintActivity.SaveTask saveTask) { super(); this.saveTask = saveTask; }
    @Override public void handleMessage(Message msg) { SoosPaintActivity activity = this.saveTask.getActivity(); activity.saving = false; activity.savingDialog.dismiss(); }
}
