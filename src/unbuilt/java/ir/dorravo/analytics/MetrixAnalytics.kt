package ir.dorravo.analytics

import attributes.CustomAttributeTask

import com.google.android.gms.internal.measurement.D1_2

import dispatch.ValueTask

import types.DataChannel
import types.RevenueCurrency
import types.UserGender

/**
 * Class for tracking custom events
 */
object MetrixAnalytics {

    /**
     * Tracks a new event with [slug] and given parameters.
     *
     * @param slug Slug of the event on dashboard
     * @param parameters Key-value map of parameters.
     */
    @JvmStatic
    @JvmOverloads
    fun newEvent(slug: String, parameters: Map<String, Any?>? = null) {
        // The trailing 0 marks the identifier as a slug; newEventByName passes 1 for a name.
        D1_2.l(CustomEventTask(slug, parameters, 0))
    }

    /**
     * Tracks a new event with [name] and given parameters.
     *
     * @param name Name of the event on dashboard
     * @param parameters Key-value map of parameters.
     */
    @JvmStatic
    @JvmOverloads
    fun newEventByName(name: String, parameters: Map<String, Any?>? = null) {
        // Same task as newEvent, but the trailing 1 makes the string count as a name rather than a
        // slug.
        D1_2.l(CustomEventTask(name, parameters, 1))
    }

    /**
     * Tracks a new revenue with [slug] and given parameters.
     *
     * @param slug Slug of the event on dashboard
     * @param amount Amount of the revenue event.
     * @param currency the currency of the [amount]
     */
    @JvmStatic
    @JvmOverloads
    fun newRevenue(slug: String, amount: Double, currency: RevenueCurrency = RevenueCurrency.IRR) {
        // The trailing 0 marks a slug, matching newEvent; the currency defaults to IRR when
        // omitted.
        D1_2.l(RevenueTask(slug, amount, currency, 0))
    }

    /**
     * Tracks a new revenue with [name] and given parameters.
     *
     * @param name Name of the event on dashboard
     * @param amount Amount of the revenue event.
     * @param currency the currency of the [amount]
     */
    @JvmStatic
    @JvmOverloads
    fun newRevenueByName(name: String, amount: Double, currency: RevenueCurrency = RevenueCurrency.IRR) {
        // The trailing 1 marks a name, matching newEventByName.
        D1_2.l(RevenueTask(name, amount, currency, 1))
    }

    /**
     * Queued as value task 9; the listener is passed through as given.
     */
    @JvmStatic
    fun setSessionIdListener(listener: SessionIdListener) {
        D1_2.l(ValueTask(9, listener))
    }

    /**
     * Queued as value task 10, alongside the session id listener's 9.
     */
    @JvmStatic
    fun setSessionNumberListener(listener: SessionNumberListener) {
        D1_2.l(ValueTask(10, listener))
    }

    /**
     * Queued as value task 14; the listener is passed through as given.
     */
    @JvmStatic
    fun setUserIdListener(userIdListener: UserIdListener) {
        D1_2.l(ValueTask(14, userIdListener))
    }

    /**
     * User-level setters; each queues one task whose number selects the attribute, so two setters
     * must not share a number.
     */
    object User {

        /**
         * Enables the [channel].
         */
        @JvmStatic
        fun channelEnabled(channel: DataChannel) {
            // 1 enables the channel; channelDisabled sends 0 for the same channel.
            D1_2.l(ChannelTask(channel, 1))
        }

        /**
         * Disables the [channel] channel.
         */
        @JvmStatic
        fun channelDisabled(channel: DataChannel) {
            D1_2.l(ChannelTask(channel, 0))
        }

        /**
         * Sets a custom key-value pair for the installation.
         *
         * @param key Name of the custom attribute.
         * @param value value of the custom attribute.
         */
        @JvmStatic
        fun setCustomAttribute(key: String, value: Any) {
            // The value is typed Any, so no type check happens here before queuing.
            D1_2.l(CustomAttributeTask(key, value))
        }

