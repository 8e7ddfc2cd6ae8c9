package app.payment3

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrodor.R

/** The method screens' header (layout za_method_header): an image and a title. */
class HeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val img: ImageView? get() = findViewById(R.id.img_header)

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.txt_header_title).text = title
    }
}
