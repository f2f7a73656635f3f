/*
 * Holds one user's profile as fifteen strings. It is Serializable and marked @Keep so code
 * shrinking leaves it intact.
 */
package com.zaltedex.rp_exam

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class UserInfo(
    val _id: String,
    val name: String,
    val email: String,
    val uid: String,
    val photo: String,
    val dated: String,
    val username: String,
    val phone: String,
    val district: String,
    val coaching: String,
    val kshetra: String,
    val referral: String,
    val rollnum: String,
    val passinfo: String,
    val appcredit: String
): Serializable
