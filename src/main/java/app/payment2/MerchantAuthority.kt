/*
 * Wraps an authority string and throws IllegalArgumentException at construction unless it has
 * exactly 36 characters.
 */
package app.payment2

class MerchantAuthority(val authority: String) : JsonRequest() {
    init {
        require(authority.length == 36) { "The authority is Invalid." }
    }
}
