// Stand-in for the Kotlin Android Extensions synthetic accessors of layout fragment_service
package kotlinx.android.synthetic.main.fragment_service

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.tablayout.SlidingTabLayout

/**
 * No view makes requireView() throw; Android Extensions yields null.
 */
val Fragment.iv_service_head: ImageView get() = requireView().findViewById(R.id.iv_service_head)
val Fragment.st_service: SlidingTabLayout get() = requireView().findViewById(R.id.st_service)
val Fragment.vp_service: ViewPager get() = requireView().findViewById(R.id.vp_service)
