/*
 * Turns a tapped Blog into an explicit intent for BlogActivity, copying six of its fields as
 * extras, and starts it from the list screen it holds.
 */
package app.blog;

import android.content.Intent;

import com.zaltedex.rp_exam.blogs.Blog;
import com.zaltedex.rp_exam.blogs.BlogActivity;
import com.zaltedex.rp_exam.blogs.BlogsActivity;

/**
 * Opens the tapped blog post in BlogActivity, with the extras that screen reads.
 */
public final class BlogClickHandler {
    public final BlogsActivity activity;

    public BlogClickHandler(BlogsActivity blogsActivity) {
        this.activity = blogsActivity;
    }

    public final void onClick(Blog blog) {
        Intent intent = new Intent(activity, BlogActivity.class);
        intent.putExtra("title", blog.getTitle());
        intent.putExtra("content", blog.getContent());
        intent.putExtra("link", blog.getLink());
        // BlogActivity receives the dated field under the key "date".
        intent.putExtra("date", blog.getDated());
        intent.putExtra("image", blog.getImg());
        intent.putExtra("status", blog.getStatus());
        activity.startActivity(intent);
    }
}
