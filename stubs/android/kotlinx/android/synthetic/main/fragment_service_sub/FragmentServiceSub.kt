// Stand-in for the Kotlin Android Extensions synthetic accessors of layout fragment_service_sub
package kotlinx.android.synthetic.main.fragment_service_sub

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valvaren.leader.qking.R

/**
 * Each property calls requireView() and findViewById anew on every access, while Android
 * Extensions caches found views per fragment; when the fragment has no view, requireView() throws
 * here where Android Extensions yields null.
 */
val Fragment.btn_share: View get() = requireView().findViewById(R.id.btn_share)
val Fragment.fl_shopping_cart: FrameLayout get() = requireView().findViewById(R.id.fl_shopping_cart)
val Fragment.item_enterprise_center_card_desc: TextView get() = requireView().findViewById(R.id.item_enterprise_center_card_desc)
val Fragment.item_enterprise_center_card_email: TextView get() = requireView().findViewById(R.id.item_enterprise_center_card_email)
val Fragment.item_enterprise_center_card_location: TextView get() = requireView().findViewById(R.id.item_enterprise_center_card_location)
val Fragment.item_enterprise_center_card_logo: ImageView get() = requireView().findViewById(R.id.item_enterprise_center_card_logo)
val Fragment.item_enterprise_center_card_name: TextView get() = requireView().findViewById(R.id.item_enterprise_center_card_name)
val Fragment.item_enterprise_center_card_net: TextView get() = requireView().findViewById(R.id.item_enterprise_center_card_net)
val Fragment.item_enterprise_center_card_phone: TextView get() = requireView().findViewById(R.id.item_enterprise_center_card_phone)
val Fragment.iv_vr_prd_img: ImageView get() = requireView().findViewById(R.id.iv_vr_prd_img)
val Fragment.ll_card_tab_after_sale: LinearLayout get() = requireView().findViewById(R.id.ll_card_tab_after_sale)
val Fragment.ll_card_tab_cloud_meeting: LinearLayout get() = requireView().findViewById(R.id.ll_card_tab_cloud_meeting)
val Fragment.ll_card_tab_display: LinearLayout get() = requireView().findViewById(R.id.ll_card_tab_display)
val Fragment.ll_card_tab_email: LinearLayout get() = requireView().findViewById(R.id.ll_card_tab_email)
val Fragment.ll_card_tab_home: LinearLayout get() = requireView().findViewById(R.id.ll_card_tab_home)
val Fragment.ll_card_tab_news: LinearLayout get() = requireView().findViewById(R.id.ll_card_tab_news)
val Fragment.ll_card_tab_product: LinearLayout get() = requireView().findViewById(R.id.ll_card_tab_product)
val Fragment.ll_card_tab_tel: LinearLayout get() = requireView().findViewById(R.id.ll_card_tab_tel)
val Fragment.ll_card_tab_vr: LinearLayout get() = requireView().findViewById(R.id.ll_card_tab_vr)
val Fragment.ll_card_tab_website: LinearLayout get() = requireView().findViewById(R.id.ll_card_tab_website)
val Fragment.ll_rbdl: LinearLayout get() = requireView().findViewById(R.id.ll_rbdl)
val Fragment.ll_video_service: LinearLayout get() = requireView().findViewById(R.id.ll_video_service)
val Fragment.ll_vr_prd: LinearLayout get() = requireView().findViewById(R.id.ll_vr_prd)
val Fragment.rv_mall: RecyclerView get() = requireView().findViewById(R.id.rv_mall)
val Fragment.rv_translate: RecyclerView get() = requireView().findViewById(R.id.rv_translate)
val Fragment.service_banner: ImageView get() = requireView().findViewById(R.id.service_banner)
val Fragment.tv_apply_visit: TextView get() = requireView().findViewById(R.id.tv_apply_visit)
val Fragment.tv_cy: TextView get() = requireView().findViewById(R.id.tv_cy)
val Fragment.tv_dl: TextView get() = requireView().findViewById(R.id.tv_dl)
val Fragment.tv_jd: TextView get() = requireView().findViewById(R.id.tv_jd)
val Fragment.tv_jj: TextView get() = requireView().findViewById(R.id.tv_jj)
val Fragment.tv_prd_name: TextView get() = requireView().findViewById(R.id.tv_prd_name)
val Fragment.tv_prd_name_jp: TextView get() = requireView().findViewById(R.id.tv_prd_name_jp)
val Fragment.tv_rw: TextView get() = requireView().findViewById(R.id.tv_rw)
val Fragment.tv_sqbf1: TextView get() = requireView().findViewById(R.id.tv_sqbf1)
val Fragment.qyjyznch: ImageView get() = requireView().findViewById(R.id.qyjyznch)
val Fragment.bdtzfw: ImageView get() = requireView().findViewById(R.id.bdtzfw)
