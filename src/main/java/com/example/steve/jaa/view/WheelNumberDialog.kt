/*
 * Shows a dialog with a grid of roulette numbers and reports the tapped number to an optional
 * listener. NumberAdapter uses each number as its own item id, and the click handler passes that
 * id on rather than the grid position. The title can be set before or after the content view
 * exists: setTitle caches it and onCreate applies the cached value.
 */
package com.example.steve.jaa.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView
import com.example.steve.roulette.R
import com.example.steve.roulette.Roulette

class WheelNumberDialog(
    context: Context,
    private val allowExtra: Boolean,
    private val listener: OnNumberSelectedListener?
) : Dialog(context) {

    /**
     * Cached because setTitle may run before onCreate, when the title view cannot be found yet.
     */
    private var title: CharSequence? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_enter_wheel_number)

        title?.let {
            (findViewById(R.id.title) as TextView).text = it
        }

        // Numbers 1..36, then 0, then optionally 37
        val numbers = (1..36).toMutableList()
            .also {
                it.add(0)
                if (allowExtra) {
                    it.add(37)
                }
            }
            .toIntArray()

        (findViewById(R.id.numbersGridView) as GridView).adapter =
            NumberAdapter(context, numbers)

        (findViewById(R.id.numbersGridView) as GridView).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                listener?.onNumberSelected(this@WheelNumberDialog, id.toInt())
            }
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        this.title = title
        (findViewById(R.id.title) as TextView?)?.text = title
    }

    interface OnNumberSelectedListener {
        fun onNumberSelected(dialog: WheelNumberDialog, number: Int)
    }

    private class NumberAdapter(context: Context, private val numbers: IntArray) :
        BaseAdapter() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getCount(): Int {
            return numbers.size
        }

        override fun getItem(position: Int): Any {
            return numbers[position]
        }

        /**
         * Returning the number as the id is what lets the click handler read the selected number
         * straight from the id.
         */
        override fun getItemId(position: Int): Long {
            return numbers[position].toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses a recycled cell when the grid offers one and only inflates a new one
            // otherwise.
            val view =
                convertView ?: inflater.inflate(R.layout.item_enter_wheel_number, parent, false)
            (view.findViewById(R.id.textView) as TextView).text = Roulette.formatNumber(numbers[position])
            return view
        }
    }
}
