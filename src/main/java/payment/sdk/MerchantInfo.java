/*
 * Empty abstract model used as the type of SkuModel's merchant field. It adds nothing to
 * BaseModel.
 */
package payment.sdk;

import model.BaseModel;

public abstract class MerchantInfo extends BaseModel {
}
