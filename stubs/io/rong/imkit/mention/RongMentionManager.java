// Stand-in for the RongCloud IM kit's mention manager (io.rong.imkit.mention.RongMentionManager):
// keeps the app's @-input hook, and puts a picked member's "@name " into the text box of the
// conversation screen that is open.
package io.rong.imkit.mention;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import io.rong.imlib.model.UserInfo;

public class RongMentionManager {

    private static final RongMentionManager INSTANCE = new RongMentionManager();

    private IMentionedInputListener mentionedInputListener;
    private EditText input;

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        mentionedInputListener = listener;
    }

    public IMentionedInputListener getMentionedInputListener() {
        return mentionedInputListener;
    }

    /** The conversation screen's text box while it exists, else null. */
    public void setInput(EditText input) {
        this.input = input;
    }

    public EditText getInput() {
        return input;
    }

    /** Adds "@name " at the cursor of the conversation's text box (after an "@" just typed there). */
    public void mentionMember(UserInfo userInfo) {
        if (input == null) {
            return;
        }
        String name = TextUtils.isEmpty(userInfo.getName()) ? userInfo.getUserId() : userInfo.getName();
        Editable text = input.getText();
        int cursor = Math.max(input.getSelectionStart(), 0);
        boolean atTyped = cursor > 0 && text.charAt(cursor - 1) == '@';
        // This stub only inserts the text, while RongCloud's manager also keeps the picked member
        // so that the message sent from the box carries who was mentioned.
        text.insert(cursor, (atTyped ? "" : "@") + name + " ");
    }
}