        /**
         * Sets current city of the device.
         *
         * @param city city of the current location
         */
        @JvmStatic
        fun setCity(city: String) {
            // Attribute numbers in use: 0 city, 1 country, 2 and 16 custom id, 3 email, 4 FCM
            // token, 5 first name, 6 hashed email, 7 hashed phone, 8 last name, 9 locality, 10
            // phone, 11 region.
            D1_2.l(UserAttributeTask(city, 0))
        }

        /**
         * Sets current country of the device.
         *
         * @param country country of the current location
         */

        @JvmStatic
        fun setCountry(country: String) {
            D1_2.l(UserAttributeTask(country, 1))
        }

        /**
         * Sets the birthday of the user.
         */
        @JvmStatic
        fun setBirthday(birthday: Long?) {
            // Although the parameter is nullable, a null birthday throws NullPointerException and
            // nothing is queued.
            D1_2.l(BirthdayTask(birthday!!))
        }

        /**
         * Sets current email of the user.
         */
        @JvmStatic
        fun setEmail(email: String) {
            D1_2.l(UserAttributeTask(email, 3))
        }

        /**
         * Sets current first name of the user.
         */
        @JvmStatic
        fun setFirstName(firstName: String) {
            D1_2.l(UserAttributeTask(firstName, 5))
        }

        /**
         * Sets current gender of the user.
         */
        @JvmStatic
        fun setGender(gender: UserGender) {
            // Gender goes through a value task numbered 8, not through attribute 8, which is the
            // last name.
            D1_2.l(ValueTask(8, gender))
        }

        /**
         * Sets current last name of the user.
         */
        @JvmStatic
        fun setLastName(lastName: String) {
            D1_2.l(UserAttributeTask(lastName, 8))
        }

        /**
         * Sets current locality of the device.
         *
         * @param locality locality of the current location
         */
        @JvmStatic
        fun setLocality(locality: String) {
            D1_2.l(UserAttributeTask(locality, 9))
        }

        /**
         * Sets current phone number of the user.
         */
        @JvmStatic
        fun setPhoneNumber(phoneNumber: String) {
            D1_2.l(UserAttributeTask(phoneNumber, 10))
        }

        /**
         * Sets current region of the device.
         *
         * @param region region of the current location
         */
        @JvmStatic
        fun setRegion(region: String) {
            D1_2.l(UserAttributeTask(region, 11))
        }

        /**
         * Sets the device's FCM token.
         */
        @JvmStatic
        fun setFcmToken(fcmToken: String) {
            D1_2.l(UserAttributeTask(fcmToken, 4))
        }

        /**
         * Sets hashed email address of the user.
         */
        @JvmStatic
        fun setHashedEmail(hashedEmail: String) {
            D1_2.l(UserAttributeTask(hashedEmail, 6))
        }

        /**
         * Sets hashed phone number of the user.
         */
        @JvmStatic
        fun setHashedPhoneNumber(hashedPhoneNumber: String) {
            D1_2.l(
                UserAttributeTask(
                    hashedPhoneNumber,
                    7
                )
            )
        }

        /**
         * Sets the user's custom identifier.
         */
        @JvmStatic
        fun setUserCustomId(customId: String?) {
            // Attribute 16 accepts null, so this task is queued before the null check below runs.
            D1_2.l(UserAttributeTask(customId, 16))
            // A null customId throws here, after attribute 16 has already been queued.
            D1_2.l(UserAttributeTask(customId!!, 2))
        }

        /**
         * Deletes the user's custom identifier.
         */
        @JvmStatic
        fun deleteUserCustomId() {
            // Deletion mirrors setUserCustomId: null for attribute 16 and an empty string for
            // attribute 2.
            D1_2.l(UserAttributeTask(null, 16))
            D1_2.l(UserAttributeTask("", 2))

        }
    }
}
