/*
 * Turns a list of Blog items into list_single2 rows that show only the title, and passes the
 * tapped Blog to the BlogClickHandler. The adapter keeps the exact list reference it is given. The
 * owner can therefore change that list in place and then notify the adapter.
 */
package com.zaltedex.rp_exam.blogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.blog.BlogClickHandler
import com.zaltedex.rp_exam.R

class BlogAdapter(private val blogs: List<Blog>,val clickListener: BlogClickHandler) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_single2, parent,false)
        return BlogViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Get the current blog
        val data = blogs[position]

        (holder as BlogViewHolder).titleTextView.text = data.title



    }

    override fun getItemCount(): Int {
        return blogs.size
    }

    inner class BlogViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.title)
        init {
            view.setOnClickListener {
                // Reads the blog at tap time from the holder's current position, so the tap
                // reflects the list's contents at that moment.
                clickListener.onClick(blogs[adapterPosition])
            }
        }
    }
}
