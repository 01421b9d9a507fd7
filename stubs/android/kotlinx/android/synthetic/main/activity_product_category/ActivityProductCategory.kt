// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_product_category
package kotlinx.android.synthetic.main.activity_product_category

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvaren.leader.qking.R

val Activity.rv_prd_category: RecyclerView get() = findViewById(R.id.rv_prd_category)
val Activity.toolbar_back: ImageView get() = findViewById(R.id.toolbar_back)
val Activity.toolbar_menu: TextView get() = findViewById(R.id.toolbar_menu)
