/*
 * Shows or acknowledges a pooled push message named by the INTENT_MESSAGE_ID extra. initIntentData
 * handles both the first intent and any later one delivered to the running instance. INTENT_VALUE
 * picks the mode: dialog mode shows an alert whose button marks the message opened, while status
 * and screen modes mark it opened at once. mMsgCount tracks dialogs still open, and the activity
 * finishes when it falls to zero or below.
 */
package com.norvidor.ble.fastcon.light.ui.push.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.ui.base.EBaseActivity;
import com.norvidor.ble.fastcon.light.ui.push.bean.PushMessageInfo;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

public class PushMsgHandleActivity extends EBaseActivity {

    private String mMsgTitle;
    /**
     * Counts dialogs shown minus messages marked opened. sendDialog caps it at 3, so a fourth
     * dialog request while three are pending is dropped.
     */
    private int    mMsgCount;
    private int    mNotifyType;

    public static int NOTIFY_TYPE_DIALOG = 0;
    public static int NOTIFY_TYPE_SCREEN = 1;
    public static int NOTIFY_TYPE_STATUS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntentData(intent);
    }

    public void initIntentData(Intent intent) {
        String msgID = intent.getStringExtra("INTENT_MESSAGE_ID");
        mMsgTitle = intent.getStringExtra("INTENT_TITLE");
        // A missing extra means dialog mode.
        mNotifyType = intent.getIntExtra("INTENT_VALUE", NOTIFY_TYPE_DIALOG);
        PushMessageInfo message = PushMessagePool.getInstance().getMessage(msgID);
        ELogUtils.d("PushMsgHandleActivity: " + msgID + JSON.toJSONString(message));
        // Finishes with nothing shown when both the title and the pooled text are empty. This
        // includes a null or unknown id, which yields no pooled message.
        if (TextUtils.isEmpty(mMsgTitle) && (message == null || TextUtils.isEmpty(message.getMsg()))) {
            finish();
            return;
        } else {
            handleMsg(msgID, message);
        }
    }

    private void handleMsg(final String msgID, PushMessageInfo message) {
        if (mNotifyType == NOTIFY_TYPE_STATUS || mNotifyType == NOTIFY_TYPE_SCREEN) {
            jumpPage(msgID);
            return;
        }
        sendDialog(msgID, message);
    }

    private void sendDialog(final String msgID, PushMessageInfo message) {
        if (mMsgCount < 3) {
            mMsgCount++;
            EAlertUtils.showSimpleDialog(mMsgTitle, message != null ? message.getMsg() : null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jumpPage(msgID);
                }
            });
        }
    }

    private void jumpPage(String msgID) {
        // If the message is missing from the pool, the count is unchanged and the activity stays
        // open. In status or screen mode no dialog raised the count, so it goes from 0 to -1 and
        // the activity finishes.
        if (PushMessagePool.getInstance().getMessage(msgID) != null) {
            PushMessagePool.getInstance().setOpenMessage(msgID);
            mMsgCount--;
            if (mMsgCount <= 0) {
                finish();
            }
        }
    }
}
