// Stand-in for XRichText (com.sendtion.xrichtext.RichTextEditor): a scrolling column of text
// fields and images. insertImage() splits the focused text field at the cursor and puts the image
// between the two halves; buildEditData() returns the filled parts in order.
package com.sendtion.xrichtext;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RichTextEditor extends ScrollView {

    public interface OnDeleteImageListener {
        void onDeleteImage(String imagePath);
    }

    /** One part of the content: either text (inputStr) or an image file (imagePath). */
    public static class EditData {
        public String inputStr;
        public String imagePath;
    }

    private final LinearLayout mAllLayout;
    private EditText mLastFocusEdit;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAllLayout = new LinearLayout(context);
        mAllLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mAllLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLastFocusEdit = addEditText(0, "");
    }

    private EditText addEditText(int index, CharSequence text) {
        EditText edit = new EditText(getContext());
        edit.setBackground(null);
        edit.setText(text);
        edit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mLastFocusEdit = (EditText) v;
            }
        });
        mAllLayout.addView(edit, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /** Inserts the image file at the cursor of the text field last focused, scaled to width. */
    public void insertImage(String imagePath, int width) {
        Editable text = mLastFocusEdit.getText();
        int cursor = Math.max(0, mLastFocusEdit.getSelectionStart());
        CharSequence after = text.subSequence(cursor, text.length());
        text.delete(cursor, text.length());
        int index = mAllLayout.indexOfChild(mLastFocusEdit) + 1;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = 1;
        while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
        image.setTag(imagePath);
        mAllLayout.addView(image, index, new LinearLayout.LayoutParams(
                width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        EditText next = addEditText(index + 1, after);
        next.requestFocus();
        mLastFocusEdit = next;
    }

    /** The parts in order; text fields left empty are not parts. */
    public List<EditData> buildEditData() {
        List<EditData> dataList = new ArrayList<>();
        for (int i = 0; i < mAllLayout.getChildCount(); i++) {
            View child = mAllLayout.getChildAt(i);
            EditData data = new EditData();
            if (child instanceof EditText) {
                String text = ((EditText) child).getText().toString();
                if (text.isEmpty()) {
                    continue;
                }
                data.inputStr = text;
            } else {
                data.imagePath = (String) child.getTag();
            }
            dataList.add(data);
        }
        return dataList;
    }

    /** Removes every part, leaving one empty text field. */
    public void clearAllLayout() {
        mAllLayout.removeAllViews();
        mLastFocusEdit = addEditText(0, "");
    }
}
