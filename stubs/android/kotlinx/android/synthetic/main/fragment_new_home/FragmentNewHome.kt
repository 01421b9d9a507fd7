// Stand-in for the Kotlin Android Extensions synthetic accessors of layout fragment_new_home
package kotlinx.android.synthetic.main.fragment_new_home

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.XBanner
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.tablayout.SlidingTabLayout

/**
 * requireView() throws without a view; Android Extensions yields null then and caches found views.
 */
val Fragment.home_banner: XBanner get() = requireView().findViewById(R.id.home_banner)
val Fragment.home_tab: SlidingTabLayout get() = requireView().findViewById(R.id.home_tab)
val Fragment.home_viewpager: ViewPager get() = requireView().findViewById(R.id.home_viewpager)
val Fragment.ll_content: LinearLayout get() = requireView().findViewById(R.id.ll_content)
val Fragment.view_domain_scan: View get() = requireView().findViewById(R.id.view_domain_scan)
val Fragment.view_domain_search: View get() = requireView().findViewById(R.id.view_domain_search)
val Fragment.view_domain_send: View get() = requireView().findViewById(R.id.view_domain_send)
