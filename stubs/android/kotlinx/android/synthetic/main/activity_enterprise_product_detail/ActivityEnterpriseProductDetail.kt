// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_enterprise_product_detail
package kotlinx.android.synthetic.main.activity_enterprise_product_detail

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valvaren.leader.qking.R

/**
 * Looked up on every access; Android Extensions caches found views.
 */
val Activity.enterprise_product_add_shopping_cart: TextView get() = findViewById(R.id.enterprise_product_add_shopping_cart)
val Activity.enterprise_product_shopping_cart_layout: LinearLayout get() = findViewById(R.id.enterprise_product_shopping_cart_layout)
val Activity.toolbar_back: ImageView get() = findViewById(R.id.toolbar_back)
