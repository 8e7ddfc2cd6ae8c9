/*
 * Formats one byte as two uppercase hex digits plus a colon, so -1 gives "FF:".
 */
package app.deviceinfo

object HexByteFormatter : (Byte) -> String {
    override fun invoke(byte: Byte): String = "%02X:".format(byte)
}
