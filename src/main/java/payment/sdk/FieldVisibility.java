/*
 * Three modes a form field can take: optional, required or hidden. BaseEntity holds one per field.
 */
package payment.sdk;

public enum FieldVisibility {
    optional,
    required,
    hidden
}
