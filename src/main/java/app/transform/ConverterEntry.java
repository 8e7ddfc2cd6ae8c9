/*
 * Immutable record that pairs a source type and a target type with the transformer that converts
 * between them.
 */
package app.transform;

public final class ConverterEntry {

    public final Class targetType;
    public final Transformer transformer;
    public final Class sourceType;

    public ConverterEntry(Class sourceClass, Class targetClass, Transformer transformer) {
        this.sourceType = sourceClass;
        this.targetType = targetClass;
        this.transformer = transformer;
    }
}
