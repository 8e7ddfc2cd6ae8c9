/*
 * Stand-in for the in-app billing client holder that LauncherActivity checks when it closes. There is
 * no billing service here: the client is never connected and stays null.
 */
package billing

object BillingManager {
    var client: Any? = null
}
