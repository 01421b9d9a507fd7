// Stand-in for Matisse (com.zhihu.matisse.Matisse): forResult() opens Android's image picker
// (ACTION_GET_CONTENT for the chosen image types, several at once when more than one may be
// selected) and obtainResult() reads the picked URIs from the result. The grid, theme, engine
// and capture settings belong to Matisse's own picker screen and have no part in Android's.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /**
     * Reads the ClipData items, or else the single data URI, rather than the selection extra that
     * Matisse's own screen returns; the list is empty when neither is set.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> result = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    result.add(uri);
                }
            }
        } else if (data.getData() != null) {
            result.add(data.getData());
        }
        return result;
    }

    public static final class SelectionCreator {
        private final Matisse mMatisse;
        private final Set<MimeType> mMimeTypes;
        private int mMaxSelectable = 1;
        private boolean mCountable;
        private int mGridExpectedSize;
        private int mOrientation;
        private float mThumbnailScale;
        private int mThemeId;
        private ImageEngine mImageEngine;
        private boolean mCapture;
        private CaptureStrategy mCaptureStrategy;

        SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
            mMatisse = matisse;
            mMimeTypes = mimeTypes;
        }

        /**
         * Stored only; Android's picker shows no numbered checks, unlike Matisse.
         */
        public SelectionCreator countable(boolean countable) {
            mCountable = countable;
            return this;
        }

        public SelectionCreator maxSelectable(int maxSelectable) {
            mMaxSelectable = maxSelectable;
            return this;
        }

        public SelectionCreator gridExpectedSize(int size) {
            mGridExpectedSize = size;
            return this;
        }

        /**
         * Stored only; Android's picker does not lock its orientation, unlike Matisse.
         */
        public SelectionCreator restrictOrientation(int orientation) {
            mOrientation = orientation;
            return this;
        }

        public SelectionCreator thumbnailScale(float scale) {
            mThumbnailScale = scale;
            return this;
        }

        public SelectionCreator theme(int themeId) {
            mThemeId = themeId;
            return this;
        }

        public SelectionCreator imageEngine(ImageEngine imageEngine) {
            mImageEngine = imageEngine;
            return this;
        }

        public SelectionCreator capture(boolean enable) {
            mCapture = enable;
            return this;
        }

        public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
            mCaptureStrategy = captureStrategy;
            return this;
        }

        public void forResult(int requestCode) {
            String[] types = new String[mMimeTypes.size()];
            int i = 0;
            for (MimeType type : mMimeTypes) {
                types[i++] = type.toString();
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            // Only switches between one and several picks; unlike Matisse, nothing caps the count
            // at maxSelectable, so more images may come back.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectable > 1);
            mMatisse.mActivity.startActivityForResult(intent, requestCode);
        }
    }
}
