/*
 * Shows a bottom popup with three actions: take a photo, pick images from the gallery, or cancel.
 * Each picker action sets up PictureSelector according to the SelectType chosen at construction.
 * When images come back, the popup dismisses itself, setValuePath rewrites each item's
 * compressPath in place, and then the same list goes to selectComplete. maxSelect is shared state:
 * showPopupWindowWithSelect sets it, and the gallery handlers read it only when the button is
 * tapped. Picker cancellation does nothing, so the popup stays on screen.
 */
package com.valvaren.leader.views.dialog

import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valvaren.leader.ext.screenWidth
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import razerdp.basepopup.BasePopupWindow

/**
 * selectComplete receives the list after setValuePath has mutated it, so callers should read
 * compressPath as the final file path. maxSelect defaults to 9 and only matters for the MUT_SELECT
 * and WITH_CROP gallery routes.
 */
class SelectPicBottomDialogNew(private val context: FragmentActivity, val type: SelectType, selectComplete: (result : List<LocalMedia>?) -> Unit, private var maxSelect : Int = 9) : BasePopupWindow(context) {

    init {
        // The popup is anchored to the bottom and spans the full screen width. A tap outside or
        // the back key closes it, and the area behind it is dimmed with a translucent black.
        popupGravity = Gravity.BOTTOM
        setBackground(0)
        width = context.screenWidth
        isOutSideDismiss = true
        setOutSideTouchable(false)
        isBackPressEnable = true
        setBackgroundColor(Color.parseColor("#aa000000"))



        // These three views come from the pop_select_pic layout returned by onCreateContentView.
        val photoTaking = findViewById<TextView>(R.id.tv_capture_pop_select_pic)
        val fromCamera = findViewById<TextView>(R.id.tv_from_album_pop_select_pic)
        val cancelTaking = findViewById<TextView>(R.id.tv_cancel_pop_select_pic)
        photoTaking.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Camera capture allows cropping only when type is WITH_CROP; for MUT_SELECT and
                // NO_CROP the shot is returned uncropped. The 1000 by 1000 ratio starts the crop
                // box as a square.
                PictureSelector.create(context)
                        .openCamera(PictureMimeType.ofImage())
                        .isCompress(true)
                        .withAspectRatio(1000,1000)
                        .cutOutQuality(100)
                        .freeStyleCropEnabled(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .freeStyleCropEnabled(!(type == SelectType.MUT_SELECT || type == SelectType.NO_CROP))
                        .isEnableCrop(!(type == SelectType.MUT_SELECT || type == SelectType.NO_CROP))
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            // Dismissing first, then normalizing paths, means the callback always
                            // sees rewritten compressPath values.
                            override fun onResult(result: MutableList<LocalMedia>?) {
                                dismiss()
                                setValuePath(result)
                                selectComplete(result)
                            }

                            // Backing out of the picker leaves this popup open, so the user can
                            // choose another action.
                            override fun onCancel() {
                            }
                        })
            }

        })

        fromCamera.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // Each branch opens the gallery differently. None of them filters by file size
                // except through compression, which skips images under 100 KB.
                when(type){
                    SelectType.MUT_SELECT -> {
                        // Multi-select returns up to maxSelect images without cropping.
                        PictureSelector.create(context)
                                .openGallery(PictureMimeType.ofImage())
                                .isEnableCrop(false)
                                .isCompress(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .maxSelectNum(maxSelect)
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .forResult(object : OnResultCallbackListener<LocalMedia> {
                                    override fun onResult(result: MutableList<LocalMedia>) {
                                        dismiss()
                                        setValuePath(result)
                                        selectComplete(result)
                                    }

                                    override fun onCancel() {

                                    }

                                })
                    }

                    // Each picked image goes through the crop screen, starting from a square
                    // ratio, and up to maxSelect images can be chosen.
                    SelectType.WITH_CROP -> {
                        PictureSelector.create(context)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())
                                .isEnableCrop(true)
                                .withAspectRatio(1000,1000)
                                .cutOutQuality(100)
                                .freeStyleCropEnabled(true)
                                .isCompress(true)
                                .maxSelectNum(maxSelect)
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .forResult(object : OnResultCallbackListener<LocalMedia>{
                                    override fun onResult(result: MutableList<LocalMedia>) {
                                        dismiss()
                                        setValuePath(result)
                                        selectComplete(result)

                                    }

                                    override fun onCancel() {

                                    }
                                })
                    }

                    // This branch always limits the pick to one image, whatever maxSelect holds.
                    SelectType.NO_CROP -> {

                        PictureSelector.create(context)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())
                                .isEnableCrop(false)
                                .isCompress(true)
                                .maxSelectNum(1)
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .forResult(object : OnResultCallbackListener<LocalMedia>{
                                    override fun onResult(result: MutableList<LocalMedia>) {
                                        dismiss()
                                        setValuePath(result)
                                        selectComplete(result)

                                    }
                                    override fun onCancel() {

                                    }
                                })
                    }

                }
            }

        })

        // Cancel closes the popup without calling selectComplete.
        cancelTaking.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })


    }

    private fun setValuePathCut(result: List<LocalMedia?>?) {
        if (result != null) {
            for (media in result) {

                if (media?.compressPath.isNullOrEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        media?.compressPath = media?.cutPath

                    } else {
                        media?.compressPath = media?.cutPath

                    }

                } else {

                    if (media?.compressPath!!.startsWith("content")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            media.compressPath = media.androidQToPath

                        } else {

                            media.compressPath = media.realPath

                        }

                    }
                }
            }
        }



    }

    fun setValuePath(result: List<LocalMedia?>?) {
        if (result != null) {
            for (media in result) {

                if (media?.compressPath.isNullOrEmpty()) {
                    // A crop marked as done but with an empty cutPath falls through to the
                    // platform-dependent path below.
                    if (media?.isCut!!){
                        // A cropped image with a crop path uses that path directly
                        if (!media.cutPath.isNullOrEmpty()){
                            media.compressPath = media.cutPath
                            continue
                        }
                    }
                    // Without a compressed or cropped file, the original image path is used
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        media.compressPath = media.androidQToPath

                    } else {

                        media.compressPath = media.realPath

                    }

                } else {

                    // Cropping takes precedence even when compression already produced a path, so
                    // the cut file replaces it.
                    if (media?.isCut!!){
                        if (!media.cutPath.isNullOrEmpty()){
                            media.compressPath = media.cutPath
                            continue
                        }
                    }

                    // Only content URIs are swapped for a file path; a compressPath that is
                    // already a plain file path is kept as is.
                    if (media?.compressPath!!.startsWith("content")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            media.compressPath = media.androidQToPath

                        } else {

                            media.compressPath = media.realPath

                        }

                    }
                }
            }
        }
    }

    /**
     * The popup's content view is inflated from the same layout that the init block searches for
     * its three buttons.
     */
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_select_pic)
    }

    /**
     * Updates the selection limit before showing, so the next gallery pick uses the new value.
     */
    fun showPopupWindowWithSelect(maxSelect: Int){
        setMaxSelect(maxSelect)
        showPopupWindow()
    }


    private fun setMaxSelect(maxSelect: Int) {
        this.maxSelect = maxSelect
    }

    /**
     * NO_CROP gives one uncropped gallery image, WITH_CROP gives cropped gallery images, and
     * MUT_SELECT gives several uncropped gallery images. Camera capture crops only for WITH_CROP.
     */
    enum class SelectType{
        NO_CROP,
        WITH_CROP,
        MUT_SELECT
    }



}
