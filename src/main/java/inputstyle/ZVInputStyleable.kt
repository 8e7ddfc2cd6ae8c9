package inputstyle

import com.zalrodor.R

/** ZVInputEditText's attributes, by index: 0 hint, 1 card type ("pan"), 2 password, 3 style. */
object ZVInputStyleable {
    val attrs: IntArray = R.styleable.ZVInputEditText
}
