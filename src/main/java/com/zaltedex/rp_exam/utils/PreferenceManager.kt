/*
 * Declares an empty singleton object that has no members.
 */
package com.zaltedex.rp_exam.utils

object PreferenceManager
