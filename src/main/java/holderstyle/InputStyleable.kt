package holderstyle

import com.zalrodor.R

/** InputHolderView's attributes, by index: 0 icon, 1 caption, 2 arrow visible. */
object InputStyleable {
    val attrs: IntArray = R.styleable.InputHolderView
}
