// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_enterprise_shop
package kotlinx.android.synthetic.main.activity_enterprise_shop

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valvaren.leader.qking.R

/**
 * Each access calls findViewById again; Android Extensions instead caches found views per
 * Activity.
 */
val Activity.enterprise_shop_name: TextView get() = findViewById(R.id.enterprise_shop_name)
val Activity.enterprise_shop_no_data_layout: FrameLayout get() = findViewById(R.id.enterprise_shop_no_data_layout)
val Activity.enterprise_shop_rcv: RecyclerView get() = findViewById(R.id.enterprise_shop_rcv)
val Activity.enterprise_shop_refresh: SmartRefreshLayout get() = findViewById(R.id.enterprise_shop_refresh)
val Activity.enterprise_shop_shopping_cart_layout: FrameLayout get() = findViewById(R.id.enterprise_shop_shopping_cart_layout)
val Activity.toolbar_back: ImageView get() = findViewById(R.id.toolbar_back)
