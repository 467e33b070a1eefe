/*
 * Floating icon view that picks its drawable from the side it sits on, the vip and yz values and a
 * first flag, and shows a back view while pressed. Callers feed state through onInvalidate and
 * setIcon, and both store it in shared fields so later calls redraw with everything remembered.
 * clickFloat forwards taps to the ClickFloat listener. readIcon exposes the mReadIcon view so the
 * owner can change it.
 */
package com.auth.app16.sdk.floats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.auth.app16.cores.tins_context.TinsContext
import com.auth.app16.sdk.R

class TinIconFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TinFloatView(context, attrs, defStyleAttr) {
    fun interface ClickFloat {
        fun onClick()
    }

    private val sevenPlayIv: ImageView
    private val sevenPlayBack: View
    private val mReadIcon: View
    private var vip = 0
    private var yz = 0
    private var isBlack = false
    private var isFirst = false
    /**
     * Only onInvalidate changes this; until it runs, setIcon uses the right-side drawables.
     */
    private var isLeft = false
    private var mViewWidth = 0
    var clickFloat: ClickFloat? = null


    init {
        inflate(context, R.layout.app_16_floating_view, this)
        sevenPlayIv = findViewById(R.id.img_f_iv)
        sevenPlayBack = findViewById(R.id.v_back)
        mReadIcon = findViewById(R.id.mReadIcon)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
    }

    override fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {
        this.isLeft = isOnLeft
        // Only isBlack is passed, so vip, yz and isFirst keep their stored values while the side
        // and pressed state change.
        setIcon(isBlack = isActionDown)
    }

    override fun clickFloat() {
        super.clickFloat()
        if (clickFloat != null) {
            clickFloat!!.onClick()
        }
    }

    fun readIcon(): View {
        return mReadIcon
    }

    /**
     * Each parameter defaults to its stored field, so a caller can change one attribute and keep
     * the rest; all four are written back before the image is chosen.
     */
    fun setIcon(
        vip: Int = this.vip,
        yz: Int = this.yz,
        isBlack: Boolean = this.isBlack,
        isFirst: Boolean = this.isFirst
    ) {
        this.vip = vip
        this.yz = yz
        this.isBlack = isBlack
        this.isFirst = isFirst
        // Either value above zero counts: vip 0 and yz 2 give hasVip true, while zeros or
        // negatives in both give false.
        val hasVip = vip > 0 || yz > 0
        val img = if (isLeft) {
            if (isFirst) {
                if (hasVip) {
                    ContextCompat.getDrawable(TinsContext.getContext(), R.drawable.btn_float_s_left_nor_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(TinsContext.getContext(), R.drawable.btn_float_s_left_hg_v)
                }
            } else {
                if (hasVip) {
                    ContextCompat.getDrawable(TinsContext.getContext(), R.drawable.btn_float_s_left_hg_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(TinsContext.getContext(), R.drawable.btn_float_s_left_hg_gift_v)
                }
            }
        } else {
            if (isFirst) {
                if (hasVip) {
                    ContextCompat.getDrawable(TinsContext.getContext(), R.drawable.btn_float_s_right_nor_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(TinsContext.getContext(), R.drawable.btn_float_s_right_nor_vip_v)
                }
            } else {
                if (hasVip) {
                    ContextCompat.getDrawable(TinsContext.getContext(), R.drawable.btn_float_s_right_hg_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(TinsContext.getContext(), R.drawable.btn_float_s_right_nor_vip_v)
                }
            }
        }
        // getDrawable can return null, and in that case the previous image stays.
        if(img!=null){
            sevenPlayIv.setImageDrawable(img)
        }

        sevenPlayBack.visibility = if (isBlack) View.VISIBLE else View.GONE
    }

}
