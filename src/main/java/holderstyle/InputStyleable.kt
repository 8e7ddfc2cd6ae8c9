package holderstyle

import com.zalrodor.R

/** InputHolderView's attributes, by index: 0 icon, 1 caption, 2 no arrow (read into arrowVisible, which inflation inverts). */
object InputStyleable {
    val attrs: IntArray = R.styleable.InputHolderView
}
