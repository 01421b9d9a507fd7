// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_enterprise_card
package kotlinx.android.synthetic.main.activity_enterprise_card

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvaren.leader.qking.R

/**
 * Every access runs findViewById again, unlike Kotlin Android Extensions, which caches the views
 * it finds per Activity.
 */
val Activity.enterprise_card_btn: View get() = findViewById(R.id.enterprise_card_btn)
val Activity.enterprise_card_display: View get() = findViewById(R.id.enterprise_card_display)
val Activity.enterprise_card_email: View get() = findViewById(R.id.enterprise_card_email)
val Activity.enterprise_card_home: View get() = findViewById(R.id.enterprise_card_home)
val Activity.enterprise_card_scroll: ScrollView get() = findViewById(R.id.enterprise_card_scroll)
val Activity.enterprise_card_shop: RecyclerView get() = findViewById(R.id.enterprise_card_shop)
val Activity.enterprise_card_shop_title: TextView get() = findViewById(R.id.enterprise_card_shop_title)
val Activity.enterprise_card_sp: View get() = findViewById(R.id.enterprise_card_sp)
val Activity.enterprise_card_tell: View get() = findViewById(R.id.enterprise_card_tell)
val Activity.enterprise_news3: View get() = findViewById(R.id.enterprise_news3)
val Activity.enterprise_product: View get() = findViewById(R.id.enterprise_product)
val Activity.item_desc: TextView get() = findViewById(R.id.item_desc)
val Activity.item_email: TextView get() = findViewById(R.id.item_email)
val Activity.item_icon: ImageView get() = findViewById(R.id.item_icon)
val Activity.item_location: TextView get() = findViewById(R.id.item_location)
val Activity.item_name: TextView get() = findViewById(R.id.item_name)
val Activity.item_net: TextView get() = findViewById(R.id.item_net)
val Activity.item_phone: TextView get() = findViewById(R.id.item_phone)
val Activity.toolbar_back: ImageView get() = findViewById(R.id.toolbar_back)
