// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_push_product
package kotlinx.android.synthetic.main.activity_push_product

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valvaren.leader.qking.R

/**
 * findViewById runs on every access; Android Extensions caches found views.
 */
val Activity.et_name: EditText get() = findViewById(R.id.et_name)
val Activity.et_price: EditText get() = findViewById(R.id.et_price)
val Activity.iv_prd_detail: ImageView get() = findViewById(R.id.iv_prd_detail)
val Activity.reg_merchant_logo_iv: ImageView get() = findViewById(R.id.reg_merchant_logo_iv)
val Activity.toolbar_back: ImageView get() = findViewById(R.id.toolbar_back)
val Activity.toolbar_menu: TextView get() = findViewById(R.id.toolbar_menu)
val Activity.tv_type: TextView get() = findViewById(R.id.tv_type)
