package payment.sdk;

import model.BaseModel;

/**
 * The info form's fields as the payment answer gives them (required_fields): each optional,
 * required or hidden. SkuModel's requireField has this type.
 */
public class BaseEntity extends BaseModel {
    public FieldVisibility name;
    public FieldVisibility mobile;
    public FieldVisibility email;
    public FieldVisibility description;
}
