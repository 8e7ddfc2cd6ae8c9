package payment.sdk;

import model.BaseModel;

/**
 * An abstract model type with no members. SkuModel's requireField has this type.
 */
public abstract class BaseEntity extends BaseModel {
}
