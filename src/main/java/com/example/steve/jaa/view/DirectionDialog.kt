/*
 * Shows two buttons for the rotation direction and hands the tapped one to the listener, together
 * with this dialog so the listener can close it. A tap never dismisses the dialog here.
 */
package com.example.steve.jaa.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.example.steve.roulette.R
import com.example.steve.roulette.Roulette

class DirectionDialog(
    context: Context,
    private val listener: OnDirectionSelectedListener?
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_direction)

        (findViewById(R.id.clockwise_button) as Button).setOnClickListener {
            // With a null listener both buttons do nothing, and the dialog stays open either way.
            listener?.onDirectionSelected(this@DirectionDialog, Roulette.Direction.CLOCKWISE)
        }
        (findViewById(R.id.anti_clockwise_button) as Button).setOnClickListener {
            listener?.onDirectionSelected(this@DirectionDialog, Roulette.Direction.COUNTER_CLOCKWISE)
        }
    }

    interface OnDirectionSelectedListener {
        fun onDirectionSelected(dialog: DirectionDialog, direction: Roulette.Direction)
    }
}
