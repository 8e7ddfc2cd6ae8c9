/*
 * Model of a payment answer. The keys redirect_url and ref_id map to redirectURL and transactionID
 * through Gson's SerializedName. The no-argument constructor sets status to "NOK", every string
 * field to an empty string and amount to 0. Getters expose only amount, date, description, status
 * and transactionID.
 */
package payment.sdk;

import model.BaseModel;

import com.google.gson.annotations.SerializedName;

public final class PaymentResult
        extends BaseModel {

    private final String authority;
    private long amount;
    private final String date;
    private final String description;
    private final String message;
    @SerializedName(value="redirect_url")
    private final String redirectURL;
    private final String provider;
    @SerializedName(value="ref_id")
    private final String transactionID;
    private final String status;

    public PaymentResult() {
        super(0);
        // "NOK" is the starting status, so an answer that never supplies status reports "NOK".
        this.status = "NOK";
        this.provider = "";
        this.description = "";
        this.date = "";
        this.authority = "";
        this.redirectURL = "";
        this.transactionID = "";
        this.message = "";
    }

    public final long getAmount() {
        return this.amount;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getTransactionID() {
        return this.transactionID;
    }
}
