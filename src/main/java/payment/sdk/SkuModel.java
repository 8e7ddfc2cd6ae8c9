/*
 * Model of a purchasable item. The required_fields key maps to requireField, which gives each
 * info-form field its visibility. description, price and skuId have getters. merchant is kept
 * without a getter.
 */
package payment.sdk;

import model.BaseModel;

import com.google.gson.annotations.SerializedName;

public final class SkuModel
        extends BaseModel {

    @SerializedName(value="required_fields")
    private BaseEntity requireField;
    private MerchantInfo merchant;
    private String description;
    private long price;
    private String skuId;

    public SkuModel() {
        super(0);
    }

    public final String getDescription() {
        return this.description;
    }

    public final long getPrice() {
        return this.price;
    }

    public final BaseEntity getRequireField() {
        return this.requireField;
    }

    public final String getSkuId() {
        return this.skuId;
    }
}
