// Stand-in for the Facebook SDK: only the members that FacebookManager calls.
// Starts the game-request screen with the title, message, recipients and filter as extras;
// success carries the "request_id" and the "recipients".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final int REQUEST_CODE = 64213;
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected Intent createIntent(GameRequestContent content) {
        // The content goes into the intent unchecked; the SDK validates game-request content
        // before it shows the dialog and throws on invalid content.
        Intent intent = new Intent(ACTION_GAME_REQUEST)
                .putExtra("title", content.getTitle())
                .putExtra("message", content.getMessage());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra("recipients", new ArrayList<>(content.getRecipients()));
        }
        if (content.getFilters() != null) {
            intent.putExtra("filters", content.getFilters().name());
        }
        return intent;
    }

    @Override
    protected Result createResult(Intent data) {
        ArrayList<String> recipients = data.getStringArrayListExtra("recipients");
        return new Result(data.getStringExtra("request_id"), recipients == null ? new ArrayList<>() : recipients);
    }
}
