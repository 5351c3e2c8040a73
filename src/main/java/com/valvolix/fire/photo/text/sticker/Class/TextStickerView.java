/*
 * Adapts a TextOperationListener onto the base StickerOperationListener, so selection, deletion
 * and raising all run through StickerView's touch handling unchanged.
 */
package com.valvolix.fire.photo.text.sticker.Class;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A StickerView that holds a bitmap of rendered text. It differs only in its listener type, which
 * is adapted onto StickerView's listener.
 */
public class TextStickerView extends StickerView {

    public interface TextOperationListener {
        void onDelete();

        void onEdit(TextStickerView textStickerView);

        void onTop(TextStickerView textStickerView);
    }

    public TextStickerView(Context context) {
        super(context);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The parameter type differs from the base method's, so this overloads it rather than
     * overriding it; the wrapper replaces any earlier listener.
     */
    public void setOperationListener(final TextOperationListener listener) {
        setOperationListener(new StickerOperationListener() {
            @Override
            public void onDelete() {
                listener.onDelete();
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // The cast holds because StickerView passes itself, which here is this
                // TextStickerView.
                listener.onEdit((TextStickerView) stickerView);
            }

            @Override
            public void onTop(StickerView stickerView) {
                listener.onTop((TextStickerView) stickerView);
            }
        });
    }
}
