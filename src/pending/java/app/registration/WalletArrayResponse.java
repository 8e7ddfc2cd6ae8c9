/*
 * Empty subclass whose generic superclass records the Wallet[] type.
 */
package app.registration;

import app.json.TypeCapture;

import com.zalrodor.contract.Wallet;

public final class WalletArrayResponse extends TypeCapture<Wallet[]> {
}
