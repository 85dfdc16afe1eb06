/*
 * Adapts a Kotlin lambda to DialogInterface.OnClickListener, passing the dialog and index through
 * unchanged.
 */
package com.evnedor.wificam.ui.activity

import android.content.DialogInterface

class DialogClickListener(private val function: (DialogInterface, Int) -> Unit) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        function(di, i)
    }
}
