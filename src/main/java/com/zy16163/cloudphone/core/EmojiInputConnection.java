/*
 * Wraps an InputConnection for a TextView so that deleting text around the cursor can go through
 * EmojiCompat. On construction the helper lets EmojiCompat, when it is configured, update the
 * EditorInfo. Each delete call first asks the helper to handle the deletion against the view's
 * editable text. It falls back to the wrapped connection only when the helper returns false. The
 * four-argument constructor accepts any EmojiHelper in place of the default.
 */
package com.zy16163.cloudphone.core;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

final class EmojiInputConnection extends InputConnectionWrapper {
    private final TextView textView;
    private final EmojiHelper emojiHelper;

    EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo) {
        this(textView, inputConnection, editorInfo, new EmojiHelper());
    }

    EmojiInputConnection(
            TextView textView,
            InputConnection inputConnection,
            EditorInfo editorInfo,
            EmojiHelper emojiHelper) {
        // The false flag marks the wrapper as not mutable, so its target cannot later be swapped
        // with setTarget.
        super(inputConnection, false);
        this.textView = textView;
        this.emojiHelper = emojiHelper;
        emojiHelper.initEmoji(editorInfo);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return emojiHelper
                .deleteSurrounding(this, getEditableText(), beforeLength, afterLength, false)
                || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return emojiHelper
                .deleteSurrounding(this, getEditableText(), beforeLength, afterLength, true)
                || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    private Editable getEditableText() {
        return textView.getEditableText();
    }

    public static class EmojiHelper {

        public void initEmoji(EditorInfo editorInfo) {
            // Skips the update when EmojiCompat was never configured, because EmojiCompat.get()
            // throws in that state.
            if (EmojiCompat.isConfigured()) {
                EmojiCompat.get().updateEditorInfo(editorInfo);
            }
        }

        public boolean deleteSurrounding(
                InputConnection inputConnection,
                Editable editable,
                int beforeLength,
                int afterLength,
                boolean isCodePoint) {
            // Returns false when EmojiCompat does not take the deletion, which sends the caller to
            // the plain wrapped delete.
            return EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, beforeLength, afterLength, isCodePoint);
        }
    }
}
