/*
 * Empty subclass whose generic superclass records the Wallet[] type.
 */
package app.registration;

import com.google.gson.reflect.TypeToken;

import com.zalrodor.contract.Wallet;

public final class WalletArrayResponse extends TypeToken<Wallet[]> {
}
