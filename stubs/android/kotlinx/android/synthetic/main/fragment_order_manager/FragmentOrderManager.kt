// Stand-in for the Kotlin Android Extensions synthetic accessors of layout fragment_order_manager
package kotlinx.android.synthetic.main.fragment_order_manager

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valvaren.leader.qking.R

/**
 * Without a view this throws; Android Extensions yields null instead.
 */
val Fragment.rv_manager_order: RecyclerView get() = requireView().findViewById(R.id.rv_manager_order)
val Fragment.sr_order_manager: SmartRefreshLayout get() = requireView().findViewById(R.id.sr_order_manager)
val Fragment.tv_no_order: TextView get() = requireView().findViewById(R.id.tv_no_order)
