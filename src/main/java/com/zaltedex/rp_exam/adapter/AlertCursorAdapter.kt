/*
 * Fills each alert list row from the current cursor row. The title, message, dated and link
 * columns go into the matching TextViews, and the link view is hidden when its text is empty.
 */
package com.zaltedex.rp_exam.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.view.View
import android.widget.TextView

import androidx.cursoradapter.widget.ResourceCursorAdapter

import com.zaltedex.rp_exam.R

class AlertCursorAdapter(context: Context?, layout: Int, c: Cursor?, flags: Int) :
    ResourceCursorAdapter(context, layout, c, flags) {
    /**
     * Range lint is suppressed because getColumnIndex can return -1, so the query feeding this
     * adapter must supply all four named columns.
     */
    @SuppressLint("Range")
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // Find fields to populate in inflated template

        val dated = view.findViewById<TextView>(R.id.dated)
        val title = view.findViewById<TextView>(R.id.title)
        val message = view.findViewById<TextView>(R.id.message)
        val link = view.findViewById<TextView>(R.id.link)


        title.setText(cursor.getString(cursor.getColumnIndex("title")))
        message.setText(cursor.getString(cursor.getColumnIndex("message")))
        dated.setText(cursor.getString(cursor.getColumnIndex("dated")))
        val linkText = cursor.getString(cursor.getColumnIndex("link"))
        link.setText(linkText)
        // Visibility is set in both branches because the adapter reuses row views, so a link
        // hidden for an earlier row must be shown again here.
        if (linkText!!.isEmpty())
            link.visibility = android.view.View.GONE
        else link.visibility = android.view.View.VISIBLE
    }
}
