/*
 * The init block finds the three NumberPickers in the pop_area_select layout and fills them with
 * the first province, its first city and that city's districts, then wires the listeners. Every
 * refill goes through setValues, which also turns the wheel back to index 0. Nothing is picked
 * until confirm, which reads the three wheel values back into the nested PROVINCES data.
 */
package com.valvaren.leader.views.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.valvaren.leader.qking.R
import razerdp.basepopup.BasePopupWindow

/**
 * Province / city / district picker shown from the bottom: three wheels, the city wheel follows
 * the province and the district wheel the city. Confirm hands the three choices to selected and
 * closes; cancel only closes.
 */
class AreaSelectPop(context: Activity, selected: (pro: Province?, city: City?, area: Area?) -> Unit) : BasePopupWindow(context) {

    class Province(val provinceName: String?, val cities: List<City>)
    class City(val cityName: String?, val areas: List<Area>)
    class Area(val areaName: String?)

    init {
        popupGravity = Gravity.BOTTOM
        isOutSideDismiss = true
        isOutSideTouchable = false
        isBackPressEnable = true
        backgroundColor = Color.parseColor("#aa000000")
        val npProvince: NumberPicker = findViewById(R.id.np_province)
        val npCity: NumberPicker = findViewById(R.id.np_city)
        val npArea: NumberPicker = findViewById(R.id.np_area)
        val tvCancel: TextView = findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = findViewById(R.id.tv_confirm)

        setValues(npProvince, PROVINCES.map { it.provinceName })
        setValues(npCity, PROVINCES[0].cities.map { it.cityName })
        setValues(npArea, PROVINCES[0].cities[0].areas.map { it.areaName })
        /**
         * Changing province refills both lower wheels at index 0, so choosing 广东省 shows 广州市 with
         * 天河区 and 越秀区.
         */
        npProvince.setOnValueChangedListener { _, _, newVal ->
            val cities = PROVINCES[newVal].cities
            setValues(npCity, cities.map { it.cityName })
            setValues(npArea, cities[0].areas.map { it.areaName })
        }
        /**
         * The province wheel's current value says which province's city list newVal indexes.
         */
        npCity.setOnValueChangedListener { _, _, newVal ->
            setValues(npArea, PROVINCES[npProvince.value].cities[newVal].areas.map { it.areaName })
        }

        tvCancel.setOnClickListener { dismiss() }
        /**
         * Each index read here points into the lists last given to the wheels, so the three
         * objects passed on come straight from PROVINCES and are not null.
         */
        tvConfirm.setOnClickListener {
            val pro = PROVINCES[npProvince.value]
            val city = pro.cities[npCity.value]
            selected(pro, city, city.areas[npArea.value])
            dismiss()
        }
    }

    /** Puts names on the wheel and turns it back to the first one. */
    private fun setValues(picker: NumberPicker, names: List<String?>) {
        // the old names must go before the range shrinks below their count
        picker.displayedValues = null
        picker.minValue = 0
        // One step per name, from 0 to size - 1.
        picker.maxValue = names.size - 1
        picker.displayedValues = names.toTypedArray()
        picker.value = 0
        // The wheel stops at the first and last names instead of cycling.
        picker.wrapSelectorWheel = false
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_area_select)
    }

    companion object {
        /**
         * Every province has at least one city and every city at least one district, which the [0]
         * lookups in init and in the province listener rely on.
         */
        private val PROVINCES = listOf(
                Province("北京市", listOf(
                        City("北京市", listOf(Area("东城区"), Area("西城区"), Area("朝阳区"), Area("海淀区"))))),
                Province("上海市", listOf(
                        City("上海市", listOf(Area("黄浦区"), Area("徐汇区"), Area("浦东新区"))))),
                Province("广东省", listOf(
                        City("广州市", listOf(Area("天河区"), Area("越秀区"))),
                        City("深圳市", listOf(Area("福田区"), Area("南山区")))))
        )
    }
}
