/*
 * The header above the profile menu: the user's avatar, nickname and user id, taken from the
 * non-list fields of the "/userMainCenter" reply. upData with a null bean leaves the header empty.
 */
package com.auth.app16.sdk.donate.sub_page.profile

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.auth.app16.cores.utils.netUrl
import com.auth.app16.sdk.R

class ProfileHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val mAvatar: ImageView
    private val mNickname: TextView
    private val mUserId: TextView

    init {
        inflate(context, R.layout.app_16_profile_header_view, this)
        mAvatar = findViewById(R.id.mAvatar)
        mNickname = findViewById(R.id.mNickname)
        mUserId = findViewById(R.id.mUserId)
    }

    fun upData(bean: UserProfileBean?) {
        bean?.avatar?.takeIf { it.isNotEmpty() }?.let { mAvatar.netUrl(it) }
        mNickname.text = bean?.nickname.orEmpty()
        mUserId.text = bean?.userid?.let { context.getString(R.string.app_16_donate_user_id, it) }.orEmpty()
    }
}
