package com.zaltedex.rp_exam

import com.zaltedex.rp_exam.blogs.Blog
import com.google.common.reflect.TypeToken

// Type token for a list of blogs
class BlogListTypeToken : TypeToken<MutableList<Blog>>()
