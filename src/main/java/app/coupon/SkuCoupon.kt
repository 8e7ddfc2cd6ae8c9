/*
 * Value type for a coupon whose equality, hash and text form all depend on the discount and the
 * code together.
 */
package app.coupon

class SkuCoupon(
    val discount: Long,
    val code: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkuCoupon) return false
        if (discount != other.discount) return false
        if (code != other.code) return false
        return true
    }

    override fun hashCode(): Int {
        // Mixes both fields with the usual 31 multiplier, so coupons that are equal also hash
        // alike.
        var result = discount.hashCode()
        result = 31 * result + code.hashCode()
        return result
    }

    override fun toString(): String {
        return "SkuCoupon(discount=$discount, code=$code)"
    }
}
